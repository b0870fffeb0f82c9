package text;

import java.util.Arrays;
import java.util.List;
import java.util.StringJoiner;
import java.util.regex.Pattern;

public final class StringOps {
  /** The parts of text between any of the delimiters, empty parts included. */
  public static List<String> split(String text, String[] delimiters) {
    var pattern = new StringJoiner("|");
    for (String delimiter : delimiters) {
      pattern.add(Pattern.quote(delimiter));
    }
    return Arrays.asList(text.split(pattern.toString(), -1));
  }

  public static CharSequence trim(CharSequence text) {
    return text.toString().strip();
  }
}
