/*
 * Shows a server page in a WebView. The page address is built from the stored user id and device
 * id plus fixed course, subject and type values. Every navigation the page starts is sent to
 * downloadFile, which queues it with DownloadManager into the public Downloads folder.
 * onCreateView creates the helpers and calls loadWebView only when the network is available;
 * otherwise it shows an error dialog. The inner client closes the progress dialog opened in
 * loadWebView when a page finishes or an SSL error cancels the load, and onGotResponse is an empty
 * delegate method.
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

public class FragmentAssignment extends Fragment implements CommunicationWorkerDelegate {

    TextView titleView,descriptionView;

    WebView webView;
    SharedPreferencesUtility prefs;
    Utils utils;
    ProgressDialogue progressDialog;
    public long bLastClickTime = 0;

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {

        super.onViewCreated(view, savedInstanceState);
        getActivity().setTitle(getString(R.string.navigation_faqs));
    }

    private void loadWebView() {
        // The dialog opened here is closed only by the onPageFinished or onReceivedSslError
        // callbacks in AppWebViewClients.
        progressDialog.onCreateDialog(getActivity());
        progressDialog.show();

        WebSettings setting = webView.getSettings();
        setting.setJavaScriptEnabled(true);
        setting.setDisplayZoomControls(false);

        webView.setVerticalScrollBarEnabled(true);
        webView.getSettings().setUseWideViewPort(true);
        webView.setHorizontalScrollBarEnabled(true);

        // Turning off file access keeps the page from reading device files through file URLs.
        webView.getSettings().setAllowFileAccess(false);


        // The client is set before loadUrl so that the first page's finish or SSL callbacks reach
        // it and close the dialog.
        webView.setWebViewClient(new AppWebViewClients());
        // Preference values are appended as stored, and a missing one becomes an empty string;
        // Course_Id, Subject_Id and Type are fixed.
        webView.loadUrl("https://portal.example/web/showdetails.aspx?reg_id=" + prefs.getString("key_user_id", "") + "&imei_no="
                + prefs.getString("imei_no", "") + "&Course_Id=9&Subject_Id=26&Type=Notes");

        webView.getSettings().setRenderPriority(WebSettings.RenderPriority.NORMAL);
        webView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        webView.requestFocus();

        // Consuming long presses, together with setLongClickable(false), stops text selection and
        // the context menu on the page.
        webView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // Long clicks are consumed
                return true;
            }
        });

        webView.setLongClickable(false);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        menu.clear();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_faq, container, false);
        webView = view.findViewById(R.id.webview_faq);
        titleView = view.findViewById(R.id.txt_title);
        descriptionView = view.findViewById(R.id.txt_description);

        prefs = new SharedPreferencesUtility(getContext());
        progressDialog =new ProgressDialogue();
        utils = new Utils(getContext());

        setHasOptionsMenu(false);

        if (Utils.isNetworkAvailable(getContext())) {
            loadWebView();
        } else {
            utils.showErrorDialog(getResources().getString(R.string.error_network));
        }

        return view;
    }

    @Override
    public void onGotResponse(boolean success, String apiName, JSONObject apiResponse) {

    }

    /**
     * It is an inner, non-static class so it can reach the fragment's progressDialog and
     * downloadFile.
     */
    public class AppWebViewClients extends WebViewClient {

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Returning true stops the WebView from navigating, so the current page stays shown
            // and each link becomes a download only.
            downloadFile(url);
            return true;
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        }

        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            // The load is cancelled, and the dialog is dismissed here as well so it does not stay
            // up after the cancel.
            handler.cancel();
            error.getCertificate();
            progressDialog.dismiss();
        }

        public void onPageFinished(WebView webView, String url) {
            progressDialog.dismiss();
        }
    }

    /**
     * Queues the URL with DownloadManager when isDownloadManagerAvailable allows it. The file name
     * is the text after the last slash; for example, ".../files/notes.pdf" is saved as
     * "notes.pdf". The toast differs by connectivity because an offline request still joins the
     * download queue.
     */
    public void downloadFile(String url) {

        try {

            if (isDownloadManagerAvailable(getContext())) {
                DownloadManager.Request request = new DownloadManager.Request(
                        Uri.parse(url));
                if (Utils.isNetworkAvailable(getContext())) {
                    Toast.makeText(getContext(), "File is downloading...", Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(getContext(), "File has been added to downloading list", Toast.LENGTH_SHORT).show();
                }

                request.setDescription("File Homework");
                request.setTitle("Learning App");
                // This check always passes here, because downloadFile only reaches this point
                // after isDownloadManagerAvailable has tested the same API level.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    request.allowScanningByMediaScanner();
                    request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
                }

                // Saved under the last path segment of the URL
                request.setDestinationInExternalPublicDir(
                        Environment.DIRECTORY_DOWNLOADS, url.substring(url.lastIndexOf("/") + 1));

                DownloadManager manager = (DownloadManager) getContext()
                        .getSystemService(Context.DOWNLOAD_SERVICE);
                // The download id returned by enqueue is not kept, so progress is not tracked
                // here.
                manager.enqueue(request);

            }
        } catch (Exception e) {
            // Any failure, such as DownloadManager.Request rejecting a URI that is not http or
            // https, is logged and shown as the generic error toast.
            Log.e("File download ", e + "");
            Toast.makeText(getContext(),
                    getContext().getString(R.string.error_something_went),
                    Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Availability depends only on API level 19 or higher; the context argument is not read.
     */
    public static boolean isDownloadManagerAvailable(Context context) {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT;
    }

}
