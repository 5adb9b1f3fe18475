/*
 * Lists the items of an Android Menu as rows, each a single TextView inflated from the given
 * layout, set in a typeface loaded once in the constructor and showing the item title with its
 * icon on the left.
 */
package com.lanravo;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

public final class MenuListAdapter extends BaseAdapter {
    private Menu menu;
    private int layoutId;
    private LayoutInflater inflater;
    private Typeface typeface;
    private LanravoContext core;

    /**
     * The layout's root must be a TextView, since getView casts the inflated view to one.
     */
    public MenuListAdapter(LanravoContext core, int layoutId, Menu menu) {
    	this.core = core;
        this.inflater = (LayoutInflater)this.core.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.layoutId = layoutId;
        this.typeface = core.getTypefaceLoader().getTypeface("AVENIR_ROMAN");
        this.menu = menu;
    }

    public final int getCount() {
        return menu.size();
    }

    /**
     * Returns null for an index at or past menu.size().
     */
    private MenuItem getMenuItem(int i) {
    	MenuItem item = null;
        if (i < this.menu.size()) {
        	item = this.menu.getItem(i);
        }
    	return item;
    }

    public final Object getItem(int i) {
        return getMenuItem(i);
    }

    /**
     * A position at or past the menu size gives id 0; otherwise the MenuItem's own id.
     */
    public final long getItemId(int i) {
    	long id = 0;
        if (i < this.menu.size()) {
        	id = getMenuItem(i).getItemId();
        }
    	return id;
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        if (view == null) {
            view = inflater.inflate(layoutId, null);
        }

        TextView textView = (TextView)view;
        // The typeface is set on every bind, recycled or new.
        textView.setTypeface(typeface);
        MenuItem item = getMenuItem(position);
        
        if (item != null) {
	        textView.setText(item.getTitle());
	        // The icon goes in the left slot at its intrinsic size; a null icon leaves the row
	        // with text only.
	        textView.setCompoundDrawablesWithIntrinsicBounds(item.getIcon(), null, null, null);
	        return textView;
        }
        
        // Null is returned only when no MenuItem exists at this position.
        return null;
    }
}
