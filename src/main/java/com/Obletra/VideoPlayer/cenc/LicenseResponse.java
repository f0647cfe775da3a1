package com.Obletra.VideoPlayer.cenc;

import org.json.JSONException;
import org.json.JSONObject;

public class LicenseResponse {
    private final boolean success;
    private final byte[] body;

    public LicenseResponse(boolean success, byte[] body) {
        this.success = success;
        this.body = body;
    }

    public boolean isSuccess() {
        return success;
    }

    public byte[] getBody() {
        return body;
    }

    /**
     * Parses body as JSON on every call, decoding it with the platform default charset. Returns -1
     * when the body is not JSON or has no integer ObletraStatusCode.
     */
    public int getStatusCode() {
        String stringBody = new String(body);

        int statusCode;
        try {
            JSONObject json = new JSONObject(stringBody);
            statusCode = json.getInt("ObletraStatusCode");
        } catch (JSONException e) {
            statusCode = -1;
        }

        return statusCode;
    }
}
