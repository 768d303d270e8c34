package unnamed;

/**
 * One side's controller in the match: its kick gauge, and the requests GameMain answers.
 */
public final class Agent {
   public GaugeState gauge = new GaugeState();
   // the side asks to leave play for the in-match menu
   public boolean exitRequested;
   // GameState.result holds an event for GameMain to look at
   public boolean eventPending;
}
