// Stand-in for the Qiniu SDK (com.qiniu:qiniu-android-sdk): a fixed upload host ("host:port/path").
package com.qiniu.android.common;

public final class FixedZone {
    final String[] upDomains;

    public FixedZone(String[] upDomains) {
        this.upDomains = upDomains;
    }

    public String upHost(boolean useHttps) {
        return (useHttps ? "https://" : "http://") + upDomains[0];
    }
}
