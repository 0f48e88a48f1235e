package com.bralerix.plugin.kika.widget;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.support.v7.widget.AppCompatImageButton;
import android.support.v7.widget.AppCompatTextView;
import android.support.v7.widget.CardView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.target.Target;
import com.ikeyboard.theme.PandaandBear.R;
import com.bralerix.plugin.kika.glide.ImeGlideModule;
import com.bralerix.plugin.kika.model.app.Theme;
import com.bralerix.plugin.views.widgets.RatioImageView;

/**
 * The theme ui component that displays the information about theme.
 */
public class SingleThemeView extends CardView {

    /** Defines the TAG for this component.*/
    private static final String TAG = SingleThemeView.class.getSimpleName();

    protected RatioImageView mImageView;

    protected AppCompatTextView mTextTitle;

    protected AppCompatImageButton mButtonAction;

    public ImageView mUsingImageView;

    public AppCompatImageButton mEditButtonAction;

    public AppCompatImageButton mDeleteButtonAction;

    protected OnActionClickListener mOnActionClickListener;

    public SingleThemeView(Context ctx) {
        super(ctx);
        init(ctx);
    }

    public SingleThemeView(Context ctx, AttributeSet attrs) {
        super(ctx, attrs);
        init(ctx);
    }

    public SingleThemeView(Context ctx, AttributeSet attrs, int defStyle) {
        super(ctx, attrs, defStyle);
        init(ctx);
    }

    /**
     * Build SingleThemeView ui based on theme param.
     *
     * @param theme the theme object.
     */
    private void buildUi(Theme theme) {
        // theme must not be null. Its name becomes the title and its icon is loaded as an image
        // URL.
        setTitle(theme.name);
        setImage(theme.icon);
    }

    /**
     * Init all component and some configuration, such as elevation, corner radius.
     *
     * @param ctx context object.
     */
    private void init(Context ctx) {
        // set rootView
        View rootView = LayoutInflater.from(ctx).inflate(R.layout.view_theme_single, this, false);

        // set components
        mImageView = (RatioImageView) rootView.findViewById(R.id.image_view);
        mTextTitle = (AppCompatTextView) rootView.findViewById(R.id.text_title);
        mButtonAction = (AppCompatImageButton) rootView.findViewById(R.id.button_action);
        mUsingImageView = (ImageView) rootView.findViewById(R.id.using_img);
        mEditButtonAction = (AppCompatImageButton) rootView.findViewById(R.id.edit_button_action);
        mDeleteButtonAction = (AppCompatImageButton) rootView.findViewById(R.id.delete_button_action);

        // set listener
        mButtonAction.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                if (mOnActionClickListener != null) {
                    // Listeners get the button itself, not this card, so callers tell the three
                    // actions apart by comparing it against the button fields. Clicks before a
                    // listener is set are ignored.
                    mOnActionClickListener.onClick(mButtonAction);
                }
            }
        });

        mEditButtonAction.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                if (mOnActionClickListener != null) {
                    mOnActionClickListener.onClick(mEditButtonAction);
                }
            }
        });

        mDeleteButtonAction.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                if (mOnActionClickListener != null) {
                    mOnActionClickListener.onClick(mDeleteButtonAction);
                }
            }
        });

        // rootView was inflated without attaching. It joins the card only here, after its views
        // are found and its buttons wired.
        addView(rootView);

        // Elevation and radius are whole pixels, as getDimensionPixelSize rounds the dimension.
        setCardElevation(ctx.getResources().getDimensionPixelSize(R.dimen.card_view_elevation));
        setRadius(ctx.getResources().getDimensionPixelSize(R.dimen.card_view_corner_radius));

        // The in-use marker starts hidden, and callers show it through the public field.
        mUsingImageView.setVisibility(GONE);
    }

    /**
     * Sets the url image to be shown on the ImageView.
     *
     * @param imageUrl the url image.
     */
    public void setImage(String imageUrl) {
        // SOURCE keeps the downloaded original on disk. A failed load shows the default gray color
        // instead.
        Glide.with(getContext())
                .load(imageUrl)
                .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                .error(R.color.default_gray)
                        .listener(new ImeGlideModule.ImeRequestListener<String, GlideDrawable>() {
                            @Override
                            public boolean onException(Exception e, String model, Target<GlideDrawable> target, boolean isFirstResource) {
                                return super.onException(e, model, target, isFirstResource);
                            }
                        })
                .into(mImageView);
    }

    /**
     * Sets the OnActionClickListener object.
     *
     * @param listener the OnActionClickListener object
     */
    public void setOnActionClickListener(OnActionClickListener listener) {
        mOnActionClickListener = listener;
    }

    /**
     * Sets the ratio of the image view.
     *
     * @param ratio the ratio to set.
     */
    public void setRatio(float ratio) {
        // mImageView is null only when the layout lacks image_view, and then the ratio is dropped.
        if (mImageView != null) {
            mImageView.setRatio(ratio);
        }
    }

    /**
     * Sets the theme information to fill the components.
     *
     * @param theme the theme object.
     */
    public void setTheme(Theme theme) {
        buildUi(theme);
    }

    /**
     * Sets the title text.
     *
     * @param text the string to set
     */
    public void setTitle(CharSequence text) {
        mTextTitle.setText(text);
    }

    /**
     * Sets the title appearance.
     *
     * @param appearance the integer param to set
     */
    @TargetApi(Build.VERSION_CODES.M)
    public void setTitleAppearance(int appearance) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // setTextAppearance(int) exists only from API 23. On older versions the title keeps
            // the layout's appearance.
            mTextTitle.setTextAppearance(appearance);
        }
    }

    public interface OnActionClickListener {
        void onClick(View v);
    }
}
