/*
 * Stand-in for the Storefront GraphQL client: its calls go to the stand-in store server in
 * stubs/standin.
 */
package com.shopify.a;

public final class d {

    final String shopDomain;
    final String accessToken;

    public d(String shopDomain, String accessToken) {
        this.shopDomain = shopDomain;
        this.accessToken = accessToken;
    }

    /**
     * Makes a call for the query.
     */
    public q a(aa.cj query) {
        return new q(this, query);
    }
}
