/*
 * Drives the mail-reader panel against GreenMail, which runs SMTP and POP3 on free local ports
 * with one user. A mail is sent over SMTP. The panel is built and filled on the Swing event
 * thread, and Connect is clicked, which starts a receiver thread. The test then polls the text
 * area for up to 10 s for the printed mail. The finally block stops every TdiMailReceiver thread,
 * disposes the frame, clears mail.pop3.port and stops the server, so nothing outlives the test.
 */
package tdi.mail.test;

import static org.junit.Assert.*;

import java.awt.BorderLayout;

import javax.swing.JFrame;
import javax.swing.SwingUtilities;

import org.junit.Test;

import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.GreenMailUtil;
import com.icegreen.greenmail.util.ServerSetup;

import tdi.mail.TdiMailReceiver;

/** The mail-reader window (needs a display: the README's test command starts Xvfb). */
public class PnlLectorCorreoTest {

    @Test
    public void connectShowsTheMailsInTheTextArea() throws Exception {
        GreenMail greenMail = new GreenMail(new ServerSetup[] {
            new ServerSetup(0, "127.0.0.1", ServerSetup.PROTOCOL_SMTP),
            new ServerSetup(0, "127.0.0.1", ServerSetup.PROTOCOL_POP3)});
        greenMail.start();
        // Email, login and password: the panel logs in with the login "lector", not the address.
        greenMail.setUser("lector@correo.example", "lector", "clave");
        // The POP3 port is passed through a JVM-wide property, which the finally block clears.
        System.setProperty("mail.pop3.port", String.valueOf(greenMail.getPop3().getPort()));
        final JFrame frame = new JFrame("PnlLectorCorreo");
        final PnlLectorCorreo[] pnl = new PnlLectorCorreo[1];
        try {
            GreenMailUtil.sendTextEmail("lector@correo.example", "emisor@correo.example", "Saludo",
                                        "Hola desde GreenMail", greenMail.getSmtp().getServerSetup());
            // Swing components are created and used on the event thread; an assertion failing
            // inside surfaces as an InvocationTargetException from invokeAndWait.
            SwingUtilities.invokeAndWait(() -> {
                pnl[0] = new PnlLectorCorreo();
                frame.getContentPane().add(BorderLayout.CENTER, pnl[0]);
                frame.pack();
                frame.setVisible(true);
                pnl[0].get_host().setText("127.0.0.1");
                pnl[0].get_user().setText("lector");
                pnl[0].get_password().setText("clave");
                // Connect with a field missing does nothing
                pnl[0].get_btnConnect().doClick();
                assertTrue(pnl[0].get_host().isEnabled());
                // Timeout was the one empty field; once it is set, Connect disables the host
                // field, which the test takes as the sign it connected.
                pnl[0].get_timeout().setText("0");
                pnl[0].get_btnConnect().doClick();
                assertFalse(pnl[0].get_host().isEnabled());
            });
            // the form lays its labelled fields out one under the other
            assertTrue(pnl[0].get_user().getY() > pnl[0].get_host().getY());
            assertEquals(pnl[0].get_host().getX(), pnl[0].get_timeout().getX());

            // The receiver fills the text area from its own thread, so the test polls every 50 ms
            // until the body appears or 10 s pass.
            long end = System.currentTimeMillis() + 10000;
            while (!pnl[0].get_txtArea().getText().contains("Hola desde GreenMail") && System.currentTimeMillis() < end)
                Thread.sleep(50);
            String text = pnl[0].get_txtArea().getText();
            assertTrue(text, text.contains("onMail: >>> from: emisor@correo.example"));
            assertTrue(text, text.contains(">>> subject: Saludo"));
            assertTrue(text, text.contains("Hola desde GreenMail"));
        } finally {
            // the window has no other way to stop its receiver than Quit, which ends the JVM
            for (Thread t : Thread.getAllStackTraces().keySet()) {
                // The panel keeps no handle the test can reach, so receivers are found among all
                // live threads and each is given up to 5 s to end.
                if (t instanceof TdiMailReceiver) {
                    ((TdiMailReceiver) t).stopReceiver();
                    t.join(5000);
                }
            }
            SwingUtilities.invokeAndWait(frame::dispose);
            System.clearProperty("mail.pop3.port");
            greenMail.stop();
        }
    }
}
