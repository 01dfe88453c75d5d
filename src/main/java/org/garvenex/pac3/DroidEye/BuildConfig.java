package org.garvenex.pac3.DroidEye;

public final class BuildConfig
{
  public static final boolean DEBUG = true;
}
