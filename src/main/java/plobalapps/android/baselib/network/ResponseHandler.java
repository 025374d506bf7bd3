package plobalapps.android.baselib.network;

import org.apache.http.Header;

/**
 * Receives the answer of an HttpClient request on the main thread. A class that makes requests
 * overrides both methods; one that only shares the type, such as FeaturedProductsTask, needs
 * neither.
 */
public abstract class ResponseHandler {

    public void onSuccess(int statusCode, Header[] headers, byte[] body) {
    }

    public void onFailure(int statusCode, Header[] headers, byte[] body, Throwable throwable) {
    }
}
