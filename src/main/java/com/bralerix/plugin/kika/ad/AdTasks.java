/*
 * Fills a native ad layout from a loaded Facebook Audience Network NativeAd and hands the view to
 * the SDK for click tracking. inflateAd looks up the child views by id and sets the ad choices
 * visibility by the type argument. It then copies the ad's text, icon, media and star rating in,
 * sizes the media view from the cover image and the screen width, and registers the whole view
 * last. Nothing happens when the ad is null.
 */
package com.bralerix.plugin.kika.ad;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.ads.MediaView;
import com.facebook.ads.NativeAd;
import com.ikeyboard.theme.PandaandBear.R;

public class AdTasks {
    /**
     * height caps the media view in pixels, with 0 or less meaning a third of the screen height.
     * type chooses where the ad choices icon shows; any value other than 0, 1 or 2 leaves the icon
     * views as the layout declares them. Every looked-up view except the ad choice text is used
     * without a null check, so the layout must contain them all.
     */
    public static void inflateAd(NativeAd nativeAd, View view, Context context, int height, int type) {
        if (nativeAd != null) {
            ImageView nativeAdIcon = (ImageView) view.findViewById(R.id.nativeAdIcon);
            TextView nativeAdTitle = (TextView) view.findViewById(R.id.nativeAdTitle);
            TextView nativeAdBody = (TextView) view.findViewById(R.id.nativeAdBody);
            MediaView nativeAdMedia = (MediaView) view.findViewById(R.id.nativeAdMedia);
            TextView nativeAdSocialContext = (TextView) view.findViewById(R.id.nativeAdSocialContext);
            Button nativeAdCallToAction = (Button) view.findViewById(R.id.nativeAdCallToAction);
            RatingBar nativeAdStarRating = (RatingBar) view.findViewById(R.id.nativeAdStarRating);
            // The ad choices icon, shown either in the ad body (adChoices) or at the top
            // (topChoices).
            ImageView adChoices = (ImageView) view.findViewById(R.id.choice_icon_ads);
            ImageView topChoices = (ImageView) view.findViewById(R.id.top_icon_ads);
            View infoView = (View) view.findViewById(R.id.ad_info_view);
            final TextView adChoiceTextView = (TextView) view.findViewById(R.id.text_ad_icon);

            nativeAdSocialContext.setVisibility(View.VISIBLE);
            nativeAdCallToAction.setVisibility(View.VISIBLE);
            nativeAdTitle.setVisibility(View.VISIBLE);
            nativeAdIcon.setVisibility(View.VISIBLE);
            nativeAdBody.setVisibility(View.VISIBLE);
            nativeAdMedia.setVisibility(View.VISIBLE);
            // Type 0 shows the icon in the body, 1 at the top, and 2 at the top while also hiding
            // the info view.
            if (type == 0) {
                topChoices.setVisibility(View.GONE);
                adChoices.setVisibility(View.VISIBLE);
            } else if (type == 1) {
                topChoices.setVisibility(View.VISIBLE);
                adChoices.setVisibility(View.GONE);
            } else if (type == 2) {
                infoView.setVisibility(View.GONE);
                topChoices.setVisibility(View.VISIBLE);
                adChoices.setVisibility(View.GONE);
            }
            // Tapping the body icon toggles the ad choice text between shown and gone. This
            // listener is set for every type, even when that icon is hidden.
            adChoices.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (null != adChoiceTextView) {
                        if (adChoiceTextView.getVisibility() == View.VISIBLE) {
                            adChoiceTextView.setVisibility(View.GONE);
                        } else {
                            adChoiceTextView.setVisibility(View.VISIBLE);
                        }
                    }
                }
            });

            // Setting the Text.
            nativeAdSocialContext.setText(nativeAd.getAdSocialContext());
            nativeAdCallToAction.setText(nativeAd.getAdCallToAction());
            nativeAdCallToAction.setVisibility(View.VISIBLE);
            nativeAdTitle.setText(nativeAd.getAdTitle());
            nativeAdBody.setText(nativeAd.getAdBody());

            // Downloading and setting the ad icon.
            NativeAd.downloadAndDisplayImage(nativeAd.getAdIcon(), nativeAdIcon);

            // Sizing the media view from the cover image, capped by the given height.
            NativeAd.Image adCoverImage = nativeAd.getAdCoverImage();
            int coverWidth = adCoverImage.getWidth();
            int coverHeight = adCoverImage.getHeight();
            WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
            Display display = windowManager.getDefaultDisplay();
            DisplayMetrics outMetrics = new DisplayMetrics();
            display.getMetrics(outMetrics);
            int screenWidth = outMetrics.widthPixels;
            int screenHeight = outMetrics.heightPixels;
            // This is the height the cover would take if stretched to the full screen width with
            // its aspect ratio kept: a 1200x628 cover on a 1080 pixel wide screen gives
            // 1080/1200*628 = 565.2, cast down to 565.
            int expectedHeight = (int) (screenWidth / (double) coverWidth * coverHeight);
            // The width is the full screen width and the height is the smaller of that value and
            // the cap. With height 0 on a 1920 pixel tall screen the cap is 640, so 565 is kept,
            // while height 400 cuts it to 400.
            nativeAdMedia.setLayoutParams(new RelativeLayout.LayoutParams(screenWidth,
                    Math.min(expectedHeight, height > 0 ? height : screenHeight / 3)));

            nativeAdMedia.setNativeAd(nativeAd);

            // Setting the star rating.
            final NativeAd.Rating rating = nativeAd.getAdStarRating();
            if (rating != null) {
                nativeAdStarRating.setVisibility(View.VISIBLE);
                // The rating scale becomes the star count, cast down to int, and the value is
                // shown against it.
                nativeAdStarRating.setNumStars((int) rating.getScale());
                nativeAdStarRating.setRating((float) rating.getValue());
            } else {
                nativeAdStarRating.setVisibility(View.GONE);
            }

            // Register the ad view to listen for clicks.
            nativeAd.registerViewForInteraction(view);
        }
    }
}
