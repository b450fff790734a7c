/*
 * Stand-in for a browser's applet host, which no registry serves for this JDK. It does the host's
 * part and no more: a Frame that holds ActualValues at the applet size of 600 x 400, an AppletStub
 * and an AppletContext, and the calls init, start, stop and destroy. The tests share abrir, Stub
 * and Context.
 *
 * java -cp target/classes stubs/AppletViewer.java <document base URL> [NAME=value ...]
 */
import java.applet.Applet;
import java.applet.AppletContext;
import java.applet.AppletStub;
import java.applet.AudioClip;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Image;
import java.awt.Toolkit;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.InputStream;
import java.net.URL;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class AppletViewer
{
	public static void main(String[] args) throws Exception
	{
		Map<String, String> parametros = new HashMap<String, String>();
		for (int i = 1; i < args.length; i++)
		{
			int igual = args[i].indexOf('=');
			parametros.put(args[i].substring(0, igual), args[i].substring(igual + 1));
		}

		Frame frame = new Frame("ActualValues");
		final ActualValues applet = abrir(frame, new Stub(new URL(args[0]), parametros, new Context()));
		frame.addWindowListener(new WindowAdapter()
		{
			public void windowClosing(WindowEvent e)
			{
				applet.stop();
				applet.destroy();
				System.exit(0);
			}
		});
		applet.start();
	}

	/**
	 * Adds a new ActualValues to the frame at the applet size, hands it the stub, then init and
	 * show: all but start, which the Label fonts need to come after show.
	 */
	static ActualValues abrir(Frame frame, Stub stub)
	{
		ActualValues applet = new ActualValues();
		applet.setPreferredSize(new Dimension(600, 400));
		// Added before init, as a browser does, so that getParent() is a real container.
		frame.add(applet);
		applet.setStub(stub);
		applet.init();
		frame.pack();
		frame.setVisible(true);
		return applet;
	}

	/**
	 * Document and code base are the URL given, parameters come from the NAME=value arguments.
	 */
	static class Stub implements AppletStub
	{
		private URL base;
		private Map<String, String> parametros;
		private AppletContext context;

		Stub(URL base, Map<String, String> parametros, AppletContext context)
		{
			this.base = base;
			this.parametros = parametros;
			this.context = context;
		}

		public boolean isActive()
		{
			return true;
		}
		public URL getDocumentBase()
		{
			return base;
		}
		public URL getCodeBase()
		{
			return base;
		}
		public String getParameter(String name)
		{
			return parametros.get(name);
		}
		public AppletContext getAppletContext()
		{
			return context;
		}
		public void appletResize(int width, int height)
		{
		}
	}

	/**
	 * Loads images through the Toolkit and prints showDocument where a browser would change page;
	 * the applet calls nothing else.
	 */
	static class Context implements AppletContext
	{
		public Image getImage(URL url)
		{
			return Toolkit.getDefaultToolkit().getImage(url);
		}
		public void showDocument(URL url)
		{
			System.out.println("showDocument " + url);
		}
		public void showDocument(URL url, String target)
		{
			showDocument(url);
		}
		public AudioClip getAudioClip(URL url)
		{
			return null;
		}
		public Applet getApplet(String name)
		{
			return null;
		}
		public Enumeration<Applet> getApplets()
		{
			return Collections.emptyEnumeration();
		}
		public void showStatus(String status)
		{
		}
		public void setStream(String key, InputStream stream)
		{
		}
		public InputStream getStream(String key)
		{
			return null;
		}
		public Iterator<String> getStreamKeys()
		{
			return Collections.emptyIterator();
		}
	}
}
