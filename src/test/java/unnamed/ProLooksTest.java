package unnamed;

import static org.junit.Assert.assertEquals;
import static unnamed.MenusTest.boot;
import static unnamed.MenusTest.frames;
import static unnamed.MenusTest.open;
import static unnamed.MenusTest.press;

import org.junit.Test;
import org.junit.runner.RunWith;

/**
 * Be a Pro's line-up as the menus run it (a JVM of its own, as ProTest): the pro's row exchanged
 * with the next, back leads to the career hub, and the match puts the pro's name and his looks on
 * the one player, the one at his place that the match follows as the pro.
 */
@RunWith(MidletRunner.class)
public class ProLooksTest {
   @Test
   public void theProsNameAndLooksGoToThePlayerAtHisPlace() {
      boot();
      open(10);
      // Be a Pro; hair, skin and boots one step right each; Done; the first team; his first day.
      int[] keys = {-2, -2, -2, -5, -2, -2, -4, -2, -4, -2, -4, -2, -5, -5, -5};
      for (int i = 0; i < keys.length; i++) {
         press(keys[i]);
      }
      assertEquals(34, Renderer.currentScreen);
      String name = Renderer.labels[0][0].toString();
      // Line up: the pro's row (unit 1, his default position's place) marked, then the row below
      // it: the two exchange places.
      int[] lineUp = {-2, -5, -2, -2, -2, -5, -2, -5};
      for (int i = 0; i < lineUp.length; i++) {
         press(lineUp[i]);
      }
      assertEquals(0, Renderer.currentScreen);
      // Back to the career hub; Play match, then kick-off: the match loads.
      press(-7);
      assertEquals(34, Renderer.currentScreen);
      press(-5);
      assertEquals(37, Renderer.currentScreen);
      press(-5);
      for (int i = 0; i < 600 && GameMain.state != 6; i++) {
         frames(1);
      }
      int side = GameState.userSide();
      int[] pro = Pitch.players[side][Renderer.config[22]];
      assertEquals(name, Renderer.playerNames[side][pro[11]].toString());
      // The looks' bits 5-6, 3-4 and 1-2 hold hair, skin and boots: 1 each.
      assertEquals(42, pro[53]);
   }
}
