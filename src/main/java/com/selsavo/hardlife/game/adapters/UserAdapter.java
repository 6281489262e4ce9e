/*
 * Binds a list of User records into RecyclerView rows showing rank, username, score and time since
 * last online. Each row is styled against the logged-in account held in UserActivity.account.
 * onCreateViewHolder inflates one row layout per holder, and onBindViewHolder fills it. Row taps
 * go to the supplied OnClickListener with the holder's current adapter position. Ranks are offset
 * by startRank, set through setStartRank, so a list that begins further down a ranking keeps
 * continuous numbering.
 */
package com.selsavo.hardlife.game.adapters;

import android.graphics.Typeface;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.selsavo.hardlife.R;
import com.selsavo.hardlife.game.activities.UserActivity;
import com.selsavo.hardlife.game.objects.User;
import com.selsavo.hardlife.utilities.NumberUtils;
import com.selsavo.hardlife.utilities.TimeUtils;

import java.util.List;

public class UserAdapter extends RecyclerView.Adapter<UserAdapter.ViewHolder> {
    private List<User> users;
    private OnClickListener listener;
    /**
     * Zero-based offset added to each row's position; with startRank 20 the first row reads "21.
     * name".
     */
    private int startRank = 0;

    public UserAdapter(List<User> users, OnClickListener listener){
        this.users = users;
        this.listener = listener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_user, parent, false);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        final User user = users.get(position);
        // position is zero-based, hence the +1: position 0 with startRank 0 shows "1. ".
        holder.tvUsername.setText((startRank + position + 1) + ". " + user.getUsername());
        // A negative score is shown as empty text rather than a number.
        holder.tvScore.setText((user.getScore() >= 0) ? NumberUtils.format(user.getScore()) : "");
        // Typeface and background are reset on every bind because holders are recycled; otherwise
        // a bold or tinted row would keep that style when rebound to another user.
        holder.tvUsername.setTypeface(Typeface.DEFAULT);

        holder.view.setBackgroundResource(R.drawable.userbg1);
        if(user.getId() == UserActivity.account.getID()) holder.tvUsername.setTypeface(Typeface.DEFAULT_BOLD);
        // These checks run in order and a later background overrides an earlier one. The default
        // is userbg1, userbg2 marks a user in the account's own positive faction, and userbg3
        // marks a user in a different positive faction. A faction of 0 counts as none.
        if(UserActivity.account.getFaction() > 0 && user.getFaction() == UserActivity.account.getFaction()) holder.view.setBackgroundResource(R.drawable.userbg2);
        if(user.getFaction() > 0 && user.getFaction() != UserActivity.account.getFaction()) holder.view.setBackgroundResource(R.drawable.userbg3);

        holder.view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The position is read at click time rather than captured during bind, so it stays
                // correct after items move; it can be RecyclerView.NO_POSITION if the holder is no
                // longer bound.
                listener.onItemClick(holder.getAdapterPosition());
            }
        });
        holder.tvOnline.setText(getOnlineInfo(user.getLastOnline()));
    }

    @Override
    public int getItemCount() {
        return users.size();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        TextView tvUsername;
        TextView tvOnline;
        TextView tvScore;
        public View view;

        public ViewHolder(View view) {
            super(view);
            this.view = view;
            tvUsername = view.findViewById(R.id.tvUsername);
            tvOnline = view.findViewById(R.id.tvOnline);
            tvScore = view.findViewById(R.id.tvScore);
        }
    }

    public interface OnClickListener {
        void onItemClick(int position);
    }

    public void setStartRank(int rank) {
        startRank = rank;
    }

    public int getStartRank() {
        return startRank;
    }

    /**
     * lastOnline is compared with currentTimeMillis()/1000, so it is in epoch seconds. More than
     * an hour ago gives empty text; otherwise the elapsed time is formatted, e.g. 300 seconds ago
     * is passed to formatOnlyHoursMinutes(300).
     */
    private String getOnlineInfo(long lastOnline) {
        int secondsPassed = (int)(System.currentTimeMillis()/1000 - lastOnline);
        return (secondsPassed > 3600) ? "" : TimeUtils.formatOnlyHoursMinutes(secondsPassed);
    }
}
