/*
 * Sets up an activity's custom action bar and keeps it in step with the signed-in user, the host
 * app and the build settings. The constructor finds the bar and its child views by resource name
 * through the activity's LanravoContext. It then wires the menu button and calls refresh once.
 * refresh shows or hides the user group with its cash and points balances, copies the host app's
 * icon and label into the bar, re-applies an earlier menu hide, and decides whether the
 * environment label shows display details. The other methods only change the visibility of views
 * found at construction.
 */
package com.lanravo;

import android.graphics.Point;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanravo.android.client.Analytics;
import com.lanravo.android.client.ui.LanravoBaseActivity;

public final class ActivityHelper {
    /**
     * Package-private because the menu's click listener reads it.
     */
    final LanravoBaseActivity activity;
    private final LanravoContext context;
    private ViewGroup userViewGroup;
    private TextView balance;
    private TextView pointsBalance;
    private ImageView logo;
    private TextView gameName;
    private View menu;
    private ViewGroup actionBar;
    /**
     * Set only by hideMenu and never cleared, so once hidden the menu stays hidden through every
     * later refresh.
     */
    private boolean menuHidden;
    private TextView environmentText;
    private View progressBar;

    public ActivityHelper(LanravoBaseActivity lanravoBaseActivity) {
        this.activity = lanravoBaseActivity;
        this.context = this.activity.getResourceResolver();
        if (this.activity != null) {
            // The bar is found first and each child is searched inside it. If the bar is not in
            // the layout, every view field stays null and the null-checked calls below skip them.
            this.actionBar = (ViewGroup) this.activity.findViewById(this.context.getViewId("lanravo_ab"));
            if (this.actionBar != null) {
                this.userViewGroup = (ViewGroup) this.actionBar.findViewById(this.context.getViewId("lanravo_ab_user_view_group"));
                this.logo = (ImageView) this.actionBar.findViewById(this.context.getViewId("lanravo_ab_logo"));
                this.gameName = (TextView) this.actionBar.findViewById(this.context.getViewId("lanravo_ab_game_name"));
                this.balance = (TextView) this.actionBar.findViewById(this.context.getViewId("lanravo_ab_balance"));
                this.pointsBalance = (TextView) this.actionBar.findViewById(this.context.getViewId("lanravo_ab_points_balance"));
                this.menu = this.actionBar.findViewById(this.context.getViewId("lanravo_ab_menu"));
                this.environmentText = (TextView) this.actionBar.findViewById(this.context.getViewId("lanravoABEnvironment"));
                this.progressBar = this.actionBar.findViewById(this.context.getViewId("lanravoABProgressBar"));
                if (this.menu != null) {
                    // Tapping the bar's menu view opens the activity's options menu.
                    this.menu.setOnClickListener(new android.view.View.OnClickListener() {
                        public final void onClick(View view) {
                            activity.openOptionsMenu();
                        }
                    });
                }
            }
        }
        // Running refresh here means the bar is filled as soon as the helper exists.
        refresh();
    }

    public final void hideMenu() {
        // Remembered so that refresh() applies the hide again.
        this.menuHidden = true;
        if (this.menu != null) {
            this.menu.setVisibility(View.GONE);
        }
    }

    /**
     * Not remembered like hideMenu, so a later refresh shows the user group again when a user is
     * logged in.
     */
    public final void hideUserView() {
        if (this.userViewGroup != null) {
            this.userViewGroup.setVisibility(View.GONE);
        }
    }

    /**
     * Uses progressBar without a null check, so it expects the layout to contain
     * lanravoABProgressBar.
     */
    public final void showProgress() {
        this.progressBar.setVisibility(View.VISIBLE);
    }

    public final void hideProgress() {
        this.progressBar.setVisibility(View.GONE);
    }

    /**
     * Logged-out users get no user group. Logged-in users see it with both balances, as long as
     * the layout has it.
     */
    public final void refresh() {
        if (!Analytics.isLoggedIn(this.context, this.activity)) {
            if (this.userViewGroup != null) {
                this.userViewGroup.setVisibility(View.GONE);
            }
        } else if (this.userViewGroup != null) {
            this.userViewGroup.setVisibility(View.VISIBLE);
            // The string resource is a format pattern with one argument: the formatted balance, or
            // an empty string when there is no current user. For example, a balance of 25.0 gives
            // "$25" through CurrencyFormatter.
            this.balance.setText(String.format(this.activity.getResources().getString(this.context.getStringId("lanravo_i10_ab_balance")), new Object[]{this.activity.getCurrentUser() != null ? CurrencyFormatter.formatCurrency(this.activity.getCurrentUser().balance) : ""}));
            // Points get the ¤ sign in front, for example 40 gives "¤40".
            this.pointsBalance.setText(this.activity.getCurrentUser() != null ? "¤" + this.activity.getCurrentUser().pointsBalance : "");
        }
        // Icon and label come from the host app's ApplicationInfo, where 0 means none is set, so
        // that step is skipped. gameName is only updated when the logo view exists.
        if (!(this.activity == null || this.logo == null)) {
            int icon = this.context.getContext().getApplicationInfo().icon;
            int labelRes = this.context.getContext().getApplicationInfo().labelRes;
            if (icon > 0) {
                this.logo.setImageDrawable(this.activity.getResources().getDrawable(icon));
            }
            if (labelRes > 0) {
                this.gameName.setText(this.activity.getResources().getString(labelRes));
            }
        }
        if (this.menuHidden) {
            hideMenu();
        }
        // Three cases. If the config hides the environment and the app is not debuggable, the
        // label is hidden. If the environment is not PROD, or the app is debuggable, the label
        // gets the diagnostic text; debuggable wins over the hide setting. Otherwise the label is
        // hidden.
        if (this.context.getConfig().isHideEnvironment() && !Analytics.isDebuggable(this.activity)) {
            if (this.environmentText != null) {
                this.environmentText.setVisibility(View.GONE);
            }
        } else if (this.context.getConfig().getEnvironment() != LanravoConfig.Environment.PROD || Analytics.isDebuggable(this.activity)) {
            if (this.environmentText != null) {
                DisplayMetrics displayMetrics = new DisplayMetrics();
                Display defaultDisplay = this.activity.getWindowManager().getDefaultDisplay();
                defaultDisplay.getMetrics(displayMetrics);
                String densityName = "Unknown";
                // Only 120, 160, 213, 240 and 320 dpi have names; any other density, such as 480,
                // stays "Unknown".
                switch (displayMetrics.densityDpi) {
                    case 120:
                        densityName = "ldpi";
                        break;
                    case 160:
                        densityName = "mdpi";
                        break;
                    case 213:
                        densityName = "tvdpi";
                        break;
                    case 240:
                        densityName = "hdpi";
                        break;
                    case 320:
                        densityName = "xhdpi";
                        break;
                }
                Point point = new Point();
                // Display.getSize exists from API 13 on; older devices use getWidth and getHeight.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
                    defaultDisplay.getSize(point);
                } else {
                    point.x = defaultDisplay.getWidth();
                    point.y = defaultDisplay.getHeight();
                }
                // For example, an xhdpi 720x1280 screen gives "<environment> | DEBUGGABLE | xhdpi
                // (320) 720x1280".
                this.environmentText.setText(this.context.getConfig().getEnvironment().toString() + " | DEBUGGABLE | " + densityName + " (" + displayMetrics.densityDpi + ") " + point.x + "x" + point.y);
                return;
            }
            return;
        } else if (this.environmentText != null) {
            this.environmentText.setVisibility(View.GONE);
        }
    }
}
