/*
 * Collects fixed values shared across the slide library: data URI prefixes, file extensions, shape
 * and line-style keys, relative storage paths, editor attribute and command words, status colours,
 * and two lists. Every field is static, and nothing is computed except the two lists, which the
 * static block fills once. The compiler copies compile-time String and int constants into the
 * classes that read them, so reading those does not initialize JsConfig. Reading LINESTYLEIDS or
 * FONTFORMATS does initialize it, and that runs the static block first.
 */
package cc.norsavio.slidelib.config;

import java.util.ArrayList;
import java.util.List;

public class JsConfig {
	/**
	 * Each prefix ends with the comma that comes before the payload, so stripping it leaves bare
	 * base64 text. jpg and jpeg have separate prefixes, so a check against one does not match the
	 * other.
	 */
	public final static String BASE64_PNG_PREFIX = "data:image/png;base64,";
	public final static String BASE64_JPG_PREFIX = "data:image/jpg;base64,";
	public final static String BASE64_JPEG_PREFIX = "data:image/jpeg;base64,";
	public final static String BASE64_GIF_PREFIX = "data:image/gif;base64,";
	public final static String BASE64_WEBP_PREFIX = "data:image/webp;base64,";
	public final static String BLOB_PREFIX = "blob:";
	/**
	 * These extensions are upper case and start with a dot, for example ".PNG". A comparison must
	 * match that case and form.
	 */
	public final static String BASE64 = ".BASE64";
	public final static String PNG = ".PNG";
	public final static String JPG = ".JPG";
	public final static String JPEG = ".JPEG";
	public final static String GIF = ".GIF";
	public final static String WEBP = ".WEBP";
	public final static String DIFF = ".DIFF";
	public final static String ALL = "all";

	/**
	 * Font format names are lower case and have no leading dot, unlike the image extensions above.
	 */
	public final static String WOFF = "woff";
	public final static String WOFF2 = "woff2";
	public final static String TTF = "ttf";
	public final static String OTF = "otf";

	/**
	 * These are lower bounds for spacing and font size; this class does not state their units.
	 */
	public final static int MINPARAGRAPHSPACE = 0;
	public final static int MINWORDSPACE = 0;
	public final static int MINFONTSIZE = 12;

	public final static String SETTING = "setting";

	/**
	 * Element type names are lower-case single words. FONTS and FONT differ only by the trailing s
	 * and are distinct keys.
	 */
	public final static String VIDEO = "video";
	public final static String AUDIO = "audio";
	public final static String CHART = "chart";
	public final static String TABLE = "table";
	public final static String IMAGE = "image";
	public final static String SHAPE = "shape";
	public final static String TEXT = "text";
	public final static String LATEX = "latex";
	public final static String FONTS = "fonts";
	public final static String FONT = "font";
	/**
	 * Shape keys follow the pattern group-shape-NNN, with a three-digit, zero-padded number. This
	 * group runs from 001 to 015; the other, rect, arrow and comm groups below run to 036, 010,
	 * 024 and 050.
	 */
	public final static String LINESHAPE001 = "line-shape-001";
	public final static String LINESHAPE002 = "line-shape-002";
	public final static String LINESHAPE003 = "line-shape-003";
	public final static String LINESHAPE004 = "line-shape-004";
	public final static String LINESHAPE005 = "line-shape-005";
	public final static String LINESHAPE006 = "line-shape-006";
	public final static String LINESHAPE007 = "line-shape-007";
	public final static String LINESHAPE008 = "line-shape-008";
	public final static String LINESHAPE009 = "line-shape-009";
	public final static String LINESHAPE010 = "line-shape-010";
	public final static String LINESHAPE011 = "line-shape-011";
	public final static String LINESHAPE012 = "line-shape-012";
	public final static String LINESHAPE013 = "line-shape-013";
	public final static String LINESHAPE014 = "line-shape-014";
	public final static String LINESHAPE015 = "line-shape-015";
	/**
	 * final fixes only the list references. The static block below fills the contents once, and
	 * the ArrayLists themselves stay modifiable.
	 */
	public final static List<String> LINESTYLEIDS = new ArrayList<>();
	public final static List<String> FONTFORMATS = new ArrayList<>();
	/**
	 * Storage paths are relative, start and end with a slash, and share the /assets/slide/ root. A
	 * file name can therefore be appended directly, and a base directory can be prefixed as long
	 * as it has no trailing slash.
	 */
	public final static String IMAGE_PATH = "/assets/slide/images/";

	public final static String DEFALUT_FONTS_PATH = "/assets/slide/fonts/";
	/**
	 * Several paths nest. This one lies under IMAGE_NETWORK_PATH, which lies under IMAGE_PATH, and
	 * IMAGE_AES_BASE64_PATH lies under IMAGE_BASE64_PATH, so clearing a parent directory also
	 * clears its children.
	 */
	public final static String IMAGE_TEMP_NETWORK_PATH = "/assets/slide/images/network/temp/";
	public final static String IMAGE_NETWORK_PATH = "/assets/slide/images/network/";
	public final static String IMAGE_BASE64_PATH = "/assets/slide/images/base64/";
	public final static String IMAGE_AES_BASE64_PATH = "/assets/slide/images/base64/aes/";
	public final static String IMAGE_COMPRESS_PATH = "/assets/slide/images/compress/";
	public final static String IMAGE_CROP_PATH = "/assets/slide/images/crop/";
	/**
	 * The json, images, pptx and pdf save paths sit side by side under /assets/slide/save/, apart
	 * from the working image directories.
	 */
	public final static String JSON_SAVE_PATH = "/assets/slide/save/json/";
	public final static String IMAGE_SAVE_PATH = "/assets/slide/save/images/";
	public final static String PPTX_SAVE_PATH = "/assets/slide/save/pptx/";
	public final static String PDF_SAVE_PATH = "/assets/slide/save/pdf/";
	public final static String OTHERSHAPE001 = "other-shape-001";
	public final static String OTHERSHAPE002 = "other-shape-002";
	public final static String OTHERSHAPE003 = "other-shape-003";
	public final static String OTHERSHAPE004 = "other-shape-004";
	public final static String OTHERSHAPE005 = "other-shape-005";
	public final static String OTHERSHAPE006 = "other-shape-006";
	public final static String OTHERSHAPE007 = "other-shape-007";
	public final static String OTHERSHAPE008 = "other-shape-008";
	public final static String OTHERSHAPE009 = "other-shape-009";
	public final static String OTHERSHAPE010 = "other-shape-010";
	public final static String OTHERSHAPE011 = "other-shape-011";
	public final static String OTHERSHAPE012 = "other-shape-012";
	public final static String OTHERSHAPE013 = "other-shape-013";
	public final static String OTHERSHAPE014 = "other-shape-014";
	public final static String OTHERSHAPE015 = "other-shape-015";
	public final static String OTHERSHAPE016 = "other-shape-016";
	public final static String OTHERSHAPE017 = "other-shape-017";
	public final static String OTHERSHAPE018 = "other-shape-018";
	public final static String OTHERSHAPE019 = "other-shape-019";
	public final static String OTHERSHAPE020 = "other-shape-020";
	public final static String OTHERSHAPE021 = "other-shape-021";
	public final static String OTHERSHAPE022 = "other-shape-022";
	public final static String OTHERSHAPE023 = "other-shape-023";
	public final static String OTHERSHAPE024 = "other-shape-024";
	public final static String OTHERSHAPE025 = "other-shape-025";
	public final static String OTHERSHAPE026 = "other-shape-026";
	public final static String OTHERSHAPE027 = "other-shape-027";
	public final static String OTHERSHAPE028 = "other-shape-028";
	public final static String OTHERSHAPE029 = "other-shape-029";
	public final static String OTHERSHAPE030 = "other-shape-030";
	public final static String OTHERSHAPE031 = "other-shape-031";
	public final static String OTHERSHAPE032 = "other-shape-032";
	public final static String OTHERSHAPE033 = "other-shape-033";
	public final static String OTHERSHAPE034 = "other-shape-034";
	public final static String OTHERSHAPE035 = "other-shape-035";
	public final static String OTHERSHAPE036 = "other-shape-036";
	public final static String RECTSHAPE001 = "rect-shape-001";
	public final static String RECTSHAPE002 = "rect-shape-002";
	public final static String RECTSHAPE003 = "rect-shape-003";
	public final static String RECTSHAPE004 = "rect-shape-004";
	public final static String RECTSHAPE005 = "rect-shape-005";
	public final static String RECTSHAPE006 = "rect-shape-006";
	public final static String RECTSHAPE007 = "rect-shape-007";
	public final static String RECTSHAPE008 = "rect-shape-008";
	public final static String RECTSHAPE009 = "rect-shape-009";
	public final static String RECTSHAPE010 = "rect-shape-010";
	public final static String ARROWSHAPE001 = "arrow-shape-001";
	public final static String ARROWSHAPE002 = "arrow-shape-002";
	public final static String ARROWSHAPE003 = "arrow-shape-003";
	public final static String ARROWSHAPE004 = "arrow-shape-004";
	public final static String ARROWSHAPE005 = "arrow-shape-005";
	public final static String ARROWSHAPE006 = "arrow-shape-006";
	public final static String ARROWSHAPE007 = "arrow-shape-007";
	public final static String ARROWSHAPE008 = "arrow-shape-008";
	public final static String ARROWSHAPE009 = "arrow-shape-009";
	public final static String ARROWSHAPE010 = "arrow-shape-010";
	public final static String ARROWSHAPE011 = "arrow-shape-011";
	public final static String ARROWSHAPE012 = "arrow-shape-012";
	public final static String ARROWSHAPE013 = "arrow-shape-013";
	public final static String ARROWSHAPE014 = "arrow-shape-014";
	public final static String ARROWSHAPE015 = "arrow-shape-015";
	public final static String ARROWSHAPE016 = "arrow-shape-016";
	public final static String ARROWSHAPE017 = "arrow-shape-017";
	public final static String ARROWSHAPE018 = "arrow-shape-018";
	public final static String ARROWSHAPE019 = "arrow-shape-019";
	public final static String ARROWSHAPE020 = "arrow-shape-020";
	public final static String ARROWSHAPE021 = "arrow-shape-021";
	public final static String ARROWSHAPE022 = "arrow-shape-022";
	public final static String ARROWSHAPE023 = "arrow-shape-023";
	public final static String ARROWSHAPE024 = "arrow-shape-024";
	/**
	 * The comm group is the largest, with fifty keys from 001 to 050.
	 */
	public final static String COMMSHAPE001 = "comm-shape-001";
	public final static String COMMSHAPE002 = "comm-shape-002";
	public final static String COMMSHAPE003 = "comm-shape-003";
	public final static String COMMSHAPE004 = "comm-shape-004";
	public final static String COMMSHAPE005 = "comm-shape-005";
	public final static String COMMSHAPE006 = "comm-shape-006";
	public final static String COMMSHAPE007 = "comm-shape-007";
	public final static String COMMSHAPE008 = "comm-shape-008";
	public final static String COMMSHAPE009 = "comm-shape-009";
	public final static String COMMSHAPE010 = "comm-shape-010";
	public final static String COMMSHAPE011 = "comm-shape-011";
	public final static String COMMSHAPE012 = "comm-shape-012";
	public final static String COMMSHAPE013 = "comm-shape-013";
	public final static String COMMSHAPE014 = "comm-shape-014";
	public final static String COMMSHAPE015 = "comm-shape-015";
	public final static String COMMSHAPE016 = "comm-shape-016";
	public final static String COMMSHAPE017 = "comm-shape-017";
	public final static String COMMSHAPE018 = "comm-shape-018";
	public final static String COMMSHAPE019 = "comm-shape-019";
	public final static String COMMSHAPE020 = "comm-shape-020";
	public final static String COMMSHAPE021 = "comm-shape-021";
	public final static String COMMSHAPE022 = "comm-shape-022";
	public final static String COMMSHAPE023 = "comm-shape-023";
	public final static String COMMSHAPE024 = "comm-shape-024";
	public final static String COMMSHAPE025 = "comm-shape-025";
	public final static String COMMSHAPE026 = "comm-shape-026";
	public final static String COMMSHAPE027 = "comm-shape-027";
	public final static String COMMSHAPE028 = "comm-shape-028";
	public final static String COMMSHAPE029 = "comm-shape-029";
	public final static String COMMSHAPE030 = "comm-shape-030";
	public final static String COMMSHAPE031 = "comm-shape-031";
	public final static String COMMSHAPE032 = "comm-shape-032";
	public final static String COMMSHAPE033 = "comm-shape-033";
	public final static String COMMSHAPE034 = "comm-shape-034";
	public final static String COMMSHAPE035 = "comm-shape-035";
	public final static String COMMSHAPE036 = "comm-shape-036";
	public final static String COMMSHAPE037 = "comm-shape-037";
	public final static String COMMSHAPE038 = "comm-shape-038";
	public final static String COMMSHAPE039 = "comm-shape-039";
	public final static String COMMSHAPE040 = "comm-shape-040";
	public final static String COMMSHAPE041 = "comm-shape-041";
	public final static String COMMSHAPE042 = "comm-shape-042";
	public final static String COMMSHAPE043 = "comm-shape-043";
	public final static String COMMSHAPE044 = "comm-shape-044";
	public final static String COMMSHAPE045 = "comm-shape-045";
	public final static String COMMSHAPE046 = "comm-shape-046";
	public final static String COMMSHAPE047 = "comm-shape-047";
	public final static String COMMSHAPE048 = "comm-shape-048";
	public final static String COMMSHAPE049 = "comm-shape-049";
	public final static String COMMSHAPE050 = "comm-shape-050";
	public final static String LINE = "line";
	public final static String PASTE = "paste";
	public final static String TOP = "top";
	public final static String LEFT = "left";
	public final static String RIGHT = "right";
	public final static String BOTTOM = "bottom";
	public final static String CENTER = "center";
	public final static String UP = "up";
	public final static String DOWN = "down";

	/**
	 * Most of these values equal their constant's name in lower case, but several do not. Look up
	 * the value rather than guessing it from the name.
	 */
	public final static String DELETE = "delete";
	/**
	 * The value is "em", not "italic", so a comparison with the literal word italic never matches
	 * it.
	 */
	public final static String ITALIC = "em";
	public final static String BOLD = "bold";
	public final static String UNDERLINE = "underline";
	public final static String STRIKETHROUGH = "strikethrough";
	public final static String FONTSIZE = "fontsize";
	public final static String FONTNAME = "fontname";
	public final static String COLOR = "color";
	public final static String LINEHEIGHT = "lineheight";
	public final static String WORDSPACE = "wordspace";
	public final static String PARAGRAPHSPACE = "paragraphspace";
	public final static String INDENT = "indent";
	public final static String ALIGN = "align";
	/**
	 * These two values are camelCase, unlike the lower-case keys around them; for example,
	 * "bulletlist" does not equal BULLETLIST.
	 */
	public final static String BULLETLIST = "bulletList";
	public final static String ORDEREDLIST = "orderedList";
	public final static String FILL = "fill";
	public final static String BORDER = "border";
	public final static String WIDTH = "width";
	public final static String STYLE = "style";
	public final static String OPACITY = "opacity";
	public final static String ORDER = "order";
	/**
	 * The font size step actions are hyphenated and distinct from FONTSIZE, which names the
	 * attribute itself.
	 */
	public final static String FONTADD = "fontsize-add";
	public final static String FONTREDUCE = "fontsize-reduce";
	/**
	 * Indent steps are signed strings, not ints. Integer.parseInt accepts the leading plus sign
	 * and turns them into 1 and -1 when a number is needed.
	 */
	public final static String INDENTADD = "+1";
	public final static String INDENTREDUCE = "-1";
	public final static String CURSORPOSITION = "cursorposition";
	public final static String KEYBOARDSTATUS = "keyboardstatus";
	/**
	 * Status colours are #rrggbb hex strings: white for the default and a dark grey for the
	 * player.
	 */
	public final static String DEFALUTSTATUSCOLOR = "#ffffff";
	public final static String PLAYERSTATUSCOLOR = "#1d1d1d";
	/**
	 * These orientation codes are ints rather than Strings, so they cannot be compared with the
	 * string keys in this class.
	 */
	public final static int TEXTHORIZONTAL = 0;
	public final static int TEXTVERTICAL = 1;
	/**
	 * These are mode, event and command words. LOAD, LOADED and LOADSLIDED are distinct keys
	 * despite their shared stem.
	 */
	public final static String SLIDE = "slide";
	public final static String ELEMENT = "element";
	public final static String CREATE = "create";
	public final static String MORE = "more";
	public final static String SELECT = "select";
	public final static String EDITOR = "editor";
	public final static String PLAYER = "player";
	public final static String PREVIEW = "preview";
	public final static String HANDLE = "handle";
	public final static String MODE = "mode";
	public final static String COMPLETE = "complete";
	public final static String LOADED = "loaded";
	public final static String COMMAND = "command";
	public final static String LOAD = "load";
	public final static String LOADSLIDED = "loadslided";
	public final static String UPDATE = "update";
	public final static String MARK = "mark";
	public final static String REPLACE = "replace";
	public final static String SAVE = "save";
	public final static String CONFIG = "config";
	public final static String SRC = "src";
	public final static String ATTRS = "attrs";
	/**
	 * Output format names are lower case and dotless, like the font formats and unlike the image
	 * extensions.
	 */
	public final static String JSON = "json";
	public final static String PDF = "pdf";
	public final static String PPTX = "pptx";
	public final static String SWITCH = "switch";
	public static final String BACK = "back";

	/**
	 * SLIDE_DOC_PREFIX holds non-ASCII text, so this source file must be compiled with an
	 * encoding, such as UTF-8, that reads it correctly.
	 */
	public static final String PREFIX = "SLIDE";
	public static final String SLIDE_DOC_PREFIX = "演示";

	/**
	 * The two loading images are absolute remote addresses, unlike the relative paths above, so
	 * using them needs network access. The failure image below is inline.
	 */
	public static final String LOADING_IMG_URL = "http://cdn.slides.example/icon/loading_transparent.png";
	public static final String LOADING_EXIT_IMG_URL = "http://cdn.slides.example/icon/loading_exit_transparent.png";
	/**
	 * The value starts with exactly BASE64_PNG_PREFIX, so code that strips that prefix gets the
	 * bare base64 body.
	 */
	public static final String LOADING_FAIL_IMG_BASE64 = "data:image/png;base64,iVBORw0KGgoAAAANSUhEUgAAAQAAAAEAAQMAAABmvDolAAAAA1BMVEXMzMzKUkQnAAAAH0lEQVRo3u3BAQ0AAADCIPunNsc3YAAAAAAAAAAAcQchAAABp1cp1wAAAABJRU5ErkJggg==";
	static{
		// The qualified form JsConfig.SOLID lets this block name constants declared further down;
		// a simple name there would not compile. Because these are compile-time constants they
		// already hold their values at this point, so the list receives real strings, not null. If
		// one were changed to a non-constant expression, it would still be null when this block
		// runs.
		LINESTYLEIDS.add(JsConfig.SOLID);
		LINESTYLEIDS.add(JsConfig.DASHED);
		LINESTYLEIDS.add(JsConfig.SOLIDARROW);
		LINESTYLEIDS.add(JsConfig.DASHEDARROW);
		LINESTYLEIDS.add(JsConfig.SOLIDDOT);
		LINESTYLEIDS.add(JsConfig.SOLIDBROKENARROW);
		LINESTYLEIDS.add(JsConfig.SOLIDCURVEARROW);
		LINESTYLEIDS.add(JsConfig.SOLIDCUBICARROW);
		// Formats are added in the order ttf, otf, woff, woff2, so index-based reads and
		// first-match searches over this list see them in that order.
		FONTFORMATS.add(TTF);
		FONTFORMATS.add(OTF);
		FONTFORMATS.add(WOFF);
		FONTFORMATS.add(WOFF2);
	}
	/**
	 * The static block adds all eight line style ids to LINESTYLEIDS, in this same order. A new
	 * style needs both a constant here and an add call in that block.
	 */
	public final static String SOLID = "solid";
	public final static String DASHED = "dashed";
	public final static String SOLIDARROW = "solid-arrow";
	public final static String DASHEDARROW = "dashed-arrow";
	public final static String SOLIDDOT = "solid-dot";
	public final static String SOLIDBROKENARROW = "solid-broken-arrow";
	public final static String SOLIDCURVEARROW = "solid-curve-arrow";
	public final static String SOLIDCUBICARROW = "solid-cubic-arrow";
	/**
	 * These marker names match CSS list-style-type keywords: the first three are bullet markers
	 * and the last three are numbering styles.
	 */
	public static final String DISC = "disc";
	public static final String SQUARE = "square";
	public static final String CIRCLE= "circle";
	public static final String DECIMAL = "decimal";
	public static final String LOWERROMAN = "lower-roman";
	public static final String LOWERALPHA = "lower-alpha";
}
