/*
 * Stand-in for a Storefront GraphQL response: the data the stand-in store server sent.
 */
package com.shopify.buy3;

/**
 * Holds data only; the library's response also carries errors().
 */
public final class GraphResponse<T> {

    private final T data;

    GraphResponse(T data) {
        this.data = data;
    }

    public T data() {
        return data;
    }
}
