package collections;

import java.util.LinkedHashMap;
import java.util.Map;

import tuples.KeyValuePair;

public final class MapBuilders {
  public static Map mapOf(KeyValuePair[] pairs) {
    var map = new LinkedHashMap<Object, Object>();
    for (KeyValuePair pair : pairs) {
      map.put(pair.key, pair.value);
    }
    return map;
  }
}
