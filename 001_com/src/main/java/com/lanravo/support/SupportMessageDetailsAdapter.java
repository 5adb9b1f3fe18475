/*
 * Lists the comments of one support ticket, one card per entry, showing only each entry's message
 * text. The caller's list is kept as given, so its order is the display order.
 */
package com.lanravo.support;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.lanravo.R;
import com.lanravo.model.SupportTicket;

import java.util.List;

public class SupportMessageDetailsAdapter extends RecyclerView.Adapter<SupportMessageDetailsHolder> {

	public SupportMessageDetailsAdapter(List<SupportTicket> commentsList){
		this.comments = commentsList;
	}

	/**
	 * Shared with the caller, not copied; its size sets the row count.
	 */
	List<SupportTicket> comments;

	@Override
	public SupportMessageDetailsHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		View v = LayoutInflater.from(parent.getContext())
				.inflate(R.layout.support_message_details_card, parent, false);
		return new SupportMessageDetailsHolder(v);
	}

	@Override
	public void onBindViewHolder(SupportMessageDetailsHolder holder, int position) {
		// Entries reuse the SupportTicket type, and only their message is read here.
		SupportTicket comment = comments.get(position);
		holder.mMessage.setText(comment.getMessage());
	}

	@Override
	public int getItemCount() {
		return comments.size();
	}
}
