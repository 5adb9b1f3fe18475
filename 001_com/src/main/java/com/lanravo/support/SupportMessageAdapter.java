/*
 * Shows a list of support tickets in a RecyclerView, one card per ticket with its creation date,
 * subject and an unread marker. The adapter keeps the caller's list as given, so that list's size
 * and order decide the rows. Each bind also stores the ticket on its holder, so a tap can open
 * that ticket's details.
 */
package com.lanravo.support;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.lanravo.R;
import com.lanravo.model.SupportTicket;
import com.lanravo.util.Timber;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class SupportMessageAdapter extends RecyclerView.Adapter<SupportMessageHolder> {

	/**
	 * Held by reference, not copied; changes the caller makes to this list show only after the
	 * adapter is notified.
	 */
	List<SupportTicket> items;

	public SupportMessageAdapter(List<SupportTicket> messages){
		items = messages;
	}

	@Override
	public SupportMessageHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		View v = LayoutInflater.from(parent.getContext())
				.inflate(R.layout.support_message_card, parent, false);
		return new SupportMessageHolder(v);
	}

	@Override
	public void onBindViewHolder(SupportMessageHolder holder, int position) {
		SupportTicket message = items.get(position);
		holder.mDate.setText(formatDate(message.getCreated_at()));
		holder.mSubject.setText(message.getSubject());
		// Holders are reused across positions, so the ticket is stored on every bind for the click
		// listener to read at tap time.
		holder.supportTicket = message;
		holder.mUnreadIndicator.setVisibility(message.getHas_unread_comments() ? View.VISIBLE : View.GONE);
	}

	/**
	 * Format the incoming date into a more readable one
	 *
	 * @param date Expected format for the incoming dates is yyyy-MM-dd
	 * @return      m/d/yy 	ex: 1/10/16
	 */
	public static String formatDate(String date){
		DateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);
		Date resultDate;
		try {
			// Only the first ten characters are parsed, so "2016-01-10T08:30:00Z" yields "1/10/16"
			// and anything after the date is ignored.
			resultDate = format.parse(date.substring(0, 10));
			DateFormat resultFormat = new SimpleDateFormat("M/d/yy", Locale.ENGLISH);
			return resultFormat.format(resultDate);
		}catch (ParseException e){
			Timber.e(e,"Could not parse date");
		}
		// Reached only when parsing fails; the row then shows an empty date.
		return "";
	}

	@Override
	public int getItemCount() {
		return items.size();
	}

}
