package unnamed;

/**
 * Moves the ball after a kick: Pitch.ball[3..5] hold its speed per step and ball[6] stays 1 until
 * it comes to rest.
 */
public final class BallControl {
   public static boolean isActive() {
      return Pitch.ball[6] != 0;
   }

   /**
    * Sets the motion state; mode 0 stops the ball where it is.
    */
   public static void setMotion(int[] ball, int mode) {
      if (mode == 0) {
         ball[3] = ball[4] = ball[5] = 0;
      }

      ball[6] = mode;
   }

   static void kick(int[] ball, int x, int y, int speed, int lift) {
      int dx = x - ball[0];
      int dy = y - ball[1];
      int d = GameState.distance(dx, dy) + 1;
      ball[3] = dx * speed / d;
      ball[4] = dy * speed / d;
      ball[5] = lift;
      ball[6] = 1;
   }

   /**
    * One step: flight under gravity, bounces, and rolling to a stop.
    */
   static void move(int[] ball) {
      if (ball[6] == 0) {
         return;
      }

      ball[0] += ball[3];
      ball[1] += ball[4];
      ball[2] += ball[5];
      if (ball[2] > 0) {
         ball[5] -= 6;
         ball[3] = ball[3] * 127 / 128;
         ball[4] = ball[4] * 127 / 128;
      } else {
         ball[2] = 0;
         // A fast landing bounces back up at a third of its speed.
         ball[5] = ball[5] < -30 ? -ball[5] / 3 : 0;
         ball[3] = ball[3] * 39 / 40;
         ball[4] = ball[4] * 39 / 40;
         if (ball[5] == 0 && MathUtil.abs(ball[3]) + MathUtil.abs(ball[4]) < 6) {
            setMotion(ball, 0);
         }
      }
   }
}
