// Part of the QuickPrint checkout SDK (com.calberel.quickprint.sdk) that the tree lacks: the images
// picked for the cart (implemented by html5.LocalCartImpl).
package com.calberel.quickprint.sdk;

import java.io.File;
import java.util.ArrayList;

public interface LocalCart {
    ArrayList<String> getImages();

    void removeImages(ArrayList<File> files) throws WagCheckoutContextException;

    int getMaxCartSize() throws WagCheckoutContextException;
}
