/*
 * Receives a response or failure message, echoing back the caller's loading and tag.
 */
package com.telririx.bklib.http;

import retrofit2.Response;

public interface ReceiveListener<T> {
        public void onSuccess(Response<T> response, int loading, Object tag);

        public void onFailure(String msg, int loading, Object tag);
}
