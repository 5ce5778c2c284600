/*
 * Callback that reports the position of the selected view pager tab.
 */
package com.att.digitallife.interfaces;

public interface IViewPagerChangeListener {

    public void onViewPagerTabSelected(int tabPosition);
}
