// Stand-in for the downloader com.download.library (AgentWeb's), not served by any registry: what
// is known of a download.
package com.download.library;

public class Extra {
    long contentLength;

    /** The length the server gave (Content-Length), or -1 when it gave none. */
    public long getContentLength() {
        return contentLength;
    }
}
