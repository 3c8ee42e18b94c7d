// Test helper: boots MicroEmulator 2.0.4's default device headless (as org.microemu.app.Headless does) so real
// lcdui/media classes work in JUnit without X. init() is idempotent; midlet(name) constructs a MIDlet in-process.
import java.util.*;
import javax.microedition.midlet.MIDlet;
import org.microemu.*;
import org.microemu.app.Common;
import org.microemu.app.ui.noui.NoUiDisplayComponent;
import org.microemu.app.util.DeviceEntry;
import org.microemu.device.*;
import org.microemu.device.j2se.*;

final class Phone {
  private static Common emu;

  static synchronized void init() {
    // Idempotent: the emulator is set up once per JVM.
    if (emu != null) return;
    // Set before any AWT class loads, so no display is needed.
    System.setProperty("java.awt.headless", "true");
    emu = new Common(new EmulatorContext() {
      final DisplayComponent dc = new NoUiDisplayComponent();
      final InputMethod im = new J2SEInputMethod();
      final DeviceDisplay dd = new J2SEDeviceDisplay(this);
      final FontManager fm = new J2SEFontManager();
      public DisplayComponent getDisplayComponent() { return dc; }
      public InputMethod getDeviceInputMethod() { return im; }
      public DeviceDisplay getDeviceDisplay() { return dd; }
      public FontManager getDeviceFontManager() { return fm; }
      // Resources come from the test classpath.
      public java.io.InputStream getResourceAsStream(String n) { return Phone.class.getResourceAsStream(n); }
      // Platform requests are always refused.
      public boolean platformRequest(String url) { return false; }
    });
    emu.initParams(new ArrayList<>(Arrays.asList("--rms", "memory")),
        new DeviceEntry("Default device", null, "org/microemu/device/default/device.xml", true, false), J2SEDevice.class);
    current(new MIDlet() { // Image.createImage(String) loads via the current MIDlet's class: needs one
      protected void startApp() {} protected void pauseApp() {} protected void destroyApp(boolean u) {} });
  }

  /** Constructs (does not start) the MIDlet and makes it the current one, for all threads. */
  static MIDlet midlet(String className) throws Exception {
    init();
    // The class needs a no-argument constructor.
    return current((MIDlet) Class.forName(className).getDeclaredConstructor().newInstance());
  }

  private static MIDlet current(MIDlet m) {
    MIDletBridge.setThreadMIDletContext(null); // drop the per-thread context the MIDlet constructor set
    MIDletBridge.setCurrentMIDlet(m);
    return m;
  }
}
