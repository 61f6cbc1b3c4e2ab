/*
 * Single callback signalling that a share succeeded.
 */
package cn.cytara.listener;

public interface ShareListener {

    void onSuccess();
}
