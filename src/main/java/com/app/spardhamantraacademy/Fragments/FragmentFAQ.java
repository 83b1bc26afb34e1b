/*
 * Displays a remote FAQ web page in an embedded WebView, but only when a network connection is
 * available; otherwise it shows an error dialog. onCreateView finds the views and creates the
 * helpers before calling loadWebView. loadWebView shows a progress dialog and starts the page
 * load. The inner WebViewClient dismisses that dialog when the page finishes or when an SSL error
 * cancels loading. Links open inside the WebView and long presses are swallowed.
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
import com.app.spardhamantraacademy.networking.CommunicationWorkerDelegate;
import com.app.spardhamantraacademy.utilities.ProgressDialogue;
import com.app.spardhamantraacademy.utilities.SharedPreferencesUtility;
import com.app.spardhamantraacademy.utilities.Utils;

import org.json.JSONObject;

public class FragmentFAQ extends Fragment implements CommunicationWorkerDelegate {

    WebView faqWebView;
    Utils utils;
    public long bLastClickTime = 0;
    ProgressDialogue progressDialogue;
    SharedPreferencesUtility preferencesUtility;
    TextView titleText, descriptionText;


    /**
     * Needs onCreateView to have assigned faqWebView and progressDialogue first, since it uses
     * both; the dialog shown here stays up until AppWebViewClients dismisses it.
     */
    private void loadWebView() {
        progressDialogue.onCreateDialog(getActivity());
        progressDialogue.show();
        faqWebView.getSettings().setJavaScriptEnabled(true);
        faqWebView.getSettings().setDisplayZoomControls(false);
        faqWebView.setVerticalScrollBarEnabled(true);
        faqWebView.getSettings().setUseWideViewPort(true);
        faqWebView.setHorizontalScrollBarEnabled(true);
        faqWebView.getSettings().setAllowFileAccess(false);
        faqWebView.setWebViewClient(new AppWebViewClients());
        faqWebView.loadUrl("https://portal.example/web/faqs.aspx");
        faqWebView.getSettings().setRenderPriority(WebSettings.RenderPriority.NORMAL);
        faqWebView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        faqWebView.requestFocus();

        // Returning true consumes the long press, so the WebView starts no text selection or
        // context action.
        faqWebView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                return true;
            }
        });

        faqWebView.setLongClickable(false);
    }

    /**
     * Installed by loadWebView and shares the fragment's progressDialogue, so the loader closes on
     * whichever page event ends the load.
     */
    public class AppWebViewClients extends WebViewClient {
        @Override
        public void onPageFinished(WebView view, String url) {
            //Hide loader control after page finish
            progressDialogue.dismiss();
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
//            If you will not use this method url links are open in new browser not in webview
            super.shouldOverrideUrlLoading(view, url);
            // Returning false lets the WebView load the tapped link itself, so navigation stays
            // inside this fragment rather than going to an external browser.
            return false;
        }

        @Override
        public void onReceivedSslError(WebView view, final SslErrorHandler handler, SslError error) {
            // Cancel loading on SSL certificate errors
            handler.cancel();
            error.getCertificate();
            // The load has just been cancelled, so the loader is closed here as well as in
            // onPageFinished.
            progressDialogue.dismiss();
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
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
        faqWebView = view.findViewById(R.id.webview_faq);
        titleText = view.findViewById(R.id.txt_title);
        descriptionText = view.findViewById(R.id.txt_description);
        preferencesUtility = new SharedPreferencesUtility(getContext());
        progressDialogue = new ProgressDialogue();
        utils = new Utils(getContext());
        setHasOptionsMenu(false);
        // Offline, the view is still returned, with an empty WebView behind the error dialog and
        // no loader shown.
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
