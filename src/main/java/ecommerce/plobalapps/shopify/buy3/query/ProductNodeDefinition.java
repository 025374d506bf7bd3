/*
 * Tells the Storefront query builder which product fields to fetch, so that one GraphQL request
 * returns a product together with its images, options and variants.
 */
package ecommerce.plobalapps.shopify.buy3.query;

import com.shopify.buy3.Storefront;

/**
 * Selects every product field that ProductMapper reads, with the fields of its images, options
 * and variants.
 */
public final class ProductNodeDefinition implements Storefront.ProductQueryDefinition {

    @Override
    public void define(Storefront.ProductQuery product) {
        // Each call adds a field and returns the same query, so the calls can be chained. Each
        // lambda picks the sub-fields of a nested list, and a variant's own image brings back only
        // its src.
        product.createdAt().description().handle().onlineStoreUrl().publishedAt().tags().title().updatedAt().vendor()
                .images(image -> image.src())
                .options(option -> option.name().values())
                .variants(variant -> variant.availableForSale().compareAtPrice().price().product().selectedOptions().sku().title().weight().weightUnit()
                        .image(image -> image.src()));
    }
}
