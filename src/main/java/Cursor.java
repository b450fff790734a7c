/*
 * Switches the mouse cursor of the container that holds the applet to the wait cursor while a
 * fetch runs, and back to the default cursor after it. The AWT class is named in full, since this
 * class takes its name.
 */
import java.awt.Container;

class Cursor
{
	private Container contenedor;

	Cursor(Container contenedor)
	{
		this.contenedor = contenedor;
	}

	void WaitCursor()
	{
		contenedor.setCursor(java.awt.Cursor.getPredefinedCursor(java.awt.Cursor.WAIT_CURSOR));
	}

	void DefaultCursor()
	{
		contenedor.setCursor(java.awt.Cursor.getDefaultCursor());
	}
}
