/*
 * Stand-in for the portal's endpoints (see PortalServer): the catalogue read from stubs/portal-data.json
 * and, per user, the state the app's requests build up. Every reply is computed from the request and
 * that state, with the envelope keys the app's handlers read: "Status" and "status", "Message" and
 * "message", and on a fail "ErrorCode" with "data[0].result".
 */
package standin;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.FileReader;
import java.io.IOException;
import java.io.Reader;
import java.security.SecureRandom;
import java.util.LinkedHashMap;
import java.util.Map;

public final class PortalApi {
    static final String LOGGED_IN_ELSEWHERE = "104", NO_RECORDS = "000", REFUSED = "101";

    private final Gson gson = new Gson();
    private final SecureRandom random = new SecureRandom();
    /** The catalogue, as stubs/portal-data.json holds it. */
    public JsonObject data;
    public final Map<String, User> users = new LinkedHashMap<>();
    private int nextId;

    public static final class User {
        public String id, firstName, lastName, email, mobile, imei, pendingImei, fcmId, otp;
        public boolean verified;
    }

    PortalApi() {
        reset();
    }

    /** Back to the catalogue of the data file and no users. */
    public synchronized void reset() {
        try (Reader in = new FileReader("stubs/portal-data.json")) {
            data = gson.fromJson(in, JsonObject.class);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        users.clear();
        nextId = 100;
    }

    /** Answers one request of decrypted values; null for an endpoint the portal does not have. */
    public synchronized JsonObject call(String endpoint, Map<String, String> request) {
        try {
            switch (endpoint) {
                case "versioncheck/checkVersion": return checkVersion(request);
                case "User/SignUp": return signUp(request);
                case "User/VerifyOtp": return verifyOtp(request.get("reg_id"), request);
                case "Login/LoginOTP": return loginOtp(request);
                case "Login/VerifyLoginOtp": return verifyOtp(request.get("user_id"), request);
                case "User/ResendVerficationPin": return resendOtp(request.get("reg_id"), request.get("mob_no"));
                case "Login/ResendLoginVerficationPin": return resendOtp(request.get("user_id"), request.get("mobile_no"));
                case "User/UpdateFcmId": return updateFcmId(request);
                case "User/getMyProfile": return profile(request);
                case "User/updateMyProfileName": return updateName(request);
                case "User/LogOutFromPanel": return logout(request);
                case "Notification/GetNotifications": return notifications(request);
                default: return null;
            }
        } catch (Refusal refusal) {
            return fail(refusal.code, refusal.getMessage());
        }
    }

    // ------------------------------------------------------------------ envelope

    static JsonObject success(String message, JsonElement data) {
        JsonObject reply = envelope("Success", message);
        reply.add("data", data);
        return reply;
    }

    static JsonObject fail(String code, String message) {
        JsonObject reply = envelope("fail", message);
        reply.addProperty("ErrorCode", code);
        reply.add("data", rows(row("result", message)));
        return reply;
    }

    private static JsonObject envelope(String status, String message) {
        JsonObject reply = new JsonObject();
        reply.addProperty("Status", status);
        reply.addProperty("status", status);
        reply.addProperty("Message", message);
        reply.addProperty("message", message);
        return reply;
    }

    static JsonObject row(String... keysAndValues) {
        JsonObject row = new JsonObject();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            row.addProperty(keysAndValues[i], keysAndValues[i + 1]);
        }
        return row;
    }

    static JsonArray rows(JsonElement... rows) {
        JsonArray array = new JsonArray();
        for (JsonElement row : rows) {
            array.add(row);
        }
        return array;
    }

    static final class Refusal extends RuntimeException {
        final String code;

        Refusal(String code, String message) {
            super(message);
            this.code = code;
        }
    }

    /** The user a request names by id, refused when its device is not the one the user is bound to. */
    User user(Map<String, String> request) {
        String id = request.containsKey("reg_id") ? request.get("reg_id") : request.get("user_id");
        User user = users.get(id);
        if (user == null || !user.verified) {
            throw new Refusal(REFUSED, "Please log in");
        }
        if (request.containsKey("imei_no") && !request.get("imei_no").equals(user.imei)) {
            throw new Refusal(LOGGED_IN_ELSEWHERE, "You are logged in on another device");
        }
        return user;
    }

    private String code() {
        return String.format("%06d", random.nextInt(1000000));
    }

    // ------------------------------------------------------------------ account

    private JsonObject checkVersion(Map<String, String> request) {
        JsonObject config = data.getAsJsonObject("config");
        double version = Double.parseDouble(request.get("versionNo"));
        boolean older = version < config.get("current_version").getAsDouble();
        boolean mandatory = version < config.get("oldest_supported_version").getAsDouble();
        JsonObject row = row("UpdateAvailable", older ? "Yes" : "No", "mandatory", mandatory ? "Yes" : "No");
        for (String key : new String[]{"sender_id", "base_url", "playstore_url", "appLink", "appText"}) {
            row.add(key, config.get(key));
        }
        return success("", rows(row));
    }

    private JsonObject signUp(Map<String, String> request) {
        String mobile = request.get("mob_no");
        User user = null;
        for (User existing : users.values()) {
            if (existing.mobile.equals(mobile)) {
                if (existing.verified) {
                    throw new Refusal(REFUSED, "This mobile number is already registered");
                }
                user = existing;
            }
        }
        if (user == null) {
            user = new User();
            user.id = String.valueOf(nextId++);
            users.put(user.id, user);
        }
        user.firstName = request.get("first_name");
        user.lastName = request.get("last_name");
        user.email = request.get("email_id");
        user.mobile = mobile;
        user.fcmId = request.get("device_id");
        user.pendingImei = request.get("imei_no");
        user.otp = code();
        return success("Verification code sent", rows(row("userId", user.id, "verification_code", user.otp)));
    }

    private JsonObject loginOtp(Map<String, String> request) {
        for (User user : users.values()) {
            if (user.verified && user.mobile.equals(request.get("mob_no"))) {
                user.pendingImei = request.get("imei_no");
                user.fcmId = request.get("device_id");
                user.otp = code();
                return success("Verification code sent",
                        rows(row("userId", user.id, "verification_code", user.otp, "first_name", user.firstName)));
            }
        }
        throw new Refusal(REFUSED, "This mobile number is not registered");
    }

    private JsonObject verifyOtp(String userId, Map<String, String> request) {
        User user = users.get(userId);
        if (user == null || user.otp == null || !user.otp.equals(request.get("verification_code"))) {
            throw new Refusal(REFUSED, "The verification code is not valid");
        }
        user.verified = true;
        user.imei = user.pendingImei;
        user.otp = null;
        return success("Verified", rows(row("result", "Verified")));
    }

    private JsonObject resendOtp(String userId, String mobile) {
        User user = users.get(userId);
        if (user == null || !user.mobile.equals(mobile)) {
            throw new Refusal(REFUSED, "This mobile number is not registered");
        }
        user.otp = code();
        return success("A new verification code has been sent", rows(row("verification_code", user.otp)));
    }

    private JsonObject updateFcmId(Map<String, String> request) {
        user(request).fcmId = request.get("device_id");
        return success("Updated", rows(row("result", "Updated")));
    }

    private JsonObject profile(Map<String, String> request) {
        User user = user(request);
        JsonObject row = row("name", user.firstName + " " + user.lastName, "email_id", user.email,
                "mobileNumber", user.mobile, "HelpLineNumber", data.getAsJsonObject("config").get("helpline").getAsString(),
                "addresscount", "0", "expiry_date", "");
        row.add("addresses", new JsonArray());
        return success("", rows(row));
    }

    private JsonObject updateName(Map<String, String> request) {
        User user = user(request);
        user.firstName = request.get("first_name");
        user.lastName = request.get("last_name");
        return success("Your name has been updated", rows(row("result", "Updated")));
    }

    private JsonObject logout(Map<String, String> request) {
        user(request).imei = null;
        return success("You have been logged out", rows(row("result", "Logged out")));
    }

    private JsonObject notifications(Map<String, String> request) {
        user(request);
        JsonArray list = data.getAsJsonArray("notifications");
        if (list.size() == 0) {
            throw new Refusal(NO_RECORDS, "No notifications yet");
        }
        return success("", list);
    }

    // ------------------------------------------------------------------ plain HTTP: pincodes and pages

    String pincode(String pin) {
        JsonObject post = data.getAsJsonObject("pincodes").getAsJsonObject(pin);
        JsonObject reply = new JsonObject();
        reply.addProperty("Status", post == null ? "Error" : "Success");
        reply.add("PostOffice", post == null ? new JsonArray() : rows(post));
        return reply.toString();
    }

    static final class Page {
        final int code;
        final String type;
        final Object body;

        Page(int code, String type, Object body) {
            this.code = code;
            this.type = type;
            this.body = body;
        }
    }

    synchronized Page page(String path, Map<String, String> query) {
        return new Page(404, "text/plain", "no such page: " + path);
    }
}
