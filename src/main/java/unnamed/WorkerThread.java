/*
 * Each pass reopens the owning communicator if it asks for it, waits on its request queue, and
 * hands a request on. Any error ends only the current pass, so the loop lasts until the owner
 * stops running.
 */
package unnamed;

/**
 * Takes queued requests and processes them for as long as the owner reports running.
 */
final class WorkerThread
extends Thread
{
	private final PimSyncCommunicator owner;

	private WorkerThread(PimSyncCommunicator owner, byte b)
	{
		this.owner = owner;
	}

	public final void run()
	{
		while (PimSyncCommunicator.isRunning(this.owner))
		{
			try
			{
				if (PimSyncCommunicator.needsOpen(this.owner))
				{
					this.owner.open();
				}
				FieldEntry request = (FieldEntry)PimSyncCommunicator.getRequestQueue(this.owner).take(0, null, 0L);
				// A null result, or a request that reports itself valid, is skipped.
				if (request == null || request.isValid()) continue;
				PimSyncCommunicator.processRequest(this.owner, request);
				continue;
			}
			catch (OutOfMemoryError outOfMemoryError)
			{
				continue;
			}
			catch (Throwable throwable)
			{
			}
		}
	}

	WorkerThread(PimSyncCommunicator pimSyncCommunicator)
	{
		this(pimSyncCommunicator, (byte) 0);
	}
}
