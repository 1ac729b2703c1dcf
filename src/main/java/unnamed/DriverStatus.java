/*
 * Represents a driver's booking state decoded from JSON. get registers DriverStatusDeserializer,
 * so the top level is not mapped by field name. Instead the deserializer copies each known key by
 * hand and passes the nested rating, shift and vehicle objects to a plain Gson. The status key
 * arrives as a string and is turned into BOOK_IN or BOOK_OFF by setStatus(String). Fields the
 * deserializer never reads, such as isIgnoreJob, keep their defaults.
 */
package unnamed;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.Serializable;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class DriverStatus implements Serializable {

    private int status;
    /**
     * Boxed so that a reply without liked or disLiked leaves null, which can be told apart from an
     * explicit zero.
     */
    private Integer liked;
    private Integer disLiked;
    private long time;
    private String queueId;
    private String position;
    private String timezone;
    private Rating rating;
    private Shift shift;
    private VehicleInfo vehicle;
    private List<Booking> currentBook;
    private boolean isIgnoreJob;

    /**
     * Integer codes stored in status; setStatus(String) maps the JSON strings onto them.
     */
    public static final int BOOK_IN = 1;
    public static final int BOOK_OFF = 2;

    public DriverStatus() {
    }

    /**
     * Creates a status with a known code without going through JSON; every other field stays null,
     * zero or false.
     */
    public DriverStatus(int status) {
        this.status = status;
    }

    public static DriverStatus get(String result) {
        Gson gson = new GsonBuilder()
                .registerTypeAdapter(DriverStatus.class, new DriverStatus.DriverStatusDeserializer())
                .create();
        return gson.fromJson(result, DriverStatus.class);
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public String getQueueId() {
        return queueId;
    }

    public void setQueueId(String queueId) {
        this.queueId = queueId;
    }

    public String getPosition() {
        return position;
    }

    public void setPosition(String position) {
        this.position = position;
    }

    public String getTimezone() {
        return timezone;
    }

    public void setTimezone(String timezone) {
        this.timezone = timezone;
    }

    public Integer getLiked() {
        return liked;
    }

    public void setLiked(Integer liked) {
        this.liked = liked;
    }

    public Integer getDisLiked() {
        return disLiked;
    }

    public void setDisLiked(Integer disLiked) {
        this.disLiked = disLiked;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public Rating getRating() {
        return rating;
    }

    public void setRating(Rating rating) {
        this.rating = rating;
    }

    public void setStatus(String status) {
        // Any string other than bookOff yields BOOK_IN, including unknown or empty ones. For
        // example, "bookIn" gives 1, "bookOff" gives 2 and "away" gives 1. A null status throws
        // NullPointerException from the switch.
        switch (status) {
            case "bookIn":
                this.status = BOOK_IN;
                break;
            case "bookOff":
                this.status = BOOK_OFF;
                break;
            default:
                this.status = BOOK_IN;
                break;
        }
    }

    public VehicleInfo getVehicle() {
        return vehicle;
    }

    public void setVehicle(VehicleInfo vehicle) {
        this.vehicle = vehicle;
    }

    public Shift getShift() {
        return shift;
    }

    public void setShift(Shift shift) {
        this.shift = shift;
    }

    public List<Booking> getCurrentBook() {
        return currentBook;
    }

    public static class Rating implements Serializable {
        private int stars;
        private int times;

        public Rating() {
        }

        public Rating(int stars, int times) {
            this.stars = stars;
            this.times = times;
        }

        public int getStars() {
            return stars;
        }

        public void setStars(int stars) {
            this.stars = stars;
        }

        public int getTimes() {
            return times;
        }

        public void setTimes(int times) {
            this.times = times;
        }
    }

    public boolean isIgnoreJob() {
        return isIgnoreJob;
    }

    /**
     * Named setIsIgnoreJob rather than setIgnoreJob. The deserializer never calls it, so the flag
     * is false after get.
     */
    public void setIsIgnoreJob(boolean ignoreJob) {
        isIgnoreJob = ignoreJob;
    }

    public static class DriverStatusDeserializer implements JsonDeserializer<DriverStatus> {

        @Override
        public DriverStatus deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) {
            DriverStatus driverStatus = new DriverStatus();
            JsonObject object = json.getAsJsonObject();

            // status is required: when the key is missing, get returns null and getAsString throws
            // NullPointerException, aborting the whole parse. Every other key below is optional.
            driverStatus.setStatus(object.get("status").getAsString());

            if (object.has("disLiked")) {
                driverStatus.setDisLiked(object.get("disLiked").getAsInt());
            }

            if (object.has("liked")) {
                driverStatus.setLiked(object.get("liked").getAsInt());
            }

            if (object.has("position")) {
                driverStatus.setPosition(object.get("position").getAsString());
            }

            if (object.has("time")) {
                driverStatus.setTime(object.get("time").getAsLong());
            }

            if (object.has("timezone")) {
                driverStatus.setTimezone(object.get("timezone").getAsString());
            }

            if (object.has("rating")) {
                JsonObject jsonObject = object.getAsJsonObject("rating");
                // Nested objects go through a fresh default Gson rather than the context, so only
                // plain field-name mapping applies to them.
                driverStatus.setRating(new Gson().fromJson(jsonObject, Rating.class));
            }

            if (object.has("queueId")) {
                driverStatus.setQueueId(object.get("queueId").getAsString());
            }

            if (object.has("shift")) {
                JsonObject jsonObject = object.getAsJsonObject("shift");
                driverStatus.setShift(new Gson().fromJson(jsonObject, Shift.class));
            }

            if (object.has("vehicle")) {
                JsonObject jsonObject = object.getAsJsonObject("vehicle");
                driverStatus.setVehicle(new Gson().fromJson(jsonObject, VehicleInfo.class));
            }

            // currentBook may be an array or a single object, and both end as a list: a single
            // object becomes a one-element list. Any other JSON value, such as null or a string,
            // leaves currentBook null.
            if (object.has("currentBook")) {
                JsonElement jsonElement = object.get("currentBook");
                if (jsonElement instanceof JsonArray) {
                    List<Booking> bookings = Booking.getList(jsonElement);
                    driverStatus.currentBook = bookings;
                } else if (jsonElement instanceof JsonObject) {
                    List<Booking> bookings = new ArrayList<>();
                    Booking booking = Booking.get(jsonElement);
                    bookings.add(booking);
                    driverStatus.currentBook = bookings;
                }
            }

            return driverStatus;
        }
    }
}
