/*
 * Renders one row per stock with its name, how many units the player holds out of the total, its
 * current price and its change since the previous price. Holdings come from the account's stock
 * map keyed by position plus one. The total is holdings plus the units still available. The change
 * sets an arrow image, a colour and an unsigned amount.
 */
package com.selsavo.hardlife.game.adapters;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.selsavo.hardlife.R;
import com.selsavo.hardlife.game.account.Account;
import com.selsavo.hardlife.game.activities.UserActivity;
import com.selsavo.hardlife.game.objects.Stock;
import com.selsavo.hardlife.utilities.NumberUtils;

import java.util.List;

public class StocksAdapter extends ArrayAdapter<Stock>
{
    private LayoutInflater inflater;
    /**
     * Initialised from UserActivity's static account when the adapter is created; a later
     * replacement of that static field is not seen here.
     */
    private Account account = UserActivity.account;

    public StocksAdapter(Context context, List<Stock> stocks)
    {
        super(context, R.layout.list_item_stock, stocks);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        if (convertView == null)
        {
            inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.list_item_stock, null);
        }

        Stock stock = getItem(position);

        ViewHolder holder = new ViewHolder();

        holder.tvName = convertView.findViewById(R.id.tvName);
        holder.tvInfo = convertView.findViewById(R.id.tvInfo);
        holder.tvPrice = convertView.findViewById(R.id.tvPrice);
        holder.tvChange = convertView.findViewById(R.id.tvChange);
        holder.ivChange = convertView.findViewById(R.id.ivChange);

        holder.tvName.setText(stock.getName());

        // getStocks() is indexed by position + 1, so row 0 reads entry 1. The value is unboxed
        // to int, so a null entry throws NullPointerException.
        int have = account.getStocks().get(position + 1);

        // Holding 50 with 150 still available prints 50 / 200.
        holder.tvInfo.setText(String.format("%s / %s Olemas", NumberUtils.format(have), NumberUtils.format(stock.getAvailable() + have)));
        // Red only when the stock is not available and the player holds none of it; holding any
        // units keeps it black.
        holder.tvInfo.setTextColor(stock.isAvailable() || have != 0 ? Color.BLACK : Color.RED);
        holder.tvPrice.setText(String.valueOf(stock.getCurrentPrice()));

        // Measured against prices[1], and the sign test below uses this rounded value, not the raw
        // difference.
        float change = NumberUtils.round(stock.getCurrentPrice() - stock.getPrices()[1], 2);

        if (change < 0)
        {
            holder.ivChange.setImageResource(R.drawable.decrease);
            holder.tvChange.setTextColor(Color.rgb(255, 50, 50));
        }
        else if (change == 0)
        {
            holder.ivChange.setImageResource(R.drawable.equal);
            holder.tvChange.setTextColor(Color.rgb(100, 100, 0));
        }
        else
        {
            holder.ivChange.setImageResource(R.drawable.increase);
            holder.tvChange.setTextColor(Color.rgb(0, 130, 0));
        }

        // Only the magnitude is printed, because the direction is already shown by the icon and
        // colour.
        holder.tvChange.setText(String.valueOf(Math.abs(change)));

        return convertView;
    }

    private class ViewHolder
    {
        TextView tvName;
        TextView tvInfo;
        TextView tvPrice;
        TextView tvChange;
        ImageView ivChange;
    }
}
