/* Part of the stand-in server: the endpoints of the app's map area. The two GPS platforms' positions and history
 * (old platform at url_gps: message_bcs_getPosition.do, carhis_bcs_load.do; the newer one at url_nyzj: status/find,
 * history/find), both from the seeded tracks in "map.tracks" (each point minutesAgo, WGS-84 lat, lon, speed km/h,
 * direction in degrees; the last point is the position now); the Wi-Fi BSSID places (mac/find, mac/save); and the
 * Baidu reverse geocoding the map SDK stand-in asks (nearest seeded place in "map.places", BD-09). */
package nyzjstub;

import org.json.JSONArray;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.Date;

class MapRoutes {
    private static final long START = System.currentTimeMillis();

    static JSONObject map() throws Exception {
        return StubServer.data.getJSONObject("map");
    }

    /** The seeded track of the platform ("gps" or "nyzj") whose field has the value, or null. */
    static JSONObject track(String platform, String field, String value) throws Exception {
        JSONArray tracks = map().getJSONArray("tracks");
        for (int i = 0; i < tracks.length(); i++) {
            JSONObject track = tracks.getJSONObject(i);
            if (track.getString("platform").equals(platform) && track.getString(field).equals(value)) {
                return track;
            }
        }
        return null;
    }

    static String time(JSONArray point) throws Exception {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(START - point.getLong(0) * 60000));
    }

    /** The points between start and end ("yyyy-MM-dd HH:mm:ss"), oldest first. */
    static JSONArray between(JSONObject track, String start, String end) throws Exception {
        JSONArray found = new JSONArray();
        JSONArray points = track.getJSONArray("points");
        for (int i = 0; i < points.length(); i++) {
            String time = time(points.getJSONArray(i));
            if (start != null && end != null && time.compareTo(start) >= 0 && time.compareTo(end) <= 0) {
                found.put(points.getJSONArray(i));
            }
        }
        return found;
    }

    static JSONArray last(JSONObject track) throws Exception {
        JSONArray points = track.getJSONArray("points");
        return points.getJSONArray(points.length() - 1);
    }

    static void register() {
        // old platform: one row of 25 fields, [2] time, [4] lon, [5] lat, [10] speed, [11] direction
        StubServer.on("/message_bcs_getPosition.do", req -> {
            JSONObject track = track("gps", "deviceId", req.param("id", ""));
            JSONArray poss = new JSONArray();
            if (track != null && track.getString("userId").equals(req.param("serviceid"))) {
                JSONArray p = last(track);
                Object[] row = {track.getString("deviceId"), track.getString("nickName"), time(p), "A", p.getDouble(2), p.getDouble(1),
                        0, 0, 0, 0, String.valueOf(p.getInt(3)), String.valueOf(p.getInt(4))};
                JSONArray fields = new JSONArray();
                for (int i = 0; i < 25; i++) {
                    fields.put(i < row.length ? row[i] : "0");
                }
                poss.put(fields);
            }
            return new JSONObject().put("poss", poss);
        });
        StubServer.on("/carhis_bcs_load.do", req -> {
            JSONObject track = track("gps", "deviceId", req.param("cid", ""));
            if (track == null || !track.getString("userId").equals(req.param("serviceid"))) {
                return new JSONObject().put("success", false).put("history", new JSONArray());
            }
            JSONArray history = new JSONArray();
            JSONArray points = between(track, req.param("beginTime"), req.param("endTime"));
            for (int i = 0; i < points.length(); i++) {
                JSONArray p = points.getJSONArray(i);
                history.put(time(p) + "," + p.getDouble(2) + "," + p.getDouble(1) + "," + p.getInt(3) + "," + p.getInt(4) + ",A,0,0");
            }
            return new JSONObject().put("success", history.length() > 0).put("history", history);
        });
        StubServer.on("/api/status/find", req -> {
            JSONObject track = track("nyzj", "userId", req.param("serverId", ""));
            if (track == null) {
                return new JSONObject().put("status", 404).put("msg", "no such tracker");
            }
            JSONArray p = last(track);
            return new JSONObject().put("status", 200).put("data", new JSONObject().put("latitude", p.getDouble(1))
                    .put("longitude", p.getDouble(2)).put("speed", p.getDouble(3)).put("direction", p.getDouble(4)).put("gpsTime", time(p)));
        });
        StubServer.on("/api/history/find", req -> {
            JSONObject track = track("nyzj", "userId", req.param("serverId", ""));
            JSONArray points = track == null ? new JSONArray() : between(track, req.param("start"), req.param("end"));
            if (points.length() == 0) {
                return new JSONObject().put("status", 404).put("msg", "no records");
            }
            JSONArray data = new JSONArray();
            for (int i = 0; i < points.length(); i++) {
                JSONArray p = points.getJSONArray(i);
                data.put(new JSONObject().put("latitude", p.getDouble(1)).put("longitude", p.getDouble(2)).put("gpsTime", time(p)));
            }
            return new JSONObject().put("status", 200).put("data", data);
        });
        StubServer.on("/api/mac/find", req -> {
            synchronized (StubServer.data) {
                boolean known = map().getJSONObject("macs").has(req.param("wifimac", ""));
                return new JSONObject().put("status", known ? 200 : 404);
            }
        });
        StubServer.on("/api/mac/save", req -> {
            synchronized (StubServer.data) {
                map().getJSONObject("macs").put(req.param("wifimac", ""), new JSONObject()
                        .put("lat", Double.parseDouble(req.param("lat"))).put("lon", Double.parseDouble(req.param("lon"))));
                return new JSONObject().put("status", 200);
            }
        });
        // Baidu web API: location=lat,lng (BD-09); the nearest seeded place within 20 km
        StubServer.on("/reverse_geocoding/v3", req -> {
            // Only the location parameter is read. Baidu's reverse geocoding service also takes an
            // ak key and a coordtype; here they are ignored, so a request with a missing or wrong
            // key still gets an address where the real service answers with an error status, and
            // the point is always taken as BD-09.
            String[] location = req.param("location", "0,0").split(",");
            double lat = Double.parseDouble(location[0]), lng = Double.parseDouble(location[1]);
            JSONObject nearest = null;
            double best = 20000;
            JSONArray places = map().getJSONArray("places");
            for (int i = 0; i < places.length(); i++) {
                JSONObject place = places.getJSONObject(i);
                double dy = (place.getDouble("lat") - lat) * 111320;
                double dx = (place.getDouble("lng") - lng) * 111320 * Math.cos(Math.toRadians(lat));
                if (Math.hypot(dx, dy) < best) {
                    best = Math.hypot(dx, dy);
                    nearest = place;
                }
            }
            if (nearest == null) {
                return new JSONObject().put("status", 3).put("message", "no address here");
            }
            // The result carries only formatted_address and sematic_description. The real
            // service's result also holds the location and an addressComponent breakdown, and
            // neither is supplied here.
            return new JSONObject().put("status", 0).put("result", new JSONObject()
                    .put("formatted_address", nearest.getString("address")).put("sematic_description", nearest.getString("sematic")));
        });
    }
}
