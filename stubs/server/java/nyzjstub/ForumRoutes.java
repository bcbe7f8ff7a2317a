/* Part of the stand-in server: the endpoints of the app's forum area. Its state is the "forum" section of the data
 * (posts, comments, collections) and the users' prestige in "account.users"; uploaded pictures are served under
 * the picture host www.nyzj123.example, which the app tells from local files by that name. */
package nyzjstub;

import org.json.JSONArray;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.function.Predicate;

/**
 * Registers the forum's StubServer handlers: listing, searching and reading posts, comments and
 * collections; writing posts and comments; counting views; adding prestige; and storing pictures.
 * Each handler that touches forum data locks the single "forum" JSONObject returned by forum().
 * The helpers select, post and collection hand back stored rows, so rows are edited in place and
 * copied only when they are decorated for a reply. Replies use StubServer.reply with 200 for a hit
 * and 201 for nothing found or refused input; the picture upload answers with its own status
 * object. Most numeric params pass through num, so a missing or malformed one becomes -1 instead
 * of throwing.
 */
class ForumRoutes {
    /**
     * Page size for the list routes. Only getForum with sort "2" ignores it.
     */
    static final int PAGE = 10;
    static final String PICTURES = "http://www.nyzj123.example";

    static void register() {
        StubServer.on("/api/forum/getForum.php", req -> {
            synchronized (forum()) {
                // With no type param, the route reads one post by id; an unknown id gives 201 with
                // an empty array.
                if (req.param("type") == null) {
                    JSONObject post = post(num(req.param("id")));
                    return post == null ? StubServer.reply(201, new JSONArray()) : StubServer.reply(200, new JSONArray().put(out(post)));
                }
                String type = req.param("type", "-1"), isNew = req.param("isNew", "0");
                String sort = req.param("sort", "0"), time = req.param("time", "0");
                // isNew "1" orders and filters by updatedTime, which new comments refresh; any
                // other value uses createdTime. isNew "2" also keeps only posts marked good.
                String key = isNew.equals("1") ? "updatedTime" : "createdTime";
                List<JSONObject> posts = select("posts", post -> (type.equals("-1") || post.optInt("type") == num(type))
                        && (!isNew.equals("2") || post.optInt("isGood") == 1)
                        && (sort.equals("0") || post.optString(key).compareTo(time) * (sort.equals("1") ? -1 : 1) > 0));
                // Newest first by the chosen key; ties keep their stored order, since List.sort is
                // stable.
                posts.sort(Comparator.comparing((JSONObject post) -> post.optString(key)).reversed());
                if (sort.equals("2")) {
                    // newer than the given time: all of them, oldest first, as the app puts each one on top
                    java.util.Collections.reverse(posts);
                    return list(posts, posts.size());
                }
                // Every sort value except "2", including values above 2, gives one page of PAGE,
                // newest first.
                return list(posts, PAGE);
            }
        });
        StubServer.on("/api/forum/getForumByKey.php", req -> {
            String key = req.param("key", "");
            // Tags are stripped from html with a simple pattern before matching, so markup is not
            // searched. An empty key matches every post.
            return byId(post -> post.optString("title").contains(key)
                    || post.optString("html").replaceAll("<[^>]*>", "").contains(key), req.param("id", "0"));
        });
        StubServer.on("/api/forum/getForumByAuthor.php", req ->
                byId(post -> post.optInt("userId") == num(req.param("userId")), req.param("id", "0")));
        StubServer.on("/api/forum/getForumByUser.php", req -> {
            synchronized (forum()) {
                int from = num(req.param("id", "0"));
                // Collections are paged by uid, newest first. Ones whose post is not found are
                // dropped before paging, so they never take up a page slot.
                List<JSONObject> found = select("collections", c -> c.optInt("userId") == num(req.param("userId"))
                        && (from == 0 || c.optInt("uid") < from) && post(c.optInt("forumId")) != null);
                found.sort(Comparator.comparing((JSONObject c) -> c.optInt("uid")).reversed());
                JSONArray data = new JSONArray();
                for (JSONObject c : found.subList(0, Math.min(PAGE, found.size()))) {
                    // Each entry is the decorated post plus the collection's uid as a string,
                    // which serves as the id cursor for the next page.
                    data.put(out(post(c.optInt("forumId"))).put("uid", c.optInt("uid") + ""));
                }
                return StubServer.reply(data.length() > 0 ? 200 : 201, data);
            }
        });
        StubServer.on("/api/forum/getForumComm.php", req -> {
            synchronized (forum()) {
                int from = num(req.param("commId", "0"));
                List<JSONObject> found = select("comments", c -> c.optInt("forumId") == num(req.param("id"))
                        && c.optInt("Id") > from);
                found.sort(Comparator.comparing((JSONObject c) -> c.optInt("Id")));
                return comments(found, PAGE);
            }
        });
        StubServer.on("/api/forum/getForumCommByUser.php", req -> {
            synchronized (forum()) {
                // what others wrote to the user: comments on the user's posts and replies to the user's comments
                int me = num(req.param("userId")), from = num(req.param("id", "0"));
                List<JSONObject> found = select("comments", c -> c.optInt("atUserId") == me
                        && c.optInt("userId") != me && (from == 0 || c.optInt("Id") < from));
                found.sort(Comparator.comparing((JSONObject c) -> c.optInt("Id")).reversed());
                return comments(found, num(req.param("num", "10")));
            }
        });
        StubServer.on("/api/forum/getForumCollect.php", req -> {
            synchronized (forum()) {
                // Only tells whether this user has collected this post: 200 if a record exists,
                // 201 if not.
                return StubServer.reply(collection(req) == null ? 201 : 200, "");
            }
        });
        StubServer.on("/api/forum/addForumCollect.php", req -> {
            synchronized (forum()) {
                // Both the post and the user must exist before anything is stored.
                if (post(num(req.param("forumId"))) == null || AccountRoutes.find("Id", req.param("userId")) == null) {
                    return StubServer.reply(201, "");
                }
                // A repeated collect stores nothing new yet still answers 200, so the record stays
                // single.
                if (collection(req) == null) {
                    JSONArray all = forum().optJSONArray("collections");
                    all.put(new JSONObject().put("uid", StubServer.nextId(all, "uid")).put("forumId", num(req.param("forumId")))
                            .put("userId", num(req.param("userId"))));
                }
                return StubServer.reply(200, "");
            }
        });
        StubServer.on("/api/forum/deleForumCollect.php", req -> {
            synchronized (forum()) {
                JSONObject found = collection(req);
                JSONArray all = forum().optJSONArray("collections");
                // Removal runs from the end so that indices not yet visited do not shift. Rows are
                // matched by identity with the record collection() found, so only that record
                // goes.
                for (int i = all.length() - 1; i >= 0; i--) {
                    if (all.optJSONObject(i) == found) {
                        all.remove(i);
                    }
                }
                return StubServer.reply(found == null ? 201 : 200, "");
            }
        });
        StubServer.on("/api/forum/addForumViews.php", req -> {
            synchronized (forum()) {
                JSONObject post = post(num(req.param("id")));
                if (post == null) {
                    return StubServer.reply(201, "");
                }
                // Example: views 41 becomes 42, and 42 is sent back. A post with no views field
                // reads as 0.
                post.put("views", post.optInt("views") + 1);
                return StubServer.reply(200, post.optInt("views"));
            }
        });
        StubServer.on("/api/forum/uploadComm-v1-1.php", req -> {
            synchronized (forum()) {
                JSONObject post = post(num(req.param("id")));
                String content = req.param("content", "");
                // A comment needs an existing post, an existing commenter and non-empty text.
                // atUserId falls to -1 when missing, and old is stored as the text "null" when not
                // sent.
                if (post == null || AccountRoutes.find("Id", req.param("userId")) == null || content.isEmpty()) {
                    return StubServer.reply(201, "");
                }
                JSONArray all = forum().optJSONArray("comments");
                all.put(new JSONObject().put("Id", StubServer.nextId(all, "Id")).put("forumId", post.optInt("Id"))
                        .put("userId", num(req.param("userId"))).put("atUserId", num(req.param("atUserId")))
                        .put("content", content).put("old", req.param("old", "null")).put("createdTime", now()));
                // Touching updatedTime lifts the post in lists ordered by isNew "1".
                post.put("updatedTime", now());
                return StubServer.reply(200, "");
            }
        });
        StubServer.on("/api/forum/uploadforum.php", req -> {
            synchronized (forum()) {
                // Only title is required. edit fills html and img with "" and type with 0 when
                // those params are missing.
                if (AccountRoutes.find("Id", req.param("userId")) == null || req.param("title", "").isEmpty()) {
                    return StubServer.reply(201, "");
                }
                JSONArray all = forum().optJSONArray("posts");
                JSONObject post = new JSONObject().put("Id", StubServer.nextId(all, "Id")).put("userId", num(req.param("userId")))
                        .put("views", 0).put("isGood", 0).put("createdTime", now()).put("updatedTime", now());
                all.put(edit(post, req));
                return StubServer.reply(200, post.optInt("Id"));
            }
        });
        StubServer.on("/api/forum/updateForum-v3.php", req -> {
            synchronized (forum()) {
                JSONObject post = post(num(req.param("id")));
                // Only the author may edit: the userId param must equal the post's userId.
                if (post == null || post.optInt("userId") != num(req.param("userId"))) {
                    return StubServer.reply(201, "");
                }
                // edit overwrites img, so the old value is saved first to restore below. Title,
                // html and type are replaced by whatever was sent.
                String img = post.optString("img");
                edit(post, req).put("updatedTime", now());
                if (post.optString("img").isEmpty()) {
                    // no picture uploaded this time: the post keeps its pictures
                    post.put("img", img);
                }
                return StubServer.reply(200, "");
            }
        });
        StubServer.on("/api/user/addweiwang.php", req -> {
            JSONArray users = StubServer.data.optJSONObject("account").optJSONArray("users");
            // This is the same users array object that AccountRoutes locks, so prestige changes do
            // not interleave with account edits.
            synchronized (users) {
                JSONObject user = AccountRoutes.find("Id", req.param("id"));
                if (user == null) {
                    return StubServer.reply(201, "");
                }
                // num may be negative. A user at 5 with num "3" ends at 8, and 8 is returned. A
                // non-numeric num makes parseInt throw, unlike the num() helper.
                user.put("weiwang", user.optInt("weiwang") + Integer.parseInt(req.param("num", "0")));
                return StubServer.reply(200, user.optInt("weiwang"));
            }
        });
        StubServer.on("/file/upload_forum.php", req -> {
            byte[] file = req.files.get("file");
            if (file == null || file.length == 0) {
                return new JSONObject().put("status", "fail");
            }
            String path;
            synchronized (forum()) {
                // The counter lives in the forum data and is read and bumped under the forum lock,
                // so two uploads cannot share a number. With uploads at 4, the file becomes
                // /forum/upload/5.jpg; the name always ends in .jpg, whatever was sent.
                int n = forum().optInt("uploads") + 1;
                forum().put("uploads", n);
                path = "/forum/upload/" + n + ".jpg";
            }
            StubServer.putFile(path, file);
            return new JSONObject().put("status", "success").put("path", PICTURES + path);
        });
    }

    static JSONObject forum() {
        // Returns the stored object itself, which the handlers use as their shared lock.
        return StubServer.data.optJSONObject("forum");
    }

    static String now() {
        // A new formatter on each call, in the default time zone. Its zero-padded, fixed-width
        // pattern lets the list filters compare times as strings.
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }

    static List<JSONObject> select(String list, Predicate<JSONObject> test) {
        JSONArray all = forum().optJSONArray(list);
        List<JSONObject> found = new ArrayList<>();
        for (int i = 0; i < all.length(); i++) {
            // Rows come in stored order and are the stored objects themselves, so callers that put
            // into them change the data.
            if (test.test(all.optJSONObject(i))) {
                found.add(all.optJSONObject(i));
            }
        }
        return found;
    }

    static int num(String text) {
        try {
            // parseInt throws NumberFormatException on null as well as on bad text, so num("12")
            // is 12 while num(null) and num("abc") are both -1.
            return Integer.parseInt(text);
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    static JSONObject post(int id) {
        List<JSONObject> found = select("posts", post -> post.optInt("Id") == id);
        return found.isEmpty() ? null : found.get(0);
    }

    static JSONObject collection(StubServer.Request req) {
        // Matches both forumId and userId and returns the first record in stored order.
        List<JSONObject> found = select("collections", c -> c.optInt("forumId") == num(req.param("forumId"))
                && c.optInt("userId") == num(req.param("userId")));
        return found.isEmpty() ? null : found.get(0);
    }

    static JSONObject edit(JSONObject post, StubServer.Request req) throws Exception {
        // Every field is overwritten: a missing param clears it to "", and type becomes 0 when
        // missing or -1 when it is not a number.
        return post.put("title", req.param("title", "")).put("html", req.param("html", ""))
                .put("img", req.param("img", "")).put("type", num(req.param("type", "0")));
    }

    /** A post as the lists read it: with its author's name, portrait and prestige, and its comment count. */
    static JSONObject out(JSONObject post) throws Exception {
        JSONObject user = AccountRoutes.find("Id", post.optInt("userId") + "");
        // Decorates a copy made from the post's JSON text, so the author fields and replys never
        // enter the stored post. replys counts every comment on the post.
        return new JSONObject(post.toString())
                .put("username", user.optString("username")).put("nickname", user.optString("nickname"))
                .put("portrait", user.optString("portrait")).put("weiwang", user.optInt("weiwang"))
                .put("replys", select("comments", c -> c.optInt("forumId") == post.optInt("Id")).size());
    }

    static JSONObject list(List<JSONObject> posts, int max) throws Exception {
        JSONArray data = new JSONArray();
        // Takes at most max posts from the front; an empty result gives 201.
        for (JSONObject post : posts.subList(0, Math.min(max, posts.size()))) {
            data.put(out(post));
        }
        return StubServer.reply(data.length() > 0 ? 200 : 201, data);
    }

    /** Posts that pass the test, newest first, a page after the given post id ("0": the first page). */
    static JSONObject byId(Predicate<JSONObject> test, String id) throws Exception {
        // The lock is taken here because getForumByKey and getForumByAuthor call byId without
        // holding it.
        synchronized (forum()) {
            int from = num(id);
            // from 0 means the first page; otherwise only Ids below from, the last one already
            // shown, qualify.
            List<JSONObject> posts = select("posts", post -> test.test(post) && (from == 0 || post.optInt("Id") < from));
            posts.sort(Comparator.comparing((JSONObject post) -> post.optInt("Id")).reversed());
            return list(posts, PAGE);
        }
    }

    static JSONObject comments(List<JSONObject> found, int max) throws Exception {
        JSONArray data = new JSONArray();
        for (JSONObject c : found.subList(0, Math.min(max, found.size()))) {
            JSONObject user = AccountRoutes.find("Id", c.optInt("userId") + "");
            // Ids go out as strings while weiwang stays a number. The author is looked up in
            // account.users for each comment.
            data.put(new JSONObject().put("Id", c.optInt("Id") + "").put("forumId", c.optInt("forumId") + "")
                    .put("userId", c.optInt("userId") + "").put("username", user.optString("username"))
                    .put("nickname", user.optString("nickname")).put("portrait", user.optString("portrait"))
                    .put("weiwang", user.optInt("weiwang")).put("old", c.optString("old"))
                    .put("content", c.optString("content")).put("createdTime", c.optString("createdTime")));
        }
        return StubServer.reply(data.length() > 0 ? 200 : 201, data);
    }
}
