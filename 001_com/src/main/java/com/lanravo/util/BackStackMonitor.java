package com.lanravo.util;

/**
 * A screen that wants first say on the Back key.
 */
public interface BackStackMonitor {
    /**
     * @return true when the Back press was handled here and must go no further.
     */
    boolean onBackPressed();
}
