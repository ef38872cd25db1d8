/*
 * Plain holder of the drawables, icons, title, enabled flag and index that describe one layout
 * button.
 */
package com.zennerix.model.ui;

public class ButtonLayoutItem {
    public int buttonDrawableResource;
    public int buttonSelectedDrawableResource;
    public int buttonIcon;
    public int buttonSelectedIcon;
    public String buttonTitle;
    public boolean buttonEnabled = true;
    public int buttonIndex;
}
