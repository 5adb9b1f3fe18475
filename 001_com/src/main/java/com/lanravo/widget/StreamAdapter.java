/*
 * Abstract RecyclerView adapter base for a list of AdapterItem objects, built on
 * AbstractStateSavingAdapter, whose three constructors it forwards: empty, from a Bundle, or from
 * a collection. onBindViewHolder fetches the item at a position from the inherited mItems and
 * passes it to ViewHolder.bind, which does nothing here, so each concrete holder overrides bind to
 * fill its view. The int constants are the view types that items return from getViewType, and the
 * nested interfaces declare callbacks for match actions.
 */
package com.lanravo.widget;

import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.lanravo.model.Match;
import com.lanravo.stream.MatchType;

import java.util.Collection;

public abstract class StreamAdapter extends
        AbstractStateSavingAdapter<AdapterItem, StreamAdapter.ViewHolder> {
    /**
     * View type codes; each value must stay distinct. SpacerItem returns SEPARATOR and
     * SelectMatchFromCodeButton returns MATCH_CODE_BUTTON.
     */
    public final static int HEADER_ITEM_TYPE = 0;
    public final static int MATCH_PENDING_TYPE = 1;
    public final static int MATCH_COMPLETED_TYPE = 2;
    public final static int MATCH_CANCELED_TYPE = 3;
    public final static int MATCH_YOUR_TURN = 4;
    public final static int MATCH_PENDING_TURN_TYPE = 5;
    public final static int SEPARATOR = 100;
    public final static int TICKETZ_PROGRESS_TYPE = 1000;
    public final static int MATCH_CODE_BUTTON = 10;
    public final static int HEADER_BOUNCY_ARROW = 20;


    public static class ViewHolder extends RecyclerView.ViewHolder {
        public ViewHolder(View aView) {
            super(aView);
        }

        public void bind(int position, AdapterItem item) {
        }
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        AdapterItem item = mItems.get(position);
        holder.bind(position, item);
    }

    public StreamAdapter() {
        super();
    }

    public StreamAdapter(Bundle aBundle) {
        super(aBundle);
    }

    public StreamAdapter(Collection<AdapterItem> aItems) {
        super(aItems);
    }

    public interface ReplayListener {
        void launchReplay(Match aMatch);
    }

    public interface MoreListener {
        void launchMore(MatchType type);
    }

    public interface MatchListener {
        void launchMatch(Match aMatch);
        void deleteAndRefreshMatches(String aMatchId);
    }
}
