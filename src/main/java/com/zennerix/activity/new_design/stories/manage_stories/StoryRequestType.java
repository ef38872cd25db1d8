package com.zennerix.activity.new_design.stories.manage_stories;

/**
 * Row kinds of the manage stories list; each has its own view holder and layout.
 */
public enum StoryRequestType {
    StoryRequestTypeSent,
    StoryRequestTypeReceived,
    StoryRequestTypeGroup,
    StoryRequestTypeComplete
}
