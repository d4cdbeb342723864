/*
 * Stand-in for the SDK's four servers (accounts, payments, probe, log), which cannot be had here.
 * Tests and the example start it in-process on a free loopback port and point ApiClient.baseUrl at
 * it. It serves one registered app and keeps users, sessions, SMS codes and orders in memory,
 * answering from what it is sent; orders stay unpaid until a test calls markPaid.
 */
package standin;

import com.quatatec.enter.Utils.MD5Utils;
import com.quatatec.enter.Utils.MyUtil;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;

public class StandInServer implements HttpHandler {
    private static final String OK = "00000000";
    private final String appId;
    private final String appKey;
    private HttpServer server;
    private String baseUrl;

    private final Map<String, User> users = new LinkedHashMap<>();
    private final Map<String, String> sessions = new HashMap<>();
    private final Map<String, String> smsCodes = new HashMap<>();
    private final Map<String, Order> orders = new LinkedHashMap<>();
    private final JSONArray configItems = new JSONArray();
    private final JSONArray payMethods = new JSONArray();
    private final JSONArray chargeItems = new JSONArray();
    private String jxwKey = "";
    private final List<JSONObject> probes = new ArrayList<>();
    private final List<String> logs = new ArrayList<>();

    private static class User {
        String name;
        String passwordMd5;
        String phone = "";
        String deviceNo;
        String userId;
        String accountType;
        String autoCode = "";
    }

    private static class Order {
        String orderId;
        String userName;
        String payChannel;
        String prodCode;
        String prodName;
        String prodNum;
        String payFee;
        String state = "TRADE_PROCESS";
        long time = System.currentTimeMillis();
    }

    private static class Refusal extends Exception {
        final String code;

        Refusal(String code, String msg) {
            super(msg);
            this.code = code;
        }
    }

    /**
     * appKey signs the account host's requests: a request signed with another key is refused.
     */
    public StandInServer(String appId, String appKey) {
        this.appId = appId;
        this.appKey = appKey;
    }

    /**
     * Starts on a free loopback port and answers the base URL to give ApiClient.baseUrl.
     */
    public String start() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", this);
        server.start();
        baseUrl = "http://127.0.0.1:" + server.getAddress().getPort();
        return baseUrl;
    }

    public void stop() {
        server.stop(0);
    }

    // --- what a test or the example gives the server, and reads back ---

    public synchronized void addUser(String name, String password, String phone) {
        User user = newUser(name, "2");
        user.passwordMd5 = MD5Utils.encode32(password);
        user.phone = phone == null ? "" : phone;
    }

    public synchronized void addConfigItem(String pageCode, String pageName, String url, String state) {
        configItems.put(new JSONObject(map("pageCode", pageCode, "pageName", pageName, "url", url, "state", state)));
    }

    public synchronized void addPayMethod(int code, String name) {
        JSONObject method = new JSONObject(map("name", name));
        put(method, "code", code);
        payMethods.put(method);
    }

    public synchronized void addChargeItem(String id, String name, String price) {
        chargeItems.put(new JSONObject(map("id", id, "name", name, "price", price, "sort", String.valueOf(chargeItems.length()), "couponAmount", "0")));
    }

    public synchronized void setJxwKey(String key) {
        jxwKey = key;
    }

    /**
     * The last code sent to phone.
     */
    public synchronized String smsCode(String phone) {
        return smsCodes.get(phone);
    }

    public synchronized String phoneOf(String userName) {
        return users.get(userName).phone;
    }

    /**
     * The ids of all orders, oldest first.
     */
    public synchronized List<String> orderIds() {
        return new ArrayList<>(orders.keySet());
    }

    public synchronized void markPaid(String orderId) {
        orders.get(orderId).state = "TRADE_SUCCESS";
    }

    /**
     * Ends every session, as when they time out.
     */
    public synchronized void endSessions() {
        sessions.clear();
    }

    /**
     * Ends every phone account's auto login code.
     */
    public synchronized void expireAutoCodes() {
        for (User user : users.values()) {
            user.autoCode = "";
        }
    }

    public synchronized List<JSONObject> probes() {
        return new ArrayList<>(probes);
    }

    /**
     * Each log post as its path, a space and its body.
     */
    public synchronized List<String> logs() {
        return new ArrayList<>(logs);
    }

    // --- HTTP ---

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String body = read(exchange.getRequestBody());
        String answer;
        synchronized (this) {
            if (path.startsWith("/receive/")) {
                logs.add(path + " " + body);
                answer = "{\"status\":0}";
            } else {
                answer = answer(path, body, exchange.getRequestHeaders().getFirst("sign"));
            }
        }
        byte[] bytes = answer.getBytes("UTF-8");
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(200, bytes.length);
        OutputStream out = exchange.getResponseBody();
        out.write(bytes);
        out.close();
    }

    private String answer(String path, String body, String sign) {
        JSONObject envelope = new JSONObject();
        try {
            JSONObject req = new JSONObject(body);
            if (!appId.equals(req.has("app_id") ? req.optString("app_id") : req.optString("appId"))) {
                throw new Refusal("10001002", "参数不合法");
            }
            if (path.startsWith("/user/") && !signOf(req).equals(sign)) {
                throw new Refusal("10001002", "签名错误");
            }
            Object data = data(path, req);
            put(envelope, "code", OK);
            put(envelope, "msg", "请求成功");
            if (data != null) {
                put(envelope, "data", data);
            }
        } catch (Refusal refusal) {
            put(envelope, "code", refusal.code);
            put(envelope, "msg", refusal.getMessage());
        } catch (Exception e) {
            put(envelope, "code", "10019999");
            put(envelope, "msg", "系统异常");
        }
        return envelope.toString();
    }

    private Object data(String path, JSONObject req) throws Exception {
        switch (path) {
            case "/apis/v1/dataprobe/":
                probes.add(req);
                return null;
            case "/config/res":
                return new JSONObject().put("list", configItems);
            case "/config/jxwKey":
                return new JSONObject(map("periodkey", jxwKey));
            case "/pay/payMethods":
                return payMethods;
            case "/user/createUserName":
                String name;
                do {
                    name = "xn" + MyUtil.genRandomNum(6);
                } while (users.containsKey(name));
                return new JSONObject(map("userName", name));
            case "/user/register":
                return register(req);
            case "/user/login":
                return login(req);
            case "/user/sendSmsCode":
                String phone = req.optString("phoneNum");
                if (phone.isEmpty()) {
                    phone = user(req.optString("userName")).phone;
                }
                if (!MyUtil.isMobileNO(phone)) {
                    throw new Refusal("10010006", "手机号不正确或未绑定手机号");
                }
                smsCodes.put(phone, MyUtil.genRandomNum(6));
                return null;
            case "/user/checkSmsCode":
                checkCode(user(req.optString("userName")).phone, req.optString("code"));
                return null;
            case "/user/bindPhoneInfo":
                return new JSONObject(map("phoneNum", user(req.optString("userName")).phone));
            case "/user/changePassword":
                User owner = user(req.optString("userName"));
                checkCode(owner.phone, req.optString("code"));
                owner.passwordMd5 = req.optString("newPass");
                return null;
            case "/user/logout":
                sessions.remove(req.optString("sessionId"));
                return null;
            default:
                return sessionData(path, req, sessionUser(req));
        }
    }

    /**
     * The requests that need a logged-in user.
     */
    private Object sessionData(String path, JSONObject req, User user) throws Exception {
        switch (path) {
            case "/user/bindPhone":
                checkCode(req.optString("phoneNum"), req.optString("code"));
                user.phone = req.optString("phoneNum");
                return null;
            case "/user/userInfo":
                return new JSONObject(map("userName", user.name, "userId", user.userId, "balance", "0",
                        "bindPhoneNum", user.phone, "accountType", user.accountType));
            case "/user/authToken":
                return new JSONObject(map("token", UUID.randomUUID().toString()));
            case "/pay/chargeConfig":
                return new JSONObject(map("count", String.valueOf(chargeItems.length()))).put("list", chargeItems);
            case "/pay/createOrder":
                JSONObject biz = req.optJSONObject("bizData");
                Order order = order(user, req.optString("payChannel"), biz.optString("prodCode"), biz.optString("prodName"),
                        biz.optString("prodNum"), biz.optString("payFee"));
                return new JSONObject(map("orderId", order.orderId, "prodCode", order.prodCode, "prodName", order.prodName,
                        "transId", order.orderId, "payReturnStr", payReturnStr(order)));
            case "/pay/recharge":
                Order recharge = order(user, req.optString("payChannel"), req.optString("prodCode"), req.optString("prodName"),
                        req.optString("prodNum"), req.optString("payFee"));
                return new JSONObject(map("transId", recharge.orderId, "payReturnStr", payReturnStr(recharge)));
            case "/pay/orderState":
                Order found = orders.get(req.optString("orderId"));
                if (found == null) {
                    throw new Refusal("10020001", "订单不存在");
                }
                return new JSONObject(map("orderId", found.orderId, "orderState", found.state, "orderStateName",
                        stateName(found), "prodCode", found.prodCode, "prodName", found.prodName));
            case "/pay/orderRecords":
                return orderRecords(user, req);
            default:
                throw new Refusal("10001002", "参数不合法");
        }
    }

    private Object register(JSONObject req) throws Exception {
        String name = req.optString("userName");
        if (users.containsKey(name)) {
            throw new Refusal("10010003", "该账号已被注册");
        }
        User user = newUser(name, "2");
        user.passwordMd5 = req.optString("password");
        user.deviceNo = req.optString("deviceNo");
        return session(user);
    }

    private Object login(JSONObject req) throws Exception {
        String type = req.optString("loginType");
        String name = req.optString("userName");
        if ("3".equals(type)) {
            User user = byPhone(name);
            if (!req.optString("code").isEmpty()) {
                checkCode(name, req.optString("code"));
                if (user == null) {
                    user = newUser(name, "3");
                    user.phone = name;
                }
            } else if (user == null || user.autoCode.isEmpty() || !user.autoCode.equals(req.optString("autoCode"))) {
                throw new Refusal("10010054", "手机自动登录失效");
            }
            user.autoCode = MyUtil.genRandomNum(16);
            return session(user);
        }
        User user = users.containsKey(name) ? users.get(name) : byPhone(name);
        if (user == null) {
            throw new Refusal("10010001", "账号不存在");
        }
        boolean ok = "1".equals(type) ? req.optString("deviceNo").equals(user.deviceNo)
                : req.optString("password").equals(user.passwordMd5);
        if (!ok) {
            throw new Refusal("10010002", "账号或密码错误");
        }
        return session(user);
    }

    private User newUser(String name, String accountType) {
        User user = new User();
        user.name = name;
        user.userId = String.valueOf(10000 + users.size());
        user.accountType = accountType;
        users.put(name, user);
        return user;
    }

    private JSONObject session(User user) {
        String sessionId = UUID.randomUUID().toString().replace("-", "");
        sessions.put(sessionId, user.name);
        return new JSONObject(map("userName", user.name, "uuid", user.userId, "sessionId", sessionId,
                "accountType", user.accountType, "autoCode", user.autoCode));
    }

    private Object orderRecords(User user, JSONObject req) throws Exception {
        long start = new SimpleDateFormat("yyyy-MM-d").parse(req.optString("startDate")).getTime();
        int page = Integer.parseInt(req.optString("pageNum"));
        int size = Integer.parseInt(req.optString("pageSize"));
        List<Order> mine = new ArrayList<>();
        for (Order order : orders.values()) {
            if (order.userName.equals(user.name) && order.time >= start) {
                mine.add(0, order);
            }
        }
        JSONArray list = new JSONArray();
        for (int i = (page - 1) * size; i < Math.min(mine.size(), page * size); i++) {
            Order order = mine.get(i);
            list.put(new JSONObject(map("orderId", order.orderId, "orderState", order.state, "orderStateName", stateName(order),
                    "payChannel", order.payChannel, "payChannelName", "4".equals(order.payChannel) ? "微信" : "支付宝",
                    "payDate", String.valueOf(order.time), "prodName", order.prodName, "prodCode", order.prodCode,
                    "prodNum", order.prodNum, "prodPrice", order.payFee, "payFee", order.payFee)));
        }
        return new JSONObject(map("count", String.valueOf(mine.size()))).put("list", list);
    }

    private Order order(User user, String payChannel, String prodCode, String prodName, String prodNum, String payFee) {
        Order order = new Order();
        order.orderId = "XN" + System.currentTimeMillis() + MyUtil.genRandomNum(4);
        order.userName = user.name;
        order.payChannel = payChannel;
        order.prodCode = prodCode;
        order.prodName = prodName;
        order.prodNum = prodNum;
        order.payFee = payFee;
        orders.put(order.orderId, order);
        return order;
    }

    /**
     * WeChat (channel 4) pays on an H5 page; Alipay takes an order string.
     */
    private String payReturnStr(Order order) {
        return "4".equals(order.payChannel) ? baseUrl + "/h5pay?orderId=" + order.orderId
                : "out_trade_no=" + order.orderId + "&total_amount=" + order.payFee;
    }

    private static String stateName(Order order) {
        return "TRADE_SUCCESS".equals(order.state) ? "支付成功" : "待支付";
    }

    private User user(String name) throws Refusal {
        User user = users.get(name);
        if (user == null) {
            throw new Refusal("10010001", "账号不存在");
        }
        return user;
    }

    private User byPhone(String phone) {
        for (User user : users.values()) {
            if (!phone.isEmpty() && phone.equals(user.phone)) {
                return user;
            }
        }
        return null;
    }

    private User sessionUser(JSONObject req) throws Refusal {
        String name = sessions.get(req.optString("sessionId"));
        if (name == null) {
            throw new Refusal("10010013", "session已过期");
        }
        return users.get(name);
    }

    private void checkCode(String phone, String code) throws Refusal {
        if (code.isEmpty() || !code.equals(smsCodes.get(phone))) {
            throw new Refusal("10010005", "验证码错误");
        }
    }

    /**
     * The sign the SDK sends: MD5 of the body's plain values and the app key, as sorted
     * key=value pairs joined by '&'.
     */
    private String signOf(JSONObject req) {
        TreeMap<String, String> params = new TreeMap<>();
        for (Iterator<String> keys = req.keys(); keys.hasNext(); ) {
            String key = keys.next();
            Object value = req.opt(key);
            if (!(value instanceof JSONObject) && !(value instanceof JSONArray)) {
                params.put(key, String.valueOf(value));
            }
        }
        params.put("appKey", appKey);
        return MD5Utils.sign(params);
    }

    private static Map<String, Object> map(Object... pairs) {
        Map<String, Object> map = new LinkedHashMap<>();
        for (int i = 0; i < pairs.length; i += 2) {
            map.put((String) pairs[i], pairs[i + 1]);
        }
        return map;
    }

    private static void put(JSONObject json, String key, Object value) {
        try {
            json.put(key, value);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return out.toString("UTF-8");
    }
}
