/*
 * Moving gauge level between 0 and 100 that a caller starts, steps with update, and reads through
 * getZone and getPhase. thresholds holds thresholdCount triples of inclusive start, end and zone
 * number. Types 1 and 2 rise once and stop at the top, with type 1 speeding up at 40. Other types
 * start at a random point and bounce between 0 and 100. stop ends the gauge and clears the target
 * object's flags and Stage.activeTarget.
 */
package unnamed;

public final class GaugeState {
   public int state = 0;
   public int type = -1;
   public int[] thresholds = new int[18];
   public int thresholdCount;
   long startTime;
   long lastTime;
   long elapsed;
   long seed;
   private int cycles = 1;
   public int level;
   private boolean rising;
   public int speed;
   public int[] regions;

   public final void start(int[] regions, int thresholdCount, int seed, int type, int speed) {
      this.regions = regions;
      this.thresholdCount = thresholdCount;
      this.seed = seed;
      this.type = type;
      this.speed = speed;
      this.state = 1;
      this.startTime = GameView.elapsedTime();
      this.elapsed = 0L;
      this.lastTime = 0L;
      this.cycles = 1;
      if (this.type == 2) {
         this.level = 0;
         this.rising = true;
         // Type 2 stays in state 1 when there are no regions or the player is within 3840 of them;
         // farther away it goes to state 4, which isActive still counts as active.
         if (this.regions == null || MathUtil.distance(Scene.player, this.regions) <= 3840) {
            return;
         }

         this.state = 4;
      } else if (this.type == 1) {
         this.level = 0;
         this.rising = true;
      } else {
         int roll = MathUtil.random() % 100;
         // A roll of 63 starts at 75 + 13 = 88 and falls; a roll of 12 starts at 12 and rises.
         if (roll < 50) {
            this.level = roll % 25;
            this.rising = true;
         } else {
            this.level = 75 + roll % 25;
            this.rising = false;
         }

      }
   }

   void update() {
      if (this.rising) {
         for(int i = 0; i < this.cycles; ++i) {
            this.level += GameMain.frameRate == 24 ? 5 : 8;
         }

         // Steps of 5 and of 8 both reach exactly 40, so the speed-up comes at either rate.
         if (this.type == 1 && this.level == 40) {
            ++this.cycles;
         }

         // At 8 per step, 96 becomes 104 and is clamped to 100; types 1 and 2 then stop instead of
         // falling back.
         if (this.level > 100) {
            this.level = 100;
            this.rising = !this.rising;
            if (this.type == 1 || this.type == 2) {
               this.stop();
            }
         }
      } else {
         this.level -= GameMain.frameRate == 24 ? 5 : 8;
         if (this.level < 0) {
            this.level = 0;
            this.rising = !this.rising;
         }
      }

   }

   public final void reset() {
      if (this.state == 1) {
         this.state = 0;
      }

   }

   public final void stop() {
      this.state = 2;
      if (this.regions != null) {
         Stage.objects[this.regions[12]].flags &= ~0x190;
      }

      this.regions = null;
      Stage.activeTarget = null;
   }

   public final int getPhase() {
      if (this.state == 0) {
         if (this.type == 0) {
            if (this.getZone() == 1) {
               return 2;
            } else {
               return this.getZone() == 2 ? 3 : 1;
            }
         } else {
            int normalStart = this.thresholds[3];
            int normalEnd = this.thresholds[4];
            if (this.getZone() == 2) {
               return 2;
            } else if ((this.level >= normalStart || normalStart - this.level >= 10) && (this.level <= normalEnd || this.level - normalEnd >= 10)) {
               return 1;
            } else {
               return 3;
            }
         }
      } else {
         // Once started, states 1, 3 and 4 report 0, and any other state, such as the stopped
         // state 2, reports 1.
         return this.state != 1 && this.state != 3 && this.state != 4 ? 1 : 0;
      }
   }

   public final boolean isActive() {
      return this.state == 1 || this.state == 4;
   }

   public final int getZone() {
      for(int i = 0; i < this.thresholdCount; ++i) {
         // The first matching triple wins; 0 means no zone matched.
         if (this.level >= this.thresholds[i * 3] && this.level <= this.thresholds[i * 3 + 1]) {
            return this.thresholds[i * 3 + 2];
         }
      }

      return 0;
   }
}
