/*
 * Shows a paged list of slide templates, fetched with fixed categoryId and editType query values.
 * When a template is tapped, it creates a new slide document from an outline document and opens
 * the editor on it. getTemplateLists sends each request, and onSuccess forwards the reply body as
 * a Message to the handler, the only code that changes listTemplates. page, isLoading and the
 * adapter's loading flag gate paging: scrolling raises page, a refresh resets it to 1, and a short
 * page ends paging. initViews has to run before initDatas, because initDatas sets the adapter on
 * recyclerTemplates.
 */
package com.selredex.activity.activity;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import cc.norsavio.dblib.dao.DaoManager;
import cc.norsavio.dblib.dao.NorsavioDoc;
import cc.norsavio.utilslib.utils.KeyUtils;
import cc.norsavio.viewlib.view.TopTitleView;

import com.selredex.activity.R;
import com.selredex.activity.adapter.TemplateListsAdapter;
import com.selredex.activity.listener.OnRecyclerViewListener;
import com.telririx.bklib.activity.BaseActivity;
import com.telririx.bklib.bean.TemplateBean;
import com.telririx.bklib.bean.TemplateListsBean;
import com.telririx.bklib.events.NorsavioDocEventMsg;
import com.telririx.bklib.listener.OnLoadMoreListener;
import com.telririx.bklib.utils.SharedUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

import retrofit2.Response;

public class SlideTemplateListsActivity extends BaseActivity implements TopTitleView.OnTopTitleListener,
                                                                        SwipeRefreshLayout.OnRefreshListener,
                                                                        OnRecyclerViewListener {

    private TopTitleView topTitleView;
    private SwipeRefreshLayout swipeRefresh;
    private RecyclerView recyclerTemplates;
    private TemplateListsAdapter templateListsAdapter;
    private List<TemplateBean> listTemplates;

    /**
     * Message code for a template list reply; a reply of another type keeps what at 0, which the
     * handler's switch ignores.
     */
    private static final int TEMPLATELISTS = 2001;
    private TemplateListsBean templateListsBean;
    /**
     * Holder for the last message built in onSuccess; the handler's parameter of the same name
     * shadows it.
     */
    private Message msg;

    /**
     * Outline document id from the intent; it is 0 when the extra is absent, and then onItemClick
     * does nothing.
     */
    private long outlineId;
    /**
     * Message code that clears isLoading, sent 100 ms after a handled reply and 6 seconds after a
     * page load starts.
     */
    private static final int LOADING = 2002;
    /**
     * One-based page to request; the scroll listener raises it and onRefresh resets it to 1.
     */
    private int page = 1;
    /**
     * Page size sent to the server; a reply with fewer items than this is treated as the last
     * page.
     */
    private int num = 40;
    private String order = "recTime";
    private int start = 0;
    /**
     * Set when a scroll-triggered load starts and cleared by a LOADING message, so only one page
     * request runs at a time.
     */
    private boolean isLoading = false;

    @Override
    public void setContentView() {
        setContentView(R.layout.activity_slide_template_lists);
    }

    @Override
    public void initViews() {
        topTitleView = (TopTitleView) findViewById(R.id.topTitleView);
        swipeRefresh = (SwipeRefreshLayout) findViewById(R.id.swipeRefresh);
        recyclerTemplates = (RecyclerView) findViewById(R.id.recyclerTemplates);

        swipeRefresh.setProgressViewOffset(false, 0, 120);
        swipeRefresh.setColorSchemeResources(R.color.colorThemeOrange, R.color.colorThemeOrange);

        linearLayoutManager = new LinearLayoutManager(this);
        recyclerTemplates.setLayoutManager(linearLayoutManager);
        recyclerTemplates.setItemAnimator(new DefaultItemAnimator());
    }

    @Override
    public void initDatas() {
        outlineId = getIntent().getLongExtra("outlineId", 0);

        listTemplates = new ArrayList<>();
        templateListsAdapter = new TemplateListsAdapter(this, listTemplates, this);
        recyclerTemplates.setAdapter(templateListsAdapter);
    }

    @Override
    public void setDatas() {
        // The first load passes request mode 2, while refresh and paging pass 0.
        getTemplateLists(2);
    }

    private void getTemplateLists(int isNetwork) {
        // Points the inherited otherApiService at the base URL from SharedUtils before every
        // request.
        initOtherApi(SharedUtils.getNorsavioBaseUrl(this));

        // A fresh map is built on each call, so it always carries the current order, num and page
        // values.
        params = new HashMap<>();
        params.put("categoryId", "1");
        params.put("editType", "6");
        params.put("order", order);
        params.put("num", "" + num);
        params.put("page", "" + page);

        sendParams(otherApiService.getTemplateLists(params), isNetwork);
    }

    @Override
    public void setListener() {
        topTitleView.setOnTopTitleListener(this);
        swipeRefresh.setOnRefreshListener(this);
        recyclerTemplates.addOnScrollListener(new OnLoadMoreListener() {
            @Override
            protected void onLoading(int countItem, int lastItem) {
                // Both flags must be clear: isLoading blocks overlapping requests, and the
                // adapter's flag, set by the handler on a short page, blocks requests past the
                // end.
                if (!isLoading && !templateListsAdapter.isLoading()) {
                    isLoading = true;
                    // page is raised before the request, so after page 1 the request carries page
                    // 2.
                    page += 1;
                    getTemplateLists(0);

                    // Fallback that clears isLoading after 6 seconds if no reply arrives in that
                    // time.
                    handler.sendEmptyMessageDelayed(LOADING, 6*1000);
                }
            }
        });
    }

    @Override
    public void onAppBack() {
        finish();
    }

    @Override
    public void onAppMore() {

    }

    @Override
    public void onRefresh() {
        // Waits 500 ms, then restarts at page 1 and clears the adapter's end flag so paging works
        // again; the handler empties the list when page 1 returns.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                page = 1;
                templateListsAdapter.setLoading(false);
                getTemplateLists(0);
            }
        }, 500);
    }

    @Override
    public void onItemClick(int viewType, Object object) {
        // Only view type 12 carries a TemplateBean; other types are ignored.
        if (viewType == 12) {
            TemplateBean templateBean = (TemplateBean) object;
            // A new slide needs an existing outline, so a positive outlineId and a stored outline
            // document are both required.
            if (templateBean != null && outlineId > 0) {
                NorsavioDoc outlineDoc = DaoManager.getInstance(this).findDoc(outlineId);
                if (outlineDoc != null) {
                    intent = new Intent(this, SlideEditorActivity.class);
                    intent.putExtra("templateId", templateBean.getId());

                    String key = KeyUtils.getKey("SLIDE");
                    // The new document copies tokens and folder from the outline and records the
                    // template id and outline id; the returned docId is the document the editor
                    // opens.
                    long docId = DaoManager.getInstance(this).createDoc(key,
                            KeyUtils.getFileSFName("\u6f14\u793a"), 3,
                            outlineDoc.getTokens(), outlineDoc.getFolderId(),
                            Integer.valueOf(templateBean.getId()), outlineDoc.getId());
                    intent.putExtra("docId", docId);
                    intent.putExtra("outlineId", outlineDoc.getId());

                    startActivity(intent);

                    // Announces the insert to EventBus subscribers, keyed by the same key that was
                    // passed to createDoc.
                    NorsavioDocEventMsg eventMsg = new NorsavioDocEventMsg();
                    eventMsg.setType(NorsavioDocEventMsg.Type.INSERT);
                    eventMsg.setKey(key);
                    EventBus.getDefault().post(eventMsg);

                    // finish is posted 100 ms later instead of being called here, so it runs after
                    // this click callback returns.
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            finish();
                        }
                    }, 100);
                }
            }
        }
    }

    @Override
    public void onMoreClick(int viewType, Object object) {

    }

    @Override
    public void onClick(View v) {

    }

    @Override
    public void onSuccess(Response response, int NETWORK, Object object) {
        super.onSuccess(response, NETWORK, object);

        // A null body sends nothing; any other body is sent, with what left at 0 unless it is a
        // TemplateListsBean.
        if (response.body() != null) {
            msg = new Message();
            msg.obj = response.body();
            if (response.body() instanceof TemplateListsBean) {
                msg.what = TEMPLATELISTS;
            }
            handler.sendMessage(msg);
        }
    }

    /**
     * Bound to the looper of the thread that constructs the activity, so list, adapter and flag
     * updates all run there.
     */
    private Handler handler = new Handler(Looper.myLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case TEMPLATELISTS:
                    // A page 1 reply replaces the list: scroll to the top if anything was shown,
                    // then empty the list and adapter before appending.
                    if (page == 1) {
                        if (listTemplates.size() > 0) {
                            recyclerTemplates.scrollToPosition(0);
                        }
                        start = 0;
                        listTemplates.clear();
                        templateListsAdapter.notifyDataSetChanged();
                    }
                    templateListsBean = (TemplateListsBean) msg.obj;
                    if (templateListsBean != null && templateListsBean.getStateCode() == 0) {
                        if (templateListsBean.getData() != null) {
                            // start and typeCount are half the item count rounded up. Example: 41
                            // items held and 40 added give start 21 and typeCount 41, so the last
                            // old row 20 is refreshed and rows 21 to 40 are inserted.
                            start = listTemplates.size()/2 + (listTemplates.size()%2 > 0 ? 1 : 0);
                            listTemplates.addAll(templateListsBean.getData());
                            // start 0 means nothing was shown before, so the whole adapter is
                            // redrawn instead of a range insert.
                            if (start == 0) {
                                templateListsAdapter.notifyDataSetChanged();
                            } else {
                                int typeCount = listTemplates.size()/2 + (listTemplates.size()%2 > 0 ? 1 : 0);
                                templateListsAdapter.notifyItemChanged(start-1);
                                templateListsAdapter.notifyItemRangeInserted(start, typeCount-start);
                            }
                        }
                        // A null data list, or fewer than num items (for example 25 of 40), marks
                        // the last page and stops further scroll loads.
                        if (templateListsBean.getData() == null || templateListsBean.getData().size() < num) {
                            templateListsAdapter.setLoading(true);
                        }
                    }

                    // Only page 1, the page a pull-to-refresh asks for, stops the spinner.
                    if (page == 1) {
                        swipeRefresh.setRefreshing(false);
                    }

                    // Clears isLoading 100 ms after the reply is handled, earlier than the 6
                    // second fallback.
                    sendEmptyMessageDelayed(LOADING, 100);

                    break;
                case LOADING:
                    isLoading = false;
                    break;
            }
        }
    };

}
