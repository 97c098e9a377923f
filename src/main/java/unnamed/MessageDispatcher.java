/*
 * Casts the listener to Callback and the payload to IndexedItems, then routes by event index.
 * Index 1000 passes the first item as a NetRequest to onResult. Indexes 5000 to 5002 only read two
 * items. Any other index calls onError. Every Throwable, such as a failed cast, is swallowed.
 */
package unnamed;

public final class MessageDispatcher extends EventDispatcher {
   public final void dispatch(Object listener, Object payload) {
      if (listener != null && payload != null) {
         try {
            Callback callback = (Callback)listener;
            IndexedItems event = (IndexedItems)payload;
            switch(event.index) {
            case 1000:
               callback.onResult((NetRequest)event.items.elementAt(0));
               break;
            case 5000:
            case 5001:
            case 5002:
               // These reads discard their results. With fewer than two items they throw, and the
               // catch absorbs it, so the default case then skips onError.
               event.items.elementAt(0);
               event.items.elementAt(1);
               break;
            default:
               event.items.elementAt(0);
               event.items.elementAt(1);
               callback.onError(event.index);
            }
         } catch (Throwable e) {
         }
      }
   }
}
