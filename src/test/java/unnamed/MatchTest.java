package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Method;
import javax.microedition.lcdui.Image;
import org.junit.Test;
import org.junit.runner.RunWith;

/**
 * A match as the program plays it: GameMain loads it (state 5), plays it (state 6) with the keys
 * going in as GameView hands them over, and stops it for the in-match menus (state 7).
 */
@RunWith(MidletRunner.class)
public class MatchTest {
   private static GameMain game;
   private static boolean tapped;

   /**
    * Boots once, then sets two sides up as the match set-up of the menus does (the squad rows as
    * the team loader writes them), with side 0 the user's, and loads the match.
    */
   private static void start(int kickoffSide, int seconds) {
      if (game == null) {
         AppBase.instance = new AppBase();
         AppBase.instance.startTime = System.currentTimeMillis();
         game = new GameMain(null);
         game.init();
      }

      GameState.gameType = 3;
      Renderer.matchInProgress = false;
      GameState.init();
      NetLink.kickoffSide = kickoffSide;
      GameState.matchTimer = seconds;
      Renderer.matchLength = 2;
      Pitch.prepareStats();
      GameState.setHumanSide(0);
      int[] info = {1, 0, 1, 0, 0, 0xC01010, 0xC01010, 0xFFFFFF, 0xFFFFFF, 0xFFFFFF, 50, 0};
      for (int side = 0; side < 2; side++) {
         for (int i = 0; i < 18; i++) {
            int[] row = Pitch.players[side][i];
            row[9] = row[10] = row[11] = i;
            row[12] = side;
            row[13] = i + 1;
            row[52] = row[61] = 0;
            row[6] = 0;
            row[49] = 200;
            row[79] = 25600;
            for (int c = 38; c < 48; c++) {
               row[c] = 70;
            }

            Renderer.playerNames[side][i] = new TextBuffer("P" + side + "." + i);
         }

         Renderer.iconLabels[side] = Renderer.teamTexts[side] = new TextBuffer("T" + side);
         Renderer.badgeImages[side] = ImageLoader.createImage(24, 15);
         info[0] = 1 - side;
         info[3] = side;
         info[5] = side == 0 ? 0xC01010 : 0x1040C0;
         GameState.setTeamInfo(side, info);
      }

      GameState.setBookingLimit(2);
      GameMain.setState(5);
      while (GameMain.state == 5) {
         game.update(0);
      }
   }

   private static void press(int keys) {
      game.onKeyPress(keys, 0);
   }

   private static void release(int keys) {
      game.onKeyRelease(keys, 0);
   }

   /**
    * Plays frames; fire is tapped (every other frame) while the user's kick-off or set piece
    * waits for him.
    */
   private static void play(int frames) {
      for (int i = 0; i < frames; i++) {
         boolean tap = GameMain.state == 6 && Scenes.waiting && !tapped;
         tapped = tap;
         if (tap) {
            press(16);
         }

         game.update(0);
         if (tap) {
            release(16);
         }
      }
   }

   /**
    * The back key on the in-match menu, which takes the user back to play.
    */
   private static void resume() {
      press(0x80000);
      game.update(0);
      release(0x80000);
      game.update(0);
   }

   /** Plays on to full time, back to play from the half-time menu; returns the halves ended. */
   private static int playToFullTime() {
      int halves = 0;
      for (int i = 0; i < 2000 && !(GameMain.state == 7 && GameState.isFinished()); i++) {
         if (GameMain.state == 7) {
            halves++;
            resume();
         }

         play(1);
      }

      return halves;
   }

   @Test
   public void matchRunsToFullTimeAndRecordsItsScore() {
      start(1, 4);
      int played = GameState.playCount;
      assertEquals(1, playToFullTime());
      assertEquals(7, GameMain.state);
      assertEquals(7, GameState.stateId);
      int own = Pitch.teamStats[0][6];
      int other = Pitch.teamStats[1][6];
      assertEquals(own * 100 + (own > other ? 300 : (own == other ? 100 : 0)) + (other == 0 ? 50 : 0), GameState.finalScore());
      assertEquals(played + 1, GameState.playCount);
      assertTrue(Pitch.teamStats[0][7] + Pitch.teamStats[1][7] > 0);
   }

   @Test
   public void aGoallessMatchNamesAManOfTheMatch() {
      MathUtil.seed = 1;
      start(1, 4);
      for (int i = 0; i < 18; i++) {
         Renderer.formationSlots[0][i] = i;
      }

      playToFullTime();
      assertEquals(0, Pitch.teamStats[0][6] + Pitch.teamStats[1][6]);
      // The man of the match screen shows "number. name".
      Renderer.enterScreen(12);
      assertTrue(Renderer.labels[0][0].toString().indexOf(". P0.") > 0);
   }

   @Test
   public void aLongHalfLastsLongerThanAShortOne() {
      int[] frames = new int[4];
      for (int length = 1; length <= 3; length += 2) {
         start(1, 4);
         // Options > Match length, as the match set-up hands it on
         Renderer.matchLength = length;
         GameState.init();
         GameState.loadStep(1);
         GameState.loadStep(2);
         for (; GameMain.state == 6; frames[length]++) {
            play(1);
         }
      }

      assertTrue(frames[3] > frames[1] * 3 / 2);
   }

   @Test
   public void aChallengeSeriesGoesOnToItsSecondMatch() {
      start(1, 4);
      GameState.gameType = 5;
      GameState.careerRound = 0;
      Renderer.matchType = 2;
      Renderer.gameMode = 0;
      for (int i = 0; i < 2000 && !GameState.completed; i++) {
         if (GameMain.state == 7) {
            resume();
         }

         play(1);
      }

      // Full time: the man of the match over the match view, and fire goes on to the next match.
      assertEquals(6, GameMain.state);
      assertEquals(12, Renderer.currentScreen);
      assertEquals(1, GameState.careerRound);
      key(16);
      play(2);
      assertFalse(GameState.completed);
      assertEquals(1, GameState.stateId);
      assertEquals(0, GameState.clockSeconds());
      assertEquals(1, GameState.careerRound);
   }

   /**
    * A key on the menus, which lay their rows out as they draw them.
    */
   private static void key(int keys) {
      GraphicsWrapper g = ImageLoader.createGraphics();
      g.setGraphics(Image.createImage(240, 320).getGraphics());
      for (int i = 0; i < 8; i++) {
         game.update(0);
         Renderer.paint(g);
      }

      press(keys);
      game.update(0);
      release(keys);
      game.update(0);
   }

   @Test
   public void anInjuredPlayerIsForcedOffAndKeptOutOfTheNextMatch() {
      MathUtil.seed = 1;
      start(1, 2000);
      play(30);
      // The computer's player tackles the user's player on the ball until he is hurt.
      int[] hurt = Pitch.players[0][9];
      for (int i = 0; i < 20000 && GameMain.state == 6; i++) {
         if (Pitch.ballHolder != hurt || GameState.subState != 1) {
            GameState.setState(1, 1, -1, -1);
            Pitch.place(hurt, Pitch.WIDTH / 2, Pitch.LENGTH / 2, 0);
            Pitch.attachBall(hurt, 0);
            Pitch.place(Pitch.players[1][9], Pitch.WIDTH / 2, Pitch.LENGTH / 2 + 300, 0);
         }

         GameState.update();
      }

      int weeks = Renderer.playerFlags[9] >> 6 & 7;
      assertTrue(weeks > 0);
      assertSame(hurt, Pitch.injuredPlayer);
      // The line-up opens with him marked, and is not left until his replacement is chosen.
      while (GameMain.state != 4) {
         game.update(0);
      }

      // the badges the match set-up draws
      Renderer.badgeImages[0] = Renderer.badgeImages[1] = ImageLoader.createImage(24, 15);
      key(64);
      assertEquals(28, Renderer.currentScreen);
      key(16);
      for (int i = 0; i < 14; i++) {
         key(2);
      }

      key(16);
      key(16);
      key(64);
      for (int i = 0; i < 300 && GameMain.state != 7; i++) {
         game.update(0);
      }

      resume();
      assertEquals(2, hurt[52]);
      assertTrue(Pitch.injuredPlayer == null);
      // The next match: he sits it out, one match of his injury served.
      start(1, 4);
      assertEquals(weeks - 1, Renderer.playerFlags[9] >> 6 & 7);
      assertTrue((hurt[6] & 0x40000) != 0);
      Renderer.playerFlags[9] = 0;
   }

   /**
    * A Finals match from the menus, played to full time: Result leads to the match card titled
    * with the stage and group, the score, the statistics, man of the match and the round results.
    */
   @Test
   public void aCompetitionMatchEndsOnItsRoundResults() {
      MenusTest.boot();
      MenusTest.newTournament(0);
      // Play match, then Kick off
      MenusTest.press(-5);
      MenusTest.toFullTime(false);
      String group = ImageLoader.loadText(336, new TextBuffer()).toString() + " ";
      int[] screens = {16, 15, 5, 12};
      for (int i = 0; i < screens.length; i++) {
         MenusTest.press(-5);
         assertEquals(screens[i], Renderer.currentScreen);
         if (i == 0) {
            assertTrue(Renderer.labels[0][0].toString().startsWith(group));
         }
      }

      MenusTest.press(-5);
      MenusTest.frames(30);
      assertEquals(4, GameMain.state);
      assertEquals(1, Renderer.mode);
      assertEquals(26, Renderer.currentScreen);
   }

   /**
    * Eight of the user's starters are sent off in a Finals match, each banned, and the bench has
    * seven: at the next match the bench takes what places it can, the rest stay, and the hub
    * opens.
    */
   @Test
   public void moreStartersBannedThanTheBenchCoversGoOnToTheNextMatch() {
      MenusTest.boot();
      MenusTest.newTournament(0);
      MenusTest.press(-5);
      MenusTest.kickOff(60);
      int side = GameState.userSide();
      for (int slot = 1; slot < 9; slot++) {
         int[] tackler = Pitch.players[side][slot];
         while (tackler[52] != 2) {
            // fire until the ball is in open play, through the break at half time
            while (GameMain.state != 6 || GameState.stateId != 1 || GameState.subState != 1 || GameState.phase != 0) {
               MenusTest.press(-5);
            }

            int[] holder = Pitch.players[side ^ 1][9];
            Pitch.place(holder, Pitch.WIDTH / 2, Pitch.LENGTH / 2, 0);
            Pitch.attachBall(holder, side ^ 1);
            Pitch.place(tackler, Pitch.WIDTH / 2, Pitch.LENGTH / 2 + (side == 0 ? 300 : -300), 0);
            Pitch.setSelected(tackler);
            MenusTest.press(-5);
         }
      }

      MenusTest.playOn(false);
      // Result, the score, the statistics, man of the match, the round results; the next match
      MenusTest.throughResultPages();
      assertEquals(26, Renderer.currentScreen);
      MenusTest.press(-5);
      assertEquals(17, Renderer.currentScreen);
      int kept = 0;
      for (int slot = 0; slot < 18; slot++) {
         boolean banned = (Renderer.playerFlags[Renderer.formationSlots[0][slot]] & 0x38) != 0;
         assertTrue(slot < 11 || banned);
         kept += slot < 11 && banned ? 1 : 0;
      }

      assertEquals(1, kept);
   }

   @Test
   public void aPenaltyGivenLateInTheHalfIsTakenBeforeHalfTime() throws Exception {
      start(1, 60);
      play(30);
      GameState.progress[0] = 8 - GameState.progressOffset;
      Method setPiece = GameState.class.getDeclaredMethod("setPiece", int.class, int.class, int.class, boolean.class);
      setPiece.setAccessible(true);
      setPiece.invoke(null, 0, Pitch.WIDTH / 2, Pitch.LENGTH - 3660, true);
      for (int i = 0; i < 600 && !GameState.isHalfTime(); i++) {
         // The user's penalty opens the taker's page (state 10), whose last row goes back to play;
         // fire then takes the kick.
         for (int k = 0; k < 4 && GameMain.state == 10; k++) {
            key(k < 3 ? 2 : 16);
         }

         press(GameState.subState == 17 && i % 2 == 0 ? 16 : 0);
         game.update(0);
         release(16);
      }

      assertTrue(GameState.isHalfTime());
      assertEquals(1, Pitch.teamStats[0][8]);
   }

   @Test
   public void aShotIntoTheGoalChangesTheScoreAndTheScorers() {
      start(0, 60);
      int[] striker = Pitch.ballHolder;
      int[] keeper = Pitch.players[1][0];
      Pitch.place(striker, Pitch.WIDTH / 2, Pitch.LENGTH - 3000, 0);
      Pitch.place(keeper, 0, Pitch.LENGTH - 200, 0);
      keeper[28] = 200;
      press(16);
      for (int i = 0; i < 10; i++) {
         game.update(0);
      }

      release(16);
      for (int i = 0; i < 60 && Pitch.teamStats[0][6] == 0; i++) {
         game.update(0);
      }

      assertEquals(1, Pitch.teamStats[0][6]);
      assertEquals(0, Pitch.teamStats[1][6]);
      assertSame(striker, Pitch.lastScorer);
      assertEquals(1, striker[69]);
      assertEquals(1, GameState.eventType);
      assertTrue(Pitch.checkScored());
      assertTrue(HudInfo.infoText.toString().startsWith("P0." + striker[11]));
   }

   /**
    * Lets the computer kick off and play on, then puts the user's player right behind the
    * computer's player on the ball and has him tackle.
    */
   private static int[] tackleFromBehind(int limit, int earlierBookings) {
      start(1, 60);
      GameState.setBookingLimit(limit);
      play(30);
      int[] holder = Pitch.players[1][9];
      int[] tackler = Pitch.players[0][4];
      // in open play, the tackler up from any tackle of his own
      while (GameMain.state != 6 || GameState.stateId != 1 || GameState.subState != 1 || GameState.phase != 0 || tackler[28] != 0) {
         play(1);
      }

      tackler[61] = earlierBookings;
      Pitch.place(holder, Pitch.WIDTH / 2, Pitch.LENGTH / 2, 0);
      Pitch.attachBall(holder, 1);
      Pitch.place(tackler, Pitch.WIDTH / 2, Pitch.LENGTH / 2 + 300, 0);
      Pitch.setSelected(tackler);
      press(16);
      game.update(0);
      release(16);
      return tackler;
   }

   @Test
   public void reachingTheBookingLimitSendsThePlayerOff() {
      int[] tackler = tackleFromBehind(2, 1);
      assertEquals(2, tackler[61]);
      assertEquals(2, tackler[52]);
      assertTrue((tackler[6] & 0x400000) != 0);
      assertTrue(Pitch.injuredPlayer != tackler);
      // Play goes on with ten: the free kick is taken and the sent-off player takes no part.
      play(200);
      assertEquals(2, tackler[52]);
      assertTrue(tackler[0] < 0);

      tackler = tackleFromBehind(3, 1);
      assertEquals(2, tackler[61]);
      assertEquals(0, tackler[52]);
   }

   /** A player sent off is banned: he sits out a match at a time until his ban is served. */
   @Test
   public void aBannedPlayerIsAvailableAgainOnceHisBanIsServed() {
      int[] tackler = tackleFromBehind(2, 1);
      int id = tackler[11];
      for (int ban = Renderer.playerFlags[id] >> 3 & 7; ban > 0; ban--) {
         start(1, 4);
         assertEquals(ban - 1, Renderer.playerFlags[id] >> 3 & 7);
         assertTrue((tackler[6] & 0x40000) != 0);
      }

      start(1, 4);
      assertEquals(0, Renderer.playerFlags[id] & 0x1f8);
      assertEquals(0, tackler[6] & 0x40000);
   }

   @Test
   public void aPausedMatchResumesWhereItWas() {
      start(1, 60);
      play(150);
      int seconds = GameState.clockSeconds();
      int home = Pitch.teamStats[0][6];
      int away = Pitch.teamStats[1][6];
      int x = Pitch.ball[0];
      game.pause();
      game.resume();
      game.update(0);
      assertEquals(7, GameMain.state);
      // The match is suspended for the main menus and taken up again.
      Renderer.matchInProgress = true;
      GameMain.setState(3);
      for (int i = 0; i < 30; i++) {
         game.update(0);
      }

      GameMain.setState(5);
      while (GameMain.state == 5) {
         game.update(0);
      }

      assertEquals(7, GameMain.state);
      assertEquals(seconds, GameState.clockSeconds());
      assertEquals(x, Pitch.ball[0]);
      assertEquals(home, Pitch.teamStats[0][6]);
      assertEquals(away, Pitch.teamStats[1][6]);
      resume();
      assertEquals(6, GameMain.state);
      play(150);
      assertTrue(GameState.clockSeconds() > seconds);
      assertFalse(GameState.isFinished());
   }

   @Test
   public void theMatchViewShowsBothSidesAndTheScoreBar() {
      start(1, 60);
      play(30);
      Image image = Image.createImage(240, 320);
      GraphicsWrapper g = ImageLoader.createGraphics();
      g.setGraphics(image.getGraphics());
      Scenes.paint(g);
      int[] pixels = new int[240 * 320];
      image.getRGB(pixels, 0, 240, 0, 0, 240, 320);
      int[] seen = new int[3];
      for (int i = 0; i < pixels.length; i++) {
         int colour = pixels[i] & 0xFFFFFF;
         seen[0] += colour == 0xC01010 ? 1 : 0;
         seen[1] += colour == 0x1040C0 ? 1 : 0;
         seen[2] += colour == 0 && i < 240 * 10 ? 1 : 0;
      }

      assertTrue(seen[0] > 0 && seen[1] > 0);
      // the score bar across the top
      assertTrue(seen[2] > 240 * 4);
   }
}
