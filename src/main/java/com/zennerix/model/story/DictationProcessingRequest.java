/*
 * Carries one dictation job: the recorded audio or video file and its segments, the related story
 * and event ids, and output paths with completion flags for the dictation pass and the story
 * generation pass.
 */
package com.zennerix.model.story;

import java.util.List;

public class DictationProcessingRequest {
    public enum DictationProcessingRequestType {
        DictationProcessingRequestTypeAudio,
        DictationProcessingRequestTypeVideo
    }

    public DictationProcessingRequestType type;
    public String mediaFilePath;
    public List<StoryMediaRecordSegment> mediaSegments;
    public String localStoryId;
    public String tellStoryId;
    public String eventId;

    public String outputFilePath;
    public boolean dictationProcessingComplete;

    public String storyOutputFilePath;
    public boolean storyGenerationComplete;
}
