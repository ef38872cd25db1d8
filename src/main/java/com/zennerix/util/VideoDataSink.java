/*
 * Writes data passing through a cache data source into cache files, splitting each stream into
 * files of at most maxCacheFileSize bytes. open starts the first file, write fills the current
 * file and rolls over to a new one when it is full, and close commits the last file. Each file
 * comes from Cache.startFile and, after a flush and disk sync, is registered with
 * Cache.commitFile; a file whose flush or sync fails is deleted instead. When open skips a stream,
 * write and close do nothing for it.
 */
package com.zennerix.util;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.upstream.DataSink;
import com.google.android.exoplayer2.upstream.DataSpec;
import com.google.android.exoplayer2.upstream.cache.Cache;
import com.google.android.exoplayer2.upstream.cache.CacheDataSink;
import com.google.android.exoplayer2.util.Assertions;
import com.google.android.exoplayer2.util.ReusableBufferedOutputStream;
import com.google.android.exoplayer2.util.Util;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class VideoDataSink implements DataSink {
    public interface VideoDataSinkProgressListener {

    }

    public static class VideoDataSinkException extends Cache.CacheException {
        public VideoDataSinkException(IOException cause) {
            super(cause);
        }
    }

    /**
     * Buffer of 20,480 bytes wrapped around each file stream; a size of zero or less writes to the
     * file directly.
     */
    public static final int DEFAULT_BUFFER_SIZE = 20 * 1024;

    private final Cache cache;
    private final long maxCacheFileSize;
    private final int bufferSize;

    /**
     * Null while a stream is being skipped, which makes write and close no-ops.
     */
    private DataSpec dataSpec;
    /**
     * Bytes written for the current stream across all its files; used to place each new file
     * within the stream.
     */
    private long dataSpecBytesWritten;
    /**
     * Bytes in the current file; reaching maxCacheFileSize triggers a rollover.
     */
    private long outputStreamBytesWritten;

    private FileOutputStream underlyingFileOutputStream;
    private OutputStream outputStream;
    /**
     * Reused across files through reset, so one buffer serves the whole sink.
     */
    private ReusableBufferedOutputStream bufferedOutputStream;
    private File file;
    private String outputFilePath;
    private OutputStream fileOutputStream;

    public VideoDataSink(String fullOutputPath, Cache cache, long maxCacheFileSize) {
        this(fullOutputPath, cache, maxCacheFileSize, DEFAULT_BUFFER_SIZE);
    }

    public VideoDataSink(String fullOutputPath, Cache cache, long maxCacheFileSize, int bufferSize) {
        this.cache = Assertions.checkNotNull(cache);
        this.maxCacheFileSize = maxCacheFileSize;
        this.bufferSize = bufferSize;
        this.outputFilePath = fullOutputPath;
    }

    @Override
    public void open(DataSpec dataSpec) throws CacheDataSink.CacheDataSinkException {
        if (dataSpec.length == C.LENGTH_UNSET && !dataSpec.isFlagSet(4)) {
            // Data of unknown length is not written unless flag 4 is set
            this.dataSpec = null;
            return;
        }

        this.dataSpec = dataSpec;
        dataSpecBytesWritten = 0;
        try {
            // Each open starts a fresh file at the stream's starting position.
            openNextOutputStream();
        } catch (IOException e) {
            throw new CacheDataSink.CacheDataSinkException(e);
        }
    }

    @Override
    public void write(byte[] buffer, int offset, int length) throws CacheDataSink.CacheDataSinkException {
        if (dataSpec == null) {
            return;
        }

        int bytesWritten = 0;
        // Example: maxCacheFileSize 100, stream length 250, a 130-byte write: the first 100 bytes
        // fill the open file, then it is committed and a second file is opened at position 100
        // with length 100, which takes the last 30 bytes.
        while (bytesWritten < length) {
            try {
                if (outputStreamBytesWritten == maxCacheFileSize) {
                    closeCurrentOutputStream();
                    openNextOutputStream();
                }
                // The cast to int keeps the value in range because it is at most the int length.
                int len = (int) Math.min(length - bytesWritten, maxCacheFileSize - outputStreamBytesWritten);
                outputStream.write(buffer, offset + bytesWritten, len);
                bytesWritten += len;
                outputStreamBytesWritten += len;
                dataSpecBytesWritten += len;
            } catch (IOException e) {
                throw new CacheDataSink.CacheDataSinkException(e);
            }
        }
    }

    @Override
    public void close() throws CacheDataSink.CacheDataSinkException {
        if (dataSpec == null) {
            return;
        }
        try {
            closeCurrentOutputStream();
        } catch (IOException e) {
            throw new CacheDataSink.CacheDataSinkException(e);
        }
    }

    private void openNextOutputStream() throws IOException {
        // Expected length of the next file: the remaining stream bytes capped at maxCacheFileSize,
        // or the cap alone when the length is unknown.
        long length =
                dataSpec.length == C.LENGTH_UNSET
                        ? maxCacheFileSize
                        : Math.min(dataSpec.length - dataSpecBytesWritten, maxCacheFileSize);
        file =
                cache.startFile(dataSpec.key, dataSpec.absoluteStreamPosition + dataSpecBytesWritten,
                length);
        underlyingFileOutputStream = new FileOutputStream(file);
        if (bufferSize > 0) {
            if (bufferedOutputStream == null) {
                bufferedOutputStream = new ReusableBufferedOutputStream(underlyingFileOutputStream, bufferSize);
            } else {
                bufferedOutputStream.reset(underlyingFileOutputStream);
            }
            outputStream = bufferedOutputStream;
        } else {
            outputStream = underlyingFileOutputStream;
        }
        // Counted per file, so the rollover check in write compares only the current file's bytes.
        outputStreamBytesWritten = 0;
    }

    /**
     * Flushes and syncs to disk before committing, so the cache registers only fully written
     * files; the stream is closed and cleared in every case, and a failed flush or sync deletes
     * the file while the exception still propagates.
     */
    private void closeCurrentOutputStream() throws IOException {
        if (outputStream == null) {
            return;
        }
        boolean success = false;
        try {
            outputStream.flush();
            underlyingFileOutputStream.getFD().sync();
            success = true;
        } finally {
            Util.closeQuietly(outputStream);
            outputStream = null;
            File fileToCommit = file;
            file = null;
            if (success) {
                cache.commitFile(fileToCommit, fileToCommit.length());
            } else {
                fileToCommit.delete();
            }
        }
    }
}
