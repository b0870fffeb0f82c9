/*
 * Holds one static guard: a false argument throws IllegalStateException with no message.
 */
package checks;

public final class Assertions {
  /** Throws when a state check fails. */
  public static void checkState(boolean expression) {
    if (!expression) {
      throw new IllegalStateException();
    }
  }
}
