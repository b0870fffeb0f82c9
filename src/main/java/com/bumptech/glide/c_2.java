package com.bumptech.glide;

import java.util.Collections;
import java.util.List;

public final class c_2 {
  /** A list of the one item. */
  public static List z(Object item) {
    return Collections.singletonList(item);
  }
}
