/*
 * A list cell that shows one BalanceItem: an avatar image loaded by Picasso, event, date, amount
 * and balance texts, and two currency logos. Every constructor inflates the child layout into the
 * view and caches the child references. Because of that, setBalanceItem can be called again and
 * again on a recycled cell, and each call rewrites the texts, the logo images and the logo
 * visibility.
 */
package com.lanravo.userBalance;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanravo.R;
import com.lanravo.widget.FontTextView;
import com.squareup.picasso.Picasso;

public class BalanceItemView extends LinearLayout {

    private ImageView gameAvatarImageView;
    private ImageView zLogoAmountImageView;
    private ImageView zLogoBalanceImageView;
    private TextView eventTextView;
    private TextView dateTextView;
    private FontTextView amountTextView;
    private FontTextView balanceTextView;
    private LinearLayout lLayout;

    /**
     * The root of balance_item_view must be this class for the cast to succeed. With attachToRoot
     * false, attaching the view is left to the list.
     */
    public static BalanceItemView inflate(ViewGroup parent) {
        return (BalanceItemView)
                LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.balance_item_view, parent, false);
    }

    public BalanceItemView(Context context){
        this(context,null);
    }

    public BalanceItemView(Context context, AttributeSet attrs){
        this(context,attrs,0);
    }

    /**
     * Every constructor ends here, so each instance, whether built in code or from XML, gets its
     * children inflated and cached.
     */
    public BalanceItemView(Context context, AttributeSet attrs, int defStyle){

        super(context, attrs, defStyle);

        // attachToRoot true adds the children directly to this view. This must happen before
        // setupChildren, whose findViewById calls would otherwise return null.
        LayoutInflater.from(context).inflate(R.layout.balance_item_view_children, this,true);
        setupChildren();
    }

    private void setupChildren(){

        gameAvatarImageView = (ImageView) findViewById(R.id.balanceItemGameAvatar);
        zLogoAmountImageView = (ImageView) findViewById(R.id.z_logo_amount);
        zLogoBalanceImageView = (ImageView) findViewById(R.id.z_logo_balance);
        eventTextView = (TextView) findViewById(R.id.balanceItemEventLabel);
        dateTextView = (TextView) findViewById(R.id.balanceItemDateLabel);
        amountTextView = (FontTextView) findViewById(R.id.balanceItemAmountLabel);
        balanceTextView = (FontTextView) findViewById(R.id.balanceItemBalanceLabel);
        lLayout = (LinearLayout) findViewById(R.id.balanceItemLayout);
    }

    public void setBalanceItem(BalanceItem balanceItem){

        // Picasso loads the image asynchronously and fills gameAvatarImageView once the bitmap
        // arrives.
        Picasso.with(getContext()).load(balanceItem.gameAvatarURL).into(gameAvatarImageView);
        eventTextView.setText(balanceItem.eventType);
        dateTextView.setText(balanceItem.date);
        amountTextView.setText(balanceItem.amount);
        balanceTextView.setText(balanceItem.balance);
        // A String switch on a null type throws NullPointerException. Any value other than the
        // three cases leaves both gradients unchanged.
        switch (balanceItem.type){
            case "Cash":
                amountTextView.setGradient(R.array.cash_gradient_colors);
                balanceTextView.setGradient(R.array.cash_gradient_colors);
                break;
            case "Z":
                amountTextView.setGradient(R.array.z_gradient_colors);
                balanceTextView.setGradient(R.array.z_gradient_colors);
                break;
            case "TicketZ":
                amountTextView.setGradient(R.array.ticketz_gradient_colors);
                balanceTextView.setGradient(R.array.ticketz_gradient_colors);
                break;
            default:
                break;
        }
        // isTicketz picks one logo image, used for both the amount and the balance.
        if(balanceItem.isTicketz){
            zLogoAmountImageView.setBackgroundResource(R.drawable.ticketz_plow);
            zLogoBalanceImageView.setBackgroundResource(R.drawable.ticketz_plow);
        }else{
            zLogoAmountImageView.setBackgroundResource(R.drawable.ic_z_med);
            zLogoBalanceImageView.setBackgroundResource(R.drawable.ic_z_med);
        }
        // Visibility is set in both branches so that a recycled cell whose logos were hidden shows
        // them again when zVisible is true.
        if(!balanceItem.zVisible){
            zLogoAmountImageView.setVisibility(View.GONE);
            zLogoBalanceImageView.setVisibility(View.GONE);
        }else{
            zLogoAmountImageView.setVisibility(View.VISIBLE);
            zLogoBalanceImageView.setVisibility(View.VISIBLE);
        }
    }
}
