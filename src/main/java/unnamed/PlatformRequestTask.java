/*
 * Passes one URL to AppBase.instance.platformRequest on its own thread, ignoring any exception
 * thrown.
 */
package unnamed;

final class PlatformRequestTask implements Runnable {
   private final String url;

   PlatformRequestTask(ExitCanvas outer, String url) {
      this.url = url;
   }

   public final synchronized void run() {
      try {
         AppBase.instance.platformRequest(this.url);
      } catch (Exception e) {
      }

   }
}
