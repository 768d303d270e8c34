/*
 * Checks the sine table that GameMain.init builds: 64 angle steps make a quarter turn and 128 a
 * half, and values are fixed point with 65536 standing for one.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(MidletRunner.class)
public class SinTableTest {
   // GameMain.init expands /sintab.bin's quarter wave into the table MathUtil.sin and cos read.
   @Test
   public void initBuildsTheSineTable() {
      AppBase.instance = new AppBase();
      new GameMain(null).init();
      assertEquals(0, MathUtil.sin(0));
      assertEquals(65536, MathUtil.sin(64));
      assertEquals(-65536, MathUtil.cos(128));
      // 138 is 10 plus half a turn, so the sign flips.
      assertEquals(-MathUtil.sin(10), MathUtil.sin(138));
      for (int a = 1; a <= 64; a++) {
         assertTrue(MathUtil.sin(a) > MathUtil.sin(a - 1));
      }
   }
}
