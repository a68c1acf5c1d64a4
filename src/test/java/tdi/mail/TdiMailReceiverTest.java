/*
 * Drives TdiMailReceiver.process against a GreenMail POP3 server. Each test delivers prepared MIME
 * messages to one mailbox, points the receiver at the server through the mail.pop3.port System
 * property, and records the TdiMail objects its listener gets. The listener's return value decides
 * deletion: a mail it returns true for is removed, as the second process call in the first test
 * shows. The @After method stops the receiver, clears the property so later tests do not inherit
 * the port, and stops the server.
 */
package tdi.mail;

import static org.junit.Assert.*;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.Properties;
import java.util.Vector;

import javax.activation.DataHandler;
import javax.mail.Session;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;
import javax.mail.util.ByteArrayDataSource;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.icegreen.greenmail.user.GreenMailUser;
import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.ServerSetup;

/**
 * Mails put in a GreenMail POP3 box are read by process(); the POP3 port goes in the
 * mail.pop3.port System property, from which the receiver's session is built.
 */
public class TdiMailReceiverTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Port 0 lets the server take a free port; the tests read the actual one with
     * getPop3().getPort().
     */
    GreenMail greenMail = new GreenMail(new ServerSetup(0, "127.0.0.1", ServerSetup.PROTOCOL_POP3));
    TdiMailReceiver receiver;

    /**
     * Runs after every test, even a failed one; receiver is null if the test failed before
     * creating it.
     */
    @After
    public void stop() throws Exception {
        if (receiver != null) {
            receiver.stopReceiver();
            receiver.interrupt();
            // Waits at most 5 seconds, so a receiver thread that does not end cannot hang the run.
            receiver.join(5000);
        }
        System.clearProperty("mail.pop3.port");
        greenMail.stop();
    }

    static Session session = Session.getInstance(new Properties());

    /**
     * Encodes the text as ISO-8859-1 bytes under the given content type. The Content-Disposition
     * header is set only when given, so null yields a part without a file name.
     */
    static MimeBodyPart part(String text, String type, String disposition) throws Exception {
        MimeBodyPart p = new MimeBodyPart();
        p.setDataHandler(new DataHandler(new ByteArrayDataSource(text.getBytes("ISO-8859-1"), type)));
        if (disposition != null) p.setHeader("Content-Disposition", disposition);
        return p;
    }

    /**
     * Every mail has the same sender, whose non-ASCII personal name is encoded as iso-8859-1, and
     * one To and one CC recipient. The content is either a multipart or a single body of the given
     * type. saveChanges updates the headers to match before delivery.
     */
    static MimeMessage mail(String subject, Object content, String type) throws Exception {
        MimeMessage m = new MimeMessage(session);
        m.setFrom(new InternetAddress("jose@correo.example", "Jos\u00e9", "iso-8859-1"));
        m.setRecipients(MimeMessage.RecipientType.TO, "lector@correo.example");
        m.setRecipients(MimeMessage.RecipientType.CC, "copia@correo.example");
        m.setSubject(subject);
        if (content instanceof MimeMultipart) m.setContent((MimeMultipart) content);
        else m.setContent(content, type);
        m.saveChanges();
        return m;
    }

    @Test
    public void readsDecodesAndDeletesMails() throws Exception {
        greenMail.start();
        GreenMailUser user = greenMail.setUser("lector@correo.example", "lector", "clave");

        user.deliver(mail("Texto plano", "linea uno\r\nlinea dos", "text/plain"));

        MimeMultipart alternative = new MimeMultipart("alternative");
        alternative.addBodyPart(part("hola", "text/plain", null));
        alternative.addBodyPart(part("<b>hola</b>", "text/html", null));
        MimeBodyPart alt = new MimeBodyPart();
        alt.setContent(alternative);
        MimeBodyPart nested = new MimeBodyPart();
        // A whole message nested as message/rfc822; its text is expected among the outer mail's
        // text contents, not among its attachments.
        nested.setContent(mail("Anidado", "mensaje anidado", "text/plain"), "message/rfc822");
        MimeMultipart mixed = new MimeMultipart();
        mixed.addBodyPart(alt);
        mixed.addBodyPart(part("1;2;3", "text/csv", "attachment; filename=datos.csv"));
        mixed.addBodyPart(part("una nota", "text/plain", "attachment; filename=nota.txt"));
        // The next three file names are MIME encoded words, the last being two adjacent encoded
        // words followed by plain text; the names array below gives what each must yield.
        mixed.addBodyPart(part("q", "application/octet-stream",
                "attachment; filename=\"=?iso-8859-1?Q?=C1rbol_nuevo.pdf?=\""));
        mixed.addBodyPart(part("b", "application/octet-stream",
                "attachment; filename=\"=?utf-8?B?Q2FuY2nDs24udHh0?=\""));
        mixed.addBodyPart(part("dos", "application/octet-stream",
                "attachment; filename=\"=?iso-8859-1?Q?Presentaci=F3n_enfoque?==?iso-8859-1?Q?03?=.pdf\""));
        mixed.addBodyPart(nested);
        user.deliver(mail("Adjuntos", mixed, null));

        MimeMultipart noName = new MimeMultipart();
        noName.addBodyPart(part("ver adjunto", "text/plain", null));
        noName.addBodyPart(part("sin nombre", "application/octet-stream", null));
        user.deliver(mail("Sin nombre", noName, null));

        // another part of the JVM took the default session first
        Session.getDefaultInstance(new Properties());
        // Set only after the default session exists, so a receiver that reused the default session
        // would have no port.
        System.setProperty("mail.pop3.port", String.valueOf(greenMail.getPop3().getPort()));

        final File dir = tmp.getRoot();
        final Vector mails = new Vector();
        final ByteArrayOutputStream noNameContent = new ByteArrayOutputStream();
        // Records every mail, saves the attachments of "Adjuntos" into the temporary folder and
        // copies the only attachment of "Sin nombre" into memory. It returns true only for "Texto
        // plano", the one mail to delete.
        receiver = new TdiMailReceiver(new TdiMailReceivedListener() {
            public boolean onMail(TdiMailReceiver mr, TdiMail mail) throws Exception {
                mails.addElement(mail);
                if (mail.getSubject().equals("Adjuntos")) mail.writeTo(dir.getPath());
                if (mail.getSubject().equals("Sin nombre")) mail.getAttachments()[0].writeTo(noNameContent);
                return mail.getSubject().equals("Texto plano");
            }
        }, "127.0.0.1", "lector", "clave", 60);
        // process runs on the test thread, so the assertions follow once it returns.
        receiver.process();

        // Mails arrive in delivery order, which the indexes below rely on.
        assertEquals(3, mails.size());
        TdiMail plain = (TdiMail) mails.elementAt(0);
        assertEquals("Jos\u00e9 <jose@correo.example>", plain.getFrom());
        assertArrayEquals(new String[] {"lector@correo.example"}, plain.getTo());
        assertArrayEquals(new String[] {"copia@correo.example"}, plain.getCC());
        // The text ends with CRLF although the delivered body did not.
        assertArrayEquals(new String[] {"linea uno\r\nlinea dos\r\n"}, plain.getTxtContent());
        assertEquals(0, plain.getHtmlContent().length);
        assertEquals(0, plain.getAttachments().length);

        TdiMail multi = (TdiMail) mails.elementAt(1);
        // The plain alternative and the nested message's text both count as text content; the HTML
        // alternative goes to the HTML content.
        assertArrayEquals(new String[] {"hola", "mensaje anidado"}, multi.getTxtContent());
        assertArrayEquals(new String[] {"<b>hola</b>"}, multi.getHtmlContent());
        String[] names = {"datos.csv", "nota.txt", "\u00c1rbol nuevo.pdf", "Canci\u00f3n.txt", "Presentaci\u00f3n enfoque03.pdf"};
        String[] contents = {"1;2;3", "una nota", "q", "b", "dos"};
        assertEquals(names.length, multi.getAttachments().length);
        for (int i = 0; i < names.length; i++) {
            assertEquals(names[i], multi.getAttachments()[i].getFileName());
            // writeTo(dir) must name each file after its decoded attachment name; contents are
            // read back with the ISO-8859-1 charset that part() used.
            assertEquals(contents[i], new String(Files.readAllBytes(new File(dir, names[i]).toPath()), "ISO-8859-1"));
        }

        // a part with no file name is kept, with a null name
        TdiMail unnamed = (TdiMail) mails.elementAt(2);
        assertArrayEquals(new String[] {"ver adjunto"}, unnamed.getTxtContent());
        assertEquals(1, unnamed.getAttachments().length);
        assertNull(unnamed.getAttachments()[0].getFileName());
        assertEquals("sin nombre", noNameContent.toString("ISO-8859-1"));

        // the mail whose listener returned true is gone from the server
        mails.removeAllElements();
        // A second pass over the same mailbox sees only the two mails the listener kept, still in
        // order.
        receiver.process();
        assertEquals(2, mails.size());
        assertEquals("Adjuntos", ((TdiMail) mails.elementAt(0)).getSubject());
    }

    @Test
    public void aMailWithAnUnreadableAttachmentStaysOnTheServer() throws Exception {
        greenMail.start();
        GreenMailUser user = greenMail.setUser("lector@correo.example", "lector", "clave");
        MimeMultipart mixed = new MimeMultipart();
        mixed.addBodyPart(part("ver adjunto", "text/plain", null));
        // the encoded file name is cut short, without its closing ?=
        mixed.addBodyPart(part("datos", "application/octet-stream",
                "attachment; filename=\"=?iso-8859-1?Q?Informe_anual.pdf\""));
        // The listener is never called for this mail, and it stays on the server although the
        // listener would have returned true.
        user.deliver(mail("Informe", mixed, null));
        System.setProperty("mail.pop3.port", String.valueOf(greenMail.getPop3().getPort()));

        final Vector mails = new Vector();
        receiver = new TdiMailReceiver(new TdiMailReceivedListener() {
            public boolean onMail(TdiMailReceiver mr, TdiMail mail) throws Exception {
                mails.addElement(mail);
                return true;
            }
        }, "127.0.0.1", "lector", "clave", 60);
        receiver.process();
        assertEquals(0, mails.size());
        assertEquals(1, greenMail.getReceivedMessages().length);
    }

    @Test
    public void aMailOfOnePartKeepsItsKind() throws Exception {
        greenMail.start();
        GreenMailUser user = greenMail.setUser("lector@correo.example", "lector", "clave");
        user.deliver(mail("Boletin", "<p>Hola</p>", "text/html"));
        // Created as text. setDataHandler then replaces the body with a PDF and setFileName names
        // it, so saveChanges runs again to update the headers.
        MimeMessage escaneo = mail("Escaneo", "", "text/plain");
        escaneo.setDataHandler(new DataHandler(new ByteArrayDataSource("%PDF escaneo".getBytes("ISO-8859-1"), "application/pdf")));
        escaneo.setFileName("escaneo.pdf");
        escaneo.saveChanges();
        user.deliver(escaneo);
        System.setProperty("mail.pop3.port", String.valueOf(greenMail.getPop3().getPort()));

        final Vector mails = new Vector();
        final ByteArrayOutputStream pdf = new ByteArrayOutputStream();
        receiver = new TdiMailReceiver(new TdiMailReceivedListener() {
            public boolean onMail(TdiMailReceiver mr, TdiMail mail) throws Exception {
                mails.addElement(mail);
                if (mail.getAttachments().length > 0) mail.getAttachments()[0].writeTo(pdf);
                // Returns false, so both mails stay on the server.
                return false;
            }
        }, "127.0.0.1", "lector", "clave", 60);
        receiver.process();
        TdiMail html = (TdiMail) mails.elementAt(0);
        assertEquals(0, html.getTxtContent().length);
        // A single-part HTML mail is reported as HTML content, not text.
        assertArrayEquals(new String[] {"<p>Hola</p>\r\n"}, html.getHtmlContent());
        TdiMail conPdf = (TdiMail) mails.elementAt(1);
        assertEquals(1, conPdf.getAttachments().length);
        assertEquals("escaneo.pdf", conPdf.getAttachments()[0].getFileName());
        // trim drops any trailing line end on the written bytes, like the CRLF added to the HTML
        // text above.
        assertEquals("%PDF escaneo", pdf.toString("ISO-8859-1").trim());
    }
}
