package com.lanravo;

import android.view.View;

import com.lanravo.android.client.ui.views.SnappingListView;
import com.lanravo.android.client.ui.views.SnappingListView$1;

public final class DataChangeRunnable implements Runnable {

    private SnappingListView$1 owner;

    public DataChangeRunnable(SnappingListView$1 owner) {
        this.owner = owner;
    }

    /**
     * When the list has a first child, highlights it, scrolls to the first item and reports
     * selection at position 0 with id 0. An empty list does nothing.
     */
    public void run() {
        View currentView = this.owner.this$0.getChildAt(0);

        if (currentView != null) {
            SnappingListView.highlightView(this.owner.this$0, currentView);
            SnappingListView.scrollToFirstItem(this.owner.this$0, 0);
            if (SnappingListView.getItemSelectedListener(this.owner.this$0) != null) {
                SnappingListView.getItemSelectedListener(this.owner.this$0).onItemSelected(this.owner.this$0, currentView,
                        0, 0);
            }
        }
    }
}
