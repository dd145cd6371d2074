// Small working stand-in for the BottomBar library's BottomBar: a horizontal bar whose child views
// are the tabs (a tab's id is the child's id); tapping one selects it (View.setSelected) and reports it.
package com.roughike.bottombar;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

public class BottomBar extends LinearLayout {
    private OnTabSelectListener listener;
    private int currentPosition = -1;

    public BottomBar(Context context) {
        this(context, null);
    }

    public BottomBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
    }

    @Override
    public void onViewAdded(final View child) {
        super.onViewAdded(child);
        child.setClickable(true);
        child.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                select(indexOfChild(child), true);
            }
        });
    }

    /** Selects the tab with this id without telling the listener. */
    public void setDefaultTab(int tabId) {
        for (int i = 0; i < getChildCount(); i++) {
            if (getChildAt(i).getId() == tabId) {
                select(i, false);
                return;
            }
        }
    }

    /** Also tells the new listener which tab is selected now, as the library does. */
    public void setOnTabSelectListener(OnTabSelectListener listener) {
        this.listener = listener;
        if (listener != null && currentPosition >= 0) {
            listener.onTabSelected(getChildAt(currentPosition).getId());
        }
    }

    public void selectTabAtPosition(int position, boolean animate) {
        select(position, true);
    }

    private void select(int position, boolean notify) {
        if (position < 0 || position >= getChildCount() || position == currentPosition) {
            return;
        }
        currentPosition = position;
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).setSelected(i == position);
        }
        if (notify && listener != null) {
            listener.onTabSelected(getChildAt(position).getId());
        }
    }
}
