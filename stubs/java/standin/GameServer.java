// Stand-in for the game's servers, the game server and the CDN (cdn.example), in one small HTTP
// server on a free loopback port. start() points the JVM's HTTP proxy (http.proxyHost and
// http.proxyPort) at it, so the host names the code and res/raw/snssystemconfig use reach it
// unchanged. It serves what the code asks for:
//   <game server>/Pitch-admin/session/init             the session answer put in with putSession
//   <game server>/Pitch-admin/upload/loadConfigFiles   the config files put in with putConfigFile
//   http://cdn.example/files/<key>                     those files
//   http://cdn.example/zip/<name>                      remote files put in with putRemoteFile
//   http://cdn.example/zipnotice/<name>                notice images put in with putNoticeImage
//   <game server>/Pitch-admin/googlePay/pay            "fail" unless a test's own call verifies
//   <game server>/Pitch-admin/gift/getGift             the gift codes put in with addGiftCode
//   <game server>/Pitch-admin/account/bind             binds an email: a new one makes an account,
//                                                      a known one with its password answers it
//   <game server>/Pitch-admin/account/upload           keeps a save text under its account's token
//   <game server>/Pitch-admin/account/download         answers that text
//   <game server>/Pitch-admin/feedback/send            keeps and numbers the feedback sent
//   <game server>/Pitch-admin/feedback/query           the replies put in with addFeedbackReply
// A test can make it fail (setDown) or not answer at all (setHanging).
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

public class GameServer {
    private final HttpServer server;
    private final Map<String, byte[]> configFiles = Collections.synchronizedMap(new LinkedHashMap<String, byte[]>());
    private final Map<String, byte[]> remoteFiles = Collections.synchronizedMap(new LinkedHashMap<String, byte[]>());
    private final Map<String, byte[]> noticeImages = Collections.synchronizedMap(new LinkedHashMap<String, byte[]>());
    private volatile JSONObject session = null;
    private final Map<String, JSONObject> giftCodes = Collections.synchronizedMap(new LinkedHashMap<String, JSONObject>());
    private final List<String> requests = Collections.synchronizedList(new ArrayList<String>());
    private final List<Map<String, String>> payments = Collections.synchronizedList(new ArrayList<Map<String, String>>());
    private final Map<String, Account> accounts = new LinkedHashMap<String, Account>();
    private volatile int deviceLimit = Integer.MAX_VALUE;
    private final List<Map<String, String>> feedback = Collections.synchronizedList(new ArrayList<Map<String, String>>());
    private final Map<String, JSONArray> feedbackReplies = Collections.synchronizedMap(new LinkedHashMap<String, JSONArray>());
    private volatile boolean verifyPayments = false;
    private volatile boolean down = false;
    private volatile boolean hanging = false;

    private GameServer() throws Exception {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) {
                try {
                    serve(exchange);
                } catch (Exception e) {
                    try {
                        reply(exchange, 500, e.toString().getBytes("UTF-8"));
                    } catch (Exception ignored) {
                    }
                }
            }
        });
        server.start();
    }

    /** Starts a server and points the JVM's HTTP proxy at it. */
    public static GameServer start() throws Exception {
        GameServer s = new GameServer();
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(s.getPort()));
        System.setProperty("http.nonProxyHosts", "");
        return s;
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public void stop() {
        hanging = false;
        server.stop(0);
    }

    /** A config file that loadConfigFiles lists and the CDN serves under /files/<key>. */
    public void putConfigFile(String fileKey, String content) throws Exception {
        configFiles.put(fileKey, content.getBytes("UTF-8"));
    }

    /** A remote (machine) file the CDN serves under /zip/<name>. */
    public void putRemoteFile(String name, byte[] content) {
        remoteFiles.put(name, content);
    }

    /** The answer to session/init; without one it answers 404. */
    public void putSession(JSONObject answer) {
        session = answer;
    }

    /** A notice image the CDN serves under /zipnotice/<name>. */
    public void putNoticeImage(String name, byte[] content) {
        noticeImages.put(name, content);
    }

    public void addGiftCode(String code, JSONObject prize) {
        giftCodes.put(code, prize);
    }

    /** A test's own call: how many devices (user ids) one account may be bound from. */
    public void setDeviceLimit(int limit) {
        deviceLimit = limit;
    }

    /** The save text last uploaded to the account of this email, or null. */
    public synchronized String getAccountData(String email) {
        Account account = accounts.get(email);
        return account != null ? account.data : null;
    }

    /** The form fields of each feedback sent; feedback n is the n-th. */
    public List<Map<String, String>> getFeedback() {
        return new ArrayList<Map<String, String>>(feedback);
    }

    public void addFeedbackReply(String id, String reply) {
        synchronized (feedbackReplies) {
            if (!feedbackReplies.containsKey(id)) {
                feedbackReplies.put(id, new JSONArray());
            }
            feedbackReplies.get(id).put(reply);
        }
    }

    /** A test's own call: googlePay/pay answers "success". */
    public void setVerifyPayments(boolean verify) {
        verifyPayments = verify;
    }

    /** Requests then get no answer until this is turned off or the server stops. */
    public void setHanging(boolean isHanging) {
        hanging = isHanging;
    }

    /** Every request then fails with 503. */
    public void setDown(boolean isDown) {
        down = isDown;
    }

    /** "METHOD path?query" of each request, in order. */
    public List<String> getRequests() {
        return new ArrayList<String>(requests);
    }

    /** The form fields of each googlePay/pay request. */
    public List<Map<String, String>> getPayments() {
        return new ArrayList<Map<String, String>>(payments);
    }

    private void serve(HttpExchange exchange) throws Exception {
        String path = exchange.getRequestURI().getPath();
        String query = exchange.getRequestURI().getRawQuery();
        requests.add(exchange.getRequestMethod() + " " + path + (query != null ? "?" + query : ""));
        while (hanging) {
            Thread.sleep(20);
        }
        if (down) {
            reply(exchange, 503, "down".getBytes("UTF-8"));
            return;
        }
        if (path.endsWith("/Pitch-admin/session/init") && session != null) {
            json(exchange, session);
        } else if (path.endsWith("/Pitch-admin/upload/loadConfigFiles")) {
            JSONArray result = new JSONArray();
            synchronized (configFiles) {
                for (String key : configFiles.keySet()) {
                    result.put(new JSONObject().put("file_key", key).put("path", "/files/" + key));
                }
            }
            json(exchange, new JSONObject().put("result", result));
        } else if (path.startsWith("/files/") && configFiles.containsKey(path.substring(7))) {
            reply(exchange, 200, configFiles.get(path.substring(7)));
        } else if (path.startsWith("/zip/") && remoteFiles.containsKey(path.substring(5))) {
            reply(exchange, 200, remoteFiles.get(path.substring(5)));
        } else if (path.startsWith("/zipnotice/") && noticeImages.containsKey(path.substring(11))) {
            reply(exchange, 200, noticeImages.get(path.substring(11)));
        } else if (path.endsWith("/Pitch-admin/googlePay/pay")) {
            payments.add(form(readBody(exchange)));
            json(exchange, new JSONObject().put("status", verifyPayments ? "success" : "fail"));
        } else if (path.endsWith("/Pitch-admin/gift/getGift")) {
            JSONObject prize = giftCodes.remove(form(readBody(exchange)).get("code"));
            json(exchange, prize != null ? new JSONObject(prize.toString()).put("status", "success") : new JSONObject().put("status", "invalid"));
        } else if (path.endsWith("/Pitch-admin/account/bind")) {
            json(exchange, bind(form(readBody(exchange))));
        } else if (path.endsWith("/Pitch-admin/account/upload")) {
            Map<String, String> fields = form(readBody(exchange));
            Account account = accountOf(fields.get("token"), fields.get("secret"));
            if (account != null) {
                account.data = fields.get("data");
            }
            json(exchange, new JSONObject().put("status", account != null ? "success" : "invalid"));
        } else if (path.endsWith("/Pitch-admin/account/download")) {
            Map<String, String> fields = form(readBody(exchange));
            Account account = accountOf(fields.get("token"), fields.get("secret"));
            String data = account != null ? account.data : null;
            json(exchange, data != null ? new JSONObject().put("status", "success").put("data", data) : new JSONObject().put("status", "none"));
        } else if (path.endsWith("/Pitch-admin/feedback/send")) {
            Map<String, String> fields = form(readBody(exchange));
            int id;
            synchronized (feedback) {
                feedback.add(fields);
                id = feedback.size();
            }
            json(exchange, new JSONObject().put("status", "success").put("id", id));
        } else if (path.endsWith("/Pitch-admin/feedback/query")) {
            String id = form(query != null ? query : "").get("id");
            JSONObject answer;
            synchronized (feedbackReplies) {
                JSONArray replies = feedbackReplies.get(id);
                answer = new JSONObject().put("id", id).put("replies", new JSONArray(replies != null ? replies.toString() : "[]"));
            }
            json(exchange, answer);
        } else {
            reply(exchange, 404, "not found".getBytes("UTF-8"));
        }
    }

    private static class Account {
        String password;
        String token = UUID.randomUUID().toString();
        String secret = UUID.randomUUID().toString();
        String uid;
        Set<String> devices = new HashSet<String>();
        volatile String data;
    }

    private synchronized JSONObject bind(Map<String, String> fields) throws Exception {
        Account account = accounts.get(fields.get("email"));
        String status = "exists";
        if (account == null) {
            account = new Account();
            account.password = fields.get("password");
            account.uid = String.valueOf(accounts.size() + 1);
            accounts.put(fields.get("email"), account);
            status = "created";
        } else if (!account.password.equals(fields.get("password"))) {
            return new JSONObject().put("status", "wrongPassword");
        } else if (!account.devices.contains(fields.get("userID")) && account.devices.size() >= deviceLimit) {
            return new JSONObject().put("status", "deviceLimit");
        }
        account.devices.add(fields.get("userID"));
        return new JSONObject().put("status", status).put("token", account.token).put("secret", account.secret).put("uid", account.uid);
    }

    /** The account that token and secret name, or null. */
    private synchronized Account accountOf(String token, String secret) {
        for (Account account : accounts.values()) {
            if (account.token.equals(token) && account.secret.equals(secret)) {
                return account;
            }
        }
        return null;
    }

    private static String readBody(HttpExchange exchange) throws Exception {
        InputStream is = exchange.getRequestBody();
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        int n;
        while ((n = is.read(buf)) > 0) {
            bos.write(buf, 0, n);
        }
        return bos.toString("UTF-8");
    }

    private static Map<String, String> form(String body) throws Exception {
        Map<String, String> fields = new LinkedHashMap<String, String>();
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                fields.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        return fields;
    }

    private static void json(HttpExchange exchange, JSONObject body) throws Exception {
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        reply(exchange, 200, body.toString().getBytes("UTF-8"));
    }

    private static void reply(HttpExchange exchange, int code, byte[] body) throws Exception {
        exchange.sendResponseHeaders(code, body.length);
        OutputStream os = exchange.getResponseBody();
        os.write(body);
        os.close();
    }
}
