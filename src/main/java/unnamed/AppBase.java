package unnamed;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

/**
 * The MIDlet life cycle: creates the game canvas once and runs the frame loop on its own thread.
 */
public class AppBase extends MIDlet implements Runnable {
   public static AppBase instance;
   public long startTime;
   public boolean paused;
   private GameView view;
   private Thread loop;
   private volatile boolean running;

   public void startApp() {
      instance = this;
      if (this.view == null) {
         this.startTime = System.currentTimeMillis();
         this.view = new GameView();
      }

      // Setting the canvas current while it already is makes the host send shown and then a
      // queued hidden, which would leave the game paused on a resume.
      Display display = Display.getDisplay(this);
      if (display.getCurrent() != this.view) {
         display.setCurrent(this.view);
      }

      this.view.initGame();
      if (this.loop == null) {
         this.running = true;
         this.loop = new Thread(this);
         this.loop.start();
      } else if (this.paused) {
         this.resumeGame();
      }
   }

   /**
    * One frame: keys, game logic (GameMain.update also paces the frames), drawing, flush.
    */
   public void run() {
      while (this.running) {
         this.view.processEvents();
         this.view.engine.update(GameView.elapsedTime());
         this.view.renderFrame();
         this.view.flushGraphics();
      }
   }

   public void pauseApp() {
      this.pauseGame();
   }

   /**
    * Stops the frame loop and releases the game.
    */
   public void destroyApp(boolean unconditional) {
      this.running = false;
      if (this.loop != null && this.loop != Thread.currentThread()) {
         try {
            this.loop.join();
         } catch (InterruptedException e) {
         }
      }

      if (this.view != null && this.view.engine != null) {
         this.view.engine.release();
         this.view.engine = null;
      }
   }

   public void pauseGame() {
      this.paused = true;
      if (this.view != null && this.view.engine != null) {
         this.view.engine.pause();
      }
   }

   public void resumeGame() {
      this.paused = false;
      if (this.view != null && this.view.engine != null) {
         this.view.engine.resume();
      }
   }

   /**
    * Ends the MIDlet on a thread of its own: the caller may be the event thread, which the frame
    * loop's flushGraphics waits on while destroyApp waits for the loop.
    */
   public static void exit() {
      new Thread() {
         public void run() {
            instance.destroyApp(true);
            instance.notifyDestroyed();
         }
      }.start();
   }

   public static String getProperty(String key) {
      return instance.getAppProperty(key);
   }
}
