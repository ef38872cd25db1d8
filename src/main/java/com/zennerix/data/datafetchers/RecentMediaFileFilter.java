package com.zennerix.data.datafetchers;

import java.io.File;
import java.io.FileFilter;

/**
 * Accepts files modified at or after the given timestamp whose name ends in jpg, jpeg, png or
 * mp4, in any letter case.
 */
public class RecentMediaFileFilter implements FileFilter {

    ///region - Constructor

    public RecentMediaFileFilter(final long acceptTimestamp)
    {
        super();
        m_acceptTimestamp = acceptTimestamp;
    }

    ///endregion


    ///region - FileFilter Override

    @Override
    public boolean accept(File file)
    {
        // Files older than the accept timestamp are not recent.
        if (file.lastModified() < m_acceptTimestamp) return false;

        //filter on valid file extensions
        for (String ext : ACCEPTED_FILE_EXTENSIONS)
        {
            // Lower-casing first lets "IMG_01.JPG" match the "jpg" entry.
            if (file.getName().toLowerCase().endsWith(ext)) return true;
        }

        //return false/ignore all other extensions
        return false;
    }

    /**
     * Entries have no leading dot and must stay lower case to match the lower-cased name.
     */
    private final String[] ACCEPTED_FILE_EXTENSIONS = new String[]
    {
        "jpg",
        "png",
        "jpeg",
        "mp4"
    };
    ///endregion


    ///region - Private Properties
    /** Timestamp given at construction, in milliseconds like File.lastModified() */
    private long m_acceptTimestamp;
    ///endregion
}
