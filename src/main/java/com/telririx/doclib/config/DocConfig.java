package com.telririx.doclib.config;

import com.telririx.bklib.bean.UserBean;

/**
 * The signed-in user for the document screens; null when signed out.
 */
public class DocConfig {
    private static UserBean user;

    public static void setUser(UserBean userBean) {
        user = userBean;
    }
}
