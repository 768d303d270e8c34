package unnamed;

import java.util.Vector;

public class WorkerThread extends Thread {
   private static int defaultLevel = 60;
   /**
    * The single instance is built and its thread started when the class loads.
    */
   private static final WorkerThread instance = new MediaSoundPlayer();
   private Vector queue;
   protected int level;
   protected boolean stopped;
   protected int currentId;
   protected int priority;
   private int mode;
   private boolean enabled;
   private Loader loader;
   protected int loopCount;
   protected Object result;
   private Vector dataCache;
   private Vector keyCache;

   public static final WorkerThread getInstance() {
      return instance;
   }

   public final void setMode(int mode) {
      this.mode = mode;
   }

   public final void setPriorityLevel(int priority) {
      this.priority = priority;
   }

   public void setPercent(int percent) {
      // The percent scales defaultLevel, so 50 gives level 30, and getPercent maps it back,
      // losing any remainder.
      this.level = defaultLevel * percent / 100;
   }

   public final int getPercent() {
      return this.level * 100 / defaultLevel;
   }

   public void load(int id) {
      // Reloading the current id does nothing; other ids come from the cache or the loader.
      if (this.currentId != id) {
         this.prepare(id);
         byte[] data = (byte[])this.dataCache.elementAt(this.keyCache.indexOf(new Integer(id)));
         this.result = this.decode(data);
      }

   }

   /**
    * Reads a sound into the cache without playing it.
    */
   public final void prepare(int id) {
      if (!this.keyCache.contains(new Integer(id))) {
         byte[] data = this.loader.loadSound(id);
         // The cache only grows; loaded data is never removed.
         this.dataCache.addElement(data);
         this.keyCache.addElement(new Integer(id));
      }
   }

   public final void setLoopCount(int count) {
      this.loopCount = count;
   }

   public final void enqueue(int id) {
      synchronized(this.queue) {
         // In mode 1 a request is dropped while busy or while others are pending.
         if (this.mode != 1 || !this.isBusy() && this.queue.isEmpty()) {
            this.queue.addElement(new int[]{0, id});
            this.queue.notify();
         }
      }

   }

   public final void cancelCurrent() {
      // A sound still loading has no current id yet; its cancel is queued behind it.
      if (this.currentId != -1 || !this.queue.isEmpty()) {
         int id = this.currentId;
         synchronized(this.queue) {
            this.queue.addElement(new int[]{1, id});
            this.queue.notify();
         }

      }
   }

   public void vibrate(int duration) {
   }

   public final void setEnabled(boolean enabled) {
      this.enabled = enabled;
      if (!enabled) {
         this.cancelCurrent();
      }

   }

   public final boolean isEnabled() {
      return this.enabled;
   }

   public final void setLoader(Loader loader) {
      this.loader = loader;
   }

   protected WorkerThread() {
      this.queue = new Vector();
      this.level = defaultLevel;
      this.stopped = false;
      this.currentId = -1;
      this.priority = 1;
      this.mode = 0;
      this.enabled = true;
      this.loader = null;
      this.dataCache = new Vector();
      this.keyCache = new Vector();
      this.start();
   }

   protected Object decode(byte[] data) {
      return null;
   }

   public void run() {
      while(true) {
         // Items are handled without holding the queue's lock (its Vector methods lock it for
         // each call), so enqueue and cancelCurrent never wait for a load.
         while(!this.queue.isEmpty()) {
            // Each item is {0, id} to load or {1, id} to cancel.
            int[] item = (int[])this.queue.elementAt(0);
            if (item[0] == 0) {
               int id = item[1];
               // A load request is skipped while disabled, or while busy in mode 1.
               if (this.enabled && (!this.isBusy() || this.mode != 1)) {
                  // The current item is cancelled before the new one loads, so onCancel may see
                  // -1.
                  this.onCancel(this.currentId);
                  this.load(id);
                  this.onLoaded(id);
               }
            } else {
               this.onCancel(item[1]);
            }

            // The item is removed only after it is handled, so enqueue sees it as pending
            // meanwhile.
            this.queue.removeElementAt(0);
         }

         synchronized(this.queue) {
            try {
               // An item added since the loop above ended is not waited out.
               if (this.queue.isEmpty()) {
                  this.queue.wait();
               }
            } catch (InterruptedException e) {
            }
         }
      }
   }

   protected boolean isBusy() {
      return false;
   }

   protected void onLoaded(int id) {
   }

   protected final Object getResult() {
      return this.result;
   }

   protected void onCancel(int id) {
   }
}
