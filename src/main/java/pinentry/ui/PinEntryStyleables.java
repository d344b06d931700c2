package pinentry.ui;

/**
* Utility class for easy access to styleable resources
*/
public final class PinEntryStyleables {
  /**
   * Literal attribute ids. They stay valid only while they match the app's generated resource ids.
   */
  public static final int[] attrIds =
      { 2130969084, 2130969085, 2130969086, 2130969087, 2130969088,
        2130969089, 2130969090, 2130969091, 2130969092, 2130969093 };
  
}
