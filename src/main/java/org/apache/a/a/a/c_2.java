/*
 * Orders two Files in the opposite order to a wrapped comparator by handing them to it swapped.
 */
package org.apache.a.a.a;

import java.io.File;
import java.io.Serializable;
import java.util.Comparator;

class c_2
  extends a_2 implements Serializable
{
  private static final long serialVersionUID = -4808255005272229056L;
  private final Comparator<File> a;

  /**
   * Casts both arguments to File, so any other type throws ClassCastException.
   */
  public int compare(Object first, Object second)
  {
    File firstFile = (File)first;
    File secondFile = (File)second;
    return a(firstFile, secondFile);
  }

  public c_2(Comparator<File> comparator)
  {
    if (comparator == null) {
      throw new IllegalArgumentException("Delegate comparator is missing");
    }
    this.a = comparator;
  }

  public int a(File file1, File file2)
  {
    // Swapping the arguments inverts the sign of the delegate's result.
    return this.a.compare(file2, file1);
  }

  public String toString()
  {
    return super.toString() + "[" + this.a.toString() + "]";
  }

}
