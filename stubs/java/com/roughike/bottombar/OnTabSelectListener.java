// Stand-in for the BottomBar library's OnTabSelectListener: told the id of the tab that got selected.
package com.roughike.bottombar;

public interface OnTabSelectListener {
    void onTabSelected(int tabId);
}
