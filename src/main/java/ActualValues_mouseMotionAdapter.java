/*
 * Forwards mouse-move events from the applet and its labels to ActualValues.mouseMoved, which
 * resets the idle timer.
 */
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;

class ActualValues_mouseMotionAdapter extends MouseMotionAdapter {
	ActualValues adaptee;

	ActualValues_mouseMotionAdapter(ActualValues adaptee)
			{
				this.adaptee = adaptee;
			}
	public void mouseMoved(MouseEvent e)
			{
				adaptee.mouseMoved(e);
			}

}
