/*
 * Reads the province tree from the app assets once, then shows two levels in one ListView by
 * swapping its adapter. The field area marks the level: null means the provinces are shown,
 * non-null means the cities of that province are shown. onItemClick, onBack and onKeyDown all
 * branch on that field, and back builds the result and closes the screen.
 */
package cn.cytara.activity;

import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import cn.cytara.adapter.AdrAdapter;
import cn.cytara.base.activity.BaseActivity;

import com.selredex.activity.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Picks an address from assets/area.json: a province (area), then one of its cities ("subs").
 * Returns result code 10006 with "area" and, when picked, "city", each as the JSON of the entry
 * (with its "name").
 */
public class SelectAdrActivity extends BaseActivity implements AdapterView.OnItemClickListener {
    private ListView lvAreas;
    private JSONArray areas;
    /**
     * The picked province, or null while the province list is shown.
     */
    private JSONObject area;

    @Override
    public void onClick(View v) {

    }

    @Override
    public void setContentView() {
        setContentView(R.layout.activity_select_adr);
    }

    @Override
    public void initViews() {
        lvAreas = (ListView) findViewById(R.id.lvAreas);
    }

    @Override
    public void initDatas() {
        includeHeader.setTitle("选择地区");
        try {
            InputStream in = getAssets().open("area.json");
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            int n;
            // Copies the asset in 4096-byte chunks until read returns -1, then decodes all of it
            // as UTF-8 text.
            while ((n = in.read(buf)) != -1) {
                out.write(buf, 0, n);
            }
            in.close();
            areas = new JSONArray(out.toString("UTF-8"));
        } catch (IOException | JSONException e) {
            // A missing or malformed file gives an empty list instead of a crash.
            areas = new JSONArray();
        }
    }

    @Override
    public void setDatas() {
        lvAreas.setAdapter(new AdrAdapter(areas, this));
    }

    @Override
    public void setListener() {
        lvAreas.setOnItemClickListener(this);
    }

    @Override
    public void ResumeDatas() {

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        try {
            if (area == null) {
                area = areas.getJSONObject(position);
                if (area.has("subs")) {
                    // the cities of the picked province
                    lvAreas.setAdapter(new AdrAdapter(area.getJSONArray("subs"), this));
                    return;
                }
                // A province without "subs" returns at once, with no city.
                back(null);
            } else {
                // At the city level the position indexes the picked province's "subs" array.
                back(area.getJSONArray("subs").getJSONObject(position));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void back(JSONObject city) {
        intent = new Intent();
        JSONObject areaJson = new JSONObject();
        try {
            // Only the province's name goes into the result, while the city is passed as its whole
            // entry.
            areaJson.put("name", area.getString("name"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        intent.putExtra("area", areaJson.toString());
        if (city != null) {
            intent.putExtra("city", city.toString());
        }
        // The caller tells this result apart by code 10006.
        setResult(10006, intent);
        finish();
    }

    @Override
    public void onBack() {
        // Back from the cities goes back to the provinces.
        if (area != null) {
            area = null;
            lvAreas.setAdapter(new AdrAdapter(areas, this));
        } else {
            finish();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is taken over only at the city level; at the province level the default handling
        // runs.
        if (keyCode == KeyEvent.KEYCODE_BACK && area != null) {
            onBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
