/*
 * Streams a file as an OkHttp request body in 2048-byte chunks and posts percentage progress,
 * tagged with the upload id, to a callback on the main thread. writeTo copies the file into the
 * sink, and for each chunk it queues a ProgressUpdater that computes the percentage when it runs.
 */
package com.zennerix.restapi.fileupload;

import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import okio.BufferedSink;

/**
 *	Class extends RequestBody and override the necessary methods to provide a
 *	mechanism for notifying anyone interested in the progress of the file upload.
 */
public class ProgressRequestBody extends RequestBody {

  private File m_file;
  private ProgressRequestBody.UploadProgressCallback m_listener;
  private String m_contentType;
  private String m_uploadId;

  private static final int DEFAULT_BUFFER_SIZE = 2048;

  public ProgressRequestBody(final String contentType, final File file, final String uploadId, final ProgressRequestBody.UploadProgressCallback listener) {
    m_file = file;
    m_listener = listener;
    m_contentType = contentType;
    m_uploadId = uploadId;
  }

  @Override
  public MediaType contentType() {
    return MediaType.parse(m_contentType);
  }

  @Override
  public long contentLength() {
    return m_file.length();
  }

  @Override
  public void writeTo(BufferedSink sink) throws IOException {
    long fileLength = m_file.length();
    byte[] buffer = new byte[DEFAULT_BUFFER_SIZE];
    FileInputStream in = new FileInputStream(m_file);
    long uploaded = 0;
    try {
      int read;
      // Progress goes through a main-looper Handler, so listeners may touch the UI while writing
      // stays on the calling thread.
      Handler handler = new Handler(Looper.getMainLooper());
      while ((read = in.read(buffer)) != -1) {
        // Reports the bytes sent before this chunk, so the reported value trails the write by one
        // chunk.
        handler.post(new ProgressUpdater(uploaded, fileLength));
        uploaded += read;
        sink.write(buffer, 0, read);
      }
    } finally {
      in.close();
    }
  }

  private class ProgressUpdater implements Runnable {
    private long mUploaded;
    private long mTotal;
    public ProgressUpdater(long uploaded, long total) {
      mUploaded = uploaded;
      mTotal = total;
    }

    @Override
    public void run() {
      if (m_listener != null) {
        // Multiplies before dividing so integer division keeps precision; for example, 2048 of
        // 10240 bytes gives 204800 / 10240 = 20.
        int progress = (int)(100 * mUploaded / mTotal);
        m_listener.onProgressUpdate(progress, m_uploadId);
      }
    }
  }

  public interface UploadProgressCallback {

    //progress denotes the percentage of upload progress, ranging from 0 to 100
    void onProgressUpdate(int progress, String uploadId);

  }
}
