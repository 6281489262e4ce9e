/*
 * Renders one row per deposit from a fixed array, splitting rows on the seconds left. A running
 * deposit shows a countdown, a progress bar of elapsed over total period, and its current profit
 * next to its final profit. At zero or fewer seconds left the deposit counts as finished: the
 * image is shown, the countdown is cleared and the progress bar is hidden. Every row shows the
 * amount invested, the period in whole hours and the interest rate that Calculations gives for
 * that hour count.
 */
package com.selsavo.hardlife.game.adapters;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.selsavo.hardlife.R;
import com.selsavo.hardlife.game.Calculations;
import com.selsavo.hardlife.game.objects.Deposit;
import com.selsavo.hardlife.utilities.NumberUtils;
import com.selsavo.hardlife.utilities.TimeUtils;
import com.selsavo.hardlife.utilities.activities.ActivityUtils;

public class DepositAdapter extends ArrayAdapter<Deposit>
{
    private LayoutInflater inflater;

    public DepositAdapter(Context context, Deposit[] deposits)
    {
        super(context, R.layout.list_item_deposit, deposits);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        if (convertView == null)
        {
            inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.list_item_deposit, null);
        }

        ViewHolder holder = new ViewHolder();
        Deposit deposit = getItem(position);

        holder.ivImage = convertView.findViewById(R.id.ivImage);
        holder.tvExpires = convertView.findViewById(R.id.tvExpires);
        holder.tvInvestment = convertView.findViewById(R.id.tvInvestment);
        holder.tvProfit = convertView.findViewById(R.id.tvProfit);
        holder.tvInfo = convertView.findViewById(R.id.tvInfo);
        holder.pbProgress = convertView.findViewById(R.id.pbProgress);

        // The long from secondsLeft() is narrowed to int here; zero or a negative value is what
        // marks the deposit as finished in every check below.
        int secondsLeft = (int) deposit.secondsLeft();
        // The period is in seconds, and the long division truncates before Math.round sees it, so
        // 5400 seconds gives 1 hour, not 2.
        int periodHours = Math.round(deposit.getPeriod() / 3600L);

        holder.ivImage.setVisibility(secondsLeft <= 0 ? View.VISIBLE : View.INVISIBLE);
        holder.tvExpires.setText(secondsLeft <= 0 ? "" : TimeUtils.format(secondsLeft));
        // Finished rows get a dark green countdown colour, running ones dark gray, so a reused
        // view never keeps the other state's colour.
        holder.tvExpires.setTextColor(secondsLeft <= 0 ? Color.rgb(0, 120, 0) : Color.DKGRAY);
        holder.tvInvestment.setText(NumberUtils.format(deposit.getInvestment()) + " hoiustatud\n" + periodHours + "h periood");
        holder.tvProfit.setText("Kasum " + NumberUtils.format(deposit.getProfit()));

        // Running deposits show progress and the final profit next to the current profit, and no
        // label in tvInfo. Finished ones get the ended label there instead.
        if (secondsLeft > 0)
        {
            holder.tvInfo.setText("");
            // Progress is elapsed over total: a 7200-second period with 1800 seconds left gives
            // 5400 of 7200. Both values are cast to int.
            ActivityUtils.updateProgressBar(holder.pbProgress, (int) (deposit.getPeriod() - secondsLeft), (int) deposit.getPeriod());
            holder.tvProfit.append(" / " + NumberUtils.format(deposit.getFinalProfit()));
        }
        else holder.tvInfo.setText("L\u00f5ppenud");

        // Appended after the branch so both running and finished rows show the rate, computed from
        // the truncated hour count above.
        holder.tvProfit.append("\nIntressim\u00e4\u00e4r " + Calculations.depositInterestRate(periodHours) + "% / h");
        holder.pbProgress.setVisibility(secondsLeft <= 0 ? View.INVISIBLE : View.VISIBLE);

        return convertView;
    }

    private class ViewHolder
    {
        ImageView ivImage;
        TextView tvExpires;
        TextView tvInvestment;
        TextView tvProfit;
        TextView tvInfo;
        ProgressBar pbProgress;
    }
}
