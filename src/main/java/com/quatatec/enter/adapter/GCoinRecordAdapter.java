/*
 * Shows paged order records with channel name, formatted pay time and a signed fee, and asks for
 * the next page from inside bindView when the list's last visible row is within three rows of the
 * end. Paging only happens after setLoadMoreListener has supplied both the ListView and the
 * listener; until then rows just render. Any exception while binding, such as a non-numeric
 * payDate, is swallowed and the row keeps whatever was set before the failure.
 */
package com.quatatec.enter.adapter;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.quatatec.enter.Utils.ResUtil;
import com.quatatec.enter.base.BaseListAdapter;
import com.quatatec.enter.base.ViewHolder;
import com.quatatec.enter.http.response.OrderRecordItem;

import java.text.SimpleDateFormat;
import java.util.Date;

public class GCoinRecordAdapter extends BaseListAdapter<OrderRecordItem> {
    private ListView listView;

    /**
     * Both are needed: the ListView supplies the last visible position for the near-end check, the
     * listener receives the request.
     */
    public void setLoadMoreListener(ListView listView, LoadMoreListener loadMoreListener) {
        this.listView = listView;
        this.loadMoreListener = loadMoreListener;
    }

    private LoadMoreListener loadMoreListener;

    public interface LoadMoreListener {
        void loadMore();
    }

    @Override
    protected int getLayoutId(Context context) {
        return ResUtil.getLayoutId(context, "item_g_coin_record");
    }

    @Override
    protected void bindView(ViewHolder holder, int position, Context context) {
        try {
            View view = holder.getItemView();
            OrderRecordItem item = getItem(position);
            TextView channelNameTv = ResUtil.findView(context, view, "pay_channel_name_tv");
            TextView payDateTv = ResUtil.findView(context, view, "pay_date_tv");
            TextView payFeeTv = ResUtil.findView(context, view, "pay_fee_tv");
            channelNameTv.setText(TextUtils.isEmpty(item.payChannelName) ? "" : item.payChannelName);
            // payDate is read as milliseconds since the epoch and formatted in the device's
            // default time zone.
            payDateTv.setText(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(Long.parseLong(item.payDate))));
            // Records whose payChannel is "99" show the fee with a minus sign in dark text; every
            // other channel gets a plus sign in red.
            if (TextUtils.equals("99", item.payChannel)) {
                payFeeTv.setText("-" + item.payFee);
                payFeeTv.setTextColor(Color.parseColor("#323232"));
            } else {
                payFeeTv.setText("+" + item.payFee);
                payFeeTv.setTextColor(Color.parseColor("#F05B48"));
            }
            // Request the next page once the list is scrolled near its end
            if (listView != null && loadMoreListener != null) {
                int lastVisiblePosition = listView.getLastVisiblePosition();
                // Example: with 20 rows, a last visible position from 17 through 20 calls
                // loadMore; since this runs on every bind it can fire many times, which
                // XNGCoinListActivity absorbs with its loading flag.
                if (this.getCount() - 3 <= lastVisiblePosition && lastVisiblePosition <= this.getCount()) {
                    loadMoreListener.loadMore();
                }
            }
        } catch (Exception e) {

        }

    }
}
