/*
 * Declares one custom permission name constant in the app's package.
 */
package com.bradatra.pregnant;

public final class Manifest {
  public static final class permission {
    public static final String JPUSH_MESSAGE="com.bradatra.pregnant.permission.JPUSH_MESSAGE";
  }
}
