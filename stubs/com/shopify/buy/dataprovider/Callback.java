// Stand-in for the Buy SDK's callback: BuyClient answers through it on the main thread.
package com.shopify.buy.dataprovider;

public interface Callback<T> {

    void success(T body);

    void failure(BuyClientError error);
}
