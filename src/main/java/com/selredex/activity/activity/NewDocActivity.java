/*
 * Shows a screen of document templates and products, and starts a new slide document or imports a
 * PowerPoint file. The page data comes from a create-lists request: the cached JSON copy is read
 * first, then the network result. Both arrive as handler messages, and a valid one rebuilds the
 * shared row lists through setDocData. Scrolling near the end asks for further product pages,
 * which setProductData appends two products per row. Creating and importing both pass through
 * showPermission, which saves the chosen action in permissionType so that onPermission can run
 * createDoc or exportDoc. The file picker's result comes back through onActivityResult to
 * goHandeleFile, which stores, copies and opens the picked file.
 */
package com.selredex.activity.activity;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.activity.result.ActivityResult;
import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import cc.norsavio.utilslib.utils.KeyUtils;

import com.google.gson.Gson;
import com.lxj.xpopup.XPopup;
import com.lxj.xpopup.interfaces.OnCancelListener;
import com.lxj.xpopup.interfaces.OnConfirmListener;
import com.selredex.activity.R;
import com.selredex.activity.adapter.NewDocAdapter;
import com.selredex.activity.dao.BasePath;
import com.selredex.activity.dao.DaoManager;
import com.selredex.activity.dao.Doc;
import com.selredex.activity.data.NewDocData;
import com.selredex.activity.listener.OnDocListener;
import com.selredex.activity.listener.OnRecyclerViewListener;
import cc.norsavio.utilslib.utils.UriUtils;
import com.selredex.activity.view.PermissionView;
import com.selredex.activity.view.TopSearchView;
import com.selredex.activity.view.VipTipsView;
import com.telririx.bklib.activity.BaseActivity;
import com.telririx.bklib.bean.CategoryItemBean;
import com.telririx.bklib.bean.CreateListsBean;
import com.telririx.bklib.bean.ProductBean;
import com.telririx.bklib.bean.ProductListsBean;
import com.telririx.bklib.config.FileConfig;
import com.telririx.bklib.events.NorsavioDocEventMsg;
import com.telririx.bklib.listener.OnLoadMoreListener;
import com.telririx.bklib.utils.FileUtils;
import com.telririx.bklib.utils.SharedUtils;
import com.telririx.bklib.utils.ToastUtils;
import com.telririx.doclib.activity.KdocActivity;
import com.telririx.doclib.data.KdocData;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

import retrofit2.Response;

/**
 * Acts as its own listener for the search bar, pull-to-refresh, adapter row clicks, document
 * actions and the VIP popup, so those views and the adapter call back into the methods below.
 */
public class NewDocActivity extends BaseActivity implements TopSearchView.OnTopSearchListener, SwipeRefreshLayout.OnRefreshListener, OnRecyclerViewListener, OnDocListener, VipTipsView.OnVipListener {
    private TopSearchView topSearchView;
    private SwipeRefreshLayout swipeRefresh;
    private RecyclerView recyclerDocs;
    private RelativeLayout rlOpenVip;
    /**
     * Size of listDocs just before a product page is appended, used to tell a first fill from an
     * append and to compute the inserted range.
     */
    private int start = 0;
    /**
     * True while a product page request is in flight. It is cleared by the LOADING message, which
     * is sent either 100 ms after the page arrives or by the 6 s fallback set in the scroll
     * listener.
     */
    private boolean isLoading = false;
    /**
     * Marks that the next activity result comes from the file picker launched by exportDoc.
     */
    private boolean isSelectFile = false;
    /**
     * Paging query for product pages. Each create-lists response with a select section replaces
     * num, order and categoryId, and setDocData resets page to 1, so the first scroll request asks
     * for page 2.
     */
    private int page = 1, num = 40, categoryId = 1;
    private String order = "recTime";
    private CreateListsBean createListsBean;
    private ProductListsBean productListsBean;
    /**
     * Rows shown by the adapter. The same list instance is handed to NewDocAdapter, so it is
     * cleared and refilled in place rather than replaced.
     */
    private List<NewDocData> listDocs;
    private List<CategoryItemBean> listCategoryItems;
    private NewDocAdapter newDocAdapter;
    private Message msg;
    /**
     * Record created by the current import, kept so that the catch block in goHandeleFile can
     * delete it if a later step throws.
     */
    private Doc doc;
    private DaoManager daoManager;

    private PermissionView permissionView;
    private VipTipsView vipTipsView;
    /**
     * Texts that goVipRecarge puts into the VIP popup.
     */
    private String vipTitle = "非会员用户提醒", vipDesc = "此项功能，会员用户独享使用", vipBuyOrUse = "购买使用", vipOpenVip = "开通会员", loginDesc = "如您已是会员，请";
    /**
     * Message codes for the handler: create-lists result, product page result, and the reset of
     * isLoading.
     */
    private static final int CREATELISTS = 2001;
    private static final int PRODUCTLISTS = 2002;
    private static final int LOADING = 2003;
    /**
     * Bound to the looper of the thread that constructs the activity. The cache reader thread and
     * the network callbacks hand their results here, so the row lists and the adapter are changed
     * on that thread.
     */
    private Handler handler = new Handler(Looper.myLooper()) {
        @Override
        public void handleMessage(@NonNull Message msg) {
            switch (msg.what) {
                case CREATELISTS:
                    //处理创建模板获取
                    createListsBean = (CreateListsBean) msg.obj;
                    if (createListsBean != null) {
                        // Both the cached copy and a network result land here. A valid one is
                        // written back to the cache file before setDocData trims it, and the
                        // loading dialog and refresh spinner are cleared even when the result is
                        // unusable.
                        if (createListsBean.getStateCode() == 0 && createListsBean.getData() != null) {
                            FileUtils.writeFile(apiCachePath, new Gson().toJson(createListsBean), false);
                            setDocData();
                        }
                    }
                    disMissLoading();
                    newDocAdapter.notifyDataSetChanged();
                    swipeRefresh.setRefreshing(false);
                    break;
                case PRODUCTLISTS:
                    //处理商品模板获取
                    productListsBean = (ProductListsBean) msg.obj;
                    if (productListsBean != null) {
                        if (productListsBean.getStateCode() == 0) {
                            if (productListsBean.getData() != null) {
                                // Row count before appending, compared below to choose between a
                                // full refresh and a range insert.
                                start = listDocs.size();
                                setProductData();
                                if (start == 0) {
                                    newDocAdapter.notifyDataSetChanged();
                                } else {
                                    int previousSize = listDocs.size();
                                    // The new rows sit after the header at position 0. With 10
                                    // rows before and 20 appended, this is
                                    // notifyItemRangeInserted(11, 20).
                                    newDocAdapter.notifyItemRangeInserted(start + 1, previousSize - start);
                                }
                            }
                            // A missing page, or one shorter than num items, means the end was
                            // reached. Setting the adapter's loading flag stops the scroll
                            // listener from asking again until setDocData resets it.
                            if (productListsBean.getData() == null || productListsBean.getData().size() < num) {
                                newDocAdapter.setLoading(true);
                            }
                        }
                    }
                    // Lets isLoading clear soon after the rows are added, earlier than the 6 s
                    // fallback set when the request was sent.
                    sendEmptyMessageDelayed(LOADING, 100);
                    break;
                case LOADING:
                    isLoading = false;
                    break;
            }
        }
    };

    /**
     * Appends the current product page as type-5 rows of two products each, so an odd last product
     * is dropped: 7 products give 3 rows and the 7th is not shown. A null entry is skipped, so a
     * row can hold one product or none.
     */
    private void setProductData() {
        if (productListsBean != null) {
            if (productListsBean.getData() != null) {
                int number = productListsBean.getData().size() / 2;
                for (int i = 0; i < number; i++) {
                    NewDocData newDocData = new NewDocData();
                    newDocData.setType(5);
                    newDocData.setData(new ArrayList<ProductBean>());
                    if (productListsBean.getData().get(i * 2) != null) {
                        newDocData.getData().add(productListsBean.getData().get(i * 2));
                    }
                    if (productListsBean.getData().get(i * 2 + 1) != null) {
                        newDocData.getData().add(productListsBean.getData().get(i * 2 + 1));
                    }
                    listDocs.add(newDocData);
                }
            }

        }
    }

    /**
     * Rebuilds every row from createListsBean. It clears both shared lists, re-enables paging,
     * resets page and start, then adds the categories, one type-2 hot row and the select products
     * in type-5 pairs. It needs createListsBean and its data to be non-null, which the CREATELISTS
     * case checks before calling it.
     */
    private void setDocData() {
        //加载模板显示
        listDocs.clear();
        listCategoryItems.clear();
        newDocAdapter.setLoading(false);
        //page初始化
        page = 1;
        //start初始化
        start = 0;
        //分类
        if (createListsBean.getData().getCategoryItems() != null) {
            listCategoryItems.addAll(createListsBean.getData().getCategoryItems());
        }
        //热门模板
        if (createListsBean.getData().getHot() != null) {
            NewDocData newDocData = new NewDocData();
            newDocData.setType(2);
            //热门标题
            if (!TextUtils.isEmpty(createListsBean.getData().getHot().getTitle())) {
                newDocData.setTitle(createListsBean.getData().getHot().getTitle());
            } else {
                newDocData.setTitle("精选热榜");
            }
            if (createListsBean.getData().getHot().getData() != null) {
                // Hot products are shown in pairs, so an odd count loses its last item (5 hot
                // items become 4). This changes the bean's own list.
                if (createListsBean.getData().getHot().getData().size() % 2 > 0) {
                    createListsBean.getData().getHot().getData().remove(createListsBean.getData().getHot().getData().size() - 1);
                }
                newDocData.setData(createListsBean.getData().getHot().getData());
            }
            listDocs.add(newDocData);
        }
        //精选模板
        if (createListsBean.getData().getSelect() != null) {
            // Paging parameters follow the server's select section. Without that section the
            // earlier values stay, which at first are 40, "recTime" and 1.
            num = createListsBean.getData().getSelect().getNum();
            order = createListsBean.getData().getSelect().getOrder();
            categoryId = createListsBean.getData().getSelect().getCategoryId();
        }

        if (createListsBean.getData().getSelect() != null && createListsBean.getData().getSelect().getData() != null) {
            // Same pairing as setProductData. Only the first row carries the section title, and a
            // fixed title is used when the server sends none.
            int number = createListsBean.getData().getSelect().getData().size() / 2;
            for (int i = 0; i < number; i++) {
                NewDocData newDocData = new NewDocData();
                newDocData.setType(5);
                //精选标题
                if (i == 0) {
                    if (!TextUtils.isEmpty(createListsBean.getData().getSelect().getTitle())) {
                        newDocData.setTitle(createListsBean.getData().getSelect().getTitle());
                    } else {
                        newDocData.setTitle("热门商品");
                    }
                }
                newDocData.setData(new ArrayList<ProductBean>());
                if (createListsBean.getData().getSelect().getData().get(i * 2) != null) {
                    newDocData.getData().add(createListsBean.getData().getSelect().getData().get(i * 2));
                }
                if (createListsBean.getData().getSelect().getData().get(i * 2 + 1) != null) {
                    newDocData.getData().add(createListsBean.getData().getSelect().getData().get(i * 2 + 1));
                }
                listDocs.add(newDocData);
            }
        }

    }

    @Override
    public void onClick(View v) {
        // Only the VIP bar is registered with this click handler.
        if (v.getId() == R.id.rlOpenVip) {
            Jump(RechargeVipActivity.class);
        }
    }

    @Override
    public void setContentView() {
        setContentView(R.layout.activity_new_doc);

    }

    @Override
    public void initViews() {
        topSearchView = (TopSearchView) findViewById(R.id.topSearchView);
        swipeRefresh = (SwipeRefreshLayout) findViewById(R.id.swipeRefresh);
        recyclerDocs = (RecyclerView) findViewById(R.id.recyclerDocs);
        rlOpenVip = (RelativeLayout) findViewById(R.id.rlOpenVip);

        // Both popups are built once here and reused by each later show.
        vipTipsView = new VipTipsView(this);
        permissionView = new PermissionView(this);

    }

    @Override
    public void initDatas() {
        // Needs the views that initViews looked up, so it cannot run before them.
        daoManager = DaoManager.getInstance(this);
        topSearchView.setRightVisibility(View.GONE);
        linearLayoutManager = new LinearLayoutManager(this);
        recyclerDocs.setLayoutManager(linearLayoutManager);

        // The refresh indicator is drawn from offset 0 down to 120 pixels.
        swipeRefresh.setProgressViewOffset(false, 0, 120);
        swipeRefresh.setColorSchemeResources(R.color.colorThemeOrange, R.color.colorThemeOrange);
    }

    @Override
    public void setDatas() {
        // Cache file for the create-lists response, read at start and rewritten after each valid
        // response.
        apiCachePath = FileConfig.jsonCachePath + "create_product_docs.json";
        listDocs = new ArrayList<>();
        listCategoryItems = new ArrayList<>();
        newDocAdapter = new NewDocAdapter(this, listDocs, listCategoryItems, this, this);
        recyclerDocs.setAdapter(newDocAdapter);
        // The value 2 shows cached data first and still asks the network.
        getCreateLists(2);
    }

    /*
     *
     * 获取创建模板
     * */
    private void getCreateLists(int isLocal) {
        //2时先读取本地缓存
        if (isLocal == 2) {
            // With 2, the cached JSON is parsed on a separate thread and posted as a CREATELISTS
            // message after 100 ms. A missing or empty file posts nothing.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    if (FileUtils.isFileExist(apiCachePath)) {
                        String content = FileUtils.readFile(apiCachePath, "utf-8").toString();
                        if (!TextUtils.isEmpty(content)) {
                            Message msg = new Message();
                            msg.what = CREATELISTS;
                            msg.obj = new Gson().fromJson(content, CreateListsBean.class);
                            handler.sendMessageDelayed(msg, 100);
                        }
                    }
                }
            }).start();
        }
        // The network request goes out for every value of isLocal. The value is passed on as the
        // request tag, while onSuccess routes by body type instead.
        sendParams(apiAskService.getCreateLists(), isLocal);
    }

    /*
     * 获取商品列表
     * */
    private void getProductLists() {

        // Every paging value is sent as a string, and page has already been advanced by the scroll
        // listener.
        params = new HashMap<>();
        params.put("page", "" + page);
        params.put("num", "" + num);
        params.put("order", order);
        params.put("categoryId", "" + categoryId);
        sendParams(apiAskService.getProductLists(params), 0);

    }

    @Override
    public void setListener() {
        topSearchView.setOnTopSearchListener(this);
        swipeRefresh.setOnRefreshListener(this);
        rlOpenVip.setOnClickListener(this);
        vipTipsView.setOnVipListener(this);
        // Runs as the list nears its end and is gated by two flags: isLoading blocks overlapping
        // requests, and the adapter's loading flag marks that the last page was reached.
        recyclerDocs.addOnScrollListener(new OnLoadMoreListener() {
            @Override
            protected void onLoading(int countItem, int lastItem) {
                if (!isLoading) {
                    if (!newDocAdapter.isLoading()) {
                        isLoading = true;
                        ++page;
                        getProductLists();
                        // Any pending LOADING message is dropped and a 6 s fallback is set, so
                        // isLoading clears even if the request fails, since onFailure leaves it
                        // untouched.
                        handler.removeMessages(LOADING);
                        handler.sendEmptyMessageDelayed(LOADING, 6000);
                    }
                }
            }
        });
    }

    @Override
    public void onBack() {
        finish();
    }

    @Override
    public void onTopRight() {

    }

    @Override
    public void onSearch() {
        intent = new Intent(this, SearchActivity.class);
        // The search screen gets category 1 here, not the categoryId taken from the server.
        intent.putExtra("categoryId", 1);
        Jump(intent);
    }

    @Override
    public void onRefresh() {
        // Pull-to-refresh waits 500 ms, then reloads from the network only, without reading the
        // cache.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                getCreateLists(0);
            }
        }, 500);
    }

    @Override
    public void onMoreClick(int type, Object data) {
        // Only the type-5 product section has a more link. It opens the full list with the same
        // order, categoryId and num this screen pages with.
        if (type == 5) {
            NewDocData newDocData = (NewDocData) data;
            if (newDocData != null) {
                //跳转精选列表
                intent = new Intent(this, ProductListsActivity.class);
                intent.putExtra("order", order);
                intent.putExtra("categoryId", categoryId);
                intent.putExtra("num", num);
                Jump(intent);
            }
        }
    }

    @Override
    public void onItemClick(int type, Object data) {
        if (type == 5) {
            ProductBean productBean = (ProductBean) data;
            if (productBean != null) {
                //跳转商品详情
                intent = new Intent(this, ProductDetailsActivity.class);
                intent.putExtra("id", productBean.getId());
                Jump(intent);
            }
        } else if (type == 10) {
            CategoryItemBean categoryItemBean = (CategoryItemBean) data;
            if (categoryItemBean != null) {
                //跳转列表
                intent = new Intent(this, ProductListsActivity.class);
                intent.putExtra("categoryId", categoryId);
                intent.putExtra("categoryItemId", categoryItemBean.getId());
                intent.putExtra("order", order);
                Jump(intent);
            }
        }
    }

    @Override
    public void Refresh() {
        // Reload path that, unlike onRefresh, shows cached data first.
        getCreateLists(2);
    }

    @Override
    public void onSuccess(Response response, int tag, Object tmpData) {
        super.onSuccess(response, tag, tmpData);
        // Routes by response body type. A body of any other type leaves what at 0, which matches
        // no case in the handler.
        Message msg = new Message();
        if (response.body() instanceof CreateListsBean) {
            msg.what = CREATELISTS;
        } else if (response.body() instanceof ProductListsBean) {
            msg.what = PRODUCTLISTS;
        }
        msg.obj = response.body();
        handler.sendMessage(msg);
    }

    @Override
    public void onFailure(String errStr, int tag, Object tmpData) {
        super.onFailure(errStr, tag, tmpData);
        // Stops the indicators. isLoading is left for the 6 s LOADING fallback.
        disMissLoading();
        swipeRefresh.setRefreshing(false);
    }

    //创建演示
    @Override
    public void onCreateDoc() {
        // permissionType is set before asking, so onPermission knows which action to take, even
        // when it runs after the system dialog.
        permissionType = 1;
        showPermission("在保存文档时需要用到存储空间");
    }

    //导入文档
    @Override
    public void onExportDoc() {
        // Importing is for VIP users only. The login state is refreshed first, and a non-VIP user
        // gets the VIP popup instead of a permission request.
        setLoginUser();
        if (!isUserVip()) {
            goVipRecarge();
            return;
        }
        permissionType = 2;
        showPermission("在导入文档时需要用到存储空间");
    }

    //获取权限
    private void showPermission(String desc) {
        // When both storage permissions are already granted, the action runs at once. Otherwise
        // the saved "file" flag tells whether the user already agreed to the app's explanation
        // popup. If so, the system request goes straight out; if not, the popup is shown first and
        // the flag is saved only on agreement. Declining does nothing.
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
            onPermission(true);
        } else {
            if (SharedUtils.getPermission(this, "file")) {
                String[] permissions = {Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE};
                launchPermissions(permissions);
            } else {
                permissionView.setData("获取权限提醒", R.mipmap.icon_permission_file, "存储权限", desc);
                permissionView.setOnPermissionListener(new PermissionView.OnPermissionListener() {
                    @Override
                    public void onAgreeYes() {
                        SharedUtils.setPermission(NewDocActivity.this, "file", true);
                        String[] permissions = {Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE};
                        launchPermissions(permissions);
                    }
                    @Override
                    public void onAgressNo() {

                    }
                });
                // Back cannot close the popup, but a touch outside it can.
                new XPopup.Builder(this).dismissOnBackPressed(false).dismissOnTouchOutside(true).asCustom(permissionView).show();
            }
        }
    }

    //未开通弹窗
    private void goVipRecarge() {
        // Fills the shared VIP popup from the text fields above and hides the buy button, leaving
        // the open-VIP action.
        vipTipsView.setUser();
        vipTipsView.setBuyVisibility(View.GONE);
        vipTipsView.setVipData(vipTitle, vipDesc, vipBuyOrUse, vipOpenVip);
        vipTipsView.setLoginDesc(loginDesc);
        new XPopup.Builder(this).asCustom(vipTipsView).show();
    }

    @Override
    public void onBuyOrUse() {

    }

    @Override
    public void onRechargeVip() {
        Jump(RechargeVipActivity.class);
    }

    @Override
    protected void onPermission(Boolean hasPermission) {
        //处理存储
        if (hasPermission) {
            // Branches on the action saved by onCreateDoc or onExportDoc. When permission is
            // refused, neither runs.
            if (permissionType == 1) {
                //创建演示
                createDoc();
            } else if (permissionType == 2) {
                exportDoc();
            }

        }
    }

    private void createDoc() {
        // Makes a new key and creates a slide record. Only a positive id opens the editor, posts
        // an INSERT event carrying the key and closes this screen after 200 ms. A non-positive id
        // leaves the screen as it is, with no message.
        String key = KeyUtils.getKey("SLIDE");
        long docId = cc.norsavio.dblib.dao.DaoManager.getInstance(this).createDoc(key, KeyUtils.getFileSFName("演示"), 3, (long) 1);
        if (docId > 0) {
            //跳转编辑
            intent = new Intent(this, SlideEditorActivity.class);
            intent.putExtra("docId", docId);
            Jump(intent);
            //文档更新事件
            NorsavioDocEventMsg msg = new NorsavioDocEventMsg();
            msg.setType(NorsavioDocEventMsg.Type.INSERT);
            msg.setKey(key);
            EventBus.getDefault().post(msg);
            //跳转完成关闭窗口
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    finish();
                }
            }, 200);
        }
    }

    //跳转系统文档列表
    private void exportDoc() {
        // Set before launching, so that onActivityResult treats the next result as a picked file.
        isSelectFile = true;
        intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("application/*");
        intent.putExtra(Intent.EXTRA_MIME_TYPES, new String[]{
                //PPT
                "application/vnd.ms-powerpoint",
                "application/vnd.openxmlformats-officedocument.presentationml.presentation"
        });
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        launch(intent);
    }

    @Override
    protected void onActivityResult(ActivityResult result) {
        super.onActivityResult(result);
        // Only a successful result from the file picker is handled. Other results just clear the
        // flag.
        if (result.getResultCode() == RESULT_OK) {
            Intent data = result.getData();
            if (isSelectFile) {
                if (data != null) {
                    goHandeleFile(data);
                } else {
                    ToastUtils.show(this, "选择文件错误！");
                    return;
                }
            }
        }
        isSelectFile = false;
    }

    private void goHandeleFile(Intent data) {
        try {
            // Cleared first, so the catch block never deletes a record left from an earlier
            // import.
            doc = null;
            // Turns the picked content Uri into a file path. An empty path or a missing file ends
            // with a toast.
            String path = UriUtils.getFileAbsolutePath(this, data.getData());
            if (!TextUtils.isEmpty(path) && FileUtils.isFileExist(path)) {
                File file = new File(path);
                KdocData kdocData = new KdocData();
                // The limit is 9.5 × 1048576 = 9961472 bytes. A larger file gets a notice, and
                // nothing is stored.
                if (file.length() > 9.5 * 1048576) {
                    new XPopup.Builder(this).asConfirm("操作提醒", "导入文档限制9.5MB以内", "", "确定", new OnConfirmListener() {
                        @Override
                        public void onConfirm() {
                        }
                    }, new OnCancelListener() {
                        @Override
                        public void onCancel() {

                        }
                    }, true).show();
                    return;
                }
                String name = file.getName();
                // The suffix check ignores case and strips the suffix from the name, so
                // "Slides.PPTX" gives name "Slides" with format pptx. The two suffixes can never
                // both match one name.
                if (name.toLowerCase().endsWith(".ppt")) {
                    kdocData.setFormat("ppt");
                    kdocData.setName(name.substring(0, name.length() - 4));
                } else if (name.toLowerCase().endsWith(".pptx")) {
                    kdocData.setFormat("pptx");
                    kdocData.setName(name.substring(0, name.length() - 5));
                } else {
                    ToastUtils.show(this, "文件格式不支持");
                    return;
                }
                kdocData.setName(true);
                // After the record is stored, its id and name are read back from it, and the copy
                // target below is built from that record's name and format.
                doc = daoManager.addDoc(kdocData, this);
                if (doc == null) {
                    ToastUtils.show(this, "导入文档失败！");
                    return;
                } else {
                    kdocData.setId(doc.getID());
                    kdocData.setName(doc.getName());
                }
                // Each failure after the record exists deletes it again, so no record stays
                // without its copied file.
                BasePath basePath = daoManager.findBasePath(doc.getPathId());
                if (basePath == null) {
                    delDoc(doc.getID());
                    ToastUtils.show(this, "导入文档失败！");
                    return;
                }
                // The target is the base path string followed directly by the name, a dot and the
                // format; name Slides with format pptx appends "Slides.pptx".
                if (!FileUtils.copyFile(path, basePath.getBasePath() + doc.getName() + "." + doc.getFormat())) {
                    delDoc(doc.getID());
                    ToastUtils.show(this, "导入文档失败！");
                    return;
                }
                // Only after the copy succeeds is the record given its base path, marked saved and
                // updated.
                kdocData.setBasePath(basePath.getBasePath());
                kdocData.setSaveStatus(true);
                daoManager.updateDoc(kdocData, this);
                // Opens the viewer on the copied file, posts kdocData to EventBus subscribers and
                // closes this screen after 200 ms.
                intent = new Intent(this, KdocActivity.class);
                intent.putExtra("kdocData", kdocData);
                intent.putExtra("filePath", basePath.getBasePath() + doc.getName() + "." + doc.getFormat());
                Jump(intent);

                EventBus.getDefault().post(kdocData);
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        finish();
                    }
                }, 200);

            } else {
                ToastUtils.show(this, "选择文件不存在");
            }
        } catch (Exception e) {
            // Any exception deletes the record if one was already created.
            if (doc != null) {
                delDoc(doc.getID());
            }
            ToastUtils.show(this, "导入文档失败！");
        }
    }

    /**
     * daoManager.delDoc takes a list of ids, so the single id is wrapped in one.
     */
    private void delDoc(long docId) {
        List<Long> delDocIds = new ArrayList<>();
        delDocIds.add(docId);
        daoManager.delDoc(delDocIds);
    }
}
