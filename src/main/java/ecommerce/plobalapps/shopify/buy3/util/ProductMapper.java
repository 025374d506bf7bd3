/*
 * Converts Storefront products into the app's ProductModel. toProductModel copies the plain
 * fields, turns the base64 global id into its trailing number, builds variant, option and image
 * lists with the helper methods, and works out whether every variant is unavailable. When the
 * current screen's setting hides out-of-stock products it returns null instead of a model;
 * otherwise it finishes by storing a JSON summary that toJson builds from the filled-in model.
 * toVariants is public and can also convert cent prices to units.
 */
package ecommerce.plobalapps.shopify.buy3.util;

import android.content.Context;
import android.text.TextUtils;
import android.util.Base64;

import com.shopify.buy3.Storefront;

import ecommerce.plobalapps.shopify.R;
import ecommerce.plobalapps.shopify.common.Utility;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import plobalapps.android.baselib.model.ImageInfo;
import plobalapps.android.baselib.model.ProductModel;
import plobalapps.android.baselib.model.ProductOptions;
import plobalapps.android.baselib.model.Variant;

public final class ProductMapper {

    /**
     * product and its variant, option and image connections must be non-null, since the id and the
     * helpers' sizes are read before any null check or try block.
     */
    public static ProductModel toProductModel(Context context, Storefront.Product product, String sourceScreen) {

        ProductModel productModel = new ProductModel();

        productModel.setDescription(product.getDescription());

        productModel.setTitle(product.getTitle());

        productModel.setVendor(product.getVendor());

        // Decode the base64 global id into the plain product id
        byte[] valueDecoded=   Base64.decode(product.getId().toString().getBytes(), Base64.DEFAULT);
        String stringValue = new String(valueDecoded, StandardCharsets.UTF_8);
        if(stringValue.contains("gid://shopify/Product/")){
            stringValue = stringValue.replace("gid://shopify/Product/", "");
        }
        productModel.setProduct_id(stringValue);

        productModel.setProductHandle(product.getHandle());

        productModel.setProductURL(product.getOnlineStoreUrl());

        if (product.getCreatedAt() != null) {
            productModel.setCreated_at(product.getCreatedAt().toString());
        }

        if (product.getUpdatedAt() != null) {
            productModel.setUpdated_at(product.getUpdatedAt().toString());
        }

        if (product.getPublishedAt() != null) {
            productModel.setPublished_at(product.getPublishedAt().toString());
        }

        if (product.getTags() != null && product.getTags().size() > 0) {
            productModel.setTags(TextUtils.join(",", product.getTags()));
        }

        // Prices are taken as they come here, with no division by 100.
        ArrayList<Variant> variantArrayList = toVariants(product.getVariants(), null, false, context.getString(R.string.source_screen_home));
        // toVariants gives null when there are no variants: the product then has an empty list.
        if (variantArrayList == null) {
            variantArrayList = new ArrayList<>();
        }
        // Out of stock only when there are variants and none of them is available
        boolean isOutOfStock = !variantArrayList.isEmpty();
        // A variant counts as available when its quantityCheck is false, which toVariants sets
        // from availableForSale. For example, one unavailable and one available variant give
        // false, and two unavailable ones give true.
        for(int i = 0; i < variantArrayList.size(); i++){
            if(!variantArrayList.get(i).isQuantityCheck()){
                isOutOfStock = false;
                break;
            }
        }

        // Each known screen has its own out-of-stock setting. An empty or unknown screen leaves
        // showOutOfStockKey empty, and then the product is never dropped.
        String showOutOfStockKey = "";
        if (!TextUtils.isEmpty(sourceScreen)) {
            if (sourceScreen.equalsIgnoreCase(context.getString(R.string.source_screen_home)))
                showOutOfStockKey = context.getString(R.string.show_out_of_stock_products_home);
            else if (sourceScreen.equalsIgnoreCase(context.getString(R.string.source_screen_search)))
                showOutOfStockKey = context.getString(R.string.show_out_of_stock_products_search);
            else if(sourceScreen.equalsIgnoreCase(context.getString(R.string.source_screen_plp)))
                showOutOfStockKey = context.getString(R.string.show_out_of_stock_products_plp);
            else if(sourceScreen.equalsIgnoreCase(context.getString(R.string.source_screen_account)))
                showOutOfStockKey = context.getString(R.string.show_out_of_stock_products_account);
        }
        // A product is dropped only when all three hold: a key exists for the screen, the stored
        // setting for that key says not to show out-of-stock products, and the product is out of
        // stock. ProductListFetcher skips the null result.
        if (!TextUtils.isEmpty(showOutOfStockKey) && !Utility.getInstance(context).showOutOfStockProducts(showOutOfStockKey) && isOutOfStock) {
            productModel = null;
        } else {
            // Unlike the variant list, the option list stays null when the product has no options.
            ArrayList<ProductOptions> productOptions = toProductOptions(product.getOptions());

            // For getting Images
            ArrayList<ImageInfo> imageInfoList = toImageInfos(product.getImages());
            productModel.setImageInfoList(imageInfoList);

            // For setting default image
            if (imageInfoList.size() > 0) {
                // With no images the default image is left unset.
                productModel.setImageInfo(imageInfoList.get(0));
            }

            productModel.setOptionList(productOptions);

            productModel.setIsOutOfStock(isOutOfStock);

            productModel.setVariantList(variantArrayList);

            // toJson reads back the fields set above, so it must run after every setter, including
            // setVariantList.
            productModel.setJsonObject(toJson(productModel));
        }

        return productModel;
    }

    /**
     * Builds a JSON summary: the description goes under body_html, each variant carries only title
     * and id, and options is always an empty array. org.json drops a key whose value is null, and
     * any exception is swallowed, so the text returned may hold only the fields put before the
     * failure. The variant list must be non-null, which toProductModel ensures.
     */
    private static String toJson(ProductModel productModel){

        JSONObject jsonObject = new JSONObject();
        try {

            jsonObject.put("title", productModel.getTitle());
            jsonObject.put("id", productModel.getProduct_id());
            jsonObject.put("vendor", productModel.getVendor());
            jsonObject.put("body_html", productModel.getDescription());
            jsonObject.put("created_at", productModel.getCreated_at());
            jsonObject.put("handle", productModel.getProductHandle());
            jsonObject.put("updated_at", productModel.getUpdated_at());
            jsonObject.put("published_at", productModel.getPublished_at());
            jsonObject.put("tags", productModel.getTags());

            ArrayList<Variant> variantArrayList = productModel.getVariantList();
            JSONArray variantsArray = new JSONArray();
            for(int i = 0; i < variantArrayList.size(); i++){
                Variant variant = variantArrayList.get(i);
                JSONObject variantObj = new JSONObject();
                variantObj.put("title", variant.getTitle());
                variantObj.put("id", variant.getVariants_Id());

                variantsArray.put(i, variantObj);
            }
            jsonObject.put("variants", variantsArray);
            jsonObject.put("options", new JSONArray());

        } catch (Exception e) {
        }
        return jsonObject.toString();
    }

    /**
     * Maps each variant edge to a Variant in edge order. Returns null, not an empty list, when
     * there are no edges; an exception part way through is logged and the variants built so far
     * are returned. isCentsToUnits divides price and compare-at price by 100, for example 1999
     * becomes 19.99.
     */
    public static ArrayList<Variant> toVariants(Storefront.ProductVariantConnection connection, ArrayList<ImageInfo> productImages, boolean isCentsToUnits, String sourceScreen) {

        ArrayList<Variant> variantArrayList = null;

        // connection and its edge list must be non-null; this read is outside the try, so a null
        // would propagate to the caller.
        int edgesCount = connection.getEdges().size();
        if (edgesCount != 0) {

            try {

                variantArrayList = new ArrayList<>(edgesCount);

                for (int i = 0; i < edgesCount; i++) {

                    Variant variant = new Variant();

                    ArrayList<ProductOptions> productOptionArrayList = new ArrayList<>();

                    Storefront.ProductVariant variantNode = connection.getEdges().get(i).getNode();

                    // A missing compare-at price stays 0, which later means no discount is
                    // computed.
                    float compareAtPrice = 0.0f;
                    if (variantNode.getCompareAtPrice() != null) {
                        compareAtPrice = variantNode.getCompareAtPrice().floatValue();
                    }

                    if (isCentsToUnits) {
                        compareAtPrice = compareAtPrice / 100;
                    }

                    // Decode the base64 global id into the plain variant id
                    byte[] valueDecoded=   Base64.decode(variantNode.getId().toString().getBytes(), Base64.DEFAULT);
                    String stringValue = new String(valueDecoded, StandardCharsets.UTF_8);
                    if(stringValue.contains("gid://shopify/ProductVariant/")){
                        stringValue = stringValue.replace("gid://shopify/ProductVariant/", "");
                    }
                    String id = stringValue;

                    float price = variantNode.getPrice().floatValue();
                    float weight = 0.0f;
                    String weight_unit = "";
                    // Failures reading weight or unit are logged inside this inner try, leaving
                    // weight 0 or unit empty, and the loop goes on with the remaining fields.
                    try {
                        if (variantNode.getWeight() != null) {
                            weight = variantNode.getWeight().floatValue();
                        }
                        if (variantNode.getWeightUnit() != null) {
                            weight_unit = variantNode.getWeightUnit().toString();
                        }

                        if (isCentsToUnits) {
                            price = price / 100;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    // product_id is kept as the raw global id string, unlike the decoded variant
                    // id.
                    String product_id = variantNode.getProduct().getId().toString();
                    String sku = variantNode.getSku();
                    String titleVariant = !TextUtils.isEmpty(variantNode.getTitle()) ? variantNode.getTitle() : "";

                    // The image list is set only when the variant has an image, and it stays empty
                    // when that image's id text is empty.
                    if(variantNode.getImage() != null){

                        ArrayList<ImageInfo> imageInfoList = new ArrayList<>();
                        if (!TextUtils.isEmpty(variantNode.getImage().getId().toString())) {
                            Storefront.Image imageItem = variantNode.getImage();
                            ImageInfo imageInfoImage = new ImageInfo();
                            imageInfoImage.setSrc(imageItem.getSrc());
                            imageInfoImage.setId(imageItem.getId().toString());
                            imageInfoList.add(imageInfoImage);
                        }

                        variant.setImageInfoArrayList(imageInfoList);
                    }

                    // Each selected option becomes a ProductOptions holding only its name, at
                    // position 0; the chosen value is not copied.
                    for (int j = 0; j < variantNode.getSelectedOptions().size(); j++) {

                        Storefront.SelectedOption productSelectedOption = variantNode.getSelectedOptions().get(j);

                        ProductOptions productOptions = new ProductOptions();
                        productOptions.setPosition(0);
                        productOptions.setName(productSelectedOption.getName());
                        productOptionArrayList.add(productOptions);
                    }
                    variant.setOptionList(productOptionArrayList);

                    variant.setProduct_id(product_id);
                    variant.setPosition(i);
                    variant.setSku(sku);
                    variant.setTitle(titleVariant);
                    variant.setWeight_unit(weight_unit);
                    variant.setWeight(weight);
                    variant.setVariants_Id(id);

                    // quantityCheck is true for a variant that is not available for sale, and
                    // toProductModel reads it to decide out-of-stock; quantity itself is always 0.
                    variant.setQuantityCheck(!variantNode.getAvailableForSale());

                    variant.setQuantity(0);

                    variant.setOriginal_price(compareAtPrice);
                    variant.setPrice(price);
                    // The discount is a percentage of the compare-at price, skipped when that
                    // price is 0 to avoid dividing by zero. For example compare-at 50 and price 40
                    // give (10 * 100) / 50 = 20; a price above compare-at gives a negative value.
                    if (compareAtPrice != 0.0f) {

                        float total_discount = (compareAtPrice - price) * 100;
                        total_discount = total_discount / compareAtPrice;
                        variant.setTotal_discount(total_discount);
                    }

                    variantArrayList.add(variant);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return variantArrayList;
    }

    /**
     * Copies each option's id, name and a fresh list of its values, using the list index as
     * position. Returns null for an empty list and, after a logged exception, the options built so
     * far; optionNodeList must be non-null.
     */
    private static ArrayList<ProductOptions> toProductOptions(List<Storefront.ProductOption> optionNodeList) {

        ArrayList<ProductOptions> productOptionArrayList = null;

        int edgesCount = optionNodeList.size();
        if (edgesCount != 0) {

            try {

                productOptionArrayList = new ArrayList<>(edgesCount);

                for (int i = 0; i < edgesCount; i++) {
                    Storefront.ProductOption optionNodeItem = optionNodeList.get(i);

                    ProductOptions productOptions = new ProductOptions();

                    String id = optionNodeItem.getId().toString();
                    String name = optionNodeItem.getName();

                    ArrayList<String> optionValues = new ArrayList<>(optionNodeItem.getValues());

                    productOptions.setOptions_id(id);
                    productOptions.setName(name);
                    productOptions.setPosition(i);
                    productOptions.setValues(optionValues);
                    productOptionArrayList.add(productOptions);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return productOptionArrayList;
    }

    /**
     * Never returns null: null edges give an empty list, and a logged exception returns the images
     * read so far. The connection itself must be non-null.
     */
    private static ArrayList<ImageInfo> toImageInfos(Storefront.ImageConnection connection) {
        int edgesCount = connection.getEdges() != null ? connection.getEdges().size() : 0;
        ArrayList<ImageInfo> imageInfos = new ArrayList<>(edgesCount);
        if (edgesCount != 0) {
            try {
                for (int i = 0; i < edgesCount; i++) {
                    Storefront.Image imageItem = connection.getEdges().get(i).getNode();
                    ImageInfo imageInfo = new ImageInfo();
                    imageInfo.setId(imageItem.getId().toString());
                    imageInfo.setSrc(imageItem.getSrc());
                    imageInfos.add(imageInfo);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return imageInfos;
    }
}
