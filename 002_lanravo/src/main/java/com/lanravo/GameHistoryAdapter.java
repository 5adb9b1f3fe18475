/*
 * Feeds an expandable list with titled history sections, each holding a list of tournament
 * summaries shown as child rows. Group and child views are inflated only when no recycled view is
 * offered, get the activity's font, and keep their subviews in a holder stored as the view tag, so
 * rebinding only sets values. getGroupView records the view last bound for each section in
 * groupViews, which lets onGroupExpanded and onGroupCollapsed swap the arrow icon directly. The
 * section list must keep its size after construction, because that array is sized from it once.
 * Every resource id is looked up by name through LanravoContext.
 */
package com.lanravo;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanravo.android.client.ui.GameHistoryActivity;
import com.lanravo.android.client.ui.views.PlaceView;

import java.util.List;

public final class GameHistoryAdapter extends BaseExpandableListAdapter
{
    /**
     * Supplies the system inflater, font application and string lookups used while binding rows.
     */
    private GameHistoryActivity activity;
    /**
     * Maps resource names to view, drawable and string ids; all ids in this adapter come from
     * here.
     */
    private LanravoContext       resources;
    private LayoutInflater      inflater;
    private int                 groupLayoutResId;
    private int                 childLayoutResId;
    private List<GameHistorySection> groups;
    /**
     * Indexed by group position, this holds the view last bound for each section and stays null
     * until that section is first drawn.
     */
    private View[]              groupViews;

    /**
     * One expandable section: its title is the header text, and its children are read directly by
     * child position.
     */
    public static final class GameHistorySection
    {
        String title;
        List<TournamentSummary> children;

        public GameHistorySection(String title, List<TournamentSummary> children)
        {
            this.title = title;
            this.children = children;
        }
    }

    /**
     * Caches the header's subviews so a recycled header view skips its findViewById calls.
     */
    static final class GroupViewHolder
    {
        TextView titleText;
        ImageView expandIndicator;

        private GroupViewHolder()
        {
        }

    }


    /**
     * Caches the five subviews of a history row so a recycled row can be rebound without lookups.
     */
    static final class ChildViewHolder
    {
        PlaceView place;
        TextView prizeText;
        TextView gameText;
        TextView dateText;
        TextView scoreText;

        private ChildViewHolder()
        {
        }

    }


    public GameHistoryAdapter(GameHistoryActivity activity, LanravoContext resources,
            int groupLayoutResId, int childLayoutResId, List<GameHistorySection> groups, boolean unused)
    {
        this.activity = activity;
        this.resources = resources;
        this.inflater = (LayoutInflater)this.activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.groupLayoutResId = groupLayoutResId;
        this.childLayoutResId = childLayoutResId;
        this.groups = groups;
        // One slot per section at construction time, so a section added to the list later has no
        // slot.
        this.groupViews = new View[groups.size()];
    }

    public final TournamentSummary getChildEntry(int groupPosition, int childPosition)
    {
        GameHistorySection group = groups.get(groupPosition);
        return group.children.get(childPosition);
    }

    public final Object getChild(int groupPosition, int childPosition)
    {
        return getChildEntry(groupPosition, childPosition);
    }

    public final long getChildId(int groupPosition, int childPosition)
    {
        // Ids are positions within a section, so the same id repeats across sections; hasStableIds
        // reports false to match.
        return childPosition;
    }

    public final View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent)
    {
        View view = convertView;
        ChildViewHolder holder;
        // A null convertView means there is nothing to recycle, so the row is inflated and its
        // holder built; otherwise the holder comes back from the tag.
        if (convertView == null)
        {
            view = inflater.inflate(childLayoutResId, null);
            activity.applyFont((ViewGroup)view);
            holder = new ChildViewHolder();
            holder.place = (PlaceView)view.findViewById(resources.getViewId("lanravoGameHistoryPlace"));
            holder.prizeText = (TextView)view.findViewById(resources.getViewId("lanravoGameHistoryPrize"));
            holder.gameText = (TextView)view.findViewById(resources.getViewId("lanravoGameHistoryGame"));
            holder.dateText = (TextView)view.findViewById(resources.getViewId("lanravoGameHistoryDate"));
            holder.scoreText = (TextView)view.findViewById(resources.getViewId("lanravoGameHistoryScore"));
            view.setTag(holder);
        }
        else
        {
            holder = (ChildViewHolder) view.getTag();
        }
        activity.getString(activity.getResourceResolver().getStringId("lanravo_i10_prize_placeholder"));
        TournamentSummary child = getChildEntry(groupPosition, childPosition);
        TournamentSummary.TournamentStatus status = child.getStatus();
        // The finishing place is shown only for a completed tournament whose tournamentState is
        // above 1; a COMPLETE row with state 1 falls through to the unknown-place branch.
        if (status == TournamentSummary.TournamentStatus.COMPLETE && child.tournamentState > 1)
        {
            holder.place.setPlace(child.position);
            // Each branch sets prize visibility explicitly, because a recycled row may still carry
            // the visibility from a row it showed before.
            holder.prizeText.setVisibility(View.VISIBLE);
        }
        else if (status == TournamentSummary.TournamentStatus.ABORTED)
        {
            holder.place.setPlace(-10000);
            holder.prizeText.setVisibility(View.INVISIBLE);
        }
        else
        {
            holder.place.setUnknown(true);
            holder.prizeText.setVisibility(View.INVISIBLE);
        }
        holder.gameText.setText(child.tournamentName);
        // The prize is two lines: the formatted currency amount, then the generic currency sign
        // followed by the points, for example points 50 give a second line of "¤50".
        String prize = (new StringBuilder(CurrencyFormatter.formatCurrency(child.prizeAmount))).append("\n\u00A4").append(child.prizePoints).toString();
        holder.prizeText.setText(prize);
        holder.dateText.setText(CurrencyFormatter.formatDate(child.dateCreated));
        // Only COMPLETE and WAITING rows show a score, taken from the "score" entry of
        // gameMetrics; every other status shows the status's toString text instead.
        if (status == TournamentSummary.TournamentStatus.COMPLETE || status == TournamentSummary.TournamentStatus.WAITING)
        {
            String score = NumberFormatter.format(child.gameMetrics.get("score"));
            holder.scoreText.setText(CurrencyFormatter.formatResource(activity, resources.getStringId("lanravo_game_history_score"), score));
        }
        else
        {
            holder.scoreText.setText(status.toString());
        }
        // The background alternates by child parity: even positions use suffix 0 and odd use 1,
        // e.g. child 3 gets "lanravo_i10_bg_list_child_1".
        String backgroundDrawable = (new StringBuilder("lanravo_i10_bg_list_child_")).append(childPosition % 2).toString();
        // The background is set on every bind, since a recycled row may have been drawn at a
        // position of the other parity.
        view.setBackgroundDrawable(view.getContext().getResources().getDrawable(resources.getDrawableId(backgroundDrawable)));
        return view;
    }

    public final int getChildrenCount(int groupPosition)
    {
        GameHistorySection group = groups.get(groupPosition);
        return group.children.size();
    }

    private GameHistorySection getGroupEntry(int groupPosition)
    {
        return groups.get(groupPosition);
    }

    public final Object getGroup(int groupPosition)
    {
        return getGroupEntry(groupPosition);
    }

    public final int getGroupCount()
    {
        return groups.size();
    }

    /**
     * Does nothing for a section that has not been drawn yet; otherwise it shows the down arrow
     * when expanded and the right arrow when collapsed.
     */
    private void updateGroupIndicator(int groupPosition, boolean isExpanded)
    {
        View groupView;
        groupView = groupViews[groupPosition];
        if (groupView != null)
        {
            GroupViewHolder holder = (GroupViewHolder)groupView.getTag();
            String drawableName = isExpanded ? "lanravo_i10_ic_down_arrow" : "lanravo_i10_ic_right_arrow";
            int id = resources.getDrawableId(drawableName);
            Drawable drawable = groupView.getContext().getResources().getDrawable(id);
            holder.expandIndicator.setImageDrawable(drawable);
        }
    }

    @Override
    public final void onGroupCollapsed(int groupPosition)
    {
        // The base class runs first, then the cached header gets its collapsed arrow.
        super.onGroupCollapsed(groupPosition);
        updateGroupIndicator(groupPosition, false);
    }

    @Override
    public final void onGroupExpanded(int groupPosition)
    {
        // The base class runs first, then the cached header gets its expanded arrow.
        super.onGroupExpanded(groupPosition);
        updateGroupIndicator(groupPosition, true);
    }

    public final long getGroupId(int groupPosition)
    {
        return groupPosition;
    }

    public final View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent)
    {
        View view = convertView;
        GroupViewHolder holder;
        if (convertView == null)
        {
            view = inflater.inflate(groupLayoutResId, null);
            activity.applyFont((ViewGroup)view);
            holder = new GroupViewHolder();
            holder.titleText = (TextView)view.findViewById(resources.getViewId("lanravoGameHistorySectionHeaderTitleText"));
            holder.expandIndicator = (ImageView)view.findViewById(resources.getViewId("lanravoGameHistorySectionHeaderExpandedIndicator"));
            view.setTag(holder);
        }
        else
        {
            holder = (GroupViewHolder) view.getTag();
        }
        // Must be stored before updateGroupIndicator runs below, since that method reads the view
        // from this array.
        groupViews[groupPosition] = view;
        GameHistorySection group = getGroupEntry(groupPosition);
        // Reset on every bind so a recycled header always shows its indicator.
        holder.expandIndicator.setVisibility(View.VISIBLE);
        holder.titleText.setText(group.title);
        updateGroupIndicator(groupPosition, isExpanded);
        return view;
    }

    public final boolean hasStableIds()
    {
        return false;
    }

    public final boolean isChildSelectable(int groupPosition, int childPosition)
    {
        return true;
    }
}
