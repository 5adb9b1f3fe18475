/*
 * Feeds BalanceItem rows into a list, reusing BalanceItemView cells. Each getView call fills the
 * cell from the item at that position and sets its background: light gray when the item's color is
 * nonzero, white otherwise.
 */
package com.lanravo.userBalance;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import java.util.List;

public class BalanceItemAdapter extends ArrayAdapter<BalanceItem> {


    public BalanceItemAdapter(Context context, List<BalanceItem> balanceItems) {
        super(context, 0, balanceItems);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        BalanceItemView view = (BalanceItemView)convertView;

        if (view == null) {
            view = BalanceItemView.inflate(parent);
        }

        view.setBalanceItem(getItem(position));

        // Both branches set a color because a recycled cell keeps the previous row's background.
        if(getItem(position).color != 0){
            view.setBackgroundColor(Color.LTGRAY);
        }else{
            view.setBackgroundColor(Color.WHITE);
        }

        return view;
    }
}
