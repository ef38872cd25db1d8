/*
 * Decides which photo sort choices an event's photo list offers, and turns a chosen sort into the
 * values used for a server request. The enum pairs an array resource with an array of PhotoSort
 * values and a default SortDir. getPhotoFilterOptionsType picks one constant from the event's
 * photo counts and two flags, and getReverseSortListType swaps a constant for its twin with the
 * opposite direction. getSortDirForPhotoSort and getServerSortOptionForSort turn one chosen
 * PhotoSort into the sort value and direction to request. getInitialPhotoSpinnerSelectedIndex
 * picks the starting position in those lists.
 */
package com.zennerix.util.event;

import com.zennerix.Constants;
import com.zennerix.R;
import com.zennerix.model.event.Event;
import com.zennerix.restapi.RestAPI;

public class EventPhotoSortUtil {
    /**
     * Sixteen constants: four option sets (base, base plus my_*, base plus following_popular,
     * all), each in a forward form using desc and a reversed form using asc, and each with or
     * without a leading stories entry. Reversed forms drop earliest, and the friends ones also
     * drop following_popular, so BaseAndFriendsOptionsReversed holds the same sorts as
     * BaseOptionsReversed. In every list popularity comes first, or second after stories.
     */
    public enum PhotoFilterOptionsType {
        All(R.array.event_details_photo_filter_options_all,
                new RestAPI.PhotoSort[]{
                        RestAPI.PhotoSort.popularity, RestAPI.PhotoSort.created, RestAPI.PhotoSort.earliest, RestAPI.PhotoSort.my_popular,
                        RestAPI.PhotoSort.my_recent, RestAPI.PhotoSort.following_popular},
                RestAPI.SortDir.desc),
        BaseAndMineOptions(R.array.event_details_photo_filter_options_my_only,
                new RestAPI.PhotoSort[]{
                        RestAPI.PhotoSort.popularity, RestAPI.PhotoSort.created, RestAPI.PhotoSort.earliest, RestAPI.PhotoSort.my_popular,
                        RestAPI.PhotoSort.my_recent},
                RestAPI.SortDir.desc),
        BaseAndFriendsOptions(R.array.event_details_photo_filter_options_friends_only,
                new RestAPI.PhotoSort[]{
                        RestAPI.PhotoSort.popularity, RestAPI.PhotoSort.created, RestAPI.PhotoSort.earliest,
                        RestAPI.PhotoSort.following_popular},
                RestAPI.SortDir.desc),
        BaseOptions(R.array.event_details_photo_filter_options_no_extra,
                new RestAPI.PhotoSort[]{
                        RestAPI.PhotoSort.popularity, RestAPI.PhotoSort.created, RestAPI.PhotoSort.earliest},
                RestAPI.SortDir.desc),
        AllReversed(R.array.event_details_photo_filter_options_all_reversed,
                new RestAPI.PhotoSort[]{
                        RestAPI.PhotoSort.popularity, RestAPI.PhotoSort.created, RestAPI.PhotoSort.my_popular,
                        RestAPI.PhotoSort.my_recent},
                RestAPI.SortDir.asc),
        BaseAndMineOptionsReversed(R.array.event_details_photo_filter_options_my_only_reversed,
                new RestAPI.PhotoSort[]{
                        RestAPI.PhotoSort.popularity, RestAPI.PhotoSort.created, RestAPI.PhotoSort.my_popular,
                        RestAPI.PhotoSort.my_recent},
                RestAPI.SortDir.asc),
        BaseAndFriendsOptionsReversed(R.array.event_details_photo_filter_options_friends_only_reversed,
                new RestAPI.PhotoSort[]{
                        RestAPI.PhotoSort.popularity, RestAPI.PhotoSort.created},
                RestAPI.SortDir.asc),
        BaseOptionsReversed(R.array.event_details_photo_filter_options_no_extra_reversed,
                new RestAPI.PhotoSort[]{
                        RestAPI.PhotoSort.popularity, RestAPI.PhotoSort.created},
                RestAPI.SortDir.asc),
        AllStories(R.array.event_details_photo_filter_options_all_stories,
                new RestAPI.PhotoSort[]{
                        RestAPI.PhotoSort.stories, RestAPI.PhotoSort.popularity, RestAPI.PhotoSort.created,
                        RestAPI.PhotoSort.earliest, RestAPI.PhotoSort.my_popular, RestAPI.PhotoSort.my_recent,
                        RestAPI.PhotoSort.following_popular},
                RestAPI.SortDir.desc),
        BaseAndMineOptionsStories(R.array.event_details_photo_filter_options_my_only_stories,
                new RestAPI.PhotoSort[]{
                        RestAPI.PhotoSort.stories, RestAPI.PhotoSort.popularity, RestAPI.PhotoSort.created,
                        RestAPI.PhotoSort.earliest, RestAPI.PhotoSort.my_popular, RestAPI.PhotoSort.my_recent},
                RestAPI.SortDir.desc),
        BaseAndFriendsOptionsStories(R.array.event_details_photo_filter_options_friends_only_stories,
                new RestAPI.PhotoSort[]{
                        RestAPI.PhotoSort.stories, RestAPI.PhotoSort.popularity, RestAPI.PhotoSort.created,
                        RestAPI.PhotoSort.earliest, RestAPI.PhotoSort.following_popular},
                RestAPI.SortDir.desc),
        BaseOptionsStories(R.array.event_details_photo_filter_options_no_extra_stories,
                new RestAPI.PhotoSort[]{
                        RestAPI.PhotoSort.stories, RestAPI.PhotoSort.popularity, RestAPI.PhotoSort.created,
                        RestAPI.PhotoSort.earliest},
                RestAPI.SortDir.desc),
        AllReversedStories(R.array.event_details_photo_filter_options_all_reversed_stories,
                new RestAPI.PhotoSort[]{
                        RestAPI.PhotoSort.stories, RestAPI.PhotoSort.popularity, RestAPI.PhotoSort.created,
                        RestAPI.PhotoSort.my_popular, RestAPI.PhotoSort.my_recent},
                RestAPI.SortDir.asc),
        BaseAndMineOptionsReversedStories(R.array.event_details_photo_filter_options_my_only_reversed_stories,
                new RestAPI.PhotoSort[]{
                        RestAPI.PhotoSort.stories, RestAPI.PhotoSort.popularity, RestAPI.PhotoSort.created,
                        RestAPI.PhotoSort.my_popular, RestAPI.PhotoSort.my_recent},
                RestAPI.SortDir.asc),
        BaseAndFriendsOptionsReversedStories(R.array.event_details_photo_filter_options_friends_only_reversed_stories,
                new RestAPI.PhotoSort[]{
                        RestAPI.PhotoSort.stories, RestAPI.PhotoSort.popularity, RestAPI.PhotoSort.created},
                RestAPI.SortDir.asc),
        BaseOptionsReversedStories(R.array.event_details_photo_filter_options_no_extra_reversed_stories,
                new RestAPI.PhotoSort[]{
                        RestAPI.PhotoSort.stories, RestAPI.PhotoSort.popularity, RestAPI.PhotoSort.created},
                RestAPI.SortDir.asc);

        /**
         * Array resource id that goes with this option set; every constant has its own.
         */
        public final int m_filterListResourceId;
        /**
         * Shared by every user of the constant, so callers must not write into it.
         */
        public final RestAPI.PhotoSort[] m_photoSortValues;
        public final RestAPI.SortDir m_sortDir;

        /**
         * Keeps the passed array itself rather than a copy, so the array literals above are the
         * only storage for each option list.
         */
        PhotoFilterOptionsType(int stringArrayResourceId, RestAPI.PhotoSort[] photoSortValues, RestAPI.SortDir sortDir) {
            m_filterListResourceId = stringArrayResourceId;
            m_photoSortValues = photoSortValues;
            m_sortDir = sortDir;
        }

        public int getFilterListResourceId() {
            return m_filterListResourceId;
        }

        /**
         * Returns the enum's own array, not a copy; a caller that changes an element changes it
         * for every later caller.
         */
        public RestAPI.PhotoSort[] getPhotoSortValues() {
            return m_photoSortValues;
        }

        public RestAPI.SortDir getSortDir() {
            return m_sortDir;
        }
    }

    /**
     * Picks a constant from three event counts; event must be non-null because its fields are read
     * directly. The two flags only choose among four groups (stories or not, reversed or not), and
     * every group uses the same order of checks. Examples for the plain forward group: my=3,
     * photo=3, following=2 gives BaseAndMineOptions, because the all-mine check wins over friends.
     * my=3, photo=10, following=2 gives All. my=0, following=5 gives BaseAndFriendsOptions. my=0,
     * following=0 gives BaseOptions.
     */
    public static PhotoFilterOptionsType getPhotoFilterOptionsType(final Event event, final boolean isReversed, final boolean includeStoriesCategory) {
        if (includeStoriesCategory) {
            // The reversed group returns constants whose lists have no earliest entry and whose
            // direction is asc.
            if (isReversed) {
                // First check outliers
                if((event.my_photo_count > 0) && (event.my_photo_count == event.photo_count))
                    return PhotoFilterOptionsType.BaseAndMineOptionsReversedStories;
                else if((event.my_photo_count > 0) && (event.following_photo_count > 0))
                    return PhotoFilterOptionsType.AllReversedStories;

                // A positive my_photo_count that reaches this point has following_photo_count <=
                // 0, so it only falls back to the mine-only list.
                if(event.my_photo_count > 0)
                    return PhotoFilterOptionsType.BaseAndMineOptionsReversedStories;
                else if(event.following_photo_count > 0)
                    return PhotoFilterOptionsType.BaseAndFriendsOptionsReversedStories;
                else
                    return PhotoFilterOptionsType.BaseOptionsReversedStories;
            }
            else {
                // First check outliers
                if((event.my_photo_count > 0) && (event.my_photo_count == event.photo_count))
                    return PhotoFilterOptionsType.BaseAndMineOptionsStories;
                else if((event.my_photo_count > 0) && (event.following_photo_count > 0))
                    return PhotoFilterOptionsType.AllStories;

                // The same fall-through as the reversed stories group, returning the desc stories
                // constants.
                if(event.my_photo_count > 0)
                    return PhotoFilterOptionsType.BaseAndMineOptionsStories;
                else if(event.following_photo_count > 0)
                    return PhotoFilterOptionsType.BaseAndFriendsOptionsStories;
                else
                    return PhotoFilterOptionsType.BaseOptionsStories;
            }
        }
        else {
            // Without stories, the reversed lists keep popularity, created and, where present, the
            // two my_* sorts.
            if (isReversed) {
                // First check outliers
                if ((event.my_photo_count > 0) && (event.my_photo_count == event.photo_count))
                    return PhotoFilterOptionsType.BaseAndMineOptionsReversed;
                else if ((event.my_photo_count > 0) && (event.following_photo_count > 0))
                    return PhotoFilterOptionsType.AllReversed;

                // The friends branch yields a list identical to the base reversed list, because
                // the friends reversed constant has no following_popular.
                if (event.my_photo_count > 0)
                    return PhotoFilterOptionsType.BaseAndMineOptionsReversed;
                else if (event.following_photo_count > 0)
                    return PhotoFilterOptionsType.BaseAndFriendsOptionsReversed;
                else
                    return PhotoFilterOptionsType.BaseOptionsReversed;
            }
            else {
                // First check outliers
                if ((event.my_photo_count > 0) && (event.my_photo_count == event.photo_count))
                    return PhotoFilterOptionsType.BaseAndMineOptions;
                else if ((event.my_photo_count > 0) && (event.following_photo_count > 0))
                    return PhotoFilterOptionsType.All;

                // my_photo_count > 0 gets here only when following_photo_count <= 0, so the
                // mine-only list is chosen; zero counts give BaseOptions.
                if (event.my_photo_count > 0)
                    return PhotoFilterOptionsType.BaseAndMineOptions;
                else if (event.following_photo_count > 0)
                    return PhotoFilterOptionsType.BaseAndFriendsOptions;
                else
                    return PhotoFilterOptionsType.BaseOptions;
            }
        }
    }

    /**
     * Only earliest is ascending; stories, popularity, created and the my_* and following sorts
     * all map to desc.
     */
    public static RestAPI.SortDir getSortDirForPhotoSort(final RestAPI.PhotoSort photoSort) {
        return (photoSort == RestAPI.PhotoSort.earliest) ? RestAPI.SortDir.asc : RestAPI.SortDir.desc;
    }

    /**
     * Used with getSortDirForPhotoSort, earliest becomes the request (created, asc), while created
     * stays (created, desc), so both list entries hit the same server sort in opposite directions.
     */
    public static RestAPI.PhotoSort getServerSortOptionForSort(final RestAPI.PhotoSort sortOrder) {
        // 'earliest' is requested from the server as 'created'
        return (sortOrder == RestAPI.PhotoSort.earliest) ? RestAPI.PhotoSort.created : sortOrder;
    }

    /**
     * Adds a stories offset to a sort offset. The Stories constants put stories at index 0, so an
     * offset of 1 skips it. In every list, base offsets 0 and 1 then land on popularity and
     * created. Examples: ongoing event with 2 stories and key null gives 1 + 1 = 2. An ended event
     * with no stories and "MostRecentPhotos" gives 0 + 1 = 1.
     */
    public static int getInitialPhotoSpinnerSelectedIndex(final Event event, final String photoSortKey) {
        // A null event is treated as having no stories.
        int initialIndex = ((event != null) && (event.story_count > 0)) ? 1 : 0;

        if(photoSortKey != null) {
            // Known keys force the choice. Any other key, like null, picks created for a running
            // event and popularity for an ended or null event.
            if (photoSortKey.equals("MostRecentPhotos"))
                initialIndex += 1;
            else if (photoSortKey.equals("MostPopularPhotos"))
                initialIndex += 0;
            else
                initialIndex += (event == null || event.isEnded()) ? 0 : 1;
        }
        else
            initialIndex += (event == null || event.isEnded()) ? 0 : 1;

        return initialIndex;
    }

    /**
     * Each case maps a constant to the one with the same option set and stories flag but the other
     * direction, so calling it twice returns the input. A null argument throws
     * NullPointerException from the switch.
     */
    public static PhotoFilterOptionsType getReverseSortListType(PhotoFilterOptionsType oppositeSortType) {
        switch(oppositeSortType) {
            case All:
                return PhotoFilterOptionsType.AllReversed;
            case AllStories:
                return PhotoFilterOptionsType.AllReversedStories;
            case BaseAndMineOptions:
                return PhotoFilterOptionsType.BaseAndMineOptionsReversed;
            case BaseAndMineOptionsStories:
                return PhotoFilterOptionsType.BaseAndMineOptionsReversedStories;
            case BaseAndFriendsOptions:
                return PhotoFilterOptionsType.BaseAndFriendsOptionsReversed;
            case BaseAndFriendsOptionsStories:
                return PhotoFilterOptionsType.BaseAndFriendsOptionsReversedStories;
            case BaseOptions:
                return PhotoFilterOptionsType.BaseOptionsReversed;
            case BaseOptionsStories:
                return PhotoFilterOptionsType.BaseOptionsReversedStories;
            case AllReversed:
                return PhotoFilterOptionsType.All;
            case AllReversedStories:
                return PhotoFilterOptionsType.AllStories;
            case BaseAndMineOptionsReversed:
                return PhotoFilterOptionsType.BaseAndMineOptions;
            case BaseAndMineOptionsReversedStories:
                return PhotoFilterOptionsType.BaseAndMineOptionsStories;
            case BaseAndFriendsOptionsReversed:
                return PhotoFilterOptionsType.BaseAndFriendsOptions;
            case BaseAndFriendsOptionsReversedStories:
                return PhotoFilterOptionsType.BaseAndFriendsOptionsStories;
            case BaseOptionsReversed:
                return PhotoFilterOptionsType.BaseOptions;
            case BaseOptionsReversedStories:
                return PhotoFilterOptionsType.BaseOptionsStories;
        }

        // Reached only by a constant with no case above. Any constant added to the enum needs a
        // case, or it silently becomes BaseOptions.
        return PhotoFilterOptionsType.BaseOptions;
    }

    /**
     * Builds a new one-element array on each call, so callers may change it freely.
     */
    public static Constants.LocalPhotoSort[] getLocalPhotoFilterOptionTypes() {
        return new Constants.LocalPhotoSort[] {
                Constants.LocalPhotoSort.PhotoAlbum
        };
    }
}
