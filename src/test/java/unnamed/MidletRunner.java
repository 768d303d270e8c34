package unnamed;

import java.io.File;
import org.junit.runners.BlockJUnit4ClassRunner;
import org.microemu.app.Headless;
import org.microemu.app.classloader.MIDletClassLoader;
import org.microemu.app.util.MIDletResourceLoader;

/**
 * Runs a test class inside MicroEmulator, as the phone runs the suite: the class and the game are
 * loaded through a MIDlet class loader, so resource reads and lcdui calls behave as on the host.
 */
public class MidletRunner extends BlockJUnit4ClassRunner {
   private static MIDletClassLoader loader;

   public MidletRunner(Class<?> test) throws Exception {
      super(boot().loadClass(test.getName()));
   }

   private static synchronized ClassLoader boot() throws Exception {
      if (loader == null) {
         Headless.main(new String[] {"--rms", "memory"});
         loader = new MIDletClassLoader(MidletRunner.class.getClassLoader()) {
            public boolean classLoadByParent(String name) {
               return super.classLoadByParent(name) || name.startsWith("org.microemu.")
                     || name.startsWith("org.junit.") || name.startsWith("org.hamcrest.") || name.startsWith("junit.");
            }
         };
         loader.addURL(new File("target/classes").toURI().toURL());
         loader.addURL(new File("target/test-classes").toURI().toURL());
         MIDletResourceLoader.classLoader = loader;
      }
      return loader;
   }
}
