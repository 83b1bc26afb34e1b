/*
 * Shows the user's tests in a WebView whose URL carries the user, device and course identifiers
 * from shared preferences, and turns taps on links into file downloads. When a link is tapped more
 * than 2000 ms after the last download, the WebView client stops the navigation and passes the URL
 * to downloadFile. downloadFile queues the URL with DownloadManager into the public Downloads
 * folder. onCreateView creates preferences, the progress dialog and Utils before calling
 * loadWebView, which needs the first two.
 */
package com.app.spardhamantraacademy.Fragments;

import android.app.DownloadManager;
import android.content.Context;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.SystemClock;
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
import com.app.spardhamantraacademy.utilities.WebAppInterface;

import org.json.JSONObject;

public class FragmentTests extends Fragment implements CommunicationWorkerDelegate {

    TextView titleText, descriptionText;
    WebView webView;
    SharedPreferencesUtility preferences;
    ProgressDialogue progressDialog;
    Utils utils;
    /**
     * Time of the last link passed to downloadFile, used by the WebView client for its 2000 ms
     * window.
     */
    public long bLastClickTime = 0;

    /**
     * Checks only the platform version, returning true from KitKat (API 19) upward.
     */
    public static boolean isDownloadManagerAvailable(Context context) {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT;
    }

    // web view to show tests
    private void loadWebView() {
        progressDialog.onCreateDialog(getActivity());
        progressDialog.show();
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDisplayZoomControls(false);
        // Uses the WebAppInterface class from the utilities package, not a nested class.
        webView.addJavascriptInterface(new WebAppInterface(getActivity()), "Android");
        webView.setVerticalScrollBarEnabled(true);
        webView.getSettings().setUseWideViewPort(true);
        webView.setHorizontalScrollBarEnabled(true);
        // File access is turned on for this page.
        webView.getSettings().setAllowFileAccess(true);
        webView.setWebViewClient(new AppWebViewClients());
        // Preference values are joined into the query as read, and a missing one becomes an empty
        // value. Subject_Id=0 and Type=Test are fixed.
        String url = "https://learning-portal.example/web/showdetails.aspx?reg_id=" + preferences.getString("key_user_id", "") + "&" +
                "imei_no=" + preferences.getString("imei_no", "") + "&Course_Id=" + preferences.getString("course_id", "") + "&Subject_Id=0&Type=Test";
        webView.loadUrl(url);
        webView.getSettings().setRenderPriority(WebSettings.RenderPriority.NORMAL);
        webView.setLayerType(WebView.LAYER_TYPE_HARDWARE, null);
        webView.requestFocus();
        webView.setOnLongClickListener(new View.OnLongClickListener() {
            public boolean onLongClick(View v) {
                return true;
            }
        });
        // Disable long press action
        webView.setLongClickable(false);
    }


    // Download file
    public void downloadFile(String url) {
        try {
            // Below KitKat nothing happens, not even a toast.
            if (isDownloadManagerAvailable(getContext())) {
                DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
                Toast t;
                // Both branches queue the download, and only the toast text differs. When offline,
                // DownloadManager holds the request in its list.
                if (Utils.isNetworkAvailable(getContext())) {
                    t = Toast.makeText(getContext(), "File is downloading...", Toast.LENGTH_SHORT);
                } else {
                    t = Toast.makeText(getContext(), "File has been added to downloading list", Toast.LENGTH_SHORT);
                }
                // Show toast
                t.show();

                //set description and name
                request.setDescription("File " + "Homework");
                request.setTitle("Study App");

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    request.allowScanningByMediaScanner();
                    // The system notification stays visible after the download completes.
                    request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
                }
                // The file name is the last segment of the path; for example,
                // ".../files/hw1.pdf?v=2" saves as Downloads/hw1.pdf.
                request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, Uri.parse(url).getLastPathSegment());

                //Start download
                DownloadManager manager = (DownloadManager) getContext().getSystemService(Context.DOWNLOAD_SERVICE);
                manager.enqueue(request);
            }
        } catch (Exception e) {
            // Any failure, such as a URL that DownloadManager rejects, is logged and reported with
            // a short toast instead of crashing the screen.
            Log.e("File download ", "" + e);
            Toast.makeText(getContext(), getContext().getString(R.string.error_something_went), Toast.LENGTH_SHORT).show();
        }
    }


    // Webview Client
    public class AppWebViewClients extends WebViewClient {
        @Override
        public void onPageFinished(WebView view, String url) {
            progressDialog.dismiss();
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Within 2000 ms of the last download, returning false lets the link open inside the
            // WebView. Otherwise the time is recorded, the URL is downloaded, and returning true
            // stops the navigation. Example: taps at 0 ms and 1500 ms download the first link and
            // open the second in the WebView.
            if (SystemClock.elapsedRealtime() - bLastClickTime < 2000) {
                return false;
            }
            bLastClickTime = SystemClock.elapsedRealtime();
            downloadFile(url);
            return true;
        }

        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            // Cancelling stops the load on a certificate error, and the dismissal below closes the
            // spinner.
            handler.cancel();
            error.getCertificate();

            progressDialog.dismiss();

        }
    }


    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // Clear menu items
        menu.clear();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        // Reuses the FAQ layout and its WebView id for this screen.
        View view = inflater.inflate(R.layout.fragment_faq, container, false);
        webView = view.findViewById(R.id.webview_faq);
        titleText = view.findViewById(R.id.txt_title);
        descriptionText = view.findViewById(R.id.txt_description);

        preferences = new SharedPreferencesUtility(getContext());
        progressDialog = new ProgressDialogue();

        utils = new Utils(getContext());

        setHasOptionsMenu(false);
        // Check for network availability
        if (Utils.isNetworkAvailable(getContext())) {
            // Without a network, the WebView is never set up and only the error dialog shows.
            loadWebView();
        } else {
            utils.showErrorDialog(getResources().getString(R.string.error_network));
        }

        return view;
    }

    // Response
    @Override
    public void onGotResponse(boolean success, String endpoint, JSONObject response) {

    }


    // Show header
    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Sets the activity title once the view exists.
        getActivity().setTitle(getString(R.string.navigation_test));
    }
}
