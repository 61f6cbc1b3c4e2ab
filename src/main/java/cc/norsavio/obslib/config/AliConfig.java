package cc.norsavio.obslib.config;

/**
 * Holds OSS image-processing parameter chains, where slashes separate actions and commas separate
 * each action's options.
 */
public class AliConfig {
    /**
     * oss默认图片样式
     */
    public static final String IMG_STYLE = "image/resize,w_750/sharpen,100/format,webp";


    /**
     * 视频转的图片默认格式，模糊处理
     */
    public static final String VIO_IMG_STYLE = "image/resize,w_300/quality,q_75/blur,r_8,s_8/format,webp";
}
