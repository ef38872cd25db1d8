/*
 * Position in a sectioned list: section and row indexes, plus a flag marking a section header.
 */
package com.zennerix.model.common;

public class IndexPath
{
    public int sectionIndex;
    public int rowIndex;
    public boolean isHeader;
}
