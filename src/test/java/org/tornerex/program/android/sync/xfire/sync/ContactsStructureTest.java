/*
 * Checks under Robolectric that the sync service's CONTACTS_STRUCTURE meta-data declares one
 * ContactsDataKind for each custom XFire data type. It reads that XML through the package manager
 * and maps each kind's mimeType to its summary and detail columns. It then expects exactly the
 * eleven listed types, each with summary column AgeData.LABEL and detail column AgeData.DATA.
 */
package org.tornerex.program.android.sync.xfire.sync;

import static org.junit.Assert.assertEquals;

import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.pm.ServiceInfo;
import android.content.res.XmlResourceParser;

import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.tornerex.program.android.sync.xfire.datatype.AgeData;
import org.tornerex.program.android.sync.xfire.datatype.BiographyData;
import org.tornerex.program.android.sync.xfire.datatype.GamingStyleData;
import org.tornerex.program.android.sync.xfire.datatype.GenderData;
import org.tornerex.program.android.sync.xfire.datatype.InterestsData;
import org.tornerex.program.android.sync.xfire.datatype.JoinDateData;
import org.tornerex.program.android.sync.xfire.datatype.LocationData;
import org.tornerex.program.android.sync.xfire.datatype.OccupationData;
import org.tornerex.program.android.sync.xfire.datatype.StatusData;
import org.tornerex.program.android.sync.xfire.datatype.UsernameData;
import org.tornerex.program.android.sync.xfire.datatype.WebsiteData;

/**
 * Job 9: the sync service declares each custom row to the contacts app.
 */
@RunWith(RobolectricTestRunner.class)
public class ContactsStructureTest {

  /**
   * The android: attributes in the meta-data XML are found only under this namespace URI.
   */
  static final String ANDROID = "http://schemas.android.com/apk/res/android";

  @Test
  public void syncServiceDeclaresEveryXFireDataKind() throws Exception {
    Context context = RuntimeEnvironment.getApplication();
    PackageManager packageManager = context.getPackageManager();
    // Without GET_META_DATA the ServiceInfo carries no meta-data, so loadXmlMetaData would have
    // nothing to read.
    ServiceInfo service = packageManager.getServiceInfo(new ComponentName(context, SyncService.class), PackageManager.GET_META_DATA);
    XmlResourceParser parser = service.loadXmlMetaData(packageManager, "android.provider.CONTACTS_STRUCTURE");
    Map<String, String> kinds = new HashMap<String, String>();
    // Each parser event is visited once until the document ends, and only ContactsDataKind start
    // tags are kept.
    while (parser.next() != XmlResourceParser.END_DOCUMENT) {
      if (parser.getEventType() == XmlResourceParser.START_TAG && parser.getName().equals("ContactsDataKind")) {
        // Keyed by mimeType, so a kind declared twice counts once and keeps its last columns. The
        // value joins the two columns with a space, and a missing attribute shows as the text
        // null.
        kinds.put(parser.getAttributeValue(ANDROID, "mimeType"),
            parser.getAttributeValue(ANDROID, "summaryColumn") + " " + parser.getAttributeValue(ANDROID, "detailColumn"));
      }
    }

    String[] mimeTypes = { AgeData.CONTENT_ITEM_TYPE, BiographyData.CONTENT_ITEM_TYPE, GamingStyleData.CONTENT_ITEM_TYPE,
        GenderData.CONTENT_ITEM_TYPE, InterestsData.CONTENT_ITEM_TYPE, JoinDateData.CONTENT_ITEM_TYPE,
        LocationData.CONTENT_ITEM_TYPE, OccupationData.CONTENT_ITEM_TYPE, StatusData.CONTENT_ITEM_TYPE,
        UsernameData.CONTENT_ITEM_TYPE, WebsiteData.CONTENT_ITEM_TYPE };
    // An equal size, together with every expected type being found below, means no kind is missing
    // and none is extra.
    assertEquals(mimeTypes.length, kinds.size());
    for (String mimeType : mimeTypes) {
      // The mimeType is the assertion message, so a failure names the kind at fault.
      assertEquals(mimeType, AgeData.LABEL + " " + AgeData.DATA, kinds.get(mimeType));
    }
  }
}
