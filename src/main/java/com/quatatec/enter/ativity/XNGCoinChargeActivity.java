/*
 * Lets the user pick a recharge option from a grid, choose Alipay or WeChat, and start a payment.
 * loadChargeConfig fills the grid from the server and preselects the first item, whose price
 * becomes amount; grid clicks later replace selectedItem and amount. The pay button calls
 * startPay, which first registers an Alipay result callback that forwards outcomes to XNSDK's pay
 * listener, then asks the server to create the recharge order and, on success, hands the returned
 * pay string and transaction id to PayManager. payType is kept in step by both the radio group and
 * the two pay-way rows.
 */
package com.quatatec.enter.ativity;

import app.network.ApiCallback;
import app.network.ApiClient;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import pay.PayManager;

import toast.ToastUtil;

import com.quatatec.enter.loading.EasyProgressHelper;
import com.quatatec.enter.Utils.ResUtil;
import com.quatatec.enter.Utils.StatusBarUtils;
import com.quatatec.enter.Utils.UserPrefs;
import com.quatatec.enter.XNSDK;
import com.quatatec.enter.adapter.RecharCoinAdapter;
import com.quatatec.enter.bean.PayResult;
import com.quatatec.enter.http.response.ChargeConfigItem;
import com.quatatec.enter.http.response.ChargeConfigResponse;
import com.quatatec.enter.http.response.RechargeReponse;
import com.quatatec.enter.pay.alipay.AlipayCallBack;
import com.quatatec.enter.viewmodel.DebouncedClickListener;

import java.util.ArrayList;
import java.util.List;

public class XNGCoinChargeActivity extends Activity implements View.OnClickListener {
    private ImageView backBtn;
    private GridView gridView;
    private View zfbWay;
    private View wxWay;
    private RadioGroup payRadioGroup;
    private Button startGameBtn;
    private RecharCoinAdapter coinAdapter;
    private TextView userNameTv;
    private List<ChargeConfigItem> coinItems;
    /**
     * Stays null until the config loads or a cell is clicked; startPay reads its name unchecked,
     * so paying requires a loaded selection.
     */
    ChargeConfigItem selectedItem;

    /**
     * 1 means Alipay and 2 means WeChat, as set by the radio group and the row clicks.
     */
    private int payType = 1;
    private int defaultPayType = 1;

    /**
     * Whole-number price of the selection; stays 0 until a price parses.
     */
    private int amount;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        int layout = ResUtil.getLayoutId(this, "gcoin_charge_activity");
        setContentView(layout);
        int bgRes = ResUtil.getDrawableId(this, "shape_gradient_rect_5fa2fb_7d77f7");
        StatusBarUtils.setBackground(this, getResources().getDrawable(bgRes));
        backBtn = ResUtil.findView(this, "back_btn");
        userNameTv = ResUtil.findView(this, "user_name");
        zfbWay = ResUtil.findView(this, "zfb_way");
        wxWay = ResUtil.findView(this, "wx_way");
        payRadioGroup = ResUtil.findView(this, "rg_pay_bal");
        gridView = ResUtil.findView(this, "gcoin_gridview");
        startGameBtn = ResUtil.findView(this, "start_game_btn");
        backBtn.setOnClickListener(this);
        List<ChargeConfigItem> initialItems = new ArrayList<>();
        coinAdapter = new RecharCoinAdapter(this, initialItems);
        gridView.setAdapter(coinAdapter);
        coinAdapter.setOnItemClickListener(new RecharCoinAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(ChargeConfigItem item, int position) {
                try {
                    selectedItem = item;
                    // selectedItem is set before parsing, so a price that is not an integer, such
                    // as "6.5", updates the item but leaves amount at the previous selection's
                    // value.
                    amount = Integer.parseInt(item.price);
                } catch (Exception e) {

                }
            }
        });

        payRadioGroup.
                setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(RadioGroup group, int checkedId) {
                        // Any checked button other than rb_ali is treated as WeChat.
                        if (group.getCheckedRadioButtonId() == ResUtil.getViewId(group.getContext(), "rb_ali")) {
                            payType = 1;
                        } else {
                            payType = 2;
                        }
                    }
                });

        zfbWay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                payType = 1;
                // Checking the button also fires the group's change listener, which sets payType
                // to the same value.
                RadioButton radioButton = ResUtil.findView(view.getContext(), "rb_ali");
                radioButton.setChecked(true);
            }

        });
        wxWay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                payType = 2;
                RadioButton radioButton = ResUtil.findView(view.getContext(), "rb_weixin");
                radioButton.setChecked(true);
            }
        });

        startGameBtn.setOnClickListener(new DebouncedClickListener() {
            @Override
            protected void onSingleClick(View view) {
                // The selected pay type maps to the pay channel sent to the server
                if (payType == 1) {
                    // Alipay passes the literal 1 while WeChat passes PayManager.PAY_TYPE_WEIXIN;
                    // any other payType starts nothing.
                    startPay(1);
                } else if (payType == 2) {
                    startPay(PayManager.PAY_TYPE_WEIXIN);
                }
            }

        });
        loadChargeConfig();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Read on every resume so the name shown follows the latest stored login.
        String username = UserPrefs.getUserName(this);
        userNameTv.setText(username);
    }

    /**
     * The parameter shadows the field and is the value sent both to the server and to PayManager.
     */
    private void startPay(int payType) {


        // Example: amount 30 becomes "30", the same text sent in the order request and to
        // PayManager.
        String amountText = String.valueOf(amount);
        // The progress dialog covers only the order request and is dismissed in its onFinish, not
        // when payment completes.
        EasyProgressHelper.show(this, "", false);
        // Registered before the order request so the callback is already in place when PayManager
        // starts the payment.
        PayManager.get(this).setAlipayCallBack(new AlipayCallBack() {
            @Override
            public void onPayResult(final String transId, int resultCode, final String msg) {
                ToastUtil.show(msg);
                // Only resultCode 9000 is reported as success; every other code goes to onPayFail
                // as a string, and the message is toasted in both cases.
                if (resultCode == 9000) {
                    if (XNSDK.getInstance().getIXNSDKPayListener() != null) {
                        XNSDK.getInstance().getIXNSDKPayListener().onPaySuccess(new PayResult(transId, resultCode + "", msg));
                    }
                } else {
                    if (XNSDK.getInstance().getIXNSDKPayListener() != null) {
                        XNSDK.getInstance().getIXNSDKPayListener().onPayFail(resultCode + "", msg);
                    }
                }
            }

            @Override
            public void onPayException(String msg) {

            }
        });
        // On success the server's payReturnStr and transId start the payment with the same payType
        // and amount text; on failure only the message is shown.
        ApiClient.recharge(this, payType + "", "", "", selectedItem.name, "GB", amountText, new ApiCallback<RechargeReponse>() {
            @Override
            public void onSuccess(Context context, RechargeReponse response) {
                super.onSuccess(context, response);
                PayManager.get(XNGCoinChargeActivity.this).startPay(XNGCoinChargeActivity.this, payType, response.payReturnStr, response.transId, 1, amountText);
            }

            @Override
            public void onFailure(Context context, String code, String msg) {
                super.onFailure(context, code, msg);
                ToastUtil.show(msg);
            }

            @Override
            public void onFinish(Context context) {
                super.onFinish(context);
                EasyProgressHelper.dismiss();
            }
        });
    }

    private void loadChargeConfig() {
        ApiClient.getChargeConfig(this, new ApiCallback<ChargeConfigResponse>() {
            @Override
            public void onSuccess(Context context, ChargeConfigResponse response) {
                super.onSuccess(context, response);
                try {
                    // A fresh list is built each time, so a missing or empty response leaves the
                    // grid empty.
                    coinItems = new ArrayList<>();
                    if (response != null && response.list != null && response.list.size() > 0) {
                        coinItems.clear();
                        coinItems.addAll(response.list);
                    }
                    coinAdapter.setItems(coinItems);
                    // The first item is preselected to match the adapter's initial
                    // selectedPosition of 0; a price that fails to parse is swallowed by the
                    // catch.
                    if (coinItems.size() > 0) {
                        selectedItem = coinItems.get(0);
                        amount = Integer.parseInt(selectedItem.price);
                    }
                } catch (Exception e) {

                }
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // back_btn is the only view routed here.
        if (id == ResUtil.getViewId(v.getContext(), "back_btn")) {
            finish();
        }
    }
}
