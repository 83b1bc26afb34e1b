/*
 * Shows an exam portal login page inside a WebView. The page is loaded in onResume rather than at
 * creation, so the page and a fresh progress dialog load again each time the fragment returns to
 * the foreground. No network check is made before loading. The WebView client keeps navigation
 * inside the view and closes the dialog when a page finishes. loadOnlineTest opens the same
 * address in an external app instead.
 */
package com.app.spardhamantraacademy.Fragments;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.app.spardhamantraacademy.R;
import com.app.spardhamantraacademy.utilities.ProgressDialogue;

public class FragmentAllIndiaExam extends Fragment {

    WebView webView;
    ProgressDialogue progressDialogue;

    public class AppWebViewClients extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            super.shouldOverrideUrlLoading(view, url);
            // Returning false lets the WebView follow links itself instead of handing them to a
            // browser.
            return false;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            progressDialogue.dismiss();
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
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
        View view = inflater.inflate(R.layout.fragment_all_india_exam, container, false);
        webView = view.findViewById(R.id.all_india_exam);
        // Only created here; the dialog itself is built each time loadWebView runs.
        progressDialogue = new ProgressDialogue();
        setHasOptionsMenu(false);
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        getActivity().setTitle(getString(R.string.navigation_all_india_exam));
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, so switching back to this screen reloads the portal page from the
        // start.
        loadWebView();
    }

    private void loadWebView() {
        // Built against the fragment's context each time, then shown until onPageFinished
        // dismisses it.
        progressDialogue.onCreateDialog(getContext());
        progressDialogue.show();
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDisplayZoomControls(false);
        webView.setVerticalScrollBarEnabled(true);
        webView.getSettings().setUseWideViewPort(true);
        webView.setHorizontalScrollBarEnabled(true);
        webView.getSettings().setAllowFileAccess(false);
        // Attached before loadUrl so the finish callback dismisses the dialog for this load.
        webView.setWebViewClient(new AppWebViewClients());
        webView.loadUrl("https://pgfunda.com/LoginDetails.aspx?ReturnUrl=%2fdefault.aspx");
        webView.getSettings().setRenderPriority(WebSettings.RenderPriority.NORMAL);
        webView.requestFocus();

    }

    private void loadOnlineTest() {
        // ACTION_VIEW hands the address to whichever installed app handles it; startActivity
        // throws ActivityNotFoundException if no app does.
        Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://pgfunda.com/LoginDetails.aspx?ReturnUrl=%2fdefault.aspx"));
        startActivity(browserIntent);
    }
}
