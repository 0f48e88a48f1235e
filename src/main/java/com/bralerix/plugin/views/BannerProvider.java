/*
 * Keeps one banner ad view and moves it into whichever container it is given. The container is
 * held weakly. An int step tracks progress: 0 means no banner, 1 means a request is pending, and 2
 * means a banner has loaded. fill is the entry point: it starts a load, waits, reuses a loaded
 * banner or replaces one older than 12 hours. Listener callbacks from doLoad advance or reset that
 * step.
 */
package com.bralerix.plugin.views;

import android.view.View;
import android.view.ViewGroup;
import android.view.ViewManager;
import android.view.ViewParent;

import com.google.android.gms.ads.AdView;
import com.bralerix.plugin.ad.AdConstants;
import com.bralerix.plugin.ad.AdListener;
import com.bralerix.plugin.managers.AdManager;
import com.bralerix.plugin.managers.App;

import java.lang.ref.WeakReference;

import net.afpro.lockerbase.LockConfig;

class BannerProvider
{

    private AdView view = null;
    /**
     * 0 means nothing loaded, 1 means a request is in flight, 2 means the banner has loaded and
     * can be reused.
     */
    int step = 0;
    /**
     * Start time of the current request, compared against the 12-hour limit when fill sees step 2.
     */
    private long loadTime = 0;

    /**
     * Held weakly, so a closed screen's container can still be collected while this provider lives
     * on.
     */
    private WeakReference<ViewGroup> container = null;

    final void addToContainer()
    {
        // Relies on fill having set container; if the group has been collected, the banner is
        // simply not shown.
        ViewGroup vg = container.get();
        if (vg != null)
        {
            ViewParent oldParent = view.getParent();

            // A banner still attached to an earlier screen's container is detached first, because
            // a view can have only one parent.
            if (oldParent != vg)
            {
                if (oldParent instanceof ViewManager)
                {
                    ((ViewManager) oldParent).removeView(view);
                }

                // Index 0 makes the banner the first child, so it is drawn before the container's
                // other children.
                vg.addView(view, 0, new ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT));
            }

            // Undoes an earlier hide of the container, so a newly filled screen shows the banner
            // again.
            vg.setVisibility(View.VISIBLE);
        }
    }

    private void doLoad()
    {
        int adResId = App.getContext().getResources().getIdentifier(
                "ad_lock_ad_unit_id_banner", "string",
                App.getContext().getPackageName());
        // A zero id means the app has no banner unit string, so nothing is requested and step
        // falls back to 0.
        if (adResId == 0)
        {
            resetToInitStep();
            return;
        }

        AdView adView = new AdView(App.getContext());
        AdManager.getInstance().loadAdmobBannerAd(
                AdConstants.AdUnit.Banner_locker.ordinal(), adView,
                new AdListener()
                {
                    @Override
                    public void onAdClicked()
                    {
                        // Resetting makes the next fill request a fresh banner instead of reusing
                        // the clicked one.
                        resetToInitStep();
                        LockConfig.locker.unlock();
                    }

                    @Override
                    public void onAdLoaded()
                    {
                        // Marks the banner reusable, then places it in the container most recently
                        // passed to fill.
                        step = 2;
                        addToContainer();
                    }

                    @Override
                    public void onAdLoadFailed()
                    {
                        resetToInitStep();
                    }

                    @Override
                    public void onAdStartLoad(boolean viewHidden)
                    {
                    }

                    @Override
                    public void onAdClosed()
                    {
                    }
                });
        view = adView;
    }

    /**
     * Detaches the banner without destroying it and forgets it, so the next fill starts a new
     * load.
     */
    final void resetToInitStep()
    {
        if (view != null)
        {
            ViewParent oldParent = view.getParent();
            if (oldParent instanceof ViewManager)
            {
                ((ViewManager) oldParent).removeView(view);
            }
        }
        view = null;
        step = 0;
    }

    public void fill(ViewGroup container)
    {
        // Replaced on every call, so a load still pending lands in the newest container.
        this.container = new WeakReference<>(container);

        switch (step)
        {
            case 0:
                step = 1;
                loadTime = System.currentTimeMillis();
                doLoad();
                break;
            case 1:
                // A load is pending; onAdLoaded will add the banner to the container just stored.
                break;
            case 2:
                // reuse a loaded banner for up to 12 hours
                if (loadTime > System.currentTimeMillis() - 43200000L)
                {
                    addToContainer();
                }
                else
                {
                    // The stale banner leaves its container and is destroyed before the reload.
                    view.destroy();
                    resetToInitStep();
                    // resetToInitStep sets step to 0, so it is raised to 1 again before the new
                    // request.
                    step = 1;
                    loadTime = System.currentTimeMillis();
                    doLoad();
                }
                break;
        }
    }
}
