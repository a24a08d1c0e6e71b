/*
 * Shows one banner ad on a fixed layout: it fills in the title, description, icon, score, privacy
 * and permission links, version, supplier and logo text, and wires the click handlers. The action
 * button's label, colours and progress bar come from updateInteractionLayout, which reads the
 * shared DownloadPresenter's state and progress and checks whether the ad's package is installed.
 * A button press opens the installed app, sends retry, start or install actions to the presenter,
 * or passes other interaction info to InteractionHandler. updateInteractionLayout needs render to
 * have run first, because it reads the adInfo and downloadPresenter fields that render sets.
 * Detaching from the window sends a DetachAction to the presenter.
 */
package com.tapsdk.tapad.internal.ui.views.banner;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.tapsdk.tapad.R;
import com.tapsdk.tapad.TapBannerAd;
import com.tapsdk.tapad.internal.ApkCache;
import com.tapsdk.tapad.internal.DetachAction;
import com.tapsdk.tapad.internal.DownloadPresenter;
import com.tapsdk.tapad.internal.interaction.InteractionHandler;
import com.tapsdk.tapad.internal.tracker.ClickTracker;
import com.tapsdk.tapad.internal.utils.PackageUtils;
import com.tapsdk.tapad.internal.utils.TapADLogger;
import com.tapsdk.tapad.model.entities.AdInfo;
import com.tapsdk.tapad.model.entities.InteractionInfo;

import java.io.File;
import java.text.DecimalFormat;

/**
 * @description 底部横幅
 */
public class BottomBannerView extends RelativeLayout {
    /**
     * Lowest value the progress bar shows while a download is STARTED, so a reported progress of 3
     * is drawn as 10 and some bar is visible from the start.
     */
    public static final int MIN_PROGRESS = 10;
    // 交互按钮
    private TextView bottomSquareBannerInteractionTextView;
    // 下载进度
    private ProgressBar bottomSquareBannerDownloadProgressBar;
    // 分数
    private RelativeLayout bottomSquareBannerScoreRelativeLayout;
    private TextView bottomSquareBannerRealScoreTextView;
    // 隐私
    private TextView bottomSquareBannerPrivacyTextView;
    private TextView bottomSquareBannerPermissionTextView;
    // 下载进度容器
    private FrameLayout bottomSquareBannerDownloadFrameLayout;
    // 版本号
    private TextView bottomSquareBannerPrivacyVersionTextView;
    // 供应商名称
    private TextView bottomSquareBannerSupplierTextView;
    // 广告 logo
    private TextView bottomSquareBannerAdLogoTextView;
    private ImageView bottomSquareBannerAdLogoImageView;
    // 横幅点击区域
    private RelativeLayout bottomSquareBannerRelativeLayout;

    /**
     * Set only by render through providePresenter, and null until then, which onDetachedFromWindow
     * checks for.
     */
    DownloadPresenter downloadPresenter;

    /**
     * The ad from the latest render call; updateInteractionLayout and the install-check parts of
     * the button listener read this field.
     */
    private AdInfo adInfo;

    /**
     * Each constructor calls initView, so the child views exist whether the banner is built in
     * code or from XML.
     */
    public BottomBannerView(Context context) {
        super(context);
        initView();
    }

    public BottomBannerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public BottomBannerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView();
    }

    public BottomBannerView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initView();
    }

    private void initView() {
        // Inflating with this view as root attaches the layout's children here, so the returned
        // root is this view and each findViewById below searches those children.
        View rootView = RelativeLayout.inflate(getContext(), R.layout.tapad_view_banner_h400, this);
        bottomSquareBannerInteractionTextView = rootView.findViewById(R.id.bottomSquareBannerInteractionTextView);
        bottomSquareBannerDownloadProgressBar = rootView.findViewById(R.id.bottomSquareBannerDownloadProgressBar);
        bottomSquareBannerScoreRelativeLayout = rootView.findViewById(R.id.bottomSquareBannerScoreRelativeLayout);
        bottomSquareBannerRealScoreTextView = rootView.findViewById(R.id.bottomSquareBannerRealScoreTextView);
        bottomSquareBannerPrivacyTextView = rootView.findViewById(R.id.bottomSquareBannerPrivacyTextView);
        bottomSquareBannerPermissionTextView = rootView.findViewById(R.id.bottomSquareBannerPermissionTextView);
        bottomSquareBannerDownloadFrameLayout = rootView.findViewById(R.id.bottomSquareBannerDownloadFrameLayout);
        bottomSquareBannerPrivacyVersionTextView = rootView.findViewById(R.id.bottomSquareBannerPrivacyVersionTextView);
        bottomSquareBannerSupplierTextView = rootView.findViewById(R.id.bottomSquareBannerSupplierTextView);
        bottomSquareBannerAdLogoTextView = rootView.findViewById(R.id.bottomSquareBannerAdLogoTextView);
        bottomSquareBannerAdLogoImageView = rootView.findViewById(R.id.bottomSquareBannerAdLogoImageView);
        bottomSquareBannerRelativeLayout = rootView.findViewById(R.id.bottomSquareBannerRelativeLayout);
    }

    private void providePresenter(DownloadPresenter presenter) {
        this.downloadPresenter = presenter;
    }

    @Override
    protected void onDetachedFromWindow() {
        TapADLogger.d("banner onDetachedFromWindow");
        super.onDetachedFromWindow();
        // Before render() has supplied a presenter there is no download to tell.
        if (downloadPresenter != null) {
            downloadPresenter.dispatch(new DetachAction());
        }
    }

    /**
     * Stores the presenter and the ad before anything else, because updateInteractionLayout
     * further down reads both fields. Each call sets every listener again, replacing any from an
     * earlier call.
     */
    public void render(Activity activity, AdInfo adInfo, DownloadPresenter presenter, TapBannerAd.BannerInteractionListener interactionListener) {
        providePresenter(presenter);
        this.adInfo = adInfo;
        // 标题
        TextView titleTextView = findViewById(R.id.bottomSquareBannerTitleTextView);
        titleTextView.setText(adInfo.materialInfo.title);
        // 描述
        TextView descriptionTextView = findViewById(R.id.bottomSquareBannerDescriptionTextView);
        descriptionTextView.setText(adInfo.materialInfo.description);
        // icon
        ImageView iconImageView = findViewById(R.id.bottomSquareBannerIconImageView);
        // Glide.with(activity) ties the icon load to that activity's lifecycle.
        Glide.with(activity)
                .load(adInfo.materialInfo.iconUrl)
                .into(iconImageView);
        // Sets the button from the presenter's current state before any click, e.g. showing the
        // open label if the package is already installed.
        updateInteractionLayout();
        // Inside the listeners, adInfo and presenter are render's captured parameters, while
        // BottomBannerView.this.adInfo and downloadPresenter are the fields; render has just set
        // each pair to the same objects.
        bottomSquareBannerInteractionTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The click URL is tracked on every button press, before the branch on interaction
                // type.
                ClickTracker.getInstance().track(adInfo.clickUrl);
                InteractionInfo interactionInfo = adInfo.btnInteractionInfo;
                // Type 1 takes the app-download path; any other type is sent to InteractionHandler
                // with the button's interaction info.
                if (interactionInfo.interactionType == 1) {
                    if (PackageUtils.isInstalled(activity, BottomBannerView.this.adInfo.materialInfo.packageName)) {
                        // 直接启动 app
                        if (interactionListener != null) {
                            interactionListener.onAdClick();
                        }
                        boolean open = PackageUtils.openPackage(activity, BottomBannerView.this.adInfo.materialInfo.packageName);
                        if (!open) {
                            TapADLogger.d("BottomBannerView 打开异常");
                        }
                    } else {
                        if (interactionListener != null) {
                            interactionListener.onDownloadClick();
                        }
                        // DEFAULT or ERROR sends a RetryDownloadAction. Any other state sends
                        // InstallApkAction if the cached APK file exists, otherwise
                        // StartDownloadAction. For example, ERROR leads to a retry even when a
                        // file is cached.
                        DownloadPresenter.DownloadState downloadState = downloadPresenter.getState();
                        if (downloadState == DownloadPresenter.DownloadState.DEFAULT || downloadState == DownloadPresenter.DownloadState.ERROR) {
                            // Redraws the button from the state read above, before the retry
                            // action is dispatched.
                            updateInteractionLayout();
                            downloadPresenter.dispatch(new DownloadPresenter.RetryDownloadAction(BottomBannerView.this.adInfo));
                        } else {
                            File apkFile = ApkCache.getApkFile(getContext(), adInfo);
                            if (apkFile.exists()) {
                                // 安装
                                presenter.dispatch(new DownloadPresenter.InstallApkAction(BottomBannerView.this.adInfo));
                            } else {
                                // 开始下载
                                presenter.dispatch(new DownloadPresenter.StartDownloadAction(BottomBannerView.this.adInfo));
                            }
                        }
                    }
                } else {
                    if (interactionListener != null) {
                        interactionListener.onAdClick();
                    }
                    InteractionHandler.handle(activity, interactionInfo);
                }
            }
        });
        // A tap anywhere on the banner uses viewInteractionInfo, not the button's interaction
        // info, and does not call ClickTracker.
        bottomSquareBannerRelativeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (interactionListener != null) {
                    interactionListener.onAdClick();
                }
                InteractionHandler.handle(activity, adInfo.viewInteractionInfo);
            }
        });
        // A score of zero or less hides the score row and leaves its text unchanged.
        bottomSquareBannerScoreRelativeLayout.setVisibility(adInfo.score > 0 ? VISIBLE : GONE);
        // 如果返回了实际得分
        if (adInfo.score > 0) {
            try {
                // The "#.0" pattern always prints one decimal place, so a score of 8 is shown as
                // "8.0". If formatting throws, the exception is ignored and the earlier text
                // stays.
                DecimalFormat decimalFormat = new DecimalFormat("#.0");
                String realScore = decimalFormat.format(adInfo.score);
                bottomSquareBannerRealScoreTextView.setText(realScore);
            } catch (Exception ignore) {
            }
        }
        // 广告隐私
        bottomSquareBannerPrivacyTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                InteractionHandler.handle(activity, adInfo.privacyLink);
            }
        });
        bottomSquareBannerPermissionTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                InteractionHandler.handle(activity, adInfo.permissionCollections);
            }
        });
        // 开发者版本号
        if (adInfo.projectVersion != null && adInfo.projectVersion.length() > 0) {
            // The version goes into the format string from resources, so the resource controls the
            // label around it.
            String projectVersionLabel = String.format(getResources().getString(R.string.tapad_ad_version_title), adInfo.projectVersion);
            bottomSquareBannerPrivacyVersionTextView.setText(projectVersionLabel);
        } else {
            // Clearing the text stops a reused view from keeping an earlier ad's version; the
            // supplier branch below does the same.
            bottomSquareBannerPrivacyVersionTextView.setText("");
        }
        // 供应商名称
        if (adInfo.projectSupplier != null && adInfo.projectSupplier.length() > 0) {
            bottomSquareBannerSupplierTextView.setText(adInfo.projectSupplier);
        } else {
            bottomSquareBannerSupplierTextView.setText("");
        }
        // 广告 logo
        bottomSquareBannerAdLogoImageView.setVisibility(adInfo.logoInfo.logoStatus == 1 ? VISIBLE : GONE);
        String logoTitle = getResources().getString(R.string.tapad_str_ads);
        // A custom title is used only if it is 1 to 4 characters long; "AD" is kept, while a
        // 9-character title falls back to the default string.
        if (adInfo.logoInfo.logoTitle != null && adInfo.logoInfo.logoTitle.length() > 0
                && adInfo.logoInfo.logoTitle.length() < 5) {
            logoTitle = adInfo.logoInfo.logoTitle;
        }
        bottomSquareBannerAdLogoTextView.setText(logoTitle);
    }

    /**
     * Chooses one of four button looks: open, download, progress bar, or install. It needs render
     * to have set adInfo and downloadPresenter first.
     */
    public void updateInteractionLayout() {
        if (adInfo.btnInteractionInfo.interactionType == 1) {
            DownloadPresenter.DownloadState downloadState = downloadPresenter.getState();
            // The open look needs the package to be installed and the state not to be STARTED;
            // while a download is STARTED the progress bar shows even if the app is installed.
            if (downloadState != DownloadPresenter.DownloadState.STARTED && PackageUtils.isInstalled(getContext(), adInfo.materialInfo.packageName)) {
                // 未在下载中，且已安装
                bottomSquareBannerInteractionTextView.setText(R.string.tapad_banner_open);
                bottomSquareBannerDownloadFrameLayout.setVisibility(GONE);
                bottomSquareBannerInteractionTextView.setVisibility(VISIBLE);
                bottomSquareBannerInteractionTextView.setBackgroundResource(R.drawable.tapad_bg_reward_button_light_green_corner24dp);
                bottomSquareBannerInteractionTextView.setTextColor(getResources().getColor(R.color.tapad_color_green));
            } else {
                bottomSquareBannerInteractionTextView.setBackgroundResource(R.drawable.tapad_bg_reward_button_green_corner24dp);
                bottomSquareBannerInteractionTextView.setTextColor(getResources().getColor(android.R.color.white));
                // Progress is read for every non-open case but used only in the STARTED branch.
                int progress = downloadPresenter.getProgress();
                if (downloadState == DownloadPresenter.DownloadState.DEFAULT || downloadState == DownloadPresenter.DownloadState.ERROR) {
                    bottomSquareBannerInteractionTextView.setText(R.string.tapad_banner_download);
                    bottomSquareBannerDownloadFrameLayout.setVisibility(GONE);
                    bottomSquareBannerInteractionTextView.setVisibility(VISIBLE);
                } else if (downloadState == DownloadPresenter.DownloadState.STARTED) {
                    bottomSquareBannerDownloadFrameLayout.setVisibility(VISIBLE);
                    bottomSquareBannerDownloadProgressBar.setProgress(Math.max(progress, MIN_PROGRESS));
                    bottomSquareBannerInteractionTextView.setVisibility(GONE);
                } else {
                    // 此时不会是开始下载
                    // 下载完成，安装
                    bottomSquareBannerDownloadFrameLayout.setVisibility(GONE);
                    // Reached for any state other than DEFAULT, ERROR or STARTED.
                    bottomSquareBannerInteractionTextView.setVisibility(VISIBLE);
                    bottomSquareBannerInteractionTextView.setText(R.string.tapad_banner_install);
                }
            }
        } else {
            // Undoes what an earlier type-1 ad on this view may have left.
            bottomSquareBannerDownloadFrameLayout.setVisibility(GONE);
            bottomSquareBannerInteractionTextView.setVisibility(VISIBLE);
            bottomSquareBannerInteractionTextView.setBackgroundResource(R.drawable.tapad_bg_reward_button_green_corner24dp);
            bottomSquareBannerInteractionTextView.setTextColor(getResources().getColor(android.R.color.white));
            // An empty or null btnName falls back to the default open label.
            if (adInfo.btnName != null && adInfo.btnName.length() > 0) {
                bottomSquareBannerInteractionTextView.setText(adInfo.btnName);
            } else {
                bottomSquareBannerInteractionTextView.setText(R.string.tapad_banner_open);
            }
        }
    }
}
