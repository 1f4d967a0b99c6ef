package org.tornerex.program.android.sync.xfire;

/**
 * Global Constants
 */
public class GlobalConstants {
  /**
   * The fixed name of the one account that this app adds.
   */
  public static final String ACCOUNT_NAME = "XFire Account";
  public static final String ACCOUNT_TYPE = "org.tornerex.program.android.sync.xfire";
  public static final String AUTHTOKEN_TYPE = "org.tornerex.program.android.sync.xfire";
  public static final String CALLBACK_URL = "http://callback.example";
  /**
   * In seconds: one hour.
   */
  public static final long DEFAULT_SYNC_INTERVAL = 60 * 60;
  /**
   * Custom data rows append a name: "org.tornerex.program.android.sync.data.location".
   */
  public static final String MIME_TYPE_PREFIX = "org.tornerex.program.android.sync.data.";
}
