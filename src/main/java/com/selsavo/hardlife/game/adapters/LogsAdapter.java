/*
 * Binds a list of log entries to recycled rows showing each entry's time and content, plus a
 * marker that is visible only for entries not yet seen. The list is held as given, so additions or
 * changes made by its owner appear once the adapter is notified.
 */
package com.selsavo.hardlife.game.adapters;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.selsavo.hardlife.R;
import com.selsavo.hardlife.game.objects.Log;

import java.util.List;

public class LogsAdapter extends RecyclerView.Adapter<LogsAdapter.ViewHolder>
{
    private List<Log> logs;

    public LogsAdapter(List<Log> logs)
    {
        this.logs = logs;
    }

    @Override
    public LogsAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_log, parent, false);

        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(LogsAdapter.ViewHolder holder, int position)
    {
        Log log = logs.get(position);
        holder.tvTime.setText(log.getTime());
        // INVISIBLE rather than GONE keeps the marker's space, so seen and unseen rows keep the
        // same layout.
        holder.tvNew.setVisibility(log.isSeen() ? View.INVISIBLE : View.VISIBLE);
        holder.tvContent.setText(log.getContent());
    }

    @Override
    public int getItemCount()
    {
        return logs.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder
    {
        public View view;
        TextView tvTime;
        TextView tvNew;
        TextView tvContent;

        public ViewHolder(View v)
        {
            super(v);
            view = v;

            tvTime = v.findViewById(R.id.tvTime);
            tvNew = v.findViewById(R.id.tvNew);
            tvContent = v.findViewById(R.id.tvContent);
        }
    }
}
