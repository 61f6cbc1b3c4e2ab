/*
 * Constants for remote object storage: key names for image, data, outline and backup objects, plus
 * two base addresses.
 */
package cc.norsavio.slideextlib.config;

public class ObsConfig {
    public static final String IMGBASE64 = "img.base64";
    public static final String DATA = "data";
    public static final String DATAOUTLINE = "data.outline";
    public static final String BACKUPS = "backups";
    public static final String DATA_BASE_URL = "http://data.storage.example/";
    public static final String BACKUPS_BASE_URL = "http://backups.data.storage.example/";
}
