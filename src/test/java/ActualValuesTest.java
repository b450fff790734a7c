/*
 * Tests of ActualValues, driven as the applet host stand-in drives it: added to a Frame,
 * given the stand-in's stub and context, with the CGI output written as files under a temporary
 * file: document base.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.awt.Button;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.EventQueue;
import java.awt.Frame;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.io.File;
import java.lang.reflect.Field;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ActualValuesTest
{
	/**
	 * Cursor type codes as the overriding Frame records them, compared in order in
	 * cadaFetchPoneElCursorDeEspera.
	 */
	private static final int WAIT = java.awt.Cursor.WAIT_CURSOR;
	private static final int DEFAULT = java.awt.Cursor.DEFAULT_CURSOR;

	@Rule
	public TemporaryFolder carpeta = new TemporaryFolder();

	private ActualValues applet;
	private Frame frame;
	/** Cursor types set on the applet's container, in order: each fetch adds WAIT, then DEFAULT. */
	private List<Integer> cursores = new Vector<Integer>();
	/**
	 * URLs the applet passes to showDocument; the context made in abrir stores them here instead
	 * of printing them.
	 */
	private List<URL> documentos = new Vector<URL>();

	@After
	public void cerrar()
	{
		// The null checks cover a test that fails before abrir has created the applet and frame.
		if (applet != null)
		{
			applet.destroy();
		}
		if (frame != null)
		{
			frame.dispose();
		}
	}

	/** A document base holding the device's image and the .cgi files given (null: none). */
	private URL dispositivo(String metering, String meters) throws Exception
	{
		File base = carpeta.newFolder();
		new File(base, "cgi-bin").mkdir();
		new File(base, "Images").mkdir();
		// The background image is copied into each base so that painting finds it;
		// muestraLaTablaDeMeters deletes it to paint without one.
		Files.copy(new File("stubs/www/Images/rightImage.jpg").toPath(), new File(base, "Images/rightImage.jpg").toPath());
		URL url = base.toURI().toURL();
		// A null text writes no file, so that .cgi is absent from the base, as one case of
		// sinMetersMuestraElAvisoYNoHayTabla needs.
		escribir(url, "metering.cgi", metering);
		escribir(url, "meters.cgi", meters);
		return url;
	}

	private void escribir(URL base, String nombre, String texto) throws Exception
	{
		if (texto != null)
		{
			Files.write(new File(new File(base.toURI()), "cgi-bin/" + nombre).toPath(), texto.getBytes(StandardCharsets.UTF_8));
		}
	}

	/** Creates the applet as the host stand-in does and shows it, before start. */
	private void abrir(URL base, String lang)
	{
		Map<String, String> parametros = new HashMap<String, String>();
		if (lang != null)
		{
			parametros.put("LANG", lang);
		}
		// The applet sets its cursor on this frame, its parent, so overriding setCursor records
		// every change before passing it on.
		frame = new Frame()
		{
			public void setCursor(java.awt.Cursor cursor)
			{
				cursores.add(cursor.getType());
				super.setCursor(cursor);
			}
		};
		applet = AppletViewer.abrir(frame, new AppletViewer.Stub(base, parametros, new AppletViewer.Context()
		{
			public void showDocument(URL url)
			{
				documentos.add(url);
			}
		}));
	}

	private String texto(int fila, int columna)
	{
		return applet.theText[fila][columna].getText();
	}

	/**
	 * Polls every 20 ms until the condition holds or ms have passed, then checks once more, so a
	 * condition that turns true at the deadline still counts; callers assert the result.
	 */
	static boolean esperar(BooleanSupplier condicion, long ms) throws InterruptedException
	{
		long fin = System.currentTimeMillis() + ms;
		while (!condicion.getAsBoolean() && System.currentTimeMillis() < fin)
		{
			Thread.sleep(20);
		}
		return condicion.getAsBoolean();
	}

	/** Waits until the given number of fetches, init's included, has ended. */
	private void esperarFetches(int fetches) throws InterruptedException
	{
		// Each ended fetch adds two entries, WAIT then DEFAULT, so two fetches mean at least four
		// recorded cursors.
		assertTrue(esperar(() -> cursores.size() >= 2 * fetches, 5000));
	}

	static MsgBox esperarMsgBox() throws InterruptedException
	{
		// A one-element array, since the lambda may only capture an effectively final local.
		MsgBox[] caja = new MsgBox[1];
		assertTrue(esperar(() ->
		{
			for (Window w : Window.getWindows())
			{
				// Window.getWindows can still list boxes closed in earlier cases; isShowing keeps
				// only one on screen.
				if (w instanceof MsgBox && w.isShowing())
				{
					caja[0] = (MsgBox) w;
				}
			}
			return caja[0] != null;
		}, 5000));
		return caja[0];
	}

	/**
	 * Recurses into nested containers, so buttons inside panels are found too, in component order.
	 */
	static List<Button> botones(Container contenedor)
	{
		List<Button> botones = new ArrayList<Button>();
		for (Component c : contenedor.getComponents())
		{
			if (c instanceof Button)
			{
				botones.add((Button) c);
			}
			else if (c instanceof Container)
			{
				botones.addAll(botones((Container) c));
			}
		}
		return botones;
	}

	static void pulsar(Button boton) throws Exception
	{
		// invokeAndWait dispatches on the event thread and returns only after the button's
		// listeners have run.
		EventQueue.invokeAndWait(() -> boton.dispatchEvent(new ActionEvent(boton, ActionEvent.ACTION_PERFORMED, boton.getLabel())));
	}

	private static Field campo(String nombre) throws Exception
	{
		// Reads private fields of ActualValues by name; setAccessible lifts the access check.
		Field f = ActualValues.class.getDeclaredField(nombre);
		f.setAccessible(true);
		return f;
	}

	@Test
	public void muestraLaTablaDeMeters() throws Exception
	{
		// The first line of meters.cgi is skipped as a header; each value is shown divided by 1000
		// with three decimals and its unit: 12345 V gives "12.345 V", 500 A gives "0.500 A".
		abrir(dispositivo("meters,3\n", "unit,description,value\nV,Phase A voltage,12345\nA,Phase A current,500\nkW,Active power,2841\n"), null);
		// The 20 rows exist after init, before start.
		assertEquals(20, applet.theText.length);
		applet.start();
		// Two fetches: init's and the first poll after start.
		esperarFetches(2);

		assertEquals("Phase A voltage", texto(0, 0));
		assertEquals("12.345 V", texto(0, 1));
		assertEquals("0.500 A", texto(1, 1));
		assertEquals("2.841 kW", texto(2, 1));
		assertEquals("", texto(3, 0));
		assertEquals(Color.green, applet.theText[0][0].getForeground());
		assertTrue(applet.theText[0][0].getFont().isItalic());
		cerrar();

		// Without its background image the applet still paints, and painting ends.
		URL sinImagen = dispositivo("meters,1\n", "h\nV,Uno,1000\n");
		new File(new File(sinImagen.toURI()), "Images/rightImage.jpg").delete();
		abrir(sinImagen, null);
		// Painting runs on a daemon thread so that a hang fails the join check instead of blocking
		// the test run.
		Thread pintar = new Thread(() -> applet.paint(new BufferedImage(600, 400, BufferedImage.TYPE_INT_RGB).getGraphics()));
		pintar.setDaemon(true);
		pintar.start();
		pintar.join(5000);
		assertFalse(pintar.isAlive());
	}

	@Test
	public void sigueLosValoresEnElSiguientePoll() throws Exception
	{
		URL base = dispositivo("meters,2\n", "h\nV,Uno,1000\nA,Dos,2000\n");
		abrir(base, null);
		applet.start();
		esperarFetches(2);
		assertEquals("1.000 V", texto(0, 1));

		escribir(base, "meters.cgi", "h\nV,Uno,1500\nA,Dos,2000\n");
		// Waits up to 12 s for a later poll to read the rewritten file.
		assertTrue(esperar(() -> texto(0, 1).equals("1.500 V"), 12000));
		assertEquals("2.000 A", texto(1, 1));
	}

	@Test
	public void sinMetersMuestraElAvisoYNoHayTabla() throws Exception
	{
		// Each case holds metering.cgi's text, the LANG value and the expected caption: a count of
		// zero, no file at all, and a line with no count.
		String[][] casos =
		{
			{"meters,0\n", "0", "Aceptar"},
			{null, null, "OK"},
			{"meters\n", "3", "确定"}
		};
		for (String[] caso : casos)
		{
			URL base = dispositivo(caso[0], "h\nV,Uno,1000\n");
			// init runs on its own thread because it does not return while the modal MsgBox is
			// open.
			Thread init = new Thread(() -> abrir(base, caso[1]));
			init.start();
			MsgBox caja = esperarMsgBox();
			assertEquals(1, botones(caja).size());
			assertEquals(caso[2], botones(caja).get(0).getLabel());
			pulsar(botones(caja).get(0));
			init.join(5000);
			assertFalse(init.isAlive());
			assertFalse(caja.isShowing());
			// After OK no table is built, so theText stays null.
			assertNull(applet.theText);

			applet.start();
			// With no table, start leaves the timer thread null.
			assertTrue(esperar(() -> timer() == null, 5000));
			cerrar();
		}
	}

	private Thread timer()
	{
		try
		{
			return (Thread) campo("timer").get(applet);
		}
		catch (Exception e)
		{
			throw new RuntimeException(e);
		}
	}

	@Test
	public void elIdiomaTresDecodificaUtf8() throws Exception
	{
		URL base = dispositivo("meters,1\n", "h\nV,电压,1000\n");
		abrir(base, "3");
		applet.start();
		esperarFetches(2);
		assertEquals("电压", texto(0, 0));
		cerrar();

		cursores.clear();
		abrir(base, "1");
		applet.start();
		esperarFetches(2);
		// With LANG 1 the bytes are not decoded, so each UTF-8 byte shows as one ISO-8859-1
		// character.
		assertEquals(new String("电压".getBytes(StandardCharsets.UTF_8), StandardCharsets.ISO_8859_1), texto(0, 0));
	}

	@Test
	public void unaLineaMalaTerminaElPoll() throws Exception
	{
		// A value that is not a number and a line without commas; either ends the poll at that
		// line, leaving row 0 filled and rows 1 and 2 empty.
		for (String mala : Arrays.asList("A,Dos,abc", "sin comas"))
		{
			cursores.clear();
			abrir(dispositivo("meters,3\n", "h\nV,Uno,1000\n" + mala + "\nkW,Tres,3000\n"), null);
			applet.start();
			esperarFetches(2);
			assertEquals("1.000 V", texto(0, 1));
			assertEquals("", texto(1, 0));
			assertEquals("", texto(2, 1));
			cerrar();
		}
	}

	@Test
	public void stopSuspendeYStartReanuda() throws Exception
	{
		URL base = dispositivo("meters,1\n", "h\nV,Uno,1000\n");
		abrir(base, null);
		applet.start();
		esperarFetches(2);
		applet.stop();
		escribir(base, "meters.cgi", "h\nV,Uno,2000\n");
		// While stopped for 11 s no fetch runs: the cursor list stays at four entries and the old
		// value remains.
		Thread.sleep(11000);
		assertEquals(4, cursores.size());
		assertEquals("1.000 V", texto(0, 1));

		applet.start();
		esperarFetches(3);
		assertTrue(esperar(() -> texto(0, 1).equals("2.000 V"), 2000));

		// The timer thread has to end within 2 s of destroy.
		Thread hilo = timer();
		applet.destroy();
		hilo.join(2000);
		assertFalse(hilo.isAlive());
	}

	@Test
	public void treintaMinutosSinRatonVanAlIndex() throws Exception
	{
		URL base = dispositivo("meters,1\n", "h\nV,Uno,1000\n");
		long hace31Minutos = System.currentTimeMillis() - 31 * 60 * 1000;
		abrir(base, null);
		// lStartTime is static, hence set on null; 31 minutes back puts it past the 30-minute
		// limit.
		campo("lStartTime").set(null, hace31Minutos);
		applet.start();
		assertTrue(esperar(() -> documentos.size() == 1, 5000));
		assertEquals(new URL(base, "index.html"), documentos.get(0));
		// Two cursors: only init's fetch ran before the applet went to index.html.
		assertEquals(2, cursores.size());
		cerrar();

		cursores.clear();
		abrir(base, null);
		campo("lStartTime").set(null, hace31Minutos);
		// A mouse move over a label before start keeps the applet polling; documentos still holds
		// the URL from the first half, hence size 1.
		applet.theText[0][0].dispatchEvent(new MouseEvent(applet.theText[0][0], MouseEvent.MOUSE_MOVED, 0, 0, 1, 1, 0, false));
		applet.start();
		esperarFetches(2);
		assertEquals("1.000 V", texto(0, 1));
		assertEquals(1, documentos.size());
	}

	@Test
	public void cadaFetchPoneElCursorDeEspera() throws Exception
	{
		abrir(dispositivo("meters,1\n", null), null);
		applet.start();
		esperarFetches(2);
		// meters.cgi is absent, yet each fetch still sets WAIT, then DEFAULT.
		assertEquals(Arrays.asList(WAIT, DEFAULT, WAIT, DEFAULT), cursores);
	}
}
