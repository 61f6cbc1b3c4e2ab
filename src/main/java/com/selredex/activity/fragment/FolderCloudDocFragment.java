/*
 * Shows a folder's documents as a paged list: pages of 40 come from a remote API and are merged
 * with local unsynced records by update time. Requests go out through BaseFragment's sendParams,
 * and onSuccess hands each reply to a Handler. The handler replaces or appends pages, trims rows
 * that repeat the previous page and inserts matching local docs. In folder 0 a tap offers restore
 * behind a VIP check, and the more menu offers restore or delete. A confirmed action either
 * updates the server first or moves the local record directly, then drops the row; start holds the
 * server offset, and initParams resets it before each first-page fetch.
 */
package com.selredex.activity.fragment;

import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import cc.norsavio.dblib.config.DocConfig;
import cc.norsavio.dblib.dao.DaoManager;
import cc.norsavio.dblib.dao.NorsavioDoc;
import cc.norsavio.dblib.dao.NorsavioDocInfo;

import com.lxj.xpopup.XPopup;
import com.selredex.activity.R;
import com.selredex.activity.activity.RechargeVipActivity;
import com.selredex.activity.adapter.CloudDocAdapter;
import com.selredex.activity.listener.OnRecyclerViewListener;
import com.selredex.activity.view.DocMoreView;
import com.selredex.activity.view.VipTipsView;
import com.telririx.bklib.bean.DocBean;
import com.telririx.bklib.bean.DocListsBean;
import com.telririx.bklib.bean.UpdateDocBean;
import com.telririx.bklib.events.NorsavioDocEventMsg;
import com.telririx.bklib.fragment.BaseFragment;
import com.telririx.bklib.listener.OnLoadMoreListener;
import com.telririx.bklib.utils.DateUtils;
import com.telririx.bklib.utils.SharedUtils;
import com.telririx.bklib.utils.ToastUtils;
import com.telririx.bklib.utils.UserUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

import retrofit2.Response;

/**
 * Serves as the adapter's row listener, the refresh listener, the more-menu listener and the VIP
 * popup listener, so every user action lands in this class.
 */
public class FolderCloudDocFragment extends BaseFragment implements OnRecyclerViewListener,
        SwipeRefreshLayout.OnRefreshListener, DocMoreView.OnDocMoreListener,VipTipsView.OnVipListener{

    private SwipeRefreshLayout swipeCloudRefresh;
    private RecyclerView recyclerCloudDocs;
    private RelativeLayout rlEmpty;

    private DocMoreView docMoreView;
    private VipTipsView vipTipsView;

    private long folderId = 0;//0文件夹id
    /**
     * Passed to cloudDocAdapter at creation; each change made here is followed by an adapter
     * notify call.
     */
    private List<DocBean> listDocs;
    /**
     * Local records loaded for this folder with DaoManager.getDocs(folderId, false);
     * testingNoNorsavioDocs merges them into each page.
     */
    private List<NorsavioDoc> listNoNorsavioDocs;
    private CloudDocAdapter cloudDocAdapter;
    /**
     * Latest page reply; its data list is edited in place by the merge helpers before being
     * appended.
     */
    private DocListsBean docListsBean;
    private UpdateDocBean updateDocBean;

    /**
     * Server offset: the server rows received so far, minus cloud rows removed here; local-only
     * rows never count.
     */
    private int start = 0;
    private int num = 40;
    /**
     * True while a load-more request is in flight; the LOADING message clears it.
     */
    private boolean isLoading = false;

    /**
     * Row picked by the last item or more click; the dialog confirm and removeDoc act on it.
     */
    private DocBean selectDoc;

    private String vipTitle = "非会员用户提醒";
    private String vipDesc = "此项功能，会员用户独享使用";
    private String vipBuyOrUse = "购买编辑";
    private String vipOpenVip = "开通会员";
    private String loginDesc="如您已是会员，请";

    private Message msg;
    private static final int DOCLISTS = 2001;
    private static final int UPDATEDATA = 2006;
    private static final int DOCDEL = 2004;
    private static final int LOADING = 2007;
    /**
     * Bound to the looper of the thread that creates the fragment, so page merges, row removals
     * and view updates all run there in message order.
     */
    private Handler handler = new Handler(Looper.myLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case DOCLISTS:
                    docListsBean = (DocListsBean) msg.obj;
                    // A first-page reply replaces the list: scroll to the top while rows still
                    // exist, then clear.
                    if (start == 0) {
                        if (listDocs.size() > 0) {
                            recyclerCloudDocs.scrollToPosition(0);
                        }
                        listDocs.clear();
                    }
                    // Rows are added only when the state code is 0; with any other code a
                    // first-page reply still leaves the list cleared.
                    if (docListsBean != null && docListsBean.getStateCode() == 0) {
                        int size = 0;
                        if (docListsBean.getData() != null) {
                            size = docListsBean.getData().size();
                        }
                        if (size > 0 || start == 0 || num > size) {// a first or last page merges the unsynced docs even when the server has none
                            // Order matters. removeRepeat and testingNoNorsavioDocs must run before
                            // addAll, because testingNoNorsavioDocs takes the previous page's last
                            // row from listDocs as its time bound.
                            int lastIndex = listDocs.size();
                            //去重
                            removeRepeat(docListsBean.getData());
                            //处理未同步的文档
                            testingNoNorsavioDocs(size);
                            listDocs.addAll(docListsBean.getData());
                            if (start > 0) {
                                cloudDocAdapter.notifyItemRangeInserted(lastIndex, listDocs.size() - lastIndex);
                            } else {
                                cloudDocAdapter.notifyDataSetChanged();
                            }
                        }
                        // Advances by the server page size measured before duplicates were
                        // dropped. E.g. start 40, full page with 2 overlapping rows: 38 rows are
                        // shown and start becomes 80.
                        start = start + size;
                        // A short page means the end was reached; the adapter's loading flag then
                        // blocks the scroll listener until initParams clears it.
                        if (num > size) {
                            cloudDocAdapter.setLoading(true);
                        }
                    }
                    if (listDocs.size() == 0) {
                        rlEmpty.setVisibility(View.VISIBLE);
                    } else {
                        rlEmpty.setVisibility(View.GONE);
                    }
                    // Frees isLoading soon after a page is handled, well before the 5 s fallback
                    // posted by the scroll listener.
                    sendEmptyMessageDelayed(LOADING, 150);
                    swipeCloudRefresh.setRefreshing(false);
                    break;
                case LOADING:
                    isLoading = false;
                    break;
                case DOCDEL:
                    int index = msg.arg1;
                    if (index > -1 && listDocs.size() > index) {
                        // Cloud rows (id > 0) were counted in start, so removing one moves the
                        // offset back to avoid skipping a server row on the next page.
                        if (listDocs.get(index).getId() > 0) {
                            start--;
                        }
                        listDocs.remove(index);
                        cloudDocAdapter.notifyItemRemoved(index);
                    }
                    if (listDocs.size() == 0) {
                        rlEmpty.setVisibility(View.VISIBLE);
                    }
                    break;
                case UPDATEDATA:
                    updateDocBean = (UpdateDocBean) msg.obj;
                    index = msg.arg1;
                    if (updateDocBean != null && updateDocBean.getStateCode() == 0) {
                        if (updateDocBean.getData() != null) {
                            // The returned folder id 1 means the doc was restored, anything else
                            // means deleted; removeDoc applies the same move locally and drops the
                            // row.
                            removeDoc(updateDocBean.getData().getFolderId() == 1 ? false : true);
                        }
                    }
                    break;
            }
        }
    };

    /**
     * Drops the head of a new page that repeats the tail of listDocs. It scans listDocs from the
     * end for the page's first id; a match at x means the last size - x rows overlap. E.g. 40 rows
     * shown and the first new id matches row 38: dif = 2, so the page's first 2 entries go.
     * Without a match the page stays whole.
     */
    private void removeRepeat(List<DocBean> list) {
        if (list == null || list.size() == 0) {
            return;
        }
        if (listDocs.size() == 0) {
            return;
        }
        int size = listDocs.size();
        int dif = 0;
        for (int x = size - 1; x >= 0; x--) {
            DocBean docBeanFirst = list.get(0);
            DocBean docBean = listDocs.get(x);
            if (docBeanFirst.getId() == docBean.getId()) {
                dif = size - x;
                break;
            }
        }
        for (int y = 0; y < dif; y++) {
            if (list.size() > 0) {
                list.remove(0);
            }
        }
    }


    //处理未同步的文档
    private void testingNoNorsavioDocs(int size) {
        // Edits the current page in place. A local doc with a cloud id flags its server row
        // unsynced; a local-only doc is inserted when its update time lies strictly between the
        // last row already shown (or now, for the first page) and this page's last row. A page
        // with fewer than num rows uses 0 as the lower bound, so the last page takes every older
        // local doc.
        if (docListsBean != null) {
            if (docListsBean.getData() == null) {
                // An empty list replaces null so local docs can still be added and addAll receives
                // a list.
                docListsBean.setData(new ArrayList<>());
            }
            if (listNoNorsavioDocs != null && listNoNorsavioDocs.size() > 0) {
                //-1=测试点:第一页-首先以当前时间做依据到最后一页 第一页后其次:以最后一页的最后一条数据的更新时间为依据到下一页
                long timeFormat = 0;//当前要进行测试未同步文档的时间
                // listDocs is empty only on the first page, because DOCLISTS clears it before this
                // runs.
                if (listDocs.size() == 0) {
                    timeFormat = DateUtils.getCurrentTime(true);
                } else {
                    timeFormat = DateUtils.dateToStamp(DateUtils.secondDateFormat,
                            listDocs.get(listDocs.size() - 1).getUpdateTime(), true);
                }
                //0=要进行的测试页面
                long timeFormatLastFormat = 0;//最后一页的最后一条数据的更新时间
                if (size >= num && docListsBean.getData().size() > 0) {
                    timeFormatLastFormat = DateUtils.dateToStamp(DateUtils.secondDateFormat,
                            docListsBean.getData().get(docListsBean.getData().size() - 1).getUpdateTime(), true);
                }
                //1=做测试
                int listNoNorsavioDocsSize = listNoNorsavioDocs.size();
                for (int x = 0; x < listNoNorsavioDocsSize; x++) {
                    NorsavioDoc norsavioDoc = listNoNorsavioDocs.get(x);
                    if (norsavioDoc.getCloudId() != null && norsavioDoc.getCloudId() != 0) {
                        setSyncNoNorsavioDoc(norsavioDoc.getCloudId());
                    } else if (timeFormat > norsavioDoc.getUpdateTime() &&
                            norsavioDoc.getUpdateTime() > timeFormatLastFormat) {
                        addNorsavioDoc(norsavioDoc);
                    }
                }
            }
        }
    }

    //处理转成云端未同步的文档
    private void setSyncNoNorsavioDoc(long cloudId) {
        // Sets the sync flag to false on the first row whose id equals the local record's cloud
        // id; if that row is not in this page nothing changes.
        if (docListsBean.getData() == null || docListsBean.getData().size() == 0) {
            return;
        }
        for (int x = 0, y = docListsBean.getData().size(); x < y; x++) {
            if (docListsBean.getData().get(x).getId() == cloudId) {
                docListsBean.getData().get(x).setSync(false);
                break;
            }
        }
    }

    //添加对象
    private void addNorsavioDoc(NorsavioDoc doc) {
        if (doc == null || docListsBean == null || docListsBean.getData() == null) {
            return;
        }
        DocBean docBean = getDocBean(doc);
        if (docBean == null) {
            return;
        }

        // index counts rows passed without inserting and reaches bigSize only when no row is
        // older, so the doc is appended. E.g. page times 100, 90, 80: doc 85 goes to position 2,
        // doc 70 is appended, and an empty page gets it appended.
        int index = 0;
        int bigSize = docListsBean.getData().size();
        for (int x = 0; x < bigSize; x++) {
            if (doc.getUpdateTime() > DateUtils.dateToStamp(DateUtils.secondDateFormat,
                    docListsBean.getData().get(x).getUpdateTime(), true)) {
                docListsBean.getData().add(x, docBean);
                break;
            } else {
                index++;
            }
        }
        if (index == bigSize) {
            docListsBean.getData().add(docBean);
        }
    }

    /**
     * Builds a row from a local record. The id is the cloud id or 0, which onDialogConfirm reads
     * as local-only; times are scaled by 1000 before formatting; template and outline ids come
     * from the doc-info record and default to 0.
     */
    private DocBean getDocBean(NorsavioDoc doc) {
        if (doc == null) {
            return null;
        }
        DocBean docBean = new DocBean();
        docBean.setId(doc.getCloudId() != null ? doc.getCloudId() : 0);
        docBean.setK(doc.getKey());
        docBean.setName(doc.getName());
        docBean.setType(doc.getType());
        docBean.setMkey(doc.getMkey());
        docBean.setPrev(doc.getPrev());
        docBean.setPosition(doc.getPosition());
        docBean.setVer(doc.getVer());
        docBean.setTokens(doc.getTokens());
        docBean.setFolderId(doc.getFolderId());

        String createTime = DateUtils.stampToDate(DateUtils.secondDateFormat, doc.getCreateTime() * 1000l);
        docBean.setCreateTime(createTime);

        String updateTime = DateUtils.stampToDate(DateUtils.secondDateFormat, doc.getUpdateTime() * 1000l);
        docBean.setUpdateTime(updateTime);

        docBean.setSync(doc.getStatus());

        NorsavioDocInfo docInfo = DaoManager.getInstance(getActivity()).findDocInfo(doc.getId());
        if (docInfo != null) {
            docBean.setTemplateId(docInfo.getTemplateId() != null ? docInfo.getTemplateId() : 0);
            docBean.setOutlineId(docInfo.getOutlineId() != null ? docInfo.getOutlineId() : 0);
        }
        return docBean;
    }

    @Override
    public void setContentView() {
        layout = R.layout.fragment_folder_cloud_doc;
    }

    @Override
    public void initViews() {
        swipeCloudRefresh = (SwipeRefreshLayout) view.findViewById(R.id.swipeCloudRefresh);
        recyclerCloudDocs = (RecyclerView) view.findViewById(R.id.recyclerCloudDocs);
        rlEmpty = view.findViewById(R.id.rlEmpty);

        swipeCloudRefresh.setProgressViewOffset(false, 0, 120);//swipeRefreshLayout滚动到指定位置--设置refresh位置
        swipeCloudRefresh.setColorSchemeResources(R.color.colorThemeOrange, R.color.colorThemeOrange);

        // Popups are built once and reused; setListener attaches their listeners.
        docMoreView = new DocMoreView(getActivity());
        vipTipsView = new VipTipsView(getActivity());
    }

    @Override
    public void initDatas() {
        // Folder comes from the hosting activity's intent; without the extra it is 0, the only
        // folder whose rows get the restore and more-menu actions.
        folderId = getActivity().getIntent().getLongExtra("folderId", 0);
        linearLayoutManager = new LinearLayoutManager(getActivity());
        recyclerCloudDocs.setLayoutManager(linearLayoutManager);
        recyclerCloudDocs.setItemAnimator(new DefaultItemAnimator());
        listDocs = new ArrayList<>();
        cloudDocAdapter = new CloudDocAdapter(getActivity(), listDocs,
                this, null, false);
        recyclerCloudDocs.setAdapter(cloudDocAdapter);

        // Local docs are read here. Pull-to-refresh reloads them.
        listNoNorsavioDocs = DaoManager.getInstance(getActivity()).getDocs(folderId, false);
    }


    @Override
    public void setDatas() {
        // Without a logged-in user no request is made and the empty view stays.
        if (UserUtils.userBean != null) {
            rlEmpty.setVisibility(View.GONE);
            initParams();
            // The method code goes unchanged to sendParams; refresh and load more pass 0.
            getDocLists(2);
        } else {
            rlEmpty.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Builds the query from the current folderId, start and num, so start must already match the
     * rows received; the reply returns through onSuccess.
     */
    private void getDocLists(int method) {
        params = new HashMap<>();
        params.put("folderId", folderId + "");
        params.put("start", start + "");
        params.put("num", num + "");
        initOtherApi(SharedUtils.getNorsavioBaseUrl(getActivity()));
        sendParams(otherApiService.getDocLists(params), method);
    }

    private void initParams() {
        start = 0;
        // Clears the adapter's end-of-list flag so scrolling can load pages again.
        cloudDocAdapter.setLoading(false);
    }

    @Override
    public void setListener() {
        swipeCloudRefresh.setOnRefreshListener(this);
        docMoreView.setOnDocMoreListener(this);
        vipTipsView.setOnVipListener(this);

        recyclerCloudDocs.addOnScrollListener(new OnLoadMoreListener() {
            @Override
            protected void onLoading(int countItem, int lastItem) {
                // Two guards: isLoading blocks overlapping requests, and the adapter flag stops
                // requests once a short page has arrived.
                if (!isLoading) {
                    if (!cloudDocAdapter.isLoading()) {
                        isLoading = true;
                        getDocLists(0);
                        // Fallback that frees isLoading after 5 s if no page message arrives,
                        // since only onSuccess posts one.
                        handler.sendEmptyMessageDelayed(LOADING, 5000);
                    }
                }
            }
        });
    }

    @Override
    public void onClick(View view) {

    }

    @Override
    public void onMoreClick(int type, Object obj) {
        // Only type 11 is handled; selectDoc is set first so the menu's later actions know their
        // target.
        if (type == 11) {
            DocBean doc = (DocBean) obj;
            selectDoc = doc;
            if (doc != null && folderId == 0) {
                docMoreView.setDocName(doc.getName());
                docMoreView.setHide(true, false);
                new XPopup.Builder(getActivity()).asCustom(docMoreView).show();
            }
        }
    }

    @Override
    public void onItemClick(int type, Object obj) {
        if (type == 11) {
            DocBean doc = (DocBean) obj;
            selectDoc = doc;
            // A tap doesn't open the doc: a VIP gets a prompt to restore it first (dialogType 1),
            // and anyone else gets the VIP popup.
            if (doc != null && folderId == 0) {
                setLoginUser();
                if (isUserVip()) {
                    dialogType = 1;
                    showDialog("操作提醒", "回收站文档需恢复后编辑", "取消", "恢复", Color.parseColor("#fd3456"));
                } else {
                    goVipRecarge();
                }
            }
        }
    }

    @Override
    public void onFormatChange() {
        // Reached from the more menu; repeats the tap flow with restore wording.
        if (folderId == 0) {
            setLoginUser();
            if (isUserVip()) {
                dialogType = 1;//1：恢复文档
                showDialog("恢复提醒", "确定要还原此文档", "取消", "确定", Color.parseColor("#fd3456"));
            } else {
                goVipRecarge();
            }
        }
    }


    @Override
    public void onDocRename() {

    }

    @Override
    public void onDocDelete() {
        // Delete has no VIP or folder check; dialogType 2 routes the confirm to deletion.
        dialogType = 2;
        showDialog("删除提醒", "确定要彻底删除此文档", null, "删除", Color.parseColor("#fd3456"));
    }

    @Override
    public void onDocShare() {

    }

    @Override
    protected void onDialogConfirm() {
        // Rows with id 0 exist only locally, so they are moved without a server call; cloud rows
        // go to the server first, and removeDoc runs when UPDATEDATA reports success.
        if (dialogType == 1) {
            //恢复文档
            if (selectDoc.getId() == 0) {
                removeDoc(false);
            } else {
                updateDocData(1L);
            }
        } else if (dialogType == 2) {
            //删除文档
            if (selectDoc.getId() == 0) {
                removeDoc(true);
            } else {
                updateDocData(-1L);
            }
        }
    }


    //-1为删除，1是恢复
    private void updateDocData(Long folderIdCurrent) {
        // Sends the doc's new folder, 1 to restore or -1 to delete, with sendParams flag 1.
        params = new HashMap<>();
        params.put("id", selectDoc.getId() + "");
        params.put("folderId", folderIdCurrent + "");
        initOtherApi(SharedUtils.getNorsavioBaseUrl(getActivity()));
        sendParams(otherApiService.updateDoc(params), 1);
    }

    private void removeDoc(boolean del) {
        // Moves the local record, if any, to the delete or default folder and shows a toast; a
        // restore also posts an INSERT event carrying the doc key on the default EventBus for
        // other subscribers.
        NorsavioDoc doc = DaoManager.getInstance(getActivity()).findDoc(selectDoc.getK());
        if (doc != null) {
            DaoManager.getInstance(getActivity()).updateDocFolderId(doc.getId(), del ? DocConfig.DELETEFOLDER : DocConfig.DEFALUTFOLDER);
            ToastUtils.show(getActivity(), del ? "删除成功" : "恢复成功");
            if (!del) {
                NorsavioDocEventMsg msgEvent = new NorsavioDocEventMsg();
                msgEvent.setType(NorsavioDocEventMsg.Type.INSERT);
                msgEvent.setKey(doc.getKey());
                EventBus.getDefault().post(msgEvent);
            }
        }
        // The row is removed through a DOCDEL message, so the list changes on the handler after
        // this method returns.
        int index = getDocIndex(selectDoc.getK());
        if (index > -1) {
            msg = new Message();
            msg.what = DOCDEL;
            msg.arg1 = index;
            handler.sendMessage(msg);
        }
    }

    /**
     * Returns the first row whose key matches, or -1; keys are used because local-only rows all
     * share id 0.
     */
    private int getDocIndex(String key) {
        if (listDocs == null) {
            return -1;
        }
        for (int x = 0, y = listDocs.size(); x < y; x++) {
            DocBean doc = listDocs.get(x);
            if (doc.getK().equals(key)) {
                return x;
            }
        }
        return -1;
    }

    @Override
    public void onBuyOrUse() {

    }

    private void goVipRecarge() {
        // Fills and shows the VIP popup with its buy button hidden; its listener can call
        // onRechargeVip, which opens RechargeVipActivity.
        vipTipsView.setUser();
        vipTipsView.setBuyVisibility(View.GONE);
        vipTipsView.setVipData(vipTitle, vipDesc, vipBuyOrUse, vipOpenVip);
        vipTipsView.setLoginDesc(loginDesc);
        new XPopup.Builder(getActivity()).asCustom(vipTipsView).show();
    }

    @Override
    public void onRechargeVip() {
        Jump(RechargeVipActivity.class);
    }

    @Override
    public void onSuccess(Response response, int size, Object flag) {
        super.onSuccess(response, size, flag);
        msg = new Message();
        // Picks the message type from the body's class; any other body leaves what at 0, which no
        // case handles, so it is dropped.
        if (response.body() instanceof DocListsBean) {
            msg.what = DOCLISTS;
        } else if (response.body() instanceof UpdateDocBean) {
            msg.what = UPDATEDATA;
        }
        msg.obj = response.body();
        handler.sendMessage(msg);
    }

    @Override
    public void onRefresh() {
        // initParams must run before getDocLists so the request asks for start 0 and DOCLISTS
        // treats the reply as a first page; the spinner stops when that reply is handled.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                initParams();
                listNoNorsavioDocs = DaoManager.getInstance(getActivity()).getDocs(folderId, false);
                getDocLists(0);
            }
        }, 500);

    }
}
