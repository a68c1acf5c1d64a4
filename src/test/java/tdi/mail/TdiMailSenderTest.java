/*
 * Two SMTP servers on free local ports each receive from their own TdiMailSender in one JVM, so
 * the test shows each sender keeps the port it was created with. The JVM-wide mail.smtp.port
 * property is shared state: sender() sets it just before each constructor, and stop() clears it.
 * The immediate sender has delivered by the time send returns. The background one only delivers
 * after interrupt wakes its thread. A final send to a stopped server checks that the listener gets
 * the send's arguments and exception, and that desconectar plus interrupt lets the thread finish.
 */
package tdi.mail;

import static org.junit.Assert.*;

import java.io.File;
import java.nio.file.Files;

import javax.mail.Message;
import javax.mail.Multipart;
import javax.mail.Part;
import javax.mail.internet.MimeMessage;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.GreenMailUtil;
import com.icegreen.greenmail.util.ServerSetup;

/**
 * Two senders in one JVM, each to its own GreenMail (the port goes in mail.smtp.port, read from
 * the System properties when the sender is created).
 */
public class TdiMailSenderTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Port 0 asks for a free port; getSmtp().getPort() reports the real one once the server has
     * started, which is why start comes before sender().
     */
    GreenMail a = new GreenMail(new ServerSetup(0, "127.0.0.1", ServerSetup.PROTOCOL_SMTP));
    GreenMail b = new GreenMail(new ServerSetup(0, "127.0.0.1", ServerSetup.PROTOCOL_SMTP));

    @After
    public void stop() {
        // Cleared so a later test in the same JVM does not inherit the last server's port.
        System.clearProperty("mail.smtp.port");
        a.stop();
        b.stop();
    }

    /**
     * The property is overwritten by the next call, so each sender must be built right after its
     * own server's port is set.
     */
    static TdiMailSender sender(GreenMail server, boolean background) {
        System.setProperty("mail.smtp.port", String.valueOf(server.getSmtp().getPort()));
        return new TdiMailSender("127.0.0.1", background);
    }

    /**
     * The expected mail has exactly two parts: the text as part 0 and the file as a part 1
     * attachment, compared by name and decoded body.
     */
    static void assertMail(MimeMessage m, String subject, String text, String file, String fileText) throws Exception {
        assertEquals(subject, m.getSubject());
        assertEquals("emisor@correo.example", m.getFrom()[0].toString());
        Multipart mp = (Multipart) m.getContent();
        assertEquals(2, mp.getCount());
        assertEquals(text, mp.getBodyPart(0).getContent());
        assertEquals(Part.ATTACHMENT, mp.getBodyPart(1).getDisposition());
        assertEquals(file, mp.getBodyPart(1).getFileName());
        assertEquals(fileText, GreenMailUtil.getBody(mp.getBodyPart(1)));
    }

    @Test
    public void twoSendersAtOnceAndInBackground() throws Exception {
        a.start();
        b.start();
        File f = tmp.newFile("informe.txt");
        Files.write(f.toPath(), "contenido adjunto".getBytes("ISO-8859-1"));
        String[] files = {f.getPath()};

        TdiMailSender now = sender(a, false);
        TdiMailSender later = sender(b, true);
        now.send("emisor@correo.example", new String[] {"uno@correo.example"}, new String[] {"dos@correo.example"},
                 new String[] {"tres@correo.example"}, "Informe", "Adjunto el informe", files);
        later.send("emisor@correo.example", new String[] {"cuatro@correo.example"}, null, null,
                   "Diferido", "Va en segundo plano", files);

        // one copy for each of to, cc and bcc; bcc is not in the headers
        MimeMessage[] ra = a.getReceivedMessages();
        assertEquals(3, ra.length);
        assertMail(ra[0], "Informe", "Adjunto el informe", "informe.txt", "contenido adjunto");
        assertEquals("uno@correo.example", ra[0].getRecipients(Message.RecipientType.TO)[0].toString());
        assertEquals("dos@correo.example", ra[0].getRecipients(Message.RecipientType.CC)[0].toString());
        assertNull(ra[0].getHeader("Bcc"));

        // the background one waits in the queue until the thread wakes
        assertEquals(0, b.getReceivedMessages().length);
        later.interrupt();
        // Waits up to 5000 ms for one message and returns false on timeout, so a thread that never
        // wakes fails here instead of hanging.
        assertTrue(b.waitForIncomingEmail(5000, 1));
        assertMail(b.getReceivedMessages()[0], "Diferido", "Va en segundo plano", "informe.txt", "contenido adjunto");
        // Still 3 messages on a: the background sender delivered only to its own server.
        assertEquals(3, a.getReceivedMessages().length);

        // a failure in the background reaches the listener; desconectar ends the thread
        final Object[] error = new Object[2];
        // The anonymous listener cannot assign a local variable, so it records into the final
        // array.
        later.setListener(new TdiMailListener() {
            public void onSendError(String from, String[] to, String[] cc, String[] bcc, String subject,
                                    String text, String[] attachs, Exception e) {
                error[0] = subject + "|" + to[0] + "|" + text + "|" + attachs[0];
                error[1] = e;
            }
        });
        // With b down, the next background delivery can only fail with a MessagingException.
        b.stop();
        later.send("emisor@correo.example", new String[] {"cinco@correo.example"}, null, null,
                   "Fallido", "No llega", files);
        later.desconectar();
        later.interrupt();
        // Bounded join: if the thread kept running, the isAlive check below fails after 5 s.
        later.join(5000);
        assertFalse(later.isAlive());
        // The listener got the same subject, first recipient, text and attachment path that send
        // was given.
        assertEquals("Fallido|cinco@correo.example|No llega|" + f.getPath(), error[0]);
        assertTrue(error[1] instanceof javax.mail.MessagingException);
    }
}
