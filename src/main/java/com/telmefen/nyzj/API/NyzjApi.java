/*
 * Blocking HTTP helpers send GET or POST requests to paths under a shared root and return the
 * whole response body as one string, and AsyncTask wrappers call them off the main thread.
 * getInfoByPost writes a caller-built form body, while getInfoByGet only appends a relative path
 * with its query. Both return an empty string when the URL is malformed or any I/O fails, and each
 * task's onPostExecute reads that empty string as "no response" and skips JSON parsing.
 * addPageView, addPageComm and addWeiWang each create and execute a fresh task, because an
 * AsyncTask instance can be executed only once.
 */
package com.telmefen.nyzj.API;

import android.os.AsyncTask;
import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;

import com.telmefen.nyzj.Util.VolleyRequest;

import org.json.JSONObject;

public class NyzjApi {
    /**
     * Copied from VolleyRequest.urlRoot once, at construction, so a later change to that static
     * field does not reach an existing instance.
     */
    private String urlRoot;

    public NyzjApi() {
        urlRoot = VolleyRequest.urlRoot;
    }

    /**
     * Sends content as the raw POST body to urlRoot + php and returns the response lines joined
     * together; callers must pass an already encoded form string such as "id=5&num=2", since
     * nothing here escapes it.
     */
    public String getInfoByPost(String php, String content) {
        String infoString = "";
        String url = urlRoot + php;
        HttpURLConnection conn = null;
        try {
            URL httpUrl = new URL(url);
            conn = (HttpURLConnection) httpUrl.openConnection();
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            // Only a 5000 ms read timeout is set here; no connect timeout is configured.
            conn.setReadTimeout(5000);
            conn.setRequestProperty("Charsert", "UTF-8");

            //传输的数据
            OutputStream os = conn.getOutputStream();
            os.write(content.getBytes());
            os.close();
            // Asking for the input stream after the body is written sends the request and waits
            // for the reply; an HTTP error status makes this throw IOException, so the method
            // falls through and returns an empty string.
            BufferedReader reader = new BufferedReader(new InputStreamReader(conn.getInputStream(), "UTF-8"));
            StringBuffer sbf = new StringBuffer();
            String str;

            // readLine drops line terminators, so a multi-line body comes back joined without
            // newlines, which JSON parsing downstream does not mind.
            while ((str = reader.readLine()) != null) {
                sbf.append(str);
            }
            reader.close();
            try {
                infoString = sbf.toString();
            } catch (Exception e) {
                e.printStackTrace();

            }
        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // Runs after success and after a caught exception alike, so each call closes its own
            // connection.
            if (conn != null) {
                conn.disconnect();
            }
        }
        // Still empty if any exception was caught, which is the case the task classes below test
        // for.
        return infoString;
    }

    /**
     * 表单中的值按UTF-8编码，&、=、+等字符原样到达服务器
     */
    public static String encode(String value) {
        // UTF-8 support is required of every JVM, so the catch only rethrows as unchecked to spare
        // callers a checked exception; for example "a b&c" becomes "a+b%26c".
        try {
            return URLEncoder.encode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Same flow as getInfoByPost but without a body; url is a path relative to urlRoot including
     * any query string, so callers must encode query values themselves.
     */
    public String getInfoByGet(String url) {
        String infoString = "";
        String url2 = urlRoot + url;
        HttpURLConnection conn2 = null;
        try {

            URL httpUrl2 = new URL(url2);
            conn2 = (HttpURLConnection) httpUrl2.openConnection();
            conn2.setRequestMethod("GET");
            conn2.setReadTimeout(5000);

            /**
             * 读取服务器返回的数据
             */

            BufferedReader reader = new BufferedReader(new InputStreamReader(conn2.getInputStream()));
            StringBuffer sbf = new StringBuffer();
            String str;
            while ((str = reader.readLine()) != null) {
                sbf.append(str);
            }
            reader.close();
            try {
                infoString = sbf.toString();
            } catch (Exception e) {
                e.printStackTrace();
            }

        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (conn2 != null) {
                conn2.disconnect();
            }
        }
        return infoString;
    }

    /**
     * Runs a GET of addPageViews.php for the ID in params[0]; the server reply is only logged, and
     * the 200 and non-200 branches write the same log line.
     */
    class AddPageViewsTask extends AsyncTask<String, Void, String> {
        @Override
        protected String doInBackground(String... params) {
            String id = params[0];
            String php = "addPageViews.php?ID=" + id;
            return getInfoByGet(php);
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            Log.d("jsonGet", s);
            // An empty string marks a failed request, so nothing is parsed; malformed JSON or a
            // missing "code" key ends in the catch and is only logged.
            if (!s.equals("")) {
                try {
                    JSONObject jsonObject = new JSONObject(s);
                    int status = jsonObject.getInt("code");
                    if (status == 200) {
                        Log.i("addViews", s);
                    } else {
                        Log.i("addViews", s);
                    }
                } catch (Exception ex) {
                    Log.d("jsonException", ex.toString());
                }
            }
        }
    }

    /**
     * Same shape as AddPageViewsTask but calls pagecomm/addPageComm.php, and it also logs under
     * the "addViews" tag.
     */
    class AddPageCommTask extends AsyncTask<String, Void, String> {

        @Override
        protected String doInBackground(String... params) {
            String id = params[0];
            String php = "pagecomm/addPageComm.php?ID=" + id;
            return getInfoByGet(php);
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            Log.d("jsonGet", s);
            if (!s.equals("")) {
                try {
                    JSONObject jsonObject = new JSONObject(s);
                    int status = jsonObject.getInt("code");
                    if (status == 200) {
                        Log.i("addViews", s);
                    } else {
                        Log.i("addViews", s);
                    }
                } catch (Exception ex) {
                    Log.d("jsonException", ex.toString());
                }
            }
        }
    }

    /**
     * Returns at once; the request runs on a background thread and its result is only logged later
     * on the main thread.
     */
    public void addPageComm(String id) {
        AddPageCommTask task = new AddPageCommTask();
        task.execute(id);
    }

    public void addPageView(String id) {
        AddPageViewsTask addPageViewsTask = new AddPageViewsTask();
        addPageViewsTask.execute(id);
    }

    /**
     * Posts id and num to user/addweiwang.php; both are concatenated into the form body without
     * encoding, so they must already be plain form text such as digits.
     */
    class AddWeiWang extends AsyncTask<String, Void, String> {
        @Override
        protected String doInBackground(String... params) {
            String id = params[0];
            String num = params[1];
            String php = "user/addweiwang.php";
            String para = "id=" + id + "&num=" + num;
            return getInfoByPost(php, para);
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            Log.d("jsonGet", s);
            if (!s.equals("")) {
                try {
                    JSONObject jsonObject = new JSONObject(s);
                    int status = jsonObject.getInt("code");
                    if (status == 200) {
                        Log.i("addWeiWang", s);
                    } else {
                        Log.i("addWeiWang", s);
                    }
                } catch (Exception ex) {
                    Log.d("jsonException", ex.toString());
                }

            }
        }

    }

    /**
     * The argument order matters, because doInBackground reads id from params[0] and num from
     * params[1].
     */
    public void addWeiWang(String id, String num) {
        AddWeiWang addWeiWang = new AddWeiWang();
        addWeiWang.execute(id, num);
    }

}
