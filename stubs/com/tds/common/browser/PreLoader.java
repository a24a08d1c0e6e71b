// Stand-in for the outside common library's web view preloader (not served by any registry): a CachedWebView preloaded per url on the application context.
package com.tds.common.browser;

import android.app.Activity;
import android.view.ViewGroup;

import com.tds.common.TapCommon;

import java.util.HashMap;
import java.util.Map;

public class PreLoader {
    private static final PreLoader INSTANCE = new PreLoader();
    private final Map<String, CachedWebView> views = new HashMap<>();

    public static PreLoader getInstance() {
        return INSTANCE;
    }

    /** Starts loading url in a new view, kept for the next attachCachedView of the same url. */
    public void preload(String url) {
        CachedWebView view = new CachedWebView(TapCommon.getTapConfig().appContext.getApplicationContext());
        view.loadUrl(url);
        views.put(url, view);
    }

    /** The view preloaded for url (taken from the cache), or a new one loading it, added to the container. */
    public CachedWebView attachCachedView(ViewGroup container, Activity activity, String url) {
        CachedWebView view = views.remove(url);
        if (view == null) {
            view = new CachedWebView(activity);
            view.loadUrl(url);
        }
        detachCachedView(view);
        container.addView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        return view;
    }

    /** Takes the view out of its container. */
    public void detachCachedView(CachedWebView view) {
        if (view != null && view.getParent() instanceof ViewGroup) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
    }
}
