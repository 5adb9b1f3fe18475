/*
 * Once the list has laid out a child, this highlights the first visible row, scrolls the owner to
 * item 0 and reports that row to the owner's selection listener as position 0 with id 0. With no
 * child yet, it does nothing.
 */
package com.lanravo;

import android.view.View;

import com.lanravo.android.client.ui.views.SnappingListView;

public final class DataChangeRunnable implements Runnable {

    private SnappingListView owner;

    public DataChangeRunnable(SnappingListView owner) {
        this.owner = owner;
    }

    public void run() {
        View currentView = this.owner.getChildAt(0);

        if (currentView != null) {
            SnappingListView.applyHighlight(this.owner, currentView);
            SnappingListView.scrollToFirstItem(this.owner, 0);
            if (this.owner.selectedListener != null) {
                this.owner.selectedListener.onItemSelected(this.owner, currentView,
                        0, 0);
            }
        }
    }
}
