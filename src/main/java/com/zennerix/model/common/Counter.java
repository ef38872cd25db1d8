package com.zennerix.model.common;

// simple mutable counter object

public class Counter
{
    /**
     * Starts at zero and is changed through the public field.
     */
    public int count = 0;
}
