/*
 * Stand-in for the Storefront GraphQL callbacks.
 */
package com.shopify.a;

public interface b_2 {

    /**
     * Gets a call's response or its error.
     */
    interface a_2<T> {
        void a(k<T> response);

        void a(g error);
    }
}
