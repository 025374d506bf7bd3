/*
 * Stores product JSON for the wishlist and the cart in a SQLite database with two tables of the
 * same shape. Both save methods go through save(), which replaces any row that has the same
 * product id. getCartProducts reads the whole cart table back as a map.
 */
package ecommerce.plobalapps.shopify.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.HashMap;

/**
 * The product JSON of the wishlist and of the cart, one row per product id.
 */
public class ShopifyDBAdapter extends SQLiteOpenHelper {

    private static final String DATABASE_NAME = "shopify.db";
    private static final int DATABASE_VERSION = 1;
    public static final String TABLE_WISHLIST_PRODUCTS = "wishlist_products";
    public static final String TABLE_CART_PRODUCTS = "cart_products";
    public static final String COLUMN_PRODUCT_ID = "product_id";
    public static final String COLUMN_JSON = "json";

    public ShopifyDBAdapter(Context context) {
        // The database file and its tables are created through onCreate on the first
        // getReadableDatabase or getWritableDatabase call.
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Making product_id the PRIMARY KEY is what lets CONFLICT_REPLACE in save() overwrite an
        // existing product's row instead of adding a second one.
        db.execSQL("CREATE TABLE " + TABLE_WISHLIST_PRODUCTS + " (" + COLUMN_PRODUCT_ID + " TEXT PRIMARY KEY, " + COLUMN_JSON + " TEXT)");
        db.execSQL("CREATE TABLE " + TABLE_CART_PRODUCTS + " (" + COLUMN_PRODUCT_ID + " TEXT PRIMARY KEY, " + COLUMN_JSON + " TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    public void saveWishListProduct(String productId, String productJson) {
        save(TABLE_WISHLIST_PRODUCTS, productId, productJson);
    }

    public void saveCartProduct(String productId, String productJson) {
        save(TABLE_CART_PRODUCTS, productId, productJson);
    }

    /**
     * Every stored cart product's JSON, by product id.
     */
    public HashMap<String, String> getCartProducts() {
        HashMap<String, String> products = new HashMap<>();
        // There is no selection, so every row comes back; an empty table gives an empty map.
        Cursor cursor = getReadableDatabase().query(TABLE_CART_PRODUCTS, new String[]{COLUMN_PRODUCT_ID, COLUMN_JSON},
                null, null, null, null, null);
        try {
            while (cursor.moveToNext()) {
                products.put(cursor.getString(0), cursor.getString(1));
            }
        } finally {
            // Closing in finally frees the cursor even when reading a row throws.
            cursor.close();
        }
        return products;
    }

    // Inserts or replaces the product's row; the values go in as parameters.
    private void save(String table, String productId, String productJson) {
        ContentValues values = new ContentValues();
        values.put(COLUMN_PRODUCT_ID, productId);
        values.put(COLUMN_JSON, productJson);
        // Saving product 5 twice leaves one row, holding the second JSON.
        getWritableDatabase().insertWithOnConflict(table, null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }
}
