// Stand-in for the Buy SDK's error: a failed BuyClient request to the stand-in store server.
package com.shopify.buy.dataprovider;

public class BuyClientError extends Exception {

    private final int type;
    private final String errorBody;

    /**
     * type is the HTTP status, or -1 when the server could not be reached (then errorBody is null).
     */
    public BuyClientError(int type, String errorBody, Throwable cause) {
        super("Buy request failed: " + type, cause);
        this.type = type;
        this.errorBody = errorBody;
    }

    public int getType() {
        return type;
    }

    public String getRetrofitErrorBody() {
        return errorBody;
    }
}
