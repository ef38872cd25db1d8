/*
 * Holds a list of LocalPhoto entries as a plain data container.
 */
package com.zennerix.model.photo;

import java.util.List;

public class GetLocalPhotos {
    public List<LocalPhoto> localPhotos;
}
