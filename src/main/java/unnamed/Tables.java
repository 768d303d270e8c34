package unnamed;

/**
 * Formations and tactics. A formation f has rowSizes[f] = {lines, players per line from the
 * defence forward} and playerOrder[f] = the position code of each of its 11 slots, the keeper
 * first. Position codes are those of the squad rows of /tdata.bin (text 27 + code names them):
 * 0 GK; 1 RB, 2 CB, 3 LB, 4 SW; 5 DM, 6 RM, 7 LM, 8 CM, 9 AM; 10 RW, 11 LW, 12 CF, 13 ST.
 * Pitch units run 0..24622 across and 0..32015 along, side 0 defending y 0.
 */
final class Tables {
   static int[][] rowSizes;
   static int[][] playerOrder;
   // The create-a-player choices: choice p plays position choicePosition[p] in formation
   // choiceFormation[p], whose slot codes are slotCodes[choiceFormation[p]].
   static int[] choiceFormation;
   static int[] choicePosition;
   static int[][] slotCodes;

   // The unit of each position code: 0 keeper, 1 defence, 2 midfield, 3 attack.
   private static final byte[] UNITS = {0, 1, 1, 1, 1, 2, 2, 2, 2, 2, 3, 3, 3, 3, 3, 3};

   static void initialize() {
      rowSizes = new int[][]{{3, 4, 4, 2}, {3, 4, 3, 3}, {3, 3, 5, 2}, {3, 4, 5, 1}, {3, 5, 3, 2},
            {3, 3, 4, 3}, {4, 4, 2, 3, 1}, {5, 4, 1, 2, 1, 2}, {4, 4, 4, 1, 1}, {4, 4, 1, 4, 1},
            {3, 5, 4, 1}, {4, 3, 4, 1, 2}, {4, 4, 3, 2, 1}};
      playerOrder = new int[][]{{0, 1, 2, 2, 3, 6, 8, 8, 7, 12, 13}, {0, 1, 2, 2, 3, 8, 8, 8, 10, 12, 11},
            {0, 2, 2, 2, 6, 8, 5, 8, 7, 12, 13}, {0, 1, 2, 2, 3, 6, 8, 5, 8, 7, 13},
            {0, 1, 2, 4, 2, 3, 8, 8, 8, 12, 13}, {0, 2, 2, 2, 6, 8, 8, 7, 10, 12, 11},
            {0, 1, 2, 2, 3, 5, 5, 6, 9, 7, 13}, {0, 1, 2, 2, 3, 5, 8, 8, 9, 12, 13},
            {0, 1, 2, 2, 3, 6, 8, 8, 7, 9, 13}, {0, 1, 2, 2, 3, 5, 6, 8, 8, 7, 13},
            {0, 1, 2, 4, 2, 3, 6, 8, 8, 7, 13}, {0, 2, 2, 2, 6, 8, 8, 7, 9, 12, 13},
            {0, 1, 2, 2, 3, 8, 5, 8, 9, 9, 13}};
      slotCodes = playerOrder;
   }

   /**
    * Builds the create-a-player choices: choice p is position code p + 1, played in the first
    * formation that has that position.
    */
   static void buildChoices() {
      choiceFormation = new int[13];
      choicePosition = new int[13];
      for (int p = 0; p < 13; p++) {
         choicePosition[p] = p + 1;
         for (int f = playerOrder.length - 1; f >= 0; f--) {
            for (int slot = 1; slot < 11; slot++) {
               if (playerOrder[f][slot] == p + 1) {
                  choiceFormation[p] = f;
               }
            }
         }
      }
   }

   static void destroy() {
      rowSizes = null;
      playerOrder = null;
      slotCodes = null;
      choiceFormation = null;
      choicePosition = null;
   }

   static int unitOf(int code) {
      return UNITS[code];
   }

   static int categoryOf(int code) {
      return unitOf(code);
   }

   static boolean isDefender(int formation, int slot) {
      return unitOf(playerOrder[formation][slot]) == 1;
   }

   static boolean isMidfielder(int formation, int slot) {
      return unitOf(playerOrder[formation][slot]) == 2;
   }

   static boolean isForward(int formation, int slot) {
      return unitOf(playerOrder[formation][slot]) == 3;
   }

   /**
    * The 11 slots of a formation in a w x h box as {x, y, unit}. The lines run along x from the
    * keeper when horizontal is 1, along y otherwise; tactic 0 pulls the outfield lines back and 2
    * pushes them up; margin is kept free on every side.
    */
   static int[][] buildGrid(int formation, int tactic, int w, int h, int margin, int horizontal) {
      int[][] grid = new int[11][3];
      int[] rows = rowSizes[formation];
      int length = (horizontal != 0 ? w : h) - 2 * margin;
      int width = (horizontal != 0 ? h : w) - 2 * margin;
      int slot = 0;
      for (int line = 0; line <= rows[0]; line++) {
         int count = line == 0 ? 1 : rows[line];
         int depth = line == 0 ? length / (2 * rows[0] + 2) : length * line / (rows[0] + 1) + (tactic - 1) * length / 12;
         for (int i = 0; i < count; i++) {
            int across = width * (i + 1) / (count + 1);
            grid[slot][0] = margin + (horizontal != 0 ? depth : across);
            grid[slot][1] = margin + (horizontal != 0 ? across : depth);
            grid[slot][2] = unitOf(playerOrder[formation][slot]);
            slot++;
         }
      }
      return grid;
   }

   /**
    * Applies a side's formation: the home positions (columns 25 and 26) of its 11 slots, in its
    * own half.
    */
   static void applyFormation(int side, int formation) {
      int[][] grid = buildGrid(formation, 1, Pitch.WIDTH, 16007, 0, 0);
      for (int slot = 0; slot < 11; slot++) {
         int[] row = Pitch.players[side][slot];
         row[25] = side == 0 ? grid[slot][0] : Pitch.WIDTH - grid[slot][0];
         row[26] = side == 0 ? grid[slot][1] : 32015 - grid[slot][1];
      }
   }

   /**
    * Drops every marking pair: column 32 (the player marked) and 33 (the marker) of each row.
    */
   static void clearMarks() {
      for (int side = 0; side < 2; side++) {
         for (int i = 0; i < 18; i++) {
            Pitch.players[side][i][32] = -1;
            Pitch.players[side][i][33] = -1;
         }
      }
   }

   static void resetLines() {
      for (int side = 0; side < 2; side++) {
         applyFormation(side, Pitch.teamStats[side][4]);
      }
   }
}
