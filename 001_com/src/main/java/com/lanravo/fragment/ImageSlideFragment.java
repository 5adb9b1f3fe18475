/*
 * Builds one onboarding slide, with a picture, title and description chosen by the index passed
 * through newInstance. onCreate loads the themed bold and regular fonts from assets, using names
 * given by ReactStyleManagerModule, and reads the virtual-currency-only flag. onCreateView picks
 * the drawable and strings for indices 0 to 2, with other art and text in virtual-currency mode.
 * It rounds the image corners and gives an optional frame container a translucent background.
 */
package com.lanravo.fragment;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.graphics.drawable.RoundedBitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanravo.R;
import com.lanravo.react.ReactStyleManagerModule;
import com.lanravo.react.LanravoModule;
import com.lanravo.util.AppUtils;
import com.lanravo.util.LanravoPreferences;

/**
 * Fragment that shows one slide of the FTUE image slider.
 */
public class ImageSlideFragment extends Fragment {
    /**
     * Argument key for the slide position; newInstance writes it and onCreateView reads it.
     */
    public static final String IMAGE_SLIDE_INDEX = "com.lanravo.fragment.ImageSlideFragment.ImgIndex";
    private String mTitle;
    private String mDescription;
    private int mImgIndex = -1;
    /**
     * Static, so one value is shared by all slides; each onCreate overwrites it with the current
     * preference.
     */
    private static boolean isVirtualCurrency;

    private TextView mHeadingTitleText;
    private TextView mDescriptionText;
    private Typeface themedFontTitle;
    private Typeface themedFontRegular;

    private Context mContext;

    public static ImageSlideFragment newInstance(int imagePosition) {
        Bundle bundle = new Bundle();
        bundle.putInt(IMAGE_SLIDE_INDEX, imagePosition);

        ImageSlideFragment frag = new ImageSlideFragment();
        frag.setArguments(bundle);

        return frag;
    }

    /**
     * Scales only the alpha channel and keeps red, green and blue. For example, alpha 255 with
     * factor 0.6 rounds to 153.
     */
    private int adjustAlpha(int color, float factor) {
        final int alpha = Math.round(Color.alpha(color) * factor);
        final int red = Color.red(color);
        final int green = Color.green(color);
        final int blue = Color.blue(color);
        return Color.argb(alpha, red, green, blue);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The application context outlives the activity and is used for asset and style lookups.
        mContext = getActivity().getApplicationContext();
        isVirtualCurrency = LanravoPreferences.instance(getContext()).isVirtualCurrencyOnly();
        String fontTitle = ReactStyleManagerModule.getFontForConstant("fontBold", mContext);
        // The font name is resolved first and then loaded from assets/fonts/<name>.otf;
        // createFromAsset fails if that file is missing.
        themedFontTitle = Typeface.createFromAsset(mContext.getAssets(), "fonts/" + fontTitle + ".otf");
        String fontRegular = ReactStyleManagerModule.getFontForConstant("fontRegular", mContext);
        themedFontRegular = Typeface.createFromAsset(mContext.getAssets(), "fonts/" + fontRegular + ".otf");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        String appName = LanravoModule.getAppLabel(getContext());
        View parent = inflater.inflate(R.layout.fragment_image_slide, container, false);
        // getInt returns 0 when the key is absent, which would show the first slide.
        mImgIndex = getArguments().getInt(IMAGE_SLIDE_INDEX);
        ImageView imgView = (ImageView) parent.findViewById(R.id.image_slide_image_view);
        this.mHeadingTitleText = (TextView) parent.findViewById(R.id.title_text);
        this.mDescriptionText = (TextView) parent.findViewById(R.id.description_text);
        this.mHeadingTitleText.setTypeface(themedFontTitle);
        this.mDescriptionText.setTypeface(themedFontRegular);

        int resourceId;
        switch (mImgIndex) {
            case 0:
                resourceId = R.drawable.gfx_ftue_one_low_2x;
                this.mTitle = getResources().getString(R.string.skz_slide_title_1);
                // Only the first slide's description is prefixed with the app label and a space.
                this.mDescription = appName + " " + getResources().getString(R.string.skz_slide_description_1);
                break;
            case 1:
                if(!isVirtualCurrency) {
                    resourceId = R.drawable.gfx_ftue_two_low_2x;
                } else {
                    resourceId = R.drawable.gfx_ftue_two_low_vc_only;
                }
                this.mTitle = getResources().getString(R.string.skz_slide_title_2);
                this.mDescription = getResources().getString(R.string.skz_slide_description_2);
                break;
            case 2:
                this.mTitle = getResources().getString(R.string.skz_slide_title_3);
                if(!isVirtualCurrency) {
                    resourceId = R.drawable.gfx_ftue_three_low_2x;
                    this.mDescription = getResources().getString(R.string.skz_slide_description_3);
                } else {
                    resourceId = R.drawable.gfx_ftue_three_low_vc_only;
                    this.mDescription = getResources().getString(R.string.skz_slide_description_3_virtual_currency);
                }
                break;
            // Any index other than 0, 1 or 2 gets a -1 sentinel, so no image or text is set.
            default:
                resourceId = -1;
                break;
        }
        // For an unknown index, the image view and texts keep whatever the layout defines.
        if (resourceId != -1) {
            Resources res = getResources();
            Bitmap mBitmap = BitmapFactory.decodeResource(res, resourceId);
            RoundedBitmapDrawable roundedBitmapDrawable = AppUtils.createRoundCornerBitmap(getActivity(), mBitmap, 40);
            imgView.setImageDrawable(roundedBitmapDrawable);
            // The title is shown in upper case and the description as given.
            mHeadingTitleText.setText(this.mTitle.toUpperCase());
            mDescriptionText.setText(this.mDescription);
        }

        // when the layout has a frame container, give it a translucent
        // primary-color background
        View tabletContainer = parent.findViewById(R.id.slideshow_frame_container);
        if (tabletContainer != null) {
            int viewPrimaryColor = ReactStyleManagerModule.getColorForConstant("viewPrimaryColor", mContext);
            // The primary color at 60 percent of its own alpha; a fully opaque color becomes alpha
            // 153.
            int bgColor = adjustAlpha(viewPrimaryColor, 0.6f);
            tabletContainer.setBackgroundColor(bgColor);
        }

        return parent;
    }
}
