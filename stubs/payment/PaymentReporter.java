/*
 * Stand-in for the game-payment reporting SDK (an analytics service that cannot be had here). It
 * sends nothing; it keeps each report in reports, so that a test can read it.
 */
package payment;

import java.util.ArrayList;
import java.util.List;

public class PaymentReporter {
    public static final List<String> reports = new ArrayList<>();

    public static void reportLogin(String account, boolean isNewUser) {
        reports.add("login " + account + " " + isNewUser);
    }

    public static void reportPurchase(String contentType, String contentName, String contentId, int contentNumber,
                                      String paymentChannel, String currency, boolean isSuccess, int currencyAmount) {
        reports.add("purchase " + contentName + " " + contentId + " " + contentNumber + " " + paymentChannel + " "
                + currency + " " + isSuccess + " " + currencyAmount);
    }
}
