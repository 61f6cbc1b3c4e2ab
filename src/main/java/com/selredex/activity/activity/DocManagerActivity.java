/*
 * Lists the documents stored locally in one folder and, when opened to pick one, returns the
 * tapped document. setDatas reads the folder's docs from the DaoManager instance into listDocs and
 * shows the empty hint when there are none. onItemClick turns a picked Doc into KdocData through
 * the same DaoManager and finishes with RESULT_OK.
 */
package com.selredex.activity.activity;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.selredex.activity.R;
import com.selredex.activity.adapter.DocAdapter;
import com.selredex.activity.dao.DaoManager;
import com.selredex.activity.dao.Doc;
import com.selredex.activity.listener.OnRecyclerViewListener;

import java.util.ArrayList;
import java.util.List;

/**
 * 本地文档列表：extras title、id（文件夹）、isSelect；选择时以 RESULT_OK 和 "kdocData" 返回
 */
public class DocManagerActivity extends BaseTopTitleActivity implements OnRecyclerViewListener {

    private RecyclerView recyclerDocs;
    private TextView tvNoData;
    private DocAdapter docAdapter;
    private List<Doc> listDocs;
    private DaoManager daoManager;
    private long folderId;
    private boolean isSelect;

    @Override
    public void setContentView() {
        setContentView(R.layout.activity_doc_manager);
    }

    @Override
    public void initViews() {
        super.initViews();
        recyclerDocs = (RecyclerView) findViewById(R.id.recyclerDocs);
        tvNoData = (TextView) findViewById(R.id.tvNoData);
    }

    @Override
    public void initDatas() {
        setTitle(getIntent().getStringExtra("title"));
        // A missing "id" gives folder 0, and that is the id passed to getDocLists.
        folderId = getIntent().getLongExtra("id", 0);
        isSelect = getIntent().getBooleanExtra("isSelect", false);
        daoManager = DaoManager.getInstance(this);
        linearLayoutManager = new LinearLayoutManager(this);
        recyclerDocs.setLayoutManager(linearLayoutManager);
    }

    @Override
    public void setDatas() {
        listDocs = new ArrayList<>();
        // A null result is treated like an empty folder, which shows tvNoData.
        List<Doc> docs = daoManager.getDocLists(folderId, null);
        if (docs != null) {
            listDocs.addAll(docs);
        }
        tvNoData.setVisibility(listDocs.size() == 0 ? View.VISIBLE : View.GONE);
        docAdapter = new DocAdapter(this, listDocs, this, null, false);
        recyclerDocs.setAdapter(docAdapter);
    }

    @Override
    public void onItemClick(int viewType, Object item) {
        // A tap does nothing unless isSelect was passed as true, the adapter reports view type 11
        // and the item is not null.
        if (viewType == 11 && isSelect && item != null) {
            intent = new Intent();
            intent.putExtra("kdocData", daoManager.getKdocData((Doc) item));
            setResult(Activity.RESULT_OK, intent);
            finish();
        }
    }

    @Override
    public void onMoreClick(int viewType, Object item) {

    }

    @Override
    public void onClick(View v) {

    }
}
