/*
 * Exercises HttpUtil's helpers against a LocalHttp server and reads back the method, query,
 * content type and body that the server recorded after each call. Text readers return lines joined
 * by newlines, and the form and query builders encode values as UTF-8. The tests pin which calls
 * return an error body and which throw. A second, hand-made socket that closes every connection
 * shows that a dropped connection is raised as an error, not read as an empty answer.
 */
package app.network;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.graphics.Bitmap;
import android.util.Pair;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.URL;
import java.util.LinkedHashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class HttpUtilTest {
    private LocalHttp http;

    /**
     * A fresh server for each test, stopped at once afterwards with a delay of 0.
     */
    @Before
    public void start() throws Exception {
        http = new LocalHttp();
    }

    @After
    public void stop() {
        http.server.stop(0);
    }

    @Test
    public void getAndPostFormsReachTheServer() throws Exception {
        // LinkedHashMap keeps insertion order, so the encoded string can be compared exactly.
        Map<String, String> form = new LinkedHashMap<>();
        form.put("name", "a b");
        form.put("city", "北京&");
        http.answer(200, "ok\r\nsecond");

        // The body is read line by line, so CRLF becomes a newline and the last line gets one too:
        // ok\r\nsecond reads as ok\nsecond\n.
        assertEquals("ok\nsecond\n", HttpUtil.get(http.base + "/q", form));
        assertEquals("GET", http.method);
        // Form encoding turns the space into +, the Chinese characters into their UTF-8 percent
        // bytes and & into %26, so a value cannot split the query.
        assertEquals("name=a+b&city=%E5%8C%97%E4%BA%AC%26", http.query);

        assertEquals("ok\nsecond\n", HttpUtil.postForm(http.base + "/f", form));
        assertEquals("POST", http.method);
        assertEquals("application/x-www-form-urlencoded", http.contentType);
        // postForm sends the same encoding as its body, under the form content type.
        assertEquals("name=a+b&city=%E5%8C%97%E4%BA%AC%26", http.received);

        // post sends its string with the JSON content type.
        HttpUtil.post(http.base + "/p", "{\"a\":1}");
        assertEquals("application/json", http.contentType);
        assertEquals("{\"a\":1}", http.received);

        HttpUtil.postJson(new URL(http.base + "/j"), "[]");
        assertEquals("[]", http.received);
        // A null map builds an empty query.
        assertEquals("", HttpUtil.buildQuery(null));
    }

    @Test
    public void anErrorStatusIsReadByFetchTextAndThrownByGetText() throws Exception {
        http.answer(500, "broken");
        // fetchText and post both return the body of a 500 answer as text.
        assertEquals("broken\n", HttpUtil.fetchText(new URL(http.base + "/e")));
        assertEquals("broken\n", HttpUtil.post(http.base + "/e", "x"));
        try {
            // getText throws IOException for the 500 instead, and returns the body once the status
            // is 200.
            HttpUtil.getText(new URL(http.base + "/e"));
            fail("getText must throw on 500");
        } catch (IOException expected) {
        }
        http.answer(200, "fine");
        assertEquals("fine", HttpUtil.getText(new URL(http.base + "/e")).trim());

        // a connection dropped before any answer is a failure, not an empty answer
        try (ServerSocket dropping = new ServerSocket(0, 5, InetAddress.getLoopbackAddress())) {
            Thread closer = new Thread(() -> {
                try {
                    while (true) {
                        dropping.accept().close();
                    }
                } catch (IOException closed) {
                }
            });
            // A daemon thread, so a closer still blocked in accept cannot keep the JVM alive.
            closer.setDaemon(true);
            closer.start();
            String dropped = "http://127.0.0.1:" + dropping.getLocalPort() + "/d";
            // Pass 0 checks fetchText and pass 1 checks post, and both are expected to throw.
            for (int i = 0; i < 2; i++) {
                try {
                    String text = i == 0 ? HttpUtil.fetchText(new URL(dropped)) : HttpUtil.post(dropped, "x");
                    fail("a dropped connection answered \"" + text + "\"");
                } catch (IOException expected) {
                }
            }
        }
    }

    @Test
    public void fetchBytesCutsAtTheLimitAndNeedsA200() throws Exception {
        // The byte cast wraps the values, so data[999] is (byte) 999, that is 999 - 1024 = -25,
        // and a cut in the wrong place would show.
        byte[] data = new byte[1300];
        for (int i = 0; i < data.length; i++) {
            data[i] = (byte) i;
        }
        http.body = data;
        // A limit of 1000 returns exactly the first 1000 of the 1300 bytes; a limit above the
        // length returns all of them.
        byte[] cut = HttpUtil.fetchBytes(new URL(http.base + "/b"), 1000);
        assertEquals(1000, cut.length);
        assertEquals(data[999], cut[999]);
        assertEquals(1300, HttpUtil.fetchBytes(new URL(http.base + "/b"), 5000).length);
        // Any status other than 200 throws, with a message that starts with code and the status.
        http.status = 404;
        try {
            HttpUtil.fetchBytes(new URL(http.base + "/b"), 10);
            fail("fetchBytes must throw on 404");
        } catch (IOException expected) {
            assertTrue(expected.getMessage().startsWith("code 404"));
        }
    }

    @Test
    public void resolveRedirectAnswersOnlyA302sLocation() throws Exception {
        // For a 302 answer, the Location header comes back as a URL.
        http.status = 302;
        http.location = "http://elsewhere.example/next";
        assertEquals(new URL("http://elsewhere.example/next"), HttpUtil.resolveRedirect(new URL(http.base + "/r")));
        // Location is cleared so the 301 answer carries none; a 301 throws with code 301, like any
        // status other than 302.
        http.location = null;
        http.status = 301;
        try {
            HttpUtil.resolveRedirect(new URL(http.base + "/r"));
            fail("only 302 is followed");
        } catch (IOException expected) {
            assertTrue(expected.getMessage().startsWith("code 301"));
        }
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void openStreamAndFetchBitmapReadTheBody() throws Exception {
        http.answer(200, "stream");
        InputStream in = HttpUtil.openStream(http.base + "/s");
        // openStream returns the open body stream, whose first byte is s.
        assertEquals('s', in.read());
        in.close();
        try {
            // A string with no URL scheme fails with an IOException.
            HttpUtil.openStream("not a url");
            fail("a bad URL must throw");
        } catch (IOException expected) {
        }
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        Bitmap.createBitmap(3, 2, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        http.body = png.toByteArray();
        // A 3 by 2 PNG decodes to a bitmap of width 3.
        assertEquals(3, HttpUtil.fetchBitmap(new URL(http.base + "/i")).getWidth());
        http.answer(200, "not an image");
        // A body that is not an image gives null rather than an exception.
        assertNull(HttpUtil.fetchBitmap(new URL(http.base + "/i")));
    }

    @Test
    public void jsonBuildersKeepEveryPair() throws Exception {
        Map<String, String> map = new LinkedHashMap<>();
        map.put("a", "1");
        map.put("b", null);
        // A pair with a null value is left out, so only a remains and the length is 1.
        JSONObject json = new JSONObject(HttpUtil.toJson(map));
        assertEquals("1", json.getString("a"));
        assertEquals(1, json.length());
        JSONObject pairs = new JSONObject(HttpUtil.toJsonPairs(new Pair<>("x", "1"), new Pair<>("y", "2")));
        assertEquals("2", pairs.getString("y"));
        // toJsonPairs keeps the order of its pairs.
        assertArrayEquals(new String[]{"x", "y"}, new String[]{pairs.names().getString(0), pairs.names().getString(1)});
    }
}
