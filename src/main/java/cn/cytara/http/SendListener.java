/*
 * Contract for sending a Retrofit call with a ReceiveListener and a loading value.
 */
package cn.cytara.http;

import retrofit2.Call;

public interface SendListener<T> {
    void sendParams(Call<T> call, ReceiveListener listener, int loading);
}
