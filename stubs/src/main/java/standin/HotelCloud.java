/*
 * Stand-in for the hotel cloud of the app (HttpUtil.url: iot.vendor-two.example, dev.vendor-one.example),
 * the API that InterfaceBiz calls: login with the users of stubs/data/hotel.json and the bearer token it
 * issues, the hotel, its rooms with their mesh keys, terminal configurations and SN bindings (from that
 * file), the devices the installer uploads per room and the hotel's mesh info (upload, then download
 * from the URL it answers). What clients change is kept in memory.
 */
package standin;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import org.apache.commons.fileupload.FileItem;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class HotelCloud {
    private static final String DOWNLOAD_PATH = "/download/meshInfo/";

    private final JsonObject data;
    private final Map<String, String> tokens = new HashMap<>();
    private final Map<Integer, Map<String, Map<String, String>>> devices = new HashMap<>();
    private int meshInfoId;
    private byte[] meshInfo;

    private HotelCloud(JsonObject data) {
        this.data = data;
    }

    public static HotelCloud register(HttpServer http) {
        HotelCloud cloud = new HotelCloud(load(new File(dataDir(), "hotel.json")));
        http.createContext("/api/v2/login", cloud::login);
        http.createContext("/api/v3/", cloud::api);
        http.createContext(DOWNLOAD_PATH, cloud::download);
        return cloud;
    }

    /** The devices the cloud keeps for a room (fields id, uuid, meshAddress, macAddress as sent). */
    public synchronized List<Map<String, String>> devices(int roomId) {
        List<Map<String, String>> list = new ArrayList<>();
        for (Map<String, String> device : devices.getOrDefault(roomId, new HashMap<>()).values()) {
            list.add(new LinkedHashMap<>(device));
        }
        return list;
    }

    /** The mesh-info file last uploaded for the hotel, null before the first upload. */
    public synchronized byte[] meshInfo() {
        return meshInfo;
    }

    /** A new access token for the user, accepted by every /api/v3 call until logout. */
    public synchronized String issueToken(String username) {
        String token = UUID.randomUUID().toString().replace("-", "");
        tokens.put(token, username);
        return token;
    }

    /** stubs/data, or the directory named by system property standin.data. */
    static File dataDir() {
        String dir = System.getProperty("standin.data");
        if (dir != null) {
            return new File(dir);
        }
        for (String candidate : new String[]{"stubs/data", "../stubs/data"}) {
            if (new File(candidate).isDirectory()) {
                return new File(candidate);
            }
        }
        return new File("stubs/data");
    }

    private static JsonObject load(File file) {
        try (Reader reader = Files.newBufferedReader(file.toPath(), StandardCharsets.UTF_8)) {
            return new Gson().fromJson(reader, JsonObject.class);
        } catch (IOException e) {
            throw new UncheckedIOException("hotel cloud data " + file.getAbsolutePath(), e);
        }
    }

    private synchronized void login(HttpExchange exchange) throws IOException {
        Map<String, String> form = form(exchange);
        String username = form.getOrDefault("username", "");
        String passwd = form.getOrDefault("passwd", "");
        JsonObject answer;
        if (username.isEmpty() || passwd.isEmpty()) {
            answer = fail("user name and password are required");
        } else if (!passwd.equals(passwordOf(username))) {
            answer = fail("wrong user name or password");
        } else {
            answer = ok();
            answer.addProperty("accessToken", issueToken(username));
        }
        reply(exchange, 200, answer);
    }

    private String passwordOf(String username) {
        for (JsonElement user : data.getAsJsonArray("users")) {
            if (username.equals(user.getAsJsonObject().get("username").getAsString())) {
                return user.getAsJsonObject().get("passwd").getAsString();
            }
        }
        return null;
    }

    private synchronized void api(HttpExchange exchange) throws IOException {
        String call = exchange.getRequestURI().getPath().substring("/api/v3/".length());
        String auth = exchange.getRequestHeaders().getFirst("Authorization");
        String token = auth != null && auth.startsWith("Bearer ") ? auth.substring(7).trim() : "";
        if (!tokens.containsKey(token)) {
            exchange.getRequestBody().readAllBytes();
            reply(exchange, 200, fail("invalid or missing access token"));
            return;
        }
        if ("uploadMeshInfo".equals(call)) {
            reply(exchange, 200, uploadMeshInfo(SupportServer.parts(exchange)));
            return;
        }
        Map<String, String> p = form(exchange);
        JsonObject answer;
        switch (call) {
            case "logout":
                tokens.remove(token);
                answer = ok();
                break;
            case "getHotelList":
                JsonArray hotels = new JsonArray();
                hotels.add(hotel());
                answer = ok(hotels);
                break;
            case "getHotelInfo":
                answer = isHotel(p.get("hotelId")) ? ok(hotel()) : fail("hotel not found");
                break;
            case "getRoomList":
                answer = isHotel(p.get("hotelId")) ? ok(roomList()) : fail("hotel not found");
                break;
            case "getRoomInfo":
                answer = roomInfo(room("id", p.get("roomId")));
                break;
            case "getRoomInfoBySn":
                JsonElement roomNo = data.getAsJsonObject("snRooms").get(p.getOrDefault("sn", ""));
                answer = roomNo == null ? fail("no room is bound to this sn")
                        : roomInfo(room("roomNo", roomNo.getAsString()));
                break;
            case "getTerminalConf":
                JsonObject room = room("id", p.get("roomId"));
                answer = room == null ? fail("room not found")
                        : ok(room.has("terminalConf") ? room.getAsJsonArray("terminalConf") : new JsonArray());
                break;
            case "getMeshDeviceList":
                answer = room("id", p.get("roomId")) == null ? fail("room not found")
                        : ok(new Gson().toJsonTree(devices(roomId(p))));
                break;
            case "meshDeviceAdd":
                answer = meshDeviceAdd(p);
                break;
            case "deleteMeshDevice":
                Map<String, Map<String, String>> kept = devices.get(roomId(p));
                String uuid = p.getOrDefault("uuid", "").toLowerCase();
                answer = kept != null && kept.remove(uuid) != null ? ok() : fail("device not found in this room");
                break;
            case "checkMeshActive":
                answer = meshAddressInUse(p.get("meshAddress")) ? fail("mesh address already in use") : ok();
                break;
            case "getDownloadMeshInfo":
                if (!isHotel(p.get("hotelId"))) {
                    answer = fail("hotel not found");
                } else if (meshInfo == null) {
                    answer = fail("the hotel has no mesh info");
                } else {
                    answer = ok();
                    answer.addProperty("downloadUrl", "http://" + host(exchange) + DOWNLOAD_PATH
                            + data.getAsJsonObject("hotel").get("hotelId").getAsInt() + "/" + meshInfoId);
                }
                break;
            default:
                reply(exchange, 404, fail("no such call: " + call));
                return;
        }
        reply(exchange, 200, answer);
    }

    private JsonObject hotel() {
        JsonObject hotel = data.getAsJsonObject("hotel").deepCopy();
        hotel.addProperty("meshInfoId", meshInfoId);
        return hotel;
    }

    private boolean isHotel(String hotelId) {
        return data.getAsJsonObject("hotel").get("hotelId").getAsString().equals(hotelId);
    }

    private JsonArray roomList() {
        JsonArray list = new JsonArray();
        for (JsonElement element : data.getAsJsonArray("rooms")) {
            JsonObject room = element.getAsJsonObject();
            JsonObject entry = new JsonObject();
            entry.add("floorNo", room.get("floorNo"));
            entry.add("id", room.get("id"));
            entry.add("roomNo", room.get("roomNo"));
            list.add(entry);
        }
        return list;
    }

    /** The room of the data file whose field (id or roomNo) has the value, or null. */
    private JsonObject room(String field, String value) {
        for (JsonElement element : data.getAsJsonArray("rooms")) {
            if (element.getAsJsonObject().get(field).getAsString().equals(value)) {
                return element.getAsJsonObject();
            }
        }
        return null;
    }

    private JsonObject roomInfo(JsonObject room) {
        if (room == null) {
            return fail("room not found");
        }
        JsonObject info = new JsonObject();
        for (String field : new String[]{"id", "roomNo", "floorNo", "netkey", "appkey"}) {
            info.add(field, room.get(field));
        }
        return ok(info);
    }

    private int roomId(Map<String, String> p) {
        JsonObject room = room("id", p.get("roomId"));
        return room == null ? -1 : room.get("id").getAsInt();
    }

    private JsonObject meshDeviceAdd(Map<String, String> p) {
        int roomId = roomId(p);
        String uuid = p.getOrDefault("uuid", "").toLowerCase();
        if (roomId < 0) {
            return fail("room not found");
        }
        if (uuid.isEmpty() || !p.containsKey("meshAddress")) {
            return fail("uuid and meshAddress are required");
        }
        Map<String, String> device = new LinkedHashMap<>();
        for (String field : new String[]{"id", "uuid", "meshAddress", "macAddress"}) {
            if (p.containsKey(field)) {
                device.put(field, p.get(field));
            }
        }
        devices.computeIfAbsent(roomId, k -> new LinkedHashMap<>()).put(uuid, device);
        return ok();
    }

    private boolean meshAddressInUse(String meshAddress) {
        for (Map<String, Map<String, String>> room : devices.values()) {
            for (Map<String, String> device : room.values()) {
                if (device.get("meshAddress").equals(meshAddress)) {
                    return true;
                }
            }
        }
        return false;
    }

    private JsonObject uploadMeshInfo(Map<String, FileItem> parts) {
        FileItem file = parts.get("meshInfo");
        FileItem hotelId = parts.get("hotelId");
        if (hotelId == null || !isHotel(hotelId.getString())) {
            return fail("hotel not found");
        }
        if (file == null || file.getSize() == 0) {
            return fail("no meshInfo file");
        }
        meshInfo = file.get();
        meshInfoId++;
        JsonObject answer = ok();
        answer.addProperty("meshInfoId", meshInfoId);
        return answer;
    }

    private synchronized void download(HttpExchange exchange) throws IOException {
        String wanted = data.getAsJsonObject("hotel").get("hotelId").getAsInt() + "/" + meshInfoId;
        if (meshInfo != null && exchange.getRequestURI().getPath().equals(DOWNLOAD_PATH + wanted)) {
            send(exchange, 200, "application/octet-stream", meshInfo);
        } else {
            send(exchange, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
        }
    }

    private static String host(HttpExchange exchange) {
        String host = exchange.getRequestHeaders().getFirst("Host");
        return host != null ? host : "127.0.0.1:" + exchange.getLocalAddress().getPort();
    }

    /** The form fields of the body (key=value&..., as HttpUtil writes them) and of the query. */
    private static Map<String, String> form(HttpExchange exchange) throws IOException {
        Map<String, String> fields = new HashMap<>();
        String query = exchange.getRequestURI().getRawQuery();
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        for (String source : new String[]{query, body}) {
            if (source == null || source.isEmpty()) {
                continue;
            }
            for (String pair : source.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    fields.put(decode(pair.substring(0, eq)), decode(pair.substring(eq + 1)));
                }
            }
        }
        return fields;
    }

    private static String decode(String s) {
        try {
            return URLDecoder.decode(s, "UTF-8");
        } catch (Exception e) {
            return s;
        }
    }

    private static JsonObject ok() {
        JsonObject answer = new JsonObject();
        answer.addProperty("result", true);
        answer.addProperty("msg", "success");
        return answer;
    }

    private static JsonObject ok(JsonElement data) {
        JsonObject answer = ok();
        answer.add("data", data);
        return answer;
    }

    private static JsonObject fail(String msg) {
        JsonObject answer = new JsonObject();
        answer.addProperty("result", false);
        answer.addProperty("msg", msg);
        return answer;
    }

    private static void reply(HttpExchange exchange, int status, JsonObject answer) throws IOException {
        send(exchange, status, "application/json;charset=utf-8", answer.toString().getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange exchange, int status, String contentType, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", contentType);
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
