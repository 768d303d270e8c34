package unnamed;

import com.ea.game.CMCCMidlet;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * The first-launch prompt: sound on (left soft key) or off (right soft key). The answer is kept in
 * audioOn, and the start then goes on through CMCCMidlet.startAppBase.
 */
public class MenuScreen extends Canvas {
   public static boolean audioOn;
   private final CMCCMidlet midlet;
   private final int yesKey;
   private final int noKey;

   public MenuScreen(CMCCMidlet midlet, int yesKey, int noKey) {
      this.midlet = midlet;
      this.yesKey = yesKey;
      this.noKey = noKey;
      this.setFullScreenMode(true);
   }

   protected void paint(Graphics g) {
      int w = this.getWidth();
      int h = this.getHeight();
      Font font = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_MEDIUM);
      g.setFont(font);
      g.setColor(0);
      g.fillRect(0, 0, w, h);
      g.setColor(0xFFFFFF);
      g.drawString("Enable sound?", w / 2, h / 2, Graphics.HCENTER | Graphics.BASELINE);
      g.drawString("Yes", 2, h - 2, Graphics.LEFT | Graphics.BOTTOM);
      g.drawString("No", w - 2, h - 2, Graphics.RIGHT | Graphics.BOTTOM);
   }

   protected void keyPressed(int keyCode) {
      if (keyCode == this.yesKey || keyCode == this.noKey) {
         audioOn = keyCode == this.yesKey;
         this.midlet.startAppBase();
      }
   }
}
