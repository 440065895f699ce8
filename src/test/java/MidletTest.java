/*
 * Checks the Midlet headless on MicroEmulator. A one-time setup installs a device whose display
 * component draws nothing, plus an emulator that answers descriptor properties and records
 * notifyDestroyed in a flag. Each test calls start, which sizes the display, makes a fresh MIDlet
 * and runs startApp. It then inspects the returned InfoCanvas, either by painting it into an image
 * or by pressing key codes.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.FileInputStream;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.Test;
import org.microemu.*;
import org.microemu.app.ui.DisplayRepaintListener;
import org.microemu.device.*;
import org.microemu.device.impl.DeviceImpl;
import org.microemu.device.impl.Rectangle;
import org.microemu.device.j2se.*;
import org.microemu.util.JadProperties;
import org.microemu.util.MemoryRecordStoreManager;

// Runs the Midlet on MicroEmulator's default device, headless, with the descriptor Midlet.jad.
public final class MidletTest
{
  /**
   * Loaded once in setUpPhone; the emulator's getAppProperty reads it, so the MIDlet's own
   * getAppProperty calls get these values.
   */
  private static final JadProperties jad = new JadProperties();
  private static J2SEDeviceDisplay display;
  /**
   * Set by the emulator's notifyDestroyed and reset by start, so a test sees only its own MIDlet's
   * exit.
   */
  private static boolean destroyed;

  @BeforeClass
  public static void setUpPhone() throws Exception
  {
    EmulatorContext context = new EmulatorContext()
    {
      private final DeviceDisplay deviceDisplay = new J2SEDeviceDisplay(this);
      private final InputMethod inputMethod = new J2SEInputMethod();
      private final FontManager fontManager = new J2SEFontManager();
      public DisplayComponent getDisplayComponent()
      {
        // Drops repaint listeners and requests and has no display image, so tests call paint
        // themselves to see pixels.
        return new DisplayComponent()
        {
          public void addDisplayRepaintListener(DisplayRepaintListener l) {}
          public void removeDisplayRepaintListener(DisplayRepaintListener l) {}
          public MutableImage getDisplayImage() { return null; }
          public void repaintRequest(int x, int y, int w, int h) {}
        };
      }
      public InputMethod getDeviceInputMethod() { return this.inputMethod; }
      public DeviceDisplay getDeviceDisplay() { return this.deviceDisplay; }
      public FontManager getDeviceFontManager() { return this.fontManager; }
    };
    DeviceFactory.setDevice(DeviceImpl.create(context, MidletTest.class.getClassLoader(), DeviceImpl.DEFAULT_LOCATION));
    display = (J2SEDeviceDisplay) context.getDeviceDisplay();
    // Opened relative to the working directory the tests run in.
    jad.load(new FileInputStream("Midlet.jad"));
    MIDletBridge.setMicroEmulator(new MicroEmulator()
    {
      public RecordStoreManager getRecordStoreManager() { return new MemoryRecordStoreManager(); }
      public String getAppProperty(String key) { return jad.getProperty(key); }
      // Nothing is torn down; the flag only records that the MIDlet asked to end.
      public void notifyDestroyed(MIDletContext c) { destroyed = true; }
      public void destroyMIDletContext(MIDletContext c) {}
      public boolean platformRequest(String url) { return false; }
    });
  }

  // Starts a Midlet as the emulator does, on a canvas of that size, and answers its current screen.
  private static InfoCanvas start(int width, int height) throws Exception
  {
    // This rectangle fixes the canvas size the MIDlet sees, which is how imageFollowsWidth varies
    // the width.
    display.setDisplayPaintable(new Rectangle(0, 0, width, height));
    destroyed = false;
    // The thread context is set before the MIDlet is constructed, and the MIDlet is made current
    // before startApp runs.
    MIDletBridge.setThreadMIDletContext(new MIDletContext());
    Midlet midlet = new Midlet();
    MIDletBridge.setCurrentMIDlet(midlet);
    MIDletBridge.getMIDletAccess(midlet).startApp();
    // startApp has set the InfoCanvas as current, so the cast holds.
    return (InfoCanvas) Display.getDisplay(midlet).getCurrent();
  }

  // Whether the painted canvas has a pixel of that RGB colour in rows top to bottom - 1.
  private static boolean shows(InfoCanvas canvas, int colour, int top, int bottom)
  {
    int width = canvas.getWidth();
    Image image = Image.createImage(width, canvas.getHeight());
    canvas.paint(image.getGraphics());
    // Only rows top to bottom - 1 are read, e.g. top 207 and bottom 208 read the single last row
    // of width pixels.
    int[] pixels = new int[width * (bottom - top)];
    image.getRGB(pixels, 0, width, 0, top, width, bottom - top);
    for (int i = 0; i < pixels.length; i++)
    {
      // getRGB gives ARGB values, so the alpha byte is masked off before comparing plain RGB.
      if ((pixels[i] & 0xFFFFFF) == colour)
      {
        return true;
      }
    }
    return false;
  }

  @Test
  public void startShowsInfoCanvasWithImageForItsWidth() throws Exception
  {
    InfoCanvas canvas = start(176, 208);
    assertEquals(176, InfoCanvas.backgroundImage.getWidth());
    int[] header = new int[1];
    // The image's top-left pixel serves as the header colour, which must then show in the canvas's
    // last row, 207.
    InfoCanvas.backgroundImage.getRGB(header, 0, 1, 0, 0, 1, 1);
    assertTrue(shows(canvas, header[0] & 0xFFFFFF, 207, 208));
  }

  @Test
  public void startShowsDescriptorLines() throws Exception
  {
    InfoCanvas canvas = start(176, 208);
    // Rows 104 to 207 are the lower half of the 208-pixel canvas.
    assertTrue(shows(canvas, 15990796, 104, 208));
    assertTrue(shows(canvas, 3355443, 10, 20));
  }

  @Test
  public void onlyLeftSoftActionEndsTheMidlet() throws Exception
  {
    InfoCanvas canvas = start(176, 208);
    // Keys 35 and 49 map to actions 1 and 49 in keysBecomeActions, so the MIDlet stays; -5 maps to
    // 2, the action that ends it.
    canvas.keyPressed(35);
    canvas.keyPressed(49);
    assertFalse(destroyed);
    canvas.keyPressed(-5);
    assertTrue(destroyed);
  }

  @Test
  public void keysBecomeActions() throws Exception
  {
    InfoCanvas canvas = start(176, 208);
    final Vector actions = new Vector();
    // Replacing the listener detaches the Midlet, so these keys are recorded instead of ending the
    // MIDlet.
    canvas.setOptionListener(new OptionListener()
    {
      public void optionCanvasAction(InfoCanvas c, int action)
      {
        actions.addElement(Integer.valueOf(action));
      }
    });
    // Element i is read right after key i, so each key must add exactly one action. For example,
    // -7, -22, 22 and 35 give 1, 49 comes through as 49, and -1 as -1.
    int[] keys = {-5, -21, -6, 21, 42, canvas.getKeyCode(Canvas.FIRE), -7, -22, 22, 35, 49, -1};
    int[] expected = {2, 2, 2, 2, 2, 2, 1, 1, 1, 1, 49, -1};
    for (int i = 0; i < keys.length; i++)
    {
      canvas.keyPressed(keys[i]);
      assertEquals("key " + keys[i], Integer.valueOf(expected[i]), actions.elementAt(i));
    }
  }

  @Test
  public void imageFollowsWidth() throws Exception
  {
    // Both sides of each boundary are tested: 128 picks the 128 image, 129 and 220 the 176 one,
    // 221 the 240 one, and 0 falls back to 176.
    int[] widths = {0, 128, 129, 220, 221};
    int[] images = {176, 128, 176, 176, 240};
    for (int i = 0; i < widths.length; i++)
    {
      start(widths[i], 208);
      // backgroundImage is static and each start replaces it, so it is checked before the next
      // start.
      assertEquals("width " + widths[i], images[i], InfoCanvas.backgroundImage.getWidth());
    }
  }
}
