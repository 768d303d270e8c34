package unnamed;

/**
 * The player row a type 2 gauge measures its range from: the one the user controls.
 */
public final class Scene {
   public static int[] player;
}
