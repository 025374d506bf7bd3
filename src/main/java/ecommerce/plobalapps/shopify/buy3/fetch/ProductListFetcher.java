/*
 * Requests one page of up to ten products from a Storefront collection and returns them as
 * ProductModel objects. fetchProducts turns an optional "KEY-ASC|DESC" sortOrder into a sort key
 * and reverse flag, builds the query with the optional cursor, enqueues it and returns at once
 * with a cancelable wrapper. ProductsResponseHandler maps each edge through ProductMapper with
 * this fetcher's context and sourceScreen and stores the edge cursor on each model. Missing data
 * and call failures go to onError, every other response to onResult.
 */
package ecommerce.plobalapps.shopify.buy3.fetch;

import android.content.Context;
import android.text.TextUtils;

import com.shopify.buy3.GraphCall;
import com.shopify.buy3.GraphClient;
import com.shopify.buy3.GraphError;
import com.shopify.buy3.GraphResponse;
import com.shopify.buy3.QueryGraphCall;
import com.shopify.buy3.Storefront;
import com.shopify.graphql.support.ID;

import java.util.ArrayList;

import ecommerce.plobalapps.shopify.buy3.callback.Callbacks;
import ecommerce.plobalapps.shopify.buy3.query.ProductNodeDefinition;
import ecommerce.plobalapps.shopify.buy3.util.ProductMapper;
import ecommerce.plobalapps.shopify.buy3.util.ShopifyConfig;

import plobalapps.android.baselib.model.ProductModel;

public final class ProductListFetcher {

    private final GraphClient client;
    private final ShopifyConfig config;
    private final Context context;
    private final String sourceScreen;

    public ProductListFetcher(ShopifyConfig config, GraphClient client, Context context, String sourceScreen) {
        this.config = config;
        this.client = client;
        this.context = context;
        this.sourceScreen = sourceScreen;
    }

    public Callbacks.Cancelable fetchProducts(
            ID collectionId, String cursorPosition, String sortOrder, Callbacks.ResultCallback<ArrayList<ProductModel>> callback) {

        // Both stay null when sortOrder is empty or has no dash, and those nulls are then passed
        // to the query arguments unchanged.
        Boolean reverse = null;
        Storefront.ProductCollectionSortKeys sortKey = null;
        // sortOrder has the form "<SORT_KEY>-<ASC|DESC>"
        if (!TextUtils.isEmpty(sortOrder) && sortOrder.contains("-")) {
            String[] sortList = sortOrder.split("-");
            // The text before the dash must match an enum name exactly; any other key falls back
            // to TITLE. For example "PRICE-DESC" gives PRICE with reverse true, and "FOO-ASC"
            // gives TITLE with reverse false.
            sortKey = sortList[0].equals(Storefront.ProductCollectionSortKeys.TITLE.toString()) ? Storefront.ProductCollectionSortKeys.TITLE : (
                    sortList[0].equals(Storefront.ProductCollectionSortKeys.PRICE.toString()) ? Storefront.ProductCollectionSortKeys.PRICE : (
                    sortList[0].equals(Storefront.ProductCollectionSortKeys.CREATED.toString()) ? Storefront.ProductCollectionSortKeys.CREATED : (
                            sortList[0].equals(Storefront.ProductCollectionSortKeys.BEST_SELLING.toString()) ? Storefront.ProductCollectionSortKeys.BEST_SELLING : (
                                    sortList[0].equals(Storefront.ProductCollectionSortKeys.MANUAL.toString()) ? Storefront.ProductCollectionSortKeys.MANUAL : Storefront.ProductCollectionSortKeys.TITLE))));

            // Only the exact text DESC reverses the order; ASC or any other suffix gives false.
            reverse = sortList[1].equals("DESC");
        }

        // Final copies are needed because the lambdas below may only capture effectively final
        // locals, and sortKey and reverse are reassigned above.
        final Storefront.ProductCollectionSortKeys finalSortKey = sortKey;
        final Boolean finalReverse = reverse;
        // Besides the products, the query asks for hasNextPage, each edge's cursor, product fields
        // from ProductNodeDefinition, and the collection's description, handle and title; the
        // handler reads only the edges.
        Storefront.QueryRootQuery query = Storefront.query(rootQuery ->
                rootQuery.node(collectionId, nodeQuery ->
                        nodeQuery.onCollection(collectionQuery ->
                                collectionQuery.products(productsArguments -> {
                                    // Page size is fixed at 10, and an empty cursorPosition is
                                    // sent as null rather than as an empty string.
                                    return productsArguments.first(10)
                                            .after(TextUtils.isEmpty(cursorPosition) ? null : cursorPosition)
                                            .sortKey(finalSortKey)
                                            .reverse(finalReverse);
                                } , productConnectionQuery ->
                                        productConnectionQuery.pageInfo(pageInfo -> pageInfo.hasNextPage())
                                                .edges(productEdge -> productEdge.cursor()
                                                        .node(new ProductNodeDefinition()))
                                ).description().handle().title()
                        )
                )
        );

        // enqueue does not wait for the response; the handler runs later on the callback handler
        // from config.
        QueryGraphCall call = client.queryGraph(query);
        call.enqueue(new ProductsResponseHandler(callback), config.getCallbackHandler());
        return CancelableCall.of(call);
    }

    private class ProductsResponseHandler implements GraphCall.Callback<Storefront.QueryRoot> {

        private final Callbacks.ResultCallback<ArrayList<ProductModel>> callback;


        public ProductsResponseHandler(Callbacks.ResultCallback<ArrayList<ProductModel>> callback) {
            this.callback = callback;
        }

        @Override
        public void onResponse(GraphResponse<Storefront.QueryRoot> response) {

            ArrayList<ProductModel> products = new ArrayList<ProductModel>();
            // A response without data or without a node, for instance for an unknown collection
            // id, reports an error with an empty message and never calls onResult.
            if (response.data() == null || response.data().getNode() == null) {
                callback.onError(new Throwable(""));
            } else {
                Storefront.Collection collection = (Storefront.Collection) response.data().getNode();
                // Null edges, and products that ProductMapper returns as null because out-of-stock
                // ones are hidden for this screen, are skipped; a collection without products
                // still yields an empty list through onResult.
                if(collection.getProducts() != null && collection.getProducts().getEdges() != null) {
                    for (int i = 0; i < collection.getProducts().getEdges().size(); i++) {
                        if (collection.getProducts().getEdges().get(i) != null) {
                            Storefront.Product productShopify = collection.getProducts().getEdges().get(i).getNode();
                            ProductModel product = ProductMapper.toProductModel(context, productShopify, sourceScreen);
                            if (product != null) {
                                // The edge cursor is kept on each model so a following page can be
                                // requested after it as cursorPosition.
                                product.setCursor(collection.getProducts().getEdges().get(i).getCursor());
                                products.add(product);
                            }
                        }
                    }
                }
                callback.onResult(products);
            }
        }

        @Override
        public void onFailure(GraphError error) {
            // Call failures pass the GraphError itself to onError.
            callback.onError(error);
        }
    }
}
