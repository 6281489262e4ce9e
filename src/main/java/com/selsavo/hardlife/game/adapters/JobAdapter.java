/*
 * RecyclerView adapter over the globals job list of a JobActivity, which also receives row clicks.
 * Each bind compares the job with the account's current job and education level. The current job
 * gets a tick and bold text. Other jobs the player qualifies for get a green circle, and the rest
 * a gray one. Rows whose education requirement is not met are drawn at half opacity. The salary is
 * tinted when the final salary beats the base salary, and a click reports the row's adapter
 * position back to the activity.
 */
package com.selsavo.hardlife.game.adapters;

import android.graphics.Color;
import android.graphics.Typeface;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.selsavo.hardlife.R;
import com.selsavo.hardlife.game.activities.JobActivity;
import com.selsavo.hardlife.game.activities.UserActivity;
import com.selsavo.hardlife.game.objects.Job;
import com.selsavo.hardlife.utilities.NumberUtils;
import com.selsavo.hardlife.utilities.activities.ActivityUtils;

import java.util.List;

public class JobAdapter extends RecyclerView.Adapter<JobAdapter.ViewHolder>
{
    public interface OnClickListener
    {
        void onItemClick(int position);
    }

    private OnClickListener listener;
    private List<Job> jobs;

    public JobAdapter(JobActivity activity)
    {
        // The activity must implement OnClickListener; the jobs list is held by reference, not
        // copied.
        this.listener = activity;
        this.jobs = activity.globals.jobs;
    }

    @Override
    public JobAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_job, parent, false);

        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(final JobAdapter.ViewHolder holder, int position)
    {
        Job job = jobs.get(position);
        Job currentJob = UserActivity.account.getJob();
        int education = UserActivity.account.getEducation();

        // Reset first because holders are recycled; without this a row that last showed the
        // current job would stay bold.
        holder.tvInfo.setTypeface(Typeface.DEFAULT);
        holder.tvSalary.setTypeface(Typeface.DEFAULT);
        holder.tvEducation.setTypeface(Typeface.DEFAULT);

        // Uses reference identity, so the account's job must be the same object as the one in this
        // list. The current job gets the tick whatever the education, a qualifying other job the
        // green circle, anything else gray.
        if (job != currentJob && education >= job.getEducation()) holder.ivOwned.setImageResource(R.drawable.green_circle);
        else if (job == currentJob)
        {
            holder.ivOwned.setImageResource(R.drawable.green_tick);

            holder.tvInfo.setTypeface(Typeface.DEFAULT_BOLD);
            holder.tvSalary.setTypeface(Typeface.DEFAULT_BOLD);
            holder.tvEducation.setTypeface(Typeface.DEFAULT_BOLD);
        }
        else holder.ivOwned.setImageResource(R.drawable.gray_circle);

        // Applies to the whole row: a job needing education 3 with the player at 2 is drawn at
        // 0.5.
        ActivityUtils.setAlphaAll(education >= job.getEducation() ? 1f : 0.5f, holder.view);

        int normalSalary = job.getSalary();
        int salary = job.getFinalSalary();
        // Both branches set a colour so a recycled holder never keeps the previous row's tint.
        if (salary > normalSalary) holder.tvSalary.setTextColor(Color.rgb(140, 255, 140));
        else holder.tvSalary.setTextColor(Color.WHITE);

        holder.tvLevel.setText("Lv " + job.calculateLevel() + ".");
        holder.tvInfo.setText(job.getTitle());
        holder.tvEducation.setText(NumberUtils.format(job.getEducation()));
        holder.tvSalary.setText(NumberUtils.format(salary));
        // A new listener is attached on each bind. It reads getAdapterPosition() at click time
        // rather than the bound position, so moved rows report where they are now, and it passes
        // on whatever value that returns.
        holder.view.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                listener.onItemClick(holder.getAdapterPosition());
            }
        });
    }

    @Override
    public int getItemCount()
    {
        return jobs.size();
    }

    /**
     * Child views are looked up once here when the holder is created, and reused on every later
     * bind.
     */
    public class ViewHolder extends RecyclerView.ViewHolder
    {
        public View view;
        TextView tvLevel;
        TextView tvInfo;
        TextView tvEducation;
        TextView tvSalary;
        ImageView ivOwned;
        ImageView ivEducation;
        ImageView ivSalary;

        public ViewHolder(View v)
        {
            super(v);
            view = v;

            tvLevel = v.findViewById(R.id.tvLevel);
            tvInfo = v.findViewById(R.id.tvInfo);
            tvEducation = v.findViewById(R.id.tvEducation);
            tvSalary = v.findViewById(R.id.tvSalary);
            ivOwned = v.findViewById(R.id.ivOwned);
            ivEducation = v.findViewById(R.id.ivEducation);
            ivSalary = v.findViewById(R.id.ivSalary);
        }
    }
}
