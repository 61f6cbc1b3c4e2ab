/*
 * Drives slide editing against remote services: it loads a template's page list, matches each
 * outline slide to a template page and master, fetches and decrypts per-page data, creates the
 * cloud document, and checks AI membership before applying a template. Each request goes through
 * sendParams with a tag built by getTag; the code reads that tag back as a map whose "key" names
 * the request and whose "value" carries an argument such as loadType or a page key. onSuccess
 * wraps the body and tag in a map and sends it to a Handler, choosing the case by the body's
 * class. onFailure routes on the tag's key string instead. goGenerateSlide and its helpers rely on
 * templatePageListsBean, which the TEMPLATEPAGES case assigns before calling it.
 */
package com.selredex.activity.activity;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import cc.norsavio.dblib.dao.DaoManager;
import cc.norsavio.dblib.dao.NorsavioDoc;
import cc.norsavio.slideextlib.utils.NativeUtils;
import cc.norsavio.utilslib.utils.KeyUtils;

import com.google.gson.Gson;
import com.lxj.xpopup.XPopup;
import com.selredex.activity.view.AiVipTipsView;
import com.telririx.bklib.bean.CreateDocBean;
import com.telririx.bklib.bean.DocBean;
import com.telririx.bklib.bean.DocDetailsBean;
import com.telririx.bklib.bean.TemplateApplyBean;
import com.telririx.bklib.bean.TemplateConnPageBean;
import com.telririx.bklib.bean.TemplatePageBean;
import com.telririx.bklib.bean.TemplatePageDataBean;
import com.telririx.bklib.bean.TemplatePageListsBean;
import com.telririx.bklib.bean.UserVipBean;
import com.telririx.bklib.bean.VipBean;
import com.telririx.bklib.events.NorsavioDocEventMsg;
import com.telririx.bklib.utils.DateUtils;
import com.telririx.bklib.utils.SharedUtils;
import com.telririx.bklib.utils.UserUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

import retrofit2.Response;

public class SlideEditorActivity extends SlideBaseEditorActivity implements AiVipTipsView.OnVipListener {

    /**
     * Filled by the DOCINFO response; it is the second-stage document lookup used after the OSS
     * lookup fails.
     */
    private DocDetailsBean docDetailsBean;

    /**
     * Each request has a string tag, read back by onFailure, and an int code, used as Message.what
     * in the handler; the two sets must stay paired.
     */
    private static final String CREATEDOCTAG = "CREATEDOC";
    private static final int CREATEDOC = 20001;

    private static final String OSSDOCINFOTAG = "OSSDOCINFO";
    private static final int OSSDOCINFO = 20002;

    private static final String TEMPLATEPAGESTAG = "TEMPLATEPAGES";
    private static final int TEMPLATEPAGES = 20003;

    private static final String TEMPLATEPAGEDATATAG = "TEMPLATEPAGEDATA";
    private static final int TEMPLATEPAGEDATA = 20004;

    private static final String DOCINFOTAG = "DOCINFO";
    private static final int DOCINFO = 20005;

    private static final String APPLYTEMPLATETAG = "APPLYTEMPLATE";
    private static final int APPLYTEMPLATE = 20006;

    /**
     * Set by goApplyTemplate to the first unexpired membership of type 6; it is never cleared, so
     * a match from an earlier call stays in effect.
     */
    private UserVipBean userVip;//会员vip信息
    /**
     * Loaded once in initDatas; getVip searches it by id, so it must be filled before
     * goApplyTemplate or handleApplyTemplate run.
     */
    private List<VipBean> listVips;//会员信息
    private AiVipTipsView aiVipTipsView;

    @Override
    protected void initDatas() {
        // The cloud setting, union id and debug flag are applied before the base initialisation
        // runs.
        setCloud(SharedUtils.getCloud(this));//获取cloud
        setUserUnionID();
        setDebug(false);
        super.initDatas();

        listVips = SharedUtils.getVipLists(this);

        // One popup view is reused for every membership prompt; its tag holds the loadType of the
        // pending save.
        aiVipTipsView = new AiVipTipsView(this);
        aiVipTipsView.setOnVipListener(this);
    }

    @Override
    protected void getTemplatePageLits() {
        // The template id and project name go in the query, while the signing values go in
        // headers.
        params = new HashMap<>();
        params.put("id", templateId+"");
        params.put("project", "com.selredex.activity.tunqu");

        Map<String, String> headers = new HashMap<>();
        headers.put("sys", "android");
        // The timestamp is in seconds, and the native state header is derived from the same
        // platform string and that same value, so both headers must use one time.
        long time = System.currentTimeMillis() / 1000;
        headers.put("timestamp", time + "");
        String headerStr = com.telririx.bklib.utils.NativeUtils.getNorsavioState("android", time + "");
        headers.put("state", headerStr);

        sendParams(apiAskService.getTemplatePageLists(params, headers), "", 0, getTag(TEMPLATEPAGESTAG, ""));
    }

    @Override
    protected void getTemplatePageData(String txt) {
        // The tag carries txt so the TEMPLATEPAGEDATA case can tell which page key the body
        // belongs to and use it to decrypt.
        sendParams(oosAskService.getTemplateData(txt, System.currentTimeMillis()), "", 0, getTag(TEMPLATEPAGEDATATAG, txt));
    }

    @Override
    protected void setDatas() {
        super.setDatas();
        // Font downloads start only after the base data setup has finished.
        goDownFonts();
    }

    @Override
    protected void getCloudDocInfo() {
        // Skipped entirely without a logged-in user or union id, so no fallback to getDocInfo
        // happens in that case either.
        if (UserUtils.userBean != null) {
            if (!TextUtils.isEmpty(UserUtils.userBean.getUnionid())) {
                // The response is a DocBean, handled under OSSDOCINFO; if that fails, the API
                // detail lookup getDocInfo is tried next.
                sendParams(oosAskService.getDocDetails(UserUtils.userBean.getUnionid(), norsavioDoc.getKey(), System.currentTimeMillis()), "", 0, getTag(OSSDOCINFOTAG, ""));
            }
        }
    }

    @Override
    protected void goApplyTemplate(int loadType) {
        // Chooses between three paths: a server-side usage check, a direct save, or the membership
        // prompt. Nothing happens at all when there is no logged-in user.
        if (UserUtils.userBean != null) {
            //获取vip用户信息
            if (UserUtils.userBean.getVip() != null && UserUtils.userBean.getVip().size() > 0) {
                int vipSize = UserUtils.userBean.getVip().size();
                long currentTime = DateUtils.getCurrentTime(true);

                // The first unexpired entry with type 6 wins. Entries of other types, and expired
                // ones, are passed over.
                for (int i = 0; i < vipSize; i++) {
                    if (currentTime < UserUtils.userBean.getVip().get(i).getEndTime()) {
                        if (UserUtils.userBean.getVip().get(i).getType() == 6) {
                            userVip = UserUtils.userBean.getVip().get(i);
                            break;
                        }
                    }
                }
            }

            if (userVip != null) {
                VipBean vipBean = getVip(userVip.getVipId());
                // A membership whose valid time is below this threshold is checked with the server
                // through applyTemplate. Any other found membership, or one missing from listVips,
                // is marked as used and saved directly.
                if (vipBean != null && vipBean.getVaildTime() < 948672000) {
                    applyTemplate(loadType);
                } else {
                    setVipUse(true);
                    goSaveData(loadType);
                }
            } else {
                // No qualifying membership was found, so the user is offered purchase or upgrade.
                vipTips(loadType);
            }
        }
    }

    private void applyTemplate(int loadType) {
        // The loadType rides in the tag so the APPLYTEMPLATE case can pass it on to
        // handleApplyTemplate.
        sendParams(apiAskService.applyTemplate(), "保存中...", 3, getTag(APPLYTEMPLATETAG, loadType));
    }

    /**
     * num is the server's usage count. The save goes ahead only while the membership's allowance
     * is larger: with an allowance of 5, a count of 3 saves and a count of 5 shows the prompt. If
     * the membership id is missing from listVips, nothing is done here.
     */
    private void handleApplyTemplate(int loadType, int num) {
        if (userVip != null) {
            VipBean vipBean = getVip(userVip.getVipId());
            if (vipBean != null) {
                if (vipBean.getNum() > num) {
                    setVipUse(true);
                    goSaveData(loadType);
                } else {
                    dismissLoading();
                    vipTips(loadType);
                }
            }
        }
    }

    private void vipTips(int loadType) {
        // The wording depends on whether goApplyTemplate found a qualifying membership: either
        // today's quota is used up, or the feature needs membership.
        if (userVip != null) {
            aiVipTipsView.setVipData("AI会员提醒", "今天生成次数已使用完毕", "购买保存", "升级会员");
        } else {
            aiVipTipsView.setVipData("非AI会员提醒", "智能生成，AI会员用户独享", "购买保存", "加入会员");
        }
        // The pending loadType is stored on the view itself, so the popup's callbacks can refer
        // back to the save that triggered it.
        aiVipTipsView.setTag(loadType);
        new XPopup.Builder(this).asCustom(aiVipTipsView).show();
    }

    @Override
    public void onRechargeVip() {
        startActivity(new Intent(this, RechargeVipActivity.class));
    }

    @Override
    public void onBuy() {

    }

    /**
     * 获取指定vip信息
     * @param vip
     * @return
     */
    private VipBean getVip(int vip) {
        VipBean vipBean = null;
        if (listVips != null && listVips.size() != 0) {
            int size = listVips.size();
            for (int i = 0; i < size; i++) {
                if (listVips.get(i).getId() == vip) {
                    vipBean = listVips.get(i);
                    break;
                }
            }
        }
        return vipBean;
    }

    @Override
    public void onGiveUp() {
        giveUpSlide();
    }

    /**
     * Fallback document lookup by cloud id through the API service; its response is handled under
     * DOCINFO, and failure ends in errLoadData.
     */
    private void getDocInfo() {
        if (UserUtils.userBean != null) {
            sendParams(apiAskService.getDocDetails(norsavioDoc.getCloudId()), "", 0, getTag(DOCINFOTAG, ""));
        }
    }

    private CreateDocBean createDocBean;
    private DocBean docBean;
    private TemplateApplyBean templateApplyBean;
    private TemplatePageDataBean templatePageDataBean;
    private TemplatePageListsBean templatePageListsBean;
    /**
     * Template page indices already assigned during one goGenerateSlide pass; getTemplatePageIndex
     * prefers indices not in it.
     */
    private Map<Integer, Boolean> mapUsed;

    private Message msg;
    /**
     * Bound to the looper of the thread that constructs the activity, so responses posted by
     * onSuccess are processed on that thread.
     */
    private Handler handler = new Handler(Looper.myLooper()) {
        @Override
        public void handleMessage(Message msg) {
            // Inside each case isLoadErr is first set to false and becomes true only on success;
            // the case's failure handler runs when it stays false.
            boolean isLoadErr = true;
            switch (msg.what) {
                case CREATEDOC:
                    isLoadErr = false;
                    Map<String, Object> createDocMap = (Map<String, Object>) msg.obj;
                    if (createDocMap != null) {
                        if (createDocMap.containsKey("body")) {
                            createDocBean = (CreateDocBean) createDocMap.get("body");
                            if (createDocBean != null) {
                                if (createDocBean.getStateCode() == 0 && createDocBean.getData() != null) {
                                    // Stores the server-assigned id as the local document's cloud
                                    // id.
                                    DaoManager.getInstance(SlideEditorActivity.this).updateDocCloudID(norsavioDoc.getId(), createDocBean.getData().getId());
                                    isLoadErr = true;
                                }
                            }
                        }

                        // The save continues with the tagged loadType only when norsavioDoc
                        // already holds a positive cloud id. Otherwise nothing more happens here,
                        // and saveDataFail runs only if the create itself failed.
                        if (norsavioDoc.getCloudId() != null && norsavioDoc.getCloudId() > 0) {
                            if (createDocMap.containsKey("tag")) {
                                Map<String, Object> mapTag = (Map<String, Object>) createDocMap.get("tag");
                                if (mapTag != null && mapTag.containsKey("value")) {
                                    int loadType = (int) mapTag.get("value");
                                    goSaveData(loadType);
                                }
                            }
                        }
                    }

                    if (!isLoadErr) {
                        saveDataFail();
                    }
                    break;
                case OSSDOCINFO:
                    isLoadErr = false;
                    Map<String, Object> docInfoMap = (Map<String, Object>) msg.obj;
                    if (docInfoMap != null) {
                        if (docInfoMap.containsKey("body")) {
                            docBean = (DocBean) docInfoMap.get("body");
                            if (docBean != null) {
                                // Position and key from the OSS document are passed to
                                // testingDocPos, and the API fallback below is skipped.
                                testingDocPos(docBean.getPosition(), docBean.getMkey());
                                isLoadErr = true;
                            }
                        }
                    }
                    if (!isLoadErr) {
                        getDocInfo();
                    }
                    break;
                case TEMPLATEPAGES:
                    isLoadErr = false;
                    Map<String, Object> templatePagesMap = (Map<String, Object>) msg.obj;
                    if (templatePagesMap != null) {
                        if (templatePagesMap.containsKey("body")) {
                            templatePageListsBean = (TemplatePageListsBean) templatePagesMap.get("body");
                            if (templatePageListsBean != null) {
                                if (templatePageListsBean.getStateCode() == 0 && templatePageListsBean.getData() != null) {
                                    // Success requires at least one page. goGenerateSlide is still
                                    // called for a successful response with no pages, but it
                                    // returns at once.
                                    isLoadErr = templatePageListsBean.getData().getPages() != null && templatePageListsBean.getData().getPages().size() > 0;
                                    goGenerateSlide();
                                }
                            }
                        }
                    }
                    if (!isLoadErr) {
                        errTemplateLoadData();
                    }
                    break;
                case TEMPLATEPAGEDATA:
                    isLoadErr = false;
                    Map<String, Object> templatePageDataMap = (Map<String, Object>) msg.obj;
                    if (templatePageDataMap != null) {
                        // The page key comes from the request tag; without it the body is
                        // discarded and the load counts as failed.
                        String txt = "";
                        if (templatePageDataMap.containsKey("tag")) {
                            Map<String, Object> mapTag = (Map<String, Object>) templatePageDataMap.get("tag");
                            if (mapTag != null && mapTag.containsKey("value")) {
                                txt = mapTag.get("value").toString();
                            }
                        }

                        if (templatePageDataMap.containsKey("body")) {
                            templatePageDataBean = (TemplatePageDataBean) templatePageDataMap.get("body");
                            if (templatePageDataBean != null && !TextUtils.isEmpty(txt)) {
                                if (!TextUtils.isEmpty(templatePageDataBean.getElements())) {
                                    // The elements string is replaced by the result of
                                    // aesDecryptData, with the page key as its first argument. An
                                    // empty elements string is left as it is.
                                    String strElements = NativeUtils.aesDecryptData(txt, templatePageDataBean.getElements());
                                    templatePageDataBean.setElements(strElements);
                                }
                                // The decoded bean is cached as JSON under its page key, and
                                // sendTestingTemplatePageData is then called.
                                mapSlideOutlines.put(txt, new Gson().toJson(templatePageDataBean));
                                sendTestingTemplatePageData();
                                isLoadErr = true;
                            }
                        }
                    }
                    if (!isLoadErr) {
                        errTemplateLoadData();
                    }
                    break;
                case DOCINFO:
                    isLoadErr = false;
                    Map<String, Object> ossInfoMap = (Map<String, Object>) msg.obj;
                    if (ossInfoMap != null) {
                        if (ossInfoMap.containsKey("body")) {
                            docDetailsBean = (DocDetailsBean) ossInfoMap.get("body");
                            if (docDetailsBean != null) {
                                // A DOCINFO response with a non-zero state code, or with no data,
                                // ends in errLoadData.
                                if (docDetailsBean.getStateCode() == 0) {
                                    if (docDetailsBean.getData() != null) {
                                        testingDocPos(docDetailsBean.getData().getPosition(), docDetailsBean.getData().getMkey());
                                        isLoadErr = true;
                                    }
                                }
                            }
                        }
                    }

                    if (!isLoadErr) {
                        errLoadData();
                    }
                    break;
                case APPLYTEMPLATE:
                    isLoadErr = false;
                    Map<String, Object> applyTemplateMap = (Map<String, Object>) msg.obj;
                    if (applyTemplateMap != null) {
                        if (applyTemplateMap.containsKey("body")) {
                            templateApplyBean = (TemplateApplyBean) applyTemplateMap.get("body");
                            if (templateApplyBean != null) {
                                if (templateApplyBean.getStateCode() == 0 && templateApplyBean.getData() != null) {
                                    Map<String, Object> mapTag = (Map<String, Object>) applyTemplateMap.get("tag");
                                    if (mapTag != null && mapTag.containsKey("value")) {
                                        int loadType = (int) mapTag.get("value");
                                        // The server's use count is compared with the membership
                                        // allowance in handleApplyTemplate, which either saves or
                                        // shows the prompt.
                                        handleApplyTemplate(loadType, templateApplyBean.getData().getUseNum());
                                        isLoadErr = true;
                                    }
                                }
                            }
                        }
                    }
                    if (!isLoadErr) {
                        // A failed or malformed apply response only closes the "保存中..." dialog,
                        // with no retry or prompt.
                        dismissLoading();
                    }
                    break;
            }
        }
    };

    //生成页面
    private void goGenerateSlide() {
        // Guards against a template with no pages; no outline is changed and generatePage is not
        // called.
        if (templatePageListsBean.getData().getPages() == null || templatePageListsBean.getData().getPages().size() == 0) return;

        mapUsed = new HashMap<>();

        // setGenerateDatas runs before the loop that reads listSlideOutlines, so it has to fill
        // that list first.
        setGenerateDatas();

        int size = listSlideOutlines.size();
        int indexMaster = 0;
        for (int index = 0; index < size; index++) {
            // Outlines with no elements are matched as having zero elements.
            int tempPageIndex = getTemplatePageIndex(listSlideOutlines.get(index).getType(), listSlideOutlines.get(index).getElements() != null ? listSlideOutlines.get(index).getElements().size() : 0);
            if (tempPageIndex >= 0) {
                // Marking the index lowers its priority for later outlines in this same pass.
                mapUsed.put(tempPageIndex, true);
                listSlideOutlines.get(index).setK(templatePageListsBean.getData().getPages().get(tempPageIndex).getK());

                if (templatePageListsBean.getData().getMasters() != null && templatePageListsBean.getData().getMasters().size() > 0) {
                    if (listSlideOutlines.get(index).getType() == 4) {
                        if (templatePageListsBean.getData().getInfo() != null && templatePageListsBean.getData().getInfo().getExtType() == 1) {//1:目录循环在mater页
                            // For type 4 in templates whose info has extType 1, masters are taken
                            // in turn. For example, with 3 masters and two matched type-3 outlines
                            // before it, indexMaster is 2 and master 2 is used; a fourth would
                            // wrap back to master 0.
                            listSlideOutlines.get(index).setMk(templatePageListsBean.getData().getMasters().get(indexMaster % templatePageListsBean.getData().getMasters().size()).getK());
                        } else {
                            // Otherwise the master is found through the page-to-master connection
                            // list; a missing connection (id 0) or an unknown master id (-1)
                            // leaves mk unset.
                            int pageMasterId = getTemplatePageMasterId(templatePageListsBean.getData().getPages().get(tempPageIndex).getId());
                            if (pageMasterId > 0) {
                                int masterIndex = getTemplateMasterIndex(pageMasterId);
                                if (masterIndex >= 0) {
                                    listSlideOutlines.get(index).setMk(templatePageListsBean.getData().getMasters().get(masterIndex).getK());
                                }
                            }
                        }
                    } else {
                        int pageMasterId = getTemplatePageMasterId(templatePageListsBean.getData().getPages().get(tempPageIndex).getId());
                        if (pageMasterId > 0) {
                            int masterIndex = getTemplateMasterIndex(pageMasterId);
                            if (masterIndex >= 0) {
                                listSlideOutlines.get(index).setMk(templatePageListsBean.getData().getMasters().get(masterIndex).getK());
                            }
                        }
                    }
                }


                // Only type-3 outlines that received a template page advance the master cycle
                // counter.
                if (listSlideOutlines.get(index).getType() == 3) {
                    indexMaster++;
                }
            }

        }
        // Called even when some outlines got no page (index -1) and so kept no k value.
        generatePage();
    }

    /**
     * 获取页面id
     * @param style
     * @param elementSize
     * @return
     */
    private int getTemplatePageIndex(int style, int elementSize) {
        int pageSize = templatePageListsBean.getData().getPages().size();

        List<Integer> listGrades = new ArrayList<>();
        List<Integer> listGradesUsed = new ArrayList<>();

        // Each tracker starts at elementSize as a "nothing found yet" marker, so the first
        // candidate on either side is always accepted.
        int gradeLowZero = elementSize;
        int gradeLowerUnUsed = gradeLowZero;
        int gradeHighUnUsed = gradeLowZero;
        int gradeLowUsed = gradeLowZero;
        int gradeHighUsed = gradeLowZero;

        int indexGradeLowUnUsed = -1;
        int indexGradeHighUnUsed = -1;
        int indexGradeLowUsed = -1;
        int indexGradeHighUsed = -1;
        for (int index = 0; index < pageSize; index++) {
            if (templatePageListsBean.getData().getPages().get(index).getType() == style) {
                if (style != 4) {//类型4之外直接取匹配页面，类型2需节点数量与元素数量相等
                    if (style != 2) {
                        return index;
                    }
                    if (templatePageListsBean.getData().getPages().get(index).getNodeNum() == elementSize) {
                        return index;
                    }
                }

                if (templatePageListsBean.getData().getPages().get(index).getNodeNum() == elementSize) {
                    if (!mapUsed.containsKey(index)) {
                        listGrades.add(index);
                    } else {
                        listGradesUsed.add(index);
                    }
                }

                if (templatePageListsBean.getData().getPages().get(index).getNodeNum() < elementSize) {//获取低于元素数量的数据
                    if (!mapUsed.containsKey(index)) {
                        // Keeps the largest node count below elementSize. With elementSize 4 and
                        // unused pages of 2 and 3 nodes, the tracker ends at the 3-node page.
                        if (templatePageListsBean.getData().getPages().get(index).getNodeNum() > gradeLowerUnUsed || elementSize == gradeLowerUnUsed) {
                            gradeLowerUnUsed = templatePageListsBean.getData().getPages().get(index).getNodeNum();
                            indexGradeLowUnUsed = index;
                        }
                    } else {
                        if (templatePageListsBean.getData().getPages().get(index).getNodeNum() > gradeLowUsed || elementSize == gradeLowUsed) {
                            gradeLowUsed = templatePageListsBean.getData().getPages().get(index).getNodeNum();
                            indexGradeLowUsed = index;
                        }
                    }
                }

                if (templatePageListsBean.getData().getPages().get(index).getNodeNum() > elementSize) {//获取高于元素数量的数据
                    if (!mapUsed.containsKey(index)) {
                        // Keeps the smallest node count above elementSize. With elementSize 4 and
                        // unused pages of 6 and 5 nodes, the tracker ends at the 5-node page.
                        if (templatePageListsBean.getData().getPages().get(index).getNodeNum() < gradeHighUnUsed || elementSize == gradeHighUnUsed) {
                            gradeHighUnUsed = templatePageListsBean.getData().getPages().get(index).getNodeNum();
                            indexGradeHighUnUsed = index;
                        }
                    } else {
                        if (templatePageListsBean.getData().getPages().get(index).getNodeNum() < gradeHighUsed || elementSize == gradeHighUsed) {
                            gradeHighUsed = templatePageListsBean.getData().getPages().get(index).getNodeNum();
                            indexGradeHighUsed = index;
                        }
                    }
                }
            }
        }

        // Priority order: a random unused exact match, then the nearest unused page above, then
        // the nearest unused page below, then a random used exact match, then the nearest used
        // page above, and finally the nearest used page below.
        int sizeListGrades = listGrades.size();
        if (sizeListGrades > 0) {
            return listGrades.get(random.nextInt(sizeListGrades));
        }

        if (indexGradeLowUnUsed > -1 || indexGradeHighUnUsed > -1) {
            return indexGradeHighUnUsed > -1 ? indexGradeHighUnUsed : indexGradeLowUnUsed;
        } else {
            int sizeListGradesUsed = listGradesUsed.size();
            if (sizeListGradesUsed > 0) {
                return listGradesUsed.get(random.nextInt(sizeListGradesUsed));
            }

            return indexGradeHighUsed > -1 ? indexGradeHighUsed : indexGradeLowUsed;
        }
    }

    /**
     * 获取页面关联的mater id
     * @param pageId
     * @return
     */
    private int getTemplatePageMasterId(int pageId) {
        // 0 means no connection; callers treat only positive ids as valid.
        if (templatePageListsBean.getData().getConns() == null || templatePageListsBean.getData().getConns().size() == 0) return 0;

        int size = templatePageListsBean.getData().getConns().size();

        for (int i = 0; i < size; i++) {
            if (templatePageListsBean.getData().getConns().get(i).getPageId() == pageId) {
                return templatePageListsBean.getData().getConns().get(i).getMasterId();
            }
        }

        return 0;
    }

    /**
     * 获取指定master索引
     * @param masterId
     * @return
     */
    private int getTemplateMasterIndex(int masterId) {
        // Returns the position in the masters list rather than the id, and -1 when the list is
        // null, empty or has no such id.
        if (templatePageListsBean.getData().getMasters() == null || templatePageListsBean.getData().getMasters().size() == 0) return -1;

        int size = templatePageListsBean.getData().getMasters().size();

        for (int i = 0; i < size; i++) {
            if (templatePageListsBean.getData().getMasters().get(i).getId() == masterId) {
                return i;
            }
        }
        return -1;
    }

    @Override
    protected void goCreateCloudDoc(int loadType) {
        params = new HashMap<>();
        params.put("k", norsavioDoc.getKey());
        // An empty name falls back to a generated file name; a longer name is cut to its first 35
        // characters, for example 40 characters become 35.
        params.put("name", TextUtils.isEmpty(norsavioDoc.getName()) ? KeyUtils.getFileSFName("演示") : (norsavioDoc.getName().length() <= 35 ? norsavioDoc.getName() : norsavioDoc.getName().substring(0, 35)));
        params.put("type", norsavioDoc.getType() + "");
        params.put("folderId", norsavioDoc.getFolderId() + "");
        params.put("tokens", norsavioDoc.getTokens() + "");
        // The template id is sent only when it is set and positive.
        if (norsavioDocInfo.getTemplateId() != null) {
            if (norsavioDocInfo.getTemplateId() > 0) {
                params.put("templateId", norsavioDocInfo.getTemplateId() + "");
            }
        }
        if (norsavioDocInfo.getOutlineId() != null && norsavioDocInfo.getOutlineId() > 0) {
            // The outline reference is translated from the local document id to that document's
            // cloud id, and it is sent only when the outline has already been uploaded.
            NorsavioDoc tempDoc = DaoManager.getInstance(this).findDoc(norsavioDocInfo.getOutlineId());
            if (tempDoc != null) {
                if (tempDoc.getCloudId() != null && tempDoc.getCloudId() > 0) {
                    params.put("outlineId", tempDoc.getCloudId() + "");
                }
            }
        }

        // The tag carries loadType so the CREATEDOC case can continue the save once the cloud id
        // exists.
        sendParams(apiAskService.createDoc(params), "保存中...", 3, getTag(CREATEDOCTAG, loadType));
    }

    @Override
    protected void goRemoveDoc() {
        // Posts a delete event keyed by the document key on the default EventBus; any removal is
        // left to its subscribers.
        NorsavioDocEventMsg norsavioDocEventMsg = new NorsavioDocEventMsg();
        norsavioDocEventMsg.setType(NorsavioDocEventMsg.Type.DEL);
        norsavioDocEventMsg.setKey(norsavioDoc.getKey());
        EventBus.getDefault().post(norsavioDocEventMsg);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reads the union id again on each resume, so changes to UserUtils.userBean made while
        // paused take effect.
        setUserUnionID();
    }

    private void setUserUnionID() {
        if (UserUtils.userBean != null) {
            if (!TextUtils.isEmpty(UserUtils.userBean.getUnionid())) {
                setUnionID(UserUtils.userBean.getUnionid());
            }
        }
    }

    private void goDownFonts() {
        goFontDownloader(SharedUtils.getFonts(this));
    }

    @Override
    public void onSuccess(Response response, int code, Object obj) {
        if (response.isSuccessful() && response.body() != null) {
            // isExpiredToken is called for every successful response before it is dispatched.
            isExpiredToken(response);

            // A new Message is built for each response. A body of any other class leaves what at
            // 0, which no handler case matches, so it is ignored.
            msg = new Message();
            Map<String, Object> map = new HashMap<>();
            map.put("body", response.body());
            map.put("tag", obj);
            msg.obj = map;
            if (response.body() instanceof CreateDocBean) {
                msg.what = CREATEDOC;
            } else if (response.body() instanceof DocBean) {
                msg.what = OSSDOCINFO;
            } else if (response.body() instanceof TemplatePageListsBean) {
                msg.what = TEMPLATEPAGES;
            } else if (response.body() instanceof TemplatePageDataBean) {
                msg.what = TEMPLATEPAGEDATA;
            } else if (response.body() instanceof DocDetailsBean) {
                msg.what = DOCINFO;
            }else if (response.body() instanceof TemplateApplyBean) {
                msg.what = APPLYTEMPLATE;
            }
            handler.sendMessage(msg);
        } else {
            // An unsuccessful response, or one with a null body, goes through the same tag-based
            // failure routing as a transport error.
            onFailure(null, code, obj);
        }
    }

    @Override
    public void onFailure(String msg, int code, Object obj) {
        // Only tags that are maps with a non-empty "key" are routed; any other tag is ignored
        // without feedback.
        if (obj != null) {
            Map<String, Object> map = (Map<String, Object>) obj;
            if (map != null && map.containsKey("key")) {
                String key = (String) map.get("key");
                if (!TextUtils.isEmpty(key)) {
                    if (key.equals(CREATEDOCTAG)) {
                        saveDataFail();
                    } else if (key.equals(OSSDOCINFOTAG)) {
                        // A failed OSS lookup is not an error yet; it falls back to the API detail
                        // request.
                        getDocInfo();
                    } else if (key.equals(TEMPLATEPAGESTAG)) {
                        errTemplateLoadData();
                    } else if (key.equals(TEMPLATEPAGEDATATAG)) {
                        errTemplateLoadData();
                    }else if (key.equals(DOCINFOTAG)) {
                        errLoadData();
                    }else if (key.equals(APPLYTEMPLATETAG)){
                        // Only this branch moves its work onto the UI thread before closing the
                        // loading dialog.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                dismissLoading();
                            }
                        });
                    }
                }
            }
        }
    }
}
