/*
 * Holds the row with the button for entering a tournament code by hand; the click is wired once in
 * the constructor and goes to the listener's inputTournamentCode.
 */
package com.lanravo.tournament;

import android.view.View;
import android.widget.Button;

import com.lanravo.R;
import com.lanravo.util.ViewUtils;
import com.lanravo.widget.AdapterItem;

public class TournamentInputCodeButtonHolder extends TournamentAdapter.TournamentListViewHolder {
    private Button mButton;

    public TournamentInputCodeButtonHolder(View itemView, final TournamentAdapter.TournamentListener aTournamentListener) {
        super(itemView);
        mButton = ViewUtils.byId(itemView, R.id.tournament_select_by_code);
        // With a null listener, or if no button is found in the layout, the row still shows but
        // clicking it does nothing.
        if (aTournamentListener != null && mButton != null) {
            mButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    aTournamentListener.inputTournamentCode();
                }
            });
        }
    }

    @Override
    public void bind(AdapterItem aAdapterItem) {
        // Nothing to do for this viewholder
    }
}
