// Stand-in for the AMap reverse-geocoding web service (v3/geocode/regeo), for the start and the
// tests: an HTTP server on 127.0.0.1 that names, for each "lng,lat" location, the nearest place in
// stubs/data/places.tsv (name<TAB>lng<TAB>lat). A request without a key gets the service's error.
package stubs.regeo;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class RegeoServer {

    private final HttpServer server;
    private final List<String[]> places = new ArrayList<>();

    private RegeoServer() throws IOException {
        for (String line : Files.readAllLines(Paths.get("stubs/data/places.tsv"), StandardCharsets.UTF_8)) {
            if (!line.trim().isEmpty()) places.add(line.split("\t"));
        }
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/v3/geocode/regeo", this::handle);
        server.start();
    }

    /** Starts a server on an ephemeral port of 127.0.0.1. */
    public static RegeoServer start() throws IOException {
        return new RegeoServer();
    }

    /** The address to put in MainApplication.regeoUrl. */
    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/v3/geocode/regeo";
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange ex) throws IOException {
        Map<String, String> params = new HashMap<>();
        String body = new String(readAll(ex), StandardCharsets.UTF_8);
        for (String part : (ex.getRequestURI().getRawQuery() + "&" + body).split("&")) {
            int eq = part.indexOf('=');
            if (eq > 0) params.put(URLDecoder.decode(part.substring(0, eq), "UTF-8"),
                    URLDecoder.decode(part.substring(eq + 1), "UTF-8"));
        }
        Map<String, Object> reply = new LinkedHashMap<>();
        String key = params.get("key");
        // Any non-empty key is accepted here, whereas the AMap service checks the key and answers
        // INVALID_USER_KEY for one it does not know.
        if (key == null || key.isEmpty()) {
            reply.put("status", "0");
            reply.put("info", "INVALID_USER_KEY");
            reply.put("infocode", "10001");
        } else {
            // Always answers a regeocodes list, whereas AMap gives a single regeocode object
            // unless the request sets batch=true.
            List<Map<String, String>> regeocodes = new ArrayList<>();
            for (String loc : params.getOrDefault("location", "").split("\\|")) {
                String[] ll = loc.split(",");
                Map<String, String> one = new HashMap<>();
                // The address is only the name of the nearest listed place, while AMap builds a
                // full address and adds fields such as addressComponent.
                one.put("formatted_address", nearest(Double.parseDouble(ll[0].trim()), Double.parseDouble(ll[1].trim())));
                regeocodes.add(one);
            }
            reply.put("status", "1");
            reply.put("info", "OK");
            reply.put("infocode", "10000");
            reply.put("regeocodes", regeocodes);
        }
        byte[] out = new Gson().toJson(reply).getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json;charset=UTF-8");
        ex.sendResponseHeaders(200, out.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(out);
        }
    }

    /** Name of the place closest to (lng, lat), by haversine distance. */
    private String nearest(double lng, double lat) {
        String best = null;
        double bestD = Double.MAX_VALUE;
        for (String[] p : places) {
            double la2 = Double.parseDouble(p[2]), lo2 = Double.parseDouble(p[1]);
            double dLat = Math.toRadians(la2 - lat), dLng = Math.toRadians(lo2 - lng);
            double a = Math.pow(Math.sin(dLat / 2), 2)
                    + Math.cos(Math.toRadians(lat)) * Math.cos(Math.toRadians(la2)) * Math.pow(Math.sin(dLng / 2), 2);
            double d = 2 * Math.asin(Math.sqrt(a));
            if (d < bestD) {
                bestD = d;
                best = p[0];
            }
        }
        return best;
    }

    private static byte[] readAll(HttpExchange ex) throws IOException {
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        byte[] b = new byte[4096];
        for (int n; (n = ex.getRequestBody().read(b)) > 0; ) buf.write(b, 0, n);
        return buf.toByteArray();
    }
}
