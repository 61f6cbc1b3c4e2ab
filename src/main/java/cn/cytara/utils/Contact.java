package cn.cytara.utils;

import cn.cytara.bean.BaseBean;
import cn.cytara.bean.UserLoginBean;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.regex.Pattern;

/**
 * State shared by the appkey-era screens: baseBean (the API's base reply, loaded by HomeActivity
 * before its tabs), the logged-in user, and whether a VIP payment just arrived.
 */
public class Contact {
    public static BaseBean baseBean;
    public static UserLoginBean userLoginBean;
    /** Set when a VIP recharge was paid; OrderActivity then closes. */
    public static boolean orderPay = false;
    public static DateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

    public static boolean isMobileNO(String mobile) {
        return mobile != null && Pattern.matches("^1[3-9]\\d{9}$", mobile);
    }

    public static boolean isEmailNO(String email) {
        return email != null && Pattern.matches("^[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+$", email);
    }

    /** The file name of an image address (what follows the last "/"), e.g. "a/b/c.png" gives "c.png". */
    public static String getImgUrlName(String url) {
        if (url == null) {
            return "";
        }
        return url.substring(url.lastIndexOf("/") + 1);
    }

    /** Whole days from the given time ("yyyy-MM-dd HH:mm:ss" or "yyyy-MM-dd") until now; 0 when it cannot be read. */
    public static int getDateDay(String time) {
        if (time == null) {
            return 0;
        }
        try {
            Date date = time.length() > 10 ? df.parse(time) : new SimpleDateFormat("yyyy-MM-dd").parse(time);
            return (int) ((System.currentTimeMillis() - date.getTime()) / (24L * 60 * 60 * 1000));
        } catch (ParseException e) {
            return 0;
        }
    }
}
