package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.io.ByteArrayInputStream;

import javax.microedition.lcdui.Image;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(MidletRunner.class)
public class BitmapFontTest {
   private BitmapFont font;

   // font.dat with one glyph 'A', 6 wide and 8 high: vertical 8-pixel runs in columns 0 and 5.
   @Before
   public void load() {
      font = new BitmapFont();
      font.load(new ByteArrayInputStream(new byte[] {1, 0, 1, 0, 0x41, 0, 8, 0, -1, -1, -1, 6, 0, 2, 0,
            (byte)0x88, 5, (byte)0x88}));
   }

   @Test
   public void measures() {
      assertEquals(8, font.getHeight());
      // A glyph, a space (5) and an unknown char (two spaces) per char.
      assertEquals(6 + 5 + 6 + 10, font.stringWidth("A A?"));
   }

   @Test(timeout = 5000)
   public void wrapsEveryCharacterWithinTheWidth() {
      font.setLineBreak('\\');
      // [line count, line starts, end, break char]
      assertArrayEquals(new short[] {2, 0, 2, 3, '\\'}, font.wrapText("AAA", 12, true));
      assertArrayEquals(new short[] {2, 0, 2, 3, '\\'}, font.wrapText("A\\A", 40, true));
      // A glyph wider than the width stands on a line of its own.
      assertArrayEquals(new short[] {2, 0, 1, 2, '\\'}, font.wrapText("AA", 5, true));
   }

   // Right-anchored text ends at x, unknown characters included.
   @Test
   public void drawsWhereItMeasures() {
      ImageWrapper image = new ImageWrapper(Image.createImage(48, 8));
      font.setColor(0xFF0000);
      font.drawString(image.getGraphics(), "A?A", 40, 0, BitmapFont.ANCHOR_RIGHT);
      int[] row = new int[48];
      image.getRGB(row, 0, 48, 0, 0, 48, 1);
      int right = -1;
      for (int x = 0; x < 48; x++) {
         if ((row[x] & 0xFFFFFF) == 0xFF0000) {
            right = x;
         }
      }
      assertEquals(39, right);
   }
}
