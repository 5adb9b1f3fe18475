package com.lanravo.trophies;

import com.lanravo.model.Trophy;

/**
 * Told when the user confirms a trophy's claimed prize.
 */
public interface TrophyClaimListener {
    void onTrophyClaimClicked(Trophy trophy);
}
