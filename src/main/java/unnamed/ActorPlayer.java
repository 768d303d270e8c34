package unnamed;

/**
 * The player of an Actor: a player row with its role (0 keeper, 1 defender, 2 midfielder, 3
 * forward).
 */
public final class ActorPlayer {
   int[] row;
   public int kind;

   public boolean isControlled() {
      return this.row == Pitch.injuredPlayer;
   }

   /**
    * 2 in the middle of the pitch, as wide as the penalty areas (where the lessons' free kicks
    * and shots are played); out wide 3 within shooting range of the goal he attacks, 1 elsewhere
    * in that half, 0 in his own half.
    */
   public int area() {
      int ahead = this.row[12] == 0 ? Pitch.LENGTH - this.row[1] : this.row[1];
      if (MathUtil.abs(this.row[0] - Pitch.WIDTH / 2) < GameState.BOX_WIDTH) {
         return 2;
      } else if (ahead < 9000) {
         return 3;
      } else {
         return ahead < Pitch.LENGTH / 2 ? 1 : 0;
      }
   }
}
