// Stand-in for the tracking web service (SOAP 1.1, namespace http://tempuri.org/) and for the
// directions XML the map reads: an HTTP server on 127.0.0.1 at the port of URLWebServices in the
// app's settings, answering from stubs/trackservice/trackservice-data.txt (read relative to the
// working directory), on a plain ServerSocket (JDK HttpServer refuses the raw "|" in the map URL).
// Alone, from /work/main:
//   java -cp src/main/resources stubs/trackservice/TrackService.java
package trackservice;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.BindException;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URL;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.ConcurrentHashMap;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class TrackService {
    /** Tokens by "deviceid|itemid"; SmartPhoneUpdateRegister stores the device's under "deviceid|". */
    public static final Map<String, String> registrations = new ConcurrentHashMap<>();
    private static final String[] ITEM = {"Barcode", "CountryID", "DateTime", "DeliveryDateTime",
            "Description", "FlagRow", "ItemRow", "Location", "PostCode", "PostGPS", "SigCode", "HexCode",
            "Signature", "Status", "StatusName"};
    private static final String[] MSG = {"MsgNo", "MsgStatus", "MsgTitle", "MsgContent", "MsgImage",
            "MsgStartTime", "MsgEndTime"};
    private static final Map<String, String[]> offices = new LinkedHashMap<>();
    private static final Map<String, String[]> statuses = new HashMap<>();
    private static final Map<String, List<String[]>> parcels = new HashMap<>();
    private static final List<String[]> messages = new ArrayList<>();
    private static String user, password, image;
    private static ServerSocket server;

    public static void main(String[] args) throws IOException {
        start();
        System.out.println(server == null ? "TrackService: port already in use" : "TrackService on " + server.getLocalSocketAddress());
    }

    /** Starts the server once; later calls, or a port already served, leave it as it is. */
    public static synchronized void start() throws IOException {
        if (server != null) {
            return;
        }
        offices.clear();
        statuses.clear();
        parcels.clear();
        messages.clear();
        for (String line : Files.readAllLines(Paths.get("stubs/trackservice/trackservice-data.txt"))) {
            String[] f = line.split("\\|", -1);
            switch (f[0]) {
                case "U": user = f[1]; password = f[2]; break;
                case "I": image = f[1]; break;
                case "T": statuses.put(f[1], f); break;
                case "O": offices.put(f[2], f); break;
                case "E": parcels.computeIfAbsent(f[1], k -> new ArrayList<>()).add(f); break;
                case "M": messages.add(f); break;
                default: break;
            }
        }
        Properties settings = new Properties();
        try (InputStream in = TrackService.class.getResourceAsStream("/com/lorvezo/lazylist/settings.properties")) {
            settings.load(in);
        }
        int port = new URL(settings.getProperty("URLWebServices")).getPort();
        ServerSocket s = new ServerSocket();
        s.setReuseAddress(true);
        try {
            s.bind(new InetSocketAddress("127.0.0.1", port));
        } catch (BindException e) {
            s.close();
            return;
        }
        server = s;
        new Thread(() -> {
            while (!s.isClosed()) {
                try (Socket c = s.accept()) {
                    handle(c);
                } catch (Exception e) {
                    // a closed server ends the loop; a broken request is dropped
                }
            }
        }, "TrackService").start();
    }

    public static synchronized void stop() throws IOException {
        if (server != null) {
            server.close();
            server = null;
        }
    }

    /** One request per connection (HTTP/1.1 with Connection: close); the target is kept raw, "|" and all. */
    private static void handle(Socket c) throws IOException {
        InputStream in = new BufferedInputStream(c.getInputStream());
        String target = line(in).split(" ")[1], reply;
        int length = 0, code = 200;
        for (String h = line(in); !h.isEmpty(); h = line(in)) {
            if (h.toLowerCase().startsWith("content-length:")) {
                length = Integer.parseInt(h.substring(15).trim());
            }
        }
        byte[] body = in.readNBytes(length);
        try {
            if (target.startsWith("/maps/api/directions/")) {
                reply = directions(target.indexOf('?') < 0 ? null : target.substring(target.indexOf('?') + 1));
            } else {
                reply = soap(new ByteArrayInputStream(body));
            }
        } catch (Exception e) {
            code = 500;
            reply = envelope("<soap:Fault><faultcode>soap:Client</faultcode><faultstring>"
                    + esc(String.valueOf(e.getMessage())) + "</faultstring></soap:Fault>");
        }
        byte[] b = reply.getBytes(StandardCharsets.UTF_8);
        OutputStream out = c.getOutputStream();
        out.write(("HTTP/1.1 " + code + (code == 200 ? " OK" : " Internal Server Error")
                + "\r\nContent-Type: text/xml; charset=utf-8\r\nContent-Length: " + b.length
                + "\r\nConnection: close\r\n\r\n").getBytes(StandardCharsets.ISO_8859_1));
        out.write(b);
        out.flush();
    }

    private static String line(InputStream in) throws IOException {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        for (int ch = in.read(); ch != '\n' && ch != -1; ch = in.read()) {
            if (ch != '\r') {
                b.write(ch);
            }
        }
        return b.toString("ISO-8859-1");
    }

    private static String soap(InputStream body) throws Exception {
        DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
        dbf.setNamespaceAware(true);
        Node method = dbf.newDocumentBuilder().parse(body).getElementsByTagNameNS("*", "Body").item(0).getFirstChild();
        while (!(method instanceof Element)) {
            method = method.getNextSibling();
        }
        Map<String, String> p = new HashMap<>();
        for (Node n = method.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n instanceof Element) {
                p.put(n.getLocalName(), n.getTextContent());
            }
        }
        if (!user.equals(p.get("user")) || !password.equals(p.get("password"))) {
            throw new SecurityException("Invalid user or password");
        }
        String m = method.getLocalName(), result;
        boolean th = "TH".equalsIgnoreCase(p.get("lang"));
        switch (m) {
            case "GetItemsXML": result = items(p.get("Barcodes"), th); break;
            case "SmartPhoneRegister": registrations.put(p.get("deviceid") + "|" + p.get("itemid"), p.get("tokenkey")); result = "Successful"; break;
            case "SmartPhoneUnRegister": registrations.remove(p.get("deviceid") + "|" + p.get("itemid")); result = "Successful"; break;
            case "SmartPhoneUpdateRegister": registrations.put(p.get("deviceid") + "|", p.get("newtokenkey")); result = "Successful"; break;
            case "MessageBoard": result = board(p.get("lastmessage").trim(), th); break;
            case "GetLocationClosest": result = closest(p.get("loc"), Integer.parseInt(p.get("point").trim())); break;
            default: throw new IllegalArgumentException("Unknown method " + m);
        }
        return envelope("<" + m + "Response xmlns=\"http://tempuri.org/\"><" + m + "Result>" + esc(result)
                + "</" + m + "Result></" + m + "Response>");
    }

    /** The Item rows of each number, oldest first, the latest flagged 1; an unknown one gets a not-found row. */
    private static String items(String barcodes, boolean th) {
        StringBuilder sb = new StringBuilder();
        int l = th ? 1 : 0;
        for (String b : barcodes.split("\\|")) {
            b = b.trim().toUpperCase();
            List<String[]> events = parcels.get(b);
            if (events == null) {
                sb.append(xml("Item", ITEM, b, "", "", "", "", "1", "1", "", "", "", "", "", "", "", th ? "ไม่พบข้อมูล" : "NOT FOUND"));
                continue;
            }
            for (int i = 0; i < events.size(); i++) {
                String[] e = events.get(i), o = offices.get(e[4]);
                String date = e[2];
                if (th) {
                    date = date.substring(0, 6) + (Integer.parseInt(date.substring(6, 10)) + 543) + date.substring(10);
                }
                String delivered = e[3].equals("012") ? date.substring(0, 10).replace('/', '-') + date.substring(10) + ":00" : "";
                boolean signed = e.length > 8;
                sb.append(xml("Item", ITEM, b, o[1], date, delivered, e[5 + l], i == events.size() - 1 ? "1" : "0",
                        String.valueOf(i + 1), o[4 + l], o[2], o[3], signed ? e[8] : "", signed ? image : "",
                        signed ? e[7] : "", e[3], statuses.get(e[3])[2 + l]));
            }
        }
        return sb.toString();
    }

    /** The messages numbered after last, or "" when there are none (the app takes any MsgBoard as news). */
    private static String board(String last, boolean th) {
        int after = last.isEmpty() ? 0 : Integer.parseInt(last);
        int l = th ? 1 : 0;
        StringBuilder sb = new StringBuilder();
        for (String[] m : messages) {
            if (Integer.parseInt(m[1]) > after) {
                sb.append(xml("Msg", MSG, m[1], m[2], m[5 + l], m[7 + l], "", m[3], m[4]));
            }
        }
        return sb.length() == 0 ? "" : "<MsgBoard>" + sb + "</MsgBoard>";
    }

    /** The n offices nearest to "lat,lng" as "lat,lng|name EN|name TH" joined by "+". */
    private static String closest(String loc, int n) {
        double[] at = latLng(loc);
        double cos = Math.cos(Math.toRadians(at[0]));
        List<String[]> list = new ArrayList<>(offices.values());
        list.sort(Comparator.comparingDouble(o -> {
            double[] g = latLng(o[3]);
            return Math.pow(g[0] - at[0], 2) + Math.pow((g[1] - at[1]) * cos, 2);
        }));
        StringBuilder sb = new StringBuilder();
        for (String[] o : list.subList(0, Math.min(n, list.size()))) {
            sb.append(sb.length() > 0 ? "+" : "").append(o[3]).append('|').append(o[4]).append('|').append(o[5]);
        }
        return sb.toString();
    }

    /** A route of straight segments from origin through the waypoints to destination, as an encoded polyline. */
    private static String directions(String query) throws IOException {
        Map<String, String> q = new HashMap<>();
        for (String kv : query == null ? new String[0] : query.split("&")) {
            int i = kv.indexOf('=');
            if (i > 0) {
                q.put(kv.substring(0, i), URLDecoder.decode(kv.substring(i + 1), "UTF-8"));
            }
        }
        String status = "INVALID_REQUEST";
        StringBuilder points = new StringBuilder();
        if (q.containsKey("origin") && q.containsKey("destination")) {
            status = "OK";
            List<String> route = new ArrayList<>();
            route.add(q.get("origin"));
            if (q.containsKey("waypoints")) {
                route.addAll(Arrays.asList(q.get("waypoints").split("\\|")));
            }
            route.add(q.get("destination"));
            long lat = 0, lng = 0;
            for (String r : route) {
                double[] g = latLng(r);
                long la = Math.round(g[0] * 1e5), ln = Math.round(g[1] * 1e5);
                encode(points, la - lat);
                encode(points, ln - lng);
                lat = la;
                lng = ln;
            }
        }
        // Only status, summary and overview polyline are sent; Google's directions XML also
        // carries legs with steps, distances and durations, and bounds.
        return "<?xml version=\"1.0\" encoding=\"UTF-8\"?><DirectionsResponse><status>" + status
                + "</status><route><summary>Stand-in route</summary><overview_polyline><points>" + esc(points.toString())
                + "</points></overview_polyline></route></DirectionsResponse>";
    }

    private static void encode(StringBuilder sb, long v) {
        v = v < 0 ? ~(v << 1) : v << 1;
        while (v >= 0x20) {
            sb.append((char) ((0x20 | (v & 0x1f)) + 63));
            v >>= 5;
        }
        sb.append((char) (v + 63));
    }

    private static double[] latLng(String s) {
        String[] f = s.split(",");
        return new double[] {Double.parseDouble(f[0].trim()), Double.parseDouble(f[1].trim())};
    }

    private static String xml(String wrap, String[] names, String... values) {
        StringBuilder sb = new StringBuilder("<" + wrap + ">");
        for (int i = 0; i < names.length; i++) {
            sb.append('<').append(names[i]).append('>').append(esc(values[i])).append("</").append(names[i]).append('>');
        }
        return sb.append("</").append(wrap).append('>').toString();
    }

    private static String envelope(String body) {
        return "<?xml version=\"1.0\" encoding=\"utf-8\"?><soap:Envelope xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\"><soap:Body>"
                + body + "</soap:Body></soap:Envelope>";
    }

    private static String esc(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }
}
