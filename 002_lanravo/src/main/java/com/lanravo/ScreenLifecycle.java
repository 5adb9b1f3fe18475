/*
 * Lifecycle hooks that mirror the activity callbacks under other names, plus saving state to a
 * Bundle and restoring extras from one.
 */
package com.lanravo;

import android.os.Bundle;
import android.view.Menu;

public interface ScreenLifecycle {
   void onCreate2(Bundle state);

   void onDestroy2();

   void onStart2();

   void onStop2();

   void onResume2();

   void onPause2();

   boolean onCreateOptionsMenu2(Menu menu);

   boolean onPrepareOptionsMenu2();

   void onSave(Bundle state);

   void onRestoreExtras(Bundle state);
}
