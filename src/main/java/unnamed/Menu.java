package unnamed;

/** The menu module; GameMain keeps it resident. */
final class Menu {
   boolean resident;

   Menu(int id) {
   }
}
