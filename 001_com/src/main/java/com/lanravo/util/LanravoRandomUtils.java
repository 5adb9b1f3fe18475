package com.lanravo.util;

import com.lanravo.api.ApiCommon;
import com.lanravo.model.Match;

/**
 * Holds one LanravoRandom per match in static state shared by all callers.
 */
public class LanravoRandomUtils extends ApiCommon {

    private static LanravoRandomUtils sInstance = null;

    private static LanravoRandom random;
    private static Match match;

    /**
     * Match identity, not equality, decides reseeding, so passing the same match object keeps the
     * generator's sequence going.
     */
    public static LanravoRandomUtils getInstance(Match match) {
        if (sInstance == null) {
            sInstance = new LanravoRandomUtils();
        }

        // Only replace the seeds when we really need to
        if (LanravoRandomUtils.match != match) {
            LanravoRandomUtils.match = match;
            // Mersenne matches seed from the seed array, and others seed from the single seed.
            if (match.isStrategyMersenne()) {
                random = new LanravoRandom(match.getRandomNumberSeeds());
            } else {
                random = new LanravoRandom(match.getRandomNumberSeed());
            }
        }

        return sInstance;
    }

    public LanravoRandom getRandom() {
        return random;
    }
}
