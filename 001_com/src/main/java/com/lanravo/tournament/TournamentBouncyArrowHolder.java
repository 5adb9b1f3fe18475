/*
 * Shows a bouncy arrow row with its highlight text: the constructor finds the text view once and
 * lifts the row above neighbouring rows, and bind fills in the text.
 */
package com.lanravo.tournament;

import android.annotation.TargetApi;
import android.os.Build;
import android.view.View;

import com.lanravo.R;
import com.lanravo.util.ViewUtils;
import com.lanravo.widget.AdapterItem;
import com.lanravo.widget.BouncyArrowItem;
import com.lanravo.widget.FontTextView;

/**
 * A viewholder for a bouncy arrow item with its highlight text.
 */
public class TournamentBouncyArrowHolder extends TournamentAdapter.TournamentListViewHolder {

    private FontTextView highlightText;
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public TournamentBouncyArrowHolder(View itemView) {
        super(itemView);
        highlightText = ViewUtils.byId(itemView, R.id.tournament_catagory_highlight_text);
        // setZ exists only from Lollipop, so older versions use bringToFront to draw this row over
        // its siblings instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            itemView.setZ(1);
        } else {
            itemView.bringToFront();
        }
    }
    @Override
    public void bind(AdapterItem aAdapterItem) {
        // Any item that is not a BouncyArrowItem throws ClassCastException here.
        highlightText.setText(((BouncyArrowItem)aAdapterItem).getHighlightText());
    }
}
