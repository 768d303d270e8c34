package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static unnamed.MenusTest.boot;
import static unnamed.MenusTest.frames;
import static unnamed.MenusTest.press;
import static unnamed.MenusTest.view;

import org.junit.Test;
import org.junit.runner.RunWith;

/**
 * A training lesson as a user takes it from the main menu: Play, Training, then Shooting from the
 * lesson list, each step's instruction started with fire and its shot played with the gauge.
 */
@RunWith(MidletRunner.class)
public class TrainingTest {
   private void hold(int key, int n) {
      view.keyPressed(key);
      frames(n);
      view.keyReleased(key);
      frames(1);
   }

   /** Fire starts the step if its instruction waits; a shot with fire held; its outcome. */
   private void shoot(int frames) {
      if (NetLink.state == 2) {
         press(-5);
      }

      hold(-5, frames);
      for (int i = 0; i < 200 && NetLink.active && Renderer.phase != 2; i++) {
         frames(1);
      }
   }

   /**
    * After "Well done!" the question comes, and left sets the next step up: it is played at once,
    * its instruction in the box.
    */
   private void nextStep() {
      assertEquals(2, Renderer.phase);
      for (int i = 0; i < 200 && NetLink.active; i++) {
         frames(1);
      }

      assertEquals(914, NetLink.outcome);
      press(-3);
      assertTrue(NetLink.active);
      assertEquals(5, NetLink.state);
   }

   @Test
   public void shootingRunsThroughItsStepsAndAFailedStepIsRetried() {
      boot();
      // Play, then Training (up from the first row), which loads the pitch and lists the lessons.
      press(-5);
      press(-1);
      press(-5);
      frames(40);
      assertEquals(7, GameMain.state);
      assertEquals(14, Renderer.currentScreen);
      press(-2);
      press(-2);
      press(-2);
      press(-5);
      assertEquals(6, GameMain.state);
      assertEquals(2, Renderer.lesson);
      int[] striker = Pitch.players[0][9];
      assertTrue(striker[49] > 0);
      assertSame(striker, Pitch.ballHolder);

      // Step 1 asks for a plain shot: a power shot scores, but the step fails and left retries it
      // from the start.
      shoot(13);
      assertFalse(NetLink.active);
      assertEquals(915, NetLink.outcome);
      assertEquals(1, Pitch.teamStats[0][6]);
      press(-3);
      frames(2);
      assertEquals(2, NetLink.state);
      assertEquals(0, Renderer.step);
      assertSame(striker, Pitch.ballHolder);
      shoot(6);
      nextStep();
      assertEquals(1, Renderer.step);
      assertSame(striker, Pitch.ballHolder);
      shoot(13);
      nextStep();
      assertEquals(2, Renderer.step);
      // The placed shot ends the lesson: back to the lesson list.
      shoot(10);
      assertEquals(2, Renderer.phase);
      for (int i = 0; i < 200 && GameMain.state == 6; i++) {
         frames(1);
      }

      assertEquals(-1, Renderer.lesson);
      assertEquals(7, GameMain.state);
      assertEquals(14, Renderer.currentScreen);
   }
}
