// Stand-in for the ArtBot filter service, which the online filters talk to: a small HTTP server on this machine only.
package artbot;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

/**
 * Stands in for the ArtBot filter service, on this machine only (127.0.0.1):
 * GET /cdn2/selfix_filters_with_without_cartoons.json answers catalogue.json beside this file, with
 * {base} replaced by this server's address; GET /thumbs/NAME.png answers the thumbnails beside it;
 * POST /upload (multipart, part "file") keeps the picture and answers {"id":"N"}; POST /transform
 * ({"id":"N","filter":"T"}) answers the kept picture as a PNG, changed by transform T. An unknown id
 * answers {"status":"error","msg":"illegal id"}, an unknown transform
 * {"status":"error","msg":"transform failed"}.
 *
 * From the project root: java stubs/artbot/ArtBotStandIn.java [port, 8080] [data folder, stubs/artbot]
 */
public class ArtBotStandIn {

    public static final String CATALOGUE_PATH = "/cdn2/selfix_filters_with_without_cartoons.json";

    private final HttpServer server;
    private final File dir;
    private final Map<String, BufferedImage> pictures = new ConcurrentHashMap<>();
    private final AtomicInteger lastId = new AtomicInteger();

    private ArtBotStandIn(int port, File dir) throws IOException {
        this.dir = dir;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    /**
     * Port 0 takes any free port.
     */
    public static ArtBotStandIn start(int port, File dir) throws IOException {
        return new ArtBotStandIn(port, dir);
    }

    public String getBaseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public String getCatalogueUrl() {
        return getBaseUrl() + CATALOGUE_PATH;
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String method = exchange.getRequestMethod();
        String path = exchange.getRequestURI().getPath();
        byte[] body = exchange.getRequestBody().readAllBytes();
        if (method.equals("GET") && path.equals(CATALOGUE_PATH)) {
            String catalogue = new String(Files.readAllBytes(new File(dir, "catalogue.json").toPath()), StandardCharsets.UTF_8);
            send(exchange, 200, "application/json", catalogue.replace("{base}", getBaseUrl()).getBytes(StandardCharsets.UTF_8));
        } else if (method.equals("GET") && path.matches("/thumbs/[\\w-]+\\.png") && new File(dir, path).isFile()) {
            send(exchange, 200, "image/png", Files.readAllBytes(new File(dir, path).toPath()));
        } else if (method.equals("POST") && path.equals("/upload")) {
            BufferedImage picture = readPicture(exchange.getRequestHeaders().getFirst("Content-Type"), body);
            if (picture == null) {
                sendError(exchange, 400, "no picture");
                return;
            }
            String id = String.valueOf(lastId.incrementAndGet());
            pictures.put(id, picture);
            send(exchange, 200, "application/json", ("{\"id\":\"" + id + "\"}").getBytes(StandardCharsets.UTF_8));
        } else if (method.equals("POST") && path.equals("/transform")) {
            String json = new String(body, StandardCharsets.UTF_8);
            BufferedImage picture = pictures.get(String.valueOf(field(json, "id")));
            if (picture == null) {
                sendError(exchange, 200, "illegal id");
                return;
            }
            BufferedImage result = transform(field(json, "filter"), picture);
            if (result == null) {
                sendError(exchange, 200, "transform failed");
                return;
            }
            ByteArrayOutputStream png = new ByteArrayOutputStream();
            ImageIO.write(result, "png", png);
            send(exchange, 200, "image/png", png.toByteArray());
        } else {
            sendError(exchange, 404, "not found");
        }
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private static void sendError(HttpExchange exchange, int status, String msg) throws IOException {
        send(exchange, status, "application/json",
                ("{\"status\":\"error\",\"msg\":\"" + msg + "\"}").getBytes(StandardCharsets.UTF_8));
    }

    private static String field(String json, String name) {
        Matcher matcher = Pattern.compile("\"" + name + "\"\\s*:\\s*\"([^\"]*)\"").matcher(json);
        return matcher.find() ? matcher.group(1) : null;
    }

    /**
     * The content of the multipart part named "file", decoded; null when there is none.
     */
    private static BufferedImage readPicture(String contentType, byte[] body) throws IOException {
        if (contentType == null || !contentType.contains("boundary=")) return null;
        String boundary = contentType.substring(contentType.indexOf("boundary=") + 9).replace("\"", "");
        byte[] delimiter = ("\r\n--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        byte[] text = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        int part = indexOf(body, text, 0);
        while (part >= 0) {
            int start = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), part) + 4;
            int end = indexOf(body, delimiter, start);
            if (start < 4 || end < 0) return null;
            String headers = new String(body, part, start - part, StandardCharsets.ISO_8859_1);
            if (headers.contains("name=\"file\"")) {
                byte[] content = new byte[end - start];
                System.arraycopy(body, start, content, 0, content.length);
                return ImageIO.read(new ByteArrayInputStream(content));
            }
            part = end + 2;
        }
        return null;
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        for (int i = Math.max(from, 0); i <= data.length - pattern.length; i++) {
            int j = 0;
            while (j < pattern.length && data[i + j] == pattern[j]) j++;
            if (j == pattern.length) return i;
        }
        return -1;
    }

    /**
     * One plain image operation per transform, on every pixel; null for a transform it does not know.
     */
    public static BufferedImage transform(String name, BufferedImage picture) {
        if (!Arrays.asList("grayscale", "sepia", "invert", "posterize", "mirror", "sketch", "cartoon").contains(name)) {
            return null;
        }
        int width = picture.getWidth(), height = picture.getHeight();
        int[] in = picture.getRGB(0, 0, width, height, null, 0, width);
        int[] out = new int[in.length];
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                int i = y * width + x;
                int r = in[i] >> 16 & 255, g = in[i] >> 8 & 255, b = in[i] & 255;
                int[] rgb;
                if (name.equals("grayscale")) {
                    rgb = new int[]{gray(in[i]), gray(in[i]), gray(in[i])};
                } else if (name.equals("sepia")) {
                    rgb = new int[]{(r * 393 + g * 769 + b * 189) / 1000, (r * 349 + g * 686 + b * 168) / 1000,
                            (r * 272 + g * 534 + b * 131) / 1000};
                } else if (name.equals("invert")) {
                    rgb = new int[]{255 - r, 255 - g, 255 - b};
                } else if (name.equals("posterize")) {
                    rgb = new int[]{r / 64 * 85, g / 64 * 85, b / 64 * 85};
                } else if (name.equals("mirror")) {
                    int mirrored = in[i - x + width - 1 - x];
                    rgb = new int[]{mirrored >> 16 & 255, mirrored >> 8 & 255, mirrored & 255};
                } else {
                    // sketch: dark where the brightness changes to the right or below; cartoon:
                    // such edges in black over posterized colours
                    int edge = Math.abs(gray(in[i]) - gray(in[y * width + Math.min(x + 1, width - 1)]))
                            + Math.abs(gray(in[i]) - gray(in[Math.min(y + 1, height - 1) * width + x]));
                    int paper = Math.max(0, 255 - edge * 4);
                    rgb = name.equals("sketch") ? new int[]{paper, paper, paper}
                            : edge > 24 ? new int[]{0, 0, 0} : new int[]{r / 64 * 85, g / 64 * 85, b / 64 * 85};
                }
                out[i] = 0xFF000000 | Math.min(255, rgb[0]) << 16 | Math.min(255, rgb[1]) << 8 | Math.min(255, rgb[2]);
            }
        }
        BufferedImage result = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        result.setRGB(0, 0, width, height, out, 0, width);
        return result;
    }

    private static int gray(int color) {
        return ((color >> 16 & 255) * 299 + (color >> 8 & 255) * 587 + (color & 255) * 114) / 1000;
    }

    public static void main(String[] args) throws IOException {
        ArtBotStandIn standIn = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080,
                new File(args.length > 1 ? args[1] : "stubs/artbot"));
        System.out.println("ArtBot stand-in on " + standIn.getBaseUrl() + "; point the app at it with");
        System.out.println("  -Dartbot.base.url=" + standIn.getBaseUrl() + " -Dartbot.catalogue.url=" + standIn.getCatalogueUrl());
    }
}
