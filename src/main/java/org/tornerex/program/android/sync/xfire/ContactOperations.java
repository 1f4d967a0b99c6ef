package org.tornerex.program.android.sync.xfire;

import android.content.ContentProviderOperation;
import android.content.ContentValues;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Nickname;
import android.provider.ContactsContract.Groups;
import android.provider.ContactsContract.RawContacts;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.util.Calendar;

import org.tornerex.android.Language;
import org.tornerex.program.android.sync.xfire.array.ArrayResizer;

/**
 * Contact Operations
 */
public class ContactOperations {
  /**
   * Batch index of this contact's raw contact insert; for a new contact, data inserts read the
   * inserted row id from that index through withValueBackReference.
   */
  int backReference;
  BatchOperation batchOperation;
  Context context;
  /**
   * True when the raw contact is inserted in this same batch, so data rows take their
   * RAW_CONTACT_ID from backReference instead of rawContactId.
   */
  boolean newContact;
  long rawContactId = 0;
  /** The account a new group is filed under. */
  String accountName;
  /**
   * One ContentValues shared by every add and update method; each method refills it, so only one
   * row is being built at a time.
   */
  ContentValues content;

  ContentProviderOperation.Builder operationBuilder;

  /**
   * Only the first operation this instance adds through the helper methods allows a yield; each of
   * those methods sets this false afterwards. The raw contact insert in the constructor passes
   * true directly and leaves this flag set, so the first data row added after it also allows a
   * yield.
   */
  boolean yield = true;

  /**
   * @param context
   *        the Authenticator Activity context
   * @param batchOperations
   *        the batch to add the operations to
   */
  public ContactOperations(final Context context, final BatchOperation batchOperations) {
    this.content = new ContentValues();
    this.context = context;
    batchOperation = batchOperations;
  }

  /**
   * @param context
   *        the Authenticator Activity context
   * @param userId
   *        the server userId for the contact
   */
  public ContactOperations(final Context context, final int userId, final String accountName, final BatchOperation batchOperations) {
    this(context, batchOperations);
    // Read before the insert is added, so it equals the index that insert takes: a batch holding 4
    // operations puts the raw contact insert at index 4.
    backReference = batchOperations.size();
    newContact = true;
    // SOURCE_ID keeps the server userId on the raw contact, tying the android row to the server
    // profile.
    content.put(RawContacts.SOURCE_ID, userId);
    content.put(RawContacts.ACCOUNT_TYPE, GlobalConstants.ACCOUNT_TYPE);
    content.put(RawContacts.ACCOUNT_NAME, accountName);
    operationBuilder = ContactOperations.addInsertOperation(RawContacts.CONTENT_URI, true).withValues(content);
    // Must stay the first operation this instance adds, because later data inserts point back at
    // its index.
    batchOperation.add(operationBuilder.build());
  }

  /**
   * @param context
   *        the Authenticator Activity context
   * @param groupId
   *        the server groupId for the group
   */
  public ContactOperations(final Context context, final int groupId, final String accountName, final BatchOperation batchOperations, final boolean addingGroup) {
    // No operation is added here; addGroup builds the group insert later.
    this(context, batchOperations);
    backReference = batchOperations.size();
    newContact = true;
    this.accountName = accountName;
  }

  /**
   * @param context
   *        the Authenticator Activity context
   * @param rawContactId
   *        the unique Id for this rawContact ID in the provider
   */
  public ContactOperations(final Context context, final long rawContactId, final BatchOperation batchOperations) {
    // No back reference: data rows for an existing contact carry rawContactId directly.
    this(context, batchOperations);
    newContact = false;
    this.rawContactId = rawContactId;
  }

  /**
   * Adds a delete operation to the operations.
   * 
   * @param contactUrl
   *        the uri of the rows to delete
   */
  public void addDeleteOperation(Uri contactUrl) {
    // Delete goes through the sync adapter URI, like every operation built here.
    operationBuilder = ContactOperations.addDeleteOperation(contactUrl, yield);
    yield = false;
    batchOperation.add(operationBuilder.build());
  }

  /**
   * Adds a group operation to the operations, and executes the batch.
   * 
   * @param name
   *        the group name to add
   * @param summary
   *        the notes of the group
   */
  public ContactOperations addGroup(final String name, final String summary) {
    content.clear();
    // Both name and summary must be non-empty; if either is null or empty, nothing is added and
    // the batch is not executed.
    if (name != null && !(name.equals("")) && summary != null && !(summary.equals(""))) {
      content.put(Groups.ACCOUNT_TYPE, GlobalConstants.ACCOUNT_TYPE);
      content.put(Groups.ACCOUNT_NAME, accountName);
      content.put(Groups.TITLE, name);
      content.put(Groups.NOTES, summary);
      content.put(Groups.GROUP_VISIBLE, "1");
      content.put(Groups.SHOULD_SYNC, "1");
    }
    if (content.size() > 0) {
      operationBuilder = ContactOperations.addInsertOperation(ContactOperations.addCallerIsSyncAdapterParameter(Groups.CONTENT_URI), yield);
      operationBuilder.withValues(content);
      yield = false;
      batchOperation.add(operationBuilder.build());
      // This is the only method here that calls execute on the batch, right after adding the group
      // insert.
      batchOperation.execute();
    }
    return this;
  }

  /**
   * Adds group membership to the operations.
   */
  public ContactOperations addGroupMembership(long groupId) {
    content.clear();
    // -1 means no group and adds nothing; any other id, including 0, is added.
    if (groupId != -1) {
      content.put(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.GroupMembership.CONTENT_ITEM_TYPE);
      content.put(ContactsContract.CommonDataKinds.GroupMembership.GROUP_ROW_ID, groupId);
    }
    if (content.size() > 0) {
      addInsertOperation();
    }
    return this;
  }

  /**
   * Callers fill content first, including MIMETYPE. For an existing contact RAW_CONTACT_ID comes
   * from rawContactId; for a new one the back reference below supplies it when the batch is
   * applied.
   */
  public void addInsertOperation() {
    if (!newContact) {
      content.put(ContactsContract.Data.RAW_CONTACT_ID, rawContactId);
    }
    operationBuilder = ContactOperations.addInsertOperation(ContactOperations.addCallerIsSyncAdapterParameter(ContactsContract.Data.CONTENT_URI), yield);
    operationBuilder.withValues(content);
    if (newContact) {
      // the raw contact id comes from the result of the raw contact insert earlier in the batch
      operationBuilder.withValueBackReference(ContactsContract.Data.RAW_CONTACT_ID, backReference);
    }
    yield = false;
    batchOperation.add(operationBuilder.build());
  }

  /**
   * Adds a country operation to the operations.
   * 
   * @param value
   *        the country value to add
   */
  public ContactOperations addCountry(final String value) {
    content.clear();
    // Country is stored as a custom-type postal address carrying the country label;
    // FORMATTED_ADDRESS holds the same value.
    if (value != null && !(value.equals(""))) {
      content.put(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.StructuredPostal.CONTENT_ITEM_TYPE);
      content.put(ContactsContract.CommonDataKinds.StructuredPostal.COUNTRY, value);
      content.put(ContactsContract.CommonDataKinds.StructuredPostal.TYPE, ContactsContract.CommonDataKinds.StructuredPostal.TYPE_CUSTOM);
      content.put(ContactsContract.CommonDataKinds.StructuredPostal.LABEL, context.getString(R.string.label_country));
      content.put(ContactsContract.CommonDataKinds.StructuredPostal.FORMATTED_ADDRESS, value);
    }
    if (content.size() > 0) {
      addInsertOperation();
    }
    return this;
  }

  /**
   * Adds a location operation to the operations.
   * 
   * @param value
   *        the location value to add
   */
  public ContactOperations addLocation(final String value) {
    content.clear();
    if (value != null && !(value.equals(""))) {
      // Custom rows share one layout: DATA1 holds the value, DATA14 the display label, and
      // MIMETYPE is the prefix plus a name, here "org.tornerex.program.android.sync.data.location".
      content.put(ContactsContract.Data.DATA1, value);
      content.put(ContactsContract.Data.DATA14, context.getString(R.string.label_location));
      content.put(ContactsContract.Data.MIMETYPE, GlobalConstants.MIME_TYPE_PREFIX + "location");
      addInsertOperation();
    }
    return this;
  }

  /**
   * Adds a joindate operation to the operations.
   * 
   * @param value
   *        the joindate value to add
   */
  public ContactOperations addJoinDate(final String value) {
    content.clear();
    if (value != null && !(value.equals(""))) {
      content.put(ContactsContract.Data.DATA1, value);
      content.put(ContactsContract.Data.DATA14, context.getString(R.string.label_joindate));
      content.put(ContactsContract.Data.MIMETYPE, GlobalConstants.MIME_TYPE_PREFIX + "joinDate");
      addInsertOperation();
    }
    return this;
  }

  /**
   * Adds a gender operation to the operations.
   * 
   * @param value
   *        the gender value to add
   */
  public ContactOperations addGender(final String value) {
    content.clear();
    if (value != null && !(value.equals(""))) {
      content.put(ContactsContract.Data.DATA1, value);
      content.put(ContactsContract.Data.DATA14, context.getString(R.string.label_gender));
      content.put(ContactsContract.Data.MIMETYPE, GlobalConstants.MIME_TYPE_PREFIX + "gender");
      addInsertOperation();
    }
    return this;
  }

  /**
   * Adds a gaming style operation to the operations.
   * 
   * @param value
   *        the gaming style value to add
   */
  public ContactOperations addGamingStyle(final String value) {
    content.clear();
    if (value != null && !(value.equals(""))) {
      content.put(ContactsContract.Data.DATA1, value);
      content.put(ContactsContract.Data.DATA14, context.getString(R.string.label_gamingstyle));
      content.put(ContactsContract.Data.MIMETYPE, GlobalConstants.MIME_TYPE_PREFIX + "gamingstyle");
      addInsertOperation();
    }
    return this;
  }

  /**
   * Adds a age operation to the operations.
   * 
   * @param value
   *        the age value to add
   */
  public ContactOperations addAge(final int value) {
    content.clear();
    // Both 0 and -1 are treated as no age, and nothing is added.
    if (value != 0 && value != -1) {
      content.put(ContactsContract.Data.DATA1, value);
      content.put(ContactsContract.Data.DATA14, context.getString(R.string.label_age));
      content.put(ContactsContract.Data.MIMETYPE, GlobalConstants.MIME_TYPE_PREFIX + "age");
      addInsertOperation();
    }
    return this;
  }

  /**
   * Adds a occupation operation to the operations.
   * 
   * @param value
   *        the occupation value to add
   */
  public ContactOperations addOccupation(final String value) {
    content.clear();
    if (value != null && !(value.equals(""))) {
      content.put(ContactsContract.Data.DATA1, value);
      content.put(ContactsContract.Data.DATA14, context.getString(R.string.label_occupation));
      content.put(ContactsContract.Data.MIMETYPE, GlobalConstants.MIME_TYPE_PREFIX + "occupation");
      addInsertOperation();
    }
    return this;
  }

  /**
   * Adds a interests operation to the operations.
   * 
   * @param value
   *        the interests value to add
   */
  public ContactOperations addInterests(final String value) {
    content.clear();
    if (value != null && !(value.equals(""))) {
      content.put(ContactsContract.Data.DATA1, value);
      content.put(ContactsContract.Data.DATA14, context.getString(R.string.label_interests));
      content.put(ContactsContract.Data.MIMETYPE, GlobalConstants.MIME_TYPE_PREFIX + "interests");
      addInsertOperation();
    }
    return this;
  }

  /**
   * Adds a biography operation to the operations.
   * 
   * @param value
   *        the biography value to add
   */
  public ContactOperations addBiography(final String value) {
    content.clear();
    if (value != null && !(value.equals(""))) {
      content.put(ContactsContract.Data.DATA1, value);
      content.put(ContactsContract.Data.DATA14, context.getString(R.string.label_biography));
      content.put(ContactsContract.Data.MIMETYPE, GlobalConstants.MIME_TYPE_PREFIX + "biography");
      addInsertOperation();
    }
    return this;
  }

  /**
   * Adds a status operation to the operations.
   * 
   * @param value
   *        the status value to add
   */
  public ContactOperations addStatus(final String value) {
    content.clear();
    if (value != null && !(value.equals(""))) {
      content.put(ContactsContract.Data.DATA1, value);
      content.put(ContactsContract.Data.DATA14, context.getString(R.string.label_status));
      content.put(ContactsContract.Data.MIMETYPE, GlobalConstants.MIME_TYPE_PREFIX + "status");
      addInsertOperation();
    }
    return this;
  }

  /**
   * Adds a photo operation to the operations.
   * 
   * @param photo
   *        the URL of the photo to download and add
   */
  public ContactOperations addPhoto(URL photo) {
    content.clear();
    if (photo != null && !(photo.toString().equals(""))) {
      // Nothing is added when the download or image decode fails, since downloadPhoto then returns
      // null.
      final byte[] photoArray = downloadPhoto(photo);
      if (photoArray != null && photoArray.length > 0) {
        // SYNC1 records when the photo was stored, as milliseconds since the epoch in text form.
        String dateText = "" + Calendar.getInstance().getTimeInMillis();
        content.put(ContactsContract.Data.DATA15, photoArray);
        content.put(ContactsContract.Data.SYNC1, dateText);
        content.put(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.Photo.CONTENT_ITEM_TYPE);
        addInsertOperation();
      }
    }
    return this;
  }

  /**
   * Adds a realname operation to the operations.
   * 
   * @param value
   *        the realname value to add
   */
  public ContactOperations addRealName(final String value) {
    content.clear();
    if (value != null && !(value.equals(""))) {
      // For StructuredName rows DATA1 is the display name column.
      content.put(ContactsContract.Data.DATA1, value);
      content.put(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE);
    }
    if (content.size() > 0) {
      addInsertOperation();
    }
    return this;
  }

  /**
   * Adds an update operation with the current content values to the operations.
   * 
   * @param contactUrl
   *        the uri of the rows to update
   */
  public void addUpdateOperation(Uri contactUrl) {
    // Writes whatever content currently holds and does not clear it; callers fill content first.
    operationBuilder = ContactOperations.addUpdateOperation(contactUrl, yield).withValues(content);
    yield = false;
    batchOperation.add(operationBuilder.build());
  }

  /**
   * Adds a username operation to the operations.
   * 
   * @param value
   *        the username value to add
   */
  public ContactOperations addUsername(final String value) {
    content.clear();
    if (value != null && !(value.equals(""))) {
      content.put(ContactsContract.Data.DATA1, value);
      content.put(ContactsContract.Data.DATA14, context.getString(R.string.label_username));
      content.put(ContactsContract.Data.MIMETYPE, GlobalConstants.MIME_TYPE_PREFIX + "username");
      addInsertOperation();
    }
    return this;
  }

  /**
   * Adds a nickname operation to the operations.
   * 
   * @param value
   *        the nickname value to add
   */
  public ContactOperations addNickname(final String value) {
    content.clear();
    if (value != null && !(value.equals(""))) {
      // DATA2 and DATA3 are the nickname type and label, so TYPE_CUSTOM needs the label in DATA3.
      content.put(ContactsContract.Data.DATA1, value);
      content.put(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.Nickname.CONTENT_ITEM_TYPE);
      content.put(ContactsContract.Data.DATA2, Nickname.TYPE_CUSTOM);
      content.put(ContactsContract.Data.DATA3, Language.get(R.string.label_nickname));
    }
    if (content.size() > 0) {
      addInsertOperation();
    }
    return this;
  }

  /**
   * Adds a website operation to the operations.
   * 
   * @param value
   *        the website value to add
   */
  public ContactOperations addWebsite(final String value) {
    content.clear();
    if (value != null && !(value.equals(""))) {
      content.put(ContactsContract.Data.DATA1, value);
      content.put(ContactsContract.Data.DATA14, context.getString(R.string.label_website));
      content.put(ContactsContract.Data.MIMETYPE, GlobalConstants.MIME_TYPE_PREFIX + "website");
      addInsertOperation();
    }
    return this;
  }

  /**
   * Adds a delete photo operation to the operations.
   * 
   * @param contactUrl
   *        the uri of the photo row to delete
   */
  public ContactOperations deletePhoto(final Uri contactUrl) {
    addDeleteOperation(contactUrl);
    return this;
  }

  /**
   * Returns the image bytes, or null when the URL is empty, reading throws, or the data does not
   * decode as a bitmap. Any Throwable inside the try leads to null.
   */
  public byte[] downloadPhoto(URL photoUrl) {
    boolean photoDownloaded = false;
    byte[] photoArray = null;
    if (photoUrl != null && !(photoUrl.toString().equals(""))) {
      int arraySize = 0;
      // The buffer stays growSize bytes ahead of the data, so each read of up to growSize at
      // offset arraySize always fits. For example, a first read of 1000 gives arraySize 1000 and
      // capacity 2000, and the next read goes to offset 1000.
      int growSize = 1000;
      photoArray = new byte[growSize];
      InputStream myInput = null;
      try {
        myInput = photoUrl.openStream();
        int bytesread = myInput.read(photoArray, arraySize, growSize);
        // Stops when read returns -1 at end of stream, or 0.
        while (bytesread > 0) {
          arraySize = arraySize + bytesread;
          photoArray = ArrayResizer.resize(photoArray, (arraySize + growSize));
          bytesread = myInput.read(photoArray, arraySize, growSize);
        }
        myInput.close();

        // Resize the array to the maximum size of the downloaded file - usually much smaller than (filesize+growsize)
        photoArray = ArrayResizer.resize(photoArray, arraySize);

        // Check the decode is valid
        Bitmap bitmap = BitmapFactory.decodeByteArray(photoArray, 0, arraySize);
        if (bitmap != null) {
          int width = bitmap.getWidth();
          int height = bitmap.getHeight();

          // A bitmap wider or taller than 150 is scaled to exactly 150x150, ignoring aspect ratio,
          // and re-encoded as JPEG at quality 75; 300x200 becomes 150x150. Smaller images keep
          // their original bytes and format.
          if (width > 150 || height > 150) {
            width = 150;
            height = 150;
            bitmap = Bitmap.createScaledBitmap(bitmap, width, height, true);
            ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
            bitmap.compress(Bitmap.CompressFormat.JPEG, 75, byteArrayOutputStream);
            photoArray = byteArrayOutputStream.toByteArray();
          }
          // Set only after a successful decode, so undecodable data returns null even though bytes
          // were read.
          photoDownloaded = true;
        }
      }
      catch (Throwable e) {
        // A failed read skips the close above, so the stream is closed here
        try { if (myInput != null) myInput.close(); } catch (Throwable t) {}
      }
    }
    if (photoDownloaded) {
      return photoArray;
    }
    return null;
  }

  /**
   * Builds "hour:minutes", the am/pm string, weekday, day with suffix, month and year from string
   * resources. Calendar.HOUR runs 0 to 11, and HOUR_OF_DAY picks am or pm, so 14:05 gives "2:05"
   * followed by the pm string.
   */
  public String formatTimestamp(Calendar calendar) {
    String formattedDate = "";

    formattedDate = formattedDate + calendar.get(Calendar.HOUR) + ":";
    int minutes = calendar.get(Calendar.MINUTE);
    // Pads minutes to two digits: 5 becomes "05".
    if (minutes < 10) {
      formattedDate = formattedDate + "0";
    }
    formattedDate = formattedDate + minutes;

    if (calendar.get(Calendar.HOUR_OF_DAY) >= 12) {
      formattedDate = formattedDate + context.getString(R.string.time_pm) + " ";
    }
    else {
      formattedDate = formattedDate + context.getString(R.string.time_am) + " ";
    }

    int day = calendar.get(Calendar.DAY_OF_WEEK);
    if (day == Calendar.MONDAY) {
      formattedDate = formattedDate + context.getString(R.string.day_monday) + " ";
    }
    else if (day == Calendar.TUESDAY) {
      formattedDate = formattedDate + context.getString(R.string.day_tuesday) + " ";
    }
    else if (day == Calendar.WEDNESDAY) {
      formattedDate = formattedDate + context.getString(R.string.day_wednesday) + " ";
    }
    else if (day == Calendar.THURSDAY) {
      formattedDate = formattedDate + context.getString(R.string.day_thursday) + " ";
    }
    else if (day == Calendar.FRIDAY) {
      formattedDate = formattedDate + context.getString(R.string.day_friday) + " ";
    }
    else if (day == Calendar.SATURDAY) {
      formattedDate = formattedDate + context.getString(R.string.day_saturday) + " ";
    }
    else if (day == Calendar.SUNDAY) {
      formattedDate = formattedDate + context.getString(R.string.day_sunday) + " ";
    }

    day = calendar.get(Calendar.DAY_OF_MONTH);
    formattedDate = formattedDate + day;

    // Suffix by day of month: 1, 21 and 31 take st; 2 and 22 take nd; 3 and 23 take rd; all
    // others, including 11, 12 and 13, take th.
    if (day == 1 || day == 21 || day == 31) {
      formattedDate = formattedDate + context.getString(R.string.day_suffix_st) + " ";
    }
    else if (day == 2 || day == 22) {
      formattedDate = formattedDate + context.getString(R.string.day_suffix_nd) + " ";
    }
    else if (day == 3 || day == 23) {
      formattedDate = formattedDate + context.getString(R.string.day_suffix_rd) + " ";
    }
    else {
      formattedDate = formattedDate + context.getString(R.string.day_suffix_th) + " ";
    }

    // Calendar.MONTH is zero-based, so it is matched against the Calendar constants, not the
    // numbers 1 to 12.
    int month = calendar.get(Calendar.MONTH);
    if (month == Calendar.JANUARY) {
      formattedDate = formattedDate + context.getString(R.string.month_january) + " ";
    }
    else if (month == Calendar.FEBRUARY) {
      formattedDate = formattedDate + context.getString(R.string.month_february) + " ";
    }
    else if (month == Calendar.MARCH) {
      formattedDate = formattedDate + context.getString(R.string.month_march) + " ";
    }
    else if (month == Calendar.APRIL) {
      formattedDate = formattedDate + context.getString(R.string.month_april) + " ";
    }
    else if (month == Calendar.MAY) {
      formattedDate = formattedDate + context.getString(R.string.month_may) + " ";
    }
    else if (month == Calendar.JUNE) {
      formattedDate = formattedDate + context.getString(R.string.month_june) + " ";
    }
    else if (month == Calendar.JULY) {
      formattedDate = formattedDate + context.getString(R.string.month_july) + " ";
    }
    else if (month == Calendar.AUGUST) {
      formattedDate = formattedDate + context.getString(R.string.month_august) + " ";
    }
    else if (month == Calendar.SEPTEMBER) {
      formattedDate = formattedDate + context.getString(R.string.month_september) + " ";
    }
    else if (month == Calendar.OCTOBER) {
      formattedDate = formattedDate + context.getString(R.string.month_october) + " ";
    }
    else if (month == Calendar.NOVEMBER) {
      formattedDate = formattedDate + context.getString(R.string.month_november) + " ";
    }
    else if (month == Calendar.DECEMBER) {
      formattedDate = formattedDate + context.getString(R.string.month_december) + " ";
    }
    formattedDate = formattedDate + calendar.get(Calendar.YEAR);

    return formattedDate;
  }

  /**
   * Adds a country update operation to the operations.
   * 
   * @param value
   *        the country value to update
   * @param currentvalue
   *        the country value to check against
   * @param rawContactUri
   *        the contact uri that the row account is at
   */
  public ContactOperations updateCountry(final String value, final String currentValue, final Uri rawContactUri) {
    content.clear();

    // Updates only when both values are non-null and differ; a null current value leaves the row
    // unchanged.
    if ((value != null) && (currentValue != null) && (!value.equals(currentValue))) {
      content.put(ContactsContract.Data.DATA1, value);
      // DATA1 is the formatted address column of postal rows and COUNTRY is a separate column, so
      // both get the new value.
      content.put(ContactsContract.CommonDataKinds.StructuredPostal.COUNTRY, value);
    }
    if (content.size() > 0) {
      // The update applies to every row matched by rawContactUri.
      addUpdateOperation(rawContactUri);
    }
    return this;
  }

  /**
   * Adds a location update operation to the operations.
   * 
   * @param value
   *        the location value to update
   * @param currentvalue
   *        the location value to check against
   * @param rawContactUri
   *        the contact uri that the row account is at
   */
  public ContactOperations updateLocation(final String value, final String currentValue, final Uri rawContactUri) {
    // Only DATA1 changes; the label and MIME type set on insert stay as they were.
    if (value != null && currentValue != null && !value.equals(currentValue)) {
      content.clear();
      content.put(ContactsContract.Data.DATA1, value);
      addUpdateOperation(rawContactUri);
    }
    return this;
  }

  /**
   * Adds a joindate update operation to the operations.
   * 
   * @param value
   *        the joindate value to update
   * @param currentvalue
   *        the joindate value to check against
   * @param rawContactUri
   *        the contact uri that the row account is at
   */
  public ContactOperations updateJoinDate(final String value, final String currentValue, final Uri rawContactUri) {
    if (value != null && currentValue != null && !value.equals(currentValue)) {
      content.clear();
      content.put(ContactsContract.Data.DATA1, value);
      addUpdateOperation(rawContactUri);
    }
    return this;
  }

  /**
   * Adds a status update operation to the operations.
   * 
   * @param value
   *        the status value to update
   * @param currentvalue
   *        the status value to check against
   * @param rawContactUri
   *        the contact uri that the row account is at
   */
  public ContactOperations updateStatus(final String value, final String currentValue, final Uri rawContactUri) {
    if (value != null && currentValue != null && !value.equals(currentValue)) {
      content.clear();
      content.put(ContactsContract.Data.DATA1, value);
      addUpdateOperation(rawContactUri);
    }
    return this;
  }

  /**
   * Adds a photo update operation to the operations.
   * 
   * @param photo
   *        the URL of the photo to download
   * @param rawContactUri
   *        the contact uri that the row account is at
   */
  public ContactOperations updatePhoto(final URL photo, final Uri rawContactUri) {
    // There is no current value to compare, so the photo is downloaded and rewritten whenever the
    // URL is non-empty.
    if (photo != null && !(photo.toString().equals(""))) {
      content.clear();
      final byte[] photoArray = downloadPhoto(photo);
      // A failed download adds no operation, and the old photo is kept.
      if (photoArray != null && photoArray.length > 0) {
        content.put(ContactsContract.Data.DATA15, photoArray);
        addUpdateOperation(rawContactUri);
      }
    }
    return this;
  }

  /**
   * Adds a realname update operation to the operations.
   * 
   * @param value
   *        the realname value to update
   * @param currentvalue
   *        the realname value to check against
   * @param rawContactUri
   *        the contact uri that the row account is at
   */
  public ContactOperations updateRealName(final String value, final String currentValue, final Uri rawContactUri) {
    content.clear();
    if ((value != null) && (currentValue != null) && (!value.equals(currentValue))) {
      content.put(ContactsContract.Data.DATA1, value);
    }
    if (content.size() > 0) {
      addUpdateOperation(rawContactUri);
    }
    return this;
  }

  /**
   * Adds a username update operation to the operations.
   * 
   * @param value
   *        the username value to update
   * @param currentvalue
   *        the username value to check against
   * @param rawContactUri
   *        the contact uri that the row account is at
   */
  public ContactOperations updateUsername(final String value, final String currentValue, final Uri rawContactUri) {
    if (value != null && currentValue != null && !value.equals(currentValue)) {
      content.clear();
      content.put(ContactsContract.Data.DATA1, value);
      addUpdateOperation(rawContactUri);
    }
    return this;
  }

  /**
   * Adds a Nickname update operation to the operations.
   * 
   * @param value
   *        the Nickname value to update
   * @param currentvalue
   *        the Nickname value to check against
   * @param rawContactUri
   *        the contact uri that the row account is at
   */
  public ContactOperations updateNickname(final String value, final String currentValue, final Uri rawContactUri) {
    content.clear();
    if ((value != null) && (currentValue != null) && (!value.equals(currentValue))) {
      content.put(ContactsContract.Data.DATA1, value);
    }
    if (content.size() > 0) {
      addUpdateOperation(rawContactUri);
    }
    return this;
  }

  /**
   * Adds a gender update operation to the operations.
   * 
   * @param value
   *        the gender value to update
   * @param currentvalue
   *        the gender value to check against
   * @param rawContactUri
   *        the contact uri that the row account is at
   */
  public ContactOperations updateGender(final String value, final String currentValue, final Uri rawContactUri) {
    if (value != null && currentValue != null && !value.equals(currentValue)) {
      content.clear();
      content.put(ContactsContract.Data.DATA1, value);
      addUpdateOperation(rawContactUri);
    }
    return this;
  }

  /**
   * Adds a gamingstyle update operation to the operations.
   * 
   * @param value
   *        the gamingstyle value to update
   * @param currentvalue
   *        the gamingstyle value to check against
   * @param rawContactUri
   *        the contact uri that the row account is at
   */
  public ContactOperations updateGamingStyle(final String value, final String currentValue, final Uri rawContactUri) {
    if (value != null && currentValue != null && !value.equals(currentValue)) {
      content.clear();
      content.put(ContactsContract.Data.DATA1, value);
      addUpdateOperation(rawContactUri);
    }
    return this;
  }

  /**
   * Adds a age update operation to the operations.
   * 
   * @param value
   *        the age value to update
   * @param currentvalue
   *        the age value to check against
   * @param rawContactUri
   *        the contact uri that the row account is at
   */
  public ContactOperations updateAge(final int value, final int currentValue, final Uri rawContactUri) {
    // Only 0 is skipped here; -1 is written if it differs from the current value.
    if (value != 0 && value != currentValue) {
      content.clear();
      content.put(ContactsContract.Data.DATA1, value);
      addUpdateOperation(rawContactUri);
    }
    return this;
  }

  /**
   * Adds a occupation update operation to the operations.
   * 
   * @param value
   *        the occupation value to update
   * @param currentvalue
   *        the occupation value to check against
   * @param rawContactUri
   *        the contact uri that the row account is at
   */
  public ContactOperations updateOccupation(final String value, final String currentValue, final Uri rawContactUri) {
    if (value != null && currentValue != null && !value.equals(currentValue)) {
      content.clear();
      content.put(ContactsContract.Data.DATA1, value);
      addUpdateOperation(rawContactUri);
    }
    return this;
  }

  /**
   * Adds a interests update operation to the operations.
   * 
   * @param value
   *        the interests value to update
   * @param currentvalue
   *        the interests value to check against
   * @param rawContactUri
   *        the contact uri that the row account is at
   */
  public ContactOperations updateInterests(final String value, final String currentValue, final Uri rawContactUri) {
    if (value != null && currentValue != null && !value.equals(currentValue)) {
      content.clear();
      content.put(ContactsContract.Data.DATA1, value);
      addUpdateOperation(rawContactUri);
    }
    return this;
  }

  /**
   * Adds a biography update operation to the operations.
   * 
   * @param value
   *        the biography value to update
   * @param currentvalue
   *        the biography value to check against
   * @param rawContactUri
   *        the contact uri that the row account is at
   */
  public ContactOperations updateBiography(final String value, final String currentValue, final Uri rawContactUri) {
    if (value != null && currentValue != null && !value.equals(currentValue)) {
      content.clear();
      content.put(ContactsContract.Data.DATA1, value);
      addUpdateOperation(rawContactUri);
    }
    return this;
  }

  /**
   * Adds a website update operation to the operations.
   * 
   * @param value
   *        the website value to update
   * @param currentvalue
   *        the website value to check against
   * @param rawContactUri
   *        the contact uri that the row account is at
   */
  public ContactOperations updateWebsite(final String value, final String currentValue, final Uri rawContactUri) {
    if (value != null && currentValue != null && !value.equals(currentValue)) {
      content.clear();
      content.put(ContactsContract.Data.DATA1, value);
      addUpdateOperation(rawContactUri);
    }
    return this;
  }

  /**
   * Adapt the uri to allow for the sync adapter paramter to ensure the
   * uri call comes from the sync adapter
   * 
   * @param uri
   *        to parse
   * @return uri as sync adapter uri
   */
  public static Uri addCallerIsSyncAdapterParameter(final Uri uri) {
    // With CALLER_IS_SYNCADAPTER set to true, the contacts provider treats the change as coming
    // from the sync adapter and does not mark the rows dirty for upload.
    return uri.buildUpon().appendQueryParameter(ContactsContract.CALLER_IS_SYNCADAPTER, "true").build();
  }

  /**
   * Creates a delete operation for the rows at the given uri.
   * 
   * @param uri
   *        to delete from the android contacts
   * @param yield
   *        if true, this should be the first operation in the batch, it
   *        is safe to 'yield' to other apps while these batch are
   *        performing operations.
   * @return a new delete operation builder
   */
  public static ContentProviderOperation.Builder addDeleteOperation(Uri uri, boolean yield) {
    // Every delete, insert and update built here goes through the sync adapter URI.
    return ContentProviderOperation.newDelete(addCallerIsSyncAdapterParameter(uri)).withYieldAllowed(yield);
  }

  /**
   * Creates an insert operation for inserting into the android contacts
   * database.
   * 
   * @param uri
   *        to insert into the android contacts
   * @param yield
   *        if true, this should be the first operation in the batch, it
   *        is safe to 'yield' to other apps while these batch are
   *        performing operations.
   * @return a new insert operation builder
   */
  public static ContentProviderOperation.Builder addInsertOperation(Uri uri, boolean yield) {
    return ContentProviderOperation.newInsert(addCallerIsSyncAdapterParameter(uri)).withYieldAllowed(yield);
  }

  /**
   * Creates an update operation for updating android rawContacts data
   * fields.
   * 
   * @param uri
   *        to update in the android contacts
   * @param yield
   *        if true, this should be the first operation in the batch, it
   *        is safe to 'yield' to other apps while these batch are
   *        performing operations.
   * @return a new update operation builder
   */
  public static ContentProviderOperation.Builder addUpdateOperation(Uri uri, boolean yield) {
    return ContentProviderOperation.newUpdate(addCallerIsSyncAdapterParameter(uri)).withYieldAllowed(yield);
  }

  /**
   * Creates an instance of this that inserts a new android rawContact.
   * 
   * @param context
   *        the sync adapter context
   * @param userId
   *        the profile userId on the server
   * @return an instance initialized for adding data to the new android rawContact
   */
  public static ContactOperations createNewContact(final Context context, final int userId, final String accountName, final BatchOperation batchOperations) {
    // The returned instance has already queued the raw contact insert; add data rows to it before
    // the batch runs.
    return new ContactOperations(context, userId, accountName, batchOperations);
  }

  /**
   * Creates an instance of this for adding a new group.
   * 
   * @param context
   *        the sync adapter context
   * @param groupId
   *        the group id on the server
   * @return an instance initialized for adding a group
   */
  public static ContactOperations createNewGroup(final Context context, final int groupId, final String accountName, final BatchOperation batchOperations) {
    // Adds no operation by itself; call addGroup on the result.
    return new ContactOperations(context, groupId, accountName, batchOperations, true);
  }

  /**
   * Creates an instance of this to update the android contacts rawContactId
   * data of an existing android contact.
   * 
   * @param context
   *        the sync adapter context
   * @param rawContactId
   *        the unique id of the android contact
   * @return an instance initialized for updating an existing android rawContact
   */
  public static ContactOperations updateExistingContact(final Context context, final long rawContactId, final BatchOperation batchOperations) {
    // Data rows added through the result use rawContactId directly, with no back reference.
    return new ContactOperations(context, rawContactId, batchOperations);
  }
}
