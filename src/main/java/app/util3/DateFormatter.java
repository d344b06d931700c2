package app.util3;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Able to format dates in a thread safe manner
 */
public class DateFormatter
{
  /**
   * SimpleDateFormat keeps mutable state while formatting, so every use goes through the
   * synchronized format method.
   */
  public final SimpleDateFormat formatter;

  public DateFormatter(String fmt)
  {
    formatter = new SimpleDateFormat(fmt, Locale.US);
  }

  /**
   * Formats a date in a thread safe manner.
   *
   * @param date Date to format
   * @return Date formatted as string
   */
  public synchronized String format(Date date) {
    return formatter.format(date);
  }
}
