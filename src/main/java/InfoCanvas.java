/*
 * Shows text lines on a MIDP canvas over a white background, with an optional header image, and
 * passes key presses on to a listener. The constructor loads a shared background image sized by
 * screen width and starts a thread that repaints every 150 ms. Callers add strings through
 * addPrimaryLine and addSecondaryLine; each call stores the string and asks for a repaint, and
 * paint draws both lists from their vectors. hideNotify clears running so the thread ends, and
 * showNotify starts a fresh thread when the canvas is shown again.
 */
import java.util.Enumeration;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class InfoCanvas
  extends Canvas
  implements Runnable
{
  /**
   * Action codes sent to the listener; keys that match neither group are passed on as their raw
   * key code.
   */
  private static int rightSoftAction = 1;
  public static int leftSoftAction = 2;
  /**
   * Packed RGB value given to setColor when paint fills the background.
   */
  private static int backgroundColor = 16777215;
  private static int primaryColor = 15990796;
  private static int secondaryTextColor = 3355443;
  private int lineSpacing = 2;
  private int listTopY = 10;
  
  private static int canvasWidth;
  public static int canvasHeight;
  private Font font;
  private Image headerImage = null;
  public static Image backgroundImage = null;
  
  private Vector primaryLines;
  private Vector secondaryLines;
  
  private int textColor = primaryColor;
  
  private OptionListener optionListener = null;
  
  private boolean running = true;
  private Thread repaintThread;
  
  public InfoCanvas()
  {
    canvasWidth = getWidth();
    canvasHeight = getHeight();
    this.font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
    try
    {
      // Width 1–128 loads the 128 image and 129–220 the 176 image; above 220 the 240 image loads
      // only with more than 1 MiB free, so width 240 with 512 KiB free falls to the 176 image, as
      // does width 0 or less.
      if ((canvasWidth > 0) && (canvasWidth < 129))
      {
        backgroundImage = Image.createImage("/image_128.jpg");
      }
      else if ((canvasWidth > 128) && (canvasWidth < 221))
      {
        backgroundImage = Image.createImage("/image_176.jpg");
      }
      else if ((canvasWidth > 220) && (Runtime.getRuntime().freeMemory() > 1048576L))
      {
        backgroundImage = Image.createImage("/image_240.jpg");
      }
      else
      {
        backgroundImage = Image.createImage("/image_176.jpg");
      }
    }
    catch (Exception ex)
    {
    }
    
    this.primaryLines = new Vector();
    this.secondaryLines = new Vector();
    
    this.repaintThread = new Thread(this);
    this.repaintThread.start();
  }
  
  public final void setOptionListener(OptionListener listener)
  {
    this.optionListener = listener;
  }
  
  public final void addPrimaryLine(String line)
  {
    this.primaryLines.addElement(line);
    repaint();
  }
  
  public final void addSecondaryLine(String line)
  {
    this.secondaryLines.addElement(line);
    repaint();
  }
  
  public final void run()
  {
    // The identity check lets an older thread exit once showNotify has replaced repaintThread, so
    // only one thread keeps repainting.
    while (running && (this.repaintThread == Thread.currentThread()))
    {
      // The monitor on this stays held for the whole 150 ms sleep.
      synchronized (this)
      {
        repaint();
        try
        {
          Thread.sleep(150L);
        }
        catch (Exception ex) {}
      }
    }
  }
  
  public final void setHeaderImage(Image image)
  {
    this.headerImage = image;
    
    int headerHeight = 0;
    if (this.headerImage != null)
    {
      headerHeight = this.headerImage.getHeight();
    }
    // the computed content height is not used
    int contentHeight = headerHeight;
    contentHeight += this.lineSpacing;
    contentHeight += this.font.getHeight() * this.primaryLines.size();
    contentHeight += this.font.getHeight() * this.secondaryLines.size();
    contentHeight += this.font.getHeight();
    repaint();
  }
  
  public final void paint(Graphics graphics)
  {
    
    // Clipping to the full canvas makes the fill cover the whole screen, whatever region was asked
    // to repaint.
    graphics.setClip(0, 0, getWidth(), getHeight());
    
    // The static sizes are read again on each paint, so a change in canvas size is picked up.
    canvasWidth = getWidth();
    canvasHeight = getHeight();
    
    graphics.setColor(backgroundColor);
    graphics.fillRect(0, 0, canvasWidth, canvasHeight);
    
    if (this.headerImage != null) {
      graphics.drawImage(this.headerImage, (getWidth() >> 1), Midlet.Y, Graphics.TOP | Graphics.HCENTER);
    }
    
    // For height 320, a 14 px font and spacing 2, primary lines sit at y = 160, 176 and 192.
    int lineHeight = this.font.getHeight();
    if (this.primaryLines.size() > 0)
    {
      graphics.setFont(this.font);
      Enumeration enumeration = this.primaryLines.elements();
      // Primary lines start at mid-height. Lines wholly above or below the screen are skipped but
      // still advance y.
      for (int y = getHeight() >> 1; enumeration.hasMoreElements(); y += lineHeight + this.lineSpacing)
      {
        String str = (String)enumeration.nextElement();
        if ((y + lineHeight > 0) && (y < getHeight()))
        {
          // white shadow offset by width/128, then the text itself
          graphics.setColor(255, 255, 255);
          // The shadow offset is width/128 in each direction, so 1 px at width 240 and 0 below
          // width 128.
          graphics.drawString(str, (getWidth() >> 1) + getWidth() / 128, y + getWidth() / 128, Graphics.TOP | Graphics.HCENTER);
          graphics.setColor(this.textColor);
          graphics.drawString(str, getWidth() >> 1, y, Graphics.TOP | Graphics.HCENTER);
        }
      }
    }
    // Secondary lines always start from listTopY (10), however many primary lines there are, and
    // may draw over them.
    int y = this.listTopY;
    lineHeight = this.font.getHeight();
    if (this.secondaryLines.size() > 0)
    {
      graphics.setFont(this.font);
      graphics.setColor(secondaryTextColor);
      Enumeration enumeration = this.secondaryLines.elements();
      while (enumeration.hasMoreElements())
      {
        String str = (String)enumeration.nextElement();
        if ((y + lineHeight > 0) && (y < getHeight())) {
          graphics.drawString(str, getWidth() >> 1, y, Graphics.TOP | Graphics.HCENTER);
        }
        y += lineHeight + this.lineSpacing;
      }
    }
    graphics.setClip(0, 0, canvasWidth, canvasHeight);
  }
  
  protected final void keyPressed(int keyCode)
  {
    int action = getGameAction(keyCode);
    // The listed codes, star or FIRE all map to leftSoftAction; nothing is sent when no listener
    // is set.
    if ((keyCode == -5) || (keyCode == -21) || (keyCode == -6) || (keyCode == 21) || (keyCode == KEY_STAR) || (action == FIRE))
    {
      if (this.optionListener != null) {
        this.optionListener.optionCanvasAction(this, leftSoftAction);
      }
    }
    else if ((keyCode == -7) || (keyCode == -22) || (keyCode == 22) || (keyCode == KEY_POUND)) {
      if (this.optionListener != null) {
        this.optionListener.optionCanvasAction(this, rightSoftAction);
      }
    }
    else if (this.optionListener != null) {
      this.optionListener.optionCanvasAction(this, keyCode);
    }
  }
  
  /**
   * Empty, so holding a key down triggers only the one action from keyPressed.
   */
  protected final void keyRepeated(int keyCode) {}
  
  protected final void showNotify()
  {
    // The repaint thread stops while the canvas is hidden and starts again when it is shown.
    if (!this.running)
    {
      this.running = true;
      this.repaintThread = new Thread(this);
      this.repaintThread.start();
    }
    // Pending repaints are flushed first, then one more is queued for the newly shown canvas.
    serviceRepaints();
    repaint();
  }
  
  protected final void hideNotify()
  {
    // The thread sees this only after its current sleep, so it can make one more repaint after the
    // canvas is hidden.
    this.running = false;
  }
}
