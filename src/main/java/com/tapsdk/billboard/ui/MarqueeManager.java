/*
 * config must run before startFetchMarqueeData, which posts the poll runnable; each poll calls
 * fetch and reposts itself every 30 seconds while started. fetch asks for the unread marquee ids,
 * then for the pattern and the details of those ids, and on the main thread queues each new item
 * that has text. showNext puts one item at a time on screen, styled, and starts scroll once its
 * frame is laid out. When the animation ends, finish removes the item and marks it read or forgets
 * it, and showNext takes the next. The queue, the known ids, marqueeView and animator carry the
 * state between these steps.
 */
package com.tapsdk.billboard.ui;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Pair;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tapsdk.billboard.R;
import com.tapsdk.billboard.constants.Constants;
import com.tapsdk.billboard.entities.ListResponseBean;
import com.tapsdk.billboard.entities.MarqueeConfig;
import com.tapsdk.billboard.entities.UnreadDetail;
import com.tapsdk.billboard.entities.UnreadItem;
import com.tapsdk.billboard.model.BillboardDataModel;
import com.tapsdk.billboard.utils.FontCacheUtil;
import com.tapsdk.billboard.utils.TapBillboardLogger;
import com.tds.common.entities.TapConfig;
import com.tds.common.localize.LocalizeManager;
import com.tds.common.utils.ActivityUtils;
import com.tds.common.widgets.image.TdsImage;

import java.lang.ref.WeakReference;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.functions.Func2;
import rx.schedulers.Schedulers;

/**
 * While started, polls the unread marquee announcements and scrolls each one's text across the
 * activity (an overlay on its content view that takes no touches), styled by the marquee pattern.
 * An item scrolled to its end is marked read. All state is touched on the main thread only.
 */
public class MarqueeManager {

    private static final String TEMPLATE = "marquee";
    /**
     * Time between polls; the first poll runs as soon as fetching starts.
     */
    private static final long POLL_INTERVAL_MILLIS = 30_000L;
    /**
     * Scroll speed in dp; at density 2 that is 160 pixels a second.
     */
    private static final float SPEED_DP_PER_SECOND = 80f;

    private static final MarqueeManager INSTANCE = new MarqueeManager();

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final BillboardDataModel dataModel = new BillboardDataModel();
    /**
     * Items fetched but not yet on screen.
     */
    private final ArrayDeque<UnreadDetail> queue = new ArrayDeque<>();
    /** Ids queued, scrolling or shown, so that a later poll skips them. */
    private final Set<Integer> known = new HashSet<>();

    private TapConfig tapConfig;
    private String uid;
    /**
     * Weak, so this static instance does not keep a finished activity alive; showNext drops the
     * queue once the activity is gone.
     */
    private WeakReference<Activity> activityRef = new WeakReference<>(null);
    private boolean started;
    /**
     * The current request; fetch skips a poll while it has not ended.
     */
    private Subscription fetching;
    /**
     * Starts as the default style and is replaced by the pattern of each fetch that returns items,
     * so it styles and repeats the next marquee shown.
     */
    private MarqueeConfig marqueeConfig = new MarqueeConfig(null);
    /**
     * Set while a marquee is on screen, with its tag holding the item; showNext waits while it is
     * set.
     */
    private View marqueeView;
    /**
     * Set while scrolling; stop cancels it, and the end listener clears it.
     */
    private Animator animator;

    /**
     * Runs fetch, then posts itself again after POLL_INTERVAL_MILLIS, so a single chain of polls
     * runs from start until stop removes it.
     */
    private final Runnable poll = new Runnable() {
        @Override
        public void run() {
            if (started) {
                fetch();
                handler.postDelayed(this, POLL_INTERVAL_MILLIS);
            }
        }
    };

    private MarqueeManager() {
    }

    public static MarqueeManager getInstance() {
        return INSTANCE;
    }

    /**
     * Must come before startFetchMarqueeData, which otherwise logs an error and returns.
     */
    public void config(TapConfig tapConfig, String uid) {
        this.tapConfig = tapConfig;
        this.uid = uid;
    }

    public void startFetchMarqueeData(final Activity activity) {
        onMain(new Runnable() {
            @Override
            public void run() {
                if (tapConfig == null) {
                    TapBillboardLogger.e("marquee: TapBillboard not initialized");
                    return;
                }
                // The activity is replaced even when already started, so later items show on the
                // newest one; the started flag keeps a second call from posting a second poll
                // chain.
                activityRef = new WeakReference<>(activity);
                if (!started) {
                    started = true;
                    handler.post(poll);
                }
            }
        });
    }

    /** needDelay false removes the marquee at once; true lets the one scrolling finish. */
    public void stopFetchMarqueeData(final boolean needDelay) {
        onMain(new Runnable() {
            @Override
            public void run() {
                // Queued ids are forgotten so those items can return after a new start. With
                // needDelay false, a running animation is cancelled and its end listener removes
                // the view and forgets the item unread; a view attached but not yet scrolling gets
                // finish(false) directly. With needDelay true, the scrolling item ends normally
                // and is marked read, and showNext then finds started false.
                started = false;
                handler.removeCallbacks(poll);
                if (fetching != null) {
                    fetching.unsubscribe();
                }
                dropQueue();
                if (!needDelay) {
                    if (animator != null) {
                        animator.cancel();
                    } else {
                        finish(false);
                    }
                }
            }
        });
    }

    /**
     * Runs at once on the main thread, so a caller there sees the change when the call returns;
     * from any other thread the task is posted.
     */
    private void onMain(Runnable task) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            task.run();
        } else {
            handler.post(task);
        }
    }

    private void fetch() {
        // Only one request at a time: a poll that comes while the last request is still running is
        // skipped.
        if (fetching != null && !fetching.isUnsubscribed()) {
            return;
        }
        final String clientId = tapConfig.clientId;
        final String token = tapConfig.clientToken;
        final String language = LocalizeManager.getPreferredLanguageString();
        fetching = dataModel.queryUnreadItemAsync(clientId, uid, tapConfig.tapBillboardConfig.dimensionSet, TEMPLATE, token)
                .flatMap(new Func1<ListResponseBean<UnreadItem>, Observable<Pair<MarqueeConfig, ListResponseBean<UnreadDetail>>>>() {
                    @Override
                    public Observable<Pair<MarqueeConfig, ListResponseBean<UnreadDetail>>> call(ListResponseBean<UnreadItem> unread) {
                        List<Integer> ids = new ArrayList<>();
                        if (unread.success && unread.dataList != null) {
                            for (UnreadItem item : unread.dataList) {
                                ids.add(item.id);
                            }
                        }
                        // Returning empty skips the pattern and detail requests, and the
                        // subscriber never runs, so showNext is not called.
                        if (ids.isEmpty()) {
                            return Observable.empty();
                        }
                        // A null pattern (success false or a bad body) means the default style.
                        return Observable.zip(dataModel.getMarqueePatternDetail(clientId, uid, token),
                                dataModel.queryUnreadDetailsAsync(clientId, uid, ids, token, language),
                                new Func2<MarqueeConfig, ListResponseBean<UnreadDetail>, Pair<MarqueeConfig, ListResponseBean<UnreadDetail>>>() {
                                    @Override
                                    public Pair<MarqueeConfig, ListResponseBean<UnreadDetail>> call(MarqueeConfig config, ListResponseBean<UnreadDetail> details) {
                                        return Pair.create(config, details);
                                    }
                                });
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<Pair<MarqueeConfig, ListResponseBean<UnreadDetail>>>() {
                    @Override
                    public void call(Pair<MarqueeConfig, ListResponseBean<UnreadDetail>> result) {
                        // A result arriving after stop is dropped, which leaves the queue empty.
                        if (!started) {
                            return;
                        }
                        marqueeConfig = result.first != null ? result.first : new MarqueeConfig(null);
                        if (result.second.success && result.second.dataList != null) {
                            for (UnreadDetail detail : result.second.dataList) {
                                // Empty text is checked before known.add, so such an item is
                                // looked at again on each poll; an id already queued or on screen
                                // fails known.add and is not queued twice. For example, ids 5 and
                                // 6 arriving while 5 scrolls queue only 6.
                                if (!TextUtils.isEmpty(detail.content) && known.add(detail.id)) {
                                    queue.add(detail);
                                }
                            }
                        }
                        showNext();
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable error) {
                        TapBillboardLogger.e("marquee fetch fail error = " + error.getMessage());
                    }
                });
    }

    private void showNext() {
        // One marquee at a time; each scroll end calls this again for the next.
        if (marqueeView != null || !started || queue.isEmpty()) {
            return;
        }
        Activity activity = activityRef.get();
        if (ActivityUtils.isActivityNotAlive(activity)) {
            // Left unread, so the next poll (or the next start) brings them back.
            dropQueue();
            return;
        }
        UnreadDetail item = queue.poll();
        ViewGroup content = activity.findViewById(android.R.id.content);
        // Inflated against the content frame but not attached, then styled before addView; the
        // layout root must be a LinearLayout whose first child is the icon.
        LinearLayout container = (LinearLayout) LayoutInflater.from(activity).inflate(R.layout.billboard_marquee_dialog, content, false);
        final TextView text = container.findViewById(R.id.mtv_marquee);
        style(activity, container, text, item.content);
        container.setTag(item);
        content.addView(container);
        marqueeView = container;
        final View clip = (View) text.getParent();
        // Widths are zero until layout, so scroll starts from the first layout of the frame around
        // the text; the listener removes itself, so scroll runs once.
        clip.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int l, int t, int r, int b, int ol, int ot, int or, int ob) {
                v.removeOnLayoutChangeListener(this);
                scroll(clip, text);
            }
        });
        TapBillboardLogger.d("marquee show id = " + item.id);
    }

    private void style(Activity activity, LinearLayout container, final TextView text, String content) {
        MarqueeConfig config = marqueeConfig;
        // Landscape uses the pattern's horizontal settings and portrait the vertical ones, with
        // defaults when that part is missing.
        boolean landscape = activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
        MarqueeConfig.ScreenConfig screen = landscape ? config.horizontal : config.vertical;
        if (screen == null) {
            screen = new MarqueeConfig.ScreenConfig(null);
        }
        float density = activity.getResources().getDisplayMetrics().density;
        container.setBackgroundColor(color(config.backgroundColor, Color.BLACK));
        container.setPadding(dp(screen.horizontalMargin, density), dp(screen.verticalMargin, density),
                dp(screen.horizontalMargin, density), dp(screen.verticalMargin, density));
        text.setText(content);
        text.setTextColor(color(config.textColor, Color.WHITE));
        // Widens the text to its line now, and again when a custom font arrives, since the width
        // depends on the typeface.
        fitWidth(text);
        if (!config.useSystemFont && !TextUtils.isEmpty(config.customFont)) {
            FontCacheUtil.getInstance().getTypeFaceByFontUrl(config.customFont, new FontCacheUtil.FontCallback() {
                @Override
                public void onSuccess(Typeface typeface) {
                    text.setTypeface(typeface);
                    fitWidth(text);
                }

                @Override
                public void onFail(Throwable error) {
                    TapBillboardLogger.e("marquee font fail error = " + error.getMessage());
                }
            });
        }
        // The icon is made visible only when the pattern has an icon URL; otherwise it keeps its
        // inflated visibility.
        ImageView icon = (ImageView) container.getChildAt(0);
        if (!TextUtils.isEmpty(config.iconUrl)) {
            icon.setVisibility(View.VISIBLE);
            TdsImage.get(activity).load(config.iconUrl).into(icon);
        }
        int gravity = gravity(screen.position);
        // Fill width spans the parent; any other type uses scrollWidth in dp.
        int width = MarqueeConfig.ScreenConfig.SCREEN_WIDTH_FILL.equals(screen.screenWidthType)
                ? ViewGroup.LayoutParams.MATCH_PARENT : dp(screen.scrollWidth, density);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(width, ViewGroup.LayoutParams.WRAP_CONTENT, gravity);
        // The same margin goes on both sides of each axis; for example, positionMarginX 16 at
        // density 2 gives 32 pixels left and right.
        params.setMargins(dp(screen.positionMarginX, density), dp(screen.positionMarginY, density),
                dp(screen.positionMarginX, density), dp(screen.positionMarginY, density));
        container.setLayoutParams(params);
    }

    /** The gravity of a pattern's position; top centre for any other value. */
    private static int gravity(String position) {
        for (Constants.MarqueePosition candidate : Constants.MarqueePosition.values()) {
            if (candidate.value.equals(position)) {
                switch (candidate) {
                    case TOP_LEFT:
                        return Gravity.TOP | Gravity.LEFT;
                    case TOP_RIGHT:
                        return Gravity.TOP | Gravity.RIGHT;
                    case BOTTOM:
                        return Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
                    case BOTTOM_LEFT:
                        return Gravity.BOTTOM | Gravity.LEFT;
                    case BOTTOM_RIGHT:
                        return Gravity.BOTTOM | Gravity.RIGHT;
                    // A position that matches a constant not listed above falls through to top
                    // centre.
                    default:
                        break;
                }
            }
        }
        return Gravity.TOP | Gravity.CENTER_HORIZONTAL;
    }

    /** The text view as wide as its whole line, so that it can scroll past the clipping frame. */
    private static void fitWidth(TextView text) {
        // For example, a line measuring 300.2 pixels with 8 pixels of padding on each side gives
        // 301 + 16 = 317.
        text.getLayoutParams().width = (int) Math.ceil(text.getPaint().measureText(text.getText().toString()))
                + text.getPaddingLeft() + text.getPaddingRight();
        text.requestLayout();
    }

    /** repeatCount passes from the right edge until the text has left on the left. */
    private void scroll(final View clip, final TextView text) {
        text.setTranslationX(clip.getWidth());
        float density = clip.getResources().getDisplayMetrics().density;
        ValueAnimator scroller = ValueAnimator.ofFloat(0f, 1f);
        scroller.setInterpolator(new LinearInterpolator());
        // The text travels the frame width plus its own width at SPEED_DP_PER_SECOND, taking at
        // least one second: a 1000-pixel frame, 600-pixel text and density 2.5 give 1600 * 1000 /
        // 200 = 8000 ms.
        scroller.setDuration(Math.max(1000L, (long) ((clip.getWidth() + text.getWidth()) * 1000f / (SPEED_DP_PER_SECOND * density))));
        // repeatCount is the number of passes, so one fewer repeat is set; 0 or less still gives
        // one pass.
        scroller.setRepeatCount(Math.max(1, marqueeConfig.repeatCount) - 1);
        scroller.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator a) {
                // At value 0 the text sits at the frame's right edge; at 1 it ends its own width
                // to the left of the frame's left edge.
                text.setTranslationX(clip.getWidth() - (float) a.getAnimatedValue() * (clip.getWidth() + text.getWidth()));
            }
        });
        scroller.addListener(new AnimatorListenerAdapter() {
            // ValueAnimator.cancel calls onAnimationCancel before onAnimationEnd, so this flag
            // tells a cut-off scroll from a finished one.
            private boolean cancelled;

            @Override
            public void onAnimationCancel(Animator a) {
                cancelled = true;
            }

            @Override
            public void onAnimationEnd(Animator a) {
                // Cleared first so that stop does not cancel an animator that has ended; showNext
                // then finds marqueeView null and may show the next item.
                animator = null;
                finish(!cancelled);
                showNext();
            }
        });
        animator = scroller;
        scroller.start();
    }

    /**
     * Only queued ids are forgotten; the item on screen keeps its id until finish.
     */
    private void dropQueue() {
        for (UnreadDetail detail : queue) {
            known.remove(detail.id);
        }
        queue.clear();
    }

    /** Takes the marquee off; an item scrolled to its end is marked read, any other may come again. */
    private void finish(boolean shown) {
        if (marqueeView == null) {
            return;
        }
        UnreadDetail item = (UnreadDetail) marqueeView.getTag();
        if (marqueeView.getParent() instanceof ViewGroup) {
            ((ViewGroup) marqueeView.getParent()).removeView(marqueeView);
        }
        marqueeView = null;
        // A marked item keeps its id in known, so this run never shows it again even if marking
        // fails; a forgotten id lets the next poll queue it again.
        if (shown) {
            markRead(item.id);
        } else {
            known.remove(item.id);
        }
    }

    private void markRead(final int id) {
        // Sent on an I/O thread with only logging on either outcome; nothing waits for it.
        dataModel.submitMarqueeReadingRecord(tapConfig.clientId, uid, Collections.singletonList(id), tapConfig.clientToken)
                .subscribeOn(Schedulers.io())
                .subscribe(new Action1<String>() {
                    @Override
                    public void call(String s) {
                        TapBillboardLogger.d("marquee read id = " + id);
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable error) {
                        TapBillboardLogger.e("marquee mark read fail error = " + error.getMessage());
                    }
                });
    }

    private static int color(String value, int fallback) {
        try {
            // Any runtime exception from parsing, such as one for an unparsable string, gives the
            // fallback.
            return Color.parseColor(value);
        } catch (RuntimeException e) {
            return fallback;
        }
    }

    private static int dp(int value, float density) {
        // Rounds to the nearest pixel: 12 dp at density 2.75 is 33.
        return Math.round(value * density);
    }
}
