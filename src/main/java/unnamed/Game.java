package unnamed;

/** The match clock as the scorer lists show it: frames counted and the clock text. */
final class Game {
   static int frameCount;
   static TextBuffer timeLabel = new TextBuffer();
}
