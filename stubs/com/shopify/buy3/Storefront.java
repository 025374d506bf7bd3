/*
 * Stand-in for the Storefront GraphQL schema (query builders and response types): only the members
 * the project calls. The GraphClient sends the query to the stand-in store server in stubs/standin.
 */
package com.shopify.buy3;

import com.shopify.graphql.support.ID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The query builders here only record, in one map per level, which fields are selected, plus the
 * products arguments; they build no GraphQL text as the library's builders do. The response
 * classes then walk the server's JSON alongside those maps. They fill a field only when it was
 * selected and is not JSON null, so each level must be read with the selection set that built it.
 */
public final class Storefront {

    private Storefront() {
    }

    /**
     * Builds the root query; def selects what it reads.
     */
    public static QueryRootQuery query(QueryDefinition<QueryRootQuery> def) {
        QueryRootQuery query = new QueryRootQuery();
        def.define(query);
        return query;
    }

    /**
     * A query definition: selects fields on the builder it is given.
     */
    public interface QueryDefinition<T> {
        void define(T query);
    }

    /** Product definition. */
    public interface ProductQueryDefinition extends QueryDefinition<ProductQuery> {
    }

    /** Product collection sort keys. */
    public enum ProductCollectionSortKeys { TITLE, PRICE, CREATED, BEST_SELLING, MANUAL }

    /** Weight units. */
    public enum WeightUnit { KILOGRAMS, GRAMS, POUNDS, OUNCES }

    /**
     * The fields a query selects: each field name to its sub-selection (null for a scalar). Ids
     * are always read.
     */
    public static class SelectionSet {
        final Map<String, SelectionSet> fields = new HashMap<String, SelectionSet>();

        <T extends SelectionSet> void select(String field, T sub, QueryDefinition<T> def) {
            def.define(sub);
            fields.put(field, sub);
        }
    }

    /** The root query: node(id). */
    public static final class QueryRootQuery extends SelectionSet {
        ID id;

        public QueryRootQuery node(ID id, QueryDefinition<NodeQuery> def) {
            this.id = id;
            select("node", new NodeQuery(), def);
            return this;
        }
    }

    /** Node query. */
    public static final class NodeQuery extends SelectionSet {
        public NodeQuery onCollection(QueryDefinition<CollectionQuery> def) {
            select("onCollection", new CollectionQuery(), def);
            return this;
        }
    }

    /** Collection query: products, description, handle, title. */
    public static final class CollectionQuery extends SelectionSet {
        final ProductsArguments args = new ProductsArguments();

        /** Products arguments definition: sets the arguments and returns the builder. */
        public interface ProductsArgumentsDefinition {
            ProductsArguments define(ProductsArguments args);
        }

        /** Products arguments: first, after, sort key, reverse. */
        public static final class ProductsArguments {
            Integer first;
            String after;
            ProductCollectionSortKeys sortKey;
            Boolean reverse;

            public ProductsArguments first(int first) { this.first = first; return this; }
            public ProductsArguments after(String after) { this.after = after; return this; }
            public ProductsArguments sortKey(ProductCollectionSortKeys sortKey) { this.sortKey = sortKey; return this; }
            public ProductsArguments reverse(Boolean reverse) { this.reverse = reverse; return this; }
        }

        public CollectionQuery products(ProductsArgumentsDefinition argsDef, QueryDefinition<ProductConnectionQuery> def) {
            argsDef.define(args);
            select("products", new ProductConnectionQuery(), def);
            return this;
        }

        public CollectionQuery description() { fields.put("description", null); return this; }
        public CollectionQuery handle() { fields.put("handle", null); return this; }
        public CollectionQuery title() { fields.put("title", null); return this; }
    }

    /** Product connection query: page info and edges. */
    public static final class ProductConnectionQuery extends SelectionSet {
        public ProductConnectionQuery pageInfo(QueryDefinition<PageInfoQuery> def) { select("pageInfo", new PageInfoQuery(), def); return this; }
        public ProductConnectionQuery edges(QueryDefinition<ProductEdgeQuery> def) { select("edges", new ProductEdgeQuery(), def); return this; }
    }

    /** Page info query: hasNextPage. */
    public static final class PageInfoQuery extends SelectionSet {
        public PageInfoQuery hasNextPage() { fields.put("hasNextPage", null); return this; }
    }

    /** Product edge query: cursor and node. */
    public static final class ProductEdgeQuery extends SelectionSet {
        public ProductEdgeQuery cursor() { fields.put("cursor", null); return this; }
        public ProductEdgeQuery node(ProductQueryDefinition def) { select("node", new ProductQuery(), def); return this; }
    }

    /** Product query; images, options and variants select their nodes' fields. */
    public static final class ProductQuery extends SelectionSet {
        public ProductQuery createdAt() { fields.put("createdAt", null); return this; }
        public ProductQuery description() { fields.put("description", null); return this; }
        public ProductQuery handle() { fields.put("handle", null); return this; }
        public ProductQuery images(QueryDefinition<ImageQuery> def) { select("images", new ImageQuery(), def); return this; }
        public ProductQuery onlineStoreUrl() { fields.put("onlineStoreUrl", null); return this; }
        public ProductQuery options(QueryDefinition<ProductOptionQuery> def) { select("options", new ProductOptionQuery(), def); return this; }
        public ProductQuery publishedAt() { fields.put("publishedAt", null); return this; }
        public ProductQuery tags() { fields.put("tags", null); return this; }
        public ProductQuery title() { fields.put("title", null); return this; }
        public ProductQuery updatedAt() { fields.put("updatedAt", null); return this; }
        public ProductQuery variants(QueryDefinition<ProductVariantQuery> def) { select("variants", new ProductVariantQuery(), def); return this; }
        public ProductQuery vendor() { fields.put("vendor", null); return this; }
    }

    /** Variant query. product() selects the product's id. */
    public static final class ProductVariantQuery extends SelectionSet {
        public ProductVariantQuery availableForSale() { fields.put("availableForSale", null); return this; }
        public ProductVariantQuery compareAtPrice() { fields.put("compareAtPrice", null); return this; }
        public ProductVariantQuery image(QueryDefinition<ImageQuery> def) { select("image", new ImageQuery(), def); return this; }
        public ProductVariantQuery price() { fields.put("price", null); return this; }
        /**
         * Takes no definition and selects nothing but the id, which Product always reads; the
         * library's product() takes a ProductQueryDefinition.
         */
        public ProductVariantQuery product() { fields.put("product", new ProductQuery()); return this; }
        public ProductVariantQuery selectedOptions() { fields.put("selectedOptions", null); return this; }
        public ProductVariantQuery sku() { fields.put("sku", null); return this; }
        public ProductVariantQuery title() { fields.put("title", null); return this; }
        public ProductVariantQuery weight() { fields.put("weight", null); return this; }
        public ProductVariantQuery weightUnit() { fields.put("weightUnit", null); return this; }
    }

    /** Image query: src. */
    public static final class ImageQuery extends SelectionSet {
        public ImageQuery src() { fields.put("src", null); return this; }
    }

    /** Option query: name, values. */
    public static final class ProductOptionQuery extends SelectionSet {
        public ProductOptionQuery name() { fields.put("name", null); return this; }
        public ProductOptionQuery values() { fields.put("values", null); return this; }
    }

    /** Makes the element at index n of a JSON array. */
    interface ElementReader<T> {
        T read(JSONArray array, int n) throws JSONException;
    }

    static boolean has(JSONObject o, SelectionSet q, String field) {
        return q.fields.containsKey(field) && !o.isNull(field);
    }

    static String str(JSONObject o, SelectionSet q, String field) throws JSONException {
        return has(o, q, field) ? o.getString(field) : null;
    }

    static BigDecimal dec(JSONObject o, SelectionSet q, String field) throws JSONException {
        return has(o, q, field) ? new BigDecimal(o.getString(field)) : null;
    }

    static <T> List<T> list(JSONArray array, ElementReader<T> element) throws JSONException {
        List<T> list = new ArrayList<T>();
        for (int n = 0; n < array.length(); n++) {
            list.add(element.read(array, n));
        }
        return list;
    }

    static JSONObject node(JSONArray edges, int n) throws JSONException {
        return edges.getJSONObject(n).getJSONObject("node");
    }

    static ID id(JSONObject o) throws JSONException {
        return new ID(o.getString("id"));
    }

    /** An object with a global id; a collection is one. */
    public interface Node {
    }

    /** Response data of the root query: node. */
    public static final class QueryRoot {
        private final Node node;

        QueryRoot(JSONObject o, QueryRootQuery q) throws JSONException {
            // Always reads the node as a Collection, whereas the library picks the concrete node
            // type from the response's __typename.
            node = has(o, q, "node") ? new Collection(o.getJSONObject("node"), q.fields.get("node").fields.get("onCollection")) : null;
        }

        public Node getNode() { return node; }
    }

    /** A collection: its products. */
    public static final class Collection implements Node {
        private final ProductConnection products;

        /**
         * Keeps only products, even though CollectionQuery can select description, handle and
         * title; the library's Collection exposes those too.
         */
        Collection(JSONObject o, SelectionSet q) throws JSONException {
            products = has(o, q, "products") ? new ProductConnection(o.getJSONObject("products"), q.fields.get("products")) : null;
        }

        public ProductConnection getProducts() { return products; }
    }

    /** Product connection: edges. */
    public static final class ProductConnection {
        private final List<ProductEdge> edges;

        ProductConnection(JSONObject o, final SelectionSet q) throws JSONException {
            edges = has(o, q, "edges") ? list(o.getJSONArray("edges"), (t, n) -> new ProductEdge(t.getJSONObject(n), q.fields.get("edges"))) : null;
        }

        public List<ProductEdge> getEdges() { return edges; }
    }

    /** Product edge: cursor and product. */
    public static final class ProductEdge {
        private final String cursor;
        private final Product node;

        ProductEdge(JSONObject o, SelectionSet q) throws JSONException {
            cursor = str(o, q, "cursor");
            node = has(o, q, "node") ? new Product(o.getJSONObject("node"), q.fields.get("node")) : null;
        }

        public String getCursor() { return cursor; }
        public Product getNode() { return node; }
    }

    /** Edge of a variant or image connection: its node. */
    public static final class Edge<T> {
        private final T node;

        Edge(T node) { this.node = node; }

        public T getNode() { return node; }
    }

    /** A product; fields the query did not select are null. */
    public static final class Product {
        private final String createdAt, description, handle, onlineStoreUrl, publishedAt, title, updatedAt, vendor;
        private final ID id;
        private final ImageConnection images;
        private final List<ProductOption> options;
        private final List<String> tags;
        private final ProductVariantConnection variants;

        Product(JSONObject o, final SelectionSet q) throws JSONException {
            createdAt = str(o, q, "createdAt");
            description = str(o, q, "description");
            handle = str(o, q, "handle");
            id = id(o);
            images = has(o, q, "images") ? new ImageConnection(o.getJSONObject("images").getJSONArray("edges"), q.fields.get("images")) : null;
            onlineStoreUrl = str(o, q, "onlineStoreUrl");
            options = has(o, q, "options") ? list(o.getJSONArray("options"), (t, n) -> new ProductOption(t.getJSONObject(n), q.fields.get("options"))) : null;
            publishedAt = str(o, q, "publishedAt");
            tags = has(o, q, "tags") ? list(o.getJSONArray("tags"), (t, n) -> t.getString(n)) : null;
            title = str(o, q, "title");
            updatedAt = str(o, q, "updatedAt");
            variants = has(o, q, "variants") ? new ProductVariantConnection(o.getJSONObject("variants").getJSONArray("edges"), q.fields.get("variants")) : null;
            vendor = str(o, q, "vendor");
        }

        public String getCreatedAt() { return createdAt; }
        public String getDescription() { return description; }
        public String getHandle() { return handle; }
        public ID getId() { return id; }
        public ImageConnection getImages() { return images; }
        public String getOnlineStoreUrl() { return onlineStoreUrl; }
        public List<ProductOption> getOptions() { return options; }
        public String getPublishedAt() { return publishedAt; }
        public List<String> getTags() { return tags; }
        public String getTitle() { return title; }
        public String getUpdatedAt() { return updatedAt; }
        public ProductVariantConnection getVariants() { return variants; }
        public String getVendor() { return vendor; }
    }

    /** Variant connection: edges. */
    public static final class ProductVariantConnection {
        private final List<Edge<ProductVariant>> edges;

        ProductVariantConnection(JSONArray edges, final SelectionSet q) throws JSONException {
            this.edges = list(edges, (t, n) -> new Edge<ProductVariant>(new ProductVariant(node(t, n), q)));
        }

        public List<Edge<ProductVariant>> getEdges() { return edges; }
    }

    /** A variant; fields the query did not select are null. */
    public static final class ProductVariant {
        private final Boolean availableForSale;
        private final BigDecimal compareAtPrice, price;
        private final ID id;
        private final Image image;
        private final Product product;
        private final List<SelectedOption> selectedOptions;
        private final String sku, title;
        private final Double weight;
        private final WeightUnit weightUnit;

        ProductVariant(JSONObject o, SelectionSet q) throws JSONException {
            availableForSale = has(o, q, "availableForSale") ? o.getBoolean("availableForSale") : null;
            compareAtPrice = dec(o, q, "compareAtPrice");
            id = id(o);
            image = has(o, q, "image") ? new Image(o.getJSONObject("image"), q.fields.get("image")) : null;
            price = dec(o, q, "price");
            product = has(o, q, "product") ? new Product(o.getJSONObject("product"), q.fields.get("product")) : null;
            selectedOptions = has(o, q, "selectedOptions") ? list(o.getJSONArray("selectedOptions"), (t, n) -> new SelectedOption(t.getJSONObject(n))) : null;
            sku = str(o, q, "sku");
            title = str(o, q, "title");
            weight = has(o, q, "weight") ? o.getDouble("weight") : null;
            // valueOf throws IllegalArgumentException for a unit not in WeightUnit; the library's
            // enums map unlisted values to UNKNOWN_VALUE instead.
            weightUnit = has(o, q, "weightUnit") ? WeightUnit.valueOf(o.getString("weightUnit")) : null;
        }

        public Boolean getAvailableForSale() { return availableForSale; }
        public BigDecimal getCompareAtPrice() { return compareAtPrice; }
        public ID getId() { return id; }
        public Image getImage() { return image; }
        public BigDecimal getPrice() { return price; }
        public Product getProduct() { return product; }
        public List<SelectedOption> getSelectedOptions() { return selectedOptions; }
        public String getSku() { return sku; }
        public String getTitle() { return title; }
        public Double getWeight() { return weight; }
        public WeightUnit getWeightUnit() { return weightUnit; }
    }

    /** Image connection: edges. */
    public static final class ImageConnection {
        private final List<Edge<Image>> edges;

        ImageConnection(JSONArray edges, final SelectionSet q) throws JSONException {
            this.edges = list(edges, (t, n) -> new Edge<Image>(new Image(node(t, n), q)));
        }

        public List<Edge<Image>> getEdges() { return edges; }
    }

    /** An image: id and src. */
    public static final class Image {
        private final ID id;
        private final String src;

        Image(JSONObject o, SelectionSet q) throws JSONException {
            id = id(o);
            src = str(o, q, "src");
        }

        public ID getId() { return id; }
        public String getSrc() { return src; }
    }

    /** A product option: id, name, values. */
    public static final class ProductOption {
        private final ID id;
        private final String name;
        private final List<String> values;

        ProductOption(JSONObject o, SelectionSet q) throws JSONException {
            id = id(o);
            name = str(o, q, "name");
            values = has(o, q, "values") ? list(o.getJSONArray("values"), (t, n) -> t.getString(n)) : null;
        }

        public ID getId() { return id; }
        public String getName() { return name; }
        public List<String> getValues() { return values; }
    }

    /** A variant's selected option: its name. */
    public static final class SelectedOption {
        private final String name;

        SelectedOption(JSONObject o) throws JSONException {
            // Reads only the name, dropping the value the server sends; the library's
            // SelectedOption also has getValue().
            name = o.getString("name");
        }

        public String getName() { return name; }
    }
}
