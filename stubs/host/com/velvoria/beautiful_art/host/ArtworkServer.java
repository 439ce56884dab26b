package com.velvoria.beautiful_art.host;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.function.ToDoubleFunction;

import javax.imageio.ImageIO;

/**
 * Stand-in for the artwork server, which cannot be had (../shared/SERVER.md). It listens on
 * 127.0.0.1 and the app reaches it through the JVM's HTTP proxy setting, whatever host its URLs
 * name. Every answer is computed from stubs/host/artworks.tsv and from the views and promotions it
 * has recorded since it started.
 */
public class ArtworkServer {
    private static final String DATA = "stubs/host/artworks.tsv";
    private static final Map<String, Integer> IMAGE_SIZES = Map.of("ldpi", 64, "mdpi", 256, "hdpi", 512);

    static class Artwork {
        String id;
        String artist;
        int color;
        int views;
        int promotions;
        int downloads;
        long lastViewed;
    }

    private final Map<String, Artwork> artworks = new LinkedHashMap<>();
    private final HttpServer server;
    private long clock;

    private ArtworkServer() throws IOException {
        for (String line : Files.readAllLines(Paths.get(DATA))) {
            if (line.startsWith("#")) {
                continue;
            }
            String[] f = line.split("\t");
            Artwork a = new Artwork();
            a.id = f[0];
            a.artist = f[1];
            a.color = Integer.parseInt(f[2].substring(1), 16);
            a.views = Integer.parseInt(f[3]);
            a.promotions = Integer.parseInt(f[4]);
            a.downloads = Integer.parseInt(f[5]);
            a.lastViewed = -artworks.size(); // seed rows count as viewed at start, in file order
            artworks.put(a.id, a);
        }
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this::handle);
        server.setExecutor(Executors.newCachedThreadPool());
    }

    /** Starts a server and points the JVM's HTTP at it. */
    public static ArtworkServer start() throws IOException {
        ArtworkServer s = new ArtworkServer();
        s.server.start();
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(s.server.getAddress().getPort()));
        return s;
    }

    public void stop() {
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        Map<String, String> query = new HashMap<>();
        String raw = exchange.getRequestURI().getRawQuery();
        for (String pair : raw == null ? new String[0] : raw.split("&")) {
            String[] kv = pair.split("=", 2);
            query.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8),
                    kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
        }
        String[] parts = path.split("/");
        byte[] body;
        synchronized (this) {
            if (path.equals("/api/data_artworks_stats.php")) {
                body = json(stats(query.get("CynoRen_feature"), number(query.get("CynoRen_nb"))));
            } else if (path.equals("/api/palette.php")) {
                body = json(palette(number(query.get("color_red")), number(query.get("color_green")),
                        number(query.get("color_blue")), number(query.get("CynoRen_nb"))));
            } else if (path.startsWith("/data/artworks/") && path.endsWith(".jpg")) {
                body = image(parts[3], parts.length == 6 ? parts[4] : null, parts[parts.length - 1]);
            } else if (path.equals("/stats/cynoren.php") || path.equals("/stats/artgallery.php")) {
                body = record(query.get("CynoRen_feature"), query.get("CynoRen_data_var"));
            } else {
                body = null;
            }
        }
        if (body == null) {
            exchange.sendResponseHeaders(404, -1);
        } else {
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        }
        exchange.close();
    }

    private static Integer number(String value) {
        try {
            return Integer.valueOf(value);
        } catch (NumberFormatException e) {
            return null;
        }
    }

    private List<String> stats(String feature, Integer nb) {
        if (nb == null || feature == null) {
            return error("missing feature or number");
        }
        ToDoubleFunction<Artwork> rank;
        switch (feature) {
            case "popular": rank = a -> a.views; break;
            case "promoted_by_user": rank = a -> a.promotions; break;
            case "downloads": rank = a -> a.downloads; break;
            case "realtime": rank = a -> a.lastViewed; break;
            case "frequency": rank = a -> a.views + a.promotions; break;
            default: return error("unknown feature " + feature);
        }
        List<String> items = new ArrayList<>();
        for (Artwork a : ranked(Comparator.comparingDouble(rank).reversed(), nb)) {
            if (feature.equals("frequency")) {
                items.add("{\"type\":\"#" + (items.size() + 1) + "\",\"title_var\":\"" + a.id
                        + "\",\"value\":" + (a.views + a.promotions) + "}");
            } else {
                int number = feature.equals("promoted_by_user") ? a.promotions
                        : feature.equals("downloads") ? a.downloads : a.views;
                items.add(item(a.id, number));
            }
        }
        return items;
    }

    private List<String> palette(Integer red, Integer green, Integer blue, Integer nb) {
        if (red == null || green == null || blue == null || nb == null) {
            return error("colour missing or not a number");
        }
        ToDoubleFunction<Artwork> distance = a -> Math.sqrt(Math.pow((a.color >> 16 & 0xFF) - red, 2)
                + Math.pow((a.color >> 8 & 0xFF) - green, 2) + Math.pow((a.color & 0xFF) - blue, 2));
        List<String> items = new ArrayList<>();
        for (Artwork a : ranked(Comparator.comparingDouble(distance), nb)) {
            items.add(item(a.id, (int) Math.round(distance.applyAsDouble(a))));
        }
        return items;
    }

    private List<Artwork> ranked(Comparator<Artwork> order, int nb) {
        List<Artwork> all = new ArrayList<>(artworks.values());
        all.sort(order);
        return all.subList(0, Math.min(Math.max(nb, 0), all.size()));
    }

    private static String item(String id, int number) {
        return "{\"title_var\":\"" + id + "\",\"stats_number\":" + number + "}";
    }

    private static List<String> error(String message) {
        return List.of("{\"error_message\":\"" + message + "\",\"error\":\"1\"}");
    }

    private static byte[] json(List<String> items) {
        return ("[" + String.join(",", items) + "]").getBytes(StandardCharsets.ISO_8859_1);
    }

    /** A JPEG of the artwork's colour; an mdpi or hdpi image counts as a download. */
    private byte[] image(String resolution, String artist, String file) throws IOException {
        Artwork a = artworks.get(file.substring(0, file.length() - 4));
        Integer size = IMAGE_SIZES.get(resolution);
        if (a == null || size == null || (artist == null) != resolution.equals("ldpi")
                || (artist != null && !artist.equals(a.artist))) {
            return null;
        }
        if (artist != null) {
            a.downloads++;
        }
        BufferedImage img = new BufferedImage(size, size, BufferedImage.TYPE_INT_RGB);
        java.awt.Graphics2D g = img.createGraphics();
        g.setColor(new Color(a.color));
        g.fillRect(0, 0, size, size);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "jpg", out);
        return out.toByteArray();
    }

    private byte[] record(String feature, String id) {
        Artwork a = artworks.get(id);
        if (a == null || !("view".equals(feature) || "promoted_by_user".equals(feature))) {
            return null;
        }
        if (feature.equals("view")) {
            a.views++;
            a.lastViewed = ++clock;
        } else {
            a.promotions++;
        }
        return "ok".getBytes(StandardCharsets.ISO_8859_1);
    }
}
