/*
 * Thin adapter that forwards drawing calls to a MIDP Graphics set through setGraphics, which must
 * happen before any other call. Images are taken from ImageWrapper.image.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public class GraphicsWrapper {
   Graphics graphics;

   public void setGraphics(Object obj) {
      this.graphics = (Graphics)obj;
   }

   public void drawLine(int x1, int y1, int x2, int y2) {
      this.graphics.drawLine(x1, y1, x2, y2);
   }

   public void drawRect(int x, int y, int width, int height) {
      this.graphics.drawRect(x, y, width, height);
   }

   public void drawRegion(ImageWrapper src, int xSrc, int ySrc, int width, int height, int transform, int xDest, int yDest, int anchor) {
      this.graphics.drawRegion(src.image, xSrc, ySrc, width, height, transform, xDest, yDest, anchor);
   }

   // The area is cut to the clip, as a phone does: the host draws past the clip and throws past
   // the edge of the target.
   public void drawRGB(Object rgbData, int offset, int scanlength, int x, int y, int width, int height, boolean processAlpha) {
      // rgbData must be an int array, because it is cast at the drawRGB call below.
      int left = Math.max(x, this.graphics.getClipX());
      int top = Math.max(y, this.graphics.getClipY());
      int right = Math.min(x + width, this.graphics.getClipX() + this.graphics.getClipWidth());
      int bottom = Math.min(y + height, this.graphics.getClipY() + this.graphics.getClipHeight());
      if (left < right && top < bottom) {
         // The source offset skips the rows and columns that were cut off: with x -10, y 5 and a
         // clip at 0, 10, drawing starts at left 0, top 10 and offset + 5 * scanlength + 10. A
         // rectangle lying entirely outside the clip draws nothing.
         this.graphics.drawRGB((int[])rgbData, offset + (top - y) * scanlength + left - x, scanlength, left, top, right - left, bottom - top, processAlpha);
      }
   }

   public void fillRect(int x, int y, int width, int height) {
      this.graphics.fillRect(x, y, width, height);
   }

   public void fillTriangle(int x1, int y1, int x2, int y2, int x3, int y3) {
      this.graphics.fillTriangle(x1, y1, x2, y2, x3, y3);
   }

   public int getClipY() {
      return this.graphics.getClipY();
   }

   public int getColor() {
      return this.graphics.getColor();
   }

   public void setClip(int x, int y, int width, int height) {
      this.graphics.setClip(x, y, width, height);
      this.graphics.clipRect(x, y, width, height);
   }

   public void setColor(int rgb) {
      this.graphics.setColor(rgb);
   }

   public void drawImage(ImageWrapper img, int x, int y, int anchor) {
      this.graphics.drawImage(img.image, x, y, anchor);
   }

   /**
    * Package-private, so instances are created only within this package.
    */
   GraphicsWrapper() {
   }
}
