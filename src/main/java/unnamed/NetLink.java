package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * The lesson prompt of the training mode, the kick-off session values, and the player figure the
 * menus draw. No network is used: an event sent is settled at once. Prompt states: 5 ready, 2 a
 * step's instruction waits for fire, 3 a question (retry or go on) waits for an answer.
 */
public final class NetLink {
   public static int state = 5;
   // 1 retry, 2 go on
   public static int answer;
   public static int lineCount;
   public static int peerId;
   public static int frameCount;
   public static int kickoffSide;
   // pitch condition 0..2
   public static int pitchCondition;
   // the lesson box is up
   public static boolean active;
   public static boolean upPressed;
   public static boolean downPressed;
   public static boolean leftPressed;
   public static boolean rightPressed;
   public static int offsetX = 6;
   // the text of the step's outcome the prompt tells (time up, well done, failed), or 0
   public static int outcome;
   // the lesson step the instruction was last opened for, and whether the box was shown since
   private static int openedStep = -1;
   private static boolean shown;
   private static final int[] skins = {0xF0C8A0, 0xD09870, 0x9C6840, 0x6A4428};
   private static final int[] hair = {0x2A1A10, 0x7A4A20, 0xD8B050, 0x101010};

   public static void setLinkState(int s) {
      state = s;
   }

   /**
    * true shows the lesson box; false puts the retry or go-on question in its place.
    */
   public static void show(boolean visible) {
      active = visible;
      answer = 0;
      shown = true;
      if (!visible) {
         // The question follows a failed step, a step out of time, or a step done (the next one is
         // then current).
         outcome = Renderer.phase == 5 ? 915 : (openedStep == Renderer.flagBase + Renderer.step ? 916 : 914);
      }
   }

   /**
    * The box with the step's instruction, waiting for fire; opened again for the same step with
    * the box not shown since, the step has run out of time.
    */
   public static void open() {
      state = 2;
      active = true;
      answer = 0;
      outcome = openedStep == Renderer.flagBase + Renderer.step && !shown ? 916 : 0;
      openedStep = Renderer.flagBase + Renderer.step;
      shown = false;
   }

   public static void clear() {
      state = 5;
      answer = 0;
   }

   public static void sendEvent(int type, int target, int kind, int a, int b, int c, int d, boolean flag) {
      state = 5;
   }

   /**
    * A 12-pixel-wide player standing at (x, y): skin (look bits 0-1), hair (bits 3-4) and the shirt
    * of side look >> 8.
    */
   public static void draw(GraphicsWrapper g, int x, int y, int anim, int look, boolean mirror) {
      Graphics gr = g.graphics;
      int[] kit = GameState.info[look >> 8 & 1];
      g.setColor(skins[look & 3]);
      gr.fillArc(x + 3, y, 7, 7, 0, 360);
      g.setColor(hair[look >> 3 & 3]);
      gr.fillArc(x + 3, y, 7, 4, 0, 180);
      g.setColor(kit[5]);
      g.fillRect(x + 1, y + 7, 11, 9);
      g.setColor(kit[8]);
      g.fillRect(x + 2, y + 16, 9, 4);
      g.setColor(skins[look & 3]);
      g.fillRect(x + 3, y + 20, 2, 5);
      g.fillRect(x + 8, y + 20, 2, 5);
   }
}
