/*
 * Callback through which a ClickableListItem reports a tap in one of its regions, passing the
 * row's position and data object.
 */
package com.brimelin.holotimer.widget;

public interface ClickableListItemListener {

    public void onClickableItemClicked(int region, int position, ClickableListItem item, Object obj);

}
