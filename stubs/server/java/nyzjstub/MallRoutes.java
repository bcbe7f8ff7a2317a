/* Part of the stand-in server: the endpoints of the app's mall area (items paged by the last Id, the
 * banner, the view counter) and the item pages the app's WebView opens. */
package nyzjstub;

import org.json.JSONArray;
import org.json.JSONObject;

class MallRoutes {
    static final int PAGE = 10;

    static void register() {
        // Newest first: id "0" asks for the first page, any other id for the items older than it.
        StubServer.on("/api/mall/getMall.php", req -> {
            int after = Integer.parseInt(req.param("id", "0"));
            JSONArray page = new JSONArray();
            synchronized (items()) {
                for (int i = items().length() - 1; i >= 0 && page.length() < PAGE; i--) {
                    JSONObject item = items().getJSONObject(i);
                    if (after == 0 || Integer.parseInt(item.getString("Id")) < after) {
                        page.put(new JSONObject(item.toString()));
                    }
                }
            }
            return new JSONObject().put("code", 200).put("data", page);
        });
        StubServer.on("/api/mall/getMallHeader.php", req ->
                new JSONObject().put("code", 200).put("data", mall().getJSONArray("header")));
        StubServer.on("/api/mall/addMallViews.php", req -> {
            JSONObject item = item(req.param("id", ""));
            if (item == null) {
                return new JSONObject().put("code", 404);
            }
            synchronized (items()) {
                item.put("views", item.getInt("views") + 1);
            }
            return new JSONObject().put("code", 200);
        });
        // The item's own page, made from its current state.
        StubServer.on("/api/mall/item.php", req -> {
            JSONObject item = item(req.param("id", ""));
            return item == null ? null : "<html><body><img src=\"" + item.getString("img") + "\"><h3>"
                    + item.getString("dis") + "</h3><p>￥" + item.get("price") + "</p></body></html>";
        });
    }

    static JSONObject mall() throws Exception {
        return StubServer.data.getJSONObject("mall");
    }

    static JSONArray items() throws Exception {
        return mall().getJSONArray("items");
    }

    static JSONObject item(String id) throws Exception {
        synchronized (items()) {
            for (int i = 0; i < items().length(); i++) {
                if (items().getJSONObject(i).getString("Id").equals(id)) {
                    return items().getJSONObject(i);
                }
            }
        }
        return null;
    }
}
