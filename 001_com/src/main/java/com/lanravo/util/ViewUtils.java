/*
 * Static helpers for views: orientation checks, visibility, typed view lookup with optional click
 * listeners, HTML text with inline drawables, soft-keyboard control, tier medals and compact
 * number formatting. The constructor throws, so the class is used only through its static members.
 */
package com.lanravo.util;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.support.annotation.DrawableRes;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;
import android.widget.Toast;

import com.lanravo.R;

public final class ViewUtils {

    ViewUtils() {
        throw new RuntimeException("ViewUtils is intended to be used statically");
    }

    public static boolean isPortrait(View aView) {
        return isPortrait(aView.getContext());
    }

    public static boolean isPortrait(Context aContext) {
        return aContext.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
    }

    /**
     * False makes the view GONE, so it takes no layout space; a null view is ignored.
     */
    public static void show(View aView, boolean value) {
        int visible = value ? View.VISIBLE : View.GONE;
        if (aView != null) {
            aView.setVisibility(visible);
        }
    }

    /**
     * Unlike the Activity variant, this one also marks the view clickable. The result is cast to T
     * unchecked, so a wrong type fails at the caller's assignment.
     */
    public static <T extends View> T byIdWithClick(View view, int res, View.OnClickListener listener) {
        T t = byId(view, res);
        if (t != null) {
            t.setClickable(true);
            t.setOnClickListener(listener);
        }
        return t;
    }

    public static <T extends View> T byIdWithClick(Activity act, int res, View.OnClickListener listener) {
        T t = byId(act, res);
        if (t != null) {
            t.setOnClickListener(listener);
        }
        return t;
    }

    public static <T extends View> T byId(Activity act, int res) {
        return (T) act.findViewById(res);
    }

    public static <T extends View> T byId(View view, int res) {
        return (T) view.findViewById(res);
    }

    /**
     * The integers fill the resource string's placeholders before the HTML is parsed, e.g. "%1$d
     * of %2$d" with 3 and 5 gives "3 of 5".
     */
    public static void fromHtml(TextView view, int value, Integer ... spans) {
        fromHtml(view, view.getContext().getString(value, (Object[]) spans));
    }

    public static void fromHtml(TextView view, String value, Integer ... spans) {
        fromHtml(view, String.format(value, (Object[]) spans));
    }

    public static void fromHtml(final TextView view, String value) {
        fromHtml(view, value, Gravity.TOP);
    }

    /**
     * Each img src must be a drawable resource id written as a decimal number. Bitmaps take the
     * given gravity, and the bounds add the font's descent to the image height, so a 40 px image
     * with a 10 px descent is 50 px tall. An unparsable or unknown id is logged, and that image
     * gets no drawable.
     */
    public static void fromHtml(final TextView view, String value, final int aGravity) {
        view.setText(Html.fromHtml(value, new Html.ImageGetter() {
            @Override
            public Drawable getDrawable(String source) {
                Drawable d = null;
                try {
                    d = view.getContext().getResources().getDrawable(Integer.parseInt(source));
                    if (d instanceof BitmapDrawable) {
                        ((BitmapDrawable)d).setGravity(aGravity);
                    }
                    int descender = 0;
                    if (view.getPaint() != null) {
                        descender = view.getPaint().getFontMetricsInt().descent;
                    }
                    d.setBounds(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight() + descender);
                } catch (Resources.NotFoundException e) {
                    Timber.e(e, "Image not found. Check the ID.");
                } catch (NumberFormatException e) {
                    Timber.e(e, "Source string not a valid resource ID.");
                }
                return d;
            }
        }, null));
    }

    public static void placeholderToast (Context aContext, String aToast) {
        Toast.makeText(aContext, aToast, Toast.LENGTH_SHORT).show();
    }

    public static void showKeyboard(View aView)
    {
        if (aView == null) {
            return;
        }

        Context ctx = aView.getContext();
        InputMethodManager mgr = (InputMethodManager) ctx.getSystemService(Context.INPUT_METHOD_SERVICE);
        mgr.showSoftInput(aView, InputMethodManager.SHOW_IMPLICIT);
    }

    public static void hideKeyboard(View aView)
    {
        if (aView == null) {
            return;
        }
        Context ctx = aView.getContext();
        InputMethodManager mgr = (InputMethodManager) ctx.getSystemService(Context.INPUT_METHOD_SERVICE);
        // The window token is what identifies the window, so any view attached to the same window
        // works here.
        mgr.hideSoftInputFromWindow(aView.getWindowToken(), 0);
    }

    @DrawableRes
    /* Return the tier 1-6 corresponding tier icons based on its tier the user is in*/
    public static int getTierImage(int aMultiplier) {
        switch(aMultiplier) {
            case 2: return R.drawable.ic_2x_tier_medal;
            case 3: return R.drawable.ic_3x_tier_medal;
            case 4: return R.drawable.ic_4x_tier_medal;
            case 6: return R.drawable.ic_6x_tier_medal;
            case 1:
            default: return R.drawable.ic_1x_tier_medal;
        }
    }

    /**
     * Picks a band by power of ten, divides by the suffix unit and floors rather than rounds. So
     * 1,234 gives "1.23K", 12,345 gives "12.3K" and 999,999 gives "999K". Values below 1000 get no
     * decimals and no suffix.
     */
    public static String roundDown3SigFigs(double aNumber) {
        double num = aNumber;
        String out;
        String suffix = "";

        if(num < 1000) {
            out = String.format("%.0f", num);
        }
        else if(num < 10000) {
            out = String.format("%.2f", Math.floor(num/10d)/100d);
            suffix = "K";
        }
        else if(num < 100000) {
            out = String.format("%.1f", Math.floor(num/100d)/10d);
            suffix = "K";
        }
        else if(num < 1000000) {
            out = String.format("%.0f", Math.floor(num/1000d));
            suffix = "K";
        }
        else if(num < 10000000) {
            out = String.format("%.2f", Math.floor(num/10000d)/100d);
            suffix = "M";
        }
        else if(num < 100000000) {
            out = String.format("%.1f", Math.floor(num/100000d)/10d);
            suffix = "M";
        }
        else if(num < 1000000000) {
            out = String.format("%.0f", Math.floor(num/1000000d));
            suffix = "M";
        }
        else if(num < 10000000000d) {
            out = String.format("%.2f", Math.floor(num/10000000d)/100d);
            suffix = "B";
        }
        else if(num < 100000000000d) {
            out = String.format("%.1f", Math.floor(num/100000000d)/10d);
            suffix = "B";
        }
        else if(num < 1000000000000d) {
            out = String.format("%.0f", Math.floor(num/1000000000d));
            suffix = "B";
        }
        else {
            out = String.format("%.2f", Math.floor(num/10000000000d)/100d);
            suffix = "T";
        }

        // Trailing zeros are cut by fixed length: "1.50" becomes "1.5", "1.00" becomes "1" and
        // "12.0" becomes "12". So 1,000 formats as "1K".
        if(out.contains(".")) {

            if (out.endsWith(".00")) {
                out = out.substring(0, 1);
            }
            else if (out.endsWith(".0")) {
                out = out.substring(0, 2);
            }
            else if (out.endsWith("0")) {
                out = out.substring(0, 3);
            }

        }

        out += suffix;
        return out;
    }

    /**
     * Gives empty bodies for the before and after callbacks, so subclasses implement only
     * onTextChanged.
     */
    public static abstract class TextChangedListener implements TextWatcher {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
        @Override
        public void afterTextChanged(Editable s) {}
    }
}
