package unnamed;

import javax.microedition.lcdui.Image;

/**
 * Holds the lcdui Image that GraphicsWrapper draws.
 */
public final class ImageWrapper {
   Image image;

   ImageWrapper(Image image) {
      this.image = image;
   }

   /**
    * Graphics for drawing into the image, which must be mutable (ImageLoader.createImage(w, h)).
    */
   public final GraphicsWrapper getGraphics() {
      GraphicsWrapper g = new GraphicsWrapper();
      g.setGraphics(this.image.getGraphics());
      return g;
   }

   public final int getWidth() {
      return this.image.getWidth();
   }

   public final int getHeight() {
      return this.image.getHeight();
   }

   public final void getRGB(int[] argb, int off, int scan, int x, int y, int w, int h) {
      this.image.getRGB(argb, off, scan, x, y, w, h);
   }
}
