/*
 * Describes an influencer offered for stories, with name, occupation, price, icon resource and a
 * hide-from-all flag.
 */
package com.zennerix.model.story;

public class StoryInfluencer {
    public String identifier;
    public String firstName;
    public String lastName;
    public String profilePic;
    public String occupation;
    public String occupationCategory;
    public int price;
    public int influencerIconResourceId;
    public boolean hideFromAll;
}
