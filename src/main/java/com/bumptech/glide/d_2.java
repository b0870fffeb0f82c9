package com.bumptech.glide;

public final class d_2 {
  /** Throws when a state check fails. */
  public static void t(boolean expression) {
    if (!expression) {
      throw new IllegalStateException();
    }
  }
}
