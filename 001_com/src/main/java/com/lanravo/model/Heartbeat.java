package com.lanravo.model;

/**
 * The server's answer to a heartbeat score. Heartbeats are fire and forget, so none of its
 * content is read.
 */
public class Heartbeat {
}
