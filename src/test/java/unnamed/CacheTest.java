package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;

/**
 * The competitions as the menus drive them: item 28 draws them, screen 17 opens the user's
 * fixture, screen 26 records a group round, screen 20 shows a table, screens 32 and 27 play a
 * knock-out round.
 */
@RunWith(MidletRunner.class)
public class CacheTest {
   private static final int USER = 5;

   @Before
   public void seasonArrays() {
      // As Renderer.loadStep allocates them for the menus.
      Renderer.groupTables = new int[9][137];
      Renderer.gameState = new int[33];
      Renderer.config = new int[256];
      Renderer.params = new int[256];
      Renderer.playerFlags = new int[256];
      Renderer.labels = new TextBuffer[2][39];
      Renderer.cupNames = new TextBuffer[16];
      Renderer.teamData = TablesTest.teams(new int[18]);
      ImageLoader.setLanguage(0);
      MathUtil.seed = 3;
      Renderer.playerFlagsRecord = 8;
      Renderer.gameState[29] = USER;
   }

   /** Screen 26 after a match the user's team won 2-0; met marks its opponents, each once. */
   private static void playRound(int[] group, boolean[] met) {
      int[] gs = Renderer.gameState;
      Cache.openTable(group);
      int[] config = Renderer.config;
      assertTrue(config[200] == USER || config[201] == USER);
      int opponent = config[200] == USER ? config[201] : config[200];
      assertFalse(met[opponent]);
      met[opponent] = true;
      Cache.scheduleRound(group, gs[1], group[10]);
      Cache.playFixture(group);
      Cache.recordMatchScore(config[200] == USER ? 2 : 2 << 16);
      Cache.scheduleRound(group, gs[1] - 1, group[10]);
   }

   /** The table lines go down by points, then goal difference, then goals scored. */
   private static void assertRanked(int lines) {
      int[] p = Renderer.params;
      for (int k = 1; k < lines; k++) {
         int above = 20 + 7 * (k - 1);
         int below = 20 + 7 * k;
         int points = p[above + 5] - p[below + 5];
         assertTrue(points > 0 || points == 0 && p[above + 4] >= p[below + 4]);
      }
   }

   @Test
   public void finalsGroupsAndStandingsAfterThreeRounds() {
      int[] gs = Renderer.gameState;
      System.arraycopy(Cache.finalists, 0, Cache.drawOrder, 0, 32);
      Cache.prepareFixtures();
      assertEquals(1, gs[30]);
      int[] group = Renderer.groupTables[1];
      boolean[] met = new boolean[104];
      for (int round = 0; round < 3; round++) {
         playRound(group, met);
         // The round's two fixtures are listed with their scores.
         assertEquals(1, Renderer.params[74]);
         assertEquals(1, Renderer.params[75]);
         assertEquals(0, Renderer.params[76]);
      }
      assertEquals(3, gs[1]);
      // Screen 20: the user's team heads the table with three wins.
      Cache.recomputeTable(group);
      Cache.sortTable(group);
      assertEquals(USER, group[Renderer.standingsOrder[0]]);
      assertEquals(1, Renderer.params[62]);
      // A group of four leaves the last two lines empty.
      assertEquals(0, Renderer.params[66]);
      int[] expected = {3, 3, 0, 0, 6, 9};
      for (int j = 0; j < 6; j++) {
         assertEquals(expected[j], Renderer.params[20 + j]);
      }
      assertRanked(4);
      // Every group played its three rounds: each team three matches, wins matching losses.
      for (int g = 0; g < 8; g++) {
         int[] row = Renderer.groupTables[g];
         Cache.recomputeTable(row);
         int won = 0;
         int lost = 0;
         for (int i = 0; i < 4; i++) {
            assertEquals(3, row[11 + i * 7]);
            won += row[12 + i * 7];
            lost += row[14 + i * 7];
         }
         assertEquals(won, lost);
      }
   }

   /** The results page's records: a 0-3 defeat is no win, a 2-0 win no defeat. */
   @Test
   public void aDefeatIsNoWinAndAWinNoDefeat() {
      int[] records = Renderer.playerFlags;
      records[65] = records[69] = -101;
      System.arraycopy(Cache.finalists, 0, Cache.drawOrder, 0, 32);
      Cache.prepareFixtures();
      int[] group = Renderer.groupTables[1];
      Cache.openTable(group);
      Cache.recordMatchScore(Renderer.config[200] == USER ? 3 << 16 : 3);
      assertEquals(-101, records[65]);
      assertEquals(3, records[69]);
      playRound(group, new boolean[104]);
      assertEquals(2, records[65]);
      assertEquals(3, records[69]);
   }

   /**
    * A qualifying group from the menus, each match played to its round results: they say the
    * group stage is over at its last round, not before, and fire then leaves the group.
    */
   @Test
   public void aQualifyingGroupsRoundResultsSayItIsOverAtItsLastRound() {
      MenusTest.boot();
      MenusTest.newTournament(1);
      int[] gs = Renderer.gameState;
      boolean over = false;
      for (int round = 0; round < 9 && !over; round++) {
         // Play match, Kick off, the match, Result and its pages to the round results
         MenusTest.press(-5);
         MenusTest.toFullTime(false);
         MenusTest.throughResultPages();
         assertEquals(26, Renderer.currentScreen);
         over = Renderer.params[0] == 1;
         MenusTest.press(-5);
         assertEquals(over, Renderer.currentScreen != 17 || gs[7] != 0);
      }
      assertTrue(over);
   }

   /**
    * The knock-out after a finals group the user's team won, from the menus: its preview names the
    * round; after its match, which the user's team wins, the cup page lists the round's eight
    * pairs with their names and goals, the user's among them, and the winners go on. A defeat in
    * the next round ends the cup.
    */
   @Test
   public void theKnockOutPagesShowEachRoundsPairsUntilTheCupIsOver() {
      MenusTest.boot();
      MenusTest.newTournament(0);
      int[] gs = Renderer.gameState;
      int user = gs[29];
      int[] group = Renderer.groupTables[gs[30]];
      for (int round = 0; round < 3; round++) {
         Cache.openTable(group);
         Cache.recordMatchScore(Renderer.config[200] == user ? 2 : 2 << 16);
      }
      Cache.advance();
      assertEquals(32, Renderer.currentScreen);
      MenusTest.frames(10);
      // Play match: the preview names the round; Kick off, and the user's striker scores.
      MenusTest.press(-5);
      assertEquals(37, Renderer.currentScreen);
      assertEquals(ImageLoader.loadText(57, new TextBuffer()).toString(), Renderer.labels[0][17].toString());
      MenusTest.toFullTime(true);
      int home = Pitch.teamStats[0][6];
      int away = Pitch.teamStats[1][6];
      assertTrue(home != away && (home > away) == (GameState.userSide() == 0));
      // Result, the score, the statistics, man of the match: the front end opens the cup page.
      MenusTest.throughResultPages();
      assertEquals(27, Renderer.currentScreen);
      byte[] block = Renderer.cupState;
      assertEquals(8, block[29]);
      assertEquals(1, block[25]);
      boolean listed = false;
      for (int k = 0; k < 8; k++) {
         assertEquals(1, Renderer.params[74 + k]);
         byte[] left = Renderer.cupEntries[k << 1];
         byte[] right = Renderer.cupEntries[(k << 1) + 1];
         assertEquals(Renderer.loadTeamName(left[1]).toString(), Renderer.labels[0][k].toString());
         assertEquals(Renderer.loadTeamName(right[1]).toString(), Renderer.labels[1][k].toString());
         assertEquals(left[4], Renderer.params[(k << 2) + 12]);
         assertEquals(right[4], Renderer.params[(k << 2) + 13]);
         // One of each pair goes on: the one that scored more.
         assertEquals(1, left[0] + right[0]);
         assertTrue(left[4] == right[4] || (left[4] > right[4]) == (left[0] == 1));
         if (left[1] == user || right[1] == user) {
            listed = true;
            assertEquals(home, left[4]);
            assertEquals(away, right[4]);
         }
      }
      assertTrue(listed);
      assertEquals(0, Renderer.params[0]);
      assertFalse(Cache.isEliminated(user, 0));
      String name = Renderer.loadTeamName(user).toString();
      // The next rounds are played from the hub until the cup is over, the user's team out or the
      // final won: each round's page shows its pairs, the user's among them, before it ends.
      while (Renderer.params[0] == 0) {
         MenusTest.press(-5);
         assertEquals(32, Renderer.currentScreen);
         MenusTest.frames(10);
         MenusTest.press(-5);
         MenusTest.toFullTime(false);
         MenusTest.throughResultPages();
         assertEquals(27, Renderer.currentScreen);
         int pairs = block[29];
         assertEquals(1, Renderer.params[73 + pairs]);
         assertEquals(0, Renderer.params[74 + pairs]);
         listed = false;
         for (int k = 0; k < pairs; k++) {
            listed |= name.equals(Renderer.labels[0][k].toString()) || name.equals(Renderer.labels[1][k].toString());
         }
         assertTrue(listed);
      }
      assertTrue(Cache.isEliminated(user, 0) || block[29] == 1);
   }
}
