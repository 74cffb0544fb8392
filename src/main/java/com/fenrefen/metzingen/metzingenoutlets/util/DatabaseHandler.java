/*
 * Wraps the app's SQLite database in one process-wide instance, and initialize must run before any
 * other method because every query goes through the static dbHelper it creates. Read methods run a
 * query, copy each row into model objects or id lists and close the cursor; only searchBrands and
 * getBrandsCursor hand an open cursor to the caller. The save methods apply lists from the server,
 * honouring each item's delete flag, by deleting and re-inserting, or by REPLACE for brands. The
 * language captured in initialize filters the product, category and service queries.
 */
package com.fenrefen.metzingen.metzingenoutlets.util;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.fenrefen.metzingen.metzingenoutlets.model.Beacon2;
import com.fenrefen.metzingen.metzingenoutlets.model.Brand;
import com.fenrefen.metzingen.metzingenoutlets.model.Faq;
import com.fenrefen.metzingen.metzingenoutlets.model.Offer;
import com.fenrefen.metzingen.metzingenoutlets.model.ProductCategory;
import com.fenrefen.metzingen.metzingenoutlets.model.ProductTitle;

import java.util.ArrayList;
import java.util.List;

/**
 * The constructor is private and the single instance is built when the class loads, so getInstance
 * never returns null. Only the state that initialize fills in is shared.
 */
public class DatabaseHandler {
    private static DatabaseHandler instance = new DatabaseHandler();
    /**
     * Holds the cursor from the latest getBrandsCursor call. Each call overwrites it, and nothing
     * in this class closes it.
     */
    private static Cursor brandsCursor;
    private final String logTag = "DBHandler";
    /**
     * Set only by the first initialize call; before that, every database method dereferences null.
     */
    private static DatabaseOpenHelper dbHelper;
    /**
     * Guards the one-time setup in initialize. There is only one instance, so in practice this
     * means once per process.
     */
    boolean initialized = false;

    /**
     * DatabaseOpenHelper checks for and copies the file at this path, so it has to be the
     * directory where SQLiteOpenHelper opens databaseName: initialize takes it from the context.
     */
    public static String databaseDir;
    /**
     * Used both for the on-disk file and for the asset path db/<name> that DatabaseOpenHelper
     * copies from.
     */
    static String databaseName = "ocm.sqlite.db";
    /**
     * Refreshed on every initialize call, even after the first one, and spliced into the lang
     * filters of the category and product queries.
     */
    private static String language;

    private DatabaseHandler() {
    }


    public static DatabaseHandler getInstance() {
        return instance;
    }

    /**
     * Matches any title that contains value, for example "ug" becomes "%ug%". The value is passed
     * as a bound argument. brandid is aliased to _id because Android's CursorAdapter requires that
     * column. Returns null if the query throws, and otherwise the caller must close the cursor.
     */
    public Cursor searchBrands(String value) {
        Cursor cursor = null;

        SQLiteDatabase db = dbHelper.getWritableDatabase();

        try {

            String sql = "SELECT brandid AS _id, title, listlogo FROM brands WHERE title LIKE ? ORDER BY title COLLATE NOCASE";

            cursor = db.rawQuery(sql, new String[]{"%" + value + "%"});
        } catch (Exception e) {
            Log.e(logTag, "DBEXCEPTION:" + e);
        }
        return cursor;
    }


    /**
     * NATURAL JOIN pairs products and catproduct on every column name the two tables share. Rows
     * come back in the language set by initialize, sorted by title ignoring case. If nothing
     * matches, the result is an empty list.
     */
    public List getProductsInCategory(int catid) {
        Log.v(logTag, "catID: " + catid);
        List productTitles = new ArrayList();
        String query = "SELECT * FROM products NATURAL JOIN catproduct WHERE lang='" + language + "' AND catid=" + catid + " ORDER BY title COLLATE NOCASE";
        Log.v(logTag, "dbHelper: " + dbHelper);
        SQLiteDatabase db = dbHelper.getWritableDatabase();

        Cursor cursor = db.rawQuery(query, null);

        // moveToFirst is false for an empty result, so the do-while never reads a row that does
        // not exist.
        if (cursor.moveToFirst()) {

            do {
                int productid = cursor.getInt(cursor.getColumnIndex("productid"));
                String lang = cursor.getString(cursor.getColumnIndex("lang"));
                String title = cursor.getString(cursor.getColumnIndex("title"));
                productTitles.add(new ProductTitle(productid, lang, title));

            } while (cursor.moveToNext());

        }

        cursor.close();

        return productTitles;
    }


    /**
     * With no where clause, this marks every offer row as invalid. saveOffer writes valid=1, so if
     * this runs before the current offers are re-saved, only offers that were not re-saved keep 0.
     */
    public void invalidateOffers() {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        ContentValues cv = new ContentValues();
        cv.put("valid", 0);
        db.update("offers", cv, null, null);

    }

    /**
     * IF NOT EXISTS lets this run on every initialize, including against a freshly copied
     * database. The transaction means the four tables are created all together or not at all.
     */
    private void createTables() {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        db.beginTransaction();
        try {
            String Query = "CREATE TABLE IF NOT EXISTS favorite (addressid INTEGER PRIMARY KEY NOT NULL)";
            db.execSQL(Query);

            Query = "CREATE TABLE IF NOT EXISTS offers (" +
                    "offerid INTEGER PRIMARY KEY NOT NULL," +
                    "addressid INTEGER, " +
                    "addressname TEXT,\t\t\t\t\t\t\t\t" +
                    "shortdescription TEXT, " +
                    "longdescription TEXT,\t\t\t\t\t\t\t\t" +
                    "timestart INTEGER, timeend INTEGER,\t\t\t\t\t\t\t\t" +
                    "url TEXT, type INTEGER, timestamp INTEGER, couponuses TEXT, valid INTEGER)";
            db.execSQL(Query);

            Query = "CREATE TABLE IF NOT EXISTS offers_images (offerid INTEGER NOT NULL, image TEXT, PRIMARY KEY(offerid,image));";
            db.execSQL(Query);

            Query = "CREATE TABLE IF NOT EXISTS couponviewed (offerid INTEGER NOT NULL, lastviewed INTEGER, PRIMARY KEY(offerid));";
            db.execSQL(Query);
            db.setTransactionSuccessful();

        }finally {
            db.endTransaction();
        }
    }



    /**
     * Only the first call sets up the database; later calls just reload the language.
     */
    public void initialize(Context context) {
        Log.v(logTag, "initialize db with context: " + context.getClass());
        if (!initialized) {
            // This must come before the helper is built, because the DatabaseOpenHelper
            // constructor runs ensureDatabase, which reads databaseDir to find or copy the file.
            databaseDir = context.getDatabasePath(databaseName).getParent() + "/";
            // Version 4 is both the SQLiteOpenHelper version and the threshold hasOldDatabase
            // checks against. A stored user_version below 4 makes the bundled database get copied.
            dbHelper = new DatabaseOpenHelper(this, context, databaseName, null, 4);
            // Runs after the helper exists, so these tables are added to whichever file the helper
            // settled on, copied or existing.
            createTables();
            initialized = true;
        }

        language = ApplicationData.getLanguage();

    }

    /**
     * Each offer costs two separate statements, and they run outside any transaction. An empty
     * list does nothing.
     */
    public void deleteOffers(List<Offer> offers) {

        SQLiteDatabase db = dbHelper.getWritableDatabase();
        for (Offer offer : offers) {
            String Query = "DELETE FROM offers WHERE offerid=" + offer.getOfferId();

            db.execSQL(Query);
            Query = "DELETE FROM offers_images WHERE offerid=" + offer.getOfferId();
            db.execSQL(Query);

        }
    }


    /**
     * True if at least one beacon row has this major/minor pair. The pair is not a key, so more
     * than one row can match.
     */
    public boolean hasBeacon(int major, int minor) {
        String query = "SELECT  * FROM beacons WHERE major=" + major + " AND minor=" + minor;

        SQLiteDatabase db = dbHelper.getWritableDatabase();

        Cursor cursor = db.rawQuery(query, null);

        Log.v("TAG", "Beacons found" + cursor.getCount());
        boolean ret = (cursor.getCount() >= 1);
        cursor.close();
        return ret;
    }

    /**
     * The booleans are stored as 0/1. Because VALUES has no column list, beacons must have exactly
     * these six columns in this order. If the id already exists, nothing is written and the method
     * returns false.
     */
    public boolean insertBeacon(int id, int major, int minor, boolean welcome, boolean delete, int aid) {
        boolean ret = false;
        int w = 0, d = 0;
        if (welcome)
            w = 1;
        if (delete)
            d = 1;
        if (!beaconExists(id)) {
            String Query = "INSERT INTO beacons VALUES (" + id + ", " + major + ", " + minor + ", " + w + ", " + d + ", " + aid + ")";

            SQLiteDatabase db = dbHelper.getWritableDatabase();
            Log.v(logTag, "query: " + Query);
            db.execSQL(Query);
            ret = true;

        }
        return ret;
    }

    /**
     * The text fields are bound as parameters and the ints are concatenated. The positional VALUES
     * list needs faq to have exactly five columns. An existing id leaves the row unchanged and
     * returns false.
     */
    public boolean insertFaq(int id, int nr, String lang, String question, String answer, boolean delete) {
        boolean ret = false;
        if (!faqExists(id)) {
            String Query = "INSERT INTO faq VALUES (" + id + ", " + nr + ", ?, ?, ?)";

            SQLiteDatabase db = dbHelper.getWritableDatabase();
            Log.v(logTag, "query: " + Query);
            db.execSQL(Query, new Object[]{lang, question, answer});
            ret = true;

        }
        return ret;

    }

    /**
     * Replaces an existing offer by deleting it with its images and inserting it again. The
     * returned value reflects only the offer row, not the image inserts.
     */
    public boolean saveOffer(Offer offer) {
        if (offerExists(offer.getOfferId())) {
            SQLiteDatabase db = dbHelper.getWritableDatabase();
            int c = db.delete("offers", "offerid=" + offer.getOfferId(), null);
            Log.v(logTag, "deleted offers: " + c);
            // its image rows go too, so images the server dropped are not shown again
            db.delete("offers_images", "offerid=?", new String[]{String.valueOf(offer.getOfferId())});
            db.close();
        }

        SQLiteDatabase db = dbHelper.getWritableDatabase();
        ContentValues cv = new ContentValues();
        // SQLite matches column names case-insensitively, so the key "offerId" fills the offerid
        // column.
        cv.put("offerId", offer.getOfferId());
        cv.put("addressid", offer.getAddressId());
        cv.put("addressname", offer.getAddressName());
        cv.put("shortdescription", offer.getShortDescr());
        cv.put("longdescription", offer.getLongDescr());
        cv.put("timestart", offer.getExpirationPeriod().getTimeStart());
        cv.put("timeend", offer.getExpirationPeriod().getTimeEnd());
        cv.put("url", offer.getUrl());
        cv.put("type", offer.getOfferType());

        cv.put("timestamp", offer.getTimeStamp());
        cv.put("couponuses", offer.getCouponuses());
        // Marks a freshly saved offer as current, undoing invalidateOffers for this row.
        cv.put("valid", 1);
        long c = db.insert("offers", null, cv);

        // One ContentValues is reused; each put overwrites both keys. Image rows from an earlier
        // save were removed above with the offer row. Because of PRIMARY KEY(offerid,image), a
        // name listed twice fails the second insert, which returns -1, and that is ignored.
        ContentValues iv = new ContentValues();
        for (String img : offer.getImages()) {
            iv.put("image", img);
            iv.put("offerid", offer.getOfferId());
            db.insert("offers_images", null, iv);
        }

        // insert returns the new row id, or -1 on failure.
        return (c != -1);

    }

    /**
     * langKey is placed inside a quoted SQL literal. Results are sorted by id.
     */
    public ArrayList getFaqsByLang(String langKey) {
        ArrayList faqList = new ArrayList();

        String query = "SELECT  * FROM faq WHERE lang = '" + langKey + "' ORDER BY id";
        SQLiteDatabase db = dbHelper.getWritableDatabase();

        Cursor cursor = db.rawQuery(query, null);

        if (cursor.moveToFirst()) {
            do {
                int id = cursor.getInt(cursor.getColumnIndex("id"));
                int nr = cursor.getInt(cursor.getColumnIndex("nr"));
                String lang = cursor.getString(cursor.getColumnIndex("lang"));
                String question = cursor.getString(cursor.getColumnIndex("question"));
                String answer = cursor.getString(cursor.getColumnIndex("answer"));
                faqList.add(new Faq(id, nr, lang, question, answer));
            } while (cursor.moveToNext());
        }
        cursor.close();
        return faqList;

    }


    /**
     * The whole batch runs in one transaction: if any statement throws, setTransactionSuccessful
     * is skipped and endTransaction rolls back every change. REPLACE removes any row that
     * conflicts on the key and inserts the new one.
     */
    public void saveBrands(List<Brand> brands) {

        SQLiteDatabase db = dbHelper.getWritableDatabase();
        db.beginTransaction();
        try {
            for (Brand brand : brands) {
                String query;
                if (brand.isDeleted()) {
                    query = "DELETE FROM brands WHERE brandid=" + brand.getBrandId();
                } else {
                    // Single quotes are doubled so the literal stays closed, for example Men's
                    // becomes 'Men''s'.
                    query = "REPLACE INTO brands VALUES (" + brand.getBrandId() + ",'" + brand.getTitle().replace("'", "''") + "','" + brand.getLogo().replace("'", "''") + "');";
                }
                Log.v(logTag, "query: " + query);
                db.execSQL(query);
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }


    /**
     * Checking first avoids a duplicate insert into the addressid primary key, where execSQL would
     * throw. Returns false when the address is already a favourite.
     */
    public boolean addFavorite(int addressId) {
        boolean ret = false;
        if (!isFavorite(addressId)) {
            String query = "INSERT INTO favorite VALUES (" + addressId + ")";


            dbHelper.getWritableDatabase().execSQL(query);
            ret = true;
        }

        return ret;
    }


    /**
     * There is no transaction, so each beacon is committed on its own.
     */
    public void saveBeacons(List<Beacon2> beacons) {

        for (Beacon2 beacon2 : beacons) {
            if (beacon2.getDelete()) {
                deleteBeacon(beacon2.getId());
            } else {
                // The existing row is removed first, because insertBeacon refuses ids that already
                // exist, and the entry would otherwise never be updated.
                if (beaconExists(beacon2.getId()))
                    deleteBeacon(beacon2.getId());
                // This branch only runs when getDelete() is false, so the delete column is always
                // stored as 0.
                insertBeacon(beacon2.getId(), beacon2.getMajor(), beacon2.getMinor(), beacon2.getWelcome(), beacon2.getDelete(), beacon2.getAid());
            }
        }
    }


    /**
     * Returns false without running a statement when the address is not a favourite.
     */
    public boolean removeFavorite(int addressId) {
        boolean ret = false;
        if (isFavorite(addressId)) {
            String query = "DELETE FROM favorite WHERE addressid=" + addressId;


            dbHelper.getWritableDatabase().execSQL(query);
            ret = true;
        }
        return ret;
    }

    /**
     * deleteFaq is harmless when the id is absent, since it just returns false. That lets every
     * kept entry be written as a fresh insert, which insertFaq's existence check would otherwise
     * block.
     */
    public void saveFaqs(List<Faq> faqs) {
        for (Faq f : faqs) {
            if (f.getDelete()) {
                deleteFaq(f.getId());
            } else {
                deleteFaq(f.getId());
                insertFaq(f.getId(), f.getNr(), f.getLang(), f.getQuestion(), f.getAnswer(), f.getDelete());
            }
        }
    }

    /**
     * addressid is the primary key, so the count is either 0 or 1.
     */
    public boolean isFavorite(int addressId) {
        String query = "SELECT  * FROM favorite WHERE addressid=" + addressId;

        SQLiteDatabase db = dbHelper.getWritableDatabase();

        Cursor cursor = db.rawQuery(query, null);

        boolean ret = (cursor.getCount() >= 1);
        cursor.close();
        return ret;
    }

    public boolean offerExists(int offerId) {
        String query = "SELECT  * FROM offers WHERE offerid=" + offerId;
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        Cursor cursor = db.rawQuery(query, null);
        boolean ret = (cursor.getCount() >= 1);
        cursor.close();
        return ret;
    }

    /**
     * Returns true when the coupon was never viewed or the last view is more than 12 h old:
     * 12*60*60*1000 = 43,200,000 ms, which fits in an int.
     */
    public boolean isCouponViewExpired(int offerId) {
        String query = "SELECT  * FROM couponviewed WHERE offerid=" + offerId;
        long lastViewed;
        boolean ret = true;
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        Cursor cursor = db.rawQuery(query, null);

        // With no row the coupon counts as never viewed, and ret stays true.
        if (cursor.moveToFirst()) {
            lastViewed = cursor.getLong(cursor.getColumnIndex("lastviewed"));
            // Example: a view 5 h ago gives 18,000,000 ms, which is not more than 43,200,000, so
            // the result is false.
            if ((System.currentTimeMillis() - lastViewed) <= 12 * 60 * 60 * 1000) {
                ret = false;
            }
        }
        cursor.close();
        return ret;
    }

    /**
     * The parentheses matter because AND binds tighter than OR. Without them, type 4 offers from
     * every address would match.
     */
    public List getPushOfferIdsForAddress(int addressId) {
        List offerIds = new ArrayList();
        String query = "SELECT  * FROM offers WHERE (type = 1 OR  type = 4) AND addressid=" + addressId;
        SQLiteDatabase db = dbHelper.getWritableDatabase();

        Cursor cursor = db.rawQuery(query, null);

        if (cursor.moveToFirst()) {
            do {
                offerIds.add(cursor.getInt(cursor.getColumnIndex("offerid")));
            } while (cursor.moveToNext());
        }
        cursor.close();
        Log.v(logTag, "getting pushofferids with addressid: " + offerIds);
        return offerIds;

    }

    /**
     * Type 4 offers are a subset of what getPushOffersIds returns.
     */
    public List getBeaconOffersIds() {
        List offerIds = new ArrayList();
        String query = "SELECT  * FROM offers WHERE type = 4";
        SQLiteDatabase db = dbHelper.getWritableDatabase();

        Cursor cursor = db.rawQuery(query, null);

        if (cursor.moveToFirst()) {
            do {
                offerIds.add(cursor.getInt(cursor.getColumnIndex("offerid")));
            } while (cursor.moveToNext());
        }
        cursor.close();
        Log.v(logTag, "getting beaconofferids: " + offerIds);
        return offerIds;

    }

    /**
     * Only id, major and minor are loaded. The other beacon columns are not read into Beacon2.
     */
    public ArrayList getBeacons() {

        ArrayList beacons = new ArrayList();
        // Select All Query
        String query = "SELECT  * FROM beacons ORDER BY id";
        SQLiteDatabase db = dbHelper.getWritableDatabase();

        Cursor cursor = db.rawQuery(query, null);

        if (cursor.moveToFirst()) {
            do {

                int id = cursor.getInt(cursor.getColumnIndex("id"));
                int major = cursor.getInt(cursor.getColumnIndex("major"));
                int minor = cursor.getInt(cursor.getColumnIndex("minor"));
                beacons.add(new Beacon2(id, major, minor));
            } while (cursor.moveToNext());
        }
        cursor.close();

        return beacons;
    }

    /**
     * Sorted by title ignoring case, the same order the brand cursor methods use.
     */
    public List getBrands() {
        List brands = new ArrayList();

        String query = "SELECT  * FROM brands ORDER BY title COLLATE NOCASE";

        SQLiteDatabase db = dbHelper.getWritableDatabase();

        Cursor cursor = db.rawQuery(query, null);

        // looping through all rows and adding to list
        if (cursor.moveToFirst()) {
            do {
                int brandId = cursor.getInt(cursor.getColumnIndex("brandid"));
                String title = cursor.getString(cursor.getColumnIndex("title"));
                String listlogo = cursor.getString(cursor.getColumnIndex("listlogo"));
                brands.add(new Brand(brandId, title, listlogo));
            } while (cursor.moveToNext());
        }
        cursor.close();
        return brands;
    }

    /**
     * The caller owns the returned cursor and must close it. The same object is also kept in
     * brandsCursor.
     */
    public Cursor getBrandsCursor() {
        String query = "SELECT brandid AS _id, title, listlogo FROM brands ORDER BY title COLLATE NOCASE";
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        brandsCursor = db.rawQuery(query, null);

        return brandsCursor;

    }

    /**
     * Unlike getFaqsByLang, this returns every language, sorted by id.
     */
    public ArrayList getFaqs() {

        ArrayList faqList = new ArrayList();
        // Select All Query
        String query = "SELECT  * FROM faq ORDER BY id";
        SQLiteDatabase db = dbHelper.getWritableDatabase();

        Cursor cursor = db.rawQuery(query, null);

        if (cursor.moveToFirst()) {
            do {
                int id = cursor.getInt(cursor.getColumnIndex("id"));
                int nr = cursor.getInt(cursor.getColumnIndex("nr"));
                String lang = cursor.getString(cursor.getColumnIndex("lang"));
                String question = cursor.getString(cursor.getColumnIndex("question"));
                String answer = cursor.getString(cursor.getColumnIndex("answer"));
                faqList.add(new Faq(id, nr, lang, question, answer));
            } while (cursor.moveToNext());
        }
        cursor.close();
        return faqList;
    }

    /**
     * Returns Integer address ids in ascending order.
     */
    public List getFavorites() {
        List favorites = new ArrayList();
        // Select All Query
        String query = "SELECT  * FROM favorite ORDER BY addressid";
        SQLiteDatabase db = dbHelper.getWritableDatabase();

        Cursor cursor = db.rawQuery(query, null);

        if (cursor.moveToFirst()) {
            do {
                favorites.add(cursor.getInt(cursor.getColumnIndex("addressid")));
            } while (cursor.moveToNext());
        }
        cursor.close();
        Log.v(logTag, "getting favorites: " + favorites);
        return favorites;
    }

    /**
     * Ignores type and valid, so offers that invalidateOffers marked are included too.
     */
    public List getOffersIds() {
        List offerIds = new ArrayList();
        // Select All Query
        String query = "SELECT  * FROM offers";
        SQLiteDatabase db = dbHelper.getWritableDatabase();

        Cursor cursor = db.rawQuery(query, null);

        if (cursor.moveToFirst()) {
            do {
                offerIds.add(cursor.getInt(cursor.getColumnIndex("offerid")));
            } while (cursor.moveToNext());
        }
        cursor.close();
        Log.v(logTag, "getting pushofferids: " + offerIds);
        return offerIds;
    }

    /**
     * Returns top-level categories (parent=0) in the current language. catid 310 is left out
     * because getServices lists the categories whose parent is 310.
     */
    public List getProductCategorys() {
        List categories = new ArrayList();
        String query = "SELECT catid,lang,title,subtitle,parent,image FROM catlang NATURAL JOIN cats WHERE lang='" + language + "' AND parent=0 AND NOT catid=310 ORDER BY title COLLATE NOCASE";
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        Cursor cursor = db.rawQuery(query, null);

        if (cursor.moveToFirst()) {
            do {
                int catid = cursor.getInt(cursor.getColumnIndex("catid"));
                String lang = cursor.getString(cursor.getColumnIndex("lang"));
                String title = cursor.getString(cursor.getColumnIndex("title"));
                String subtitle = cursor.getString(cursor.getColumnIndex("subtitle"));
                String image = cursor.getString(cursor.getColumnIndex("image"));
                categories.add(new ProductCategory(catid, lang, title, subtitle, image));
            } while (cursor.moveToNext());

        }
        cursor.close();
        return categories;
    }

    /**
     * Returns the ids of type 1 and type 4 offers across all addresses.
     */
    public List getPushOffersIds() {
        List offerIds = new ArrayList();
        String query = "SELECT  * FROM offers WHERE type = 1 OR type = 4";
        SQLiteDatabase db = dbHelper.getWritableDatabase();

        Cursor cursor = db.rawQuery(query, null);

        if (cursor.moveToFirst()) {
            do {
                offerIds.add(cursor.getInt(cursor.getColumnIndex("offerid")));
            } while (cursor.moveToNext());
        }
        cursor.close();
        Log.v(logTag, "getting pushofferids: " + offerIds);
        return offerIds;

    }

    /**
     * Each child category of 310 is wrapped in a ProductTitle, with catid in the id slot.
     */
    public List getServices() {
        List entries = new ArrayList();
        String query = "SELECT catid,lang,title,parent FROM catlang NATURAL JOIN cats WHERE lang='" + language + "' AND parent=310 ORDER BY title COLLATE NOCASE";
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        Cursor cursor = db.rawQuery(query, null);

        if (cursor.moveToFirst()) {

            do {
                int categoryId = cursor.getInt(cursor.getColumnIndex("catid"));
                String lang = cursor.getString(cursor.getColumnIndex("lang"));
                String title = cursor.getString(cursor.getColumnIndex("title"));
                entries.add(new ProductTitle(categoryId, lang, title));
            } while (cursor.moveToNext());

        }
        cursor.close();
        return entries;
    }

    /**
     * A count of one or more means the id is present.
     */
    public boolean beaconExists(int beaconID) {
        String query = "SELECT  * FROM beacons WHERE id=" + beaconID;
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        Cursor cursor = db.rawQuery(query, null);
        boolean ret = (cursor.getCount() >= 1);
        cursor.close();
        return ret;
    }

    /**
     * Returns true only if a row existed and the DELETE ran.
     */
    public boolean deleteBeacon(int beaconID) {
        boolean ret = false;
        if (beaconExists(beaconID)) {
            String query = "DELETE FROM beacons WHERE id=" + beaconID;
            dbHelper.getWritableDatabase().execSQL(query);
            ret = true;
        }
        return ret;
    }

    /**
     * major is taken from the argument rather than read from the row, since the where clause fixes
     * it.
     */
    public ArrayList getBeaconsByMajor(int major) {
        ArrayList beacons = new ArrayList();
        String query = "SELECT  * FROM beacons WHERE major = " + major + " ORDER BY id";
        Log.v(logTag, "SelectBeacons: " + query);
        SQLiteDatabase db = dbHelper.getWritableDatabase();

        Cursor cursor = db.rawQuery(query, null);

        if (cursor.moveToFirst()) {
            do {

                int id = cursor.getInt(cursor.getColumnIndex("id"));
                int minor = cursor.getInt(cursor.getColumnIndex("minor"));
                beacons.add(new Beacon2(id, major, minor));
            } while (cursor.moveToNext());
        }
        cursor.close();
        return beacons;
    }

    public boolean faqExists(int faqId) {
        String query = "SELECT  * FROM faq WHERE id=" + faqId;
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        Cursor cursor = db.rawQuery(query, null);
        boolean ret = (cursor.getCount() >= 1);
        cursor.close();
        return ret;
    }

    /**
     * Returns false for an id with no row, which saveFaqs relies on when it deletes
     * unconditionally.
     */
    public boolean deleteFaq(int id) {
        boolean ret = false;
        if (faqExists(id)) {
            String query = "DELETE FROM faq WHERE id=" + id;
            dbHelper.getWritableDatabase().execSQL(query);
            ret = true;
        }
        return ret;
    }


    /**
     * Deleting first keeps a single row per offer, because insert on the existing offerid key
     * would fail and return -1. The time is stored in milliseconds, which is what
     * isCouponViewExpired compares against.
     */
    public void setCouponViewed(int offerId) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        db.execSQL("DELETE FROM couponviewed WHERE offerid=" + offerId);
        ContentValues values = new ContentValues();
        values.put("offerId", offerId);
        values.put("lastViewed", System.currentTimeMillis());
        db.insert("couponviewed", null, values);
    }
}
