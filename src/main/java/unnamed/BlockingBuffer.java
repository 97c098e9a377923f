/*
 * Thread-safe queue kept in one TypedBuffer as three sections: frontCount front items, then
 * backCount back items, then the rest. put never waits. When a bounded buffer is full, put first
 * evicts the item at index frontCount, unless it is inserting at the front. take waits on this
 * object's monitor until its section has an item or the buffer is closed. Inserts, clear and close
 * call notifyAll to wake waiters. A capacity of 0 means unbounded.
 */
package unnamed;

public final class BlockingBuffer {
   /**
    * Maximum item count when positive; also the initial TypedBuffer size, which is 8 when capacity
    * is not positive.
    */
   private int capacity = 0;
   private TypedBuffer queue = null;
   private boolean dataReady = false;
   private boolean spaceReady = false;
   /**
    * Starts true so the constructor's open() call passes its guard and builds the queue.
    */
   private boolean closed = true;
   private int frontCount = 0;
   private int backCount = 0;

   public BlockingBuffer() {
      this.open();
   }

   public BlockingBuffer(int capacity) {
      this.capacity = capacity;
      this.open();
   }

   /**
    * Position 5 appends to the back section, 10 to the front section, and any other value to the
    * end. Example: with front 2, back 1 and size 5, position 10 inserts at index 2 (front becomes
    * 3), and position 5 then inserts at index 4 (back becomes 2).
    */
   private void insert(Object item, int position) {
      int index;
      switch(position) {
      case 5:
         index = this.frontCount + this.backCount;
         this.queue.insert(index, item);
         ++this.backCount;
         break;
      case 10:
         this.queue.insert(this.frontCount, item);
         ++this.frontCount;
         break;
      default:
         this.queue.add(item);
      }

   }

   /**
    * Both put overloads pass isBlock false, so they take only the else branch, where succeeded
    * stays true and the result is true.
    */
   private boolean offer(Object item, int position, boolean isBlock, long timeout) {
      boolean succeeded = true;
      synchronized(this) {
         if (isBlock && this.capacity > 0 && this.queue.getSize() >= this.capacity) {
            if (timeout < 0L) {
               return false;
            }

            this.dataReady = false;

            try {
               if (timeout > 0L) {
                  this.wait(timeout);
               } else {
                  this.wait();
               }
            } catch (InterruptedException e) {
            }

            if (this.queue.getSize() >= this.capacity) {
               succeeded = false;
            } else {
               this.insert(item, position);
               if (this.spaceReady) {
                  this.spaceReady = false;
               } else {
                  this.dataReady = true;
                  this.notifyAll();
               }
            }
         } else {
            // Evicts the oldest back item, or the first rest item when back is empty. Example:
            // capacity 3 with front 1, back 1, rest 1: put(x, 5) removes index 1 and then inserts
            // x at index 1. Front inserts skip eviction, so they can push the size past capacity.
            if (this.capacity > 0 && this.queue.getSize() >= this.capacity && 10 != position) {
               this.removeAndNotify(this.frontCount);
            }

            this.insert(item, position);
            this.dataReady = true;
            this.notifyAll();
         }
      }

      return !this.closed && !succeeded && timeout == 0L ? this.offer(item, position, isBlock, timeout) : succeeded;
   }

   public final boolean put(Object item) {
      return this.offer(item, 5, false, -1L);
   }

   public final boolean put(Object item, int position) {
      return this.offer(item, position, false, -1L);
   }

   /**
    * Updates the counts from the index's place in the section bounds as they stood before removal.
    * An index past both sections changes neither count. An exception from queue.remove is
    * swallowed and yields null.
    */
   private Object removeAt(int index) {
      Object result = null;

      try {
         if ((result = this.queue.remove(index)) != null) {
            if (index >= 0 && index < this.frontCount) {
               --this.frontCount;
            } else if (index >= this.frontCount && index < this.frontCount + this.backCount) {
               --this.backCount;
            }
         }
      } catch (Exception e) {
      }

      return result;
   }

   private int countOf(int position) {
      switch(position) {
      case 1:
         return this.queue.getSize() - this.frontCount - this.backCount;
      case 5:
         return this.backCount;
      case 10:
         return this.frontCount;
      default:
         return this.queue.getSize();
      }
   }

   /**
    * item is not inserted; a non-null item only turns on the search for a StatusItem with status
    * 0. Once the buffer is closed, the wait loop is skipped.
    */
   public final synchronized Object take(int position, Object item, long timeout) {
      // blocks until the section has an item or the buffer is closed
      while(!this.closed) {
         if (this.countOf(position) <= 0) {
            this.spaceReady = false;

            try {
               if (0L > 0L) {
                  this.wait(0L);
               } else {
                  this.wait();
               }
            } catch (InterruptedException e) {
            }
         }

         // A wake-up that leaves the section empty loops back to wait again.
         if (0L > 0L || this.countOf(position) > 0) {
            break;
         }
      }

      Object result = null;
      // An empty queue, as after close, makes take return null.
      if (this.queue.getSize() > 0) {
         result = this.removeAt(position, item);
      }

      // If a producer set dataReady since the last take, the flag is consumed here; otherwise
      // spaceReady is set and waiters are woken.
      if (this.dataReady) {
         this.dataReady = false;
      } else {
         this.spaceReady = true;
         this.notifyAll();
      }

      return result;
   }

   /**
    * Bounds for front 2, back 1, size 5: position 1 gives [3,5), 5 gives [2,3), 10 gives [0,2).
    * The StatusItem scan stops at the first item that is not a StatusItem. An empty range falls
    * through to index 0, so an empty section still yields an item from another section.
    */
   private Object removeAt(int position, Object item) {
      int lo = 0;
      int hi = 0;
      Object result = null;
      switch(position) {
      case 1:
         lo = this.frontCount + this.backCount;
         hi = this.queue.getSize();
         break;
      case 5:
         lo = this.frontCount;
         hi = this.frontCount + this.backCount;
         break;
      case 10:
         lo = 0;
         hi = this.frontCount;
         break;
      default:
         lo = 0;
         hi = this.queue.getSize();
      }

      if (item != null) {
         for(int i = lo; i < hi; ++i) {
            Object value = null;
            if (!((value = this.queue.get(i)) instanceof StatusItem)) {
               break;
            }

            StatusItem info;
            if ((info = (StatusItem)value).getStatus() == 0) {
               result = this.removeAt(i);
               break;
            }
         }
      }

      if (result == null && hi > lo) {
         result = this.removeAt(lo);
      }

      if (result == null) {
         result = this.removeAt(0);
      }

      return result;
   }

   /**
    * Notifies only when something was actually removed.
    */
   private synchronized Object removeAndNotify(int index) {
      Object result = null;
      if ((result = this.removeAt(index)) != null) {
         this.spaceReady = true;
         this.notifyAll();
      }

      return result;
   }

   public final synchronized void clear() {
      this.frontCount = 0;
      this.backCount = 0;
      this.queue.clear();
      this.notifyAll();
   }

   private synchronized void open() {
      if (this.closed) {
         this.closed = false;
         this.dataReady = false;
         this.spaceReady = false;
         if (this.queue == null) {
            if (this.capacity > 0) {
               this.queue = new TypedBuffer((byte)8, this.capacity);
            } else {
               this.queue = new TypedBuffer((byte)8, 8);
            }
         }

      }
   }

   /**
    * clear also calls notifyAll, so a waiting take wakes, skips its loop because closed is set,
    * and returns null on the emptied queue.
    */
   public final synchronized void close() {
      this.closed = true;
      this.dataReady = false;
      this.spaceReady = false;
      this.clear();
      this.notifyAll();
   }
}
