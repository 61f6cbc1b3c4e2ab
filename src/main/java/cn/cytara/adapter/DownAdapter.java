/*
 * Lists File objects as rows with a type icon, a name, a line with the last-modified date and
 * size, and a check mark on one selected row. The selected index is kept in curpos; setCurPos
 * stores it and redraws the list. getView picks the icon from the lowercased file name's extension
 * and, for image types, loads the file itself as its icon. It builds the subtitle from Contact.df
 * and getFileSizes. An exception while binding a row clears that row's subtitle instead of failing
 * the list.
 */
package cn.cytara.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.cytara.utils.Contact;

import com.longtu.base.util.StringUtils;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.selredex.activity.R;

import java.io.File;
import java.io.FileInputStream;
import java.text.DecimalFormat;
import java.util.Date;
import java.util.List;

/**
 * 文件浏览适配器
 */
public class DownAdapter extends BaseAdapter {

	private List<File> files;
	private Context context;
	/**
	 * -1 matches no position, so no row is checked until setCurPos is called.
	 */
	private int curpos = -1;
	/**
	 * Always prints three decimals and at least one integer digit. 1.5 becomes "1.500", and 0.5
	 * becomes "0.500".
	 */
	private DecimalFormat df = new DecimalFormat("##0.000");

	public DownAdapter(List<File> files, Context context) {
		this.files = files;
		this.context = context;
	}

	public void setCurPos(int curpos) {
		this.curpos = curpos;
		// Makes the list call getView again for visible rows, so the old check mark is replaced.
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
		Down_item hodler = null;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.down_item, null);
			hodler = new Down_item();
			hodler.ivIco = (ImageView) convertView.findViewById(R.id.ivIco);
			hodler.tvName = (TextView) convertView.findViewById(R.id.tvName);
			hodler.tvContent = (TextView) convertView.findViewById(R.id.tvContent);
			hodler.ivCheck = (ImageView) convertView.findViewById(R.id.ivCheck);
			convertView.setTag(hodler);
		} else {
			hodler = (Down_item) convertView.getTag();
		}
		try {
			// The unchecked image is set first and then overwritten for the selected row, so
			// recycled rows are always reset.
			hodler.ivCheck.setImageResource(R.mipmap.ic_register_n);
			if (curpos == position) {
				hodler.ivCheck.setImageResource(R.mipmap.ic_register_s);
			}
			File f = files.get(position);
			if (f != null) {
				// The default icon, kept when no extension below matches.
				hodler.ivIco.setImageResource(R.mipmap.icon_unknown);
				String name = f.getName();
				String absolutePath = f.getAbsolutePath();

				if (!StringUtils.isEmpty(name)) {
					hodler.tvName.setText(name);
				}
				// Matching runs on the lowercased name, so "Report.PDF" matches ".pdf".
				name = name.toLowerCase();

				// Each test means the name ends with that extension: for "a.pptx" of length 6,
				// ".pptx" is found at 1 = 6 - 5. The ".ppt" test fails there, because ".ppt" is
				// found at 1, not at 6 - 4 = 2.
				if ((name.toLowerCase().lastIndexOf(".pptx") > -1
						&& name.lastIndexOf(".pptx") == (name.length() - 5)) || (name.toLowerCase().lastIndexOf(".ppt") > -1
								&& name.toLowerCase().lastIndexOf(".ppt") == (name.length() - 4))) {
					hodler.ivIco.setImageResource(R.mipmap.icon_ppt);
				} else if ((name.toLowerCase().lastIndexOf(".docx") > -1
						&& name.lastIndexOf(".docx") == (name.length() - 5))
						|| (name.toLowerCase().lastIndexOf(".doc") > -1
								&& name.toLowerCase().lastIndexOf(".doc") == (name.length() - 4))) {
					hodler.ivIco.setImageResource(R.mipmap.icon_doc);
				} else if ((name.toLowerCase().lastIndexOf(".xlsx") > -1
						&& name.lastIndexOf(".xlsx") == (name.length() - 5))
						|| (name.toLowerCase().lastIndexOf(".xls") > -1
								&& name.toLowerCase().lastIndexOf(".xls") == (name.length() - 4))) {
					hodler.ivIco.setImageResource(R.mipmap.icon_xls);
				} else if (name.toLowerCase().lastIndexOf(".rar") > -1 && name.lastIndexOf(".rar") == (name.length() - 4)) {
					hodler.ivIco.setImageResource(R.mipmap.icon_rar);
				} else if (name.toLowerCase().lastIndexOf(".apk") > -1 && name.lastIndexOf(".apk") == (name.length() - 4)) {
					hodler.ivIco.setImageResource(R.mipmap.icon_exe);
				} else if (name.toLowerCase().lastIndexOf(".pdf") > -1 && name.lastIndexOf(".pdf") == (name.length() - 4)) {
					hodler.ivIco.setImageResource(R.mipmap.icon_pdf);
				} else if (name.toLowerCase().lastIndexOf(".txt") > -1 && name.lastIndexOf(".txt") == (name.length() - 4)) {
					hodler.ivIco.setImageResource(R.mipmap.icon_text);
				} else if (name.toLowerCase().lastIndexOf(".mp4") > -1 && name.lastIndexOf(".mp4") == (name.length() - 4)) {
					hodler.ivIco.setImageResource(R.mipmap.list_music_m4a);
				} else if (name.toLowerCase().lastIndexOf(".zip") > -1 && name.lastIndexOf(".zip") == (name.length() - 4)) {
					hodler.ivIco.setImageResource(R.mipmap.icon_zip);
				} else if ((name.toLowerCase().lastIndexOf(".png") > -1 && name.lastIndexOf(".png") == (name.length() - 4))
						|| (name.toLowerCase().lastIndexOf(".jpg") > -1
								&& name.lastIndexOf(".jpg") == (name.length() - 4))
						|| (name.toLowerCase().lastIndexOf(".bmp") > -1
								&& name.lastIndexOf(".bmp") == (name.length() - 4))
						|| (name.toLowerCase().lastIndexOf(".gif") > -1
								&& name.lastIndexOf(".gif") == (name.length() - 4))
						|| (name.toLowerCase().lastIndexOf(".jpeg") > -1
								&& name.lastIndexOf(".jpeg") == (name.length() - 5))) {
					ImageLoader.getInstance().displayImage("file://" + absolutePath, hodler.ivIco);
				}
				// The subtitle is the modified date formatted by Contact.df, then the size. An
				// exception from getFileSizes clears it.
				hodler.tvContent.setText(Contact.df.format(new Date(f.lastModified())) + "  " + getFileSizes(f));
			}
		} catch (Exception e) {
			// Only the subtitle is cleared; the icon and name keep whatever was set before the
			// exception.
			hodler.tvContent.setText("");
		}
		return convertView;
	}

	class Down_item {
		private TextView tvName;
		private TextView tvContent;
		ImageView ivIco;
		ImageView ivCheck;
	}

	/**
	 * Size is taken from File.length(). A missing file is reported as 0 bytes.
	 * I/O errors propagate to getView's catch.
	 */
	private String getFileSizes(File f) throws Exception {
		// Stays 0 when the file does not exist, which gives "0.000KB".
		long s = 0;
		if (f.exists()) {
			FileInputStream fis = null;
			fis = new FileInputStream(f);
			s = f.length();
			fis.close();
		} else {
			System.out.println("文件不存在");
		}
		// Sizes above 1 MiB are shown in MB and all others in KB. 2,621,440 bytes gives "2.500MB",
		// and 512,000 bytes gives "500.000KB". Exactly 1,048,576 bytes is not above 1.0, so it
		// gives "1024.000KB".
		return Double.valueOf(s).doubleValue() / 1024.0 / 1024.0 > 1.0
				? df.format(Double.valueOf(s).doubleValue() / 1024.0 / 1024.0) + "MB"
				: df.format(Double.valueOf(s).doubleValue() / 1024.0) + "KB";
	}

}
