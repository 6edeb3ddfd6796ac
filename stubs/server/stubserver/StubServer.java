/*
 * Stand-in for the app's server, which can't be had here: a small working replacement that
 * answers every path of UrlUtils, in the XML shapes the app's model parsers read, computed from
 * stubs/server/shows.properties, and answers SNTP requests on a UDP port with its clock. The
 * tests and the start example run it in-process; README.md says how to run it alone.
 */
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.TreeSet;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.imageio.ImageIO;

import net.lingala.zip4j.io.outputstream.ZipOutputStream;
import net.lingala.zip4j.model.ZipParameters;
import net.lingala.zip4j.model.enums.EncryptionMethod;

public class StubServer {
    private static final long MINUTE = 60 * 1000;
    private static final long NTP_EPOCH_OFFSET_MS = 2208988800000L;

    private final Properties data = new Properties();
    private final long startedAt = System.currentTimeMillis();
    private final List<String> scores = new CopyOnWriteArrayList<>();
    private final HttpServer http;
    private final DatagramSocket ntp;
    private volatile long ntpClockOffset;

    /**
     * Starts both servers on the loopback address; port 0 takes a free port.
     */
    public StubServer(String dataFile, int httpPort, int ntpPort) throws IOException {
        try (InputStream in = new FileInputStream(dataFile)) {
            data.load(new InputStreamReader(in, StandardCharsets.UTF_8));
        }
        InetAddress loopback = InetAddress.getLoopbackAddress();
        http = HttpServer.create(new InetSocketAddress(loopback, httpPort), 0);
        http.createContext("/", this::handle);
        http.start();
        ntp = new DatagramSocket(ntpPort, loopback);
        Thread ntpThread = new Thread(this::answerNtp, "stub-ntp");
        ntpThread.setDaemon(true);
        ntpThread.start();
    }

    public static void main(String[] args) throws IOException {
        StubServer server = new StubServer("stubs/server/shows.properties",
                args.length > 0 ? Integer.parseInt(args[0]) : 8080, args.length > 1 ? Integer.parseInt(args[1]) : 123);
        System.out.println("Server stand-in at " + server.address() + ", SNTP on UDP port " + server.ntpPort());
    }

    public String address() {
        return "http://localhost:" + http.getAddress().getPort();
    }

    public int ntpPort() {
        return ntp.getLocalPort();
    }

    /**
     * The scores recorded, each as accessCode/resourcePackageUri/score.
     */
    public List<String> scores() {
        return scores;
    }

    /**
     * Sets how far the SNTP clock runs ahead of this machine's clock.
     */
    public void setNtpClockOffset(long ntpClockOffset) {
        this.ntpClockOffset = ntpClockOffset;
    }

    public void stop() {
        http.stop(0);
        ntp.close();
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath().replaceFirst("^/am-api/", "");
            String query = exchange.getRequestURI().getRawQuery();
            String filter = query != null && query.startsWith("filter=")
                    ? URLDecoder.decode(query.substring("filter=".length()), "UTF-8") : null;
            String[] parts = path.split("/");
            if (path.startsWith("client/show/list_cinema_shows")) {
                reply(exchange, 200, showList("cinema", filter));
            } else if (path.startsWith("client/show/list_tv_shows")) {
                reply(exchange, 200, showList("tv", filter));
            } else if (path.startsWith("client/show/list_film_hints")) {
                reply(exchange, 200, hints(filter));
            } else if (path.matches("client/show/id/[^/]+")) {
                String id = parts[3];
                reply(exchange, isShow(id) ? 200 : 404, showXml(id, false));
            } else if (path.matches("client/show/id/[^/]+/langs")) {
                reply(exchange, isShow(parts[3]) ? 200 : 404, langs(parts[3]));
            } else if (path.matches("client/show/[^/]+/time")) {
                String id = showByCode(parts[2]);
                reply(exchange, id != null ? 200 : 404, id == null ? "" : showTime(id));
            } else if (path.matches("client/show/[^/]+/score") && exchange.getRequestMethod().equals("POST")) {
                score(exchange, parts[2]);
            } else if (path.matches("client/show/[^/]+/[^/]+/code")) {
                String id = showByCode(parts[2]);
                boolean owns = id != null && id.equals(data.getProperty("lang." + parts[3] + ".show"));
                reply(exchange, owns ? 200 : 404, owns ? "<resourcePackageCode><resourcePackageCode>"
                        + data.getProperty("lang." + parts[3] + ".code") + "</resourcePackageCode></resourcePackageCode>" : "");
            } else if (path.matches("client/show/[^/]+")) {
                String id = showByCode(parts[2]);
                reply(exchange, id != null ? 200 : 404, id == null ? "" : showXml(id, true));
            } else if (path.matches("resources/show_resources/[^/]+") && data.getProperty("lang." + parts[2] + ".show") != null) {
                reply(exchange, 200, packageZip(parts[2]));
            } else if (path.startsWith("resources/icons/")) {
                BufferedImage image = new BufferedImage(16, 16, BufferedImage.TYPE_INT_RGB);
                image.setRGB(0, 0, Color.GRAY.getRGB());
                ByteArrayOutputStream png = new ByteArrayOutputStream();
                ImageIO.write(image, "png", png);
                reply(exchange, 200, png.toByteArray());
            } else if (path.equals("version/")) {
                reply(exchange, 200, data.getProperty("version"));
            } else if (path.equals("config/feedback")) {
                reply(exchange, 200, "<feedback_config><webHash>" + data.getProperty("feedback.webHash") + "</webHash><mobileHash>"
                        + data.getProperty("feedback.mobileHash") + "</mobileHash><feedbackVisible>"
                        + data.getProperty("feedback.visible") + "</feedbackVisible></feedback_config>");
            } else {
                reply(exchange, 404, "");
            }
        } catch (RuntimeException e) {
            reply(exchange, 500, String.valueOf(e));
        }
    }

    private List<String> showIds() {
        List<String> ids = new ArrayList<>();
        for (String key : data.stringPropertyNames()) {
            if (key.matches("show\\.[^.]+\\.kind")) {
                ids.add(key.split("\\.")[1]);
            }
        }
        ids.sort((a, b) -> Long.compare(Long.parseLong(a), Long.parseLong(b)));
        return ids;
    }

    private boolean isShow(String id) {
        return data.getProperty("show." + id + ".kind") != null;
    }

    private String show(String id, String field) {
        return data.getProperty("show." + id + "." + field, "");
    }

    private String showByCode(String accessCode) {
        for (String id : showIds()) {
            if (show(id, "accessCode").equals(accessCode)) {
                return id;
            }
        }
        return null;
    }

    private long startTime(String id) {
        return startedAt + Long.parseLong(show(id, "start")) * MINUTE;
    }

    private long endTime(String id) {
        return startTime(id) + Long.parseLong(show(id, "duration")) * MINUTE;
    }

    private boolean stopped(String id) {
        long now = System.currentTimeMillis();
        return now < startTime(id) || now >= endTime(id);
    }

    private boolean matches(String name, String filter) {
        return filter == null || name.toLowerCase().contains(filter.toLowerCase());
    }

    /**
     * TV shows are listed with their access codes, which open them; a cinema's code comes from
     * the QR code in the hall.
     */
    private String showList(String kind, String filter) {
        StringBuilder xml = new StringBuilder("<collection>");
        for (String id : showIds()) {
            if (show(id, "kind").equals(kind) && matches(show(id, "film"), filter)) {
                xml.append(showXml(id, kind.equals("tv")));
            }
        }
        return xml.append("</collection>").toString();
    }

    private String showXml(String id, boolean withAccessCode) {
        return "<show>" + element("id", id) + element("hallName", show(id, "hall")) + element("hallId", show(id, "hallId"))
                + element("cinemaName", show(id, "cinema")) + element("cinemaAddress", show(id, "address"))
                + element("filmName", show(id, "film")) + element("filmDirector", show(id, "director"))
                + element("filmLogoUri", "film" + id) + element("startTime", "" + startTime(id))
                + element("endTime", "" + endTime(id)) + element("realStartTime", "" + startTime(id))
                + element("filmDuration", "" + (endTime(id) - startTime(id))) + element("stopped", "" + stopped(id))
                + (withAccessCode ? element("accessCode", show(id, "accessCode")) : "") + "</show>";
    }

    private String showTime(String id) {
        return "<show_time>" + element("startTime", "" + startTime(id)) + element("endTime", "" + endTime(id))
                + element("realStartTime", "" + startTime(id)) + element("stopped", "" + stopped(id)) + "</show_time>";
    }

    private List<String> packages(String showId) {
        List<String> packages = new ArrayList<>();
        for (String key : new TreeSet<>(data.stringPropertyNames())) {
            if (key.matches("lang\\.[^.]+\\.show") && data.getProperty(key).equals(showId)) {
                packages.add(key.split("\\.")[1]);
            }
        }
        return packages;
    }

    private String langs(String showId) {
        StringBuilder xml = new StringBuilder("<collection>");
        for (String uri : packages(showId)) {
            xml.append("<resourceLang>").append(element("packageResourceUri", uri));
            for (String[] field : new String[][]{{"lang", "lang"}, {"adAudio", "ad"}, {"ccAudio", "cc"}, {"ccTxt", "txt"},
                    {"adAuthor", "adAuthor"}, {"adReader", "adReader"}, {"ccAuthor", "ccAuthor"}, {"ccReader", "ccReader"},
                    {"ccTxtAuthor", "ccTxtAuthor"}}) {
                String value = data.getProperty("lang." + uri + "." + field[1]);
                if (value != null) {
                    xml.append(element(field[0], value));
                }
            }
            xml.append("</resourceLang>");
        }
        return xml.append("</collection>").toString();
    }

    private String hints(String filter) {
        StringBuilder xml = new StringBuilder("<collection>");
        TreeSet<String> names = new TreeSet<>();
        for (String id : showIds()) {
            if (matches(show(id, "film"), filter)) {
                names.add(show(id, "film"));
            }
        }
        for (String name : names) {
            xml.append("<filmHint>").append(element("hint", name)).append("</filmHint>");
        }
        return xml.append("</collection>").toString();
    }

    private void score(HttpExchange exchange, String accessCode) throws IOException {
        Properties form = new Properties();
        for (String pair : new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).split("&")) {
            String[] keyValue = pair.split("=", 2);
            form.setProperty(URLDecoder.decode(keyValue[0], "UTF-8"), keyValue.length > 1 ? URLDecoder.decode(keyValue[1], "UTF-8") : "");
        }
        String score = form.getProperty("score", "");
        if (showByCode(accessCode) == null) {
            reply(exchange, 404, "");
        } else if (!score.matches("[1-5]")) {
            reply(exchange, 400, "");
        } else {
            scores.add(accessCode + "/" + form.getProperty("resourcePackageUri") + "/" + score);
            reply(exchange, 200, "OK");
        }
    }

    /**
     * The package: a zip encrypted with the package's code, holding a placeholder file for each
     * audio track and a TTML file of the captions.
     */
    private byte[] packageZip(String uri) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes, data.getProperty("lang." + uri + ".code").toCharArray())) {
            if (Boolean.parseBoolean(data.getProperty("lang." + uri + ".ad"))) {
                addEntry(zip, "audio_audiodescr.mp3", new byte[1024]);
            }
            if (Boolean.parseBoolean(data.getProperty("lang." + uri + ".cc"))) {
                addEntry(zip, "audio_subtitle.mp3", new byte[1024]);
            }
            if (Boolean.parseBoolean(data.getProperty("lang." + uri + ".txt"))) {
                StringBuilder ttml = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>"
                        + "<tt xmlns=\"http://www.w3.org/ns/ttml\"><body><div>");
                for (String caption : data.getProperty("lang." + uri + ".captions", "").split("\\|")) {
                    String[] times = caption.substring(0, caption.indexOf(' ')).split("-");
                    ttml.append("<p begin=\"").append(times[0]).append("s\" end=\"").append(times[1]).append("s\">")
                            .append(escape(caption.substring(caption.indexOf(' ') + 1))).append("</p>");
                }
                addEntry(zip, "txt_subtitle.ttml", ttml.append("</div></body></tt>").toString().getBytes(StandardCharsets.UTF_8));
            }
        }
        return bytes.toByteArray();
    }

    private static void addEntry(ZipOutputStream zip, String name, byte[] content) throws IOException {
        ZipParameters parameters = new ZipParameters();
        parameters.setFileNameInZip(name);
        parameters.setEncryptFiles(true);
        parameters.setEncryptionMethod(EncryptionMethod.AES);
        zip.putNextEntry(parameters);
        zip.write(content);
        zip.closeEntry();
    }

    private static String element(String name, String value) {
        return "<" + name + ">" + escape(value) + "</" + name + ">";
    }

    private static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    private static void reply(HttpExchange exchange, int code, String body) throws IOException {
        reply(exchange, code, body.getBytes(StandardCharsets.UTF_8));
    }

    private static void reply(HttpExchange exchange, int code, byte[] body) throws IOException {
        exchange.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    /**
     * Answers each SNTP request with this server's clock as receive and transmit time.
     */
    private void answerNtp() {
        byte[] buffer = new byte[48];
        while (!ntp.isClosed()) {
            try {
                DatagramPacket request = new DatagramPacket(buffer, buffer.length);
                ntp.receive(request);
                long now = System.currentTimeMillis() + ntpClockOffset;
                byte[] answer = new byte[48];
                // LI 0, version 3, mode 4 (server); stratum 1
                answer[0] = 0x1C;
                // Reference timestamp, reference identifier, root delay and root dispersion stay
                // zero, and the version is always 3; a standard SNTP server fills these in and
                // copies the version from the request.
                answer[1] = 1;
                System.arraycopy(buffer, 40, answer, 24, 8);
                writeTimestamp(answer, 32, now);
                writeTimestamp(answer, 40, now);
                ntp.send(new DatagramPacket(answer, answer.length, request.getSocketAddress()));
            } catch (IOException e) {
                // closed, or one bad exchange
            }
        }
    }

    private static void writeTimestamp(byte[] buffer, int at, long time) {
        long ntpTime = time + NTP_EPOCH_OFFSET_MS;
        long seconds = ntpTime / 1000;
        long fraction = (ntpTime % 1000) * 0x100000000L / 1000;
        for (int i = 3; i >= 0; i--) {
            buffer[at + i] = (byte) seconds;
            buffer[at + 4 + i] = (byte) fraction;
            seconds >>= 8;
            fraction >>= 8;
        }
    }
}
