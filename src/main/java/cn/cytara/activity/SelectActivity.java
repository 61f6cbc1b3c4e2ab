/*
 * Shows a list of strings given by the caller and returns the index that was tapped. initDatas
 * reads the title, the result code and the items from the intent before setDatas builds the
 * adapter, so the list is never null when the adapter is created.
 */
package cn.cytara.activity;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import cn.cytara.adapter.SelectAdapter;
import cn.cytara.base.activity.BaseActivity;

import com.longtu.base.util.StringUtils;
import com.selredex.activity.R;

import java.util.ArrayList;

/**
 * Picks one of the "selects" texts. The picked index goes back in "position" under the result
 * code the caller passed as "code".
 */
public class SelectActivity extends BaseActivity implements AdapterView.OnItemClickListener {
    private ListView lvSelects;
    private ArrayList<String> listSelects;
    private int code;

    @Override
    public void onClick(View v) {

    }

    @Override
    public void setContentView() {
        setContentView(R.layout.activity_select);
    }

    @Override
    public void initViews() {
        lvSelects = (ListView) findViewById(R.id.lvSelects);
    }

    @Override
    public void initDatas() {
        String title = getIntent().getStringExtra("title");
        // Result code later passed to setResult; 0 when the caller gave none.
        code = getIntent().getIntExtra("code", 0);
        listSelects = getIntent().getStringArrayListExtra("selects");
        if (!StringUtils.isEmpty(title)) {
            includeHeader.setTitle(title);
        }
        // Without "selects" an empty list is shown, so the adapter never gets null.
        if (listSelects == null) {
            listSelects = new ArrayList<>();
        }
    }

    @Override
    public void setDatas() {
        lvSelects.setAdapter(new SelectAdapter(listSelects));
    }

    @Override
    public void setListener() {
        lvSelects.setOnItemClickListener(this);
    }

    @Override
    public void ResumeDatas() {

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        intent = new Intent();
        // The index in the given list; for example, tapping the second entry returns 1.
        intent.putExtra("position", position);
        setResult(code, intent);
        finish();
    }
}
