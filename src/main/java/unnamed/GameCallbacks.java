package unnamed;

/**
 * What the canvas and the frame loop call on the game.
 */
public interface GameCallbacks {
   void init();

   void render(GraphicsWrapper graphics);

   void onKeyRelease(int keys, long time);

   void onKeyPress(int keys, long time);

   void update(long time);

   void pause();

   void resume();

   void release();
}
