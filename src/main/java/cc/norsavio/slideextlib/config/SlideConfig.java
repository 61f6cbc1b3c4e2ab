/*
 * Constants for slide pages and outline text: an id prefix per page kind, Markdown heading and
 * list markers, and integer page-type codes.
 */
package cc.norsavio.slideextlib.config;

public class SlideConfig {
    public static final String MASTERPAGEID = "MP_";
    public static final String STARTPAGEID = "SP_";
    public static final String LISTPAGEID = "LP_";
    public static final String TRANSITPAGEID = "TP_";
    public static final String CONTENTPAGEID = "CP_";
    public static final String ENDPAGEID = "EP_";
    /**
     * Differs from LISTPAGEID only by using a hyphen instead of an underscore.
     */
    public static final String LISTPAGENID = "LP-";

    public static final String H1 = "# ";
    public static final String H2 = "## ";
    public static final String H3 = "### ";
    public static final String LIST = "- ";
    public static final String LINECHAR = "\n";

    /**
     * The codes run from 0 to 5 in the same order as the id prefixes above.
     */
    public static final int MASTERPAGE = 0;
    public static final int STARTPAGE = 1;
    public static final int LISTPAGE = 2;
    public static final int TRANSITPAGE = 3;
    public static final int CONTENTPAGE = 4;
    public static final int ENDPAGE = 5;
}
