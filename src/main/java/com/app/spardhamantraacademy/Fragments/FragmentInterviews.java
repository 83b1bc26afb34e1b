/*
 * Shows a remote page inside a WebView, with a progress dialog over it until loading ends.
 * onCreateView finds the views and calls loadWebView only when the network is available; otherwise
 * it shows a network error dialog and leaves the WebView empty. AppWebViewClients closes the
 * dialog when the page finishes or when a certificate error cancels the load, and onViewCreated
 * sets the screen title.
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

public class FragmentInterviews extends Fragment {
    TextView descriptionText;
    TextView titleText;
    WebView webView;
    ProgressDialogue progressDialogue;
    SharedPreferencesUtility preferences;
    public long bLastClickTime = 0;
    /**
     * Keeps link navigation inside this WebView and closes the progress dialog when loading
     * finishes or is stopped.
     */
    public class AppWebViewClients extends WebViewClient {
        public void onPageFinished(WebView view, String url) {
            FragmentInterviews.this.progressDialogue.dismiss();
        }

        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        }

        /**
         * Cancelling the handler refuses to load a page whose certificate has an error; the dialog
         * is dismissed here too, so it does not stay on screen.
         */
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            handler.cancel();
            error.getCertificate();
            FragmentInterviews.this.progressDialogue.dismiss();
        }

        /**
         * Returning false lets this WebView load the link itself instead of handing it to another
         * app.
         */
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            super.shouldOverrideUrlLoading(view, url);
            return false;
        }
    }
    Utils utils;

    public FragmentInterviews() {
    }

    private void loadWebView() {
        // onCreateDialog builds the dialog with the activity and comes before show().
        this.progressDialogue.onCreateDialog(getActivity());
        this.progressDialogue.show();
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDisplayZoomControls(false);
        webView.setVerticalScrollBarEnabled(true);
        webView.getSettings().setUseWideViewPort(true);
        webView.setHorizontalScrollBarEnabled(true);
        webView.getSettings().setAllowFileAccess(false);
        // The client is set before loadUrl so that its callbacks cover the first load.
        webView.setWebViewClient(new FragmentInterviews.AppWebViewClients());
        webView.loadUrl("https://portal.example/web/faqs.aspx");
        webView.getSettings().setRenderPriority(WebSettings.RenderPriority.NORMAL);
        webView.setLayerType(WebView.LAYER_TYPE_HARDWARE, null);
        webView.requestFocus();
        // The listener returns true to consume the long press, so the WebView's own long-press
        // handling, such as text selection, does not start.
        webView.setOnLongClickListener(new View.OnLongClickListener() {
            public boolean onLongClick(View view) {
                return true;
            }
        });
        webView.setLongClickable(false);
    }

    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        menu.clear();
    }

    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Every view and helper is set up before the network check, because loadWebView uses
        // webView and progressDialogue.
        View view = inflater.inflate(R.layout.fragment_faq, container, false);
        this.webView = view.findViewById(R.id.webview_faq);
        this.titleText = view.findViewById(R.id.txt_title);
        this.descriptionText = view.findViewById(R.id.txt_description);
        this.preferences = new SharedPreferencesUtility(getContext());
        this.progressDialogue = new ProgressDialogue();
        this.utils = new Utils(getContext());
        setHasOptionsMenu(false);
        if (Utils.isNetworkAvailable(getContext())) {
            loadWebView();
        } else {
            this.utils.showErrorDialog(getResources().getString(R.string.error_network));
        }
        return view;
    }

    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Sets the activity title from the navigation_faqs string once the view exists.
        getActivity().setTitle(getString(R.string.navigation_faqs));
    }
}
