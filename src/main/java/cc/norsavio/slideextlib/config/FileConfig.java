/*
 * String constants for local file handling: folder suffixes, file-name prefixes and upper-case
 * extensions.
 */
package cc.norsavio.slideextlib.config;

public class FileConfig {
    public static final String OUTLINE_PREFIX = "OUTLINE";
    public static final String OUTLINE_SAVE_PATH = "/assets/outline/save/json/";
    public static final String OUTLINE_MARK_PATH = "/assets/outline/save/mark/";
    public static final String SLIDE_OUTLINE_PREFIX = "演示大纲";
    public static final String JSON = ".JSON";
    public static final String MD = ".MD";
    /**
     * FontDownLoader uses this both as the download type tag and, lowercased with "s/" added, as
     * the fonts folder name.
     */
    public static final String FONT = "FONT";
    public static final String FONT_DOWN_PATH = "/assets/slide/down/fonts/";
}
