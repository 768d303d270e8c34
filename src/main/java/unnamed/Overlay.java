package unnamed;

/**
 * A full-screen picture over the menus (GameMain state 8): it shows "/<name>.png" until a key is
 * pressed or five seconds pass.
 */
public final class Overlay {
   public static boolean shown;
   private ImageWrapper image;
   private int ticks;

   public void open(String name) {
      this.image = ResourceLoader.loadImage("/" + name + ".png");
      this.ticks = GameMain.frameRate * 5;
      shown = true;
   }

   public boolean isActive() {
      return this.ticks > 0;
   }

   public void update() {
      this.ticks--;
   }

   public void paint(GraphicsWrapper g) {
      g.setColor(0);
      g.fillRect(0, 0, 240, 320);
      if (this.image != null) {
         g.drawImage(this.image, 120, 160, Sprite.identity(3));
      }
   }

   public void handleKey(int keys) {
      this.ticks = 0;
   }
}
