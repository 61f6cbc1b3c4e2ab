/*
 * Calls onLoading when the user scrolls a list to its last item. onScrollStateChanged records
 * whether the list is being dragged or is settling. onScrolled reads the item count and the last
 * fully visible position from a linear or staggered-grid layout manager into shared fields, then
 * checks them. Subclasses implement onLoading.
 */
package cc.norsavio.viewlib.listener;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

//RecyclerView滑动监听
public abstract class OnRecyclerViewScrollListener extends RecyclerView.OnScrollListener {

    /**
     * True only while dragging or settling. Idle sets it back, so a scroll done in code while idle
     * never triggers loading.
     */
    private boolean isScolled = false;
    private int countItem;
    private int lastItem;
    private RecyclerView.LayoutManager layoutManager;

    @Override
    public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
        if (newState == RecyclerView.SCROLL_STATE_SETTLING || newState == RecyclerView.SCROLL_STATE_DRAGGING) {
            isScolled = true;
        } else {
            isScolled = false;
        }
    }

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        // For any other layout manager, the count and last position keep their previous values.
        if (recyclerView.getLayoutManager() instanceof LinearLayoutManager) {
            layoutManager = recyclerView.getLayoutManager();
            countItem = layoutManager.getItemCount();
            lastItem = ((LinearLayoutManager) layoutManager).findLastCompletelyVisibleItemPosition();
        } else if (recyclerView.getLayoutManager() instanceof StaggeredGridLayoutManager) {
            layoutManager = recyclerView.getLayoutManager();
            countItem = layoutManager.getItemCount();
            int[] into = ((StaggeredGridLayoutManager) layoutManager).findLastCompletelyVisibleItemPositions(null);
            if (into != null && into.length > 0) {
                // One position per span; the largest entry is taken as the last visible item.
                lastItem = into[0];
                // Example: the spans report [17, 19, 18], so lastItem becomes 19.
                for (int position : into) {
                    lastItem = Math.max(lastItem, position);
                }
            }
        }
        if (isScolled) {
            // Fires when the last adapter position is fully visible. With 20 items that means
            // lastItem = 19. It can fire again on each scroll event while this stays true.
            if (countItem != lastItem && lastItem == countItem - 1) {
                onLoading(countItem, lastItem);
            }
        }
    }

    protected abstract void onLoading(int countItem, int lastItem);

}
