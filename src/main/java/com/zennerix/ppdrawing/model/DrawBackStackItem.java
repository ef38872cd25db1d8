/*
 * Plain mutable holder for one image-data filename string.
 */
package com.zennerix.ppdrawing.model;

public class DrawBackStackItem {
    public String imageDataFilename;
}
