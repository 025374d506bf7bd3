/*
 * Stand-in for a Storefront GraphQL call: asks the Storefront route of the stand-in store server
 * in stubs/standin for a collection's products and builds the typed response.
 */
package com.shopify.buy3;

import android.os.Handler;

import org.json.JSONObject;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

public final class QueryGraphCall {

    private final GraphClient client;
    private final Storefront.QueryRootQuery query;

    QueryGraphCall(GraphClient client, Storefront.QueryRootQuery query) {
        this.client = client;
        this.query = query;
    }

    /**
     * Makes the request on a new thread and posts the response, or the error, to callback on
     * handler.
     */
    public void enqueue(final GraphCall.Callback<Storefront.QueryRoot> callback, final Handler handler) {
        new Thread(() -> handler.post(result(callback))).start();
    }

    private Runnable result(final GraphCall.Callback<Storefront.QueryRoot> callback) {
        try {
            final GraphResponse<Storefront.QueryRoot> response = new GraphResponse<Storefront.QueryRoot>(new Storefront.QueryRoot(fetch(), query));
            return () -> callback.onResponse(response);
        } catch (Exception e) {
            final GraphError error = e instanceof GraphError ? (GraphError) e : new GraphError(e.toString(), e);
            return () -> callback.onFailure(error);
        }
    }

    /**
     * GETs the collection's products page with the query's arguments; returns the body's data.
     */
    private JSONObject fetch() throws Exception {
        // Only a collection's products arguments are read and sent, whereas the SDK sends the
        // whole query it is given.
        Storefront.CollectionQuery.ProductsArguments args = ((Storefront.CollectionQuery) query.fields.get("node").fields.get("onCollection")).args;
        StringBuilder url = new StringBuilder("http://" + client.shopDomain
                + "/api/storefront/collection_products?id=" + encode(query.id.toString()));
        if (args.first != null) url.append("&first=").append(args.first);
        if (args.after != null) url.append("&after=").append(encode(args.after));
        if (args.sortKey != null) url.append("&sort_key=").append(args.sortKey);
        if (args.reverse != null) url.append("&reverse=").append(args.reverse);
        HttpURLConnection connection = (HttpURLConnection) new URL(url.toString()).openConnection();
        connection.setRequestProperty("X-Shopify-Storefront-Access-Token", client.accessToken);
        try {
            int status = connection.getResponseCode();
            InputStream in = status / 100 == 2 ? connection.getInputStream() : connection.getErrorStream();
            String body = in == null ? "" : new String(in.readAllBytes(), StandardCharsets.UTF_8);
            if (status / 100 != 2) {
                throw new GraphError("HTTP " + status + " " + body, null);
            }
            return new JSONObject(body).getJSONObject("data");
        } finally {
            connection.disconnect();
        }
    }

    private static String encode(String value) throws Exception {
        return URLEncoder.encode(value, "UTF-8");
    }
}
