/* Stand-in for React Native (its JS engine cannot run here): the base of a view manager whose view holds children. */
package com.facebook.react.uimanager;

import android.view.ViewGroup;

public abstract class ViewGroupManager<T extends ViewGroup> extends ViewManager<T> {
}
