// Stand-in for a Flutter method call: the Flutter engine is a host that can't run here.
package y2;

public final class a_2 {
  /** The method's name. */
  public final String m;
  /** The method's arguments. */
  public final Object n;

  public a_2(String m, Object n) {
    this.m = m;
    this.n = n;
  }
}
