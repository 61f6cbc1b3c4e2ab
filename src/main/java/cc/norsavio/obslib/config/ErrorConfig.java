package cc.norsavio.obslib.config;

/**
 * Error codes reuse HTTP status numbers but with their own meanings: 403 here signals no network,
 * not a forbidden request.
 */
public class ErrorConfig {
    public static final int COMMON_ERR = 400;
    public static final int NOT_NETWORK_ERR = 403;
    public static final int NOT_EXIT_FILE_ERR = 404;
    public static final int IO_FILE_ERR = 405;
    public static final int NOT_NET_EXIT_FILE_ERR = 504;
    public static final int TOKEN_EXPIRED_ERR = 500;
    public static final int POS_NOT_EQUAL_ERR = 509;
}
