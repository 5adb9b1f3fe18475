/*
 * Backs an expandable list of GamerGroup sections, each a title and a list of UserProfile rows,
 * with separate group and child layouts and view holders kept in each row's tag. Group headers
 * show the title plus a down or right arrow by expanded state. Only children of group 0 get a hide
 * button. A click removes the gamer from that group's list and redraws at once, then sends a
 * GAMERS_HIDE request. Its error callback puts the gamer back and shows an error dialog. Without a
 * user session the error path runs at once with code 401.
 */
package com.lanravo;

import android.content.Context;
import android.database.DataSetObserver;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanravo.android.client.Analytics;
import com.lanravo.android.client.ui.LanravoBaseActivity;
import com.lanravo.android.client.ui.LanravoDialogActivity;
import com.lanravo.android.io.NetworkTaskManager;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class GamersAdapter extends BaseExpandableListAdapter {
	/**
	 * Held by reference; hide clicks change groups.get(0).gamers in place, so the caller's list
	 * sees the removal too.
	 */
	private List<GamerGroup> groups;
    private int groupLayoutId;
    private int childLayoutId;
    private LayoutInflater inflater;
    private LanravoContext core;
	private LanravoBaseActivity activity;
	private LanravoUser userSession;

	/**
	 * Plain holder with public mutable fields; the adapter reads title and gamers afresh on each
	 * bind.
	 */
	public static final class GamerGroup {
		public GamerGroup(String title, List<UserProfile> gamers) {
			this.title = title;
			this.gamers = gamers;
		}
		public String title;
		public List<UserProfile> gamers;
	}
	
    public GamersAdapter(LanravoBaseActivity activity, int groupLayoutId, int childLayoutId, List<GamerGroup> groups) {
    	super();
    	this.activity = activity;
        this.core = this.activity.getResourceResolver();
        this.inflater = (LayoutInflater)this.activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.groupLayoutId = groupLayoutId;
        this.childLayoutId = childLayoutId;
        this.groups = groups;
        this.userSession = this.activity.getCurrentUser();
    }
    
    /**
     * Only forwards to the base class; registered observers are told of changes through
     * notifyDataSetChanged.
     */
    @Override
    public void registerDataSetObserver(DataSetObserver observer) {
    	super.registerDataSetObserver(observer);
    }

    static final class GroupViewHolder {
    	TextView titleView;
    	ImageView iconView;
    }
    
    static final class ChildViewHolder {
        Button actionButton;
        TextView nameView;
    }

	/**
	 * Throws IndexOutOfBoundsException when either index is out of range.
	 */
	public UserProfile getChildGamer(int groupPosition, int childPosition) {
		return this.groups.get(groupPosition).gamers.get(childPosition);
	}

    /**
     * Ids come from the profile's hashCode; hasStableIds reports false, so the list is told not to
     * treat them as fixed.
     */
    public long getChildId(int groupPosition, int childPosition) {
        return getChildGamer(groupPosition, childPosition).hashCode();
    }
	
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        View view = convertView;
        ChildViewHolder childHolder;

        if (view == null) {
            view = inflater.inflate(childLayoutId, null);
            activity.applyFont(view);

            childHolder = new ChildViewHolder();
            childHolder.actionButton = (Button)view.findViewById(core.getViewId("lanravoListItemGamerAction"));
            childHolder.nameView = (TextView)view.findViewById(core.getViewId("lanravoListItemGamerName"));
            view.findViewById(core.getViewId("lanravoListItemGamerStatus"));
            
    	    view.setTag(childHolder);
        } else {
        	childHolder = (ChildViewHolder)view.getTag();
        }
        // Looked up on every bind, so a recycled row always shows the gamer now at this position.
        final UserProfile gamer = getChildGamer(groupPosition, childPosition);
    	childHolder.nameView.setText(gamer.username);

        // Setup based on group
        switch (groupPosition) {
        case 0:
        	childHolder.actionButton.setVisibility(View.VISIBLE);
        	childHolder.actionButton.setBackgroundResource(this.core.getDrawableId("lanravo_i10_btn_gray"));
            childHolder.actionButton.setText(view.getResources().getString(this.core.getStringId("lanravo_i10_gamers_list_hide")));
            
            // on click listener
            childHolder.actionButton.setOnClickListener(new View.OnClickListener() {
	            public void onClick(View v) {
	            	// hide gamer with optimistic update
	            	groups.get(0).gamers.remove(gamer);
	            	notifyDataSetChanged();
	            	// create error handler
                    Handler.Callback cbError = new Handler.Callback() {
						@Override
						public boolean handleMessage(Message msg) {
							// add gamer back in
							groups.get(0).gamers.add(gamer);
							notifyDataSetChanged();
                			// msg.obj carries the message text when set; on the 401 path below it
                			// is null, so an empty string is shown.
                			LanravoDialogActivity.showErrorDialog(activity, msg.what, msg.obj != null ? msg.obj.toString() : "");
                			return true;
						}
                	};                	
                	// Nothing to do on success, since the gamer was already removed.
                	Handler.Callback cbSuccess = new Handler.Callback() {
						@Override
						public boolean handleMessage(Message msg) {
							return true;
						}
                	};
                	
	            	NetworkTaskManager manager = activity.getTaskManager();
	            	// With no session no request is sent; a Message with what 401 goes straight to
	            	// the error callback, which restores the gamer and shows the dialog.
	            	if (userSession == null) {
	            		// no user session: fail with 401
	            		Message message = new Message();
	            		message.what = 401;
	            		cbError.handleMessage(message);
	            	} else {
	            		// The request carries the session's username and the hidden gamer's
	            		// username as gamerId.
	            		Map<String, Object> params = new HashMap<String, Object>();
	            		params.put("cmd", "hide");
	            		params.put("username", userSession.username);
	            		params.put("gamerId", gamer.username);
	            		Analytics.executeTaskWithCallbacks(NetworkTaskManager.RequestType.GAMERS_HIDE, manager, params, cbSuccess, cbError);
	            	}
	            }
	        });
            break;
        
        default: 
        	childHolder.actionButton.setVisibility(View.GONE);
        	break;
        }
        
        // Background alternates by childPosition parity, restarting at child 0 in each group.
        view.setBackgroundDrawable(view.getResources().getDrawable(this.core.getDrawableId("lanravo_i10_bg_list_child_" + (childPosition % 2)))); 

        return view;
    }

    /**
     * Throws IndexOutOfBoundsException when groupPosition is out of range.
     */
    public int getChildrenCount(int groupPosition) {
        return this.groups.get(groupPosition).gamers.size();
    }
    
    private GamerGroup getGroupData(int groupPosition) {
        return this.groups.get(groupPosition);
    }

    public int getGroupCount() {
        return this.groups.size();
    }

    public long getGroupId(int groupPosition) {
        return this.groups.get(groupPosition).hashCode();
    }

	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		View view = convertView;
        GroupViewHolder holder;
        if (view == null) {
            view = this.inflater.inflate(this.groupLayoutId, null);
            this.activity.applyFont(view);

            holder = new GroupViewHolder();
            holder.titleView = (TextView)view.findViewById(this.core.getViewId("lanravoListHeaderText"));
            holder.iconView = (ImageView)view.findViewById(this.core.getViewId("lanravoListHeaderIcon"));
    	    view.setTag(holder);
        } else {
            holder = (GroupViewHolder)view.getTag();
        }
        
        // Setup group view
        GamerGroup group = getGroupData(groupPosition);
        holder.titleView.setText(group.title);
        // The icon is chosen on every bind, because a recycled header may be reused for a group in
        // the other expanded state.
        String	iconName = (isExpanded) ? "lanravo_i10_ic_down_arrow" : "lanravo_i10_ic_arrow_right";
        int iconId = this.core.getDrawableId(iconName);

        holder.iconView.setImageDrawable(view.getContext().getResources().getDrawable(iconId));

        return view;
	}

    public boolean hasStableIds() {
        return false;
    }

    /**
     * Every child is selectable, including rows of groups that show no button.
     */
    public boolean isChildSelectable(int arg0, int arg1) {
        return true;
    }

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return getChildGamer(groupPosition, childPosition);
	}

	@Override
	public Object getGroup(int groupPosition) {
		return getGroupData(groupPosition);
	}
}
