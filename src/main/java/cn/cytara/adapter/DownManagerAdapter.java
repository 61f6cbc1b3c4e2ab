/*
 * Lists File objects with a name, an icon, a line with the date and size, and a selection mark on
 * the row at curpos. Format detection, icon choice, date formatting and size text all come from
 * FormatUtils. setCurPos records the selected index and redraws the list. An exception while
 * binding a row only clears that row's subtitle.
 */
package cn.cytara.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.cytara.utils.FormatUtils;

import com.longtu.base.util.StringUtils;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.selredex.activity.R;

import java.io.File;
import java.util.Date;
import java.util.List;

/**
 * 文件浏览适配器
 */
public class DownManagerAdapter extends BaseAdapter {

	private List<File> files;
	private Context context;
	/**
	 * -1 matches no position, so nothing is selected until setCurPos is called.
	 */
	private int curpos = -1;

	public DownManagerAdapter(List<File> files, Context context) {
		this.files = files;
		this.context = context;
	}

	public void setCurPos(int curpos) {
		this.curpos = curpos;
		// Makes the list call getView again for visible rows, so the old selection mark is
		// replaced.
		this.notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return files.size();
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
		DownManagerView hodler = null;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.down_manager_item, null);
			hodler = new DownManagerView();
			hodler.ivIco = (ImageView) convertView.findViewById(R.id.ivIco);
			hodler.tvName = (TextView) convertView.findViewById(R.id.tvName);
			hodler.tvContent = (TextView) convertView.findViewById(R.id.tvContent);
			hodler.ivCheck = (ImageView) convertView.findViewById(R.id.ivCheck);
			convertView.setTag(hodler);
		} else {
			hodler = (DownManagerView) convertView.getTag();
		}
		try {
			// Reset to unselected first and then overwritten for the selected row, so recycled
			// rows do not keep an old mark.
			hodler.ivCheck.setImageResource(R.mipmap.ico_select);
			if (curpos == position) {
				hodler.ivCheck.setImageResource(R.mipmap.ico_selected);
			}
			File f = files.get(position);
			if (f != null) {
				hodler.ivIco.setImageResource(R.mipmap.icon_unknown);
				String name = f.getName();
				String absolutePath = f.getAbsolutePath();

				if (!StringUtils.isEmpty(name)) {
					hodler.tvName.setText(name);
				}

				if (FormatUtils.isJPEG(name)) {
					ImageLoader.getInstance().displayImage("file://" + absolutePath, hodler.ivIco);
				} else {
					// Cancelling first stops a load started for this reused view's earlier file
					// from replacing the format icon when it finishes.
					ImageLoader.getInstance().cancelDisplayTask(hodler.ivIco);
					hodler.ivIco.setImageResource(FormatUtils.getFileFormatRes(name));
				}

				// Date via FormatUtils.dateformat, then size via FormatUtils.getFileSizes. An
				// exception here clears the text in the catch below.
				hodler.tvContent.setText(FormatUtils.dateformat.format(new Date(f.lastModified())) + "  " + FormatUtils.getFileSizes(f));
			}
		} catch (Exception e) {
			// Only the subtitle is cleared; the icon and name keep whatever was set before the
			// exception.
			hodler.tvContent.setText("");
		}
		return convertView;
	}

	class DownManagerView {
		private TextView tvName;
		private TextView tvContent;
		ImageView ivIco;
		ImageView ivCheck;
	}

}
