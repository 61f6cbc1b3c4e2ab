/*
 * Shows one product's detail page: it requests the product by the id passed in the intent, then
 * fills the header, the list of detail images, the footer of recommendations, the optional video
 * player and the share data. Every network reply comes back through onSuccess, which wraps the
 * body in a Message and posts it to the handler, so the view updates run on the main thread. The
 * buy path is a chain: a tap sends the purchase-check request, setVipDialog picks an action from
 * the reply code, and goBuy or goVip then acts on the dialog's labels. The activity also switches
 * between portrait and full-screen landscape for the video, and runs the DLNA service from
 * initDatas until onDestroy.
 */
package cn.cytara.activity;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.cytara.adapter.GoodsDetailsAdapter;
import cn.cytara.adapter.GoodsRecommendAdapter;
import cn.cytara.base.activity.BaseActivity;
import cn.cytara.sousuilib.base.BaseApplication;
import cn.cytara.bean.CollectBean;
import cn.cytara.bean.CommonBean;
import cn.cytara.bean.GoodsBean;
import cn.cytara.bean.GoodsDetailsBean;
import cn.cytara.bean.GoodsImagesBean;
import cn.cytara.bean.GoodsIsBuyBean;
import cn.cytara.bean.GoodsOrderBean;
import cn.cytara.bean.ShareBean;
import cn.cytara.dialog.ShareDialog;
import cn.cytara.dialog.VipDialog;
import cn.cytara.listener.ShareListener;
import cn.cytara.utils.BitmapUtils;
import cn.cytara.utils.Contact;
import cn.cytara.utils.GlideRoundTransform;

import com.android.tedcoder.wkvideoplayer.dlna.engine.DLNAContainer;
import com.android.tedcoder.wkvideoplayer.dlna.service.DLNAService;
import com.android.tedcoder.wkvideoplayer.model.Video;
import com.android.tedcoder.wkvideoplayer.model.VideoUrl;
import com.android.tedcoder.wkvideoplayer.util.DensityUtil;
import com.android.tedcoder.wkvideoplayer.view.MediaController;
import com.android.tedcoder.wkvideoplayer.view.SuperVideoPlayer;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.transition.Transition;
import com.bumptech.glide.request.target.CustomTarget;
import com.longtu.base.util.StringUtils;
import com.longtu.base.util.ToastUtils;
import com.longtu.base.view.ScrollGridView;
import com.selredex.activity.R;
import com.selredex.activity.wxapi.WXEntryActivity;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Response;

/**
 * Acts as the VipDialog listener (goBuy, goVip) and as the share listener; setDatas registers it
 * with both dialogs and with WXEntryActivity.
 */
public class GoodsDetailsActivity extends BaseActivity implements VipDialog.VipListener, ShareListener {
    private GoodsDetailsAdapter goodsDetailsAdapter;
    private GoodsRecommendAdapter goodsRecommendAdapter;
    private View headerView, footerView;
    private ImageView ivCover, ivAvatar, ivPlay, ivShare;
    private TextView tvBrowse, tvDown, tvCollect, tvGold, tvVip, tvReleaseTime, tvContent, tvPromotContent;
    private List<GoodsImagesBean> listImages;
    /**
     * Filled only when the product has no detail images, so that the cover can serve as the list's
     * single row.
     */
    private GoodsImagesBean goodsImagesBean;//详情图片
    private ListView lvDetails;
    private ScrollGridView svGoods;
    private TextView tvUserName, tvType, tvAddress, tvDescribe, tvGoCollect, tvGoodsTitle;
    private TextView tvBuy;
    private RelativeLayout rlCustom, rlCollect,rlPromat;
    private LinearLayout llBottom;
    private RelativeLayout rlTop;
    /**
     * Set by the handler from the details reply. Methods that read it later, such as setCollect,
     * goBuy and goDown, use getData() without checking, so they depend on a successful details
     * reply having arrived first.
     */
    private GoodsDetailsBean goodsDetailsBean;//商品详情
    private GoodsIsBuyBean goodsIsBuyBean;
    /**
     * Given bounds in initDatas, because setCompoundDrawables draws a drawable at its own bounds
     * and would show nothing with empty ones.
     */
    private Drawable ico_collect;//收藏图标
    private SuperVideoPlayer videoPlayer;
    /**
     * Read from the "goodsId" extra, which defaults to 0 when it is absent; used in the details,
     * collect, share and order data.
     */
    private int goodsId;//商品的ID
    private CollectBean collectBean;
    /**
     * Built only in setGoods when the product has a video address. The play button reloads this
     * same list.
     */
    private ArrayList<Video> videoArrayList;
    private Message msg;
    private VipDialog vipDialog;
    private CommonBean commonBean;
    private GoodsOrderBean goodsOrderBean; //生成订单实体类
    private FrameLayout flVideo;
    /**
     * Created on the main thread, so it binds to the main looper; onSuccess posts here so that the
     * views are only touched on that thread. A message whose what is not 1, 2 or 3 is ignored.
     */
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1://商品详情
                    goodsDetailsBean = (GoodsDetailsBean) msg.obj;
                    if (goodsDetailsBean != null && goodsDetailsBean.getCode() == 1) {
                        setGoods();
                    }
                    break;
                case 2://收藏
                    collectBean = (CollectBean) msg.obj;
                    if (collectBean != null) {
                        ToastUtils.show(GoodsDetailsActivity.this, collectBean.getMsg());
                        if (collectBean.getCode() == 1) {
                            setCollect();
                        }
                    }
                    break;
                case 3:
                    goodsIsBuyBean = (GoodsIsBuyBean) msg.obj;
                    if (goodsIsBuyBean != null) {
                        setVipDialog();
                    }
                    break;
            }
        }
    };
    private ShareBean shareBean;//分享实体类
    private ShareDialog shareDialog;//分享框的实体类

    /**
     * Acts on the purchase-check reply. Code 1 goes straight to download, 10008 opens login, and
     * the other listed codes fill the shared dialog's title, text and two button labels before
     * showing it. A code not listed here does nothing. The button label set here is what goBuy
     * later compares against, so the strings must stay identical in both places.
     */
    private void setVipDialog() {
        // Reset on every call, because the 10017 and 10029 branches hide the recharge button (8 is
        // View.GONE) and the same dialog instance is reused.
        vipDialog.setVipVisibility(View.VISIBLE);
        switch (goodsIsBuyBean.getCode()) {
            case 1:
                goDown();
                break;
            case 10008:
                Jump(LoginActivity.class);
                break;
            case 10015:
                vipDialog.setTvTitle("非会员用户");
                vipDialog.setTvContent("充值会员，全网无限免费使用");
                vipDialog.setTvGoodsBuy("购买模板");
                vipDialog.setTvVipRecharge("充值会员");
                vipDialog.show();
                break;
            case 10018:
                vipDialog.setTvTitle("会员到期提醒");
                vipDialog.setTvContent("您的会员将于" + goodsIsBuyBean.getData() + "天后到期");
                vipDialog.setTvGoodsBuy("应用模板");
                vipDialog.setTvVipRecharge("续费会员");
                vipDialog.show();
                break;
            case 10017://今日下载次数已用完
                // Safe to read the login data here, because the buy request is only sent when
                // Contact.userLoginBean is non-null. vipType 1 and 2 get quota texts, and any
                // other type gets the busy message with only a confirm button.
                if (Contact.userLoginBean.getData().getVipType() == 1) {
                    vipDialog.setTvContent("今日6次下载已使用完毕");
                    vipDialog.setTvGoodsBuy("购买模板");
                } else if (Contact.userLoginBean.getData().getVipType() == 2) {
                    vipDialog.setTvContent("今日10次下载已使用完毕");
                    vipDialog.setTvGoodsBuy("购买模板");
                } else {
                    vipDialog.setTvContent("服务器繁忙，请等待");
                    vipDialog.setTvGoodsBuy("确认");
                    vipDialog.setVipVisibility(8);
                }
                vipDialog.setTvTitle("会员用户提醒");
                vipDialog.setTvVipRecharge("升级会员");
                vipDialog.show();
                break;
            case 10029://未知错误
                vipDialog.setTvContent("服务器繁忙，请等待");
                vipDialog.setTvGoodsBuy("确认");
                vipDialog.setVipVisibility(8);
                vipDialog.setTvTitle("会员用户提醒");
                vipDialog.show();
                break;
        }
    }

    /**
     * Marks the product as collected in the cached bean as well as on screen, and disables the
     * button so that it cannot send a second collect request.
     */
    private void setCollect() {
        goodsDetailsBean.getData().setCollect(true);
        tvGoCollect.setText("已收藏");
        tvGoCollect.setCompoundDrawables(ico_collect, null, null, null);
        rlCollect.setEnabled(false);
    }

    /**
     * Renders the whole details reply; the handler calls it only when the code is 1. Refresh calls
     * it again, so each part overwrites its view rather than adding to it. It writes into
     * shareBean, so setDatas must have created that bean before a details reply is handled.
     */
    private void setGoods() {
        // With a video address present, the player is loaded with a single 720P source and the
        // play button is hidden; without one, the whole video frame is removed.
        if (!StringUtils.isEmpty(goodsDetailsBean.getData().getGoodsInfo().getVideoAddress())) {
            ivPlay.setVisibility(View.GONE);
            videoPlayer.setAutoHideController(true);
            Video video = new Video();
            VideoUrl videoUrl1 = new VideoUrl();
            videoUrl1.setFormatName("720P");
            videoUrl1.setFormatUrl(goodsDetailsBean.getData().getGoodsInfo().getVideoAddress().trim());
            ArrayList<VideoUrl> arrayList1 = new ArrayList<>();
            arrayList1.add(videoUrl1);
            video.setVideoUrl(arrayList1);
            videoArrayList = new ArrayList<>();
            videoArrayList.add(video);
            videoPlayer.loadMultipleVideo(videoArrayList, 0, 0, 0);

            flVideo.setVisibility(View.VISIBLE);
        } else {
            flVideo.setVisibility(View.GONE);
        }

        // First tries the cover with the configured middle-size suffix. If that fails, it retries
        // with a second URL built from the base image URL and the image name (960 wide, cropped to
        // 540 high, which is 16:9).
        if (!StringUtils.isEmpty(goodsDetailsBean.getData().getCover())) {
            //加载缩略图
            Glide.with(this).asBitmap().load(goodsDetailsBean.getData().getCover() + Contact.baseBean.getData().getMiddleImgSuffix()).placeholder(R.mipmap.ico_defalut_bg).error(R.mipmap.ico_defalut_bg).into(new CustomTarget<Bitmap>() {
                        @Override
                        public void onLoadCleared(Drawable placeholder) {
                        }


                        @Override
                        public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                            if (resource != null) {
                                try {
                                    // Crops the bitmap to a 16:9 rectangle to match the cover
                                    // view's size. If the crop throws, the view keeps the
                                    // placeholder.
                                    ivCover.setImageBitmap(BitmapUtils.ImageCropWithRect(resource, 16, 9));
                                } catch (Exception e) {

                                }
                            }
                        }

                        @Override
                        public void onLoadFailed(Drawable errorDrawable) {
                            Glide.with(GoodsDetailsActivity.this).asBitmap()
                                    .load(Contact.baseBean.getData().getBaseImagesUrl() + Contact.getImgUrlName(goodsDetailsBean.getData().getCover()) + "?imageMogr2/thumbnail/960x/crop/x540")
                                    .placeholder(com.selredex.activity.R.mipmap.ico_defalut_bg)
                                    .error(com.selredex.activity.R.mipmap.ico_defalut_bg)
                                    .into(new CustomTarget<Bitmap>() {
                                        @Override
                                        public void onLoadCleared(Drawable placeholder) {
                                        }


                                        @Override
                                        public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                                            if (resource != null) {
                                                ivCover.setImageBitmap(BitmapUtils.ImageCropWithRect(resource, 16, 9));
                                            }
                                        }
                                    });
                        }
                    });
        }
        if (!StringUtils.isEmpty(goodsDetailsBean.getData().getTitle())) {
            tvGoodsTitle.setText(goodsDetailsBean.getData().getTitle());
        }
        if (!StringUtils.isEmpty(goodsDetailsBean.getData().getCreateTime())) {
            // Keeps only the first ten characters of the creation time after the date label.
            tvReleaseTime.setText("日期：" + goodsDetailsBean.getData().getCreateTime().substring(0, 10));
        }
        if (goodsDetailsBean.getData().getVip() == 1) {
            tvVip.setVisibility(View.VISIBLE);
        } else {
            tvVip.setVisibility(View.GONE);
        }
        // Gold is shown divided by ten as a decimal, e.g. gold 55 shows "¥5.5". Zero or negative
        // gold shows the free text, which depends on the vip flag.
        if (goodsDetailsBean.getData().getGold() > 0) {
            tvGold.setText("¥" + goodsDetailsBean.getData().getGold() / 10.0);
        } else {
            if (goodsDetailsBean.getData().getVip() == 1) {
                tvGold.setText("会员免费");
            } else {
                tvGold.setText("免费");
            }

        }

        // Cleared first because everything below appends, and a refresh would otherwise repeat the
        // tags.
        tvContent.setText("");

        // Builds a tag line. Category parent 9 shows the mold, while others show the lower-cased
        // format. Then come the upper-cased size, the page count and the scale, e.g. format "PPT",
        // size "a4", 20 pages, scale "16:9" gives "#ppt  #A4  #20页  #16:9".
        if (goodsDetailsBean.getData().getCategory().getParent_id() == 9) {//视频
            if (!StringUtils.isEmpty(goodsDetailsBean.getData().getGoodsInfo().getGoodsMold())) {
                tvContent.append("#" + goodsDetailsBean.getData().getGoodsInfo().getGoodsMold() + "  ");
            }
        } else {
            if (!StringUtils.isEmpty(goodsDetailsBean.getData().getGoodsInfo().getGoodsFormat())) {
                tvContent.append("#" + goodsDetailsBean.getData().getGoodsInfo().getGoodsFormat().toLowerCase() + "  ");
            }
        }
        if (!StringUtils.isEmpty(goodsDetailsBean.getData().getGoodsInfo().getGoodsSize())) {
            tvContent.append("#" + goodsDetailsBean.getData().getGoodsInfo().getGoodsSize().toUpperCase() + "  ");
        }

        // Always appended, even when the other fields are empty, so the tag line is never blank.
        tvContent.append("#" + goodsDetailsBean.getData().getGoodsInfo().getPageNum() + "页  ");

        if (!StringUtils.isEmpty(goodsDetailsBean.getData().getGoodsInfo().getGoodsScale())) {
            tvContent.append("#" + goodsDetailsBean.getData().getGoodsInfo().getGoodsScale());
        }

        //用户信息
        if (!StringUtils.isEmpty(goodsDetailsBean.getData().getUser().getAvatar())) {
            Glide.with(this).load(goodsDetailsBean.getData().getUser().getAvatar())
                    .placeholder(R.mipmap.ico_defalut_avatar)
                    .error(R.mipmap.ico_defalut_avatar)
                    .transform(new GlideRoundTransform(this, 100))
                    .into(ivAvatar);
        } else {
            ivAvatar.setImageResource(R.mipmap.ico_defalut_avatar);
        }
        if (!StringUtils.isEmpty(goodsDetailsBean.getData().getUser().getName())) {
            tvUserName.setText(goodsDetailsBean.getData().getUser().getName());
        }
        if (!StringUtils.isEmpty(goodsDetailsBean.getData().getUser().getAddress())) {
            tvAddress.setText(goodsDetailsBean.getData().getUser().getAddress());
        }
        if (!StringUtils.isEmpty(goodsDetailsBean.getData().getGoodsInfo().getDescribe())) {
            tvDescribe.setText(goodsDetailsBean.getData().getGoodsInfo().getDescribe());
        } else {
            tvDescribe.setVisibility(View.GONE);
        }
        // Any exception in this block stops the remaining collect, count and user-type updates,
        // but the image lists and share data below are still built.
        try {
            if (goodsDetailsBean.getData().isCollect()) {
                tvGoCollect.setText("已收藏");
                tvGoCollect.setCompoundDrawables(ico_collect, null, null, null);
                rlCollect.setEnabled(false);
            }
            tvBrowse.setText(goodsDetailsBean.getData().getBrowseNum() + "");//浏览量
            tvCollect.setText(goodsDetailsBean.getData().getCollectNum() + "");//收藏量
            tvDown.setText(goodsDetailsBean.getData().getDownNum() + "");//下载量
            // Only "FRIM" gives the company label; "PERSON" and any other value give the personal
            // label.
            if (goodsDetailsBean.getData().getUser().getUserType().equals("PERSON")) {//个人
                tvType.setText("个人认证");
            } else if (goodsDetailsBean.getData().getUser().getUserType().equals("FRIM")) {//企业
                tvType.setText("企业认证");
            } else {
                tvType.setText("个人认证");
            }
        } catch (Exception e) {

        }


        //详情与同类推荐列表
        listImages = new ArrayList<>();
        // When the image list is null or empty, one row holding the cover is shown, so the list
        // always has at least one item.
        if (goodsDetailsBean.getData().getGoodsImages() != null && goodsDetailsBean.getData().getGoodsImages().size() > 0) {
            listImages.addAll(goodsDetailsBean.getData().getGoodsImages());
        } else {
            goodsImagesBean = new GoodsImagesBean();
            goodsImagesBean.setImageAddress(goodsDetailsBean.getData().getCover());
            listImages.add(goodsImagesBean);
        }

        goodsDetailsAdapter = new GoodsDetailsAdapter(listImages);
        lvDetails.setAdapter(goodsDetailsAdapter);

        // The recommendation list is also read by index in the grid's click listener, so the
        // adapter and the listener must share the same list order.
        goodsRecommendAdapter = new GoodsRecommendAdapter(goodsDetailsBean.getRecommends());
        if (goodsDetailsBean.getData().getCategory().getParent_id() == 9) {
            goodsRecommendAdapter.setIsPPT(true);
        }
        svGoods.setAdapter(goodsRecommendAdapter);

        // Takes the title and tags from the views just filled, so it must stay after the tag line
        // is built.
        shareBean.title = tvGoodsTitle.getText().toString();
        shareBean.SUMMARY = "关注示例公众号，海量模板免费获取！" + tvContent.getText().toString();
        shareBean.IMAGE_URL = Contact.baseBean.getData().getBaseImagesUrl() + Contact.getImgUrlName(goodsDetailsBean.getData().getCover()) + "?imageMogr2/thumbnail/800x/gravity/North/crop/450x450";
        // The share link carries the app name as its source, plus the goods id and the parent
        // category id.
        shareBean.url = "http://m.shop.example/goods/details?source=" + getResources().getString(cn.sousuilib.R.string.app_name) + "QQ&id=" + goodsId + "&categoryId=" + goodsDetailsBean.getData().getCategory().getParent_id();

    }

    @Override
    public void onClick(View view) {
        // Every clickable view registered in setListener is handled here by its id.
        switch (view.getId()) {
            case R.id.ivShare://分享按钮,分享给朋友QQ
                // shareBean only holds product data after setGoods has run; before that its fields
                // are unset.
                shareDialog.setShare(shareBean);
                if (shareDialog != null) {
                    shareDialog.show();//显示
                }
                break;
            case R.id.ivPlay://播放按钮
                // After onCloseVideo shows the play button again, this reloads the same video list
                // with the controller kept visible.
                ivPlay.setVisibility(View.GONE);
                videoPlayer.setVisibility(View.VISIBLE);
                videoPlayer.setAutoHideController(false);
                videoPlayer.loadMultipleVideo(videoArrayList, 0, 0, 0);
                break;
            case R.id.rlCustom:
                try {
                    // Used when there are no details or no online contact number, so the chat
                    // intent always has a value.
                    String qq = "100000000";
                    if (goodsDetailsBean != null && !StringUtils.isEmpty(goodsDetailsBean.getData().getUser().getOnlineQQ())) {
                        qq = goodsDetailsBean.getData().getUser().getOnlineQQ();
                    }
                    String url = "mqqwpa://im/chat?chat_type=wpa&uin=" + qq;
                    // Opens a chat through a custom URI scheme. If no app handles it, the thrown
                    // exception is caught and the tap does nothing.
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                } catch (Exception e) {

                }
                break;
            case R.id.rlCollect:
                // A null login record means no user is logged in; it shows a toast and opens login
                // instead of sending the request.
                if (Contact.userLoginBean == null) {
                    ToastUtils.show(this, "请先登录");
                    Jump(LoginActivity.class);
                } else {
                    //点击收藏
                    Call<CollectBean> call = apiAskService.goodsCollect(Contact.baseBean.getData().getAppKey(), goodsId, getResources().getString(cn.sousuilib.R.string.app_name) + "AndroidQQ");
                    // The reply arrives in onSuccess as a CollectBean and is handled by handler
                    // case 2.
                    sendParams(call, 1);
                }
                break;
            case R.id.tvBuy://购买商品
                if (Contact.userLoginBean == null) {
                    ToastUtils.show(this, "请先登录");
                    Jump(LoginActivity.class);
                } else {
                    // Sends only the app key. The reply comes back as a GoodsIsBuyBean and is
                    // handled through handler case 3 and setVipDialog.
                    Call<GoodsIsBuyBean> callbuy = apiAskService.goodsIsBuy(Contact.baseBean.getData().getAppKey());
                    sendParams(callbuy, 1);
                }
                break;
            case R.id.rlPromat:
                // The promotion row opens membership recharge directly, with no login check.
                Jump(RechargeVipActivity.class);
                break;
        }
    }

    @Override
    public void setContentView() {
        setContentView(R.layout.activity_goods_details);
    }

    @Override
    public void initViews() {
        // Header and footer are inflated separately and their views looked up before they are
        // attached to the list, so they scroll together with the detail images.
        lvDetails = (ListView) findViewById(R.id.lvDetails);

        headerView = getLayoutInflater().inflate(R.layout.goods_header, null);
        ivCover = (ImageView) headerView.findViewById(R.id.ivCover);
        ivAvatar = (ImageView) headerView.findViewById(R.id.ivAvatar);

        tvBrowse = (TextView) headerView.findViewById(R.id.tvBrowse);
        tvDown = (TextView) headerView.findViewById(R.id.tvDown);
        tvCollect = (TextView) headerView.findViewById(R.id.tvCollect);
        tvUserName = (TextView) headerView.findViewById(R.id.tvUserName);
        tvType = (TextView) headerView.findViewById(R.id.tvType);
        tvAddress = (TextView) headerView.findViewById(R.id.tvAddress);
        tvGoodsTitle = (TextView) headerView.findViewById(R.id.tvGoodsTitle);
        tvGold = (TextView) headerView.findViewById(R.id.tvGold);
        tvVip = (TextView) headerView.findViewById(R.id.tvVip);
        tvReleaseTime = (TextView) headerView.findViewById(R.id.tvReleaseTime);
        tvContent = (TextView) headerView.findViewById(R.id.tvContent);
        tvPromotContent = (TextView) headerView.findViewById(R.id.tvPromotContent);
        rlPromat = (RelativeLayout)headerView.findViewById(R.id.rlPromat);

        footerView = getLayoutInflater().inflate(R.layout.goods_footer, null);
        tvDescribe = (TextView) footerView.findViewById(R.id.tvDescribe);
        svGoods = (ScrollGridView) footerView.findViewById(R.id.svGoods);

        rlCustom = (RelativeLayout) findViewById(R.id.rlCustom);
        rlCollect = (RelativeLayout) findViewById(R.id.rlCollect);

        tvGoCollect = (TextView) findViewById(R.id.tvGoCollect);
        tvBuy = (TextView) findViewById(R.id.tvBuy);

        videoPlayer = (SuperVideoPlayer) findViewById(R.id.videoPlayer);
        ivPlay = (ImageView) findViewById(R.id.ivPlay);

        flVideo = (FrameLayout) findViewById(R.id.flVideo);

        rlTop = (RelativeLayout) findViewById(R.id.rlTop);
        llBottom = (LinearLayout) findViewById(R.id.llBottom);
        ivShare = (ImageView) findViewById(R.id.ivShare);

        // Header and footer are attached here, before setGoods sets an adapter on the list.
        lvDetails.addHeaderView(headerView);
        lvDetails.addFooterView(footerView);
    }

    @Override
    public void initDatas() {
        // getDetails below uses this id, so it must be read first.
        goodsId = getIntent().getIntExtra("goodsId", 0);
        includeHeader.setTitle("商品详情");
        getDetails();
        // The cover is sized to the screen width minus 1/25 of it, at 16:9. E.g. width 1080 gives
        // 1080 - 43 = 1037 wide and 1037 * 9 / 16 = 583 high.
        ViewGroup.LayoutParams params = ivCover.getLayoutParams();
        params.width = BaseApplication.width - BaseApplication.width / 25;
        params.height = params.width * 9 / 16;

        // 播放器高度按屏幕宽度的16:9设置
        float width = DensityUtil.getWidthInPx(this);
        // The player gets the full width at 16:9, e.g. 1080 px wide gives 607.5, stored as 607.
        float height = width * 9 / 16;
        videoPlayer.getLayoutParams().height = (int) height;
        videoPlayer.getLayoutParams().width = (int) width;
        videoPlayer.setVideoPlayCallback(mVideoPlayCallback);

        // getMinimumWidth and getMinimumHeight give the drawable's natural size, so the bounds
        // keep the icon at that size.
        ico_collect = getResources().getDrawable(R.mipmap.ico_collect_small_p);
        ico_collect.setBounds(0, 0, ico_collect.getMinimumWidth(), ico_collect.getMinimumHeight());

        // Paired with stopDLNAService in onDestroy.
        startDLNAService();
    }

    //获取商品详情
    private void getDetails() {
        // The app name plus a fixed suffix is sent as the source. The reply is handled by handler
        // case 1.
        Call<GoodsDetailsBean> call = apiAskService.goodsDetails(Contact.baseBean.getData().getAppKey(), goodsId, getResources().getString(cn.sousuilib.R.string.app_name) + "QQ");
        sendParams(call, 2);
    }

    @Override
    public void setDatas() {
        // The dialog is created once and reused; setVipDialog rewrites its texts before each show.
        vipDialog = new VipDialog(this);
        vipDialog.setVipListener(this);
        shareBean = new ShareBean();
        shareDialog = new ShareDialog(this, R.style.loadingDialog);
        shareDialog.setListener(this);
        // Registers this activity through a static setter on WXEntryActivity, so that class holds
        // a reference to it.
        WXEntryActivity.setListener(this);
    }

    @Override
    public void setListener() {
        rlCustom.setOnClickListener(this);
        rlCollect.setOnClickListener(this);
        tvBuy.setOnClickListener(this);
        ivPlay.setOnClickListener(this);
        ivShare.setOnClickListener(this);
        rlPromat.setOnClickListener(this);
        // A tapped recommendation opens a new copy of this activity for that product's id, stacked
        // on top of the current one.
        svGoods.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                intent = new Intent(GoodsDetailsActivity.this, GoodsDetailsActivity.class);
                intent.putExtra("goodsId", goodsDetailsBean.getRecommends().get(position).getId());
                Jump(intent);
            }
        });
    }

    @Override
    public void ResumeDatas() {
        // Resumes the player when the page comes back; onPause pauses it.
        if (videoPlayer != null) {
            videoPlayer.goOnPlay();
        }
    }

    //多个接口共用一个回调
    @Override
    public void onSuccess(Response response, int loading) {
        // All three requests share this callback, so the reply is told apart only by the runtime
        // type of its body.
        super.onSuccess(response, loading);
        msg = new Message();
        // A body of any other type leaves what at 0, which the handler ignores.
        if (response.body() instanceof GoodsDetailsBean) {//详情的
            msg.what = 1;
        } else if (response.body() instanceof CollectBean) {//收藏的
            msg.what = 2;
        } else if (response.body() instanceof GoodsIsBuyBean) {//购买
            msg.what = 3;
        }
        // The body is posted as is, including null; the handler checks for null before use.
        msg.obj = response.body();
        handler.sendMessage(msg);
    }

    @Override
    public void Refresh() {
        // Re-requests the details; setGoods then rebuilds the views from the new reply.
        getDetails();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Pauses playback whenever the page leaves the foreground.
        videoPlayer.pausePlay(true);
    }


    /**
     * 设置屏幕为竖屏
     */
    private void resetPageToPortrait() {
        // Acts only when landscape was requested, so calling it in portrait changes nothing. It
        // also shrinks the player's controller.
        if (getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            videoPlayer.setPageType(MediaController.PageType.SHRINK);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        stopDLNAService();
    }

    //投屏功能相关方法
    private void startDLNAService() {
        // Clears the container before starting the service.
        DLNAContainer.getInstance().clear();
        Intent intent = new Intent(getApplicationContext(), DLNAService.class);
        startService(intent);
    }

    private void stopDLNAService() {
        Intent intent = new Intent(getApplicationContext(), DLNAService.class);
        stopService(intent);
    }

    /**
     * Player callbacks. Closing restores the play button, and the switch button toggles the
     * requested orientation, which in turn triggers onConfigurationChanged.
     */
    private SuperVideoPlayer.VideoPlayCallbackImpl mVideoPlayCallback = new SuperVideoPlayer.VideoPlayCallbackImpl() {
        @Override
        public void onCloseVideo() {
            // Closes the player, shows the play button and hides the player so a tap can start
            // playback again; a landscape page is returned to portrait.
            videoPlayer.close();
            ivPlay.setVisibility(View.VISIBLE);
            videoPlayer.setVisibility(View.GONE);
            resetPageToPortrait();

        }

        @Override
        public void onSwitchPageType() {//切换横竖屏
            // Toggles the orientation by what was last requested, not by the device's current
            // orientation.
            if (getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                videoPlayer.setPageType(MediaController.PageType.SHRINK);
            } else {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                videoPlayer.setPageType(MediaController.PageType.EXPAND);
            }
        }


        @Override
        public void onPlayFinish() {

        }
    };

    @Override
    public void onSuccess() {
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {//切换横竖屏
        super.onConfigurationChanged(newConfig);
        if (videoPlayer != null) {
            // Landscape hides the status bar, the top bar and the bottom bar, and stretches the
            // player over the whole window. fullbool records this for the back key.
            if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,// 把状态栏设置为全屏
                        WindowManager.LayoutParams.FLAG_FULLSCREEN);
                this.getWindow().getDecorView().invalidate();
                // The measured width goes to the player's width and the measured height to its
                // height, so the player fills the rotated screen.
                float height = DensityUtil.getWidthInPx(this);
                float width = DensityUtil.getHeightInPx(this);
                videoPlayer.getLayoutParams().height = (int) width;
                videoPlayer.getLayoutParams().width = (int) height;
                llBottom.setVisibility(View.GONE);
                rlTop.setVisibility(View.GONE);
                fullbool = true;
            } else if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                // Portrait clears the full-screen flags, shows the bars again and restores the
                // 16:9 player size used in initDatas.
                WindowManager.LayoutParams attrs = getWindow().getAttributes();
                attrs.flags &= (~WindowManager.LayoutParams.FLAG_FULLSCREEN);
                getWindow().setAttributes(attrs);
                getWindow().clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
                float width = DensityUtil.getWidthInPx(this);
                float height = width * 9 / 16;
                rlTop.setVisibility(View.VISIBLE);
                llBottom.setVisibility(View.VISIBLE);
                videoPlayer.getLayoutParams().height = (int) height;
                videoPlayer.getLayoutParams().width = (int) width;
                fullbool = false;
            }
        }
    }

    /**
     * True only while the landscape layout is shown; onKeyDown reads it.
     */
    private boolean fullbool = false;

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {//点击返回键
        // Only the first back event is handled, so a held key that repeats does not finish the
        // page.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            // In full screen, back returns to portrait instead of closing the page.
            if (fullbool) {
                resetPageToPortrait();
            } else {
                finish();
            }
            // The back event is consumed here; a false return does not pass it on to the default
            // handling.
            return false;
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void goBuy() {//购买或应用模板
        // Acts on the button label set by setVipDialog. A purchase needs gold of at least 10,
        // which is 1 after the divide-by-ten price; below that it opens VipWarnActivity. "确认" does
        // nothing but close the dialog, and "应用模板" downloads.
        if (vipDialog.getTvGoodsBuy().equals("购买模板")) {
            //判断够不够金币
            if (goodsDetailsBean.getData().getGold() >= 10) {//购买商品
                //跳转到订单页面，订单数据是手动生成的
                goodsOrderBean = new GoodsOrderBean();
                goodsOrderBean.setSellerId(goodsDetailsBean.getData().getUserId());
                goodsOrderBean.setType(0);
                goodsOrderBean.setGoodsId(goodsId);
                goodsOrderBean.setTitle(goodsDetailsBean.getData().getTitle());
                goodsOrderBean.setCover(goodsDetailsBean.getData().getCover());//封面
                // The price is gold divided by ten, e.g. gold 50 gives a price of 5.
                goodsOrderBean.setPrice(goodsDetailsBean.getData().getGold() / 10);//价格
                intent = new Intent(this, OrderActivity.class);
                intent.putExtra("goodsOrder", goodsOrderBean);
                Jump(intent);
            } else {
                Jump(VipWarnActivity.class);

            }
        } else if (vipDialog.getTvGoodsBuy().equals("确认")) {

        } else if (vipDialog.getTvGoodsBuy().equals("应用模板")) {
            goDown();
        }

        // The dialog is dismissed whichever branch ran.
        if (vipDialog != null && vipDialog.isShowing()) {
            vipDialog.dismiss();
        }
    }

    private void goDown() {//下载文档
        // Builds the same order data as the purchase branch and opens it in the web page activity,
        // together with a fixed download page address.
        intent = new Intent(this, WebH5PayActivity.class);
        intent.putExtra("title", "商品下载");
        //手动生成订单数据
        goodsOrderBean = new GoodsOrderBean();
        goodsOrderBean.setSellerId(goodsDetailsBean.getData().getUserId());
        goodsOrderBean.setType(0);
        goodsOrderBean.setGoodsId(goodsId);
        goodsOrderBean.setTitle(goodsDetailsBean.getData().getTitle());
        goodsOrderBean.setCover(goodsDetailsBean.getData().getCover());//封面
        goodsOrderBean.setPrice(goodsDetailsBean.getData().getGold() / 10);//价格
        intent.putExtra("goodsOrder", goodsOrderBean);
        intent.putExtra("url", "http://api.download.example/store/down.html");
        Jump(intent);
    }

    @Override
    public void goVip() {//开通会员
        // Opens membership recharge and then closes the dialog.
        Jump(RechargeVipActivity.class);
        if (vipDialog != null && vipDialog.isShowing()) {
            vipDialog.dismiss();
        }

    }
}
