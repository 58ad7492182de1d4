/*
 * Receives the request to open a context menu for a list row, with the row's position, view and
 * data object.
 */
package com.brimelin.holotimer.widget;

public interface OnContextMenuClickedListener {
    public void onContextMenuClicked(int position, ClickableListItem item, Object obj);
}
