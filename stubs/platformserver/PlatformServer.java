// A stand-in for the platform's sign-in / pay / log server, used by the tests and the start
// example. It is NOT the real server: it keeps accounts, sessions, SMS codes and the
// received logs in memory only, and answers just enough of the protocol for the SDK to run.
// The SDK reaches it as an HTTP proxy (System properties http.proxyHost/http.proxyPort, set by
// start()), so requests arrive with an absolute URI and are routed on the URI's path.
package platformserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.zip.GZIPInputStream;

public final class PlatformServer {
    private static final String PAY_PAGE_URL = "http://p-m.4g.playhost.example:800/payment/Pay?order=";

    /** One account; guarded by the server's lock. */
    private static final class Account {
        final String name;
        final int userId;
        String password;
        String phone;
        final boolean isTry;
        String openInfo;  // only third-party accounts

        Account(String name, String password, int userId, String phone, boolean isTry) {
            this.name = name;
            this.password = password;
            this.userId = userId;
            this.phone = phone;
            this.isTry = isTry;
        }
    }

    private final Object lock = new Object();
    private final SecureRandom random = new SecureRandom();
    private final Map<String, Account> accountsByName = new HashMap<>();
    private final Map<Integer, Account> accountsById = new HashMap<>();
    private final Map<String, Integer> sessions = new HashMap<>();
    private final Map<String, String> smsCodes = new HashMap<>();
    private final Map<String, List<Map<String, String>>> requests = new HashMap<>();
    private final List<JSONObject> thinking = new ArrayList<>();
    private final List<JSONObject> sensors = new ArrayList<>();
    private int nextUserId = 10001;
    private int nextOrder = 1;
    private JSONObject config;

    private final HttpServer server;
    private final ExecutorService executor;

    private PlatformServer() throws IOException {
        config = defaultConfig();
        server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), 0), 0);
        final AtomicInteger threadCount = new AtomicInteger();
        executor = Executors.newFixedThreadPool(4, r -> {
            Thread t = new Thread(r, "platform-server-" + threadCount.incrementAndGet());
            t.setDaemon(true);
            return t;
        });
        server.setExecutor(executor);
        server.createContext("/", this::handle);
    }

    // ------------------------------------------------------------------ public API

    /** Starts a server on 127.0.0.1 (ephemeral port) and points http.proxyHost/http.proxyPort at it. */
    public static PlatformServer start() {
        try {
            PlatformServer s = new PlatformServer();
            s.server.start();
            System.setProperty("http.proxyHost", "127.0.0.1");
            System.setProperty("http.proxyPort", String.valueOf(s.port()));
            return s;
        } catch (IOException e) {
            throw new IllegalStateException("platform server could not start", e);
        }
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    /** The last SMS code sent to that phone, or null. */
    public String lastCode(String phone) {
        synchronized (lock) {
            return smsCodes.get(phone);
        }
    }

    /** The form params of every request received on that method path ("MOrderAdd", "AddAppLoginLog"...), in order. */
    public List<Map<String, String>> requests(String method) {
        synchronized (lock) {
            return new ArrayList<>(requests.getOrDefault(method, Collections.emptyList()));
        }
    }

    /** Adds (or replaces the password of) a plain, non-trial account; returns its user id. */
    public int addAccount(String name, String password) {
        synchronized (lock) {
            Account existing = accountsByName.get(name);
            if (existing != null) {
                existing.password = password;
                return existing.userId;
            }
            return createAccount(name, password, null, false).userId;
        }
    }

    /** The JSON object MGetConfigData answers from now on. */
    public void setConfig(JSONObject newConfig) {
        synchronized (lock) {
            config = newConfig;
        }
    }

    public List<JSONObject> thinkingRecords() {
        synchronized (lock) {
            return new ArrayList<>(thinking);
        }
    }

    public List<JSONObject> sensorsRecords() {
        synchronized (lock) {
            return new ArrayList<>(sensors);
        }
    }

    // ------------------------------------------------------------------ routing

    private void handle(HttpExchange exchange) throws IOException {
        try {
            URI uri = exchange.getRequestURI();
            String path = uri.getRawPath() == null ? "/" : uri.getPath();
            byte[] body = readAll(exchange.getRequestBody());

            if (path.startsWith("/ta")) {
                handleThinking(exchange, body);
                return;
            }
            if (path.startsWith("/sa")) {
                handleSensors(exchange, body);
                return;
            }

            String method = methodKey(path);
            Map<String, String> params = new LinkedHashMap<>();
            parseForm(uri.getRawQuery(), params);
            parseForm(new String(body, StandardCharsets.UTF_8), params);

            JSONObject answer;
            synchronized (lock) {
                answer = dispatch(method, params);
                if (answer != null) {
                    record(method, params);
                }
            }
            if (answer == null) {
                send(exchange, 404, "text/plain; charset=utf-8", "not found: " + path);
            } else {
                send(exchange, 200, "application/json; charset=utf-8", answer.toString());
            }
        } catch (Exception e) {
            System.out.println("[platform server] " + e);
            send(exchange, 500, "text/plain; charset=utf-8", "error: " + e);
        } finally {
            exchange.close();
        }
    }

    /** "/mapi.asmx/MUserLogOnV2" → "MUserLogOnV2", "/api/AppLog/AddAppStartLog" → "AddAppStartLog"; a path outside those folders is kept whole and not served. */
    private static String methodKey(String path) {
        for (String folder : new String[]{"/mapi.asmx/", "/payment/", "/api/AppLog/"}) {
            if (path.startsWith(folder)) {
                return path.substring(folder.length());
            }
        }
        return path;
    }

    /** Called with the lock held; null means unknown method (404). */
    private JSONObject dispatch(String method, Map<String, String> p) throws JSONException {
        switch (method) {
            case "MRegisterVerifyCodeV2":
                return sendCodeCall(p);
            case "MBindPhoneVerifyCode":
                return bindPhoneVerifyCode(p);
            case "MUserLogOnV2":
                return logOn(p);
            case "MUserRegisterV2":
                return register(p);
            case "MRegisterByPWDCheck":
                return registerByPwdCheck(p);
            case "MRegisterByPWD":
                return registerByPwd(p);
            case "MCheckUserNameExists":
                return accountsByName.containsKey(get(p, "account")) ? error(4, "account exists") : ok();
            case "MForgotPasswordV2":
                return forgotPassword(p);
            case "MSetPasswordAICheck":
                return setPasswordCheck(p);
            case "MSetPasswordAI":
                return setPassword(p);
            case "MBindPhone":
                return bindPhone(p);
            case "MCheckUserV2":
                return checkUser(p);
            case "MRealNameAuthent":
                return realName(p);
            case "MOpenUserLogOn":
                return openLogOn(p);
            case "MGetConfigData":
                return config;
            case "AppSdkCodeSet":
                return appSdkCodeSet(p);
            case "MOrderAdd":
                return orderAdd(p);
            case "AddAppStartLog":
            case "AddAppLoginLog":
            case "AddAppUserLevelLog":
            case "AddAppPayLog":
                return ok();
            default:
                return null;
        }
    }

    // ------------------------------------------------------------------ account calls (lock held)

    private JSONObject sendCodeCall(Map<String, String> p) throws JSONException {
        String phone = get(p, "phone");
        if (!isPhone(phone)) {
            return error(4, "invalid phone");
        }
        sendSms(phone);
        return ok();
    }

    private JSONObject bindPhoneVerifyCode(Map<String, String> p) throws JSONException {
        String phone = get(p, "phone");
        if (!isPhone(phone)) {
            return error(4, "invalid phone");
        }
        Account self = sessionAccount(p);
        Account holder = byBoundPhone(phone);
        if (holder != null && holder != self) {
            return ok().put("canreg", "0");
        }
        sendSms(phone);
        return ok().put("canreg", "1");
    }

    private JSONObject logOn(Map<String, String> p) throws JSONException {
        String account = get(p, "account");
        String password = get(p, "password");
        String phone = get(p, "phone");
        if (!phone.isEmpty() && password.isEmpty()) {
            if (!codeMatches(phone, get(p, "code"))) {
                return error(6, "wrong code");
            }
            Account self = sessionAccount(p);
            if ("1".equals(get(p, "bind")) && self != null) {
                bindTo(self, phone);
                return signIn(self, p);
            }
            Account target = byBoundPhone(phone);
            if (target == null) {
                target = accountsByName.get(phone);
            }
            if (target == null) {
                target = createAccount(phone, randomPassword(), phone, false);
            }
            return signIn(target, p);
        }
        Account target = byNameOrPhone(account.isEmpty() ? phone : account);
        if (target == null) {
            return error(5, "unknown account");
        }
        if (!target.password.equals(password)) {
            return error(4, "wrong password");
        }
        return signIn(target, p);
    }

    private JSONObject register(Map<String, String> p) throws JSONException {
        String account = get(p, "account");
        String phone = get(p, "phone");
        if (phone.isEmpty()) {
            // quick start: a new trial account
            return signIn(createAccount("guest" + nextUserId, randomPassword(), null, true), p);
        }
        if (!codeMatches(phone, get(p, "code"))) {
            return error(4, "wrong code");
        }
        if (accountsByName.containsKey(phone) || byBoundPhone(phone) != null) {
            return error(5, "phone already registered");
        }
        createAccount(phone, get(p, "password"), phone, false);
        return ok();
    }

    private JSONObject registerByPwdCheck(Map<String, String> p) throws JSONException {
        String account = get(p, "account");
        return codeForAccountMatches(account, get(p, "code")) ? ok() : error(4, "wrong code");
    }

    private JSONObject registerByPwd(Map<String, String> p) throws JSONException {
        String account = get(p, "account");
        String password = get(p, "password");
        if (accountsByName.containsKey(account)) {
            return error(4, "account exists");
        }
        if (account.length() < 2 || account.length() > 20 || password.length() < 6) {
            return error(5, "invalid account or password");
        }
        createAccount(account, password, null, false);
        return ok();
    }

    private JSONObject forgotPassword(Map<String, String> p) throws JSONException {
        Account target = byNameOrPhone(get(p, "account"));
        if (target == null) {
            return error(9, "unknown account");
        }
        if (target.phone == null) {
            return error(10, "no bound phone");
        }
        sendSms(target.phone);
        return ok();
    }

    private JSONObject setPasswordCheck(Map<String, String> p) throws JSONException {
        if (codeForAccountMatches(get(p, "phone"), get(p, "code"))) {
            return ok().put("check", "1");
        }
        return ok().put("check", "0").put("message", "验证码错误");
    }

    private JSONObject setPassword(Map<String, String> p) throws JSONException {
        String account = get(p, "account");
        Account target = byNameOrPhone(account);
        if (target == null) {
            return error(9, "unknown account");
        }
        String code = get(p, "code");
        boolean codeOk = (target.phone != null && codeMatches(target.phone, code)) || codeMatches(account, code);
        if (!codeOk) {
            return error(4, "wrong code");
        }
        String password = get(p, "password");
        if (password.length() < 6) {
            return error(5, "password too short");
        }
        target.password = password;
        return ok();
    }

    private JSONObject bindPhone(Map<String, String> p) throws JSONException {
        Account self = sessionAccount(p);
        if (self == null) {
            return error(5, "not signed in");
        }
        String phone = get(p, "phone");
        if (!codeMatches(phone, get(p, "code"))) {
            return error(4, "wrong code");
        }
        bindTo(self, phone);
        return ok();
    }

    /** With no signed-in session there is nothing to bind to. */
    private JSONObject checkUser(Map<String, String> p) throws JSONException {
        Account self = sessionAccount(p);
        return ok().put("canbind", self != null && self.phone == null ? 1 : 0);
    }

    private JSONObject realName(Map<String, String> p) throws JSONException {
        Account self = sessionAccount(p);
        if (self == null) {
            return error(5, "not signed in");
        }
        String name = get(p, "name").trim();
        String idCard = get(p, "idcard");
        if (name.isEmpty() || !idCard.matches("\\d{15}|\\d{17}[0-9Xx]")) {
            return error(4, "invalid name or id card");
        }
        return ok();
    }

    private JSONObject openLogOn(Map<String, String> p) throws JSONException {
        String openId = get(p, "openid");
        if (openId.isEmpty() || get(p, "token").isEmpty()) {
            return error(4, "missing openid or token");
        }
        String key = "open_" + get(p, "logintype") + "_" + openId;
        Account target = accountsByName.get(key);
        if (target == null) {
            target = createAccount(key, randomPassword(), null, false);
        }
        target.openInfo = new JSONObject().put("openid", openId).put("nick", get(p, "nick")).toString();
        return signIn(target, p);
    }

    private JSONObject appSdkCodeSet(Map<String, String> p) throws JSONException {
        try {
            return ok().put("returncode", Integer.parseInt(get(p, "bankcode").trim()));
        } catch (NumberFormatException e) {
            return error(4, "invalid bankcode");
        }
    }

    private JSONObject orderAdd(Map<String, String> p) throws JSONException {
        int amount;
        try {
            amount = Integer.parseInt(get(p, "amount").trim());
        } catch (NumberFormatException e) {
            amount = 0;
        }
        if (amount <= 0) {
            return error(4, "invalid amount");
        }
        String id = "ORD" + (nextOrder++);
        return ok().put("orderid", id).put("url", PAY_PAGE_URL + id);
    }

    // ------------------------------------------------------------------ helpers (lock held)

    private Account createAccount(String name, String password, String phone, boolean isTry) {
        Account a = new Account(name, password, nextUserId++, phone, isTry);
        accountsByName.put(name, a);
        accountsById.put(a.userId, a);
        return a;
    }

    private JSONObject signIn(Account a, Map<String, String> p) throws JSONException {
        String token = randomToken();
        sessions.put(token, a.userId);
        int pid;
        try {
            pid = Integer.parseInt(get(p, "pid").trim());
        } catch (NumberFormatException e) {
            pid = 0;
        }
        JSONObject answer = ok().put("user", a.userId).put("session", token).put("pid", pid)
                .put("istry", a.isTry ? 1 : 0).put("isbindphone", a.phone != null ? 1 : 0);
        if (a.openInfo != null) {
            answer.put("openInfo", a.openInfo);
        }
        return answer;
    }

    private Account sessionAccount(Map<String, String> p) {
        String token = get(p, "session");
        if (token.isEmpty()) {
            return null;
        }
        Integer id = sessions.get(token);
        return id == null ? null : accountsById.get(id);
    }

    private Account byBoundPhone(String phone) {
        if (phone == null || phone.isEmpty()) {
            return null;
        }
        for (Account a : accountsByName.values()) {
            if (phone.equals(a.phone)) {
                return a;
            }
        }
        return null;
    }

    private Account byNameOrPhone(String nameOrPhone) {
        if (nameOrPhone == null || nameOrPhone.isEmpty()) {
            return null;
        }
        Account a = accountsByName.get(nameOrPhone);
        return a != null ? a : byBoundPhone(nameOrPhone);
    }

    /** Binds the phone to the account; a phone is bound to at most one account. */
    private void bindTo(Account a, String phone) {
        Account holder = byBoundPhone(phone);
        if (holder != null && holder != a) {
            holder.phone = null;
        }
        a.phone = phone;
    }

    private boolean codeMatches(String phone, String code) {
        String sent = smsCodes.get(phone);
        return sent != null && !code.isEmpty() && sent.equals(code);
    }

    /** The code sent to that phone, or (for an account name) to its bound phone. */
    private boolean codeForAccountMatches(String account, String code) {
        if (codeMatches(account, code)) {
            return true;
        }
        Account a = accountsByName.get(account);
        return a != null && a.phone != null && codeMatches(a.phone, code);
    }

    private void sendSms(String phone) {
        String code = String.format("%06d", random.nextInt(1000000));
        smsCodes.put(phone, code);
        System.out.println("[platform server] SMS code for " + phone + ": " + code);
    }

    private void record(String method, Map<String, String> params) {
        synchronized (lock) {
            requests.computeIfAbsent(method, k -> new ArrayList<>()).add(new LinkedHashMap<>(params));
        }
    }

    private String randomToken() {
        byte[] bytes = new byte[16];
        random.nextBytes(bytes);
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) {
            sb.append(String.format("%02x", b & 0xff));
        }
        return sb.toString();
    }

    private String randomPassword() {
        return randomToken().substring(0, 12);
    }

    private static boolean isPhone(String phone) {
        return phone != null && phone.matches("\\d{11}");
    }

    private static String get(Map<String, String> p, String key) {
        String v = p.get(key);
        return v == null ? "" : v;
    }

    private static JSONObject ok() throws JSONException {
        return new JSONObject().put("code", 1);
    }

    private static JSONObject error(int code, String message) throws JSONException {
        return new JSONObject().put("code", code).put("message", message);
    }

    private static JSONObject defaultConfig() {
        try {
            return new JSONObject()
                    .put("code", 1)
                    .put("data", new JSONArray().put(new JSONObject().put("key", "sdk").put("value", "1")))
                    .put("sdkcode", 1)
                    .put("bankcode", -1)
                    .put("servicecontact", "kefu@sdkhost.example");
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    // ------------------------------------------------------------------ analytics

    private void handleThinking(HttpExchange exchange, byte[] body) throws IOException {
        List<JSONObject> received = new ArrayList<>();
        try {
            addAll(received, new JSONObject(new String(body, StandardCharsets.UTF_8)).getJSONArray("data"));
        } catch (Exception e) {
            send(exchange, 400, "application/json; charset=utf-8", "{\"code\":400}");
            return;
        }
        synchronized (lock) {
            thinking.addAll(received);
        }
        send(exchange, 200, "application/json; charset=utf-8", "{\"code\":200}");
    }

    private void handleSensors(HttpExchange exchange, byte[] body) throws IOException {
        List<JSONObject> received = new ArrayList<>();
        try {
            Map<String, String> form = new LinkedHashMap<>();
            parseForm(exchange.getRequestURI().getRawQuery(), form);
            parseForm(new String(body, StandardCharsets.US_ASCII), form);
            // The Sensors SDK sends its records as a gzipped JSON array.
            byte[] raw = gunzip(Base64.getMimeDecoder().decode(get(form, "data_list")));
            addAll(received, new JSONArray(new String(raw, StandardCharsets.UTF_8)));
        } catch (Exception e) {
            send(exchange, 400, "application/json; charset=utf-8", "{\"code\":400}");
            return;
        }
        synchronized (lock) {
            sensors.addAll(received);
        }
        send(exchange, 200, "application/json; charset=utf-8", "{\"code\":200}");
    }

    private static void addAll(List<JSONObject> out, JSONArray array) throws JSONException {
        for (int i = 0; i < array.length(); i++) {
            out.add(array.getJSONObject(i));
        }
    }

    // ------------------------------------------------------------------ HTTP plumbing

    private static void parseForm(String encoded, Map<String, String> out) {
        if (encoded == null || encoded.isEmpty()) {
            return;
        }
        for (String pair : encoded.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String key = eq >= 0 ? pair.substring(0, eq) : pair;
            String value = eq >= 0 ? pair.substring(eq + 1) : "";
            out.put(decode(key), decode(value));
        }
    }

    private static String decode(String s) {
        try {
            return URLDecoder.decode(s, "UTF-8");
        } catch (Exception e) {
            return s;
        }
    }

    private static byte[] gunzip(byte[] data) throws IOException {
        try (InputStream in = new GZIPInputStream(new ByteArrayInputStream(data))) {
            return readAll(in);
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int read;
        while ((read = in.read(buffer)) != -1) {
            out.write(buffer, 0, read);
        }
        return out.toByteArray();
    }

    private static void send(HttpExchange exchange, int status, String contentType, String text) throws IOException {
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", contentType);
        exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        if (bytes.length > 0) {
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        }
    }
}
