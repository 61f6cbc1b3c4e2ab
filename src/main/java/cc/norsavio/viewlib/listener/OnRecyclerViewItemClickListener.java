/*
 * Callbacks for a click and a long click, each given the view and a position.
 */
package cc.norsavio.viewlib.listener;

import android.view.View;

public interface OnRecyclerViewItemClickListener {
    void OnItemClick(View view, int pos);

    void OnItemLongClick(View view, int pos);
}
