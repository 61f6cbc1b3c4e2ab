/*
 * Sending contract: dispatch a call and report its outcome to the listener.
 */
package com.telririx.bklib.http;

import retrofit2.Call;

public interface SendListener<T>{
    void sendParams(Call<T> call,ReceiveListener listener,int loading,Object tag);
}
