/*
 * Backs a flat Android list with a caller-supplied List of UserProfile rows, inflating the given
 * layout and keeping each row's child views in a GamerViewHolder stored as the row's tag, so
 * recycled rows skip the lookups. Each row shows a fixed placeholder avatar and the username.
 * Gamers whose noted flag is false also get an add button. Its click opens a cancelable progress
 * dialog and sends Analytics.addGamer. On success the callback sets noted on the shared
 * UserProfile and calls notifyDataSetChanged, so the redrawn row hides the button, while
 * cancelling the dialog cancels the request by its id.
 */
package com.lanravo;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.lanravo.android.client.Analytics;
import com.lanravo.android.client.ui.LanravoBaseActivity;
import com.lanravo.android.client.ui.LanravoDialogActivity;

import java.util.List;

/**
 * Flat list adapter over UserProfile rows. Each row shows an avatar and username, and gamers not yet
 * noted also get an add button that sends an add request.
 */
public final class GamerListAdapter extends BaseAdapter {
    /**
     * Held by reference, not copied, so changes the caller makes to this list or its UserProfile
     * objects show after the next notifyDataSetChanged.
     */
    private List<UserProfile> gamers;
    private int layoutId;
    private LayoutInflater inflater;
    /**
     * Resolves resource names to ids at run time; every view, drawable and string id used in
     * getView comes from it by name.
     */
    private LanravoContext core;
	private LanravoBaseActivity activity;
	/**
	 * Taken once from the activity in the constructor and passed unchanged to each add request.
	 */
	private LanravoUser userSession;

    public GamerListAdapter(LanravoBaseActivity activity, int layoutId, List<UserProfile> gamers) {
        this.activity = activity;
        this.core = this.activity.getResourceResolver();
        this.inflater = (LayoutInflater)this.activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.layoutId = layoutId;
        this.gamers = gamers;
        this.userSession = this.activity.getCurrentUser();
    }

    static final class GamerViewHolder {
        Button action;
        ImageView avatar;
        TextView name;
    }

    public final int getCount() {
        return gamers.size();
    }

    /**
     * Throws IndexOutOfBoundsException for a position outside 0..getCount()-1, as List.get does.
     */
    public final UserProfile getGamer(int position) {
        return gamers.get(position);
    }

    public final Object getItem(int position) {
        return getGamer(position);
    }

    /**
     * The id is the position itself, so a gamer's id changes when rows before it are added or
     * removed.
     */
    public final long getItemId(int position) {
    	return position;
    }

    @Override
    public final View getView(final int position, View convertView, ViewGroup parent) {
        View view = convertView;
        GamerViewHolder holder;

        // A null convertView means there is no recycled row, so a new one is inflated, given the
        // activity font and its holder built; otherwise the holder saved in the tag is reused.
        if (view == null) {
            // Inflated with a null parent, so layout parameters on the layout's root are not
            // applied against the list.
            view = inflater.inflate(layoutId, null);
            this.activity.applyFont(view);

            holder = new GamerViewHolder();
            holder.action = (Button)view.findViewById(core.getViewId("lanravoListItemGamerAction"));
            holder.avatar = (ImageView)view.findViewById(core.getViewId("lanravoListItemGamerAvatar"));
            holder.name = (TextView)view.findViewById(core.getViewId("lanravoListItemGamerName"));
            view.findViewById(core.getViewId("lanravoListItemGamerStatus"));
            
    	    view.setTag(holder);
        } else {
            holder = (GamerViewHolder)view.getTag();
        }

        // setup
        final UserProfile gamer = getGamer(position);

        // Every field is reset on each bind, avatar included, because a recycled row may still
        // show the gamer it held before.
        holder.avatar.setBackgroundDrawable(view.getResources().getDrawable(this.core.getDrawableId("lanravo_i10_bg_avatar")));
        String url = gamer.avatarUrl;
        holder.avatar.setImageResource(this.core.getDrawableId("lanravo_i10_ic_avatar_player"));
        holder.name.setText(gamer.username);
        
        
        // A noted gamer only has the button hidden; any listener left from an earlier bind stays
        // but cannot be clicked while hidden.
        if (gamer.noted) {
        	holder.action.setVisibility(View.GONE);
        } else {
        	holder.action.setVisibility(View.VISIBLE);
        	holder.action.setBackgroundResource(this.core.getDrawableId("lanravo_i10_btn_blue"));
            holder.action.setText(view.getResources().getString(this.core.getStringId("lanravo_i10_gamers_list_add")));
            
            // on click listener
            holder.action.setOnClickListener(new View.OnClickListener() {
    			public void onClick(View v) {
                	// create progress dialog
                	ProgressDialog loading = ProgressDialog.show(activity, 
                			null, CurrencyFormatter.formatResource(activity, core.getStringId("lanravo_i10_gamers_add"), gamer.username));
                	// Cancelable, so the back key cancels the dialog and fires the cancel listener
                	// set below, which cancels the request.
                	loading.setCancelable(true);
                    
                    // create handler for error and success callback
                    Handler.Callback cbSuccess = new Handler.Callback() {
                    	@Override
						public boolean handleMessage(Message msg) {
                    		
                			// Changes the shared UserProfile, so the next getView for this
                			// position takes the noted branch and hides the button.
                			gamer.noted = true;
                        	notifyDataSetChanged();
                        	// Any exception from dismiss is swallowed so the toast below still
                        	// shows.
                        	try {
                                // dismiss dialog
                        		loading.dismiss();
                        	} catch (Exception e) { } 
                				
                			// toast success message
                			Toast.makeText(activity, CurrencyFormatter.formatResource(activity, core.getStringId("lanravo_i10_gamers_added"), gamer.username), Toast.LENGTH_SHORT).show();
                			return true;
						}
                	};
                	
                	// Leaves noted unchanged, so the add button stays for another try; msg.what is
                	// passed to the error dialog as the code.
                	Handler.Callback cbError = new Handler.Callback() {
						@Override
						public boolean handleMessage(Message msg) {
							try {
                                // dismiss dialog
								loading.dismiss();
                			} catch (Exception e) { } 
                				
                			// show error message
                			LanravoDialogActivity.showErrorDialog(activity, msg.what, CurrencyFormatter.formatResource(activity, core.getStringId("lanravo_i10_gamers_add_error"), gamer.username));
                			return true;
						}
                	};
                	
                	// send request and set cancel listener
                	final int requestId = Analytics.addGamer(activity.getTaskManager(), userSession, gamer.username, cbSuccess, cbError);
                	// Registered after the request is sent because it needs the returned
                	// requestId.
                	loading.setOnCancelListener(new DialogInterface.OnCancelListener() {
						public void onCancel(DialogInterface dialog) {
                            
                            // cancel task
                            activity.getTaskManager().cancelRequest(requestId);
                            try {
                                // dismiss dialog
                                dialog.dismiss();
                            } catch (Exception e) { }
                        }
                    });

                    // display dialog
                    loading.show();
				}
			});
        }

        // Alternates row backgrounds by parity: position 4 uses lanravo_i10_bg_list_child_0 and
        // position 5 uses lanravo_i10_bg_list_child_1.
        view.setBackgroundDrawable(view.getResources().getDrawable(this.core.getDrawableId("lanravo_i10_bg_list_child_" + (position % 2)))); 

        return view;
    }
}
