/*
 * Stand-in for the app's server. The app posts to http://rc-server.example:8080/rc/...
 * and http://server.example:8080/rc/...; with http.proxyHost/http.proxyPort pointing
 * here, those requests arrive at this stub, which answers them from stubs/rc-data.json
 * (loaded at start, held in memory; changes are never written back).
 */
package com.example.japandc.stub;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import javax.imageio.ImageIO;
import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Reader;
import java.math.BigDecimal;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class RcServerStub {

    private static final String DATA_FILE = "stubs/rc-data.json";
    private static final String JSON_TYPE = "application/json; charset=utf-8";

    private final HttpServer server;
    private final ExecutorService executor;
    private final Gson gson = new GsonBuilder().disableHtmlEscaping().create();

    // All data below is guarded by "this" (handlers run on several threads).
    private final JsonObject data;                              // the loaded JSON tree
    private final Map<String, byte[]> images = new HashMap<>(); // e_ico path -> image bytes
    private int uploadCounter = 0;

    private RcServerStub(JsonObject data) throws IOException {
        this.data = data;
        // Initial avatars: a solid colour PNG per path listed in "icoColors".
        for (Map.Entry<String, JsonElement> e : data.getAsJsonObject("icoColors").entrySet()) {
            images.put(e.getKey(), solidPng(Color.decode(e.getValue().getAsString())));
        }
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        executor = Executors.newFixedThreadPool(4);
        server.setExecutor(executor);
        server.createContext("/", this::handle);
    }

    /** Loads the data, binds 127.0.0.1 on a free port and starts serving. */
    public static RcServerStub start() throws IOException {
        System.setProperty("java.awt.headless", "true");
        JsonObject data;
        try (Reader r = Files.newBufferedReader(Path.of(DATA_FILE), StandardCharsets.UTF_8)) {
            data = JsonParser.parseReader(r).getAsJsonObject();
        }
        RcServerStub stub = new RcServerStub(data);
        stub.server.start();
        return stub;
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    // ---------------------------------------------------------------- dispatch

    /** A JSON answer: flag plus data object. */
    private record Result(int flag, JsonObject data) {
    }

    private void handle(HttpExchange ex) {
        try {
            respond(ex);
        } catch (Exception e) {
            // Any failure before an answer was sent becomes flag -1.
            if (ex.getResponseCode() == -1) {
                try {
                    sendJson(ex, new Result(-1, new JsonObject()));
                } catch (IOException ignored) {
                    // client gone
                }
            }
        } finally {
            ex.close();
        }
    }

    private void respond(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath(); // the absolute URI's path when used as a proxy
        if (path == null || !path.startsWith("/rc/")) {
            notFound(ex);
            return;
        }
        String rest = path.substring("/rc/".length());

        // Non-JSON answers first: the notice page and avatar images.
        if (rest.equals("notice/mobileGetNoticeInfo.shtml")) {
            String html = noticePage(params(ex).get("n_id"));
            if (html == null) {
                notFound(ex);
            } else {
                send(ex, 200, "text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
            }
            return;
        }
        byte[] image;
        synchronized (this) {
            image = images.get(rest);
        }
        if (image != null) {
            send(ex, 200, "image/png", image);
            return;
        }

        Result result = switch (rest) {
            case "emp/mobileLogin.shtml" -> login(params(ex));
            case "emp/mobileUpdatepassword.shtml" -> updatePassword(params(ex));
            case "emp/mobileUpdateIco.shtml" -> updateIco(ex);
            case "salary/mobileGetSalaryInfo.shtml" -> salary(params(ex));
            case "salary/mobileGetBonusList.shtml" -> bonuses(params(ex));
            case "notice/mobileGetNoticeList.shtml" -> notices();
            case "holiday/mobileGetHolidayInfo.shtml" -> info("holidays", params(ex));
            case "family/mobileGetFamilyInfo.shtml" -> info("families", params(ex));
            case "family/familyCreate.shtml" -> familyCreate(params(ex));
            default -> null;
        };
        if (result == null) {
            notFound(ex);
        } else {
            sendJson(ex, result);
        }
    }

    // ---------------------------------------------------------------- endpoints

    private synchronized Result login(Map<String, String> p) {
        JsonObject emp = findEmployee("e_login", p.get("e_login"));
        if (emp == null || !emp.get("e_password").getAsString().equals(p.get("e_password"))) {
            return fail();
        }
        return ok("info", emp.deepCopy());
    }

    private synchronized Result updatePassword(Map<String, String> p) {
        String id = p.get("e_id"), newPwd = p.get("e_password"), oldPwd = p.get("old_password");
        if (isBlank(id) || isBlank(newPwd) || isBlank(oldPwd)) {
            return fail();
        }
        JsonObject emp = findEmployee("e_id", id.trim());
        if (emp == null) {
            return fail();
        }
        if (!emp.get("e_password").getAsString().equals(oldPwd)) {
            return new Result(-1, new JsonObject());
        }
        emp.addProperty("e_password", newPwd);
        return new Result(1, new JsonObject());
    }

    private Result updateIco(HttpExchange ex) throws IOException {
        Multipart mp = multipart(ex);
        byte[] file = mp.files.get("e_ico");
        String id = mp.fields.get("e_id");
        synchronized (this) {
            JsonObject emp = id == null ? null : findEmployee("e_id", id.trim());
            if (file == null || file.length == 0 || emp == null) {
                return fail();
            }
            String newPath = "upload/ico/" + emp.get("e_id").getAsString() + "-" + (++uploadCounter) + ".png";
            images.put(newPath, file);
            emp.addProperty("e_ico", newPath);
            JsonObject d = new JsonObject();
            d.addProperty("e_ico", newPath);
            return new Result(1, d);
        }
    }

    /** That month's items, then a computed 实发合计 row (pay less deductions). */
    private synchronized Result salary(Map<String, String> p) {
        JsonElement months = lookup("salaries", p.get("e_code"));
        String month = p.get("s_date");
        JsonElement items = months == null || month == null ? null : months.getAsJsonObject().get(month.trim());
        if (items == null || items.getAsJsonArray().isEmpty()) {
            return fail();
        }
        JsonArray list = items.getAsJsonArray().deepCopy();
        BigDecimal total = BigDecimal.ZERO;
        for (JsonElement e : items.getAsJsonArray()) {
            JsonObject item = e.getAsJsonObject();
            BigDecimal money = item.get("money").getAsBigDecimal();
            switch (item.get("type").getAsInt()) {
                case 1 -> total = total.add(money);
                case 2 -> total = total.subtract(money);
                default -> { }
            }
        }
        JsonObject sum = new JsonObject();
        sum.addProperty("name", "实发合计");
        sum.addProperty("money", total);
        sum.addProperty("type", 3);
        list.add(sum);
        return ok("list", list);
    }

    private synchronized Result bonuses(Map<String, String> p) {
        JsonElement rows = lookup("bonuses", p.get("e_code"));
        return rows == null || rows.getAsJsonArray().isEmpty() ? fail() : ok("list", rows.deepCopy());
    }

    /** Notices without their text, newest first. */
    private synchronized Result notices() {
        List<JsonObject> all = new ArrayList<>();
        for (JsonElement e : data.getAsJsonArray("notices")) {
            all.add(e.getAsJsonObject());
        }
        all.sort(Comparator.comparing(
                (JsonObject n) -> LocalDate.parse(n.get("n_date_str").getAsString())).reversed());
        JsonArray list = new JsonArray();
        for (JsonObject n : all) {
            JsonObject row = new JsonObject();
            row.add("n_id", n.get("n_id"));
            row.add("n_title", n.get("n_title"));
            row.add("n_date_str", n.get("n_date_str"));
            list.add(row);
        }
        return list.isEmpty() ? fail() : ok("list", list);
    }

    /** HTML page of one notice, or null when the id is unknown. */
    private synchronized String noticePage(String id) {
        if (isBlank(id)) {
            return null;
        }
        for (JsonElement e : data.getAsJsonArray("notices")) {
            JsonObject n = e.getAsJsonObject();
            if (n.get("n_id").getAsString().equals(id.trim())) {
                String title = html(n.get("n_title").getAsString());
                return "<!DOCTYPE html>\n<html><head><meta charset=\"utf-8\"><title>" + title + "</title></head>\n"
                        + "<body>\n<h1>" + title + "</h1>\n"
                        + "<p class=\"date\">" + html(n.get("n_date_str").getAsString()) + "</p>\n"
                        + "<div class=\"text\">" + html(n.get("n_text").getAsString()) + "</div>\n"
                        + "</body></html>\n";
            }
        }
        return null;
    }

    /** The e_code's entry in the section (holidays or families) as "info". */
    private synchronized Result info(String section, Map<String, String> p) {
        JsonElement info = lookup(section, p.get("e_code"));
        return info == null ? fail() : ok("info", info.deepCopy());
    }

    /** Stores the three contacts for an existing e_code (missing fields become ""). */
    private synchronized Result familyCreate(Map<String, String> p) {
        String code = p.get("e_code") == null ? null : p.get("e_code").trim();
        if (isBlank(code) || findEmployee("e_code", code) == null) {
            return fail();
        }
        JsonObject info = new JsonObject();
        for (String field : new String[] {"f_name", "f_tel", "f_relation"}) {
            for (int i = 1; i <= 3; i++) {
                info.addProperty(field + i, p.getOrDefault(field + i, ""));
            }
        }
        data.getAsJsonObject("families").add(code, info);
        return new Result(1, new JsonObject());
    }

    // ---------------------------------------------------------------- data helpers

    private JsonObject findEmployee(String field, String value) {
        if (value == null) {
            return null;
        }
        for (JsonElement e : data.getAsJsonArray("employees")) {
            JsonObject emp = e.getAsJsonObject();
            if (emp.get(field).getAsString().equals(value)) {
                return emp;
            }
        }
        return null;
    }

    /** data[section][key] (key is an e_code), or null. */
    private JsonElement lookup(String section, String key) {
        return key == null ? null : data.getAsJsonObject(section).get(key.trim());
    }

    private static Result ok(String key, JsonElement value) {
        JsonObject d = new JsonObject();
        d.add(key, value);
        return new Result(1, d);
    }

    private static Result fail() {
        return new Result(0, new JsonObject());
    }

    // ---------------------------------------------------------------- HTTP helpers

    /** Query parameters plus URL-encoded form body parameters (UTF-8). */
    private static Map<String, String> params(HttpExchange ex) throws IOException {
        Map<String, String> p = new HashMap<>();
        parseForm(ex.getRequestURI().getRawQuery(), p);
        String body = new String(readBody(ex), StandardCharsets.UTF_8);
        parseForm(body, p);
        return p;
    }

    private static void parseForm(String s, Map<String, String> into) {
        if (s == null || s.isEmpty()) {
            return;
        }
        for (String pair : s.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            String v = eq < 0 ? "" : pair.substring(eq + 1);
            into.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
        }
    }

    private static byte[] readBody(HttpExchange ex) throws IOException {
        try (InputStream in = ex.getRequestBody()) {
            return in.readAllBytes();
        }
    }

    /** A parsed multipart/form-data body: parts with a filename are files, others fields. */
    private static final class Multipart {
        final Map<String, String> fields = new HashMap<>();
        final Map<String, byte[]> files = new HashMap<>();
    }

    private static final Pattern BOUNDARY = Pattern.compile("boundary=(?:\"([^\"]+)\"|([^;\\s]+))");
    private static final Pattern NAME = Pattern.compile("\\bname=\"([^\"]*)\"");
    private static final Pattern FILENAME = Pattern.compile("\\bfilename=\"([^\"]*)\"");

    private static Multipart multipart(HttpExchange ex) throws IOException {
        Multipart mp = new Multipart();
        byte[] body = readBody(ex);
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        Matcher bm = type == null ? null : BOUNDARY.matcher(type);
        if (bm == null || !type.toLowerCase().startsWith("multipart/form-data") || !bm.find()) {
            return mp;
        }
        String boundary = bm.group(1) != null ? bm.group(1) : bm.group(2);
        byte[] delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        byte[] nextDelim = ("\r\n--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        byte[] headerEnd = "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1);

        int pos = indexOf(body, delim, 0);
        while (pos >= 0) {
            int start = pos + delim.length;
            if (start + 2 > body.length || (body[start] == '-' && body[start + 1] == '-')) {
                break; // closing delimiter
            }
            int hEnd = indexOf(body, headerEnd, start);
            if (hEnd < 0) {
                break;
            }
            String headers = new String(body, start, hEnd - start, StandardCharsets.UTF_8);
            int cStart = hEnd + headerEnd.length;
            int cEnd = indexOf(body, nextDelim, cStart);
            if (cEnd < 0) {
                break;
            }
            byte[] content = Arrays.copyOfRange(body, cStart, cEnd);
            Matcher name = NAME.matcher(headers);
            if (name.find()) {
                if (FILENAME.matcher(headers).find()) {
                    mp.files.put(name.group(1), content);
                } else {
                    mp.fields.put(name.group(1), new String(content, StandardCharsets.UTF_8));
                }
            }
            pos = cEnd + 2; // at the next "--boundary"
        }
        return mp;
    }

    private static int indexOf(byte[] hay, byte[] needle, int from) {
        outer:
        for (int i = Math.max(from, 0); i <= hay.length - needle.length; i++) {
            for (int j = 0; j < needle.length; j++) {
                if (hay[i + j] != needle[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }

    private void sendJson(HttpExchange ex, Result result) throws IOException {
        JsonObject body = new JsonObject();
        body.addProperty("flag", result.flag());
        body.add("data", result.data());
        send(ex, 200, JSON_TYPE, gson.toJson(body).getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }

    private static void notFound(HttpExchange ex) throws IOException {
        send(ex, 404, "text/plain; charset=utf-8", "404 Not Found".getBytes(StandardCharsets.UTF_8));
    }

    private static boolean isBlank(String s) {
        return s == null || s.isBlank();
    }

    private static String html(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    /** A 16x16 PNG filled with one colour. */
    private static byte[] solidPng(Color color) throws IOException {
        BufferedImage img = new BufferedImage(16, 16, BufferedImage.TYPE_INT_RGB);
        for (int y = 0; y < 16; y++) {
            for (int x = 0; x < 16; x++) {
                img.setRGB(x, y, color.getRGB());
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        return out.toByteArray();
    }
}
