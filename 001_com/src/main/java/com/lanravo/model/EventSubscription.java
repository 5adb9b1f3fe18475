package com.lanravo.model;

/**
 * The server's answer to a live event notification (un)subscription. None of its content is read.
 */
public class EventSubscription {
}
