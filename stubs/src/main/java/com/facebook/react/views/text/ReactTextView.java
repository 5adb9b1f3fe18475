/* Stand-in for React Native (its JS engine cannot run here): the native view behind a JS Text. */
package com.facebook.react.views.text;

import android.content.Context;
import android.widget.TextView;

public class ReactTextView extends TextView {

    public ReactTextView(Context context) {
        super(context);
    }
}
