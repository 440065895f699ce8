/**
 * Callback through which an InfoCanvas hands each action code to one listener.
 */
public interface OptionListener
{
  public void optionCanvasAction(InfoCanvas canvas, int action);
}
