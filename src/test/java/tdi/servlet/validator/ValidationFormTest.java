/*
 * Parses a validation rules document against the DTD taken from the class path, then checks form
 * posts against the rules inside a servlet run on an embedded Jetty server. rulesFile writes the
 * rules next to a copy of the DTD in a temporary folder. parse returns the rule set, or null when
 * the document breaks the DTD. The servlet joins every error line from validate with "|", so each
 * post can be compared with one string.
 */
package tdi.servlet.validator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.Vector;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.eclipse.jetty.server.Server;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import tdi.TestJetty;
import tdi.servlet.pattern.StandardEncodeFilter;

/** W6: rules parsed against the shipped DTD, forms validated in a servlet in Jetty. */
public class ValidationFormTest {

    /**
     * Defines one form, "alta", with two validation groups. The first group holds five fields that
     * are all checked. The second group holds two options, so either a numeric tel or an email
     * satisfies it. fecha is marked not required. hijo lacks prefix="no", and the posts send it as
     * hijo1 and hijo2.
     */
    static final String RULES = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
        + "<!DOCTYPE validation_form SYSTEM \"validation_form.dtd\">\n"
        + "<validation_form>\n"
        + " <range id=\"edades\" start=\"5\" end=\"20\"/>\n"
        + " <set_value id=\"sexos\"><value>H</value><value>M</value></set_value>\n"
        + " <form form_name=\"alta\">\n"
        + "  <validation><option>\n"
        + "   <field name=\"edad\" text=\"Edad\" prefix=\"no\" type=\"range\" range_id=\"edades\"/>\n"
        + "   <field name=\"sexo\" text=\"Sexo\" prefix=\"no\" type=\"set_value\" set_value_id=\"sexos\"/>\n"
        + "   <field name=\"nombre\" text=\"Nombre\" prefix=\"no\" type=\"alphabetic\"/>\n"
        + "   <field name=\"fecha\" text=\"Fecha\" prefix=\"no\" required=\"no\" type=\"date\" date_format=\"dd/MM/yyyy\"/>\n"
        + "   <field name=\"hijo\" text=\"Hijo\" type=\"numeric\"/>\n"
        + "  </option></validation>\n"
        + "  <validation>\n"
        + "   <option><field name=\"tel\" text=\"Telefono\" prefix=\"no\" type=\"numeric\"/></option>\n"
        + "   <option><field name=\"email\" text=\"Email\" prefix=\"no\" type=\"notype\"/></option>\n"
        + "  </validation>\n"
        + " </form>\n"
        + "</validation_form>\n";

    /**
     * JUnit creates a fresh folder for each test and deletes it afterwards, so every rulesFile
     * call gets its own directory.
     */
    @Rule public TemporaryFolder tmp = new TemporaryFolder();

    /** A rules file in a folder beside a copy of the shipped DTD. */
    String rulesFile(String rules) throws Exception {
        File dir = tmp.newFolder();
        // The DOCTYPE names validation_form.dtd by a relative system id, which an XML parser
        // resolves against the rules file's own location, so the DTD is copied into the same
        // folder.
        try (InputStream dtd = ParserValidationForm.class.getResourceAsStream("validation_form.dtd")) {
            Files.copy(dtd, new File(dir, "validation_form.dtd").toPath());
        }
        File f = new File(dir, "reglas.xml");
        Files.write(f.toPath(), rules.getBytes("UTF-8"));
        return f.getPath();
    }

    @Test public void validateFormPosts() throws Exception {
        final ValidationForm vf = new ParserValidationForm().parse(rulesFile(RULES));
        assertNotNull(vf);
        String dump = vf.toString();
        // The dump shows a field name, the range start and the set id, which proves that fields,
        // ranges and sets were all read.
        assertTrue(dump, dump.contains("Name: nombre") && dump.contains("Start: 5") && dump.contains("Id: sexos"));

        Server server = TestJetty.start("/alta", new HttpServlet() {
            protected void doPost(HttpServletRequest req, HttpServletResponse resp) throws java.io.IOException {
                try {
                    // The encoding filter runs before any parameter is read. Its ServletException
                    // is wrapped because this doPost declares only IOException.
                    new StandardEncodeFilter().execute(req, resp);
                } catch (javax.servlet.ServletException e) {
                    throw new java.io.IOException(e);
                }
                // The form to check is named by the post's own "form" parameter, and an empty
                // Vector means the post passed.
                Vector errores = vf.validate(req, req.getParameter("form"));
                resp.setContentType("text/plain; charset=UTF-8");
                resp.getWriter().print(String.join("|", errores));
            }
        });
        try {
            String url = TestJetty.base(server) + "/alta";
            // This post passes every rule: 9 lies in 5..20, M is in the set, both nombre values
            // are letters, 28/02/2003 exists, both hijo values are numeric, and tel fills the
            // second group, so no email is needed.
            String ok = "form=alta&edad=9&sexo=M&nombre=ana&nombre=eva&fecha=28/02/2003&tel=600&hijo1=3&hijo2=4";
            assertEquals("", post(url, ok));
            // range bounds are numbers; a repeated field checks every value; prefix fields each
            assertEquals("    Error, Edad tiene un valor (100) no válido"
                + "|    Error, Sexo tiene un valor (X) no válido"
                + "|    Error, Nombre tiene un valor (e1) alfabético no válido"
                + "|    Error, Fecha tiene un valor (30/02/2003) de fecha no válido (dd/MM/yyyy)"
                + "|    Error, Hijo tiene un valor (x) numérico no válido"
                + "|y|    Error, Telefono es obligatorio|  o|    Error, Email es obligatorio",
                post(url, "form=alta&edad=100&sexo=X&nombre=ana&nombre=e1&fecha=30/02/2003&hijo1=x"));
            // Only the range fails here, because 3 is below the start 5, so exactly one error line
            // comes back.
            assertEquals("    Error, Edad tiene un valor (3) no válido", post(url, ok.replace("edad=9", "edad=3")));
            // A form name with no rules yields a single error line instead of any field checks.
            assertEquals("    Error, otro formulario no encontrado", post(url, "form=otro"));
        } finally {
            server.stop();
        }
    }

    @Test public void rulesNotValidAgainstTheDtd() throws Exception {
        // a form without form_name, and a type the DTD does not list
        assertNull(new ParserValidationForm().parse(rulesFile(RULES.replace(" form_name=\"alta\"", ""))));
        // In both cases parse returns null rather than a partial rule set, so a rules file is used
        // only if it matches the DTD.
        assertNull(new ParserValidationForm().parse(rulesFile(RULES.replace("\"alphabetic\"", "\"letras\""))));
    }

    String post(String url, String body) throws Exception {
        TestJetty.Response r = TestJetty.call(url, "application/x-www-form-urlencoded", body.getBytes("UTF-8"), null);
        // The response body is the failure message, so a server error shows its text and not just
        // the status.
        assertEquals(r.text(), 200, r.status);
        return r.text();
    }
}
