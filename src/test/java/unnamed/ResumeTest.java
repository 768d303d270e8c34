package unnamed;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.ea.game.CMCCMidlet;
import javax.microedition.lcdui.Display;
import org.junit.Test;
import org.junit.runner.RunWith;

/**
 * The host pauses the running game and starts it again: the game draws again once the host's
 * shown and hidden calls for the canvas are through. Under another screen it stays paused.
 */
@RunWith(MidletRunner.class)
public class ResumeTest {
   private static boolean done;

   @Test
   public void theGameDrawsAgainAfterAPauseAndAStart() throws Exception {
      CMCCMidlet midlet = new CMCCMidlet();
      final Display display = StartTest.toTheMenu(midlet);
      try {
         midlet.pauseApp();
         assertTrue(midlet.paused);
         midlet.startApp();
         // The host's events are served in turn: this runs after those that startApp set off.
         display.callSerially(new Runnable() {
            public void run() {
               display.callSerially(new Runnable() {
                  public void run() {
                     done = true;
                  }
               });
            }
         });
         for (int i = 0; i < 100 && !done; i++) {
            Thread.sleep(20);
         }

         assertTrue(done);
         assertFalse(midlet.paused);
         // More games' screen over the game: the game stays paused under it until Back.
         GameView view = (GameView) display.getCurrent();
         view.keyPressed(-4);
         view.keyReleased(-4);
         for (int i = 0; i < 20 && !(display.getCurrent() instanceof ExitCanvas); i++) {
            Thread.sleep(250);
            view.keyPressed(-5);
            view.keyReleased(-5);
         }

         Thread.sleep(200);
         assertTrue(midlet.paused);
         ((ExitCanvas) display.getCurrent()).keyPressed(-7);
         for (int i = 0; i < 100 && midlet.paused; i++) {
            Thread.sleep(20);
         }

         assertFalse(midlet.paused);
      } finally {
         midlet.destroyApp(true);
      }
   }
}
