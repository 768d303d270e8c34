package unnamed;

/**
 * Supplies the sound thread with the raw bytes of a sound.
 */
public interface Loader {
   byte[] loadSound(int index);
}
