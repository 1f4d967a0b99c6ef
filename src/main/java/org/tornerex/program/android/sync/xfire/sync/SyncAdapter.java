package org.tornerex.program.android.sync.xfire.sync;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.AbstractThreadedSyncAdapter;
import android.content.ContentProviderClient;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.content.SyncResult;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract.CommonDataKinds.GroupMembership;
import android.provider.ContactsContract.CommonDataKinds.Nickname;
import android.provider.ContactsContract.CommonDataKinds.Photo;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.provider.ContactsContract.CommonDataKinds.StructuredPostal;
import android.provider.ContactsContract.Data;
import android.provider.ContactsContract.Groups;
import android.provider.ContactsContract.RawContacts;

import java.util.Calendar;

import org.tornerex.program.android.sync.xfire.BatchOperation;
import org.tornerex.program.android.sync.xfire.ContactOperations;
import org.tornerex.program.android.sync.xfire.R;
import org.tornerex.program.android.sync.xfire.XFireFriend;
import org.tornerex.program.android.sync.xfire.XFireQuery;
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
 * SyncAdapter implementation for syncing friends from XFire into the contacts provider
 *
 */

public class SyncAdapter extends AbstractThreadedSyncAdapter {

  Context context;
  AccountManager accountManager;
  
  /**
   * Set up the sync adapter
   */
  public SyncAdapter(Context context, boolean autoInitialize) {
    super(context, autoInitialize);
    
    // find the Context
    this.context = context;
    
    // find the AccountsManager
    accountManager = AccountManager.get(context);
  }
  
  /**
   * Called by system everytime a sync runs
   * 
   * @param account
   * @param extras
   * @param authority
   * @param provider
   * @param syncResult
   */
  @Override
  public void onPerformSync(Account account, Bundle extras, String authority,
      ContentProviderClient provider, SyncResult syncResult) {
    
    try {
      
      // get the list of friends from XFire
      XFireFriend[] friends = XFireQuery.getFriends();
      
      // update the local contacts
      syncContacts(context, account.name, friends);
      
      
    } catch (Throwable e) {
      // Every failure, including bad data from XFire, is counted as an IO error and not rethrown,
      // so the system reports the sync as failed.
      syncResult.stats.numIoExceptions++;
    }
  }
  
  
  /**
   * Add the new friend (aka contact)
   * 
   * @param context
   * @param accountName
   * @param xfireFriend
   * @param rawGroupId
   * @param rawStatusId
   * @param batchOperations
   */
  public static void addContact(Context context, String accountName, XFireFriend xfireFriend, long rawGroupId, long rawStatusId, BatchOperation batchOperations) {
    // the new contact has no raw id yet
    int rawContactId = -1;
    
    // insert the contact details
    ContactOperations contactOperation = ContactOperations.createNewContact(context, rawContactId, accountName, batchOperations);
    contactOperation.addUsername(xfireFriend.getUsername());
    contactOperation.addNickname(xfireFriend.getNickname());
    contactOperation.addPhoto(xfireFriend.getPhoto());
    contactOperation.addGender(xfireFriend.getGender());
    contactOperation.addGamingStyle(xfireFriend.getGamingStyle());
    contactOperation.addLocation(xfireFriend.getLocation());
    contactOperation.addCountry(xfireFriend.getCountry());
    contactOperation.addAge(xfireFriend.getAge());
    contactOperation.addJoinDate(xfireFriend.getJoinDate());
    contactOperation.addStatus(xfireFriend.getStatus());
    contactOperation.addWebsite(xfireFriend.getWebsite());
    contactOperation.addRealName(xfireFriend.getRealName());
    contactOperation.addOccupation(xfireFriend.getOccupation());
    contactOperation.addInterests(xfireFriend.getInterests());
    contactOperation.addBiography(xfireFriend.getBiography());
    
    // add the contact to the friends group
    contactOperation.addGroupMembership(rawGroupId);
  }
  
  
  /**
   * Create the local sync group
   * 
   * @param context
   * @param accountName
   * @param batchOperation
   */
  public static void addGroup(Context context, String accountName, BatchOperation batchOperation) {
    // Put the data in the contacts provider
    
    int rawGroupId = -1;
    // -1 stands for a group that has no ID yet.
    ContactOperations contactOperation = ContactOperations.createNewGroup(context, rawGroupId, accountName, batchOperation);
    
    String title = context.getString(R.string.contact_group_title);
    String notes = context.getString(R.string.contact_group_notes);
    contactOperation.addGroup(title, notes);
  }
  
  /**
   * Delete a contact from the local database
   * @param context
   * @param rawContactId
   * @param batchOperation
   */
  public static void deleteContact(Context context, long rawContactId, BatchOperation batchOperation) {
    // Removes the whole raw contact, not just its data rows.
    batchOperation.add(ContactOperations.addDeleteOperation(ContentUris.withAppendedId(RawContacts.CONTENT_URI, rawContactId), true).build());
  }
  
  /**
   * Get the GROUP ID of the contact group, or -1 if it doesn't exist yet
   * @param contentResolver
   * @return
   */
  public static long getGroupID(ContentResolver contentResolver) {
    // get the ID of the group
    String[] columns = new String[] {
      Groups._ID
    };
    
    // Matches only the group of the hard-coded account name, whatever accountName the caller
    // passed.
    String selection = Groups.ACCOUNT_TYPE + "='org.tornerex.program.android.sync.xfire' AND " + Groups.ACCOUNT_NAME + "='XFire Account'";
    
    Cursor cursor = contentResolver.query(Groups.CONTENT_URI, columns, selection, null, null);
    
    // -1 is returned when no group exists; syncContacts checks for exactly this value.
    long rawGroupID = -1;
    try {
      if (cursor != null && cursor.moveToFirst()) {
        rawGroupID = cursor.getLong(0);
      }
    } finally {
      if (cursor != null) {
        cursor.close();
      }
    }
    
    return rawGroupID;
  }
  
  /**
   * Get the Raw Contact ID of the specified username, or 0 if it doesn't exist yet
   * @param username
   * @return
   */
  public static long getRawContactID(ContentResolver contentResolver, String username) {
    // See if the friend already exists in the friends group
    String[] columns = new String[] {
      Data.RAW_CONTACT_ID
    };
    
    // Only usernames stored under this sync's account type and username MIME type are matched. The
    // first matching row wins.
    String selection = RawContacts.ACCOUNT_TYPE + "='org.tornerex.program.android.sync.xfire' AND " + Data.MIMETYPE + "='" + UsernameData.CONTENT_ITEM_TYPE + "' AND " + UsernameData.DATA + "=?";
    // String.valueOf turns a null username into the text "null", which is then matched literally.
    String[] selectionArgs = new String[] {
      String.valueOf(username)
    };
    
    // 0, not -1, is returned when no contact matches; syncContacts depends on this value.
    long rawContactID = 0;
    Cursor cursor = contentResolver.query(Data.CONTENT_URI, columns, selection, selectionArgs, null);
    try {
      if (cursor != null && cursor.moveToFirst()) {
        rawContactID = cursor.getLong(0);
      }
    } finally {
      if (cursor != null) {
        cursor.close();
      }
    }
    
    return rawContactID;
  }
  
  /**
   * Sync the XFire friends with the contact groups
   * 
   * @param context
   * @param accountName
   * @param friends
   */
  public static synchronized void syncContacts(Context context, String accountName, XFireFriend[] friends) {
    // A null or empty friends list leaves every local contact untouched.
    if (friends == null || friends.length <= 0) {
      // nothing to do, so quit
      return;
    }
    
    long rawStatusId = -1;
    
    ContentResolver contentResolver = context.getContentResolver();
    BatchOperation batchOperation = new BatchOperation(context, contentResolver);
    
    // get the ID of the group
    long rawGroupId = getGroupID(contentResolver);
    
    // If the group doesn't exist yet, create it
    if (rawGroupId == -1) {
      // create the group
      addGroup(context, accountName, batchOperation);
      
      // Get the group ID again
      rawGroupId = getGroupID(contentResolver);
    }
    
    // Loop through the XFire friends
    int friendCount = friends.length;
    for (int i = 0; i < friendCount; i++) {
      XFireFriend friend = friends[i];
      
      // Find the Username
      String username = friend.getUsername();
      
      // get the raw contact ID of this username
      long rawContactId = getRawContactID(contentResolver, username);
      
      // If the friend already exists, then we update details
      if (rawContactId != 0) {
        updateContact(context, contentResolver, accountName, friend, rawContactId, rawGroupId, rawStatusId, batchOperation);
        
      }
      // If the friend doesn't exist, we just add them
      else {
        addContact(context, accountName, friend, rawGroupId, rawStatusId, batchOperation);
        
        // Run at once so the new contact's rows exist before its raw contact ID is looked up
        // again.
        batchOperation.execute();
        
        // Look up the new rawContactId
        rawContactId = getRawContactID(contentResolver, username);
        
      }
      
      // If 50 or more operations are queued, execute the batch
      if (batchOperation.size() >= 50) {
        batchOperation.execute();
      }
      
    }
    
    // Send any remaining items to execute
    batchOperation.execute();
    
  }
  
  
  /**
   * Update the data of an existing contact, changing any details
   * that are different in the new data compared to the existing data
   * 
   * @param context
   * @param contentResolver
   * @param accountName
   * @param xfireFriend
   * @param rawContactId
   * @param rawGroupId
   * @param rawStatusId
   * @param batchOperation
   */
  public static void updateContact(Context context, ContentResolver contentResolver, String accountName, XFireFriend xfireFriend, long rawContactId, long rawGroupId, long rawStatusId, BatchOperation batchOperation) {
    
    String oldUsername = null;
    String oldNickname = null;
    String oldGender = null;
    String oldGamingStyle = null;
    String oldLocation = null;
    String oldCountry = null;
    Integer oldAge = null;
    String oldJoinDate = null;
    String oldStatus = null;
    String oldWebsite = null;
    String oldRealName = null;
    String oldOccupation = null;
    String oldInterests = null;
    String oldBiography = null;
    
    long oldGroupMembership = -1;
    
    // Prepare the operations for the existing contact
    ContactOperations contactOperation = ContactOperations.updateExistingContact(context, rawContactId, batchOperation);
    
    
    // If there is more than 1 photo row, delete all of them so a single photo gets added again below
    {
      String selection;
      
      // Get a list of all photos
      String[] columns = new String[] {
        Data._ID
      };
      // More than one photo row means all of them are deleted and the batch is run at once. The
      // data query below then finds no photo row, so exactly one photo is added at the end of this
      // method.
      selection = Data.RAW_CONTACT_ID + "=" + rawContactId + " AND " + Data.MIMETYPE + "='" + Photo.CONTENT_ITEM_TYPE + "'";
      Cursor photoCursor = contentResolver.query(Data.CONTENT_URI, columns, selection, null, null);
      
      // If there are more than 1 photo rows, then we delete them
      int photoCount = photoCursor.getCount();
      if (photoCount > 1) {
        
        while (photoCursor.moveToNext()) {
          long photoRowID = photoCursor.getLong(0);
          Uri photoDeleteRowURI = ContentUris.withAppendedId(Data.CONTENT_URI, photoRowID);
          contactOperation.deletePhoto(photoDeleteRowURI);
        }
        
        // Send any remaining items to execute (deletes existing photos)
        batchOperation.execute();
        
      }
      
      photoCursor.close();
    }
    
    
    String selection;
    
    // Get a list of all the information currently stored against this user
    String[] columns = new String[] {
      Data._ID, Data.MIMETYPE, Data.DATA1, StructuredPostal.TYPE, StructuredPostal.LABEL, StructuredPostal.STREET, StructuredPostal.POBOX, StructuredPostal.NEIGHBORHOOD, StructuredPostal.CITY, StructuredPostal.REGION, StructuredPostal.POSTCODE, StructuredPostal.COUNTRY, Data.SYNC1
    };
    
    selection = Data.RAW_CONTACT_ID + "=" + rawContactId;
    
    // Columns are read by position: 0 is _ID, 1 is MIMETYPE, 2 is DATA1, 3 and 4 are the postal
    // TYPE and LABEL, and 12 is SYNC1.
    Cursor dataCursor = contentResolver.query(Data.CONTENT_URI, columns, selection, null, null);
    
    // whether an existing photo row was found
    boolean photoFound = false;
    try {
      // Loop through all the details in the existing data for this user and replace/edit/delete each one
      // as required
      while (dataCursor.moveToNext()) {
        
        long dataID = dataCursor.getLong(0);
        Uri updateIdUri = ContentUris.withAppendedId(Data.CONTENT_URI, dataID);
        
        String mimeType = dataCursor.getString(1);
        
        if (mimeType.equals(UsernameData.CONTENT_ITEM_TYPE)) {
          oldUsername = dataCursor.getString(2);
          contactOperation.updateUsername(xfireFriend.getUsername(), oldUsername, updateIdUri);
        }
        else if (mimeType.equals(Nickname.CONTENT_ITEM_TYPE)) {
          oldNickname = dataCursor.getString(2);
          contactOperation.updateNickname(xfireFriend.getNickname(), oldNickname, updateIdUri);
        }
        else if (mimeType.equals(GenderData.CONTENT_ITEM_TYPE)) {
          oldGender = dataCursor.getString(2);
          contactOperation.updateGender(xfireFriend.getGender(), oldGender, updateIdUri);
        }
        else if (mimeType.equals(GamingStyleData.CONTENT_ITEM_TYPE)) {
          oldGamingStyle = dataCursor.getString(2);
          contactOperation.updateGamingStyle(xfireFriend.getGamingStyle(), oldGamingStyle, updateIdUri);
        }
        else if (mimeType.equals(LocationData.CONTENT_ITEM_TYPE)) {
          oldLocation = dataCursor.getString(2);
          contactOperation.updateLocation(xfireFriend.getLocation(), oldLocation, updateIdUri);
        }
        else if (mimeType.equals(StructuredPostal.CONTENT_ITEM_TYPE)) {
          
          int type = dataCursor.getInt(3);
          String label = dataCursor.getString(4);
          // oldCountry is read from every postal row, not only the one labelled as the country.
          // Any postal row with a value in column 2 therefore stops a second country being added
          // below.
          oldCountry = dataCursor.getString(2);
          
          // Only a custom-type postal row carrying the country label is treated as the country and
          // updated.
          if (type == StructuredPostal.TYPE_CUSTOM && label.equals(context.getString(R.string.label_country))) {
            contactOperation.updateCountry(xfireFriend.getCountry(), oldCountry, updateIdUri);
            
          }
          
        }
        else if (mimeType.equals(AgeData.CONTENT_ITEM_TYPE)) {
          oldAge = dataCursor.getInt(2);
          contactOperation.updateAge(xfireFriend.getAge(), oldAge, updateIdUri);
        }
        else if (mimeType.equals(JoinDateData.CONTENT_ITEM_TYPE)) {
          oldJoinDate = dataCursor.getString(2);
          contactOperation.updateJoinDate(xfireFriend.getJoinDate(), oldJoinDate, updateIdUri);
        }
        else if (mimeType.equals(StatusData.CONTENT_ITEM_TYPE)) {
          oldStatus = dataCursor.getString(2);
          contactOperation.updateStatus(xfireFriend.getStatus(), oldStatus, updateIdUri);
        }
        else if (mimeType.equals(WebsiteData.CONTENT_ITEM_TYPE)) {
          oldWebsite = dataCursor.getString(2);
          contactOperation.updateWebsite(xfireFriend.getWebsite(), oldWebsite, updateIdUri);
        }
        else if (mimeType.equals(StructuredName.CONTENT_ITEM_TYPE)) {
          oldRealName = dataCursor.getString(2);
          contactOperation.updateRealName(xfireFriend.getRealName(), oldRealName, updateIdUri);
        }
        else if (mimeType.equals(OccupationData.CONTENT_ITEM_TYPE)) {
          oldOccupation = dataCursor.getString(2);
          contactOperation.updateOccupation(xfireFriend.getOccupation(), oldOccupation, updateIdUri);
        }
        else if (mimeType.equals(InterestsData.CONTENT_ITEM_TYPE)) {
          oldInterests = dataCursor.getString(2);
          contactOperation.updateInterests(xfireFriend.getInterests(), oldInterests, updateIdUri);
        }
        else if (mimeType.equals(BiographyData.CONTENT_ITEM_TYPE)) {
          oldBiography = dataCursor.getString(2);
          contactOperation.updateBiography(xfireFriend.getBiography(), oldBiography, updateIdUri);
        }
        
        
        else if (mimeType.equals(GroupMembership.CONTENT_ITEM_TYPE)) {
          // Column 2 holds the group row ID. Only whether a membership row exists is checked; the
          // ID is never compared to rawGroupId.
          oldGroupMembership = dataCursor.getLong(2);
        }
        
        // If we've found an existing photo for this user, then we don't add the user's profile photo as
        // a new photo
        else if (mimeType.equals(Photo.CONTENT_ITEM_TYPE)) {
          photoFound = true;
          
          // Fetch the photo again if the stored one is more than 23 hours old
          
          // Find out when the photo was created
          boolean tryAgain = false;
          try {
            // Column 12 is Data.SYNC1 and holds the photo's creation time in milliseconds. A
            // missing value makes parseLong throw NumberFormatException, so a photo with no
            // timestamp is never fetched again.
            long photocreationtime = Long.parseLong(dataCursor.getString(12));
            
            long currentTime = Calendar.getInstance().getTimeInMillis();
            // 23 * 60 * 60 * 1000 = 82,800,000 ms, so a photo stored 24 hours ago is fetched again
            // and one stored 22 hours ago is kept.
            long dayLength = 23 * 60 * 60 * 1000;
            if (currentTime - photocreationtime > dayLength) {
              // been more than 23 hours since the photo was created, so it's time to try
              // again
              tryAgain = true;
            }
            
          } catch (NumberFormatException nfex) {
            // no valid timestamp stored, so leave the photo as it is
          }
          
          // Time to try again
          if (tryAgain) {
            
            // update the existing photo
            contactOperation.updatePhoto(xfireFriend.getPhoto(), updateIdUri);
            
          }
          
        }
        

        
      }
      
      
    } finally {
      dataCursor.close();
    }
    
    
    // Each old value still null means no row of that type was found above, so a new row is added.
    // Rows that were found were already updated in the loop.
    if (oldUsername == null) {
      contactOperation.addUsername(xfireFriend.getUsername());
    }
    if (oldNickname == null) {
      contactOperation.addNickname(xfireFriend.getNickname());
    }
    
    if (oldGender == null) {
      contactOperation.addGender(xfireFriend.getGender());
    }
    if (oldGamingStyle == null) {
      contactOperation.addGamingStyle(xfireFriend.getGamingStyle());
    }
    if (oldLocation == null) {
      contactOperation.addLocation(xfireFriend.getLocation());
    }
    if (oldCountry == null) {
      contactOperation.addCountry(xfireFriend.getCountry());
    }
    if (oldAge == null) {
      contactOperation.addAge(xfireFriend.getAge());
    }
    if (oldJoinDate == null) {
      contactOperation.addJoinDate(xfireFriend.getJoinDate());
    }
    if (oldStatus == null) {
      contactOperation.addStatus(xfireFriend.getStatus());
    }
    if (oldWebsite == null) {
      contactOperation.addWebsite(xfireFriend.getWebsite());
    }
    if (oldRealName == null) {
      contactOperation.addRealName(xfireFriend.getRealName());
    }
    if (oldOccupation == null) {
      contactOperation.addOccupation(xfireFriend.getOccupation());
    }
    if (oldInterests == null) {
      contactOperation.addInterests(xfireFriend.getInterests());
    }
    if (oldBiography == null) {
      contactOperation.addBiography(xfireFriend.getBiography());
    }
    
    // -1 means the contact has no group membership row yet.
    if (oldGroupMembership == -1) {
      contactOperation.addGroupMembership(rawGroupId);
    }
    
    // No photo row was left after the duplicate check, so the profile photo is added as a new row.
    if (!photoFound) {
      contactOperation.addPhoto(xfireFriend.getPhoto());
    }
    
  }
  

  
  
}
