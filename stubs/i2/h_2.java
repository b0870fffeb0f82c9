// Stand-in for a Flutter method call's reply: the Flutter engine is a host that can't run here.
package i2;

public interface h_2 {
  /** Success, with the reply's value. */
  void d(Object result);

  /** The method is not implemented. */
  void b();
}
