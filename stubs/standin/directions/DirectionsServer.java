/*
 * Stand-in for the Google Directions web service that the pharmacy map downloads its route from
 * (MapDialogActivity and FragmentDialog, getDirectionsUrl), which can't be had: a small HTTP
 * server on this machine that computes a route between the two points it is given. start()
 * points the app's setting "regence.directions_url" at it.
 */
package standin.directions;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.util.Locale;

import standin.LoopbackServer;

/**
 * GET {@value #PATH}?origin=lat,lng&amp;destination=lat,lng[&amp;sensor=false] answers, as the
 * Directions API does, {"status": "OK", "routes": [{"summary", "legs": [{"start_location",
 * "end_location", "distance": {"value" (meters), "text"}, "steps": [{"start_location",
 * "end_location", "distance", "polyline": {"points"}}]}], "overview_polyline": {"points"}}]}.
 * The route is the straight line between the two points, cut into {@value #SEGMENTS} equal
 * pieces, its points written in the Encoded Polyline Algorithm Format (1e-5 degrees). A missing
 * or unreadable point answers {"status": "INVALID_REQUEST", "routes": []}; any other path HTTP
 * 404.
 */
public class DirectionsServer {

    public static final String SETTING = "regence.directions_url";
    public static final String PATH = "/maps/api/directions/json";
    /** Pieces the straight route is cut into: the route has one point more. */
    public static final int SEGMENTS = 4;
    private static final double EARTH_RADIUS_METERS = 6371000;

    private static HttpServer sServer;

    private DirectionsServer() {
    }

    /** Starts once (127.0.0.1, a free port), sets the app's setting; returns the base URL. */
    public static synchronized String start() throws IOException {
        if (sServer == null) {
            sServer = LoopbackServer.start(new LoopbackServer.Handler() {
                @Override
                public void answer(HttpExchange exchange) throws IOException, JSONException {
                    DirectionsServer.answer(exchange);
                }
            });
        }
        System.setProperty(SETTING, baseUrl());
        return baseUrl();
    }

    public static synchronized String baseUrl() {
        return LoopbackServer.baseUrl(sServer);
    }

    private static void answer(HttpExchange exchange) throws IOException, JSONException {
        String path = exchange.getRequestURI().getPath();
        if (!"GET".equals(exchange.getRequestMethod()) || !PATH.equals(path)) {
            System.out.println("directions stand-in: " + exchange.getRequestMethod() + " " + path + " -> 404");
            LoopbackServer.send(exchange, 404, "text/plain", "Not Found".getBytes("UTF-8"));
            return;
        }
        double[] origin = point(LoopbackServer.form(exchange.getRequestURI().getRawQuery()).get("origin"));
        double[] destination = point(LoopbackServer.form(exchange.getRequestURI().getRawQuery()).get("destination"));
        JSONObject reply = new JSONObject();
        JSONArray routes = new JSONArray();
        if (origin == null || destination == null) {
            reply.put("status", "INVALID_REQUEST");
        } else {
            reply.put("status", "OK");
            routes.put(route(origin, destination));
        }
        reply.put("routes", routes);
        System.out.println("directions stand-in: GET " + path + " -> " + reply.getString("status"));
        LoopbackServer.send(exchange, 200, "application/json", reply.toString().getBytes("UTF-8"));
    }

    /** The straight route from origin to destination as one leg of one step. */
    private static JSONObject route(double[] origin, double[] destination) throws JSONException {
        double[][] points = new double[SEGMENTS + 1][];
        for (int i = 0; i <= SEGMENTS; i++) {
            double f = (double) i / SEGMENTS;
            points[i] = new double[]{origin[0] + (destination[0] - origin[0]) * f,
                    origin[1] + (destination[1] - origin[1]) * f};
        }
        String encoded = encode(points);
        JSONObject distance = distance(origin, destination);

        // The step has no duration, html_instructions or travel_mode, and neither does the leg
        // below. Google's Directions replies carry these.
        JSONObject step = new JSONObject();
        step.put("start_location", location(origin));
        step.put("end_location", location(destination));
        step.put("distance", distance);
        step.put("polyline", new JSONObject().put("points", encoded));

        JSONObject leg = new JSONObject();
        leg.put("start_location", location(origin));
        leg.put("end_location", location(destination));
        leg.put("distance", distance);
        leg.put("steps", new JSONArray().put(step));

        JSONObject route = new JSONObject();
        route.put("summary", "Straight line");
        route.put("legs", new JSONArray().put(leg));
        route.put("overview_polyline", new JSONObject().put("points", encoded));
        return route;
    }

    /** Great-circle distance (haversine), in meters and as text in miles. */
    private static JSONObject distance(double[] from, double[] to) throws JSONException {
        double lat1 = Math.toRadians(from[0]);
        double lat2 = Math.toRadians(to[0]);
        double dLat = lat2 - lat1;
        double dLng = Math.toRadians(to[1] - from[1]);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(lat1) * Math.cos(lat2) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        long meters = Math.round(2 * EARTH_RADIUS_METERS * Math.asin(Math.sqrt(a)));
        return new JSONObject().put("value", meters)
                .put("text", String.format(Locale.US, "%.1f mi", meters / 1609.344));
    }

    private static JSONObject location(double[] point) throws JSONException {
        return new JSONObject().put("lat", point[0]).put("lng", point[1]);
    }

    /**
     * Encoded Polyline Algorithm Format: each coordinate in 1e-5 degrees, as the difference from
     * the previous point, shifted left one bit and inverted when negative, written in 5-bit
     * chunks (lowest first), 0x20 set on every chunk but the last, each plus 63.
     */
    static String encode(double[][] points) {
        StringBuilder out = new StringBuilder();
        long lastLat = 0;
        long lastLng = 0;
        for (double[] point : points) {
            long lat = Math.round(point[0] * 1e5);
            long lng = Math.round(point[1] * 1e5);
            encodeValue(lat - lastLat, out);
            encodeValue(lng - lastLng, out);
            lastLat = lat;
            lastLng = lng;
        }
        return out.toString();
    }

    private static void encodeValue(long delta, StringBuilder out) {
        long value = delta < 0 ? ~(delta << 1) : delta << 1;
        while (value >= 0x20) {
            out.append((char) ((0x20 | (value & 0x1f)) + 63));
            value >>= 5;
        }
        out.append((char) (value + 63));
    }

    /** "lat,lng" as two numbers; null when absent or not two numbers in range. */
    private static double[] point(String text) {
        if (text == null) {
            return null;
        }
        String[] parts = text.split(",");
        if (parts.length != 2) {
            return null;
        }
        try {
            double lat = Double.parseDouble(parts[0].trim());
            double lng = Double.parseDouble(parts[1].trim());
            if (Math.abs(lat) > 90 || Math.abs(lng) > 180) {
                return null;
            }
            return new double[]{lat, lng};
        } catch (NumberFormatException e) {
            return null;
        }
    }

}
