package com.fenmevel.regence.pojo;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Reads the routes of a Google Directions API reply. Each route becomes one list of points,
 * taken from the encoded polylines of all steps of all its legs, in order. Each point is a map
 * with the keys "lat" and "lng" holding decimal degrees as text.
 */
public class DirectionsJSONParser {

	/**
	 * A reply with an empty routes array (e.g. status ZERO_RESULTS) gives an empty list.
	 *
	 * @throws JSONException when the reply, a route, a leg or a step lacks the expected keys
	 */
	public List<List<HashMap<String, String>>> parse(JSONObject jObject) throws JSONException {
		List<List<HashMap<String, String>>> routes = new ArrayList<List<HashMap<String, String>>>();
		JSONArray jRoutes = jObject.getJSONArray("routes");
		for (int i = 0; i < jRoutes.length(); i++) {
			JSONArray jLegs = jRoutes.getJSONObject(i).getJSONArray("legs");
			// One path per route; every step's points are appended to it in order.
			List<HashMap<String, String>> path = new ArrayList<HashMap<String, String>>();
			for (int j = 0; j < jLegs.length(); j++) {
				JSONArray jSteps = jLegs.getJSONObject(j).getJSONArray("steps");
				for (int k = 0; k < jSteps.length(); k++) {
					String polyline = jSteps.getJSONObject(k).getJSONObject("polyline").getString("points");
					// Each step's polyline is decoded on its own, with lat and lng starting again
					// at 0, since the format encodes each polyline starting from 0,0.
					decodePoly(polyline, path);
				}
			}
			routes.add(path);
		}
		return routes;
	}

	/**
	 * Decodes an encoded polyline (Google's "Encoded Polyline Algorithm Format") and adds its
	 * points to path. Each coordinate is a signed difference from the previous point, in units of
	 * 1e-5 degrees, zig-zag encoded (sign in the lowest bit) and written as 5-bit chunks, lowest
	 * first; each chunk is offset by 63, with 0x20 set on every chunk but the last.
	 */
	private void decodePoly(String encoded, List<HashMap<String, String>> path) {
		int index = 0;
		int len = encoded.length();
		// Running totals in units of 1e-5 degrees; each decoded number is a difference added to
		// them.
		int lat = 0;
		int lng = 0;
		while (index < len) {
			int b;
			int shift = 0;
			int result = 0;
			do {
				// Subtracting 63 undoes the offset that keeps the chunks printable; b >= 0x20
				// means another chunk follows. Input that ends mid-number makes charAt throw
				// StringIndexOutOfBoundsException.
				b = encoded.charAt(index++) - 63;
				result |= (b & 0x1f) << shift;
				shift += 5;
			} while (b >= 0x20);
			// Zig-zag decoding: an even result 4 gives +2, an odd result 3 gives ~1 = -2.
			lat += ((result & 1) != 0) ? ~(result >> 1) : (result >> 1);

			shift = 0;
			result = 0;
			do {
				b = encoded.charAt(index++) - 63;
				result |= (b & 0x1f) << shift;
				shift += 5;
			} while (b >= 0x20);
			// Longitude follows latitude in each pair and is decoded the same way.
			lng += ((result & 1) != 0) ? ~(result >> 1) : (result >> 1);

			HashMap<String, String> point = new HashMap<String, String>();
			// From units to degrees, e.g. 3850000 / 1E5 gives "38.5".
			point.put("lat", Double.toString(lat / 1E5));
			point.put("lng", Double.toString(lng / 1E5));
			path.add(point);
		}
	}
}
