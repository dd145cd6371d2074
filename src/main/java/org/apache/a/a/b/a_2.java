/*
 * A Writer that collects everything written to it in one StringBuilder, which toString returns in
 * full.
 */
package org.apache.a.a.b;

import java.io.Serializable;
import java.io.Writer;

public class a_2
  extends Writer implements Serializable
{
  private static final long serialVersionUID = -146927496096066153L;
  private final StringBuilder a;

  public a_2()
  {
    this.a = new StringBuilder();
  }

  public a_2(int capacity)
  {
    this.a = new StringBuilder(capacity);
  }

  public Writer append(char value)
  {
    this.a.append(value);
    return this;
  }

  public Writer append(CharSequence sequence)
  {
    this.a.append(sequence);
    return this;
  }

  public Writer append(CharSequence sequence, int start, int end)
  {
    this.a.append(sequence, start, end);
    return this;
  }

  /**
   * Closing and flushing do nothing, so the text stays readable and writable after close.
   */
  public void close() {}

  public void flush() {}

  public void write(String value)
  {
    // A null string is skipped rather than appended as the text "null", which StringBuilder would
    // do.
    if (value != null) {
      this.a.append(value);
    }
  }

  public void write(char[] chars, int offset, int length)
  {
    // Null arrays are skipped; a bad offset or length still throws from StringBuilder.
    if (chars != null) {
      this.a.append(chars, offset, length);
    }
  }

  public String toString()
  {
    return this.a.toString();
  }

  
}
