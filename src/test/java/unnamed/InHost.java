package unnamed;

import org.junit.runners.BlockJUnit4ClassRunner;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;
import org.microemu.app.classloader.MIDletClassLoader;

import com.tianyu.client.GameMidlet;

/**
 * Runs a test class inside MicroEmulator the way the host starts the game: headless, with the
 * emulator's own MIDlet class loader, which also loads the test class, so the test sees the
 * running game's statics.
 */
public class InHost extends BlockJUnit4ClassRunner {
   private static ClassLoader loader;

   public InHost(Class<?> test) throws Exception {
      super(start().loadClass(test.getName()));
   }

   private static synchronized ClassLoader start() throws Exception {
      if (loader == null) {
         Headless.main(new String[] {"--rms", "memory", "--appclasspath", "target/classes", "--appclasspath", "target/test-classes", GameMidlet.class.getName()});
         long end = System.currentTimeMillis() + 20000;
         while (MIDletBridge.getCurrentMIDlet() == null && System.currentTimeMillis() < end) {
            Thread.sleep(10);
         }
         loader = MIDletBridge.getCurrentMIDlet().getClass().getClassLoader();
         // JUnit's annotations must be the runner's own
         String[] shared = {"Test", "Before", "After", "Ignore", "runner.RunWith"};
         for (int i = 0; i < shared.length; i++) {
            ((MIDletClassLoader) loader).disableClassPreporcessing("org.junit." + shared[i]);
         }
      }
      return loader;
   }
}
