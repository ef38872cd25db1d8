package com.zennerix.busevents.story_events;

/**
 * Event indicating that the local user's story has changed.
 */
public class MyStoryChangedEvent { }
