package com.lanravo.model;

import com.google.gson.annotations.Expose;

/**
 * A pending withdrawal of the user, as listed by /v1/users/{user_id}/withdrawal_requests and
 * cancelled by its id.
 */
public class WithdrawalRequest {
    @Expose
    private String id;

    public String getId() {
        return id;
    }
}
