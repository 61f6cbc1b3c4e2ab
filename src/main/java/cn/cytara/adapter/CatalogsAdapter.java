/*
 * Shows a list of CatalogsBean entries as rows with a play icon and a title. An entry whose isPlay
 * flag is set gets the theme text colour and the playing icon, and every other entry gets the grey
 * colour and the plain play icon. A row view is inflated once, and its holder is kept in the view
 * tag for reuse.
 */
package cn.cytara.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.cytara.bean.CatalogsBean;

import com.longtu.base.util.StringUtils;
import com.selredex.activity.R;

import java.util.List;

public class CatalogsAdapter extends BaseAdapter {

	private List<CatalogsBean> listCatalogs;

	public CatalogsAdapter(List<CatalogsBean> listCatalogs) {
		this.listCatalogs = listCatalogs;
	}

	@Override
	public int getCount() {
		return listCatalogs.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the index, not the CatalogsBean at that index.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		PlayView holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.play_item, null);
			holder = new PlayView();
			holder.ivPlay = (ImageView) convertView.findViewById(R.id.ivPlay);
			holder.tvName = (TextView) convertView.findViewById(R.id.tvName);
			convertView.setTag(holder);
		} else {
			holder = (PlayView) convertView.getTag();
		}

		if (!StringUtils.isEmpty(listCatalogs.get(position).getTitle())) {
			holder.tvName.setText(listCatalogs.get(position).getTitle());
		}

		// Both branches set the colour and the icon, so a recycled row never carries the playing
		// look over to an entry that is not playing.
		if (listCatalogs.get(position).isPlay()) {
			holder.tvName.setTextColor(parent.getResources().getColor(cn.sousuilib.R.color.theme));
			holder.ivPlay.setImageResource(R.mipmap.ico_playing);
		} else {
			holder.tvName.setTextColor(parent.getResources().getColor(cn.sousuilib.R.color.txt_666));
			holder.ivPlay.setImageResource(R.mipmap.ico_play);
		}

		return convertView;
	}

	class PlayView {
		ImageView ivPlay;
		TextView tvName;
	}

}
