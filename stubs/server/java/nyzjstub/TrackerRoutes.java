/* Part of the stand-in server: the endpoints of the app's tracker area. The tracker platforms are a plain
 * stand-in: trackers log in and change passwords here, and the commands sent to them (SZCS over the tracker
 * API of the old "51" generation, Conn/Szcs of the new one) are stored in "trackers.commands", not carried out.
 * Also the account's tracker list (api/upDateGps.php, api/getGps.php) and the platform notice (gps/getWarn.php). */
package nyzjstub;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Answers the tracker platform's login, password, command and tracking calls, and the app's
 * per-account tracker list, from the seed data in memory, with every handler holding the lock on
 * the shared data object. A tracker's status, power and position are fixed seed values that no
 * endpoint here changes, so GetTracking keeps reporting the same point, unlike a live tracker. A
 * changed password or stored command lasts only while the process runs, because nothing here
 * writes the data back to the seed file.
 */
class TrackerRoutes {
    static JSONObject trackers() throws Exception {
        return StubServer.data.getJSONObject("trackers");
    }

    /** The seed tracker whose field has the value, or null. */
    static JSONObject device(String field, String value) throws Exception {
        JSONArray devices = trackers().getJSONArray("devices");
        for (int i = 0; i < devices.length(); i++) {
            if (devices.getJSONObject(i).getString(field).equals(value)) {
                return devices.getJSONObject(i);
            }
        }
        return null;
    }

    /** Moving (1) or standing (2): the tracker is connected and takes a command now. */
    static boolean online(JSONObject device) throws Exception {
        int status = device.getInt("status");
        return status == 1 || status == 2;
    }

    static void store(StubServer.Request req, JSONObject device, String name, String value, boolean sent) throws Exception {
        trackers().getJSONArray("commands").put(new JSONObject().put("host", req.host).put("deviceId", device.getString("deviceId"))
                .put("name", name).put("value", value).put("sent", sent).put("time", System.currentTimeMillis()));
    }

    static void register() {
        StubServer.on("/OpenAPIV2.asmx/Login", req -> {
            synchronized (StubServer.data) {
                JSONObject device = device("gpsId", req.param("Name", ""));
                if (device == null || !device.getString("password").equals(req.param("Pass"))) {
                    return new JSONObject().put("state", 1).put("message", "账号或密码错误");
                }
                return new JSONObject().put("state", 0).put("userInfo", new JSONObject()
                        .put("userID", device.getString("userId")).put("deviceID", device.getString("deviceId")));
            }
        });
        StubServer.on("/OpenAPIV2.asmx/ChangeDevicePassword", req -> {
            synchronized (StubServer.data) {
                JSONObject device = device("deviceId", req.param("DeviceID", ""));
                if (device == null || !device.getString("password").equals(req.param("OldPass")) || req.param("NewPass", "").isEmpty()) {
                    return new JSONObject().put("state", 1).put("message", "Fail");
                }
                device.put("password", req.param("NewPass"));
                return new JSONObject().put("state", 0).put("message", "Success");
            }
        });
        // old generation: Parameter is NAME=VALUE; only a connected tracker takes it
        StubServer.on("/OpenAPIV2.asmx/SendCmdToDevice", req -> {
            synchronized (StubServer.data) {
                JSONObject device = device("deviceId", req.param("DeviceID", ""));
                String[] parameter = req.param("Parameter", "").split("=", 2);
                if (device == null || !device.getString("userId").equals(req.param("UserID")) || !"SZCS".equals(req.param("Command"))
                        || parameter.length < 2) {
                    return new JSONObject().put("success", false).put("message", "no such device or command");
                }
                if (!online(device)) {
                    return new JSONObject().put("success", false).put("message", "device offline");
                }
                store(req, device, parameter[0], parameter[1], true);
                return new JSONObject().put("success", true);
            }
        });
        // new generation: stored either way; success false means it waits for the tracker's next connection
        StubServer.on("/Conn/Szcs", req -> {
            synchronized (StubServer.data) {
                JSONObject device = device("deviceId", req.param("did", ""));
                if (device == null || device.getString("gpsId").startsWith("51") || req.param("pname") == null) {
                    return new JSONObject().put("message", "no such device");
                }
                store(req, device, req.param("pname"), req.param("pvalue", ""), online(device));
                return new JSONObject().put("success", online(device));
            }
        });
        StubServer.on("/OpenAPIV2.asmx/GetTracking", req -> {
            synchronized (StubServer.data) {
                JSONObject device = device("deviceId", req.param("DeviceID", ""));
                if (device == null) {
                    return null;
                }
                return new JSONObject().put("status", device.getInt("status")).put("power", device.getString("power"))
                        .put("latitude", device.getDouble("lat")).put("longitude", device.getDouble("lon"));
            }
        });
        StubServer.on("/api/upDateGps.php", req -> {
            synchronized (StubServer.data) {
                String username = req.param("username", "");
                if (AccountRoutes.find("username", username) == null) {
                    return new JSONObject().put("code", 404).put("msg", "用户不存在");
                }
                trackers().getJSONObject("accounts").put(username, new JSONObject()
                        .put("gpslist", req.param("gpslist", "null")).put("fence", req.param("fence", "null")));
                return new JSONObject().put("code", 200);
            }
        });
        StubServer.on("/api/getGps.php", req -> {
            synchronized (StubServer.data) {
                String username = req.param("username", "");
                if (AccountRoutes.find("username", username) == null) {
                    return new JSONObject().put("code", 404).put("data", new JSONArray());
                }
                JSONObject account = trackers().getJSONObject("accounts").optJSONObject(username);
                if (account == null) {
                    account = new JSONObject().put("gpslist", "null").put("fence", "null");
                }
                return new JSONObject().put("code", 200).put("data", new JSONArray().put(account));
            }
        });
        StubServer.on("/gps/getWarn.php", req -> {
            synchronized (StubServer.data) {
                String warn = trackers().optString("warn");
                return new JSONObject().put("code", warn.isEmpty() ? 0 : 1).put("info", warn);
            }
        });
    }
}
