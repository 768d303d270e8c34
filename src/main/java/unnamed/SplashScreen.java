package unnamed;

/** The splash module; GameMain keeps it resident. */
final class SplashScreen {
   boolean resident;

   SplashScreen(int id) {
   }
}
