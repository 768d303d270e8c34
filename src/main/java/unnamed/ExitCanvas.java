/*
 * Full-screen dialog laid out for a 240 by 320 screen and shown over a game canvas. The
 * constructor wraps a fixed message into lines, starts a thread that repaints every 50 ms, and
 * then makes this canvas current. Key -6, or a tap in the bottom-left corner, passes a portal URL
 * to a platform request and then exits the application. Key -7, or a tap in the bottom-right
 * corner, exits in exit mode; otherwise it stops the repaint loop and shows the previous canvas
 * again.
 */
package unnamed;

import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class ExitCanvas extends Canvas implements Runnable {
   private Image logo;
   private String message;
   private String okLabel;
   private String cancelLabel;
   private boolean exitMode;
   private Display display;
   private Canvas previousCanvas;
   private Font font;
   private Vector lines;
   private int textY;
   private int pointerX;
   private int pointerY;
   private volatile boolean closed;

   public ExitCanvas(Display display, Canvas canvas, String msg, boolean exit) {
      this.setFullScreenMode(true);
      this.display = display;
      this.previousCanvas = canvas;
      this.font = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL);

      try {
         this.logo = Image.createImage("/last.png");
      } catch (IOException e) {
         e.printStackTrace();
      }

      this.exitMode = exit;
      if (this.exitMode) {
         this.message = "更多精彩游戏，\n尽在游戏频道，\nwap.gamesite.example\n";
      } else {
         this.message = "你确定要访问游戏频\n道，并退出游戏吗？";
      }

      this.lines = this.wrapText(this.message, 220);
      // Centres the text block in 320 pixels; the subtraction binds before the shift, so with a
      // 16-pixel font and 3 lines textY is (320 - 60) >> 1 = 130.
      this.textY = 320 - (this.font.getHeight() + 4) * this.lines.size() >> 1;
      this.okLabel = "确定";
      if (this.exitMode) {
         this.cancelLabel = "退出";
      } else {
         this.cancelLabel = "返回";
      }

      (new Thread(this)).start();
      display.setCurrent(this);
   }

   protected final void pointerPressed(int x, int y) {
      this.pointerX = x;
      this.pointerY = y;
      // Taps map to the soft keys: x 0..50 of the bottom row acts as key -6, and x 190..240 acts
      // as key -7.
      if (this.isInButton(0, 270, 50, 50)) {
         this.keyPressed(-6);
      } else if (this.isInButton(190, 270, 50, 50)) {
         this.keyPressed(-7);
      }

   }

   // Only x is taken from the arguments; the button row is fixed at y 270..319.
   private boolean isInButton(int x, int y, int width, int height) {
      return this.pointerX >= x && this.pointerY >= 270 && this.pointerX <= x + 50 && this.pointerY < 320;
   }

   public final void run() {
      // Repaints until Back leaves the screen.
      while(!this.closed) {
         this.repaint();

         try {
            Thread.sleep(50L);
         } catch (Exception e) {
            e.printStackTrace();
         }
      }
   }

   protected final void keyPressed(int key) {
      if (key == -6) {
         if (this.exitMode) {
            this.openUrlAndExit(true, "http://go.portal.example/gcomm1/portal/spchannel.do?url=http://games.portal.example/wap/s.do?j=3channel");
         } else {
            this.openUrlAndExit(true, "http://go.portal.example/gcomm1/portal/spchannel.do?url=http://games.portal.example/wap/s.do?j=3channel");
         }
      } else if (key == -7) {
         if (this.exitMode) {
            AppBase.exit();
         } else {
            // closed is set so the repaint thread ends once the previous canvas is current again.
            this.closed = true;
            this.display.setCurrent(this.previousCanvas);
         }
      }

   }

   private void openUrlAndExit(boolean flag, String url) {
      try {
         (new Thread(new PlatformRequestTask(this, url))).start();
         // The one-second pause lets the request thread reach platformRequest before AppBase.exit
         // runs; any exception is ignored and the exit still happens.
         Thread.sleep(1000L);
      } catch (Exception e) {
      }

      AppBase.exit();
   }

   protected final void paint(Graphics g) {
      if (this.logo != null) {
         g.drawImage(this.logo, 0, 0, Graphics.TOP | Graphics.LEFT);
      }

      // Graphics.setColor keeps only the low 24 bits, so the text is drawn in white.
      g.setColor(268435455);

      for(int i = 0; i < this.lines.size(); ++i) {
         g.drawString((String)this.lines.elementAt(i), 120, this.textY + i * this.font.getHeight() + 5, Graphics.TOP | Graphics.HCENTER);
      }

      // The labels sit in the bottom corners, over the same areas that pointerPressed treats as
      // buttons.
      g.drawString(this.okLabel, 2, 318, Graphics.BOTTOM | Graphics.LEFT);
      g.drawString(this.cancelLabel, 238, 318, Graphics.BOTTOM | Graphics.RIGHT);
   }

   private Vector wrapText(String text, int maxWidth) {
      if (text == null) {
         return null;
      } else {
         Vector result = new Vector();
         char[] chars = text.toCharArray();
         int lineWidth = 0;
         StringBuffer line = new StringBuffer();

         for(int i = 0; i < chars.length; ++i) {
            lineWidth += this.font.charWidth(chars[i]);
            // A line is flushed when adding this character would pass 220 pixels or when the
            // character is a newline. The newline itself is dropped, and an overflowing character
            // starts the next line.
            if (lineWidth <= 220 && chars[i] != '\n') {
               line.append(chars[i]);
            } else {
               result.addElement(line.toString());
               line = new StringBuffer();
               lineWidth = this.font.charWidth(chars[i]);
               if (chars[i] != '\n') {
                  line.append(chars[i]);
               }
            }
         }

         // A trailing newline leaves an empty buffer, so no blank last line is added; the
         // exit-mode message, which ends in a newline, gives three lines if each fits in 220
         // pixels.
         if (line.length() > 0) {
            result.addElement(line.toString());
         }

         return result;
      }
   }
}
