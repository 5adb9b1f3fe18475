package com.lanravo;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The server's JSON reply: {"success": bool, "status": int, "message": text, "result": object or
 * array}. The payload is readable as result and as data.
 */
public final class ServerResponse {
    public boolean success;
    public int status;
    public String message;
    public Object result;
    public Object data;

    /**
     * A reply without "status" takes the HTTP status. Throws when the body is not a JSON object.
     */
    public ServerResponse(int httpStatus, String body) throws JSONException {
        JSONObject json = new JSONObject(body);
        this.success = json.optBoolean("success", false);
        this.status = json.optInt("status", httpStatus);
        this.message = json.isNull("message") ? null : json.optString("message");
        this.result = json.isNull("result") ? null : json.opt("result");
        this.data = this.result;
    }
}
