/*
 * Sends one file as a multipart/form-data POST and returns the response body decoded as UTF-8. The
 * body holds a single part named "file" with the file's name and a generic binary type, framed by
 * a random boundary. The reply is read fully into memory. Any IOException, including an error
 * status raised when the reply stream is opened, propagates to the caller.
 */
package com.telmefen.nyzj.Util;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.UUID;

/*
 * 以multipart/form-data上传文件,返回服务器的回复
 * */
public class UploadUtil {
    private static final String LINE_END = "\r\n";

    public static String uploadFile(File file, String requestURL) throws IOException {
        // A random UUID boundary makes a clash with the file's bytes very unlikely.
        String boundary = UUID.randomUUID().toString();
        HttpURLConnection conn = (HttpURLConnection) new URL(requestURL).openConnection();
        // 10-second limits apply to connecting and to each read wait.
        conn.setReadTimeout(10000);
        conn.setConnectTimeout(10000);
        conn.setDoInput(true);
        conn.setDoOutput(true);
        conn.setUseCaches(false);
        conn.setRequestMethod("POST");
        conn.setRequestProperty("Charset", "utf-8");
        conn.setRequestProperty("Content-Type", "multipart/form-data;boundary=" + boundary);
        DataOutputStream out = new DataOutputStream(conn.getOutputStream());
        // Part header: the dashed boundary line, the disposition with field name and filename, the
        // content type, then a blank line before the raw bytes.
        out.writeBytes("--" + boundary + LINE_END);
        out.writeBytes("Content-Disposition: form-data; name=\"file\"; filename=\"" + file.getName() + "\"" + LINE_END);
        out.writeBytes("Content-Type: application/octet-stream" + LINE_END + LINE_END);
        InputStream in = new FileInputStream(file);
        byte[] buffer = new byte[4096];
        int len;
        while ((len = in.read(buffer)) != -1) {
            out.write(buffer, 0, len);
        }
        in.close();
        // The closing delimiter needs a CRLF before it and two trailing dashes; with boundary b,
        // the body ends in CRLF--b--CRLF.
        out.writeBytes(LINE_END + "--" + boundary + "--" + LINE_END);
        out.flush();
        out.close();
        // The reply is read only after the request body is written and closed, and opening it is
        // what waits for the server's answer.
        InputStream reply = conn.getInputStream();
        ByteArrayOutputStream result = new ByteArrayOutputStream();
        while ((len = reply.read(buffer)) != -1) {
            result.write(buffer, 0, len);
        }
        reply.close();
        conn.disconnect();
        return result.toString("UTF-8");
    }
}
