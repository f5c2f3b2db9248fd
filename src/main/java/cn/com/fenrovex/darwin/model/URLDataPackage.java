package cn.com.fenrovex.darwin.model;

import org.json.JSONObject;

/**
 * Holds the JSON one server URL returned; null until a call has filled it.
 */
public class URLDataPackage {
    private JSONObject json;

    public JSONObject getJson() {
        return json;
    }

    public void setJson(JSONObject json) {
        this.json = json;
    }

    /**
     * The JSON as text, or null when nothing came back.
     */
    public String getResult() {
        return json == null ? null : json.toString();
    }

    /**
     * The OAuth token of a token response ("access_token"), or null.
     */
    public String getAccessToken() {
        return json == null ? null : json.optString("access_token", null);
    }
}
