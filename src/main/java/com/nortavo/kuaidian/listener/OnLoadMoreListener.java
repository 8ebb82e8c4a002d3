/*
 * Single-method callback that a list invokes when more items should be loaded.
 */
package com.nortavo.kuaidian.listener;

public interface OnLoadMoreListener {
    public void onLoadMore();
}
