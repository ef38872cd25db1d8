package com.zennerix.model.photo;

import java.util.ArrayList;
import java.util.List;

/**
 * A device media bucket: its name, the id and uri of its cover item, and its photos and videos.
 */
public class LocalPhotoAlbum {
    private String id;
    private String name;
    private String coverUri;
    private final List<LocalPhoto> albumPhotos = new ArrayList<>();

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setCoverUri(String coverUri) {
        this.coverUri = coverUri;
    }

    public List<LocalPhoto> getAlbumPhotos() {
        return albumPhotos;
    }
}
