/*
 * Shows the user's order records for a chosen month, fetched page by page from the server.
 * loadRecords is the single entry point: a refresh resets page to 1, shows progress and clears the
 * adapter once results arrive, while a non-refresh fetches the next page when GCoinRecordAdapter's
 * near-end check calls loadMore. The loading flag drops any request made while another is in
 * flight, which turns the repeated loadMore calls from bindView into one request at a time. The
 * failed layout shows whenever the adapter is empty after a response, and the date dialog and
 * refresh button both restart from page one.
 */
package com.quatatec.enter.ativity;

import app.network.ApiCallback;
import app.network.ApiClient;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.quatatec.enter.loading.EasyProgressHelper;
import com.quatatec.enter.Utils.ResUtil;
import com.quatatec.enter.Utils.StatusBarUtils;
import com.quatatec.enter.adapter.GCoinRecordAdapter;
import com.quatatec.enter.http.response.OrderRecordResponse;
import com.quatatec.enter.http.response.ResponseCode;
import com.quatatec.enter.viewmodel.DateSelectDialog;
import com.quatatec.enter.viewmodel.DebouncedClickListener;

import java.text.SimpleDateFormat;
import java.util.Date;

public class XNGCoinListActivity extends Activity {
    private LinearLayout layoutFailed;
    private GCoinRecordAdapter adapter;
    private TextView timeTv;
    /**
     * Set when a request is issued and cleared in onSuccess or onFailure; while set, further loads
     * are ignored.
     */
    private boolean loading;
    /**
     * Next page to request; advances only when a page returns records.
     */
    private int page = 1;
    /**
     * Date sent with every request until the dialog replaces it.
     */
    private String date = "2018-07-1";
    private DateSelectDialog dateDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        int layout = ResUtil.getLayoutId(this, "gcoin_list_activity");
        setContentView(layout);
        int bgRes = ResUtil.getDrawableId(this, "shape_gradient_rect_5fa2fb_7d77f7");
        StatusBarUtils.setBackground(this, getResources().getDrawable(bgRes));
        ResUtil.findView(this, "back_btn").setOnClickListener(clickListener);
        ResUtil.findView(this, "date_select_tv").setOnClickListener(clickListener);
        timeTv = ResUtil.findView(this, "time_tv");
        dateDialog = new DateSelectDialog(this);
        dateDialog.setOnSelectDateListener(new DateSelectDialog.OnSelectDateListener() {
            @Override
            public void select(Date date) {
                // Example: any date in July 2018 becomes "2018-07" and then "2018-07-01", so
                // requests always use the first of the month.
                XNGCoinListActivity.this.date = new SimpleDateFormat("yyyy-MM").format(date);
                XNGCoinListActivity.this.date = XNGCoinListActivity.this.date + "-01";
                timeTv.setText(XNGCoinListActivity.this.date);
                loadRecords(true);
            }
        });

        layoutFailed = ResUtil.findView(this, "failed_layout");
        layoutFailed.setVisibility(View.GONE);
        ListView listView = ResUtil.findView(this, "list_view");
        adapter = new GCoinRecordAdapter();
        listView.setAdapter(adapter);
        loadRecords(true);

        adapter.setLoadMoreListener(listView, new GCoinRecordAdapter.LoadMoreListener() {
            @Override
            public void loadMore() {
                loadRecords(false);
            }
        });

        ResUtil.findView(this, "refresh_btn").setOnClickListener(new DebouncedClickListener() {
            @Override
            protected void onSingleClick(View v) {
                loadRecords(true);
            }
        });
    }

    private void loadRecords(final boolean refresh) {
        if (loading) {
            return;
        }
        loading = true;
        // Progress is shown only for refreshes; onFinish dismisses it after either outcome.
        if (refresh) {
            page = 1;
            EasyProgressHelper.show(this, "");
        }
        ApiClient.getOrderRecords(this, page + "", date, new ApiCallback<OrderRecordResponse>() {
            @Override
            public void onSuccess(Context context, OrderRecordResponse response) {
                super.onSuccess(context, response);
                loading = false;
                if (refresh) {
                    // Clearing happens on success only, so a failed refresh keeps the old rows on
                    // screen.
                    adapter.clear();
                }
                if (response != null && response.list != null && response.list.size() > 0) {
                    adapter.append(response.list);
                    page++;
                } else {
                    // An empty page is routed into this callback's onFailure with the NO_DATA code
                    // and message, and page is not advanced, so the next load asks for the same
                    // page.
                    onFailure(context, ResponseCode.NO_DATA.code, ResponseCode.NO_DATA.msg);
                }
                if (adapter.getCount() <= 0) {
                    layoutFailed.setVisibility(View.VISIBLE);
                }else {
                    layoutFailed.setVisibility(View.GONE);
                }
            }

            @Override
            public void onFailure(Context context, String code, String msg) {
                super.onFailure(context, code, msg);
                loading = false;


                // Failure shows the failed layout only when nothing is listed and never hides it.
                if (adapter.getCount() <= 0) {
                    layoutFailed.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onFinish(Context context) {
                super.onFinish(context);
                EasyProgressHelper.dismiss();
            }
        });
    }

    /**
     * One debounced listener serves the back button and the date selector, told apart by view id.
     */
    private DebouncedClickListener clickListener = new DebouncedClickListener() {
        @Override
        protected void onSingleClick(View v) {
            int id = v.getId();
            if (id == ResUtil.getViewId(v.getContext(), "back_btn")) {
                XNGCoinListActivity.this.finish();
            } else if (id == ResUtil.getViewId(v.getContext(), "date_select_tv")) {
                dateDialog.show();
            }
        }
    };


}
