/*
 * Shows WarehouseItem entries as selectable rows with a box image, name, experience reward, price
 * and volume. Checkbox changes are written straight back to the bound item's selected flag.
 * Because the adapter keeps the list it was given, selection state lives in the items themselves
 * and can be read through isSelected. The image and volume text color come from three space bands,
 * and the row background marks items that have a buyer.
 */
package com.selsavo.hardlife.game.adapters;

import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.selsavo.hardlife.R;
import com.selsavo.hardlife.game.objects.WarehouseItem;

import java.util.List;

public class WarehouseAdapter extends RecyclerView.Adapter<WarehouseAdapter.ViewHolder> {
    private List<WarehouseItem> items;

    public WarehouseAdapter(List<WarehouseItem> items){
        this.items = items;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_warehouse, parent, false);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        final WarehouseItem item = items.get(position);
        float space = item.getSpace();

        // The listener is replaced before setChecked. If the old listener were still attached,
        // restoring this item's state on a recycled holder would fire it and overwrite the
        // previously shown item's selection.
        holder.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                item.setSelected(isChecked);
            }
        });

        holder.checkBox.setChecked(item.isSelected());
        // Items with a buyer get a pale yellow tint; the rest are gray.
        holder.view.setBackgroundColor(item.isBuyerFound() ? Color.rgb(230,230,200) : Color.rgb(210,210,210));
        // Band limits are inclusive: 0.2 is small and green, 0.6 is medium and yellow, and
        // anything above 0.6, such as 0.61, is big and red.
        if(space <= 0.2f){
            holder.ivItem.setImageResource(R.drawable.box_small);
            holder.tvSpace.setTextColor(Color.rgb(0, 150, 0));
        } else if(space <= 0.6f){
            holder.ivItem.setImageResource(R.drawable.box_medium);
            holder.tvSpace.setTextColor(Color.rgb(150, 150, 0));
        } else {
            holder.ivItem.setImageResource(R.drawable.box_big);
            holder.tvSpace.setTextColor(Color.rgb(150, 0, 0));
        }

        holder.tvItem.setText(item.getName());
        // The experience value is a tenth of the price rounded up, computed in
        // WarehouseItem.getExperience.
        holder.tvExp.setText("+" + item.getExperience() + " KOGEMUST");
        holder.tvPrice.setText(String.valueOf(item.getPrice()));
        // The float is printed as-is, followed by a cubic-meter unit, so 0.5 shows as "0.5 m³".
        holder.tvSpace.setText(space + " m\u00b3");
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Being a non-static inner class, each holder keeps a reference to its enclosing adapter.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        CheckBox checkBox;
        ImageView ivItem;
        TextView tvItem;
        TextView tvExp;
        TextView tvPrice;
        TextView tvSpace;
        public View view;

        public ViewHolder(View view) {
            super(view);
            this.view = view;
            checkBox = view.findViewById(R.id.checkBox);
            ivItem = view.findViewById(R.id.ivItem);
            tvItem = view.findViewById(R.id.tvItem);
            tvExp = view.findViewById(R.id.tvExp);
            tvPrice = view.findViewById(R.id.tvPrice);
            tvSpace = view.findViewById(R.id.tvSpace);
        }
    }
}
