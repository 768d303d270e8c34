package unnamed;

import static org.junit.Assert.assertEquals;

import javax.microedition.lcdui.Image;
import org.junit.Test;
import org.junit.runner.RunWith;

/**
 * The game on the shipped data files: it starts to the main menu, and the menus lead through a
 * friendly (teams, settings, line-up, preview) to the kick-off and from full time through its result
 * back to the menus, each page drawn without error.
 */
@RunWith(MidletRunner.class)
public class MenusTest {
   private GameView view;
   private final GraphicsWrapper g = ImageLoader.createGraphics();

   private void frames(int n) {
      for (int i = 0; i < n; i++) {
         view.processEvents();
         view.engine.update(GameView.elapsedTime());
         view.engine.render(g);
      }
   }

   private void press(int key) {
      view.keyPressed(key);
      frames(1);
      view.keyReleased(key);
      frames(10);
   }

   @Test
   public void menusLeadFromTheMainMenuToAMatch() {
      AppBase app = new com.ea.game.CMCCMidlet();
      AppBase.instance = app;
      app.startTime = System.currentTimeMillis();
      view = new GameView();
      view.initGame();
      g.setGraphics(Image.createImage(240, 320).getGraphics());
      for (int i = 0; i < 100 && GameMain.state != 4; i++) {
         app.startTime -= 200;
         frames(1);
      }
      assertEquals(2, Renderer.currentScreen);
      int[] keys = {-5, -2, -5, -5, -2, -2, -2, -2, -5, -6};
      int[] screens = {10, 10, 16, 19, 19, 19, 19, 19, 0, 37};
      for (int i = 0; i < keys.length; i++) {
         press(keys[i]);
         assertEquals(screens[i], Renderer.currentScreen);
      }
      press(-5);
      assertEquals(5, GameMain.state);
      GameState.matchTimer = 2;
      frames(30);
      assertEquals(6, GameMain.state);
      // Fire kicks off and, at half time, starts the second half from the friendly's stop (6).
      for (int i = 0; i < 500 && !(GameMain.state == 7 && GameState.isFinished()); i++) {
         press(-5);
      }
      assertEquals(6, Renderer.currentScreen);
      // At full time its first row leads through the result: the match, the score, the statistics.
      int[] result = {16, 15, 5};
      for (int i = 0; i < result.length; i++) {
         press(-5);
         assertEquals(result[i], Renderer.currentScreen);
      }
      assertEquals(Pitch.teamStats[0][6], Renderer.params[0]);
      press(-5);
      frames(30);
      assertEquals(4, GameMain.state);
      assertEquals(1, Renderer.mode);
   }
}
