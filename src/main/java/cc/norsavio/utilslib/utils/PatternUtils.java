package cc.norsavio.utilslib.utils;

import java.util.regex.Pattern;

public class PatternUtils {
    /**
     * A leading ordinal: "第一章"/"第2节", or a number ("1", "1.2.3", "一", "(二)") that is followed by
     * a separator or a space. A number running straight into the text ("2024年", "3D") is content
     * and stays.
     */
    private static final Pattern LEADING_NUMBERS = Pattern.compile(
            "^\\s*(?:第(?:\\d+|[一二三四五六七八九十百零]+)[章节部分篇]"
                    + "|[（(]?(?>\\d+(?:[.．]\\d+)*|[一二三四五六七八九十]+)(?=[)）.．、:：\\s]))"
                    + "[)）.．、:：\\s]*");
    private static final Pattern LINE_BREAKS = Pattern.compile("\\n\\s*\\n");

    /**
     * 去掉开头的序号，如 "1. 背景"、"1.2 市场分析"、"一、概述"、"(二) 方案"、"第三章 总结"
     *
     * @param trim 是否再去掉结果首尾的空白
     */
    public static String removeLeadingNumbers(String text, boolean trim) {
        if (text == null) {
            return null;
        }
        String result = LEADING_NUMBERS.matcher(text).replaceFirst("");
        return trim ? result.trim() : result;
    }

    /**
     * 连续的换行(含其间只有空白的行)只保留一个，并去掉首尾空白；\r\n、\r 视为换行
     */
    public static String keepSingleBrStr(String text) {
        if (text == null) {
            return null;
        }
        String result = text.replaceAll("\\r\\n?", "\n");
        result = LINE_BREAKS.matcher(result).replaceAll("\n");
        return result.trim();
    }
}
