/*
 * Checks the fixed-point math helpers against values worked out here: sine and cosine read from a
 * 256-step table, a seeded random generator, integer square roots and a distance whose squares
 * pass the int range.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(MidletRunner.class)
public class MathUtilTest {
   // GameMain.init builds 256 steps per turn, 1.0 = 65536; cos runs a quarter turn ahead.
   @Test
   public void sinAndCosReadTheTurnTable() {
      int[] table = new int[256];
      for (int i = 0; i < 256; i++) {
         table[i] = (int)Math.round(65536 * Math.sin(i * Math.PI / 128));
      }
      MathUtil.sinTable = table;
      assertEquals(65536, MathUtil.sin(64));
      assertEquals(65536, MathUtil.cos(0));
      assertEquals(-65536, MathUtil.cos(128));
      assertEquals(-65536, MathUtil.sin(-64));
      // 71 + 256 reads the same entry as 71, so angles wrap every full turn.
      assertEquals(MathUtil.sin(71), MathUtil.sin(71 + 256));
   }

   @Test
   public void randomIsNeverNegativeAndRepeatsFromTheSeed() {
      MathUtil.seed = -739132197L;
      int first = MathUtil.nextRandom();
      boolean rawNegative = false;
      for (int i = 0; i < 1000; i++) {
         assertTrue(MathUtil.random() >= 0);
         // Raw values may go negative while random() stays at zero or above.
         rawNegative |= MathUtil.nextRandom() < 0;
      }
      assertTrue(rawNegative);
      MathUtil.seed = -739132197L;
      assertEquals(first, MathUtil.nextRandom());
   }

   @Test
   public void roots() {
      // Roots round down: 99 gives 9, not 10.
      assertEquals(9, MathUtil.sqrt(99));
      assertEquals(10, MathUtil.sqrt(100));
      // 46340 squared is 2147395600, within range; 46341 squared is past it.
      assertEquals(46340, MathUtil.sqrt(Integer.MAX_VALUE));
      // 30000^2 + 40000^2 is past the int range.
      assertEquals(50000, MathUtil.distance(new int[] {30000, 40000}, new int[] {0, 0}));
   }
}
