/*
 * Binds CourseListsBean.DataBean entries to RecyclerView rows, showing a cover loaded with Glide,
 * a title and the comment, collect and student counts. Each inflated row gets the adapter as its
 * click listener. Binding tags the row with its position, and onClick passes that position to the
 * supplied listener, if there is one. There is a single view type, and the count follows the
 * list's current size.
 */
package cn.cytara.adapter;

import android.content.Context;
import androidx.recyclerview.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.cytara.bean.CourseListsBean;
import cn.cytara.listener.OnRecyclerViewItemClickListener;

import com.andview.refreshview.recyclerview.BaseRecyclerAdapter;
import com.bumptech.glide.Glide;
import com.longtu.base.util.StringUtils;
import com.selredex.activity.R;

import java.util.List;

public class CourseAdapter extends BaseRecyclerAdapter<CourseAdapter.CourseViewHolder> implements View.OnClickListener {

	/**
	 * May be null, in which case clicks do nothing.
	 */
	private OnRecyclerViewItemClickListener onItemClickListener = null;
	private Context context;
	private List<CourseListsBean.DataBean> listCourses;

	public CourseAdapter(OnRecyclerViewItemClickListener onItemClickListener, List<CourseListsBean.DataBean> listCourses,
			Context context) {
		this.onItemClickListener = onItemClickListener;
		this.context = context;
		this.listCourses = listCourses;
	}

	@Override
	public CourseViewHolder getViewHolder(View view) {
		return new CourseViewHolder(view);
	}

	@Override
	public CourseViewHolder onCreateViewHolder(ViewGroup parent, int viewType, boolean isItem) {
		View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.cytara_course_item, null);
		// The same adapter serves every row; the position tag set in onBindViewHolder tells the
		// rows apart.
		view.setOnClickListener(CourseAdapter.this);
		return new CourseViewHolder(view);
	}

	@Override
	public void onBindViewHolder(CourseViewHolder holder, int position, boolean isItem) {
		ViewGroup.LayoutParams params = holder.ivCover.getLayoutParams();
		// Gives a 3:2 cover from the layout's height: 48 gives 72 and 100 gives 150, and since
		// integer division truncates, 33 gives 49.
		params.width = params.height * 72 / 48;

		if (!StringUtils.isEmpty(listCourses.get(position).getCover())) {
			// The cover value is used as the URL as given; the default banner shows while loading
			// and when loading fails.
			Glide.with(context).asBitmap().load(listCourses.get(position).getCover())
					.placeholder(cn.sousuilib.R.mipmap.ico_defalut_banner).error(cn.sousuilib.R.mipmap.ico_defalut_banner).into(holder.ivCover);
		} else {
			// Clearing cancels any request still pending on this reused view, so it cannot later
			// replace the default banner.
			Glide.with(context).clear(holder.ivCover);
			holder.ivCover.setImageResource(cn.sousuilib.R.mipmap.ico_defalut_banner);
		}

		if (!StringUtils.isEmpty(listCourses.get(position).getTitle())) {
			holder.tvTitle.setText(listCourses.get(position).getTitle());
		} else {
			// Cleared so the title from this view's earlier course does not remain.
			holder.tvTitle.setText("");
		}

		// Any exception here is swallowed, and the counts after the failing one keep their earlier
		// text.
		try {
			holder.tvComment.setText(listCourses.get(position).getCommentNum() + "");
			holder.tvCollect.setText(listCourses.get(position).getCollectNum() + "");
			holder.tvStudent.setText(listCourses.get(position).getStuNum() + "");
		} catch (Exception e) {
		}

		// Set on every bind because the view is reused; onClick reads it back.
		holder.itemView.setTag(position);
	}

	@Override
	public int getAdapterItemViewType(int position) {
		return 0;
	}

	@Override
	public int getAdapterItemCount() {
		return listCourses.size();
	}

	class CourseViewHolder extends RecyclerView.ViewHolder {

		View itemView;
		TextView tvTitle;
		TextView tvStudent;
		TextView tvComment;
		TextView tvCollect;
		ImageView ivCover;

		/**
		 * Looks up the child views once for each inflated row rather than on every bind.
		 */
		public CourseViewHolder(View itemView) {
			super(itemView);
			this.itemView = itemView;

			tvTitle = (TextView) itemView.findViewById(R.id.tvTitle);
			tvStudent = (TextView) itemView.findViewById(R.id.tvStudent);
			tvComment = (TextView) itemView.findViewById(R.id.tvComment);
			tvCollect = (TextView) itemView.findViewById(R.id.tvCollect);
			ivCover = (ImageView) itemView.findViewById(R.id.ivCover);
		}

	}

	@Override
	public void onClick(View v) {
		if (onItemClickListener != null) {
			// The tag is the position from the latest bind of this view.
			onItemClickListener.OnItemClick(v, (Integer) v.getTag());
		}
	}

}
