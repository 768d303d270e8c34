package unnamed;

/** A per-side table of 13 ints, allocated at start and dropped at exit by GameMain. */
final class Helper {
   static int[][] table;
}
