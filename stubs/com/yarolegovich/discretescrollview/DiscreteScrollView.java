// Stand-in for DiscreteScrollView, which no registry here serves: a RecyclerView that settles one
// item at its centre, scales the items by their distance from it and tells its listeners which
// item is centred. Only what the app calls, written from its callers.
package com.yarolegovich.discretescrollview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.PagerSnapHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.yarolegovich.discretescrollview.transform.ScaleTransformer;

import java.util.ArrayList;
import java.util.List;

public class DiscreteScrollView extends RecyclerView {
    private final PagerSnapHelper snapHelper = new PagerSnapHelper();
    private final List<OnItemChangedListener<ViewHolder>> onItemChangedListeners = new ArrayList<>();
    private ScaleTransformer itemTransformer;
    private int currentItem = NO_POSITION;

    public interface OnItemChangedListener<T extends ViewHolder> {
        void onCurrentItemChanged(T viewHolder, int adapterPosition);
    }

    public DiscreteScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        snapHelper.attachToRecyclerView(this);
    }

    public void setOrientation(DSVOrientation orientation) {
        setLayoutManager(new LinearLayoutManager(getContext(), orientation.recyclerViewOrientation, false));
    }

    public void setItemTransformer(ScaleTransformer itemTransformer) {
        this.itemTransformer = itemTransformer;
    }

    /**
     * The adapter position of the centred item, or NO_POSITION before the first layout.
     */
    public int getCurrentItem() {
        return currentItem;
    }

    public void addOnItemChangedListener(OnItemChangedListener<ViewHolder> listener) {
        onItemChangedListeners.add(listener);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        transformItems();
        // Posted: a listener that changes the data during this layout would have its relayout
        // dropped.
        post(new Runnable() {
            @Override
            public void run() {
                if (getScrollState() == SCROLL_STATE_IDLE) {
                    notifyIfCurrentItemChanged();
                }
            }
        });
    }

    @Override
    public void onScrolled(int dx, int dy) {
        transformItems();
    }

    @Override
    public void onScrollStateChanged(int state) {
        if (state == SCROLL_STATE_IDLE) {
            notifyIfCurrentItemChanged();
        }
    }

    /**
     * Tells the listeners when another item than the last one told has settled at the centre.
     */
    private void notifyIfCurrentItemChanged() {
        View centre = getLayoutManager() == null ? null : snapHelper.findSnapView(getLayoutManager());
        int position = centre == null ? NO_POSITION : getChildAdapterPosition(centre);
        if (position == NO_POSITION || position == currentItem) {
            return;
        }
        currentItem = position;
        for (OnItemChangedListener<ViewHolder> listener : onItemChangedListeners) {
            listener.onCurrentItemChanged(getChildViewHolder(centre), position);
        }
    }

    /**
     * Hands each item its offset from the centre, in item sizes, bounded to -1..1.
     */
    private void transformItems() {
        if (itemTransformer == null || getLayoutManager() == null) {
            return;
        }
        boolean horizontal = getLayoutManager().canScrollHorizontally();
        for (int i = 0; i < getChildCount(); i++) {
            View item = getChildAt(i);
            float offset = horizontal
                    ? (item.getLeft() + item.getRight() - getWidth()) / 2f / item.getWidth()
                    : (item.getTop() + item.getBottom() - getHeight()) / 2f / item.getHeight();
            itemTransformer.transformItem(item, Math.max(-1f, Math.min(1f, offset)));
        }
    }
}
