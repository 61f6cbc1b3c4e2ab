/*
 * Declares the server's HTTP endpoints as a Retrofit interface. Each method maps to one GET or
 * POST path relative to the base URL, and returns a Call that the caller must execute or enqueue
 * to get the response parsed into the named bean. Methods marked FormUrlEncoded send their
 * arguments as form fields in the request body; the others put them in the query string or the
 * path. FieldMap and QueryMap parameters let a caller send any set of named values without a
 * matching method signature.
 */
package cn.cytara.sousuilib.api;

import cn.cytara.sousuilib.bean.AppVersionBean;
import cn.cytara.sousuilib.bean.ApplyBean;
import cn.cytara.sousuilib.bean.BannerGoodsListsBean;
import cn.cytara.sousuilib.bean.BannerItemListsBean;
import cn.cytara.sousuilib.bean.BannerItemsBean;
import cn.cytara.sousuilib.bean.BrowseListsBean;
import cn.cytara.sousuilib.bean.CategoryAllBean;
import cn.cytara.sousuilib.bean.CollectListsBean;
import cn.cytara.sousuilib.bean.CommonBean;
import cn.cytara.sousuilib.bean.CouponListsBean;
import cn.cytara.sousuilib.bean.CourseCommentListsBean;
import cn.cytara.sousuilib.bean.CourseDetailsBean;
import cn.cytara.sousuilib.bean.CourseListsBean;
import cn.cytara.sousuilib.bean.CreateOrderBean;
import cn.cytara.sousuilib.bean.ForgetBean;
import cn.cytara.sousuilib.bean.GoodsColorsBean;
import cn.cytara.sousuilib.bean.GoodsDetailsUseBean;
import cn.cytara.sousuilib.bean.GoodsIdBean;
import cn.cytara.sousuilib.bean.GoodsListsBean;
import cn.cytara.sousuilib.bean.HomeSelectedBean;
import cn.cytara.sousuilib.bean.OrderBannerItemGoodsListsBean;
import cn.cytara.sousuilib.bean.OrderCancelBean;
import cn.cytara.sousuilib.bean.OrderListsBean;
import cn.cytara.sousuilib.bean.OrderPayBean;
import cn.cytara.sousuilib.bean.OrderStatusBean;
import cn.cytara.sousuilib.bean.ServiceBean;
import cn.cytara.sousuilib.bean.ShareBean;
import cn.cytara.sousuilib.bean.UserCancelCollectBean;
import cn.cytara.sousuilib.bean.UserCollectBean;
import cn.cytara.sousuilib.bean.UserCommentBean;
import cn.cytara.sousuilib.bean.UserDownBean;
import cn.cytara.sousuilib.bean.UserFeedbackBean;
import cn.cytara.sousuilib.bean.UserLoginBean;
import cn.cytara.sousuilib.bean.UserStartBean;
import cn.cytara.sousuilib.bean.VipListsBean;

import java.util.Map;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Query;
import retrofit2.http.QueryMap;

/**
 * Retrofit builds the implementation at run time from these annotations, so each path and
 * parameter name must match what the server expects exactly.
 */
public interface ApiAskService {

    //更新信息
    @GET("v1/version")
    Call<AppVersionBean> version(@Query("package") String packageName);

    /**
     * Unlike version above, this path has no v1 prefix, and the argument named token goes out as
     * the query parameter tag.
     */
    @GET("app/version")
    Call<ServiceBean> appVersion(@Query("tag") String token);

    //登陆
    @FormUrlEncoded
    @POST("v1/user/{name}/login")
    Call<UserLoginBean> userLogin(@Path("name") String name, @FieldMap Map<String, String> map);

    //获取验证码
    @GET("v1/user/send/sms")
    Call<CommonBean> sendSms(@Query("mobile") String mobile);

    //忘记密码
    @FormUrlEncoded
    @POST("v1/user/forget")
    Call<ForgetBean> userForget(@FieldMap Map<String, String> map);

    //注册
    @FormUrlEncoded
    @POST("v1/user/resiger")
    Call<CommonBean> userResiger(@FieldMap Map<String, String> map);

    //退出
    @GET("v1/user/signOut")
    Call<CommonBean> signOut();

    //提现
    @POST("v1/user/withdraw")
    Call<CommonBean> userWithdraw();

    //绑定手机号
    @FormUrlEncoded
    @POST("v1/user/binding/mobile")
    Call<CommonBean> bindingMobile(@Field("mobile") String mobile);

    //首页选中的数据
    @GET("v1/selected/app/home")
    Call<HomeSelectedBean> selected(@Query("key") String key);

    /**
     * type is an Integer, so passing null makes Retrofit leave the type parameter out of the
     * query.
     */
    @GET("v1/vip/lists")
    Call<VipListsBean> vipLists(@Query("type") Integer type);

    /**
     * The title goes in the query string, which Retrofit URL-encodes, so spaces and non-ASCII text
     * are safe to pass.
     */
    @GET("v1/sync/goodsId")
    Call<GoodsIdBean> goodsId(@Query("title") String title);

    /**
     * Sends the id as a form field in a POST body, whereas courseStu and courseCommentLists below
     * send their id in the query string.
     */
    @FormUrlEncoded
    @POST("v1/course/details")
    Call<CourseDetailsBean> courseDetails(@Field("id") Integer id);

    @GET("v1/course/stu/num")
    Call<CommonBean> courseStu(@Query("id") Integer id);

    @GET("v1/course/comment/lists")
    Call<CourseCommentListsBean> courseCommentLists(@Query("id") Integer id);

    /**
     * No filter or paging values are sent; the response depends only on the server.
     */
    @GET("v1/course/lists")
    Call<CourseListsBean> courseLists();

    //首页
    @GET("v1/banner/lists")
    Call<BannerItemsBean> banners(@Query("key") String key, @QueryMap Map<String, String> map);

    //首页
    @GET("v1/banner/lists")
    Call<BannerItemListsBean> bannerLists(@Query("key") String key, @QueryMap Map<String, String> map);

    //横幅商品列表
    @GET("v1/banner/goods/lists")
    Call<BannerGoodsListsBean> bannerGoodsLists(@Query("key") String key, @Query("bannerItemId") Integer id);

    //用户保存分享
    @FormUrlEncoded
    @POST("v1/user/share")
    Call<ShareBean> share(@FieldMap Map<String, String> map);

    //商品详情
    @FormUrlEncoded
    @POST("v1/goods/details")
    Call<GoodsDetailsUseBean> goodsDetails(@Field("id") Integer id);

    //获取所有分类
    @GET("v1/category/item/lists")
    Call<CategoryAllBean> categoryAll();

    /**
     * The comment fields travel as form fields; the caller builds the map with the names the
     * server reads.
     */
    @FormUrlEncoded
    @POST("v1/user/comment")
    Call<UserCommentBean> userComment(@FieldMap Map<String, String> map);

    /**
     * Collecting and cancelling a collect both post a form map, so the caller must supply whatever
     * keys identify the item.
     */
    @FormUrlEncoded
    @POST("v1/user/collect")
    Call<UserCollectBean> userCollect(@FieldMap Map<String, String> map);

    //用户取消收藏
    @FormUrlEncoded
    @POST("v1/user/cancel/collect")
    Call<UserCancelCollectBean> userCancelCollect(@FieldMap Map<String, String> map);

    /**
     * Both list calls below use POST with filters as form fields rather than query parameters.
     */
    @FormUrlEncoded
    @POST("v1/user/collects")
    Call<CollectListsBean> collectLists(@FieldMap Map<String, String> map);

    @FormUrlEncoded
    @POST("v1/user/browses")
    Call<BrowseListsBean> browseLists(@FieldMap Map<String, String> map);

    /**
     * Sends its map entries as form fields in a POST body, like the other user calls around it.
     */
    @FormUrlEncoded
    @POST("v1/user/down")
    Call<UserDownBean> userDown(@FieldMap Map<String, String> map);

    //提交商品的申请
    @POST("v1/goods/apply")
    Call<ApplyBean> goodsApply();


    /**
     * Each map entry becomes one query parameter; Retrofit rejects a null key or value in the map,
     * so callers must drop empty filters first.
     */
    @GET("v1/goods/lists")
    Call<GoodsListsBean> goodsLists(@QueryMap Map<String, String> map);

    //用户反馈提交
    @FormUrlEncoded
    @POST("v1/user/feedback")
    Call<UserFeedbackBean> userFeedback(@FieldMap Map<String, String> map);



    /**
     * Takes no parameters, so each call returns the same list for the current session.
     */
    @GET("v1/goods/colors")
    Call<GoodsColorsBean> goodsColors();


    /**
     * Form map post, like the other user calls above; the response comes back as UserStartBean.
     */
    @FormUrlEncoded
    @POST("v1/user/start")
    Call<UserStartBean> userStart(@FieldMap Map<String, String> map);


    /**
     * The order fields come from the caller's map; the response type is shared with orderDetails
     * below.
     */
    @FormUrlEncoded
    @POST("v1/order/create")
    Call<CreateOrderBean> createOrder(@FieldMap Map<String, String> map);

    /**
     * Payment parameters for an order go as form fields in a map the caller builds.
     */
    @FormUrlEncoded
    @POST("v1/order/pay")
    Call<OrderPayBean> orderPay(@FieldMap Map<String, String> parmas);

    /**
     * Cancels an order by id, sent as a form field.
     */
    @FormUrlEncoded
    @POST("v1/order/cancel")
    Call<OrderCancelBean> cancelOrder(@Field("id") Integer id);

    /**
     * Posts its filters as form fields rather than query parameters, like collectLists and
     * browseLists.
     */
    @FormUrlEncoded
    @POST("v1/user/order/lists")
    Call<OrderListsBean> orderLists(@FieldMap Map<String, String> map);

    /**
     * Also a form map post; the result is parsed into OrderBannerItemGoodsListsBean.
     */
    @FormUrlEncoded
    @POST("v1/order/banner/item/goods/lists")
    Call<OrderBannerItemGoodsListsBean> orderBannerItemGoodsLists(@FieldMap Map<String, String> map);

    /**
     * Reads the status with GET and the id in the query, while cancelOrder posts the id as a form
     * field.
     */
    @GET("v1/order/status")
    Call<OrderStatusBean> orderStatus(@Query("id") Integer id);

    /**
     * Returns the same CreateOrderBean as createOrder, so one parser serves both a new order and a
     * fetched one.
     */
    @GET("v1/order/details")
    Call<CreateOrderBean> orderDetails(@Query("id") Integer id);

    /**
     * types is sent as a single form field string, not a list.
     */
    @FormUrlEncoded
    @POST("v1/user/coupon/lists")
    Call<CouponListsBean> couponLists(@Field("types") String types);

    //提交accessToken
    @FormUrlEncoded
    @POST("v1/user/session")
    Call<UserLoginBean> session(@Field("accessToken") String accessToken);
}
