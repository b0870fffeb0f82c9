// Stand-in for a Flutter method call's reply: the Flutter engine is a host that can't run here.
package channels;

/**
 * Flutter's Result also has error, which this stub lacks.
 */
public interface MethodResult {
  void success(Object result);

  void notImplemented();
}
