// Stand-in for a Flutter method call handler: the Flutter engine is a host that can't run here.
package y2;

import i2.h_2;

public interface o_2 {
  void p(h_2 result, a_2 call);
}
