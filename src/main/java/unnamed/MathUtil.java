package unnamed;

/**
 * Integer maths over the tables GameMain.init builds: angles have 256 steps per turn and sines are
 * scaled by 65536. The random generator is a 48-bit linear congruential one over seed.
 */
public final class MathUtil {
   public static int[] sinTable;
   public static byte[] atanTable;
   // Allocated and dropped by GameMain; the generator keeps its whole state in seed.
   public static int[][] state;
   public static int[] buffer;
   public static long seed;

   /**
    * The next raw 32-bit value; it may be negative.
    */
   public static int nextRandom() {
      seed = (seed * 0x5DEECE66DL + 0xBL) & 0xFFFFFFFFFFFFL;
      return (int)(seed >>> 16);
   }

   /**
    * A random value from 0 to 0x7FFFFFFF.
    */
   public static int random() {
      return nextRandom() >>> 1;
   }

   public static int min(int a, int b) {
      return a < b ? a : b;
   }

   public static int max(int a, int b) {
      return a > b ? a : b;
   }

   public static int abs(int a) {
      return a < 0 ? -a : a;
   }

   public static int sin(int angle) {
      return sinTable[angle & 255];
   }

   // A quarter turn ahead of sin: cos(0) reads the peak at index 64.
   public static int cos(int angle) {
      return sinTable[(angle + 64) & 255];
   }

   public static int sqrt(int v) {
      return (int)root(v);
   }

   /**
    * Distance between the positions held at indexes 0 (x) and 1 (y) of two rows.
    */
   public static int distance(int[] a, int[] b) {
      long dx = a[0] - b[0];
      long dy = a[1] - b[1];
      return (int)root(dx * dx + dy * dy);
   }

   // Integer square root, rounded down, one result bit at a time.
   private static long root(long v) {
      long result = 0;
      for (long bit = 1L << 30; bit > 0; bit >>= 1) {
         long next = result | bit;
         if (next * next <= v) {
            result = next;
         }
      }

      return result;
   }
}
