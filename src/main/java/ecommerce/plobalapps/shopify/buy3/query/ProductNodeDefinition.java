package ecommerce.plobalapps.shopify.buy3.query;

import com.shopify.a.aa;

/**
 * Selects every product field that ProductMapper reads, with the fields of its images, options
 * and variants.
 */
public final class ProductNodeDefinition implements aa.bo {

    @Override
    public void a(aa.bn product) {
        product.a().b().c().f().h().i().j().k().m()
                .e(image -> image.b())
                .g(option -> option.b().c())
                .l(variant -> variant.a().b().e().f().g().h().i().j().k()
                        .d(image -> image.b()));
    }
}
