/*
 * Fetches one list of course material from the server and shows it in a RecyclerView, or shows a
 * message in its place. onCreateView reads the category and course id from the arguments. When a
 * global_content argument is present, it also reads a payment type and calls the
 * testimonial-detail endpoint; otherwise it calls the course-contents endpoint. Both requests go
 * through APIClient with this fragment as delegate. onGotResponse routes each reply by endpoint
 * name, binds the parsed data to the matching adapter, or sends failures to the login screen or to
 * showLabel.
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
import android.widget.TextView;

import com.app.spardhamantraacademy.Adapter.AdapterMiscellaneous;
import com.app.spardhamantraacademy.Adapter.AdapterMiscellaneousGlobal;
import com.app.spardhamantraacademy.Model.GeneralVO;
import com.app.spardhamantraacademy.Model.GeneralVOTestimonials;
import com.app.spardhamantraacademy.R;
import com.app.spardhamantraacademy.networking.APIClient;
import com.app.spardhamantraacademy.networking.CommunicationWorkerDelegate;
import com.app.spardhamantraacademy.utilities.Constant;
import com.app.spardhamantraacademy.utilities.EncryptDecrypt;
import com.app.spardhamantraacademy.utilities.ProgressDialogue;
import com.app.spardhamantraacademy.utilities.SharedPreferencesUtility;
import com.app.spardhamantraacademy.utilities.Utils;
import com.google.gson.Gson;

import java.util.HashMap;

import org.json.JSONObject;

public class FragmentMiscellaneous extends Fragment implements View.OnClickListener, CommunicationWorkerDelegate {

    public long bLastClickTime = 0;
    /**
     * Both values are read from the fragment arguments in onCreateView; Paymenttype is read, and
     * sent, only on the global-content path.
     */
    public String course_id, Paymenttype;
    RecyclerView recyclerView;
    TextView emptyLabel;
    ProgressDialogue progressDialog;
    SharedPreferencesUtility preferences;
    Utils utils;
    /**
     * Category name taken from the CalledFrom argument; it is sent with every request and also
     * decides how showLabel reports messages.
     */
    public String calledFromStr = "";

    /**
     * Sends reg_id, imei_no, category and course_id, each passed through
     * EncryptDecrypt.aesEnc_CBC; the user id and IMEI come from preferences with an empty-string
     * default. The reply arrives later in onGotResponse under the same endpoint name.
     */
    public void getCourseContent() {
        try {
            if (Utils.isNetworkAvailable(getContext())) {
                // Shown before the request is built; onGotResponse dismisses it when the reply for
                // either endpoint arrives.
                progressDialog.show();
                HashMap<String, String> mObjPostApi = new HashMap<>();
                mObjPostApi.put("reg_id", EncryptDecrypt.aesEnc_CBC(preferences.getString("key_user_id", "")));
                mObjPostApi.put("imei_no", EncryptDecrypt.aesEnc_CBC(preferences.getString("imei_no", "")));
                mObjPostApi.put("category", EncryptDecrypt.aesEnc_CBC(calledFromStr));
                mObjPostApi.put("course_id", EncryptDecrypt.aesEnc_CBC(course_id));
                new APIClient(mObjPostApi, "Courses/GetCourseContents", this, getContext());
            } else
                utils.showErrorDialog(getResources().getString(R.string.error_network));
        } catch (Exception e) {
            // Any exception while building or sending the request ends up here as the generic
            // error dialog.
            utils.showErrorDialog(getResources().getString(R.string.error_something_went));
        }
    }

    /**
     * Same request as getCourseContent plus an encrypted Paymenttype, sent to the
     * testimonial-detail endpoint; its reply is parsed as GeneralVOTestimonials.
     */
    public void getTestimonialGlobalContent() {
        try {
            if (Utils.isNetworkAvailable(getContext())) {
                progressDialog.show();
                HashMap<String, String> mObjPostApi = new HashMap<>();
                mObjPostApi.put("reg_id", EncryptDecrypt.aesEnc_CBC(preferences.getString("key_user_id", "")));
                mObjPostApi.put("imei_no", EncryptDecrypt.aesEnc_CBC(preferences.getString("imei_no", "")));
                mObjPostApi.put("category", EncryptDecrypt.aesEnc_CBC(calledFromStr));
                mObjPostApi.put("course_id", EncryptDecrypt.aesEnc_CBC(course_id));
                mObjPostApi.put("Paymenttype", EncryptDecrypt.aesEnc_CBC(Paymenttype));
                new APIClient(mObjPostApi, "Courses/GetTestimonialDetail", this, getContext());
            } else
                utils.showErrorDialog(getResources().getString(R.string.error_network));
        } catch (Exception e) {
            utils.showErrorDialog(getResources().getString(R.string.error_something_went));
        }
    }

    public void showLabel(String label) {
        // The three material categories are matched ignoring case, so HANDOUT or Syllabus also
        // match, and they replace the list with an inline label. Every other category keeps the
        // list visible and shows the text in an error dialog instead.
        if (calledFromStr.equalsIgnoreCase("Handout") || calledFromStr.equalsIgnoreCase("assignment") || calledFromStr.equalsIgnoreCase("syllabus")) {
            recyclerView.setVisibility(View.GONE);
            emptyLabel.setVisibility(View.VISIBLE);
            emptyLabel.setText(label);
        } else {
            recyclerView.setVisibility(View.VISIBLE);
            emptyLabel.setVisibility(View.GONE);
            utils.showErrorDialog(label);
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable final ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_miscellaneous, container, false);
        viewBinders(view);
        // The views are bound first, and the dialog, preferences and Utils are all created before
        // either request method can run, since both use them.
        progressDialog = new ProgressDialogue();
        progressDialog.onCreateDialog(getContext());
        preferences = new SharedPreferencesUtility(getContext());
        utils = new Utils(getContext());

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(linearLayoutManager);

        // The arguments decide the request. The global_content key only needs to be non-null, and
        // its value is not read. With no arguments at all, no request is made and the no-data
        // label is shown.
        if (getArguments() != null) {
            if (getArguments().getString("global_content") != null) {
                calledFromStr = getArguments().getString("CalledFrom");
                course_id = getArguments().getString("course_id");
                Paymenttype = getArguments().getString("Paymenttype");
                getTestimonialGlobalContent();
            } else {
                calledFromStr = getArguments().getString("CalledFrom");
                course_id = getArguments().getString("course_id");
                getCourseContent();
            }
        } else {
            recyclerView.setVisibility(View.GONE);
            emptyLabel.setVisibility(View.VISIBLE);
            emptyLabel.setText(R.string.lbl_no_data_found);
        }

        return view;
    }

    @Override
    public void onClick(View view) {

    }

    @Override
    public void onGotResponse(boolean result, String endPoint, JSONObject obj) {
        // Replies are matched by endpoint name without regard to case; any other endpoint name is
        // ignored.
        if (endPoint.equalsIgnoreCase("Courses/GetCourseContents")) {
            try {
                // Dismissed first, so the dialog closes on every outcome below, including the
                // parse errors caught at the end.
                progressDialog.dismiss();
                System.out.println("O/P " + endPoint + " =" + obj);
                if (result) {
                    GeneralVO generalVO = new Gson().fromJson(obj.toString(), GeneralVO.class);
                    // Status must be exactly Success, matching case, to bind the data. The fail
                    // check below ignores case, so a Status of SUCCESS falls through to the
                    // generic label.
                    if (generalVO.Status.equals("Success")) {
                        AdapterMiscellaneous adapterMiscellaneous = new AdapterMiscellaneous(generalVO.data, getContext());
                        recyclerView.setAdapter(adapterMiscellaneous);
                    } else {
                        if (obj.getString("Status").equalsIgnoreCase("fail")) {
                            // Error replies carry their message in the first element of the data
                            // array; if data is missing or empty, the JSON exception is caught
                            // below and the generic label is shown.
                            JSONObject errorData = obj.getJSONArray("data").getJSONObject(0);
                            // Both account-state codes, login on another device and deactivated
                            // user, send the user to login with the server's message; any other
                            // code goes to showLabel.
                            if (obj.getString("ErrorCode").equalsIgnoreCase(Constant.ERROR_LOGIN_OTHER_DEVICE))
                                utils.showErrorDialogMoveToLogin(errorData.getString("result"), getContext());
                            else if (obj.getString("ErrorCode").equalsIgnoreCase(Constant.ERROR_DEACTIVATE_USER)) {
                                utils.showErrorDialogMoveToLogin(errorData.getString("result"), getContext());
                            } else {
                                String resultStr = errorData.getString("result");
                                showLabel(resultStr);
                            }
                        } else
                            showLabel(getResources().getString(R.string.error_something_went));
                    }
                } else
                    showLabel(getResources().getString(R.string.error_something_went));

            } catch (Exception e) {
                // Covers Gson and JSON failures, as well as a null Status in the parsed object.
                showLabel(getResources().getString(R.string.error_something_went));
            }
        } else if (endPoint.equalsIgnoreCase("Courses/GetTestimonialDetail")) {
            try {
                progressDialog.dismiss();
                System.out.println("O/P " + endPoint + " =" + obj);
                if (result) {
                    // Same handling as the course-contents branch, but parsed as
                    // GeneralVOTestimonials and bound to AdapterMiscellaneousGlobal.
                    GeneralVOTestimonials generalVO = new Gson().fromJson(obj.toString(), GeneralVOTestimonials.class);
                    if (generalVO.Status.equals("Success")) {
                        AdapterMiscellaneousGlobal adapterMiscellaneousGlobal = new AdapterMiscellaneousGlobal(generalVO.data, getContext());
                        recyclerView.setAdapter(adapterMiscellaneousGlobal);
                    } else {
                        if (obj.getString("Status").equalsIgnoreCase("fail")) {
                            JSONObject errorData = obj.getJSONArray("data").getJSONObject(0);
                            if (obj.getString("ErrorCode").equalsIgnoreCase(Constant.ERROR_LOGIN_OTHER_DEVICE))
                                utils.showErrorDialogMoveToLogin(errorData.getString("result"), getContext());
                            else if (obj.getString("ErrorCode").equalsIgnoreCase(Constant.ERROR_DEACTIVATE_USER)) {
                                utils.showErrorDialogMoveToLogin(errorData.getString("result"), getContext());
                            } else {
                                String resultStr = errorData.getString("result");
                                showLabel(resultStr);
                            }
                        } else
                            showLabel(getResources().getString(R.string.error_something_went));
                    }
                } else
                    showLabel(getResources().getString(R.string.error_something_went));

            } catch (Exception e) {
                showLabel(getResources().getString(R.string.error_something_went));
            }
        }
    }

    /**
     * Called first in onCreateView; recyclerView and emptyLabel are used right after by
     * onCreateView and later by showLabel.
     */
    public void viewBinders(View view) {
        recyclerView = view.findViewById(R.id.rView);
        emptyLabel = view.findViewById(R.id.tvLable);
    }
}
