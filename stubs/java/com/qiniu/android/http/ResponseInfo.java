// Stand-in for the Qiniu SDK (com.qiniu:qiniu-android-sdk): the answer to an upload. The served SDK
// looks up and queries Qiniu's own hosts in the background (see UploadManager), so it is not used here.
package com.qiniu.android.http;

public final class ResponseInfo {
    public final int statusCode;
    public final String error;

    public ResponseInfo(int statusCode, String error) {
        this.statusCode = statusCode;
        this.error = error;
    }

    public boolean isOK() {
        return statusCode == 200 && error == null;
    }
}
