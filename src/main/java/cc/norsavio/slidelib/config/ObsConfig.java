/*
 * Names three fixed file names, each a base word with a dot-separated suffix.
 */
package cc.norsavio.slidelib.config;

public class ObsConfig {
	public final static String IMGBASE64 = "img.base64";
	public final static String DATA = "data.diff";
	public final static String DATABACKUPS = "data.mkey";

}
