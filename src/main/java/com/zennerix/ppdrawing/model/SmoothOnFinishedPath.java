/*
 * Declares an empty public class with no fields or methods.
 */
package com.zennerix.ppdrawing.model;

public class SmoothOnFinishedPath {
}
