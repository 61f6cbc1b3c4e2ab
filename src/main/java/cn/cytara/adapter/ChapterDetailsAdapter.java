/*
 * Lays out a list of ImagesBean entries as wide images with optional descriptions, sizing each
 * image view from the entry's stored width and height. Images load through Universal Image Loader.
 * When a load completes, the bitmap's real size is written back into the entry, so later binds of
 * that position can compute the height at once. Each row keeps the height its layout was inflated
 * with, to fall back on when no size is known.
 */
package cn.cytara.adapter;

import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.cytara.sousuilib.base.BaseApplication;
import cn.cytara.bean.ImagesBean;

import com.longtu.base.util.StringUtils;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.selredex.activity.R;

import java.util.List;

public class ChapterDetailsAdapter extends BaseAdapter {

	private List<ImagesBean> listimages;

	public ChapterDetailsAdapter(List<ImagesBean> listimages) {
		this.listimages = listimages;
	}

	@Override
	public int getCount() {
		return listimages.size();
	}

	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ChapterView holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.chapter_details_item, null);
			holder = new ChapterView();
			holder.ivCover = (ImageView) convertView.findViewById(R.id.ivCover);
			holder.tvDescription = (TextView) convertView.findViewById(R.id.tvDescription);
			// Captured right after inflation, before any bind changes the params, so it is the
			// layout's own height.
			holder.defaultHeight = holder.ivCover.getLayoutParams().height;
			convertView.setTag(holder);
		} else {
			holder = (ChapterView) convertView.getTag();
		}

		ViewGroup.LayoutParams layoutParams = holder.ivCover.getLayoutParams();
		// The screen width less one twenty-second of it: a width of 1080 gives 1080 - 49 = 1031.
		layoutParams.width = BaseApplication.width - (BaseApplication.width / 22);
		// The guard avoids dividing by zero while the size is still unknown. In that case the
		// height is reset to the value the layout had.
		if (listimages.get(position).getWidth() > 0) {
			// Keeps the image's aspect ratio: an 800 by 600 entry at width 1031 gives 1031 * 600 /
			// 800 = 773 after integer division.
			layoutParams.height = layoutParams.width * listimages.get(position).getHeight()
					/ listimages.get(position).getWidth();
		} else {
			layoutParams.height = holder.defaultHeight;
		}

		if (!StringUtils.isEmpty(listimages.get(position).getImg())) {
			ImageLoader.getInstance().displayImage(listimages.get(position).getImg(), holder.ivCover,
					new ImageLoadingListener() {

						@Override
						public void onLoadingStarted(String imageUri, View view) {
						}

						@Override
						public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
						}

						@Override
						public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
							// Sets this view's height from the loaded bitmap and stores the
							// bitmap's size on the entry, so the next bind of this position takes
							// the ratio branch above.
							if (loadedImage != null) {
								layoutParams.height = layoutParams.width * loadedImage.getHeight() / loadedImage.getWidth();
								listimages.get(position).setWidth(loadedImage.getWidth());
								listimages.get(position).setHeight(loadedImage.getHeight());
							}
						}

						@Override
						public void onLoadingCancelled(String imageUri, View view) {
						}
					});
		}

		// Hidden when empty so that a reused row does not show the previous entry's description.
		if (!StringUtils.isEmpty(listimages.get(position).getDescription())) {
			holder.tvDescription.setText(listimages.get(position).getDescription());
			holder.tvDescription.setVisibility(View.VISIBLE);
		} else {
			holder.tvDescription.setVisibility(View.GONE);
		}
		return convertView;
	}

	class ChapterView {
		ImageView ivCover;
		TextView tvDescription;
		int defaultHeight;
	}

}
