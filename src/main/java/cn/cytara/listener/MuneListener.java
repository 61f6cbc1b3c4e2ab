/*
 * Passes a selected position back through dataBack.
 */
package cn.cytara.listener;

public interface MuneListener {
    void dataBack(int position);
}
