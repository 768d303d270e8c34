package unnamed;

/**
 * What the canvas and the frame loop call on the game. GameView hands key presses to onKeyRelease
 * and key releases to onKeyPress; GameMain is written for that wiring.
 */
public interface GameCallbacks {
   void init();

   void render(GraphicsWrapper graphics);

   void onKeyPress(int keys, long time);

   void onKeyRelease(int keys, long time);

   void update(long time);

   void pause();

   void resume();

   void release();
}
