/*
 * Shows a user's saved addresses as a list whose rows each offer an edit link, which opens
 * AddressActivity with that address, and a set-as-default link. A set-as-default tap stores the
 * row's link view, position and list in fields, then sends encrypted device, address and user ids
 * to the "User/adddefaultAddress" endpoint with the adapter itself as the callback. onGotResponse
 * reads those fields back: on success the tapped entry's flag becomes "1", every other entry's
 * "0", and all rows are redrawn from their flags. Both links of every row share one timestamp, so
 * a tap within a second of the last accepted one is dropped.
 */
package com.app.spardhamantraacademy.Adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.SystemClock;
import android.support.annotation.RequiresApi;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.app.spardhamantraacademy.Model.AddressDetails;
import com.app.spardhamantraacademy.R;
import com.app.spardhamantraacademy.activities.AddressActivity;
import com.app.spardhamantraacademy.networking.APIClient;
import com.app.spardhamantraacademy.networking.CommunicationWorkerDelegate;
import com.app.spardhamantraacademy.utilities.Constant;
import com.app.spardhamantraacademy.utilities.EncryptDecrypt;
import com.app.spardhamantraacademy.utilities.ProgressDialogue;
import com.app.spardhamantraacademy.utilities.SharedPreferencesUtility;
import com.app.spardhamantraacademy.utilities.Utils;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class AdapterAddress extends RecyclerView.Adapter<AdapterAddress.MyViewHolder> implements CommunicationWorkerDelegate {
    /**
     * The list the rows are drawn from; it is the caller's list itself, and the constructor points
     * currentAddressList at the same object, so flag changes made in onGotResponse show up on the
     * next bind.
     */
    ArrayList<AddressDetails> addressList;
    Context context;
    String fromScreen;
    ProgressDialogue progressDialog;
    Utils utils;
    SharedPreferencesUtility preferences;
    String userId;
    /**
     * Together with defaultPosition and currentAddressList, holds the row of the latest
     * set-as-default request; written by addDefaultAddress before the call and read by
     * onGotResponse, and a newer tap before the reply replaces them.
     */
    TextView defaultTextView;
    int defaultPosition;
    int previousDefaultPosition;
    ArrayList<AddressDetails> currentAddressList;
    ArrayList<AddressDetails> pendingAddresses;
    AddressDetails selectedAddress;
    public long bLastClickTime = 0;

    public AdapterAddress(ArrayList<AddressDetails> addressList, String fromScreen, Context context) {
        this.addressList = addressList;
        this.currentAddressList = addressList;
        this.context = context;
        this.fromScreen = fromScreen;
        progressDialog = new ProgressDialogue();
        utils = new Utils(context);
        preferences = new SharedPreferencesUtility(context);
        // Read once at construction; an empty string if no user id is stored.
        userId = preferences.getString("key_user_id", "");
        pendingAddresses = new ArrayList<>();
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {
        public TextView tvAddress;
        public TextView tvHelpLine;
        public TextView txtEditAddress;
        public TextView txtSetAsDefault;
        public ImageView imgEdtAddress;
        public ImageView imgAddDefaultAddress;

        public MyViewHolder(View view) {
            super(view);
            tvAddress = view.findViewById(R.id.tv_address);
            tvHelpLine = view.findViewById(R.id.tv_helpline_number);
            txtEditAddress = view.findViewById(R.id.tv_edit_address);
            txtSetAsDefault = view.findViewById(R.id.txt_set_as_default);
            imgEdtAddress = view.findViewById(R.id.img_edt_address);
            imgAddDefaultAddress = view.findViewById(R.id.img_add_default_address);
        }
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_address, parent, false);
        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, final int position) {
        // Five fields joined by newlines in this order, so a row shows pin code, state, street
        // address, locality and city on five lines.
        final String address = addressList.get(position).getPinCode() + "\n"
                + addressList.get(position).getState() + "\n"
                + addressList.get(position).getAddress() + "\n"
                + addressList.get(position).getLocality() + "\n"
                + addressList.get(position).getCity();
        holder.tvAddress.setText(address);
        holder.txtEditAddress.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With the last accepted tap at 5000 ms and this one at 5600 ms, 600 < 1000 so it
                // is ignored; at 6000 ms it passes. elapsedRealtime counts from boot, so
                // wall-clock changes do not affect it.
                if (SystemClock.elapsedRealtime() - bLastClickTime < 1000) {
                    return;
                }
                bLastClickTime = SystemClock.elapsedRealtime();
                selectedAddress = addressList.get(position);
                context.startActivity(new Intent(context, AddressActivity.class)
                        .putExtra("key_address_obj", selectedAddress));
            }
        });

        // A flag of "0", in any case, means not default, so the link is enabled in the primary
        // colour; any other value greys and disables it, and a disabled view gets no clicks from
        // the listener attached below.
        if (addressList.get(position).getIsdefault().equalsIgnoreCase("0")) {
            holder.txtSetAsDefault.setTextColor(context.getResources().getColor(R.color.colorPrimaryDark));
            holder.txtSetAsDefault.setTag("Blue");
            holder.txtSetAsDefault.setClickable(true);
            holder.txtSetAsDefault.setEnabled(true);
        } else {
            // remember which entry is the current default so it can be reset later
            previousDefaultPosition = position;
            holder.txtSetAsDefault.setTextColor(context.getResources().getColor(R.color.colorGray));
            holder.txtSetAsDefault.setTag("Black");
            holder.txtSetAsDefault.setClickable(false);
            holder.txtSetAsDefault.setEnabled(false);
        }

        holder.txtSetAsDefault.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (SystemClock.elapsedRealtime() - bLastClickTime < 1000) {
                    return;
                }
                bLastClickTime = SystemClock.elapsedRealtime();
                // Passes the whole list, this row's bound position and this row's link, which the
                // response handler greys or re-enables.
                addDefaultAddress(addressList, position, holder.txtSetAsDefault);
            }
        });
    }

    private void addDefaultAddress(ArrayList<AddressDetails> currentAddressList, int defaultPosition, TextView txtSelectaddress) {
        // Without a network connection only an error dialog is shown; no fields change and nothing
        // is sent.
        if (Utils.isNetworkAvailable(context)) {
            // Stored before the request because onGotResponse receives only the endpoint and the
            // JSON, not the row.
            this.defaultTextView = txtSelectaddress;
            this.defaultPosition = defaultPosition;
            this.currentAddressList = currentAddressList;
            progressDialog.onCreateDialog(context);
            progressDialog.show();
            HashMap<String, String> params = new HashMap<String, String>();
            // Each value is encrypted with EncryptDecrypt.aesEnc_CBC before sending; the device id
            // comes from preferences, empty if absent.
            params.put("imei_no", EncryptDecrypt.aesEnc_CBC(preferences.getString("imei_no", "")));
            params.put("address_id", EncryptDecrypt.aesEnc_CBC(currentAddressList.get(defaultPosition).getAddressId()));
            params.put("reg_id", EncryptDecrypt.aesEnc_CBC(userId));
            // The adapter passes itself as the delegate, so the reply arrives in onGotResponse
            // under this endpoint name.
            new APIClient(params, "User/adddefaultAddress", this, context);

        } else {
            utils.showErrorDialog(context.getResources().getString(R.string.error_network));
        }
    }

    @Override
    public int getItemCount() {
        return addressList.size();
    }

    @RequiresApi(api = Build.VERSION_CODES.M)
    @Override
    public void onGotResponse(boolean success, String endpoint, JSONObject response) {
        // Only this endpoint is handled; replies for any other endpoint are ignored.
        if (endpoint.equalsIgnoreCase("User/adddefaultAddress")) {
            try {
                progressDialog.dismiss();
                System.out.println("O/P " + endpoint + " =" + response);
                if (success) {
                    // Status is compared ignoring case: "Success" applies the change, "fail" shows
                    // the server's message, anything else a generic error.
                    if (response.getString("Status").equalsIgnoreCase("Success")) {
                        JSONArray jData = response.getJSONArray("data");
                        JSONObject json_data = jData.getJSONObject(0);
                        defaultTextView.setTextColor(context.getResources().getColor(R.color.colorGray));
                        defaultTextView.setTag("Black");
                        defaultTextView.setClickable(false);
                        defaultTextView.setEnabled(false);
                        // The new default is set and every other entry cleared, bound yet or not.
                        currentAddressList.get(defaultPosition).setIsdefault("1");
                        for (int i = 0; i < currentAddressList.size(); i++) {
                            if (i != defaultPosition) {
                                currentAddressList.get(i).setIsdefault("0");
                            }
                        }
                        // Rebinding every row redraws each link from its new flag, so the old
                        // default's link becomes active again.
                        notifyDataSetChanged();
                        Toast.makeText(context, response.getString("message"), Toast.LENGTH_SHORT).show();
                    } else if (response.getString("Status").equalsIgnoreCase("fail")) {
                        // On failure the message shown is the "result" field of the first element
                        // of "data".
                        JSONArray jError = response.getJSONArray("data");
                        JSONObject json_error = jError.getJSONObject(0);
                        // The login-on-other-device and deactivated-user codes lead to a dialog
                        // that moves the user to login instead of a plain error.
                        if (response.getString("ErrorCode").equalsIgnoreCase(Constant.ERROR_LOGIN_OTHER_DEVICE)) {
                            utils.showErrorDialogMoveToLogin(json_error.getString("result"), context);
                        } else if (response.getString("ErrorCode").equalsIgnoreCase(Constant.ERROR_DEACTIVATE_USER)) {
                            utils.showErrorDialogMoveToLogin(json_error.getString("result"), context);
                        } else {
                            utils.showErrorDialog(json_error.getString("result"));
                            // Any other failure code leaves the row drawn as a non-default one,
                            // with the link active and in the primary colour.
                            defaultTextView.setTextColor(context.getResources().getColor(R.color.colorPrimaryDark));
                            defaultTextView.setTag("Blue");
                            defaultTextView.setClickable(true);
                            defaultTextView.setEnabled(true);
                        }
                    } else {
                        utils.showErrorDialog(context.getString(R.string.error_something_went));
                    }
                } else {
                    // A failed call with no usable reply shows the generic error.
                    utils.showErrorDialog(context.getString(R.string.error_something_went));
                }
            } catch (Exception e) {
                // Any JSON error, such as a missing key or an empty "data" array, ends here with
                // the generic error; the progress dialog was already dismissed above.
                utils.showErrorDialog(context.getString(R.string.error_something_went));
            }
        }
    }
}
