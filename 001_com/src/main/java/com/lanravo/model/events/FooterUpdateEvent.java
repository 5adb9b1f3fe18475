package com.lanravo.model.events;

/**
 * Posted after the user's balances changed, so the footer redraws them.
 */
public class FooterUpdateEvent {
}
