/*
 * Renders one row per property from the activity's globals list, showing icon, name, buy price and
 * sell price. The owned marker is placed by comparing the account's property value with the row
 * position, so that value acts as an index into this same list.
 */
package com.selsavo.hardlife.game.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.selsavo.hardlife.BaseActivity;
import com.selsavo.hardlife.R;
import com.selsavo.hardlife.game.activities.UserActivity;
import com.selsavo.hardlife.game.objects.Property;
import com.selsavo.hardlife.utilities.NumberUtils;

public class PropertyAdapter extends ArrayAdapter<Property>
{
    private LayoutInflater inflater;

    public PropertyAdapter(BaseActivity activity)
    {
        super(activity, R.layout.list_item_property, activity.globals.properties);
    }

    public View getView(int position, View convertView, ViewGroup parent)
    {
        if (convertView == null)
        {
            inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.list_item_property, null);
        }

        Property property = getItem(position);
        // Read from the static account on every call, so buying or selling shows on the next
        // redraw without rebuilding the adapter.
        int currentProperty = UserActivity.account.getProperty();

        ViewHolder holder = new ViewHolder();

        holder.ivImage = convertView.findViewById(R.id.ivImage);
        // Set on each call because the view is looked up again every time.
        holder.ivImage.setAdjustViewBounds(true);
        holder.ivOwned = convertView.findViewById(R.id.ivOwned);
        holder.tvName = convertView.findViewById(R.id.tvName);
        holder.tvBuyPrice = convertView.findViewById(R.id.tvBuyPrice);
        holder.tvSellPrice = convertView.findViewById(R.id.tvSellPrice);

        holder.ivImage.setImageResource(property.getIcon());
        // With a property value of 2 only the third row shows the marker; a value outside the
        // list's range marks no row.
        holder.ivOwned.setVisibility(currentProperty == position ? View.VISIBLE : View.INVISIBLE);
        holder.tvName.setText(property.getName());
        holder.tvBuyPrice.setText(NumberUtils.format(property.getBuyPrice()));
        holder.tvSellPrice.setText(NumberUtils.format(property.getSellPrice()));

        return convertView;
    }

    private class ViewHolder
    {
        ImageView ivImage;
        ImageView ivOwned;
        TextView tvName;
        TextView tvBuyPrice;
        TextView tvSellPrice;
    }
}
