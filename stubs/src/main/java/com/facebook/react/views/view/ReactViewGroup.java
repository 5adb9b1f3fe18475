/* Stand-in for React Native (its JS engine cannot run here): the native view behind a JS View. There
 * is no JS layout engine here, so children are laid out as in a FrameLayout. */
package com.facebook.react.views.view;

import android.content.Context;
import android.widget.FrameLayout;

public class ReactViewGroup extends FrameLayout {

    public ReactViewGroup(Context context) {
        super(context);
    }
}
