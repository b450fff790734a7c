/*
 * Shows one message in a monospaced label with an OK button and, when requested, a Cancel button,
 * with captions taken from Languages.txtMessageBox for the chosen language. The constructor builds
 * and shows the dialog. Because it is modal, show blocks until a button closes it, after which id
 * holds true for OK and false for Cancel.
 */
import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Frame;
import java.awt.Label;
import java.awt.Panel;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class MsgBox extends Dialog implements ActionListener
{
  private Languages Idiomas = new Languages();
  private int iIdioma = 1;

    public boolean id = false;
    private Button ok;
    private Button can;

    MsgBox(Frame frame, String msg, boolean okcan, int iMsgIdioma)
    {
        super(frame,"F650", true);
				iIdioma = iMsgIdioma;
        setLayout(new BorderLayout());
        Label lblMsg;
        add("Center", lblMsg = new Label(msg));
        lblMsg.setFont(new java.awt.Font("Monospaced",Font.PLAIN,11));
        addOKCancelPanel(okcan);
        createFrame();
        pack();
        show();
    }
    
    /**
     * The buttons sit in a flow-layout panel at the bottom, below the message in the center.
     */
    void addOKCancelPanel(boolean okcan)
    {
        Panel p = new Panel();
        p.setLayout(new FlowLayout());
        createOKButton(p);
        if (okcan)
        {
		        createCancelButton(p);
        }
        add("South", p);
    }

    void createOKButton(Panel p)
    {
        // Row 0 of txtMessageBox supplies the OK caption and row 1 the Cancel caption, with the
        // column chosen by iIdioma.
        p.add(ok = new Button(Languages.txtMessageBox[0][iIdioma]));
        ok.addActionListener(this);
    }

    void createCancelButton(Panel p)
    {
        p.add(can = new Button(Languages.txtMessageBox[1][iIdioma]));
        can.addActionListener(this);
    }

    void createFrame()
    {
      // Puts the dialog's top-left corner a third of the way across and down the screen; for
      // example, a 1920x1080 screen gives (640, 360).
      Dimension d = getToolkit().getScreenSize();
      setLocation(d.width/3, d.height/3);
    }

    /**
     * Either button closes and disposes the dialog; id tells the caller which one was pressed.
     */
    public void actionPerformed(ActionEvent ae)
    {
        if (ae.getSource() == ok)
        {
            this.id = true;

        }
        else if (ae.getSource() == can)
        {
            this.id = false;
        }
        hide();
        dispose();
    }
}
