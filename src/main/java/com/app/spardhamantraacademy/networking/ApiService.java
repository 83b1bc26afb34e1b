/*
 * Lists the server hosts, URL fragments and endpoint paths the app uses, and declares the three
 * Retrofit calls. APIClient.createService appends endpoint strings such as User/SignUp to the api
 * base URL, and callWebService then posts to that URL through its "./" path. The pincode call uses
 * an absolute path on the separate plain-HTTP pincode host. The image, video and page constants
 * are relative fragments with no host.
 */
package com.app.spardhamantraacademy.networking;

import java.util.Map;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Path;

public interface ApiService {

    /**
     * APIClient's hostname verifier compares against this ignoring case and rejects connections to
     * any other name.
     */
    String HOST_NAME = "portal.example";

    /**
     * Matches the prefix createService puts before each endpoint path.
     */
    String BASE_URL_HTTPS = "https://portal.example/api/";
    String BASE_URL_PG = "https://payments.example/";
    String BASE_URL_FOR_HTML_PAGES = "https://portal.example/web/";

    /**
     * The same host that createServicePincode uses as its base URL.
     */
    String PIN_CODE = "http://postalpincode.in";

    // Url for different videos, img, logo etc

    String IMAGES_BANNERS = "banners/";
    /**
     * Holds the same value as IMAGES_BANNERS.
     */
    String IMAGES_BANNER = "banners/";
    String IMAGES_SPLASH = "splashscreen/";
    String IMAGES_COURSE = "courses/";
    String IMAGES_SUBJECTS = "subjects/";
    String IMAGE_BASE_URL = "uploadedimg/";
    String VIDEO_BASE_URL = "videos/";
    String VIDEO = "/videos/";
    String NOTES_BASE_URL = "notes/";
    /**
     * Ends with '?' so query parameters can be appended directly.
     */
    String PAYMENT_URL = "paymentConfirm.aspx?";
    String PAYMENT_URL_SUCCESS = "paymentSuccess.aspx";

    public static class PAYMENT_SUCCESS {

    }

    // Retrofit API

    String ASK_A_QUERY = "Query/submitQuery";
    /**
     * A full URL rather than a fragment; ReturnUrl is percent-encoded, with %2f standing for '/'.
     */
    String OnlineTest = "http://tests.example/LoginDetails.aspx?ReturnUrl=%2fdefault.aspx";
    /**
     * Each endpoint path is passed to APIClient as method, so it both picks the URL and tags the
     * delegate callback.
     */
    String UPDATE_FCM_ID = "User/UpdateFcmId";
    String GET_MY_PROFILE = "User/getMyProfile";
    String LOGOUT_FROM_APP = "User/LogOutFromPanel";
    String GET_ALL_FEATURES = "Videos/GetFeatureList";
    String GET_CITY_STATE = "getPincode";
    String GET_SPLASH_SCREEN_IMAGES = "User/GetSplashScreenImages";
    String VERIFY_OTP = "User/VerifyOtp";
    String VERIFY_OTP_LOGIN = "Login/VerifyLoginOtp";
    String Login_OTP = "Login/LoginOTP";
    String RESEND_OTP = "User/ResendVerficationPin";
    String RESEND_OTP_LOGIN = "Login/ResendLoginVerficationPin";
    String SIGN_UP = "User/SignUp";
    String GET_RECENT_VIDEO = "Videos/GetRecentVideos";
    String GET_ALL_VIDEO_BY_SUBJECT = "Subject/GetAllVideosBySubject";
    String ADD_VIDEO_TO_WATCH = "Videos/AddVideoToWatchList";
    String GET_HISTORY = "Videos/GetRecentWatchHistory";
    String GET_SEARCH_RESULT = "search/GetSearchResult";
    String GET_ALL_COURSE = "Courses/GetAllCourses";
    String GET_COURSECONTENTS = "Courses/GetCourseContents";
    String GET_COURSE_DETAILS = "Courses/GetCourseDetails";
    String SEARCH_COURSE = "search/GetCourseSearch";
    String GET_TESTIMONIALDETAIL = "Courses/GetTestimonialDetail";
    String GET_SUBSCRIPTION_PLAN = "Subscription/GetSubscriptionPlans";
    String CHECK_SUBSCRIPTION_STATUS = "Subscription/checkSubscriptionStatus";
    String ADD_SUBSCRIPTION = "Subscription/AddToSubscription";
    String GET_MY_SUBSCRIPTION_HISTORY = "Subscription/getMySubscriptionHistory";
    String CREATE_TEST = "Test/GetTestQuestions";
    String GET_SOLUTION = "Test/GetSolution";
    String SUBMIT_TEST = "Test/submitTest";
    String GET_MY_FAVORITE = "Favourite/myFavourites";
    String ADD_VIDEO_TO_FAV_LIST = "Favourite/addToFavourites";
    String REMOVE_VIDEO_TO_FAV_LIST = "Favourite/removeFromFavourites";
    String GET_VIDEO_DETAILS = "Videos/GetVideoDetails";
    String GET_ALL_SUBJECTS = "Courses/GetAllSubjectByCourses";
    String GET_SUBJECTS = "Subject/GetAllSubjects";
    String UPDATE_PROFILE_NAME = "User/updateMyProfileName";
    String GET_PAGE_CONTENT = "Content/GetPageContent";
    String ADD_ADDRESS = "User/addUpdateAddress";
    String ADD_DEFAULT_ADDRESS = "User/adddefaultAddress";
    String GET_BANNER_IMAGE = "User/getBannerImage";
    String GET_ALL_FREE_VIDEOS = "Subject/GetAllFreeVideos";
    String GET_ALL_NOTIFICATIONS = "Notification/GetNotifications";
    String CHECK_PG_STATUS = "Subscription/checkPGPaymentStatus";
    String CHECK_VERSION = "versioncheck/checkVersion";
    String SEND_EMAIL_INVOICE = "Subscription/SendEmailInvoice";

    // Web page URLs

    String ABOUT_US = "details.aspx?id=1";
    String FAQ = "faqs.aspx";
    String TERMS_AND_CONDITION = "details.aspx?id=2";
    String CURRENT_AFFAIRS = "ManageCurrentaffair.aspx?Type=CurrentAffair";
    String LATEST_NEWS = "ManageCurrentaffair.aspx?Type=LatestNews";
    String ASSIGNMENT = "showdetails.aspx?reg_id=364&imei_no=EB40D305-7B50-48E9-8F4D-6327CD36F357&Course_Id=9&Subject_Id=26&Type=Notes";
    String HANDOUTS = "showdetails.aspx?reg_id=364&imei_no=EB40D305-7B50-48E9-8F4D-6327CD36F357&Course_Id=9&Subject_Id=26&Type=Handout";
    String VIDEOS_BY_SUBJECTS = "admin/videos";

    /**
     * "./" resolves to the base URL itself, so the whole endpoint lives in the base URL, and the
     * map is sent as a JSON object body.
     */
    @POST("./")
    Call<Object> callWebService(@Body Map<String, String> params);

    @GET("/api/pincode/{pincode}/")
    Call<Object> getCityStates(@Path("pincode") String pinCode);

    /**
     * A plain GET to the base URL with no parameters.
     */
    @GET("./")
    Call<Object> callGetWebService();

}
