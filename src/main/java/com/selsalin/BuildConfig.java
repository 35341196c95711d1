package com.selsalin;

/**
 * 自动生成的帮助类，用于检查 BuildConfig。
 */
public final class BuildConfig {
  public static final boolean DEBUG = true;
}
