package org.tornerex.program.android.sync.xfire.array;

public class ArrayResizer {

  /**
   * A copy of the bytes at the new length, cut short or padded with zeros.
   */
  public static byte[] resize(byte[] array, int newSize) {
    byte[] resized = new byte[newSize];
    System.arraycopy(array, 0, resized, 0, Math.min(array.length, newSize));
    return resized;
  }
}
