/*
 * Base class for list adapters that bind items of type T to rows inflated from one layout.
 * Subclasses supply getView and read the shared session, inflater, layout id, activity and item
 * list fields.
 */
package com.lanravo;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.BaseAdapter;

import com.lanravo.android.client.ui.LanravoBaseActivity;

import java.util.List;

public abstract class AbstractListAdapter<T> extends BaseAdapter
{
    protected final LanravoContext session;
    protected final LayoutInflater inflater;
    protected final int layoutResId;
    protected LanravoBaseActivity activity;
    /**
     * Held by reference, so getCount and getItem follow any changes a caller makes to this same
     * list.
     */
    protected List<T> items;

    public AbstractListAdapter(LanravoContext session, LanravoBaseActivity activity,
            int itemLayoutResId, List<T> items)
    {
        this.session = session;
        inflater = (LayoutInflater) this.session.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        layoutResId = itemLayoutResId;
        this.activity = activity;
        this.items = items;
    }

    public int getCount()
    {
        return items.size();
    }

    public T getItem(int position)
    {
        return items.get(position);
    }

    public long getItemId(int position)
    {
        // Row ids are plain positions, so an id does not stay with an item when the list changes.
        return position;
    }
}
