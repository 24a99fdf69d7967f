/*
 * Stand-in for the servers the project talks to and that cannot be had here: the hotel cloud,
 * the support server (plugin versions, log upload) and the TV cloud service. One HTTP server on
 * 127.0.0.1 (port 80 unless told otherwise) serves all their paths; the TV service also opens its
 * TCP command channel. Run as a program, every line typed on standard input is pushed to the
 * connected TV, as the operator of the real TV service would command it.
 */
package standin;

import com.sun.net.httpserver.HttpServer;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.InetSocketAddress;

public class StandInServers {
    public final HotelCloud hotelCloud;
    public final SupportServer supportServer;
    public final TvService tvService;

    private StandInServers(int httpPort, int tvPort) throws IOException {
        HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", httpPort), 50);
        hotelCloud = HotelCloud.register(http);
        supportServer = SupportServer.register(http);
        tvService = TvService.register(http, tvPort);
        tvService.accessTokens = hotelCloud::issueToken;
        http.start();
    }

    /** Starts every stand-in: HTTP on httpPort, the TV command channel on tvPort. */
    public static StandInServers start(int httpPort, int tvPort) throws IOException {
        return new StandInServers(httpPort, tvPort);
    }

    public static void main(String[] args) throws IOException {
        int httpPort = args.length > 0 ? Integer.parseInt(args[0]) : 80;
        int tvPort = args.length > 1 ? Integer.parseInt(args[1]) : TvService.DEFAULT_PORT;
        StandInServers servers = start(httpPort, tvPort);
        System.out.println("stand-in servers: http on 127.0.0.1:" + httpPort + ", TV channel on " + tvPort
                + "; lines typed here are pushed to the connected TV");
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, "UTF-8"));
        String line;
        while ((line = in.readLine()) != null) {
            if (!line.trim().isEmpty()) {
                servers.tvService.push(line.trim());
            }
        }
    }
}
