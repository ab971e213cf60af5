/*
 * Parameters are collected in insertion order. run then shows a progress dialog over the front
 * activity and performs the call on a shared cached pool. The Result is posted back to the main
 * thread, where the dialog is closed before the Task runs. get sends the parameters as a query
 * string and upload writes them as multipart parts. Every failure becomes a failed Result rather
 * than an exception, and the Task's type is cast unchecked, so it must accept a Result.
 */
package net.duohuo.core.net;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Handler;
import android.os.Looper;

import net.duohuo.core.ioc.Ioc;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.file.Files;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * A request to the site: {@code Net.url(u).param(k, v).get(task)}, or {@code upload(task)} as a
 * multipart POST with its File params as files. The answer reaches the Task on the main thread.
 * The system property {@code net.duohuo.site.server}, where set, takes the place of the URL's
 * scheme and host (the stand-in server).
 */
public class Net {

    private static final ExecutorService executor = Executors.newCachedThreadPool();

    private final String url;

    private final Map<String, Object> params = new LinkedHashMap<>();

    /**
     * On by default; the dialog appears only when Ioc knows a front activity that is not
     * finishing.
     */
    private boolean showProgress = true;

    private Net(String url) {
        this.url = url;
    }

    public static Net url(String url) {
        return new Net(url);
    }

    public Net param(String key, Object value) {
        params.put(key, value);
        return this;
    }

    public Net showProgress(boolean show) {
        showProgress = show;
        return this;
    }

    public <T> void get(Task<T> task) {
        run(task, false);
    }

    public <T> void upload(Task<T> task) {
        run(task, true);
    }

    @SuppressWarnings("unchecked")
    private <T> void run(final Task<T> task, final boolean upload) {
        Activity activity = Ioc.getCurrentActivity();
        final ProgressDialog progress = showProgress && activity != null && !activity.isFinishing()
                ? ProgressDialog.show(activity, null, "加载中...") : null;
        final Handler main = new Handler(Looper.getMainLooper());
        executor.execute(() -> {
            Result result;
            try {
                // A body that is not JSON still yields a Result, just with no success flag, so it
                // reads as a failure. With no params, the address ends in a bare ?.
                result = new Result(upload ? post() : request(target() + "?" + query()));
            } catch (Exception e) {
                result = Result.failure("网络错误: " + e.getMessage());
            }
            final Result answer = result;
            main.post(() -> {
                // isShowing keeps an already closed dialog from being dismissed again.
                if (progress != null && progress.isShowing()) progress.dismiss();
                task.onResult((T) answer);
            });
        });
    }

    private String target() {
        String server = System.getProperty("net.duohuo.site.server");
        // The pattern matches the scheme and host up to the first slash, so the path and query of
        // url are kept after the property's value.
        return server == null ? url : url.replaceFirst("^https?://[^/]+", server);
    }

    private String query() throws Exception {
        // Keys and values are URL-encoded as UTF-8 and joined with &, and a null value becomes the
        // text null: a=1 and b="x y" give a=1&b=x+y.
        StringBuilder query = new StringBuilder();
        for (Map.Entry<String, Object> e : params.entrySet()) {
            if (query.length() > 0) query.append('&');
            query.append(URLEncoder.encode(e.getKey(), "UTF-8")).append('=')
                    .append(URLEncoder.encode(String.valueOf(e.getValue()), "UTF-8"));
        }
        return query.toString();
    }

    private String request(String address) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(address).openConnection();
        connection.setConnectTimeout(10000);
        connection.setReadTimeout(10000);
        return read(connection);
    }

    private String post() throws Exception {
        // nanoTime makes the boundary differ from one request to the next.
        String boundary = "----net" + System.nanoTime();
        HttpURLConnection connection = (HttpURLConnection) new URL(target()).openConnection();
        connection.setConnectTimeout(10000);
        connection.setReadTimeout(30000);
        connection.setDoOutput(true);
        connection.setRequestMethod("POST");
        connection.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
        try (DataOutputStream out = new DataOutputStream(connection.getOutputStream())) {
            for (Map.Entry<String, Object> e : params.entrySet()) {
                // Each part opens with the boundary and its field name. A File value adds its file
                // name and the octet-stream type, followed by the file's bytes; any other value is
                // written as its text.
                out.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + e.getKey() + "\"").getBytes("UTF-8"));
                if (e.getValue() instanceof File) {
                    File file = (File) e.getValue();
                    out.write(("; filename=\"" + file.getName() + "\"\r\nContent-Type: application/octet-stream\r\n\r\n").getBytes("UTF-8"));
                    out.write(Files.readAllBytes(file.toPath()));
                } else {
                    out.write(("\r\n\r\n" + e.getValue()).getBytes("UTF-8"));
                }
                out.write("\r\n".getBytes("UTF-8"));
            }
            // The closing boundary carries a trailing -- that ends the body.
            out.write(("--" + boundary + "--\r\n").getBytes("UTF-8"));
        }
        return read(connection);
    }

    private static String read(HttpURLConnection connection) throws Exception {
        // Error statuses are read from the error stream, so the site's JSON message still reaches
        // the Result.
        InputStream in = connection.getResponseCode() < 400 ? connection.getInputStream() : connection.getErrorStream();
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        for (int n; (n = in.read(buf)) > 0; ) body.write(buf, 0, n);
        in.close();
        connection.disconnect();
        return body.toString("UTF-8");
    }
}
