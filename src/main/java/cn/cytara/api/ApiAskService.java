/*
 * Declares the app's server calls as a Retrofit interface: each method maps to a GET path resolved
 * against the base URL of the Retrofit instance that creates it, and returns a Call that the
 * caller executes or enqueues to get the parsed bean. Most calls carry an appkey query parameter;
 * base takes no arguments, and chapterLists, goodsSearch and userToToken take only a map, so
 * anything they send comes from that map. Fixed fields use @Query, while variable parameter sets
 * such as login, registration, order and search filters use @QueryMap, whose entries each become a
 * query parameter.
 */
package cn.cytara.api;

import cn.cytara.bean.BaseBean;
import cn.cytara.bean.CategoryChildListsBean;
import cn.cytara.bean.CategoryListsBean;
import cn.cytara.bean.ChapterDetailsBean;
import cn.cytara.bean.ChapterListsBean;
import cn.cytara.bean.CodeBean;
import cn.cytara.bean.CollectBean;
import cn.cytara.bean.CommonBean;
import cn.cytara.bean.CourseCatalogsBean;
import cn.cytara.bean.CourseListsBean;
import cn.cytara.bean.GoodsDetailsBean;
import cn.cytara.bean.GoodsDownBean;
import cn.cytara.bean.GoodsIsBuyBean;
import cn.cytara.bean.GoodsSearchBean;
import cn.cytara.bean.GoodsSelectsBean;
import cn.cytara.bean.OrderDetailsBean;
import cn.cytara.bean.QiniuUserTokenBean;
import cn.cytara.bean.RecommendListsBean;
import cn.cytara.bean.UserColletsBean;
import cn.cytara.bean.UserLoginBean;
import cn.cytara.bean.UserOrdersBean;
import cn.cytara.bean.VipBean;

import java.util.Map;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;
import retrofit2.http.QueryMap;

public interface ApiAskService {
    /**
     * 公共部分
     *
     */
    @GET("base")
    Call<BaseBean> base();

    /**
     * 轮播接口
     *
     */
    @GET("recommend/lists")
    Call<RecommendListsBean> recommends(@Query("appkey") String appkey);

    /**
     * 父分类
     *
     */
    @GET("category/lists")
    Call<CategoryListsBean> categoryLists(@Query("appkey") String appkey);

    /**
     * 子分类
     *
     */
    @GET("category/childLists")
    Call<CategoryChildListsBean> categoryChildLists(@Query("appkey") String appkey,
                                                    @Query("parent_id") int parent_id);

    /**
     * 搜索条件接口
     *
     */
    @GET("goods/pptselects")
    Call<GoodsSelectsBean> goodsSelects(@Query("appkey") String appkey);

    /**
     * 课程列表接口
     *
     */
    @GET("course/lists")
    Call<CourseListsBean> courseLists(@Query("appkey") String appkey,
                                      @Query("page") int page);

    /**
     * 课程目录接口
     *
     */
    @GET("course/catalogs")
    Call<CourseCatalogsBean> courseCatalogs(@Query("appkey") String appkey,
                                            @Query("courseId") int courseId);

    /**
     * 课时列表接口
     *
     */
    @GET("chapter/lists")
    Call<ChapterListsBean> chapterLists(@QueryMap Map<String, String> map);

    /**
     * 课时详情接口
     *
     */
    @GET("chapter/details")
    Call<ChapterDetailsBean> chapterDetails(@Query("appkey") String appkey,
                                            @Query("id") int id);

    /***
     * ppt列表接口
     *
     */
    @GET("goods/searchppt")
    Call<GoodsSearchBean> goodsSearch(@QueryMap Map<String, String> map);

    /**
     * 商品详情接口
     *
     */
    @GET("goods/details")
    Call<GoodsDetailsBean> goodsDetails(@Query("appkey") String appkey,
                                        @Query("goodsId") int goodsId,
                                        @Query("source") String source);

    /**
     * 获取用户收藏列表
     *
     */
    @GET("user/collects")
    Call<UserColletsBean> userCollects(@Query("appkey") String appkey,
                                       @Query("page") int page);

    /**
     * 领取课时
     *
     */
    @GET("course/addCatalogsStu")
    Call<CommonBean> courseAddCatalogsStu(@Query("appkey") String appkey,
                                          @Query("id") int id);

    /**
     * 七牛获取token
     *
     */
    @GET("qiniu/userToken")
    Call<QiniuUserTokenBean> qiniuUserToken(@Query("appkey") String appkey);

    /**
     * 下载配置
     *
     */
    @GET("goods/down")
    Call<GoodsDownBean> goodsDown(@Query("appkey") String appkey,
                                  @Query("goodsId") int goodsId);

    /**
     * 收藏
     *
     */
    @GET("goods/collect")
    Call<CollectBean> goodsCollect(@Query("appkey") String appkey,
                                   @Query("goodsId") int goodsId,
                                   @Query("source") String source);

    /***
     * 获取会员列表
     *
     */
    @GET("vip/index")
    Call<VipBean> vipLists(@Query("appkey") String appkey);

    /**
     * 下单
     *
     */
    @GET("order/save")
    Call<CommonBean> orderSave(@Query("appkey") String appkey,
                               @QueryMap Map<String, String> map);

    /**
     * 获取订单
     *
     */
    @GET("order/details")
    Call<OrderDetailsBean> orderDetails(@Query("appkey") String appkey,
                                        @Query("no") String no);

    /**
     * 订单列表
     *
     */
    @GET("user/orders")
    Call<UserOrdersBean> userOrders(@Query("appkey") String appkey, @QueryMap Map<String, String> map);

    /**
     * 取消订单
     *
     */
    @GET("user/cancelOrder")
    Call<CommonBean> userCancelOrder(@Query("appkey") String appkey,
                                     @Query("orderId") int orderId);

    /**
     * 是否购买过
     *
     */
    @GET("goods/isBuy")
    Call<GoodsIsBuyBean> goodsIsBuy(@Query("appkey") String appkey);

    /**
     * 提交反馈
     *
     */
    @GET("user/feedback")
    Call<CommonBean> userFeedback(@Query("appkey") String appkey,
                                  @QueryMap Map<String, String> map);

    /**
     * 登录接口
     *
     */
    @GET("user/login")
    Call<UserLoginBean> userLogin(@Query("appkey") String appkey, @QueryMap Map<String, String> paramsLogin);

    /**
     * 退出登录
     *
     */
    @GET("user/signOut")
    Call<CommonBean> userSignOut(@Query("appkey") String appkey);

    /**
     * 修改个人信息
     *
     */
    @GET("user/update")
    Call<CommonBean> userUpdate(@Query("appkey") String appkey, @QueryMap Map<String, String> fileMap);

    /**
     * 修改密码
     *
     */
    @GET("user/modifyPwd")
    Call<CommonBean> userModifyPwd(@Query("appkey") String appkey, @QueryMap Map<String, String> fileMap);

    /**
     * 获取用户个人信息
     *
     */
    @GET("user/info")
    Call<UserLoginBean> userInfo(@Query("appkey") String appkey);

    /**
     * 发送验证码
     *
     */
    @GET("user/sendCode")
    Call<CodeBean> userSendCode(@Query("appkey") String appkey,
                                @Query("email") String email);

    /**
     * 注册
     *
     */
    @GET("user/register")
    Call<CommonBean> userRegister(@Query("appkey") String appkey, @QueryMap Map<String, String> data);

    /**
     * 忘记密码
     *
     */
    @GET("user/forget")
    Call<CommonBean> userForget(@Query("appkey") String appkey,
                                @QueryMap Map<String, String> map);

    /**
     * token登录
     *
     */
    @GET("user/toToken")
    Call<UserLoginBean> userToToken(@QueryMap Map<String, String> map);
}
