// Stand-in for Mp4Composer-android's FillMode (com.daasuu.mp4compose), which no registry serves.
package com.daasuu.mp4compose;

public enum FillMode {
    PRESERVE_ASPECT_FIT
}
