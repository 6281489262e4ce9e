/*
 * Renders one row per business from the activity's globals list, paired by position with the level
 * the player holds in that business, read from the account's business array. Price and hourly
 * income come from the business at that level. A level above zero counts as owned and shows the
 * owned and income views. Reaching the globals' maximum level replaces the price with a fixed
 * label. A row view is inflated only when none is passed in for reuse, but its child views are
 * looked up again on every call.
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
import com.selsavo.hardlife.game.account.Account;
import com.selsavo.hardlife.game.activities.UserActivity;
import com.selsavo.hardlife.game.objects.Business;
import com.selsavo.hardlife.utilities.NumberUtils;

public class BusinessAdapter extends ArrayAdapter<Business>
{
    private LayoutInflater inflater;
    private BaseActivity activity;
    /**
     * Captured once in the constructor from UserActivity's static field, so if that static account
     * is later replaced, this adapter keeps reading the old object.
     */
    private Account account;

    public BusinessAdapter(BaseActivity activity)
    {
        super(activity, R.layout.list_item_business, activity.globals.businesses);
        this.activity = activity;
        account = UserActivity.account;
    }

    public View getView(int position, View convertView, ViewGroup parent)
    {
        if (convertView == null)
        {
            inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.list_item_business, null);
        }

        ViewHolder holder = new ViewHolder();
        Business business = getItem(position);

        holder.ivImage = convertView.findViewById(R.id.ivImage);
        holder.ivOwned = convertView.findViewById(R.id.ivOwned);
        holder.ivIncome = convertView.findViewById(R.id.ivIncome);
        holder.tvName = convertView.findViewById(R.id.tvName);
        holder.tvLevel = convertView.findViewById(R.id.tvLevel);
        holder.tvPrice = convertView.findViewById(R.id.tvPrice);
        holder.tvIncome = convertView.findViewById(R.id.tvIncome);

        // Position indexes both the globals list and this array, so both must share one order and
        // the array must be at least as long as the list, or this throws
        // ArrayIndexOutOfBoundsException.
        int level = account.getBusinesses()[position];
        int cost = business.getPrice(level);
        int income = business.getIncome(level);
        // With a maximum of 10, a level of 10 or more shows the max label instead of a price;
        // level 0 shows the price and hides level and income.
        boolean isMaxed = level >= activity.globals.BUSINESSES_MAX_LEVEL.getInt();
        boolean isOwned = level > 0;

        holder.ivImage.setImageResource(business.getIcon());
        holder.ivOwned.setVisibility(isOwned ? View.VISIBLE : View.INVISIBLE);
        holder.ivIncome.setVisibility(isOwned ? View.VISIBLE : View.INVISIBLE);
        holder.tvName.setText(business.getTitle());
        holder.tvLevel.setText(isOwned ? "Lv " + level : "");
        holder.tvPrice.setText(!isMaxed ? "Maksab\n" + NumberUtils.format(cost) : "Maksimaalne tase");
        holder.tvIncome.setVisibility(isOwned ? View.VISIBLE : View.INVISIBLE);

        // When not owned, tvIncome keeps whatever text a reused row had, but it was made invisible
        // just above.
        if (isOwned) holder.tvIncome.setText(NumberUtils.format(income) + " / h");

        return convertView;
    }

    private class ViewHolder
    {
        ImageView ivImage;
        ImageView ivOwned;
        ImageView ivIncome;
        TextView tvName;
        TextView tvLevel;
        TextView tvPrice;
        TextView tvIncome;
    }
}
