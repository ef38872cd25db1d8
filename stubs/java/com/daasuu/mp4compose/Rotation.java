// Stand-in for Mp4Composer-android's Rotation (com.daasuu.mp4compose), which no registry serves: the
// display rotation written to the video track.
package com.daasuu.mp4compose;

import com.googlecode.mp4parser.util.Matrix;

public enum Rotation {
    ROTATION_270(Matrix.ROTATE_270);

    public final Matrix matrix;

    Rotation(Matrix matrix) {
        this.matrix = matrix;
    }
}
