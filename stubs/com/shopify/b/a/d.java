/*
 * Stand-in for the Storefront GraphQL ID type: a global id (base64 of gid://shopify/<Type>/<n>).
 */
package com.shopify.b.a;

public final class d {

    private final String a;

    public d(String id) {
        a = id;
    }

    @Override
    public String toString() {
        return a;
    }
}
