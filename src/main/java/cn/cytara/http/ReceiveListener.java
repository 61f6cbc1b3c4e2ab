/*
 * Callback pair for a Retrofit reply or an error code, echoing the loading value.
 */
package cn.cytara.http;

import retrofit2.Response;

public interface ReceiveListener<T> {
    void onSuccess(Response<T> response, int loading);

    void onFailure(int errorCode, int loading);
}
