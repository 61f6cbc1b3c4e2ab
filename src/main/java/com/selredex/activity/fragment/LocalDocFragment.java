/*
 * Lists the documents stored in the root folder and keeps that list in step with database changes,
 * with an optional banner or exercise row above the documents. Taps on a document row open it; the
 * row's more menu offers sharing, renaming, format conversion and deletion. Each menu action works
 * on the shared field doc, which the last tap set. Row updates go through a main-looper Handler,
 * which maps list indexes to adapter positions using topIndex. The dialogType field records which
 * confirm action onDialogConfirm should run: 1 deletes, 2 opens the document.
 */
package com.selredex.activity.fragment;

import android.annotation.SuppressLint;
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

import com.google.gson.Gson;
import com.lxj.xpopup.XPopup;
import com.lxj.xpopup.core.BasePopupView;
import com.lxj.xpopup.interfaces.OnCancelListener;
import com.lxj.xpopup.interfaces.OnInputConfirmListener;
import com.selredex.activity.R;
import com.selredex.activity.activity.AlbumActivity;
import com.selredex.activity.activity.CourseDetailsActivity;
import com.selredex.activity.activity.DocLimitActivity;
import com.selredex.activity.activity.PicturePreviewActivity;
import com.selredex.activity.activity.ProductDetailsActivity;
import com.selredex.activity.activity.ProductListsActivity;
import com.selredex.activity.activity.RechargeVipActivity;
import com.selredex.activity.activity.SlideAiActivity;
import com.selredex.activity.activity.TransformActivity;
import com.selredex.activity.activity.WebH5Activity;
import com.selredex.activity.adapter.DocAdapter;
import com.selredex.activity.dao.BasePath;
import com.selredex.activity.dao.DaoManager;
import com.selredex.activity.dao.Doc;
import com.selredex.activity.listener.OnRecyclerViewListener;
import cc.norsavio.sharelib.utils.SendUtils;
import com.selredex.activity.view.DocMoreView;
import com.selredex.activity.view.VipTipsView;
import com.telririx.bklib.bean.BannerItemBean;
import com.telririx.bklib.bean.BannerItemListsBean;
import com.telririx.bklib.fragment.BaseFragment;
import com.telririx.bklib.utils.DateUtils;
import com.telririx.bklib.utils.EncodingUtils;
import com.telririx.bklib.utils.FileUtils;
import com.telririx.bklib.utils.SharedUtils;
import com.telririx.bklib.utils.ToastUtils;
import com.telririx.doclib.activity.KdocActivity;
import com.telririx.doclib.data.KdocData;
import com.telririx.doclib.utils.FileDocUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LocalDocFragment extends BaseFragment implements OnRecyclerViewListener, SwipeRefreshLayout.OnRefreshListener, DocMoreView.OnDocMoreListener, VipTipsView.OnVipListener{

    private DaoManager daoManager;
    private RelativeLayout rlEmpty;
    private SwipeRefreshLayout swipeRefresh;
    private RecyclerView recyclerDocs;
    private DocAdapter docAdapter;

    private DocMoreView docMoreView;
    private VipTipsView vipTipsView;

    /**
     * The document last picked by a row tap or more-menu tap. The share, rename, convert, delete
     * and dialog-confirm callbacks all read this field, so they act on that row.
     */
    private Doc doc;
    /**
     * The list object handed to DocAdapter. getDocLists and the Handler change it in place rather
     * than replacing it.
     */
    private List<Doc> listDocs;

    public BasePopupView inputPopupView;
    private Message msg;
    /**
     * Message codes for the Handler. ADDDOC, UPDATEDOC and DELDOC each match one branch of
     * updateDocUI; UPDATEUI asks for a full rebind.
     */
    private static final int ADDDOC = 2001;
    private static final int UPDATEDOC = 2002;
    private static final int DELDOC = 2003;
    private static final int UPDATEUI = 2004;

    private String vipTitle = "非会员用户提醒";
    private String vipDesc = "此项功能，会员用户独享使用";
    private String vipBuyOrUse = "购买编辑";
    private String vipOpenVip = "开通会员";
    private String loginDesc = "如您已是会员，请";


    /**
     * topIndex is the number of adapter rows placed before the first document. It is 1 when the
     * exercise row is shown, otherwise 0, so list index i is shown at adapter position i +
     * topIndex.
     */
    private BannerItemListsBean bannerItemListsBean;
    private int topIndex = 0;
    private boolean isShowExercise = false;

    /**
     * Can arrive before setDatas has built the adapter. The bean is still stored, and the private
     * overload skips the adapter until it exists.
     */
    public void setBannerLists(BannerItemListsBean bannerItemListsBanner){
        bannerItemListsBean = bannerItemListsBanner;
        setBannerLists();

    }

    /**
     * Pushes banners to the adapter only when there is at least one banner. It recomputes
     * isShowExercise and topIndex first, so the adapter gets the current flag.
     */
    private void setBannerLists(){
        if(bannerItemListsBean != null && bannerItemListsBean.getData() != null) {
            testingExercise();
            if (docAdapter != null && bannerItemListsBean.getData().size() > 0) {
                docAdapter.setBannerLists(bannerItemListsBean.getData(), isShowExercise);
            }
        }

    }

    /**
     * The exercise row shows only when all three hold: the document list is non-empty, the banner
     * data is non-empty, and the stored exercise code is 1.
     */
    private void testingExercise(){
        isShowExercise = false;
        if(listDocs != null && listDocs.size() > 0) {
            if (bannerItemListsBean != null && bannerItemListsBean.getData() != null && bannerItemListsBean.getData().size() > 0) {
                if (SharedUtils.getExerciseCode(getActivity()) == 1) {
                    isShowExercise = true;
                }
            }
        }

        topIndex = isShowExercise ? 1 : 0;
    }

    @Override
    public void setContentView() {
        layout = R.layout.fragment_local_doc;
    }

    @Override
    public void initViews() {
        rlEmpty = view.findViewById(R.id.rlEmpty);
        swipeRefresh = view.findViewById(R.id.swipeRefresh);
        recyclerDocs = view.findViewById(R.id.recyclerDocs);

        docMoreView = new DocMoreView(getActivity());

        vipTipsView = new VipTipsView(getActivity());
    }

    @Override
    public void initDatas() {
        linearLayoutManager = new LinearLayoutManager(getActivity());
        recyclerDocs.setLayoutManager(linearLayoutManager);
        recyclerDocs.setItemAnimator(new DefaultItemAnimator());


        swipeRefresh.setProgressViewOffset(false, 0, 120);
        swipeRefresh.setColorSchemeResources(R.color.colorThemeOrange, R.color.colorThemeOrange);

        daoManager = daoManager.getInstance(getActivity());

    }

    @Override
    public void setDatas() {
        // getDocLists needs daoManager from initDatas and rlEmpty from initViews, so both must
        // have run before this.
        listDocs = new ArrayList<>();
        getDocLists();

        docAdapter = new DocAdapter(getActivity(), listDocs, LocalDocFragment.this,null, false);
        recyclerDocs.setAdapter(docAdapter);
    }

    /**
     * Reloads all documents whose folder is the root folder ID. A null result from the DAO leaves
     * the list empty and shows the empty layout.
     */
    private void getDocLists(){
        List<Doc> docs = daoManager.getDocLists(SharedUtils.getRootFolderID(getActivity()), null);
        listDocs.clear();
        if(docs != null){
            listDocs.addAll(docs);
        }
        setDocEmpty();
    }

    private void setDocEmpty(){
        if(listDocs == null || listDocs.size() == 0){
            rlEmpty.setVisibility(View.VISIBLE);
        }else{
            rlEmpty.setVisibility(View.GONE);
        }
    }

    @Override
    public void setListener() {
        swipeRefresh.setOnRefreshListener(this);
        docMoreView.setOnDocMoreListener(this);

        vipTipsView.setOnVipListener(this);
    }

    /**
     * Returns quietly until the views, list, adapter and DAO all exist, so an early callback is
     * dropped instead of failing.
     */
    public void handleKdocData(KdocData kdocData){
        if(kdocData == null || listDocs == null || recyclerDocs == null || docAdapter == null || daoManager == null){
            return;
        }

        updateDocUI(kdocData.getId());
    }

    /**
     * Re-reads the document from the database and chooses one of four outcomes. Listed and still
     * in the root with a newer update time than the top row: it moves to the front. Listed and
     * still in the root otherwise: full rebind. Listed but no longer in the root: it is removed.
     * Not listed but in the root: it is inserted at the top.
     */
    private void updateDocUI(long docId){
        if(docId <= 0){
            return;
        }

        Doc findDoc = daoManager.findDoc(docId);

        if(findDoc != null){
            // position >= 0 means the list is non-empty, so the listDocs.get(0) below cannot go
            // out of range.
            int position = getPosition(findDoc.getID());
            if (position >= 0) {
                if(findDoc.getFolderId().longValue() == SharedUtils.getRootFolderID(getActivity())) {
                    if (findDoc.getUpdateTime() > (listDocs.get(0).getUpdateTime())) {
                        // Adding at index 0 shifts the old entry down by one, so position + 1
                        // removes it. Example: position 3 is added at 0, the old copy moves to 4,
                        // and index 4 is removed. At position 0 this swaps in the fresh record.
                        listDocs.add(0, findDoc);
                        listDocs.remove(position + 1);
                        //监听排序顶部
                        msg = new Message();
                        msg.what = UPDATEDOC;
                        msg.arg1 = position;
                        handler.sendMessage(msg);
                    }else{
                        handler.sendEmptyMessage(UPDATEUI);
                    }
                }else{
                    //已删除
                    listDocs.remove(position);
                    // The list is changed here and the adapter is notified later in the Handler.
                    // arg1 carries the list index, not the adapter position.
                    msg = new Message();
                    msg.arg1 = position;
                    msg.what = DELDOC;
                    handler.sendMessage(msg);
                }
            } else {
                // A document that is not listed and no longer sits in the root is ignored. For
                // ADDDOC, the list itself is changed inside the Handler.
                if(findDoc.getFolderId().longValue() == SharedUtils.getRootFolderID(getActivity())) {
                    msg = new Message();
                    msg.what = ADDDOC;
                    msg.obj = findDoc;
                    handler.sendMessage(msg);
                }
            }
        }
    }

    /**
     * Linear search by ID. Returns -1 for an empty list, a non-positive ID, or no match.
     */
    private int getPosition(long docId){
        if(listDocs == null || listDocs.size() == 0 || docId <= 0){
            return -1;
        }

        int size = listDocs.size();
        for(int i = 0; i < size; i++){
            if(listDocs.get(i).getID().longValue() == docId){
                return i;
            }
        }

        return -1;
    }

    /**
     * Runs on the looper of the thread that creates the fragment, so list changes and adapter
     * notifications stay on that thread in the order they were sent.
     */
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler(Looper.myLooper()){
        public void handleMessage(Message m){
            switch (m.what){
                case ADDDOC:
                    Doc findDoc = (Doc) m.obj;
                    if(findDoc == null){
                        return;
                    }
                    listDocs.add(0, findDoc);
                    setDocEmpty();

                    // The new document sits at list index 0, which is shown at adapter position
                    // topIndex.
                    docAdapter.notifyItemInserted(topIndex);
                    recyclerDocs.scrollToPosition(topIndex);
                    // Rebinds every document row from topIndex on, so rows whose index shifted get
                    // updated.
                    docAdapter.notifyItemRangeChanged(topIndex, listDocs.size());
                    // A size of 1 means the list was just empty. Banners are pushed again because
                    // testingExercise only allows the exercise row when documents exist.
                    if(listDocs.size() == 1){
                        setBannerLists();
                    }
                    break;
                case UPDATEDOC:
                    // Converts the list index to an adapter position. Example: arg1 = 3 with
                    // topIndex = 1 gives position 4, which is moved to 1.
                    int position = m.arg1 + topIndex;
                    if (position > topIndex) {
                        docAdapter.notifyItemMoved(position, topIndex);
                    }
                    recyclerDocs.scrollToPosition(topIndex);
                    docAdapter.notifyItemRangeChanged(topIndex, listDocs.size());

                    break;
                case DELDOC:
                    int pos = m.arg1;
                    // Removal is reported at the adapter position, arg1 + topIndex.
                    docAdapter.notifyItemRemoved(pos + topIndex);

                    docAdapter.notifyItemRangeChanged(topIndex, listDocs.size());
                    setDocEmpty();
                    // With the list now empty, testingExercise turns the exercise flag off, and
                    // the banners are pushed again with that flag.
                    if(listDocs.size() == 0){
                        setBannerLists();
                    }
                    break;
                case UPDATEUI:
                    docAdapter.notifyDataSetChanged();
                    break;
            }
        }
    };

    @Override
    public void onMoreClick(int viewType, Object item) {
        if(viewType == 11){
            doc = (Doc)item;
            if(doc != null){
                docMoreView.setDocName(doc.getName());
                new XPopup.Builder(getActivity()).asCustom(docMoreView).show();
            }
        }
    }

    @Override
    public void onItemClick(int viewType, Object item) {
        if(viewType == 11){
            doc = (Doc)item;

            if(doc != null){
                    // jpeg, png and jpg are compared in lower case and go to the picture preview.
                    // Every other format goes through openDoc.
                    if (doc.getFormat().toLowerCase().equals("jpeg") || doc.getFormat().toLowerCase().equals("png") || doc.getFormat().toLowerCase().equals("jpg")) {
                        intent = new Intent(getActivity(), PicturePreviewActivity.class);
                        intent.putExtra("kdocData", daoManager.getKdocData(doc));

                        Jump(intent);



                    } else {
                        openDoc(doc);
                    }

            }
        }else if(viewType == 6){
            // viewType 6 marks a banner row.
            BannerItemBean bannerItemBean = (BannerItemBean)item;
            if(bannerItemBean != null){
                goHandleBanner(bannerItemBean);
            }
        }
    }

    @Override
    public void onRefresh() {
        // Reloads after 600 ms on the Handler's looper, then stops the spinner and rebinds
        // everything, since any number of rows may have changed.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                getDocLists();
                swipeRefresh.setRefreshing(false);
                docAdapter.notifyDataSetChanged();
            }
        }, 600);

    }

    @Override
    public void onDocShare() {
        long currentTime = DateUtils.getCurrentTime(true);
        boolean isBuy = false;
        // A positive order ID counts as a purchase only while the time since creation is under
        // 60*60*24*31 = 2,678,400, which is 31 days if counted in seconds. VIP users can share
        // regardless.
        if(doc.getOrderId().longValue() > 0){
            if(currentTime - doc.getCreateTime() < (60*60*24*31)){
                //购买一个月，一个月有效期
                isBuy = true;
            }
        }

        // Refreshes the login state before isUserVip is checked.
        setLoginUser();
        if(!isUserVip() && !isBuy){
            goVipRecarge();
            return;
        }

        // With no base path the path stays empty, so the existence check fails and the save prompt
        // shows instead.
        BasePath basePath = daoManager.findBasePath(doc.getPathId());
        String docPath = "";
        if(basePath != null){
            docPath = basePath.getBasePath() + doc.getName() + "." + doc.getFormat();
        }
        // Sharing needs status 1 and the file present on disk. The file is copied to a share
        // folder under the app's external files directory, and the copy is sent.
        if(doc.getStatus() == 1 && FileUtils.isFileExist(docPath)) {
            String targetDir = getActivity().getExternalFilesDir(null) + "/share/doc/";
            if(!FileUtils.isFolderExist(targetDir)){
                FileUtils.makeDirs(targetDir);
            }
            FileDocUtils.deleteFile(new File(targetDir));
            String targetPath = targetDir + doc.getName() + "." + doc.getFormat();
            if (FileUtils.isFileExist(docPath)) {
                FileUtils.copyFile(docPath, targetPath);
                File file = new File(targetPath);
                SendUtils.sendAll(getActivity(), file);
            }
        }else{
            // dialogType 2 makes the confirm button open the document, so the user can save it.
            dialogType = 2;

            String title = "操作提醒";
            String desc = "当前文档未保存，请先保存！";
            String btnSure = "查看";
            int textColor = Color.parseColor("#282828");
            showDialog(title, desc, null, btnSure, textColor);
            return;
        }

    }

    @Override
    public void onDocRename() {

        if(doc != null){
            addEditDialog();
        }
    }

    @Override
    public void onFormatChange() {

        setLoginUser();
        if(!isUserVip()){
            goVipRecarge();
            return;
        }

        // Images are refused with a toast. Other formats need the same saved-file check as sharing
        // before TransformActivity opens.
        if(doc.getFormat().toLowerCase().equals("png") || doc.getFormat().toLowerCase().equals("jpg") || doc.getFormat().toLowerCase().equals("jpeg")){
            ToastUtils.show(getActivity(), "图片暂不支持格式转换");
        }else {
            BasePath basePath = daoManager.findBasePath(doc.getPathId());
            String docPath = "";
            if (basePath != null) {
                docPath = basePath.getBasePath() + doc.getName() + "." + doc.getFormat();
            }
            if (doc.getStatus() == 1 && FileUtils.isFileExist(docPath)) {
                KdocData kdocData = daoManager.getKdocData(doc);
                intent = new Intent(getActivity(), TransformActivity.class);
                intent.putExtra("kdocData", kdocData);
                Jump(intent);
            } else {

                dialogType = 2;

                String title = "操作提醒";
                String desc = "当前文档未保存，请先保存！";
                String btnSure = "查看";
                int textColor = Color.parseColor("#282828");
                showDialog(title, desc, null, btnSure, textColor);
            }
        }
    }

    @Override
    public void onDocDelete() {

        if(doc != null){
            // The delete happens only when the user confirms, in onDialogConfirm.
            dialogType = 1;
            String title = "删除提醒";
            String desc = "确定要删除此文档";
            String btnSure = "删除";
            int textColor = Color.parseColor("#fd3456");
            showDialog(title, desc, null, btnSure, textColor);
        }
    }

    @Override
    public void onBuyOrUse() {

    }

    /**
     * Fills the VIP prompt with this fragment's texts and hides its buy button before showing it.
     */
    private void goVipRecarge(){
        vipTipsView.setUser();
        vipTipsView.setBuyVisibility(View.GONE);
        vipTipsView.setVipData(vipTitle, vipDesc, vipBuyOrUse, vipOpenVip);
        vipTipsView.setLoginDesc(loginDesc);
        new XPopup.Builder(getActivity()).asCustom(vipTipsView).show();
    }


    @Override
    public void onClick(View v) {

    }

    @Override
    protected void onDialogConfirm() {
        if(dialogType == 1) {
            if (doc != null) {
                // After the record is recycled, updateDocUI re-reads it. If its folder no longer
                // matches the root, the row is removed.
                daoManager.recycleDoc(doc.getID(), getActivity());
                ToastUtils.show(getActivity(), "删除成功");
                updateDocUI(doc.getID());
            }
        }else if(dialogType == 2){
            if(doc != null){
                // Same routing as a row tap: images open in the preview, everything else goes
                // through openDoc.
                if (doc.getFormat().toLowerCase().equals("jpeg") || doc.getFormat().toLowerCase().equals("png") || doc.getFormat().toLowerCase().equals("jpg")) {
                    intent = new Intent(getActivity(), PicturePreviewActivity.class);
                    intent.putExtra("kdocData", daoManager.getKdocData(doc));

                    Jump(intent);



                } else {
                    openDoc(doc);
                }
            }
        }
    }

    /**
     * autoDismiss is off, so the popup stays open after an empty or unchanged name and closes only
     * after a real rename.
     */
    private void addEditDialog(){
        if (doc == null) {
            return;
        }
        String docPrefix = FileDocUtils.getDocPrefix(doc.getFormat());
        inputPopupView = new XPopup.Builder(getActivity())
                .hasStatusBarShadow(false)
                .dismissOnBackPressed(false)
                .autoDismiss(false)
                .isDestroyOnDismiss(true)
                .autoOpenSoftInput(true)
                .asInputConfirm(docPrefix + "名称", null, doc.getName(), docPrefix + "名称",
                        new OnInputConfirmListener() {
                            @Override
                            public void onConfirm(String text) {
                                if (!TextUtils.isEmpty(text)) {
                                    // An identical name is rejected before any database write.
                                    if(doc.getName().equals(text)){
                                        ToastUtils.show(getActivity(), "文档名称未改变");
                                    }else{
                                        if (inputPopupView != null) {
                                            inputPopupView.dismiss();
                                        }

                                        // Renames in the database, then re-reads the record.
                                        // updateDocUI may move it to the top if its update time is
                                        // now newer than the top row.
                                        daoManager.updateDocName(doc.getID(), text, doc.getFormat());
                                        updateDocUI(doc.getID());
                                        ToastUtils.show(getActivity(), "保存成功");
                                    }
                                } else {
                                    ToastUtils.show(getActivity(), "请输入" + docPrefix + "名称");
                                }
                            }
                        }, new OnCancelListener() {
                            @Override
                            public void onCancel() {

                            }
                        }, 0, 20)
                .setConfirmText("保存")
                .setCancelText("取消");
        inputPopupView.show();
    }

    @Override
    public void onRechargeVip() {
        Jump(RechargeVipActivity.class);
    }

    /**
     * Sends a document to DocLimitActivity if it has no link URL and its local file is larger than
     * 9.8*1024*1024 = 10,276,044.8 bytes (about 9.8 MB), or if its format is doc or docx. Every
     * other document opens in KdocActivity with its file path.
     */
    private void openDoc(Doc doc){

        if(doc != null){
            KdocData kdocData = daoManager.getKdocData(doc);
            String docPath = kdocData.getBasePath() + doc.getName() + "." + doc.getFormat();
            File mFile = new File(docPath);
            if((TextUtils.isEmpty(kdocData.getLink_url()) && mFile.exists() && mFile.length() > (9.8*1024*1024)) || doc.getFormat().toLowerCase().equals("doc") || doc.getFormat().toLowerCase().equals("docx")){
                intent = new Intent(getActivity(), DocLimitActivity.class);
                intent.putExtra("kdocData", kdocData);
                Jump(intent);
            }else{
                intent = new Intent(getActivity(), KdocActivity.class);
                intent.putExtra("kdocData", kdocData);
                intent.putExtra("filePath", docPath);
                Jump(intent);
            }
        }
    }

    /**
     * Picks the target screen from the banner type: 1, 2, 3, 4, 6, 8, 9 and 18 each open a screen,
     * and other types do nothing.
     */
    private void goHandleBanner(BannerItemBean bannerItemBean){
        if(bannerItemBean == null){
            return;
        }
        if(bannerItemBean != null){
            if(bannerItemBean.getType() == 1){
                //开通VIP
                Jump(RechargeVipActivity.class);
            }else if(bannerItemBean.getType() == 2){
                //产品详情
                intent = new Intent(getActivity(), ProductDetailsActivity.class);
                intent.putExtra("id", bannerItemBean.getKeyId());
                Jump(intent);
            }else if(bannerItemBean.getType() == 3){
                //套图详情
                intent = new Intent(getActivity(), AlbumActivity.class);
                intent.putExtra("id", bannerItemBean.getKeyId());
                Jump(intent);
            }else if(bannerItemBean.getType() == 4){
                //课程详情
                intent = new Intent(getActivity(), CourseDetailsActivity.class);
                intent.putExtra("id", bannerItemBean.getKeyId());
                Jump(intent);
            }else if(bannerItemBean.getType() == 6){
                //产品列表
                intent = new Intent(getActivity(), ProductListsActivity.class);
                intent.putExtra("categoryId", bannerItemBean.getKeyId());
                intent.putExtra("name", bannerItemBean.getName());
                Jump(intent);
            }else if(bannerItemBean.getType() == 8){
                //轮播图二级栏目列表
                intent = new Intent(getActivity(), ProductListsActivity.class);
                // Type 8 passes a fixed category of 1 and sends the banner's key as bannerItemId.
                intent.putExtra("categoryId", 1);
                intent.putExtra("bannerItemId", bannerItemBean.getKeyId());
                intent.putExtra("name", bannerItemBean.getName());
                Jump(intent);
            }else if(bannerItemBean.getType() == 9){
                //第三方网页跳转
                if(!TextUtils.isEmpty(bannerItemBean.getUrl())){
                    String httpAssessUrl = SharedUtils.getAppassessUrl(getActivity()).replace("http://", "").replace("https://", "");

                    intent = new Intent(getActivity(), WebH5Activity.class);
                    // A match after the first character, as when the banner URL keeps its scheme
                    // prefix, adds a query with the URI-encoded app name, the package name, and a
                    // JSON map of the stored account and QR-code URL.
                    if(bannerItemBean.getUrl().indexOf(httpAssessUrl) > 0){
                        Map<String, Object> paramMap = new HashMap<>();
                        paramMap.put("account", SharedUtils.getWxAccount(getActivity()));
                        paramMap.put("qrcodeUrl", SharedUtils.getWxAccountQrcodeUrl(getActivity()));
                        intent.putExtra("url", bannerItemBean.getUrl() + "?name=" + EncodingUtils.encodeURIComponent(getString(R.string.app_name)) + "&package=" + getActivity().getPackageName() + "&customer=" + EncodingUtils.encodeURIComponent(new Gson().toJson(paramMap)));
                    }else {
                        intent.putExtra("url", bannerItemBean.getUrl());
                    }
                    Jump(intent);
                }
            }else if(bannerItemBean.getType() == 18){
                Jump(SlideAiActivity.class);
            }
        }
    }
}
