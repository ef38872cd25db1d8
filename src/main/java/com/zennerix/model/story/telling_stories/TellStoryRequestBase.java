/*
 * Common base for single requests and request groups. It gives both a string identifier for lookup
 * by id, plus date, name and direction accessors that subclasses supply.
 */
package com.zennerix.model.story.telling_stories;

import com.zennerix.restapi.Responses;

import java.util.Date;

public abstract class TellStoryRequestBase implements Responses.Identifiable {
    public String identifier;

    @Override
    public boolean includesIdentifier(final String identifier) {
        return this.identifier.equals(identifier);
    }

    @Override
    public String getId() {
        return identifier;
    }

    public boolean isOutgoing() { return false; }

    public abstract Date getRequestDate();
    public abstract String decodedUsername();
    public abstract String decodedEventname();
}
