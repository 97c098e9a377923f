/*
 * Connects a sync session to a PimSyncCommunicator store. start registers this object as the
 * store's listener and starts the store. The request methods queue FieldEntry requests with action
 * 0 for import, 1 for delete-all and 2 for export. The store reports back through dispatch.
 * Imported and failed records are collected in the task's dataMap, and the session's
 * downloadNextPage runs once the collected count equals the total set by importItems.
 */
package unnamed;

import java.util.Vector;

public class SessionController {
	
	
	/**
	 * Routes a store callback by action code. Codes 10000 and 20001 both append a key/value pair,
	 * but only 20001 also raises the failed count.
	 */
	public void dispatch(int action, Vector data)
	{
		switch(action)
		{
			case 10000:
				this.addImported(data);
				break;
			case 10001:
			{
				// Runs only when data holds at least one element. Its first element must itself be
				// a Vector, and it is passed on together with the store's limit flag.
				if (data!=null && data.size()>0) {
					Vector data2 = (Vector)data.elementAt(0);
					session.onTransferDone(data2,store.isLimitReached());
					
				}
				break;
			}
			case 10002:
			{
				session.onContactsDeleted();
				break;
			}
			case 10003:{
				// The first element is taken as the percentage, with no check on data.
				Integer percent = (Integer)data.elementAt(0);
				session.sendProgress(percent);
				break;
			}
			case 20001:{
				this.addFailed(data);
				break;
			}
		}
	}
	
	private SyncController2 session = null;
	public SessionController(SyncController2 session)
	{
		this.session = session;
	}
	
	
	
	public void start(){
		getStore().addListener(this);
		getStore().start();
	}
	
	public void stop()
	{
		store.close();
	}
	
	private PimSyncCommunicator store = null;
	/**
	 * Creates the store on first call. start() must run before stop, getSupportedFields and the request
	 * methods, which read the field directly.
	 */
	private PimSyncCommunicator getStore()
	{
		if (store==null) {
			store = new PimSyncCommunicator();
		}
		return store;
	}
	
	public Vector getSupportedFields()
	{
		return store.getSupportedFields();
	}
	
    public Vector getTelAttributes()
    {
    	return store.getTelAttributes();
    	
    }

	public void requestExport() {
		FieldEntry request = new FieldEntry();
		request.action = 2;
		this.store.enqueueRequest(request);
	}
	
	public void importItems(Vector data)
	{
		// The map is replaced before the requests are queued, so callbacks from an earlier batch
		// are not counted toward this one.
		session.getTask().dataMap = new Vector();
		if (data != null) {
			// With an empty vector the total is 0 and no request is queued. A null vector leaves
			// the total unchanged.
			session.getTask().setTotal(data.size());
			for (int i = 0; i < data.size(); i++) {
				SyncItem item = (SyncItem)data.elementAt(i);				
				FieldEntry request = new FieldEntry();
				request.action = 0;
				request.value = item.value;
				request.key = item.key;
				store.enqueueRequest(request);
			}
		}
	}

	public void requestDeleteAll() {
		FieldEntry request = new FieldEntry();
		request.action = 1;
		this.store.enqueueRequest(request);
	}

	public int getCount() {
		return store.getCount();
	}

	public void addImported(Vector data) {
		MapItem record = new MapItem();
		// Element 0 is the key and element 1 is the value. Both must be Strings.
		record.key = (String) data.elementAt(0);
		record.value = (String) data.elementAt(1);
		session.getTask().dataMap.addElement(record);
		// Flushes once the collected count reaches the total set in importItems.
		if (session.getTask().getTotal() == session.getTask().dataMap.size()) {
			session.downloadNextPage();
		}
	}
	private void addFailed(Vector data)
	{
		// The failed count is raised, but the record still goes into dataMap, so failures count
		// toward reaching the total.
		session.getTask().failedCount++;
		MapItem m = new MapItem();
		m.key = (String)data.elementAt(0);
		m.value = (String)data.elementAt(1);
		session.getTask().dataMap.addElement(m);
		// The equality check fires once, exactly when the last expected record arrives. Any extra
		// callbacks after that do not trigger another flush.
		if (session.getTask().getTotal()==session.getTask().dataMap.size()) {
			session.downloadNextPage();
		}
	}

}
