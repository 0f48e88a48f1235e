package com.bralerix.plugin.state;

/**
 * A keyboard that is installed, active and recent enough. The package is also kept statically,
 * for the static startKeyboard methods of the subclasses; the latest state made wins.
 */
public abstract class ReadyState extends State {
    protected static String pkgName;

    public ReadyState(String pkgName) {
        super(pkgName);
        ReadyState.pkgName = pkgName;
    }
}
