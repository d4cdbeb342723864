/*
 * Acts as a game that uses XNSDK. onCreate builds a single pay button, registers the user and pay
 * listeners, then calls init; init's success callback starts login. The listeners are registered
 * before init, so they are in place when login begins from that callback. ExampleRun opens this
 * activity and presses payButton.
 */
package example;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.quatatec.enter.XNSDK;
import com.quatatec.enter.bean.DebugMode;
import com.quatatec.enter.bean.InitParam;
import com.quatatec.enter.bean.PayParams;
import com.quatatec.enter.bean.PayResult;
import com.quatatec.enter.im.IXNSDKInitListener;
import com.quatatec.enter.im.IXNSDKPayListener;
import com.quatatec.enter.im.IXNSDKUserListener;

/**
 * What a game does with the SDK: init, login once init succeeds, and a pay button. Every
 * listener call is printed.
 */
public class ExampleGameActivity extends Activity {
    /**
     * ExampleRun gives these same values to the server, which refuses requests that carry another
     * app id or are signed with another key.
     */
    static final String APP_ID = "1001";
    static final String APP_KEY = "example-key";

    /**
     * Package-visible so that ExampleRun can click it.
     */
    Button payButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout root = new LinearLayout(this);
        payButton = new Button(this);
        payButton.setText("购买 60钻石（6元）");
        root.addView(payButton);
        setContentView(root);

        XNSDK.getInstance().setIXNSDKUserListener(new IXNSDKUserListener() {
            @Override
            public void onLoginSuccess(String userName, String token) {
                System.out.println("onLoginSuccess(" + userName + ", " + token + ")");
            }

            @Override
            public void onLoginFail(String userName, String errorMsg) {
                System.out.println("onLoginFail(" + userName + ", " + errorMsg + ")");
            }

            @Override
            public void onLogout() {
                System.out.println("onLogout()");
            }
        });
        XNSDK.getInstance().setIXNSDKPayListener(new IXNSDKPayListener() {
            @Override
            public void onPaySuccess(PayResult payResult) {
                System.out.println("onPaySuccess(" + payResult.orderId + ")");
            }

            @Override
            public void onPayFail(String orderNum, String errorMsg) {
                System.out.println("onPayFail(" + orderNum + ", " + errorMsg + ")");
            }
        });
        // login(false) is called only from onInitSuccess, so a failed init never opens the login.
        XNSDK.getInstance().init(this, new InitParam(APP_ID, "example", APP_KEY, "1.0.0", "", 1, 0),
                DebugMode.DEBUG, new IXNSDKInitListener() {
                    @Override
                    public void onInitSuccess() {
                        System.out.println("onInitSuccess()");
                        XNSDK.getInstance().login(false);
                    }

                    @Override
                    public void onInitFail(String errorMsg) {
                        System.out.println("onInitFail(" + errorMsg + ")");
                    }
                });

        payButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The second argument is a fixed string; nothing in this class computes it.
                XNSDK.getInstance().pay(new PayParams("coin_60", "60钻石", 1, "6"), "example-cp-sign");
            }
        });
    }
}
