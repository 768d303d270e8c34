package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.ea.game.CMCCMidlet;
import java.lang.reflect.Field;
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;
import org.junit.Test;
import org.junit.runner.RunWith;

/**
 * The start and the end as the host runs them: the first startApp shows the sound prompt; its
 * answer starts the game canvas and the frame loop, which runs through the splash to the menu.
 * Quit > Yes opens the exit screen, whose exit key ends the MIDlet; a new start in the same VM
 * runs to the menu again.
 */
@RunWith(MidletRunner.class)
public class StartTest {
   /** The host's first startApp, "no" to the sound prompt, then the frame loop to the menu. */
   static Display toTheMenu(CMCCMidlet midlet) throws Exception {
      midlet.startApp();
      Display display = Display.getDisplay(midlet);
      for (int i = 0; i < 100 && !(display.getCurrent() instanceof MenuScreen); i++) {
         Thread.sleep(20);
      }

      ((MenuScreen) display.getCurrent()).keyPressed(-7);
      for (int i = 0; i < 300 && GameMain.state != 4; i++) {
         Thread.sleep(50);
      }

      assertEquals(4, GameMain.state);
      return display;
   }

   @Test
   public void thePromptsAnswerStartsTheGameToItsMenuAndQuitEndsIt() throws Exception {
      CMCCMidlet midlet = new CMCCMidlet();
      Display display = toTheMenu(midlet);
      assertFalse(MenuScreen.audioOn);
      assertTrue(display.getCurrent() instanceof GameView);
      assertFalse(WorkerThread.getInstance().isEnabled());
      // Quit (the right soft key), then fire on Yes; the frame loop takes the keys.
      GameView view = (GameView) display.getCurrent();
      view.keyPressed(-7);
      view.keyReleased(-7);
      for (int i = 0; i < 100 && Renderer.currentScreen != 21; i++) {
         Thread.sleep(20);
      }

      // Fire again until the page, its fade over, takes it.
      for (int i = 0; i < 20 && !(display.getCurrent() instanceof ExitCanvas); i++) {
         view.keyPressed(-5);
         view.keyReleased(-5);
         Thread.sleep(250);
      }

      assertTrue(display.getCurrent() instanceof ExitCanvas);
      ((ExitCanvas) display.getCurrent()).keyPressed(-7);
      // The host's own mark of notifyDestroyed, and the game released; polled, as the end may
      // finish on another thread.
      Field destroyed = MIDlet.class.getDeclaredField("destroyed");
      destroyed.setAccessible(true);
      for (int i = 0; i < 100 && !(destroyed.getBoolean(midlet) && view.engine == null); i++) {
         Thread.sleep(20);
      }

      assertTrue(destroyed.getBoolean(midlet));
      assertTrue(view.engine == null);
      // Started again in the same VM, the released game is set up anew and runs to its menu.
      toTheMenu(new CMCCMidlet());
   }
}
