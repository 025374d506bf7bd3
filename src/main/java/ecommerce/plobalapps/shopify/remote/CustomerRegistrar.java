/*
 * Registers a new shop customer from a filled-in form and reports the outcome to the caller
 * through a Messenger. submitRegistration picks the first name, last name, email and password out
 * of the form fields, and register passes them to the Buy SDK's createCustomer call. On success
 * the customer is stored in SDKUtility, its token and details are saved, a reply with
 * REQUEST_STATUS true is sent, and a CleverTap profile is then pushed. On failure the server's
 * error body is turned into a readable message and sent with REQUEST_STATUS false, and every reply
 * uses the constructor's messageWhat and the register string as its TAG.
 */
package ecommerce.plobalapps.shopify.remote;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.os.Messenger;
import android.text.TextUtils;

import com.clevertap.android.sdk.CleverTapAPI;
import com.shopify.buy.dataprovider.BuyClientError;
import com.shopify.buy.dataprovider.Callback;
import com.shopify.buy.model.AccountCredentials;
import com.shopify.buy.model.Customer;
import com.shopify.buy.model.CustomerToken;

import ecommerce.plobalapps.shopify.R;
import ecommerce.plobalapps.shopify.common.SDKUtility;
import ecommerce.plobalapps.shopify.common.Utility;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

import plobalapps.android.baselib.common.AppGlobals;
import plobalapps.android.baselib.common.AppHelper;
import plobalapps.android.baselib.common.ExceptionReporter;
import plobalapps.android.baselib.common.Logger;
import plobalapps.android.baselib.model.FormModel;

public class CustomerRegistrar {

    private Messenger replyMessenger = null;
    private Context context = null;
    /**
     * What-code set on each reply Message so the receiving handler can tell this task's replies
     * apart; success and failure replies share it.
     */
    private int messageWhat;
    /**
     * Form entries as the user filled them in; only entries whose ids match name, lastName, email
     * or password, ignoring case, are read.
     */
    ArrayList<FormModel> formFields;

    private SDKUtility sdkUtility;
    public CustomerRegistrar(int messageWhat, Messenger replyMessenger, Context context, ArrayList<FormModel> formFields){
        this.messageWhat = messageWhat;
        this.replyMessenger = replyMessenger;
        this.context = context;
        this.formFields = formFields;
        sdkUtility = SDKUtility.getInstance(context);
    }


    /**
     * A missing field leaves its value as the empty string, and a repeated id keeps the last value
     * in list order. The form list must not be null, and every field needs a non-null id for the
     * comparison.
     */
    public void submitRegistration(){
        String fName = "", lName = "", email = "", password = "";
        for(int pos=0; pos<formFields.size(); pos++){
            String id = formFields.get(pos).getId();
            if(id.equalsIgnoreCase("name")){
                fName = formFields.get(pos).getValue();
            }else if(id.equalsIgnoreCase("lastName")){
                lName = formFields.get(pos).getValue();
            }else if(id.equalsIgnoreCase("email")){
                email = formFields.get(pos).getValue();
            }else if(id.equalsIgnoreCase("password")){
                password = formFields.get(pos).getValue();
            }
        }

        register(fName, lName, email, password);
    }



    /**
     * Returns at once; the reply is sent later from the SDK callback, not from this method.
     */
    private void register(String firstName, String lastName, String emailRegister, String passwordRegister){
        AccountCredentials credentials = new AccountCredentials(emailRegister, passwordRegister, firstName, lastName);
        sdkUtility.getBuyClient().createCustomer(credentials, new Callback<Customer>() {
            @Override
            public void success(Customer customer) {
                handleCustomer(customer);
            }

            @Override
            public void failure(BuyClientError error) {
                // When the SDK gives no error object, nothing is sent back to the caller.
                if(error != null) {
                    // The raw Retrofit error body is the JSON that replyWithError parses for field
                    // messages.
                    replyWithError(error.getRetrofitErrorBody());
                    Logger.log("Register fail", error.getRetrofitErrorBody());
                }
            }

            public void handleCustomer(Customer customer){
                if(customer != null) {
                    Logger.log("Register success", customer.getEmail());
                    // The customer is stored and the success reply sent before analytics, so an
                    // exception inside trackAnalytics cannot hold back the reply.
                    storeCustomer(customer);
                    trackAnalytics(customer);
                }else{
                    // An empty error string makes replyWithError fall back to the generic
                    // unexpected-error text.
                    replyWithError("");
                }
            }
        });
    }


    /**
     * Pushes the new customer as a CleverTap profile keyed by the Shopify customer id, opting it
     * in to email, push and SMS messages, then logs each pushed pair; any exception is reported
     * and swallowed, so registration still counts as done.
     */
    private void trackAnalytics(Customer customer){
        try {
            CleverTapAPI cleverTap = AppHelper.getCleverTap(context);
            HashMap<String, Object> profileUpdate = new HashMap<String, Object>();
            profileUpdate.put("Name", customer.getFirstName() + " " + customer.getLastName());    // String
            profileUpdate.put("Email", customer.getEmail());      // Email address of the user
            profileUpdate.put("Identity", customer.getId());
            profileUpdate.put("MSG-email", true);
            profileUpdate.put("MSG-push", true);                   // Enable push notifications
            profileUpdate.put("MSG-sms", true);
            cleverTap.pushProfile(profileUpdate);

            Logger.log("Analytics", "Analytics : Clevertap");
            Set<Map.Entry<String, Object>> paramSet = profileUpdate.entrySet();
            for (Map.Entry<String, Object> item : paramSet) {
                Logger.log("Analytics", item.getKey() + " : " + item.getValue().toString());
            }
        }catch(Exception e){
            new ExceptionReporter(context, e, AppGlobals.appData.getApp_id(), "", getClass().getSimpleName()).execute();
        }

    }

    /**
     * The customer is kept in SDKUtility before the reply goes out, so a receiver acting on the
     * reply can already read it there.
     */
    private void storeCustomer(Customer customer){
        sdkUtility.setCustomer(customer);
        replyWithCustomer(customer);
    }





    /**
     * A customer with an empty email is answered with REQUEST_STATUS false and no message text.
     * Otherwise the Buy client's current customer token is read, its renew days stored, and the
     * id, creation date, email, names, token and customer saved through Utility before
     * REQUEST_STATUS true and the register-success text are added.
     */
    public void replyWithCustomer(Customer customer) {

        try {
            Message message = Message.obtain(null, messageWhat);
            Bundle bundle = new Bundle();
            bundle.putString("TAG", context.getString(R.string.register));

            if(!TextUtils.isEmpty(customer.getEmail())) {

                Utility utility = Utility.getInstance(context);
                Date createdDate = customer.getCreatedAtDate();
                String email = customer.getEmail();
                long customerId = customer.getId();
                String fName = customer.getFirstName();
                String lName = customer.getLastName();

                CustomerToken token =  sdkUtility.getBuyClient().getCustomerToken();
                utility.storeRenewDays(token);

                Logger.log("My Customer token", "received");
                utility.storeUserDetails(customerId, createdDate, email, fName, lName, token, customer);

                bundle.putBoolean("REQUEST_STATUS", true);
                bundle.putString(context.getResources().getString(R.string.message),
                        context.getResources().getString(R.string.register_success));
            }else{
                bundle.putBoolean("REQUEST_STATUS", false);
            }
            message.setData(bundle);
            // A failure while saving or sending, including a RemoteException from send, is only
            // reported, and the caller then gets no reply.
            replyMessenger.send(message);
        }catch(Exception e){
            new ExceptionReporter(context, e, AppGlobals.appData.getApp_id(), "", getClass().getSimpleName()).execute();
        }

    }

    /**
     * Reads errors.customer and uses its email array when present, otherwise its base array; for
     * example {"errors":{"customer":{"email":[{"message":"is invalid"}]}}} yields "Email is
     * invalid". Any other shape, unparsable JSON or an empty string leaves the generic
     * unexpected-error text.
     */
    public void replyWithError(String error) {
        Logger.log("shopify", "Failed to register");
        Message message = Message.obtain(null, messageWhat);
        Bundle bundle = new Bundle();
        bundle.putBoolean("REQUEST_STATUS", false);
        bundle.putString("TAG", context.getString(R.string.register));
        try {
            String errorMessage = context.getResources().getString(R.string.unexpected_error);
            if (!TextUtils.isEmpty(error)) {
                try {
                    JSONObject errorJson = new JSONObject(error);
                    if (errorJson.has("errors")) {
                        JSONObject errorObject = errorJson.getJSONObject("errors");
                        if (errorObject.length() > 0 && errorObject != null && errorObject.has("customer")) {
                            JSONObject customerErrorObject = errorObject.getJSONObject("customer");
                            if (customerErrorObject.length() > 0 && customerErrorObject != null && customerErrorObject.has("email")) {
                                JSONArray emailErrorArray = customerErrorObject.getJSONArray("email");
                                if (emailErrorArray.length() > 0 && emailErrorArray != null) {

                                    // Each entry overwrites the message, so with several entries
                                    // the last one is the one sent.
                                    for (int position = 0; position < emailErrorArray.length(); position++) {
                                        JSONObject emailObject = emailErrorArray.getJSONObject(position);
                                        errorMessage = "Email " + emailObject.getString("message");
                                    }
                                }
                            } else if (customerErrorObject.length() > 0
                                    && customerErrorObject != null && customerErrorObject.has("base")) {
                                // Base errors are sent as given, without a field prefix.
                                JSONArray baseErrorArray = customerErrorObject.getJSONArray("base");
                                if (baseErrorArray.length() > 0 && baseErrorArray != null) {
                                    for (int position = 0; position < baseErrorArray.length(); position++) {
                                        JSONObject baseObject = baseErrorArray.getJSONObject(position);
                                        errorMessage = baseObject.getString("message");
                                    }
                                }

                            }
                        }
                    } else {

                        errorMessage = context.getResources().getString(R.string.unexpected_error);
                    }
                } catch (Exception e) {
                    errorMessage = context.getResources().getString(R.string.unexpected_error);
                }
            } else {

                errorMessage = context.getResources().getString(R.string.unexpected_error);
            }
            bundle.putString(context.getString(R.string.message), errorMessage);
            message.setData(bundle);
            replyMessenger.send(message);
        }catch(Exception e){
            new ExceptionReporter(context, e, AppGlobals.appData.getApp_id(), "", getClass().getSimpleName()).execute();
        }
    }

}
