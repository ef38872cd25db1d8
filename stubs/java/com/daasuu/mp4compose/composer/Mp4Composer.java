// Stand-in for Mp4Composer-android's Mp4Composer (com.daasuu.mp4compose), which no registry serves and
// whose MediaCodec re-encoding does not run under Robolectric: it copies the MP4 with isoparser on a
// background thread, writing the rotation into the video track's matrix. The frames are not re-encoded,
// so size, fill mode and bitrate leave them as they are.
package com.daasuu.mp4compose.composer;

import com.coremedia.iso.boxes.Container;
import com.daasuu.mp4compose.FillMode;
import com.daasuu.mp4compose.Rotation;
import com.googlecode.mp4parser.authoring.Movie;
import com.googlecode.mp4parser.authoring.Track;
import com.googlecode.mp4parser.authoring.builder.DefaultMp4Builder;
import com.googlecode.mp4parser.authoring.container.mp4.MovieCreator;

import java.io.FileOutputStream;

public class Mp4Composer {
    public interface Listener {
        void onProgress(double progress);

        void onCurrentWrittenVideoTime(long timeUs);

        void onCompleted();

        void onCanceled();

        void onFailed(Exception exception);
    }

    private final String m_srcPath;
    private final String m_destPath;
    private Rotation m_rotation;
    private Listener m_listener;

    public Mp4Composer(String srcPath, String destPath) {
        m_srcPath = srcPath;
        m_destPath = destPath;
    }

    public Mp4Composer rotation(Rotation rotation) {
        m_rotation = rotation;
        return this;
    }

    public Mp4Composer size(int width, int height) {
        return this;
    }

    public Mp4Composer fillMode(FillMode fillMode) {
        return this;
    }

    public Mp4Composer videoBitrate(int bitrate) {
        return this;
    }

    public Mp4Composer listener(Listener listener) {
        m_listener = listener;
        return this;
    }

    public Mp4Composer start() {
        new Thread(() -> {
            try {
                Movie movie = MovieCreator.build(m_srcPath);
                for (Track track : movie.getTracks()) {
                    if (m_rotation != null && "vide".equals(track.getHandler())) {
                        track.getTrackMetaData().setMatrix(m_rotation.matrix);
                    }
                }
                Container container = new DefaultMp4Builder().build(movie);
                try (FileOutputStream out = new FileOutputStream(m_destPath)) {
                    container.writeContainer(out.getChannel());
                }
            } catch (Exception e) {
                if (m_listener != null) {
                    m_listener.onFailed(e);
                }
                return;
            }
            if (m_listener != null) {
                m_listener.onProgress(1.0);
                m_listener.onCompleted();
            }
        }, "Mp4Composer").start();
        return this;
    }
}
