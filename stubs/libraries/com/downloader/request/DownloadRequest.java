/*
 * Stand-in for PRDownloader (com.downloader), which no registry here serves: a small working
 * replacement with only the members this app calls.
 */
package com.downloader.request;

import android.os.Handler;
import android.os.Looper;

import com.downloader.Error;
import com.downloader.OnCancelListener;
import com.downloader.OnDownloadListener;
import com.downloader.OnProgressListener;
import com.downloader.Progress;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

/**
 * One download into dirPath/fileName. The listeners are called on the main thread.
 */
public class DownloadRequest {
    private static final Set<DownloadRequest> running = new CopyOnWriteArraySet<>();

    private final String url;
    private final File file;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private OnProgressListener onProgressListener;
    private OnCancelListener onCancelListener;
    private volatile boolean cancelled;

    DownloadRequest(String url, String dirPath, String fileName) {
        this.url = url;
        this.file = new File(dirPath, fileName);
    }

    public DownloadRequest setOnProgressListener(OnProgressListener onProgressListener) {
        this.onProgressListener = onProgressListener;
        return this;
    }

    public DownloadRequest setOnCancelListener(OnCancelListener onCancelListener) {
        this.onCancelListener = onCancelListener;
        return this;
    }

    public int start(final OnDownloadListener listener) {
        running.add(this);
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    download();
                    if (!cancelled) {
                        post(new Runnable() {
                            @Override
                            public void run() {
                                listener.onDownloadComplete();
                            }
                        });
                    }
                } catch (final IOException e) {
                    if (!cancelled) {
                        post(new Runnable() {
                            @Override
                            public void run() {
                                listener.onError(new Error(e.getMessage()));
                            }
                        });
                    }
                } finally {
                    running.remove(DownloadRequest.this);
                }
            }
        }).start();
        // Returns the object's hashCode, so two requests for the same url, directory and file name
        // get different ids; the real PRDownloader derives the id from those three strings.
        return hashCode();
    }

    /**
     * Stops every running download; each reports onCancel.
     */
    public static void cancelAll() {
        for (DownloadRequest request : running) {
            request.cancel();
        }
    }

    private void cancel() {
        if (cancelled) {
            return;
        }
        cancelled = true;
        if (onCancelListener != null) {
            post(new Runnable() {
                @Override
                public void run() {
                    onCancelListener.onCancel();
                }
            });
        }
    }

    private void download() throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            if (connection.getResponseCode() / 100 != 2) {
                throw new IOException("HTTP " + connection.getResponseCode());
            }
            final long total = connection.getContentLengthLong();
            long done = 0;
            // Writes straight into the target file, which stays partly written after an error; the
            // real PRDownloader downloads into a temporary file and renames it once the download
            // completes.
            try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(file)) {
                byte[] buffer = new byte[8192];
                int read;
                while (!cancelled && (read = in.read(buffer)) != -1) {
                    out.write(buffer, 0, read);
                    done += read;
                    final long current = done;
                    if (onProgressListener != null) {
                        post(new Runnable() {
                            @Override
                            public void run() {
                                onProgressListener.onProgress(new Progress(current, total));
                            }
                        });
                    }
                }
            }
            if (cancelled) {
                file.delete();
            }
        } finally {
            connection.disconnect();
        }
    }

    private void post(Runnable runnable) {
        mainHandler.post(runnable);
    }
}
