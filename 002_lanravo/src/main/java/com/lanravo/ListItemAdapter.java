/*
 * An ArrayAdapter of strings that lets the base class inflate and fill each row from the given
 * layout resource. It then applies the activity's font and an alternating background: position
 * parity picks lanravo_i10_bg_list_child_0 or _1, so row 5 gets _1. ContactsAdapter uses the same
 * scheme for unselected rows.
 */
package com.lanravo;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.lanravo.android.client.ui.LanravoBaseActivity;

import java.util.List;

public final class ListItemAdapter extends ArrayAdapter<String> {
    private LanravoBaseActivity activity;

    public ListItemAdapter(LanravoBaseActivity lanravoBaseActivity, int i, List<String> list) {
        super(lanravoBaseActivity.getBaseContext(), i, list);
        this.activity = lanravoBaseActivity;
    }

    @Override
    public final View getView(int i, View view, ViewGroup viewGroup) {
        View view2 = super.getView(i, view, viewGroup);
        this.activity.applyFont(view2);
        view2.setBackgroundDrawable(view2.getResources().getDrawable(this.activity.getResourceResolver().getDrawableId("lanravo_i10_bg_list_child_" + (i % 2))));
        return view2;
    }
}
