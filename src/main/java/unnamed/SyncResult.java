/*
 * Carries one PimSyncCommunicator outcome: a resultCode and a payload Vector.
 */
package unnamed;

import java.util.Vector;

public final class SyncResult {
    public int resultCode;
    public Vector payload = new Vector();
}
