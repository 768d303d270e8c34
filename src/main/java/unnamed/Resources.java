package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * Measures and draws text with the bitmap font once it is loaded (fontReady), otherwise with
 * ImageLoader's system font in the colour last given to Sprite.fontInstance. Anchors are the
 * MIDP ones: 1 HCENTER, 8 RIGHT, 2 VCENTER, 32 BOTTOM.
 */
public final class Resources {
   public static boolean fontReady;
   public static BitmapFont bitmapFont;
   private static GraphicsWrapper graphics;

   public static void setGraphics(GraphicsWrapper g) {
      graphics = g;
   }

   public static int textWidth(TextBuffer t, int start, int len) {
      if (fontReady) {
         return bitmapFont.stringWidth(t.toString().substring(start, start + len));
      }

      return ((Font)ImageLoader.loadFallbackFont()).substringWidth(t.toString(), start, len);
   }

   public static void drawSubstring(TextBuffer t, int start, int len, int x, int y, int anchor) {
      if (fontReady) {
         bitmapFont.drawString(graphics, t.toString().substring(start, start + len), x, y, anchor);
         return;
      }

      Font font = (Font)ImageLoader.loadFallbackFont();
      if ((anchor & Graphics.HCENTER) != 0) {
         x -= textWidth(t, start, len) >> 1;
      } else if ((anchor & Graphics.RIGHT) != 0) {
         x -= textWidth(t, start, len);
      }

      if ((anchor & Graphics.VCENTER) != 0) {
         y -= font.getHeight() >> 1;
      } else if ((anchor & Graphics.BOTTOM) != 0) {
         y -= font.getHeight();
      }

      Graphics g = graphics.graphics;
      g.setFont(font);
      g.setColor(Sprite.fontInstance.getColor());
      g.drawSubstring(t.toString(), start, len, x, y, Graphics.TOP | Graphics.LEFT);
   }

   /**
    * Draws count lines of a wrapText array from line firstLine (1-based), without the break
    * chars at their ends; a vertical anchor places the whole block.
    */
   public static void drawLines(TextBuffer t, short[] breaks, int firstLine, int count, int x, int y, int anchor) {
      if (fontReady) {
         bitmapFont.drawLines(graphics, t.toString(), breaks, firstLine, count, x, y, anchor);
         return;
      }

      int height = getLineHeight();
      if ((anchor & Graphics.VCENTER) != 0) {
         y -= count * height >> 1;
      } else if ((anchor & Graphics.BOTTOM) != 0) {
         y -= count * height;
      }

      char breakChar = (char)breaks[breaks[0] + 2];
      for (int i = 0; i < count; i++) {
         int start = breaks[firstLine + i];
         int end = breaks[firstLine + i + 1];
         while (start < end && t.charAt(start) == breakChar) {
            start++;
         }

         while (end > start && t.charAt(end - 1) == breakChar) {
            end--;
         }

         drawSubstring(t, start, end - start, x, y + i * height, anchor & ~(Graphics.VCENTER | Graphics.BOTTOM));
      }
   }

   public static int getLineHeight() {
      return fontReady ? bitmapFont.getHeight() : ((Font)ImageLoader.loadFallbackFont()).getHeight();
   }
}
