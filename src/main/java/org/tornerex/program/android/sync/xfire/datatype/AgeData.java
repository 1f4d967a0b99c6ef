package org.tornerex.program.android.sync.xfire.datatype;

/**
 * Interface for data shown in extended contact details
 *
 */

public interface AgeData {

    // MIME type for this custom contact data
    // (Corresponds to ContactsContract.Data.MIMETYPE)
    public static final String CONTENT_ITEM_TYPE = "org.tornerex.program.android.sync.data.age";
      // Corresponds to ContactsContract.Data.DATA1
      public static final String DATA = "data1";
      // Corresponds to ContactsContract.Data.DATA14
      public static final String LABEL = "data14";

}
