/*
 * startDownloading runs download through ThreadUtil on a new thread. download checks the status,
 * then streams the body into m_localPath in 64 KB chunks, reporting each chunk, and ends with one
 * completion or failure call. cancelDownload only sets a flag, which the loop and both final
 * reports check.
 */
package com.zennerix.util;

import android.content.Context;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads one url to a local file on its own thread. The listener is called on that thread;
 * after cancelDownload it hears nothing more.
 */
public class FileDownloader {

    public interface FileDownloaderListener {
        void onDataReceived(FileDownloader fileDownloader);
        /** progress runs from 0 to 1; it is not reported when the server sends no length. */
        void onProgressUpdate(float progress, FileDownloader fileDownloader);
        void onDownloadCompleteAtPath(String localPath, String remoteUrl, FileDownloader fileDownloader);
        void onDownloadFailedAtPath(String localPath, String remoteUrl, String error, FileDownloader fileDownloader);
    }

    private final String m_remoteUrl;
    private final String m_localPath;
    private final FileDownloaderListener m_listener;
    private String m_itemId;
    /**
     * This flag is written by cancelDownload on the caller's thread and read by the download
     * thread, so it is volatile to make the write visible there.
     */
    private volatile boolean m_cancelled;

    public FileDownloader(Context context, String remoteUrl, String localPath, FileDownloaderListener listener) {
        m_remoteUrl = remoteUrl;
        m_localPath = localPath;
        m_listener = listener;
    }

    public String getRemoteUrl() {
        return m_remoteUrl;
    }

    public String getItemId() {
        return m_itemId;
    }

    public void setItemId(String itemId) {
        m_itemId = itemId;
    }

    public void cancelDownload() {
        m_cancelled = true;
    }

    public void startDownloading() {
        ThreadUtil.executeOnNewThread(new Runnable() {
            @Override
            public void run() {
                download();
            }
        });
    }

    private void download() {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(m_remoteUrl).openConnection();
            // Integer division lets any 2xx code pass. For example, 204 / 100 is 2, while 302 /
            // 100 is 3 and is reported as a failure with the message "HTTP 302".
            if (connection.getResponseCode() / 100 != 2)
                throw new IOException("HTTP " + connection.getResponseCode());
            // This is -1 when the server sends no length, which skips the progress report below.
            long length = connection.getContentLengthLong();
            long received = 0;
            // Both streams are closed before completion is reported, so the file is fully written
            // by the time the listener hears of it.
            try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(m_localPath)) {
                byte[] buffer = new byte[64 * 1024];
                int read;
                while ((read = in.read(buffer)) != -1) {
                    // The check comes after each read and before the write. An early return skips
                    // the completion report but still closes the streams and disconnects.
                    if (m_cancelled)
                        return;
                    out.write(buffer, 0, read);
                    received += read;
                    m_listener.onDataReceived(this);
                    if (length > 0)
                        m_listener.onProgressUpdate((float) received / length, this);
                }
            }
            if (!m_cancelled)
                m_listener.onDownloadCompleteAtPath(m_localPath, m_remoteUrl, this);
        } catch (IOException e) {
            // An IOException that arrives after cancelDownload is swallowed without any callback.
            if (!m_cancelled)
                m_listener.onDownloadFailedAtPath(m_localPath, m_remoteUrl, e.getMessage(), this);
        } finally {
            // This runs on every path, whether the download completes, fails or is cancelled.
            if (connection != null)
                connection.disconnect();
        }
    }
}
