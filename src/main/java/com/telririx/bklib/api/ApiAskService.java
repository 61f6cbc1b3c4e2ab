/*
 * Declares the HTTP endpoints of a backend API as Retrofit methods. A Retrofit instance built from
 * this interface turns each method into a Call, and no request is sent until the caller runs
 * execute or enqueue on it. Paths have no leading slash, so each one resolves against that
 * instance's base URL, except extractText, whose full address comes from its @Url argument. Query
 * maps, form field maps, path values and header maps are supplied on each call. The converter
 * registered on that instance turns each response body into the bean type named in the Call.
 */
package com.telririx.bklib.api;

import com.telririx.bklib.bean.AlbumDetailsBean;
import com.telririx.bklib.bean.AlbumListsBean;
import com.telririx.bklib.bean.BannerItemListsBean;
import com.telririx.bklib.bean.BrowseListsBean;
import com.telririx.bklib.bean.CategoryListsBean;
import com.telririx.bklib.bean.CollectListsBean;
import com.telririx.bklib.bean.ColorListsBean;
import com.telririx.bklib.bean.CommonBean;
import com.telririx.bklib.bean.CouponListsBean;
import com.telririx.bklib.bean.CourseDetailsBean;
import com.telririx.bklib.bean.CourseListsBean;
import com.telririx.bklib.bean.CreateDocBean;
import com.telririx.bklib.bean.CreateListsBean;
import com.telririx.bklib.bean.CreateOrderBean;
import com.telririx.bklib.bean.DocBean;
import com.telririx.bklib.bean.DocDetailsBean;
import com.telririx.bklib.bean.DocListsBean;
import com.telririx.bklib.bean.ExtractTextBean;
import com.telririx.bklib.bean.HomeHotsBean;
import com.telririx.bklib.bean.HomeSelectsBean;
import com.telririx.bklib.bean.HomeTabsBean;
import com.telririx.bklib.bean.OrderCancelBean;
import com.telririx.bklib.bean.OrderDetailsBean;
import com.telririx.bklib.bean.OrderListsBean;
import com.telririx.bklib.bean.OrderQueryBean;
import com.telririx.bklib.bean.PayInfoBean;
import com.telririx.bklib.bean.ProductDetailsBean;
import com.telririx.bklib.bean.ProductDownAddrBean;
import com.telririx.bklib.bean.ProductListsBean;
import com.telririx.bklib.bean.ProjectInfoBean;
import com.telririx.bklib.bean.QiyuCustomerOnlineBean;
import com.telririx.bklib.bean.RecordBean;
import com.telririx.bklib.bean.SendCodeBean;
import com.telririx.bklib.bean.TemplateApplyBean;
import com.telririx.bklib.bean.TemplateListsBean;
import com.telririx.bklib.bean.TemplatePageDataBean;
import com.telririx.bklib.bean.TemplatePageListsBean;
import com.telririx.bklib.bean.TemplateThemeListsBean;
import com.telririx.bklib.bean.UpdateDocBean;
import com.telririx.bklib.bean.UserApplyBean;
import com.telririx.bklib.bean.UserAuthBindingBean;
import com.telririx.bklib.bean.UserCollectBean;
import com.telririx.bklib.bean.UserListsBean;
import com.telririx.bklib.bean.UserLoginBean;
import com.telririx.bklib.bean.UserPwdResetBean;
import com.telririx.bklib.bean.UserRecordBean;
import com.telririx.bklib.bean.VipListsBean;
import com.telririx.bklib.bean.WithdrawBean;

import java.util.Map;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.HeaderMap;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Query;
import retrofit2.http.QueryMap;
import retrofit2.http.Url;

public interface ApiAskService {

    // -----------------------------------通用接口-----------------------------

    @GET("office/v1/user/reward")
    Call<CommonBean> userReward(@QueryMap Map<String, String> params);

    @GET("office/v1/product/album/lists")
    Call<AlbumListsBean> albumLists(@QueryMap Map<String, String> params);

    /**
     * This takes no arguments, so the request is only the relative path resolved against the base
     * URL.
     */
    @GET("office/v1/color/lists")
    Call<ColorListsBean> getColorists();

    @GET("office/v1/vip/lists")
    Call<VipListsBean> vipLists();

    /**
     * id is a primitive int, so it is always sent, and 0 goes out as id=0. project is a String,
     * and a null project leaves that parameter off the request.
     */
    @GET("office/v1/product/details")
    Call<ProductDetailsBean> getProductDetails(@Query("id") int id, @Query("project") String project);

    @GET("office/v1/product/create/lists")
    Call<CreateListsBean> getCreateLists();

    // -----------------------------------产品、课程与用户接口-----------------------------

    @GET("office/v1/product/lists")
    Call<ProductListsBean> getProductLists(@QueryMap Map<String, String> params);

    /**
     * This works the same way as albumLists: the whole query string comes from the map, and a null
     * key or value makes Retrofit throw.
     */
    @GET("office/v1/product/album/details")
    Call<AlbumDetailsBean> getAlbumDetails(@QueryMap Map<String, String> params);

    /**
     * categoryItemId is a primitive int, so the request always carries it, even when it is 0.
     */
    @GET("office/v1/course/lists")
    Call<CourseListsBean> courseLists(@Query("categoryItemId") int categoryItemId);

    @GET("office/v1/course/details")
    Call<CourseDetailsBean> getCourseDetails(@Query("id") int id);

    @GET("office/v1/banner/item/lists")
    Call<BannerItemListsBean> getBannerItemLists(@QueryMap Map<String, String> params);

    @GET("office/v1/course/contents/stu")
    Call<CommonBean> cotentsStu(@Query("id") int id);

    @GET("office/v1/user/auth/browse/lists")
    Call<BrowseListsBean> getBrowseLists(@QueryMap Map<String, String> params);

    @GET("office/v1/user/auth/collect/lists")
    Call<CollectListsBean> getCollectLists(@QueryMap Map<String, String> params);

    @GET("office/v1/user/auth/order/lists")
    Call<OrderListsBean> getOrderLists(@QueryMap Map<String, String> params);

    @GET("office/v1/user/auth/use/lists")
    Call<UserListsBean> getUserLists(@QueryMap Map<String, String> params);

    @GET("office/v1/category/lists")
    Call<CategoryListsBean> getCategoryLists();

    @GET("office/v1/user/auth/coupon/lists")
    Call<CouponListsBean> getCouponLists(@QueryMap Map<String, String> params);

    @FormUrlEncoded
    @POST("office/v1/user/register")
    Call<UserLoginBean> userRegister(@FieldMap Map<String, String> params);

    /**
     * This GET takes both a query map and a header map. Each entry of headerMap is added as a
     * header to this one request, on top of any headers the client adds.
     */
    @GET("office/v1/user/sms/send")
    Call<SendCodeBean> sendCode(@QueryMap Map<String, String> params, @HeaderMap Map<String, String> headerMap);

    @FormUrlEncoded
    @POST("office/v1/user/login")
    Call<UserLoginBean> userLogin(@FieldMap Map<String, String> params);

    /**
     * This uses a form body like userLogin and also adds the entries of headerMap as request
     * headers. userSession below follows the same pattern.
     */
    @FormUrlEncoded
    @POST("office/v1/user/start")
    Call<UserLoginBean> userStart(@FieldMap Map<String, String> params,@HeaderMap Map<String, String> headerMap);

    @FormUrlEncoded
    @POST("office/v1/user/session")
    Call<UserLoginBean> userSession(@FieldMap Map<String, String> params,@HeaderMap Map<String, String> headerMap);

    @FormUrlEncoded
    @POST("office/v1/user/auth/pwd/reset")
    Call<UserPwdResetBean> userPwdReset(@FieldMap Map<String, String> params);

    @FormUrlEncoded
    @POST("office/v1/user/auth/feedback")
    Call<CommonBean> feedback(@FieldMap Map<String, String> params);

    @GET("office/v1/user/auth/withdraw")
    Call<WithdrawBean> withdraw();

    @GET("office/v1/user/record")
    Call<RecordBean> addRecord(@QueryMap Map<String, String> params);

    @FormUrlEncoded
    @POST("office/v1/user/auth/binding")
    Call<UserAuthBindingBean> userBinding(@FieldMap Map<String, String> params);

    @GET("office/v1/product/home/hots")
    Call<HomeHotsBean> homeHots();

    @GET("office/v1/product/home/selects")
    Call<HomeSelectsBean> homeSelects(@QueryMap Map<String, String> params);

    @GET("office/v1/product/tab/lists")
    Call<HomeTabsBean> homeTabs(@Query("id") int id);

    /**
     * id is a boxed Integer, so a null id drops the id parameter from the URL instead of sending
     * 0. The two order-details calls below take their id the same way.
     */
    @GET("office/v1/order/auth/cancel")
    Call<OrderCancelBean> orderCancel(@Query("id") Integer id);

    @GET("office/v1/order/auth/details")
    Call<OrderDetailsBean> getOrderDetails(@Query("id") Integer id);

    @GET("office/v1/temp/order/details")
    Call<OrderDetailsBean> getTempOrderDetails(@Query("id") Integer id);

    @GET("office/v1/product/auth/down/addr")
    Call<ProductDownAddrBean> getDownAddr(@Query("id") int id  ,@Query("project") String project, @HeaderMap Map<String, String> params);

    @GET("office/v1/product/auth/apply")
    Call<UserApplyBean> apply(@Query("id") int id);

    @GET("api/v1/auth/template/apply")
    Call<TemplateApplyBean> applyTemplate();

    /**
     * This takes a form-encoded body like createTempOrder below. Only the relative path differs
     * between the two.
     */
    @FormUrlEncoded
    @POST("office/v1/order/auth/create")
    Call<CreateOrderBean> createOrder(@FieldMap Map<String, String> params);

    @FormUrlEncoded
    @POST("office/v1/temp/order/create")
    Call<CreateOrderBean> createTempOrder(@FieldMap Map<String, String> params);

    /**
     * A null project leaves the project query parameter off the request.
     */
    @GET("config/v1/project/info")
    Call<ProjectInfoBean> projectInfo(@Query("project") String project);

    // ------------------------------------支付接口----------------------------------

    @GET("office/v1/pay/{payWay}/{merchant}/info")
    Call<PayInfoBean> getPayInfo(@Path("payWay") String payWay, @Path("merchant") String merchant, @QueryMap Map<String, String> params);

    /**
     * payWay and merchant fill two path segments, and Retrofit URL-encodes each value. A slash
     * inside either value becomes %2F instead of starting a new segment, and a null value throws.
     * getPayInfo fills its path the same way.
     */
    @GET("office/v1/pay/{payWay}/{merchant}/query")
    Call<OrderQueryBean> queryOrder(@Path("payWay") String payWay,@Path("merchant")  String merchant, @QueryMap Map<String, String> params);

    // ------------------------------------云文档接口-------------------------------

    // 提取文本
    @POST
    Call<ExtractTextBean> extractText(@Url String url,@HeaderMap Map<String,String> headers,@Body Map<String,Object> body);

    // ------------------------- 在线文档接口 --------------------------------
    @GET("cloud/v1/auth/doc/create")
    Call<CreateDocBean> createDoc(@QueryMap Map<String,String> params);

    /**
     * Like createDoc, this puts the whole query string in one map, and null entries throw.
     */
    @GET("cloud/v1/auth/doc/update")
    Call<UpdateDocBean> updateDoc(@QueryMap Map<String,String> params);

    /**
     * v is a boxed Long, so a null v sends no v parameter. This overload and getDocDetails(long)
     * share a name, but Java tells them apart by argument count, and each carries its own path and
     * return type.
     */
    @GET("doc/lists/{unionID}/{key}")
    Call<DocBean> getDocDetails(@Path("unionID") String unionID,@Path("key") String key,@Query("v") Long v);
    // ------------------------- 在线文档接口 --------------------------------

    // ------------------------------------动画模版接口----------------------------

    @GET("api/v1/template/lists")
    Call<TemplateListsBean> getTemplateLists(@QueryMap Map<String, String> params);

    // 获取模版页面分类
    @GET("api/v1/template/theme/lists")
    Call<TemplateThemeListsBean> getTemplateThemeLists();

    // 获取模版页面列表
    @GET("api/v1/verify/template/page/lists")
    Call<TemplatePageListsBean> getTemplatePageLists(@QueryMap Map<String, String> params,@HeaderMap Map<String,String> headers);

    // 获取模版数据
    @GET("template/data/{key}.JSON")
    Call<TemplatePageDataBean> getTemplateData(@Path("key") String key, @Query("v") Long v);

    // -----------------------------------文档接口-----------------------------

    @GET("api/v1/auth/doc/lists")
    Call<DocListsBean> getDocLists(@QueryMap Map<String, String> params);

    /**
     * id is a primitive long, so it is always present in the query, even when it is 0.
     */
    @GET("api/v1/auth/doc/details")
    Call<DocDetailsBean> getDocDetails(@Query("id") long id);

    // -----------------------------------用户记录接口-----------------------------

    @GET("api/v1/user/record")
    Call<UserRecordBean> record(@QueryMap Map<String, String> params);

    // ----------------- 客服与退出登录 --------------------------

    @GET("config/v1/qiyu/online")
    Call<QiyuCustomerOnlineBean> customerOnline();

    /**
     * Like withdraw, this takes no arguments, so the request carries only the relative path and
     * whatever the client adds to every call.
     */
    @GET("office/v1/user/auth/exit/login")
    Call<CommonBean> exitLogin();

}
