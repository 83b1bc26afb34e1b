/*
 * Shows a fixed FAQ web page in a WebView. Unlike the sibling pages, it does not take API
 * callbacks. onCreateView builds the helpers and calls loadWebView only when the network is
 * available; otherwise it shows an error dialog. loadWebView opens a progress dialog before
 * loading, and the inner client closes it on page finish or on an SSL error that cancels the load,
 * while links open within the same WebView.
 */
package com.app.spardhamantraacademy.Fragments;

import android.net.http.SslError;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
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

import com.app.spardhamantraacademy.R;
import com.app.spardhamantraacademy.utilities.ProgressDialogue;
import com.app.spardhamantraacademy.utilities.SharedPreferencesUtility;
import com.app.spardhamantraacademy.utilities.Utils;

public class FragmentDownloads extends Fragment {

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
        // The dialog is created against the current activity and closed only by AppWebViewClients.
        progressDialog.onCreateDialog(getActivity());
        progressDialog.show();

        WebSettings setting = webView.getSettings();
        setting.setJavaScriptEnabled(true);
        setting.setDisplayZoomControls(false);

        webView.setVerticalScrollBarEnabled(true);
        webView.getSettings().setUseWideViewPort(true);
        webView.setHorizontalScrollBarEnabled(true);

        webView.getSettings().setAllowFileAccess(false);

        // The client is set before loadUrl, so that page's finish and SSL callbacks close the
        // dialog.
        webView.setWebViewClient(new FragmentDownloads.AppWebViewClients());
        webView.loadUrl("https://portal.example/web/faqs.aspx");

        webView.getSettings().setRenderPriority(WebSettings.RenderPriority.NORMAL);
        webView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        webView.requestFocus();

        // Long presses are consumed and long-clicking is turned off, so the page offers no
        // selection or context menu.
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

    /**
     * It is an inner class, which lets the callbacks dismiss the fragment's progressDialog.
     */
    public class AppWebViewClients extends WebViewClient {


        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        }


        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Returning false means the WebView loads each followed link itself, keeping it in
            // this view.
            super.shouldOverrideUrlLoading(view,url);
            return false;
        }

        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            // Cancelling the load and dismissing the dialog together keep the dialog from staying
            // open on a cancelled page.
            handler.cancel();
            error.getCertificate();
            progressDialog.dismiss();
        }

        public void onPageFinished(WebView webView, String url) {
            progressDialog.dismiss();
        }
    }

}
