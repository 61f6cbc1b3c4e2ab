package cc.norsavio.dblib.config;

/**
 * 常量配置
 */
public class DocConfig{

    /**
     * 回收目录
     */
    public static final long RECYCLEFOLDER = 0;

    /**
     * 在删除自定义目录之前，将该目录的文件全部移动到这个郑去
     */
    public static final long DELETEFOLDER = -1;

    /**
     * 默认目录
     */
    public static final long DEFALUTFOLDER = 1;

    /**
     * 只有离线文件，没有在线文件
     */
    public static final int DOC = 1;

    /**
     * 文档
     */
    public static final int PAGEDOC = 2;

    /**
     * PDF文档
     */
    public static final int PDF = 5;

    /**
     * 幻灯片
     */
    public static final int SLIDE = 3;

    /**
     * 电子表格
     */
    public static final int SHEET = 4;

    /**
     * 思维导图
     */
    public static final int DRAW = 6;
    
    /**
     * 文档大纲
     */
    public static final int DOCOUTLINE = 8;
    
    /**
     * 幻灯片大纲
     */
    public static final int SLIDEOUTLINE= 7;
}
