/*
 * Shows a remote FAQ page in a WebView and sets the FAQ title on the host activity. onCreateView
 * binds the views and helpers, then calls loadWebView only when a network is reported; otherwise
 * it shows the network error dialog and no page loads. loadWebView creates and shows the progress
 * dialog before starting the load. The nested client closes that dialog once the page finishes or
 * a certificate error cancels the load, so the client and the fragment share the progressDialog
 * field.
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

public class FragmentLatestNews extends Fragment {

    public long bLastClickTime = 0;
    WebView webView;
    TextView titleView, descriptionView;
    ProgressDialogue progressDialog;
    SharedPreferencesUtility preferences;
    Utils utils;

    private void loadWebView() {
        // The dialog is built here rather than in onCreateView, so it exists only on the path that
        // also installs AppWebViewClients, which holds every dismiss call in this class.
        progressDialog.onCreateDialog(getActivity());
        progressDialog.show();

        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDisplayZoomControls(false);
        webView.setVerticalScrollBarEnabled(true);
        webView.getSettings().setUseWideViewPort(true);
        webView.setHorizontalScrollBarEnabled(true);
        webView.getSettings().setAllowFileAccess(false);
        // The client is installed before loadUrl, so the first page's callbacks already reach it.
        webView.setWebViewClient(new AppWebViewClients());
        webView.loadUrl("https://faq-portal.example/web/faqs.aspx");
        webView.getSettings().setRenderPriority(WebSettings.RenderPriority.NORMAL);
        webView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        webView.requestFocus();

        // Long presses are blocked twice: the listener consumes them, and setLongClickable(false)
        // below turns off long-press handling on the view.
        webView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // consume long clicks so no text selection is started
                return true;
            }
        });
        webView.setLongClickable(false);
    }


    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // Empties whatever menu it is handed once the superclass has run, so this screen adds no
        // items of its own.
        menu.clear();
    }


    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_faq, container, false);
        webView = view.findViewById(R.id.webview_faq);
        titleView = view.findViewById(R.id.txt_title);
        descriptionView = view.findViewById(R.id.txt_description);
        preferences = new SharedPreferencesUtility(getContext());
        progressDialog = new ProgressDialogue();
        utils = new Utils(getContext());

        setHasOptionsMenu(false);
        if (Utils.isNetworkAvailable(getContext()))
            loadWebView();
        else
            utils.showErrorDialog(getResources().getString(R.string.error_network));


        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Runs after onCreateView, so the title is set whether or not the page load was started.
        getActivity().setTitle(getString(R.string.navigation_faqs));


    }


    public class AppWebViewClients extends WebViewClient {
        public void onReceivedError(WebView webView, int errorCode, String description, String failingUrl) {

        }

        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            // Cancelling stops the load that hit the certificate error, and the dialog goes with it.
            handler.cancel();
            error.getCertificate();
            progressDialog.dismiss();
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            // Closes the dialog that loadWebView showed; this is the usual path for hiding it.
            progressDialog.dismiss();
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            super.shouldOverrideUrlLoading(view, url);
            // Returning false lets the WebView load a clicked link itself, in this same view,
            // instead of passing it to another app.
            return false;
        }
    }
}
