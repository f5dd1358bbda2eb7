package obfuscated;

import java.text.SimpleDateFormat;
import java.util.Locale;

public final class DateFormats {
  public static final Tag TAG = new Tag(0);

  public static final SimpleDateFormat ISO_DATE_TIME =
      new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.ROOT);

  public static final class Tag {
    public Tag(int i) {
      this();
    }

    private Tag() {}
  }
}
