/*
 * Turns UTF-8 JSON read from an input stream into the app's model objects: a loyalty count,
 * product categories, addresses, one shop's details, single offers, offer lists, brands, beacons
 * and FAQs. Each parse method wraps its stream in an android.util.JsonReader, walks the expected
 * array or object with a hasNext/nextName loop, copies known keys into locals, skips every other
 * key with skipValue, and builds a model object after each closing brace. The instance keeps only
 * the log tag and the Context given to the constructor, so no parse state survives between calls.
 * getOffersForAddress reuses parseOffers and filters its result. Errors are caught inside each
 * method, so callers receive a partial list, an empty string or null; unchecked exceptions outside
 * a method's catch clauses still propagate.
 */
package com.fenrefen.metzingen.metzingenoutlets.util;

import android.content.Context;
import android.util.JsonReader;
import android.util.Log;

import com.a.a.a.b;
import com.fenrefen.metzingen.metzingenoutlets.geo.Coordinate;
import com.fenrefen.metzingen.metzingenoutlets.loader.OfferListLoaderResult;
import com.fenrefen.metzingen.metzingenoutlets.model.Address;
import com.fenrefen.metzingen.metzingenoutlets.model.AddressInfo;
import com.fenrefen.metzingen.metzingenoutlets.model.Beacon2;
import com.fenrefen.metzingen.metzingenoutlets.model.Brand;
import com.fenrefen.metzingen.metzingenoutlets.model.Faq;
import com.fenrefen.metzingen.metzingenoutlets.model.OpeningTime;
import com.fenrefen.metzingen.metzingenoutlets.model.Offer;
import com.fenrefen.metzingen.metzingenoutlets.model.ProductCategory;
import com.fenrefen.metzingen.metzingenoutlets.model.Rating;
import com.fenrefen.metzingen.metzingenoutlets.model.ShopAddress;
import com.fenrefen.metzingen.metzingenoutlets.model.ValidityPeriod;

import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * Parses the JSON responses of the outlet backend into model objects.
 */
public class OutletJsonParser {

    /**
     * Tag passed to every android.util.Log call in this class, so all parser output can be
     * filtered together.
     */
    private final String logTag = "JSONHandler";

    Context context;

    /**
     * Constructor
     */
    public OutletJsonParser(Context c) {
        this.context = c;
    }

    /**
     * Expects one top-level object and returns the value under "loyaltycount" as a string. If the
     * key is absent, or parsing fails before it is read, the initial "" is returned. If the key
     * appears twice, the later value overwrites the earlier one.
     */
    public String parseLoyaltyCount(InputStream inStream) {

        String result = "";
        try {
            JsonReader reader = new JsonReader(
                    new InputStreamReader(inStream, "UTF-8"));

            Log.i(this.logTag, "READER: " + reader.toString());
            reader.beginObject();
            while (reader.hasNext()) {
                String currentName = reader.nextName();
                if (currentName.equals("loyaltycount")) {
                    // JsonReader.nextString also accepts a JSON number and returns its text, so
                    // both 5 and "5" give "5".
                    result = reader.nextString();
                    Log.v(logTag, "found " + currentName + ":" + result);
                } else {
                    Log.v(logTag, "unknown:" + currentName);
                    reader.skipValue();
                }
            }
            reader.endObject();
            reader.close();
        } catch (EOFException e) {
            Log.w(logTag, "No OFFER");
        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }

    /**
     * Parses the whole stream with parseOffers, then keeps only offers whose address id matches.
     * Entries flagged as deleted are already dropped by parseOffers, so they never reach this
     * filter. With no match, or when parsing fails, the list is empty rather than null.
     */
    public List getOffersForAddress(InputStream inStream, int addressId) {
        List<Offer> offerlist = parseOffers(inStream);
        List<Offer> offersbyaddress = new ArrayList<Offer>();
        for (Offer o : offerlist) {
            // Exact int comparison. For example, addressId 12 keeps only offers parsed with
            // "addressid": 12.
            if (o.getAddressId() == addressId)
                offersbyaddress.add(o);
        }
        return offersbyaddress;
    }

    /**
     * Reads a top-level array of category objects and turns each one into a ProductCategory(id,
     * lang, title), keeping the array's order.
     */
    public List parseCategories(InputStream inStream) {
        List result = new ArrayList();

        try {

            JsonReader reader = new JsonReader(
                    new InputStreamReader(inStream, "UTF-8"));

            Log.i(this.logTag, "READER: " + reader.toString());

            reader.beginArray();

            int id;
            String lang;
            String title;
            while (reader.hasNext()) {
                reader.beginObject();
                // Fields are reset for every entry, so a key missing from one object falls back to
                // "" or 0 and is not copied from the previous object. For example, an object with
                // only "title" produces id 0 and lang "".
                lang = "";
                title = "";
                id = 0;
                while (reader.hasNext()) {
                    String currentName = reader.nextName();
                    if (currentName.equals("productid")) {
                        // The JSON key "productid" fills the category id.
                        id = reader.nextInt();
                    } else if (currentName.equals("lang")) {
                        lang = reader.nextString();
                    } else if (currentName.equals("title")) {
                        title = reader.nextString();
                    } else {
                        Log.v(logTag, "unknown:" + currentName);
                        reader.skipValue();
                    }

                }
                reader.endObject();


                Log.v(this.logTag, "LOAD SUBCAT: " + id + ", " + lang + ", " + title);
                ProductCategory c = new ProductCategory(id, lang, title);
                // A category is added for every array element, even one with none of the three
                // known keys.
                result.add(c);
            }


            reader.endArray();
            reader.close();
        } catch (EOFException e) {
            // Categories added before a failure stay in the returned list, because result is
            // filled one element at a time.
            Log.w(logTag, "No OFFER");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Reads a top-level array of address objects into Address(id, name, Coordinate) entries.
     * Before the first entry the defaults are id -1, name null and coordinates 0,0.
     */
    public List parseAddresses(InputStream inStream) {
        List result = new ArrayList();
        try {

            JsonReader reader = new JsonReader(
                    new InputStreamReader(inStream, "UTF-8"));


            // values are kept from the previous entry when a field is missing
            int id = -1;
            String name = null;
            Coordinate geo = null;
            float geolat = 0;
            float geolon = 0;
            Log.i(this.logTag, "READER: " + reader.toString());
            reader.beginArray();
            while (reader.hasNext()) {
                reader.beginObject();
                while (reader.hasNext()) {
                    String currentName = reader.nextName();
                    if (currentName.equals("id")) {
                        id = reader.nextInt();
                    } else if (currentName.equals("name")) {

                        name = reader.nextString();
                    } else if (currentName.equals("geolat")) {

                        // Accepts the latitude as a JSON number or a numeric string, because
                        // nextString returns a number's text. Non-numeric text makes
                        // Float.parseFloat throw NumberFormatException. The catch clauses below
                        // handle only IOException, so that exception leaves this method.
                        geolat = Float.parseFloat(reader.nextString());
                    } else if (currentName.equals("geolon")) {
                        geolon = Float.parseFloat(reader.nextString());
                    } else {

                        reader.skipValue();
                    }
                }

                reader.endObject();
                // A new Coordinate is built for every entry from whatever geolat and geolon
                // currently hold, including values carried over from the previous entry.
                geo = new Coordinate(geolat, geolon);
                Address a = new Address(id, name, geo);
                result.add(a);
            }
            reader.endArray();
            reader.close();
        } catch (EOFException e) {
            // EOFException is a subclass of IOException, and both handlers do the same thing. The
            // addresses parsed so far are returned.
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return result;

    }

    /**
     * Parses one shop object into a ShopAddress. Scalar keys go straight into locals, and "cats",
     * "openings", "rating" and "images" are nested structures with their own loops. The
     * ShopAddress is built only after the outer endObject succeeds, so the method returns null
     * whenever an IOException is caught.
     */
    public ShopAddress parseShopAddress(InputStream inStream) {
        ShopAddress shopaddress = null;

        try {
            JsonReader reader = new JsonReader(
                    new InputStreamReader(inStream, "UTF-8"));


            int addressId = 0;
            String name = null;
            float latitude = 0;
            float longitude = 0;
            String street = null;
            String postcode = null;
            String town = null;
            String description = null;
            String logo = null;
            Rating rating = null;
            List<OpeningTime> openings = new LinkedList<OpeningTime>();
            List<String> images = new LinkedList<String>();
            List<ProductCategory> cats = new LinkedList<ProductCategory>();
            boolean provider = false;

            reader.beginObject();
            while (reader.hasNext()) {
                String namefield = reader.nextName();
                Log.v(logTag, "namefield: " + namefield);

                if ("addressid".equals(namefield)) {
                    addressId = reader.nextInt();
                    Log.v(logTag, "Addressid: " + addressId);
                } else if ("name".equals(namefield)) {
                    name = reader.nextString();
                } else if ("geolat".equals(namefield)) {
                    latitude = Float.parseFloat(reader.nextString());
                } else if ("geolon".equals(namefield)) {
                    longitude = Float.parseFloat(reader.nextString());
                } else if ("street".equals(namefield)) {
                    street = reader.nextString();
                } else if ("postcode".equals(namefield)) {
                    postcode = reader.nextString();
                } else if ("town".equals(namefield)) {
                    town = reader.nextString();
                } else if ("provider".equals(namefield)) {
                    // Only the integer 1 sets provider to true. Any other integer, for example 0
                    // or 2, leaves it false.
                    provider = (reader.nextInt() == 1) ? true : false;
                } else if ("description".equals(namefield)) {
                    description = reader.nextString();
                } else if ("logo".equals(namefield)) {
                    logo = reader.nextString();
                } else if ("cats".equals(namefield)) {
                    // "cats" is an array of wrapper objects. Only a wrapper's "CatLang" key holds
                    // a category; every other key in a wrapper is skipped. A wrapper without
                    // "CatLang" adds nothing, and one with two such keys adds two categories.
                    reader.beginArray();
                    while (reader.hasNext()) {
                        reader.beginObject();
                        ProductCategory productCategory = null;
                        String ob;
                        while (reader.hasNext()) {
                            ob = reader.nextName();
                            if (ob.equals("CatLang")) {
                                // These defaults are re-declared for each "CatLang" object, so a
                                // missing catid gives 0 and a missing title gives null for that
                                // category only.
                                int catId = 0;
                                String catLang = null;
                                String title = null;
                                String subtitle = null;
                                reader.beginObject();
                                while (reader.hasNext()) {
                                    String cl = reader.nextName();
                                    if (cl.equals("catid")) {
                                        catId = reader.nextInt();
                                    } else if (cl.equals("lang")) {
                                        catLang = reader.nextString();
                                    } else if (cl.equals("title")) {
                                        title = reader.nextString();
                                    } else if (cl.equals("subtitle")) {
                                        subtitle = reader.nextString();
                                    } else {
                                        reader.skipValue();
                                    }
                                }
                                reader.endObject();
                                Log.v(logTag, "Category: " + catId + ", " + catLang + ", " + title + ", " + subtitle + ", ");
                                // Uses the four-argument constructor, which includes subtitle,
                                // unlike the three-argument call in parseCategories.
                                productCategory = new ProductCategory(catId, catLang, title, subtitle);
                                cats.add(productCategory);

                            } else {
                                reader.skipValue();
                            }
                        }
                        reader.endObject();
                    }
                    reader.endArray();
                } else if ("openings".equals(namefield)) {
                    reader.beginArray();
                    while (reader.hasNext()) {
                        // Each opening entry starts from day 0 and null times, so a missing field
                        // does not inherit the previous entry's value.
                        int daystart = 0;
                        int dayend = 0;
                        String timestart = null;
                        String timeend = null;
                        reader.beginObject();
                        while (reader.hasNext()) {
                            String opening = reader.nextName();

                            Log.v(logTag, "Openings namefield: " + opening);
                            if (opening.equals("daystart")) {
                                daystart = reader.nextInt();
                            } else if (opening.equals("dayend")) {
                                dayend = reader.nextInt();
                            } else if (opening.equals("timestart")) {
                                timestart = reader.nextString();
                            } else if (opening.equals("timeend")) {
                                timeend = reader.nextString();
                            } else {
                                reader.skipValue();
                            }
                        }
                        reader.endObject();
                        // One OpeningTime is added per array element, in array order. Later these
                        // become the array passed to ShopAddress.
                        OpeningTime time = new OpeningTime(daystart, dayend, timestart, timeend);
                        openings.add(time);
                    }
                    reader.endArray();
                } else if ("rating".equals(namefield)) {
                    // Each score defaults to 0 when its key is absent. rating itself stays null
                    // when the shop JSON has no "rating" key.
                    double service = 0;
                    double preis = 0;
                    double personal = 0;
                    double avg = 0;
                    reader.beginObject();
                    while (reader.hasNext()) {
                        String rate = reader.nextName();
                        if (rate.equals("service")) {
                            service = reader.nextDouble();
                        } else if (rate.equals("preis")) {
                            preis = reader.nextDouble();
                        } else if (rate.equals("personal")) {
                            personal = reader.nextDouble();
                        } else if (rate.equals("avg")) {
                            avg = reader.nextDouble();
                            Log.v(logTag, "avg: " + avg);
                        } else {
                            reader.skipValue();
                        }
                    }
                    reader.endObject();
                    // Argument order is service, preis, personal, avg, matching the JSON keys
                    // above.
                    rating = new Rating(service, preis, personal, avg);
                    Log.v(logTag, "Rating: " + rating.toString());

                } else if ("images".equals(namefield)) {
                    reader.beginArray();

                    while (reader.hasNext()) {
                        String imageString = reader.nextString();
                        // a ".webp" suffix is replaced by ".jpg"
                        if (imageString.endsWith(".webp")) {
                            // Removes the five characters of ".webp" and adds ".jpg". For example,
                            // "img/shop.webp" becomes "img/shop" and then "img/shop.jpg".
                            imageString = imageString.substring(0, imageString.length() - 5);
                            imageString += ".jpg";
                            Log.v(logTag, "change img to: " + imageString);
                        }
                        images.add(imageString);
                    }
                    reader.endArray();
                } else {
                    reader.skipValue();
                }

            }
            reader.endObject();
            // Missing geolat or geolon leaves 0, so the coordinate can be 0,0. Street, postcode
            // and town are grouped into one AddressInfo.
            Coordinate coord = new Coordinate(latitude, longitude);
            AddressInfo info = new AddressInfo(street, postcode, town);
            // images and openings are converted to arrays, and an empty list gives a zero-length
            // array. cats is passed as the LinkedList itself.
            shopaddress = new ShopAddress(addressId, name, description, coord, rating, images.toArray(new String[images.size()]), info, logo, openings.toArray(new OpeningTime[openings.size()]), cats, provider);


            reader.close();
        } catch (IOException e) {
            e.printStackTrace();
        }

        return shopaddress;
    }

    /**
     * Parses one offer object. Which Offer.createOffer overload is used depends on whether a
     * "wifi" value was found. Returns null if any exception stops parsing before the offer is
     * built.
     */
    public Offer parseOffer(InputStream inStream) {
        Log.v(logTag, "parseOffer");
        Offer offer = null;

        try {
            JsonReader reader = new JsonReader(
                    new InputStreamReader(inStream, "UTF-8"));


            int offerId = 0;
            int addressId = 0;
            int loyaltymax = 0;
            String addressName = null;
            String shortDescription = null;
            String longDescription = null;
            // String fields default to "" rather than null, because the wifi branch below calls
            // equals on wifi and a null would throw.
            String url = "";
            List<String> images = new ArrayList<String>();
            long timeStamp = 0;
            long timestart = 0;
            long timeend = 0;
            String couponuses = "";
            String legally = "";
            int type = 0;
            String buuid = "";
            int bmajor = 0;
            int bminor = 0;
            String wifi = "";


            reader.beginObject();
            while (reader.hasNext()) {

                String namefield = reader.nextName();
                if (namefield.equals("offerid")) {
                    offerId = reader.nextInt();
                } else if (namefield.equals("addressid")) {
                    addressId = reader.nextInt();
                } else if (namefield.equals("addressname")) {
                    addressName = reader.nextString();
                } else if (namefield.equals("shortdescription")) {
                    shortDescription = reader.nextString();
                } else if (namefield.equals("longdescription")) {
                    longDescription = reader.nextString();
                } else if (namefield.equals(("loyaltymax"))) {
                    loyaltymax = reader.nextInt();
                } else if (namefield.equals("buuid")) {
                    buuid = reader.nextString();
                } else if (namefield.equals("wifi")) {
                    wifi = reader.nextString();
                    Log.v(logTag, "fountWifi: " + wifi);
                } else if (namefield.equals("bmajor")) {
                    bmajor = reader.nextInt();
                } else if (namefield.equals("bminor")) {
                    bminor = reader.nextInt();
                } else if (namefield.equals("url")) {
                    url = reader.nextString();
                } else if (namefield.equals("couponuses")) {
                    couponuses = reader.nextString();
                } else if (namefield.equals("legally")) {
                    legally = reader.nextString();
                } else if (namefield.equals("type")) {
                    type = reader.nextInt();
                } else if (namefield.equals("timestamp")) {
                    timeStamp = reader.nextLong();
                    // The raw value is multiplied by 1000. For example, 1500000000 becomes
                    // 1500000000000. Multiplying as a long avoids the int overflow this size of
                    // product would cause.
                    timeStamp = timeStamp * 1000;
                } else if ("images".equals(namefield))

                {
                    reader.beginArray();

                    while (reader.hasNext()) {
                        images.add(reader.nextString());
                    }
                    reader.endArray();
                } else if (namefield.equals("timestart")) {
                    timestart = reader.nextLong();
                    // Scaled by 1000 like "timestamp", so the validity period and the offer
                    // timestamp use the same scale.
                    timestart = timestart * 1000;
                } else if (namefield.equals("timeend")) {
                    timeend = reader.nextLong();
                    timeend = timeend * 1000;
                } else {
                    reader.skipValue();
                }
            }
            reader.endObject();
            // A missing timestart or timeend stays 0 in the ValidityPeriod.
            ValidityPeriod vp = new ValidityPeriod(timestart, timeend);
            // A non-empty "wifi" value selects the overload that takes wifi. Without it, the
            // overload taking loyaltymax, 0, buuid, bmajor and bminor is used. Whichever overload
            // is chosen, the fields the other one takes are read but not passed.
            if (!wifi.equals("")) {
                offer = Offer.createOffer(offerId, addressId, addressName, shortDescription, longDescription, url, images, type, vp, timeStamp, couponuses, legally, wifi);
            } else {
                offer = Offer.createOffer(offerId, addressId, addressName, shortDescription, longDescription, url, images, type, vp, timeStamp, couponuses, legally, loyaltymax, 0, buuid, bmajor, bminor);
            }
            reader.close();
        } catch (EOFException e) {
            // If the stream ends early, the offer stays null and a warning is logged. Other
            // exceptions are printed, and null is returned as well.
            Log.w(logTag, "No OFFER");
        } catch (Exception e) {
            e.printStackTrace();
        }

        return offer;

    }

    /**
     * Parses an array of offer objects into a list. Entries whose "deleted" value is non-zero are
     * dropped. Images are kept exactly as received.
     */
    public List parseOffers(InputStream inStream) {

        List<Offer> result = new ArrayList<Offer>();
        try {
            JsonReader reader = new JsonReader(
                    new InputStreamReader(inStream, "UTF-8"));


            reader.beginArray();
            while (reader.hasNext()) {
                // All fields are reset per entry, so nothing carries over between offers in the
                // array.
                String addressName = null;
                List<String> images = new ArrayList<String>();
                String shortDescription = null;
                String longDescription = null;
                String legally = "";
                int offerId = 0;
                int addressId = 0;
                int type = 0;
                int loyaltymax = 0;
                String wifi = "";
                reader.beginObject();
                // Defaults to 0 (kept) when the key is absent. For example, "deleted": 1 drops the
                // entry, while a missing key or 0 keeps it.
                int deleted = 0;
                while (reader.hasNext()) {

                    String namefield = reader.nextName();
                    if (namefield.equals("offerid")) {
                        offerId = reader.nextInt();
                    } else if (namefield.equals("addressid")) {
                        addressId = reader.nextInt();
                    } else if (namefield.equals("addressname")) {
                        addressName = reader.nextString();
                    } else if (namefield.equals("shortdescription")) {
                        shortDescription = reader.nextString();
                    } else if (namefield.equals("longdescription")) {
                        longDescription = reader.nextString();
                    } else if (namefield.equals(("loyaltymax"))) {
                        loyaltymax = reader.nextInt();
                    } else if (namefield.equals("legally")) {
                        legally = reader.nextString();
                    } else if (namefield.equals("wifi")) {
                        wifi = reader.nextString();
                    } else if (namefield.equals("type")) {
                        type = reader.nextInt();
                    } else if (namefield.equals("deleted")) {
                        deleted = reader.nextInt();
                    } else if ("images".equals(namefield)) {
                        reader.beginArray();

                        while (reader.hasNext()) {
                            String image = reader.nextString();
                            images.add(image);
                        }
                        reader.endArray();
                    } else {
                        reader.skipValue();
                    }
                }
                reader.endObject();
                if (deleted == 0) {
                    // This overload takes no URL, validity period or timestamp, so those keys are
                    // skipped in list responses.
                    result.add(Offer.createOffer(offerId, addressId, addressName, shortDescription, longDescription, images, type, legally, loyaltymax, 0, wifi));
                }
            }


            reader.endArray();
            reader.close();
        } catch (IOException e) {
            // Both catch clauses print the exception and return the offers added so far.
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Same per-entry parsing as parseOffers, but no entry is dropped. Offers with deleted == 0 go
     * into the first list, and all others go into a second list. Both lists are returned together
     * in an OfferListLoaderResult, and on failure that result holds the offers parsed so far.
     */
    public OfferListLoaderResult parseOfferPartition(InputStream inStream) {

        ArrayList<Offer> result = new ArrayList<Offer>();
        ArrayList<Offer> resultDelete = new ArrayList<Offer>();
        try {
            JsonReader reader = new JsonReader(
                    new InputStreamReader(inStream, "UTF-8"));


            reader.beginArray();
            while (reader.hasNext()) {
                String addressName = null;
                List<String> images = new ArrayList<String>();
                String shortDescription = null;
                String longDescription = null;
                String wifi = "";
                String legally = "";
                int offerId = 0;
                int addressId = 0;
                int type = 0;
                int loyaltymax = 0;

                reader.beginObject();
                int deleted = 0;
                while (reader.hasNext()) {

                    String namefield = reader.nextName();
                    if (namefield.equals("offerid")) {
                        offerId = reader.nextInt();
                    } else if (namefield.equals("addressid")) {
                        addressId = reader.nextInt();
                    } else if (namefield.equals("addressname")) {
                        addressName = reader.nextString();
                    } else if (namefield.equals("shortdescription")) {
                        shortDescription = reader.nextString();
                    } else if (namefield.equals("longdescription")) {
                        longDescription = reader.nextString();
                    } else if (namefield.equals("legally")) {
                        legally = reader.nextString();
                    } else if (namefield.equals(("loyaltymax"))) {
                        loyaltymax = reader.nextInt();
                    } else if (namefield.equals("type")) {
                        type = reader.nextInt();
                    } else if (namefield.equals("deleted")) {
                        deleted = reader.nextInt();
                    } else if (namefield.equals("wifi")) {
                        wifi = reader.nextString();
                    } else if ("images".equals(namefield)) {
                        reader.beginArray();

                        while (reader.hasNext()) {
                            String image = reader.nextString();
                            // an "m3u8" suffix is replaced by "webp"
                            if (image.toLowerCase().endsWith("m3u8")) {
                                image = image.substring(0, image.length() - 4);
                                image += ("webp");
                                Log.v(logTag, "change img to: " + image);
                            }
                            images.add(image);
                        }
                        reader.endArray();
                    } else {
                        reader.skipValue();
                    }
                }
                reader.endObject();
                if (deleted == 0) {
                    result.add(Offer.createOffer(offerId, addressId, addressName, shortDescription, longDescription, images, type, legally, loyaltymax, 0, wifi));
                } else {
                    // Deleted entries are built with the same overload and values as kept ones, so
                    // the second list holds full Offer objects, not just ids.
                    resultDelete.add(Offer.createOffer(offerId, addressId, addressName, shortDescription, longDescription, images, type, legally, loyaltymax, 0, wifi));

                }
            }

            reader.endArray();
            reader.close();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Returned even after an exception, so the caller always gets a non-null result object.
        return new OfferListLoaderResult(result, resultDelete);
    }

    /**
     * Reads an array of short-keyed brand objects ("id", "t", "d", "listlogo") into Brand
     * instances. The locals are declared outside the loop, so a key missing from one entry keeps
     * the previous entry's value. Before the first entry the defaults are id 0, title null, del
     * false and listLogo "".
     */
    public List parseStores(InputStream inStream) {
        List result = new ArrayList();
        try {
            JsonReader reader = new JsonReader(
                    new InputStreamReader(inStream, "UTF-8"));
            String title = null;
            int id = 0;
            boolean del = false;
            String listLogo = "";
            reader.beginArray();
            while (reader.hasNext()) {
                reader.beginObject();
                while (reader.hasNext()) {
                    String currentName = reader.nextName();
                    if (currentName.equals("id")) {
                        id = reader.nextInt();
                    } else if (currentName.equals("t")) {
                        title = reader.nextString();
                    } else if (currentName.equals("d")) {
                        // Only the integer 1 marks the brand as deleted.
                        del = 1 == reader.nextInt();
                    } else if (currentName.equals("listlogo")) {
                        listLogo = reader.nextString();

                    } else {
                        reader.skipValue();
                    }

                }
                reader.endObject();

                Brand s = new Brand(id, title, del, listLogo);
                // Entries with del true are still added, so filtering by the deletion flag is left
                // to the caller.
                result.add(s);
            }


            reader.endArray();
            reader.close();
        } catch (IOException e) {
            // Only IOException is caught, so a type mismatch such as a string "id" propagates out
            // of the method.
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Reads an array of beacon objects into Beacon2(id, major, minor, aid, wmsg, del). Like
     * parseStores, all locals are declared before the loop, so an entry without, for example,
     * "aid" reuses the previous entry's aid.
     */
    public List<Beacon2> parseBeacons(InputStream inStream) {
        List<Beacon2> result = new ArrayList<Beacon2>();
        try {
            JsonReader reader = new JsonReader(
                    new InputStreamReader(inStream, "UTF-8"));
            boolean wmsg = false;
            boolean del = false;
            int aid = 0;
            int minor = 0;
            int major = 0;
            int id = 0;
            reader.beginArray();
            while (reader.hasNext()) {
                reader.beginObject();
                while (reader.hasNext()) {
                    String currentName = reader.nextName();
                    if (currentName.equals("id")) {
                        id = reader.nextInt();
                    } else if (currentName.equals("major")) {
                        major = reader.nextInt();
                    } else if (currentName.equals("minor")) {
                        minor = reader.nextInt();
                    } else if (currentName.equals("aid")) {
                        aid = reader.nextInt();
                    } else if (currentName.equals("wmsg")) {
                        // "wmsg" and "d" are both true only for the integer 1.
                        wmsg = 1 == reader.nextInt();
                    } else if (currentName.equals("d")) {
                        del = 1 == reader.nextInt();
                    } else {
                        reader.skipValue();
                    }

                }
                reader.endObject();

                Log.v(logTag, "Load Beacon: " + id + ", " + major + ", " + minor);

                Beacon2 b = new Beacon2(id, major, minor, aid, wmsg, del);
                result.add(b);
            }


            reader.endArray();
            // Here the underlying stream is closed directly, after the closing bracket of the
            // array has been read.
            inStream.close();
        } catch (b jsonErrorException) {
            // Exceptions of type b and IOException are printed, and the beacons collected so far
            // are returned.
            jsonErrorException.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Reads an array of FAQ objects into Faq entries. Every field variable, including del, is
     * declared outside the loop, so a key missing from one entry carries over the previous entry's
     * value. For example, an entry without "lang" gets the language of the entry before it.
     */
    public List<Faq> parseFaqs(InputStream inStream) {
        List<Faq> result = new ArrayList<Faq>();
        String language = "";
        int nr = 0;
        int id = 0;

        String question = "";
        String answer = "";

        try {
            JsonReader reader = new JsonReader(
                    new InputStreamReader(inStream, "UTF-8"));
            boolean del = false;

            reader.beginArray();
            while (reader.hasNext()) {
                reader.beginObject();
                while (reader.hasNext()) {
                    String currentName = reader.nextName();
                    if (currentName.equals("id")) {
                        id = reader.nextInt();
                    } else if (currentName.equals("nr")) {
                        nr = reader.nextInt();
                    } else if (currentName.equals("lang")) {
                        language = reader.nextString();
                    } else if (currentName.equals("question")) {
                        question = reader.nextString();
                    } else if (currentName.equals("answer")) {
                        answer = reader.nextString();
                    } else if (currentName.equals("d")) {
                        // Only the integer 1 marks the FAQ as deleted.
                        del = 1 == reader.nextInt();
                    } else {
                        reader.skipValue();
                    }

                }
                reader.endObject();

                Log.v(logTag, "Load FAQ: " + id + ", " + question + ", " + answer);

                // Deleted FAQs are added as well, carrying del true, with nr and language as read.
                Faq faq = new Faq(id, nr, language, question, answer, del);
                result.add(faq);
            }


            reader.endArray();
            inStream.close();
        } catch (b jsonErrorException) {
            // As in parseBeacons, the FAQs collected before the failure are returned.
            jsonErrorException.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return result;
    }
}
