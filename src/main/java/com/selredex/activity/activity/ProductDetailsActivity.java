/*
 * Shows one product, loaded by the "id" extra. The list header holds an image banner (a video can
 * lead it), a page counter and thumbnail strip, the title, the browse and collect counts and the
 * album list; recommended products follow below the header. setDatas and Refresh request the
 * details. onSuccess wraps each Retrofit response in a Message tagged by its body type, and the
 * handler applies it on the looper it was created with. A successful load fills the three shared
 * lists, notifies their adapters and sends a browse record. The collect, customer-service and use
 * actions wait until productBean is loaded.
 */
package com.selredex.activity.activity;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cc.norsavio.dblib.dao.DaoManager;
import cc.norsavio.utilslib.utils.KeyUtils;

import com.selredex.activity.R;
import com.selredex.activity.adapter.BannerProductImgAdapter;
import com.selredex.activity.adapter.ProductDetailsAdapter;
import com.selredex.activity.adapter.ProductDetailsAlbumAdapter;
import com.selredex.activity.adapter.ProductPageAdapter;
import com.selredex.activity.config.CommonConfig;
import com.selredex.activity.data.CustomerProductData;
import com.selredex.activity.data.ProductDetailsData;
import com.selredex.activity.listener.OnProductDetailsListener;
import com.selredex.activity.utils.ImgUtils;
import com.telririx.bklib.activity.BaseActivity;
import com.telririx.bklib.bean.BannerItemBean;
import com.telririx.bklib.bean.ProductBean;
import com.telririx.bklib.bean.ProductDetailsBean;
import com.telririx.bklib.bean.RecordBean;
import com.telririx.bklib.events.NorsavioDocEventMsg;
import com.telririx.bklib.listener.OnRecyclerViewItemClickListener;
import com.telririx.bklib.utils.SharedUtils;
import com.telririx.bklib.utils.ToastUtils;
import com.telririx.bklib.utils.UserUtils;
import com.youth.banner.Banner;
import com.youth.banner.listener.OnPageChangeListener;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import cn.jzvd.Jzvd;
import retrofit2.Response;

/**
 * 模板详情：图片（有视频时第一页是视频）、所属专辑、相关推荐；收藏、客服、使用模板创建演示。
 */
public class ProductDetailsActivity extends BaseActivity implements OnProductDetailsListener, OnRecyclerViewItemClickListener {
    /**
     * Message.what tags set in onSuccess from the response body type. Any other body leaves what
     * at 0, which no case in the handler matches.
     */
    private static final int PRODUCTDETAILS = 2001;
    private static final int RECORD = 2002;
    //记录：1 浏览，2 收藏，3 取消收藏；类型 2 模板
    private static final int BROWSE = 1, COLLECT = 2, UNCOLLECT = 3, PRODUCT = 2;
    private RelativeLayout rlBack;
    private TextView tvTopTitle;
    private ListView lvDetails;
    private View headerView;
    private Banner bannerImgs;
    private TextView tvPage, tvTitle, tvBrowseNum, tvCollectNum, tvAlbumTitle, tvCollect;
    private RecyclerView recyclerPages;
    private ListView lvAlbums;
    private LinearLayout llCollect, llService;
    private Button btnUse;

    /**
     * The banner, the thumbnail strip, the album list and the recommendation list each have their
     * own adapter. The last three are built once in initDatas over the lists below; the banner
     * adapter is rebuilt on every details load.
     */
    private BannerProductImgAdapter bannerProductImgAdapter;
    private ProductPageAdapter productPageAdapter;
    private ProductDetailsAlbumAdapter productDetailsAlbumAdapter;
    private ProductDetailsAdapter productDetailsAdapter;
    private List<String> listImages;
    private List<BannerItemBean> listAlbums;
    private List<ProductDetailsData> listDetails;

    /**
     * Holds the last details response. productBean stays null until a successful load, and onClick
     * uses that to ignore every button but back.
     */
    private ProductDetailsBean productDetailsBean;
    private ProductBean productBean;
    private Message msg;
    /**
     * Product id from the "id" extra, 0 when the extra is absent. Both the details request and
     * every record request use it.
     */
    private int id;

    /**
     * Bound to the looper of the thread that builds the activity, so onSuccess results are applied
     * there through handleMessage.
     */
    private Handler handler = new Handler(Looper.myLooper()) {
        @Override
        public void handleMessage(@NonNull Message msg) {
            switch (msg.what) {
                case PRODUCTDETAILS:
                    productDetailsBean = (ProductDetailsBean) msg.obj;
                    // Only a zero state code with data fills the screen. A failed response with a
                    // non-empty message shows it as a toast; otherwise nothing changes.
                    if (productDetailsBean != null && productDetailsBean.getStateCode() == 0 && productDetailsBean.getData() != null) {
                        productBean = productDetailsBean.getData();
                        // A browse record is sent after every successful load, including loads
                        // started by Refresh.
                        setProduct();
                        //浏览记录
                        addRecord(BROWSE, 0);
                    } else if (productDetailsBean != null && !TextUtils.isEmpty(productDetailsBean.getMsg())) {
                        ToastUtils.show(ProductDetailsActivity.this, productDetailsBean.getMsg());
                    }
                    break;
                case RECORD:
                    RecordBean recordBean = (RecordBean) msg.obj;
                    // arg1 is the record value that onSuccess read back from the request URL; it
                    // is 0 when that query parameter was absent.
                    int record = msg.arg1;
                    // Browse results and unknown values are ignored, so only collect toggles
                    // change the UI.
                    if (record == COLLECT || record == UNCOLLECT) {
                        if (recordBean != null && recordBean.getStateCode() == 0) {
                            // The product is updated in place rather than fetched again. For
                            // example, colNum 12 becomes 13 after collecting, or 11 after
                            // cancelling.
                            productBean.setCollect(record == COLLECT);
                            productBean.setColNum(productBean.getColNum() + (record == COLLECT ? 1 : -1));
                            setCollect();
                            ToastUtils.show(ProductDetailsActivity.this, record == COLLECT ? "收藏成功" : "已取消收藏");
                        } else if (recordBean != null) {
                            ToastUtils.show(ProductDetailsActivity.this, recordBean.getMsg());
                        }
                    }
                    break;
            }
        }
    };

    private void setProduct() {
        tvTopTitle.setText(productBean.getTitle());
        tvTitle.setText(productBean.getTitle());
        setFakeBoldText(tvTitle);
        tvBrowseNum.setText("热度" + productBean.getBroNum());
        setCollect();

        //图片，有视频时第一页是视频
        listImages.clear();
        // If imgs is null or empty, the cover imgUrl becomes the single page, as long as it is not
        // empty.
        if (productBean.getImgs() != null) {
            listImages.addAll(productBean.getImgs());
        }
        if (listImages.size() == 0 && !TextUtils.isEmpty(productBean.getImgUrl())) {
            listImages.add(productBean.getImgUrl());
        }
        // The banner gets a copy of the image list, but the thumbnail adapter reads listImages
        // itself. The video flag is true only when the video URL is non-empty.
        bannerProductImgAdapter = new BannerProductImgAdapter(new ArrayList<>(listImages), !TextUtils.isEmpty(productBean.getVideo()),
                productBean.getVideo(), this, this);
        // isAutoLoop(false) keeps the banner from paging by itself, so the counter changes only
        // when the user swipes or taps a thumbnail.
        bannerImgs.setAdapter(bannerProductImgAdapter, false).isAutoLoop(false);
        productPageAdapter.notifyDataSetChanged();
        // Resets the counter and the highlighted thumbnail to the first page; with four images the
        // counter reads "1/4".
        setPage(0);

        //所属专辑
        listAlbums.clear();
        if (productBean.getAlbums() != null) {
            listAlbums.addAll(productBean.getAlbums());
        }
        // The album heading is hidden when the product belongs to no album.
        tvAlbumTitle.setVisibility(listAlbums.size() > 0 ? View.VISIBLE : View.GONE);
        productDetailsAlbumAdapter.notifyDataSetChanged();
        // Runs after notifyDataSetChanged so the measurement uses the new album rows.
        setListViewHeight(lvAlbums);

        //相关推荐
        listDetails.clear();
        if (productBean.getRecommends() != null) {
            // Each recommendation becomes a type 5 row. Only the first row gets the section title,
            // so the heading appears once.
            for (ProductBean recommend : productBean.getRecommends()) {
                ProductDetailsData productDetailsData = new ProductDetailsData();
                productDetailsData.setType(5);
                if (listDetails.size() == 0) {
                    productDetailsData.setTitle("相关推荐");
                }
                productDetailsData.setProduct(recommend);
                listDetails.add(productDetailsData);
            }
        }
        productDetailsAdapter.notifyDataSetChanged();
    }

    /**
     * Shared by setProduct and the record handler, so the count, label and selected state always
     * come from productBean.
     */
    private void setCollect() {
        tvCollectNum.setText("收藏" + productBean.getColNum());
        tvCollect.setText(productBean.isCollect() ? "已收藏" : "收藏");
        tvCollect.setSelected(productBean.isCollect());
    }

    private void setPage(int position) {
        // Counter is 1-based: position 2 of 5 images shows "3/5".
        tvPage.setText((position + 1) + "/" + listImages.size());
        productPageAdapter.setSelectPos(position);
        // Keeps the highlighted thumbnail in view when the banner page changes.
        recyclerPages.scrollToPosition(position);
    }

    /**
     * The album list sits in the list header, so it is given the height of all its rows.
     */
    private void setListViewHeight(ListView listView) {
        ListAdapter adapter = listView.getAdapter();
        int height = 0;
        // Each row is measured at most as wide as the screen and at unspecified height. With no
        // rows the height becomes 0.
        for (int i = 0; i < adapter.getCount(); i++) {
            View item = adapter.getView(i, null, listView);
            item.measure(View.MeasureSpec.makeMeasureSpec(getResources().getDisplayMetrics().widthPixels, View.MeasureSpec.AT_MOST),
                    View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
            height += item.getMeasuredHeight();
        }
        ViewGroup.LayoutParams params = listView.getLayoutParams();
        // Dividers are counted only between rows. For example, three rows of 100 px with 2 px
        // dividers give 300 + 2 × 2 = 304.
        params.height = height + listView.getDividerHeight() * Math.max(0, adapter.getCount() - 1);
        listView.setLayoutParams(params);
    }

    @Override
    public void setContentView() {
        setContentView(R.layout.activity_product_details);
    }

    @Override
    public void initViews() {
        rlBack = findViewById(R.id.rlBack);
        tvTopTitle = findViewById(R.id.tvTopTitle);
        lvDetails = findViewById(R.id.lvDetails);
        llCollect = findViewById(R.id.llCollect);
        tvCollect = findViewById(R.id.tvCollect);
        llService = findViewById(R.id.llService);
        btnUse = findViewById(R.id.btnUse);

        // Inflated without attaching, so the ListView can take it as a header in initDatas.
        headerView = LayoutInflater.from(this).inflate(R.layout.product_details_header, lvDetails, false);
        bannerImgs = headerView.findViewById(R.id.bannerImgs);
        tvPage = headerView.findViewById(R.id.tvPage);
        recyclerPages = headerView.findViewById(R.id.recyclerPages);
        tvTitle = headerView.findViewById(R.id.tvTitle);
        tvBrowseNum = headerView.findViewById(R.id.tvBrowseNum);
        tvCollectNum = headerView.findViewById(R.id.tvCollectNum);
        tvAlbumTitle = headerView.findViewById(R.id.tvAlbumTitle);
        lvAlbums = headerView.findViewById(R.id.lvAlbums);
    }

    @Override
    public void initDatas() {
        // Must run before any request, because getProductDetails and addRecord read id.
        id = getIntent().getIntExtra("id", 0);
        listImages = new ArrayList<>();
        listAlbums = new ArrayList<>();
        listDetails = new ArrayList<>();

        recyclerPages.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        // The thumbnail and album adapters share the same list objects that setProduct clears and
        // refills, so notifying them is enough.
        productPageAdapter = new ProductPageAdapter(this, listImages, this);
        recyclerPages.setAdapter(productPageAdapter);
        productDetailsAlbumAdapter = new ProductDetailsAlbumAdapter(this, listAlbums, this);
        lvAlbums.setAdapter(productDetailsAlbumAdapter);

        // The header is added before setAdapter, which older ListView versions require.
        lvDetails.addHeaderView(headerView);
        productDetailsAdapter = new ProductDetailsAdapter(this, listDetails, this);
        lvDetails.setAdapter(productDetailsAdapter);
    }

    @Override
    public void setDatas() {
        getProductDetails(2);
    }

    private void getProductDetails(int type) {
        // The type argument is passed to sendParams unchanged, together with the call built for
        // this product id and the project constant.
        sendParams(apiAskService.getProductDetails(id, CommonConfig.PROJECT), type);
    }

    private void addRecord(int record, int type) {
        // params is replaced on each call. For example, collecting product 7 sends id "7", type
        // "2", record "2".
        params = new HashMap<>();
        params.put("id", "" + id);
        params.put("type", "" + PRODUCT);
        params.put("record", "" + record);
        sendParams(apiAskService.addRecord(params), type);
    }

    @Override
    public void setListener() {
        rlBack.setOnClickListener(this);
        llCollect.setOnClickListener(this);
        llService.setOnClickListener(this);
        btnUse.setOnClickListener(this);
        // onPageSelected fires for both swipes and thumbnail taps, so the counter and strip follow
        // every page change.
        bannerImgs.addOnPageChangeListener(new OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                setPage(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    @Override
    public void onClick(View v) {
        // Back works at once, but the other buttons return early until details have loaded.
        if (v.getId() == R.id.rlBack) {
            finish();
        } else if (productBean == null) {
            return;
        } else if (v.getId() == R.id.llCollect) {
            // A user who is not logged in goes to the login screen instead of sending a record.
            if (UserUtils.userBean == null) {
                login(QuickLoginActivity.class);
                return;
            }
            // The record sent is the opposite of the current state: a collected product is
            // cancelled, any other is collected.
            addRecord(productBean.isCollect() ? UNCOLLECT : COLLECT, 1);
        } else if (v.getId() == R.id.llService) {
            goCustomer();
        } else if (v.getId() == R.id.btnUse) {
            //使用记录（我的使用）
            if (UserUtils.userBean != null) {
                // The apply call is sent only for a logged-in user, but the document is created
                // either way.
                sendParams(apiAskService.apply(productBean.getId()), 0);
            }
            createDoc();
        }
    }

    /**
     * 使用模板：新建一个套用此模板的演示，打开编辑
     */
    private void createDoc() {
        // The same key is passed to createDoc and to the event, so event receivers can match the
        // new document.
        String key = KeyUtils.getKey("SLIDE");
        long docId = DaoManager.getInstance(this).createDoc(key, KeyUtils.getFileSFName("演示"), 3,
                0, 1, productBean.getId(), null);
        // A non-positive id from createDoc means no document was made, so the editor is not opened
        // and no event is posted.
        if (docId > 0) {
            intent = new Intent(this, SlideEditorActivity.class);
            intent.putExtra("docId", docId);
            intent.putExtra("templateId", productBean.getId());
            Jump(intent);
            //文档更新事件
            NorsavioDocEventMsg eventMsg = new NorsavioDocEventMsg();
            eventMsg.setType(NorsavioDocEventMsg.Type.INSERT);
            eventMsg.setKey(key);
            EventBus.getDefault().post(eventMsg);
        }
    }

    /**
     * 咨询客服：带上模板卡片
     */
    private void goCustomer() {
        // The card carries the title, the heat and collect counts, the cover image and a link. For
        // example, product 15 links to the product URL followed by "?id=15".
        CustomerProductData productData = new CustomerProductData();
        productData.setSendByUser(0);
        productData.setActionText("发送咨询");
        productData.setActionTextColor("#fd3456");
        productData.setTitle(productBean.getTitle());
        productData.setDesc("热度" + productBean.getBroNum() + "  收藏" + productBean.getColNum());
        productData.setPicture(ImgUtils.getCoverImgUrl(this, productBean.getImgUrl()));
        productData.setNote("查看");
        productData.setUrl(SharedUtils.getProductUrl(this) + "?id=" + productBean.getId());
        intent = new Intent(this, CustomerOnlineActivity.class);
        intent.putExtra("productData", productData);
        Jump(intent);
    }

    @Override
    public void onSuccess(Response response, int flag, Object object) {
        super.onSuccess(response, flag, object);
        // A new Message is made for each response, because a Message cannot be sent twice while it
        // is still queued.
        msg = new Message();
        if (response.body() instanceof ProductDetailsBean) {
            msg.what = PRODUCTDETAILS;
        } else if (response.body() instanceof RecordBean) {
            msg.what = RECORD;
            // The record value is read back from the request URL's query, so the handler can tell
            // collect from cancel.
            String record = response.raw().request().url().queryParameter("record");
            msg.arg1 = record != null ? Integer.valueOf(record) : 0;
        }
        msg.obj = response.body();
        handler.sendMessage(msg);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Stops any banner video when the screen leaves the foreground.
        Jzvd.releaseAllVideos();
    }

    @Override
    public void Refresh() {
        getProductDetails(2);
    }

    @Override
    public void onAlbumItem(BannerItemBean bannerItemBean) {
        intent = new Intent(this, AlbumActivity.class);
        intent.putExtra("id", bannerItemBean.getId());
        Jump(intent);
    }

    @Override
    public void onProductItem(ProductBean productBean) {
        intent = new Intent(this, ProductDetailsActivity.class);
        intent.putExtra("id", productBean.getId());
        Jump(intent);
    }

    @Override
    public void onVideoBar(int barType) {
        //视频控制栏显示时隐藏页码
        tvPage.setVisibility(barType == View.VISIBLE ? View.GONE : View.VISIBLE);
    }

    @Override
    public void onOpenVip() {
        Jump(RechargeVipActivity.class);
    }

    @Override
    public void OnItemClick(View view, int pos) {
        // Moving the banner triggers onPageSelected, which then updates the counter and the strip.
        bannerImgs.setCurrentItem(pos);
    }

    @Override
    public void OnItemLongClick(View view, int pos) {

    }
}
