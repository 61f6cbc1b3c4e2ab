package com.telririx.bklib.listener;

/**
 * The same item click listener as viewlib's (OnItemClick, OnItemLongClick).
 */
public interface OnRecyclerViewItemClickListener extends cc.norsavio.viewlib.listener.OnRecyclerViewItemClickListener {
}
