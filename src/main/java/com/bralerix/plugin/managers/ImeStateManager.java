/*
 * Works out which supported keyboard app to target and returns a State telling what the user must
 * do next. A process-wide singleton holds a list of candidate packages, filled with hard-coded
 * defaults on first use unless setKeyboardInfos supplies one. getState walks that list for
 * installed packages and falls back to preload and not-enabled input methods when none qualifies.
 * It then checks the version and activation of the chosen package and picks the ready state from
 * build flags.
 */
package com.bralerix.plugin.managers;

import android.content.Context;
import android.text.TextUtils;
import android.view.inputmethod.InputMethodInfo;

import com.bralerix.plugin.BuildConfig;
import com.bralerix.plugin.configs.ImeVersionConfig;
import com.bralerix.plugin.models.KeyboardInfo;
import com.bralerix.plugin.state.EmojiReadyState;
import com.bralerix.plugin.state.EmptyState;
import com.bralerix.plugin.state.InactiveState;
import com.bralerix.plugin.state.LowVersionState;
import com.bralerix.plugin.state.NotInstalledState;
import com.bralerix.plugin.state.SoundReadyState;
import com.bralerix.plugin.state.State;
import com.bralerix.plugin.state.StickerReadyState;
import com.bralerix.plugin.state.ThemeReadyState;
import com.bralerix.plugin.utils.AppUtils;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

public class ImeStateManager {

    /**
     * Created lazily by getInstance, which runs under the class lock.
     */
    private static ImeStateManager sInstance;

    private ImeStateManager(){}

    public static synchronized ImeStateManager getInstance(){
        if(sInstance == null){
            sInstance = new ImeStateManager();
        }
        return sInstance;
    }

    /**
     * Candidates in search order; a null or empty list makes getState rebuild the defaults.
     */
    private List<KeyboardInfo> keyboardInfos;


    public State getState(Context context){

        // Defaults are added in ascending priority order. Three packages are added when
        // AppUtils.isForIkey() is false and one when it is true.
        if (this.keyboardInfos == null || this.keyboardInfos.size() == 0) {
            if (!AppUtils.isForIkey()) {
                this.keyboardInfos = new LinkedList<>();

                KeyboardInfo keyboardInfo1 = new KeyboardInfo();
                keyboardInfo1.priority = 10;
                keyboardInfo1.packageName = "com.qisiemoji.inputmethod";

                KeyboardInfo keyboardInfo2 = new KeyboardInfo();
                keyboardInfo2.priority = 12;
                keyboardInfo2.packageName = "com.emoji.coolkeyboard";

                KeyboardInfo keyboardInfo3 = new KeyboardInfo();
                keyboardInfo3.priority = 14;
                keyboardInfo3.packageName = "com.ikeyboard.theme.petal";

                keyboardInfos.add(keyboardInfo1);
                keyboardInfos.add(keyboardInfo2);
                keyboardInfos.add(keyboardInfo3);
            } else {
                this.keyboardInfos = new LinkedList<>();
                KeyboardInfo keyboardInfo1 = new KeyboardInfo();
                keyboardInfo1.priority = 10;
                keyboardInfo1.packageName = "com.emoji.ikeyboard";
                this.keyboardInfos.add(keyboardInfo1);
            }
        }

        String activatedPackageName = AppUtils.getActivatedIMEPackageName(context);
        String hitPackageName = null;
        //check if hit a IME ?
        for (KeyboardInfo info : this.keyboardInfos) {
            if (AppUtils.isPackageInstalled(context, info.packageName)) {
                // The priority-14 package is a candidate only in theme builds.
                if(!BuildConfig.THEME && info.packageName.equals("com.ikeyboard.theme.petal")) {
                    continue;
                }
                // The first installed candidate wins unless a later one is the active input
                // method. Example: candidates at priority 10 and 12 are both installed and 12 is
                // active. hit becomes 10 first, then 12 replaces it and the loop stops.
                if (hitPackageName == null || info.packageName.equals(activatedPackageName)) {
                    hitPackageName = info.packageName;
                }
                if (info.packageName.equals(activatedPackageName)) {
                    break;
                }
            }
        }

        //not install any IME ?
        if (hitPackageName == null) {
            // Builds where isForIkey() is true have no fallback and ask the user to install the
            // first candidate.
            if (AppUtils.isForIkey()) {
                return new NotInstalledState(keyboardInfos.get(0).packageName);
            } else if (isPreloadPkg(activatedPackageName)){
                hitPackageName = activatedPackageName;
            } else {
                // Starts as empty so that TextUtils.isEmpty covers both a null IME list and no
                // preload match.
                hitPackageName = "";
                List<InputMethodInfo> ims = AppUtils.getIMEList(context);
                if (ims != null) {
                    hitPackageName = AppUtils.getHitIMEPreloadPkgName(context, ims);
                }
                if (TextUtils.isEmpty(hitPackageName)) {
                    // An input method that is installed but not enabled is offered for activation;
                    // otherwise installing the first candidate is requested.
                    String unEnabledImePkgName = AppUtils.getUnEnabledImePkgName(context);
                    if (!TextUtils.isEmpty(unEnabledImePkgName)) {
                        return new InactiveState(unEnabledImePkgName);
                    } else {
                        return new NotInstalledState(this.keyboardInfos.get(0).packageName);
                    }
                }
            }
        }

        // The version check applies to whichever package was chosen, including preload ones.
        int currentVersion = AppUtils.getPackageVersion(context, hitPackageName);
        int requiredVersion = ImeVersionConfig.getSupportVersion(hitPackageName);

        //check version
        if (currentVersion < requiredVersion) {
            return new LowVersionState(hitPackageName);
        }

        //if not activated, try activate it
        if (!hitPackageName.equals(activatedPackageName)) {
            // The chosen package is installed and new enough, but it is not the active input
            // method.
            return new InactiveState(hitPackageName);
        } else {
            // Build flags are tested in this order, so the first true flag decides; with none set,
            // an EmptyState with null is returned.
            if (BuildConfig.THEME) {
                return new ThemeReadyState(hitPackageName);
            } else if (BuildConfig.EMOJI) {
                return new EmojiReadyState(hitPackageName);
            } else if (BuildConfig.STICKER) {
                return new StickerReadyState(hitPackageName);
            } else if (BuildConfig.SOUND) {
                return new SoundReadyState(hitPackageName);
            } else {
                return new EmptyState(null);
            }
        }

    }
    /**
     * True for any non-empty name that starts with "com." and ends with a fixed suffix, so
     * prefixed variants also match.
     */
    public boolean isGeneralPreloadPkg(String packageName) {
        return !TextUtils.isEmpty(packageName)
                && packageName.startsWith("com.")
                && packageName.endsWith("qisiemoji.inputmethod");
    }

    /**
     * Matches three exact names plus the general pattern above; an empty or null name returns
     * false.
     */
    public boolean isPreloadPkg(String pkgName) {
        return !TextUtils.isEmpty(pkgName)
                && ("com.mediatek.inputmethod.framework".equals(pkgName)
                || "com.guli.inputmethod".equals(pkgName)
                || "com.suinitt.inputmethod".equals(pkgName)
                || isGeneralPreloadPkg(pkgName));
    }

    /**
     * set IME infos, sorted
     */
    public void setKeyboardInfos(List<KeyboardInfo> keyboardInfos) {
        // The list is stored by reference and sorted in place by KeyboardInfo's natural ordering,
        // which sets getState's search order. Null leaves it unset, so the defaults are rebuilt.
        this.keyboardInfos = keyboardInfos;
        if (this.keyboardInfos != null) {
            Collections.sort(this.keyboardInfos);
        }
    }


}
