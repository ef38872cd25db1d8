/*
 * Copies the policy_type extra from the source into the fragment's m_policyType field, and leaves
 * the field unchanged when the extra is absent.
 */
package com.zennerix.activity.privacypolicy;

import com.f2prateek.dart.Dart;

public class PrivacyPolicyFragment$$ExtraInjector {
    public static void inject(Dart.Finder finder, PrivacyPolicyFragment target, Object source) {
        Object value;
        value = finder.getExtra(source, "policy_type");
        if (value != null) {
            target.m_policyType = (int) value;
        }
    }
}
