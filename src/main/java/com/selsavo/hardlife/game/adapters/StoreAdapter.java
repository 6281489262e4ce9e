/*
 * Renders one row per store item showing its name and unit price in near-black, plus the chosen
 * amount and its cost only when the amount is above zero. With an amount of 3 both fields are
 * filled; with zero or less both are cleared, so a reused row does not keep old numbers.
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
import com.selsavo.hardlife.game.objects.StoreItem;
import com.selsavo.hardlife.utilities.NumberUtils;

import java.util.List;

public class StoreAdapter extends ArrayAdapter<StoreItem>
{
    private LayoutInflater inflater;

    public StoreAdapter(Context context, List<StoreItem> storeItems)
    {
        super(context, R.layout.list_item_store, storeItems);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        if (convertView == null)
        {
            inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.list_item_store, null);
        }

        // Applies to the parent list, not to the row, and runs again on every getView call.
        parent.setFocusable(false);

        ViewHolder holder = new ViewHolder();
        StoreItem storeItem = getItem(position);

        holder.tvName = convertView.findViewById(R.id.tvName);
        holder.tvPrice = convertView.findViewById(R.id.tvPrice);
        holder.tvAmount = convertView.findViewById(R.id.tvAmount);
        holder.tvCost = convertView.findViewById(R.id.tvCost);

        holder.tvName.setText(storeItem.getName());
        holder.tvPrice.setText(String.valueOf(storeItem.getPrice()));
        holder.tvPrice.setTextColor(Color.rgb(20, 20, 20));

        // Amount and cost share the same test, so either both show or both are blank.
        holder.tvAmount.setText(storeItem.getAmount() > 0 ? NumberUtils.format(storeItem.getAmount()) : "");
        holder.tvCost.setText(storeItem.getAmount() > 0 ? NumberUtils.format(storeItem.getCost()) : "");

        return convertView;
    }

    private class ViewHolder
    {
        TextView tvName;
        TextView tvPrice;
        TextView tvDiscount;
        TextView tvDiscountedPrice;
        TextView tvAmount;
        TextView tvCost;
    }
}
