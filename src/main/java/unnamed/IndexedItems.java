/*
 * Holds a public index alongside a Vector of items.
 */
package unnamed;

import java.util.Vector;

public final class IndexedItems
{
  public int index;
  public Vector items = new Vector();

  public IndexedItems()
  {
  }
}
