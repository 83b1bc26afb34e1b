/*
 * Shows the terms and conditions by loading a fixed page into a WebView, behind a progress dialog
 * that the page-finished or SSL-error callback closes. onCreateView loads the page only when the
 * network is available; otherwise it shows a network error dialog. A JavaScript bridge named
 * "Android" is added to the page, though its one method has an empty body, and the delegate
 * response callback does nothing.
 */
package com.app.spardhamantraacademy.Fragments;

import android.content.Context;
import android.net.http.SslError;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.app.spardhamantraacademy.R;
import com.app.spardhamantraacademy.networking.CommunicationWorkerDelegate;
import com.app.spardhamantraacademy.utilities.ProgressDialogue;
import com.app.spardhamantraacademy.utilities.SharedPreferencesUtility;
import com.app.spardhamantraacademy.utilities.Utils;

import org.json.JSONObject;

public class FragmentTermsAndCondition extends Fragment implements CommunicationWorkerDelegate {

    TextView titleText, descriptionText;
    WebView webView;
    SharedPreferencesUtility preferences;
    ProgressDialogue progressDialog;
    Utils utils;


    // web view to show terms and condition
    private void loadWebView() {
        // The dialog is shown before loading starts and is dismissed in onPageFinished or
        // onReceivedSslError.
        progressDialog.onCreateDialog(getActivity());
        progressDialog.show();
        webView.getSettings().setJavaScriptEnabled(true);
        // With JavaScript enabled, page scripts reach WebAppInterface through the global object
        // "Android".
        webView.addJavascriptInterface(new WebAppInterface(getActivity()), "Android");
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        webView.getSettings().setDisplayZoomControls(false);
        webView.setVerticalScrollBarEnabled(true);
        webView.getSettings().setUseWideViewPort(true);
        webView.setHorizontalScrollBarEnabled(true);
        // File access is turned off here, unlike the tests screen.
        webView.getSettings().setAllowFileAccess(false);
        webView.setWebViewClient(new AppWebViewClients());
        webView.loadUrl("https://learning-portal.example/web/details.aspx?id=2");
        webView.getSettings().setRenderPriority(WebSettings.RenderPriority.NORMAL);
        webView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        webView.requestFocus();
        // Returning true consumes long presses, so the WebView's own long-press actions, such as
        // text selection, do not appear.
        webView.setOnLongClickListener(new View.OnLongClickListener() {
            public boolean onLongClick(View v) {
                return true;
            }
        });
        webView.setLongClickable(false);
        webView.setHapticFeedbackEnabled(false);
        webView.setFocusableInTouchMode(false);
    }

    // Webview Client
    public class AppWebViewClients extends WebViewClient {
        @Override
        public void onPageFinished(WebView view, String url) {
            // Closes the spinner that loadWebView opened, once the page has loaded.
            progressDialog.dismiss();
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            super.shouldOverrideUrlLoading(view, url);
            return false;
        }

        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            // On a certificate error the load is cancelled and the spinner dismissed.
            handler.cancel();
            error.getCertificate();

            progressDialog.dismiss();

        }
    }

    public class WebAppInterface {
        Context mContext;

        /**
         * Instantiate the interface and set the context
         */
        WebAppInterface(Context c) {
            mContext = c;
        }

        @JavascriptInterface
        public void startNewActivity() {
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
        View view = inflater.inflate(R.layout.fragment_terms, container, false);
        titleText = view.findViewById(R.id.txt_title);
        webView = view.findViewById(R.id.webview_terms);
        descriptionText = view.findViewById(R.id.txt_description);


        preferences = new SharedPreferencesUtility(getContext());
        progressDialog = new ProgressDialogue();

        utils = new Utils(getContext());

        setHasOptionsMenu(false);

        // Check for network availability
        if (Utils.isNetworkAvailable(getContext())) {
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

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Show header
        getActivity().setTitle(getString(R.string.navigation_terms));
    }
}
