package org.apache.a.a.a;

import java.util.Comparator;

/**
 * Base of the kept commons-io file comparator pieces (commons-io's package-private
 * org.apache.commons.io.comparator.AbstractFileComparator, which cannot be extended
 * from this package). Raw Comparator, since c_2 implements compare(Object, Object) itself.
 */
abstract class a_2
  implements Comparator
{
}
