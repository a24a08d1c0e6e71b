/*
 * Shows a banner ad with an icon, title, description, score, privacy and permission links, and a
 * single action button whose label and look follow the app's install state and the download state
 * held by a DownloadPresenter. Each constructor inflates the layout and binds the views. render
 * must run before anything else: it stores the ad and presenter, fills the views and attaches
 * every click handler. updateInteractionLayout redraws only the action button from those two
 * stored objects and can be called again whenever the download state changes. Detaching the view
 * forwards a DetachAction to the stored presenter.
 */
package com.tapsdk.tapad.internal.ui.views.banner;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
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

import java.text.DecimalFormat;
import java.text.NumberFormat;

public class RightBannerView extends RelativeLayout {

    /**
     * Lowest value the progress bar is given while a download is running, so a download that has
     * just begun still shows some fill. For example, a reported progress of 3 is drawn as 10,
     * while 40 is drawn as 40.
     */
    public static final int MIN_PROGRESS = 10;

    private TextView rightSquareBannerInteractionTextView;
    private ProgressBar rightSquareBannerDownloadProgressBar;
    private RelativeLayout rightSquareBannerScoreRelativeLayout;

    private TextView rightSquareBannerRealScoreTextView;

    private TextView rightSquareBannerPrivacyTextView;

    private TextView rightSquareBannerPermissionTextView;

    private FrameLayout rightSquareBannerDownloadFrameLayout;

    private LinearLayout rightBannerMasterLinearLayout;

    private FrameLayout rightSquareBannerInteractionFrameLayout;

    private TextView rightSquareBannerPrivacyVersionTextView;

    private TextView rightSquareBannerSupplierTextView;

    private ImageView rightSquareAdLogoImageView;
    private TextView rightSquareAdLogoTextView;
    private RelativeLayout rightSquareBannerAdsRelativeLayout;

    /**
     * Set by render and read by updateInteractionLayout and the button click handler, so both
     * always act on the most recently rendered ad.
     */
    private AdInfo adInfo;

    /**
     * Stored through providePresenter in render, then queried for state and progress and sent
     * actions by the click handler, updateInteractionLayout and onDetachedFromWindow.
     */
    DownloadPresenter downloadPresenter;

    /**
     * Every constructor ends in initView, so the child views are bound however the banner is
     * created, whether from code or from XML.
     */
    public RightBannerView(Context context) {
        super(context);
        initView();
    }

    public RightBannerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public RightBannerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    public RightBannerView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initView();
    }

    private void initView() {
        // Passing this as the root attaches the inflated layout inside this RelativeLayout, so the
        // lookups below search the banner's own subtree.
        View view = inflate(getContext(), R.layout.tapad_view_banner_w320, this);
        rightSquareBannerInteractionTextView = view.findViewById(R.id.rightSquareBannerInteractionTextView);
        rightSquareBannerDownloadProgressBar = view.findViewById(R.id.rightSquareBannerDownloadProgressBar);
        rightSquareBannerScoreRelativeLayout = view.findViewById(R.id.rightSquareBannerScoreRelativeLayout);
        rightSquareBannerRealScoreTextView = view.findViewById(R.id.rightSquareBannerRealScoreTextView);
        rightSquareBannerPrivacyTextView = view.findViewById(R.id.rightSquareBannerPrivacyTextView);
        rightSquareBannerPermissionTextView = view.findViewById(R.id.rightSquareBannerPermissionTextView);
        rightSquareBannerDownloadFrameLayout = view.findViewById(R.id.rightSquareBannerDownloadFrameLayout);
        rightBannerMasterLinearLayout = view.findViewById(R.id.rightBannerMasterLinearLayout);
        rightSquareBannerInteractionFrameLayout = view.findViewById(R.id.rightSquareBannerInteractionFrameLayout);
        rightSquareBannerPrivacyVersionTextView = view.findViewById(R.id.rightSquareBannerPrivacyVersionTextView);
        rightSquareBannerSupplierTextView = view.findViewById(R.id.rightSquareBannerSupplierTextView);
        rightSquareAdLogoTextView = view.findViewById(R.id.rightSquareAdLogoTextView);
        rightSquareAdLogoImageView = view.findViewById(R.id.rightSquareAdLogoImageView);
        rightSquareBannerAdsRelativeLayout = view.findViewById(R.id.rightSquareBannerAdsRelativeLayout);
    }

    /**
     * The presenter stored here is the one onDetachedFromWindow dispatches to. A view detached
     * before render has none and tells nothing.
     */
    private void providePresenter(DownloadPresenter downloadPresenter) {
        this.downloadPresenter = downloadPresenter;
    }

    @Override
    protected void onDetachedFromWindow() {
        TapADLogger.d("banner onDetachedFromWindow");
        super.onDetachedFromWindow();
        if (downloadPresenter != null) {
            downloadPresenter.dispatch(new DetachAction());
        }
    }

    public void render(final Activity activity, final AdInfo ad, DownloadPresenter downloadPresenter, final TapBannerAd.BannerInteractionListener interactionListener) {
        // The presenter and ad must be stored before updateInteractionLayout runs a few lines
        // down, because that method reads both fields.
        providePresenter(downloadPresenter);
        this.adInfo = ad;
        TextView rightSquareBannerTitleTextView = findViewById(R.id.rightSquareBannerTitleTextView);
        rightSquareBannerTitleTextView.setText(ad.materialInfo.title);
        TextView rightSquareBannerDescriptionTextView = findViewById(R.id.rightSquareBannerDescriptionTextView);
        rightSquareBannerDescriptionTextView.setText(ad.materialInfo.description);
        ImageView rightSquareBannerIconImageView = findViewById(R.id.rightSquareBannerIconImageView);
        Glide.with(activity).load(ad.materialInfo.iconUrl).into(rightSquareBannerIconImageView);

        // Draws the button's first state here. The click handler below redraws it itself before
        // asking the presenter to retry a download.
        updateInteractionLayout();

        rightSquareBannerInteractionTextView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The click URL is tracked on every press of the button, before the branch decides
                // whether to open the app, download it or follow a generic interaction.
                ClickTracker.getInstance().track(ad.clickUrl);
                InteractionInfo interactionInfo = ad.btnInteractionInfo;
                // Type 1 is the app-download flow. Any other type goes through InteractionHandler
                // in the same way as a tap on the ad body.
                if (interactionInfo.interactionType == 1) {
                    if (PackageUtils.isInstalled(activity, adInfo.materialInfo.packageName)) {
                        if (interactionListener != null) {
                            interactionListener.onAdClick();
                        }
                        // The app is already installed, so it is launched directly. If the launch
                        // fails, only a debug log is written.
                        boolean openRet = PackageUtils.openPackage(activity, adInfo.materialInfo.packageName);
                        if (!openRet) {
                            TapADLogger.d("RightBannerView \u6253\u5f00\u5f02\u5e38");
                        }

                    } else {
                        if (interactionListener != null) {
                            interactionListener.onDownloadClick();
                        }
                        // Here the app is not installed. DEFAULT or ERROR means no usable download
                        // yet, so a retry is dispatched. For any other state, an existing cached
                        // APK is installed; otherwise a download is started.
                        DownloadPresenter.DownloadState downloadState =
                                RightBannerView.this.downloadPresenter.getState();
                        if (downloadState == DownloadPresenter.DownloadState.DEFAULT ||
                                downloadState == DownloadPresenter.DownloadState.ERROR) {
                            updateInteractionLayout();
                            RightBannerView.this.downloadPresenter.dispatch(new DownloadPresenter.RetryDownloadAction(adInfo));
                        } else {
                            if (ApkCache.getApkFile(RightBannerView.this.getContext(), ad).exists()) {
                                // This is the presenter passed to render, the same object that
                                // providePresenter stored in the field.
                                downloadPresenter.dispatch(new DownloadPresenter.InstallApkAction(adInfo));
                            } else {
                                downloadPresenter.dispatch(new DownloadPresenter.StartDownloadAction(adInfo));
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

        // A tap anywhere on the ad body uses viewInteractionInfo, not the button's
        // btnInteractionInfo, and it sends no click tracking.
        rightSquareBannerAdsRelativeLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (interactionListener != null) {
                    interactionListener.onAdClick();
                }
                InteractionHandler.handle(activity, ad.viewInteractionInfo);
            }
        });

        // A score of zero or below hides the whole score row. Otherwise the row is shown with the
        // formatted value.
        rightSquareBannerScoreRelativeLayout.setVisibility(ad.score > 0 ? VISIBLE : GONE);
        if (ad.score > 0) {
            try {
                // The pattern keeps one decimal and omits a leading zero, so 4.56 shows as "4.6",
                // 8 as "8.0" and 0.5 as ".5". If formatting throws, the score text keeps its
                // previous value.
                NumberFormat format = new DecimalFormat("#.0");
                String scoreStr = format.format(ad.score);
                rightSquareBannerRealScoreTextView.setText(scoreStr);
            } catch (Exception e) {

            }
        }

        rightSquareBannerPrivacyTextView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                InteractionHandler.handle(activity, ad.privacyLink);
            }
        });

        rightSquareBannerPermissionTextView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                InteractionHandler.handle(activity, ad.permissionCollections);
            }
        });

        // The first layout pass may report a height of zero, so the check waits for a pass with a
        // real height and then removes itself so it runs only once. If the master layout is
        // shorter than the bottom edge of the interaction frame within its parent, the score row
        // is hidden to give the content room.
        rightBannerMasterLinearLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

            @Override
            public void onGlobalLayout() {
                if (rightBannerMasterLinearLayout.getHeight() > 0) {
                    rightBannerMasterLinearLayout.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    if (rightBannerMasterLinearLayout.getHeight() < rightSquareBannerInteractionFrameLayout.getTop() + rightSquareBannerInteractionFrameLayout.getHeight()) {
                        rightSquareBannerScoreRelativeLayout.setVisibility(View.GONE);
                    }
                }
            }
        });

        // A missing or empty version and a missing or empty supplier both set empty text, so
        // values left by a previously rendered ad are cleared.
        if (ad.projectVersion != null && ad.projectVersion.length() > 0) {
            String versionStr = String.format(getResources().getString(R.string.tapad_ad_version_title), ad.projectVersion);
            rightSquareBannerPrivacyVersionTextView.setText(versionStr);
        } else {
            rightSquareBannerPrivacyVersionTextView.setText("");
        }

        if (ad.projectSupplier != null && ad.projectSupplier.length() > 0) {
            rightSquareBannerSupplierTextView.setText(ad.projectSupplier);
        } else {
            rightSquareBannerSupplierTextView.setText("");
        }
        // The logo image is shown only when logoStatus is 1.
        rightSquareAdLogoImageView.setVisibility(ad.logoInfo.logoStatus == 1 ? VISIBLE : GONE);
        String adLogoStr = getResources().getString(R.string.tapad_str_ads);
        // A custom logo title is used only when it has one to four characters. For example, "AD"
        // is used, but a five-character or empty title falls back to the default resource string.
        if (ad.logoInfo.logoTitle != null && ad.logoInfo.logoTitle.length() > 0 && ad.logoInfo.logoTitle.length() < 5) {
            adLogoStr = ad.logoInfo.logoTitle;
        }
        rightSquareAdLogoTextView.setText(adLogoStr);

    }

    /**
     * Must run only after render, since it reads adInfo and downloadPresenter without null checks.
     * It sets the button's text, background, text colour and visibility, and whether the progress
     * frame is shown.
     */
    public void updateInteractionLayout() {
        if (adInfo.btnInteractionInfo.interactionType == 1) {
            DownloadPresenter.DownloadState downloadState = downloadPresenter.getState();
            // An installed app shows the light "open" style and returns early, except while a
            // download is STARTED, when progress keeps priority even if the package is present.
            if (downloadState != DownloadPresenter.DownloadState.STARTED &&
                    PackageUtils.isInstalled(getContext(), adInfo.materialInfo.packageName)) {
                rightSquareBannerInteractionTextView.setText(R.string.tapad_banner_open);
                rightSquareBannerDownloadFrameLayout.setVisibility(GONE);
                rightSquareBannerInteractionTextView.setVisibility(VISIBLE);
                rightSquareBannerInteractionTextView.setBackgroundResource(R.drawable.tapad_bg_reward_button_light_green_corner24dp);
                rightSquareBannerInteractionTextView.setTextColor(getResources().getColor(R.color.tapad_color_green));
                return;
            } else {
                rightSquareBannerInteractionTextView.setBackgroundResource(R.drawable.tapad_bg_reward_button_green_corner24dp);
                rightSquareBannerInteractionTextView.setTextColor(getResources().getColor(android.R.color.white));
            }

            // This point is reached only in the green, white-text style. The state then picks
            // between download text, a progress bar with the button hidden, or install text for
            // any other state.
            int progress = downloadPresenter.getProgress();
            if (downloadState == DownloadPresenter.DownloadState.DEFAULT ||
                    downloadState == DownloadPresenter.DownloadState.ERROR) {
                rightSquareBannerInteractionTextView.setText(R.string.tapad_banner_download);
                rightSquareBannerDownloadFrameLayout.setVisibility(GONE);
                rightSquareBannerInteractionTextView.setVisibility(VISIBLE);
            } else if (downloadState == DownloadPresenter.DownloadState.STARTED) {
                rightSquareBannerDownloadFrameLayout.setVisibility(VISIBLE);
                // While STARTED, the progress bar takes the place of the button inside the
                // download frame.
                rightSquareBannerDownloadProgressBar.setProgress(Math.max(progress, MIN_PROGRESS));
                rightSquareBannerInteractionTextView.setVisibility(GONE);
            } else {
                rightSquareBannerDownloadFrameLayout.setVisibility(GONE);
                rightSquareBannerInteractionTextView.setVisibility(VISIBLE);
                rightSquareBannerInteractionTextView.setText(R.string.tapad_banner_install);
            }
        } else {
            // Undoes what an earlier type-1 ad on this view may have left.
            rightSquareBannerDownloadFrameLayout.setVisibility(GONE);
            rightSquareBannerInteractionTextView.setVisibility(VISIBLE);
            rightSquareBannerInteractionTextView.setBackgroundResource(R.drawable.tapad_bg_reward_button_green_corner24dp);
            rightSquareBannerInteractionTextView.setTextColor(getResources().getColor(android.R.color.white));
            // A missing or empty btnName falls back to the same "open" string used for installed
            // apps.
            if (adInfo.btnName != null && adInfo.btnName.length() > 0) {
                rightSquareBannerInteractionTextView.setText(adInfo.btnName);
            } else {
                rightSquareBannerInteractionTextView.setText(R.string.tapad_banner_open);
            }
        }

    }
}
