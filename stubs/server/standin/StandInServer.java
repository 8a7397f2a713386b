package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.time.LocalDate;
import java.time.Period;
import java.time.format.DateTimeFormatter;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.LinkedBlockingQueue;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Stand-in for the game's https servers, which can't be had here: identity.example (account login,
 * identity checks and play and purchase limits), api.example (account registration),
 * api.gamestudio.example (the rewarded-video ad config) and the report links that the engine
 * posts to. One HttpsServer on 127.0.0.1:443 answers them all, with the key that the build makes
 * (the JVM's trust store); the JVM's hosts file (stubs/server/hosts) points the names here.
 * It keeps what it was sent in memory and answers from that.
 */
public class StandInServer {
    private static final String PASSWORD = "changeit";
    private final HttpsServer server;
    /** Password of each registered account. */
    private final Map<String, String> accounts = new ConcurrentHashMap<>();
    /** Identity of each checked uid. */
    private final Map<String, Identity> identities = new ConcurrentHashMap<>();
    /** Ad config of each country: support, limit and cd. */
    private final Map<String, Object[]> adConfigs = new ConcurrentHashMap<>();
    /** Path and body of each POST, in the order they came. */
    public final BlockingQueue<String> posts = new LinkedBlockingQueue<>();

    private static final class Identity {
        int identityInfo;
        int playLimit = 90;
        int purchaseLimit;
        int purchaseLimitMonth;
        int timeStatus;
    }

    public StandInServer() throws Exception {
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (FileInputStream in = new FileInputStream(System.getProperty("javax.net.ssl.trustStore"))) {
            keyStore.load(in, PASSWORD.toCharArray());
        }
        KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keyManagers.init(keyStore, PASSWORD.toCharArray());
        SSLContext tls = SSLContext.getInstance("TLS");
        tls.init(keyManagers.getKeyManagers(), null, null);
        server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(tls));
        server.createContext("/", this::handle);
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    /** Sets the ad config that api.gamestudio.example answers for a country. */
    public void setAdConfig(String country, String support, int limit, int cd) {
        adConfigs.put(country, new Object[] {support, limit, cd});
    }

    private void handle(HttpExchange exchange) throws IOException {
        Map<String, String> query = new HashMap<>();
        String rawQuery = exchange.getRequestURI().getRawQuery();
        for (String pair : rawQuery == null ? new String[0] : rawQuery.split("&")) {
            String[] keyValue = pair.split("=", 2);
            query.put(keyValue[0], URLDecoder.decode(keyValue.length > 1 ? keyValue[1] : "", StandardCharsets.UTF_8));
        }
        String path = exchange.getRequestURI().getPath();
        Identity identity = identities.get(String.valueOf(query.get("uid")));
        int code = 200;
        String answer;
        if (exchange.getRequestMethod().equals("POST")) {
            posts.add(path + " " + new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            answer = status(0);
        } else if (path.equals("/isbnew7/register/")) {
            answer = status(accounts.putIfAbsent(query.get("account"), query.get("pass")) == null ? 1 : 2);
        } else if (path.equals("/isbnew7/userlogin/")) {
            String password = accounts.get(query.get("account"));
            answer = status(password == null ? 1 : password.equals(query.get("pass")) ? 0 : 2);
        } else if (path.equals("/isbnew7/checkid/")) {
            answer = checkId(query.get("uid"), query.get("name"), query.get("id"));
        } else if (path.equals("/isbnew7/identityinfo/")) {
            answer = identity == null ? status(1) : String.format(
                    "{\"status\":0,\"identity_info\":%d,\"play_limit\":%d,\"purchase_limit\":%d,\"purchase_limit_month\":%d,\"time_status\":%d}",
                    identity.identityInfo, identity.playLimit, identity.purchaseLimit, identity.purchaseLimitMonth, identity.timeStatus);
        } else if (path.equals("/isbnew7/playlimit/")) {
            if (identity != null) {
                identity.playLimit = Integer.parseInt(query.get("playlimit"));
                identity.timeStatus = 1;
            }
            answer = status(identity == null ? 2 : 1);
        } else if (path.equals("/isbnew7/purchaselimit/")) {
            if (identity != null) {
                identity.purchaseLimitMonth = Integer.parseInt(query.get("purchaselimitmonth"));
            }
            answer = status(identity == null ? 1 : 0);
        } else if (path.equals("/ad_video_support/google/") && adConfigs.containsKey(String.valueOf(query.get("country")))) {
            Object[] config = adConfigs.get(query.get("country"));
            answer = String.format("{\"support\":\"%s\",\"limit\":%d,\"cd\":%d}", config);
        } else {
            code = 404;
            answer = "not found";
        }
        byte[] body = answer.getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(code, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private static String status(int status) {
        return "{\"status\":" + status + "}";
    }

    /** The check character (ISO 7064 MOD 11-2) of an id number's first 17 digits. */
    public static char checkCharacter(String number) {
        int sum = 0;
        for (int i = 0; i < 17; i++) {
            sum += (number.charAt(i) - '0') * ((1 << (17 - i)) % 11);
        }
        return "10X98765432".charAt(sum % 11);
    }

    /**
     * Checks an 18-character resident id number: 17 digits, a check character (ISO 7064 MOD 11-2),
     * a real birth date at characters 7 to 14. A good one is stored for the uid, with the age
     * group and the limits that go with it.
     */
    private String checkId(String uid, String name, String number) {
        String error = null;
        LocalDate birth = null;
        if (name == null || name.trim().isEmpty()) {
            error = "Name is empty";
        } else if (number == null || !number.matches("\\d{17}[\\dX]")) {
            error = "ID number must be 17 digits and a check digit";
        } else {
            try {
                birth = LocalDate.parse(number.substring(6, 14), DateTimeFormatter.BASIC_ISO_DATE);
            } catch (RuntimeException e) {
                error = "ID number has no valid birth date";
            }
            if (checkCharacter(number) != number.charAt(17)) {
                error = "ID number check digit is wrong";
            } else if (birth != null && birth.isAfter(LocalDate.now())) {
                error = "ID number has no valid birth date";
            }
        }
        if (error != null) {
            return "{\"status\":1,\"errorMsg\":\"" + error + "\"}";
        }
        int age = Period.between(birth, LocalDate.now()).getYears();
        Identity identity = new Identity();
        // 1 adult; minors 2 (under 8, no purchases), 3 (8 to 15), 4 (16 and 17).
        identity.identityInfo = age >= 18 ? 1 : age < 8 ? 2 : age < 16 ? 3 : 4;
        identity.purchaseLimit = new int[] {0, 0, 0, 50, 100}[identity.identityInfo];
        identity.purchaseLimitMonth = 4 * identity.purchaseLimit;
        identities.put(uid, identity);
        return "{\"status\":0,\"identity_info\":" + identity.identityInfo + "}";
    }
}
