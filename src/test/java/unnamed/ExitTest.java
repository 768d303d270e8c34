package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.ea.game.CMCCMidlet;
import javax.microedition.lcdui.Display;
import org.junit.Test;
import org.junit.runner.RunWith;

/**
 * More games' OK, pressed on the event thread while the frame loop runs: the MIDlet ends (the game
 * is released) and the event thread goes on.
 */
@RunWith(MidletRunner.class)
public class ExitTest {
   private static boolean done;

   @Test
   public void moreGamesOkEndsTheMidlet() throws Exception {
      CMCCMidlet midlet = new CMCCMidlet();
      midlet.startApp();
      final Display display = Display.getDisplay(midlet);
      for (int i = 0; i < 100 && !(display.getCurrent() instanceof MenuScreen); i++) {
         Thread.sleep(20);
      }

      ((MenuScreen) display.getCurrent()).keyPressed(-7);
      for (int i = 0; i < 300 && GameMain.state != 4; i++) {
         Thread.sleep(50);
      }

      assertEquals(4, GameMain.state);
      final ExitCanvas canvas = new ExitCanvas(display, GameMain.midlet, null, false);
      display.callSerially(new Runnable() {
         public void run() {
            canvas.keyPressed(-6);
            done = true;
         }
      });
      for (int i = 0; i < 200 && (!done || MathUtil.sinTable != null); i++) {
         Thread.sleep(20);
      }

      assertTrue(done);
      assertNull(MathUtil.sinTable);
   }
}
