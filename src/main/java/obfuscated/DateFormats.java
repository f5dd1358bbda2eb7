package obfuscated;

import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.TimeZone;

public final class DateFormats {
  public static final Tag TAG = new Tag(0);

  public static final SimpleDateFormat ISO_DATE_TIME =
      new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.ROOT);

  // The literal 'Z' marks UTC, so the format writes and reads UTC whatever the device's zone is.
  static {
    ISO_DATE_TIME.setTimeZone(TimeZone.getTimeZone("UTC"));
  }

  public static final class Tag {
    public Tag(int i) {
      this();
    }

    private Tag() {}
  }
}
