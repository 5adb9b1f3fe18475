package com.lanravo.util;

import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;

public class TextInputUtil {

    /* Signifies when user has finished entering information into an EditText
     * Checks the following:
     * "Done" or "Next" is the actionId of the keyboard action
     * "Enter" is the KeyCode for a key-down KeyEvent
     */
    public static boolean isTextInputFinished(int actionId, KeyEvent event) {
        // Done or Next count at once; otherwise only the key-down of Enter counts, so the matching
        // key-up is not a second finish. A null event counts only through the action id.
        return actionId == EditorInfo.IME_ACTION_DONE
                || actionId == EditorInfo.IME_ACTION_NEXT
                || ((event != null) && event.getAction() == KeyEvent.ACTION_DOWN
                && event.getKeyCode() == KeyEvent.KEYCODE_ENTER);
    }

}
