/*
 * Swing test panel for TdiMailReceiver: the connect button reads host, user, password and timeout
 * from the inherited form fields, creates a receiver with this panel as its listener, and then
 * locks those fields. Each mail reported through onMail is appended to the text area, and main
 * shows the panel in a frame that ends the JVM when closed.
 */
package tdi.mail.test;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JFrame;

import tdi.mail.TdiMail;
import tdi.mail.TdiMailReceivedListener;
import tdi.mail.TdiMailReceiver;
import tdi.trazas.Trazador;

// ============================================================================
// Panel para probar TdiMailReceiver.
public class PnlLectorCorreo extends GLectorCorreo implements TdiMailReceivedListener
{
    private TdiMailReceiver _mailReceiver = null;

    public PnlLectorCorreo()
    {
		// Disabled from the start, so the area only shows the onMail log and cannot be edited.
		get_txtArea().setEnabled(false);
    }
    
    public void cb_btnConnect_actionPerformed(ActionEvent event)
    {
		// Once a receiver exists, later clicks on connect do nothing.
		if(_mailReceiver == null)
		{
			String host = get_host().getText();
			String user = get_user().getText();
			String password = get_password().getText();
			String timeout = get_timeout().getText();
	
			// Any null or empty field logs a message and returns without creating a receiver.
			if(host == null || host.length() <= 0 || user == null || user.length() <= 0 || password == null || password.length() <= 0 || timeout == null || timeout.length() <= 0)
			{
				Trazador.instancia().log(1, getClass().getName()+" No ha introducido todos los datos");
				return;
			}
		
			try
			{
				// A non-numeric timeout makes Integer.parseInt throw, which the catch logs,
				// leaving the fields enabled for another try.
				_mailReceiver = new TdiMailReceiver(this, host, user, password, Integer.parseInt(timeout));
				get_host().setEnabled(false);
				get_user().setEnabled(false);
				get_password().setEnabled(false);
				get_timeout().setEnabled(false);
			}
			catch(Exception e)
			{
				Trazador.instancia().log(3, getClass().getName()+" Exception ocurred: "+e.toString());
			}
		}
    }
    
    public void cb_btnCerrar_actionPerformed(ActionEvent event)
    {
        System.exit(0);
    }
    
    // --- Escuchadores ---
    
	// Mensaje que hay de correo.
    public boolean onMail(TdiMailReceiver mailReceiver, TdiMail mail)
    {
		// The whole text is read and rewritten, so each mail adds one line after the earlier ones.
		String texto = get_txtArea().getText();
		get_txtArea().setText(texto + "\n" + "onMail: "+mail.toString());
		return false;
    }

	// main entry-point.
    public static void main(String[] args)
    {
        final JFrame cont = new JFrame("PnlLectorCorreo");
        cont.getContentPane().add(BorderLayout.CENTER, new PnlLectorCorreo());

        // exit when the "x" is clicked on the container.
        cont.addWindowListener(new WindowAdapter()
        {
            public void windowClosing(WindowEvent event)
            {
                Trazador.instancia().log(1, "PnlLectorCorreo: Exiting application...");
                cont.dispose();
                System.exit(0);
            }
        });

        cont.pack();
        cont.setVisible(true);
    }
}
