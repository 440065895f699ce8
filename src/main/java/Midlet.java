/*
 * Starts one InfoCanvas as the MIDlet's screen and acts as its option listener. The canvas gets
 * the descriptor's MIDlet-Name and MIDlet-Version as primary lines, MIDlet-Vendor as a secondary
 * line and the shared background image as header. Only the left soft action ends the MIDlet.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public final class Midlet
  extends MIDlet
  implements OptionListener
{
  // top of the header image on the canvas
  public static int Y = 0;
  
  protected final void startApp()
  {
    InfoCanvas canvas = new InfoCanvas();
    canvas.setOptionListener(this);
    canvas.addPrimaryLine(getAppProperty("MIDlet-Name"));
    canvas.addPrimaryLine(getAppProperty("MIDlet-Version"));
    canvas.addSecondaryLine(getAppProperty("MIDlet-Vendor"));
    canvas.setHeaderImage(InfoCanvas.backgroundImage);
    Display.getDisplay(this).setCurrent(canvas);
  }
  
  protected final void pauseApp() {}
  
  protected final void destroyApp(boolean unconditional) {}
  
  public final void optionCanvasAction(InfoCanvas canvas, int action)
  {
    if (action == InfoCanvas.leftSoftAction)
    {
      // destroyApp is empty, so notifyDestroyed is what actually ends the MIDlet.
      destroyApp(true);
      notifyDestroyed();
    }
  }
}
