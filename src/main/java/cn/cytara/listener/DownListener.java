/*
 * Receives a queued download's id and whether downloading is under way.
 */
package cn.cytara.listener;

public interface DownListener {
    void sendDownId(long id);

    void sendDownStatus(boolean down);
}
