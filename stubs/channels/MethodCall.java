// Stand-in for a Flutter method call: the Flutter engine is a host that can't run here.
package channels;

/**
 * Unlike Flutter's MethodCall, this stub has no argument(key) accessor.
 */
public final class MethodCall {
  public final String method;
  public final Object arguments;

  public MethodCall(String method, Object arguments) {
    this.method = method;
    this.arguments = arguments;
  }
}
