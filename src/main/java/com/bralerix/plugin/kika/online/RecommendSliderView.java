/*
 * One page of an image slider that shows a single banner image fetched from a URL. setUrl must be
 * called before the slider asks for getView, because getView reads mUrl when it starts the Glide
 * load.
 */
package com.bralerix.plugin.kika.online;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.daimajia.slider.library.SliderTypes.BaseSliderView;
import com.ikeyboard.theme.PandaandBear.R;
import com.bralerix.plugin.kika.glide.ImeGlideModule.ImeRequestListener;
import com.bralerix.plugin.views.widgets.RatioImageView;

public class RecommendSliderView extends BaseSliderView {

    private String mUrl;


    public RecommendSliderView(Context context) {
        super(context);
    }

    @Override
    public View getView() {
        // The view is inflated with no parent, so the layout root's layout params are not applied.
        // The root element must be a RatioImageView, or the cast throws.
        final RatioImageView ratioImageView = (RatioImageView) LayoutInflater.from(getContext()).inflate(R.layout.recommened_theme_banner_item, null);
        bindEventAndShow(ratioImageView, ratioImageView);
        // The image is loaded as a bitmap, and Glide caches the transformed result on disk, so a
        // repeat load of the same URL at the same size skips decoding.
        Glide.with(ratioImageView.getContext()).load(mUrl).asBitmap().listener(new ImeRequestListener<>())
                .diskCacheStrategy(DiskCacheStrategy.RESULT)
                .into(ratioImageView);
        return ratioImageView;
    }

    public void setUrl(String url) {
        mUrl = url;
    }
}
