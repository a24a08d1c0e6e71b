/*
 * Shows a single http(s) link from the billboard in a second full-screen dialog with its own
 * WebView and an animated close button. The caller passes the URL under the argument key "url" and
 * may set a ShowStateCallback. onDismiss reports through that callback so the caller can restore
 * its own window state. The WebView is destroyed with the view.
 */
package com.tapsdk.billboard.ui;

import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.WindowManager.LayoutParams;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;

import com.tapsdk.billboard.R;

public class TapBillboardWebFragment extends DialogFragment {

    private WebView webView;
    private ImageButton closeButton;
    /**
     * Package-visible and optional; it is read only in onDismiss, after the dialog has been
     * dismissed.
     */
    ShowStateCallback showStateCallback;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.billboard_third_web, container, false);
        webView = view.findViewById(R.id.wv_third_webview);
        closeButton = view.findViewById(R.id.wv_third_close);
        // The same touch handling as the parent's close button: shrink on press, a 200 ms grow to
        // 125% on release, then dismissAllowingStateLoss at the animation's end. Every event is
        // consumed.
        closeButton.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                switch (motionEvent.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        closeButton.setScaleX(0.8f);
                        closeButton.setScaleY(0.8f);
                        break;
                    case MotionEvent.ACTION_UP:
                        ScaleAnimation scaleAnimation = new ScaleAnimation(1.0f, 1.25f, 1.0f, 1.25f,
                                closeButton.getWidth() / 2.0f,
                                closeButton.getHeight() / 2.0f);
                        scaleAnimation.setDuration(200);
                        scaleAnimation.setRepeatCount(0);
                        scaleAnimation.setFillAfter(true);
                        scaleAnimation.setAnimationListener(new Animation.AnimationListener() {
                            @Override
                            public void onAnimationStart(Animation animation) {
                            }

                            @Override
                            public void onAnimationEnd(Animation animation) {
                                dismissAllowingStateLoss();
                            }

                            @Override
                            public void onAnimationRepeat(Animation animation) {
                            }
                        });
                        closeButton.startAnimation(scaleAnimation);
                        break;
                    case MotionEvent.ACTION_CANCEL:
                        closeButton.setScaleX(1.0f);
                        closeButton.setScaleY(1.0f);
                        break;
                    default:
                        break;
                }
                return true;
            }
        });
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Arguments are required here; a fragment shown without them fails when the "url" string
        // is read.
        Bundle bundle = getArguments();
        String url = bundle.getString("url");
        if (webView != null) {
            WebSettings webSettings = webView.getSettings();
            webSettings.setDomStorageEnabled(true);
            // File access is fully off, since only http(s) or javascript: links are opened here.
            // JavaScript is on. Without multiple-window support a link that targets a new window
            // opens in this view, and scripts cannot open windows without a user gesture.
            webSettings.setAllowUniversalAccessFromFileURLs(false);
            webSettings.setAllowFileAccessFromFileURLs(false);
            webSettings.setAllowFileAccess(false);
            webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
            webSettings.setJavaScriptEnabled(true);
            webSettings.setLoadWithOverviewMode(true);
            webSettings.setSupportMultipleWindows(false);
            webSettings.setJavaScriptCanOpenWindowsAutomatically(false);
            // 设置webViewClient, 用webView加载, 而不是浏览器
            webView.setWebViewClient(new WebViewClient() {
                @Override
                public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                    // 不拦截，消息回调到super层处理
                    return super.shouldOverrideUrlLoading(view, request);
                }
            });
            webView.loadUrl(url);
        }
    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (webView != null) {
            // Releases the WebView's resources; it must not be used after the view is destroyed.
            webView.destroy();
        }
    }

    @Override
    public void onStart() {
        // Runs after super.onStart has shown the dialog, so the window exists when the full-screen
        // flags are applied.
        super.onStart();
        setFullScreen();
    }

    /**
     * The same window setup as the parent dialog's, except that the display-cutout mode is left
     * unchanged.
     */
    private void setFullScreen() {
        if (getDialog() == null){
            return;
        }
        Window window = getDialog().getWindow();
        if (window != null) {
            LayoutParams attrs = window.getAttributes();
            window.setFlags(LayoutParams.FLAG_FULLSCREEN, LayoutParams.FLAG_FULLSCREEN);
            View decorView = window.getDecorView();
            decorView.setPadding(0, 0, 0, 0);
            window.setBackgroundDrawableResource(android.R.color.transparent);
            attrs.width = LayoutParams.MATCH_PARENT;
            attrs.height = LayoutParams.MATCH_PARENT;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
            }
            window.setFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED, WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
            window.setAttributes(attrs);
            int flags = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_IMMERSIVE;
            window.getDecorView().setSystemUiVisibility(flags);
        }
    }

    /**
     * Protected, so code in this package, such as the parent dialog, can implement it.
     */
    protected interface ShowStateCallback {
        void onDismiss();
    }

    public void setShowStateCallback(ShowStateCallback showStateCallback) {
        this.showStateCallback = showStateCallback;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // Runs after the normal dismissal, so the callback sees this dialog already closed.
        super.onDismiss(dialog);
        if (showStateCallback != null) {
            showStateCallback.onDismiss();
        }
    }
}
