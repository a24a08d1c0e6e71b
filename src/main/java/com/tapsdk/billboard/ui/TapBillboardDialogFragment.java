/*
 * Shows a full-screen dialog whose content is a cached, preloaded web page, with a close button, a
 * network-error retry panel and an optional auto-close timer. Both newInstance factories put the
 * page URL, client id, close-icon URL, type and duration into the arguments bundle. onViewCreated
 * then reads those arguments, binds views around the web view taken from PreLoader, and loads the
 * URL, in that order. Link clicks from the page are routed to a voice signal, the system browser,
 * a nested TapBillboardWebFragment or the host's WebCallback. The back key, the close button and
 * the timer all close the dialog through dismissAndUpdateRedDot, which reports red-dot state,
 * stops voice, calls onClose and detaches the cached view.
 */
package com.tapsdk.billboard.ui;

import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Base64;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.WindowManager.LayoutParams;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.webkit.URLUtil;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tapsdk.billboard.R;
import com.tapsdk.billboard.constants.Constants;
import com.tapsdk.billboard.utils.TapBillboardLogger;
import com.tds.common.browser.CachedWebView;
import com.tds.common.browser.PreLoader;
import com.tds.common.utils.ActivityUtils;
import com.tds.common.utils.JsonUtil;
import com.tds.common.utils.NetworkUtil;
import com.tds.common.utils.UIUtils;
import com.tds.common.widgets.HoloThemeHelper;
import com.tds.common.widgets.dialog.SafeDialogFragment;
import com.tds.common.widgets.image.TdsImage;

import java.net.URLDecoder;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

public class TapBillboardDialogFragment extends SafeDialogFragment {

    /**
     * Argument keys shared by both factories and initArguments; a key a factory leaves out falls
     * back to the default that initArguments passes to the bundle getter.
     */
    private static final String ARGUMENT_BILLBOARD_URL = "argument_billboard_url";
    private static final String ARGUMENT_CLOSE_BUTTON_IMG_URL = "argument_close_button_img_url";
    private static final String ARGUMENT_CLIENT_ID = "argument_client_id";
    private static final String ARGUMENT_TYPE = "argument_type";
    private static final String ARGUMENT_DURATION = "argument_duration";

    public final static String TAG = "TapBillboardDialogFragment";

    private FrameLayout containerFrameLayout;
    private CachedWebView billboardWebView;
    /**
     * Overwritten from the arguments in initArguments. Only NAVIGATE shows the close button and
     * the error panel and reads the red dot; only SPLASH swallows the back key.
     */
    private String type = Constants.BillboardType.NAVIGATE.value;
    private ImageView closeButton;
    private RelativeLayout netErrorContainer;
    private TextView retryLoadButton;
    private ImageView retryLoadImage;
    private String webEntranceUrl;
    private WebCallback webCallback;
    private String closeButtonImgUrl;
    private Timer timer;
    private TimerTask timerTask;
    private String clientId;
    /**
     * Set the first time the page signals an "audible" marker URL, so onPlayVoice fires once per
     * show; dismissAndUpdateRedDot clears it after calling onStopVoice.
     */
    private boolean hasPlayVoice = false;

    /**
     * May stay null; every use checks for null. Without a callback, custom-scheme links return
     * false and dismissal reports nothing to the host.
     */
    public void setWebCallback(WebCallback webCallback) {
        this.webCallback = webCallback;
    }

    /**
     * Host hooks; for NAVIGATE, onDismiss is called from the JavaScript result callback rather
     * than inline, while onStopVoice and onClose are called directly during dismissal.
     */
    public interface WebCallback {
        void onClose();

        void onDismiss(boolean hideRedDot);

        void onCustomUrlClick(String url);

        void onPlayVoice();

        void onStopVoice();
    }

    /**
     * Factory for navigate-style billboards with a custom close icon; empty strings are not
     * stored, so initArguments reads "" for them, and with no type or duration the dialog is
     * NAVIGATE with no timer.
     */
    public static TapBillboardDialogFragment newInstance(String url, String iconUrl, String clientId) {
        Bundle bundle = new Bundle();
        TapBillboardDialogFragment dialogFragment = new TapBillboardDialogFragment();
        dialogFragment.setArguments(bundle);
        if (!TextUtils.isEmpty(url)) {
            bundle.putString(ARGUMENT_BILLBOARD_URL, url);
        }
        if (!TextUtils.isEmpty(iconUrl)) {
            bundle.putString(ARGUMENT_CLOSE_BUTTON_IMG_URL, iconUrl);
        }
        if (!TextUtils.isEmpty(clientId)) {
            bundle.putString(ARGUMENT_CLIENT_ID, clientId);
        }
        return dialogFragment;
    }

    /**
     * Factory that also stores the type and a duration in seconds; a duration of 0 or less starts
     * no timer, and type must be non-null because its value is read here.
     */
    public static TapBillboardDialogFragment newInstance(String url, String clientId, Constants.BillboardType type, long duration) {
        Bundle bundle = new Bundle();
        TapBillboardDialogFragment dialogFragment = new TapBillboardDialogFragment();
        dialogFragment.setArguments(bundle);
        if (!TextUtils.isEmpty(url)) {
            bundle.putString(ARGUMENT_BILLBOARD_URL, url);
        }
        if (!TextUtils.isEmpty(clientId)) {
            bundle.putString(ARGUMENT_CLIENT_ID, clientId);
        }
        bundle.putString(ARGUMENT_TYPE, type.value);
        bundle.putLong(ARGUMENT_DURATION, duration);
        return dialogFragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The back key first runs the default cancel and then dismissAndUpdateRedDot, so it
        // reports to the host like the close button does.
        Dialog dialog = new Dialog(getActivity(), getTheme()) {
            @Override
            public void onBackPressed() {
                super.onBackPressed();
                dismissAndUpdateRedDot();
            }
        };
        // A window feature must be requested before content is set, which is why it is done while
        // the dialog is being created.
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        return dialog;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs before onCreateDialog, so getTheme() there already returns this alert theme with no
        // frame.
        setStyle(DialogFragment.STYLE_NO_FRAME, android.R.style.Theme_Material_Dialog_Alert);
    }
    @Override
    public void onStart() {
        // DialogFragment shows the dialog in super.onStart, so the hardware-acceleration flag is
        // set on the window before it becomes visible.
        accelerateWebView();
        super.onStart();
        Activity activity = getActivity();
        Dialog dialog = getDialog();
        if (ActivityUtils.isActivityNotAlive(activity) || dialog == null || dialog.getWindow() == null) {
            return;
        }

        setFullScreen();

        // For a splash, every back key press is consumed, so the splash can be closed by the timer
        // but never by back; its close button is hidden in bindView.
        if (type.equals(Constants.BillboardType.SPLASH.value)) {
            dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {

                @Override
                public boolean onKey(DialogInterface dialogInterface, int keyCode, KeyEvent keyEvent) {
                    return keyCode == KeyEvent.KEYCODE_BACK;
                }
            });
        }
        HoloThemeHelper.fixHoloDialogBlueLine(dialog);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.billboard_webview, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // initArguments must run first: bindView reads type, closeButtonImgUrl and webEntranceUrl,
        // and initView loads webEntranceUrl.
        initArguments();
        bindView(view);
        initView();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        accelerateWebView();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Makes the host activity's own onWindowFocusChanged run with true each time this dialog
        // resumes.
        if (getActivity() != null)
            getActivity().onWindowFocusChanged(true);
    }

    /**
     * Does nothing until the dialog exists; called from onStart and after configuration changes.
     */
    private void accelerateWebView() {
        if (getDialog() != null) {
            Window window = getDialog().getWindow();
            if (window != null) {
                window.setFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED, WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
            }
        }
    }

    /**
     * Takes the cached web view that PreLoader holds for webEntranceUrl and attaches it to the
     * container; with no activity it returns at once and leaves every view field null.
     */
    private void bindView(View view) {
        Activity activity = getActivity();
        if (activity == null) {
            return;
        }
        containerFrameLayout = view.findViewById(R.id.containerFrameLayout);
        billboardWebView = PreLoader.getInstance()
                .attachCachedView(containerFrameLayout, getActivity(), webEntranceUrl);

        // Both the background drawable and the background colour are made transparent, so the
        // page's own transparent areas show what lies behind the dialog.
        if (billboardWebView.getBackground() != null) {
            billboardWebView.getBackground().setAlpha(0);
        }
        billboardWebView.setBackgroundColor(Color.TRANSPARENT);
        billboardWebView.setWebChromeClientDelegate(new CachedWebView.CachedWebChromeClientDelegate() {

            @Override
            public void openFileChooser(ValueCallback<Uri> valueCallback, String s, String s1) {

            }

            @Override
            public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> valueCallback, WebChromeClient.FileChooserParams fileChooserParams) {
                return false;
            }
        });
        billboardWebView.setWebViewClientDelegate(new CachedWebView.CachedWebViewClientDelegate() {

            @Override
            public WebResourceResponse shouldInterceptRequest(WebView webView, WebResourceRequest webResourceRequest) {
                return null;
            }

            @Override
            public void onPageLoadingCompleted() {
            }

            @Override
            public void showErrorView() {

            }

            // Decides, in order, whether a URL is a billboard marker signal, an http(s) or
            // javascript: link, or any other scheme; returning true stops the web view from
            // loading it.
            @Override
            public boolean shouldOverrideUrlLoading(String url) {
                TapBillboardLogger.d("intercept url = " + url);
                // Marker URLs are signals from the page and are never loaded. The marker is
                // matched case-insensitively but "audible" is matched as written, and only the
                // first audible signal per show triggers onPlayVoice.
                if (url.toLowerCase().contains("#com_taptap_tdsbillboard_")) {
                    if (url.contains("audible") && !hasPlayVoice) {
                        hasPlayVoice = true;
                        if (webCallback != null) {
                            webCallback.onPlayVoice();
                        }
                    }
                    return true;
                }
                if (URLUtil.isNetworkUrl(url) || URLUtil.isJavaScriptUrl(url)) {
                    try {
                        if (url.contains("tdsTarget=browser")) { // 从公告跳转到浏览器
                            Intent intent = new Intent(Intent.ACTION_VIEW);
                            intent.addCategory(Intent.CATEGORY_BROWSABLE);
                            intent.setData(Uri.parse(url));
                            startActivity(intent);
                        } else {
                            TapBillboardWebFragment dialogFragment = new TapBillboardWebFragment();
                            Bundle bundle = new Bundle();
                            bundle.putString("url", url);
                            dialogFragment.setStyle(DialogFragment.STYLE_NO_TITLE, android.R.style.Theme_Dialog);
                            dialogFragment.setShowStateCallback(new TapBillboardWebFragment.ShowStateCallback() {
                                @Override
                                public void onDismiss() {
                                    // Showing and closing the nested dialog can change the system
                                    // bar state, so this dialog's full-screen flags are applied
                                    // again once it closes.
                                    setFullScreen();
                                }
                            });
                            dialogFragment.setArguments(bundle);
                            dialogFragment.show(activity.getFragmentManager(), TapBillboardWebFragment.class.getName());
                        }
                        return true;
                    } catch (Exception e) {
                        return false;
                    }
                } else {
                    // Custom schemes are passed to the host, which then owns the navigation;
                    // without a callback the URL is left to the web view.
                    if (webCallback != null) {
                        webCallback.onCustomUrlClick(url);
                        return true;
                    } else {
                        return false;
                    }
                }
            }

            @Override
            public void onReceivedTitle(String s) {

            }

            @Override
            public void onReceivedError(WebView webView, int code, String description, String failingUrl) {
                TapBillboardLogger.d("onReceivedError code = " + code +
                        " desc = " + description + " failUrl = " + failingUrl);
                // Errors are ignored while the network is up; only an offline failure on a
                // NAVIGATE billboard reveals the close button and the retry panel.
                boolean netState = NetworkUtil.isNetworkAvailable(webView.getContext());
                if (netState) return;
                if (type.equals(Constants.BillboardType.NAVIGATE.value)) {
                    closeButton.setVisibility(View.VISIBLE);
                    if (netErrorContainer == null)
                        return;
                    netErrorContainer.setVisibility(View.VISIBLE);
                }

            }
        });

        closeButton = view.findViewById(R.id.closeButton);
        if (closeButton != null) {
            // Without a custom icon URL the button keeps the image from the layout; offline it
            // shows the bundled icon directly instead of starting a load that would fail.
            if (type.equals(Constants.BillboardType.NAVIGATE.value)) {
                if (closeButtonImgUrl != null && !closeButtonImgUrl.isEmpty()) {
                    if (NetworkUtil.isNetworkAvailable(getActivity())) {
                        TdsImage.get(getActivity())
                                .load(closeButtonImgUrl)
                                .placeholder(R.drawable.tds_billboard_ic_close)
                                .error(R.drawable.tds_billboard_ic_close)
                                .into(closeButton);
                    } else {
                        closeButton.setImageResource(R.drawable.tds_billboard_ic_close);
                    }
                }
                // Press shrinks the button to 80%; release plays a 200 ms grow from 100% to 125%
                // about its centre, e.g. pivot (24, 24) for a 48×48 button, and closes at the end;
                // cancel restores full size. Returning true consumes every event, so no click
                // listener would run.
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
                                        dismissAndUpdateRedDot();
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
            } else {
                closeButton.setVisibility(View.GONE);
            }
        }
        netErrorContainer = view.findViewById(R.id.rl_error_container);
        retryLoadButton = view.findViewById(R.id.tv_retry_load);
        retryLoadImage = view.findViewById(R.id.iv_error_tip);
        retryLoadButton.setText(UIUtils.getLocalizedString(retryLoadButton.getContext(), R.string.billboard_network_error_retry));
        // Shows a loading label and icon for 2000 ms, then restores the retry state. Only when the
        // network was up at the tap does it reload the page, hide the panel and reload the close
        // icon for NAVIGATE; offline, the panel stays.
        retryLoadButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                retryLoadButton.setText(UIUtils.getLocalizedString(retryLoadButton.getContext(), R.string.billboard_loading));
                retryLoadImage.setImageResource(R.drawable.tds_billboard_loading);
                final boolean netState = NetworkUtil.isNetworkAvailable(retryLoadButton.getContext());
                if (netState) {
                    billboardWebView.reload();
                }
                retryLoadButton.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        retryLoadButton.setText(UIUtils.getLocalizedString(retryLoadButton.getContext(), R.string.billboard_network_error_retry));
                        retryLoadImage.setImageResource(R.drawable.tds_billboard_ic_refresh);
                        if (netState) {
                            netErrorContainer.setVisibility(View.GONE);
                            if (type.equals(Constants.BillboardType.NAVIGATE.value)) {
                                TdsImage.get(getActivity())
                                        .load(closeButtonImgUrl)
                                        .placeholder(R.drawable.tds_billboard_ic_close)
                                        .error(R.drawable.tds_billboard_ic_close)
                                        .into(closeButton);
                            }
                        }
                    }
                }, 2000);
            }
        });
        // Online, the panel starts hidden; offline, its visibility from the layout is kept until
        // onReceivedError runs.
        if (NetworkUtil.isNetworkAvailable(getActivity()))
            netErrorContainer.setVisibility(View.GONE);
    }

    /**
     * Defaults are "" for the strings, NAVIGATE for the type and -1 for the duration. The timer
     * starts here, so it counts from view creation rather than from page load.
     */
    private void initArguments() {
        Bundle bundle = getArguments();
        if (bundle != null) {
            webEntranceUrl = bundle.getString(ARGUMENT_BILLBOARD_URL, "");
            closeButtonImgUrl = bundle.getString(ARGUMENT_CLOSE_BUTTON_IMG_URL, "");
            clientId = bundle.getString(ARGUMENT_CLIENT_ID, "");
            type = bundle.getString(ARGUMENT_TYPE, Constants.BillboardType.NAVIGATE.value);
            long duration = bundle.getLong(ARGUMENT_DURATION, -1);
            if (duration > 0) {
                initTimer(duration);
            }
        }
    }

    /**
     * DOM storage is enabled because dismissAndUpdateRedDot reads the red-dot flag from the page's
     * localStorage.
     */
    protected void initView() {
        Activity activity = getActivity();
        if (activity == null) {
            return;
        }

        if (billboardWebView != null) {
            WebSettings webSettings = billboardWebView.getSettings();

            webSettings.setDomStorageEnabled(true);
            webSettings.setAppCachePath(activity.getCacheDir().getAbsolutePath());
            webSettings.setAppCacheEnabled(true);
        }
        loadWebView(webEntranceUrl);
    }

    /**
     * True when there is no dialog or it is no longer on screen; used to skip a second dismissal.
     */
    private boolean isDisappear() {
        return getDialog() == null || !getDialog().isShowing();
    }

    /**
     * For NAVIGATE, reads localStorage 'local_red_dot', Base64-decodes it, URL-decodes it as
     * UTF-8, parses a JSON object and looks up clientId. hideRedDot is true only for an explicit
     * false: {"abc": false} with clientId "abc" gives true, while true, a missing key, a null
     * value or any decoding error gives false.
     */
    public void dismissAndUpdateRedDot() {
        if (type.equals(Constants.BillboardType.NAVIGATE.value)) {
            try {
                billboardWebView.evaluateJavascript("javascript:window.localStorage.getItem('local_red_dot')", new ValueCallback<String>() {

                    @Override
                    public void onReceiveValue(String value) {
                        boolean hideRedDot = false;
                        try {
                            byte[] bytes = Base64.decode(value.getBytes("UTF-8"), Base64.DEFAULT);
                            JSONObject jsonObject = new JSONObject(URLDecoder.decode(new String(bytes), "utf-8"));
                            Map<String, Object> map = JsonUtil.jsonToMap(jsonObject);
                            if (map.containsKey(clientId)) {
                                Boolean showRedDot = (Boolean) map.get(clientId);
                                if (showRedDot != null && !showRedDot) {
                                    hideRedDot = true;
                                }
                            }
                        } catch (Exception e) {
                            //ignore
                        }
                        if (webCallback != null) {
                            webCallback.onDismiss(hideRedDot);
                        }
                    }
                });
            } catch (Exception e) {
                //ignore
            }
        } else {
            if (webCallback != null) {
                webCallback.onDismiss(false);
            }
        }

        // Runs right away for every type, while the JavaScript read above is still pending, and
        // before the dialog is dismissed.
        if (webCallback != null) {
            if (hasPlayVoice) {
                webCallback.onStopVoice();
                hasPlayVoice = false;
            }
            webCallback.onClose();
        }
        dismissIfShowing();
    }

    /**
     * The cached view is detached from PreLoader even when the dialog is already gone.
     * dismissAllowingStateLoss lets this run after the activity has saved its state, and any
     * exception from it is swallowed.
     */
    private void dismissIfShowing() {
        PreLoader.getInstance().detachCachedView(billboardWebView);
        if (isDisappear()) {
            return;
        }
        try {
            dismissAllowingStateLoss();
        } catch (Exception e) {
            //ignore
        }
    }

    private void loadWebView(String url) {
        if (getActivity() == null) {
            return;
        }

        if (!TextUtils.isEmpty(url) && billboardWebView != null) {
            billboardWebView.loadUrl(url);
        }
    }

    /**
     * The duration is in seconds, e.g. 5 becomes a delay of 5000 ms. The task fires on the Timer's
     * own thread and posts to the main looper, because dismissal touches views and the WebView.
     */
    private void initTimer(long timeInterval) {
        timer = new Timer();
        timerTask = new TimerTask() {
            @Override
            public void run() {
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        dismissAndUpdateRedDot();
                    }
                });
            }
        };
        timer.schedule(timerTask, timeInterval * 1000);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Cancels the pending auto-close so it cannot run once the view is gone.
        clearTimer();
    }

    /**
     * Safe to call more than once; each field is nulled after it is cancelled.
     */
    private void clearTimer() {
        try {
            if (timerTask != null) {
                timerTask.cancel();
                timerTask = null;
            }
            if (timer != null) {
                timer.cancel();
                timer = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public String getType() {
        return type;
    }

    /**
     * Transparent, edge-to-edge window with no decor padding. From Android P it lays out into the
     * short-edge display cutout, then hides the status and navigation bars in immersive mode. It
     * runs in onStart and again when the nested web dialog closes.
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
                LayoutParams lp = window.getAttributes();
                lp.layoutInDisplayCutoutMode = LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
                window.setAttributes(lp);
                window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
            }
            window.setFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED, WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
            window.setAttributes(attrs);
            int flags = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_IMMERSIVE;
            window.getDecorView().setSystemUiVisibility(flags);
        }
    }
}
