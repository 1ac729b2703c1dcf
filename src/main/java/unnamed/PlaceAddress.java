package unnamed;

import com.google.android.gms.maps.model.LatLng;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.reflect.TypeToken;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * A place of a booking (pickup, destination, extra destination), filled by Gson from the booking
 * JSON and stored column by column in the Book table. The field names are the JSON keys, and the
 * same object is sent back as the body of "drop" and "updateBDestination".
 * Geo is [longitude, latitude], as everywhere in the server's JSON.
 */
public class PlaceAddress implements Serializable {
    /**
     * Set only when the address arrives as a destination change of a booking.
     */
    private String bookId;
    private String address;
    private double[] geo;
    private String timezone;
    private String city;
    private String zipCode;
    private double distanceTour;

    public static PlaceAddress get(JsonElement json) {
        return new Gson().fromJson(json, PlaceAddress.class);
    }

    public static ArrayList<PlaceAddress> getList(JsonElement json) {
        return new Gson().fromJson(json, new TypeToken<ArrayList<PlaceAddress>>() {
        }.getType());
    }

    /**
     * A null text (no stored column) gives a null list.
     */
    public static ArrayList<PlaceAddress> getList(String json) {
        return new Gson().fromJson(json, new TypeToken<ArrayList<PlaceAddress>>() {
        }.getType());
    }

    /**
     * JSON array text of the places, as stored in the extraDestination column and sent to the
     * server.
     */
    public static String to(List<PlaceAddress> addresses) {
        return new Gson().toJson(addresses, new TypeToken<List<PlaceAddress>>() {
        }.getType());
    }

    public String getBookId() {
        return bookId;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public double[] getGeo() {
        return geo;
    }

    public void setGeo(double[] geo) {
        this.geo = geo;
    }

    public String getTimezone() {
        return timezone;
    }

    public void setTimezone(String timezone) {
        this.timezone = timezone;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getZipCode() {
        return zipCode;
    }

    public void setZipCode(String zipCode) {
        this.zipCode = zipCode;
    }

    public double getDistanceTour() {
        return distanceTour;
    }

    public void setDistanceTour(double distanceTour) {
        this.distanceTour = distanceTour;
    }

    /**
     * "lat,lng", the form map URLs and direction requests take.
     */
    public String getLatLngString() {
        return geo[1] + "," + geo[0];
    }

    public LatLng getLatLng() {
        return new LatLng(geo[1], geo[0]);
    }
}
