/*
 * Declares a public class in this package that has no fields, constructors or methods.
 */
package com.what3words.javawrapper.request;

public class AutosuggestRequestBuilderHelper {
}
