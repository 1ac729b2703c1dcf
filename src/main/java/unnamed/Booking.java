/*
 * Models a single ride booking read from server JSON and turns its state into values for display.
 * Gson, with the nested BookingJsonAdapter registered, reads nested JSON sections (request,
 * psgInfo, durationInfo, drvConfirm, time and others) into the private fields. On the way out it
 * writes only the pickup and destination addresses plus a platform tag. Status text is mapped to
 * the int codes below by setStatus(String), which also sets the arrived and start-trip flags.
 * getStatusString turns those codes into string resource ids. During deserialization the order
 * matters: the drvConfirm status can overwrite the root status, and the trip duration is
 * recomputed only once the final status is DROPPED_OFF.
 */
package unnamed;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;
import com.google.gson.reflect.TypeToken;
import com.mivitra.yepdrive.driver.R;

import java.io.Serializable;
import java.lang.reflect.Type;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Serializable booking entity; two bookings are equal when their bookId values are equal, whatever
 * their other fields hold.
 */
public class Booking implements Serializable {
    /**
     * Status codes 0 to 6 held in status; setStatus(String) produces every code except STOPPED,
     * which is only read by getStatusString.
     */
    public final static int OFFERED = 1;
    public final static int BOOKED = 2;
    public final static int ENGAGED = 3;
    public final static int DROPPED_OFF = 4;
    public final static int CONFIRM = 5;
    public final static int STOPPED = 6;
    public final static int NONE = 0;
    /**
     * REMOVE, ADD and REMOVE_ADD are a separate numbering; ADD has the same value as BOOKED, so an
     * int alone does not show which set it comes from.
     */
    public final static int REMOVE = -1;
    public final static int ADD = 2;
    public final static int REMOVE_ADD = 1;

    /**
     * Text fields filled by BookingJsonAdapter.deserialize when their keys are present, otherwise
     * left null; none of them is written back by serialize.
     */
    private String bookId, pickUpTime, note, offerInterval,
            psgName, vehicleType, bookFrom, psgPhone, psgUserId, fleetId, psgFleetId,
            corporateId, ident, flightNumber, airline, psgAvatar;
    private String promoValue, packageRateId, packageRateName, currencyISO;
    private PlaceAddress pickup, destination;
    private ArrayList<PlaceAddress> extraDestination;
    private ArrayList<AdditionalFee> services;
    /**
     * type comes from request.moreInfo.flightInfo.type, while typeMode comes from request.type;
     * the two are separate values.
     */
    private int status, type, hourly, typeMode,
            updateStatus, pricingType, rank;

    private boolean isStartTrip, isArrived, isAssignedJob, serviceActive;
    private boolean isReservation, isShowNavigate;
    private boolean dispatchRideSharing, shareLocation;
    private double tip, fare;

    /**
     * duration and arrived come from durationInfo or engagedInfo, but for a dropped-off booking
     * duration is replaced by the milliseconds between the pickup and drop-off timestamps.
     */
    private long duration, arrived, departureTime, arrivalTime;
    private double distance, estimate;

    /**
     * Stays 0 unless a drvCancel object with a status key is present, in which case it becomes 1.
     */
    private int canceled = 0;
    private boolean isShareTimeout;
    /**
     * Holds exactly two values copied from the first two entries of psgInfo.geo, or null when that
     * array is missing or empty.
     */
    private double geo[];

    /**
     * type starts at -1 so that a booking without flightInfo.type can be told apart from one whose
     * type is 0.
     */
    public Booking() {
        type = -1;
    }

    /**
     * The argument's toString() must yield the booking's JSON text, e.g. a Gson JsonElement or an
     * org.json object; a null argument throws NullPointerException on that call.
     */
    public static Booking get(Object obj) {
        Gson gson = new GsonBuilder()
                .registerTypeAdapter(Booking.class, new BookingJsonAdapter())
                .create();

        String json = obj.toString();
        return gson.fromJson(json, Booking.class);
    }

    /**
     * The TypeToken lets Gson build a List and pass each array element through
     * BookingJsonAdapter.deserialize.
     */
    public static List<Booking> getList(Object obj) {
        Gson gson = new GsonBuilder()
                .registerTypeAdapter(Booking.class, new BookingJsonAdapter())
                .create();

        String json = obj.toString();
        Type listType = new TypeToken<List<Booking>>() {
        }.getType();
        return gson.fromJson(json, listType);
    }

    public boolean isShareTimeout() {
        return isShareTimeout;
    }

    public void setShareTimeout(boolean shareTimeout) {
        isShareTimeout = shareTimeout;
    }

    public boolean isShareLocation() {
        return shareLocation;
    }

    public void setShareLocation(boolean shareLocation) {
        this.shareLocation = shareLocation;
    }

    public boolean isShowNavigate() {
        return isShowNavigate;
    }

    public void setShowNavigate(boolean showNavigate) {
        isShowNavigate = showNavigate;
    }

    public long getArrived() {
        return arrived;
    }

    /**
     * Goes through BookingJsonAdapter.serialize, so the result holds only pickup, destination when
     * non-null, and platform, e.g. {"pickup":{...},"platform":"Android"} for a booking without a
     * destination.
     */
    public String toJson() {
        Gson gson = new GsonBuilder()
                .registerTypeAdapter(Booking.class, new BookingJsonAdapter())
                .create();

        return gson.toJson(this);
    }

    public double[] getGeo() {
        return geo;
    }

    public void setGeo(double[] geo) {
        this.geo = geo;
    }

    public boolean isServiceActive() {
        return serviceActive;
    }

    public void setServiceActive(boolean serviceActive) {
        this.serviceActive = serviceActive;
    }

    public boolean isDispatchRideSharing() {
        return dispatchRideSharing;
    }

    public void setDispatchRideSharing(boolean dispatchRideSharing) {
        this.dispatchRideSharing = dispatchRideSharing;
    }

    public String getPromoValue() {
        return promoValue;
    }

    public void setPromoValue(String promoValue) {
        this.promoValue = promoValue;
    }

    public String getCorporateId() {
        return corporateId;
    }

    public void setCorporateId(String corporateId) {
        this.corporateId = corporateId;
    }

    public int getCanceled() {
        return canceled;
    }

    public void setCanceled(int canceled) {
        this.canceled = canceled;
    }

    public boolean isStartTrip() {
        return isStartTrip;
    }

    public void setStartTrip(boolean startTrip) {
        isStartTrip = startTrip;
    }

    /**
     * Writes the same flag as setStartTrip; setStatus(String) uses this form.
     */
    public void setIsStartTrip(boolean startTrip) {
        isStartTrip = startTrip;
    }

    public boolean isArrived() {
        return isArrived;
    }

    /**
     * Sets the arrived time value read from durationInfo.arrived, not the isArrived flag, which
     * only setIsArrived changes.
     */
    public void setArrived(long arrived) {
        this.arrived = arrived;
    }

    public void setIsArrived(boolean arrived) {
        isArrived = arrived;
    }

    public boolean isAssignedJob() {
        return isAssignedJob;
    }

    public void setAssignedJob(boolean assignedJob) {
        isAssignedJob = assignedJob;
    }

    public String getPsgAvatar() {
        return psgAvatar;
    }

    public void setPsgAvatar(String psgAvatar) {
        this.psgAvatar = psgAvatar;
    }

    public double getDistance() {
        return distance;
    }

    public void setDistance(double distance) {
        this.distance = distance;
    }

    public double getEstimate() {
        return estimate;
    }

    public void setEstimate(double estimate) {
        this.estimate = estimate;
    }

    public long getDuration() {
        return duration;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public String getBookId() {
        return bookId;
    }

    public void setBookId(String bookId) {
        this.bookId = bookId;
    }

    public String getFleetId() {
        return fleetId;
    }

    public void setFleetId(String fleetId) {
        this.fleetId = fleetId;
    }

    public String getPsgFleetId() {
        return psgFleetId;
    }

    public void setPsgFleetId(String psgFleetId) {
        this.psgFleetId = psgFleetId;
    }

    /**
     * The literal "Now" is reported as null, so a null result means no scheduled time; any other
     * stored value, including null, is returned as is.
     */
    public String getPickUpTime() {
        if ("Now".equals(pickUpTime)) {
            return null;
        } else {
            return pickUpTime;
        }
    }

    public void setPickUpTime(String pickUpTime) {
        this.pickUpTime = pickUpTime;
    }

    public double getTip() {
        return tip;
    }

    public void setTip(double tip) {
        this.tip = tip;
    }

    public double getFare() {
        return fare;
    }

    public void setFare(double fare) {
        this.fare = fare;
    }

    public PlaceAddress getPickup() {
        return pickup;
    }

    public void setPickup(PlaceAddress pickup) {
        this.pickup = pickup;
    }

    public PlaceAddress getDestination() {
        return destination;
    }

    public void setDestination(PlaceAddress destination) {
        this.destination = destination;
    }

    public String getNote() {
        return note;
    }

    public void setNote(String note) {
        this.note = note;
    }

    public String getOfferInterval() {
        return offerInterval;
    }

    public void setOfferInterval(String offerInterval) {
        this.offerInterval = offerInterval;
    }

    public String getPsgName() {
        return psgName;
    }

    public void setPsgName(String psgName) {
        this.psgName = psgName;
    }

    public int getStatus() {
        return status;
    }

    /**
     * Maps server status text to a code: "arrived" becomes BOOKED with isArrived set, and any
     * unknown text, e.g. "canceled", becomes NONE. A null argument throws NullPointerException at
     * the switch.
     */
    public void setStatus(String status) {
        switch (status) {
            case "offered":
                setStatus(OFFERED);
                break;
            case "booked":
                setStatus(BOOKED);
                break;
            case "arrived":
                setIsArrived(true);
                setStatus(BOOKED);
                break;
            case "engaged":
                setStatus(ENGAGED);
                break;
            case "droppedOff":
                setStatus(DROPPED_OFF);
                break;
            case "confirmed":
                setStatus(CONFIRM);
                break;
            default:
                setStatus(NONE);
                break;
        }
        // BOOKED, ENGAGED and DROPPED_OFF mark the trip as started; for NONE, OFFERED and CONFIRM
        // the flag is left as it was, never cleared. For example, "engaged" gives status 3 and
        // isStartTrip true.
        if (this.status != NONE && this.status != OFFERED && this.status != CONFIRM) {
            setIsStartTrip(true);
        }
    }

    public void setStatus(int s) {
        status = s;
    }

    /**
     * Returns a string resource id, not text. BOOKED splits on isArrived into waiting or
     * on-the-way, STOPPED shares the dropped-off text, and OFFERED, NONE and any other code fall
     * through to pending.
     */
    public int getStatusString() {
        switch (status) {
            case BOOKED:
                return isArrived ? R.string.arrived_waiting : R.string.driver_on_way;
            case ENGAGED:
                return R.string.psg_on_board;
            case DROPPED_OFF:
            case STOPPED:
                return R.string.dropped_off;
            case CONFIRM:
                return R.string.confirm_reservation;
            default:
                return R.string.pending;
        }
    }

    public ArrayList<AdditionalFee> getServices() {
        return services;
    }

    public void setServices(ArrayList<AdditionalFee> services) {
        this.services = services;
    }

    public String getVehicleType() {
        return vehicleType;
    }

    public void setVehicleType(String vehicleType) {
        this.vehicleType = vehicleType;
    }

    public String getBookFrom() {
        return bookFrom;
    }

    public void setBookFrom(String bookFrom) {
        this.bookFrom = bookFrom;
    }

    public String getPsgPhone() {
        return psgPhone;
    }

    public void setPsgPhone(String psgPhone) {
        this.psgPhone = psgPhone;
    }

    public String getPsgUserId() {
        return psgUserId;
    }

    public void setPsgUserId(String psgUserId) {
        this.psgUserId = psgUserId;
    }

    public String getFlightNumber() {
        return flightNumber;
    }

    public void setFlightNumber(String flightNumber) {
        this.flightNumber = flightNumber;
    }

    public String getIdent() {
        return ident;
    }

    public void setIdent(String ident) {
        this.ident = ident;
    }

    public long getDepartureTime() {
        return departureTime;
    }

    public void setDepartureTime(long departureTime) {
        this.departureTime = departureTime;
    }

    public long getArrivalTime() {
        return arrivalTime;
    }

    public void setArrivalTime(long arrivalTime) {
        this.arrivalTime = arrivalTime;
    }

    public String getAirline() {
        return airline;
    }

    public void setAirline(String airline) {
        this.airline = airline;
    }

    /**
     * With airline "XY" and flight "123" this gives "XY - 123"; with an empty or null airline it
     * returns flightNumber alone, which may itself be null.
     */
    public String getAirlineAndFlight() {
        if (TextUtils.isEmpty(airline)) {
            return flightNumber;
        } else {
            return String.format("%s - %s", airline, flightNumber);
        }
    }

    /**
     * True when at least one of flight number and airline is non-empty.
     */
    public boolean hasFlightInfo() {
        return !TextUtils.isEmpty(flightNumber) || !TextUtils.isEmpty(airline);
    }

    public int getUpdateStatus() {
        return updateStatus;
    }

    public void setUpdateStatus(int updateStatus) {
        this.updateStatus = updateStatus;
    }

    public boolean isReservation() {
        return isReservation;
    }

    public void setIsReservation(boolean isReservation) {
        this.isReservation = isReservation;
    }

    public int getHourly() {
        return hourly;
    }

    public void setHourly(int hourly) {
        this.hourly = hourly;
    }

    public int getPricingType() {
        return pricingType;
    }

    public void setPricingType(int pricingType) {
        this.pricingType = pricingType;
    }

    public String getPackageRateName() {
        return packageRateName;
    }

    public void setPackageRateName(String packageRateName) {
        this.packageRateName = packageRateName;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getTypeMode() {
        return typeMode;
    }

    public void setTypeMode(int typeMode) {
        this.typeMode = typeMode;
    }

    public ArrayList<PlaceAddress> getExtraDestination() {
        return extraDestination;
    }

    public void setExtraDestination(ArrayList<PlaceAddress> extraDestination) {
        this.extraDestination = extraDestination;
    }

    /**
     * bookId must be set before bookings are compared or put in hashed collections, since both
     * equals and hashCode dereference it.
     */
    @Override
    public boolean equals(Object o) {
        return o instanceof Booking && bookId.equals(((Booking) o).bookId);
    }

    @Override
    public int hashCode() {
        return bookId.hashCode();
    }

    public int getRank() {
        return rank;
    }

    public void setRank(int rank) {
        this.rank = rank;
    }

    public String getCurrencyISO() {
        return currencyISO;
    }

    public void setCurrencyISO(String currencyISO) {
        this.currencyISO = currencyISO;
    }

    /**
     * Custom Gson adapter; its constructor is private, so only Booking's own factory and toJson
     * methods create it.
     */
    static class BookingJsonAdapter implements JsonDeserializer<Booking>, JsonSerializer<Booking> {

        private BookingJsonAdapter() {
        }

        @Override
        public JsonElement serialize(Booking src, Type typeOfSrc, JsonSerializationContext context) {
            Gson gson = new Gson();
            JsonObject jsonObject = new JsonObject();
            jsonObject.add("pickup", gson.toJsonTree(src.pickup));
            if (src.destination != null) {
                jsonObject.add("destination", gson.toJsonTree(src.destination));
            }
            // Fixed tag added to every serialized booking.
            jsonObject.addProperty("platform", "Android");
            return jsonObject;
        }

        @Override
        public Booking deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) {
            Booking rv = new Booking();
            // Starts the share-timeout flag explicitly false on every freshly read booking.
            rv.setShareTimeout(false);
            JsonObject root = json.getAsJsonObject();

            if (root.has("bookId")) {
                rv.bookId = root.get("bookId").getAsString();
            }

            if (root.has("pricingType")) {
                rv.pricingType = root.get("pricingType").getAsInt();
            }

            if (root.has("fleetId")) {
                rv.fleetId = root.get("fleetId").getAsString();
            }

            // Parsed before drvConfirm, so a confirmation status read later replaces this one, and
            // the start-trip and arrived flags set here stay set.
            if (root.has("status")) {
                rv.setStatus(root.get("status").getAsString());
            }

            if (root.has("offerInterval")) {
                rv.offerInterval = root.get("offerInterval").getAsString();
            }

            if (root.has("bookFrom")) {
                rv.bookFrom = root.get("bookFrom").getAsString();
            }

            if (root.has("currencyISO")) {
                rv.currencyISO = root.get("currencyISO").getAsString();
            }

            // Nested request object carrying the passenger's order details; everything up to the
            // estimate block is read only when it exists.
            if (root.has("request")) {
                JsonObject request = root.getAsJsonObject("request");

                if (request.has("note")) {
                    rv.note = request.get("note").getAsString();
                }

                if (request.has("promoValue")) {
                    rv.promoValue = request.get("promoValue").getAsString();
                }

                if (request.has("tip")) {
                    rv.tip = request.get("tip").getAsDouble();
                }

                if (request.has("psgFleetId")) {
                    rv.psgFleetId = request.get("psgFleetId").getAsString();
                }

                if (request.has("pickUpTime")) {
                    rv.pickUpTime = request.get("pickUpTime").getAsString();
                }

                if (request.has("pickup")) {
                    PlaceAddress pickup = PlaceAddress.get(request.get("pickup"));
                    rv.pickup = pickup;
                }

                if (request.has("destination")) {
                    PlaceAddress dest = PlaceAddress.get(request.get("destination"));
                    rv.destination = dest;
                }

                if (request.has("extraDestination")) {
                    rv.extraDestination = PlaceAddress.getList(request.get("extraDestination"));
                }

                // Takes only the first entry of the vehicleType array. When vehicleTypeRequest is
                // also present it is read afterwards and wins, e.g. ["Sedan","Van"] plus "Van"
                // gives "Van".
                if (request.has("vehicleType")) {
                    rv.vehicleType = request.get("vehicleType").getAsJsonArray().get(0).getAsString();
                }

                if (request.has("vehicleTypeRequest")) {
                    rv.vehicleType = request.get("vehicleTypeRequest").getAsString();
                }

                if (request.has("services")) {
                    ArrayList<AdditionalFee> services = AdditionalFee.get(request.get("services"));
                    rv.services = services;
                }

                if (request.has("serviceActive")) {
                    rv.serviceActive = request.get("serviceActive").getAsBoolean();
                }

                // flightInfo uses lowercase departuretime and arrivaltime keys; both are read as
                // long values.
                if (request.has("moreInfo")) {
                    JsonObject moreInfo = request.getAsJsonObject("moreInfo");
                    if (moreInfo.has("flightInfo")) {
                        JsonObject flightInfo = moreInfo.getAsJsonObject("flightInfo");
                        if ((flightInfo.has("flightNumber")) && !flightInfo.get("flightNumber").isJsonNull()) {
                            rv.flightNumber = flightInfo.get("flightNumber").getAsString();
                        }

                        if ((flightInfo.has("airline")) && !flightInfo.get("airline").isJsonNull()) {
                            rv.airline = flightInfo.get("airline").getAsString();
                        }

                        // Fills type, not typeMode; request.type below fills typeMode.
                        if ((flightInfo.has("type")) && !flightInfo.get("type").isJsonNull()) {
                            rv.type = flightInfo.get("type").getAsInt();
                        }

                        if ((flightInfo.has("ident")) && !flightInfo.get("ident").isJsonNull()) {
                            rv.ident = flightInfo.get("ident").getAsString();
                        }

                        if ((flightInfo.has("departuretime")) && !flightInfo.get("departuretime").isJsonNull()) {
                            rv.departureTime = flightInfo.get("departuretime").getAsLong();
                        }

                        if ((flightInfo.has("arrivaltime")) && !flightInfo.get("arrivaltime").isJsonNull()) {
                            rv.arrivalTime = flightInfo.get("arrivaltime").getAsLong();
                        }
                    }
                }

                if ((request.has("hourly")) && !request.get("hourly").isJsonNull()) {
                    rv.hourly = request.get("hourly").getAsInt();
                }

                if ((request.has("packageRateName")) && !request.get("packageRateName").isJsonNull()) {
                    rv.packageRateName = request.get("packageRateName").getAsString();
                }

                if ((request.has("type")) && !request.get("type").isJsonNull()) {
                    rv.typeMode = request.get("type").getAsInt();
                }
                // Only estimate.fare.etaFare is read, giving fare; the estimate object itself is
                // not null-checked, unlike its inner keys.
                if (request.has("estimate")) {
                    JsonObject estimate = request.getAsJsonObject("estimate");
                    if ((estimate.has("fare")) && !estimate.get("fare").isJsonNull()) {
                        JsonObject fareObj = estimate.getAsJsonObject("fare");
                        if ((fareObj.has("etaFare")) && !fareObj.get("etaFare").isJsonNull()) {
                            rv.fare = fareObj.get("etaFare").getAsDouble();
                        }
                    }
                }
            }

            // Offer-time figures: estimateValue goes to estimate, and distanceValue is read as a
            // float and widened to double, so it keeps only float precision.
            if (root.has("offeredInfo")) {
                JsonObject offeredInfo = root.getAsJsonObject("offeredInfo");
                if (offeredInfo.has("estimateValue")) {
                    rv.estimate = offeredInfo.get("estimateValue").getAsDouble();
                }

                if (offeredInfo.has("distanceValue")) {
                    rv.distance = offeredInfo.get("distanceValue").getAsFloat();
                }
            }

            // engagedInfo.duration is read first; durationInfo.engaged, when present, overrides
            // it, and the dropped-off calculation below may override both.
            if (root.has("engagedInfo")) {
                JsonObject engagedInfo = root.getAsJsonObject("engagedInfo");
                if (engagedInfo.has("duration")) {
                    rv.duration = engagedInfo.get("duration").getAsLong();
                }
            }

            if (root.has("durationInfo")) {
                JsonObject durationInfo = root.getAsJsonObject("durationInfo");
                if (durationInfo.has("engaged")) {
                    rv.duration = durationInfo.get("engaged").getAsLong();
                }

                if (durationInfo.has("arrived")) {
                    rv.arrived = durationInfo.get("arrived").getAsLong();
                }
            }

            // Passenger details are read inside a try, so a bad value stops the rest of psgInfo
            // but keeps fields already set and lets the rest of the booking load.
            if (root.has("psgInfo")) {
                try {
                    JsonObject psgInfo = root.getAsJsonObject("psgInfo");
                    // Both names give "first last", e.g. firstName "Ann" and lastName "Lee" give
                    // "Ann Lee"; otherwise whichever one exists is used alone.
                    if ((psgInfo.has("lastName")) && psgInfo.has("firstName")) {
                        rv.psgName = String.format("%s %s", psgInfo.get("firstName").getAsString(),
                                psgInfo.get("lastName").getAsString());
                    } else if (psgInfo.has("lastName")) {
                        rv.psgName = psgInfo.get("lastName").getAsString();
                    } else if (psgInfo.has("firstName")) {
                        rv.psgName = psgInfo.get("firstName").getAsString();
                    }

                    if (psgInfo.has("phone")) {
                        rv.psgPhone = psgInfo.get("phone").getAsString();
                    }

                    if (psgInfo.has("userId")) {
                        rv.psgUserId = psgInfo.get("userId").getAsString();
                    }

                    if (psgInfo.has("avatar")) {
                        rv.psgAvatar = psgInfo.get("avatar").getAsString();
                    }

                    if (psgInfo.has("rank")) {
                        rv.rank = psgInfo.get("rank").getAsInt();
                    }

                    if (psgInfo.has("shareLocation")) {
                        rv.shareLocation = psgInfo.get("shareLocation").getAsBoolean();
                    }

                    // Reads entries 0 and 1 only when the array is non-empty; a one-entry array
                    // throws, and the catch leaves geo null.
                    if (psgInfo.has("geo")) {
                        JsonArray geo = psgInfo.getAsJsonArray("geo");
                        if (geo.size() > 0) {
                            rv.setGeo(new double[]{geo.get(0).getAsDouble(), geo.get(1).getAsDouble()});
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            // drvCancel takes precedence: when the key is present, drvConfirm is not read at all,
            // even if drvCancel is null or has no status.
            if (root.has("drvCancel")) {
                JsonElement drvCancel = root.get("drvCancel");
                if ((!drvCancel.isJsonNull()) && (drvCancel.getAsJsonObject().has("status"))) {
                    rv.canceled = 1;
                }
            } else if (root.has("drvConfirm")) {
                if (!root.get("drvConfirm").isJsonNull()) {
                    JsonObject drvConfirm = root.getAsJsonObject("drvConfirm");
                    if (drvConfirm.has("status")) {
                        rv.setStatus(drvConfirm.get("status").getAsString());
                    }
                }

            }

            // Uses the final status after drvConfirm. Duration becomes drop-off minus pickup in
            // milliseconds, e.g. 10:00:00.000 to 10:25:30.000 gives 1530000. A missing time
            // object, key or unparsable text leaves the earlier duration.
            if (rv.status == DROPPED_OFF) {
                try {
                    // The Z is a quoted literal, so both timestamps are parsed in the device's
                    // default zone; since both use the same zone, their difference still matches
                    // the UTC gap except across a daylight-saving change.
                    SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.getDefault());
                    JsonObject time = root.getAsJsonObject("time");
                    String pickUp = time.get("pickUpTime").getAsString();
                    String droppedOff = time.get("droppedOff").getAsString();
                    Date droppedOffTime = format.parse(droppedOff);
                    Date pickUpTime = format.parse(pickUp);
                    long diffInMilliSec = droppedOffTime.getTime() - pickUpTime.getTime();
                    rv.duration = diffInMilliSec;
                } catch (Exception ignored) {
                }
            }

            // corporateId is taken from the nested corporateInfo object when it is present.
            if (root.has("corporateInfo")) {
                JsonObject corporate = root.getAsJsonObject("corporateInfo");
                if (corporate.has("corporateId")) {
                    rv.corporateId = corporate.get("corporateId").getAsString();
                }
            }
            // Both flags are false when their key is missing and otherwise take the JSON boolean
            // as given.
            rv.isReservation = root.has("reservation") && root.get("reservation").getAsBoolean();
            rv.dispatchRideSharing = root.has("dispatchRideSharing") && root.get("dispatchRideSharing").getAsBoolean();
            return rv;
        }
    }

}
