package unnamed;

import java.util.Vector;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * The match view: the pitch, the players in their kit colours, the ball, the score and the clock,
 * drawn with plain Graphics calls. The view follows the ball and turns so that the user's side
 * attacks up the screen; a pixel is 64 pitch units. In play the front end's in-match page is
 * drawn over it.
 */
public final class Scenes {
   // a goal is being celebrated: the score blinks
   public static boolean animating;
   // the user's kick-off or set piece waits for him
   public static boolean waiting;
   private static int grass;
   private static int viewX;
   private static int viewY;
   private static int turn;

   /**
    * Step 0 takes the grass colour from the pitch condition; the view needs nothing else loaded.
    */
   public static void loadStep(int step) {
      if (step == 0) {
         grass = NetLink.pitchCondition == 1 ? 0x2E7A2E : (NetLink.pitchCondition == 2 ? 0x6A9A48 : 0x3C9A3C);
      }
   }

   public static void update() {
      animating = GameState.phase == 5;
      waiting = Pitch.ballHolder != null && Pitch.ballHolder == Pitch.selected() && GameState.takerWaits();
   }

   public static void clear() {
      animating = waiting = false;
   }

   public static void pause() {
      animating = false;
   }

   private static int screenX(int x) {
      return 120 + (x - viewX) * turn / 64;
   }

   private static int screenY(int y) {
      return 160 - (y - viewY) * turn / 64;
   }

   private static void box(GraphicsWrapper g, int x1, int y1, int x2, int y2, boolean fill) {
      int sx1 = screenX(x1);
      int sy1 = screenY(y1);
      int sx2 = screenX(x2);
      int sy2 = screenY(y2);
      if (fill) {
         g.fillRect(MathUtil.min(sx1, sx2), MathUtil.min(sy1, sy2), MathUtil.abs(sx2 - sx1), MathUtil.abs(sy2 - sy1));
      } else {
         g.drawRect(MathUtil.min(sx1, sx2), MathUtil.min(sy1, sy2), MathUtil.abs(sx2 - sx1), MathUtil.abs(sy2 - sy1));
      }
   }

   public static void paint(GraphicsWrapper g) {
      Graphics gr = g.graphics;
      viewX = MathUtil.max(6000, MathUtil.min(Pitch.WIDTH - 6000, Pitch.ball[0]));
      viewY = MathUtil.max(8000, MathUtil.min(Pitch.LENGTH - 8000, Pitch.ball[1]));
      turn = GameState.userSide() == 0 ? 1 : -1;
      int w = Pitch.WIDTH;
      int l = Pitch.LENGTH;
      int mid = w / 2;
      g.setClip(0, 0, 240, 320);
      g.setColor(grass);
      g.fillRect(0, 0, 240, 320);
      g.setColor(grass - 0x0A0A0A);
      for (int y = 0; y < l; y += 4000) {
         box(g, -2000, y, w + 2000, y + 2000, true);
      }

      g.setColor(0xFFFFFF);
      box(g, 0, 0, w, l, false);
      g.drawLine(screenX(0), screenY(l / 2), screenX(w), screenY(l / 2));
      gr.drawArc(screenX(mid) - 44, screenY(l / 2) - 44, 88, 88, 0, 360);
      for (int end = 0; end < 2; end++) {
         int line = end * l;
         int in = end == 0 ? 1 : -1;
         box(g, mid - GameState.BOX_WIDTH, line, mid + GameState.BOX_WIDTH, line + in * GameState.BOX_DEPTH, false);
         box(g, mid - 2900, line, mid + 2900, line + in * 1700, false);
         box(g, mid - Pitch.GOAL, line, mid + Pitch.GOAL, line - in * 600, true);
      }

      for (int side = 0; side < 2; side++) {
         int[] kit = GameState.info[side];
         for (int i = 0; i < 18; i++) {
            int[] row = Pitch.players[side][i];
            if (row[10] < 11 && row[52] != 2) {
               int x = screenX(row[0]);
               int y = screenY(row[1]);
               g.setColor(row[10] == 0 ? kit[5] ^ 0xFFFFFF : kit[5]);
               gr.fillArc(x - 4, y - 4, 9, 9, 0, 360);
               g.setColor(kit[8]);
               gr.drawArc(x - 4, y - 4, 9, 9, 0, 360);
               if (row == Pitch.selected()) {
                  g.setColor(0xFFFF00);
                  g.fillTriangle(x - 3, y - 10, x + 3, y - 10, x, y - 6);
               } else if (row == Pitch.targetPlayer) {
                  g.setColor(0xFFFF00);
                  gr.drawArc(x - 6, y - 6, 13, 13, 0, 360);
               }
            }
         }
      }

      int[] ball = Pitch.ball;
      int bx = screenX(ball[0]);
      int by = screenY(ball[1]);
      g.setColor(0x1E5A1E);
      g.fillRect(bx - 1, by, 4, 2);
      g.setColor(0xFFFFFF);
      gr.fillArc(bx - 2, by - 2 - ball[2] / 64, 5, 5, 0, 360);
      drawHud(g, gr);
      if (GameMain.state == 6) {
         Renderer.paint(g);
      }
   }

   /**
    * The score and clock bar, the kick gauge, and the prompt of a training lesson.
    */
   private static void drawHud(GraphicsWrapper g, Graphics gr) {
      Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL);
      gr.setFont(font);
      g.setColor(0);
      g.fillRect(0, 0, 240, font.getHeight() + 2);
      g.setColor(0xFFFFFF);
      int seconds = GameState.clockSeconds();
      String clock = seconds / 600 + "" + seconds / 60 % 10 + ":" + seconds % 60 / 10 + seconds % 10;
      // a long name is cut where the score or the clock begins
      for (int side = 0; side < 2; side++) {
         if (Renderer.iconLabels[side] != null) {
            gr.setClip(side == 0 ? 4 : 116, 0, side == 0 ? 72 : 116 - font.stringWidth(clock), font.getHeight() + 2);
            gr.drawString(Renderer.iconLabels[side].toString(), side == 0 ? 4 : 116, 1, Graphics.TOP | Graphics.LEFT);
         }
      }

      gr.setClip(0, 0, 240, 320);
      if (!animating || GameView.elapsedTime() / 250 % 2 == 0) {
         gr.drawString(Pitch.teamStats[0][6] + "-" + Pitch.teamStats[1][6], 96, 1, Graphics.TOP | Graphics.HCENTER);
      }

      gr.drawString(clock, 236, 1, Graphics.TOP | Graphics.RIGHT);
      // In a lesson the gauge stands above the prompt.
      int y = GameState.gameType == 2 && Renderer.lesson != -1 ? drawPrompt(g, gr, font) - 12 : 280;
      GaugeState gauge = GameState.agents[GameState.userSide()].gauge;
      if (gauge.isActive()) {
         g.setColor(0);
         g.fillRect(8, y, 104, 8);
         g.setColor(gauge.level >= 80 ? 0xFF3020 : (gauge.level >= 40 ? 0xFFE020 : 0x40E040));
         g.fillRect(10, y + 2, gauge.level, 4);
      }
   }

   /**
    * The lesson prompt at the foot of the screen, above the soft keys: the step's instruction,
    * which fire starts; the instruction and the time left while the step runs; "Well done!" once
    * it is done; after a failed step, a step out of time or a step done, the question whether to
    * retry (left) or go on (right or fire). Free practice has no steps, only its note. Returns
    * the top of the box.
    */
   private static int drawPrompt(GraphicsWrapper g, Graphics gr, Font font) {
      int h = font.getHeight();
      int title = -1;
      // the instruction of the lesson's step: texts 900 on, by its flag
      int body = 900 + Renderer.flagBase + Renderer.step;
      int foot = -1;
      if (Renderer.lesson == 6) {
         body = 913;
      } else if (NetLink.state == 2) {
         title = NetLink.outcome > 0 ? NetLink.outcome : 920;
         foot = NetLink.frameCount / 6 % 2 == 0 ? 917 : 9;
      } else if (!NetLink.active) {
         title = NetLink.outcome;
         body = 918;
         foot = 919;
      } else if (Renderer.phase == 2) {
         body = 914;
      }

      Vector lines = new Vector();
      if (title != -1) {
         String head = ImageLoader.loadText(title, null).toString();
         lines.addElement(title == 920 ? head + " " + (Renderer.step + 1) : head);
      }

      wrap(lines, ImageLoader.loadText(body, null).toString(), font);
      if (foot != -1) {
         lines.addElement(ImageLoader.loadText(foot, null).toString());
      }

      boolean timed = NetLink.active && NetLink.state == 5 && Renderer.phase == 1 && Renderer.lesson != 6;
      int top = 298 - lines.size() * h - (timed ? 10 : 4);
      g.setColor(0);
      g.fillRect(4, top, 232, 298 - top);
      g.setColor(0xFFFFFF);
      g.drawRect(4, top, 231, 297 - top);
      for (int i = 0; i < lines.size(); i++) {
         g.setColor(i == 0 && title != -1 ? 0xFFE020 : 0xFFFFFF);
         gr.drawString((String)lines.elementAt(i), 120, top + 2 + i * h, Graphics.TOP | Graphics.HCENTER);
      }

      if (timed) {
         g.setColor(0x40E040);
         g.fillRect(10, 292, MathUtil.max(0, Renderer.timer) * 220 / (GameMain.frameRate * 20), 3);
      }

      return top;
   }

   /**
    * Splits text at its spaces into lines that fit the prompt.
    */
   private static void wrap(Vector lines, String text, Font font) {
      String line = "";
      int at = 0;
      while (at <= text.length()) {
         int end = text.indexOf(' ', at);
         end = end < 0 ? text.length() : end;
         String word = text.substring(at, end);
         if (line.length() > 0 && font.stringWidth(line + " " + word) > 220) {
            lines.addElement(line);
            line = word;
         } else {
            line = line.length() > 0 ? line + " " + word : word;
         }

         at = end + 1;
      }

      lines.addElement(line);
   }
}
