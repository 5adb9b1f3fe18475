package com.lanravo.model.events;

/**
 * Posted after the stored user has been refreshed from the server.
 */
public class UserUpdateEvent {
}
