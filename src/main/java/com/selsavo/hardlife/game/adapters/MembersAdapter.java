/*
 * Renders one row per faction member or applicant, split on isInFaction. Members show today's and
 * total deposits, with today's amount green when above zero and the username coloured by rank.
 * Everyone else is shown with an empty first info field and a fixed dark blue label in the second.
 * Every view that shows text gets its colour set in both branches, so a reused row does not carry
 * over colours from the other kind.
 */
package com.selsavo.hardlife.game.adapters;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.selsavo.hardlife.R;
import com.selsavo.hardlife.game.objects.Member;
import com.selsavo.hardlife.utilities.NumberUtils;

import java.util.List;

public class MembersAdapter extends ArrayAdapter<Member>
{
    private LayoutInflater inflater;

    public MembersAdapter(Context context, List<Member> members)
    {
        super(context, R.layout.list_item_member, members);
    }

    public View getView(int position, View convertView, ViewGroup parent)
    {
        if (convertView == null)
        {
            inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.list_item_member, null);
        }

        ViewHolder holder = new ViewHolder();

        Member m = getItem(position);

        holder.tvUsername = convertView.findViewById(R.id.tvUsername);
        holder.tvInfo1 = convertView.findViewById(R.id.tvInfo1);
        holder.tvInfo2 = convertView.findViewById(R.id.tvInfo2);

        holder.tvUsername.setText(m.getUsername());

        if (m.isInFaction())
        {
            // A deposit above zero today is shown green; zero or less is near-black.
            holder.tvInfo1.setTextColor(m.getDepositToday() > 0 ? Color.rgb(0, 120, 0) : Color.rgb(20, 20, 20));
            holder.tvInfo2.setTextColor(Color.rgb(0, 0, 0));

            holder.tvInfo1.setText(NumberUtils.format(m.getDepositToday()));
            holder.tvInfo2.setText(NumberUtils.format(m.getDepositTotal()));

            // Only ranks 1 and 2 get a colour; any other rank value, including 0 or negatives,
            // falls through to black.
            if (m.getRankInFaction() == 1) holder.tvUsername.setTextColor(Color.rgb(0, 120, 0)); // Green
            else if (m.getRankInFaction() == 2) holder.tvUsername.setTextColor(Color.rgb(120, 0, 0)); // Red
            else  holder.tvUsername.setTextColor(Color.rgb(0, 0, 0)); // Black
        }
        else
        {
            // tvInfo1 is empty here, so only tvUsername and tvInfo2 get a colour.
            holder.tvUsername.setTextColor(Color.rgb(0, 0, 0));
            holder.tvInfo1.setText("");
            holder.tvInfo2.setText("Soovib liituda");
            holder.tvInfo2.setTextColor(Color.rgb(0, 0, 120));
        }

        return convertView;
    }

    private class ViewHolder
    {
        TextView tvUsername;
        TextView tvInfo1;
        TextView tvInfo2;
    }
}
