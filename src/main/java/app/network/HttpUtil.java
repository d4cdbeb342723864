/*
 * Provides static HTTP helpers on HttpURLConnection: GET and POST returning text, redirect lookup,
 * capped byte download, bitmap download, and building query strings and JSON. Each connecting
 * method follows the same order. For https it first calls useDefaultSsl and sets
 * HOSTNAME_VERIFIER, then applies the shared static userAgent, sets the method, and reads the body
 * through readText. POST variants all end in postRaw, which writes the payload stream before
 * reading. postRaw and fetchText return an error body instead of throwing; resolveRedirect,
 * fetchBytes, getText and fetchBitmap throw on statuses they do not accept.
 */
package app.network;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Pair;

import com.quatatec.enter.http.threadpoll.RequestTasks;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;

import org.json.JSONException;
import org.json.JSONObject;

public class HttpUtil extends RequestTasks {
    /**
     * Shared by every request built here. When null, applyUserAgent adds no User-Agent header.
     */
    public static String userAgent;
    /**
     * Applied as both connect and read timeout, and only by postRaw; the other methods set no
     * timeout.
     */
    private static final int TIMEOUT_MILLIS = 20000;
    /**
     * The only status resolveRedirect accepts. A 301 or 307 makes it throw.
     */
    private static final int REDIRECT_CODE = 302;
    /**
     * Defers to whatever the default HttpsURLConnection verifier is at the moment of each check. A
     * default replaced later is therefore used by connections made after the change.
     */
    static final HostnameVerifier HOSTNAME_VERIFIER = new HostnameVerifier() {
        @Override
        public boolean verify(String hostname, SSLSession session) {
            return HttpsURLConnection.getDefaultHostnameVerifier().verify(hostname, session);
        }
    };

    private HttpUtil() {
    }

    @SuppressLint({"TrulyRandom"})
    private static void useDefaultSsl() {
        try {
            SSLContext sc = SSLContext.getInstance("TLS");
            // null trust managers select the platform's default certificate validation
            sc.init(null, null, new SecureRandom());
            HttpsURLConnection.setDefaultSSLSocketFactory(sc.getSocketFactory());
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Called after the https-specific setup, so in postRaw a non-null userAgent replaces the fixed
     * user-agent set there.
     */
    private static void applyUserAgent(HttpURLConnection conn) {
        if(userAgent != null) {
            conn.setRequestProperty("User-Agent", userAgent);
        }

    }

    @SuppressLint({"DefaultLocale"})
    public static URL resolveRedirect(URL url) throws IOException {
        HttpURLConnection conn = null;
        if(url.getProtocol().toLowerCase().equals("https")) {
            useDefaultSsl();
            HttpsURLConnection https = (HttpsURLConnection)url.openConnection();
            https.setHostnameVerifier(HOSTNAME_VERIFIER);
            conn = https;
        } else {
            conn = (HttpURLConnection)url.openConnection();
        }

        applyUserAgent(conn);
        conn.setRequestMethod("GET");
        // Redirects must not be followed, otherwise the 302 and its Location header would never be
        // seen.
        conn.setInstanceFollowRedirects(false);
        conn.setRequestProperty("connection", "close");
        int responseCode = conn.getResponseCode();
        if(responseCode != REDIRECT_CODE) {
            throw new IOException("code " + responseCode + " \'" + conn.getResponseMessage() + "\'");
        } else {
            String newUrl = conn.getHeaderField("Location");
            if(newUrl == null) {
                throw new IOException("No \'Location\' header found");
            } else {
                // A relative Location such as "/next" has no protocol, so new URL throws
                // MalformedURLException, which is an IOException.
                return new URL(newUrl);
            }
        }
    }

    /**
     * Copies until read returns 0 or -1. The caller keeps ownership of both streams; neither is
     * closed here.
     */
    private static void copyStream(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[512];
        int len = 1;

        while(len > 0) {
            len = in.read(buffer);
            if(len > 0) {
                out.write(buffer, 0, len);
            }
        }

    }

    /**
     * Stops after limit bytes. Once total equals limit the requested length is 0, read returns 0
     * and the loop ends. For example, with limit 1000 the reads ask for 512 then 488 bytes, then
     * 0. A limit of 0 copies nothing, and limit must not be negative, since a negative length
     * makes read throw. Returns the bytes written.
     */
    private static int copyStreamLimited(InputStream in, OutputStream out, int limit) throws IOException {
        byte[] buffer = new byte[512];
        int len = 1;
        int total = 0;

        while(len > 0) {
            len = in.read(buffer, 0, Math.min(buffer.length, limit - total));
            if(len > 0) {
                out.write(buffer, 0, len);
                total += len;
            }
        }

        return total;
    }

    public static String postJson(URL url, String json) throws IOException {
        // getBytes uses the platform default charset for the JSON text.
        return postRaw(url, new ByteArrayInputStream(json.getBytes()), "application/json", null);
    }

    public static String postJson(String url, String json, Map<String, String> headers) throws IOException {
        return postRaw(new URL(url), new ByteArrayInputStream(json.getBytes()), "application/json", headers);
    }

    public static String postStream(URL url, InputStream in) throws IOException {
        return postRaw(url, in, null, null);
    }

    @SuppressLint({"DefaultLocale"})
    public static String postRaw(URL url, InputStream payloadIn, String contentType, Map<String, String> headers) throws IOException {
        HttpURLConnection connection = null;
        if(url.getProtocol().toLowerCase().equals("https")) {
            useDefaultSsl();
            HttpsURLConnection httpsConnection = (HttpsURLConnection)url.openConnection();
            httpsConnection.setHostnameVerifier(HOSTNAME_VERIFIER);
            connection = httpsConnection;
            connection.setDoOutput(true);
            connection.setDoInput(true);
            connection.setRequestProperty("accept", "*/*");
            connection.setRequestProperty("connection", "Keep-Alive");
            // These https-only headers are later overridden: connection becomes "close" below, and
            // the user agent is replaced when userAgent is set.
            connection.setRequestProperty("user-agent", "Mozilla/4.0 (compatible; MSIE 6.0; Windows NT 5.1;SV1)");
            connection.setRequestMethod("POST");
            connection.setUseCaches(false);
        } else {
            connection = (HttpURLConnection)url.openConnection();
        }

        applyUserAgent(connection);
        connection.setRequestMethod("POST");
        connection.setDoOutput(true);
        // setRequestProperty replaces earlier values, so this "close" wins over the "Keep-Alive"
        // set in the https branch.
        connection.setRequestProperty("connection", "close");
        if(contentType != null) {
            connection.setRequestProperty("Content-Type", contentType);
        }

        try {
            // The catch ignores any failure here, so the request still proceeds if a timeout
            // cannot be set.
            connection.setConnectTimeout(TIMEOUT_MILLIS);
            connection.setReadTimeout(TIMEOUT_MILLIS);
        } catch (Exception e) {
        }

        // Caller headers are set last, so one named Content-Type or connection replaces the value
        // chosen above.
        if(headers != null && headers.size() > 0) {
            Iterator<String> headerNames = headers.keySet().iterator();

            while(headerNames.hasNext()) {
                String headerName = headerNames.next();
                connection.setRequestProperty(headerName, headers.get(headerName));
            }
        }

        OutputStream out = null;

        try {
            // The body is fully written and the output closed before any response is read;
            // payloadIn itself is left open.
            out = connection.getOutputStream();
            copyStream(payloadIn, out);
        } finally {
            if(out != null) {
                out.close();
            }

        }

        BufferedReader reader = null;
        String responseText = "";
        connection.connect();

        try {
            InputStream responseStream = connection.getInputStream();
            if(responseStream != null) {
                reader = new BufferedReader(new InputStreamReader(responseStream), 512);
            }
        } catch (IOException e) {
            // error responses still carry a body worth returning; a failure without one is thrown
            if(connection.getErrorStream() != null) {
                reader = new BufferedReader(new InputStreamReader(connection.getErrorStream()), 512);
            } else {
                throw e;
            }
        } finally {
            // Runs whether reading the success stream or the error stream. With no reader the
            // result stays "". readText ends every line with '\n', so a body "ok" comes back as
            // "ok\n".
            if(reader != null) {
                responseText = readText(reader);
                reader.close();
            }

            if(connection != null) {
                connection.disconnect();
            }

        }

        return responseText;
    }

    @SuppressLint({"DefaultLocale"})
    public static String fetchText(URL url) throws IOException {
        HttpURLConnection connection = null;
        if(url.getProtocol().toLowerCase().equals("https")) {
            useDefaultSsl();
            HttpsURLConnection httpsConnection = (HttpsURLConnection)url.openConnection();
            httpsConnection.setHostnameVerifier(HOSTNAME_VERIFIER);
            connection = httpsConnection;
        } else {
            connection = (HttpURLConnection)url.openConnection();
        }

        applyUserAgent(connection);
        connection.setRequestMethod("GET");
        connection.setRequestProperty("connection", "close");
        BufferedReader in = null;
        String responseText = "";
        connection.connect();

        // Like postRaw, this returns the error body instead of throwing on an HTTP error status,
        // and throws a failure that has no error body.
        try {
            InputStream responseStream = connection.getInputStream();
            if(responseStream != null) {
                in = new BufferedReader(new InputStreamReader(responseStream), 512);
            }
        } catch (IOException e) {
            if(connection.getErrorStream() != null) {
                in = new BufferedReader(new InputStreamReader(connection.getErrorStream()), 512);
            } else {
                throw e;
            }
        }

        // The connection is disconnected only when a body was read; with in null it stays open and
        // "" is returned.
        if(in != null) {
            try {
                responseText = readText(in);
            } finally {
                in.close();
                connection.disconnect();
            }
        }

        return responseText;
    }

    @SuppressLint({"DefaultLocale"})
    public static byte[] fetchBytes(URL url, int limit) throws IOException {
        HttpURLConnection connection = null;
        if(url.getProtocol().toLowerCase().equals("https")) {
            useDefaultSsl();
            HttpsURLConnection httpsConnection = (HttpsURLConnection)url.openConnection();
            httpsConnection.setHostnameVerifier(HOSTNAME_VERIFIER);
            connection = httpsConnection;
        } else {
            connection = (HttpURLConnection)url.openConnection();
        }

        applyUserAgent(connection);
        connection.setRequestMethod("GET");
        connection.setRequestProperty("connection", "close");
        InputStream in = null;

        try {
            int responseCode = connection.getResponseCode();
            // Any status other than 200 throws with the code and message, so no error body is
            // returned.
            if(responseCode != HttpURLConnection.HTTP_OK) {
                throw new IOException("code " + responseCode + " \'" + connection.getResponseMessage() + "\'");
            }

            in = new BufferedInputStream(connection.getInputStream(), 512);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            // Bytes past limit are left unread, so a larger body is silently truncated rather than
            // rejected.
            copyStreamLimited(in, out, limit);
            return out.toByteArray();
        } finally {
            if(in != null) {
                in.close();
            }

        }
    }

    private static String appendQuery(String base, Map<String, String> query) throws IOException {
        // Appends with "?" whatever base already holds, so base should carry no query of its own.
        // A null or empty map returns base unchanged.
        return query != null && !query.isEmpty()?base + "?" + buildQuery(query):base;
    }

    /**
     * Joins URL-encoded pairs with "&" in the map's iteration order. For example, {a="1 2",
     * b="x&y"} gives "a=1+2&b=x%26y". A null or empty map gives "". Keys and values go straight to
     * URLEncoder.encode, so they must be non-null.
     */
    public static String buildQuery(Map<String, String> query) {
        if(query == null) {
            return "";
        } else {
            StringBuilder qbuilder = null;
            Iterator<String> keys = query.keySet().iterator();

            while(keys.hasNext()) {
                String key = keys.next();
                String value = query.get(key);
                if(qbuilder == null) {
                    qbuilder = new StringBuilder();
                    qbuilder.append(urlEncode(key)).append('=').append(urlEncode(value));
                } else {
                    qbuilder.append("&").append(urlEncode(key)).append('=').append(urlEncode(value));
                }
            }

            return qbuilder == null ? "" : qbuilder.toString();
        }
    }

    public static String get(String baseUrl, Map<String, String> query) throws IOException {
        return fetchText(new URL(appendQuery(baseUrl, query)));
    }

    public static String postForm(String url, Map<String, String> form) throws IOException {
        // The form body is the same encoded string that buildQuery would put in a URL.
        String payload = buildQuery(form);
        return postRaw(new URL(url), new ByteArrayInputStream(payload.getBytes()), "application/x-www-form-urlencoded", null);
    }

    public static String post(String url, String payload) throws IOException {
        return postJson(url, payload, null);
    }

    private static String urlEncode(String value) {
        // UTF-8 is always supported by the platform, so the fallback of returning the raw value
        // only matters in theory.
        try {
            return URLEncoder.encode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return value;
        }
    }

    @SuppressLint({"DefaultLocale"})
    public static String getText(URL url) throws IOException {
        HttpURLConnection connection = null;
        if(url.getProtocol().toLowerCase().equals("https")) {
            useDefaultSsl();
            HttpsURLConnection httpsConnection = (HttpsURLConnection)url.openConnection();
            httpsConnection.setHostnameVerifier(HOSTNAME_VERIFIER);
            connection = httpsConnection;
        } else {
            connection = (HttpURLConnection)url.openConnection();
        }

        applyUserAgent(connection);
        connection.setRequestProperty("connection", "close");
        connection.setRequestMethod("GET");
        BufferedReader reader = null;

        try {
            // Without an explicit charset, InputStreamReader uses the platform default.
            reader = new BufferedReader(new InputStreamReader(connection.getInputStream()));
            return readText(reader);
        } finally {
            if(reader != null) {
                reader.close();
            }

        }
    }

    @SuppressLint({"DefaultLocale"})
    public static Bitmap fetchBitmap(URL url) throws IOException {
        HttpURLConnection connection = null;
        if(url.getProtocol().toLowerCase().equals("https")) {
            useDefaultSsl();
            HttpsURLConnection httpsConnection = (HttpsURLConnection)url.openConnection();
            httpsConnection.setHostnameVerifier(HOSTNAME_VERIFIER);
            connection = httpsConnection;
        } else {
            connection = (HttpURLConnection)url.openConnection();
        }

        applyUserAgent(connection);
        connection.setRequestProperty("connection", "close");
        connection.setRequestMethod("GET");
        // decodeStream returns null when the data is not a decodable image.
        InputStream in = connection.getInputStream();
        try {
            return BitmapFactory.decodeStream(in);
        } finally {
            in.close();
            connection.disconnect();
        }
    }

    /**
     * Every line gets a trailing '\n', including the last, and different line endings all become
     * '\n'.
     */
    private static String readText(BufferedReader rd) throws IOException {
        StringBuilder result = new StringBuilder();

        String line;
        while((line = rd.readLine()) != null) {
            result.append(line).append('\n');
        }

        return result.toString();
    }

    /**
     * Joins lines with nothing between them, so line breaks are lost.
     */
    private static String readTextNoNewlines(BufferedReader rd) throws IOException {
        StringBuilder result = new StringBuilder();

        String line;
        while((line = rd.readLine()) != null) {
            result.append(line);
        }

        return result.toString();
    }

    /**
     * Parses "key=value" lines, splitting at the first '='. For example, "a=b=c" gives key "a" and
     * value "b=c". Lines without '=' or starting with '=' are skipped, and a repeated key keeps
     * its last value.
     */
    private static Map<String, String> readProperties(BufferedReader rd) throws IOException {
        HashMap<String, String> result = new HashMap<String, String>();

        String line;
        while((line = rd.readLine()) != null) {
            int separatorIndex = line.indexOf('=');
            if(separatorIndex > 0) {
                result.put(line.substring(0, separatorIndex), line.substring(separatorIndex + 1));
            }
        }

        return result;
    }

    public static String toJsonPairs(Pair<String, String>... pairs) {
        JSONObject json = new JSONObject();

        // One try wraps the whole loop, so the first pair that put rejects ends it. Pairs added
        // before it stay in the result.
        try {
            for(Pair<String, String> pair : pairs) {
                json.put(pair.first, pair.second);
            }
        } catch (Exception e) {
        }

        return json.toString();
    }

    public static String toJson(Map<String, String> values) {
        JSONObject jsonObject = new JSONObject();
        Iterator<String> keys = values.keySet().iterator();

        while(keys.hasNext()) {
            String key = keys.next();
            // The try is per key, so a rejected key is printed and skipped while the remaining
            // keys are still added.
            try {
                jsonObject.put(key, values.get(key));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        return jsonObject.toString();
    }

    /**
     * Opens a plain GET and returns its live stream, which the caller must close. No user agent,
     * timeout or TLS setup is applied here.
     */
    public static InputStream openStream(String url) throws IOException {
        try {
            URL target = new URL(url);
            HttpURLConnection conn = (HttpURLConnection)target.openConnection();
            conn.setDoInput(true);
            conn.setUseCaches(false);
            return conn.getInputStream();
        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        // Reached only after a failure above was printed. It throws a new IOException with no
        // message or cause.
        throw new IOException();
    }
}
