/*
 * Stand-in for the portal's endpoints (see PortalServer): the catalogue read from stubs/portal-data.json
 * and, per user, the state the app's requests build up. Every reply is computed from the request and
 * that state, with the envelope keys the app's handlers read: "Status" and "status", "Message" and
 * "message", and on a fail "ErrorCode" with "data[0].result".
 */
package standin;

import com.app.spardhamantraacademy.utilities.EncryptDecrypt;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.FileReader;
import java.io.IOException;
import java.io.Reader;
import java.net.URLConnection;
import java.security.SecureRandom;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

public final class PortalApi {
    static final String LOGGED_IN_ELSEWHERE = "104", VIEW_LIMIT = "106", NO_RECORDS = "000", REFUSED = "101";

    private final Gson gson = new Gson();
    private final SecureRandom random = new SecureRandom();
    /** The catalogue, as stubs/portal-data.json holds it. */
    public JsonObject data;
    public final Map<String, User> users = new LinkedHashMap<>();
    private final Map<String, Session> sessions = new HashMap<>();
    private int nextId;

    /** otp: the code last sent to the user's phone by SMS; replies never carry it. */
    public static final class User {
        public String id, firstName, lastName, email, mobile, imei, pendingImei, fcmId, otp;
        public boolean verified;
        public final Set<String> favourites = new LinkedHashSet<>();
        public final Map<String, Integer> views = new HashMap<>();
        public final List<JsonObject> history = new ArrayList<>();
        public final List<Order> orders = new ArrayList<>();
        public final List<Attempt> attempts = new ArrayList<>();
        public final List<JsonObject> addresses = new ArrayList<>();
        public final List<String> invoicesSent = new ArrayList<>();
        public final List<JsonObject> queries = new ArrayList<>();
    }

    /** A submitted test: the option given for each question ("" when unanswered) and its text. */
    public static final class Attempt {
        public String id, testId;
        public LocalDate date = LocalDate.now();
        public final Map<String, String> options = new LinkedHashMap<>(), answers = new HashMap<>();
    }

    /** A subscription to a plan; it opens its course once paid ("Success") until it expires. */
    public static final class Order {
        public String id, planId, courseId, price, status = "Pending";
        public LocalDate created = LocalDate.now(), start, expiry;
    }

    /** A video's session, as GetVideoDetails issues it for its key. */
    static final class Session {
        final String userId, videoId;

        Session(String userId, String videoId) {
            this.userId = userId;
            this.videoId = videoId;
        }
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
        sessions.clear();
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
                case "Courses/GetAllCourses": return courses(user(request), "");
                case "search/GetCourseSearch": return courses(user(request), request.get("searchString"));
                case "Courses/GetCourseDetails": return courseDetails(user(request), course(request.get("course_id")));
                case "Subject/GetAllSubjects": return subjects(request);
                case "Subject/GetAllFreeVideos": return freeVideos(user(request));
                case "Videos/GetFeatureList": return videos(user(request), "featured", "1");
                case "Subject/GetAllVideosBySubject": return courseVideos(user(request), course(request.get("course_id")));
                case "search/GetSearchResult": return search(user(request), request);
                case "Videos/GetVideoDetails": return videoDetails(user(request), request.get("v_id"));
                case "Favourite/addToFavourites": return favourite(user(request), request.get("v_id"), true);
                case "Favourite/removeFromFavourites": return favourite(user(request), request.get("v_id"), false);
                case "Videos/AddVideoToWatchList": return watched(user(request), request);
                case "Test/GetTestQuestions": return testQuestions(user(request), find("tests", "test_id", request.get("test_id")));
                case "Test/submitTest": return submitTest(user(request), find("tests", "test_id", request.get("test_id")), request);
                case "Test/GetSolution": return solution(user(request), request.get("attempt_id"));
                case "Subscription/GetSubscriptionPlans": return plans(request);
                case "Subscription/AddToSubscription": return addOrder(user(request), find("plans", "plan_id", request.get("plan_id")));
                case "Subscription/getMySubscriptionHistory": return orders(user(request));
                case "Subscription/SendEmailInvoice": return invoice(user(request), request.get("sub_id"));
                case "User/addUpdateAddress": return saveAddress(user(request), request);
                case "User/adddefaultAddress": return defaultAddress(user(request), request.get("address_id"));
                case "Courses/GetTestimonialDetail": return contents(request);
                case "Query/submitQuery": return query(user(request), request);
                case "Favourite/myFavourites": return favourites(user(request));
                case "Videos/GetRecentWatchHistory": return history(user(request), Integer.parseInt(request.get("pageNo")));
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
        reply.add("data", rows(row("result", message, "message", message)));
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
        return success("Verification code sent", rows(row("userId", user.id)));
    }

    private JsonObject loginOtp(Map<String, String> request) {
        for (User user : users.values()) {
            if (user.verified && user.mobile.equals(request.get("mob_no"))) {
                user.pendingImei = request.get("imei_no");
                user.fcmId = request.get("device_id");
                user.otp = code();
                return success("Verification code sent",
                        rows(row("userId", user.id, "first_name", user.firstName)));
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
        return success("A new verification code has been sent", rows(row("result", "Sent")));
    }

    private JsonObject updateFcmId(Map<String, String> request) {
        user(request).fcmId = request.get("device_id");
        return success("Updated", rows(row("result", "Updated")));
    }

    private JsonObject profile(Map<String, String> request) {
        User user = user(request);
        LocalDate expiry = null;
        for (Order order : user.orders) {
            if (order.status.equals("Success") && (expiry == null || order.expiry.isAfter(expiry))) {
                expiry = order.expiry;
            }
        }
        JsonObject row = row("name", user.firstName + " " + user.lastName, "email_id", user.email,
                "mobileNumber", user.mobile, "HelpLineNumber", data.getAsJsonObject("config").get("helpline").getAsString(),
                "addresscount", String.valueOf(user.addresses.size()), "expiry_date", expiry == null ? "" : expiry.toString());
        JsonArray addresses = new JsonArray();
        for (JsonObject address : user.addresses) {
            addresses.add(address);
        }
        row.add("addresses", addresses);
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

    // ------------------------------------------------------------------ courses and videos

    private static String text(JsonObject object, String key) {
        return object.get(key).getAsString();
    }

    private JsonObject find(String array, String key, String value) {
        for (JsonElement element : data.getAsJsonArray(array)) {
            if (text(element.getAsJsonObject(), key).equals(value)) {
                return element.getAsJsonObject();
            }
        }
        throw new Refusal(REFUSED, "No such item");
    }

    private JsonObject course(String courseId) {
        return find("courses", "course_id", courseId);
    }

    /** A free course is open to everyone, a paid one while a paid order of the user runs. */
    boolean subscribed(User user, JsonObject course) {
        return text(course, "course_type").equals("free") || paidOrder(user, text(course, "course_id")) != null;
    }

    Order paidOrder(User user, String courseId) {
        for (Order order : user.orders) {
            if (order.courseId.equals(courseId) && order.status.equals("Success") && !order.expiry.isBefore(LocalDate.now())) {
                return order;
            }
        }
        return null;
    }

    private static boolean contains(JsonObject item, String nameKey, String descriptionKey, String search) {
        String lower = search.toLowerCase(Locale.ROOT);
        return text(item, nameKey).toLowerCase(Locale.ROOT).contains(lower)
                || text(item, descriptionKey).toLowerCase(Locale.ROOT).contains(lower);
    }

    private JsonObject courses(User user, String search) {
        JsonArray rows = new JsonArray();
        for (JsonElement element : data.getAsJsonArray("courses")) {
            JsonObject course = element.getAsJsonObject();
            if (contains(course, "course_name", "course_desc", search)) {
                JsonObject row = row("course_id", text(course, "course_id"), "course_name", text(course, "course_name"),
                        "course_desc", text(course, "course_desc"), "loader", text(course, "loader"),
                        "course_type", text(course, "course_type"), "status", subscribed(user, course) ? "Subscribed" : "Unsubscribed");
                rows.add(row);
            }
        }
        if (rows.size() == 0) {
            throw new Refusal(NO_RECORDS, "No course found");
        }
        return success("", rows);
    }

    private JsonObject courseDetails(User user, JsonObject course) {
        JsonObject reply = success("", new JsonArray());
        for (String key : new String[]{"course_id", "course_name", "course_desc", "course_price", "Course_img"}) {
            reply.add(key, course.get(key));
        }
        JsonArray subjects = new JsonArray();
        for (JsonElement element : data.getAsJsonArray("subjects")) {
            JsonObject subject = element.getAsJsonObject();
            if (text(subject, "course_id").equals(text(course, "course_id"))) {
                JsonObject row = row("subject_id", text(subject, "subject_id"), "subject_name", text(subject, "subject_name"));
                for (String key : new String[]{"syllabus", "assignment", "tests", "handouts"}) {
                    row.add(key, subject.get(key));
                }
                subjects.add(row);
            }
        }
        reply.add("subjects", subjects);
        Order order = paidOrder(user, text(course, "course_id"));
        reply.addProperty("Subscription_Date", order == null ? "-" : order.start.toString());
        reply.addProperty("Expiry_Date", order == null ? "-" : order.expiry.toString());
        return reply;
    }

    private JsonObject subjects(Map<String, String> request) {
        user(request);
        JsonArray rows = new JsonArray();
        for (JsonElement element : data.getAsJsonArray("subjects")) {
            JsonObject subject = element.getAsJsonObject();
            int videos = 0, seconds = 0;
            for (JsonElement video : data.getAsJsonArray("videos")) {
                if (text(video.getAsJsonObject(), "subject_id").equals(text(subject, "subject_id"))) {
                    videos++;
                    seconds += video.getAsJsonObject().get("seconds").getAsInt();
                }
            }
            JsonObject row = row("total_videos", String.valueOf(videos),
                    "total_time", String.format(Locale.ROOT, "%.1f hours", seconds / 3600.0), "status", "Active");
            for (String key : new String[]{"subject_id", "subject_name", "subject_desc", "subject_logo", "subject_type"}) {
                row.add(key, subject.get(key));
            }
            rows.add(row);
        }
        return success("", rows);
    }

    /** A video as the lists show it, with the user's favourite flag and views. */
    private JsonObject videoRow(User user, JsonObject video) {
        String id = text(video, "video_id");
        int total = 0;
        for (User other : users.values()) {
            total += other.views.getOrDefault(id, 0);
        }
        JsonObject row = row("isfavourite", user.favourites.contains(id) ? "1" : "0",
                "user_views", String.valueOf(user.views.getOrDefault(id, 0)), "total_views", String.valueOf(total),
                "subject_name", text(find("subjects", "subject_id", text(video, "subject_id")), "subject_name"));
        for (String key : new String[]{"video_id", "video_name", "vid_desc", "vid_duration", "difficulty_level",
                "thumbnail_name", "file_name", "subject_type"}) {
            row.add(key, video.get(key));
        }
        return row;
    }

    private JsonObject videos(User user, String key, String value) {
        JsonArray rows = new JsonArray();
        for (JsonElement element : data.getAsJsonArray("videos")) {
            if (value.equals(text(element.getAsJsonObject(), key))) {
                rows.add(videoRow(user, element.getAsJsonObject()));
            }
        }
        return success("", rows);
    }

    private JsonObject freeVideos(User user) {
        JsonObject reply = videos(user, "free", "1");
        JsonArray slider = new JsonArray();
        for (JsonElement image : data.getAsJsonObject("config").getAsJsonArray("slider_images")) {
            slider.add(row("SliderImage", image.getAsString()));
        }
        reply.add("SliderImages", slider);
        return reply;
    }

    private JsonObject courseVideos(User user, JsonObject course) {
        if (!subscribed(user, course)) {
            throw new Refusal(REFUSED, "Please subscribe to this course");
        }
        return videos(user, "course_id", text(course, "course_id"));
    }

    private JsonObject search(User user, Map<String, String> request) {
        JsonArray rows = new JsonArray();
        for (JsonElement element : data.getAsJsonArray("videos")) {
            JsonObject video = element.getAsJsonObject();
            if (contains(video, "video_name", "vid_desc", request.get("searchString"))
                    && matches(request.get("course_id"), text(video, "course_id"))
                    && matches(request.get("subject_id"), text(video, "subject_id"))
                    && matches(request.get("difficulty_level"), text(video, "difficulty_level"))) {
                rows.add(videoRow(user, video));
            }
        }
        if (rows.size() == 0) {
            throw new Refusal(NO_RECORDS, "No record found");
        }
        return success("", rows);
    }

    /** A filter of "0" or "" takes any value. */
    private static boolean matches(String filter, String value) {
        return filter == null || filter.isEmpty() || filter.equals("0") || filter.equalsIgnoreCase(value);
    }

    /** "1" below the video's view limit, "0" at it; past it the portal refuses with 106. */
    private String viewAllowed(User user, JsonObject video) {
        int views = user.views.getOrDefault(text(video, "video_id"), 0), limit = video.get("view_limit").getAsInt();
        if (views > limit) {
            throw new Refusal(VIEW_LIMIT, "You have reached the view limit of this video");
        }
        return views < limit ? "1" : "0";
    }

    private JsonObject videoDetails(User user, String videoId) {
        JsonObject video = find("videos", "video_id", videoId);
        if (!text(video, "free").equals("1") && !subscribed(user, course(text(video, "course_id")))) {
            throw new Refusal(REFUSED, "Please subscribe to this course");
        }
        JsonObject row = videoRow(user, video);
        row.addProperty("diff_level", text(video, "difficulty_level"));
        row.addProperty("checkIfViewAllowed", viewAllowed(user, video));
        JsonObject details = new JsonObject();
        details.add("videos", rows(row));
        details.add("notes", video.get("notes"));
        details.add("tests", video.get("tests"));
        String sessionId = String.format("%032x", new java.math.BigInteger(128, random));
        sessions.put(sessionId, new Session(user.id, videoId));
        JsonObject reply = success("", details);
        reply.addProperty("sessionId", sessionId);
        return reply;
    }

    private JsonObject favourite(User user, String videoId, boolean add) {
        find("videos", "video_id", videoId);
        if (add) {
            user.favourites.add(videoId);
            return success("Added to your watch list successfully", rows(row("result", "Added")));
        }
        user.favourites.remove(videoId);
        return success("Removed from your watch list", rows(row("result", "Removed")));
    }

    private JsonObject watched(User user, Map<String, String> request) {
        String videoId = request.get("v_id");
        find("videos", "video_id", videoId);
        LocalDateTime now = LocalDateTime.now();
        user.views.merge(videoId, 1, Integer::sum);
        user.history.add(0, row("video_id", videoId, "seconds", request.get("video_duration"),
                "view_date", now.format(DateTimeFormatter.ofPattern("dd MMM yyyy", Locale.ENGLISH)),
                "view_time", now.format(DateTimeFormatter.ofPattern("hh:mm a", Locale.ENGLISH))));
        return success("Added to your history", rows(row("result", "Added")));
    }

    // ------------------------------------------------------------------ content, queries, my list and my history

    private JsonObject contents(Map<String, String> request) {
        user(request);
        JsonArray rows = new JsonArray();
        for (JsonElement element : data.getAsJsonArray("contents")) {
            JsonObject item = element.getAsJsonObject();
            if (text(item, "category").equals(request.get("category"))) {
                rows.add(row("Title", text(item, "Title"), "Description", text(item, "Description"),
                        "date", text(item, "date"), "ImgPath", text(item, "ImgPath")));
            }
        }
        if (rows.size() == 0) {
            throw new Refusal(NO_RECORDS, "Nothing here yet");
        }
        return success("", rows);
    }

    private JsonObject query(User user, Map<String, String> request) {
        user.queries.add(row("q_title", request.get("q_title"), "q_desc", request.get("q_desc")));
        return success("Your query has been sent. We will answer it soon.", rows(row("result", "Sent")));
    }

    private JsonObject favourites(User user) {
        JsonArray rows = new JsonArray();
        for (String videoId : user.favourites) {
            rows.add(videoRow(user, find("videos", "video_id", videoId)));
        }
        if (rows.size() == 0) {
            throw new Refusal(NO_RECORDS, "Your list is empty");
        }
        return success("", rows);
    }

    /** The videos watched, newest first, ten to a page, each with when it was last watched. */
    private JsonObject history(User user, int page) {
        JsonArray rows = new JsonArray();
        Set<String> seen = new LinkedHashSet<>();
        for (JsonObject watch : user.history) {
            if (seen.add(text(watch, "video_id")) && seen.size() > (page - 1) * 10 && seen.size() <= page * 10) {
                JsonObject row = videoRow(user, find("videos", "video_id", text(watch, "video_id")));
                row.add("view_date", watch.get("view_date"));
                row.add("view_time", watch.get("view_time"));
                rows.add(row);
            }
        }
        if (rows.size() == 0) {
            throw new Refusal(NO_RECORDS, "You have not watched any video yet");
        }
        return success("", rows);
    }

    // ------------------------------------------------------------------ subscriptions and addresses

    private JsonObject plans(Map<String, String> request) {
        user(request);
        JsonArray rows = new JsonArray();
        String courseId = request.getOrDefault("course_id", "");
        for (JsonElement element : data.getAsJsonArray("plans")) {
            if (courseId.isEmpty() || courseId.equals(text(element.getAsJsonObject(), "course_id"))) {
                rows.add(element);
            }
        }
        if (rows.size() == 0) {
            throw new Refusal(NO_RECORDS, "No plans for this course");
        }
        return success("", rows);
    }

    /** A pending order for the plan; only the payment gateway could mark it paid. */
    private JsonObject addOrder(User user, JsonObject plan) {
        Order order = new Order();
        order.id = String.valueOf(nextId++);
        order.planId = text(plan, "plan_id");
        order.courseId = text(plan, "course_id");
        order.price = text(plan, "price");
        order.start = order.created;
        order.expiry = order.created.plusMonths(plan.get("months").getAsInt());
        user.orders.add(order);
        return success("Your order has been placed", rows(row("sub_id", order.id)));
    }

    private JsonObject orders(User user) {
        JsonArray rows = new JsonArray();
        for (int i = user.orders.size() - 1; i >= 0; i--) {
            Order order = user.orders.get(i);
            JsonObject plan = find("plans", "plan_id", order.planId);
            rows.add(row("sub_id", order.id, "Order_id", "ORD" + order.id, "plan_id", order.planId,
                    "plan_name", text(plan, "plan_name"), "plan_desc", text(plan, "plan_desc"), "price", order.price,
                    "duration_with_type", text(plan, "duration_with_type"), "status", order.status,
                    "created_date", order.created.toString(), "start_date", order.start.toString(), "expiry_date", order.expiry.toString()));
        }
        if (rows.size() == 0) {
            throw new Refusal(NO_RECORDS, "You have no subscriptions yet");
        }
        return success("", rows);
    }

    private JsonObject invoice(User user, String orderId) {
        for (Order order : user.orders) {
            if (order.id.equals(orderId)) {
                user.invoicesSent.add(orderId);
                return success("The invoice of order ORD" + orderId + " has been sent to " + user.email, rows(row("result", "Sent")));
            }
        }
        throw new Refusal(NO_RECORDS, "No such order");
    }

    /** Adds an address (at most three) or changes one; a default one makes the others plain. */
    private JsonObject saveAddress(User user, Map<String, String> request) {
        JsonObject address = null;
        for (JsonObject existing : user.addresses) {
            if (text(existing, "address_id").equals(request.get("address_id"))) {
                address = existing;
            }
        }
        if (address == null) {
            if (user.addresses.size() >= 3) {
                throw new Refusal(REFUSED, "You can add at most three addresses");
            }
            address = row("address_id", String.valueOf(nextId++));
            user.addresses.add(address);
        }
        for (String key : new String[]{"pincode", "area", "locality", "state", "city"}) {
            address.addProperty(key, request.get(key));
        }
        address.addProperty("isdefault", "0");
        if (request.get("isDefault").equals("1")) {
            return defaultAddress(user, text(address, "address_id"));
        }
        return success("Your address has been saved", rows(row("result", "Your address has been saved")));
    }

    private JsonObject defaultAddress(User user, String addressId) {
        boolean found = false;
        for (JsonObject address : user.addresses) {
            found |= text(address, "address_id").equals(addressId);
            address.addProperty("isdefault", text(address, "address_id").equals(addressId) ? "1" : "0");
        }
        if (!found) {
            throw new Refusal(NO_RECORDS, "No such address");
        }
        return success("Your default address has been saved", rows(row("result", "Your default address has been saved")));
    }

    // ------------------------------------------------------------------ tests

    private List<Attempt> attempts(User user, String testId) {
        List<Attempt> attempts = new ArrayList<>();
        for (Attempt attempt : user.attempts) {
            if (attempt.testId.equals(testId)) {
                attempts.add(attempt);
            }
        }
        return attempts;
    }

    /** The questions, with no answers, while attempts are left; none once they are used up. */
    private JsonObject testQuestions(User user, JsonObject test) {
        JsonArray questions = new JsonArray(), attempts = new JsonArray();
        for (Attempt attempt : attempts(user, text(test, "test_id"))) {
            attempts.add(row("attempt_id", attempt.id, "test_date", attempt.date.toString()));
        }
        if (attempts.size() < test.get("attempts_allowed").getAsInt()) {
            for (JsonElement element : test.getAsJsonArray("questions")) {
                JsonObject question = element.getAsJsonObject().deepCopy();
                question.remove("correct");
                questions.add(question);
            }
        }
        JsonObject details = new JsonObject();
        details.add("questions", questions);
        details.add("testAttempts", attempts);
        return success("", details);
    }

    private JsonObject submitTest(User user, JsonObject test, Map<String, String> request) {
        Attempt attempt = new Attempt();
        attempt.id = String.valueOf(nextId++);
        attempt.testId = text(test, "test_id");
        if (attempts(user, attempt.testId).size() >= test.get("attempts_allowed").getAsInt()) {
            throw new Refusal(REFUSED, "You have used every attempt of this test");
        }
        for (JsonElement element : gson.fromJson(request.get("testResult"), JsonArray.class)) {
            JsonObject answer = element.getAsJsonObject();
            if (attempt.options.put(text(answer, "question_id"), text(answer, "option")) != null) {
                throw new Refusal(REFUSED, "A question is answered twice");
            }
            attempt.answers.put(text(answer, "question_id"), text(answer, "answer"));
        }
        user.attempts.add(attempt);
        return success("Your test has been submitted", results(test, attempt));
    }

    private JsonObject solution(User user, String attemptId) {
        for (Attempt attempt : user.attempts) {
            if (attempt.id.equals(attemptId)) {
                return success("", results(find("tests", "test_id", attempt.testId), attempt));
            }
        }
        throw new Refusal(NO_RECORDS, "No such attempt");
    }

    /** One row per question: the given answer (left out when unanswered), the correct option's text, and "1" when the options agree. */
    private static JsonArray results(JsonObject test, Attempt attempt) {
        JsonArray rows = new JsonArray();
        for (JsonElement element : test.getAsJsonArray("questions")) {
            JsonObject question = element.getAsJsonObject();
            String given = attempt.options.getOrDefault(text(question, "question_id"), "");
            String correct = text(question, "correct");
            JsonObject row = row("test_id", attempt.testId, "attempt_id", attempt.id, "test_date", attempt.date.toString(),
                    "answer", optionText(question, correct), "answer_count", given.equals(correct) ? "1" : "0");
            if (!given.isEmpty()) {
                row.addProperty("answer_given", attempt.answers.get(text(question, "question_id")));
            }
            for (String key : new String[]{"question_id", "question", "option1", "option2", "option3", "option4", "option5"}) {
                row.add(key, question.get(key));
            }
            rows.add(row);
        }
        return rows;
    }

    /** "option0" is the first option, held under "option1". */
    private static String optionText(JsonObject question, String option) {
        return text(question, "option" + (Integer.parseInt(option.substring("option".length())) + 1));
    }

    // ------------------------------------------------------------------ plain HTTP: pincodes, media and pages

    String pincode(String pin) {
        JsonObject post = data.getAsJsonObject("pincodes").getAsJsonObject(pin);
        JsonObject reply = new JsonObject();
        reply.addProperty("Status", post == null ? "Error" : "Success");
        reply.add("PostOffice", post == null ? new JsonArray() : rows(post));
        return reply.toString();
    }

    public static final class Page {
        public final int code;
        public final String type;
        public final Object body;

        Page(int code, String type, Object body) {
            this.code = code;
            this.type = type;
            this.body = body;
        }
    }

    public synchronized Page page(String path, Map<String, String> query) {
        try {
            if (path.equals("/videos/key.aspx")) {
                return key(query);
            }
            if (path.startsWith("/videos/")) {
                return playlist(path.substring("/videos/".length()));
            }
            if (path.equals("/paymentConfirm.aspx")) {
                return html("<h3>Payment not completed</h3><p>The payment for order ORD" + query.get("sub_id")
                        + " was not completed. Your order stays pending.</p>");
            }
            if (path.equals("/web/showdetails.aspx") && "Test".equals(query.get("Type"))) {
                return testsPage(query);
            }
            Set<String> mediaFiles = new LinkedHashSet<>();
            mediaFiles(data, mediaFiles);
            if (mediaFiles.contains(path)) {
                String type = URLConnection.guessContentTypeFromName(path);
                return new Page(200, type == null ? "application/octet-stream" : type, "File " + path.substring(path.lastIndexOf('/') + 1));
            }
            JsonElement page = data.getAsJsonObject("pages").get(query.containsKey("id") ? path + "?id=" + query.get("id") : path);
            if (page != null) {
                return html(page.getAsString());
            }
        } catch (Refusal refusal) {
            return new Page(403, "text/plain", refusal.getMessage());
        }
        return new Page(404, "text/plain", "no such page: " + path);
    }

    /** The media host's files that the data names: full media URLs and each video's notes under /notes/. */
    private static void mediaFiles(JsonElement element, Set<String> paths) {
        if (element.isJsonObject()) {
            for (Map.Entry<String, JsonElement> entry : element.getAsJsonObject().entrySet()) {
                if (entry.getKey().equals("notes_file")) {
                    paths.add("/notes/" + entry.getValue().getAsString());
                } else {
                    mediaFiles(entry.getValue(), paths);
                }
            }
        } else if (element.isJsonArray()) {
            for (JsonElement item : element.getAsJsonArray()) {
                mediaFiles(item, paths);
            }
        } else if (element.isJsonPrimitive() && element.getAsString().startsWith("https://media.example/")) {
            paths.add(element.getAsString().substring("https://media.example".length()));
        }
    }

    private static Page html(String body) {
        return new Page(200, "text/html; charset=utf-8", "<html><body>" + body + "</body></html>");
    }

    /** The tests of the course that the user may take, each started through the app's bridge. */
    private Page testsPage(Map<String, String> query) {
        Map<String, String> request = new HashMap<>();
        request.put("reg_id", query.get("reg_id"));
        request.put("imei_no", query.get("imei_no"));
        User user = user(request);
        StringBuilder page = new StringBuilder("<h3>Tests</h3>");
        for (JsonElement element : data.getAsJsonArray("tests")) {
            JsonObject test = element.getAsJsonObject();
            String courseId = query.getOrDefault("Course_Id", "");
            if ((courseId.isEmpty() || courseId.equals(text(test, "course_id"))) && subscribed(user, course(text(test, "course_id")))) {
                page.append(String.format("<p><a href=\"#\" onclick=\"Android.openActivity('%s', '%s', '%s')\">%s</a></p>",
                        text(test, "test_id"), text(test, "test_name"), text(test, "instructions"), text(test, "test_name")));
            }
        }
        return html(page.toString());
    }

    /** An HLS playlist of ten-second segments whose key is fetched from key.aspx. */
    private Page playlist(String fileName) {
        JsonObject video = find("videos", "file_name", fileName);
        StringBuilder playlist = new StringBuilder("#EXTM3U\n#EXT-X-VERSION:3\n#EXT-X-TARGETDURATION:10\n"
                + "#EXT-X-KEY:METHOD=AES-128,URI=\"key.aspx\"\n");
        for (int second = 0, i = 0; second < video.get("seconds").getAsInt(); second += 10, i++) {
            playlist.append("#EXTINF:10.0,\n").append(text(video, "video_id")).append('-').append(i).append(".ts\n");
        }
        return new Page(200, "application/vnd.apple.mpegurl", playlist.append("#EXT-X-ENDLIST\n").toString());
    }

    /** The key of a video, for the session that GetVideoDetails issued to that user and video. */
    private Page key(Map<String, String> query) {
        Session session = sessions.get(EncryptDecrypt.aesDec_CBC(String.valueOf(query.get("sessionId"))));
        String userId = EncryptDecrypt.aesDec_CBC(String.valueOf(query.get("userId")));
        String videoId = EncryptDecrypt.aesDec_CBC(String.valueOf(query.get("vid")));
        if (session == null || !session.userId.equals(userId) || !session.videoId.equals(videoId)
                || !viewAllowed(users.get(userId), find("videos", "video_id", videoId)).equals("1")) {
            return new Page(403, "text/plain", "no session for this video");
        }
        byte[] key = new byte[16];
        new java.util.Random(videoId.hashCode()).nextBytes(key);
        return new Page(200, "application/octet-stream", key);
    }
}
