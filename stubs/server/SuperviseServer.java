/* Replacement of the app's backend: one endpoint that dispatches on the "service" parameter (from the query
   string, or an urlencoded or multipart body), answering from the seed data under stubs/server/data.
   Run: mvn -B -q compile exec:java -Dexec.mainClass=server.SuperviseServer [-Dexec.args="PORT DATA_DIR"] */
package server;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class SuperviseServer {
    public static final String SERVICE_PATH = "/supervise/service";
    static final String CHUNK_END = "########";
    /** Rows per page of a list answer. */
    static final int PAGE_SIZE = 10;

    private final Gson gson = new Gson();
    public static final String GRID_MAP_PATH = "/SupervisionApp/hotspot_3km_map.html";
    public static final String FILE_PATH = "/supervise/files/";

    private final File dataDir;
    /** Reference tables by name, each a list of rows (column -> value). */
    final Map<String, List<Map<String, String>>> tables;
    /** Air readings by city name. */
    final Map<String, List<JsonObject>> air;
    /** Submitted inspections (T_ZFPT_XCJC rows with the submitter's YHID). */
    final List<JsonObject> records;
    /** Positions posted by traced users: YHID, JD, WD, time. */
    public final List<JsonObject> positions = new ArrayList<>();
    /** Photos of submitted records: XH, RECORDID, NAME, LINK; their bytes by "RECORDID/NAME". */
    final List<JsonObject> evidences = new ArrayList<>();
    final Map<String, byte[]> files = new java.util.concurrent.ConcurrentHashMap<>();
    /** Patrol rounds (XCQK) and case-handling rows (GSJCQK), by those names. */
    final Map<String, List<JsonObject>> patrols;
    private HttpServer http;

    public SuperviseServer(File dataDir) throws IOException {
        this.dataDir = dataDir;
        String json = new String(Files.readAllBytes(new File(dataDir, "tables.json").toPath()), StandardCharsets.UTF_8);
        tables = gson.fromJson(json, new TypeToken<LinkedHashMap<String, List<LinkedHashMap<String, String>>>>() {
        }.getType());
        air = read(new File(dataDir, "air.json"), new TypeToken<LinkedHashMap<String, List<JsonObject>>>() {
        }.getType(), new LinkedHashMap<String, List<JsonObject>>());
        records = read(new File(dataDir, "inspections.json"), new TypeToken<ArrayList<JsonObject>>() {
        }.getType(), new ArrayList<JsonObject>());
        patrols = read(new File(dataDir, "patrols.json"), new TypeToken<LinkedHashMap<String, List<JsonObject>>>() {
        }.getType(), new LinkedHashMap<String, List<JsonObject>>());
        patrols.putIfAbsent("XCQK", new ArrayList<JsonObject>());
        patrols.putIfAbsent("GSJCQK", new ArrayList<JsonObject>());
    }

    private <T> T read(File file, java.lang.reflect.Type type, T empty) throws IOException {
        if (!file.exists()) return empty;
        return gson.fromJson(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8), type);
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8090;
        File data = new File(args.length > 1 ? args[1] : "stubs/server/data");
        SuperviseServer server = new SuperviseServer(data);
        server.start(port);
        System.out.println("Serving http://127.0.0.1:" + server.getPort() + SERVICE_PATH);
    }

    /** Listens on 127.0.0.1 at the port (0 for a free one). */
    public void start(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext(SERVICE_PATH, this::handle);
        http.createContext(GRID_MAP_PATH, this::gridMap);
        http.createContext(FILE_PATH, this::file);
        http.start();
    }

    public int getPort() {
        return http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        Request request;
        String body;
        String type = "application/json;charset=utf-8";
        try {
            request = Request.read(exchange);
            String service = request.param("service");
            if ("DOWNLOAD_MANUAL_FILE".equals(service)) {
                send(exchange, manualFile(request.param("fileId")), "application/octet-stream");
                return;
            } else if ("SYNC_TABLES".equals(service) || "QUERY_MANUAL_DATA".equals(service)) {
                body = sync(request);
                type = "text/plain;charset=utf-8";
            } else if ("LOGIN_ZX".equals(service)) {
                body = gson.toJson(login(request.param("phoneCode")));
            } else if ("GET_HOME_DATA_ZX".equals(service)) {
                body = gson.toJson(homeData(request.param("yhid"), request.param("city")));
            } else if ("GET_XCJC_LIST_ZX".equals(service)) {
                body = gson.toJson(inspectionList(request.param("yhid"), request.param("PAGENUM")));
            } else if ("GET_XCJC_DETAIL_ZX".equals(service)) {
                body = gson.toJson(inspectionDetail(request.param("xh")));
            } else if ("GET_XCJL_LIST_ZX".equals(service)) {
                body = gson.toJson(patrolList(request.param("yhid"), request.param("SFYXC"), request.param("PAGENUM")));
            } else if ("SUBMIT_XCJL_ZX".equals(service)) {
                body = gson.toJson(submitPatrol(request, "http://" + exchange.getRequestHeaders().getFirst("Host")));
            } else if ("GET_XCJL_DETAIL_ZX".equals(service)) {
                body = gson.toJson(patrolDetail(request.param("xh")));
            } else if ("SUBMIT_XCJC_ZX".equals(service)) {
                body = gson.toJson(submitInspection(request, "http://" + exchange.getRequestHeaders().getFirst("Host")));
            } else if ("SUBMIT_POSITION".equals(service)) {
                body = gson.toJson(submitPosition(request));
            } else {
                body = gson.toJson(answer(false, null, "未知服务：" + service));
            }
        } catch (Exception e) {
            e.printStackTrace();
            body = gson.toJson(answer(false, null, String.valueOf(e.getMessage())));
        }
        send(exchange, body.getBytes(StandardCharsets.UTF_8), type);
    }

    /** A plain page that shows the position and user it was opened with. */
    private void gridMap(HttpExchange exchange) throws IOException {
        Request request = Request.read(exchange);
        String page = "<html><head><meta charset=\"utf-8\"><title>网格地图</title></head><body>"
                + "<h3>3公里网格热点</h3><p>经度：" + xml(request.param("longitude")) + "</p><p>纬度："
                + xml(request.param("latitude")) + "</p><p>用户：" + xml(request.param("uuid")) + "</p></body></html>";
        send(exchange, page.getBytes(StandardCharsets.UTF_8), "text/html;charset=utf-8");
    }

    /** Serves a stored photo by its link. */
    private void file(HttpExchange exchange) throws IOException {
        send(exchange, files.get(exchange.getRequestURI().getPath().substring(FILE_PATH.length())), "image/jpeg");
    }

    /** The bytes of a handbook file (a V_WDZX_HBSC row with SFWJ 1), kept as data/manual/XH+WJHZM; null if none. */
    byte[] manualFile(String fileId) throws IOException {
        for (Map<String, String> row : rows("V_WDZX_HBSC")) {
            File file = new File(dataDir, "manual/" + row.get("XH") + row.get("WJHZM"));
            if (row.get("XH").equals(fileId) && "1".equals(row.get("SFWJ")) && file.isFile()) {
                return Files.readAllBytes(file.toPath());
            }
        }
        return null;
    }

    /** Answers the bytes with the content type, or 404 when there are none. */
    private static void send(HttpExchange exchange, byte[] bytes, String type) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(bytes == null ? 404 : 200, bytes == null ? -1 : bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            if (bytes != null) out.write(bytes);
        }
    }

    /**
     * Keeps the record (replacing one with the same XH) as the user's, and each uploaded file as a
     * photo of it, served at the link it is given.
     */
    JsonObject submitInspection(Request request, String base) {
        JsonObject record = com.google.gson.JsonParser.parseString(request.param("data")).getAsJsonObject();
        String xh = record.get("XH").getAsString();
        record.addProperty("YHID", request.param("yhid"));
        synchronized (records) {
            records.removeIf(r -> r.get("XH").getAsString().equals(xh));
            records.add(record);
        }
        keepPhotos(request, xh, base);
        return answer(true, null, "提交成功");
    }

    /** Keeps each uploaded file as a photo of the record, served at the link it is given. */
    private void keepPhotos(Request request, String xh, String base) {
        for (Map.Entry<String, byte[]> f : request.files.entrySet()) {
            JsonObject evidence = new JsonObject();
            evidence.addProperty("XH", java.util.UUID.randomUUID().toString());
            evidence.addProperty("RECORDID", xh);
            evidence.addProperty("NAME", f.getKey());
            evidence.addProperty("LINK", base + FILE_PATH + xh + "/" + f.getKey());
            files.put(xh + "/" + f.getKey(), f.getValue());
            synchronized (evidences) {
                evidences.add(evidence);
            }
        }
    }

    private List<JsonObject> select(List<JsonObject> rows, String key, java.util.Collection<String> values) {
        List<JsonObject> result = new ArrayList<>();
        synchronized (rows) {
            for (JsonObject r : rows) {
                if (values.contains(text(r, key))) result.add(r);
            }
        }
        return result;
    }

    private java.util.Set<String> column(List<JsonObject> rows, String key) {
        java.util.Set<String> values = new java.util.LinkedHashSet<>();
        for (JsonObject r : rows) values.add(text(r, key));
        return values;
    }

    /**
     * SFYXC 0: the inspections of the user that wait for a patrol round (XCJC), all their rounds
     * (XCQK) and case rows (GSJCQK). SFYXC 1: the user's inspections with a finished round, as a
     * page of data with the total.
     */
    JsonObject patrolList(String userId, String sfyxc, String pageNum) {
        java.util.Set<String> own = column(select(records, "YHID", java.util.Collections.singleton(userId)), "XH");
        List<JsonObject> rounds = select(patrols.get("XCQK"), "ZFID", own);
        JsonObject answer;
        if ("1".equals(sfyxc)) {
            java.util.Set<String> done = column(select(rounds, "SFYXC", java.util.Collections.singleton("1")), "ZFID");
            answer = newestPage(select(records, "XH", done), pageNum);
        } else {
            java.util.Set<String> waiting = column(select(rounds, "SFYXC", java.util.Collections.singleton("0")), "ZFID");
            answer = answer(true, null, "");
            com.google.gson.JsonArray inspections = new com.google.gson.JsonArray();
            for (JsonObject r : select(records, "XH", waiting)) inspections.add(withTexts(r));
            answer.add("XCJC", inspections);
            answer.add("XCQK", gson.toJsonTree(select(rounds, "ZFID", waiting)));
            answer.add("GSJCQK", gson.toJsonTree(select(patrols.get("GSJCQK"), "ZFID", waiting)));
        }
        return answer;
    }

    /** Finishes the round with the submitted fields and keeps its photos; answers the stored round. */
    JsonObject submitPatrol(Request request, String base) {
        JsonObject submitted = com.google.gson.JsonParser.parseString(request.param("data")).getAsJsonObject();
        String xh = text(submitted, "XH");
        List<JsonObject> found = select(patrols.get("XCQK"), "XH", java.util.Collections.singleton(xh));
        if (found.isEmpty()) return answer(false, null, "巡查任务不存在");
        JsonObject round = found.get(0);
        synchronized (patrols.get("XCQK")) {
            for (Map.Entry<String, JsonElement> e : submitted.entrySet()) {
                if (e.getKey().equals(e.getKey().toUpperCase())) round.add(e.getKey(), e.getValue());
            }
            round.addProperty("SFYXC", "1");
        }
        keepPhotos(request, xh, base);
        JsonObject answer = answer(true, null, "");
        answer.add("message", round);
        return answer;
    }

    /** An inspection with its case row, its finished rounds and the photos of the record and rounds. */
    public JsonObject patrolDetail(String xh) {
        JsonObject detail = inspectionDetail(xh);
        if (!"1".equals(text(detail, "result"))) return detail;
        JsonObject data = detail.getAsJsonObject("data");
        java.util.Set<String> id = java.util.Collections.singleton(xh);
        List<JsonObject> rounds = select(select(patrols.get("XCQK"), "ZFID", id), "SFYXC", java.util.Collections.singleton("1"));
        rounds.sort((a, b) -> text(a, "XCSJ").compareTo(text(b, "XCSJ")));
        com.google.gson.JsonArray shown = new com.google.gson.JsonArray();
        for (JsonObject r : rounds) {
            JsonObject copy = r.deepCopy();
            copy.addProperty("SFXCTGTEXT", codeName(text(r, "SFXCTG")));
            shown.add(copy);
        }
        data.add("XCQK", shown);
        List<JsonObject> cases = select(patrols.get("GSJCQK"), "ZFID", id);
        if (!cases.isEmpty()) {
            JsonObject row = cases.get(0).deepCopy();
            row.addProperty("SFCLTGTEXT", codeName(text(row, "SFCLTG")));
            data.add("GSJCQK", row);
        }
        com.google.gson.JsonArray photos = data.getAsJsonArray("FJXX");
        for (JsonObject photo : select(evidences, "RECORDID", column(rounds, "XH"))) photos.add(photo);
        return detail;
    }

    private String codeName(String code) {
        for (Map<String, String> row : rows("T_ZFPT_GGDMZ")) {
            if (row.get("DMZBH").equals(code)) return row.get("DMNR");
        }
        return "";
    }

    /** The user's submitted inspections, a page of them. */
    JsonObject inspectionList(String userId, String pageNum) {
        return newestPage(select(records, "YHID", java.util.Collections.singleton(userId)), pageNum);
    }

    /** The rows newest first (by XGSJ), one page of PAGE_SIZE as data, with the total. */
    private JsonObject newestPage(List<JsonObject> rows, String pageNum) {
        rows.sort((a, b) -> text(b, "XGSJ").compareTo(text(a, "XGSJ")));
        int page = pageNum == null ? 1 : Math.max(1, Integer.parseInt(pageNum));
        com.google.gson.JsonArray data = new com.google.gson.JsonArray();
        for (int i = (page - 1) * PAGE_SIZE; i < Math.min(rows.size(), page * PAGE_SIZE); i++) data.add(rows.get(i));
        JsonObject answer = answer(true, data, "");
        answer.addProperty("total", rows.size());
        return answer;
    }

    private static String text(JsonObject o, String key) {
        return o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsString() : "";
    }

    /** A copy of the inspection with the names of its codes and yes/no answers (the *TEXT keys). */
    private JsonObject withTexts(JsonObject inspection) {
        JsonObject record = inspection.deepCopy();
        for (String code : new String[]{"RWLX", "HJWTLX", "XXLY", "WTLX", "CLFS"}) {
            if (!text(record, code).isEmpty()) record.addProperty(code + "TEXT", codeName(text(record, code)));
        }
        for (String flag : new String[]{"SFCZHJWT", "SFFXWT", "SFZSLWMDN", "SFSCSYZ", "SFYZ", "SFNRDF"}) {
            if (!text(record, flag).isEmpty()) record.addProperty(flag + "TEXT", "1".equals(text(record, flag)) ? "是" : "否");
        }
        if (!text(record, "SSQX").isEmpty() && text(record, "SSQXTEXT").isEmpty()) {
            record.addProperty("SSQXTEXT", areaPath(text(record, "SSQX")));
        }
        return record;
    }

    /** The names of the area and its parents from the province down, joined (广东省深圳市罗湖区). */
    private String areaPath(String code) {
        for (Map<String, String> row : rows("T_XZQH")) {
            if (row.get("XZQHDM").equals(code)) {
                return (row.get("SJXZQHDM") == null ? "" : areaPath(row.get("SJXZQHDM"))) + row.get("XZQHMC");
            }
        }
        return "";
    }

    /** One inspection with the names of its codes and yes/no answers, and its photos. */
    public JsonObject inspectionDetail(String xh) {
        java.util.Set<String> id = java.util.Collections.singleton(xh);
        List<JsonObject> found = select(records, "XH", id);
        if (found.isEmpty()) return answer(false, null, "记录不存在");
        JsonObject data = new JsonObject();
        data.add("XCJC", withTexts(found.get(0)));
        data.add("FJXX", gson.toJsonTree(select(evidences, "RECORDID", id)));
        return answer(true, data, "");
    }

    /** The city's latest air reading and the number of inspections the user has submitted. */
    public JsonObject homeData(String userId, String city) {
        JsonObject data = new JsonObject();
        JsonObject latest = null;
        List<JsonObject> readings = air.get(city);
        for (int i = 0; readings != null && i < readings.size(); i++) {
            JsonObject r = readings.get(i);
            if (latest == null || r.get("time_point").getAsString().compareTo(latest.get("time_point").getAsString()) > 0) {
                latest = r;
            }
        }
        if (latest != null) data.add("air", latest);
        int count = select(records, "YHID", java.util.Collections.singleton(userId)).size();
        JsonObject statistic = new JsonObject();
        statistic.addProperty("title", "已检查企业");
        statistic.addProperty("count", String.valueOf(count));
        data.add("statistic", statistic);
        return answer(true, data, "");
    }

    JsonObject submitPosition(Request request) {
        JsonObject position = new JsonObject();
        position.addProperty("YHID", request.param("yhid"));
        position.addProperty("JD", request.param("jd"));
        position.addProperty("WD", request.param("wd"));
        position.addProperty("SJ", new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new java.util.Date()));
        synchronized (positions) {
            positions.add(position);
        }
        return answer(true, null, "");
    }

    static JsonObject answer(boolean ok, JsonElement data, String message) {
        JsonObject o = new JsonObject();
        o.addProperty("result", ok ? "1" : "0");
        o.add("data", data == null ? JsonNull.INSTANCE : data);
        o.addProperty("message", message);
        return o;
    }

    /**
     * A phone in T_ZXRYXX logs in when its person acts in a valid special action, or otherwise when
     * the person's SFZX is '0'.
     */
    JsonObject login(String phone) {
        for (Map<String, String> person : rows("T_ZXRYXX")) {
            if (phone == null || !phone.equals(person.get("SJHM"))) continue;
            if (inValidAction(person.get("YHID")) || "0".equals(person.get("SFZX"))) {
                JsonObject data = new JsonObject();
                data.addProperty("YHID", person.get("YHID"));
                data.addProperty("YHM", person.get("XM"));
                data.addProperty("YHSJH", person.get("SJHM"));
                data.addProperty("ZZJG", person.get("SSJGID"));
                data.addProperty("JCZMC", person.get("JCZMC"));
                return answer(true, data, "");
            }
        }
        return answer(false, null, "手机号不在白名单中");
    }

    private boolean inValidAction(String userId) {
        for (Map<String, String> actor : rows("T_ZXJCRYGXB")) {
            if (!userId.equals(actor.get("YHID")) || !"1".equals(actor.get("SFYX"))) continue;
            for (Map<String, String> action : rows("T_ZXJCB")) {
                if (action.get("ZXJCBH").equals(actor.get("ZXJCBH")) && "1".equals(action.get("SFYX"))) return true;
            }
        }
        return false;
    }

    List<Map<String, String>> rows(String table) {
        List<Map<String, String>> rows = tables.get(table);
        return rows == null ? new ArrayList<Map<String, String>>() : rows;
    }

    /**
     * One chunk per requested table, each followed by a line ########: JSON when the request says
     * protcol_support=json, else XML. A table's rows are those changed after the time sent for it
     * ("-1" for all). QUERY_MANUAL_DATA answers the whole handbook table.
     */
    String sync(Request request) {
        String[] names;
        String[] times;
        if ("QUERY_MANUAL_DATA".equals(request.param("service"))) {
            names = new String[]{"V_WDZX_HBSC"};
            times = new String[]{"-1"};
        } else {
            names = request.param("UNION_TABLES").split(",");
            times = request.param("UNION_SYNC_TIMES").split(",");
        }
        boolean json = "json".equals(request.param("protcol_support"));
        StringBuilder out = new StringBuilder();
        for (int i = 0; i < names.length; i++) {
            String since = i < times.length ? times[i] : "-1";
            List<Map<String, String>> changed = new ArrayList<>();
            for (Map<String, String> row : rows(names[i])) {
                String xgsj = row.get("XGSJ");
                if ("-1".equals(since) || (xgsj != null && xgsj.compareTo(since) > 0)) changed.add(row);
            }
            if (json) {
                JsonObject chunk = new JsonObject();
                chunk.addProperty("TABLE", names[i]);
                chunk.add("ROWS", gson.toJsonTree(changed));
                out.append(chunk).append('\n');
            } else {
                out.append("<TABLE NAME=\"").append(xml(names[i])).append("\">\n");
                for (Map<String, String> row : changed) {
                    out.append("<ROW>");
                    for (Map.Entry<String, String> e : row.entrySet()) {
                        out.append('<').append(e.getKey()).append('>').append(xml(e.getValue()))
                                .append("</").append(e.getKey()).append('>');
                    }
                    out.append("</ROW>\n");
                }
                out.append("</TABLE>\n");
            }
            out.append(CHUNK_END).append('\n');
        }
        return out.toString();
    }

    private static String xml(String s) {
        return s == null ? "" : s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    /** A request's parameters (query string and body) and its uploaded files. */
    static final class Request {
        final Map<String, String> params = new LinkedHashMap<>();
        final Map<String, byte[]> files = new LinkedHashMap<>();

        String param(String name) {
            return params.get(name);
        }

        static Request read(HttpExchange exchange) throws IOException {
            Request r = new Request();
            r.parseUrlEncoded(exchange.getRequestURI().getRawQuery());
            byte[] body = exchange.getRequestBody().readAllBytes();
            String type = exchange.getRequestHeaders().getFirst("Content-Type");
            if (type != null && type.startsWith("multipart/form-data")) {
                r.parseMultipart(body, type.substring(type.indexOf("boundary=") + 9).trim());
            } else if (body.length > 0) {
                r.parseUrlEncoded(new String(body, StandardCharsets.UTF_8));
            }
            return r;
        }

        void parseUrlEncoded(String text) throws IOException {
            if (text == null || text.isEmpty()) return;
            for (String pair : text.split("&")) {
                int eq = pair.indexOf('=');
                String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
                params.put(key, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }

        /** Text parts become parameters, whatever their own content type; parts with a filename become files. */
        void parseMultipart(byte[] body, String boundary) {
            byte[] delimiter = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
            int pos = indexOf(body, delimiter, 0);
            while (pos >= 0) {
                int start = pos + delimiter.length;
                if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') break;
                int headersEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
                int next = indexOf(body, delimiter, headersEnd);
                if (headersEnd < 0 || next < 0) break;
                String headers = new String(body, start, headersEnd - start, StandardCharsets.UTF_8);
                byte[] content = java.util.Arrays.copyOfRange(body, headersEnd + 4, next - 2);
                String name = headerValue(headers, "name");
                String filename = headerValue(headers, "filename");
                if (filename != null) {
                    files.put(filename, content);
                } else if (name != null) {
                    params.put(name, new String(content, StandardCharsets.UTF_8));
                }
                pos = next;
            }
        }

        private static String headerValue(String headers, String key) {
            String marker = "; " + key + "=\"";
            int i = headers.indexOf(marker);
            if (i < 0) return null;
            int from = i + marker.length();
            return headers.substring(from, headers.indexOf('"', from));
        }

        private static int indexOf(byte[] data, byte[] pattern, int from) {
            outer:
            for (int i = Math.max(from, 0); i <= data.length - pattern.length; i++) {
                for (int j = 0; j < pattern.length; j++) {
                    if (data[i + j] != pattern[j]) continue outer;
                }
                return i;
            }
            return -1;
        }
    }
}
