package unnamed;

/**
 * The menu player figure. Its sprites and look are the front end's (playerSprites and the
 * page's params); this module holds no state of its own to set up or free.
 */
final class PlayerMenu {
   static void init() {
   }

   static void release() {
   }
}
