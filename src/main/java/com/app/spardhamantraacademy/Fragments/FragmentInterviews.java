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

/**
 * Screen that shows a fixed web page in a WebView, with a progress dialog until the page finishes
 * loading.
 */
public class FragmentInterviews extends Fragment {
    TextView descriptionText;
    TextView titleText;
    WebView webView;
    ProgressDialogue progressDialogue;
    SharedPreferencesUtility preferences;
    /**
     * Declared but never read in this class.
     */
    public long bLastClickTime = 0;
    /**
     * Closes the progress dialog when the page finishes. Returning false from
     * shouldOverrideUrlLoading keeps link navigation inside this WebView.
     */
    public class AppWebViewClients extends WebViewClient {
        public void onPageFinished(WebView webView, String str) {
            FragmentInterviews.this.progressDialogue.dismiss();
        }

        public void onReceivedError(WebView webView, int i, String str, String str2) {
        }

        public void onReceivedSslError(WebView webView, SslErrorHandler sslErrorHandler, SslError sslError) {
            // The load stops on any certificate error and the page is not shown.
            sslErrorHandler.cancel();
            sslError.getCertificate();
            FragmentInterviews.this.progressDialogue.dismiss();
        }

        public boolean shouldOverrideUrlLoading(WebView webView, String str) {
            super.shouldOverrideUrlLoading(webView, str);
            return false;
        }
    }
    Utils utils;

    public FragmentInterviews() {
    }

    private void loadWebView() {
        // The dialog must be created before show(), which is why onCreateView builds
        // progressDialogue before calling this method.
        this.progressDialogue.onCreateDialog(getActivity());
        this.progressDialogue.show();
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDisplayZoomControls(false);
        webView.setVerticalScrollBarEnabled(true);
        webView.getSettings().setUseWideViewPort(true);
        webView.setHorizontalScrollBarEnabled(true);
        webView.getSettings().setAllowFileAccess(false);
        webView.setWebViewClient(new FragmentInterviews.AppWebViewClients());
        webView.loadUrl("https://portal.example/web/faqs.aspx");
        webView.getSettings().setRenderPriority(WebSettings.RenderPriority.NORMAL);
        webView.setLayerType(WebView.LAYER_TYPE_HARDWARE, null);
        webView.requestFocus();
        // Consumes long presses, together with setLongClickable(false), so the text selection and
        // context menu do not appear.
        webView.setOnLongClickListener(new View.OnLongClickListener() {
            public boolean onLongClick(View view) {
                return true;
            }
        });
        webView.setLongClickable(false);
    }

    public void onCreateOptionsMenu(Menu menu, MenuInflater menuInflater) {
        super.onCreateOptionsMenu(menu, menuInflater);
        menu.clear();
    }

    @Nullable
    public View onCreateView(LayoutInflater layoutInflater, @Nullable ViewGroup viewGroup, @Nullable Bundle bundle) {
        View inflate = layoutInflater.inflate(R.layout.fragment_faq, viewGroup, false);
        this.webView = inflate.findViewById(R.id.webview_faq);
        this.titleText = inflate.findViewById(R.id.txt_title);
        this.descriptionText = inflate.findViewById(R.id.txt_description);
        this.preferences = new SharedPreferencesUtility(getContext());
        this.progressDialogue = new ProgressDialogue();
        this.utils = new Utils(getContext());
        setHasOptionsMenu(false);
        // When offline, the page is not loaded and only the network error dialog is shown.
        if (Utils.isNetworkAvailable(getContext())) {
            loadWebView();
        } else {
            this.utils.showErrorDialog(getResources().getString(R.string.error_network));
        }
        return inflate;
    }

    public void onViewCreated(View view, @Nullable Bundle bundle) {
        super.onViewCreated(view, bundle);
        getActivity().setTitle(getString(R.string.navigation_faqs));
    }
}
