/*
 * Builds the store screen from a ViewPager whose FragmentPagerAdapter gives page 0 to the home
 * fragment and page n to a CategoryFragment of kind n − 1. TabLayout takes its tabs and their
 * titles from that adapter. The KIND constants therefore line up with TAB_TITLES shifted by one,
 * and each CategoryFragment chooses its online fragment from the kind stored in its arguments.
 */
package com.bralerix.plugin.kika;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;

import com.ikeyboard.theme.PandaandBear.R;
import com.bralerix.plugin.kika.ui.BaseActivity;
import com.bralerix.plugin.kika.ui.fragment.BaseCategoryFragment;
import com.bralerix.plugin.kika.ui.fragment.BaseFragment;
import com.bralerix.plugin.kika.ui.fragment.CategoryHomeFragment;
import com.bralerix.plugin.kika.ui.fragment.EmojiOnlineFragment;
import com.bralerix.plugin.kika.ui.fragment.SoundOnlineFragment;
import com.bralerix.plugin.kika.ui.fragment.StickerOnlineFragment;
import com.bralerix.plugin.kika.ui.fragment.ThemeOnlineFragment;

/**
 * The online store: tabs over the home page and one page per kind (themes, stickers, emoji,
 * sounds). Each kind's page is a category fragment holding that kind's online fragment.
 */
public class NavigationActivity extends BaseActivity {

    /**
     * Kinds are page positions minus one: themes sit on page 1, so KIND_THEME is 0; reordering
     * TAB_TITLES means changing these to match.
     */
    static final int KIND_THEME = 0;
    static final int KIND_STICKER = 1;
    static final int KIND_EMOJI = 2;
    static final int KIND_SOUND = 3;

    /**
     * Its length sets the page count, and index 0 is the home page, which has no kind.
     */
    private static final int[] TAB_TITLES = {
            R.string.store_tab_home,
            R.string.store_tab_themes,
            R.string.store_tab_stickers,
            R.string.store_tab_emoji,
            R.string.store_tab_sounds
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_navigation);

        ViewPager viewPager = (ViewPager) findViewById(R.id.view_pager);
        TabLayout tabLayout = (TabLayout) findViewById(R.id.tab_layout);
        viewPager.setAdapter(new PagerAdapter(getSupportFragmentManager()));
        // Creates one tab per adapter page, labelled through getPageTitle, so the tabs always
        // follow the adapter.
        tabLayout.setupWithViewPager(viewPager);
    }

    class PagerAdapter extends FragmentPagerAdapter {

        PagerAdapter(FragmentManager fm) {
            super(fm);
        }

        /**
         * FragmentPagerAdapter calls this only for pages it has not created yet; pages already
         * created are reused from the fragment manager.
         */
        @Override
        public Fragment getItem(int position) {
            if (position == 0) {
                return CategoryHomeFragment.newInstance();
            }
            // Example: position 3 gives kind 2, KIND_EMOJI, matching the emoji title at
            // TAB_TITLES[3].
            return CategoryFragment.newInstance(position - 1);
        }

        @Override
        public int getCount() {
            return TAB_TITLES.length;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return getString(TAB_TITLES[position]);
        }
    }

    /**
     * The page of one kind; the kind is kept in its arguments so the page can be recreated.
     */
    public static class CategoryFragment extends BaseCategoryFragment {

        private static final String ARG_KIND = "kind";

        /**
         * Arguments survive recreation of the fragment by the system, unlike fields set in a
         * constructor.
         */
        static CategoryFragment newInstance(int kind) {
            CategoryFragment fragment = new CategoryFragment();
            Bundle args = new Bundle();
            args.putInt(ARG_KIND, kind);
            fragment.setArguments(args);
            return fragment;
        }

        @Override
        protected BaseFragment getOnlineFragment() {
            // Any kind not listed falls back to the theme page.
            switch (getArguments().getInt(ARG_KIND)) {
                case KIND_STICKER:
                    return new StickerOnlineFragment();
                case KIND_EMOJI:
                    return new EmojiOnlineFragment();
                case KIND_SOUND:
                    return new SoundOnlineFragment();
                case KIND_THEME:
                default:
                    return new ThemeOnlineFragment();
            }
        }
    }
}
