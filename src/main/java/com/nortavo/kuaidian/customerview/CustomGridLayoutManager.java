package com.nortavo.kuaidian.customerview;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;

/**
 * Grid for a list nested in a scrolling list (the home hot goods rows). It does not scroll by
 * itself, so vertical drags go to the outer list, and it takes the height of all its rows.
 */
public class CustomGridLayoutManager extends GridLayoutManager {

    public CustomGridLayoutManager(Context context, int spanCount) {
        super(context, spanCount);
    }

    @Override
    public boolean canScrollVertically() {
        return false;
    }
}
