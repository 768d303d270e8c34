package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;

/**
 * No /font.dat is shipped, so text goes through the system font.
 */
@RunWith(MidletRunner.class)
public class ResourcesTest {
   @Before
   public void fallback() {
      Sprite.loadFont();
      assertFalse(Resources.fontReady);
   }

   // Lines break after the break char, else after the last space that keeps them in the width.
   @Test
   public void wrapsAtSpacesAndBreaks() {
      TextBuffer text = new TextBuffer("AAA AAA\\A");
      short[] lines = new short[8];
      ImageLoader.wrapText(text, 0, text.length(), lines, Resources.textWidth(text, 0, 4), (short)'\\');
      assertArrayEquals(new short[] {3, 0, 4, 8, 9, '\\', 0, 0}, lines);
   }

   // Centred on (60, 30) in the font's colour, whatever the anchor allows on the device.
   @Test
   public void drawsCentredInTheFontColour() {
      ImageWrapper image = ImageLoader.createImage(120, 60);
      Resources.setGraphics(image.getGraphics());
      Sprite.fontInstance.setColor(0xFF0000);
      TextBuffer text = new TextBuffer("AAA");
      Resources.drawSubstring(text, 0, 3, 60, 30, 3);
      int halfWidth = Resources.textWidth(text, 0, 3) / 2 + 1;
      int halfHeight = Resources.getLineHeight() / 2 + 1;
      int[] pixels = new int[7200];
      image.getRGB(pixels, 0, 120, 0, 0, 120, 60);
      boolean drawn = false;
      for (int i = 0; i < 7200; i++) {
         if ((pixels[i] & 0xFFFFFF) == 0xFF0000) {
            drawn = true;
            assertTrue(Math.abs(i % 120 - 60) <= halfWidth && Math.abs(i / 120 - 30) <= halfHeight);
         }
      }
      assertTrue(drawn);
   }
}
