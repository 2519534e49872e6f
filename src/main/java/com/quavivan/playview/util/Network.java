package com.quavivan.playview.util;

import com.quavivan.playview.videoproviders.providers.Vk;

import org.apache.http.NameValuePair;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.List;
import java.util.Map;

/**
 * Plain HTTP over HttpURLConnection. A request that fails or gets an error status gives a null
 * stream, which convertStreamToString reads as "". Get reads the whole answer and closes its
 * connection, so what it gives needs no closing.
 */
public class Network {

    private static final int CONNECT_TIMEOUT_MS = 15000;
    private static final int READ_TIMEOUT_MS = 30000;

    public static InputStream Get(String url) {
        return Get(url, null);
    }

    public static InputStream Get(String url, Map<String, String> headers) {
        try {
            HttpURLConnection con = open(url, headers);
            return con.getResponseCode() < 400 ? new ByteArrayInputStream(convertStreamToString(con.getInputStream()).getBytes("UTF-8")) : null;
        } catch (IOException e) {
            Utilities.warnlog("Network Get " + url + " " + e);
            return null;
        }
    }

    /**
     * Posts the form; cookies and referer are sent when not empty. The answer's body comes back as
     * a String when asString, else as its stream.
     */
    public static Object Post(String url, List<NameValuePair> form, String cookies, String referer, boolean asString) {
        try {
            HttpURLConnection con = open(url, null);
            if (!cookies.isEmpty()) {
                con.setRequestProperty("Cookie", cookies);
            }
            if (!referer.isEmpty()) {
                con.setRequestProperty("Referer", referer);
            }
            StringBuilder body = new StringBuilder();
            for (NameValuePair pair : form) {
                if (body.length() > 0) {
                    body.append('&');
                }
                body.append(URLEncoder.encode(pair.getName(), "UTF-8")).append('=')
                        .append(URLEncoder.encode(pair.getValue(), "UTF-8"));
            }
            con.setRequestMethod("POST");
            con.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            send(con, body.toString().getBytes("UTF-8"));
            InputStream is = con.getResponseCode() < 400 ? con.getInputStream() : null;
            return asString ? convertStreamToString(is) : is;
        } catch (IOException e) {
            Utilities.warnlog("Network Post " + url + " " + e);
            return asString ? "" : null;
        }
    }

    /**
     * Sends the JPEG as the multipart field "picture", with the params as plain fields, and gives
     * back the answer's body ("" on failure).
     */
    public static String uploadPicture(String url, byte[] jpeg, List<NameValuePair> params) {
        String boundary = "----PictureBoundary" + System.currentTimeMillis();
        try {
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            for (NameValuePair pair : params) {
                body.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + pair.getName()
                        + "\"\r\n\r\n" + pair.getValue() + "\r\n").getBytes("UTF-8"));
            }
            body.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"picture\"; filename=\"picture.jpg\""
                    + "\r\nContent-Type: image/jpeg\r\n\r\n").getBytes("UTF-8"));
            body.write(jpeg);
            body.write(("\r\n--" + boundary + "--\r\n").getBytes("UTF-8"));

            HttpURLConnection con = open(url, null);
            con.setRequestMethod("POST");
            con.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
            send(con, body.toByteArray());
            return convertStreamToString(con.getResponseCode() < 400 ? con.getInputStream() : null);
        } catch (IOException e) {
            Utilities.warnlog("Network uploadPicture " + url + " " + e);
            return "";
        }
    }

    /**
     * Whether the URL answers a HEAD with 200.
     */
    public static boolean checkUrl(String url) {
        return Vk.exists(url);
    }

    /**
     * The whole stream as UTF-8 text, closed afterwards; "" for a null stream or a failed read.
     */
    public static String convertStreamToString(InputStream is) {
        if (is == null) {
            return "";
        }
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            for (int n; (n = is.read(buffer)) != -1; ) {
                out.write(buffer, 0, n);
            }
            return out.toString("UTF-8");
        } catch (IOException e) {
            return "";
        } finally {
            try {
                is.close();
            } catch (IOException ignored) {
            }
        }
    }

    private static HttpURLConnection open(String url, Map<String, String> headers) throws IOException {
        HttpURLConnection con = (HttpURLConnection) new URL(url).openConnection();
        con.setConnectTimeout(CONNECT_TIMEOUT_MS);
        con.setReadTimeout(READ_TIMEOUT_MS);
        if (headers != null) {
            for (Map.Entry<String, String> header : headers.entrySet()) {
                con.setRequestProperty(header.getKey(), header.getValue());
            }
        }
        return con;
    }

    private static void send(HttpURLConnection con, byte[] body) throws IOException {
        con.setDoOutput(true);
        OutputStream os = con.getOutputStream();
        try {
            os.write(body);
        } finally {
            os.close();
        }
    }
}
