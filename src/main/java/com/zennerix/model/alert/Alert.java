/*
 * Alert record holding only an identifier string.
 */
package com.zennerix.model.alert;

public class Alert extends Object
{
    public String identifier;
}
