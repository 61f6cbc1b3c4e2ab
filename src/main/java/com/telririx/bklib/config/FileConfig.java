package com.telririx.bklib.config;

/**
 * Folder of cached API replies, under the app folder; set when the application starts.
 */
public class FileConfig {
    public static String jsonCachePath;
}
