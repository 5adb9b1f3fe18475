package com.lanravo.util;

import java.util.Random;

/**
 * The random numbers of one match. Every player of the match builds it from the match's seed, so
 * all of them draw the same sequence.
 * <p>
 * Built from a single {@code long} seed it is a plain {@link Random} with that seed. Built from an
 * {@code int[]} of seeds (matches whose strategy is MERSENNE) it is a Mersenne Twister (MT19937)
 * initialised by array, so the numbers match any other MT19937 seeded with the same array. Every
 * {@link Random} method (nextInt, nextFloat, nextDouble, ...) draws from the chosen generator.
 */
public class LanravoRandom extends Random {

    private static final int N = 624;
    private static final int M = 397;
    private static final int MATRIX_A = 0x9908b0df;
    private static final int UPPER_MASK = 0x80000000;
    private static final int LOWER_MASK = 0x7fffffff;

    /** Mersenne Twister state; null when the plain {@link Random} generator is used. */
    private int[] mt;
    private int mti;

    public LanravoRandom(long seed) {
        super(seed);
    }

    public LanravoRandom(int[] seeds) {
        super(0L);
        mt = new int[N];
        initByArray(seeds);
    }

    @Override
    protected int next(int bits) {
        if (mt == null) {
            return super.next(bits);
        }
        synchronized (this) {
            return nextInt32() >>> (32 - bits);
        }
    }

    private void initGenrand(int s) {
        mt[0] = s;
        for (mti = 1; mti < N; mti++) {
            mt[mti] = 1812433253 * (mt[mti - 1] ^ (mt[mti - 1] >>> 30)) + mti;
        }
    }

    private void initByArray(int[] key) {
        initGenrand(19650218);
        int i = 1;
        int j = 0;
        for (int k = Math.max(N, key.length); k > 0; k--) {
            mt[i] = (mt[i] ^ ((mt[i - 1] ^ (mt[i - 1] >>> 30)) * 1664525)) + key[j] + j;
            i++;
            j++;
            if (i >= N) {
                mt[0] = mt[N - 1];
                i = 1;
            }
            if (j >= key.length) {
                j = 0;
            }
        }
        for (int k = N - 1; k > 0; k--) {
            mt[i] = (mt[i] ^ ((mt[i - 1] ^ (mt[i - 1] >>> 30)) * 1566083941)) - i;
            i++;
            if (i >= N) {
                mt[0] = mt[N - 1];
                i = 1;
            }
        }
        // The most significant bit is 1, so the initial state is never all zero.
        mt[0] = UPPER_MASK;
    }

    /** The next 32 random bits of the twister. */
    private int nextInt32() {
        int y;
        if (mti >= N) {
            int kk;
            for (kk = 0; kk < N - M; kk++) {
                y = (mt[kk] & UPPER_MASK) | (mt[kk + 1] & LOWER_MASK);
                mt[kk] = mt[kk + M] ^ (y >>> 1) ^ ((y & 1) != 0 ? MATRIX_A : 0);
            }
            for (; kk < N - 1; kk++) {
                y = (mt[kk] & UPPER_MASK) | (mt[kk + 1] & LOWER_MASK);
                mt[kk] = mt[kk + (M - N)] ^ (y >>> 1) ^ ((y & 1) != 0 ? MATRIX_A : 0);
            }
            y = (mt[N - 1] & UPPER_MASK) | (mt[0] & LOWER_MASK);
            mt[N - 1] = mt[M - 1] ^ (y >>> 1) ^ ((y & 1) != 0 ? MATRIX_A : 0);
            mti = 0;
        }
        y = mt[mti++];
        y ^= (y >>> 11);
        y ^= (y << 7) & 0x9d2c5680;
        y ^= (y << 15) & 0xefc60000;
        y ^= (y >>> 18);
        return y;
    }
}
