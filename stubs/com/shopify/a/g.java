/*
 * Stand-in for a Storefront GraphQL error: a non-2xx status, no connection or unreadable JSON.
 */
package com.shopify.a;

public class g extends Exception {

    g(String message, Throwable cause) {
        super(message, cause);
    }
}
