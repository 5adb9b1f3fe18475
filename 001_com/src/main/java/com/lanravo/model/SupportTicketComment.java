package com.lanravo.model;

import com.google.gson.annotations.Expose;

/**
 * A reply added to a support ticket. The server answers with the comment as a
 * {@link SupportTicket}, whose message is this text.
 */
public class SupportTicketComment {
    @Expose
    private final String message;

    public SupportTicketComment(String aMessage) {
        message = aMessage;
    }
}
