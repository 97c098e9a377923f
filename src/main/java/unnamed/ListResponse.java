/*
 * Decodes a packet with the base decode, then reads "total", "final", "dtitems" and the unnamed ""
 * entry. Each get receives the current field value. The SyncItem added first gives "dtitems" a
 * sample element type.
 */
package unnamed;

import java.io.IOException;
import java.util.Vector;

public final class ListResponse extends BaseRequest {
   public Vector items = new Vector();
   public Integer total = new Integer(0);
   public Boolean finished = new Boolean(false);
   public Integer tag = new Integer(0);

   public final void decode(byte[] data) throws IOException {
      super.decode(data);
      this.items.addElement(new SyncItem());
      this.total = (Integer)this.get(this.total, "total");
      this.finished = (Boolean)this.get(this.finished, "final");
      this.items = (Vector)this.get(this.items, "dtitems");
      this.tag = (Integer)this.get(this.tag, "");
   }
}
