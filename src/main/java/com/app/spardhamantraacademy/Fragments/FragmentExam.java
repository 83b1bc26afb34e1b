/*
 * Hosts the exam web page, whose address comes from a string resource, in a WebView that lets the
 * page upload an image. loadWebView installs a client that closes the progress dialog when a page
 * finishes, then loads the page and installs a chrome client. That chrome client confirms the
 * before-unload prompt for one exam page without asking and answers file-chooser requests by
 * opening an image picker. uploadMessages carries the page's pending callback from
 * onShowFileChooser to onActivityResult, which hands the picked Uri back.
 */
package com.app.spardhamantraacademy.Fragments;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JsResult;
import android.webkit.SslErrorHandler;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.app.spardhamantraacademy.R;
import com.app.spardhamantraacademy.utilities.ProgressDialogue;
import com.app.spardhamantraacademy.utilities.SharedPreferencesUtility;
import com.app.spardhamantraacademy.utilities.Utils;

public class FragmentExam extends Fragment {


    SharedPreferencesUtility prefs;

    Utils utils;
    ProgressDialogue progressDialog;

    WebView webView;
    private ValueCallback<Uri> mUploadMessage;
    /**
     * This is the file-chooser callback the page is waiting on; it is null when no picker is open,
     * and it is answered and cleared in onActivityResult.
     */
    public ValueCallback<Uri[]> uploadMessages;
    private Uri mCapturedImageURI = null;
    /**
     * This request code ties the picker launch to its result in onActivityResult.
     */
    public static final int REQUEST_SELECT_FILE = 100;
    public FragmentExam() {
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {

        super.onViewCreated(view, savedInstanceState);
        // onCreateView runs before this and sets false, so this true is the value that stays and
        // lets onCreateOptionsMenu clear the menu.
        setHasOptionsMenu(true);
        getActivity().setTitle("Exams");
    }

    private void loadWebView() {
        progressDialog.onCreateDialog(getActivity());
        progressDialog.show();
        WebSettings setting = webView.getSettings();
        setting.setJavaScriptEnabled(true);
        setting.setDisplayZoomControls(false);

        webView.setVerticalScrollBarEnabled(true);
        webView.getSettings().setUseWideViewPort(true);
        webView.setHorizontalScrollBarEnabled(true);

        webView.getSettings().setAllowFileAccess(false);

        webView.getSettings().setRenderPriority(WebSettings.RenderPriority.NORMAL);
        webView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        webView.requestFocus();
        // The client is set before loadUrl so that the first page finishing closes the dialog
        // opened above.
        webView.setWebViewClient(new WebViewClient() {
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);

                progressDialog.dismiss();
            }
        });

        webView.loadUrl(getResources().getString(R.string.homepage_exam));

        webView.setWebChromeClient(new WebChromeClient() {

            // Leaving the exam page's "#" anchor is confirmed without a prompt
            public boolean onJsBeforeUnload(WebView view, String url, String message, final JsResult result) {
                // Only an exact match of this one address skips the prompt; any other URL, even
                // the same page with a query, gets default handling.
                if (url.equals("http://203.0.113.10:94/Exam.aspx#")){
                }  else {
                    return super.onJsBeforeUnload(view, url, message, result);
                }
                // Confirming and returning true tells the WebView the prompt is handled, so it
                // shows no dialog and lets the page unload.
                result.confirm();
                return true;
            }

            // For Lollipop 5.0+ Devices
            @Override
            public boolean onShowFileChooser(WebView mWebView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {


                try {
                    // An earlier request that is still pending is answered with null first, since
                    // the WebView expects each callback to be answered.
                    if (uploadMessages != null) {
                        uploadMessages.onReceiveValue(null);
                    }

                    uploadMessages = filePathCallback;

                    Intent intent = new Intent(Intent.ACTION_GET_CONTENT);

                    intent.addCategory(Intent.CATEGORY_OPENABLE);
                    // The picker is limited to images; CATEGORY_OPENABLE asks only for content
                    // that can be opened as a stream.
                    intent.setType("image/*");
                    // It is started from the fragment, so the result comes back to this fragment's
                    // onActivityResult.
                    startActivityForResult(intent, REQUEST_SELECT_FILE);
                }
                catch (Exception e){
                    e.printStackTrace();
                }

                // Returning true tells the WebView that the app will answer filePathCallback
                // itself.
                return true;
            }

        });
    }

    /** Hands the picked image, or none, to the page's file input, which may then ask again. */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_SELECT_FILE && uploadMessages != null) {
            // A picked image gives a one-element array, for example {content Uri}; a cancel, or a
            // result with no data, gives null and the page's input stays empty.
            uploadMessages.onReceiveValue(resultCode == Activity.RESULT_OK && data != null && data.getData() != null
                    ? new Uri[]{data.getData()} : null);
            // Clearing it means a later result with the same request code is not delivered to a
            // callback that was already answered.
            uploadMessages = null;
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        menu.clear();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_exam, container, false);
        prefs = new SharedPreferencesUtility(getContext());
        webView = view.findViewById(R.id.webview_about_us);

        progressDialog = new ProgressDialogue();
        utils = new Utils(getContext());
        setHasOptionsMenu(false);

        if (Utils.isNetworkAvailable(getContext())) {
            loadWebView();
        } else {
            utils.showErrorDialog(getResources().getString(R.string.error_network));
        }

        return view;
    }

    /**
     * Sends mailto links to an email app through ACTION_SENDTO and URLs containing "google" to an
     * outside app through ACTION_VIEW, and loads any other URL in the same view.
     */
    public class AppWebViewClients extends WebViewClient {

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            Uri uri = Uri.parse(url);

            if (uri.toString().startsWith("mailto:")) {
                startActivity(new Intent(Intent.ACTION_SENDTO, uri));
            } else if (url.contains("google")) {
                view.getContext().startActivity(
                        new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
            } else {
                view.loadUrl(url);
            }
            return false;
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        }


        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
        }

        public void onPageFinished(WebView webView, String url) {
            progressDialog.dismiss();
        }
    }

}
