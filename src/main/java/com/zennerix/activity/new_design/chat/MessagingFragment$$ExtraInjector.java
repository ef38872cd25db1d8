/*
 * Copies the remote_user_json extra from a source into MessagingFragment.m_remoteUserJson. It
 * throws IllegalStateException when the finder returns null, and a value that is not a String
 * fails the cast with ClassCastException.
 */
package com.zennerix.activity.new_design.chat;

import com.f2prateek.dart.Dart;

public class MessagingFragment$$ExtraInjector {

    public static void inject(Dart.Finder finder, com.zennerix.activity.new_design.chat.MessagingFragment target, Object source) {
        Object value = finder.getExtra(source, "remote_user_json");
        if (null == value) {
            throw new IllegalStateException("Required extra with key 'remote_user_json' for field 'm_remoteUserJson' was not found. If this extra is optional add '@Nullable' annotation.");
        }
        target.m_remoteUserJson = (java.lang.String) value;
    }
}
