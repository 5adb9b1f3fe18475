package com.lanravo.trophies;

/**
 * Told when the user taps the trophy pointed at by the trophy tutorial.
 */
public interface TrophyTutorialListener {
    void onTrophyTutorialClicked();
}
