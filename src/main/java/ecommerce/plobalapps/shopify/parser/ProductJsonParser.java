/*
 * Turns JSON product, variant, option, image and banner data into the app's model objects. It
 * drops unpublished products and, depending on a screen tag and a per-screen setting read through
 * Utility, can also drop out-of-stock products and variants. parseProduct and parseWishListItem
 * read one product object and hand its arrays to parseImages, parseVariants and parseOptions, then
 * derive an out-of-stock flag from the variants that were kept. The list methods run these over a
 * whole response. parseStoredProducts and parseStoredVariants read back objects that use the
 * models' own field names. Most failures are caught inside each method, printed and usually sent
 * to ExceptionReporter, and end as null or partly filled results.
 */
package ecommerce.plobalapps.shopify.parser;

import android.content.Context;
import android.text.TextUtils;

import ecommerce.plobalapps.shopify.R;
import ecommerce.plobalapps.shopify.common.Utility;

import java.util.ArrayList;
import java.util.Date;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import plobalapps.android.baselib.common.AppGlobals;
import plobalapps.android.baselib.common.ExceptionReporter;
import plobalapps.android.baselib.model.BannerModel;
import plobalapps.android.baselib.model.CategoryModel;
import plobalapps.android.baselib.model.ImageInfo;
import plobalapps.android.baselib.model.ProductModel;
import plobalapps.android.baselib.model.ProductOptions;
import plobalapps.android.baselib.model.Variant;
import plobalapps.android.baselib.model.WishListItem;

public class ProductJsonParser {

    /**
     * Used for resource strings, Utility.getInstance and ExceptionReporter, so nearly every method
     * needs it to be non-null.
     */
    private Context context;

    public ProductJsonParser(Context context) {
        this.context = context;
    }

    /**
     * Private, so outside code has to pass a Context to the public constructor; an instance built
     * here would keep a null context.
     */
    private ProductJsonParser() {
    }

    /**
     * Builds a ProductModel from one product object. It returns null in three cases: published_at
     * is empty or "null"; any exception is thrown (for example a missing "variants" or "options"
     * array); or the product is out of stock and the setting for calledFromScreen hides
     * out-of-stock products.
     */
    public ProductModel parseProduct(JSONObject jsonObject, String calledFromScreen) {
        ProductModel productModel = null;
        try {

            Utility utility = Utility.getInstance(context);
            productModel = new ProductModel();


            // optString gives "" for a missing key; the two replaces strip the "// <![CDATA["
            // opener and "]]>" closer so they don't end up in the description text.
            String body_html = jsonObject.optString("body_html").replace("// <![CDATA[", "").replace("]]>", "");
            String created_at = jsonObject.optString("created_at");
            String id = jsonObject.optString("id");
            jsonObject.optString("product_type");
            String published_at = jsonObject.optString("published_at");
            // Android's optString turns a JSON null into the text "null", so both the empty and
            // the "null" forms mark an unpublished product, which is not returned at all.
            if (TextUtils.isEmpty(published_at) || published_at.equalsIgnoreCase("null")) {
                return null;
            }

            // isNull is true for both a missing key and a JSON null, so these fields become ""
            // rather than the text "null".
            String title = jsonObject.isNull("title") ? "" : jsonObject.optString("title");
            String updated_at = jsonObject.isNull("updated_at") ? "" : jsonObject.optString("updated_at");
            String vendor = jsonObject.isNull("vendor") ? "" : jsonObject.optString("vendor");
            String tags = jsonObject.isNull("tags") ? "" : jsonObject.optString("tags");

            String handle = jsonObject.isNull("handle") ? "" : jsonObject.optString("handle");

            ArrayList<ImageInfo> imageInfoArrayList = null;

            // getString on a JSON null yields "null", which the second test catches; if "images"
            // holds some other non-array value, getJSONArray throws and the whole product ends as
            // null in the catch.
            if (jsonObject.has("images") && !jsonObject.getString("images").equals("null") && jsonObject.getJSONArray("images").length() > 0) { // checking if imgaes in json is available.
                imageInfoArrayList = parseImages(jsonObject.getJSONArray("images"));
            } else {
                imageInfoArrayList = new ArrayList<ImageInfo>();
            }


            // getJSONArray throws when "variants" is absent, so a product without that key parses
            // to null rather than to a product with no variants.
            JSONArray jsonArray = jsonObject.getJSONArray("variants");


            // Prices are taken as given (not cents). Because the screen is passed on, variants
            // hidden by that screen's out-of-stock setting are already gone from this list.
            ArrayList<Variant> variantList = parseVariants(jsonArray, imageInfoArrayList, false, calledFromScreen);
            // parseVariants gives null when there are no variants.
            if (variantList == null) {
                variantList = new ArrayList<Variant>();
            }
            // A variant counts as available when it is not quantity-checked, or when it is checked
            // and has quantity above 0; an empty list leaves the product out of stock. Example:
            // variants (checked, 0) and (checked, 3): the second clears the flag and the loop
            // stops.
            boolean isOutOfStock = true;
            for (int i = 0; i < variantList.size(); i++) {
                if (variantList.get(i).isQuantityCheck()) {
                    if (variantList.get(i).getQuantity() > 0) {
                        isOutOfStock = false;
                        break;
                    }
                } else {
                    isOutOfStock = false;
                    break;
                }
            }
            productModel.setIsOutOfStock(isOutOfStock);
            // Throws when "options" is absent; parseOptions returns null for an empty array, so
            // the option list set below can be null.
            ArrayList<ProductOptions> productOptionsArrayList = parseOptions(jsonObject.getJSONArray("options"));
            ImageInfo imageInfo = null;
            // The main image is optional; without it setImageInfo is never called and the model
            // keeps whatever default it has.
            if (jsonObject.has("image") && !jsonObject.getString("image").equals("null")) {
                imageInfo = parseImage(jsonObject.getJSONObject("image"));
                productModel.setImageInfo(imageInfo);

            }
            productModel.setIsAllDetailsAvailable(false);
            productModel.setOptionList(productOptionsArrayList);
            productModel.setVariantList(variantList);
            productModel.setCreated_at(created_at);
            productModel.setDescription(body_html);
            productModel.setProduct_id(id);
            productModel.setPublished_at(published_at);
            productModel.setTitle(title);
            productModel.setTags(tags);
            productModel.setUpdated_at(updated_at);
            productModel.setVendor(vendor);
            productModel.setImageInfoList(imageInfoArrayList);
            // Keeps the raw JSON text of the whole product object on the model.
            productModel.setJsonObject(jsonObject.toString());
            productModel.setProductHandle(handle);
            String shopDomain = utility.getShopDomain();
            if (TextUtils.isEmpty(shopDomain)) {
                shopDomain = utility.getShop_url();
            }
            productModel.setProductURL("http://" + shopDomain + "/products/" + handle);
            String showOutOfStockKey = "";

            // Maps the screen tag to its setting key by case-insensitive comparison with resource
            // strings; an empty or unrecognised screen leaves the key empty.
            if (!TextUtils.isEmpty(calledFromScreen)) {

                if (calledFromScreen.equalsIgnoreCase(context.getString(R.string.source_screen_home))) {

                    showOutOfStockKey = context.getString(R.string.show_out_of_stock_products_home);
                } else if (calledFromScreen.equalsIgnoreCase(context.getString(R.string.source_screen_search))) {
                    showOutOfStockKey = context.getString(R.string.show_out_of_stock_products_search);
                } else if (calledFromScreen.equalsIgnoreCase(context.getString(R.string.source_screen_plp))) {
                    showOutOfStockKey = context.getString(R.string.show_out_of_stock_products_plp);
                } else if (calledFromScreen.equalsIgnoreCase(context.getString(R.string.source_screen_account))) {
                    showOutOfStockKey = context.getString(R.string.show_out_of_stock_products_account);
                }
            }
            // With no key, out-of-stock products are shown, so only the four listed screens can
            // hide them.
            boolean showStock = false;
            if (!TextUtils.isEmpty(showOutOfStockKey)) {
                showStock = utility.showOutOfStockProducts(showOutOfStockKey);
            } else {
                showStock = true;
            }
            // The product is dropped only when both hold: the screen hides out-of-stock products
            // and no kept variant is available.
            if (!showStock && isOutOfStock) {
                productModel = null;
            }
        } catch (Exception ex) {

            // The failure is printed but not sent to ExceptionReporter, and the caller just gets
            // null.
            ex.printStackTrace();
            productModel = null;
        }


        return productModel;
    }

    /**
     * Parses a product the same way as parseProduct but never drops it. Unpublished status goes to
     * setIsAvailable_onStore instead, and there is no screen-based product filter. Returns null
     * only when an exception is thrown, for example when "variants" or "options" is missing.
     */
    public WishListItem parseWishListItem(JSONObject jsonObject, boolean fromAccountScreen) {
        WishListItem wishListItem = null;
        try {

            wishListItem = new WishListItem();
            ProductModel productModel = new ProductModel();


            String body_html = jsonObject.optString("body_html").replace("// <![CDATA[", "").replace("]]>", "");
            String created_at = jsonObject.optString("created_at");
            String id = jsonObject.optString("id");
            jsonObject.optString("product_type");
            String published_at = jsonObject.optString("published_at");
            // An unpublished product is still parsed and returned, only flagged as not available
            // on the store.
            if (TextUtils.isEmpty(published_at) || published_at.equalsIgnoreCase("null")) {
                wishListItem.setIsAvailable_onStore(false);
            } else {
                wishListItem.setIsAvailable_onStore(true);
            }

            String title = jsonObject.isNull("title") ? "" : jsonObject.optString("title");
            String updated_at = jsonObject.isNull("updated_at") ? "" : jsonObject.optString("updated_at");
            String vendor = jsonObject.isNull("vendor") ? "" : jsonObject.optString("vendor");
            String tags = jsonObject.isNull("tags") ? "" : jsonObject.optString("tags");
            String handle = jsonObject.isNull("handle") ? "" : jsonObject.optString("handle");

            ArrayList<ImageInfo> imageInfoArrayList = null;
            // parseVariants maps only the home, search and plp screens to setting keys, so both
            // the account tag and "" keep every variant here.
            String calledFromScreen = "";
            if (fromAccountScreen) {
                calledFromScreen = context.getString(R.string.source_screen_account);
            }
            // Same image checks as in parseProduct: a JSON null or empty array gives an empty
            // list, and a non-array value throws and makes the item null.
            if (jsonObject.has("images") && !jsonObject.getString("images").equals("null") && jsonObject.getJSONArray("images").length() > 0) { // checking if imgaes in json is available.
                imageInfoArrayList = parseImages(jsonObject.getJSONArray("images"));
            } else {
                imageInfoArrayList = new ArrayList<ImageInfo>();
            }


            // A missing "variants" key throws and makes the whole wish-list item null.
            JSONArray jsonArray = jsonObject.getJSONArray("variants");


            ArrayList<Variant> variantList = parseVariants(jsonArray, imageInfoArrayList, false, calledFromScreen);
            // parseVariants gives null when there are no variants.
            if (variantList == null) {
                variantList = new ArrayList<Variant>();
            }
            // The flag is stored on the product only; unlike parseProduct, an out-of-stock product
            // still yields an item.
            boolean isOutOfStock = true;
            for (int i = 0; i < variantList.size(); i++) {
                if (variantList.get(i).isQuantityCheck()) {
                    if (variantList.get(i).getQuantity() > 0) {
                        isOutOfStock = false;
                        break;
                    }
                } else {
                    isOutOfStock = false;
                    break;
                }
            }
            productModel.setIsOutOfStock(isOutOfStock);
            // A missing "options" key throws here as well; an empty array gives a null option
            // list.
            ArrayList<ProductOptions> productOptionsArrayList = parseOptions(jsonObject.getJSONArray("options"));
            ImageInfo imageInfo = null;
            if (jsonObject.has("image") && !jsonObject.getString("image").equals("null")) {
                imageInfo = parseImage(jsonObject.getJSONObject("image"));
                productModel.setImageInfo(imageInfo);

            }
            productModel.setIsAllDetailsAvailable(false);
            productModel.setOptionList(productOptionsArrayList);
            productModel.setVariantList(variantList);
            productModel.setCreated_at(created_at);
            productModel.setDescription(body_html);
            productModel.setProduct_id(id);
            productModel.setPublished_at(published_at);
            productModel.setTitle(title);
            productModel.setTags(tags);
            productModel.setUpdated_at(updated_at);
            productModel.setVendor(vendor);
            productModel.setImageInfoList(imageInfoArrayList);
            productModel.setJsonObject(jsonObject.toString());
            Utility utility = Utility.getInstance(context);
            String shopDomain = utility.getShopDomain();
            if (TextUtils.isEmpty(shopDomain)) {
                shopDomain = utility.getShop_url();
            }
            productModel.setProductURL("http://" + shopDomain + "/products/" + handle);
            // The product is attached only after every field is set; any exception before this
            // returns null instead of a partly built item.
            wishListItem.setProduct(productModel);
        } catch (Exception ex) {

            ex.printStackTrace();
            wishListItem = null;
        }


        return wishListItem;
    }


    /**
     * Builds one ProductOptions per object in the array and returns null for an empty array.
     * Entries that are not objects are skipped, but the position is still the array index, so
     * [obj, "x", obj] gives positions 0 and 2. On an exception the options parsed so far are
     * returned. A null array throws before the try, out to the caller.
     */
    private ArrayList<ProductOptions> parseOptions(JSONArray jsonArray) {

        ArrayList<ProductOptions> productOptionsArrayList = null;

        int length = jsonArray.length();


        if (length != 0) try {
            productOptionsArrayList = new ArrayList<ProductOptions>(length); //setting the size of arraylist so that we can avoid the resizing overhead
            for (int i = 0; i < length; i++) {
                if (jsonArray.get(i) instanceof JSONObject) {
                    JSONObject jsonObject = jsonArray.getJSONObject(i);


                    ProductOptions productOptions = new ProductOptions();


                    String options_id = jsonObject.optString("id");
                    String name = jsonObject.optString("name");
                    String product_id = jsonObject.optString("product_id");

                    ArrayList<String> values = new ArrayList<String>();

                    // getJSONArray throws when "values" is absent; the outer catch then ends the
                    // loop, so later options are lost.
                    JSONArray valuesJsonArray = jsonObject.getJSONArray("values");

                    if (valuesJsonArray != null) {
                        int optionValueCount = valuesJsonArray.length();
                        if (optionValueCount != 0) {
                            for (int j = 0; j < optionValueCount; j++) {
                                // optString stores each value as text, so a numeric value 42
                                // becomes "42".
                                values.add(valuesJsonArray.optString(j));


                            }
                        }
                    }

                    productOptions.setProduct_id(product_id);
                    productOptions.setOptions_id(options_id);
                    productOptions.setName(name);
                    productOptions.setPosition(i);
                    productOptions.setValues(values);
                    productOptionsArrayList.add(productOptions);
                }
            }
        } catch (Exception ex) {


            ex.printStackTrace();

            // The error is reported with the app id from AppGlobals and this class's simple name;
            // the list built so far is still returned below.
            new ExceptionReporter(context, ex, AppGlobals.appData.getApp_id(), "", this.getClass().getSimpleName()).execute();
        }


        return productOptionsArrayList;


    }

    /**
     * Converts an array of image objects to ImageInfo in array order, skipping entries that are
     * not objects. The list is sized to the array and is empty for an empty array. If an exception
     * is thrown, the images added so far are returned. Used for both the API "images" array and
     * the stored "imageInfoList".
     */
    public ArrayList<ImageInfo> parseImages(JSONArray imageInfoJsonArray) {

        int size = imageInfoJsonArray.length();
        ArrayList<ImageInfo> imageInfoArrayList = new ArrayList<ImageInfo>(size);

        try {
            if (size != 0) {
                for (int i = 0; i < size; i++) {

                    if (imageInfoJsonArray.get(i) instanceof JSONObject) {
                        // parseImage catches its own JSONException, so a bad entry still adds an
                        // ImageInfo rather than stopping the loop.
                        imageInfoArrayList.add(parseImage(imageInfoJsonArray.getJSONObject(i)));
                    }

                }
            }
        } catch (Exception ex) {

            ex.printStackTrace();

            new ExceptionReporter(context, ex, AppGlobals.appData.getApp_id(), "", this.getClass().getSimpleName()).execute();
            return imageInfoArrayList;
        }
        return imageInfoArrayList;

    }

    /**
     * Reads every value first and only then calls the setters. If getInt fails on a non-numeric
     * "position", the caught exception means the returned ImageInfo has none of these fields set.
     */
    private ImageInfo parseImage(JSONObject jsonObject) {
        ImageInfo imageInfo = new ImageInfo();
        try {
            String created_at = jsonObject.isNull("created_at") ? "" : jsonObject.optString("created_at");
            String image_id = jsonObject.isNull("id") ? "" : jsonObject.optString("id");
            // getInt accepts a number or numeric text; a missing or null position becomes 0.
            int position = jsonObject.isNull("position") ? 0 : jsonObject.getInt("position");
            String product_id = jsonObject.isNull("product_id") ? "" : jsonObject.optString("product_id");
            String updated_at = jsonObject.isNull("updated_at") ? "" : jsonObject.optString("updated_at");
            String src = jsonObject.isNull("src") ? "" : jsonObject.optString("src");





            imageInfo.setUpdated_at(updated_at);
            imageInfo.setCreated_at(created_at);
            // setId receives the product id, while the image's own id goes to setImageId, which is
            // what variant image matching compares.
            imageInfo.setId(product_id);
            imageInfo.setImageId(image_id);
            imageInfo.setPosition(position);
            imageInfo.setSrc(src);

        } catch (JSONException e) {

            e.printStackTrace();
            new ExceptionReporter(context, e, AppGlobals.appData.getApp_id(), "", this.getClass().getSimpleName()).execute();
        }


        return imageInfo;
    }


    /**
     * Converts a variants array and returns null when it is empty. When amountInCents is true,
     * prices are divided by 100, so "1999" becomes 19.99. Variants hidden by the setting for
     * calledFromScreen are left out. An exception stops the loop and returns the variants added so
     * far.
     */
    public ArrayList<Variant> parseVariants(JSONArray jsonArray, ArrayList<ImageInfo> productImageInfoArrayList, boolean amountInCents, String calledFromScreen) {

        ArrayList<Variant> variantArrayList = null;
        // length() runs outside the try, so a null array throws to the caller.
        int length = jsonArray.length();
        Utility utility = Utility.getInstance(context);
        if (length != 0) try {

            variantArrayList = new ArrayList<Variant>(length);
            for (int i = 0; i < length; i++) {
                Variant variant = new Variant();

                ArrayList<ProductOptions> productOptionsArrayList = new ArrayList<ProductOptions>();

                JSONObject variantJSONObject = jsonArray.getJSONObject(i);

                String barcode = variantJSONObject.isNull("barcode") ? "" : variantJSONObject.optString("barcode");

                String compareAtPriceText = "";
                // compare_at_price becomes the original price; missing, null or unparsable text
                // leaves it at 0, which also turns off the discount calculation below.
                if (!variantJSONObject.isNull("compare_at_price")) {
                    compareAtPriceText = variantJSONObject.getString("compare_at_price");
                }

                float originalPrice = 0;
                if (!TextUtils.isEmpty(compareAtPriceText)) {
                    try {
                        originalPrice = Float.parseFloat(compareAtPriceText);
                        originalPrice = amountInCents ? (originalPrice / 100) : originalPrice;
                    } catch (Exception e) {
                        originalPrice = 0;
                        e.printStackTrace();
                        new ExceptionReporter(context, e, AppGlobals.appData.getApp_id(), "", this.getClass().getSimpleName()).execute();
                    }
                }


                String created_at = variantJSONObject.isNull("created_at") ? "" : variantJSONObject.optString("created_at");
                String variants_Id = variantJSONObject.isNull("id") ? "" : variantJSONObject.optString("id");
                // Uses has rather than isNull, so a JSON null here gives the text "null"; that is
                // not "Shopify", so quantity checking ends up off either way.
                String inventoryManagement = variantJSONObject.has("inventory_management") ? variantJSONObject.getString("inventory_management") : "";
                String option1 = variantJSONObject.isNull("option1") ? "" : variantJSONObject.optString("option1");
                String option2 = variantJSONObject.isNull("option2") ? "" : variantJSONObject.optString("option2");
                String option3 = variantJSONObject.isNull("option3") ? "" : variantJSONObject.optString("option3");
                int position = variantJSONObject.isNull("position") ? 0 : variantJSONObject.optInt("position");

                String price = "";
                if (!variantJSONObject.isNull("price")) {
                    price = variantJSONObject.getString("price");
                }
                float weight = 0;
                String weightUnit = "";


                float sellPrice = 0;
                // One try covers weight, unit and price in that order. Unparsable weight text such
                // as "abc" skips the rest, leaving the unit "" and the selling price 0.
                try {
                    if (!variantJSONObject.isNull("weight")) {
                        weight = Float.parseFloat(variantJSONObject.optString("weight"));
                    } else {
                        weight = 0;
                    }

                    if (!variantJSONObject.isNull("weight_unit")) {
                        weightUnit = variantJSONObject.optString("weight_unit");
                    } else {
                        weightUnit = "";
                    }

                    if (!TextUtils.isEmpty(price)) {
                        sellPrice = Float.parseFloat(price);
                        sellPrice = amountInCents ? (sellPrice / 100) : sellPrice;
                    } else {
                        sellPrice = 0;
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                    new ExceptionReporter(context, ex, AppGlobals.appData.getApp_id(), "", this.getClass().getSimpleName()).execute();
                }
                String productId = variantJSONObject.optString("product_id");


                boolean requiresShipping = false;
                if (!variantJSONObject.isNull("requires_shipping")) {
                    // getBoolean accepts true/false or their text forms and throws otherwise,
                    // which ends the whole variant loop.
                    requiresShipping = variantJSONObject.getBoolean("requires_shipping");
                }

                String sku = variantJSONObject.isNull("sku") ? "" : variantJSONObject.optString("sku");


                // Only a true value sets taxable and zero tax; false or absent leaves the
                // Variant's defaults.
                if (!variantJSONObject.isNull("taxable")) {

                    boolean taxable = variantJSONObject.getBoolean("taxable");

                    if (taxable) {
                        variant.setTaxable(taxable);
                        variant.setProductTax(0);
                    }
                }


                String title = variantJSONObject.isNull("title") ? "" : variantJSONObject.optString("title");
                String updated_at = variantJSONObject.isNull("updated_at") ? "" : variantJSONObject.optString("updated_at");
                // A non-numeric inventory_quantity makes getInt throw, ending the loop; missing or
                // null means 0.
                int quantity = variantJSONObject.isNull("inventory_quantity") ? 0 : variantJSONObject.getInt("inventory_quantity");
                String image_id = "";
                if (!variantJSONObject.isNull("image_id")) {
                    image_id = variantJSONObject.optString("image_id");
                }


                // option1 to option3 become options at positions 0 to 2 with the value text as the
                // name. Empty or "null" values are skipped, so a variant with only option2 gets a
                // single option at position 1.
                if (!TextUtils.isEmpty(option1) && !option1.equalsIgnoreCase("null")) {

                    ProductOptions productOptions = new ProductOptions();
                    productOptions.setPosition(0);
                    productOptions.setName(option1);
                    productOptionsArrayList.add(productOptions);
                }
                if (!TextUtils.isEmpty(option2) && !option2.equalsIgnoreCase("null")) {
                    ProductOptions productOptions = new ProductOptions();
                    productOptions.setPosition(1);
                    productOptions.setName(option2);
                    productOptionsArrayList.add(productOptions);
                }
                if (!TextUtils.isEmpty(option3) && !option3.equalsIgnoreCase("null")) {
                    ProductOptions productOptions = new ProductOptions();
                    productOptions.setPosition(2);
                    productOptions.setName(option3);
                    productOptionsArrayList.add(productOptions);
                }
                // Collects every product image whose image id equals this variant's image_id,
                // ignoring case. No match sets an empty list; an empty image_id or no product
                // images leaves the variant's list unset.
                if (!TextUtils.isEmpty(image_id) && productImageInfoArrayList != null && productImageInfoArrayList.size() > 0) {

                    ArrayList<ImageInfo> imageInfoArrayList = new ArrayList<ImageInfo>();
                    for (int k = 0; k < productImageInfoArrayList.size(); k++) {

                        ImageInfo imageInfo = productImageInfoArrayList.get(k);
                        if (!TextUtils.isEmpty(imageInfo.getImageId())) {
                            if (imageInfo.getImageId().equalsIgnoreCase(image_id)) {
                                imageInfoArrayList.add(imageInfo);
                            }
                        }
                    }

                    variant.setImageInfoArrayList(imageInfoArrayList);

                }
                variant.setOptionList(productOptionsArrayList);
                variant.setProduct_id(productId);

                variant.setPosition(position);
                variant.setCreated_at(created_at);
                variant.setBarcode(barcode);
                variant.setSku(sku);
                variant.setTitle(title);
                variant.setWeight_unit(weightUnit);
                variant.setWeight(weight);
                variant.setVariants_Id(variants_Id);
                variant.setUpdated_at(updated_at);
                // Stock is enforced only when inventory_management is "Shopify" (any case) and
                // inventory_policy is "deny"; any other combination, including an absent key,
                // turns checking off.
                if (!TextUtils.isEmpty(inventoryManagement)) {
                    if (inventoryManagement.equalsIgnoreCase("Shopify")) {
                        String inventoryPolicy = variantJSONObject.optString("inventory_policy");
                        if (inventoryPolicy.equalsIgnoreCase("deny")) {
                            variant.setQuantityCheck(true);
                        } else {
                            variant.setQuantityCheck(false);
                        }
                    } else {
                        variant.setQuantityCheck(false);
                    }
                } else {
                    variant.setQuantityCheck(false);
                }

                variant.setQuantity(quantity);

                variant.setOriginal_price(originalPrice);
                variant.setPrice(sellPrice);

                // Discount percent is (original - sell) * 100 / original: 50 and 40 give 20. A
                // selling price above the original gives a negative value. An original price of 0
                // skips the division and leaves the Variant's default.
                if (originalPrice != 0) {
                    variant.setTotal_discount(((originalPrice - sellPrice) *100) / originalPrice);

                }
                variant.setShippingRequires(requiresShipping);
                if (requiresShipping) {
                    variant.setShippingCharges(0);
                }
                // Only home, search and plp map to setting keys here; the account screen and any
                // other tag keep every variant.
                String showOutOfStockKey = "";

                if (!TextUtils.isEmpty(calledFromScreen)) {

                    if (calledFromScreen.equalsIgnoreCase(context.getString(R.string.source_screen_home))) {

                        showOutOfStockKey = context.getString(R.string.show_out_of_stock_products_home);
                    } else if (calledFromScreen.equalsIgnoreCase(context.getString(R.string.source_screen_search))) {
                        showOutOfStockKey = context.getString(R.string.show_out_of_stock_products_search);
                    } else if (calledFromScreen.equalsIgnoreCase(context.getString(R.string.source_screen_plp))) {
                        showOutOfStockKey = context.getString(R.string.show_out_of_stock_products_plp);
                    }
                }
                boolean showStock = false;
                if (!TextUtils.isEmpty(showOutOfStockKey)) {
                    showStock = utility.showOutOfStockProducts(showOutOfStockKey);
                } else {
                    showStock = true;
                }
                // When the screen hides out-of-stock items, a variant is kept if it is not
                // quantity-checked or has at least 1 in stock; a checked variant with 0 or a
                // negative quantity is dropped.
                if (!showStock) {
                    if (variant.isQuantityCheck()) {
                        if (variant.getQuantity() < 1) {
                            showStock = false;
                        } else {
                            showStock = true;
                        }
                    } else {
                        showStock = true;
                    }
                }
                if (showStock) {
                    variantArrayList.add(variant);
                }


            }

        } catch (Exception ex) {
            ex.printStackTrace();
            new ExceptionReporter(context, ex, AppGlobals.appData.getApp_id(), "", this.getClass().getSimpleName()).execute();
        }


        return variantArrayList;

    }

    /**
     * Trims each string and replaces inner spaces with hyphens without changing case, so " Summer
     * Sale " becomes "Summer-Sale". An empty array returns null; a null array throws inside the
     * try and also returns null after reporting.
     */
    public ArrayList<String> toTagList(String[] stringsArray) {
        ArrayList<String> tagsArrayList = null;

        try {
            if (stringsArray.length > 0) {

                tagsArrayList = new ArrayList<String>();
                for (int i = 0; i < stringsArray.length; i++) {
                    String tag = stringsArray[i].trim().replace(" ", "-");
                    tagsArrayList.add(tag);

                }
            } else {
                new ArrayList<String>();
            }
        } catch (Exception ex) {
            tagsArrayList = null;
            new ExceptionReporter(context, ex, AppGlobals.appData.getApp_id(), "", this.getClass().getSimpleName()).execute();
        }
        return tagsArrayList;
    }

    // Tags are read from the fourth "/"-separated part of the url, joined by "+".
    private ArrayList<String> extractCategoryTags(String url) {
        ArrayList<String> categoryTagsArrayList = null;

        try {
            if (!TextUtils.isEmpty(url)) {

                String[] tagsStringArray = url.split("/");


                // Split on "/", "/collections/all/red+blue" gives ["", "collections", "all",
                // "red+blue"], so part 3 yields tags ["red", "blue"] after lowercasing. Fewer than
                // four parts, or an empty url, returns null.
                if (tagsStringArray.length >= 4) {
                    tagsStringArray = tagsStringArray[3].toLowerCase().split("\\+");
                    categoryTagsArrayList = toTagList(tagsStringArray);
                } else {
                    new ArrayList<String>();
                }
            }
        } catch (Exception ex) {
            new ExceptionReporter(context, ex, AppGlobals.appData.getApp_id(), "", this.getClass().getSimpleName()).execute();
        }
        return categoryTagsArrayList;


    }

    /**
     * Leaves the category's existing tags untouched when no tags can be extracted from the url.
     */
    public void setCategoryTags(CategoryModel categoryModel, String url) {


        ArrayList<String> categoryTags = extractCategoryTags(url);

        if (categoryTags != null) {
            categoryModel.setTagsForCategory(categoryTags);
        }
    }


    /**
     * TimeUnit.convert truncates toward zero, so 90,000 ms asked in MINUTES gives 1. The result is
     * negative when endDate is before startDate.
     */
    public static long durationBetween(Date startDate, Date endDate, TimeUnit units) {
        long durationInMillis = endDate.getTime() - startDate.getTime();
        return units.convert(durationInMillis, TimeUnit.MILLISECONDS);
    }


    /**
     * Reads a simpler product format in which "images" is a list of URL strings and prices are in
     * cents. Returns null for an unpublished product. The model is created before the try, so
     * other failures, such as a missing "id" or "variants", return a partly filled model instead
     * of null.
     */
    public ProductModel parseSimpleProduct(JSONObject jsonObject) {

        ProductModel productModel = new ProductModel();
        try {
            Utility utility = Utility.getInstance(context);
            // getString throws when "id" is absent, which sends control to the catch and returns
            // an empty model.
            String id = jsonObject.getString("id");
            String title = jsonObject.isNull("title") ? "" : jsonObject.getString("title");
            String handle = jsonObject.isNull("handle") ? "" : jsonObject.getString("handle");
            if (!jsonObject.isNull("description")) {
                jsonObject.getString("description");
            }
            String published_at = jsonObject.isNull("published_at") ? "" : jsonObject.getString("published_at");
            if (TextUtils.isEmpty(published_at) || published_at.equalsIgnoreCase("null")) {
                return null;
            }
            String vendor = jsonObject.isNull("vendor") ? "" : jsonObject.getString("vendor");
            if (!jsonObject.isNull("type")) {
                jsonObject.getString("type");
            }
            String created_at = jsonObject.isNull("created_at") ? "" : jsonObject.optString("created_at");

            ArrayList<ImageInfo> imageInfoArrayList = null;

            if (jsonObject.has("images") && !jsonObject.getString("images").equals("null") && jsonObject.getJSONArray("images").length() > 0) { // checking if imgaes in json is available.

                imageInfoArrayList = new ArrayList<ImageInfo>();
                JSONArray imageArray = jsonObject.getJSONArray("images");

                for (int i = 0; i < imageArray.length(); i++) {

                    String url = imageArray.getString(i);
                    ImageInfo imageInfo = new ImageInfo();
                    if (!url.contains("http:") && !url.contains("https:")) {
                        imageInfo.setSrc("http:" + url);
                    } else {
                        imageInfo.setSrc(url);
                    }
                    imageInfoArrayList.add(imageInfo);
                }
            } else {
                imageInfoArrayList = new ArrayList<ImageInfo>();
            }


            JSONArray jsonArray = jsonObject.getJSONArray("variants");


            // Cents flag set, so a price of 2500 becomes 25.0. The empty screen tag keeps every
            // variant.
            ArrayList<Variant> variantList = parseVariants(jsonArray, imageInfoArrayList, true, "");
            // parseVariants gives null when there are no variants.
            if (variantList == null) {
                variantList = new ArrayList<Variant>();
            }
            boolean isOutOfStock = true;
            for (int i = 0; i < variantList.size(); i++) {
                if (variantList.get(i).isQuantityCheck()) {
                    if (variantList.get(i).getQuantity() > 0) {
                        isOutOfStock = false;
                        break;
                    }
                } else {
                    isOutOfStock = false;
                    break;
                }
            }
            productModel.setIsOutOfStock(isOutOfStock);

            productModel.setIsAllDetailsAvailable(false);

            productModel.setVariantList(variantList);
            productModel.setCreated_at(created_at);

            productModel.setProduct_id(id);
            productModel.setPublished_at(published_at);
            productModel.setTitle(title);
            productModel.setVendor(vendor);

            productModel.setImageInfoList(imageInfoArrayList);
            productModel.setJsonObject(jsonObject.toString());

            // Unlike the other parsers, the URL uses https and always the shop URL, never the shop
            // domain.
            productModel.setProductURL("https://" + utility.getShop_url() + "/products/" + handle);

        } catch (Exception ex) {

            ex.printStackTrace();
            new ExceptionReporter(context, ex, AppGlobals.appData.getApp_id(), "", this.getClass().getSimpleName()).execute();
        }


        return productModel;
    }


    /**
     * Parses a "products" response, passing calledFromScreen on to parseProduct. With null tags there
     * is no tag filter. Otherwise a product must carry every requested tag. Returns null when the
     * array is missing or empty.
     */
    public ArrayList<ProductModel> filterProductsByTags(String calledFromScreen, ArrayList<String> tags, String products) {

        ArrayList<ProductModel> productModelArrayList = null;
        try {


            String parent_name = "products";
            JSONObject jsonObj = new JSONObject(products);

            // Getting JSON Array node
            JSONArray productArray = jsonObj.optJSONArray(parent_name);


            if (productArray != null && productArray.length() > 0) {
                int size = productArray.length();


                productModelArrayList = new ArrayList<ProductModel>(size);
                for (int i = 0; i < size; i++) {

                    JSONObject item = productArray.getJSONObject(i);

                    String productTags = "";
                    // A null tag list skips filtering entirely, so every product goes straight to
                    // parseProduct.
                    if (tags != null) {
                        if (item.isNull("tags")) {
                            productTags = "";
                        } else {
                            productTags = item.optString("tags");

                        }
                        if (!TextUtils.isEmpty(productTags)) {

                            // Product tags are lowercased, split on commas and normalised by
                            // toTagList: "Red, Summer Sale" becomes ["red", "summer-sale"].
                            // Requested tags must already be in that form for contains to match.
                            ArrayList<String> tagsList = toTagList(productTags.toLowerCase().split(","));
                            int matchedTags = 0;
                            for (int k = 0; k < tags.size(); k++) {

                                // every requested tag must be present on the product
                                if (tagsList.contains(tags.get(k))) {
                                    matchedTags++;
                                }
                            }
                            // A duplicated requested tag is counted each time it matches, so
                            // duplicates must also be present for the counts to agree.
                            if (matchedTags != tags.size()) {

                                continue;
                            }
                        } else {
                            // A product without tags passes only when the requested list is empty.
                            if (tags.size() > 0) {
                                continue;
                            }
                        }

                    }


                    // A product that passed the tag filter can still be dropped here as
                    // unpublished or as hidden out-of-stock.
                    ProductModel productModel = this.parseProduct(item, calledFromScreen);
                    if (productModel != null) {
                        productModelArrayList.add(productModel);

                    }
                }


            }
        } catch (Exception e) {
            e.printStackTrace();

            new ExceptionReporter(context, e, AppGlobals.appData.getApp_id(), "", this.getClass().getSimpleName()).execute();
        }
        return productModelArrayList;

    }


    /**
     * Parses a top-level JSON array with parseSimpleProduct. Unpublished products come back as
     * null and are added as-is, so the list can hold null entries. Returns null for an empty array
     * or bad JSON.
     */
    public ArrayList<ProductModel> parseProductArray(String jsonString) {
        ArrayList<ProductModel> productModelArrayList = null;
        try {
            JSONArray jsonArray = new JSONArray(jsonString);
            if (jsonArray != null && jsonArray.length() > 0) {
                int size = jsonArray.length();

                productModelArrayList = new ArrayList<ProductModel>(size);
                for (int j = 0; j < size; j++) {
                    JSONObject jsonObject = jsonArray.getJSONObject(j);


                    ProductModel productModel = parseSimpleProduct(jsonObject);

                    productModelArrayList.add(productModel);

                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            new ExceptionReporter(context, ex, AppGlobals.appData.getApp_id(), "", this.getClass().getSimpleName()).execute();
        }

        return productModelArrayList;
    }

    /**
     * Reads the "products" array and always applies the home screen's out-of-stock setting.
     * Returns null when the array is absent or empty; a parse error is reported but not printed.
     */
    public ArrayList<ProductModel> parseProductsFromResponse(String jsonString) {
        ArrayList<ProductModel> productModelArrayList = null;
        try {
            String parent_name = "products";
            JSONObject jsonObj = new JSONObject(jsonString);

            // Getting JSON Array node
            JSONArray productArray = jsonObj.optJSONArray(parent_name);


            if (productArray != null && productArray.length() > 0) {
                int size = productArray.length();


                productModelArrayList = new ArrayList<ProductModel>(size);
                for (int i = 0; i < size; i++) {

                    JSONObject item = productArray.getJSONObject(i);

                    ProductModel productModel = this.parseProduct(item, context.getString(R.string.source_screen_home));
                    if (productModel != null) {

                       productModelArrayList.add(productModel);

                    }
                }
            }
        } catch (Exception ex) {
            new ExceptionReporter(context, ex, AppGlobals.appData.getApp_id(), "", this.getClass().getSimpleName()).execute();
        }
        return productModelArrayList;


    }

    /**
     * Builds banners from a top-level array and skips those without an image source. Each banner
     * also gets a CategoryModel holding the same id, name, image, position and publish date. Only
     * JSONException is caught, and it returns the banners built so far.
     */
    public ArrayList<BannerModel> parseBanners(String jsonString) {
        ArrayList<BannerModel> bannerArrayList = new ArrayList<BannerModel>();
        try {

            Utility utility = Utility.getInstance(context);


            JSONArray jsonArray = new JSONArray(jsonString);
            // Getting JSON Array
            for (int i = 0; i < jsonArray.length(); i++) {
                CategoryModel categoryModel = new CategoryModel();

                JSONObject item = jsonArray.getJSONObject(i);
                String banner_id = !item.isNull("banner_id") ? item.getString("banner_id") : "";
                String published_at = !item.isNull("published_at") ? item.getString("published_at") : "";
                String banner_name = !item.isNull("banner_name") ? item.getString("banner_name") : "";
                String banner_url = !item.isNull("banner_url") ? item.getString("banner_url") : "";

                String linkType = !item.isNull("link_type") ? item.getString("link_type") : "";


                // getString throws when "imageInfo" has no "src", which ends the loop through the
                // JSONException catch.
                String banner_src = !item.isNull("imageInfo") ? item.getJSONObject("imageInfo").getString("src") : "";
                String sortOrder = "";
                if (!item.isNull("categoryModel")) {

                    JSONObject categoryJSONObject = item.getJSONObject("categoryModel");
                    // When "categoryModel" is present it must contain "sortOrder", or the loop
                    // ends in the catch.
                    sortOrder = categoryJSONObject.getString("sortOrder");


                }
                if (TextUtils.isEmpty(banner_src)) {
                    continue;
                }

                BannerModel bannerModel = new BannerModel();

               bannerModel.setType_of_banner(linkType);

                if (bannerModel.getType_of_banner() != null) {
                    ImageInfo imageInfo = new ImageInfo();
                    imageInfo.setSrc(banner_src);
                    categoryModel.setImageInfo(imageInfo);
                    bannerModel.setImageInfo(imageInfo);
                    bannerModel.setBanner_id(banner_id);
                    bannerModel.setParent_id(banner_id);
                    bannerModel.setBanner_name(banner_name);
                    bannerModel.setIsAvailable(true);
                    // The position is the index in the input array, so skipped banners leave gaps.
                    bannerModel.setPosition(i);
                    bannerModel.setPublished_at(published_at);

                    if (banner_url.startsWith("http://") || banner_url.startsWith("https://")) {
                        bannerModel.setBanner_url(banner_url);
                    } else {
                        // A relative URL has the shop URL prepended as it stands, so
                        // "/collections/sale" becomes getShop_url() followed by that path.
                        bannerModel.setBanner_url(utility.getShop_url() + banner_url);


                    }


                    categoryModel.setCategory_id(banner_id);
                    categoryModel.setCategory_name(banner_name);
                    categoryModel.setIsAvailable(true);
                    categoryModel.setPosition(i);
                    categoryModel.setPublished_at(published_at);
                    categoryModel.setSortOrder(sortOrder);
                    // Category tags are taken from the raw banner_url, not the prefixed one, so
                    // the part count follows the original text.
                    setCategoryTags(categoryModel, banner_url);


                    bannerModel.setCategoryModel(categoryModel);

                    bannerArrayList.add(bannerModel);
                }


            }


        } catch (JSONException e) {
            e.printStackTrace();
            new ExceptionReporter(context, e, AppGlobals.appData.getApp_id(), "", this.getClass().getSimpleName()).execute();
        }


        return bannerArrayList;
    }

    /**
     * Reads products that were stored using the model's own field names (product_id,
     * productHandle, imageInfoList, variantList, optionList, imageInfo, jsonObject, cursor).
     * Unpublished entries are skipped. Any exception ends the loop, is only printed, and returns
     * the products gathered so far.
     */
    public ArrayList<ProductModel> parseStoredProducts(String storedProductsJson, String calledFromScreen) {

        ArrayList<ProductModel> productModelArrayList = new ArrayList<ProductModel>();
        try {
            Utility utility = Utility.getInstance(context);

            JSONArray jsonArray = new JSONArray(storedProductsJson);

            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                ProductModel productModel = new ProductModel();

                String body_html = jsonObject.optString("description");
                String created_at = jsonObject.optString("created_at");
                String id = jsonObject.optString("product_id");
                String published_at = jsonObject.optString("published_at");
                if (TextUtils.isEmpty(published_at) || published_at.equalsIgnoreCase("null")) {
                    continue;
                }
                String title = jsonObject.isNull("title") ? "" : jsonObject.optString("title");
                String updated_at = jsonObject.isNull("updated_at") ? "" : jsonObject.optString("updated_at");
                String vendor = jsonObject.isNull("vendor") ? "" : jsonObject.optString("vendor");
                String tags = jsonObject.isNull("tags") ? "" : jsonObject.optString("tags");
                String handle = jsonObject.isNull("productHandle") ? "" : jsonObject.optString("productHandle");
                // The stored raw JSON text is carried over as a string and set on the model
                // unchanged.
                String json = jsonObject.isNull("jsonObject") ? "" : jsonObject.optString("jsonObject");
                if (!jsonObject.isNull("cursor")) {
                    String cursor = jsonObject.optString("cursor");
                    productModel.setCursor(cursor);
                }

                ArrayList<ImageInfo> imageInfoArrayList = null;
                if (jsonObject.has("imageInfoList") && jsonObject.getString("imageInfoList") != null && !jsonObject.getString("imageInfoList").equals("null") && jsonObject.getJSONArray("imageInfoList").length() > 0) { // checking if imgaes in json is available.
                    imageInfoArrayList = parseImages(jsonObject.getJSONArray("imageInfoList"));
                } else {
                    imageInfoArrayList = new ArrayList<ImageInfo>();
                }

                // getJSONArray throws when "variantList" is absent, which ends the loop for this
                // and all later entries.
                JSONArray variantsJSONArray = jsonObject.getJSONArray("variantList");
                ArrayList<Variant> variantList = parseStoredVariants(variantsJSONArray, imageInfoArrayList, false, calledFromScreen);
                // parseStoredVariants gives null when there are no variants.
                if (variantList == null) {
                    variantList = new ArrayList<Variant>();
                }
                boolean isOutOfStock = true;

                // Without a cursor the usual rule applies: an unchecked variant, or a checked one
                // with quantity above 0, marks the product in stock.
                if (TextUtils.isEmpty(productModel.getCursor())) {
                    for (int j = 0; j < variantList.size(); j++) {
                        if (variantList.get(j).isQuantityCheck()) {
                            if (variantList.get(j).getQuantity() > 0) {
                                isOutOfStock = false;
                                break;
                            }
                        } else {
                            isOutOfStock = false;
                            break;
                        }
                    }
                } else {
                    // With a cursor, quantity-checked variants never clear the flag, whatever
                    // their quantity; only an unchecked variant marks the product in stock.
                    for (int j = 0; j < variantList.size(); j++) {
                        if (variantList.get(j).isQuantityCheck()) {
                            {

                            }
                        } else {
                            isOutOfStock = false;
                            break;
                        }
                    }
                }
                productModel.setIsOutOfStock(isOutOfStock);
                // A missing "optionList" key throws and ends the loop; an empty one gives a null
                // option list.
                ArrayList<ProductOptions> productOptionsArrayList = parseOptions(jsonObject.getJSONArray("optionList"));
                ImageInfo imageInfo = null;
                if (jsonObject.has("imageInfo") && !jsonObject.getString("imageInfo").equals("null")) {
                    imageInfo = parseImage(jsonObject.getJSONObject("imageInfo"));
                    productModel.setImageInfo(imageInfo);

                }
                productModel.setIsAllDetailsAvailable(false);
                productModel.setOptionList(productOptionsArrayList);
                productModel.setVariantList(variantList);
                productModel.setCreated_at(created_at);
                productModel.setDescription(body_html);
                productModel.setProduct_id(id);
                productModel.setPublished_at(published_at);
                productModel.setTitle(title);
                productModel.setTags(tags);
                productModel.setUpdated_at(updated_at);
                productModel.setVendor(vendor);
                productModel.setImageInfoList(imageInfoArrayList);
                productModel.setJsonObject(json);
                productModel.setProductHandle(handle);
                String shopDomain = utility.getShopDomain();
                if (TextUtils.isEmpty(shopDomain)) {
                    shopDomain = utility.getShop_url();
                }
                productModel.setProductURL("http://" + shopDomain + "/products/" + handle);
                String showOutOfStockKey = "";
                if (!TextUtils.isEmpty(calledFromScreen)) {

                    if (calledFromScreen.equalsIgnoreCase(context.getString(R.string.source_screen_home))) {

                        showOutOfStockKey = context.getString(R.string.show_out_of_stock_products_home);
                    } else if (calledFromScreen.equalsIgnoreCase(context.getString(R.string.source_screen_search))) {
                        showOutOfStockKey = context.getString(R.string.show_out_of_stock_products_search);
                    } else if (calledFromScreen.equalsIgnoreCase(context.getString(R.string.source_screen_plp))) {
                        showOutOfStockKey = context.getString(R.string.show_out_of_stock_products_plp);
                    } else if (calledFromScreen.equalsIgnoreCase(context.getString(R.string.source_screen_account))) {
                        showOutOfStockKey = context.getString(R.string.show_out_of_stock_products_account);
                    }
                }
                boolean showStock = false;
                if (!TextUtils.isEmpty(showOutOfStockKey)) {
                    showStock = utility.showOutOfStockProducts(showOutOfStockKey);
                } else {
                    showStock = true;
                }
                // The condition equals showStock || !isOutOfStock, so a product is left out only
                // when its screen hides out-of-stock products and it is out of stock.
                if (showStock || (!showStock && (!isOutOfStock))) {
                    productModelArrayList.add(productModel);
                }

            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        return productModelArrayList;

    }

    /**
     * Same rules as parseVariants, but reads the stored field names original_price, variants_Id,
     * quantity, optionList and quantityCheck. Returns null for an empty array and the variants
     * added so far if an exception is thrown.
     */
    public ArrayList<Variant> parseStoredVariants(JSONArray jsonArray, ArrayList<ImageInfo> productImageInfoArrayList, boolean amountsInCents, String calledFromScreen) {

        ArrayList<Variant> variantArrayList = null;
        int length = jsonArray.length();
        Utility utility = Utility.getInstance(context);

        if (length != 0) try {
            variantArrayList = new ArrayList<Variant>(length);
            for (int i = 0; i < length; i++) {
                Variant variant = new Variant();

                ArrayList<ProductOptions> productOptionsArrayList = new ArrayList<ProductOptions>();

                JSONObject variantJSONObject = jsonArray.getJSONObject(i);

                String barcode = variantJSONObject.isNull("barcode") ? "" : variantJSONObject.optString("barcode");
                String originalPriceStr = "";
                if (!variantJSONObject.isNull("original_price")) {
                    originalPriceStr = variantJSONObject.getString("original_price");
                }

                float originalPrice = 0;
                if (!TextUtils.isEmpty(originalPriceStr)) {
                    try {
                        // With amountsInCents true, a stored "1999" becomes 19.99; an unparsable
                        // value falls back to 0.
                        originalPrice = Float.parseFloat(originalPriceStr);
                        originalPrice = amountsInCents ? (originalPrice / 100) : originalPrice;
                    } catch (Exception e) {
                        originalPrice = 0;
                        e.printStackTrace();
                        new ExceptionReporter(context, e, AppGlobals.appData.getApp_id(), "", this.getClass().getSimpleName()).execute();
                    }
                }


                String created_at = variantJSONObject.isNull("created_at") ? "" : variantJSONObject.optString("created_at");
                String variants_Id = variantJSONObject.isNull("variants_Id") ? "" : variantJSONObject.optString("variants_Id");
                int position = variantJSONObject.isNull("position") ? 0 : variantJSONObject.optInt("position");
                String price = "";
                if (!variantJSONObject.isNull("price")) {
                    price = variantJSONObject.getString("price");
                }
                float weight = 0;
                String weightUnit = "";

                float sellPrice = 0;
                // As in parseVariants, bad weight text skips reading the unit and the price,
                // leaving 0 for the selling price.
                try {
                    if (!variantJSONObject.isNull("weight")) {
                        weight = Float.parseFloat(variantJSONObject.optString("weight"));
                    } else {
                        weight = 0;
                    }

                    if (!variantJSONObject.isNull("weight_unit")) {
                        weightUnit = variantJSONObject.optString("weight_unit");
                    } else {
                        weightUnit = "";
                    }

                    if (!TextUtils.isEmpty(price)) {
                        sellPrice = Float.parseFloat(price);

                        sellPrice = amountsInCents ? (sellPrice / 100) : sellPrice;
                    } else {
                        sellPrice = 0;
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                    new ExceptionReporter(context, ex, AppGlobals.appData.getApp_id(), "", this.getClass().getSimpleName()).execute();
                }
                String productId = variantJSONObject.optString("product_id");
                boolean requiresShipping = false;
                if (!variantJSONObject.isNull("requires_shipping")) {
                    requiresShipping = variantJSONObject.getBoolean("requires_shipping");
                }
                String sku = variantJSONObject.isNull("sku") ? "" : variantJSONObject.optString("sku");


                if (!variantJSONObject.isNull("taxable")) {

                    boolean taxable = variantJSONObject.getBoolean("taxable");

                    if (taxable) {
                        variant.setTaxable(taxable);
                        variant.setProductTax(0);
                    }
                }


                String title = variantJSONObject.isNull("title") ? "" : variantJSONObject.optString("title");
                String updated_at = variantJSONObject.isNull("updated_at") ? "" : variantJSONObject.optString("updated_at");
                // Stored variants keep their stock under "quantity"; a non-numeric value throws
                // and ends the loop.
                int quantity = variantJSONObject.isNull("quantity") ? 0 : variantJSONObject.getInt("quantity");
                String image_id = "";
                if (!variantJSONObject.isNull("image_id")) {
                    image_id = variantJSONObject.optString("image_id");
                }


                // Each stored option needs a "name", or getString throws and ends the variant
                // loop. A missing position defaults to 0.
                if (!variantJSONObject.isNull("optionList")) {
                    JSONArray optionsArray = variantJSONObject.getJSONArray("optionList");
                    for (int k = 0; k < optionsArray.length(); k++) {

                        JSONObject opt = optionsArray.getJSONObject(k);


                        ProductOptions productOptions = new ProductOptions();
                        if (opt.has("position")) {
                            productOptions.setPosition(opt.getInt("position"));
                        } else {
                            productOptions.setPosition(0);
                        }
                        productOptions.setName(opt.getString("name"));


                        productOptionsArrayList.add(productOptions);

                    }
                }


                if (!TextUtils.isEmpty(image_id) && productImageInfoArrayList != null && productImageInfoArrayList.size() > 0) {

                    ArrayList<ImageInfo> imageInfoArrayList = new ArrayList<ImageInfo>();
                    for (int k = 0; k < productImageInfoArrayList.size(); k++) {

                        ImageInfo imageInfo = productImageInfoArrayList.get(k);
                        if (!TextUtils.isEmpty(imageInfo.getImageId())) {
                            if (imageInfo.getImageId().equalsIgnoreCase(image_id)) {
                                imageInfoArrayList.add(imageInfo);
                            }
                        }
                    }

                    variant.setImageInfoArrayList(imageInfoArrayList);

                }
                variant.setOptionList(productOptionsArrayList);
                variant.setProduct_id(productId);

                variant.setPosition(position);
                variant.setCreated_at(created_at);
                variant.setBarcode(barcode);
                variant.setSku(sku);
                variant.setTitle(title);
                variant.setWeight_unit(weightUnit);
                variant.setWeight(weight);
                variant.setVariants_Id(variants_Id);
                variant.setUpdated_at(updated_at);
                // The stored flag is used directly; optBoolean gives false for a value it can't
                // read as a boolean, and absent or null also means false.
                if (!variantJSONObject.isNull("quantityCheck")) {
                    boolean inventory_quantity_check = variantJSONObject.optBoolean("quantityCheck");
                    if (inventory_quantity_check) {
                        variant.setQuantityCheck(true);
                    } else {
                        variant.setQuantityCheck(false);
                    }
                } else {
                    variant.setQuantityCheck(false);
                }

                variant.setQuantity(quantity);

                variant.setOriginal_price(originalPrice);
                variant.setPrice(sellPrice);

                if (originalPrice != 0) {
                    // Discount percent as in parseVariants: original 80 and sell 60 give 25.
                    variant.setTotal_discount(((originalPrice - sellPrice) * 100) / originalPrice);

                }
                variant.setShippingRequires(requiresShipping);
                if (requiresShipping) {
                    variant.setShippingCharges(0);
                }
                String showOutOfStockKey = "";

                if (!TextUtils.isEmpty(calledFromScreen)) {

                    if (calledFromScreen.equalsIgnoreCase(context.getString(R.string.source_screen_home))) {

                        showOutOfStockKey = context.getString(R.string.show_out_of_stock_products_home);
                    } else if (calledFromScreen.equalsIgnoreCase(context.getString(R.string.source_screen_search))) {
                        showOutOfStockKey = context.getString(R.string.show_out_of_stock_products_search);
                    } else if (calledFromScreen.equalsIgnoreCase(context.getString(R.string.source_screen_plp))) {
                        showOutOfStockKey = context.getString(R.string.show_out_of_stock_products_plp);
                    }
                }
                boolean showStock = false;
                if (!TextUtils.isEmpty(showOutOfStockKey)) {
                    showStock = utility.showOutOfStockProducts(showOutOfStockKey);
                } else {
                    showStock = true;
                }
                // A hidden-stock screen keeps a variant only if it is unchecked or has quantity of
                // at least 1.
                if (!showStock) {
                    if (variant.isQuantityCheck()) {
                        if (variant.getQuantity() < 1) {
                            showStock = false;
                        } else {
                            showStock = true;
                        }
                    } else {
                        showStock = true;
                    }
                }

                if (showStock) {
                    variantArrayList.add(variant);
                }
            }

        } catch (Exception exception) {
            exception.printStackTrace();
            new ExceptionReporter(context, exception, AppGlobals.appData.getApp_id(), "", this.getClass().getSimpleName()).execute();
        }
        return variantArrayList;
    }

}
