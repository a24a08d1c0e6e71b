// Stand-in for the outside common library's cached web view (not served by any registry): a WebView whose own clients forward each event to the delegates.
package com.tds.common.browser;

import android.content.Context;
import android.net.Uri;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

public class CachedWebView extends WebView {

    public interface CachedWebViewClientDelegate {
        WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request);

        void onPageLoadingCompleted();

        void showErrorView();

        boolean shouldOverrideUrlLoading(String url);

        void onReceivedTitle(String title);

        void onReceivedError(WebView view, int code, String description, String failingUrl);
    }

    public interface CachedWebChromeClientDelegate {
        void openFileChooser(ValueCallback<Uri> callback, String acceptType, String capture);

        boolean onShowFileChooser(WebView view, ValueCallback<Uri[]> callback, WebChromeClient.FileChooserParams params);
    }

    private CachedWebViewClientDelegate clientDelegate;
    private CachedWebChromeClientDelegate chromeDelegate;

    public CachedWebView(Context context) {
        super(context);
        getSettings().setJavaScriptEnabled(true);
        getSettings().setDomStorageEnabled(true);
        setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                return clientDelegate != null && clientDelegate.shouldOverrideUrlLoading(url);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                return shouldOverrideUrlLoading(view, request.getUrl().toString());
            }

            @Override
            public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
                return clientDelegate != null ? clientDelegate.shouldInterceptRequest(view, request) : null;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                if (clientDelegate != null) clientDelegate.onPageLoadingCompleted();
            }

            // The (request, error) form calls this one for the main frame.
            @Override
            public void onReceivedError(WebView view, int code, String description, String failingUrl) {
                if (clientDelegate != null) {
                    clientDelegate.onReceivedError(view, code, description, failingUrl);
                    clientDelegate.showErrorView();
                }
            }
        });
        setWebChromeClient(new ChromeClient());
    }

    public void setWebViewClientDelegate(CachedWebViewClientDelegate delegate) {
        this.clientDelegate = delegate;
    }

    public void setWebChromeClientDelegate(CachedWebChromeClientDelegate delegate) {
        this.chromeDelegate = delegate;
    }

    private class ChromeClient extends WebChromeClient {
        @Override
        public void onReceivedTitle(WebView view, String title) {
            if (clientDelegate != null) clientDelegate.onReceivedTitle(title);
        }

        @Override
        public boolean onShowFileChooser(WebView view, ValueCallback<Uri[]> callback, FileChooserParams params) {
            return chromeDelegate != null && chromeDelegate.onShowFileChooser(view, callback, params);
        }

        // Called by old WebViews, which look it up by name.
        public void openFileChooser(ValueCallback<Uri> callback, String acceptType, String capture) {
            if (chromeDelegate != null) chromeDelegate.openFileChooser(callback, acceptType, capture);
        }
    }
}
