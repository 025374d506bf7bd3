package ecommerce.plobalapps.shopify;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;

import ecommerce.plobalapps.shopify.common.Utility;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.StoreServer;

/**
 * Plays the calling app: the stand-in store on stubs/store.json, the settings written, and a
 * Messenger whose Handler keeps each reply's Bundle.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class StoreTestCase {

    protected static StoreServer server;

    protected Context context;
    protected final List<Bundle> replies = new ArrayList<>();
    protected final List<Integer> replyCodes = new ArrayList<>();
    protected Messenger messenger;

    @Before
    public void startStore() throws Exception {
        if (server == null) {
            server = StoreServer.start(new File("stubs/store.json"));
        }
        context = RuntimeEnvironment.getApplication();
        writeSettings(server.domain(), "sample-api-key");
        messenger = new Messenger(new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message message) {
                replyCodes.add(message.what);
                replies.add(new Bundle(message.getData()));
            }
        });
    }

    protected void writeSettings(String domain, String appApiKey) {
        context.getSharedPreferences(Utility.PREFS_NAME, Context.MODE_PRIVATE).edit().clear()
                .putString(Utility.KEY_BASE_URL, "http://" + domain)
                .putString(Utility.KEY_APP_API_KEY, appApiKey)
                .putString(Utility.KEY_APP_TOKEN, "sample-token")
                .putString(Utility.KEY_SHOP_DOMAIN, domain)
                .putString(Utility.KEY_SHOP_URL, domain)
                .putString(Utility.KEY_SDK_API_KEY, "sample-storefront-token")
                .putString(Utility.KEY_SDK_APP_ID, "8")
                .commit();
    }

    protected void setSetting(int key, boolean value) {
        context.getSharedPreferences(Utility.PREFS_NAME, Context.MODE_PRIVATE).edit()
                .putBoolean(context.getString(key), value).commit();
    }

    /**
     * Runs the main looper, as the app's Handler would, until done holds or 15 seconds pass.
     */
    protected void await(BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 15000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue("timed out; replies: " + replies, done.getAsBoolean());
    }

    protected void awaitReplies(final int count) throws InterruptedException {
        await(() -> replies.size() >= count);
    }
}
