package com.lordelio.keymaster;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class Manifest {
  public static final class permission {
    /**
     * Full permission name, prefixed with this app's package.
     */
    public static final String C2D_MESSAGE="com.lordelio.keymaster.permission.C2D_MESSAGE";
  }
}
