/*
 * Shows the user's subscription purchases as a RecyclerView list, with plan name, dates, duration,
 * price, order id and a coloured status in each row, plus an email-invoice action. The adapter is
 * also the network callback. sendInvoice, checkPaymentStatus and checkStatus each build a map of
 * encrypted parameters and start an APIClient request with this adapter as delegate, and
 * onGotResponse branches on the endpoint name. Before a status request, checkStatusView and
 * subscriptionStatusView are pointed at the row being checked, so the dialog from showErrorDialog
 * can update that row when the user presses OK. One bLastClickTime is shared by every click
 * handler, so a tap within one second of any accepted tap is ignored.
 */
package com.app.spardhamantraacademy.Adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.os.SystemClock;
import android.support.annotation.NonNull;
import android.support.annotation.RequiresApi;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.app.spardhamantraacademy.Model.SubscribtionPlan;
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

public class AdapterMySubscriptionPlan extends RecyclerView.Adapter<AdapterMySubscriptionPlan.MyViewHolder> implements CommunicationWorkerDelegate {

    /**
     * Time of the last accepted tap, taken from SystemClock.elapsedRealtime. It is shared by all
     * rows and the dialog button, so a tap on one row also blocks taps on every other row for one
     * second.
     */
    public long bLastClickTime = 0;
    ArrayList<SubscribtionPlan.MyPlans> plans;
    Context context;
    Utils utils;
    ProgressDialogue progressDialog;
    SharedPreferencesUtility preferences;
    /**
     * Views of the row whose status is being checked. They are set just before a status request
     * and read later in showErrorDialog, so each new request replaces the row that will be
     * updated.
     */
    TextView checkStatusView, subscriptionStatusView;

    /**
     * The list is kept by reference, not copied, so the caller's later changes to it are what the
     * adapter shows.
     */
    public AdapterMySubscriptionPlan(ArrayList<SubscribtionPlan.MyPlans> plans, Context context) {
        this.plans = plans;
        this.context = context;
        utils = new Utils(context);
        progressDialog = new ProgressDialogue();
        preferences = new SharedPreferencesUtility(context);
    }

    @Override
    public AdapterMySubscriptionPlan.MyViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        // Passing attachToRoot false lets the RecyclerView attach the row itself while the
        // parent's layout params still apply.
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_my_plan, viewGroup, false);
        return new AdapterMySubscriptionPlan.MyViewHolder(view);
    }

    @Override
    public int getItemCount() {
        return plans.size();
    }

    @Override
    public void onBindViewHolder(@NonNull final MyViewHolder holder, final int position) {
        holder.tvPlanName.setText(plans.get(position).getPlan_name());
        holder.tvSubscribeDate.setText(plans.get(position).getCreated_date());
        holder.tvActiveTo.setText(plans.get(position).getExpiry_date());
        holder.tvActiveFrom.setText(plans.get(position).getStart_date());
        holder.tvDuration.setText(plans.get(position).getDuration_with_type());
        // The price is shown as the currency resource text, a space, then the raw price string
        // from the model.
        holder.tvPrice.setText(context.getResources().getString(R.string.rs) + " " + plans.get(position).getPrice());
        // Status is compared case-insensitively with string resources. If it matches none of the
        // four branches, neither the status text nor the check-status visibility is set here, so a
        // recycled holder keeps what it showed before.
        if (plans.get(position).getStatus().equalsIgnoreCase(context.getString(R.string.transaction_status))) {
            holder.tvSubscriptionStatus.setText(context.getString(R.string.transaction_status));
            holder.tvSubscriptionStatus.setTextColor(context.getResources().getColor(R.color.color_green));
            holder.txtCheckStatus.setVisibility(View.GONE);
        } else if (plans.get(position).getStatus().equalsIgnoreCase(context.getString(R.string.transaction_fail))) {
            // The failure branch shows the literal text "Failed", not the resource text it matched
            // against.
            holder.tvSubscriptionStatus.setText("Failed");
            holder.tvSubscriptionStatus.setTextColor(context.getResources().getColor(R.color.color_red));
            holder.txtCheckStatus.setVisibility(View.GONE);
        } else if (plans.get(position).getStatus().equalsIgnoreCase(context.getString(R.string.transaction_pending))) {
            holder.tvSubscriptionStatus.setText(context.getString(R.string.transaction_pending));
            holder.tvSubscriptionStatus.setTextColor(context.getResources().getColor(R.color.colorPrimary));
            holder.txtCheckStatus.setVisibility(View.GONE);
            // A debounced tap re-queries the server and passes this row's views so the result can
            // be written back into them.
            holder.txtCheckStatus.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Example: last accepted tap at 5000 ms and a new tap at 5600 ms gives 600 <
                    // 1000, so the tap is dropped; a tap at 6000 ms passes and becomes the new
                    // reference time.
                    if (SystemClock.elapsedRealtime() - bLastClickTime < 1000) {
                        return;
                    } else {
                        bLastClickTime = SystemClock.elapsedRealtime();
                    }
                    checkPaymentStatus(position, holder.txtCheckStatus, holder.tvSubscriptionStatus);
                }
            });
        } else if (plans.get(position).getStatus().equalsIgnoreCase(context.getString(R.string.transaction_refunded))) {
            holder.tvSubscriptionStatus.setText(context.getString(R.string.transaction_refunded));
            holder.tvSubscriptionStatus.setTextColor(context.getResources().getColor(R.color.colorBlack));
            holder.txtCheckStatus.setVisibility(View.GONE);
            holder.txtCheckStatus.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (SystemClock.elapsedRealtime() - bLastClickTime < 1000) {
                        return;
                    } else {
                        bLastClickTime = SystemClock.elapsedRealtime();
                    }
                    checkPaymentStatus(position, holder.txtCheckStatus, holder.tvSubscriptionStatus);
                }
            });
        }
        holder.tvOrderId.setText(plans.get(position).getOrder_id());
        // The invoice request uses this row's sub_id. Connectivity is checked first, so no
        // progress dialog appears when offline.
        holder.txtEmailInvoice.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (SystemClock.elapsedRealtime() - bLastClickTime < 1000) {
                    return;
                } else {
                    bLastClickTime = SystemClock.elapsedRealtime();
                }
                if (Utils.isNetworkAvailable(context)) {
                    sendInvoice(plans.get(position).getSub_id());
                } else {
                    utils.showErrorDialog(context.getResources().getString(R.string.error_network));
                }
            }
        });
    }

    /**
     * The row's position is not used to choose what is queried. sub_id, payment id and signature
     * all come from preferences, so every row sends the same stored payment. Missing preference
     * values are sent as empty strings before encryption.
     */
    private void checkPaymentStatus(int position, TextView txtCheckStatus, TextView tvSubscriptionStatus) {

        progressDialog.show();
        String subID = preferences.getString("sub_id", "");
        String razorpay_payment_id = preferences.getString("razorpay_payment_id", "");
        String razorpay_signature = preferences.getString("razorpay_signature", "");
        checkStatusView = txtCheckStatus;
        subscriptionStatusView = tvSubscriptionStatus;
        HashMap<String, String> params = new HashMap<>();
        // Every parameter, including user id and device id, goes through EncryptDecrypt.aesEnc_CBC
        // before it is sent.
        params.put("user_id", EncryptDecrypt.aesEnc_CBC(preferences.getString("key_user_id", "")));
        params.put("imei_no", EncryptDecrypt.aesEnc_CBC(preferences.getString("imei_no", "")));
        params.put("sub_id", EncryptDecrypt.aesEnc_CBC(subID));
        params.put("razorpay_payment_id", EncryptDecrypt.aesEnc_CBC(razorpay_payment_id));
        params.put("razorpay_signature", EncryptDecrypt.aesEnc_CBC(razorpay_signature));
        // This logs the parameters after encryption, not the plain values.
        System.out.println("I/P checkSubscriptionStatus=" + new Gson().toJson(params));
        new APIClient(params, "Subscription/checkSubscriptionStatus", this, context);
    }

    /**
     * Asks the server for a gateway payment status by transaction id. The reply reaches
     * onGotResponse under the checkPGPaymentStatus name, which shows the server message through
     * showErrorDialog.
     */
    private void checkStatus(String txtStatus, int position, TextView txtCheckStatus, TextView tvSubscriptionStatus) {

        if (Utils.isNetworkAvailable(context)) {
            // The dialog is built with the context and then shown; the response handler dismisses
            // it.
            progressDialog.onCreateDialog(context);
            progressDialog.show();
            HashMap<String, String> params = new HashMap<>();
            checkStatusView = txtCheckStatus;
            subscriptionStatusView = tvSubscriptionStatus;
            params.put("imei_no", EncryptDecrypt.aesEnc_CBC(preferences.getString("imei_no", "")));
            params.put("user_id", EncryptDecrypt.aesEnc_CBC(preferences.getString("key_user_id", "")));
            params.put("txn_id", EncryptDecrypt.aesEnc_CBC(txtStatus));
            System.out.println("I/P checkPGPaymentStatus=" + new Gson().toJson(params));
            new APIClient(params, "Subscription/checkPGPaymentStatus", this, context);
        } else {
            utils.showErrorDialog(context.getResources().getString(R.string.error_network));
        }
    }

    /**
     * Asks the server to email the invoice for the given subscription id. On success the server's
     * message is shown as a toast.
     */
    private void sendInvoice(String str_sub_id) {
        progressDialog.onCreateDialog(context);
        progressDialog.show();
        HashMap<String, String> params = new HashMap<>();
        params.put("imei_no", EncryptDecrypt.aesEnc_CBC(preferences.getString("imei_no", "")));
        params.put("user_id", EncryptDecrypt.aesEnc_CBC(preferences.getString("key_user_id", "")));
        params.put("sub_id", EncryptDecrypt.aesEnc_CBC(str_sub_id));
        new APIClient(params, "Subscription/SendEmailInvoice", this, context);
    }

    @Override
    public void onGotResponse(boolean isSuccess, String apiName, JSONObject response) {
        // Replies are routed by the endpoint string that was passed to APIClient, matched
        // case-insensitively.
        if (apiName.equalsIgnoreCase("Subscription/SendEmailInvoice")) {
            try {
                // Dismissing first closes the spinner on every path, including when parsing below
                // throws.
                progressDialog.dismiss();
                System.out.println("O/P " + apiName + " =" + response);
                if (isSuccess) {
                    // On "fail", the error text is in data[0].result. ErrorCode decides between
                    // sending the user to login (signed in on another device, or deactivated) and
                    // a plain error dialog.
                    if (response.getString("Status").equalsIgnoreCase("Success")) {
                        Toast.makeText(context, response.getString("Message"), Toast.LENGTH_SHORT).show();
                    } else if (response.getString("Status").equalsIgnoreCase("fail")) {
                        JSONObject jsonObject = response.getJSONArray("data").getJSONObject(0);
                        if (response.getString("ErrorCode").equalsIgnoreCase(Constant.ERROR_LOGIN_OTHER_DEVICE)) {
                            utils.showErrorDialogMoveToLogin(jsonObject.getString("result"), context);
                        } else if (response.getString("ErrorCode").equalsIgnoreCase(Constant.ERROR_DEACTIVATE_USER)) {
                            utils.showErrorDialogMoveToLogin(jsonObject.getString("result"), context);
                        } else {
                            utils.showErrorDialog(jsonObject.getString("result"));
                        }
                    } else {
                        utils.showErrorDialog(context.getResources().getString(R.string.error_something_went));
                    }
                } else {
                    utils.showErrorDialog(context.getResources().getString(R.string.error_something_went));
                }
            } catch (Exception e) {
                utils.showErrorDialog(context.getResources().getString(R.string.error_something_went));
            }
        } else if (apiName.equalsIgnoreCase("Subscription/checkPGPaymentStatus")) {
            try {
                progressDialog.dismiss();
                System.out.println("O/P " + apiName + " =" + response);
                if (isSuccess) {
                    if (response.getString("Status").equalsIgnoreCase("Success")) {
                        JSONArray dataArray = response.getJSONArray("data");
                        // The status of the first data element is passed on so the dialog's OK
                        // button can restyle the row.
                        String status = dataArray.getJSONObject(0).getString("status");
                        showErrorDialog(response.getString("Message"), status);
                    } else if (response.getString("Status").equalsIgnoreCase("fail")) {
                        JSONObject jsonObject = response.getJSONArray("data").getJSONObject(0);
                        if (response.getString("ErrorCode").equalsIgnoreCase(Constant.ERROR_LOGIN_OTHER_DEVICE)) {
                            utils.showErrorDialogMoveToLogin(jsonObject.getString("result"), context);
                        } else if (response.getString("ErrorCode").equalsIgnoreCase(Constant.ERROR_DEACTIVATE_USER)) {
                            utils.showErrorDialogMoveToLogin(jsonObject.getString("result"), context);
                        } else {
                            utils.showErrorDialog(jsonObject.getString("result"));
                        }
                    } else {
                        utils.showErrorDialog(context.getResources().getString(R.string.error_something_went));
                    }
                } else {
                    utils.showErrorDialog(context.getResources().getString(R.string.error_something_went));
                }
            } catch (Exception e) {
                utils.showErrorDialog(context.getResources().getString(R.string.error_something_went));
            }
        }
    }

    /**
     * Not cancelable, so the row update happens only through the OK button.
     */
    public void showErrorDialog(@NonNull final String message, @NonNull final String status) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setMessage(message)
                .setCancelable(false)
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    @RequiresApi(api = Build.VERSION_CODES.M)
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (SystemClock.elapsedRealtime() - bLastClickTime < 1000) {
                            return;
                        } else {
                            bLastClickTime = SystemClock.elapsedRealtime();
                        }
                        // "Pending" (case-insensitive) shows the check-status view again. Any
                        // other status hides it and recolours the status text.
                        if (status.equalsIgnoreCase("Pending")) {
                            checkStatusView.setVisibility(View.VISIBLE);
                        } else {
                            checkStatusView.setVisibility(View.GONE);
                            if (status.equalsIgnoreCase(context.getString(R.string.transaction_status))) {
                                // A success shows the server's status string unchanged in green,
                                // while a failure shows the literal "Failed" in red.
                                subscriptionStatusView.setText(status);
                                subscriptionStatusView.setTextColor(context.getResources().getColor(R.color.color_green));
                            } else if (status.equalsIgnoreCase(context.getString(R.string.transaction_fail))) {
                                subscriptionStatusView.setText("Failed");
                                subscriptionStatusView.setTextColor(context.getResources().getColor(R.color.color_red));
                            }
                            if (status.equalsIgnoreCase(context.getString(R.string.transaction_pending))) {
                                subscriptionStatusView.setText(status);
                                subscriptionStatusView.setTextColor(context.getResources().getColor(R.color.color_blue));
                            }

                        }
                        // The dialog closes only when the tap passes the debounce. A tap within
                        // one second of the last accepted tap leaves it open.
                        dialog.dismiss();
                    }
                });

        AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * Static holder that looks up the row's views once per inflated layout, so each rebind skips
     * findViewById.
     */
    public static class MyViewHolder extends RecyclerView.ViewHolder {
        public LinearLayout layoutMain;
        public ImageView imgCourseImage;
        public TextView tvPlanName, tvDuration, tvPrice, tvSubscribeDate, tvActiveTo, tvActiveFrom, tvSubscriptionStatus, tvOrderId, txtEmailInvoice, txtCheckStatus;

        public MyViewHolder(View view) {
            super(view);
            tvPlanName = view.findViewById(R.id.tv_plan_name);
            tvDuration = view.findViewById(R.id.tv_plan_durartion);
            tvPrice = view.findViewById(R.id.tv_plan_price);
            tvSubscribeDate = view.findViewById(R.id.tv_subscribe_date);
            tvActiveTo = view.findViewById(R.id.tv_expiry_date);
            tvActiveFrom = view.findViewById(R.id.tv_start_date);
            tvSubscriptionStatus = view.findViewById(R.id.tv_subscription_status);
            tvOrderId = view.findViewById(R.id.tv_order_id);
            txtEmailInvoice = view.findViewById(R.id.txt_email_invoice);
            txtCheckStatus = view.findViewById(R.id.txt_check_status);


        }

    }
}
