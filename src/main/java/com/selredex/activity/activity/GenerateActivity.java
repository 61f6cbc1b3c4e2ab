/*
 * Runs text generation on top of BaseExtGenerateActivity. When source text is present in desc,
 * goExtractText first asks a non-streaming endpoint for a subject and major, then streams an
 * outline; otherwise it streams straight from the entered text. Retrofit replies arrive through
 * onSuccess and onFailure, and streamed chunks arrive through onSseEvent; each is turned into a
 * Message for the single handler, which appends text, counts tokens and updates the local and
 * cloud document. Cloud details come from oosAskService first and fall back to apiAskService by
 * cloud ID.
 */
package com.selredex.activity.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import cc.norsavio.dblib.dao.DaoManager;
import cc.norsavio.oslib.utils.NativeUtils;
import cc.norsavio.slideextlib.event.SlideUserEventMsg;
import cc.norsavio.utilslib.utils.KeyUtils;
import cc.norsavio.utilslib.utils.TimeUtils;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.telririx.bklib.bean.ChoiceBean;
import com.telririx.bklib.bean.CreateDocBean;
import com.telririx.bklib.bean.DocBean;
import com.telririx.bklib.bean.DocDetailsBean;
import com.telririx.bklib.bean.ExtractTextBean;
import com.telririx.bklib.bean.LlmBean;
import com.telririx.bklib.bean.LlmMessageBean;
import com.telririx.bklib.events.NorsavioDocEventMsg;
import com.telririx.bklib.events.UserRecordEventMsg;
import com.telririx.bklib.utils.SharedUtils;
import com.telririx.bklib.utils.UserUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Headers;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.sse.EventSource;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Response;

/**
 * 生成
 */
public class GenerateActivity extends BaseExtGenerateActivity {
    /**
     * Handler message codes: SSEMARK carries one streamed text chunk and SSEMARKEND ends the
     * stream, while the other four are chosen in onSuccess from the type of the response body.
     */
    private static final int SSEMARK = 20001;
    private static final int SSEMARKEND = 20002;
    private static final int EXTRACTTEXT = 20003;
    private static final int CREATEDOC = 20004;
    private static final int OSSDOCINFO = 20005;
    private static final int DOCINFO = 20006;
    /**
     * Request tag keys; onFailure compares the "key" entry of the tag map against these to pick a
     * fallback.
     */
    private static final String MAJORSUBJECTTAG = "MAJORSUBJECT";
    private static final String CREATEDOCTAG = "CREATEDOC";
    private static final String OSSDOCINFOTAG = "OSSDOCINFO";
    private static final String DOCINFOTAG = "DOCINFO";
    /**
     * Default major, restored whenever the extracted major is empty or starts with either of the
     * two rejected prefixes; it fills {$major} in the outline prompt.
     */
    private String major = "文字从业者";
    /**
     * Filled only by a successful subject extraction; getOutlineBody returns null while it is
     * empty.
     */
    private String subject = "";
    private EventSource eventSource;
    private ExtractTextBean extractTextBean;
    private CreateDocBean createDocBean;
    private DocBean docBean;
    private DocDetailsBean docDetailsBean;

    private Message msg;

    /**
     * Created while the activity is constructed, so it runs on the main looper; network and SSE
     * results pass through here before they change the screen or the document state.
     */
    private Handler handler = new Handler(Looper.myLooper()) {
        @Override
        public void handleMessage(Message msg) {
            // Set by any branch that cannot continue; each case then runs its own failure path
            // once, at its end.
            Boolean bError = false;
            switch (msg.what) {
                case SSEMARK://取出的数据

                    // Empty chunks, such as an SSE event with no delta content, are dropped here.
                    String sData = (String) msg.obj;
                    if (!TextUtils.isEmpty(sData)) {
                        addGenerateSseData(sData, 0);
                    }
                    break;
                case SSEMARKEND://数据结束

                    setGenerateSseDataEnd();
                    break;
                case EXTRACTTEXT: {
                    // msg.obj is the map built in onSuccess, with "body" holding the response and
                    // "tag" the request tag.
                    Map<String, Object> stringObjectMap = (Map<String, Object>) msg.obj;
                    if (stringObjectMap != null && stringObjectMap.containsKey("body")) {
                        extractTextBean = (ExtractTextBean) stringObjectMap.get("body");
                    }
                    if (extractTextBean != null &&
                            extractTextBean.getChoices() != null &&
                            extractTextBean.getChoices().size() > 0) {
                        ChoiceBean choiceBean = extractTextBean.getChoices().get(0);
                        if (choiceBean != null &&
                                choiceBean.getMessage() != null &&
                                !TextUtils.isEmpty(choiceBean.getMessage().getContent())) {
                            Gson gson = new Gson();
                            Map<String, String> mapSubject = null;
                            try {
                                // The reply content is expected to be a JSON object; text that
                                // fails to parse leaves mapSubject null, and the branch reports an
                                // error. Example: {"subject":"X","major":""} gives subject X with
                                // the default major.
                                mapSubject = gson.fromJson(choiceBean.getMessage().getContent(),
                                        Map.class);
                            } catch (JsonParseException e) {
                            }
                            if (mapSubject != null && mapSubject.containsKey("subject")) {
                                subject = mapSubject.get("subject");
                                if (mapSubject.containsKey("major")) {
                                    major = mapSubject.get("major");
                                }
                                if (TextUtils.isEmpty(major) || major.startsWith("无") || major.startsWith("未有")) {
                                    major = "文字从业者";
                                }
                                if (!TextUtils.isEmpty(subject)) {
                                    sseGenerateText("outline");
                                } else {
                                    bError = true;
                                }
                            } else {
                                bError = true;
                            }
                        } else {
                            bError = true;
                        }
                        // Usage from this non-streaming call is added even when the subject could
                        // not be read.
                        if (extractTextBean.getUsage() != null) {
                            setTotalTokens(extractTextBean.getUsage().getTotal_tokens());
                        }
                    } else {
                        bError = true;
                    }
                    if (bError) {
                        loadFail();
                    }
                }
                break;

                case CREATEDOC: {
                    Map<String, Object> stringObjectMap = (Map<String, Object>) msg.obj;
                    // Stays -1 unless the request tag carries a value; a value of 1 suppresses
                    // saveDataFail below even when bError is set.
                    int nCode = -1;
                    if (stringObjectMap != null) {
                        if (stringObjectMap.containsKey("body")) {
                            createDocBean = (CreateDocBean) stringObjectMap.get("body");
                            if (createDocBean != null && createDocBean.getStateCode() == 0
                                    && createDocBean.getData() != null) {
                                // Stores the server-assigned document id as the cloud ID of the
                                // local record.
                                DaoManager.getInstance(GenerateActivity.this).updateDocCloudID(norsavioDoc.getId(), createDocBean.getData().getId());
                            } else {
                                bError = true;
                            }
                        } else {
                            bError = true;
                        }
                        // goSaveData receives the tag value only when the document already has a
                        // positive cloud ID.
                        if (norsavioDoc.getCloudId() != null && norsavioDoc.getCloudId() > 0
                                && stringObjectMap.containsKey("tag")) {
                            Map<String, Object> stringObjectMap1 = (Map<String, Object>) stringObjectMap.get("tag");
                            if (stringObjectMap1 != null && stringObjectMap1.containsKey("value")) {
                                nCode = (int) stringObjectMap1.get("value");
                                goSaveData(nCode);
                            }
                        }
                    } else {
                        bError = true;
                    }
                    if (bError && nCode != 1) {
                        saveDataFail();
                    }
                }
                break;
                // A missing body here falls back to getDocInfo, which asks apiAskService by cloud
                // ID; errLoadData runs only if that request also fails.
                case OSSDOCINFO: {
                    Map<String, Object> stringObjectMap = (Map<String, Object>) msg.obj;
                    if (stringObjectMap != null && stringObjectMap.containsKey("body")) {
                        docBean = (DocBean) stringObjectMap.get("body");
                        if (docBean != null) {
                            getCloudKeyData(docBean.getMkey());
                        } else {
                            bError = true;
                        }
                    } else {
                        bError = true;
                    }
                    if (bError) {
                        getDocInfo();
                    }
                }
                break;
                case DOCINFO: {
                    Map<String, Object> stringObjectMap = (Map<String, Object>) msg.obj;
                    if (stringObjectMap != null && stringObjectMap.containsKey("body")) {
                        docDetailsBean = (DocDetailsBean) stringObjectMap.get("body");
                        // A stateCode of 0 with data counts as success; anything else ends in
                        // errLoadData.
                        if (docDetailsBean != null && docDetailsBean.getStateCode() == 0
                                && docDetailsBean.getData() != null) {
                            getCloudKeyData(docDetailsBean.getData().getMkey());
                        } else {
                            bError = true;
                        }
                    } else {
                        bError = true;
                    }
                    if (bError) {
                        errLoadData();
                    }
                }
            }
        }
    };

    /**
     * 创建云端文档
     */
    @Override
    protected void goCreateCloudDoc(int nValue) {
        // The name is capped at 35 characters, so a 50-character name is sent as its first 35, and
        // an empty name is replaced by a generated file name. All numbers are sent as strings, and
        // the tag keeps nValue so the CREATEDOC case and onFailure can read it back.
        params = new HashMap<>();
        params.put("k", norsavioDoc.getKey());
        String sName;
        if (TextUtils.isEmpty(norsavioDoc.getName())) {
            sName = KeyUtils.getFileSFName("演示大纲");
        } else if (norsavioDoc.getName().length() <= 35) {
            sName = norsavioDoc.getName();
        } else {
            sName = norsavioDoc.getName().substring(0, 35);
        }
        params.put("name", sName);
        params.put("type", "" + norsavioDoc.getType());
        params.put("tokens", "" + norsavioDoc.getTokens());
        params.put("folderId", "" + norsavioDoc.getFolderId());
        sendParams(apiAskService.createDoc(params), "保存中...", 3, getTag(CREATEDOCTAG, nValue));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Set before super.onCreate so these values are already in place when the base class's
        // creation runs.
        setCloud(SharedUtils.getCloud(this));
        setUserUnionID();
        setLoginClass(QuickLoginActivity.class);
        super.onCreate(savedInstanceState);
        initDatas();
    }

    private void initDatas() {
        // Registers the subscriber below; onDestroy unregisters it.
        EventBus.getDefault().register(this);
        topTitleView.setFakeBoldTitle();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reads the union ID again on every resume, so a login finished on another screen is
        // picked up.
        setUserUnionID();
    }

    /**
     * Leaves the current union ID unchanged when there is no user or no union ID.
     */
    private void setUserUnionID() {
        if (UserUtils.userBean != null &&
                !TextUtils.isEmpty(UserUtils.userBean.getUnionid())) {
            setUnionID(UserUtils.userBean.getUnionid());
        }
    }

    /**
     * 跳转编辑
     */
    @Override
    protected void goChooseEdit() {
        // Without a template (templateId 0 or less) the user goes to the template list. With one,
        // a new slide record is created locally, announced with an INSERT event and opened in the
        // editor. outlineId is passed in both cases.
        Intent intent = new Intent(this, SlideTemplateListsActivity.class);
        if (templateId > 0) {
            intent = new Intent(this, SlideEditorActivity.class);
            intent.putExtra("templateId", templateId);
            String sKey = KeyUtils.getKey("SLIDE");

            intent.putExtra("docId", DaoManager.getInstance(GenerateActivity.this).createDoc(sKey,
                    KeyUtils.getFileSFName("演示"), 3, norsavioDoc.getTokens(),
                    norsavioDoc.getFolderId(), templateId, norsavioDoc.getId()));
            NorsavioDocEventMsg norsavioDocEventMsg = new NorsavioDocEventMsg();
            norsavioDocEventMsg.setType(NorsavioDocEventMsg.Type.INSERT);
            norsavioDocEventMsg.setKey(sKey);
            EventBus.getDefault().post(norsavioDocEventMsg);
        }
        intent.putExtra("outlineId", norsavioDoc.getId());
        startActivity(intent);
    }

    /**
     * 文本提取
     */
    @Override
    protected void goExtractText() {
        // With source text in desc, the subject and major are extracted first and the outline
        // streams afterwards; with none, the entered text streams directly using the "text"
        // prompt.
        if (!TextUtils.isEmpty(desc)) {//文档
            getExtractSubject();
        } else {//直接
            sseGenerateText("text");
        }
    }

    @Override
    protected void onBackUsageTokens() {
        // Estimates usage from the counters, where completionTokens holds characters received: 120
        // prompt tokens, 300 characters and a 20-character text give 440.
        setTotalTokens(promptTokens + completionTokens + (!TextUtils.isEmpty(text) ? text.length() : 0));
    }

    /**
     * 删除
     */
    @Override
    protected void goRemoveDoc() {
        NorsavioDocEventMsg norsavioDocEventMsg = new NorsavioDocEventMsg();
        norsavioDocEventMsg.setType(NorsavioDocEventMsg.Type.DEL);
        norsavioDocEventMsg.setKey(norsavioDoc.getKey());
        EventBus.getDefault().post(norsavioDocEventMsg);
    }

    private void getExtractSubject() {
        // Returns without any request when no "subject" prompt config is stored, so this method
        // never reaches loadFail.
        LlmBean llmBean = SharedUtils.getLlmInfo(GenerateActivity.this, "subject");
        if (llmBean == null) {
            return;
        }
        // Resets both counters for a new extraction round.
        promptTokens = 0;
        completionTokens = 0;
        // *.example hosts go to the server setting (SharedUtils.toServerUrl)
        String sUrl = SharedUtils.toServerUrl(this, "https://api.service.example/llm/forwarding/" + llmBean.getPlatform() + llmBean.getUri());
        Map<String, Object> maps = getSubjectBody(llmBean);
        // Non-streaming call; its reply returns through onSuccess as EXTRACTTEXT, or through
        // onFailure with MAJORSUBJECTTAG, which calls loadFail.
        sendParams(aiAskService.extractText(sUrl, getHeaders(llmBean.getPrompt()), maps),
                "", 0, getTag(MAJORSUBJECTTAG, ""));
    }

    /**
     * Holds the same headers as getSseHeaders, but as a map for the retrofit call. The timestamp
     * goes both into LLM-TimeStamp and into the LLM-State value, so both must come from the same
     * time.
     */
    private Map<String, String> getHeaders(String sPrompt) {
        Map<String, String> headersMap = new HashMap<>();
        long time = TimeUtils.getCurrentTime();
        headersMap.put("LLM-Forwarding", String.valueOf(true));
        headersMap.put("LLM-Sys", "android");
        headersMap.put("LLM-TimeStamp", time + "");
        headersMap.put("LLM-State", NativeUtils.getForwardConfigState(time + ""));
        headersMap.put("LLM-Prompt", sPrompt);
        return headersMap;
    }

    private Map<String, Object> getSubjectBody(LlmBean llmBean) {
        if (llmBean == null) {
            return null;
        }
        Map<String, Object> maps = new HashMap<>();
        maps.put("model", llmBean.getModel());
        List<LlmMessageBean> llmMessageBeans = llmBean.getMessages();
        int nCount = llmMessageBeans.size();
        for (int i = 0; i < nCount; i++) {
            // Replaces {$text} with desc in every prompt message, changing the returned beans in
            // place.
            llmMessageBeans.get(i).setContent(
                    llmMessageBeans.get(i).getContent().replace("{$text}", desc));
        }
        maps.put("messages", llmMessageBeans);
        return maps;
    }

    private void sseGenerateText(String sKey) {
        LlmBean llmBean = SharedUtils.getLlmInfo(GenerateActivity.this, sKey);
        if (llmBean == null) {
            return;
        }
        // Takes promptTokens from the config rather than counting them; streamed characters add to
        // completionTokens in onSseEvent.
        promptTokens = llmBean.getPromptTokens();
        Map<String, Object> maps;
        // desc decides the body: after an extraction it is the outline prompt with subject and
        // major filled in, otherwise it is the text prompt.
        if (!TextUtils.isEmpty(desc)) {
            maps = getOutlineBody(llmBean, true);
        } else {
            maps = getTextBody(llmBean, true);
        }
        Request request = new Request.Builder()
                .url(SharedUtils.toServerUrl(this, "https://api.service.example/llm/forwarding/" + llmBean.getPlatform() + llmBean.getUri()))
                .headers(getSseHeaders(llmBean.getPrompt()))
                .post(RequestBody.create(new Gson().toJson(maps),
                        MediaType.parse("application/json")))
                .build();
        // Kept so that onDestroy can cancel the stream while it is still open.
        eventSource = factory.newEventSource(request, sseSourceListener);
    }

    private Headers getSseHeaders(String sPrompt) {
        long time = TimeUtils.getCurrentTime();
        return new Headers.Builder()
                .add("LLM-Forwarding", String.valueOf(true))
                .add("LLM-Sys", "android")
                .add("LLM-TimeStamp", time + "")
                .add("LLM-State", NativeUtils.getForwardConfigState(time + ""))
                .add("LLM-Prompt", sPrompt)
                .build();
    }

    /**
     * Fills {$major} and {$subject} in every prompt message. When a language is set, it appends
     * the "language" prompt messages after them with {$language} filled in. Returns null when
     * there is no subject.
     */
    private Map<String, Object> getOutlineBody(LlmBean llmBean, Boolean bStream) {
        if (llmBean == null || TextUtils.isEmpty(subject)) {
            return null;
        }
        if (TextUtils.isEmpty(major)) {
            major = "文字从业者";
        }
        Map<String, Object> maps = new HashMap<>();
        maps.put("model", llmBean.getModel());
        List<LlmMessageBean> llmMessageBeans = llmBean.getMessages();
        int nCount = llmMessageBeans.size();
        for (int i = 0; i < nCount; i++) {
            llmMessageBeans.get(i).setContent(
                    llmMessageBeans.get(i).getContent().replace("{$major}", major)
                            .replace("{$subject}", subject));
        }
        if (!TextUtils.isEmpty(language)) {
            LlmBean llmBean1 = SharedUtils.getLlmInfo(GenerateActivity.this, "language");
            if (llmBean1 != null && llmBean1.getMessages() != null && llmBean1.getMessages().size() > 0) {
                int nLanguageCount = llmBean1.getMessages().size();
                for (int n = 0; n < nLanguageCount; n++) {
                    llmBean1.getMessages().get(n).setContent(llmBean1.getMessages().get(n)
                            .getContent().replace("{$language}", language));
                }
                llmMessageBeans.addAll(llmBean1.getMessages());
            }
        }
        maps.put("messages", llmMessageBeans);
        // include_usage asks the stream for a usage object; onSseEvent passes its total_tokens to
        // setTotalTokens.
        if (bStream) {
            maps.put("stream", true);
            Map<String, Object> maps1 = new HashMap<>();
            maps1.put("include_usage", true);
            maps.put("stream_options", maps1);
        }
        return maps;
    }

    /**
     * Builds the same layout as getOutlineBody, but fills {$text} from text and returns null when
     * text is empty.
     */
    private Map<String, Object> getTextBody(LlmBean llmBean, Boolean bStream) {
        if (llmBean == null || TextUtils.isEmpty(text)) {
            return null;
        }
        Map<String, Object> maps = new HashMap<>();
        maps.put("model", llmBean.getModel());
        List<LlmMessageBean> llmMessageBeans = llmBean.getMessages();
        int nCount = llmMessageBeans.size();
        for (int i = 0; i < nCount; i++) {
            llmMessageBeans.get(i).setContent(
                    llmMessageBeans.get(i).getContent().replace("{$text}", text));
        }
        if (!TextUtils.isEmpty(language)) {
            LlmBean llmBean1 = SharedUtils.getLlmInfo(GenerateActivity.this, "language");
            if (llmBean1 != null && llmBean1.getMessages() != null && llmBean1.getMessages().size() > 0) {
                int nLanguageCount = llmBean1.getMessages().size();
                for (int n = 0; n < nLanguageCount; n++) {
                    llmBean1.getMessages().get(n).setContent(llmBean1.getMessages().get(n)
                            .getContent().replace("{$language}", language));
                }
                llmMessageBeans.addAll(llmBean1.getMessages());
            }
        }
        maps.put("messages", llmMessageBeans);
        if (bStream) {
            maps.put("stream", true);
            Map<String, Object> maps1 = new HashMap<>();
            maps1.put("include_usage", true);
            maps.put("stream_options", maps1);
        }
        return maps;
    }

    /**
     * 用户事件：刷新用户ID并保存
     *
     * @param object
     */
    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public void onEventBackgroundThread(Object object) {
        if (object == null) {
            return;
        }
        if (object instanceof SlideUserEventMsg) {
            setUserUnionID();
            goSaveData(1);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // isSseClosed keeps a stream that has already ended from being cancelled.
        if (eventSource != null && !isSseClosed) {
            eventSource.cancel();
        }
        EventBus.getDefault().unregister(this);
    }

    /**
     * Adds tokens both to the document record and to a per-account running total; for example, a
     * document total of 100 plus 50 becomes 150. The account key is the user's union ID when one
     * is present, otherwise the value of SharedUtils.getCodeID.
     */
    private void setTotalTokens(long tokens) {
        DaoManager.getInstance(GenerateActivity.this).updateDocTokens(
                norsavioDoc.getId(), norsavioDoc.getTokens() + tokens);
        if (UserUtils.userBean != null &&
                !TextUtils.isEmpty(UserUtils.userBean.getUnionid())) {
            SharedUtils.setLlmTokens(GenerateActivity.this,
                    SharedUtils.getLlmTokens(GenerateActivity.this,
                            UserUtils.userBean.getUnionid()) + tokens, UserUtils.userBean.getUnionid());
        } else {
            SharedUtils.setLlmTokens(GenerateActivity.this,
                    SharedUtils.getLlmTokens(GenerateActivity.this, SharedUtils.getCodeID(GenerateActivity.this)) + tokens,
                    SharedUtils.getCodeID(GenerateActivity.this));
        }
        sendUserRecord();
    }

    private void sendUserRecord() {
        // Posts the TOKENS record event only for a logged-in user.
        if (UserUtils.userBean != null) {
            UserRecordEventMsg userRecordEventMsg = new UserRecordEventMsg();
            userRecordEventMsg.setType(UserRecordEventMsg.Type.TOKENS);
            EventBus.getDefault().post(userRecordEventMsg);
        }
    }

    @Override
    public void onSuccess(Response response, int code, Object tag) {
        // A failed HTTP status or an empty body goes to onFailure with a null tag string, so the
        // request tag alone decides the fallback.
        if (response.isSuccessful() && response.body() != null) {
            isExpiredToken(response);
            Message msg = new Message();
            Map<String, Object> stringObjectMap = new HashMap<>();
            stringObjectMap.put("body", response.body());
            stringObjectMap.put("tag", tag);
            msg.obj = stringObjectMap;
            // A body of any other type leaves what at 0, which matches no handler case, so the
            // message is ignored.
            if (response.body() instanceof ExtractTextBean) {
                msg.what = EXTRACTTEXT;
            } else if (response.body() instanceof CreateDocBean) {
                msg.what = CREATEDOC;
            } else if (response.body() instanceof DocBean) {
                msg.what = OSSDOCINFO;
            } else if (response.body() instanceof DocDetailsBean) {
                msg.what = DOCINFO;
            }
            handler.sendMessage(msg);
        } else {
            onFailure(null, code, tag);
        }
    }

    @Override
    public void onFailure(String tag, int code, Object msgTag) {
        // msgTag is the map built by getTag; tags without a known key are ignored.
        if (msgTag != null) {
            Map<String, Object> mapTags = (Map<String, Object>) msgTag;
            if (mapTags != null && mapTags.containsKey("key")) {
                String sTag = (String) mapTags.get("key");
                if (!TextUtils.isEmpty(sTag)) {
                    if (sTag.equals(MAJORSUBJECTTAG)) {
                        loadFail();
                    } else if (sTag.equals(CREATEDOCTAG)) {
                        if (mapTags.containsKey("value")) {
                            // Follows the same rule as the CREATEDOC case: a value of 1 suppresses
                            // saveDataFail.
                            if ((int) mapTags.get("value") != 1) {
                                saveDataFail();
                            }
                        } else {
                            saveDataFail();
                        }
                    } else if (sTag.equals(OSSDOCINFOTAG)) {
                        getDocInfo();
                    } else if (sTag.equals(DOCINFOTAG)) {
                        errLoadData();
                    }
                }
            }
        }
    }

    private void getDocInfo() {
        // Skipped when no user is logged in, so the errLoadData fallback does not run either.
        if (UserUtils.userBean != null) {
            sendParams(
                    apiAskService.getDocDetails(norsavioDoc.getCloudId()),
                    "", 0, getTag(DOCINFOTAG, ""));
        }
    }

    /**
     * 获取云端文档详情
     */
    @Override
    protected void getCloudDocInfo() {
        // Requests the document by union ID and document key, with the current time as a third
        // argument; logged-out users send no request.
        if (UserUtils.userBean != null &&
                !TextUtils.isEmpty(UserUtils.userBean.getUnionid())) {
            sendParams(oosAskService.getDocDetails(UserUtils.userBean.getUnionid(),
                            norsavioDoc.getKey(), System.currentTimeMillis()), "",
                    0, getTag(OSSDOCINFOTAG, ""));
        }
    }

    @Override
    protected void onSseEvent(EventSource eventSource, String id, String type, String data) {
        try {
            String content = "";
            if (!TextUtils.isEmpty(data)) {
                // "[DONE]" ends the stream in any letter case; the end message is delayed 100 ms,
                // so chunk messages already queued run before it.
                if (data.toUpperCase().equals("[DONE]")) {
                    handler.sendEmptyMessageDelayed(SSEMARKEND, 100);
                    return;
                }
                JSONObject jsonObject = new JSONObject(data);
                // A true err flag stops this event and calls loadFail directly.
                if (jsonObject.has("err") && jsonObject.getBoolean("err")) {
                    loadFail();
                    return;
                }

                if (jsonObject.has("choices")) {
                    JSONArray jsonArray = jsonObject.getJSONArray("choices");
                    if (jsonArray != null) {
                        int nArrayCount = jsonArray.length();
                        // Joins delta.content from every choice into one chunk; for example,
                        // choices "Ab" and "c" give "Abc".
                        for (int n = 0; n < nArrayCount; n++) {
                            JSONObject jsonObject1 = jsonArray.getJSONObject(n);
                            if (jsonObject1 != null && jsonObject1.has("delta")) {
                                JSONObject jsonObject2 = jsonObject1.getJSONObject("delta");
                                if (jsonObject2 != null && jsonObject2.has("content")) {
                                    content = content + jsonObject2.getString("content");
                                }
                            }
                        }
                    }
                }

                // A usage object arrives only when stream_options asked for it; null values are
                // skipped.
                if (jsonObject.has("usage") && !jsonObject.isNull("usage")) {
                    JSONObject jsonUsage = jsonObject.getJSONObject("usage");
                    if (jsonUsage != null && jsonUsage.has("total_tokens")) {
                        setTotalTokens(jsonUsage.getLong("total_tokens"));
                    }
                }
            }
            // Sent even when content is empty, which the handler then drops; a JSON parse error
            // skips the whole event without notice.
            Message msg = new Message();
            msg.what = SSEMARK;
            msg.obj = content;
            handler.sendMessage(msg);
            // Counts characters, not tokens; onBackUsageTokens uses this total.
            completionTokens += content.length();
        } catch (JSONException e) {
        }
    }
}
