package com.lanravo.push;

/**
 * A simple model representing the structure of a request or response for a push
 * token.
 */
public class PushToken {
    /**
     * Only the token is set; id and created_at stay null and, going by their names, are filled in
     * by the server.
     */
    public PushToken(String aToken) {
        token = aToken;
    }
    public String id;
    public String token;
    public String created_at;

}
