package unnamed;

import static org.junit.Assert.assertEquals;

import javax.microedition.lcdui.Image;
import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(MidletRunner.class)
public class GraphicsWrapperTest {
   // Pixels run past the clip and past the image's edge: only the part inside the clip is drawn,
   // taken from the right place in the source.
   @Test
   public void drawRgbKeepsToTheClip() {
      Image image = Image.createImage(10, 10);
      GraphicsWrapper g = ImageLoader.createGraphics();
      g.setGraphics(image.getGraphics());
      g.setColor(0x0000FF);
      g.fillRect(0, 0, 10, 10);
      int[] source = new int[20 * 20];
      for (int i = 0; i < source.length; i++) {
         source[i] = 0xFF000000 | i;
      }

      g.setClip(2, 2, 6, 6);
      g.drawRGB(source, 21, 20, 5, 5, 19, 19, false);
      int[] pixels = new int[100];
      image.getRGB(pixels, 0, 10, 0, 0, 10, 10);
      assertEquals(21, pixels[55] & 0xFFFFFF);
      assertEquals(20 + 21 + 2, pixels[67] & 0xFFFFFF);
      assertEquals(0x0000FF, pixels[88] & 0xFFFFFF);
      assertEquals(0x0000FF, pixels[44] & 0xFFFFFF);
   }
}
