/*
 * Shows a vertical list of videos fetched from the server for the course stored on the device.
 * onCreateView inflates the layout and calls init. init reads the user id from shared preferences
 * and sets up the RecyclerView. If a network is available, it then calls getSubjectWiseVideo,
 * which shows a progress dialog and sends an encrypted request through APIClient with this
 * fragment as the delegate. onGotResponse later turns the reply into VideoData items and attaches
 * a new AdapterVideoList. onPause releases the player that AdapterVideoList holds in a static
 * field.
 */
package com.app.spardhamantraacademy.Fragments;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.app.spardhamantraacademy.Adapter.AdapterVideoList;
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

public class FragmentVideoList extends Fragment implements CommunicationWorkerDelegate {




    RecyclerView recyclerView;
    AdapterVideoList adapter;
    Utils utils;
    SharedPreferencesUtility prefs;
    Bundle arguments;
    String subjectName;
    String userId;
    ProgressDialogue progressDialog;
    public long bLastClickTime = 0;
    /**
     * Recreated empty by each getSubjectWiseVideo call and filled in onGotResponse; if a reply
     * were handled before any request, the add call would throw and the catch block would show the
     * generic error.
     */
    ArrayList<VideoData> videoList;

    /**
     * Must run before any request, because it creates progressDialog, utils and prefs, which
     * getSubjectWiseVideo and onGotResponse both use; a missing stored user id becomes an empty
     * string rather than null.
     */
    private void init(View view) {

        progressDialog = new ProgressDialogue();
        progressDialog.onCreateDialog(getActivity());
        utils = new Utils(getActivity());
        prefs = new SharedPreferencesUtility(getActivity());

        userId = prefs.getString("key_user_id", "");

        // getArguments is null when no arguments were set, and subjectName then stays null; with
        // arguments but no such key it becomes an empty string.
        arguments = getArguments();

        if (arguments != null) {
            subjectName = arguments.getString("key_subject_name", "");
        }

        recyclerView = view.findViewById(R.id.recycler_view_video);
        recyclerView.setHasFixedSize(true);
        // Keeps up to 20 off-screen item views bound before they go to the shared recycled pool.
        recyclerView.setItemViewCacheSize(20);
        recyclerView.setDrawingCacheEnabled(true);
        recyclerView.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));


        // Without a network the request is never sent, so the list stays empty and only the error
        // dialog appears.
        if (Utils.isNetworkAvailable(getActivity())) {
            getSubjectWiseVideo();
        } else
            utils.showErrorDialog(getResources().getString(R.string.error_network));

    }



    /**
     * Function to load the video list course wise
     */
    public void getSubjectWiseVideo() {
        // Dismissed as the first step of onGotResponse for this path, before the result flag or
        // status is checked.
        progressDialog.show();
        HashMap<String, String> body = new HashMap<>();
        // Each value is encrypted on its own, and missing preferences are encrypted as empty
        // strings rather than left out.
        body.put("reg_id", EncryptDecrypt.aesEnc_CBC(userId));
        body.put("imei_no", EncryptDecrypt.aesEnc_CBC(prefs.getString("imei_no", "")));
        body.put("course_id", EncryptDecrypt.aesEnc_CBC(prefs.getString("course_id", "")));

        // Cleared before each request, so a repeated call doesn't append to the items from an
        // earlier reply.
        videoList = new ArrayList<>();
        System.out.println("I/P GetAllVideosBySubject=" + new Gson().toJson(body));
        // The path string must match the one compared in onGotResponse, or the reply is ignored
        // and the dialog stays open.
        new APIClient(body, "Subject/GetAllVideosBySubject", this, getContext());
    }


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        // Inflate the layout for this fragment
        View v = inflater.inflate(R.layout.fragment_video_list, container, false);
        init(v);
        return v;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }


    @Override
    public void onGotResponse(boolean result, String methodName, JSONObject jsonResponse) {



        // Replies for any other method name fall through with no effect.
        if (methodName.equalsIgnoreCase("Subject/GetAllVideosBySubject")) {

            try {
                progressDialog.dismiss();
                System.out.println("O/P "+methodName+" ="+jsonResponse);


                if (result) {

                    // On a "Success" status, compared ignoring case, Gson converts each element of
                    // data into VideoData by matching JSON keys to field names. A fresh adapter
                    // then replaces any earlier one. An empty data array gives an empty list.
                    if (jsonResponse.getString("Status").equalsIgnoreCase("Success")) {
                        JSONArray jsonArray = jsonResponse.getJSONArray("data");
                        for (int i = 0; i < jsonArray.length(); i++) {
                            VideoData videoData = new Gson().fromJson(jsonArray.getJSONObject(i).toString(), VideoData.class);
                            videoList.add(videoData);

                        }
                        adapter = new AdapterVideoList(videoList, getActivity());
                        recyclerView.setAdapter(adapter);


                    } else {
                        // A "fail" reply carries its message in the result key of the first data
                        // element; an empty or missing data array throws here and ends in the
                        // catch block.
                        if (jsonResponse.getString("Status").equalsIgnoreCase("fail")) {
                            JSONArray jsonArray = jsonResponse.getJSONArray("data");
                            JSONObject jsonObject = jsonArray.getJSONObject(0);

                            // The login-on-other-device code and the deactivated-user code both
                            // show the message and move to login; any other error code only shows
                            // the message.
                            if (jsonResponse.getString("ErrorCode").equalsIgnoreCase(Constant.ERROR_LOGIN_OTHER_DEVICE))
                            {
                                utils.showErrorDialogMoveToLogin(jsonObject.getString("result"),getActivity());

                            }

                            else if (jsonResponse.getString("ErrorCode").equalsIgnoreCase(Constant.ERROR_DEACTIVATE_USER)) {
                                utils.showErrorDialogMoveToLogin(jsonObject.getString("result"),getActivity());


                            }

                            else {
                            utils.showErrorDialog(jsonObject.getString("result"));
                            }

                        } else {
                            // Any status other than Success or fail ends here with the generic
                            // message.
                            utils.showErrorDialog(getResources().getString(R.string.error_something_went));
                        }

                    }

                } else {
                    utils.showErrorDialog(getResources().getString(R.string.error_something_went));
                }

            } catch (Exception e) {
                // Any missing key, wrong JSON type or other exception in the handling above shows
                // the generic error instead of crashing.
                utils.showErrorDialog(getResources().getString(R.string.error_something_went));
            }

        }

    }

    @Override
    public void onPause() {
        super.onPause();

        // The null check skips pauses where no video was played, and the reset to null means a
        // later pause won't release the same player again.
        if (AdapterVideoList.player != null) {
            AdapterVideoList.player.release();
            AdapterVideoList.player = null;
        }
    }


}
