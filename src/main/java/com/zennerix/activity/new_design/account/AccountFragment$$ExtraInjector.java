/*
 * Copies intent extras from the source that the Dart finder reads into an AccountFragment. The
 * "profile_id" extra is required: when it is missing, an IllegalStateException is thrown before
 * any field is written. The "profile_name" extra is optional and overwrites m_accountName only
 * when present.
 */
package com.zennerix.activity.new_design.account;

import com.f2prateek.dart.Dart;

public class AccountFragment$$ExtraInjector {
  public static void inject(Dart.Finder finder, AccountFragment target, Object source) {
    Object value = finder.getExtra(source, "profile_id");
    if (value == null) {
      throw new IllegalStateException("Required extra with key 'profile_id' for field 'm_accountId' was not found. If this extra is optional add '@Nullable' annotation.");
    }
    target.m_accountId = (String) value;

    value = finder.getExtra(source, "profile_name");
    if (value != null) {
      target.m_accountName = (String) value;
    }
  }
}
