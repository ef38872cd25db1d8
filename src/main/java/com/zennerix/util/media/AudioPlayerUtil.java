/*
 * Plays one audio file at a time through a single shared MediaPlayer and tracks the loaded path
 * and a playing flag. Asking to play the loaded file again seeks and resumes, while a different
 * path releases the old player and prepares a new one. m_playing changes only through calls to
 * this class, not when playback ends on its own.
 */
package com.zennerix.util.media;

import android.content.Context;
import android.media.MediaPlayer;
import android.util.Log;

import java.io.IOException;

public class AudioPlayerUtil {

    private static final String TAG = AudioPlayerUtil.class.getSimpleName();

    private static AudioPlayerUtil s_audioPlayerUtil;

    public static AudioPlayerUtil sharedInstance() {
        if (null == s_audioPlayerUtil) {
            s_audioPlayerUtil = new AudioPlayerUtil();
        }
        return s_audioPlayerUtil;
    }

    private MediaPlayer m_mediaPlayer;
    private boolean m_playing;
    private String m_currentAudioFile;

    private AudioPlayerUtil() {}

    /**
     * Same file and live player: seek, set looping and resume without preparing again. Example:
     * with a.mp3 loaded, a call for a.mp3 at 5000 jumps to 5 s. Any other path shuts the current
     * player down and prepares the new file; an IOException resets every field to the idle state.
     */
    public void playAudioFileAtOffset(final Context context, final String filePath, final int offsetMillis, final boolean loop) {
        if (filePath.equals(m_currentAudioFile) && null != m_mediaPlayer) {
            m_mediaPlayer.seekTo(offsetMillis);
            m_mediaPlayer.setLooping(loop);
            m_mediaPlayer.start();
            m_playing = true;
            return;
        }
        if (null != m_mediaPlayer) {
            shutdownMediaPlayer();
        }
        m_currentAudioFile = filePath;
        m_mediaPlayer = new MediaPlayer();
        try {
            m_mediaPlayer.setDataSource(filePath);
            // prepare() is synchronous and blocks the calling thread, and it must finish before
            // seekTo and start.
            m_mediaPlayer.prepare();
            m_mediaPlayer.setLooping(loop);
            m_mediaPlayer.seekTo(offsetMillis);
            m_mediaPlayer.start();
            m_playing = true;
        }
        catch (IOException e) {
            Log.e(TAG, e.getLocalizedMessage());
            m_mediaPlayer.release();
            m_mediaPlayer = null;
            m_currentAudioFile = null;
            m_playing = false;
        }
    }

    /**
     * The player and path are kept, so a later call for the same file resumes from the given
     * offset.
     */
    public void pause() {
        if (null != m_mediaPlayer) {
            m_mediaPlayer.pause();
        }
        m_playing = false;
    }

    public boolean isPlaying() {
        return m_playing;
    }

    public String currentlyLoadedAudioFilePath() {
        return m_currentAudioFile;
    }

    /**
     * Releases the player and forgets the path, so the next play call rebuilds the player even for
     * the same file.
     */
    public void shutdownMediaPlayer() {
        if (null != m_mediaPlayer) {
            m_mediaPlayer.stop();
            m_mediaPlayer.release();
            m_mediaPlayer = null;
        }
        m_playing = false;
        m_currentAudioFile = null;
    }

}
