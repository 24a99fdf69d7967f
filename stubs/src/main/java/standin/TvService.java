/*
 * Stand-in for the TV cloud service that the TV plugin (002_tv, com.solrozo.iHotel.tv.TvClient) talks to and that
 * cannot be had here: the signed endpoint lookup (POST /api/v2/getEndpoint on the lookup hosts) and the TCP command
 * channel of its access points (framed as Helper.read/write: start byte 31, 4-byte little-endian length, payload,
 * newline). It knows the apps (appId -> secret), the TV serial numbers and their access points from stubs/data/tv.json,
 * issues access and refresh tokens, records and prints what the TVs send, and pushes its operator's lines to the TVs.
 */
package standin;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.DataInputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.UUID;
import java.util.function.Function;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import static java.nio.charset.StandardCharsets.UTF_8;

public class TvService {
    public static final int DEFAULT_PORT = 60053;
    private static final byte START = 31;
    private static final byte END = 10;

    private final JsonObject data;
    private final int tvPort;
    private final ServerSocket channel;
    private final List<Socket> tvs = new CopyOnWriteArrayList<>();
    private final Set<String> refreshTokens = ConcurrentHashMap.newKeySet();
    private final List<String> received = new CopyOnWriteArrayList<>();
    /** Issues the access token for a TV serial; StandInServers hands it the hotel cloud's, so the box can use the cloud. */
    public Function<String, String> accessTokens = tid -> UUID.randomUUID().toString().replace("-", "");

    private TvService(int tvPort) throws IOException {
        try (Reader reader = Files.newBufferedReader(dataFile("tv.json").toPath(), UTF_8)) {
            data = JsonParser.parseReader(reader).getAsJsonObject();
        }
        this.tvPort = tvPort;
        channel = new ServerSocket();
        channel.setReuseAddress(true);
        channel.bind(new InetSocketAddress("127.0.0.1", tvPort), 50);
        Thread accept = new Thread(this::accept, "tv-service-channel");
        accept.setDaemon(true);
        accept.start();
    }

    /** Serves the endpoint lookup on http and opens the command channel on 127.0.0.1:tvPort. */
    public static TvService register(HttpServer http, int tvPort) throws IOException {
        TvService service = new TvService(tvPort);
        http.createContext("/api/v2/getEndpoint", service::getEndpoint);
        return service;
    }

    /** Every message the TVs sent, in order of arrival. */
    public List<String> received() {
        return new ArrayList<>(received);
    }

    /** Sends one line to every connected TV. */
    public void push(String line) {
        if (tvs.isEmpty()) {
            System.out.println("[tv service] no TV connected: " + line + " not sent");
        }
        for (Socket tv : tvs) {
            write(tv, line);
        }
    }

    /** Closes the sockets of the connected TVs (as the service does when it drops them). */
    public void dropConnections() {
        for (Socket tv : tvs) {
            close(tv);
        }
    }

    public void stop() {
        close(channel);
        dropConnections();
    }

    private void getEndpoint(HttpExchange exchange) throws IOException {
        Map<String, String> form = new TreeMap<>();
        for (String pair : new String(exchange.getRequestBody().readAllBytes(), UTF_8).split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                form.put(URLDecoder.decode(pair.substring(0, eq), UTF_8), URLDecoder.decode(pair.substring(eq + 1), UTF_8));
            }
        }
        String sign = form.remove("sign");
        JsonElement secret = data.getAsJsonObject("apps").get(String.valueOf(form.get("appId")));
        String endpoint = endpointOf(form.get("sn"));
        JsonObject answer = new JsonObject();
        answer.addProperty("result", false);
        if (secret == null) {
            answer.addProperty("msg", "unknown appId " + form.get("appId"));
        } else if (!sign(form, secret.getAsString()).equals(sign)) {
            answer.addProperty("msg", "sign error");
        } else if (endpoint == null) {
            answer.addProperty("msg", "no access point assigned to sn " + form.get("sn"));
        } else {
            answer.addProperty("result", true);
            answer.addProperty("endpoint", endpoint);
            answer.addProperty("port", tvPort);
        }
        System.out.println("[tv service] getEndpoint " + form + " -> " + answer);
        byte[] body = answer.toString().getBytes(UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json;charset=utf-8");
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    /** MD5 (upper case) of the fields sorted by name as key=value joined by &, then &clientSecret=secret. */
    private static String sign(Map<String, String> sortedForm, String secret) {
        StringBuilder text = new StringBuilder();
        for (Map.Entry<String, String> field : sortedForm.entrySet()) {
            text.append(field.getKey()).append('=').append(field.getValue()).append('&');
        }
        text.append("clientSecret=").append(secret);
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(text.toString().getBytes(UTF_8))) {
                hex.append(String.format("%02X", b & 0xff));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private String endpointOf(String sn) {
        for (JsonElement tv : data.getAsJsonArray("tvs")) {
            if (tv.getAsJsonObject().get("sn").getAsString().equals(sn)) {
                return tv.getAsJsonObject().get("endpoint").getAsString();
            }
        }
        return null;
    }

    private void accept() {
        while (!channel.isClosed()) {
            try {
                Socket tv = channel.accept();
                tvs.add(tv);
                Thread serve = new Thread(() -> serve(tv), "tv-service-" + tv.getPort());
                serve.setDaemon(true);
                serve.start();
            } catch (IOException e) {
                // channel closed by stop()
            }
        }
    }

    private void serve(Socket tv) {
        System.out.println("[tv service] TV connected from " + tv.getRemoteSocketAddress());
        try {
            DataInputStream in = new DataInputStream(tv.getInputStream());
            String line;
            while ((line = read(in)) != null) {
                received.add(line);
                System.out.println("[tv service] TV -> " + line);
                JsonObject msg = parse(line);
                if (msg != null && msg.has("act") && "getAuth".equals(msg.get("act").getAsString())) {
                    answerAuth(tv, msg);
                }
            }
        } catch (IOException e) {
            // socket closed
        } finally {
            tvs.remove(tv);
            close(tv);
            System.out.println("[tv service] TV " + tv.getRemoteSocketAddress() + " disconnected");
        }
    }

    /** A sendAuth with a new token pair; a getAuth that carries data must carry a refresh token issued here. */
    private void answerAuth(Socket tv, JsonObject getAuth) {
        JsonElement refresh = getAuth.get("data");
        if (refresh != null && !refreshTokens.remove(refresh.getAsString())) {
            System.out.println("[tv service] refresh token not issued here: no sendAuth");
            return;
        }
        JsonElement tid = getAuth.get("tid");
        String accessToken = accessTokens.apply(tid == null ? "" : tid.getAsString());
        String refreshToken = UUID.randomUUID().toString().replace("-", "");
        refreshTokens.add(refreshToken);
        JsonObject auth = new JsonObject();
        auth.addProperty("act", "sendAuth");
        auth.addProperty("data", accessToken + "," + refreshToken + "," + data.get("expiresIn").getAsInt());
        write(tv, auth.toString());
    }

    private static JsonObject parse(String line) {
        try {
            JsonElement json = JsonParser.parseString(line);
            return json.isJsonObject() ? json.getAsJsonObject() : null;
        } catch (RuntimeException e) {
            return null;
        }
    }

    /** One frame: skips to the start byte, reads the length (little endian) and the payload, drops the newline. */
    private static String read(DataInputStream in) throws IOException {
        int b;
        while ((b = in.read()) != START) {
            if (b < 0) {
                return null;
            }
        }
        byte[] head = new byte[4];
        in.readFully(head);
        byte[] payload = new byte[ByteBuffer.wrap(head).order(ByteOrder.LITTLE_ENDIAN).getInt()];
        in.readFully(payload);
        int n = payload.length > 0 && payload[payload.length - 1] == END ? payload.length - 1 : payload.length;
        return new String(payload, 0, n, UTF_8);
    }

    private static void write(Socket tv, String line) {
        byte[] payload = (line + "\n").getBytes(UTF_8);
        ByteBuffer frame = ByteBuffer.allocate(5 + payload.length).order(ByteOrder.LITTLE_ENDIAN);
        frame.put(START).putInt(payload.length).put(payload);
        try {
            synchronized (tv) {
                tv.getOutputStream().write(frame.array());
                tv.getOutputStream().flush();
            }
            System.out.println("[tv service] -> TV " + line);
        } catch (IOException e) {
            System.out.println("[tv service] could not send " + line + ": " + e.getMessage());
        }
    }

    private static File dataFile(String name) {
        String dir = System.getProperty("standin.data");
        if (dir == null) {
            dir = new File("stubs/data").isDirectory() ? "stubs/data" : "../stubs/data";
        }
        return new File(dir, name);
    }

    private static void close(java.io.Closeable closeable) {
        try {
            closeable.close();
        } catch (IOException e) {
            // already closed
        }
    }
}
