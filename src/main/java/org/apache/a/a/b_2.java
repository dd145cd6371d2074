/*
 * Helpers that close resources while swallowing IOException, plus constants for the platform's
 * file separator and line separator.
 */
package org.apache.a.a;

import java.io.Closeable;
import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;

import org.apache.a.a.b.a_2;

public class b_2
{
    public static void a(Closeable closeable)
    {
        if (closeable == null) {
            return;
        }
        try
        {
            closeable.close();
        }
        catch (IOException ignored) {}
    }
    
    public static void a(Closeable... closeables)
    {
        if (closeables == null) {
            return;
        }
        // Each element is closed separately, so an IOException from one does not stop the rest;
        // null elements are skipped.
        for (Closeable closeable : closeables)
        {
            a(closeable);
        }
    }
    
    public static final char a = File.separatorChar;
    public static final String b;
    
    static
    {
        // Printing an empty line through a PrintWriter captures exactly the separator that println
        // writes.
        a_2 stringWriter = new a_2(4);
        PrintWriter printWriter = new PrintWriter(stringWriter);
        printWriter.println();
        b = stringWriter.toString();
        printWriter.close();
    }
}
