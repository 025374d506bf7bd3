/*
 * Stand-in for a Storefront GraphQL error: a non-2xx status, no connection or unreadable JSON.
 */
package com.shopify.buy3;

/**
 * One flat error type, where the library splits failures into subclasses by kind.
 */
public class GraphError extends Exception {

    GraphError(String message, Throwable cause) {
        super(message, cause);
    }
}
