package org.tornerex.program.android.sync.xfire;

import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.Context;
import android.provider.ContactsContract;

import java.util.ArrayList;

/**
 * Queues contact operations and applies them as one batch on the contacts authority.
 */
public class BatchOperation {

  ContentResolver resolver;
  ArrayList<ContentProviderOperation> operations = new ArrayList<ContentProviderOperation>();

  public BatchOperation(Context context, ContentResolver resolver) {
    this.resolver = resolver;
  }

  public void add(ContentProviderOperation operation) {
    operations.add(operation);
  }

  public int size() {
    return operations.size();
  }

  /**
   * Applies the queue and empties it; a failed batch is thrown on unchecked.
   */
  public void execute() {
    if (operations.isEmpty()) {
      return;
    }
    try {
      resolver.applyBatch(ContactsContract.AUTHORITY, operations);
    } catch (Exception e) {
      throw new RuntimeException(e);
    } finally {
      operations.clear();
    }
  }
}
