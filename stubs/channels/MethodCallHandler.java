// Stand-in for a Flutter method call handler: the Flutter engine is a host that can't run here.
package channels;

public interface MethodCallHandler {
  /**
   * Flutter's handler takes the call first and the result second.
   */
  void onMethodCall(MethodResult result, MethodCall call);
}
