/*
 * Reports a click on a RecyclerView item with its view and adapter position.
 */
package cn.cytara.listener;

import android.view.View;

/**
 * RecyclerView item点击事件
 */
public interface OnRecyclerViewItemClickListener {

    void OnItemClick(View view, int position);

}
