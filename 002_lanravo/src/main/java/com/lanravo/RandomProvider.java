/*
 * Provides one shared Random seeded from the current tournament, so the same tournament seeding it
 * again restarts the same sequence.
 */
package com.lanravo;

import java.util.Random;
import java.util.zip.CRC32;

public final class RandomProvider {
    private static Random random;
    private static long seed;
    private static CRC32 crc = new CRC32();

    public static Random getRandom() {
        // Created on first use with the current seed, which is 0 if seedFrom has not run.
        if (random == null) {
            random = new Random(seed);
        }
        return random;
    }

    public static void seedFrom(CurrentTournament tournament) {
        int tournamentId = tournament.tournamentId;
        crc.reset();
        // CRC32.update(int) uses only the low eight bits, so tournament ids 1 and 257 give the
        // same seed.
        crc.update(tournamentId);
        seed = crc.getValue();
        if (random != null) {
            random.setSeed(seed);
        }
    }
}
