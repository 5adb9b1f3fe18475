/*
 * Holds process-wide static state shared across screens: the match and tournament being played, a
 * copy of the last ones set, a screen-recording flag, and a stored replay permission result code
 * and Intent. Nothing is persisted, so every value lasts only as long as the process and is read
 * back exactly as last written. setCurrentMatch fills both the current and most-recent pairs,
 * while clearCurrentMatch empties only the current pair, so the most-recent getters keep returning
 * the last match after it ends.
 */
package com.lanravo.context;

import android.annotation.TargetApi;
import android.content.Intent;
import android.media.projection.MediaProjection;
import android.os.Build;

import com.lanravo.model.Match;
import com.lanravo.model.Tournament;

public class LanravoContext {
  private static Match currentMatch = null;
  private static Tournament currentTournament = null;

  // kept after the current match context is cleared
  private static Match mostRecentMatch = null;
  private static Tournament mostRecentTournament= null;

  /**
   * Writes the same pair into both the current and most-recent slots; passing nulls therefore
   * clears both, unlike clearCurrentMatch.
   */
  public static void setCurrentMatch(Tournament tournament, Match match) {
    currentTournament = tournament;
    currentMatch = match;
    mostRecentTournament = tournament;
    mostRecentMatch = match;
  }

  public static void clearCurrentMatch() {
    currentTournament = null;
    currentMatch = null;
  }

  public static Match getCurrentMatch() {
    return currentMatch;
  }

  public static Tournament getCurrentTournament() {
    return currentTournament;
  }

  /**
   * Defaults to false until setScreenRecordingRequired is called.
   */
  private static boolean screenRecordingRequired;

  public static boolean getScreenRecordingRequired() {
    return screenRecordingRequired;
  }

  public static void setScreenRecordingRequired(boolean recordingRequired) {
    screenRecordingRequired = recordingRequired;
  }

  public static Match getMostRecentMatch() {
    return mostRecentMatch;
  }

  public static Tournament getMostRecentTournament() {
    return mostRecentTournament;
  }

  // stored replay permission result
  private static int replayResultCode = 0;
  private static Intent replayResultData = null;

  private static MediaProjection mediaProjection;

  private static String TAG = "LanravoContext";

  /**
   * Only stores the values; getReplayResultCode and getReplayResultData hand them back unchanged,
   * and read 0 and null until this is called.
   */
  @TargetApi(Build.VERSION_CODES.LOLLIPOP)
  public static void setReplayPermissions(int resultCode, Intent resultData) {
    replayResultCode = resultCode;
    replayResultData = resultData;
  }

  public static MediaProjection getMediaProjection() {
    return mediaProjection;
  }

  public static int getReplayResultCode() {
    return replayResultCode;
  }

  public static Intent getReplayResultData() {
    return replayResultData;
  }
}
