/*
 * Grid adapter for recharge options: each cell shows an item's name and its price followed by "元",
 * and the cell at selectedPosition gets the selected background and white text. A click reports
 * the item and position to the registered OnItemClickListener, then makes that position the
 * selection and redraws every cell. Selection starts at 0, which lines up with the charge screen
 * preselecting the first item after loading. Cells are recycled through a ViewHolder stored in the
 * view tag, so resource lookups happen only when a cell is first inflated.
 */
package com.quatatec.enter.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.quatatec.enter.Utils.ResUtil;
import com.quatatec.enter.http.response.ChargeConfigItem;

import java.util.ArrayList;
import java.util.List;

public class RecharCoinAdapter extends BaseAdapter {
    private List<ChargeConfigItem> items = new ArrayList<>();
    private LayoutInflater inflater;
    private Activity activity;

    /**
     * The caller's list is kept by reference, so changes to it appear after the next
     * notifyDataSetChanged.
     */
    public RecharCoinAdapter(Activity activity, List<ChargeConfigItem> items) {
        this.activity = activity;
        this.items = items;
        inflater = LayoutInflater.from(activity);

    }

    /**
     * selectedPosition is left unchanged, so the same index stays highlighted in the new list.
     */
    public void setItems(List<ChargeConfigItem> items) {
        this.items = items;
        notifyDataSetChanged();

    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final Context context = parent.getContext();
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            int layoutId = ResUtil.getLayoutId(context, "change_coin_item");
            // Inflating with a null parent means the item root's layout parameters are not applied
            // from the grid.
            convertView = inflater.inflate(layoutId, null);
            holder.layoutView = ResUtil.findView(context, convertView, "layout_view");
            holder.coinNameTv = ResUtil.findView(context, convertView, "tv_coin");
            holder.priceTv = ResUtil.findView(context, convertView, "tv_num");
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        final ChargeConfigItem item = items.get(position);
        // A null entry skips all binding, including the click listener.
        if (item != null) {
            holder.coinNameTv.setText(item.name);

            holder.priceTv.setText(item.price + "元");

            // Both branches set background and both text colours because a recycled cell still
            // carries the look of the cell it was last used for.
            if (position == selectedPosition) {
                int bgRes = ResUtil.getDrawableId(context, "coin_change_type_select");
                holder.layoutView.setBackgroundResource(bgRes);
                holder.coinNameTv.setTextColor(Color.parseColor("#ffffff"));
                holder.priceTv.setTextColor(Color.parseColor("#ffffff"));
            } else {
                int bgRes = ResUtil.getDrawableId(context, "coin_change_type");
                holder.layoutView.setBackgroundResource(bgRes);
                holder.coinNameTv.setTextColor(Color.parseColor("#3a3c3e"));
                holder.priceTv.setTextColor(Color.parseColor("#8E8E8E"));
            }

            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The selection only moves when a listener is registered; without one a click
                    // changes nothing on screen.
                    if (onItemClickListener != null) {
                        onItemClickListener.onItemClick(item, position);
                        selectedPosition = position;
                        notifyDataSetChanged();
                    }
                }
            });
        }
        return convertView;
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    private OnItemClickListener onItemClickListener;

    /**
     * Starts at 0 so the first cell looks selected before any click.
     */
    private int selectedPosition = 0;

    public interface OnItemClickListener {
        void onItemClick(ChargeConfigItem item, int position);
    }


    class ViewHolder {
        private View layoutView;
        private TextView coinNameTv;
        private TextView priceTv;
    }
}
