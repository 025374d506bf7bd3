// Stand-in for the Buy SDK's customer token, read from the stand-in server's create-customer answer.
package com.shopify.buy.model;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class CustomerToken {

    private final String accessToken;
    private final Date expiresAt;

    public CustomerToken(JSONObject json) throws JSONException, ParseException {
        accessToken = json.getString("access_token");
        expiresAt = parseDate(json.getString("expires_at"));
    }

    public String getAccessToken() {
        return accessToken;
    }

    public Date getExpiresAt() {
        return expiresAt;
    }

    /**
     * Parses the server's ISO-8601 dates, e.g. "2024-05-01T10:20:30+02:00".
     */
    static Date parseDate(String text) throws ParseException {
        return new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssXXX", Locale.US).parse(text);
    }
}
