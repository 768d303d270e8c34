package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static unnamed.MenusTest.boot;
import static unnamed.MenusTest.frames;
import static unnamed.MenusTest.open;
import static unnamed.MenusTest.press;

import org.junit.Test;
import org.junit.runner.RunWith;

/**
 * Be a Pro as the menus run it (a JVM of its own, so no earlier match's type is inherited): a new
 * pro is created, scores in his first match, and the points page hands his points out.
 */
@RunWith(MidletRunner.class)
public class ProTest {
   /** The pro's six attributes counted in points, ten to a level. */
   private static int points() {
      int sum = 0;
      for (int i = 0; i < 6; i++) {
         sum += Renderer.config[33 + i] * 10 + Renderer.config[39 + i];
      }
      return sum;
   }

   @Test
   public void aNewProsMatchRaisesHisPointsAndHisStatistics() {
      boot();
      open(10);
      // Be a Pro; Done with the default name, position and looks; the first team; his first day;
      // Play match.
      int[] keys = {-2, -2, -2, -5, -2, -2, -2, -2, -2, -5, -5, -5, -5};
      for (int i = 0; i < keys.length; i++) {
         press(keys[i]);
      }
      assertEquals(37, Renderer.currentScreen);
      // Created with his position's attributes.
      int before = points();
      assertTrue(before > 0);
      press(-5);
      // A short match: the clock is set before the loading reads it.
      GameState.matchTimer = 4;
      while (GameMain.state != 6) {
         frames(1);
      }
      int side = GameState.userSide();
      int[] pro = Pitch.players[side][Renderer.config[22]];
      boolean shot = false;
      for (int i = 0; i < 2000 && GameMain.state != 4; i++) {
         if (!shot && GameMain.state == 6 && GameState.stateId == 1 && !Scenes.waiting) {
            // The pro takes the ball in front of the goal he attacks, its keeper away, and shoots.
            shot = true;
            MenusTest.shoot(pro);
         }
         // Fire for a kick-off and at full time; back to play from half time.
         int key = GameMain.state == 7 ? (GameState.isFinished() ? -5 : -11) : Scenes.waiting ? -5 : 0;
         if (key != 0) {
            press(key);
         }
         frames(1);
      }
      int goals = pro[69];
      assertTrue(goals > 0);
      // His comment, then his points handed out one by one, then on to the career hub.
      assertEquals(44, Renderer.currentScreen);
      press(-5);
      assertEquals(35, Renderer.currentScreen);
      frames(200);
      press(-5);
      assertEquals(34, Renderer.currentScreen);
      assertTrue(points() > before);
      assertEquals(1, Renderer.params[16]);
      assertEquals(goals, Renderer.params[17]);
   }
}
