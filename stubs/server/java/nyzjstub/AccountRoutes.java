/* Part of the stand-in server: the endpoints of the app's account area. Users live in data "account.users". */
package nyzjstub;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

/**
 * Registers StubServer handlers for sign-in, sign-up, password and profile changes, phone binding,
 * the version list, portrait uploads and two personal lists drawn from the "news" data. Every
 * handler that reads or changes users holds the lock of the account.users array, the same object
 * that users() and find reach. Users are plain JSONObjects edited in place, so a change is seen by
 * the next request at once. Success is told by a "message" of "sucess" on some routes and by a
 * numeric code on others. The list routes read "news" under that section's lock and page with Id
 * cursors through newest.
 */
class AccountRoutes {
    /** The profile fields setuser.php may change. */
    private static final List<String> KEYS = Arrays.asList("nickname", "phone", "receiver", "address", "portrait", "token");
    /**
     * Counts portrait uploads so that each stored file gets a new path. It is kept only in memory,
     * not in StubServer.data, and is changed under the class lock.
     */
    private static int uploads;

    static void register() {
        // Sign-in tries the name as a username first, then as a phone number. Code is 200 in both
        // outcomes; failure shows only as message "fail" with an empty data array.
        StubServer.on("/api/getUserByPost.php", req -> {
            synchronized (users()) {
                JSONObject user = find("username", req.param("name", ""));
                if (user == null) {
                    user = find("phone", req.param("name", ""));
                }
                JSONObject reply = new JSONObject().put("code", 200);
                // A missing password param gives null, which equals no stored string, so the
                // attempt fails instead of throwing.
                if (user == null || !user.getString("password").equals(req.param("password"))) {
                    return reply.put("message", "fail").put("data", new JSONArray());
                }
                return reply.put("message", "sucess").put("data", new JSONArray().put(user));
            }
        });
        StubServer.on("/api/reg.php", req -> {
            synchronized (users()) {
                String username = req.param("username", "");
                // A name is refused if any user already has it as username or as phone, since
                // sign-in looks names up under both fields. An empty name is refused too.
                if (username.isEmpty() || find("username", username) != null || find("phone", username) != null) {
                    return new JSONObject().put("message", "fail").put("data", "username taken");
                }
                // Ids count up from the array length: with three users, the new one gets "4" and
                // token "token-4". The phone starts as the username and prestige (weiwang) at 0.
                String id = String.valueOf(users().length() + 1);
                JSONObject user = new JSONObject().put("Id", id).put("username", username)
                        .put("password", req.param("password", "")).put("phone", username)
                        .put("nickname", req.param("nickname", "")).put("weiwang", 0)
                        .put("portrait", req.param("portrait", "")).put("token", "token-" + id)
                        .put("receiver", "").put("address", "");
                users().put(user);
                return new JSONObject().put("message", "sucess").put("data", user);
            }
        });
        StubServer.on("/api/setpassword.php", req -> {
            synchronized (users()) {
                JSONObject user = find("username", req.param("username", ""));
                // An unknown user or an empty new password leaves the record untouched and gets
                // 404.
                if (user == null || req.param("password", "").isEmpty()) {
                    return new JSONObject().put("code", 404).put("message", "no such user");
                }
                user.put("password", req.param("password"));
                return new JSONObject().put("code", 200).put("message", "sucess");
            }
        });
        StubServer.on("/api/setuser.php", req -> {
            synchronized (users()) {
                JSONObject user = find("username", req.param("username", ""));
                String key = req.param("key", "");
                String value = req.param("value", "");
                // Only fields listed in KEYS can be set; any other key, such as password or Id, is
                // refused with 404.
                if (user == null || !KEYS.contains(key)) {
                    return new JSONObject().put("code", 404).put("message", "no such user or field");
                }
                // Only nickname is checked for a clash, against the first user holding that value.
                // Phone and the other fields take values another user already has.
                JSONObject other = find(key, value);
                if (key.equals("nickname") && other != null && other != user) {
                    return new JSONObject().put("code", 304).put("message", "nickname taken");
                }
                user.put(key, value);
                return new JSONObject().put("code", 200).put("message", "sucess");
            }
        });
        StubServer.on("/Mana/api/user/bindphone", req -> {
            synchronized (users()) {
                // The user is chosen by Id and must also carry uid as its username. A mismatch, or
                // a missing uid, gives 404.
                JSONObject user = find("Id", req.param("Id", ""));
                String phone = req.param("phone", "");
                if (user == null || !user.getString("username").equals(req.param("uid"))) {
                    return new JSONObject().put("code", 404).put("msg", "user not found");
                }
                // The new phone may not be another user's phone or username, since either works as
                // a sign-in name. Binding the user's own current phone again is allowed.
                JSONObject other = find("phone", phone);
                if (other == null) {
                    other = find("username", phone);
                }
                if (other != null && other != user) {
                    return new JSONObject().put("code", 409).put("msg", "phone already bound");
                }
                // The password is replaced along with the phone and becomes "" when no password
                // param is sent.
                user.put("phone", phone).put("password", req.param("password", ""));
                return new JSONObject().put("code", 200).put("msg", "ok");
            }
        });
        StubServer.on("/api/app/getVersion.php", req ->
                new JSONObject().put("code", 200).put("data", account().getJSONArray("versions")));
        StubServer.on("/file/upload_portrait.php", req -> {
            byte[] file = req.files.get("file");
            // A missing or empty "file" part gets status "fail", and nothing is stored.
            if (file == null || file.length == 0) {
                return new JSONObject().put("status", "fail");
            }
            String name = req.fileNames.get("file");
            String path;
            synchronized (AccountRoutes.class) {
                // The extension runs from the name's last dot. With uploads at 2, "me.png" becomes
                // "/file/portrait/3.png". A name with no dot gives lastIndexOf -1, clamped to 0,
                // so the whole name is appended, as in "/file/portrait/3photo".
                path = "/file/portrait/" + (++uploads) + name.substring(Math.max(0, name.lastIndexOf('.')));
            }
            StubServer.putFile(path, file);
            // The URL uses the host the request came to rather than a fixed picture host.
            return new JSONObject().put("status", "success").put("path", "http://" + req.host + path);
        });
        // "My messages": others' replies to the user's article comments, newest first, num at a time, older than the cursor Id.
        StubServer.on("/api/pagecomm/getPageCommByUser.php", req -> {
            synchronized (news()) {
                JSONArray data = new JSONArray();
                for (JSONObject comment : newest("comments", "toId", req.param("userId", ""), req.param("id", "0"))) {
                    // num is parsed again for every row; rows past the page size are walked but
                    // not added, and a non-numeric num makes parseInt throw.
                    if (data.length() < Integer.parseInt(req.param("num", "10"))) {
                        data.put(comment);
                    }
                }
                return new JSONObject().put("code", 200).put("data", data);
            }
        });
        // "My collections": the collected articles, newest collection first, 10 at a time; uid is the collection's Id.
        StubServer.on("/api/page/getPageByUser.php", req -> {
            synchronized (news()) {
                JSONArray data = new JSONArray();
                for (JSONObject collect : newest("collections", "userId", req.param("userId", ""), req.param("id", "0"))) {
                    // Collections whose page is not found are skipped below. Only added items
                    // count toward the cap of 10.
                    JSONObject page = page(collect.getInt("pageId"));
                    int comments = 0;
                    // Counts this page's comments by walking every comment, once for each
                    // collection.
                    for (JSONObject comment : newest("comments", null, null, "0")) {
                        comments += comment.getInt("pageId") == collect.getInt("pageId") ? 1 : 0;
                    }
                    if (page != null && data.length() < 10) {
                        // The page is copied through its JSON text, so uid and comments go into
                        // the reply and not into the stored page. uid is the collection's Id,
                        // which serves as the id cursor for the next page.
                        data.put(new JSONObject(page.toString()).put("uid", String.valueOf(collect.getInt("Id"))).put("comments", comments));
                    }
                }
                return new JSONObject().put("code", 200).put("data", data);
            }
        });
    }

    private static JSONObject news() throws JSONException {
        return StubServer.data.getJSONObject("news");
    }

    /** The rows of a news list whose field is the user (any row if null) with an Id below the cursor ("0": all), newest first. */
    private static List<JSONObject> newest(String list, String field, String userId, String cursor) throws JSONException {
        List<JSONObject> rows = new ArrayList<>();
        JSONArray all = news().getJSONArray(list);
        for (int i = 0; i < all.length(); i++) {
            JSONObject row = all.getJSONObject(i);
            // With field null every row passes the user test. The cursor is parsed for each row,
            // and a non-numeric one makes parseInt throw.
            if ((field == null || row.getString(field).equals(userId))
                    && (cursor.equals("0") || row.getInt("Id") < Integer.parseInt(cursor))) {
                rows.add(row);
            }
        }
        // Largest Id first: with Ids 3, 7, 5 and cursor "6", rows 3 and 5 pass and come back as 5,
        // 3.
        rows.sort(Comparator.comparingInt((JSONObject row) -> row.optInt("Id")).reversed());
        return rows;
    }

    private static JSONObject page(int id) throws JSONException {
        // Linear search by Id; the callers skip a null result.
        JSONArray pages = news().getJSONArray("pages");
        for (int i = 0; i < pages.length(); i++) {
            if (pages.getJSONObject(i).getInt("Id") == id) {
                return pages.getJSONObject(i);
            }
        }
        return null;
    }

    private static JSONObject account() throws JSONException {
        return StubServer.data.getJSONObject("account");
    }

    static JSONArray users() throws JSONException {
        // Returns the stored array itself, so every handler locks one shared object and its puts
        // change the live data.
        return account().getJSONArray("users");
    }

    /** The user whose field equals the value, or null. */
    static JSONObject find(String field, String value) {
        // The opt reads turn a missing field into "", so find(field, "") can match a user lacking
        // that field. Callers hold the users lock while calling it.
        JSONArray users = StubServer.data.optJSONObject("account").optJSONArray("users");
        for (int i = 0; i < users.length(); i++) {
            if (users.optJSONObject(i).optString(field).equals(value)) {
                return users.optJSONObject(i);
            }
        }
        return null;
    }
}
