/*
 * Stand-in store server: one small HTTP server on 127.0.0.1 (the kernel picks the port) that plays the
 * app's REST backend, the Storefront route the GraphQL stand-in asks and the Buy routes the Buy SDK
 * stand-in asks, all from a store JSON file (stubs/store.json). Customers created are kept in memory.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;

/**
 * Every request goes through handle, which is synchronized so the in-memory email set and customer
 * id counter change one request at a time. It picks the credential check by path prefix before
 * routing: the Storefront token header for /api/storefront/, Basic with the storefront token for
 * the other /api/ routes, and Basic with api_key:token for the rest. Product and collection data
 * come only from the loaded JSON and are filtered, sorted, paged and reshaped per route. Nothing
 * is written back to the file.
 */
public class StoreServer implements HttpHandler {

    /** Products per REST page. */
    public static final int PAGE_SIZE = 4;

    private final JSONObject store;
    private final List<JSONObject> products = new ArrayList<JSONObject>();
    private final Set<String> emails = new HashSet<String>();
    private long nextCustomerId = 9001;
    private HttpServer server;

    private StoreServer(JSONObject store) throws Exception {
        this.store = store;
        JSONArray array = store.getJSONArray("products");
        for (int i = 0; i < array.length(); i++) {
            products.add(array.getJSONObject(i));
        }
    }

    /** Loads the store file and starts serving it on 127.0.0.1, port 0. */
    public static StoreServer start(File storeJson) throws Exception {
        String text = new String(Files.readAllBytes(storeJson.toPath()), StandardCharsets.UTF_8);
        StoreServer standIn = new StoreServer(new JSONObject(text));
        standIn.server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        standIn.server.createContext("/", standIn);
        standIn.server.start();
        return standIn;
    }

    /** "http://127.0.0.1:PORT". */
    public String url() {
        return "http://" + domain();
    }

    /** "127.0.0.1:PORT". */
    public String domain() {
        return "127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    /** Starts on args[0] (or stubs/store.json), prints the URL and the settings to write, runs until killed. */
    public static void main(String[] args) throws Exception {
        File file = new File(args.length > 0 ? args[0] : "stubs/store.json");
        StoreServer s = start(file);
        System.out.println("Stand-in store server at " + s.url());
        System.out.println("SharedPreferences \"shopify_settings\":");
        System.out.println("  base_url=" + s.url());
        System.out.println("  app_api_key=" + s.store.getString("api_key"));
        System.out.println("  app_token=" + s.store.getString("token"));
        System.out.println("  shop_domain=" + s.domain());
        System.out.println("  shop_url=" + s.domain());
        System.out.println("  sdk_api_key=" + s.store.getString("storefront_access_token"));
        System.out.println("  sdk_app_id=" + s.store.getString("app_id"));
    }

    @Override
    public synchronized void handle(HttpExchange ex) {
        try {
            String path = ex.getRequestURI().getPath();
            Map<String, String> q = query(ex);
            String auth = ex.getRequestHeaders().getFirst("Authorization");
            // Shopify's Storefront API is a GraphQL endpoint taking POSTed queries; this GET route
            // with plain query parameters exists only here, though it answers in the GraphQL
            // response shape.
            if (path.startsWith("/api/storefront/")) {
                if (!store.getString("storefront_access_token")
                        .equals(ex.getRequestHeaders().getFirst("X-Shopify-Storefront-Access-Token"))) {
                    send(ex, 401, "{\"errors\":[{\"message\":\"Unauthorized\"}]}");
                } else if (path.equals("/api/storefront/collection_products")) {
                    send(ex, 200, storefront(q).toString());
                } else {
                    send(ex, 404, "{\"errors\":\"Not Found\"}");
                }
            } else if (path.startsWith("/api/")) {
                if (!basic(store.getString("storefront_access_token")).equals(auth)) {
                    send(ex, 401, "{\"errors\":\"Unauthorized\"}");
                } else if (path.equals("/api/customers.json") && ex.getRequestMethod().equals("POST")) {
                    createCustomer(ex);
                } else if (path.equals("/api/apps/" + store.getString("app_id") + "/product_listings.json")) {
                    send(ex, 200, listings(q).toString());
                } else {
                    send(ex, 404, "{\"errors\":\"Not Found\"}");
                }
            } else if (!basic(store.getString("api_key") + ":" + store.getString("token")).equals(auth)) {
                send(ex, 401, "{\"errors\":\"Unauthorized\"}");
            } else if (path.equals("/products.json")) {
                List<JSONObject> found = new ArrayList<JSONObject>();
                String title = q.containsKey("title") ? q.get("title").toLowerCase() : "";
                for (JSONObject p : products) {
                    if (p.getString("title").toLowerCase().contains(title)) {
                        found.add(p);
                    }
                }
                send(ex, 200, productsPage(found, q));
            } else if (path.equals("/collections/products.json")) {
                JSONObject collection = collectionWhere("handle", q.get("handle"));
                if (collection == null) {
                    send(ex, 404, "{\"errors\":\"Not Found\"}");
                    return;
                }
                String order = q.containsKey("order") ? q.get("order") : "manual";
                List<JSONObject> list = collectionProducts(collection, false);
                sort(list, order.replace("-ascending", "").replace("-descending", ""),
                        order.endsWith("-descending"));
                send(ex, 200, productsPage(list, q));
            } else if (path.equals("/products/tagged.json")) {
                send(ex, 200, tagged(q).toString());
            } else if (path.equals("/products/ids.json")) {
                Set<String> ids = new HashSet<String>();
                for (String id : q.getOrDefault("ids", "").split(",")) {
                    ids.add(id.trim());
                }
                List<JSONObject> list = new ArrayList<JSONObject>();
                for (JSONObject p : products) {
                    if (ids.contains(p.get("id").toString())) {
                        list.add(p);
                    }
                }
                send(ex, 200, new JSONObject().put("products", new JSONArray(list)).toString());
            } else {
                send(ex, 404, "{\"errors\":\"Not Found\"}");
            }
        } catch (Exception e) {
            e.printStackTrace();
            send(ex, 500, "{\"errors\":" + JSONObject.quote(String.valueOf(e)) + "}");
        }
    }

    /** One REST page of the list: {"products": [...]}. */
    private String productsPage(List<JSONObject> list, Map<String, String> q) throws Exception {
        // Always PAGE_SIZE (four) products per page, and any limit parameter is ignored, whereas
        // Shopify's REST product lists default to 50 and accept limit.
        int page = q.containsKey("page") ? Integer.parseInt(q.get("page")) : 1;
        int from = Math.min((page - 1) * PAGE_SIZE, list.size());
        List<JSONObject> part = list.subList(from, Math.min(from + PAGE_SIZE, list.size()));
        return new JSONObject().put("products", new JSONArray(part)).toString();
    }

    /** Published products carrying every requested tag, by id, after product_id, in the simple shape. */
    private JSONArray tagged(Map<String, String> q) throws Exception {
        long after = q.containsKey("product_id") ? Long.parseLong(q.get("product_id")) : Long.MIN_VALUE;
        List<String> wanted = new ArrayList<String>();
        for (String t : q.get("tags").split("[+\\s]+")) {
            if (t.length() > 0) {
                wanted.add(t.toLowerCase());
            }
        }
        List<JSONObject> list = new ArrayList<JSONObject>();
        for (JSONObject p : products) {
            Set<String> tags = new HashSet<String>();
            for (String t : tags(p)) {
                tags.add(t.toLowerCase().replaceAll("\\s+", "-"));
            }
            if (published(p) && p.getLong("id") > after && tags.containsAll(wanted)) {
                list.add(p);
            }
        }
        Collections.sort(list, new Comparator<JSONObject>() {
            @Override
            public int compare(JSONObject a, JSONObject b) {
                return Long.compare(a.optLong("id"), b.optLong("id"));
            }
        });
        JSONArray out = new JSONArray();
        for (JSONObject p : list.subList(0, Math.min(PAGE_SIZE, list.size()))) {
            JSONArray images = new JSONArray();
            JSONArray pImages = p.getJSONArray("images");
            for (int i = 0; i < pImages.length(); i++) {
                String src = pImages.getJSONObject(i).getString("src");
                images.put(src.substring(src.indexOf("//")));
            }
            JSONArray variants = new JSONArray();
            JSONArray pVariants = p.getJSONArray("variants");
            for (int i = 0; i < pVariants.length(); i++) {
                JSONObject v = pVariants.getJSONObject(i);
                JSONObject s = new JSONObject();
                for (String k : new String[]{"id", "product_id", "title", "sku", "position", "inventory_policy",
                        "inventory_management", "inventory_quantity", "option1", "option2", "option3", "weight",
                        "weight_unit", "requires_shipping", "taxable"}) {
                    s.put(k, v.opt(k));
                }
                s.put("price", cents(v.opt("price")));
                s.put("compare_at_price", cents(v.opt("compare_at_price")));
                variants.put(s);
            }
            out.put(new JSONObject().put("id", p.get("id")).put("title", p.get("title"))
                    .put("handle", p.get("handle")).put("description", p.get("body_html"))
                    .put("published_at", p.get("published_at")).put("vendor", p.get("vendor"))
                    .put("type", p.get("product_type")).put("created_at", p.get("created_at"))
                    .put("images", images).put("variants", variants));
        }
        return out;
    }

    /** The Storefront collection_products answer. */
    private JSONObject storefront(Map<String, String> q) throws Exception {
        JSONObject collection = null;
        String gid = new String(Base64.getDecoder().decode(q.get("id")), StandardCharsets.UTF_8);
        if (gid.startsWith("gid://shopify/Collection/")) {
            collection = collectionWhere("id", gid.substring(gid.lastIndexOf('/') + 1));
        }
        JSONObject data = new JSONObject();
        if (collection == null) {
            return new JSONObject().put("data", data.put("node", JSONObject.NULL));
        }
        List<JSONObject> list = collectionProducts(collection, true);
        String key = q.containsKey("sort_key") ? q.get("sort_key") : "MANUAL";
        sort(list, key.equals("TITLE") ? "alpha" : key.equals("PRICE") ? "price"
                : key.equals("CREATED") ? "created" : "manual", "true".equals(q.get("reverse")));
        int from = 0;
        if (q.containsKey("after")) {
            from = list.size();
            for (int i = 0; i < list.size(); i++) {
                if (b64(list.get(i).get("id").toString()).equals(q.get("after"))) {
                    from = i + 1;
                }
            }
        }
        int to = q.containsKey("first") ? Math.min(list.size(), from + Integer.parseInt(q.get("first"))) : list.size();
        JSONArray edges = new JSONArray();
        for (JSONObject p : list.subList(from, to)) {
            edges.put(new JSONObject().put("cursor", b64(p.get("id").toString())).put("node", storefrontProduct(p)));
        }
        JSONObject productsConnection = new JSONObject()
                .put("pageInfo", new JSONObject().put("hasNextPage", to < list.size())).put("edges", edges);
        JSONObject node = new JSONObject().put("id", gid("Collection", collection.get("id")))
                .put("title", collection.get("title")).put("handle", collection.get("handle"))
                .put("products", productsConnection);
        return new JSONObject().put("data", data.put("node", node));
    }

    /** A REST product in the Storefront shape. */
    private JSONObject storefrontProduct(JSONObject p) throws Exception {
        JSONArray options = p.getJSONArray("options");
        JSONArray sfOptions = new JSONArray();
        for (int i = 0; i < options.length(); i++) {
            JSONObject o = options.getJSONObject(i);
            sfOptions.put(new JSONObject().put("id", gid("ProductOption", o.get("id")))
                    .put("name", o.get("name")).put("values", o.get("values")));
        }
        JSONArray images = p.getJSONArray("images");
        JSONArray imageEdges = new JSONArray();
        for (int i = 0; i < images.length(); i++) {
            imageEdges.put(new JSONObject().put("node", storefrontImage(images.getJSONObject(i))));
        }
        JSONArray variants = p.getJSONArray("variants");
        JSONArray variantEdges = new JSONArray();
        for (int i = 0; i < variants.length(); i++) {
            JSONObject v = variants.getJSONObject(i);
            JSONArray selected = new JSONArray();
            for (int k = 0; k < options.length(); k++) {
                selected.put(new JSONObject().put("name", options.getJSONObject(k).get("name"))
                        .put("value", v.opt("option" + (k + 1))));
            }
            JSONObject image = null;
            for (int j = 0; j < images.length(); j++) {
                if (images.getJSONObject(j).get("id").toString().equals(String.valueOf(v.opt("image_id")))) {
                    image = storefrontImage(images.getJSONObject(j));
                }
            }
            String unit = v.optString("weight_unit");
            JSONObject node = new JSONObject().put("id", gid("ProductVariant", v.get("id")))
                    .put("title", v.get("title")).put("price", v.get("price"))
                    .put("compareAtPrice", v.opt("compare_at_price")).put("sku", v.opt("sku"))
                    .put("weight", v.optDouble("weight", 0)).put("weightUnit", unit.equals("g") ? "GRAMS"
                            : unit.equals("lb") ? "POUNDS" : unit.equals("oz") ? "OUNCES" : "KILOGRAMS")
                    .put("availableForSale", available(v))
                    .put("image", image == null ? JSONObject.NULL : image).put("selectedOptions", selected)
                    .put("product", new JSONObject().put("id", gid("Product", p.get("id"))));
            variantEdges.put(new JSONObject().put("node", node));
        }
        JSONArray tags = new JSONArray();
        for (String t : tags(p)) {
            tags.put(t);
        }
        return new JSONObject().put("id", gid("Product", p.get("id"))).put("title", p.get("title"))
                .put("description", p.optString("body_html").replaceAll("<[^>]*>", ""))
                .put("vendor", p.opt("vendor")).put("handle", p.get("handle"))
                .put("onlineStoreUrl", "http://" + domain() + "/products/" + p.get("handle"))
                .put("createdAt", p.opt("created_at")).put("updatedAt", p.opt("updated_at"))
                .put("publishedAt", p.opt("published_at")).put("tags", tags).put("options", sfOptions)
                .put("images", new JSONObject().put("edges", imageEdges))
                .put("variants", new JSONObject().put("edges", variantEdges));
    }

    private static JSONObject storefrontImage(JSONObject image) throws Exception {
        return new JSONObject().put("id", gid("ProductImage", image.get("id"))).put("src", image.get("src"));
    }

    /** Buy product listings: the published products among product_ids, in the requested order. */
    private JSONObject listings(Map<String, String> q) throws Exception {
        JSONArray out = new JSONArray();
        for (String id : q.getOrDefault("product_ids", "").split(",")) {
            for (JSONObject p : products) {
                if (p.get("id").toString().equals(id.trim()) && published(p)) {
                    JSONArray variants = new JSONArray();
                    JSONArray pVariants = p.getJSONArray("variants");
                    for (int i = 0; i < pVariants.length(); i++) {
                        JSONObject v = pVariants.getJSONObject(i);
                        variants.put(new JSONObject().put("id", v.get("id")).put("title", v.get("title"))
                                .put("price", v.get("price")).put("available", available(v))
                                .put("position", v.opt("position")));
                    }
                    out.put(new JSONObject().put("product_id", p.get("id")).put("title", p.get("title"))
                            .put("handle", p.get("handle")).put("variants", variants));
                }
            }
        }
        return new JSONObject().put("product_listings", out);
    }

    /** Buy create customer: 201 with the customer and a token, or 422 for a taken or malformed email. */
    private void createCustomer(HttpExchange ex) throws Exception {
        InputStream in = ex.getRequestBody();
        JSONObject c = new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getJSONObject("customer");
        String email = c.optString("email");
        String problem = !email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+") ? "is invalid"
                : emails.contains(email.toLowerCase()) ? "has already been taken" : null;
        if (problem != null) {
            JSONArray messages = new JSONArray().put(new JSONObject().put("message", problem));
            JSONObject errors = new JSONObject().put("customer", new JSONObject().put("email", messages));
            send(ex, 422, new JSONObject().put("errors", errors).toString());
            return;
        }
        emails.add(email.toLowerCase());
        long id = nextCustomerId++;
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssXXX", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        Date now = new Date();
        byte[] random = new byte[16];
        new java.security.SecureRandom().nextBytes(random);
        StringBuilder token = new StringBuilder();
        for (byte b : random) {
            token.append(String.format("%02x", b));
        }
        JSONObject customer = new JSONObject().put("id", id).put("email", email)
                .put("first_name", c.opt("first_name")).put("last_name", c.opt("last_name"))
                .put("created_at", format.format(now));
        JSONObject customerToken = new JSONObject().put("access_token", token.toString())
                .put("expires_at", format.format(new Date(now.getTime() + 30L * 24 * 3600 * 1000)))
                .put("customer_id", id);
        send(ex, 201, new JSONObject().put("customer", customer).put("customer_token", customerToken).toString());
    }

    /** The collection's products in product_ids order; published ones only when asked. */
    private List<JSONObject> collectionProducts(JSONObject collection, boolean publishedOnly) throws Exception {
        List<JSONObject> list = new ArrayList<JSONObject>();
        JSONArray ids = collection.getJSONArray("product_ids");
        for (int i = 0; i < ids.length(); i++) {
            for (JSONObject p : products) {
                if (p.get("id").toString().equals(ids.get(i).toString()) && (!publishedOnly || published(p))) {
                    list.add(p);
                }
            }
        }
        return list;
    }

    private JSONObject collectionWhere(String key, String value) throws Exception {
        JSONArray collections = store.getJSONArray("collections");
        for (int i = 0; i < collections.length(); i++) {
            if (collections.getJSONObject(i).get(key).toString().equals(value)) {
                return collections.getJSONObject(i);
            }
        }
        return null;
    }

    /** Sorts by "alpha", "price" (lowest variant price) or "created"; anything else keeps the order. */
    private static void sort(List<JSONObject> list, final String by, boolean reverse) {
        if (by.equals("alpha") || by.equals("price") || by.equals("created")) {
            Collections.sort(list, new Comparator<JSONObject>() {
                @Override
                public int compare(JSONObject a, JSONObject b) {
                    if (by.equals("alpha")) {
                        return a.optString("title").compareToIgnoreCase(b.optString("title"));
                    }
                    if (by.equals("price")) {
                        return Double.compare(lowestPrice(a), lowestPrice(b));
                    }
                    return a.optString("created_at").compareTo(b.optString("created_at"));
                }
            });
        }
        if (reverse) {
            Collections.reverse(list);
        }
    }

    private static double lowestPrice(JSONObject p) {
        double lowest = Double.MAX_VALUE;
        JSONArray variants = p.optJSONArray("variants");
        for (int i = 0; i < variants.length(); i++) {
            lowest = Math.min(lowest, Double.parseDouble(variants.optJSONObject(i).optString("price")));
        }
        return lowest;
    }

    private static boolean published(JSONObject p) {
        return !p.isNull("published_at");
    }

    private static boolean available(JSONObject v) {
        return !("shopify".equalsIgnoreCase(v.optString("inventory_management"))
                && "deny".equalsIgnoreCase(v.optString("inventory_policy")) && v.optInt("inventory_quantity") < 1);
    }

    /** The REST tags string split on "," and trimmed. */
    private static List<String> tags(JSONObject p) {
        List<String> tags = new ArrayList<String>();
        for (String t : p.optString("tags").split(",")) {
            if (t.trim().length() > 0) {
                tags.add(t.trim());
            }
        }
        return tags;
    }

    /** "19.99" as cents text ("1999"), or null. */
    private static Object cents(Object price) {
        if (price == null || price == JSONObject.NULL) {
            return JSONObject.NULL;
        }
        return String.valueOf(Math.round(Double.parseDouble(price.toString()) * 100));
    }

    private static String b64(String text) {
        return Base64.getEncoder().encodeToString(text.getBytes(StandardCharsets.UTF_8));
    }

    private static String gid(String type, Object id) {
        return b64("gid://shopify/" + type + "/" + id);
    }

    private static String basic(String credentials) {
        return "Basic " + b64(credentials);
    }

    /** The decoded query parameters; empty values are left out. */
    private static Map<String, String> query(HttpExchange ex) throws Exception {
        Map<String, String> q = new HashMap<String, String>();
        String raw = ex.getRequestURI().getRawQuery();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                String[] kv = pair.split("=", 2);
                if (kv.length == 2 && kv[1].length() > 0) {
                    q.put(kv[0], URLDecoder.decode(kv[1], "UTF-8"));
                }
            }
        }
        return q;
    }

    private static void send(HttpExchange ex, int status, String body) {
        try {
            byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
            ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
            ex.sendResponseHeaders(status, bytes.length);
            OutputStream out = ex.getResponseBody();
            out.write(bytes);
            out.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
