/*
 * Shows the signed-in user's favourite videos in a vertical list. onCreateView reads the stored
 * user id and, if the network is up, calls getAllFavList. That method shows a progress dialog and
 * posts the encrypted user id and device imei to the favourites endpoint. APIClient reports back
 * through onGotResponse, which dismisses the dialog and then either fills videoList from the JSON
 * "data" array, shows the no-record text, or opens an error or move-to-login dialog.
 * onActivityResult takes the VideoData returned under request code 1 and drops that video from the
 * list when it is no longer a favourite.
 */
package com.app.spardhamantraacademy.Fragments;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.app.spardhamantraacademy.Adapter.AdapterMyList;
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

public class FragmentMyList extends Fragment implements CommunicationWorkerDelegate {

    private boolean isWSCalled = false;
    Utils utils;
    String userId;
    SharedPreferencesUtility sharedPreferences;
    RecyclerView recyclerView;
    /**
     * Static, reassigned by every onCreateView; onGotResponse makes it visible when the server
     * reports no record found.
     */
    public static TextView txtNoRecord;
    AdapterMyList adapter;
    /**
     * Starts empty in onCreateView; each successful response appends to it, and onActivityResult
     * replaces it with its filtered copy.
     */
    ArrayList<VideoData> videoList;
    ProgressDialogue progressDialog;

    public FragmentMyList() {
        // Required empty public constructor
    }

    /**
     * Uses progressDialog, sharedPreferences and userId, so it must run after onCreateView has set
     * them; the reply arrives later in onGotResponse under the same endpoint string.
     */
    public void getAllFavList() {
        progressDialog.onCreateDialog(getActivity());
        progressDialog.show();
        //  calling WS for list

        HashMap<String, String> param = new HashMap<>();
        // Both values are encrypted with EncryptDecrypt.aesEnc_CBC before they are sent.
        param.put("reg_id", EncryptDecrypt.aesEnc_CBC(userId));
        param.put("imei_no", EncryptDecrypt.aesEnc_CBC(sharedPreferences.getString("imei_no", "")));
        // The APIClient is built only for its effect of sending the request; this fragment is its
        // delegate, and onGotResponse matches the reply by this endpoint name.
        new APIClient(param, "Favourite/myFavourites", this, getActivity());
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Check which request we're responding to
        if (requestCode == 1) {
            // Make sure the request was successful
            if (resultCode == Activity.RESULT_OK) {
                // The result intent must carry the VideoData under key_video_obj, which the loop
                // below compares by id.
                Bundle extras = data.getExtras();
                // Works on a shallow copy, which then becomes videoList, so a later return starts
                // without the unfavourited item. The VideoData objects are shared.
                ArrayList<VideoData> newList = (ArrayList<VideoData>) videoList.clone();

                VideoData videoData = (VideoData) extras.getSerializable("key_video_obj");
                // Matches ids ignoring case and removes a match only when the returned copy has
                // isfavourite "0". For example, with [A, B, C] and B returned with "0", newList
                // becomes [A, C]; if B comes back still favourited, it stays.
                for (int i = 0; i < newList.size(); i++) {
                    if (newList.get(i).getV_id().equalsIgnoreCase(videoData.getV_id())) {
                        if (videoData.getIsfavourite().equalsIgnoreCase("0")) {
                            newList.remove(i);
                        }
                    }
                }
                videoList = newList;
                // A new adapter is attached rather than the old one being notified, so the
                // RecyclerView redraws from newList.
                adapter = new AdapterMyList(newList, getActivity());
                recyclerView.setAdapter(adapter);
            }
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // Removes every item the host added, so this screen shows no options menu entries.
        menu.clear();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        // On, so onCreateOptionsMenu clears the host's menu items.
        setHasOptionsMenu(true);
        View view = inflater.inflate(R.layout.fragment_my_list, container, false);
        utils = new Utils(getContext());
        sharedPreferences = new SharedPreferencesUtility(getContext());
        // Falls back to an empty id when no user id is stored; that value is still encrypted and
        // sent.
        userId = sharedPreferences.getString("key_user_id", "");

        recyclerView = view.findViewById(R.id.recycler_view_fav);
        // The list size does not change the RecyclerView's own dimensions, so its layout can skip
        // re-measuring.
        recyclerView.setHasFixedSize(true);
        txtNoRecord = view.findViewById(R.id.txt_no_record);
        videoList = new ArrayList<>();


        recyclerView.setLayoutManager(new LinearLayoutManager(getContext(),
                LinearLayoutManager.VERTICAL, false));
        progressDialog = new ProgressDialogue();

        // With no network nothing is requested; the list stays empty and only the error dialog
        // appears.
        if (Utils.isNetworkAvailable(getContext())) {
            getAllFavList();
        } else {
            utils.showErrorDialog(getResources().getString(R.string.error_network));
        }
        return view;
    }

    @Override
    public void onGotResponse(boolean isSuccess, String apiName, JSONObject result) {


        // Other endpoint names are ignored, and the progress dialog stays up for them.
        if (apiName.equalsIgnoreCase("Favourite/myFavourites")) {
            try {
                // Dismissed first, so every outcome below, including a thrown JSON exception,
                // closes the dialog.
                progressDialog.dismiss();
                System.out.println("O/P " + apiName + "=" + result);

                if (isSuccess) {

                    if (result.getString("Status").equalsIgnoreCase("Success")) {
                        JSONArray jsonArray = result.getJSONArray("data");

                        // Each element is parsed by Gson into VideoData and appended. The adapter
                        // is rebuilt after each item, so after the loop it shows all parsed items;
                        // an empty array leaves the adapter unchanged.
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject innerData = jsonArray.getJSONObject(i);
                            Gson gson = new Gson();
                            VideoData videoData = gson.fromJson(innerData.toString(), VideoData.class);
                            videoList.add(videoData);
                            adapter = new AdapterMyList(videoList, getContext());
                            recyclerView.setAdapter(adapter);
                        }

                    } else if (result.getString("Status").equalsIgnoreCase("fail")) {
                        // The server's message for a failure is read from the "result" field of
                        // the first element of "data".
                        JSONArray resultArray = result.getJSONArray("data");
                        JSONObject data = resultArray.getJSONObject(0);
                        // Login on another device and a deactivated account both lead to the same
                        // dialog that moves the user to login.
                        if (result.getString("ErrorCode").equalsIgnoreCase(Constant.ERROR_LOGIN_OTHER_DEVICE)) {
                            utils.showErrorDialogMoveToLogin(data.getString("result"),getActivity());
                        } else if (result.getString("ErrorCode").equalsIgnoreCase(Constant.ERROR_DEACTIVATE_USER)) {
                            utils.showErrorDialogMoveToLogin(data.getString("result"),getActivity());
                        } else if (result.getString("ErrorCode").equalsIgnoreCase(Constant.ERROR_NO_RECORD_FOUND)) {
                            txtNoRecord.setVisibility(View.VISIBLE);
                        } else {
                            utils.showErrorDialog(data.getString("result"));
                        }
                    } else {
                        utils.showErrorDialog(getResources().getString(R.string.error_something_went));

                    }

                } else {
                    utils.showErrorDialog(getResources().getString(R.string.error_something_went));

                }
            } catch (Exception e) {

                // Any JSON key that is missing, or any other exception while parsing, falls back
                // to the generic error message.
                utils.showErrorDialog(getResources().getString(R.string.error_something_went));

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
        // The activity title is set here because the view and its host now both exist.
        getActivity().setTitle(getString(R.string.navigation_my_list));
    }

}
