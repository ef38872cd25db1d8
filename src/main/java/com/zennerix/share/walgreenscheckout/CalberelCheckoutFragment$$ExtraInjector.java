/*
 * Copies the PHOTO_URLS extra through the finder into the fragment's photo-URL field, leaving that
 * field untouched when the extra is absent.
 */
package com.zennerix.share.walgreenscheckout;

import com.f2prateek.dart.Dart;

public class CalberelCheckoutFragment$$ExtraInjector
{
    public static void inject(Dart.Finder finder, CalberelCheckoutFragment target, Object source)
    {
        Object object;
        object = finder.getExtra(source, "PHOTO_URLS");
        if (object != null)
        {
            target.m_photoUrlJson = (String)object;
        }

    }
}
