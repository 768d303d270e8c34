package unnamed;

/**
 * Horizontal scroll of the screen; GameMain resets it on transitions.
 */
public final class Layout {
   public static int scrollX;
}
