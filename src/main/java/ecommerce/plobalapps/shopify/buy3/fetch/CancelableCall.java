/*
 * Wraps a queued Storefront query call in the Callbacks.Cancelable type handed back to callers;
 * instances come only from the static factory.
 */
package ecommerce.plobalapps.shopify.buy3.fetch;

import com.shopify.buy3.QueryGraphCall;

import ecommerce.plobalapps.shopify.buy3.callback.Callbacks;

final class CancelableCall implements Callbacks.Cancelable {

    private final QueryGraphCall call;

    static Callbacks.Cancelable of(QueryGraphCall call) {
        return new CancelableCall(call);
    }

    private CancelableCall(QueryGraphCall call) {
        this.call = call;
    }
}
