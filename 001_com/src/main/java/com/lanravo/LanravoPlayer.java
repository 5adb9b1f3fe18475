/*
 * Holds a plain snapshot of a user's identity and image URLs in public fields.
 */
package com.lanravo;

import com.lanravo.model.User;

public class LanravoPlayer {

    public String avatarUrl;
    public String flagUrl;
    public String userId;
    public String userName;

    /**
     * Dereferences userDetails directly, so a null user throws NullPointerException.
     */
    LanravoPlayer(User userDetails) {
        userId = userDetails.getId();
        userName = userDetails.getUsername();
        avatarUrl = userDetails.getAvatarUrl();
        flagUrl = userDetails.getFlagUrl();
    }

}
