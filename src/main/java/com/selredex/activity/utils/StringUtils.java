package com.selredex.activity.utils;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class StringUtils {
    private static final Pattern ALBUM_NUM = Pattern.compile("(\\d+)\\s*套");

    /**
     * Splits an album name into its title and its count: "商务汇报模板（20套）" gives
     * ["商务汇报模板", "20套"]. A name without "N套" (or with nothing before it) gives just [name].
     */
    public static List<String> getAlbumNameAndNum(String name) {
        List<String> list = new ArrayList<>();
        if (name == null) {
            return list;
        }
        Matcher matcher = ALBUM_NUM.matcher(name);
        int start = -1;
        String num = null;
        while (matcher.find()) {
            start = matcher.start();
            num = matcher.group(1) + "套";
        }
        String title = start < 0 ? "" : name.substring(0, start).replaceAll("[\\s(（\\[【\\-_·|｜:：,，]+$", "");
        if (title.length() == 0) {
            list.add(name);
            return list;
        }
        list.add(title);
        list.add(num);
        return list;
    }
}
