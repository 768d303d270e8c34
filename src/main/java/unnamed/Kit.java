package unnamed;

/**
 * Palettes for the menu player figure (/menuplayer_pgNN.spr). A palette is 31 RGB entries: black,
 * then three shades (the shading of the team shirts) of ten colours: the five kit colours
 * colours[0..4], colours[5] and colours[6], the skin colours[8], the boot colour numbered
 * colours[7] (0 to 3) and white.
 */
final class Kit {
   private static int[] bootColors;

   static void init() {
      bootColors = new int[]{0x202020, 0xF0F0F0, 0xC02020, 0x2040C0};
   }

   static byte[] buildPalette(int[] colours) {
      int[] base = {colours[0], colours[1], colours[2], colours[3], colours[4], colours[5], colours[6], colours[8],
            bootColors[colours[7]], 0xFFFFFF};
      byte[] palette = new byte[93];
      int index = 3;
      for (int colour = 0; colour < 10; colour++) {
         for (int shade = 0; shade < 3; shade++) {
            for (int channel = 0; channel < 3; channel++) {
               // Each shade darkens the channel by (50 - 5s) * s, that is by 0, 45 and 80.
               palette[index++] = (byte) MathUtil.max((base[colour] >> ((2 - channel) << 3) & 0xff) - (50 - shade * 5) * shade, 0);
            }
         }
      }
      return palette;
   }

   static void release() {
      bootColors = null;
   }
}
