/*
 * Binds pending and your-turn match rows: after the base binding it sets a title and a subtitle
 * showing a score, and keeps the MatchListener passed at construction.
 */
package com.lanravo.stream;

import android.view.View;
import android.widget.ImageButton;

import com.lanravo.R;
import com.lanravo.model.Match;
import com.lanravo.model.Player;
import com.lanravo.util.ViewUtils;
import com.lanravo.widget.AdapterItem;

/**
 * Pending matches within the stream.
 */
public class PendingTurnViewHolder extends MatchStreamItemViewHolder {

    ImageButton accept;
    MatchListener listener;
    public PendingTurnViewHolder(View aView, MatchListener aListener) {
        super(aView);
        listener = aListener;
        accept = ViewUtils.byId(aView, R.id.accept);
    }

    @Override
    public void bind(int pos, AdapterItem item) {
        super.bind(pos, item);

        MatchStreamItem matchitem = (MatchStreamItem) item;
        // With no signed-in user the title and subtitle keep whatever the recycled row last
        // showed.
        if (mUser == null) {
            return;
        }

        // Any category other than PENDING shows the your-turn title with the first non-user
        // player's score; PENDING shows the awaiting title with the user's own score from getUser,
        // which requires the user to be among the players by name.
        if (!"PENDING".equals(matchitem.match.getCategory())) {
            title.setText(R.string.skz_your_turn);
            for (Player p : matchitem.match.getPlayers()) {
                if (!p.getUserId().equals(mUser.getId())) {
                    setSubtitle(R.string.skz_their_score, p.getScore());
                    break;
                }
            }
        } else {
            title.setText(R.string.skz_awaiting);
            setSubtitle(R.string.skz_your_score, getUser(matchitem).getScore());
        }

        accept.setOnClickListener(new View.OnClickListener() {

          @Override
          public void onClick(View view) {
          }
        });
    }

    public interface MatchListener {

      void launchMatch(Match match);
    }

}
