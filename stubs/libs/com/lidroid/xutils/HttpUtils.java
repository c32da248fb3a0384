/*
 * A stand-in for xUtils' HttpUtils (xUtils can't be had here): send() posts the params' files as
 * multipart/form-data through HttpURLConnection (so the JVM's proxy settings apply) on a
 * background thread, and reports start, upload progress and the answer's text (or the failure)
 * to the callback on the main thread.
 */
package com.lidroid.xutils;

import android.os.Handler;
import android.os.Looper;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.Charset;
import java.util.Map;

/**
 * Unlike xUtils, whose RequestParams also carries string body parameters, headers and query-string
 * parameters, this stub sends nothing but the file parts of the params.
 */
public class HttpUtils {
    private static final Charset UTF8 = Charset.forName("UTF-8");
    private final Handler main = new Handler(Looper.getMainLooper());

    public <T> void send(final HttpRequest.HttpMethod method, final String url, final RequestParams params,
                         final RequestCallBack<T> callBack) {
        callBack.onStart();
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    final String text = post(method, url, params, callBack);
                    main.post(new Runnable() {
                        @SuppressWarnings("unchecked")
                        @Override
                        public void run() {
                            callBack.onSuccess(new ResponseInfo<T>((T) text));
                        }
                    });
                } catch (final Exception e) {
                    main.post(new Runnable() {
                        @Override
                        public void run() {
                            callBack.onFailure(new HttpException(e.getMessage(), e), String.valueOf(e.getMessage()));
                        }
                    });
                }
            }
        }, "HttpUtils").start();
    }

    private String post(HttpRequest.HttpMethod method, String url, RequestParams params,
                        final RequestCallBack<?> callBack) throws Exception {
        String boundary = "----xutils" + System.nanoTime();
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        for (Map.Entry<String, File> part : params.getFiles().entrySet()) {
            File f = part.getValue();
            body.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + part.getKey()
                    + "\"; filename=\"" + f.getName() + "\"\r\nContent-Type: application/octet-stream\r\n\r\n").getBytes(UTF8));
            InputStream in = new FileInputStream(f);
            try {
                copy(in, body);
            } finally {
                in.close();
            }
            body.write("\r\n".getBytes(UTF8));
        }
        body.write(("--" + boundary + "--\r\n").getBytes(UTF8));
        byte[] bytes = body.toByteArray();

        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        try {
            c.setRequestMethod(method.name());
            c.setDoOutput(true);
            c.setFixedLengthStreamingMode(bytes.length);
            c.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
            OutputStream out = c.getOutputStream();
            final long total = bytes.length;
            for (int off = 0; off < bytes.length; off += 8192) {
                int n = Math.min(8192, bytes.length - off);
                out.write(bytes, off, n);
                final long current = off + n;
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        callBack.onLoading(total, current, true);
                    }
                });
            }
            out.close();
            int status = c.getResponseCode();
            // A status of 400 or above reaches onFailure only as the text "HTTP" plus the code
            // inside the wrapped exception's message. The stub's HttpException has no separate
            // code, while xUtils' HttpException also gives the status through getExceptionCode().
            if (status >= 400) {
                throw new java.io.IOException("HTTP " + status);
            }
            ByteArrayOutputStream answer = new ByteArrayOutputStream();
            InputStream in = c.getInputStream();
            try {
                copy(in, answer);
            } finally {
                in.close();
            }
            return new String(answer.toByteArray(), UTF8);
        } finally {
            c.disconnect();
        }
    }

    private static void copy(InputStream in, OutputStream out) throws java.io.IOException {
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) > 0) {
            out.write(buf, 0, n);
        }
    }
}
