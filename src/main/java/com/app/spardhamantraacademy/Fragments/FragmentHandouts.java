/*
 * Loads a per-user handouts page in a WebView and turns each link tapped in it into a
 * DownloadManager download saved to the public Downloads folder. onCreateView finds the views,
 * creates the helpers and, when online, calls loadWebView. loadWebView builds the page URL from
 * values kept in shared preferences. AppWebViewClients intercepts navigations and passes their
 * URLs to downloadFile instead of loading them. It also closes the progress dialog when the page
 * finishes or an SSL error cancels loading. downloadFile reports any failure with a generic error
 * toast.
 */
package com.app.spardhamantraacademy.Fragments;

import android.app.DownloadManager;
import android.content.Context;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.SslErrorHandler;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;
import android.widget.Toast;

import com.app.spardhamantraacademy.R;
import com.app.spardhamantraacademy.networking.CommunicationWorkerDelegate;
import com.app.spardhamantraacademy.utilities.ProgressDialogue;
import com.app.spardhamantraacademy.utilities.SharedPreferencesUtility;
import com.app.spardhamantraacademy.utilities.Utils;

import org.json.JSONObject;

public class FragmentHandouts extends Fragment implements CommunicationWorkerDelegate {

    WebView handoutsWebView;
    Utils utils;
    public long bLastClickTime = 0;
    ProgressDialogue progressDialogue;
    SharedPreferencesUtility preferencesUtility;
    TextView titleText, descriptionText;


    /**
     * Return 'true' if the download manager can be used
     * @param context the application's context
     * @return true if the SDK level is at least KitKat
     */
    public static boolean isDownloadManagerAvailable(Context context) {
        // Only the SDK level is checked; KITKAT is API 19, so on older devices downloadFile
        // returns at once and a tapped link does nothing.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT;
    }


    /**
     * Needs handoutsWebView, progressDialogue and preferencesUtility from onCreateView; the dialog
     * shown here stays up until AppWebViewClients dismisses it.
     */
    private void loadWebView() {
        progressDialogue.onCreateDialog(getActivity());
        progressDialogue.show();
        handoutsWebView.getSettings().setJavaScriptEnabled(true);
        handoutsWebView.getSettings().setDisplayZoomControls(false);
        handoutsWebView.setVerticalScrollBarEnabled(true);
        handoutsWebView.getSettings().setUseWideViewPort(true);
        handoutsWebView.setHorizontalScrollBarEnabled(true);
        handoutsWebView.getSettings().setAllowFileAccess(false);
        handoutsWebView.setWebViewClient(new AppWebViewClients());
        // The user id and device id are read from shared preferences under "key_user_id" and
        // "imei_no". A missing value becomes an empty string, so the page is still requested with
        // an empty parameter.
        handoutsWebView.loadUrl("https://portal.example/web/showdetails.aspx?reg_id=" + preferencesUtility.getString("key_user_id", "") + "&imei_no="
                + preferencesUtility.getString("imei_no", "") + "&Course_Id=9&Subject_Id=26&Type=Handout");
        handoutsWebView.getSettings().setRenderPriority(WebSettings.RenderPriority.NORMAL);
        handoutsWebView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        handoutsWebView.requestFocus();

        // Returning true consumes the long press, so no text selection or context action starts on
        // the page.
        handoutsWebView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                return true;
            }
        });

        handoutsWebView.setLongClickable(false);
    }


    /**
     * Shares the fragment's progressDialogue and routes link taps to downloadFile, which ties page
     * navigation to downloading.
     */
    public class AppWebViewClients extends WebViewClient {
        @Override
        public void onPageFinished(WebView view, String url) {
            //Hide loader control after page finish
            progressDialogue.dismiss();
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Hand every link to the download manager instead of loading it
            downloadFile(url);
            // Returning true tells the WebView the app handled the URL, so the handouts page stays
            // displayed while the download is queued.
            return true;
        }

        @Override
        public void onReceivedSslError(WebView view, final SslErrorHandler handler, SslError error) {
            // Cancel loading on SSL certificate errors
            handler.cancel();
            error.getCertificate();
            progressDialogue.dismiss();
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        }
    }


    /**
     * Only builds and enqueues a request; the system DownloadManager does the transfer and posts
     * the completion notification, so this returns before any bytes arrive.
     */
    public void downloadFile(String url) {
        try {
            boolean downloadManagerStatus = isDownloadManagerAvailable(getContext());
            // Without a usable DownloadManager nothing is queued and no toast is shown.
            if (!downloadManagerStatus) return;

            // Declare the instances
            DownloadManager.Request request;
            DownloadManager mgr;

            // Parse the url
            Uri downloadUri = Uri.parse(url);
            // Initialize the request and store the file in destination using method setDestinationInExternalPublicDir()
            request = new DownloadManager.Request(downloadUri);
            boolean internetStatus = Utils.isNetworkAvailable(getContext());
            // The message depends on connectivity. Online, it says the download is starting.
            // Offline, it says the file was queued, since DownloadManager holds the request until
            // a connection returns.
            Toast toast = internetStatus ?
                    Toast.makeText(getContext(), "File is downloading...", Toast.LENGTH_SHORT) :
                    Toast.makeText(getContext(), "File has been added to downloading list", Toast.LENGTH_SHORT);
            toast.show();
            request.setDescription("File Homework");
            request.setTitle("Study App");
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                // Set flag to allow scanning
                request.allowScanningByMediaScanner();
                request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
            }
            // store in the directory of Download in SDCard
            request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, url.substring(url.lastIndexOf("/") + 1));
            // Enqueue the request and return a long
            mgr = (DownloadManager) getContext().getSystemService(Context.DOWNLOAD_SERVICE);
            mgr.enqueue(request);

        } catch (Exception ex) {
            Log.e("File download ", "" + ex);
            Toast.makeText(getContext(), getContext().getString(R.string.error_something_went), Toast.LENGTH_SHORT).show();
        }

    }

    /**
     * Set the activity title
     */
    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        getActivity().setTitle(getString(R.string.navigation_faqs));
    }

    /**
     * Clear the options menu
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        menu.clear();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_faq, container, false);
        handoutsWebView = view.findViewById(R.id.webview_faq);
        titleText = view.findViewById(R.id.txt_title);
        descriptionText = view.findViewById(R.id.txt_description);
        preferencesUtility = new SharedPreferencesUtility(getContext());
        progressDialogue = new ProgressDialogue();
        utils = new Utils(getContext());
        setHasOptionsMenu(false);
        // Offline, the view is returned with an empty WebView and an error dialog, and no handouts
        // can be tapped.
        if (Utils.isNetworkAvailable(getContext())) {
            loadWebView();
        } else {
            utils.showErrorDialog(getResources().getString(R.string.error_network));
        }
        return view;
    }


    /**
     * Required by CommunicationWorkerDelegate; this fragment sends no requests through it, so the
     * body is empty.
     */
    @Override
    public void onGotResponse(boolean successFlag, String url, JSONObject response) {
    }
}
