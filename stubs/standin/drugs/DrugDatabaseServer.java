/*
 * Stand-in for the drug database the app searches (FDB CloudConnector, HttpConstants.getUrl 101,
 * 103 and 112, HttpUtility's drug calls), which can't be had: a small HTTP server on this machine
 * that answers from the drug list stubs/standin/drugs/drugs.json. start() points the app's
 * setting "regence.drugdb_url" at it.
 */
package standin.drugs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

import standin.LoopbackServer;

/**
 * The calls the app makes, under {@value #API} (plain JSON, no envelope):
 * <ul>
 * <li>GET DispensableDrugs?searchText=..&amp;searchType=StartsWith|Contains&amp;offset&amp;limit:
 * {"Items": [{"DispensableDrugID", "DispensableDrugDesc"}]}, names matched case ignored;</li>
 * <li>GET DispensableDrugs/{id}/PackagedDrugs?offset&amp;limit: {"Items": [{"PackagedDrugID",
 * "PackagedDrugDesc"}]};</li>
 * <li>GET PackagedDrugs/{ndc}: {"PackagedDrug": {"PackagedDrugID", "PackagedDrugDesc",
 * "HasImages"}};</li>
 * <li>GET PackagedDrugs/{ndc}/Image: {"DrugID": ndc, "Items": [{"ImageUrl"}]} (no items when the
 * drug has no picture); the URL answers a PNG of the pill in its colour.</li>
 * </ul>
 * Repeated "ResponseFields" parameters keep only those fields of each item. An unknown id or
 * NDC answers HTTP 404 with the text "Not Found"; a call without an "Authorization: SHAREDKEY
 * ..." header answers 401.
 */
public class DrugDatabaseServer {

    public static final String SETTING = "regence.drugdb_url";
    public static final String API = "/cc/api/v1_3/";
    public static final String DRUG_FILE = "stubs/standin/drugs/drugs.json";

    private static HttpServer sServer;
    private static JSONArray sDrugs;

    private DrugDatabaseServer() {
    }

    /** Starts once (127.0.0.1, a free port), sets the app's setting; returns the base URL. */
    public static synchronized String start() throws IOException, JSONException {
        if (sServer == null) {
            sDrugs = loadDrugs();
            sServer = LoopbackServer.start(new LoopbackServer.Handler() {
                @Override
                public void answer(HttpExchange exchange) throws IOException, JSONException {
                    DrugDatabaseServer.answer(exchange);
                }
            });
        }
        System.setProperty(SETTING, baseUrl());
        return baseUrl();
    }

    public static synchronized String baseUrl() {
        return LoopbackServer.baseUrl(sServer);
    }

    private static JSONArray loadDrugs() throws IOException, JSONException {
        InputStream in = DrugDatabaseServer.class.getResourceAsStream("drugs.json");
        if (in == null) {
            in = new FileInputStream(new File(DRUG_FILE));
        }
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            return new JSONObject(new String(out.toByteArray(), "UTF-8")).getJSONArray("dispensable_drugs");
        } finally {
            in.close();
        }
    }

    private static void answer(HttpExchange exchange) throws IOException, JSONException {
        String path = exchange.getRequestURI().getPath();
        Map<String, List<String>> query = parseQuery(exchange.getRequestURI().getRawQuery());
        if (path.startsWith("/images/") && path.endsWith(".png")) {
            JSONObject drug = packagedDrug(path.substring("/images/".length(), path.length() - 4));
            if (drug == null || !drug.optBoolean("image")) {
                notFound(exchange, path);
            } else {
                LoopbackServer.send(exchange, 200, "image/png", pill(drug.optString("color", "#FFFFFF")));
            }
            return;
        }
        String auth = exchange.getRequestHeaders().getFirst("Authorization");
        // Any header value that starts with "SHAREDKEY " is let through, because the key after it
        // is never checked here, whereas the real drug database service authenticates the key it
        // is given.
        if (auth == null || !auth.startsWith("SHAREDKEY ")) {
            LoopbackServer.send(exchange, 401, "text/plain", "Unauthorized".getBytes("UTF-8"));
            return;
        }
        if (!path.startsWith(API)) {
            notFound(exchange, path);
            return;
        }
        String[] parts = path.substring(API.length()).split("/");
        JSONObject reply = null;
        if (parts.length == 1 && parts[0].equals("DispensableDrugs")) {
            reply = search(first(query, "searchText"), first(query, "searchType"), query);
        } else if (parts.length == 3 && parts[0].equals("DispensableDrugs") && parts[2].equals("PackagedDrugs")) {
            reply = packagedDrugs(parts[1], query);
        } else if (parts.length == 2 && parts[0].equals("PackagedDrugs")) {
            JSONObject drug = packagedDrug(parts[1]);
            if (drug != null) {
                reply = new JSONObject();
                reply.put("PackagedDrug", fields(packagedItem(drug), query));
            }
        } else if (parts.length == 3 && parts[0].equals("PackagedDrugs") && parts[2].equals("Image")) {
            JSONObject drug = packagedDrug(parts[1]);
            if (drug != null) {
                reply = new JSONObject();
                reply.put("DrugID", parts[1]);
                JSONArray items = new JSONArray();
                if (drug.optBoolean("image")) {
                    JSONObject item = new JSONObject();
                    item.put("ImageUrl", baseUrl() + "/images/" + parts[1] + ".png");
                    items.put(item);
                }
                reply.put("Items", items);
            }
        }
        if (reply == null) {
            notFound(exchange, path);
            return;
        }
        System.out.println("drug database stand-in: GET " + path + " -> 200");
        LoopbackServer.send(exchange, 200, "application/json", reply.toString().getBytes("UTF-8"));
    }

    private static JSONObject search(String text, String type, Map<String, List<String>> query) throws JSONException {
        JSONArray items = new JSONArray();
        String wanted = text == null ? "" : text.trim().toLowerCase();
        for (int i = 0; i < sDrugs.length(); i++) {
            JSONObject drug = sDrugs.getJSONObject(i);
            String desc = drug.getString("desc").toLowerCase();
            if (!wanted.isEmpty() && ("Contains".equalsIgnoreCase(type) ? desc.contains(wanted) : desc.startsWith(wanted))) {
                JSONObject item = new JSONObject();
                item.put("DispensableDrugID", drug.getString("id"));
                item.put("DispensableDrugDesc", drug.getString("desc"));
                items.put(fields(item, query));
            }
        }
        return page(items, query);
    }

    private static JSONObject packagedDrugs(String dispensableId, Map<String, List<String>> query) throws JSONException {
        for (int i = 0; i < sDrugs.length(); i++) {
            JSONObject drug = sDrugs.getJSONObject(i);
            if (drug.getString("id").equals(dispensableId)) {
                JSONArray items = new JSONArray();
                JSONArray packaged = drug.getJSONArray("packaged");
                for (int j = 0; j < packaged.length(); j++) {
                    items.put(fields(packagedItem(packaged.getJSONObject(j)), query));
                }
                return page(items, query);
            }
        }
        return null;
    }

    private static JSONObject packagedDrug(String ndc) throws JSONException {
        for (int i = 0; i < sDrugs.length(); i++) {
            JSONArray packaged = sDrugs.getJSONObject(i).getJSONArray("packaged");
            for (int j = 0; j < packaged.length(); j++) {
                if (packaged.getJSONObject(j).getString("ndc").equals(ndc)) {
                    return packaged.getJSONObject(j);
                }
            }
        }
        return null;
    }

    private static JSONObject packagedItem(JSONObject drug) throws JSONException {
        JSONObject item = new JSONObject();
        item.put("PackagedDrugID", drug.getString("ndc"));
        item.put("PackagedDrugDesc", drug.getString("desc"));
        item.put("HasImages", drug.optBoolean("image"));
        return item;
    }

    /** Only the ResponseFields asked for, when any are. */
    private static JSONObject fields(JSONObject item, Map<String, List<String>> query) throws JSONException {
        List<String> wanted = query.get("ResponseFields");
        if (wanted == null || wanted.isEmpty()) {
            return item;
        }
        JSONObject kept = new JSONObject();
        for (String field : wanted) {
            if (item.has(field)) {
                kept.put(field, item.get(field));
            }
        }
        return kept;
    }

    /** {"Items": the offset..offset+limit part, "TotalResultCount": all}. */
    private static JSONObject page(JSONArray items, Map<String, List<String>> query) throws JSONException {
        int offset = number(first(query, "offset"), 0);
        int limit = number(first(query, "limit"), items.length());
        JSONArray page = new JSONArray();
        for (int i = offset; i < items.length() && i < offset + limit; i++) {
            page.put(items.get(i));
        }
        JSONObject reply = new JSONObject();
        reply.put("Items", page);
        reply.put("TotalResultCount", items.length());
        return reply;
    }

    private static int number(String value, int fallback) {
        try {
            return value == null ? fallback : Integer.parseInt(value.trim());
        } catch (NumberFormatException e) {
            return fallback;
        }
    }

    private static String first(Map<String, List<String>> query, String name) {
        List<String> values = query.get(name);
        return values == null || values.isEmpty() ? null : values.get(0);
    }

    private static Map<String, List<String>> parseQuery(String query) throws IOException {
        Map<String, List<String>> values = new HashMap<String, List<String>>();
        if (query == null || query.isEmpty()) {
            return values;
        }
        for (String pair : query.split("&")) {
            int eq = pair.indexOf('=');
            String name = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
            String value = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8");
            if (!values.containsKey(name)) {
                values.put(name, new ArrayList<String>());
            }
            values.get(name).add(value);
        }
        return values;
    }

    private static void notFound(HttpExchange exchange, String path) throws IOException {
        System.out.println("drug database stand-in: GET " + path + " -> 404");
        LoopbackServer.send(exchange, 404, "text/plain", "Not Found".getBytes("UTF-8"));
    }

    /** A 64 x 64 PNG: an oval pill of the colour ("#RRGGBB") with a dark rim, on transparent. */
    static byte[] pill(String color) throws IOException {
        int rgb = Integer.parseInt(color.substring(1), 16);
        int size = 64;
        ByteArrayOutputStream raw = new ByteArrayOutputStream();
        for (int y = 0; y < size; y++) {
            raw.write(0);
            for (int x = 0; x < size; x++) {
                double dx = (x - 31.5) / 30.0;
                double dy = (y - 31.5) / 18.0;
                double d = dx * dx + dy * dy;
                int argb = d > 1 ? 0 : d > 0.8 ? 0xff114455 : 0xff000000 | rgb;
                raw.write(argb >> 16 & 0xff);
                raw.write(argb >> 8 & 0xff);
                raw.write(argb & 0xff);
                raw.write(argb >>> 24);
            }
        }
        ByteArrayOutputStream idat = new ByteArrayOutputStream();
        DeflaterOutputStream deflater = new DeflaterOutputStream(idat);
        deflater.write(raw.toByteArray());
        deflater.close();
        ByteArrayOutputStream header = new ByteArrayOutputStream();
        DataOutputStream ihdr = new DataOutputStream(header);
        ihdr.writeInt(size);
        ihdr.writeInt(size);
        ihdr.write(new byte[]{8, 6, 0, 0, 0});
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        png.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
        chunk(png, "IHDR", header.toByteArray());
        chunk(png, "IDAT", idat.toByteArray());
        chunk(png, "IEND", new byte[0]);
        return png.toByteArray();
    }

    private static void chunk(ByteArrayOutputStream png, String type, byte[] data) throws IOException {
        DataOutputStream out = new DataOutputStream(png);
        out.writeInt(data.length);
        byte[] name = type.getBytes("US-ASCII");
        out.write(name);
        out.write(data);
        CRC32 crc = new CRC32();
        crc.update(name);
        crc.update(data);
        out.writeInt((int) crc.getValue());
    }
}
