package unnamed;

/**
 * The record of one ball action (a pass or a shot) that the engine hands to the tutorial.
 */
public final class Actor {
   // the player the pass was meant for
   public Object target;
   public boolean isLoose;
   public boolean isPass;
   public boolean isShot;
   // the pass reached a team-mate, or the shot was on target
   public boolean arrived;
   // the shot is over and Pitch.shotResult holds its kind
   public boolean isDone;
   public ActorPlayer player = new ActorPlayer();

   public void reset() {
      this.target = null;
      this.isLoose = this.isPass = this.isShot = this.arrived = this.isDone = false;
      this.player.row = null;
   }
}
