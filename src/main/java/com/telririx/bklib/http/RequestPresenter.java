/*
 * Binds one receiver to a new RetrofitModel, so callers only hand over a call. The loading and tag
 * values pass unchanged through to that receiver.
 */
package com.telririx.bklib.http;

import retrofit2.Call;

public class RequestPresenter<T> {
    private ReceiveListener receiveListener;
    private SendListener sendListener;

    public RequestPresenter(ReceiveListener receiveListener) {
        this.receiveListener = receiveListener;
        sendListener = new RetrofitModel();
    }

    public void sendParams(Call<T> call,int loading,Object tag) {
        sendListener.sendParams(call,receiveListener,loading,tag);
    }
}
