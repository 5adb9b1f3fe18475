/*
 * Support ticket record with read-only getters; code can set only subject and message, and only
 * through the contact-us factory.
 */
package com.lanravo.model;

public class SupportTicket {
    /**
     * Creates an outgoing ticket holding just subject and message; id, timestamps, match_id and
     * both comment flags stay null.
     */
    public static SupportTicket createContactUsSupportTicket(final String aSubject, final String aMessage) {

        SupportTicket s = new SupportTicket();
        s.subject = aSubject;
        s.message = aMessage;

        return s;
    }

    private String id;
    private String created_at;
    private String last_updated;
    private String subject;
    private String message;
    private String match_id; //1
    /**
     * Boxed, so null means the flag was never set, which is distinct from false.
     */
    private Boolean has_unread_comments; //true
    private Boolean has_user_comments; //true

    public String getId() {
        return id;
    }

    public String getCreated_at() {
        return created_at;
    }

    public String getLast_updated() {
        return last_updated;
    }

    public String getSubject() {
        return subject;
    }

    public String getMessage() {
        return message;
    }

    public String getMatch_id() {
        return match_id;
    }

    public Boolean getHas_unread_comments() {
        return has_unread_comments;
    }

    public Boolean getHas_user_comments() {
        return has_user_comments;
    }
}
