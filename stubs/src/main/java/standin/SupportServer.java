/*
 * Stand-in for the support server (www.acme-cloud.example, InterfaceBiz.getLatestMeshAppVersion) and the
 * log server (dev.lodging-api.example, HttpPostWithFile.uploadLogs). The support server answers the CRC and
 * download URL of the TV plugin jar it holds and serves that jar: the file named by system property
 * standin.plugin (the Dev twin: standin.plugin.dev, else the same), else 002_tv/target/iHotelHubTv.jar
 * (or ../002_tv/target/...), read again on every request so that a newer jar put there is what it offers. The log server keeps the
 * last log archive posted to it.
 */
package standin;

import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import org.apache.commons.fileupload.FileItem;
import org.apache.commons.fileupload.FileUpload;
import org.apache.commons.fileupload.FileUploadException;
import org.apache.commons.fileupload.RequestContext;
import org.apache.commons.fileupload.disk.DiskFileItemFactory;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;
import java.util.zip.CRC32;

public class SupportServer {
    private static final String JAR_NAME = "iHotelHubTv.jar";

    private File plugin;
    private byte[] lastLog;

    public static SupportServer register(HttpServer http) {
        SupportServer server = new SupportServer();
        http.createContext("/support/", server::support);
        http.createContext("/api/v2/uploadLogs", server::uploadLogs);
        return server;
    }

    /** Makes the server hold this plugin jar (both variants) instead of the one the properties name. */
    public synchronized void setPlugin(File jar) {
        plugin = jar;
    }

    /** The content of the last log archive uploaded, null before any. */
    public synchronized byte[] lastLog() {
        return lastLog;
    }

    private synchronized File plugin(boolean dev) {
        if (plugin != null) {
            return plugin;
        }
        String path = dev && System.getProperty("standin.plugin.dev") != null
                ? System.getProperty("standin.plugin.dev") : System.getProperty("standin.plugin");
        if (path != null) {
            return new File(path);
        }
        File jar = new File("002_tv/target/" + JAR_NAME);
        return jar.isFile() ? jar : new File("../002_tv/target/" + JAR_NAME);
    }

    private void support(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        boolean dev = path.equals("/support/getLatestMeshAppVersionDev") || path.startsWith("/support/download/dev/");
        File jar = plugin(dev);
        byte[] content = jar.isFile() ? Files.readAllBytes(jar.toPath()) : null;
        if (path.equals("/support/getLatestMeshAppVersion") || path.equals("/support/getLatestMeshAppVersionDev")) {
            JsonObject answer = new JsonObject();
            answer.addProperty("status", content != null);
            if (content != null) {
                CRC32 crc = new CRC32();
                crc.update(content);
                String host = exchange.getRequestHeaders().getFirst("Host");
                answer.addProperty("crccode", String.valueOf(crc.getValue()));
                answer.addProperty("download_url", "http://" + (host != null ? host : "127.0.0.1:"
                        + exchange.getLocalAddress().getPort()) + "/support/download/" + (dev ? "dev/" : "") + JAR_NAME);
            } else {
                answer.addProperty("msg", "no plugin jar");
            }
            send(exchange, 200, "application/json;charset=utf-8", answer.toString().getBytes(StandardCharsets.UTF_8));
        } else if (content != null && path.equals("/support/download/" + (dev ? "dev/" : "") + JAR_NAME)) {
            send(exchange, 200, "application/java-archive", content);
        } else {
            send(exchange, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
        }
    }

    private void uploadLogs(HttpExchange exchange) throws IOException {
        FileItem file = parts(exchange).get("file");
        JsonObject answer = new JsonObject();
        if (file == null || file.getSize() == 0) {
            answer.addProperty("result", false);
            answer.addProperty("msg", "no log file received");
        } else {
            synchronized (this) {
                lastLog = file.get();
            }
            answer.addProperty("result", true);
            answer.addProperty("msg", "log received: " + file.getName() + ", " + file.getSize() + " bytes");
        }
        send(exchange, 200, "application/json;charset=utf-8", answer.toString().getBytes(StandardCharsets.UTF_8));
    }

    /** The parts of the multipart/form-data request body by field name; empty when it is no multipart body. */
    static Map<String, FileItem> parts(HttpExchange exchange) {
        RequestContext body = new RequestContext() {
            public String getCharacterEncoding() {
                return null;
            }

            public String getContentType() {
                return exchange.getRequestHeaders().getFirst("Content-Type");
            }

            public int getContentLength() {
                return -1;
            }

            public InputStream getInputStream() {
                return exchange.getRequestBody();
            }
        };
        Map<String, FileItem> parts = new HashMap<>();
        try {
            new FileUpload(new DiskFileItemFactory()).parseParameterMap(body)
                    .forEach((name, items) -> parts.put(name, items.get(0)));
        } catch (FileUploadException e) {
            // no multipart body: no parts
        }
        return parts;
    }

    private static void send(HttpExchange exchange, int status, String contentType, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", contentType);
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
