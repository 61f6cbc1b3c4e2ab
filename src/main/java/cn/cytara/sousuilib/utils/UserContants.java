package cn.cytara.sousuilib.utils;

import cn.cytara.sousuilib.bean.UserBean;

/**
 * The signed-in sousuilib user held in memory.
 */
public class UserContants {
    public static UserBean userBean;
}
