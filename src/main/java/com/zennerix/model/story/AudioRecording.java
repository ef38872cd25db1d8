/*
 * Holds an audio file path with start, end and duration in milliseconds.
 */
package com.zennerix.model.story;

public class AudioRecording {
    public long m_startPositionMillis;
    public long m_endPositionMillis;
    public long m_durationMillis;
    public String m_audioFilePath;
}
