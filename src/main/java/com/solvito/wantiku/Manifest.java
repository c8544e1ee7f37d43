/*
 * Holds custom Android permission name strings, each prefixed with the application ID, for code to
 * reference.
 */
package com.solvito.wantiku;

public final class Manifest {
  public static final class permission {
    public static final String JPUSH_MESSAGE="com.solvito.WNKchengrenGK.permission.JPUSH_MESSAGE";
    public static final String LOCAL_BROADCAST="com.solvito.WNKchengrenGK.permission.LOCAL_BROADCAST";
  }
}
