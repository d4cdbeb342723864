/*
 * Runs the example game end to end under Robolectric with native graphics. It registers two pay
 * methods and two charge items on StandInServer, points ApiClient.baseUrl at the server and starts
 * ExampleGameActivity. It waits for the login dialog, presses pay, waits for the next dialog, and
 * renders each dialog to a PNG. awaitDialog polls the main looper, and save lays out each window
 * at its own width before drawing it. The finally block stops the server and clears baseUrl, so
 * later tests in the same JVM don't reach a stopped port.
 */
package example;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import app.network.ApiClient;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;

import standin.StandInServer;

/**
 * Starts the example game against the stand-in server, prints the title of each dialog on top, presses the pay
 * button and saves the login and pay dialogs as target/example-login.png and target/example-pay.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ExampleRun {

    @Test
    public void runTheExampleGame() throws Exception {
        StandInServer server = new StandInServer(ExampleGameActivity.APP_ID, ExampleGameActivity.APP_KEY);
        // The server sends channel 4 an H5 page URL and every other channel an order string, so
        // codes 1 and 4 cover both pay paths.
        server.addPayMethod(1, "支付宝");
        server.addPayMethod(4, "微信");
        server.addChargeItem("1", "60G币", "6");
        server.addChargeItem("2", "300G币", "30");
        // Set before the activity is built, so every request from init onward goes to this server.
        ApiClient.baseUrl = server.start();
        try {
            ExampleGameActivity game = Robolectric.buildActivity(ExampleGameActivity.class).setup().get();
            // A null previous accepts the first dialog that is showing.
            Dialog login = awaitDialog(null);
            assertTrue(save(login, "example-login.png"));

            game.payButton.performClick();
            // Passing login rejects the login dialog even while it is still the latest, so the
            // wait lasts until the pay dialog shows.
            Dialog pay = awaitDialog(login);
            assertTrue(save(pay, "example-pay.png"));
        } finally {
            server.stop();
            ApiClient.baseUrl = null;
        }
    }

    /**
     * Runs the main looper until a dialog other than previous is on top, and prints its name and title.
     */
    private Dialog awaitDialog(Dialog previous) throws InterruptedException {
        // At most 500 rounds, each idling the looper and then sleeping 10 ms, which is about 5
        // seconds of sleep before giving up.
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Dialog dialog = ShadowDialog.getLatestDialog();
            if (dialog != null && dialog != previous && dialog.isShowing()) {
                System.out.println("dialog on top: " + dialog.getClass().getSimpleName()
                        + " \"" + title(dialog.getWindow().getDecorView()) + "\"");
                return dialog;
            }
            // Sleeping, not just idling, gives the server thread and the SDK's threads time to
            // answer.
            Thread.sleep(10);
        }
        throw new AssertionError("no dialog came up");
    }

    /**
     * The dialog's title: the first text shown in its layout.
     */
    private CharSequence title(View view) {
        // Hidden views and everything under them are skipped, so the title is text the user can
        // see.
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
        // The search is depth-first, so the first visible TextView in child order, buttons
        // included, is taken as the title.
        if (view instanceof TextView) {
            return ((TextView) view).getText();
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                CharSequence text = title(((ViewGroup) view).getChildAt(i));
                if (text != null) {
                    return text;
                }
            }
        }
        return null;
    }

    private boolean save(Dialog dialog, String name) throws Exception {
        View decor = dialog.getWindow().getDecorView();
        // The window's own width is imposed exactly, while the height is left unbounded so that
        // the measured height fits the content.
        int width = dialog.getWindow().getAttributes().width;
        decor.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        decor.layout(0, 0, decor.getMeasuredWidth(), decor.getMeasuredHeight());
        Bitmap bitmap = Bitmap.createBitmap(decor.getMeasuredWidth(), decor.getMeasuredHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        // The path is relative to the working directory, and the target folder must already exist,
        // or FileOutputStream throws.
        File file = new File("target", name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("saved " + file.getPath());
        // Returns true only if some bytes were written; the caller asserts this.
        return file.length() > 0;
    }
}
