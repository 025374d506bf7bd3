package ecommerce.plobalapps.shopify.buy3.fetch;

import android.content.Context;
import android.text.TextUtils;

import com.shopify.a.aa;
import com.shopify.a.b_2;
import com.shopify.a.d;
import com.shopify.a.g;
import com.shopify.a.k;
import com.shopify.a.q;

import java.util.ArrayList;

import ecommerce.plobalapps.shopify.buy3.callback.Callbacks;
import ecommerce.plobalapps.shopify.buy3.query.ProductNodeDefinition;
import ecommerce.plobalapps.shopify.buy3.util.ProductMapper;
import ecommerce.plobalapps.shopify.buy3.util.ShopifyConfig;

import plobalapps.android.baselib.model.ProductModel;

public final class ProductListFetcher {

    private final d client;
    private final ShopifyConfig config;
    private final Context context;
    private final String sourceScreen;

    public ProductListFetcher(ShopifyConfig config, d client, Context context, String sourceScreen) {
        this.config = config;
        this.client = client;
        this.context = context;
        this.sourceScreen = sourceScreen;
    }

    /**
     * Fetches one page of at most 10 products from the given collection. An empty cursorPosition
     * requests the first page. The response handler is registered with
     * config.getCallbackHandler().
     */
    public Callbacks.Cancelable fetchProducts(
            com.shopify.b.a.d myCollectionQuery, String cursorPosition, String sortOrder, Callbacks.ResultCallback<ArrayList<ProductModel>> callback) {

        // Both stay null when sortOrder is empty or has no dash, and are passed into the query as
        // null.
        Boolean reverse = null;
        aa.bk sortKey = null;
        // sortOrder has the form "<SORT_KEY>-<ASC|DESC>"
        if (!TextUtils.isEmpty(sortOrder) && sortOrder.contains("-")) {
            // Only the first two parts are read. An unrecognised key falls back to TITLE, so
            // "PRICE-DESC" gives PRICE with reverse true and "FOO-ASC" gives TITLE with reverse
            // false.
            String[] sortList = sortOrder.split("-");
            sortKey = sortList[0].equals(aa.bk.TITLE.toString()) ? aa.bk.TITLE : (
                    sortList[0].equals(aa.bk.PRICE.toString()) ? aa.bk.PRICE : (
                    sortList[0].equals(aa.bk.CREATED.toString()) ? aa.bk.CREATED : (
                            sortList[0].equals(aa.bk.BEST_SELLING.toString()) ? aa.bk.BEST_SELLING : (
                                    sortList[0].equals(aa.bk.MANUAL.toString()) ? aa.bk.MANUAL : aa.bk.TITLE))));

            // Anything other than exactly "DESC", including "ASC", means ascending.
            reverse = sortList[1].equals("DESC") ? true : false;
        }

        // The query lambdas need effectively final copies.
        final aa.bk finalSortKey = sortKey;
        final Boolean finalReverse = reverse;
        aa.cj query = aa.a(root ->
                root.a(myCollectionQuery, collection ->
                        collection.a(collectionProductConnectionQuery ->
                                collectionProductConnectionQuery.a(query2 -> {
                                    // The page size is fixed at 10. An empty cursor is sent as
                                    // null so paging starts from the beginning.
                                    return query2.a(10)
                                            .a(TextUtils.isEmpty(cursorPosition) ? null : cursorPosition)
                                            .a(finalSortKey)
                                            .a(finalReverse);
                                } , collectionProductEdgeQuery ->
                                        collectionProductEdgeQuery.a((aa.bg) pageInfo -> pageInfo.a())
                                                .a((aa.bq) defaultCursor -> defaultCursor.a()
                                                        .a(new ProductNodeDefinition()))
                                ).a().b().c()
                        )
                )
        );

        q call = client.a(query);
        call.a(new ProductsResponseHandler(callback), config.getCallbackHandler());
        return CancelableCall.of(call);
    }

    /**
     * Turns the collection's product edges into ProductModels. It skips null edges and products
     * the mapper returns as null.
     */
    private class ProductsResponseHandler implements b_2.a_2<aa.ci> {

        private final Callbacks.ResultCallback<ArrayList<ProductModel>> callback;


        public ProductsResponseHandler(Callbacks.ResultCallback<ArrayList<ProductModel>> callback) {
            this.callback = callback;
        }

        @Override
        public void a(k<aa.ci> response) {

            ArrayList<ProductModel> products = new ArrayList<ProductModel>();
            // No data or no collection is reported through onError with an empty message, never
            // through onResult.
            if (response.a() == null || response.a().a() == null) {
                callback.onError(new Throwable(""));
            } else {
                aa.r node = (aa.r) response.a().a();
                // A collection without a product connection still yields an empty list through
                // onResult.
                if(node.a() != null && node.a().a() != null) {
                    for (int i = 0; i < node.a().a().size(); i++) {
                        if (node.a().a().get(i) != null) {
                            aa.bj productShopify = node.a().a().get(i).b();
                            ProductModel product = ProductMapper.toProductModel(context, productShopify, sourceScreen);
                            if (product != null) {
                                // Each model keeps its edge cursor, so the last one can be passed
                                // back as cursorPosition for the next page.
                                product.setCursor(node.a().a().get(i).a());
                                products.add(product);
                            }
                        }
                    }
                }
                callback.onResult(products);
            }
        }

        @Override
        public void a(g error) {
            callback.onError(error);
        }
    }
}
