/*
 * Stand-in for a Storefront GraphQL response: the data the stand-in store server sent.
 */
package com.shopify.a;

public final class k<T> {

    private final T a;

    k(T data) {
        a = data;
    }

    public T a() {
        return a;
    }
}
