package com.lanravo.model.events;

/**
 * Posted on the match bus when a score submission ends without a result to show (it failed, or the
 * user was not a player of the match).
 */
public class MatchEvent {
}
