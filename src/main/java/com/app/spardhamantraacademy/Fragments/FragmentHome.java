/*
 * Builds the home screen: three horizontal lists (courses, free videos, extra features), an
 * auto-scrolling image slider, and taps that open other screens. onCreateView runs init, which
 * wires the views and click handlers. init then calls getContent, which sends two server requests
 * whose replies both come back through onGotResponse, told apart by endpoint name. The courses
 * reply fills rvCourse. The free-videos reply fills rvFreeVideos, dismisses the shared progress
 * dialog and supplies the slider URLs that CustomPagerAdapter reads from sliderImages. All click
 * handlers share bLastClickTime to drop quick repeat taps.
 */
package com.app.spardhamantraacademy.Fragments;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.trinea.android.view.autoscrollviewpager.AutoScrollViewPager;

import com.app.spardhamantraacademy.Adapter.AdapterCoursesHome;
import com.app.spardhamantraacademy.Adapter.AdapterHomeAdditionalFeatures;
import com.app.spardhamantraacademy.Adapter.AdapterRecentVideosList;
import com.app.spardhamantraacademy.Adapter.AdapterTopics;
import com.app.spardhamantraacademy.Model.Course;
import com.app.spardhamantraacademy.Model.HomeAdditionalFeature;
import com.app.spardhamantraacademy.Model.VideoData;
import com.app.spardhamantraacademy.R;
import com.app.spardhamantraacademy.activities.ActivityCoursesList;
import com.app.spardhamantraacademy.activities.ActivityMiscellaneous;
import com.app.spardhamantraacademy.activities.CourseActivity;
import com.app.spardhamantraacademy.activities.ExamsActivity;
import com.app.spardhamantraacademy.activities.NavigationDrawerActivity;
import com.app.spardhamantraacademy.activities.SearchActivity;
import com.app.spardhamantraacademy.networking.APIClient;
import com.app.spardhamantraacademy.networking.CommunicationWorkerDelegate;
import com.app.spardhamantraacademy.utilities.Constant;
import com.app.spardhamantraacademy.utilities.EncryptDecrypt;
import com.app.spardhamantraacademy.utilities.ProgressDialogue;
import com.app.spardhamantraacademy.utilities.SharedPreferencesUtility;
import com.app.spardhamantraacademy.utilities.Utils;
import com.google.firebase.messaging.FirebaseMessaging;
import com.google.gson.Gson;
import com.squareup.picasso.Picasso;
import com.viewpagerindicator.CirclePageIndicator;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Serves as the network delegate for its own two requests, as the course-type callback for
 * AdapterTopics and as the feature-selection callback for the features row; each callback either
 * replaces this fragment or starts another activity.
 */
public class FragmentHome extends Fragment implements CommunicationWorkerDelegate, AdapterTopics.CourseType, AdapterHomeAdditionalFeatures.SelectFeature {
    public static RecyclerView rvCourse;
    /**
     * Time of the last accepted tap, from SystemClock.elapsedRealtime; all four click handlers
     * share it, so an accepted tap on one can block a following tap on another within that
     * handler's window.
     */
    public long bLastClickTime = 0;
    public RecyclerView rvFreeVideos;
    RecyclerView miscellaneousList;
    AdapterCoursesHome coursesAdapter;
    AdapterRecentVideosList recentVideosAdapter;
    ArrayList<Course> courses, courseList;
    ArrayList<VideoData> videos;
    SharedPreferencesUtility preferences;
    RelativeLayout searchLayout;
    RelativeLayout contentLayout;
    AutoScrollViewPager pager;
    CirclePageIndicator pageIndicator;
    View separatorView;
    RelativeLayout examLayout;
    /**
     * Slider image URLs; replaced by an array sized to the server's list when the free-videos
     * reply arrives, and read by CustomPagerAdapter for both the page count and each page's image.
     */
    String[] sliderImages = new String[3];
    TextView courseText;
    TextView videosText;
    String userId;
    ProgressDialogue progressDialogue;
    Gson gson;
    TextView searchText;
    Utils utils;

    public FragmentHome() {
    }

    @RequiresApi (api = Build.VERSION_CODES.N)
    private void init(View view) {
        // The dialog is built once here, before getCourseImages or getAllFreeVideos can call
        // show() on it.
        progressDialogue = new ProgressDialogue();
        progressDialogue.onCreateDialog(getActivity());
        courseList = new ArrayList<>();
        preferences = new SharedPreferencesUtility(getContext());
        miscellaneousList = view.findViewById(R.id.rvMiscellaneous);
        miscellaneousList.setHasFixedSize(true);
        miscellaneousList.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
        // The stored user id is read once here; both requests send it, encrypted, as reg_id.
        userId = preferences.getString("key_user_id", "");
        courseText = view.findViewById(R.id.txt_course);
        videosText = view.findViewById(R.id.tvVideos);
        examLayout = view.findViewById(R.id.llExam);
        contentLayout = view.findViewById(R.id.layout_conetnt);
        searchLayout = view.findViewById(R.id.layout_serach);
        rvCourse = view.findViewById(R.id.rvCourse);
        // All three lists scroll horizontally, and setHasFixedSize tells RecyclerView that item
        // changes do not resize the list view itself.
        rvCourse.setHasFixedSize(true);
        rvCourse.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
        rvFreeVideos = view.findViewById(R.id.rvFreeVideos);
        rvFreeVideos.setHasFixedSize(true);
        rvFreeVideos.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
        separatorView = view.findViewById(R.id.view_sperator2);
        pageIndicator = view.findViewById(R.id.indicator);
        pager = view.findViewById(R.id.pager);
        searchText = view.findViewById(R.id.edt_search);
        examLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This handler ignores a tap within 100 ms of the last accepted one, while the
                // other three use 1000 ms. For example, after a search tap accepted at 5000 ms, an
                // exam tap at 5600 ms goes through (600 is not below 100), but a course tap at
                // 5600 ms is dropped (600 is below 1000).
                if (SystemClock.elapsedRealtime() - bLastClickTime < 100)
                    return;
                bLastClickTime = SystemClock.elapsedRealtime();
                Intent intent = new Intent(getContext(), ExamsActivity.class);
                startActivity(intent);
            }
        });
        searchText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (SystemClock.elapsedRealtime() - bLastClickTime < 1000)
                    return;
                bLastClickTime = SystemClock.elapsedRealtime();
                startActivity(new Intent(getContext(), SearchActivity.class));
            }
        });
        courseText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    if (SystemClock.elapsedRealtime() - bLastClickTime < 1000)
                        return;
                    bLastClickTime = SystemClock.elapsedRealtime();
                    // Opens the course list with key_from set to course, the same tag the courses
                    // adapter is built with in onGotResponse.
                    startActivity(new Intent(getContext(), ActivityCoursesList.class).putExtra("key_from", "course"));
                } catch (Exception e) {
                    // If starting the activity throws, the generic error dialog is shown instead.
                    utils.showErrorDialog(getString(R.string.error_something_went));

                }
            }
        });

        videosText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    if (SystemClock.elapsedRealtime() - bLastClickTime < 1000)
                        return;
                    bLastClickTime = SystemClock.elapsedRealtime();
                    // Opens CourseActivity with key_from set to feature, matching the tag given to
                    // the free-videos adapter.
                    startActivity(new Intent(getContext(), CourseActivity.class).putExtra("key_from", "feature"));
                } catch (Exception e) {
                    utils.showErrorDialog(getString(R.string.error_something_went));

                }
            }
        });
        // Must come before getContent(), which uses utils on its offline branch. The click
        // handlers above read utils only when tapped, which happens after this line.
        utils = new Utils(getContext());
        getContent();

        // Subscribes the device to the messaging topic "all"; this runs again each time the view
        // is created.
        FirebaseMessaging.getInstance().subscribeToTopic("all");

    }

    /**
     * Starts the slider after the slider URLs arrive. It turns every 2500 ms, and the indicator
     * draws one dot for each image.
     */
    private void walkthroughImage() {
        CustomPagerAdapter mCustomPagerAdapter = new CustomPagerAdapter(getContext());
        pager.setInterval(2500);
        pager.startAutoScroll();
        pager.setDirection(AutoScrollViewPager.RIGHT);
        pager.setAdapter(mCustomPagerAdapter);

        pageIndicator.setCentered(true);
        // The indicator is attached after setAdapter because it reads the pager's adapter to count
        // its dots.
        pageIndicator.setViewPager(pager);
        pageIndicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {

            }

            @Override
            public void onPageSelected(int i) {

            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });

    }

    /**
     * Only when the device is online is the content area made visible and are both requests sent;
     * offline, a single network error dialog appears and the lists stay without adapters.
     */
    private void getContent() {
        if (Utils.isNetworkAvailable(getContext())) {
            contentLayout.setVisibility(View.VISIBLE);
            getCourseImages();
            getAllFreeVideos();
        } else {
            utils.showErrorDialog(getResources().getString(R.string.error_network));
        }
    }

    public void getAllFreeVideos() {
        if (Utils.isNetworkAvailable(getContext())) {
            // getCourseImages shows this same dialog; in onGotResponse only the free-videos reply
            // dismisses it.
            progressDialogue.show();
            HashMap<String, String> elements = new HashMap<String, String>();
            // Both fields pass through EncryptDecrypt.aesEnc_CBC before sending. Creating the
            // APIClient with this fragment as delegate is the only call made; the reply reaches
            // onGotResponse with APItype equal to the endpoint string given here.
            elements.put("reg_id", EncryptDecrypt.aesEnc_CBC(userId));
            elements.put("imei_no", EncryptDecrypt.aesEnc_CBC(preferences.getString("imei_no", "")));
            System.out.println("I/P GetAllFreeVideos=" + new Gson().toJson(elements));
            new APIClient(elements, "Subject/GetAllFreeVideos", FragmentHome.this, getActivity());
        } else {
            utils.showErrorDialog(getResources().getString(R.string.error_network));
        }
    }

    /**
     * Sends the same encrypted reg_id and imei_no pair as getAllFreeVideos, to the courses
     * endpoint.
     */
    public void getCourseImages() {
        if (Utils.isNetworkAvailable(getContext())) {
            progressDialogue.show();
            HashMap<String, String> elements = new HashMap<String, String>();
            elements.put("reg_id", EncryptDecrypt.aesEnc_CBC(userId));
            elements.put("imei_no", EncryptDecrypt.aesEnc_CBC(preferences.getString("imei_no", "")));
            System.out.println("I/P GetAllCourses=" + new Gson().toJson(elements));
            new APIClient(elements, "Courses/GetAllCourses", FragmentHome.this, getActivity());
        } else {
            utils.showErrorDialog(getResources().getString(R.string.error_network));
        }
    }

    @Override
    public void onCourseTypeClick() {
        // Marks the activity as no longer on the home screen before the subscribe screen replaces
        // this fragment in content_frame.
        NavigationDrawerActivity.isHome = false;
        FragmentSubscribeNow fragmentSubscribeNow = new FragmentSubscribeNow();
        FragmentManager fragmentManager = getFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.replace(R.id.content_frame, fragmentSubscribeNow);
        // Putting the transaction on the back stack lets Back return to this home fragment; the
        // drawer's second menu item is checked to match the new screen.
        fragmentTransaction.addToBackStack("my_fragment");
        NavigationDrawerActivity.navigationView.getMenu().getItem(1).setChecked(true);
        fragmentTransaction.commit();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // Clears all items from the menu so this screen shows no menu entries whenever this
        // callback runs.
        menu.clear();
    }

    @Nullable
    @RequiresApi (api = Build.VERSION_CODES.N)
    @Override
    public View onCreateView(final LayoutInflater inflater, @Nullable final ViewGroup container, @Nullable final Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.fragment_home, container, false);
        setHasOptionsMenu(false);
        gson = new Gson();
        // init must run before setupAdditionalFeatures, because init looks up miscellaneousList
        // and gives it a layout manager, and setupAdditionalFeatures then gives it its adapter.
        init(view);
        setupAdditionalFeatures();
        return view;
    }

    @Override
    public void onFeatureSelected(int featureId) {

        Intent intent;
        // Feature ids come from setupAdditionalFeatures, where each id equals its list index: 0, 1
        // and 2 open ActivityMiscellaneous for current affairs, downloads and interviews, and any
        // other id returns without starting anything.
        switch (featureId) {
            case 0:
                intent = new Intent(getContext(), ActivityMiscellaneous.class).putExtra("CalledFrom", "current_affairs");

                break;

            case 1:
                intent = new Intent(getContext(), ActivityMiscellaneous.class).putExtra("CalledFrom", "downloads");

                break;

            case 2:
                intent = new Intent(getContext(), ActivityMiscellaneous.class).putExtra("CalledFrom", "interviews");

                break;

            default:

                return;
        }
        // Every feature screen gets the same extras: course id 0, free payment type and the
        // global_content marker.
        startActivity(intent.putExtra("course_id", "0").putExtra("Paymenttype", "free").putExtra("global_content", "global_content"));
    }

    @RequiresApi (api = Build.VERSION_CODES.N)
    @Override
    public void onGotResponse(boolean success, String APItype, JSONObject jsonObject) {
        // Replies are told apart by endpoint name, compared ignoring case.
        if (APItype.equalsIgnoreCase("Courses/GetAllCourses")) {
            try {
                System.out.println("O/P " + APItype + " =" + jsonObject);
                courses = new ArrayList<>();
                // Status must equal Success exactly, while the fail check ignores case; any other
                // Status leaves rvCourse with its old adapter and shows no dialog.
                if (jsonObject.getString("Status").equals("Success")) {
                    JSONArray jsonArray = jsonObject.getJSONArray("data");
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject innerObject = jsonArray.getJSONObject(i);
                        Course course = new Course();
                        course.setCourseId(innerObject.getString("course_id"));
                        course.setCourseTitle(innerObject.getString("course_name"));
                        course.setCourseDescription(innerObject.getString("course_desc"));
                        // Type is set to Course for every item, and the other fields are copied
                        // key by key; a missing key throws into the catch below.
                        course.setType("Course");
                        course.setCourseLogo(innerObject.getString("loader"));
                        course.setStatus(innerObject.getString("status"));
                        course.setCourse_type(innerObject.getString("course_type"));
                        courses.add(course);
                    }

                    coursesAdapter = new AdapterCoursesHome(courses, "course", getContext());
                    rvCourse.setAdapter(coursesAdapter);
                } else if (jsonObject.getString("Status").equalsIgnoreCase("fail")) {

                    // On failure the message is read from the first element of data. The
                    // login-on-other-device and deactivated-user codes show it and send the user
                    // to login; any other code only shows it.
                    JSONObject jsonObjects = jsonObject.getJSONArray("data").getJSONObject(0);
                    if (jsonObject.getString("ErrorCode").equalsIgnoreCase(Constant.ERROR_LOGIN_OTHER_DEVICE)) {
                        utils.showErrorDialogMoveToLogin(jsonObjects.getString("result"), getActivity());
                    } else if (jsonObject.getString("ErrorCode").equalsIgnoreCase(Constant.ERROR_DEACTIVATE_USER)) {
                        utils.showErrorDialogMoveToLogin(jsonObjects.getString("result"), getActivity());
                    } else {
                        utils.showErrorDialog(jsonObjects.getString("result"));
                    }
                }
            } catch (Exception e) {
                // Any JSON parse error, missing key or adapter failure in this branch ends here
                // with the generic error dialog.
                utils.showErrorDialog(getString(R.string.error_something_went));
            }
        } else if (APItype.equalsIgnoreCase("Subject/GetAllFreeVideos")) {

            try {
                // Dismissed first, so the dialog closes on every free-videos reply, whatever its
                // outcome.
                progressDialogue.dismiss();
                System.out.println("O/P " + APItype + " =" + jsonObject);
                // Unlike the courses branch, this one checks the success flag, and it shows the
                // generic error for any Status other than Success or fail.
                if (success) {
                    if (jsonObject.getString("Status").equals("Success")) {
                        videos = new ArrayList<>();
                        JSONArray jsonArray = jsonObject.getJSONArray("data");
                        for (int i = 0; i < jsonArray.length(); i++) {
                            // Each item is a direct Gson mapping of the JSON object onto
                            // VideoData.
                            JSONObject innerObject = jsonArray.getJSONObject(i);
                            VideoData videoData = new Gson().fromJson(innerObject.toString(), VideoData.class);
                            videos.add(videoData);
                        }
                        // Each successful reply replaces the adapter with a new one over the fresh
                        // list.
                        recentVideosAdapter = new AdapterRecentVideosList(videos, "feature", getContext());
                        rvFreeVideos.setAdapter(recentVideosAdapter);

                        // Slider URLs come with the video reply, so the slider starts only after a
                        // successful video load; it has a page for each image sent.
                        JSONArray sliderArray = jsonObject.getJSONArray("SliderImages");
                        // For example, a reply with two SliderImages entries gives a two-element
                        // array, so the adapter built in walkthroughImage reports two pages.
                        sliderImages = new String[sliderArray.length()];
                        for (int i = 0; i < sliderArray.length(); i++) {
                            sliderImages[i] = sliderArray.getJSONObject(i).getString("SliderImage");

                        }
                        walkthroughImage();


                    } else if (jsonObject.getString("Status").equalsIgnoreCase("fail")) {

                        JSONObject jsonObjects = jsonObject.getJSONArray("data").getJSONObject(0);
                        if (jsonObject.getString("ErrorCode").equalsIgnoreCase(Constant.ERROR_LOGIN_OTHER_DEVICE)) {
                            utils.showErrorDialogMoveToLogin(jsonObjects.getString("result"), getActivity());
                        } else if (jsonObject.getString("ErrorCode").equalsIgnoreCase(Constant.ERROR_DEACTIVATE_USER)) {
                            utils.showErrorDialogMoveToLogin(jsonObjects.getString("result"), getActivity());
                        } else {
                            utils.showErrorDialog(jsonObjects.getString("result"));
                        }
                    } else {
                        utils.showErrorDialog(getString(R.string.error_something_went));
                    }

                } else {
                    utils.showErrorDialog(getString(R.string.error_something_went));
                }
            } catch (Exception e) {
                utils.showErrorDialog(getString(R.string.error_something_went));

            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Sets the activity title to the app name each time the view is created.
        getActivity().setTitle(getString(R.string.app_name));
    }

    /**
     * Builds slider pages on demand from sliderImages. It reads the outer field each time it is
     * called, so it is created only after that array has been filled.
     */
    class CustomPagerAdapter extends PagerAdapter {
        Context context;
        LayoutInflater inflater;

        public CustomPagerAdapter(Context context) {
            this.context = context;
            inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public int getCount() {
            return sliderImages.length;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // The cast means the root view of pager_item must be a LinearLayout; destroyItem makes
            // the same cast.
            return view == ((LinearLayout) object);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            View itemView = inflater.inflate(R.layout.pager_item, container, false);

            ImageView imageView = itemView.findViewById(R.id.imageView);
            // Picasso shows the profile drawable until the image at this URL loads, and the view
            // is stretched to fill its bounds.
            Picasso.with(context).load(sliderImages[position]).placeholder(R.drawable.profile).into(imageView);
            imageView.setScaleType(ImageView.ScaleType.FIT_XY);

            // The page is added to the container here, and the same view is returned as the key
            // that isViewFromObject compares against.
            container.addView(itemView);

            return itemView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((LinearLayout) object);
        }
    }

    /**
     * Builds the features row; each item's id equals its index, which is the value
     * onFeatureSelected switches on.
     */
    void setupAdditionalFeatures() {
        String[] features = {"Current Affairs", "Downloads", "Interviews","Syllabus"};
        // features holds four names but featureDrawables only three entries, so a loop bound of 3
        // keeps both lookups in range.
        int[] featureDrawables = {R.drawable.current_affair_cion, R.drawable.download_icon, R.drawable.current_affair_cion};
        ArrayList<HomeAdditionalFeature> featureList = new ArrayList<HomeAdditionalFeature>();
        // only the first three features are shown
        for (int i = 0; i < 3; i++) {
            HomeAdditionalFeature homeAdditionalFeature = new HomeAdditionalFeature();
            homeAdditionalFeature.setId(i);
            homeAdditionalFeature.setName(features[i]);
            homeAdditionalFeature.setDrawables(featureDrawables[i]);
            featureList.add(homeAdditionalFeature);
        }
        AdapterHomeAdditionalFeatures adapterHomeAdditionalFeatures = new AdapterHomeAdditionalFeatures(featureList, getContext());
        // Registering this fragment is what routes a tap on a feature to onFeatureSelected.
        adapterHomeAdditionalFeatures.setSelectFeature(FragmentHome.this);
        miscellaneousList.setAdapter(adapterHomeAdditionalFeatures);

    }
}
