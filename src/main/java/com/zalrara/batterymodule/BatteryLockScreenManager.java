/*
 * Decides whether the charging lock screen may be shown by combining a stored user switch with a
 * shared file in which installed packages claim or release the screen. A single shared instance
 * holds this state. init loads the switch and starts ReadTask on a pool thread. ReadTask parses
 * the file and, back on the main thread, passes its verdict to onReadTerminate, which either
 * starts the service and preloads an ad or records a release. WriteTask writes a claim (0) or a
 * release (1) through FileUtils. init must run before setOpen or either task, because they all use
 * the context and preferences it stores.
 */
package com.zalrara.batterymodule;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.view.View;

import com.zalrara.batterymodule.ad.FacebookUtils;
import com.zalrara.batterymodule.service.ScreenStatusService;
import com.zalrara.batterymodule.utils.FileUtils;
import com.zalrara.batterymodule.utils.PackageUtils;

import org.json.JSONObject;

public class BatteryLockScreenManager {
    private static BatteryLockScreenManager mInstance;
    /**
     * User switch stored under "isOpenLockScreen". It defaults to true when the key is unset or
     * preferences are unavailable, and ReadTask may also set it from its background thread.
     */
    boolean isOpen;
    SharedPreferences mSharedPreference;
    Context mContext;
    /**
     * Result of the most recent file check. It stays false until ReadTask reports, so isOpen()
     * returns false before the first check completes.
     */
    private boolean isCurrentShouldOpen;
    private View mFacebookAdView;
    private AsyncTask mReadTask;
    private WriteTask mWriteTask;
    private boolean isAdClickBeforeUnlock;

    private BatteryLockScreenManager() {
    }

    /**
     * Creates the shared instance lazily on the first call, with no locking.
     */
    public static BatteryLockScreenManager getInstance() {
        if (mInstance == null) {
            mInstance = new BatteryLockScreenManager();
        }
        return mInstance;
    }

    public View getFacebookAdView() {
        return mFacebookAdView;
    }

    public boolean getIsAdClickBeforeUnlock() {
        return isAdClickBeforeUnlock;
    }

    /**
     * Stores the context and reads the switch, then starts the file check. Its result arrives
     * later through onReadTerminate, not as a return value.
     */
    public void init(Context context) {
        mContext = context;
        mSharedPreference = PreferenceManager.getDefaultSharedPreferences(mContext);
        if (mSharedPreference != null) {
            isOpen = mSharedPreference.getBoolean("isOpenLockScreen", true);
        } else {
            isOpen = true;
        }
        if (mReadTask == null) {
            mReadTask = new ReadTask(this);
        }
        mReadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    public boolean isOpen() {
        // Both the user switch and the latest file check must allow the screen. For example, with
        // the switch on but another installed package holding the claim, this returns false.
        return isOpen && isCurrentShouldOpen;
    }

    /**
     * shouldOpen is true when no other installed package owns the lock screen in the shared file.
     * If this module may show it, the service starts, an ad is preloaded and 0 is written to claim
     * it. If the user turned it off, 1 is written to release it.
     */
    public void onReadTerminate(boolean shouldOpen) {
        isCurrentShouldOpen = shouldOpen;
        if (isCurrentShouldOpen && isOpen) {
            ScreenStatusService.startService(mContext);
            FacebookUtils.getInstance().loadFacebookNativeAd(mContext, mContext.getString(R.string.facebook_ad_unit_id));
            // The write task is built only once, so the constructor's value applies only on first
            // creation; setContent on the next line fixes the value each time.
            if (mWriteTask == null) {
                mWriteTask = new WriteTask(this, 0);
            }
            mWriteTask.setContent(0);
            mWriteTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

        } else if (!isOpen && isCurrentShouldOpen) {
            if (mWriteTask == null) {
                mWriteTask = new WriteTask(this, 1);
            }
            mWriteTask.setContent(1);
            mWriteTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }

    public void setAdClickBeforeUnlock(boolean isAdClickBeforeUnlock) {
        this.isAdClickBeforeUnlock = isAdClickBeforeUnlock;
    }

    public void setFacebookAdView(View view) {
        // A null view is ignored, so the last non-null ad view stays stored.
        if (view != null) {
            mFacebookAdView = view;
        }
    }

    /**
     * Turning off writes 1 to the shared file and blocks the screen until the next check. It also
     * sends the service an intent with the action "com.zalrara.batterymodule".
     */
    public void setOpen(boolean isOpen) {
        if (mSharedPreference != null) {
            // apply saves the preference asynchronously; the field below changes at once.
            mSharedPreference.edit().putBoolean("isOpenLockScreen", isOpen).apply();
        }
        this.isOpen = isOpen;
        if (!isOpen) {
            // A new task is created here instead of reusing mWriteTask.
            new WriteTask(this, 1).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            isCurrentShouldOpen = false;
            Intent intent = new Intent(mContext, ScreenStatusService.class);
            intent.setAction("com.zalrara.batterymodule");
            mContext.startService(intent);
        }
    }

    /**
     * Writes the claim value through FileUtils.writeCurrentPkg on a pool thread. doInBackground is
     * synchronized on the task object, so it only serializes calls on that same object.
     */
    static class WriteTask extends AsyncTask {
        private final BatteryLockScreenManager manager;
        private int content = -1;

        WriteTask(BatteryLockScreenManager manager, int content) {
            super();
            this.manager = manager;
            this.content = content;
        }

        @Override
        protected synchronized Object doInBackground(Object[] params) {
            FileUtils.writeCurrentPkg(manager.mContext, content);
            return null;
        }

        public void setContent(int content) {
            // Values other than 0 and 1 are ignored, keeping the previous content.
            if (content == 1 || content == 0) {
                this.content = content;
            }
        }
    }

    /**
     * Checks on a pool thread whether another installed package holds the claim, then reports the
     * result on the main thread in onPostExecute.
     */
    static class ReadTask extends AsyncTask {
        private final BatteryLockScreenManager manager;
        private boolean isOtherExists = false;

        ReadTask(BatteryLockScreenManager manager) {
            super();
            this.manager = manager;
        }

        @Override
        protected String doInBackground(Object[] params) {
            if (FileUtils.fileExists(FileUtils.getFilePath())) {
                String content = FileUtils.readStringFromFile(manager.mContext, FileUtils.getFilePath());
                if (!TextUtils.isEmpty(content)) {
                    JSONObject jsonObject;
                    int isOpen;
                    String pkgName;
                    try {
                        jsonObject = new JSONObject(content);
                        // optInt returns 0 when "isOpen" is missing, so a file without that key
                        // counts as a claim if the package checks pass.
                        isOpen = jsonObject.optInt("isOpen");
                        pkgName = jsonObject.optString("pkgName");
                        // Another app counts as owner only if its name starts with "com.", differs
                        // from this package and is installed. A parse failure leaves isOtherExists
                        // false, so this app may show the screen.
                        if (isOpen == 0 && !TextUtils.isEmpty(pkgName) && pkgName.startsWith("com.") && !pkgName.equals(manager.mContext.getPackageName()) && PackageUtils.isPackageInstalled(pkgName, manager.mContext)) {
                            isOtherExists = true;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            } else {
                // If the file is absent and cannot be created, the switch is turned off and saved
                // as false. isOtherExists stays false, so onReadTerminate gets true, and because
                // isOpen is false it writes 1.
                if (!FileUtils.createFile(FileUtils.getFilePath())) {
                    manager.isOpen = false;
                    if (manager.mSharedPreference != null) {
                        manager.mSharedPreference.edit().putBoolean("isOpenLockScreen", false).apply();
                    }
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(Object o) {
            super.onPostExecute(o);
            // Reports that this app may show the screen unless another owner was found, then
            // clears the flag.
            manager.onReadTerminate(!isOtherExists);
            isOtherExists = false;
        }
    }
}
