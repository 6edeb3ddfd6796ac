/*
 * Wraps the app's HTTP traffic. get and post open an HttpURLConnection and share readReply, which
 * checks the status, reads the body as UTF-8 text and disconnects. getBinaryToFile hands a
 * download to PRDownloader and relays its events to an IProgressIndicator. Callers build URLs from
 * getCurrentServerAddress, so a change to the am.server property takes effect on the next call.
 */
package pl.talmerix.am.mobile.utils;

import android.content.Context;

import com.downloader.Error;
import com.downloader.OnCancelListener;
import com.downloader.OnDownloadListener;
import com.downloader.OnProgressListener;
import com.downloader.PRDownloader;
import com.downloader.Progress;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

import org.apache.commons.io.IOUtils;

/**
 * The app's calls to its server. The server address is the system property am.server, read at
 * each call.
 */
public class ConnectionManager {

    public static String getCurrentServerAddress() {
        // A local fallback address is used when am.server is unset.
        return System.getProperty("am.server", "http://localhost:8080");
    }

    /**
     * Returns the reply's body. A failed connection or a reply outside 2xx throws IOException.
     */
    public static String get(String url) throws IOException {
        return readReply((HttpURLConnection) new URL(url).openConnection());
    }

    /**
     * Sends the parameters form-encoded and returns the reply's body.
     */
    public static String post(String url, Map<String, String> params) throws IOException {
        // Builds key=value pairs joined by &, with each side URL-encoded; for example q:"a b" and
        // n:"1" give q=a+b&n=1, in the map's iteration order. A null value is sent as the text
        // null.
        StringBuilder form = new StringBuilder();
        for (Map.Entry<String, String> param : params.entrySet()) {
            if (form.length() > 0) {
                form.append('&');
            }
            form.append(URLEncoder.encode(param.getKey(), "UTF-8")).append('=')
                    .append(URLEncoder.encode(String.valueOf(param.getValue()), "UTF-8"));
        }
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setRequestMethod("POST");
        connection.setDoOutput(true);
        connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        // The body is written and the stream closed before readReply asks for the response code.
        try (OutputStream out = connection.getOutputStream()) {
            out.write(form.toString().getBytes("UTF-8"));
        }
        return readReply(connection);
    }

    /**
     * Downloads into a new file in the app's cache on a background thread. The indicator hears
     * the percent done, then onFinish with the file's path, onError, or onCancel when
     * PRDownloader.cancelAll stops the download.
     */
    public static void getBinaryToFile(String url, final IProgressIndicator indicator, Context context) {
        final File file;
        try {
            // Makes a unique empty file in the cache; if it can't be made, onError fires and no
            // download starts.
            file = File.createTempFile("download", ".bin", context.getCacheDir());
        } catch (IOException e) {
            indicator.onError();
            return;
        }
        PRDownloader.download(url, file.getParent(), file.getName()).build()
                .setOnProgressListener(new OnProgressListener() {
                    @Override
                    public void onProgress(Progress progress) {
                        // Skips reports with an unknown or zero total, which would divide by zero;
                        // 512 of 2048 bytes gives 25.
                        if (progress.totalBytes > 0) {
                            indicator.onProgressChange((int) (progress.currentBytes * 100 / progress.totalBytes));
                        }
                    }
                })
                .setOnCancelListener(new OnCancelListener() {
                    @Override
                    public void onCancel() {
                        indicator.onCancel();
                    }
                })
                .start(new OnDownloadListener() {
                    @Override
                    public void onDownloadComplete() {
                        // Reports the path of the temp file made above, which now holds the
                        // download.
                        indicator.onFinish(file.getPath());
                    }

                    @Override
                    public void onError(Error error) {
                        indicator.onError();
                    }
                });
    }

    private static String readReply(HttpURLConnection connection) throws IOException {
        try {
            int code = connection.getResponseCode();
            // Any status outside 200–299, such as 404, becomes an IOException carrying the code
            // and the URL, and the body is not read.
            if (code < 200 || code >= 300) {
                throw new IOException("HTTP " + code + " from " + connection.getURL());
            }
            try (InputStream in = connection.getInputStream()) {
                return IOUtils.toString(in, "UTF-8");
            }
        } finally {
            // Runs on success and on every throw, so each connection is released.
            connection.disconnect();
        }
    }
}
