package ecommerce.plobalapps.shopify.remote;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;

import com.clevertap.android.sdk.CleverTapAPI;

import ecommerce.plobalapps.shopify.R;
import ecommerce.plobalapps.shopify.StoreTestCase;
import ecommerce.plobalapps.shopify.common.SDKUtility;
import ecommerce.plobalapps.shopify.common.Utility;

import java.util.ArrayList;

import org.junit.Test;

import plobalapps.android.baselib.model.FormModel;

public class CustomerRegistrarTest extends StoreTestCase {

    private static FormModel field(String id, String value) {
        FormModel field = new FormModel();
        field.setId(id);
        field.setValue(value);
        return field;
    }

    private Bundle register(String email) throws InterruptedException {
        ArrayList<FormModel> form = new ArrayList<>();
        form.add(field("name", "Ann"));
        form.add(field("lastName", "Lee"));
        form.add(field("email", email));
        form.add(field("password", "secret1"));
        replies.clear();
        new CustomerRegistrar(9, messenger, context, form).submitRegistration();
        awaitReplies(1);
        assertEquals(Integer.valueOf(9), replyCodes.get(replyCodes.size() - 1));
        assertEquals("register", replies.get(0).getString("TAG"));
        return replies.get(0);
    }

    @Test
    public void submitRegistrationStoresTheCustomerAndPushesTheProfile() throws Exception {
        String email = "ann" + System.nanoTime() + "@example.com";
        Bundle reply = register(email);

        assertTrue(reply.getBoolean("REQUEST_STATUS"));
        assertEquals(context.getString(R.string.register_success), reply.getString(context.getString(R.string.message)));
        SharedPreferences settings = context.getSharedPreferences(Utility.PREFS_NAME, Context.MODE_PRIVATE);
        assertEquals(email, settings.getString("customer_email", null));
        assertEquals(SDKUtility.getInstance(context).getBuyClient().getCustomerToken().getAccessToken(),
                settings.getString("customer_access_token", null));
        long renewDays = settings.getLong("renew_days", -1);
        assertTrue("renew_days " + renewDays, renewDays == 29 || renewDays == 30);
        CleverTapAPI cleverTap = CleverTapAPI.getDefaultInstance(context);
        assertEquals(email, cleverTap.getProperty("Email"));
        assertEquals("Ann Lee", cleverTap.getProperty("Name"));
    }

    @Test
    public void submitRegistrationRepliesWithTheParsedEmailError() throws Exception {
        String email = "bob" + System.nanoTime() + "@example.com";
        assertTrue(register(email).getBoolean("REQUEST_STATUS"));
        String message = context.getString(R.string.message);

        Bundle taken = register(email);
        assertFalse(taken.getBoolean("REQUEST_STATUS"));
        assertEquals("Email has already been taken", taken.getString(message));
    }
}
