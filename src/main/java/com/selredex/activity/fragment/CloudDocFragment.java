/*
 * Shows the current account's documents of one folder as a paged, pull-to-refresh list that mixes
 * server records with documents that exist only in the local database. Page requests carry a
 * server offset (start) and a size (num). Each reply reaches onSuccess and is forwarded to the
 * handler. There handleMessage trims overlap with the rows already shown, mirrors the page into
 * the local database, slots in unsynced local documents by update time and appends the result.
 * Local document events and the share, rename and delete actions of the more-menu go through the
 * same handler, which inserts, replaces or removes rows and keeps start in step with the
 * server-side count. listDocs is shared with CloudDocAdapter, and adapter positions are list
 * indexes plus topIndex.
 */
package com.selredex.activity.fragment;

import android.content.Intent;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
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
import cc.norsavio.sharelib.view.ShareDocView;
import cc.norsavio.utilslib.utils.FileUtils;

import com.google.gson.Gson;
import com.lxj.xpopup.XPopup;
import com.lxj.xpopup.core.BasePopupView;
import com.lxj.xpopup.interfaces.OnCancelListener;
import com.lxj.xpopup.interfaces.OnInputConfirmListener;
import com.selredex.activity.R;
import com.selredex.activity.activity.AlbumActivity;
import com.selredex.activity.activity.CourseDetailsActivity;
import com.selredex.activity.activity.GenerateActivity;
import com.selredex.activity.activity.ProductDetailsActivity;
import com.selredex.activity.activity.ProductListsActivity;
import com.selredex.activity.activity.RechargeVipActivity;
import com.selredex.activity.activity.SlideAiActivity;
import com.selredex.activity.activity.SlideEditorActivity;
import com.selredex.activity.activity.WebH5Activity;
import com.selredex.activity.adapter.CloudDocAdapter;
import com.selredex.activity.listener.OnRecyclerViewListener;
import com.selredex.activity.view.DocMoreView;
import com.selredex.activity.view.VipTipsView;
import com.telririx.bklib.bean.BannerItemBean;
import com.telririx.bklib.bean.BannerItemListsBean;
import com.telririx.bklib.bean.DocBean;
import com.telririx.bklib.bean.DocListsBean;
import com.telririx.bklib.bean.UpdateDocBean;
import com.telririx.bklib.bean.UserBean;
import com.telririx.bklib.events.NorsavioDocEventMsg;
import com.telririx.bklib.fragment.BaseFragment;
import com.telririx.bklib.listener.OnLoadMoreListener;
import com.telririx.bklib.utils.DateUtils;
import com.telririx.bklib.utils.EncodingUtils;
import com.telririx.bklib.utils.SharedUtils;
import com.telririx.bklib.utils.ToastUtils;
import com.telririx.bklib.utils.UserUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import retrofit2.Response;

/**
 * Receives row taps from CloudDocAdapter, pull-to-refresh from the swipe layout,
 * share/rename/delete from the DocMoreView popup and the recharge tap from VipTipsView; the
 * adapter gets this in setDatas and the others are registered in setListener.
 */
public class CloudDocFragment extends BaseFragment implements OnRecyclerViewListener, SwipeRefreshLayout.OnRefreshListener
        , DocMoreView.OnDocMoreListener, VipTipsView.OnVipListener{

    private SwipeRefreshLayout swipeCloudRefresh;
    private RelativeLayout rlEmpty;
    private RecyclerView recyclerCloudDocs;
    private DocMoreView docMoreView;
    private VipTipsView vipTipsView;
    private ShareDocView shareDocView;

    private long folderId = 1L;//默认文档夹
    /**
     * Offset sent as start in the next page request. It counts only server documents, so it grows
     * by the raw reply size and is moved by DOCUP and DOCDEL when a row gains or loses a cloud id,
     * while local-only rows (id 0) never count.
     */
    private int start = 0;
    /**
     * Page size; a reply with fewer than num items is taken as the last page and stops load-more.
     */
    private int num = 40;
    /**
     * Blocks a second load-more request while one is pending; cleared by the LOADING message.
     */
    private boolean isLoading = false;

    /**
     * The same list instance is handed to CloudDocAdapter in setDatas, so it is mutated in place
     * and each change is followed by a notify call; reassigning it would detach the adapter.
     */
    private List<DocBean> listDocs;
    /**
     * Documents of folderId read from the local database, re-read on resume and refresh, and
     * merged into pages by testingNoNorsavioDocs.
     */
    private List<NorsavioDoc> listNoNorsavioDocs;
    private CloudDocAdapter cloudDocAdapter;
    private BannerItemListsBean bannerItemListsBean;
    /**
     * Latest page reply; its data list is edited in place by the merge steps before being appended
     * to listDocs.
     */
    private DocListsBean docListsBean;
    /**
     * Row chosen from the more-menu; the share, rename, delete and dialog callbacks all act on it.
     */
    private DocBean selectDoc;
    /**
     * Adapter position of listDocs index 0: 1 when the exercise row is shown above the documents,
     * else 0.
     */
    private int topIndex = 0;
    private boolean isShowExercise = false;

    /**
     * Last logged-in user seen by ResumeDatas, compared by reference to decide whether to reload.
     */
    private UserBean userBean;

    /**
     * Folders under the app files dir where exported .pptx and .MD files are looked up; set in
     * initDatas.
     */
    private String pptxSavePath,markPath;

    /**
     * Message codes handled by handleMessage; network replies and local events are all turned into
     * these so list changes run on the handler's looper.
     */
    private static final int DOCLISTS = 2001;
    private static final int DOCADD = 2002;
    private static final int DOCUP = 2003;
    private static final int DOCDEL = 2004;
    private static final int LISTUP = 2005;
    private static final int UPDATEDATA = 2006;
    private static final int LOADING = 2007;

    /**
     * Request tags passed through sendParams and returned in onSuccess to tell a delete reply from
     * a rename reply.
     */
    private static final String DOCDELETETAG = "DOCDELETE";
    private static final String DOCRENAMETAG = "DOCRENAME";


    /**
     * Texts loaded into VipTipsView by goVipRecarge.
     */
    private String vipTitle = "非会员用户提醒";
    private String vipDesc = "此项功能，会员用户独享使用";
    private String vipBuyOrUse = "购买编辑" ;
    private String vipOpenVip = "开通会员";
    private String loginDesc = "如您已是会员，请";

    /**
     * Kept so the confirm callback can dismiss the rename popup itself, since the popup is built
     * with autoDismiss off.
     */
    public BasePopupView inputPopupView;

    /**
     * Shared slot for outgoing messages; a fresh Message is created before every send, since a
     * sent Message must not be reused.
     */
    private Message msg;
    /**
     * Bound to the looper of the thread that builds the fragment; onSuccess, the doc events and
     * removeDoc post here instead of touching listDocs directly.
     */
    private Handler handler = new Handler(Looper.myLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // Posted 150 ms after a page is handled, or 5000 ms after a load-more request as a
                // fallback when no reply arrives, to allow the next load-more.
                case LOADING:
                    isLoading = false;
                    break;
                // Redraws the first two document rows after a row is put at the top, so the former
                // first row is refreshed as well.
                case LISTUP:
                    cloudDocAdapter.notifyItemRangeChanged(topIndex, 2);
                    break;
                case DOCLISTS:
                    // Page reply: with start 0 the list is rebuilt, otherwise the page is
                    // appended.
                    docListsBean = (DocListsBean) msg.obj;

                    int addCount;
                    int oldCount = 0;

                    // A start of 0 means refresh or first load, so the old rows are dropped and
                    // the view returns to the top.
                    if(start == 0){
                        if(listDocs.size()>0){
                            recyclerCloudDocs.scrollToPosition(0);
                        }
                        listDocs.clear();
                    }

                    if(docListsBean != null && docListsBean.getStateCode() == 0){
                        if(docListsBean.getData()!=null){
                            // A missing data list counts as an empty page.
                            addCount = docListsBean.getData().size();
                        }else{
                            addCount = 0;
                        }
                        if(addCount > 0 || start == 0 || num > addCount){// a first or last page merges the unsynced docs even when the server has none

                            // Size before appending, so inserted rows are notified from oldCount +
                            // topIndex.
                            oldCount = listDocs.size();

                            // The merge order matters: overlap is trimmed first, then
                            // testingSQLite writes only server items to the local database, then
                            // testingNoNorsavioDocs adds local-only rows and replaces a null data
                            // list with an empty one, which addAll below needs.
                            removeRepeat(docListsBean.getData());

                            testingSQLite();//本地增加与当前账号云端不一致帮加
                            testingNoNorsavioDocs(addCount);

                            listDocs.addAll(docListsBean.getData());
                            if(start > 0){
                                // Counts the rows actually appended, local ones included, which
                                // can differ from addCount.
                                cloudDocAdapter.notifyItemRangeInserted(oldCount + topIndex, docListsBean.getData().size());
                            }else{
                                cloudDocAdapter.notifyDataSetChanged();
                            }
                        }
                        if(start == 0) {
                            // Run after the list is filled, because testingExercise only shows the
                            // exercise row, and so sets topIndex to 1, when documents exist.
                            setBannerLists();
                        }
                        // Advanced by the raw server count, before trimming or local inserts, so
                        // the next request continues at the server's offset. Example: a first page
                        // of 40 gives start 40; a following page of 12 gives 52 and marks the end.
                        start = start + addCount;

                        if(num > addCount){
                            // Flags the end of the list on the adapter; load-more checks
                            // cloudDocAdapter.isLoading() and stops requesting until initParams
                            // clears the flag.
                            cloudDocAdapter.setLoading(true);
                        }
                    }

                    if(listDocs.size() == 0){
                        rlEmpty.setVisibility(View.VISIBLE);
                    }else{
                        rlEmpty.setVisibility(View.GONE);
                    }
                    // Re-enables load-more after a short delay and stops the refresh spinner
                    // whether or not the reply succeeded.
                    sendEmptyMessageDelayed(LOADING, 150);
                    swipeCloudRefresh.setRefreshing(false);
                    break;
                case DOCADD:
                    // A local document not yet in the list is put at the top, as the most recently
                    // changed.
                    DocBean docBean = (DocBean) msg.obj;
                    if(docBean != null){
                        recyclerCloudDocs.scrollToPosition(0);
                        listDocs.add(0, docBean);
                        cloudDocAdapter.notifyItemInserted(topIndex);
                        sendEmptyMessageDelayed(LISTUP,50);
                    }
                    if(listDocs.size() > 0){
                        rlEmpty.setVisibility(View.GONE);
                    }
                    break;
                case DOCUP:
                    // A changed document already listed at arg1 is re-inserted at the top with
                    // fresh data and its old row removed.
                    DocBean docBean2 = (DocBean) msg.obj;
                    if(docBean2 != null){
                        recyclerCloudDocs.scrollToPosition(0);
                        final int idx = msg.arg1;
                        // A row that was local-only (id 0) and now has a cloud id joins the server
                        // count, so start moves by one to keep the next page offset right.
                        if(listDocs.get(idx).getId() == 0 && docBean2.getId() > 0){
                            start++;
                        }
                        listDocs.add(0, docBean2);
                        // Old row at the top: after the insert it sits at 1 and is removed at
                        // once, so the adapter size is unchanged and only the LISTUP redraw is
                        // needed.
                        if(idx == 0){
                            listDocs.remove(idx + 1);
                            sendEmptyMessageDelayed(LISTUP,50);
                        }else {
                            cloudDocAdapter.notifyItemInserted(topIndex);
                            sendEmptyMessageDelayed(LISTUP,50);
                            // Otherwise the old row has shifted to idx + 1 and is removed 50 ms
                            // later at adapter position idx + topIndex + 1. Example: idx 5 with
                            // topIndex 1 removes list index 6, adapter position 7.
                            if(idx>=0 && listDocs.size() > idx + 1){
                                postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        listDocs.remove(idx + 1);
                                        cloudDocAdapter.notifyItemRemoved(idx + topIndex + 1);
                                    }
                                }, 50);
                            }
                        }
                    }
                    break;
                case DOCDEL:
                    int idx = msg.arg1;

                    // Ignores indexes outside the list, since the index was computed before the
                    // message ran.
                    if(idx>-1 && listDocs.size() > idx){
                        // A server row (id > 0) also lowers start by one so the next page does not
                        // skip an item; removing a local-only row leaves start alone.
                        if(listDocs.get(idx).getId() > 0){
                            start--;
                        }
                        listDocs.remove(idx);
                        cloudDocAdapter.notifyItemRemoved(idx + topIndex);
                    }
                    if(listDocs.size() == 0){
                        rlEmpty.setVisibility(View.VISIBLE);
                    }
                    break;
                case UPDATEDATA:
                    // Reply to updateDoc: arg1 1 finishes a delete and arg1 2 a rename with the
                    // name the server returned; other values or a non-zero state code change
                    // nothing.
                    updateDocBean = (UpdateDocBean) msg.obj;
                    int dataType = msg.arg1;
                    if(updateDocBean != null && updateDocBean.getStateCode() == 0){
                        if(dataType == 1){
                            removeDoc();
                        }else if(dataType == 2){
                            if(updateDocBean.getData() != null){
                                renameDoc(updateDocBean.getData().getName());
                            }
                        }
                    }
                    break;
                default:break;
            }
        }
    };

    private UpdateDocBean updateDocBean;

    /**
     * INSERT and UPDATE share one path, since updateDocLists itself chooses add or replace by
     * whether the key is already listed.
     */
    public void handleNorsavioDocEvent(NorsavioDocEventMsg event) {
        switch (event.getType()) {
            case INSERT:
                updateDocLists(event.getKey());
                break;
            case UPDATE:
                updateDocLists(event.getKey());
                break;
            case DEL:
                removeDocLists(event.getKey());
                break;
        }
    }

    /**
     * Ignores keys without a local record or without a row; otherwise posts DOCDEL for the row's
     * index.
     */
    private void removeDocLists(String key){
        if(TextUtils.isEmpty(key)) return;
        //查询本地文档
        NorsavioDoc doc = DaoManager.getInstance(getActivity()).findDoc(key);
        if(doc == null) return;

        int idx = getDocIndex(key);
        if(idx>-1){
            msg = new Message();
            msg.what = DOCDEL;
            msg.arg1 = idx;
            handler.sendMessage(msg);
        }
    }

    /**
     * Rebuilds the row from the local record and posts DOCUP when the key is listed or DOCADD when
     * it is not; nothing happens for an empty key or a key with no local record.
     */
    private void updateDocLists(String key){
        if(TextUtils.isEmpty(key)) return;
        //查询本地文档
        NorsavioDoc doc = DaoManager.getInstance(getActivity()).findDoc(key);
        if(doc == null) return;

        int idx = getDocIndex(key);
        DocBean data = getDocBean(doc);
        msg = new Message();
        msg.obj = data;
        if(idx>-1){
            msg.what = DOCUP;
            msg.arg1 = idx;
        }else{
            msg.what = DOCADD;
        }
        handler.sendMessage(msg);
    }


    /**
     * Drops from the front of a new page the items already shown. It finds the page's first id in
     * listDocs, scanning from the end, and removes as many items as lie from that match to the
     * list's end. Example: 40 rows shown and the page's first id equals row 37, so 40 - 37 = 3
     * items are dropped. When no match is found nothing is dropped.
     */
    private void removeRepeat(List<DocBean> list) {
        if(list == null || list.size() == 0) return;
        if(listDocs.size() == 0) return;

        int size = listDocs.size();
        int addLen = 0;
        for (int j = size - 1; j >= 0; j--) {
            if (list.get(0).getId() == listDocs.get(j).getId()) {
                addLen = size - j;
                break;
            }
        }

        // Guarded by list.size(), so a page shorter than the overlap just ends up empty.
        for (int i = 0; i < addLen; i++) {
            if(list.size() > 0){
                list.remove(0);
            }
        }
    }

    /**
     * Mirrors each server item of the page into the local database by key. An unknown key gets a
     * new record with the server fields and times converted from text to stamps. A known key gets
     * its name updated when the local name is empty or differs, and its folder updated when it
     * differs.
     */
    private void testingSQLite(){
        if(docListsBean == null || docListsBean.getData() == null) return;
        if(docListsBean.getData().size() == 0) return;

        int sqlItemLen = docListsBean.getData().size();
        for (int s = 0; s < sqlItemLen; s++) {
            NorsavioDoc doc = DaoManager.getInstance(getActivity()).findDoc(docListsBean.getData().get(s).getK());
            //没有，增加
            if(doc == null){
                DaoManager.getInstance(getActivity()).addDoc(docListsBean.getData().get(s).getK()
                        ,docListsBean.getData().get(s).getName(),docListsBean.getData().get(s).getType()
                        ,docListsBean.getData().get(s).getMkey(),docListsBean.getData().get(s).getPrev()
                        ,docListsBean.getData().get(s).getPosition(),docListsBean.getData().get(s).getVer()
                        ,docListsBean.getData().get(s).getTokens(),docListsBean.getData().get(s).getFolderId()
                        ,docListsBean.getData().get(s).getId()
                        ,DateUtils.dateToStamp(DateUtils.secondDateFormat,docListsBean.getData().get(s).getCreateTime(),true)
                        ,DateUtils.dateToStamp(DateUtils.secondDateFormat,docListsBean.getData().get(s).getUpdateTime(),true)
                        ,docListsBean.getData().get(s).getDescription()
                        ,docListsBean.getData().get(s).getTemplateId()
                        ,docListsBean.getData().get(s).getOutlineId()
                );
            }else{
                //否则 判断名称和所在文件夹
                if(TextUtils.isEmpty(doc.getName()) || !docListsBean.getData().get(s).getName().equals(doc.getName())){
                    DaoManager.getInstance(getActivity()).renameDoc(doc.getId(),docListsBean.getData().get(s).getName());
                }
                if(docListsBean.getData().get(s).getFolderId() != doc.getFolderId()){
                    DaoManager.getInstance(getActivity()).updateDocFolderId(doc.getId(),docListsBean.getData().get(s).getFolderId() );
                }
            }
        }

    }

    /**
     * Slots local documents into the page by update time. Unsynced ones (no cloud id) are added
     * only when their time lies strictly between cloudFirstTime and cloudLastTime; synced ones
     * only clear the sync flag on the page item with that cloud id.
     */
    private void testingNoNorsavioDocs(int addCount) {
        if(docListsBean == null) return;
        if(docListsBean.getData() == null) docListsBean.setData(new ArrayList<>());

        if(listNoNorsavioDocs != null && listNoNorsavioDocs.size()>0){
            long cloudLastTime;
            // cloudLastTime is the upper bound: the current time on the first page, else the
            // update time of the last row already shown, as listDocs does not yet hold this page.
            if(listDocs.size() == 0){
                cloudLastTime = DateUtils.getCurrentTime(true);
            }else{
                cloudLastTime = DateUtils.dateToStamp(DateUtils.secondDateFormat,listDocs.get(listDocs.size()-1).getUpdateTime(),true);
            }
            long cloudFirstTime = 0;
            // On a full page the oldest item of this page is the lower bound, so older local docs
            // wait for a later page; on a short, last page the bound stays 0 and every older local
            // doc is taken. Example: the previous page ends at 10:00 and this full page ends at
            // 09:00, so a local doc at 09:30 is added and one at 08:00 is not.
            if(addCount >= num){//是加载更多判断,是否有其它显示的，不成功的预加载
                if(docListsBean.getData().size()>0){
                    cloudFirstTime = DateUtils.dateToStamp(DateUtils.secondDateFormat,docListsBean.getData().get(docListsBean.getData().size()-1).getUpdateTime(),true);
                }
            }
            int noNorsavioDocsLen = listNoNorsavioDocs.size();
            NorsavioDoc doc;
            for (int n = 0; n < noNorsavioDocsLen; n++) {
                doc = listNoNorsavioDocs.get(n);
                if(doc.getCloudId() == null || doc.getCloudId() ==0L){
                    //未同步
                    if(cloudLastTime > doc.getUpdateTime()){
                        //本地时间落在当前页时间范围内时插入
                        if(doc.getUpdateTime() > cloudFirstTime){
                            addNorsavioDoc(doc);
                        }
                    }
                }else{
                    //已同步
                    setSyncNoNorsavioDoc(doc.getCloudId());
                }
            }
        }
    }

    /**
     * Inserts the doc before the first page item with an older update time, keeping the page
     * newest first, or appends it when none is older. Example: page times 12:00, 11:00, 10:00 and
     * a local doc at 10:30 put it at index 2.
     */
    private void addNorsavioDoc(NorsavioDoc doc) {
        if(doc == null) return;
        if(docListsBean == null || docListsBean.getData() == null) return;
       DocBean docBean = getDocBean(doc);
       if(docBean == null) return;

        // dataLen is read before inserting and the loop breaks after one insert, so n == dataLen
        // only when no older item was found.
        int dataLen = docListsBean.getData().size();
        int n = 0;
        for (; n < dataLen; n++) {
            long newUpdateTime = doc.getUpdateTime();
            long oldUpdateTime = DateUtils.dateToStamp(DateUtils.secondDateFormat, docListsBean.getData().get(n).getUpdateTime(), true);
            if(newUpdateTime > oldUpdateTime){
                docListsBean.getData().add(n,docBean);
                break;
            }
        }
        if(n == dataLen){
            docListsBean.getData().add(docBean);
        }

    }

    /**
     * Copies a local record into a list row. The row id is the cloud id, or 0 for a doc never
     * uploaded, and other code reads id 0 as local-only: rename and delete skip the server and
     * start ignores it.
     */
    private DocBean getDocBean(NorsavioDoc doc) {
        if(doc == null) return null;

        DocBean itemBean = new DocBean();
        itemBean.setId(doc.getCloudId() != null?doc.getCloudId():0);
        itemBean.setK(doc.getKey());
        itemBean.setName(doc.getName());
        itemBean.setType(doc.getType());
        itemBean.setMkey(doc.getMkey());
        itemBean.setPrev(doc.getPrev());
        itemBean.setPosition(doc.getPosition());
        itemBean.setVer(doc.getVer());
        itemBean.setTokens(doc.getTokens());
        itemBean.setFolderId(doc.getFolderId());
        // Local times are scaled by 1000 before formatting into the same text format used to parse
        // server times.
        itemBean.setCreateTime(DateUtils.stampToDate(DateUtils.secondDateFormat, doc.getCreateTime() * 1000L));
        itemBean.setUpdateTime(DateUtils.stampToDate(DateUtils.secondDateFormat, doc.getUpdateTime() * 1000L));

        itemBean.setSync(doc.getStatus());

        // Template and outline ids come from the separate info record; null ids become 0, and
        // without an info record they are left unset.
        NorsavioDocInfo docInfo = DaoManager.getInstance(getActivity()).findDocInfo(doc.getId());
        if(docInfo != null){
            itemBean.setTemplateId(docInfo.getTemplateId()!=null?docInfo.getTemplateId():0);
            itemBean.setOutlineId(docInfo.getOutlineId()!=null?docInfo.getOutlineId():0);
        }
        return itemBean;
    }

    /**
     * Only the first page item with that id is changed; the caller has already checked that
     * docListsBean is not null.
     */
    private void setSyncNoNorsavioDoc(long cloudId) {
        if(docListsBean.getData() == null || docListsBean.getData().size() == 0) return;

        int docsLen = docListsBean.getData().size();
        for (int m = 0; m < docsLen; m++) {
            if(docListsBean.getData().get(m).getId() == cloudId){
                docListsBean.getData().get(m).setSync(false);
                return;
            }
        }
    }

    /**
     * Linear search by key returning the first matching index, or -1 when there is no list or no
     * match.
     */
    private int getDocIndex(String key) {
        if(listDocs == null) return -1;

        int listLen = listDocs.size();
        for (int i = 0; i < listLen; i++) {
            if(listDocs.get(i).getK().equals(key)){
                return i;
            }
        }
        return -1;
    }

    /**
     * Entry point for banner data supplied from outside; it is kept so every first-page reply can
     * reapply it.
     */
    public void setBannerLists(BannerItemListsBean listsBean) {
        this.bannerItemListsBean = listsBean;
        setBannerLists();
    }

    /**
     * Recomputes topIndex and the exercise flag before passing banners to the adapter, so later
     * notify offsets match the rows shown; with no banner data topIndex is left as it was.
     */
    private void setBannerLists() {
        if(bannerItemListsBean == null || bannerItemListsBean.getData() == null) return;
        testingExercise();

        if(cloudDocAdapter != null && bannerItemListsBean.getData().size() > 0){
            cloudDocAdapter.setBannerLists(bannerItemListsBean.getData(),isShowExercise);
        }
    }

    /**
     * The exercise row is shown only with at least one document, at least one banner and a stored
     * exercise code of 1.
     */
    private void testingExercise() {
        isShowExercise = false;
        if(listDocs != null && listDocs.size() > 0){
            if(bannerItemListsBean != null && bannerItemListsBean.getData() != null
                    && bannerItemListsBean.getData().size() > 0){
                int exerciseCode = SharedUtils.getExerciseCode(getActivity());
                if(exerciseCode == 1){
                    isShowExercise = true;
                }
            }
        }
        topIndex = isShowExercise?1:0;
    }

    @Override
    public void setContentView() {
        layout = R.layout.fragment_cloud_doc;
    }

    @Override
    public void initViews() {
        swipeCloudRefresh = view.findViewById(R.id.swipeCloudRefresh);
        recyclerCloudDocs = view.findViewById(R.id.recyclerCloudDocs);
        rlEmpty = view.findViewById(R.id.rlEmpty);

        // Spinner offset and colours; the popups below are built once and reused for every
        // selection.
        swipeCloudRefresh.setProgressViewOffset(false, 0, 120);
        swipeCloudRefresh.setColorSchemeResources(R.color.colorThemeOrange, R.color.colorThemeOrange);

        docMoreView = new DocMoreView(getActivity());
        vipTipsView = new VipTipsView(getActivity());
        shareDocView = new ShareDocView(getActivity());
    }

    @Override
    public void initDatas() {
        linearLayoutManager = new LinearLayoutManager(getActivity());
        recyclerCloudDocs.setLayoutManager(linearLayoutManager);
        recyclerCloudDocs.setItemAnimator(new DefaultItemAnimator());
        // Export folders under internal storage, matched in onDocShare by document name.
        pptxSavePath = getActivity().getFilesDir().getPath()+"/assets/slide/save/pptx/";
        markPath = getActivity().getFilesDir().getPath()+"/assets/outline/save/mark/";
    }

    @Override
    public void setDatas() {
        listDocs = new ArrayList<>();
        // The adapter holds listDocs itself, so the handler's in-place edits plus notify calls are
        // what update the screen.
        cloudDocAdapter = new CloudDocAdapter(getActivity(), listDocs, this,null,false);
        recyclerCloudDocs.setAdapter(cloudDocAdapter);
    }

    @Override
    public void ResumeDatas() {
        setLoginUser();
        // The local doc list is re-read on every resume and pull-to-refresh, so each page merge
        // uses current local state.
        listNoNorsavioDocs = DaoManager.getInstance(getActivity()).getDocs(folderId,false);
        // Reloads from page 0 only when the logged-in user object differs from the one seen last,
        // which includes the first resume; with no user the empty view is shown and nothing is
        // requested.
        if (UserUtils.userBean != null) {
            if(UserUtils.userBean != userBean){
                rlEmpty.setVisibility(View.GONE);
                initParams();
                getDocLists(2);
            }
        }else{
            rlEmpty.setVisibility(View.VISIBLE);
        }
        userBean = UserUtils.userBean;
    }

    /**
     * Requests one page for folderId starting at the server offset start; the reply is handled in
     * onSuccess.
     */
    private void getDocLists(int dataType){
        params = new HashMap<>();
        params.put("folderId",""+folderId);
        params.put("start",start+"");
        params.put("num",num+"");

        initOtherApi(SharedUtils.getNorsavioBaseUrl(getActivity()));
        sendParams(otherApiService.getDocLists(params),dataType);
    }

    @Override
    public void setListener() {
        swipeCloudRefresh.setOnRefreshListener(this);
        docMoreView.setOnDocMoreListener(this);
        vipTipsView.setOnVipListener(this);

        // Load-more fires only when no request is pending and the adapter is not flagged as at the
        // end; the 5000 ms LOADING message frees the guard if no reply comes.
        recyclerCloudDocs.addOnScrollListener(new OnLoadMoreListener() {

            @Override
            protected void onLoading(int countItem, int lastItem) {
                if(!isLoading && !cloudDocAdapter.isLoading()){
                    isLoading = true;
                    getDocLists(0);
                    handler.sendEmptyMessageDelayed(LOADING,5000);
                }
            }
        });
    }

    @Override
    public void onRefresh() {
        // After 500 ms it resets the offset and end flag, re-reads local docs and asks for page 0;
        // DOCLISTS clears the old rows when that reply arrives.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                initParams();
                listNoNorsavioDocs = DaoManager.getInstance(getActivity()).getDocs(folderId,false);
                getDocLists(0);
            }
        },500);
    }

    /**
     * Back to page 0 and load-more allowed again; the old rows are cleared later, by DOCLISTS.
     */
    private void initParams() {
        start = 0;
        cloudDocAdapter.setLoading(false);
    }

    @Override
    public void onSuccess(Response response, int dataType,Object tag) {
        super.onSuccess(response, dataType,tag);
        msg = new Message();
        if(response.body() instanceof DocListsBean){
            msg.what = DOCLISTS;
        }else if(response.body() instanceof UpdateDocBean){
            msg.what = UPDATEDATA;
            if(tag != null){
                try {
                    if(tag.toString().equals(DOCDELETETAG)){
                        msg.arg1 = 1;
                    }else if(tag.toString().equals(DOCRENAMETAG)){
                        msg.arg1 = 2;
                    }
                }catch (Exception ignored){
                }
            }
        }
        msg.obj = response.body();
        handler.sendMessage(msg);
    }

    @Override
    public void onMoreClick(int showType, Object itemBean) {
        if(showType == 11){
            DocBean docBean = (DocBean) itemBean;
            selectDoc = docBean;
            if(docBean != null){
                docMoreView.setDocName(docBean.getName());
                docMoreView.setHide(false,true);
                new XPopup.Builder(getActivity()).asCustom(docMoreView).show();
            }
        }
    }

    @Override
    public void onItemClick(int showType, Object itemBean) {
        if(showType == 6){
            BannerItemBean bannerItemBean = (BannerItemBean) itemBean;
            if(bannerItemBean != null) {
                goHandleBanner(bannerItemBean);
            }
        }else if(showType == 11){
            //编辑
            DocBean docBean = (DocBean) itemBean;
            if(docBean != null){
                NorsavioDoc doc = DaoManager.getInstance(getActivity()).findDoc(docBean.getK());
                if(doc != null){
                    if(doc.getType() == 3){
                        intent = new Intent(getActivity(), SlideEditorActivity.class);
                        intent.putExtra("docId",doc.getId());
                        Jump(intent);
                    }else if(doc.getType() == 7){
                        intent = new Intent(getActivity(), GenerateActivity.class);
                        intent.putExtra("outlineId",doc.getId());
                        Jump(intent);
                    }
                }
            }
        }
    }

    /**
     * Routes a banner by its type to a screen, passing keyId as the target id; types not matched
     * here do nothing.
     */
    private void goHandleBanner(BannerItemBean bean) {
        if(bean == null) return;

        if(bean != null){
            if(bean.getType() == 1){
                //充值会员
                Jump(RechargeVipActivity.class);
            }else if(bean.getType() == 2){
                //指定商品
                intent = new Intent(getActivity(),ProductDetailsActivity.class);
                intent.putExtra("id",bean.getKeyId());
                Jump(intent);
            }else if(bean.getType() == 3){
                //指定专辑
                intent = new Intent(getActivity(), AlbumActivity.class);
                intent.putExtra("id",bean.getKeyId());
                Jump(intent);
            }else if(bean.getType() == 4){
                //指定课程
                intent = new Intent(getActivity(),CourseDetailsActivity.class);
                intent.putExtra("id",bean.getKeyId());
                Jump(intent);
            }else if(bean.getType() == 6){
                //商品列表
                intent = new Intent(getActivity(),ProductListsActivity.class);
                intent.putExtra("categoryId",bean.getKeyId());
                intent.putExtra("name",bean.getName());
                Jump(intent);
            }else if(bean.getType() == 8){
                //总商品列表
                intent = new Intent(getActivity(),ProductListsActivity.class);
                intent.putExtra("categoryId",1);
                intent.putExtra("bannerItemId",bean.getKeyId());
                intent.putExtra("name",bean.getName());
                Jump(intent);
            }else if(bean.getType() == 9){
                //外链
                if(!TextUtils.isEmpty(bean.getUrl())){
                    String url = SharedUtils.getAppassessUrl(getActivity());
                    url = url.replace("http://","").replace("https://","");
                    intent = new Intent(getActivity(),WebH5Activity.class);
                    if(bean.getUrl().indexOf(url) > 0){
                        Map<String,String> customerParams = new HashMap<>();
                        customerParams.put("account",SharedUtils.getWxAccount(getActivity()));
                        customerParams.put("qrcodeUrl",SharedUtils.getWxAccountQrcodeUrl(getActivity()));
                        intent.putExtra("url",bean.getUrl()
                                +"?name="+ EncodingUtils.encodeURIComponent(getString(R.string.app_name))
                                +"&package="+getActivity().getPackageName()
                                +"&customer="+EncodingUtils.encodeURIComponent(new Gson().toJson(customerParams)));

                    }else{
                        intent.putExtra("url",bean.getUrl());
                    }
                    Jump(intent);
                }
            }else if(bean.getType()==18){
                //ai生成
                Jump(SlideAiActivity.class);
            }
        }
    }

    @Override
    public void onDocShare() {
        if(selectDoc != null){//分享演示文稿-导出pptx需要会员
            setLoginUser();
            if(!isUserVip()){
                goVipRecarge();
                return;
            }
            NorsavioDoc doc = DaoManager.getInstance(getActivity()).findDoc(selectDoc.getK());
            if(doc != null){
                if(!doc.getStatus() || doc.getCloudId() == null || doc.getCloudId() == 0){
                    dialogType = 2;
                    showDialog("未保存提醒","请先保存此文档",null,"去保存", Color.parseColor("#282828"));
                    return;
                }

                // A type 3 doc shares a .pptx and a type 7 doc a .MD, both named after the local
                // record, as the editor saves them.
                String filePath = pptxSavePath+doc.getName()+".pptx";
                if(doc.getType() == 7){
                    filePath = markPath + doc.getName() + ".MD";
                }

                // Shares the file only when the local record is flagged as saved locally and the
                // file is present.
                if(doc.getLocalStatus() && FileUtils.isFileExist(filePath)){
                    String finalFilePath = filePath;
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            shareDocView.setFilePath(finalFilePath);
                            new XPopup.Builder(getActivity()).dismissOnBackPressed(true).dismissOnTouchOutside(true).asCustom(shareDocView).show();
                        }
                    },150);
                }else{
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            //跳转到编辑器
                            intent = new Intent(getActivity(), SlideEditorActivity.class);
                            // Type 3 goes to SlideEditorActivity with docId; any other type
                            // replaces the intent with GenerateActivity and outlineId.
                            if(doc.getType() == 3){
                                intent.putExtra("docId",doc.getId());
                            }else {
                                intent = new Intent(getActivity(), GenerateActivity.class);
                                intent.putExtra("outlineId",doc.getId());
                            }
                            intent.putExtra("isShare",true);
                            Jump(intent);
                        }
                    },100);
                }
            }
        }
    }

    @Override
    public void onDocRename() {
        if(selectDoc != null){
            addEditDialog();
        }
    }

    /**
     * Opens a rename box prefilled with the current name. autoDismiss is off, so an empty or
     * unchanged name keeps the box open with a toast. A local-only doc (id 0) is renamed at once.
     * A server doc is renamed through updateDoc, and the local rename follows in UPDATEDATA using
     * the name the server returns.
     */
    private void addEditDialog(){
        if(selectDoc == null) return;

        // Label word chosen from doc type 3 or 7, used in the title, hint and empty-input toast.
        final String name = selectDoc.getType() == 3?"演示":selectDoc.getType() == 7?"大纲":"文档";

        inputPopupView = new XPopup.Builder(getActivity())
                .hasStatusBarShadow(false)
                .dismissOnBackPressed(false)
                .autoDismiss(false)
                .isDestroyOnDismiss(true)
                .autoOpenSoftInput(true)
                .asInputConfirm(name+"名称",null,selectDoc.getName(),
                        name+"名称",new OnInputConfirmListener() {
                            @Override
                            public void onConfirm(String text) {
                                if(!TextUtils.isEmpty(text)){
                                    if(selectDoc.getName().equals(text)){
                                        ToastUtils.show(getActivity(),"文档名称未改变");
                                        return;
                                    }
                                    if(inputPopupView != null){
                                        inputPopupView.dismiss();
                                    }

                                    if(selectDoc.getId() == 0){
                                        renameDoc(text);
                                    }else{
                                        updateDocData(null,text,DOCRENAMETAG);
                                    }
                                } else{
                                    ToastUtils.show(getActivity(),"请输入"+name+"名称");
                                }
                            }
                        }, new OnCancelListener() {
                            @Override
                            public void onCancel() {
                            }
                        }, 0,20)
                .setConfirmText("保存")
                .setCancelText("取消")
                .show();
    }

    /**
     * Renames the local record, then updateDocLists rebuilds the row and posts DOCUP, which moves
     * it to the top with the new name; the toast shows only when a local record exists.
     */
    private void renameDoc(String newName) {
        if(TextUtils.isEmpty(newName)) return;
        //查询本地文档
        NorsavioDoc doc = DaoManager.getInstance(getActivity()).findDoc(selectDoc.getK());
        if(doc != null){
            DaoManager.getInstance(getActivity()).renameDoc(doc.getId(),newName);
            ToastUtils.show(getActivity(),"保存成功");
        }

        updateDocLists(selectDoc.getK());
    }

    @Override
    public void onDocDelete() {
        // Asks for confirmation; dialogType 1 sends onDialogConfirm to the delete branch.
        if(selectDoc != null){
            dialogType = 1;
            showDialog("删除提醒","确定要删除此文档",null,"删除", Color.parseColor("#fd3456"));
        }
    }

    @Override
    protected void onDialogConfirm() {
        if(dialogType == 1){//远程数据删除
            if(selectDoc != null){
                if(selectDoc.getId() == 0){//未同步到云端的文档只在本地删除
                    removeDoc();
                }else{
                    updateDocData(0L,null,DOCDELETETAG);
                }
            }
        }
        if(dialogType == 2){
            if(selectDoc != null){
                NorsavioDoc doc = DaoManager.getInstance(getActivity()).findDoc(selectDoc.getK());
                if(doc != null){
                    if(doc.getType() == 3){
                        intent = new Intent(getActivity(), SlideEditorActivity.class);
                        intent.putExtra("docId",doc.getId());
                        Jump(intent);
                    }else if(doc.getType() == 7){
                        intent = new Intent(getActivity(), GenerateActivity.class);
                        intent.putExtra("outlineId",doc.getId());
                        Jump(intent);
                    }
                }
            }
        }
    }

    /**
     * Builds an updateDoc request for selectDoc. A null folderId or an empty name leaves that
     * field out, so rename sends id and name and delete sends id and folderId. delTag comes back
     * as the tag in onSuccess.
     */
    private void updateDocData(Long folderId,String name,String delTag) {
        params = new HashMap<>();
        params.put("id",""+selectDoc.getId());
        if(folderId != null){
            params.put("folderId",""+folderId);
        }
        if(!TextUtils.isEmpty(name)){
            params.put("name",name);
        }

        initOtherApi(SharedUtils.getNorsavioBaseUrl(getActivity()));
        sendParams(otherApiService.updateDoc(params),"",1,delTag);
    }

    /**
     * Moves the local record to DocConfig.RECYCLEFOLDER instead of deleting it, then posts DOCDEL
     * for its row; a doc with no local record still loses its row.
     */
    private void removeDoc() {
        //查询本地文档，移到文件夹0
        NorsavioDoc doc = DaoManager.getInstance(getActivity()).findDoc(selectDoc.getK());
        if(doc != null){
            DaoManager.getInstance(getActivity()).updateDocFolderId(doc.getId(),DocConfig.RECYCLEFOLDER);
            ToastUtils.show(getActivity(),"删除成功");
        }

        int idx = getDocIndex(selectDoc.getK());
        if(idx>-1){
            msg = new Message();
            msg.what = DOCDEL;
            msg.arg1 = idx;
            handler.sendMessage(msg);
        }

    }

    /**
     * Fills the VIP prompt with the buy button hidden, so recharge (onRechargeVip) is the action
     * offered.
     */
    private void goVipRecarge() {
        vipTipsView.setUser();
        vipTipsView.setBuyVisibility(View.GONE);
        vipTipsView.setVipData(vipTitle,vipDesc,vipBuyOrUse,vipOpenVip);
        vipTipsView.setLoginDesc(loginDesc);
        new XPopup.Builder(getActivity()).asCustom(vipTipsView).show();
    }

    @Override
    public void onRechargeVip() {
        Jump(RechargeVipActivity.class);
    }

    /**
     * No action; goVipRecarge hides the buy button before showing the prompt.
     */
    @Override
    public void onBuyOrUse() {
    }

    @Override
    public void onClick(View v) {

    }

    @Override
    public void onFormatChange() {
    }
}
