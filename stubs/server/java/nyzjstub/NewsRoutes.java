/* Part of the stand-in server: the endpoints of the app's news area. Its state is the "news" section of the data:
 * pages, comments, collections, and places with their weather (also what the AMap stand-ins ask for). */
package nyzjstub;

import org.json.JSONArray;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.function.Predicate;

class NewsRoutes {
    static void register() {
        StubServer.on("/api/page/loadpage.php", req -> {
            int type = Integer.parseInt(req.param("type", "0"));
            return pageList(req.param("isNew", "0"), req.param("Id", "0"), Integer.parseInt(req.param("num", "10")),
                    page -> page.optInt("type") == type, false);
        });
        StubServer.on("/api/page/loadPage-v1-1.php", req -> pageList(req.param("isNew", "0"), req.param("id", "0"), 10,
                page -> true, true));
        StubServer.on("/api/getPageById.php", req -> {
            synchronized (news()) {
                JSONObject page = page(req.param("ID"));
                return page == null ? StubServer.reply(201, new JSONArray()) : StubServer.reply(200, new JSONArray().put(out(page, false)));
            }
        });
        StubServer.on("/api/addPageViews.php", req -> {
            synchronized (news()) {
                JSONObject page = page(req.param("ID"));
                if (page == null) {
                    return StubServer.reply(201, "");
                }
                page.put("views", page.getInt("views") + 1);
                return StubServer.reply(200, page.getInt("views"));
            }
        });
        StubServer.on("/api/page/getPageCollect.php", req -> {
            synchronized (news()) {
                return StubServer.reply(collection(req) == null ? 201 : 200, "");
            }
        });
        StubServer.on("/api/page/addPageCollect.php", req -> {
            synchronized (news()) {
                if (collection(req) != null || page(req.param("pageId")) == null) {
                    return StubServer.reply(201, "");
                }
                JSONArray all = news().getJSONArray("collections");
                all.put(new JSONObject().put("Id", StubServer.nextId(all, "Id")).put("pageId", Integer.parseInt(req.param("pageId")))
                        .put("userId", req.param("userId")));
                return StubServer.reply(200, "");
            }
        });
        StubServer.on("/api/page/delePageCollect.php", req -> {
            synchronized (news()) {
                JSONObject found = collection(req);
                if (found == null) {
                    return StubServer.reply(201, "");
                }
                JSONArray all = news().getJSONArray("collections");
                for (int i = 0; i < all.length(); i++) {
                    if (all.getJSONObject(i) == found) {
                        all.remove(i);
                    }
                }
                return StubServer.reply(200, "");
            }
        });
        StubServer.on("/api/page/getPageByKey.php", req -> {
            String key = req.param("key", "");
            return pageList("1", req.param("id", "0"), 10, page -> page.optString("title").contains(key)
                    || page.optString("html").replaceAll("<[^>]*>", "").contains(key), false);
        });
        StubServer.on("/api/pagecomm/getPageCommById.php", req -> {
            synchronized (news()) {
                int pageId = Integer.parseInt(req.param("pageId", "0"));
                int num = Integer.parseInt(req.param("num", "10"));
                int from = Integer.parseInt(req.param("id", "0"));
                boolean newer = "1".equals(req.param("isNew"));
                List<JSONObject> found = new ArrayList<>();
                for (JSONObject comment : list("comments")) {
                    int id = comment.getInt("Id");
                    if (comment.getInt("pageId") == pageId && (from == 0 || (newer ? id > from : id < from))) {
                        found.add(comment);
                    }
                }
                found.sort(Comparator.comparingInt((JSONObject c) -> c.optInt("Id")).reversed());
                return StubServer.reply(200, new JSONArray(found.subList(0, Math.min(num, found.size()))));
            }
        });
        StubServer.on("/api/pagecomm/upLoadComm-v1-1.php", req -> {
            synchronized (news()) {
                JSONObject user = AccountRoutes.find("Id", req.param("userId"));
                if (user == null || page(req.param("pageId")) == null || req.param("content", "").trim().isEmpty()) {
                    return StubServer.reply(201, "");
                }
                if (user.optBoolean("disabled")) {
                    return StubServer.reply(202, "");
                }
                JSONArray all = news().getJSONArray("comments");
                int id = StubServer.nextId(all, "Id");
                all.put(new JSONObject().put("Id", id).put("pageId", Integer.parseInt(req.param("pageId")))
                        .put("userId", req.param("userId")).put("nickname", req.param("nick", user.getString("nickname")))
                        .put("img", req.param("img", "")).put("content", req.param("content")).put("old", req.param("old", ""))
                        .put("toId", req.param("toId", "")).put("good", "")
                        .put("createdTime", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date())));
                return StubServer.reply(200, id);
            }
        });
        StubServer.on("/api/pagecomm/addPageCommGood.php", req -> {
            synchronized (news()) {
                for (JSONObject comment : list("comments")) {
                    if (String.valueOf(comment.getInt("Id")).equals(req.param("id"))) {
                        String good = comment.getString("good"), userId = req.param("userId");
                        if (!("," + good + ",").contains("," + userId + ",")) {
                            comment.put("good", good.isEmpty() ? userId : good + "," + userId);
                        }
                        return StubServer.reply(200, "");
                    }
                }
                return StubServer.reply(201, "");
            }
        });
        // The moji city id of a district, looked up in the place data.
        StubServer.on("/api/weather/get_cityid.php", req -> {
            for (JSONObject place : list("places")) {
                if (place.getString("district").equals(req.param("district"))
                        && place.getString("province").equals(req.param("province"))) {
                    return StubServer.reply(200, new JSONArray().put(new JSONObject().put("mj_id", place.getString("mj_id"))
                            .put("name_en", place.getString("name_en")).put("name_py", place.getString("name_py"))
                            .put("weathercnid", place.getString("weathercnid"))));
                }
            }
            return StubServer.reply(201, new JSONArray());
        });
        // What the AMap location stand-in asks: the place nearest to a fix ("lng,lat").
        StubServer.on("/amap/v3/geocode/regeo", req -> {
            // Only location is read. The key that AMap's web service requires is ignored, so a
            // request without a valid key succeeds here, while AMap answers it with status "0" and
            // an INVALID_USER_KEY info.
            String[] at = req.param("location", "0,0").split(",");
            double lng = Double.parseDouble(at[0]), lat = Double.parseDouble(at[1]);
            JSONObject nearest = null;
            for (JSONObject place : list("places")) {
                if (nearest == null || distance(place, lng, lat) < distance(nearest, lng, lat)) {
                    nearest = place;
                }
            }
            // Only the province, city, district, adcode and citycode of addressComponent are
            // filled. AMap's regeocode also carries formatted_address, which a reader of this
            // reply will not find.
            return new JSONObject().put("status", "1").put("regeocode", new JSONObject().put("addressComponent",
                    new JSONObject().put("province", nearest.getString("province")).put("city", nearest.getString("city"))
                            .put("district", nearest.getString("district")).put("adcode", nearest.getString("adcode"))
                            .put("citycode", nearest.getString("citycode"))));
        });
        // What the AMap weather stand-in asks: the forecast of a place by adcode.
        StubServer.on("/amap/v3/weather/weatherInfo", req -> {
            // The extensions parameter is ignored and forecasts are always returned. AMap returns
            // forecasts only for extensions=all; for its default, base, it returns a lives array
            // of current conditions instead. The key is not checked here either.
            JSONArray forecasts = new JSONArray();
            for (JSONObject place : list("places")) {
                if (place.getString("adcode").equals(req.param("city"))) {
                    forecasts.put(new JSONObject().put("adcode", place.getString("adcode"))
                            .put("reporttime", place.getString("reporttime")).put("casts", place.getJSONArray("casts")));
                }
            }
            return new JSONObject().put("status", "1").put("forecasts", forecasts);
        });
        // The moji weather page that Activity_mj_weather shows, by moji city id.
        StubServer.on("/html5/moji_weather/weather/index.html", req -> {
            StringBuilder html = new StringBuilder("<html><body>");
            for (JSONObject place : list("places")) {
                if (place.getString("mj_id").equals(req.param("cityid"))) {
                    html.append("<h3>").append(place.getString("city")).append(place.getString("district")).append("</h3>");
                    JSONArray casts = place.getJSONArray("casts");
                    for (int i = 0; i < casts.length(); i++) {
                        JSONObject day = casts.getJSONObject(i);
                        html.append("<p>").append(day.getString("dayweather")).append(" ").append(day.getString("daytemp"))
                                .append("/").append(day.getString("nighttemp")).append("℃</p>");
                    }
                }
            }
            return html.append("</body></html>").toString();
        });
    }

    private static JSONObject news() throws Exception {
        return StubServer.data.getJSONObject("news");
    }

    private static List<JSONObject> list(String name) throws Exception {
        List<JSONObject> items = new ArrayList<>();
        JSONArray all = news().getJSONArray(name);
        for (int i = 0; i < all.length(); i++) {
            items.add(all.getJSONObject(i));
        }
        return items;
    }

    private static JSONObject page(String id) throws Exception {
        for (JSONObject page : list("pages")) {
            if (String.valueOf(page.getInt("Id")).equals(id)) {
                return page;
            }
        }
        return null;
    }

    private static JSONObject collection(StubServer.Request req) throws Exception {
        for (JSONObject collect : list("collections")) {
            if (String.valueOf(collect.getInt("pageId")).equals(req.param("pageId"))
                    && collect.getString("userId").equals(req.param("userId"))) {
                return collect;
            }
        }
        return null;
    }

    /** A page as the lists read it: its comment count comes from the comments. */
    private static JSONObject out(JSONObject page, boolean pinned) throws Exception {
        int comments = 0;
        for (JSONObject comment : list("comments")) {
            if (comment.getInt("pageId") == page.getInt("Id")) {
                comments++;
            }
        }
        return new JSONObject(page.toString()).put("comments", comments).put("top", pinned ? 1 : 0);
    }

    /**
     * isNew 0: the newest num pages; 1: the num pages older than from, newest first; 2: the num pages newer than from,
     * oldest first. The headline's first page starts with its pinned pages.
     */
    private static String pageList(String isNew, String from, int num, Predicate<JSONObject> wanted, boolean headline) throws Exception {
        synchronized (news()) {
            int anchor = Integer.parseInt(from);
            List<JSONObject> found = new ArrayList<>();
            for (JSONObject page : list("pages")) {
                int id = page.getInt("Id");
                if (wanted.test(page) && (isNew.equals("0") || anchor == 0 || (isNew.equals("2") ? id > anchor : id < anchor))) {
                    found.add(page);
                }
            }
            Comparator<JSONObject> byId = Comparator.comparingInt(page -> page.optInt("Id"));
            found.sort(isNew.equals("2") ? byId : byId.reversed());
            JSONArray data = new JSONArray();
            if (headline && isNew.equals("0")) {
                for (JSONObject page : list("pages")) {
                    if (page.optInt("top") == 1) {
                        data.put(out(page, true));
                    }
                }
            }
            for (JSONObject page : found.subList(0, Math.min(num, found.size()))) {
                data.put(out(page, false));
            }
            return StubServer.reply(200, data).toString();
        }
    }

    private static double distance(JSONObject place, double lng, double lat) throws Exception {
        return Math.pow(place.getDouble("lng") - lng, 2) + Math.pow(place.getDouble("lat") - lat, 2);
    }
}
