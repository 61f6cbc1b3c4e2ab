/*
 * Binds a list of ChapterBean entries to RecyclerView rows, showing a cover loaded with Glide, a
 * title, a category name and three counts. Clicks go through the adapter itself. Each inflated row
 * gets the adapter as its click listener, binding stores the row's position in the row's tag, and
 * onClick passes that tag to the supplied listener. Every item uses view type 0, and the item
 * count follows the list's current size.
 */
package cn.cytara.adapter;

import android.content.Context;
import androidx.recyclerview.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.cytara.bean.ChapterBean;
import cn.cytara.listener.OnRecyclerViewItemClickListener;
import cn.cytara.utils.Contact;

import com.andview.refreshview.recyclerview.BaseRecyclerAdapter;
import com.bumptech.glide.Glide;
import com.longtu.base.util.StringUtils;
import com.selredex.activity.R;

import java.util.List;

public class ChapterAdapter extends BaseRecyclerAdapter<ChapterAdapter.ChapterViewHolder> implements View.OnClickListener {

	/**
	 * May be null, in which case clicks are ignored.
	 */
	private OnRecyclerViewItemClickListener onItemClickListener = null;
	private Context context;
	private List<ChapterBean> listChapters;

	public ChapterAdapter(OnRecyclerViewItemClickListener onItemClickListener, List<ChapterBean> listChapters,
			Context context) {
		this.onItemClickListener = onItemClickListener;
		this.context = context;
		this.listChapters = listChapters;
	}

	@Override
	public ChapterViewHolder getViewHolder(View view) {
		return new ChapterViewHolder(view);
	}

	@Override
	public ChapterViewHolder onCreateViewHolder(ViewGroup parent, int viewType, boolean isItem) {
		View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.chapter_item, null);
		// One adapter instance handles every row; rows are told apart by the position tag set in
		// onBindViewHolder.
		view.setOnClickListener(ChapterAdapter.this);
		return new ChapterViewHolder(view);
	}

	@Override
	public void onBindViewHolder(ChapterViewHolder holder, int position, boolean isItem) {
		ViewGroup.LayoutParams params = holder.ivCover.getLayoutParams();
		// Derives the cover width from the layout's height at a 250:188 ratio: a height of 188
		// gives 250 and 94 gives 125, with integer division dropping any fraction.
		params.width = params.height * 250 / 188;
		if (!StringUtils.isEmpty(listChapters.get(position).getCover())) {
			// The URL is the entry's cover with the bbsCover value from Contact.baseBean appended;
			// the default banner shows while loading and when loading fails.
			Glide.with(context).asBitmap().load(listChapters.get(position).getCover() + Contact.baseBean.getData().getBbsCover())
					.placeholder(cn.sousuilib.R.mipmap.ico_defalut_banner).error(cn.sousuilib.R.mipmap.ico_defalut_banner).into(holder.ivCover);
		} else {
			// Clearing cancels any request still pending on this reused view, so it cannot later
			// replace the default banner.
			Glide.with(context).clear(holder.ivCover);
			holder.ivCover.setImageResource(cn.sousuilib.R.mipmap.ico_defalut_banner);
		}

		if (!StringUtils.isEmpty(listChapters.get(position).getTitle())) {
			holder.tvTitle.setText(listChapters.get(position).getTitle());
		} else {
			// Cleared explicitly so the text from this view's earlier item does not remain.
			holder.tvTitle.setText("");
		}

		if (!StringUtils.isEmpty(listChapters.get(position).getCategoryName())) {
			holder.tvCategoryName.setText(listChapters.get(position).getCategoryName());
		} else {
			holder.tvCategoryName.setText("");
		}

		// Any exception here is swallowed, and the setters after the failing one are skipped.
		try {
			holder.tvComment.setText(listChapters.get(position).getCommentNum() + "");
			holder.tvCollect.setText(listChapters.get(position).getCollectNum() + "");
			holder.tvBrowse.setText(listChapters.get(position).getBrowseNum() + "");
		} catch (Exception e) {
		}

		// Set on every bind because the view is reused for other positions; onClick reads it back.
		holder.itemView.setTag(position);
	}

	@Override
	public int getAdapterItemViewType(int position) {
		return 0;
	}

	@Override
	public int getAdapterItemCount() {
		return listChapters.size();
	}

	class ChapterViewHolder extends RecyclerView.ViewHolder {

		/**
		 * Hides RecyclerView.ViewHolder's own itemView field and holds the same view.
		 */
		View itemView;
		TextView tvTitle;
		TextView tvBrowse;
		TextView tvComment;
		TextView tvCollect;
		TextView tvCategoryName;
		ImageView ivCover;

		public ChapterViewHolder(View itemView) {
			super(itemView);
			this.itemView = itemView;

			tvTitle = (TextView) itemView.findViewById(R.id.tvTitle);
			tvBrowse = (TextView) itemView.findViewById(R.id.tvBrowse);
			tvComment = (TextView) itemView.findViewById(R.id.tvComment);
			tvCollect = (TextView) itemView.findViewById(R.id.tvCollect);
			tvCategoryName = (TextView) itemView.findViewById(R.id.tvCategoryName);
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
