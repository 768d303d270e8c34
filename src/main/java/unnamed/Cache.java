package unnamed;

/**
 * The competitions the menus start. Everything lives in the front end's season arrays, so its
 * season records keep it: gameState (33 ints), the group rows of groupTables while the stage is
 * a table, and cupState with cupEntries during the knock-out.
 *
 * gameMode 0 is a qualifying campaign: 8 groups (type 0 in gameState[7]); a group winner
 * qualifies, a runner-up goes on to a play-off pool of five runners-up (type 1, row 8) that only
 * its winner leaves qualified. gameModes 1 to 3 are the finals: 8 groups of 4 (type 2) of the 32
 * teams in drawOrder, then a knock-out of 16 (type 3).
 *
 * A group row holds the team ids in columns 0-9 and their count in 10; from 11, seven figures a
 * team (played, won, drawn, lost, goals for, goals against, points); from 81, five fixture
 * results a round, each PLAYED | home goals | away goals << 8. Round r pairs the columns by the
 * circle method; with an odd count the missing column sits out, so column 0 rests in round 0.
 * A knock-out entry (cupEntries[i]) holds 1 in [0] while it is in, its team id in [1] and in
 * [4 + r] the goals it scored in round r. cupState[25] is the round and cupState[29] the number
 * of entries left; consecutive entries still in meet.
 */
final class Cache {
   static int roundsPlayed;
   static int cursorIndex;
   static int pageIndex;
   // The 32 finalists in draw order, four a group; the menus list them as the compact team list.
   static int[] finalists = {0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15, 16, 17, 18, 19, 20, 21,
         22, 23, 24, 25, 26, 27, 28, 29, 30, 31};
   static int[] subsetIndices = finalists;
   static int[] drawOrder = new int[32];
   // The user's play-off fixtures and the fixtures of a group round: team ids and columns.
   static int[][] poolFixtureIds = new int[5][2];
   static int[][] roundFixtureColumns = new int[5][2];

   private static final int STATS = 11;
   private static final int RESULTS = 81;
   private static final int PLAYED = 0x10000;
   private static final int POOL = 8;

   /** The columns of fixture k of round r in a row of n teams, home first. */
   private static int[] pair(int n, int r, int k) {
      int m = (n + 1) & ~1;
      int a = k == 0 ? m - 1 : (r + k) % (m - 1);
      int b = k == 0 ? r : (r - k + m - 1) % (m - 1);
      return (r & 1) == 0 ? new int[]{b, a} : new int[]{a, b};
   }

   private static int rounds(int[] group) {
      return ((group[10] + 1) & ~1) - 1;
   }

   /** The fixture of the user's team in round r, or -1 when it has none. */
   private static int userFixture(int[] group, int r) {
      int n = group[10];
      for (int k = 0; r < rounds(group) && k < (n + 1) >> 1; k++) {
         int[] p = pair(n, r, k);
         if (p[0] < n && p[1] < n && (group[p[0]] == Renderer.gameState[29] || group[p[1]] == Renderer.gameState[29])) {
            return k;
         }
      }
      return -1;
   }

   /** Goals for team against other: up to three, one more the likelier the stronger team is. */
   private static int goals(int team, int other) {
      int g = MathUtil.random() % 3;
      if (MathUtil.random() % 200 < 100 + Renderer.computeMorale(team) - Renderer.computeMorale(other)) {
         g++;
      }
      return g;
   }

   /** Plays the fixtures of round r in group that are still open, the user's excepted. */
   private static void playOthers(int[] group, int r) {
      int n = group[10];
      for (int k = 0; r < rounds(group) && k < (n + 1) >> 1; k++) {
         int[] p = pair(n, r, k);
         if (p[0] < n && p[1] < n && group[RESULTS + r * 5 + k] == 0 && k != userFixture(group, r)) {
            group[RESULTS + r * 5 + k] = PLAYED | goals(group[p[0]], group[p[1]]) | goals(group[p[1]], group[p[0]]) << 8;
         }
      }
   }

   /**
    * Stores the user's result of round r (home goals in the low 16 bits) and keeps the user's
    * records in playerFlags: most goals scored [61] and conceded [63], biggest win [65..67] and
    * heaviest defeat [69..71], each with the opponent's column after it.
    */
   private static void storeResult(int[] group, int r, int packed) {
      int k = userFixture(group, r);
      if (k < 0) {
         return;
      }
      int[] p = pair(group[10], r, k);
      int home = packed & 0xffff;
      int away = packed >>> 16;
      group[RESULTS + r * 5 + k] = PLAYED | home | away << 8;
      boolean atHome = group[p[0]] == Renderer.gameState[29];
      int gf = atHome ? home : away;
      int ga = atHome ? away : home;
      int opponent = atHome ? p[1] : p[0];
      int[] records = Renderer.playerFlags;
      if (gf > records[61]) {
         records[61] = gf;
         records[62] = opponent;
      }
      if (ga > records[63]) {
         records[63] = ga;
         records[64] = opponent;
      }
      if (gf > ga && gf - ga > records[65]) {
         records[65] = gf - ga;
         records[66] = gf;
         records[67] = ga;
         records[68] = opponent;
      }
      if (ga > gf && ga - gf > records[69]) {
         records[69] = ga - gf;
         records[70] = gf;
         records[71] = ga;
         records[72] = opponent;
      }
      Renderer.writeInts(records, 256, Renderer.playerFlagsRecord, false);
   }

   /** Puts the columns of group in standings order into standingsOrder. */
   private static void order(int[] group) {
      byte[] order = Renderer.standingsOrder;
      for (int i = 0; i < group[10]; i++) {
         order[i] = (byte) i;
         for (int j = i; j > 0 && rank(group, order[j]) > rank(group, order[j - 1]); j--) {
            byte col = order[j];
            order[j] = order[j - 1];
            order[j - 1] = col;
         }
      }
   }

   /** Points, then goal difference, then goals scored. */
   private static int rank(int[] group, int col) {
      int s = STATS + col * 7;
      return (group[s + 6] << 9 | group[s + 4] - group[s + 5] + 256) << 8 | group[s + 4];
   }

   /** The user's place (1 = first) in group, after its standings are brought up to date. */
   private static int place(int[] group) {
      recomputeTable(group);
      closeTable(group);
      return placeOf(findEntry(group, Renderer.gameState[29]), group);
   }

   /** Copies the name of team into a label. */
   private static TextBuffer name(int team) {
      return Renderer.loadTeamName(team).copy();
   }

   /** One line of a fixture list: names, goals and the shown flag. */
   private static void listFixture(int line, int home, int away, int result) {
      Renderer.labels[0][line] = name(home);
      Renderer.labels[1][line] = name(away);
      Renderer.params[(line << 2) + 12] = result & 0xff;
      Renderer.params[(line << 2) + 13] = result >> 8 & 0xff;
      Renderer.params[line + 74] = 1;
   }

   static void openTable(int[] group) {
      recomputeTable(group);
      int k = userFixture(group, Renderer.gameState[1]);
      if (k >= 0) {
         int[] p = pair(group[10], Renderer.gameState[1], k);
         Renderer.config[200] = Renderer.config[233] = group[p[0]];
         Renderer.config[201] = Renderer.config[234] = group[p[1]];
      }
   }

   static void closeTable(int[] group) {
      order(group);
   }

   static int findEntry(int[] group, int teamId) {
      for (int i = 0; i < group[10]; i++) {
         if (group[i] == teamId) {
            return i;
         }
      }
      return -1;
   }

   /** A team's points. */
   static int pointsOf(int[] group, int teamId) {
      return group[STATS + findEntry(group, teamId) * 7 + 6];
   }

   /** The place of the team in column entry, as closeTable last ordered the table. */
   static int placeOf(int entry, int[] group) {
      int i = 0;
      while (Renderer.standingsOrder[i] != entry) {
         i++;
      }
      return i + 1;
   }

   /** The team in column col. */
   static int teamAt(int[] group, int col) {
      return group[col];
   }

   /** Counts the played results of group into its standings. */
   static void recomputeTable(int[] group) {
      int n = group[10];
      for (int i = STATS; i < RESULTS; i++) {
         group[i] = 0;
      }
      for (int r = 0; r < rounds(group); r++) {
         for (int k = 0; k < (n + 1) >> 1; k++) {
            int result = group[RESULTS + r * 5 + k];
            if (result != 0) {
               int[] p = pair(n, r, k);
               for (int side = 0; side < 2; side++) {
                  int s = STATS + p[side] * 7;
                  int gf = result >> (side << 3) & 0xff;
                  int ga = result >> (8 - (side << 3)) & 0xff;
                  group[s]++;
                  group[s + (gf > ga ? 1 : gf == ga ? 2 : 3)]++;
                  group[s + 4] += gf;
                  group[s + 5] += ga;
                  group[s + 6] += gf > ga ? 3 : gf == ga ? 1 : 0;
               }
            }
         }
      }
   }

   /** The figures a table line shows: played, won, drawn, lost, goal difference, points. */
   private static int[] figures(int[] group, int col) {
      int s = STATS + col * 7;
      return new int[]{group[s], group[s + 1], group[s + 2], group[s + 3], group[s + 4] - group[s + 5], group[s + 6]};
   }

   /**
    * Orders group and writes the six lines the table screen shows from line listScroll: names
    * in labels[0][0..5], the figures of line k in params[20 + 7k ..] and its place in
    * params[62 + k], 0 where the group has no team for the line.
    */
   static void sortTable(int[] group) {
      order(group);
      for (int k = 0; k < 6; k++) {
         Renderer.params[k + 62] = 0;
         if (Renderer.listScroll + k < group[10]) {
            int col = Renderer.standingsOrder[Renderer.listScroll + k];
            Renderer.labels[0][k] = name(group[col]);
            Renderer.params[k + 62] = Renderer.listScroll + k + 1;
            System.arraycopy(figures(group, col), 0, Renderer.params, 20 + k * 7, 6);
         }
      }
   }

   /**
    * The title of a table in labels[0][labelBase]: text 334 + compType, followed by the group's
    * letter where a stage has several groups.
    */
   static void writeTitle(int compType, int group, int sub, int labelBase) {
      TextBuffer title = ImageLoader.loadText(334 + compType, new TextBuffer());
      if (compType == 0 || compType == 2) {
         title.append(" ").append(String.valueOf((char) ('A' + group)));
      }
      Renderer.labels[0][labelBase] = title;
   }

   static void clearResults(int[] group, int n) {
      for (int i = STATS; i < RESULTS + n * 5; i++) {
         group[i] = 0;
      }
   }

   /** Draws the qualifying groups: the user's team first in a random one, the rest at random. */
   static void prepareLeague() {
      int[] gs = Renderer.gameState;
      boolean[] drawn = new boolean[104];
      drawn[gs[29]] = true;
      gs[30] = MathUtil.random() % 8;
      gs[32] = 8;
      for (int g = 0; g < 8; g++) {
         int[] group = Renderer.groupTables[g];
         group[10] = 6;
         for (int i = 0; i < group[10]; i++) {
            int team = gs[29];
            while (g != gs[30] || i != 0) {
               team = MathUtil.random() % 104;
               if (!drawn[team]) {
                  break;
               }
            }
            drawn[team] = true;
            group[i] = team;
         }
      }
   }

   /** Clears the results of every group and goes back to round 0. */
   static void resetSeason() {
      Renderer.gameState[1] = 0;
      for (int g = 0; g < Renderer.gameState[32]; g++) {
         clearResults(Renderer.groupTables[g], rounds(Renderer.groupTables[g]));
      }
   }

   /** Records the user's result of the group round and plays the round out in every group. */
   static void recordMatchScore(int packedGoals) {
      int[] gs = Renderer.gameState;
      storeResult(Renderer.groupTables[gs[30]], gs[1], packedGoals);
      for (int g = 0; g < gs[32]; g++) {
         playOthers(Renderer.groupTables[g], gs[1]);
      }
      gs[1]++;
   }

   /** Lists the fixtures of round in group, in roundFixtureColumns and the fixture lines. */
   static void scheduleRound(int[] group, int round, int teams) {
      int line = 0;
      for (int k = 0; k < (teams + 1) >> 1; k++) {
         int[] p = pair(teams, round, k);
         if (p[0] < teams && p[1] < teams) {
            roundFixtureColumns[line] = p;
            listFixture(line++, group[p[0]], group[p[1]], group[RESULTS + round * 5 + k]);
         }
      }
      for (; line < 5; line++) {
         Renderer.params[line + 74] = 0;
      }
   }

   static void playFixture(int[] group) {
      playOthers(group, Renderer.gameState[1]);
   }

   /** The 32 finalists of a cup of the user's choosing: the user's team and 31 at random. */
   static void prepareCup() {
      drawOrder[0] = Renderer.gameState[29];
      for (int i = 1; i < 32; i++) {
         drawOrder[i] = MathUtil.random() % 104;
         for (int j = 0; j < i; j++) {
            if (drawOrder[j] == drawOrder[i]) {
               i--;
               break;
            }
         }
      }
      for (int i = 31; i > 0; i--) {
         int j = MathUtil.random() % (i + 1);
         int team = drawOrder[i];
         drawOrder[i] = drawOrder[j];
         drawOrder[j] = team;
      }
   }

   /** Draws the finals' 8 groups from drawOrder, four teams each in order. */
   static void prepareFixtures() {
      int[] gs = Renderer.gameState;
      for (int g = 0; g < 8; g++) {
         int[] group = Renderer.groupTables[g];
         for (int i = 0; i < 4; i++) {
            group[i] = drawOrder[(g << 2) + i];
            if (group[i] == gs[29]) {
               gs[30] = g;
            }
         }
         group[10] = 4;
         clearResults(group, 3);
      }
      gs[32] = 8;
      gs[7] = 2;
      gs[1] = 0;
      gs[0] = 1;
   }

   /** The play-off: the user's pending fixture in config. */
   static void openPoolFixture() {
      openTable(Renderer.groupTables[Renderer.gameState[30]]);
   }

   static void playRound() {
      playFixture(Renderer.groupTables[Renderer.gameState[30]]);
   }

   static void updateStandings() {
      recomputeTable(Renderer.groupTables[Renderer.gameState[30]]);
   }

   static void sortStandings() {
      order(Renderer.groupTables[Renderer.gameState[30]]);
   }

   static void recordPoolScore(int packedGoals) {
      int[] gs = Renderer.gameState;
      int[] pool = Renderer.groupTables[gs[30]];
      storeResult(pool, gs[1], packedGoals);
      playOthers(pool, gs[1]);
      gs[1]++;
      listPoolResults();
   }

   /** Lists the user's play-off results so far, in poolFixtureIds and the fixture lines. */
   static void listPoolResults() {
      int[] pool = Renderer.groupTables[Renderer.gameState[30]];
      roundsPlayed = 0;
      for (int r = 0; r < Renderer.gameState[1]; r++) {
         int k = userFixture(pool, r);
         if (k >= 0) {
            int[] p = pair(pool[10], r, k);
            poolFixtureIds[roundsPlayed][0] = pool[p[0]];
            poolFixtureIds[roundsPlayed][1] = pool[p[1]];
            listFixture(roundsPlayed++, pool[p[0]], pool[p[1]], pool[RESULTS + r * 5 + k]);
         }
      }
      for (int line = roundsPlayed; line < 5; line++) {
         Renderer.params[line + 74] = 0;
      }
   }

   /**
    * Goes on after a round of a table stage: to the next match, or at the stage's end to the
    * play-off, the knock-out or an end screen: 24 when a qualifying group was won or the play-off
    * is over (gameState[31] the user's place in the pool, gameState[8] 1 when it won it), 23 when
    * the user's team is out of a group stage.
    */
   static void advance() {
      int[] gs = Renderer.gameState;
      int[] group = Renderer.groupTables[gs[30]];
      int next = Renderer.gameMode == 3 ? 34 : 17;
      if (gs[1] < rounds(group)) {
         Renderer.enterScreen(next);
         return;
      }
      int place = place(group);
      if (gs[7] == 0 && place == 2) {
         startPool();
         Renderer.enterScreen(next);
         return;
      }
      if (gs[7] == 2 && place <= 2) {
         startKnockout();
         Renderer.matchType = 3;
         Renderer.enterScreen(Renderer.gameMode == 3 ? 34 : 32);
         return;
      }
      if (gs[7] == 1 || place == 1 && gs[7] == 0) {
         gs[31] = place;
         gs[8] = gs[7] == 1 && place == 1 ? 1 : 0;
         gs[0] = 0;
         Renderer.saveSeason();
         Renderer.enterScreen(24);
         return;
      }
      Renderer.enterScreen(23);
   }

   /** The play-off pool: the user's team and the runners-up of four other groups. */
   private static void startPool() {
      int[] gs = Renderer.gameState;
      int[] pool = Renderer.groupTables[POOL];
      pool[0] = gs[29];
      pool[10] = 1;
      for (int g = 0; pool[10] < 5; g++) {
         if (g != gs[30]) {
            recomputeTable(Renderer.groupTables[g]);
            closeTable(Renderer.groupTables[g]);
            pool[pool[10]++] = Renderer.groupTables[g][Renderer.standingsOrder[1]];
         }
      }
      clearResults(pool, rounds(pool));
      gs[7] = 1;
      gs[30] = POOL;
      gs[1] = 0;
      int[] records = Renderer.playerFlags;
      for (int i = 61; i < 73; i++) {
         records[i] = i == 65 || i == 69 ? -101 : 0;
      }
      // The user's team sits out round 0.
      recordPoolScore(0);
      Renderer.saveSeason();
   }

   /** The last 16: the first two of each finals group, A1 against B2, B1 against A2, and so on. */
   private static void startKnockout() {
      int[] gs = Renderer.gameState;
      byte[] block = Renderer.cupState;
      for (int g = 0; g < 8; g++) {
         int[] group = Renderer.groupTables[g];
         recomputeTable(group);
         closeTable(group);
         int slot = ((g & 1) << 3) + (g & ~1);
         Renderer.cupEntries[slot][1] = (byte) group[Renderer.standingsOrder[0]];
         Renderer.cupEntries[(slot ^ 8) + 1][1] = (byte) group[Renderer.standingsOrder[1]];
      }
      for (int i = 0; i < 16; i++) {
         byte[] entry = Renderer.cupEntries[i];
         entry[0] = 1;
         for (int j = 2; j < 8; j++) {
            entry[j] = 0;
         }
         Renderer.cupTeamIds[i] = entry[1];
      }
      block[0] = (byte) gs[29];
      block[1] = (byte) gs[5];
      block[2] = (byte) gs[6];
      for (int i = 0; i < 18; i++) {
         block[4 + i] = (byte) gs[9 + i];
      }
      block[25] = 0;
      block[26] = (byte) gs[2];
      block[27] = (byte) gs[3];
      block[28] = (byte) gs[4];
      block[29] = 16;
      gs[7] = 3;
      loadEntryNames();
      Renderer.saveSeason();
   }

   /** The names of the knock-out entries, from cupTeamIds. */
   static void loadEntryNames() {
      for (int i = 0; i < 16; i++) {
         Renderer.cupNames[i] = name(Renderer.cupTeamIds[i]);
      }
   }

   /** Takes up the saved knock-out: its team ids and names. */
   static void loadKnockout() {
      for (int i = 0; i < 16; i++) {
         Renderer.cupTeamIds[i] = Renderer.cupEntries[i][1];
      }
      loadEntryNames();
   }

   /** The user's knock-out fixture in config, the first entry of the pair at home. */
   static void openCupFixture() {
      int left = userEntry();
      int[] config = Renderer.config;
      config[200] = config[233] = Renderer.cupEntries[left][1];
      config[201] = config[234] = Renderer.cupEntries[nextActive(left + 1)][1];
   }

   /** The first entry of the user's pair in this knock-out round. */
   private static int userEntry() {
      int left = nextActive(0);
      while (Renderer.cupEntries[left][1] != Renderer.cupState[0] && Renderer.cupEntries[nextActive(left + 1)][1] != Renderer.cupState[0]) {
         left = nextActive(nextActive(left + 1) + 1);
      }
      return left;
   }

   static int nextActive(int from) {
      while (Renderer.cupEntries[from][0] == 0) {
         from++;
      }
      return from;
   }

   static void recordCupScore(int packedGoals) {
      int left = userEntry();
      int round = Renderer.cupState[25];
      Renderer.cupEntries[left][4 + round] = (byte) (packedGoals & 0xffff);
      Renderer.cupEntries[nextActive(left + 1)][4 + round] = (byte) (packedGoals >>> 16);
   }

   /**
    * Plays the rest of the knock-out round and moves the round on, so that the cup page shows
    * the round's pairs, with their names, in column 3 + cupState[25].
    */
   static void drawCupRound() {
      byte[] block = Renderer.cupState;
      int round = block[25]++;
      int user = userEntry();
      int right = -1;
      loadEntryNames();
      for (int k = 0; k < block[29] >> 1; k++) {
         int left = nextActive(right + 1);
         right = nextActive(left + 1);
         byte[] a = Renderer.cupEntries[left];
         byte[] b = Renderer.cupEntries[right];
         if (left != user) {
            a[4 + round] = (byte) goals(a[1], b[1]);
            b[4 + round] = (byte) goals(b[1], a[1]);
         }
      }
   }

   /**
    * Once the round has been shown: the losers go out (a level score is settled by penalties, at
    * random), half the entries are left, and the knock-out is kept.
    */
   static void finishCupRound() {
      byte[] block = Renderer.cupState;
      int column = 3 + block[25];
      int right = -1;
      for (int k = 0; k < block[29] >> 1; k++) {
         int left = nextActive(right + 1);
         right = nextActive(left + 1);
         byte[] a = Renderer.cupEntries[left];
         byte[] b = Renderer.cupEntries[right];
         if (a[column] > b[column] || a[column] == b[column] && (MathUtil.random() & 1) == 0) {
            b[0] = 0;
         } else {
            a[0] = 0;
         }
      }
      block[29] >>= 1;
      Renderer.saveSeason();
   }

   /** True once teamId's knock-out entry is out. */
   static boolean isEliminated(int teamId, int mode) {
      int i = 0;
      while (Renderer.cupEntries[i][1] != teamId) {
         i++;
      }
      return Renderer.cupEntries[i][0] == 0;
   }

   /** Only game type 5 plays its matches back to back, 12 of them. */
   static boolean hasNextMatch() {
      return GameState.gameType == 5 && GameState.careerRound < 12;
   }

   /**
    * A page of screen 33, its title in labels[0][10] (in the play-off the qualifying groups');
    * params[0] shows a table's column headings.
    */
   static void selectPage(int page) {
      pageIndex = page;
      writeTitle(Renderer.gameState[7] == 1 ? 0 : Renderer.gameState[7], page, Renderer.gameState[31], 10);
      if (Renderer.gameState[7] != 3) {
         Renderer.params[0] = 1;
         recomputeTable(Renderer.groupTables[page]);
         order(Renderer.groupTables[page]);
      }
      Renderer.repaintCount = 1;
   }

   /** Left and right turn the pages (the groups), up and down move the cursor. */
   static void handleKeys(int keys) {
      int pages = Renderer.gameState[7] == 3 ? 1 : Renderer.gameState[32];
      int lines = Renderer.gameState[7] == 3 ? 16 : Renderer.groupTables[pageIndex][10];
      if ((keys & 4) != 0 && cursorIndex > 0) {
         cursorIndex--;
      }
      if ((keys & 8) != 0 && cursorIndex < lines - 1) {
         cursorIndex++;
      }
      selectPage((pageIndex + ((keys & 2) != 0 ? 1 : 0) + ((keys & 1) != 0 ? pages - 1 : 0)) % pages);
   }

   /**
    * The overview screen (33): page pageIndex, a group's standings (team, played, won, drawn,
    * lost, goal difference, points) from y 64, 14 pixels a line, or in the knock-out every entry
    * with its goals per round, those out in another colour.
    */
   static void paint(GraphicsWrapper g) {
      int[] gs = Renderer.gameState;
      int[] group = Renderer.groupTables[pageIndex];
      int lines = gs[7] == 3 ? 16 : group[10];
      for (int line = 0; line < lines; line++) {
         int y = 64 + line * 14;
         if (line == cursorIndex) {
            g.setColor(0x404040);
            g.fillRect(8, y - 1, 224, 14);
         }
         TextBuffer text;
         if (gs[7] == 3) {
            byte[] entry = Renderer.cupEntries[line];
            text = Renderer.cupNames[line].copy();
            for (int r = 0; r < Renderer.cupState[25]; r++) {
               text.append(" ").appendNumber(entry[4 + r]);
            }
            Renderer.drawStyledText(12, y, 1, text, 0, text.length(), entry[0] == 0 ? 3 : 0, 20);
         } else {
            int col = Renderer.standingsOrder[line];
            text = name(group[col]);
            Renderer.drawStyledText(12, y, 1, text, 0, text.length(), 0, 20);
            int[] figures = figures(group, col);
            for (int i = 0; i < 6; i++) {
               text = new TextBuffer().appendNumber(figures[i]);
               Renderer.drawStyledText(118 + i * 20, y, 1, text, 0, text.length(), 0, 24);
            }
         }
      }
   }
}
