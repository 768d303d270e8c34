package unnamed;

/**
 * The objects a type 2 gauge is linked to through its regions[12], and the one it aims at.
 */
public final class Stage {
   public static Stage[] objects;
   public static Object activeTarget;
   public int flags;
}
