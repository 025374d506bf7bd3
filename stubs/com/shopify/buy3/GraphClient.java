/*
 * Stand-in for the Storefront GraphQL client: its calls go to the stand-in store server in
 * stubs/standin.
 */
package com.shopify.buy3;

public final class GraphClient {

    final String shopDomain;
    final String accessToken;

    /**
     * The stub has a public constructor; the SDK builds a GraphClient through
     * GraphClient.builder(context).
     */
    public GraphClient(String shopDomain, String accessToken) {
        this.shopDomain = shopDomain;
        this.accessToken = accessToken;
    }

    /**
     * Makes a call for the query.
     */
    public QueryGraphCall queryGraph(Storefront.QueryRootQuery query) {
        return new QueryGraphCall(this, query);
    }
}
