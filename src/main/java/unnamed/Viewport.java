package unnamed;

/**
 * The game draws into a 240x320 area at the top left of the screen.
 */
public final class Viewport {
   public static void apply(GraphicsWrapper g) {
      g.setClip(0, 0, 240, 320);
   }
}
