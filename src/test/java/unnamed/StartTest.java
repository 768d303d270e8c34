package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.ea.game.CMCCMidlet;
import javax.microedition.lcdui.Display;
import org.junit.Test;
import org.junit.runner.RunWith;

/**
 * The start as the host runs it: the first startApp shows the sound prompt; its answer starts the
 * game canvas and the frame loop, which runs through the splash to the menu.
 */
@RunWith(MidletRunner.class)
public class StartTest {
   @Test
   public void thePromptsAnswerStartsTheGameToItsMenu() throws Exception {
      CMCCMidlet midlet = new CMCCMidlet();
      midlet.startApp();
      Display display = Display.getDisplay(midlet);
      for (int i = 0; i < 100 && !(display.getCurrent() instanceof MenuScreen); i++) {
         Thread.sleep(20);
      }

      ((MenuScreen) display.getCurrent()).keyPressed(-7);
      assertFalse(MenuScreen.audioOn);
      try {
         for (int i = 0; i < 300 && GameMain.state != 4; i++) {
            Thread.sleep(50);
         }

         assertEquals(4, GameMain.state);
         assertTrue(display.getCurrent() instanceof GameView);
         assertFalse(WorkerThread.getInstance().isEnabled());
      } finally {
         midlet.destroyApp(true);
      }
   }
}
