package unnamed;

/**
 * Values the page elements show: the info ticker (infoText, laid out in textBoxState), which of
 * the scorer texts to show (textSet 0: the lists, otherwise the last scorer), the user's badge
 * and the length of the progress bar. The match engine writes the ticker and textSet.
 */
final class HudInfo {
   static int[] textBoxState = new int[9];
   static TextBuffer infoText = new TextBuffer();
   static int textSet;

   /** The badge of the user's side: side 0 while userAtHome. */
   static int currentIconIndex() {
      return Renderer.userAtHome ? 0 : 1;
   }

   /**
    * The rounds of the current competition stage: 4 in the knock-out, else those of the groups,
    * and at least 1, since the bar divides by it.
    */
   static int maxProgress() {
      return Renderer.gameState[7] == 3 ? 4 : MathUtil.max(Renderer.groupTables[0][10] - 1, 1);
   }
}
