/*
 * Enqueues a Retrofit call asynchronously and routes its outcome to the listener, handing loading
 * and tag back untouched.
 */
package com.telririx.bklib.http;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class RetrofitModel<T> implements SendListener {

    @Override
    public void sendParams(Call request, ReceiveListener listener,int loading,Object tag) {
        request.enqueue(new Callback<T>() {
            @Override
            public void onResponse(Call<T> call, Response<T> response) {
                // Any completed HTTP response lands here, including error status codes, so
                // onSuccess must inspect the response itself.
                if (listener != null) {
                    listener.onSuccess(response, loading, tag);
                }
            }

            @Override
            public void onFailure(Call<T> call, Throwable t) {
                t.printStackTrace();
                // Only the throwable's message is forwarded, and it may be null; the stack trace
                // goes to standard error.
                if (listener != null) {
                    listener.onFailure(t.getMessage(), loading, tag);
                }
            }
        });
    }

}
