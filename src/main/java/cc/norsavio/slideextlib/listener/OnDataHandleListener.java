/*
 * Callback interface with one method that receives an untyped result object on success.
 */
package cc.norsavio.slideextlib.listener;

public interface OnDataHandleListener {
    /**
     * 成功
     */
    public void onHandleSuccess(Object data);
}
