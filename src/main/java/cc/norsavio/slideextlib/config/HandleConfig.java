/*
 * Two string key constants, each equal to its own name in lower case.
 */
package cc.norsavio.slideextlib.config;

public class HandleConfig {
    /**
     * 记录图片数据
     */
    public static final String IMG_DEL_IDS_KEY = "img_del_ids_key";
    /**
     * 记录撤销数据
     */
    public static final String BACK_HANDLE_KEY = "back_handle_key";
}
