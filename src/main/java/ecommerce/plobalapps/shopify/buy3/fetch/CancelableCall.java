package ecommerce.plobalapps.shopify.buy3.fetch;

import com.shopify.a.q;

import ecommerce.plobalapps.shopify.buy3.callback.Callbacks;

/**
 * Wraps the call made by the fetcher so callers receive a Cancelable handle.
 */
final class CancelableCall implements Callbacks.Cancelable {

    private final q call;

    static Callbacks.Cancelable of(q call) {
        return new CancelableCall(call);
    }

    private CancelableCall(q call) {
        this.call = call;
    }
}
