package com.telririx.bklib.config;

import android.Manifest;

import java.util.HashMap;
import java.util.Map;

/**
 * Names of the permissions the app asks for, as shown in the "授权失败，请授予..." prompt.
 */
public class PermissionConfig {
    public static final Map<String, String> msgs = new HashMap<>();

    static {
        msgs.put(Manifest.permission.WRITE_EXTERNAL_STORAGE, "存储权限");
        msgs.put(Manifest.permission.READ_EXTERNAL_STORAGE, "存储权限");
        msgs.put(Manifest.permission.CAMERA, "相机权限");
    }
}
