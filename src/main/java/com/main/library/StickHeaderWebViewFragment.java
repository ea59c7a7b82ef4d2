/*
 * Builds the fragment's scrolling view from a subclass-supplied WebView. The final createView asks
 * the subclass for the WebView through createWebView, keeps it in webView, and wraps it in a new
 * NestingWebViewScrollView that it returns. getWebView returns that same instance, so it stays
 * null until createView has run.
 */
package com.main.library;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ScrollView;

import com.main.scrolll.NestingWebViewScrollView;

public abstract class StickHeaderWebViewFragment extends StickHeaderScrollViewFragment {

    int layoutId;

    public StickHeaderWebViewFragment() {
    }

    public StickHeaderWebViewFragment(int layoutId) {
        this.layoutId = layoutId;
    }

    WebView webView;

    public abstract WebView createWebView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState);

    @Override
    public final ScrollView createView(final LayoutInflater inflater, final ViewGroup container,
            final Bundle savedInstanceState) {
        // Stored before wrapping so that getWebView returns the exact instance placed inside the
        // scroll view.
        webView = createWebView(inflater, container, savedInstanceState);
        NestingWebViewScrollView myScrollView = new NestingWebViewScrollView(getActivity());
        myScrollView.addView(webView);
        return myScrollView;
    }

    public WebView getWebView() {
        return webView;
    }
}
