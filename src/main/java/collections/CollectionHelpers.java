package collections;

import java.util.Collection;

public final class CollectionHelpers {
  /** The size of a collection, else a default capacity. */
  public static int initialCapacity(Iterable iterable) {
    return iterable instanceof Collection ? ((Collection) iterable).size() : 10;
  }
}
