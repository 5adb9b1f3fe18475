/*
 * A ring buffer of the last N key codes. addKeyPress overwrites the oldest slot, and equals checks
 * whether the latest keys.length presses match the given array in order. Slots not yet filled are
 * null and never match.
 */
package com.lanravo.util;

public class KeySequence {

    private Integer[] lastKeys;
    private int head;

    public KeySequence(int size) {
        lastKeys = new Integer[size];
        head = 0;
    }

    public void addKeyPress(int code) {
        lastKeys[head] = code;
        head = (head + 1) % lastKeys.length;
    }

    /**
     * This overloads equals rather than overriding Object.equals, so collections do not call it.
     */
    public boolean equals(Integer[] keys) {
        if (keys.length > lastKeys.length) {
            return false;
        }

        // With size 5, head 2 and 3 keys, startHead = (2 + 5 - 3) % 5 = 4, so slots 4, 0 and 1,
        // the three latest presses, are compared.
        int startHead = (head + lastKeys.length - keys.length) % lastKeys.length;
        for (int i = 0; i < keys.length; i++) {
            if (!keys[i].equals(lastKeys[(startHead + i) % lastKeys.length])) {
                return false;
            }
        }

        return true;
    }
}
