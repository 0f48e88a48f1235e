/*
 * Provides the full-screen lock view, inflated from a layout. onFinishInflate binds the child
 * views, starts a clock that updates once per second and loads the wallpaper. A caller then
 * configures the view as a real locker with asLocker, which adds swipe-to-unlock, a wallpaper
 * entry, a banner and a preloaded interstitial. Alternatively asAd turns it into a prompt to
 * enable the locker. Touches pass first through dispatchTouchEvent to the gesture detector, and
 * onTouchEvent snaps the text frame back on release unless an unlock happened. The battery
 * receiver is live only while the view is attached.
 */
package com.bralerix.plugin.views;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.Uri;
import android.os.BatteryManager;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.ikeyboard.theme.PandaandBear.R;
import com.bralerix.plugin.activities.WallpaperActivity;
import com.bralerix.plugin.activities.WallpaperActivity.Fetcher;
import com.bralerix.plugin.kika.utils.BitmapUtils;
import com.bralerix.plugin.managers.App;
import com.bralerix.plugin.utils.LockScreenInterstitial;
import com.smartcross.app.Tracker;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

import net.afpro.lockerbase.LockConfig;
import net.afpro.lockerbase.utils.PhoneUtil;

public class LockScreen extends FrameLayout
{
    /**
     * Maps Calendar day constants, which run from SUNDAY=1 to SATURDAY=7, to a Monday-first index
     * into dayOfWeek; for example, Sunday (1) maps to 6, the seventh entry.
     */
    static final Map<Integer, Integer> dayOfWeekMap = new HashMap<Integer, Integer>();
    /**
     * Static, so one banner and its load state are shared across all LockScreen instances; a
     * banner loaded for one screen is reused by the next within 12 hours.
     */
    private static final BannerProvider bannerProvider = new BannerProvider();

    static
    {
        dayOfWeekMap.put(Calendar.MONDAY, 0);
        dayOfWeekMap.put(Calendar.TUESDAY, 1);
        dayOfWeekMap.put(Calendar.WEDNESDAY, 2);
        dayOfWeekMap.put(Calendar.THURSDAY, 3);
        dayOfWeekMap.put(Calendar.FRIDAY, 4);
        dayOfWeekMap.put(Calendar.SATURDAY, 5);
        dayOfWeekMap.put(Calendar.SUNDAY, 6);
    }

    public LockScreen(Context context)
    {
        super(context);
    }

    public LockScreen(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    public LockScreen(Context context, AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
    }

    final float getTextFrameMarginLeft()
    {
        return textFrameMarginLeft;
    }

    public static LockScreen inflate(Context context)
    {
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The view is inflated without a parent, and the layout's root must be a LockScreen or the
        // cast fails.
        return (LockScreen) inflater.inflate(R.layout.lock_screen, null, false);
    }

    public static LockScreen inflateToContent(Activity activity)
    {
        activity.setContentView(R.layout.lock_screen);
        // Assumes the view with id root in the layout is the LockScreen itself.
        return (LockScreen) activity.findViewById(R.id.root);
    }

    private void loadWallpaper()
    {
        String path = spLock.getString("bg_path", null);

        int resId = getResources().getIdentifier("locker", "drawable",
                getContext().getPackageName());

        // With no saved path, the app's "locker" drawable is used if it exists, otherwise plain
        // black.
        if (TextUtils.isEmpty(path))
        {
            if (resId != 0)
            {
                background.setBackgroundResource(resId);
            }
            else
            {
                background.setBackgroundColor(Color.BLACK);
            }
        }
        else
        {
            // Gray is shown while the image loads and if the load fails.
            Glide.with(getContext()).load(path)
                    .placeholder(R.color.default_gray)
                    .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                    .error(R.color.default_gray).into(background);
        }
    }

    final void setTextFrameMarginLeft(float value)
    {
        // The value is stored so that onScroll can add each drag step to the last offset; the text
        // frame's layout params must be margin params for this cast.
        textFrameMarginLeft = value;
        ((ViewGroup.MarginLayoutParams) textFrame.getLayoutParams()).leftMargin = (int) value;
        textFrame.requestLayout();
    }

    final void showAd()
    {
        App.waitAdForLock = true;

        // When show returns false, the screen is locked at once instead of after an ad.
        if (!LockScreenInterstitial.instance.show())
        {
            LockConfig.locker.lock();
        }
    }

    final void showWallpaperList()
    {
        // Unlocks before the wallpaper activity starts, so that activity is not behind the lock.
        LockConfig.locker.unlock();

        Context context = getContext();
        Intent i = new Intent(context, WallpaperActivity.class);
        // A non-Activity context needs FLAG_ACTIVITY_NEW_TASK to start an activity.
        if (!(context instanceof Activity))
        {
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        i.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        context.startActivity(i);
    }

    public LockScreen asAd(final Runnable onSet, final Runnable onClose)
    {
        // Used as the event category for every Tracker call from this screen.
        layout = "LockScreenPromote";

        Tracker.onEvent(getContext(), layout, "Show");

        action.setVisibility(VISIBLE);
        setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // On Android 6.0 and later, without permission to draw overlays, the user is sent
                // to this package's overlay settings with a guiding toast, and the locker is not
                // enabled yet.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
                        && !Settings.canDrawOverlays(getContext()))
                {
                    final Intent intent = new Intent(
                            Settings.ACTION_MANAGE_OVERLAY_PERMISSION);
                    intent.setData(Uri.parse("package:"
                            + getContext().getPackageName()));
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    getContext().startActivity(intent);

                    Toast.makeText(getContext(), R.string.locker_setting_guide,
                            Toast.LENGTH_LONG).show();
                }
                else
                {
                    Tracker.onEvent(getContext(), layout, "SetLocker");

                    // Enables the locker, then shows an ad or locks, then runs onSet, which must
                    // not be null because it is called without a check.
                    LockConfig.setLockerEnabled(true);

                    showAd();

                    onSet.run();
                }
            }
        });
        // The battery line is hidden on the promotion screen.
        battery.setVisibility(GONE);

        close.setVisibility(VISIBLE);
        close.setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                if (onClose != null)
                {
                    onClose.run();
                }

                Tracker.onEvent(getContext(), layout, "Close");
            }
        });

        int resId = getResources().getIdentifier("ad_lock_ad_unit_id_banner",
                "string", getContext().getPackageName());
        // The ads hint is shown only when the banner unit string exists and is not empty.
        if (resId != 0
                && !TextUtils.isEmpty(getResources().getString(resId)))
        {
            findViewById(R.id.ads_hint).setVisibility(VISIBLE);
        }

        return this;
    }

    public LockScreen asLocker()
    {
        layout = "LockScreen";

        // preload ad
        LockScreenInterstitial.instance.load();

        gestureDetector = new GestureDetector(getContext(),
                new GestureDetector.SimpleOnGestureListener()
                {
                    // Read once, when the listener is created, as the drag distance in pixels
                    // needed to unlock.
                    int threshold = getResources().getDimensionPixelSize(
                            R.dimen.locker_th);

                    // Never reset, so each call to asLocker allows one unlock; later drags are
                    // ignored.
                    boolean alreadyUnlock = false;

                    @Override
                    public boolean onScroll(MotionEvent e1, MotionEvent e2,
                                            float distanceX, float distanceY)
                    {
                        if (!alreadyUnlock)
                        {
                            // The frame follows the drag until its offset passes threshold in
                            // either direction. distanceX is the last x minus the new one. With
                            // threshold=200 and an offset of 190, a drag 15 further right gives
                            // 205 and unlocks.
                            float v = getTextFrameMarginLeft() - distanceX;
                            if (v > threshold || v < -threshold)
                            {
                                LockConfig.locker.unlock();

                                Tracker.onEvent(getContext(), layout, "Unlock");

                                // Stops the following ACTION_UP from snapping the frame back after
                                // the unlock.
                                ignoreUp = true;
                                alreadyUnlock = true;
                            }
                            else
                            {
                                setTextFrameMarginLeft(v);
                            }
                        }

                        // Returning false leaves the events unconsumed by the detector.
                        return false;
                    }
                });

        hint.setVisibility(VISIBLE);

        wallpapers.setVisibility(VISIBLE);
        // Tints the wallpaper entrance icon with the lock screen font color.
        wallpapers.setBackgroundDrawable(BitmapUtils.getColoredDrawable(
                getContext(), R.drawable.wallpaper_entrance,
                R.color.lock_screen_font_color));
        wallpapers.setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                Tracker.onEvent(getContext(), layout, "ClickWallpaper");

                showWallpaperList();
            }
        });

        Fetcher.initLoad(getContext());

        // Fill ad banner.
        bannerProvider.fill((ViewGroup) findViewById(R.id.ads_container));

        Tracker.onEvent(getContext(), layout, "Show");

        return this;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev)
    {
        // The detector exists only after asLocker, and it sees every event before the children, so
        // a drag that starts on a child still moves the frame.
        if (gestureDetector != null)
        {
            gestureDetector.onTouchEvent(ev);
        }

        return super.dispatchTouchEvent(ev);
    }

    @Override
    protected void onAttachedToWindow()
    {
        super.onAttachedToWindow();

        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_BATTERY_CHANGED);
        // Registered while attached and removed in onDetachedFromWindow; ACTION_BATTERY_CHANGED is
        // sticky, so the current level arrives right after registering.
        getContext().registerReceiver(batteryReceiver, filter);
    }

    @Override
    protected void onDetachedFromWindow()
    {
        super.onDetachedFromWindow();

        getContext().unregisterReceiver(batteryReceiver);
    }

    @Override
    protected void onFinishInflate()
    {
        super.onFinishInflate();

        // The preferences must be set before loadWallpaper runs at the end of this method.
        spLock = getContext().getSharedPreferences("locker",
                Context.MODE_PRIVATE);

        dayOfWeek = getResources().getStringArray(R.array.locker_day_of_week);
        monthOfYear = getResources().getStringArray(
                R.array.locker_month_of_year);

        background = (ImageView) findViewById(R.id.background);

        textFrame = (RelativeLayout) findViewById(R.id.text_frame);

        battery = (TextView) findViewById(R.id.battery);

        timeWeek = (TextView) findViewById(R.id.time_week);
        timeDate = (TextView) findViewById(R.id.time_date);
        timeTime = (TextView) findViewById(R.id.time_time);

        hint = (TextView) findViewById(R.id.hint);

        action = findViewById(R.id.action);

        wallpapers = (ImageView) findViewById(R.id.wallpapers);

        close = (ImageView) findViewById(R.id.close);

        // The first run fills the clock immediately, then reschedules itself every second.
        updateTime.run();

        findViewById(R.id.ads_close).setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Only hides the container; the next addToContainer makes it visible again.
                findViewById(R.id.ads_container).setVisibility(GONE);
            }
        });

        loadWallpaper();
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom)
    {
        super.onLayout(changed, left, top, right, bottom);

        int dw = PhoneUtil.getDisplayWidth(getContext());
        int dh = PhoneUtil.getDisplayHeight(getContext());

        int w = right - left;
        int h = bottom - top;

        // The background is sized to the whole display and centered on this view. For example,
        // with w=1080, h=1800, dw=1080 and dh=1920, the bounds are top -60 and bottom 1860, so the
        // image extends beyond the view.
        background.layout((w - dw) / 2, (h - dh) / 2, dw + (w - dw) / 2,
                dh + (h - dh) / 2);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev)
    {
        if (gestureDetector != null)
        {
            switch (ev.getActionMasked())
            {
                case MotionEvent.ACTION_DOWN:
                    // Each new touch may snap back on release until an unlock sets ignoreUp again.
                    ignoreUp = false;
                    break;
                case MotionEvent.ACTION_UP:
                    if (!ignoreUp)
                    {
                        // Released without unlocking, so the text frame returns to its resting
                        // position.
                        setTextFrameMarginLeft(0);
                    }
                    break;
            }
        }

        return super.onTouchEvent(ev);
    }

    private BroadcastReceiver batteryReceiver = new BroadcastReceiver()
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            int level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);

            // The level is -1 when the extra is missing, and the battery text is then cleared.
            if (level < 0)
            {
                battery.setText("");
            }
            else
            {
                battery.setText(getResources().getString(
                        R.string.locker_battery_fmt, level));
            }
        }
    };

    /**
     * Current horizontal offset of the text frame in pixels; onScroll builds on it and release
     * resets it to 0.
     */
    private float textFrameMarginLeft = 0;

    String layout;

    boolean ignoreUp = false;

    private ImageView background;
    private RelativeLayout textFrame;

    TextView battery;
    TextView timeWeek;
    TextView timeDate;
    TextView timeTime;

    private TextView hint;

    private View action;
    private ImageView wallpapers;

    private ImageView close;

    private SharedPreferences spLock;

    private GestureDetector gestureDetector;

    private Runnable updateTime = new Runnable()
    {
        private void doUpdate()
        {
            Calendar cal = Calendar.getInstance();

            // The day array needs seven Monday-first entries; monthOfYear is indexed by
            // Calendar.MONTH, which runs from 0 to 11.
            timeWeek.setText(dayOfWeek[dayOfWeekMap.get(cal
                    .get(Calendar.DAY_OF_WEEK))]);
            timeDate.setText(getResources()
                    .getString(
                            R.string.locker_date_fmt,
                            monthOfYear[cal.get(Calendar.MONTH)],
                            cal.get(Calendar.DAY_OF_MONTH)));
            timeTime.setText(getResources().getString(
                    R.string.locker_time_fmt,
                    cal.get(Calendar.HOUR_OF_DAY),
                    cal.get(Calendar.MINUTE)));
        }

        private void pend()
        {
            // No rescheduling happens in layout preview, where isInEditMode is true.
            if (!isInEditMode())
            {
                postDelayed(this, 1000);
            }
        }

        @Override
        public void run()
        {
            doUpdate();
            pend();
        }
    };

    /**
     * Filled in onFinishInflate before updateTime first runs, since doUpdate indexes into both
     * arrays.
     */
    String[] dayOfWeek;
    String[] monthOfYear;
}
