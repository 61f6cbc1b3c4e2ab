/*
 * Holds app-wide mutable state and constants in static fields, which any caller can read or
 * overwrite. It also has a check that compares the stored version code with this build's code.
 */
package com.telririx.bklib.utils;

import android.content.Context;

import com.telririx.bklib.activity.BaseActivity;
import com.telririx.bklib.bean.AppInfoBean;
import com.telririx.bklib.bean.UserBean;

public class UserUtils {
    public static UserBean userBean;
    public static AppInfoBean appInfoBean;
    public static final String projectName="ppt_qq_vivo";

    public static final String aliMerchant="qumi";
    public static final String wxMerchant="qumi";
    public static Boolean wxAppPay=false;


    /**
     * cls is the activity NotiMsgView opens when its card is tapped; while it is null, a tap does
     * nothing.
     */
    public static BaseActivity topMsg;
    public static int wxErrCode;
    public static String wxCode;
    public static Class cls;

    /**
     * appCode is the number isOnline compares against.
     */
    public static String appVer="3.5.7";
    public static int appCode=357;

    public static boolean isOnline(Context context){
        try {
            int code= SharedUtils.getVerCode(context);
            // A stored code below 357, such as 356, yields false. An equal or higher code yields
            // true, and so does any exception thrown while reading it.
            if(code<appCode){
                return false;
            }else {
                return true;
            }
        }catch (Exception e){
            return true;
        }
    }




    public static String token;

    /**
     * Measured in seconds, so 1800 is 30 minutes.
     */
    public static final int EXPIRE_TIME=1800;//30分钟

    /**
     * Distinct integer codes 1, 2 and 3 tag the three account types.
     */
    public static final int USERACCOUNT=1;//普通用户
    public static final int USERWEIXIN=2;//微信用户
    public static final int USERQQ=3;//QQ用户
    public static final String WX="wx";
    public static final String TENCENT="tencent";


    public static final String ACCOUNT="account";

}
