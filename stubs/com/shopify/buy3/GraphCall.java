/*
 * Stand-in for the Storefront GraphQL call's callback.
 */
package com.shopify.buy3;

public interface GraphCall {

    /**
     * Gets a call's response or its error.
     */
    interface Callback<T> {
        void onResponse(GraphResponse<T> response);

        void onFailure(GraphError error);
    }
}
