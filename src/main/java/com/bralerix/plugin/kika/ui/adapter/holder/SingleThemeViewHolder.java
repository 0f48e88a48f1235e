/*
 * Plain RecyclerView holder that wraps a SingleThemeView from item_theme_single and hands it a
 * Theme through setTheme. It attaches no click handling of its own.
 */
package com.bralerix.plugin.kika.ui.adapter.holder;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ikeyboard.theme.PandaandBear.R;
import com.bralerix.plugin.kika.model.app.Theme;
import com.bralerix.plugin.kika.widget.SingleThemeView;

public class SingleThemeViewHolder extends RecyclerView.ViewHolder {
    public SingleThemeView themeView;

    public SingleThemeViewHolder(View itemView) {
        super(itemView);
        // Stays null if the layout lacks R.id.item, and setTheme then throws a
        // NullPointerException.
        themeView = (SingleThemeView) itemView.findViewById(R.id.item);
    }

    public static SingleThemeViewHolder holder(LayoutInflater inflater, ViewGroup parent, int viewType) {
        return new SingleThemeViewHolder(inflater.inflate(R.layout.item_theme_single, parent, false));
    }

    public void setTheme(Theme theme) {
        themeView.setTheme(theme);
    }
}
