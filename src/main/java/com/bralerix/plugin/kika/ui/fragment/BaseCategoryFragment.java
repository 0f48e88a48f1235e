/*
 * Base fragment for a category page. It inflates a shared container layout and, once the view
 * exists, puts the fragment returned by getOnlineFragment into fragment_container as a child. It
 * also logs a creation event with the concrete class name, reads the home primary color into color
 * for subclasses, and saves mCurrentlyShowingFragment when state is saved.
 */
package com.bralerix.plugin.kika.ui.fragment;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ikeyboard.theme.PandaandBear.R;
import com.bralerix.plugin.event.KAE;

public abstract class BaseCategoryFragment extends BaseNavigationFragment {

    private static final String TAG = BaseCategoryFragment.class.getSimpleName();

    protected int color;

    private int mCurrentlyShowingFragment = 0;

    protected abstract BaseFragment getOnlineFragment();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        KAE.LogEvent(getContext(), "Fragment", "create", "item", "n", getClass().getName());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        final View view = inflater.inflate(R.layout.category_fragment, container, false);
        color = ContextCompat.getColor(container.getContext(), R.color.primary_color_home);
        return view;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putInt("currently_showing_fragment", mCurrentlyShowingFragment);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        final FragmentTransaction trans = getChildFragmentManager().beginTransaction();
        BaseFragment currentFragment = getOnlineFragment();
        // replace swaps out any existing child rather than stacking a second one when the view is
        // made again, and commitAllowingStateLoss lets the commit go through even after state was
        // saved.
        trans.replace(R.id.fragment_container, currentFragment, currentFragment.getTag())
                .commitAllowingStateLoss();
    }

    /**
     * Subclasses can override this to ask for a top inset; the base asks for none.
     */
    public int getTopPadding() {
        return 0;
    }
}
