package unnamed;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(MidletRunner.class)
public class SpriteTest {
   // /tsprite.spr: frame 0 is one 8x8 part of /tsprite.png (red) with pivot (2,1); frame 1 is
   // frame 0 flipped.
   @Test
   public void partSpriteIsMeasured() {
      Sprite sprite = Sprite.load("/tsprite.spr");
      assertEquals(8, sprite.getFrameWidth(0));
      assertEquals(8, sprite.getFrameHeight(1));
      assertEquals(-1, sprite.getFrameWidth(2));
      assertEquals(-1, sprite.getFrameHeight(2));
      assertEquals(8, Sprite.load("/tsprite.png").getFrameWidth(0));
   }

   // The pivot moves both frames up by one row; a flip only mirrors them across.
   @Test
   public void flippedFrameKeepsThePivotRow() {
      Sprite sprite = Sprite.load("/tsprite.spr");
      assertEquals(19, topRow(sprite, 0, 0xFF0000));
      assertEquals(19, topRow(sprite, 1, 0xFF0000));
   }

   // The palette buffer replaces the PNG's PLTE: one variant, colour 0 becomes green.
   @Test
   public void paletteVariantRecolours() {
      Sprite sprite = Sprite.loadWithBuffer("/tsprite.spr", new byte[] {0, (byte)255, 0}, 0, 1, 1, false);
      assertEquals(19, topRow(sprite, 0, 0x00FF00));
   }

   private static int topRow(Sprite sprite, int frame, int rgb) {
      ImageWrapper image = ImageLoader.createImage(40, 40);
      sprite.draw(image.getGraphics(), 20, 20, frame, 0, 20, 0);
      int[] pixels = new int[1600];
      image.getRGB(pixels, 0, 40, 0, 0, 40, 40);
      for (int i = 0; i < 1600; i++) {
         if ((pixels[i] & 0xFFFFFF) == rgb) {
            return i / 40;
         }
      }
      return -1;
   }
}
