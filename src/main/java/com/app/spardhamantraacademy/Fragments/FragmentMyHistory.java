/*
 * Shows the user's recently watched videos as a paged vertical list. onCreateView sets up
 * preferences and Utils, then init binds the views, requests page 1 when a network is reported,
 * and adds a scroll listener that asks for the next page once the end of the list is visible. Each
 * reply arrives in onGotResponse, which starts videoList anew on page 1, appends on later pages
 * and rebinds the adapter. onActivityResult swaps in an edited video returned by another screen,
 * so pageNumber, videoList and hasMoreItems are state shared across these paths.
 */
package com.app.spardhamantraacademy.Fragments;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.app.spardhamantraacademy.Adapter.AdapterMyHistory;
import com.app.spardhamantraacademy.Model.VideoData;
import com.app.spardhamantraacademy.R;
import com.app.spardhamantraacademy.networking.APIClient;
import com.app.spardhamantraacademy.networking.CommunicationWorkerDelegate;
import com.app.spardhamantraacademy.utilities.Constant;
import com.app.spardhamantraacademy.utilities.EncryptDecrypt;
import com.app.spardhamantraacademy.utilities.ProgressDialogue;
import com.app.spardhamantraacademy.utilities.SharedPreferencesUtility;
import com.app.spardhamantraacademy.utilities.Utils;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * A simple {@link Fragment} subclass.
 */
public class FragmentMyHistory extends Fragment implements CommunicationWorkerDelegate {
    public long bLastClickTime = 0;
    RecyclerView recyclerView;
    SharedPreferencesUtility preferences;
    String userId;
    ProgressDialogue progressDialog;
    /**
     * pageNo is the string form of pageNumber that is sent to the server; the scroll listener
     * updates both together, and onGotResponse checks pageNumber to choose between a fresh list
     * and appending.
     */
    String pageNo = "1";
    TextView noRecordView;
    int pageNumber = 1;
    ArrayList<VideoData> videoList;
    AdapterMyHistory adapter;
    /**
     * Starts false, so scrolling fetches nothing until a page succeeds; the code here only ever
     * sets it to true after that.
     */
    boolean hasMoreItems = false;
    private boolean isWSCalled = false;
    Utils utils;

    public FragmentMyHistory() {

    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {

        super.onCreateOptionsMenu(menu, inflater);
        menu.clear();
    }

    @RequiresApi(api = Build.VERSION_CODES.M)
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        //      Inflate the layout for this fragment
        preferences = new SharedPreferencesUtility(getContext());
        userId = preferences.getString("key_user_id", "");
        // utils and preferences are created before init runs, since init may start a request or
        // show the network error dialog right away.
        utils = new Utils(getContext());
        setHasOptionsMenu(false);
        View view = inflater.inflate(R.layout.fragment_my_history, container, false);
        init(view);
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        getActivity().setTitle(getString(R.string.navigation_my_history));
    }

    public void getRecentVideo(String page) {

        // The dialog is rebuilt for each page request before being shown; onGotResponse dismisses
        // it.
        progressDialog.onCreateDialog(getActivity());
        progressDialog.show();

        HashMap<String, String> mObjPostApi = new HashMap<>();
        mObjPostApi.put("reg_id", EncryptDecrypt.aesEnc_CBC(preferences.getString("key_user_id", "")));
        mObjPostApi.put("imei_no", EncryptDecrypt.aesEnc_CBC(preferences.getString("imei_no", "")));
        // The page number is sent as an encrypted string, like the user id and IMEI, which are
        // read from preferences with empty-string defaults.
        mObjPostApi.put("pageNo", EncryptDecrypt.aesEnc_CBC(page));

        System.out.println("I/P GetRecentWatchHistory=" + new Gson().toJson(mObjPostApi));

        new APIClient(mObjPostApi, "Videos/GetRecentWatchHistory", this, getActivity());
    }

    @RequiresApi(api = Build.VERSION_CODES.M)
    public void init(View rootView) {
        // Must exist before getRecentVideo is called a few lines below.
        progressDialog = new ProgressDialogue();
        recyclerView = rootView.findViewById(R.id.recycler_view_recent_histroy);
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));
        noRecordView = rootView.findViewById(R.id.txt_no_record);
        if (Utils.isNetworkAvailable(getContext())) {
            getRecentVideo(pageNo);
        } else {
            utils.showErrorDialog(getResources().getString(R.string.error_network));
        }

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);


                int visibleItemCount = ((LinearLayoutManager) recyclerView.getLayoutManager()).getChildCount();
                int totalItemCount = ((LinearLayoutManager) recyclerView.getLayoutManager()).getItemCount();
                int pastVisiblesItems = ((LinearLayoutManager) recyclerView.getLayoutManager()).findFirstVisibleItemPosition();

                if (hasMoreItems) {
                    // The next page is requested when the visible range reaches the end, the first
                    // position is valid (not -1), and at least 4 items exist. For example, 3
                    // visible items starting at index 5 of 8 gives 8 >= 8, so page 2 is fetched.
                    // These counts come from the layout manager set on recyclerView.
                    if ((visibleItemCount + pastVisiblesItems) >= totalItemCount) {
                        if (pastVisiblesItems >= 0) {


                            if (totalItemCount >= 4) {
                                // pageNumber advances before the request, so onGotResponse sees a
                                // value above 1 and appends the new page instead of resetting the
                                // list.
                                pageNumber = pageNumber + 1;
                                pageNo = String.valueOf(pageNumber);
                                if (Utils.isNetworkAvailable(getContext())) {
                                    getRecentVideo(pageNo);
                                } else {
                                    utils.showErrorDialog(getResources().getString(R.string.error_network));
                                }
                            }
                        }
                    }
                }
            }

            @Override
            public void onScrolled(final RecyclerView recyclerView, final int dx, final int dy) {
                super.onScrolled(recyclerView, dx, dy);
            }

        });

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only results for request code 1 with RESULT_OK are handled; the returned extras must
        // hold the edited VideoData under key_video_obj.
        if ((requestCode == 1) && (resultCode == Activity.RESULT_OK)) {
            Bundle bundle = data.getExtras();
            // Edits go to videoList itself, so the next return starts from them. Every entry
            // with a matching v_id is replaced in place, at the same index.
            VideoData newData = (VideoData) bundle.getSerializable("key_video_obj");
            for (int i = 0; i < videoList.size(); i++) {
                if (videoList.get(i).getV_id().equalsIgnoreCase(newData.getV_id())) {
                    videoList.remove(i);
                    videoList.add(i, newData);
                }
            }

            // A new adapter over the updated list replaces the old one, instead of notifying the
            // existing adapter of the change.
            adapter = new AdapterMyHistory(videoList, getActivity());
            recyclerView.setAdapter(adapter);
        }
    }

    @Override
    public void onGotResponse(boolean result, String endPoint, JSONObject obj) {

        if (endPoint.equalsIgnoreCase("Videos/GetRecentWatchHistory")) {
            try {
                // Dismissed before parsing, so the dialog closes on every path, including the
                // catch below.
                progressDialog.dismiss();
                System.out.println("O/P " + endPoint + "=" + obj);
                if (result) {

                    // The first page starts videoList anew; a later page's items are appended.
                    if (pageNumber == 1) {
                        videoList = new ArrayList<>();
                    }
                    // Status must be exactly Success here, while the fail check below ignores
                    // case.
                    if (obj.getString("Status").equals("Success")) {

                        hasMoreItems = true;

                        JSONArray jsonArray = obj.getJSONArray("data");

                        // The adapter is rebuilt and set once per item, so the last pass shows the
                        // whole list. For example, page 2 with 3 items on top of 10 sets it three
                        // times and ends at 13 rows. An empty data array leaves the previous
                        // adapter in place.
                        for (int i = 0; i < jsonArray.length(); i++) {

                            JSONObject objData = jsonArray.getJSONObject(i);
                            VideoData data = new Gson().fromJson(objData.toString(), VideoData.class);
                            videoList.add(data);
                            adapter = new AdapterMyHistory(videoList, getActivity());
                            recyclerView.setAdapter(adapter);
                        }
                    } else {
                        if (obj.getString("Status").equalsIgnoreCase("fail")) {
                            // The message comes from the first data element; missing data or keys
                            // throw a JSON exception, which the final catch turns into the generic
                            // error dialog.
                            JSONObject errorData = obj.getJSONArray("data").getJSONObject(0);
                            // Login-on-another-device and deactivated-user codes send the user to
                            // login. The no-record code only reveals noRecordView and leaves the
                            // list as it was. Other codes show the server's message.
                            if (obj.getString("ErrorCode").equalsIgnoreCase(Constant.ERROR_LOGIN_OTHER_DEVICE))
                                utils.showErrorDialogMoveToLogin(errorData.getString("result"), getActivity());
                            else if (obj.getString("ErrorCode").equalsIgnoreCase(Constant.ERROR_DEACTIVATE_USER)) {
                                utils.showErrorDialogMoveToLogin(errorData.getString("result"), getActivity());
                            } else if (obj.getString("ErrorCode").equalsIgnoreCase(Constant.ERROR_NO_RECORD_FOUND)) {
                                noRecordView.setVisibility(View.VISIBLE);
                            } else {
                                String resultStr = errorData.getString("result");
                                utils.showErrorDialog(resultStr);
                            }
                        } else
                            utils.showErrorDialog(getString(R.string.error_something_went));
                    }
                } else
                    utils.showErrorDialog(getString(R.string.error_something_went));

            } catch (Exception e) {
                // Also catches a Gson failure on any single item; items added to videoList before
                // the failure stay there.
                utils.showErrorDialog(getString(R.string.error_something_went));
            }
        }
    }
}
