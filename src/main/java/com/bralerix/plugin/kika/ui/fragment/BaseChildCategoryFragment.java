package com.bralerix.plugin.kika.ui.fragment;

import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;

/**
 * A fragment shown inside a BaseCategoryFragment's fragment_container.
 */
public abstract class BaseChildCategoryFragment extends BaseFragment {

    /**
     * Pads the top of the list by what the parent category fragment asks for. Outside a category
     * fragment the padding is left as it is.
     */
    protected void resetPadding(RecyclerView recyclerView) {
        Fragment parent = getParentFragment();
        if (parent instanceof BaseCategoryFragment) {
            int top = ((BaseCategoryFragment) parent).getTopPadding();
            recyclerView.setPadding(recyclerView.getPaddingLeft(), top,
                    recyclerView.getPaddingRight(), recyclerView.getPaddingBottom());
        }
    }
}
