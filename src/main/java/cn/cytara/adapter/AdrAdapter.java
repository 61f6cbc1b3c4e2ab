/*
 * Shows a JSONArray of JSON objects as list rows, one row per array element, each showing the
 * element's "name" and an arrow when the element has a "subs" key. A row view is inflated once,
 * and its holder is kept in the view tag for reuse.
 */
package cn.cytara.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.selredex.activity.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 地区选择适配器
 *
 */
public class AdrAdapter extends BaseAdapter {

	private Context context;
	/**
	 * Holds whichever element the latest getView call read and is overwritten for every row.
	 */
	private JSONObject jsonObject;
	private JSONArray JsonArray;

	public AdrAdapter(JSONArray JsonArray, Context context) {
		this.JsonArray = JsonArray;
		this.context = context;
	}

	@Override
	public int getCount() {
		return JsonArray.length();
	}

	@Override
	public Object getItem(int position) {
		// Returns the index, not the JSON element at that index.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Area_item hodler = null;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.adr_item, null);
			hodler = new Area_item();
			hodler.tvName = (TextView) convertView.findViewById(R.id.tvName);
			hodler.ivArraw = (ImageView) convertView.findViewById(R.id.ivArraw);
			convertView.setTag(hodler);
		} else {
			hodler = (Area_item) convertView.getTag();
		}

		// Hidden first so that a recycled row which showed an arrow loses it unless this element
		// also has "subs".
		hodler.ivArraw.setVisibility(View.GONE);
		try {
			jsonObject = JsonArray.getJSONObject(position);
			if (jsonObject.has("name")) {
				hodler.tvName.setText(jsonObject.getString("name"));
			}
			if (jsonObject.has("subs")) {
				hodler.ivArraw.setVisibility(View.VISIBLE);
			}
		} catch (JSONException e) {
			// Reached when the element at this index is not a JSON object; the row is returned
			// with the arrow hidden.
			e.printStackTrace();
		}
		return convertView;
	}

	class Area_item {
		TextView tvName;
		ImageView ivArraw;
	}
}
