/*
 * Sends one mail through TdiSendMailer to a GreenMail SMTP server started fresh on a free port
 * before each test and stopped after. The test checks the subject, the HELO and envelope sender,
 * and delivery to the recipient. It also checks that a body with a header-like line and lines
 * starting with "." arrives unchanged, and that send returns false once the server is gone.
 */
package tdi.net;

import static org.junit.Assert.*;

import java.net.InetAddress;

import javax.mail.internet.MimeMessage;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.ServerSetup;

public class TdiSendMailerTest {

    GreenMail greenMail;

    @Before
    public void start() {
        greenMail = new GreenMail(new ServerSetup(0, "127.0.0.1", ServerSetup.PROTOCOL_SMTP));
        greenMail.start();
    }

    @After
    public void stop() {
        greenMail.stop();
    }

    @Test
    public void sendsSubjectAndEveryBodyLine() throws Exception {
        TdiSendMailer mailer = new TdiSendMailer("127.0.0.1", "remitente@correo.example");
        mailer.setPort((short) greenMail.getSmtp().getPort());
        // The body holds a line that looks like a header and a lone "." line, the SMTP end-of-data
        // marker, so both must get through as plain text.
        assertTrue(mailer.send("destinatario@correo.example", "Prueba",
                               "Primera: linea\nsegunda linea\n.\n... y sigue\nfin"));

        MimeMessage[] received = greenMail.getReceivedMessages();
        assertEquals(1, received.length);
        assertEquals("Prueba", received[0].getSubject());
        // the envelope: HELO with this host's name, sender, receiver
        assertTrue(received[0].getHeader("Received")[0].contains("(HELO " + InetAddress.getLocalHost().getHostName() + ")"));
        assertEquals("<remitente@correo.example>", received[0].getHeader("Return-Path")[0]);
        // A user for the recipient address on the server shows the mail was accepted for it.
        assertNotNull(greenMail.getUserManager().getUserByEmail("destinatario@correo.example"));
        // "Primera: linea" is a body line, not a header; every leading "." is sent doubled and read back
        assertEquals("Primera: linea\r\nsegunda linea\r\n.\r\n... y sigue\r\nfin", received[0].getContent().toString().trim());

        // no server on the port: false
        greenMail.stop();
        // A refused connection is reported by the false return, not by an exception.
        assertFalse(mailer.send("destinatario@correo.example", "Prueba", "x"));
    }
}
