/*
 * Static builders that turn call arguments into the JSON bodies, plus one HashMap, that are sent
 * to the server. Each builder creates a fresh JSONObject and puts fixed keys. Each catches
 * JSONException by printing it, so a failing put yields a partly filled object instead of an
 * exception. The report, settlement and send builders also add the device's default time-zone ID,
 * URL-encoded twice through urlEncode. No builder keeps state, so they can be called in any order.
 */
package unnamed;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RequestJsonBuilder {
    public static JSONObject getJSONGetListTrip(int limit, int skip) {
        JSONObject json = new JSONObject();
        try {
            // getJSONGetListTrip(20, 0) sends {"limit":20,"skip":0}.
            json.put("limit", limit);
            json.put("skip", skip);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }

    /**
     * Both passwords go in as given; under org.json's put rules a null value removes the key, so a
     * null password leaves that field out.
     */
    public static JSONObject getJSONChangePass(String oldPass, String newPass) {
        JSONObject json = new JSONObject();
        try {
            json.put("oldPw", oldPass);
            json.put("newPw", newPass);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }


    public static JSONObject getJSONReadInbox(String inboxId, String userId) {
        JSONObject json = new JSONObject();
        try {
            json.put("id", inboxId);
            json.put("userId", userId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }

    /**
     * new JSONArray(list) copies the list's strings in order into listInbox; an empty list gives
     * an empty array.
     */
    public static JSONObject getJSONDeleteInbox(ArrayList<String> list) {
        JSONObject json = new JSONObject();
        try {
            json.put("listInbox", new JSONArray(list));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }

    public static JSONObject getJSONGetListInbox(String fleetId, String userId, int start, int num) {
        JSONObject json = new JSONObject();
        try {
            json.put("appType", "driver");
            json.put("fleetId", fleetId);
            json.put("userId", userId);
            json.put("start", start);
            // The num argument goes out under the key "end", and appType is fixed to "driver" for
            // every call.
            json.put("end", num);

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }

    /**
     * isUserName chooses the login identity: false sends a nested phone object with country and
     * number, and true sends username. The password, fleet, token, app, platform and device fields
     * are added either way.
     */
    public static JSONObject getJSONAuthorise(UserInfo userInfo, boolean isUserName, Context context) {
        JSONObject object = new JSONObject();
        try {
            if (!isUserName) {
                // getPhoneFormat() must return non-null here, otherwise a NullPointerException
                // escapes, since the catch handles only JSONException.
                JSONObject object1 = new JSONObject();
                object1.put("country", userInfo.getPhoneFormat().getCountry());
                object1.put("number", userInfo.getPhoneFormat().getNumber());
                object.put("phone", object1);
            } else {
                object.put("username", userInfo.getUserName());
            }

            object.put("password", userInfo.getPassword());
            object.put("fleetId", userInfo.getFleetId());
            object.put("deviceToken", userInfo.getDeviceToken());
            object.put("appType", "driver");
            object.put("platform", "android");
            object.put("rv", "4.6.2801");
            object.put("appName", "fleetapp_d");
            // ime carries the identifier returned by DeviceUtils.getDeviceId for this context.
            object.put("ime", DeviceUtils.getDeviceId(context));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return object;
    }

    public static JSONObject getJSONGetListReceipt(int status, String userId, String fleetId, int from, int size) {
        JSONObject json = new JSONObject();
        try {
            json.put("start", status);
            json.put("userId", userId);
            json.put("fleetId", fleetId);
            json.put("status", from);
            json.put("num", size);
            // isDriver is fixed at true for every call.
            json.put("isDriver", true);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }

    public static JSONObject getJSONGetListSettlement(int from, int size, String currencyIso) {
        JSONObject json = new JSONObject();
        try {
            json.put("start", from);
            json.put("num", size);
            // The zone ID is URL-encoded twice. America/New_York first becomes America%2FNew_York,
            // then America%252FNew_York, because the second pass encodes the % itself.
            json.put("timezone", urlEncode(urlEncode(TimeZone.getDefault().getID())));
            json.put("currencyISO", currencyIso);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }

    /**
     * Uses the same time-zone and currency fields as getJSONGetListSettlement, but with a date
     * range instead of paging.
     */
    public static JSONObject getJSONGetReport(String startDate, String endDate, String isoCode) {
        JSONObject json = new JSONObject();
        try {
            json.put("startDate", startDate);
            json.put("endDate", endDate);
            json.put("timezone", urlEncode(urlEncode(TimeZone.getDefault().getID())));
            json.put("currencyISO", isoCode);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }

    /**
     * type is fixed to "png", and data and bookId are passed through exactly as given.
     */
    public static JSONObject getJSONAddSignature(String data, String bookId) {
        JSONObject json = new JSONObject();
        try {
            json.put("type", "png");
            json.put("data", data);
            json.put("bookId", bookId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }

    public static JSONObject getJSONGetListQueue(String fleetId, double lat, double lon) {
        JSONObject json = new JSONObject();
        try {
            json.put("fleetId", fleetId);
            // org.json rejects NaN and infinite doubles with JSONException. So if lat is NaN, the
            // catch prints the error and neither lat nor the later lon is set.
            json.put("lat", lat);
            json.put("lon", lon);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }



    public static JSONObject getJSONGetJoinQueue(String queueId, double lat, double lon) {
        JSONObject json = new JSONObject();
        try {
            json.put("queueId", queueId);
            // The same NaN and infinity rule as getJSONGetListQueue applies to these coordinates.
            json.put("lat", lat);
            json.put("lon", lon);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }

    public static JSONObject getJSONGetLeaveQueue(String queueId) {
        JSONObject json = new JSONObject();
        try {
            json.put("queueId", queueId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }

    /**
     * Paging here uses from/size keys, unlike the start/num pair used by the list builders.
     */
    public static JSONObject getJSONGetReportDriverDeposit(int from, int size) {
        JSONObject json = new JSONObject();
        try {
            json.put("from", from);
            json.put("size", size);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }

    /**
     * paymentType is sent as an int code; the timezone and currencyISO fields follow the
     * settlement builder.
     */
    @SuppressLint("NewApi")
    public static JSONObject getJSONGetListReport(String fleetId, String userId, String startDate, String endDate, int paymentType, int start, int num, String currencyIso) {
        JSONObject json = new JSONObject();
        try {
            json.put("fleetId", fleetId);
            json.put("userId", userId);
            json.put("startDate", startDate);
            json.put("endDate", endDate);
            json.put("start", start);
            json.put("num", num);
            json.put("paymentType", paymentType);
            json.put("timezone", urlEncode(urlEncode(TimeZone.getDefault().getID())));
            json.put("currencyISO", currencyIso);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }

    /**
     * Returns a plain HashMap rather than a JSONObject. fleetId and paging sit at the top level,
     * while the dates, referral code, time zone and currency are nested under criteria. Unlike
     * JSONObject, a HashMap keeps null values as entries.
     */
    @SuppressLint("NewApi")
    public static HashMap<String, Object> getHashMapGetListReferralReport(String fleetId, String referralCode, String startDate, String endDate, int from, int size, String currencyIso) {
        HashMap<String, Object> map = new HashMap<>();
        map.put("fleetId", fleetId);
        map.put("from", from);
        map.put("size", size);
        HashMap<String, Object> criteria = new HashMap<>();
        criteria.put("startDate", startDate);
        criteria.put("endDate", endDate);
        criteria.put("referralCode", referralCode);
        criteria.put("timezone", urlEncode(urlEncode(TimeZone.getDefault().getID())));
        criteria.put("currencyISO", currencyIso);
        map.put("criteria", criteria);

        return map;
    }

    /**
     * URLEncoder with UTF-8 turns / into %2F and spaces into +. UTF-8 is a charset every Java
     * runtime must support, so the null fallback in the catch is not expected to be returned.
     */
    private static String urlEncode(String str) {
        String rs =  null;
        try {
            rs = URLEncoder.encode(str, "UTF-8");
        }catch (UnsupportedEncodingException e){
            e.printStackTrace();
        }
        return rs;
    }

    /**
     * Any appType other than "mDispatcher" is sent as "passenger". A null appType throws
     * NullPointerException, which the catch does not handle.
     */
    public static JSONObject getJSONSendMessage(String passengerId, String fleetId, String bookId, String phone, String body, String messageId, String appType) {
        JSONObject json = new JSONObject();
        try {
            json.put("bookId", bookId);
            // passengerId is sent under the key userId.
            json.put("userId", passengerId);
            json.put("fleetId", fleetId);
            json.put("phone", phone);
            json.put("body", body);
            json.put("appType",
                    appType.equals("mDispatcher")
                            ? "mDispatcher" : "passenger");
            json.put("id", messageId);

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }

    /**
     * The send builders share one shape keyed by type: this one sends 2, getJSONSendAgree sends 1,
     * getJSONSendReport sends 3 and getJSONSendReferral sends 5.
     */
    public static JSONObject getJSONSendReceipt(String email, String bookId, boolean isEmail) {
        JSONObject json = new JSONObject();
        try {
            json.put("type", 2);
            json.put("email", email);
            json.put("manual", isEmail);
            json.put("bookId", bookId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }

    public static JSONObject getJSONUpdatePassengerInfo(String info) {
        JSONObject json = new JSONObject();
        try {
            json.put("dataObjEncode", info);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }

    public static JSONObject getJSONSendAgree(String email) {
        JSONObject json = new JSONObject();
        try {
            json.put("type", 1);
            json.put("email", email);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }

    public static JSONObject getJSONSendReport(String email, String startDate, String endDate, int type, String isoCode) {
        JSONObject json = new JSONObject();
        try {
            json.put("type", 3);
            json.put("email", email);
            json.put("startDate", startDate);
            json.put("endDate", endDate);
            json.put("paymentType", type);
            // This builder uses the key timeZone with a capital Z, whereas the list and report
            // builders use timezone.
            json.put("timeZone", urlEncode(urlEncode(TimeZone.getDefault().getID())));
            json.put("currencyISO", isoCode);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }

    public static JSONObject getJSONSendReferral(String referralCode, String email, String startDate, String endDate, String isoCode) {
        JSONObject json = new JSONObject();
        try {
            json.put("type", 5);
            json.put("email", email);
            json.put("startDate", startDate);
            json.put("endDate", endDate);
            json.put("referralCode", referralCode);
            json.put("timeZone", urlEncode(urlEncode(TimeZone.getDefault().getID())));
            json.put("currencyISO", isoCode);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }

    public static JSONObject getJSONGetIconOnMap(String fleetId, String vehicleType) {
        JSONObject json = new JSONObject();
        try {
            json.put("fleetId", fleetId);
            json.put("vehicleType", vehicleType);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }

    public static JSONObject getJSONGetFleetInfo(String fleetId, String vehicleType, String corporateId) {
        JSONObject json = new JSONObject();
        try {
            json.put("fleetId", fleetId);
            json.put("vehicleType", vehicleType);
            // corporateId is added only when it is non-empty, so both null and "" leave the key
            // out.
            if (!TextUtils.isEmpty(corporateId)) {
                json.put("corporateId", corporateId);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }

    public static JSONObject getTokenMap(String deviceToken) {
        JSONObject json = new JSONObject();
        try {
            json.put("deviceToken", deviceToken);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }

    /**
     * comment is stored as given; a null comment removes the key under org.json's put rules.
     */
    public static JSONObject getJSONLike(String bookId, boolean isLike, String comment, String passengerId) {
        JSONObject json = new JSONObject();
        try {
            json.put("bookId", bookId);
            json.put("like", isLike);
            json.put("comment", comment);
            json.put("passengerId", passengerId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }
}
