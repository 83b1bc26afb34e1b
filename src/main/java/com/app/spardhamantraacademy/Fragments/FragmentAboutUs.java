/*
 * Displays an about page in a WebView, loading it when the view is created, but only if the
 * network is available; otherwise it shows an error dialog. A progress dialog is shown before the
 * load and dismissed by the WebView client when the page finishes or when a certificate error
 * cancels the load. The options menu is cleared so this screen shows no actions. Long presses on
 * the page are consumed. The network delegate callback receives nothing, because no request is
 * made from this fragment.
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

public class FragmentAboutUs extends Fragment implements CommunicationWorkerDelegate {

    ProgressDialogue progressDialogue;
    TextView titleText, descriptionText;
    SharedPreferencesUtility preferences;
    Utils utils;
    WebView webView;

    public class AppWebViewClients extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            super.shouldOverrideUrlLoading(view, url);
            // Returning false keeps every navigation inside this WebView instead of passing it to
            // another app.
            return false;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            // Ends the progress dialog that loadWebView shows before starting the load.
            progressDialogue.dismiss();
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        }

        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            // The load is cancelled on any certificate error, and the progress dialog goes with it.
            handler.cancel();
            error.getCertificate();
            progressDialogue.dismiss();

        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // Removes any items already added to the menu, so the toolbar stays empty on this screen.
        menu.clear();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_about_us, container, false);
        titleText = view.findViewById(R.id.txt_title);
        descriptionText = view.findViewById(R.id.txt_description);
        preferences = new SharedPreferencesUtility(getContext());
        webView = view.findViewById(R.id.webview_about_us);
        progressDialogue = new ProgressDialogue();
        utils = new Utils(getContext());
        setHasOptionsMenu(false);

        // Without a connection the page is never loaded and the progress dialog is never shown.
        if(Utils.isNetworkAvailable(getContext())) {
            loadWebView();
        }
        else{
            utils.showErrorDialog(getResources().getString(R.string.error_network));
        }
        return view;
    }

    private void loadWebView() {
        // The dialog is built for the host activity first, then shown until onPageFinished or
        // onReceivedSslError dismisses it.
        progressDialogue.onCreateDialog(getActivity());
        progressDialogue.show();

        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDisplayZoomControls(false);
        webView.setVerticalScrollBarEnabled(true);
        webView.getSettings().setUseWideViewPort(true);
        webView.setHorizontalScrollBarEnabled(true);
        webView.getSettings().setAllowFileAccess(false);
        // The client is attached before loadUrl so the page-finished and SSL callbacks cover this
        // first load.
        webView.setWebViewClient(new AppWebViewClients());
        webView.loadUrl("https://portal.example/web/details.aspx?id=1");
        webView.getSettings().setRenderPriority(WebSettings.RenderPriority.NORMAL);
        // Renders the WebView through a hardware layer.
        webView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        webView.requestFocus();
        // Swallow long clicks so the page's text cannot be selected or copied
        webView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                return true;
            }

        });

        // Works together with the listener above, which returns true to consume any long press
        // that still arrives.
        webView.setLongClickable(false);

    }

    @Override
    public void onGotResponse(boolean isSuccessful, String subUrl, JSONObject object) {

    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Turned on here, after onCreateView turned it off, so that onCreateOptionsMenu runs and
        // clears the menu.
        setHasOptionsMenu(true);
        getActivity().setTitle(getString(R.string.navigation_about_us));
    }

}
