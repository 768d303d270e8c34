package unnamed;

import javax.microedition.lcdui.Graphics;

public class GraphicsWrapper {
   Graphics graphics;

   public void setGraphics(Object obj) {
      // The cast fails unless obj is an lcdui Graphics; every other method needs this set first.
      this.graphics = (Graphics)obj;
   }

   public void drawLine(int x1, int y1, int x2, int y2) {
      this.graphics.drawLine(x1, y1, x2, y2);
   }

   public void drawRect(int x, int y, int width, int height) {
      this.graphics.drawRect(x, y, width, height);
   }

   public void drawRegion(ImageWrapper src, int xSrc, int ySrc, int width, int height, int transform, int xDest, int yDest, int anchor) {
      // Only the wrapped image is drawn; src must hold a non-null image.
      this.graphics.drawRegion(src.image, xSrc, ySrc, width, height, transform, xDest, yDest, anchor);
   }

   // The offset argument is ignored; drawing always starts at index 0.
   public void drawRGB(Object rgbData, int offset, int scanlength, int x, int y, int width, int height, boolean processAlpha) {
      this.graphics.drawRGB((int[])rgbData, 0, scanlength, x, y, width, height, processAlpha);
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
      // clipRect intersects with the clip just set, so the result equals setClip alone.
      this.graphics.clipRect(x, y, width, height);
   }

   public void setColor(int rgb) {
      this.graphics.setColor(rgb);
   }

   public void drawImage(ImageWrapper img, int x, int y, int anchor) {
      this.graphics.drawImage(img.image, x, y, anchor);
   }

   GraphicsWrapper() {
   }
}
