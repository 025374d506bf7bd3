/*
 * Stand-in for the Storefront GraphQL schema (query builders and response types) under the names
 * the project calls. The client d sends the query to the stand-in store server in stubs/standin.
 */
package com.shopify.a;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class aa {

    private aa() {
    }

    /**
     * Builds the root query; def selects what it reads.
     */
    public static cj a(x<cj> def) {
        cj query = new cj();
        def.a(query);
        return query;
    }

    /**
     * A query definition: selects fields on the builder it is given.
     */
    public interface x<T> {
        void a(T query);
    }

    /** Page info definition. */
    public interface bg extends x<bf> {
    }

    /** Product edge definition. */
    public interface bq extends x<bp> {
    }

    /** Product definition. */
    public interface bo extends x<bn> {
    }

    /** Products arguments definition: sets the arguments and returns the builder. */
    public interface v {
        w a(w args);
    }

    /** Product collection sort keys. */
    public enum bk { TITLE, PRICE, CREATED, BEST_SELLING, MANUAL }

    /** Weight units. */
    public enum cm { KILOGRAMS, GRAMS, POUNDS, OUNCES }

    /**
     * The fields a query selects: each field name to its sub-selection (null for a scalar). Ids
     * are always read.
     */
    public static class cq {
        final Map<String, cq> f = new HashMap<String, cq>();

        <T extends cq> void p(String field, T sub, x<T> def) {
            def.a(sub);
            f.put(field, sub);
        }
    }

    /** The root query: node(id). */
    public static final class cj extends cq {
        com.shopify.b.a.d id;

        public cj a(com.shopify.b.a.d id, x<be> def) {
            this.id = id;
            p("node", new be(), def);
            return this;
        }
    }

    /** Node query. */
    public static final class be extends cq {
        public be a(x<s> def) {
            p("onCollection", new s(), def);
            return this;
        }
    }

    /** Collection query: products, id, title, handle. */
    public static final class s extends cq {
        final w args = new w();

        public s a(v argsDef, x<bh> def) {
            argsDef.a(args);
            p("products", new bh(), def);
            return this;
        }

        public s a() { f.put("id", null); return this; }
        public s b() { f.put("title", null); return this; }
        public s c() { f.put("handle", null); return this; }
    }

    /** Products arguments: first, after, sort key, reverse. */
    public static final class w {
        Integer first;
        String after;
        bk sortKey;
        Boolean reverse;

        public w a(int first) { this.first = first; return this; }
        public w a(String after) { this.after = after; return this; }
        public w a(bk sortKey) { this.sortKey = sortKey; return this; }
        public w a(Boolean reverse) { this.reverse = reverse; return this; }
    }

    /** Product connection query: page info and edges. */
    public static final class bh extends cq {
        public bh a(bg def) { p("pageInfo", new bf(), def); return this; }
        public bh a(bq def) { p("edges", new bp(), def); return this; }
    }

    /** Page info query: hasNextPage. */
    public static final class bf extends cq {
        public bf a() { f.put("hasNextPage", null); return this; }
    }

    /** Product edge query: cursor and node. */
    public static final class bp extends cq {
        public bp a() { f.put("cursor", null); return this; }
        public bp a(bo def) { p("node", new bn(), def); return this; }
    }

    /** Product query; the letters match the getters of bj. */
    public static final class bn extends cq {
        public bn a() { f.put("createdAt", null); return this; }
        public bn b() { f.put("description", null); return this; }
        public bn c() { f.put("handle", null); return this; }
        public bn e(x<ao> def) { p("images", new ao(), def); return this; }
        public bn f() { f.put("onlineStoreUrl", null); return this; }
        public bn g(x<bu> def) { p("options", new bu(), def); return this; }
        public bn h() { f.put("publishedAt", null); return this; }
        public bn i() { f.put("tags", null); return this; }
        public bn j() { f.put("title", null); return this; }
        public bn k() { f.put("updatedAt", null); return this; }
        public bn l(x<cc> def) { p("variants", new cc(), def); return this; }
        public bn m() { f.put("vendor", null); return this; }
    }

    /** Variant query; the letters match the getters of by. f() selects the product's id. */
    public static final class cc extends cq {
        public cc a() { f.put("availableForSale", null); return this; }
        public cc b() { f.put("compareAtPrice", null); return this; }
        public cc d(x<ao> def) { p("image", new ao(), def); return this; }
        public cc e() { f.put("price", null); return this; }
        public cc f() { f.put("product", new bn()); return this; }
        public cc g() { f.put("selectedOptions", null); return this; }
        public cc h() { f.put("sku", null); return this; }
        public cc i() { f.put("title", null); return this; }
        public cc j() { f.put("weight", null); return this; }
        public cc k() { f.put("weightUnit", null); return this; }
    }

    /** Image query: src. */
    public static final class ao extends cq {
        public ao b() { f.put("src", null); return this; }
    }

    /** Option query: name, values. */
    public static final class bu extends cq {
        public bu b() { f.put("name", null); return this; }
        public bu c() { f.put("values", null); return this; }
    }

    /** Makes the element at index n of a JSON array. */
    interface cr<T> {
        T a(JSONArray array, int n) throws JSONException;
    }

    static boolean has(JSONObject o, cq q, String field) {
        return q.f.containsKey(field) && !o.isNull(field);
    }

    static String str(JSONObject o, cq q, String field) throws JSONException {
        return has(o, q, field) ? o.getString(field) : null;
    }

    static BigDecimal dec(JSONObject o, cq q, String field) throws JSONException {
        return has(o, q, field) ? new BigDecimal(o.getString(field)) : null;
    }

    static <T> List<T> list(JSONArray array, cr<T> element) throws JSONException {
        List<T> list = new ArrayList<T>();
        for (int n = 0; n < array.length(); n++) {
            list.add(element.a(array, n));
        }
        return list;
    }

    static JSONObject node(JSONArray edges, int n) throws JSONException {
        return edges.getJSONObject(n).getJSONObject("node");
    }

    static com.shopify.b.a.d id(JSONObject o) throws JSONException {
        return new com.shopify.b.a.d(o.getString("id"));
    }

    /** Response data of the root query: node. */
    public static final class ci {
        private final r a;

        ci(JSONObject o, cj q) throws JSONException {
            a = has(o, q, "node") ? new r(o.getJSONObject("node"), q.f.get("node").f.get("onCollection")) : null;
        }

        public r a() { return a; }
    }

    /** A collection: its products. */
    public static final class r {
        private final bl a;

        r(JSONObject o, cq q) throws JSONException {
            a = has(o, q, "products") ? new bl(o.getJSONObject("products"), q.f.get("products")) : null;
        }

        public bl a() { return a; }
    }

    /** Product connection: edges. */
    public static final class bl {
        private final List<bm> a;

        bl(JSONObject o, final cq q) throws JSONException {
            a = has(o, q, "edges") ? list(o.getJSONArray("edges"), (t, n) -> new bm(t.getJSONObject(n), q.f.get("edges"))) : null;
        }

        public List<bm> a() { return a; }
    }

    /** Product edge: cursor and product. */
    public static final class bm {
        private final String a;
        private final bj b;

        bm(JSONObject o, cq q) throws JSONException {
            a = str(o, q, "cursor");
            b = has(o, q, "node") ? new bj(o.getJSONObject("node"), q.f.get("node")) : null;
        }

        public String a() { return a; }
        public bj b() { return b; }
    }

    /** Edge of a variant or image connection: its node. */
    public static final class ag<T> {
        private final T a;

        ag(T node) { a = node; }

        public T a() { return a; }
    }

    /** A product; fields the query did not select are null. */
    public static final class bj {
        private final String a, b, c, f, h, j, k, m;
        private final com.shopify.b.a.d d;
        private final aj e;
        private final List<bs> g;
        private final List<String> i;
        private final bz l;

        bj(JSONObject o, final cq q) throws JSONException {
            a = str(o, q, "createdAt");
            b = str(o, q, "description");
            c = str(o, q, "handle");
            d = id(o);
            e = has(o, q, "images") ? new aj(o.getJSONObject("images").getJSONArray("edges"), q.f.get("images")) : null;
            f = str(o, q, "onlineStoreUrl");
            g = has(o, q, "options") ? list(o.getJSONArray("options"), (t, n) -> new bs(t.getJSONObject(n), q.f.get("options"))) : null;
            h = str(o, q, "publishedAt");
            i = has(o, q, "tags") ? list(o.getJSONArray("tags"), (t, n) -> t.getString(n)) : null;
            j = str(o, q, "title");
            k = str(o, q, "updatedAt");
            l = has(o, q, "variants") ? new bz(o.getJSONObject("variants").getJSONArray("edges"), q.f.get("variants")) : null;
            m = str(o, q, "vendor");
        }

        public String a() { return a; }
        public String b() { return b; }
        public String c() { return c; }
        public com.shopify.b.a.d d() { return d; }
        public aj e() { return e; }
        public String f() { return f; }
        public List<bs> g() { return g; }
        public String h() { return h; }
        public List<String> i() { return i; }
        public String j() { return j; }
        public String k() { return k; }
        public bz l() { return l; }
        public String m() { return m; }
    }

    /** Variant connection: edges. */
    public static final class bz {
        private final List<ag<by>> a;

        bz(JSONArray edges, final cq q) throws JSONException {
            a = list(edges, (t, n) -> new ag<by>(new by(node(t, n), q)));
        }

        public List<ag<by>> a() { return a; }
    }

    /** A variant; fields the query did not select are null. */
    public static final class by {
        private final Boolean a;
        private final BigDecimal b, e;
        private final com.shopify.b.a.d c;
        private final ai d;
        private final bj f;
        private final List<cl> g;
        private final String h, i;
        private final Double j;
        private final cm k;

        by(JSONObject o, cq q) throws JSONException {
            a = has(o, q, "availableForSale") ? o.getBoolean("availableForSale") : null;
            b = dec(o, q, "compareAtPrice");
            c = id(o);
            d = has(o, q, "image") ? new ai(o.getJSONObject("image"), q.f.get("image")) : null;
            e = dec(o, q, "price");
            f = has(o, q, "product") ? new bj(o.getJSONObject("product"), q.f.get("product")) : null;
            g = has(o, q, "selectedOptions") ? list(o.getJSONArray("selectedOptions"), (t, n) -> new cl(t.getJSONObject(n))) : null;
            h = str(o, q, "sku");
            i = str(o, q, "title");
            j = has(o, q, "weight") ? o.getDouble("weight") : null;
            k = has(o, q, "weightUnit") ? cm.valueOf(o.getString("weightUnit")) : null;
        }

        public Boolean a() { return a; }
        public BigDecimal b() { return b; }
        public com.shopify.b.a.d c() { return c; }
        public ai d() { return d; }
        public BigDecimal e() { return e; }
        public bj f() { return f; }
        public List<cl> g() { return g; }
        public String h() { return h; }
        public String i() { return i; }
        public Double j() { return j; }
        public cm k() { return k; }
    }

    /** Image connection: edges. */
    public static final class aj {
        private final List<ag<ai>> a;

        aj(JSONArray edges, final cq q) throws JSONException {
            a = list(edges, (t, n) -> new ag<ai>(new ai(node(t, n), q)));
        }

        public List<ag<ai>> a() { return a; }
    }

    /** An image: id and src. */
    public static final class ai {
        private final com.shopify.b.a.d a;
        private final String b;

        ai(JSONObject o, cq q) throws JSONException {
            a = id(o);
            b = str(o, q, "src");
        }

        public com.shopify.b.a.d a() { return a; }
        public String b() { return b; }
    }

    /** A product option: id, name, values. */
    public static final class bs {
        private final com.shopify.b.a.d a;
        private final String b;
        private final List<String> c;

        bs(JSONObject o, cq q) throws JSONException {
            a = id(o);
            b = str(o, q, "name");
            c = has(o, q, "values") ? list(o.getJSONArray("values"), (t, n) -> t.getString(n)) : null;
        }

        public com.shopify.b.a.d a() { return a; }
        public String b() { return b; }
        public List<String> c() { return c; }
    }

    /** A variant's selected option: its name. */
    public static final class cl {
        private final String a;

        cl(JSONObject o) throws JSONException {
            a = o.getString("name");
        }

        public String a() { return a; }
    }
}
