package com.lanravo.example;

import com.lanravo.android.client.BasicGameBroadcastReceiver;

/** The host's receiver of 002's start-game broadcast: it opens the game's activity. */
public class ExampleGameStartReceiver extends BasicGameBroadcastReceiver {
}
