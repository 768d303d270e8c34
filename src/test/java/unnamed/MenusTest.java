package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Image;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.microemu.device.DeviceFactory;
import org.microemu.device.impl.DeviceDisplayImpl;
import org.microemu.device.impl.Rectangle;
import org.microemu.device.j2se.J2SEDeviceDisplay;

/**
 * The game on the shipped data files: it starts to the main menu, and the menus lead through a
 * friendly (teams, settings, line-up, preview) to the kick-off and from full time through its
 * result back to the menus, each page drawn without error. The options and the high-score table
 * outlast a new start; a landscape screen shows a notice.
 */
@RunWith(MidletRunner.class)
public class MenusTest {
   static GameView view;
   static final GraphicsWrapper g = ImageLoader.createGraphics();

   static void frames(int n) {
      for (int i = 0; i < n; i++) {
         view.processEvents();
         view.engine.update(GameView.elapsedTime());
         view.engine.render(g);
      }
   }

   static void press(int key) {
      view.keyPressed(key);
      frames(1);
      view.keyReleased(key);
      frames(10);
   }

   /** Starts the game (the record store stays, as on the phone) and runs it to the main menu. */
   static void boot() {
      AppBase app = new com.ea.game.CMCCMidlet();
      AppBase.instance = app;
      app.startTime = System.currentTimeMillis();
      view = new GameView();
      view.initGame();
      g.setGraphics(Image.createImage(240, 320).getGraphics());
      for (int i = 0; i < 100 && GameMain.state != 4; i++) {
         app.startTime -= 200;
         frames(1);
      }
      assertEquals(2, Renderer.currentScreen);
   }

   /** A page opened as the menus open it, once its fade has run. */
   static void open(int page) {
      Renderer.enterScreen(page);
      frames(10);
   }

   /**
    * Play, Tournaments, the tournament of the row (0 Finals, 1 Qualifiers; New game over a saved
    * tournament), the team: the groups are drawn and the hub (17) opens.
    */
   static void newTournament(int row) {
      int[] keys = {-5, -2, -2, -5};
      for (int i = 0; i < keys.length; i++) {
         press(keys[i]);
      }
      for (int i = 0; i < row; i++) {
         press(-2);
      }
      press(-5);
      if (Renderer.currentScreen == 12) {
         press(-2);
         press(-5);
         press(-5);
      }
      assertEquals(15, Renderer.currentScreen);
      press(-5);
      assertEquals(17, Renderer.currentScreen);
   }

   /**
    * A short match from its kick-off, fire pressed to full time; with score, the user's striker
    * shoots once the ball is in play.
    */
   static void toFullTime(boolean score) {
      kickOff(2);
      playOn(score);
   }

   /** Fire on the preview: the match loads, its halves as long as the seconds say, and is played. */
   static void kickOff(int seconds) {
      press(-5);
      assertEquals(5, GameMain.state);
      GameState.matchTimer = seconds;
      frames(30);
      assertEquals(6, GameMain.state);
   }

   /** The match played on from its kick-off to full time, as toFullTime says. */
   static void playOn(boolean score) {
      for (int i = 0; i < 500 && !(GameMain.state == 7 && GameState.isFinished()); i++) {
         if (score && GameMain.state == 6 && GameState.stateId == 1 && !Scenes.waiting) {
            score = false;
            shoot(Pitch.players[GameState.userSide()][9]);
         }
         press(-5);
      }
   }

   /**
    * Fire from full time through Result, the score, the statistics and man of the match, to the
    * page that follows them (round results or cup page).
    */
   static void throughResultPages() {
      for (int i = 0; i < 5; i++) {
         press(-5);
      }
      frames(30);
   }

   /** The player takes the ball before the goal his side attacks, its keeper away, and shoots. */
   static void shoot(int[] player) {
      int side = player[12];
      int[] keeper = Pitch.players[side ^ 1][0];
      Pitch.place(player, Pitch.WIDTH / 2, side == 0 ? Pitch.LENGTH - 3000 : 3000, 0);
      Pitch.place(keeper, 0, side == 0 ? Pitch.LENGTH - 200 : 200, 0);
      keeper[28] = 200;
      Pitch.attachBall(player, side);
      Pitch.setSelected(player);
      view.keyPressed(-5);
      frames(10);
      view.keyReleased(-5);
   }

   @Test
   public void menusLeadFromTheMainMenuToAMatch() {
      boot();
      int[] keys = {-5, -2, -5, -5, -2, -2, -2, -2, -5, -6};
      int[] screens = {10, 10, 16, 19, 19, 19, 19, 19, 0, 37};
      for (int i = 0; i < keys.length; i++) {
         press(keys[i]);
         assertEquals(screens[i], Renderer.currentScreen);
      }
      // Fire kicks off and, at half time, starts the second half from the friendly's stop (6).
      toFullTime(false);
      assertEquals(6, Renderer.currentScreen);
      // At full time its first row leads through the result: the match, the score, the statistics.
      int[] result = {16, 15, 5};
      for (int i = 0; i < result.length; i++) {
         press(-5);
         assertEquals(result[i], Renderer.currentScreen);
      }
      assertEquals(Pitch.teamStats[0][6], Renderer.params[0]);
      press(-5);
      frames(30);
      assertEquals(4, GameMain.state);
      assertEquals(1, Renderer.mode);
   }

   @Test
   public void optionsLeftOnTheirPageAreReadBackAtTheNextStart() {
      boot();
      open(9);
      int language = Renderer.language;
      int length = Renderer.config[4];
      // Language and match length one step right each (they wrap), then back to the main menu.
      int[] keys = {-2, -2, -4, -2, -2, -4, -7};
      for (int i = 0; i < keys.length; i++) {
         press(keys[i]);
      }
      assertEquals(2, Renderer.currentScreen);
      boot();
      assertEquals((language + 1) % 5, Renderer.language);
      assertEquals((length + 1) % 3, Renderer.config[4]);
   }

   @Test
   public void aHighScoreTakesTheEnteredNameAndIsReadBackAtTheNextStart() {
      boot();
      // A tournament ends (page 23, as Cache.advance opens it) on a 9-0 win: 1250 points, ninth in
      // the shipped table.
      GameState.setHumanSide(0);
      Pitch.teamStats[0][6] = 9;
      Pitch.teamStats[1][6] = 0;
      open(23);
      press(-5);
      assertEquals(42, Renderer.currentScreen);
      // "AD" on the keypad; the left soft key ends the name, then saves the table and leaves.
      int[] keys = {'2', '3', -6, -6};
      for (int i = 0; i < keys.length; i++) {
         press(keys[i]);
      }
      assertEquals(2, Renderer.currentScreen);
      boot();
      open(43);
      assertEquals("AD", Renderer.labels[0][8].toString());
      assertEquals(1250, Renderer.params[8]);
      assertEquals("OMAR", Renderer.labels[0][9].toString());
   }

   // The main menu's slanted title style, drawn from a start within its text, draws the
   // characters from there: as the same characters drawn on their own.
   @Test
   public void slantedTextIsDrawnFromItsStart() {
      boot();
      String[] texts = {"XMAIN MENU", "MAIN MENU"};
      int[][] pixels = new int[2][240 * 320];
      for (int i = 0; i < 2; i++) {
         Image image = Image.createImage(240, 320);
         GraphicsWrapper target = ImageLoader.createGraphics();
         target.setGraphics(image.getGraphics());
         target.setColor(0);
         target.fillRect(0, 0, 240, 320);
         Renderer.drawText(target, 7, 38, 3, new TextBuffer(texts[i]), 1 - i, 9, 0, 255, 20);
         image.getRGB(pixels[i], 0, 240, 0, 0, 240, 320);
      }
      int drawn = 0;
      for (int i = 0; i < pixels[1].length; i++) {
         drawn += pixels[1][i] != pixels[1][0] ? 1 : 0;
      }
      assertTrue(drawn > 0);
      assertArrayEquals(pixels[1], pixels[0]);
   }

   @Test
   public void aScreenWiderThanTallShowsTheLandscapeNotice() {
      DeviceDisplayImpl display = (DeviceDisplayImpl) DeviceFactory.getDevice().getDeviceDisplay();
      Rectangle portrait = ((J2SEDeviceDisplay) display).getDisplayRectangle();
      display.setDisplayRectangle(new Rectangle(0, 0, 320, 240));
      try {
         boot();
         Image image = Image.createImage(320, 240);
         g.setGraphics(image.getGraphics());
         view.engine.render(g);
         int[] pixels = new int[320 * 240];
         image.getRGB(pixels, 0, 320, 0, 0, 320, 240);
         // The notice's red fills the screen; its text stands across the middle.
         int text = 0;
         for (int i = 0; i < pixels.length; i++) {
            int colour = pixels[i] & 0xFFFFFF;
            assertTrue(colour == 0xC1351A || i / 320 > 100 && i / 320 < 140);
            text += colour == 0xC1351A ? 0 : 1;
         }
         assertTrue(text > 0);
      } finally {
         display.setDisplayRectangle(portrait);
      }
   }
}
