package unnamed;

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
      final Display display = StartTest.toTheMenu(midlet);
      final ExitCanvas canvas = new ExitCanvas(display, GameMain.canvas, null, false);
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
