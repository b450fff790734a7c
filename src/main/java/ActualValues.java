/*
 * Shows a two-column table of live metering values fetched over HTTP from server scripts located
 * relative to the page. At init it reads one header line from metering.cgi that names a second
 * script and a row count, then builds a scrollable grid of labels with at least twenty rows. A
 * background thread re-fetches the named script every ten seconds and writes each line's
 * description and scaled value into the grid. The applet's start and stop resume and suspend that
 * thread through a shared flag with wait/notify. Mouse movement resets an idle timer that sends
 * the browser to index.html after thirty minutes.
 */
import java.applet.Applet;
import java.awt.CardLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Image;
import java.awt.Label;
import java.awt.MediaTracker;
import java.awt.Panel;
import java.awt.Rectangle;
import java.awt.ScrollPane;
import java.awt.SystemColor;
import java.awt.event.MouseEvent;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.text.DecimalFormat;
import java.util.Vector;

public class ActualValues extends Applet implements Runnable
{
	private Languages Idiomas = new Languages();
	/**
	 * Language index passed to the message box and checked for the value 3 in getData; the LANG
	 * applet parameter overrides it.
	 */
	private int iIdioma = 1;

	private final int FILAS_VALUES = 20;
	private final int COLUMNAS_VALUES = 2;

	/**
	 * Milliseconds the polling thread sleeps between fetches.
	 */
	private final int DELAY_TIME = 10000;
	private final String cgipathUrl = "cgi-bin/";
	private final String sFile = "metering.cgi";

	/**
	 * Polling thread; setting it to null tells run to leave its loop, and start checks for null to
	 * choose between creating a thread and resuming one.
	 */
	private Thread timer = null;

    private Image imageBuffer;
    private Graphics gc;
    private Dimension imageSize;

	Label[][] theText;
	Vector vLabels;
	ScrollPane Scrollpanel;

	CardLayout layoutficha;
	Panel contenedorCard;

	Image bgImage = null;

	private Font normalFont;
	private Font mainTitleFont;
	private Font titleFont;

	/**
	 * Set only after the first fetch found a non-empty meter list and the grid was built; while it
	 * is false, run stops its own thread.
	 */
	private boolean boArrancar = false;
	/**
	 * Rows of the label grid: set from the header line, raised to at least FILAS_VALUES when the
	 * grid is built, and used by getData as a cap on how many data lines are shown.
	 */
	private int iNumRows = FILAS_VALUES;
	private int iNumCols = COLUMNAS_VALUES;
	private String sFileLabel;
	/**
	 * The header's first field with .cgi appended; used both as the script to poll and as the card
	 * name.
	 */
	private String sFileName;
	private int iFileCount = 0;

	/**
	 * Guarded by this object's monitor: stop sets it, and start clears it and notifies, so the
	 * poll loop blocks instead of fetching while the applet is stopped.
	 */
	private boolean threadSuspended = false;
	private boolean successfulRead = false;
	/**
	 * Shared by both fetch methods so that CloseInputStream can close whichever connection is
	 * open.
	 */
	private InputStream is;
	private Cursor MouseCursor;

	/**
	 * Time of construction or of the last mouse movement; run compares it with the clock to detect
	 * thirty idle minutes.
	 */
	private static long lStartTime;

	public ActualValues()
	{
		lStartTime = System.currentTimeMillis();
	}

	public void init()
	{
		try
		{
			// MouseCursor must exist before jbInit runs, because getActualValues switches it to
			// the wait cursor.
			MouseCursor = new Cursor(getParent());
			
			// Carga de la imagen de fondo.
			MediaTracker tracker = new MediaTracker(this);
			bgImage = getImage(new URL(getDocumentBase(), "Images/rightImage.jpg"));
			tracker.addImage(bgImage, 0);
			// Blocks until the image is loaded, so paint can use its width and height for tiling.
			tracker.waitForAll();

    		jbInit();
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}
	/**
	 * Builds the grid only when the header lists at least one meter. Otherwise it shows a dialog
	 * and leaves boArrancar false, so the poll thread started later ends on its first pass.
	 */
	private void jbInit() throws Exception
	{
		boolean boGetFiles = false;
		//Recoger idioma
		iIdioma = getIntParam("LANG", iIdioma);
		boArrancar = false;

		setBackground(new Color(35, 41, 55));
		boGetFiles = getActualValues();
		if (boGetFiles)
		{
			instalarControles();
			boArrancar = true;
		}
		else
		{
			new MsgBox( new Frame("F650"), "Not Metering to display", false, iIdioma);
		}
		invalidate();
	}

	public String getAppletInfo()
	{
		return "Applet Information";
	}
	public String[][] getParameterInfo()
	{
		String[][] info =
		{
		};
		return info;
	}

	public void run()
	{
		boolean boFlag = true;
		long lUptime;

		// Loops until destroy, or the not-started branch below, clears timer; each pass fetches
		// once, sleeps and then repaints.
		while (timer != null)
		{
			if (boArrancar)
			{
				try
				{
					synchronized(this)
					{
						while (threadSuspended)
						{
							wait();
						}
					}

					lUptime = System.currentTimeMillis();

					// lStartTime is refreshed by mouse movement, so this limit counts idle time
					// rather than total running time.
					if ( (lUptime - lStartTime) > 1800000) // 30 minutos sin acceder se vuelve al index
					{
						gotoIndex();
						return;
					}

					// Labels are filled before the first sleep, so the first values appear without
					// a ten-second wait.
					getData();
					Thread.sleep(DELAY_TIME);

					// Only the first completed pass, and the first one after an interrupt, calls
					// doLayout, so labels resized by new text and fonts are laid out again.
					if (boFlag)
					{
						boFlag = false;
						doLayout();
					}
					repaint();
				}
				catch (InterruptedException e)
				{
					// An interrupt during the sleep or the wait marks the next pass to lay out
					// again; the loop then rechecks timer, which destroy has already cleared.
					boFlag = true;
				}
			}
			else
			{
				// With no grid there is nothing to refresh, so the thread clears timer and ends
				// its own loop.
				Thread hilo = timer;
				timer = null;
				hilo.interrupt();
			}
		}
	}
	public void start()
	{
		if (timer == null)
		{
			timer = new Thread(this);
			timer.start();
		}
		else
		{
			synchronized(this)
			{
				threadSuspended = false;
				notify();
			}
		}
		super.start();
	}
	/**
	 * Only raises the flag; the thread sees it at the top of its next pass, after any sleep in
	 * progress ends.
	 */
	public void stop()
	{
		if (timer != null)
		{
			synchronized(this)
			{
				threadSuspended = true;
			}
		}
		super.stop();
	}
	/**
	 * Clearing timer before the interrupt ends the loop, and the interrupt cuts short any sleep or
	 * wait.
	 */
	public void destroy()
	{
		if (timer != null)
		{
			Thread hilo = timer;
			timer = null;
			hilo.interrupt();
		}
		super.destroy();
	}

	/**
	 * Calls paint directly, skipping the default clear before drawing.
	 */
	public void update(Graphics g)
	{
		paint(g);
	}
	public void paint(Graphics g)
	{
		if (bgImage != null && bgImage.getWidth(null) > 0 && bgImage.getHeight(null) > 0)
		{
			// Tiles the image over the whole applet area; for example, a 200x100 image on a
			// 450x300 applet is drawn at x = 0, 200, 400 and y = 0, 100, 200.
			for(int y = 0; y < (size().height); y += bgImage.getHeight(null))
			{
				for(int x = 0; x < (size().width); x += bgImage.getWidth(null))
				{
					g.drawImage(bgImage, x, y, this);
				}
			}
		}
		else
		{
			g.clearRect(0, 0, size().width, size().height);
		}
	}
	/**
	 * Clears boArrancar so polling stays stopped, then asks the browser to load index.html from
	 * beside the applet's page.
	 */
	private void gotoIndex()
	{
		boArrancar = false;
		try
		{
			URL url = new URL(getDocumentBase(), "index.html");

			getAppletContext().showDocument(url);
		}
		catch (IOException ioE)
		{
			super.destroy();
		}
	}
	/**
	 * The header is name,count up to the first newline; for example, "meters,5" gives sFileName
	 * "meters.cgi", sFileLabel "meters" and iNumRows 5. Returns true only for a non-zero count,
	 * and any connection or parse failure is swallowed and gives false.
	 */
	private boolean getActualValues() throws IOException
  {
		boolean result = false;
		String firstLine = "";
		int oneChar;
		URL url;
		URLConnection urlconnection;

		MouseCursor.WaitCursor();
		iNumRows = 0;
		iFileCount = 0;

		try
		{
			url = new URL(getDocumentBase(), cgipathUrl + sFile); // cgi
			urlconnection = url.openConnection();
			is = urlconnection.getInputStream();

			// Reads one byte at a time up to a newline (byte 10) or the end of the stream, taking
			// each byte as one character.
			while ( (oneChar = is.read()) != 10 && oneChar != -1)
			{
				firstLine += (char) oneChar;
			}

			sFileName = firstLine.substring(0, firstLine.indexOf(",")) + ".cgi";
			// A line with no comma makes indexOf return -1 and substring throw, which lands in the
			// catch and yields false.
			iNumRows = Integer.parseInt(firstLine.substring(firstLine.indexOf(",") + 1).trim());
			sFileLabel = firstLine.substring(0, firstLine.indexOf(","));
			if (iNumRows != 0)
			{
				// Sumar 1 al contador de archivos, cuando el número de meters(filas) != 0
				iFileCount += 1;
			}
			CloseInputStream();
			MouseCursor.DefaultCursor();

		}
		catch (Exception e)
		{
			MouseCursor.DefaultCursor();
			CloseInputStream();
		}
		if (iFileCount > 0)
		{
			result = true;
		}

		return result;
	}
	/**
	 * A missing parameter gives the default; a non-numeric value throws NumberFormatException,
	 * which init catches, so the rest of setup is skipped.
	 */
	private int getIntParam(String name, int defaultValue)
	{
		int result = 0;

		String val = getParameter(name);
		if (val != null)
		{
		   result = Integer.parseInt(val);
		}
		else
		{
		   result = defaultValue;
		}
		return result;
	}
	/**
	 * Expects at least six hex digits with no prefix; for example, "1E90FF" gives Color(30, 144,
	 * 255).
	 */
	private Color stringToColor(String hex)
	{
		Color result = null;
		int red   = Integer.decode("0x"+hex.substring(0, 2)).intValue();
		int green = Integer.decode("0x"+hex.substring(2, 4)).intValue();
		int blue  = Integer.decode("0x"+hex.substring(4, 6)).intValue();
		result = new Color(red, green, blue);
		return result;
	}
	private void instalarControles()
	{
		int k = 0;
  		int l = 0;

		// A null layout keeps contenedorCard at the fixed bounds set below.
		setLayout(null);
		setBackground(SystemColor.textHighlight);

		contenedorCard = new Panel();
		contenedorCard.setBounds(new Rectangle(80, 30, 450, 300));
		vLabels = new Vector();

		Scrollpanel = new ScrollPane();
		Panel contenedor = new Panel();
		// At least twenty rows are always built, so a short list leaves blank rows at the bottom.
		if (iNumRows < FILAS_VALUES)
		{
			iNumRows = FILAS_VALUES;
		}

		theText = new Label[iNumRows][iNumCols];

  		GridBagLayout gridbag = new GridBagLayout();
		GridBagConstraints gridbagcons = new GridBagConstraints();

		contenedor.setLayout(gridbag);

		// The applet and every label get a listener, because mouse events over a label go to that
		// label and would otherwise not reset the idle timer.
		this.addMouseMotionListener(new ActualValues_mouseMotionAdapter(this));

    	// Each row puts the description in grid column 0 and the value in column 1, both with
    	// weightx 0.5 and fill BOTH, so the two columns share extra width equally.
    	for (k = 0; k < iNumRows; k++)
		{
			for (l = 0; l < iNumCols; l++)
			{
				theText[k][l] = new Label();
 				theText[k][l].setBackground(Color.black);
				theText[k][l].setForeground(Color.gray);
				theText[k][l].addMouseMotionListener(new ActualValues_mouseMotionAdapter(this));
			}

			theText[k][0].setSize(250, 50);
			theText[k][0].setAlignment(Label.LEFT);
    		gridbagcons.gridx = 0;
    		gridbagcons.gridy = k;
    		gridbagcons.weightx = 0.5;
    		gridbagcons.fill = GridBagConstraints.BOTH;
    		gridbag.setConstraints(theText[k][0], gridbagcons);
			contenedor.add(theText[k][0]);

			theText[k][1].setSize(200, 50);
			theText[k][1].setAlignment(Label.LEFT);
    		gridbagcons.gridx = 1;
    		gridbagcons.gridy = k;
    		gridbagcons.weightx = 0.5;
    		gridbagcons.fill = GridBagConstraints.BOTH;
    		gridbag.setConstraints(theText[k][1], gridbagcons);
			contenedor.add(theText[k][1]);
		}

		// getData reads the grid back as element 0 of this vector.
		vLabels.addElement(theText);
		Scrollpanel.add(contenedor);

		// A single card named sFileName holds the scroll pane and is shown at once.
		contenedorCard.setLayout(layoutficha = new CardLayout());
		contenedorCard.add(sFileName, Scrollpanel);
		layoutficha.show(contenedorCard, sFileName);

		add(contenedorCard, null);

	}
	/**
	 * Fetches sFileName and writes each data line into the next grid row. The first line is a
	 * header and is skipped, and lines beyond iNumRows are read but ignored. successfulRead ends
	 * true once the header was read, and false on any exception.
	 */
	private void getData()
	{
		int rowCount = 0;
		String line = "";
		int oneChar;
		URL url;
		URLConnection urlconnection;
		String texto = "";
		String valor = "";
		String unidad = "";


		MouseCursor.WaitCursor();

		try
		{
			if (sFileName != null)
			{
				rowCount = -1;

				url = new URL(getDocumentBase(), cgipathUrl + sFileName);
				urlconnection = url.openConnection();
				is = urlconnection.getInputStream();

				// This test consumes the first byte of each line, so it is added to line before
				// the inner loop reads the rest.
				while ((oneChar = is.read()) != -1)
        {
					line = "";
					line += (char) oneChar;
					while ( (oneChar = is.read()) != 10 && oneChar != -1)
					{
						line += (char) oneChar;
					}
					if (rowCount == -1)
					{
						// La primera linea es la cabecera
						rowCount += 1;
					}
					else if (rowCount < iNumRows)
					{
						// Formato de linea: unidad,texto,valor
						int comma = line.indexOf(",");
						unidad = line.substring(0, comma);

						int comma2 = line.indexOf(",", comma + 1);
						// For language 3 the description goes through DameStringUnicode; for other
						// languages it is shown as read.
						if (iIdioma == 3)
						{
							texto = Idiomas.DameStringUnicode(line.substring(comma + 1, comma2));
						}
						else
						{
							texto = line.substring(comma + 1, comma2);
						}

      			// The value is divided by 1000 and printed with three decimals, so "12345" gives
      			// 12.345; replace turns a locale comma separator into a point.
						valor = line.substring(comma2 + 1);
		    		float f = Float.valueOf(valor).floatValue();
		    		DecimalFormat df = new DecimalFormat("########0.000");
		    		f = f / 1000;
		    		valor = df.format(f);

		    		valor = valor.replace(',', '.');
		    		Font valuefont = new Font("Arial", Font.BOLD, 14);
		    		Font txtfont = new Font("Arial", Font.ITALIC, 10);

						Label[][] etiqueta = (Label[][]) vLabels.elementAt(0);

	    			// Each property is set only when it differs, so labels whose data has not
	    			// changed are left untouched on each poll.
	    			if (! (etiqueta[rowCount][0].getText().equals(texto)))
						{
							etiqueta[rowCount][0].setText(texto);
						}
	    			if (! (etiqueta[rowCount][0].getBackground().equals(Color.black)))
						{
							etiqueta[rowCount][0].setBackground(Color.black);
						}
	    			if (! (etiqueta[rowCount][0].getForeground().equals(Color.green)))
						{
							etiqueta[rowCount][0].setForeground(Color.green);
						}
	    			if (! (etiqueta[rowCount][0].getFont().equals(txtfont)))
						{
							etiqueta[rowCount][0].setFont(txtfont);
						}

	    			// Shows the value, a space and the unit, for example "12.345 V" when the unit
	    			// field is V.
	    			if (! (etiqueta[rowCount][1].getText().equals(valor + " " + unidad)))
						{
							etiqueta[rowCount][1].setText(valor + " " + unidad);
						}
	    			if (! (etiqueta[rowCount][1].getBackground().equals(Color.black)))
						{
							etiqueta[rowCount][1].setBackground(Color.black);
						}
	    			if (! (etiqueta[rowCount][1].getForeground().equals(Color.orange)))
						{
							etiqueta[rowCount][1].setForeground(Color.orange);
						}
	    			if (! (etiqueta[rowCount][1].getFont().equals(valuefont)))
						{
							etiqueta[rowCount][1].setFont(valuefont);
						}

						rowCount += 1;
					}

				}

				if (rowCount >= 0)
				{
					successfulRead = true;
				}
				else
				{
					successfulRead = false;
				}

				CloseInputStream();
				MouseCursor.DefaultCursor();

			}
		}
		catch (Exception e)
		{
			successfulRead = false;
			CloseInputStream();
			MouseCursor.DefaultCursor();
		}
	}
	/**
	 * Errors on close are ignored, because every caller is done with the stream.
	 */
	private void CloseInputStream()
	{
		try
		{
			if (is != null)
			{
				is.close();
			}
		}
		catch (Exception e)
		{}
	}

	/**
	 * Called by the motion adapter; it restarts the idle countdown that run checks.
	 */
	void mouseMoved(MouseEvent e)
			{
				lStartTime = System.currentTimeMillis();
			}

}//class
