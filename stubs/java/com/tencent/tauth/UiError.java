// Stand-in for the QQ open SDK's UiError (com.tencent.tauth, not served by any registry): why a QQ
// request failed.
package com.tencent.tauth;

public class UiError {
    public final String errorMessage;

    public UiError(String errorMessage) {
        this.errorMessage = errorMessage;
    }
}
