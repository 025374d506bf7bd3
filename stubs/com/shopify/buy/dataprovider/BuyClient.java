// Stand-in for the Buy SDK client: talks to the stand-in store server in stubs/standin.
package com.shopify.buy.dataprovider;

import android.os.Handler;
import android.os.Looper;
import android.util.Base64;

import com.shopify.buy.model.AccountCredentials;
import com.shopify.buy.model.Customer;
import com.shopify.buy.model.CustomerToken;
import com.shopify.buy.model.Product;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Runs each request on a background thread against "http://" + shopDomain and answers the
 * callback on the main looper.
 */
public class BuyClient {

    private final String baseUrl;
    private final String authorization;
    private final String appId;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private volatile CustomerToken customerToken;

    public BuyClient(String shopDomain, String apiKey, String appId) {
        // The stub uses plain http to the given domain; Shopify's SDK talks to the shop over
        // https.
        this.baseUrl = "http://" + shopDomain;
        this.authorization = "Basic " + Base64.encodeToString(apiKey.getBytes(), Base64.NO_WRAP);
        this.appId = appId;
    }

    /**
     * The published products among the ids, in the requested order.
     */
    public void getProducts(List<Long> productIds, Callback<List<Product>> callback) {
        StringBuilder ids = new StringBuilder();
        for (Long id : productIds) {
            ids.append(ids.length() > 0 ? "," : "").append(id);
        }
        request("/api/apps/" + appId + "/product_listings.json?product_ids=" + ids, null, new Parser<List<Product>>() {
            @Override
            public List<Product> parse(JSONObject json) throws Exception {
                JSONArray listings = json.getJSONArray("product_listings");
                List<Product> products = new ArrayList<>();
                for (int i = 0; i < listings.length(); i++) {
                    products.add(new Product(listings.getJSONObject(i)));
                }
                return products;
            }
        }, callback);
    }

    /**
     * Creates the customer; on success the returned token is kept for getCustomerToken().
     */
    public void createCustomer(AccountCredentials credentials, Callback<Customer> callback) {
        request("/api/customers.json", credentials.toJson().toString(), new Parser<Customer>() {
            @Override
            public Customer parse(JSONObject json) throws Exception {
                Customer customer = new Customer(json.getJSONObject("customer"));
                customerToken = new CustomerToken(json.getJSONObject("customer_token"));
                return customer;
            }
        }, callback);
    }

    public CustomerToken getCustomerToken() {
        return customerToken;
    }

    private interface Parser<T> {
        T parse(JSONObject json) throws Exception;
    }

    /**
     * GET, or POST when body is not null; a 2xx body goes through the parser.
     */
    private <T> void request(final String path, final String body, final Parser<T> parser, final Callback<T> callback) {
        // Each request runs on its own new thread, and its result is posted back to the main
        // looper through mainHandler.
        new Thread(new Runnable() {
            @Override
            public void run() {
                BuyClientError error;
                try {
                    HttpURLConnection connection = (HttpURLConnection) new URL(baseUrl + path).openConnection();
                    connection.setRequestProperty("Authorization", authorization);
                    connection.setRequestProperty("Accept", "application/json");
                    if (body != null) {
                        connection.setRequestMethod("POST");
                        connection.setDoOutput(true);
                        connection.setRequestProperty("Content-Type", "application/json");
                        OutputStream out = connection.getOutputStream();
                        out.write(body.getBytes("UTF-8"));
                        out.close();
                    }
                    int status = connection.getResponseCode();
                    boolean ok = status >= 200 && status < 300;
                    String text = read(ok ? connection.getInputStream() : connection.getErrorStream());
                    connection.disconnect();
                    if (ok) {
                        try {
                            final T result = parser.parse(new JSONObject(text));
                            mainHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    callback.success(result);
                                }
                            });
                            return;
                        } catch (Exception e) {
                            error = new BuyClientError(status, text, e);
                        }
                    } else {
                        error = new BuyClientError(status, text, null);
                    }
                } catch (IOException e) {
                    error = new BuyClientError(-1, null, e);
                }
                final BuyClientError failure = error;
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.failure(failure);
                    }
                });
            }
        }).start();
    }

    private static String read(InputStream in) throws IOException {
        if (in == null) {
            return "";
        }
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) != -1; ) {
            bytes.write(buffer, 0, n);
        }
        in.close();
        return bytes.toString("UTF-8");
    }
}
