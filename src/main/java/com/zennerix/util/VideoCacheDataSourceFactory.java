/*
 * Builds ExoPlayer data sources that read through a disk cache in a private external directory,
 * fetching misses over HTTP and writing fetched data through a VideoDataSink. All instances share
 * one static SimpleCache created on the first createDataSource call, so the cache size of that
 * first factory applies to every later source.
 */
package com.zennerix.util;

import android.content.Context;

import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.upstream.DefaultHttpDataSourceFactory;
import com.google.android.exoplayer2.upstream.FileDataSource;
import com.google.android.exoplayer2.upstream.cache.CacheDataSource;
import com.google.android.exoplayer2.upstream.cache.LeastRecentlyUsedCacheEvictor;
import com.google.android.exoplayer2.upstream.cache.SimpleCache;
import com.google.android.exoplayer2.util.Util;
import com.zennerix.R;

import java.io.File;

public class VideoCacheDataSourceFactory implements DataSource.Factory {
    /**
     * Shared across instances because ExoPlayer allows only one SimpleCache per directory.
     */
    private static SimpleCache s_simpleCache;

    private final Context context;
    private final DefaultDataSourceFactory defaultDatasourceFactory;
    private final long maxCacheSize;

    private final long maxFileSize;
    private final String outputFileName;

   public VideoCacheDataSourceFactory(Context context, String outputFileName, long maxCacheSize, long maxFileSize) {
        this.context = context;
        this.maxCacheSize = maxCacheSize;
        this.maxFileSize = maxFileSize;
        this.outputFileName = outputFileName;
        // The user agent is built from the app name string resource.
        String userAgent = Util.getUserAgent(context, context.getString(R.string.app_name));
        DefaultBandwidthMeter bandwidthMeter = new DefaultBandwidthMeter();
        defaultDatasourceFactory = new DefaultDataSourceFactory(this.context, bandwidthMeter,
                new DefaultHttpDataSourceFactory(userAgent, bandwidthMeter));
    }

    @Override
    public DataSource createDataSource() {
        File cacheDir = new File(FileUtil.getPrivateExternalZenneRixDirectory() + "/exo/");
        // A new evictor is made on every call, but only the one from the first call is attached to
        // the cache.
        LeastRecentlyUsedCacheEvictor evictor = new LeastRecentlyUsedCacheEvictor(maxCacheSize);
        if (s_simpleCache == null) {
            s_simpleCache = new SimpleCache(cacheDir, evictor);
        }
        // Reads cached spans with a FileDataSource, fetches the rest upstream, and writes fetched
        // bytes through the sink.
        return new CacheDataSource(s_simpleCache, defaultDatasourceFactory.createDataSource(),
                new FileDataSource(), new VideoDataSink(outputFileName, s_simpleCache, maxFileSize),
                CacheDataSource.FLAG_BLOCK_ON_CACHE | CacheDataSource.FLAG_IGNORE_CACHE_ON_ERROR,
                null
        );
    }
}
