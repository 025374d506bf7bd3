/*
 * Callback contracts for async work: errors reach onError, results reach onResult, plus a
 * cancel-handle marker type.
 */
package ecommerce.plobalapps.shopify.buy3.callback;

public interface Callbacks {

    interface ErrorCallback {
        void onError(Throwable t);
    }

    interface ResultCallback<T> extends ErrorCallback {
        void onResult(T result);
    }

    interface Cancelable {}
}
