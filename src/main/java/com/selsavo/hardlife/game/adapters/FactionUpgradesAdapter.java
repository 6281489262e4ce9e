/*
 * Shows one row per upgrade name, taking the progress and price text from two parallel arrays at
 * the same position. The caller must pass arrays at least as long as the upgrades array, or
 * getView throws ArrayIndexOutOfBoundsException. The adapter holds the arrays it was given rather
 * than copies, so any change the caller later makes to their entries shows on the next redraw.
 */
package com.selsavo.hardlife.game.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.selsavo.hardlife.R;

public class FactionUpgradesAdapter extends ArrayAdapter<String>
{
    private String[] progress;
    private String[] prices;

    private LayoutInflater inflater;

    public FactionUpgradesAdapter(Context context, String[] upgrades, String[] progress, String[] prices)
    {
        super(context, R.layout.list_item_upgrade, upgrades);
        this.progress = progress;
        this.prices = prices;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        if(convertView == null)
        {
            inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.list_item_upgrade, null);
        }

        ViewHolder holder = new ViewHolder();
        String upgrade = getItem(position);

        holder.tvProgress = convertView.findViewById(R.id.tvProgress);
        holder.tvUpgrade = convertView.findViewById(R.id.tvUpgrade);
        holder.tvPrice = convertView.findViewById(R.id.tvPrice);

        // Only the upgrade name comes from the adapter's own item; progress and price come from
        // the parallel arrays.
        holder.tvProgress.setText(progress[position]);
        holder.tvUpgrade.setText(upgrade);
        holder.tvPrice.setText(prices[position]);

        return convertView;
    }

    private class ViewHolder
    {
        TextView tvProgress;
        TextView tvUpgrade;
        TextView tvPrice;
    }
}
