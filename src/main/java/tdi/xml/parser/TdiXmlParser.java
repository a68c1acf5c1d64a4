package tdi.xml.parser;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.StringReader;
import java.util.ArrayList;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.DefaultHandler;
import org.xml.sax.helpers.XMLReaderFactory;

import tdi.text.StringUtil;

/**
 * Un objeto TdiXmlParser construye un árbol de TdiXmlNode's desde la
 * lectura de un XML. El árbol se obtiene con getTree, y los nodos se pueden
 * buscar por camino con getNodesByPath o por etiqueta con los
 * getChildsByName de cada TdiXmlNode.
 *
 * @see tdi.xml.parser.TdiXmlNode#getChildsByName
 * @see tdi.xml.parser.TdiXmlNode
 *
 */
public class TdiXmlParser extends DefaultHandler {

    /**
     * Class name passed to XMLReaderFactory on every parse. Because it is static, changing it
     * affects all parsers built afterwards. A class that cannot be loaded makes construction fail
     * with SAXException.
     */
    public static String SAXParserImplementation = "org.apache.xerces.parsers.SAXParser";

    /**
     * Crea un árbol de nodos XML a partir de los datos leidos por un
     * InputStream. Cuando se pide el getTree, devuelve el nodo-raiz del árbol
     * construido.
     *
     * @param input Un objeto InputStream, muy normalmente un
     * FileInputStream para leer un fichero .xml.
     */
    public TdiXmlParser(InputStream input) throws SAXException, IOException {
        // The parser gets the bytes, so it applies the encoding the XML declares. The stream is
        // not closed here, so the caller keeps ownership.
        parse(new InputSource(input));
    }

    /**
     * Crea un árbol de nodos XML a partir de los datos de un fichero dado por
     * el nombre del fichero. Cuando se pide el getTree, devuelve el
     * nodo-raiz del árbol construido.
     *
     * @param filename El nombre completo del fichero XML.
     */
    public TdiXmlParser(String filename) throws SAXException, IOException {
        // The file is closed in the finally block even when parsing throws.
        InputStream input = null;
        try {
            input = new FileInputStream(filename);
            parse(new InputSource(input));
        } finally {
            if (input != null) {
                input.close();
            }
        }
    }

    /**
     * Crea un árbol de nodos XML a partir de los datos leidos por el Reader.
     * Cuando se pide el getTree, devuelve el nodo-raiz del árbol construido.
     *
     * @param reader Un objeto Reader, muy normalmente un InputStreamReader.
     */
    public TdiXmlParser(Reader reader) throws SAXException, IOException {
        parse(new InputSource(reader));
    }

    /**
     * Crea un árbol de nodos XML a partir de los datos leidos por un
     * StringBuffer. Cuando se pide el getTree, devuelve el nodo-raiz del
     * árbol construido.
     *
     * @param str Un objeto StringBuffer con el texto en XML a convertir en
     * árbol de nodos.
     */
    public TdiXmlParser(StringBuffer str) throws SAXException, IOException {
        StringReader reader = new StringReader(str.toString());
        parse(new InputSource(reader));
    }

    /**
     * Devuelve el nodo-raiz del árbol con toda la información del XML
     * parseado.
     *
     * @return El nodo-raiz del árbol.
     */
    public TdiXmlNode getTree() {
        return (tree);
    }

    /**
     * Devuelve todos los nodos del árbol, desde el nodo-raiz, cuyo camino
     * coincide con la propuesta (con comodines).
     *
     * @param searchPath Camino de búsqueda de nodos, en la misma forma que el
     * path de un nodo.
     * @return Array con los nodos encontrados, vacío si no hay ninguno.
     *
     * @see tdi.xml.parser.TdiXmlNode#getPath
     */
    public TdiXmlNode[] getNodesByPath(String searchPath) {
        return (getNodesByPath(null, searchPath));
    }

    /**
     * Devuelve todos los nodos que cuelgan del nodo base (incluido él) cuyo
     * camino coincide con el camino del nodo base seguido de searchPath. Si el
     * nodo base es null, se busca desde el nodo-raiz y searchPath es el
     * camino completo.
     *
     * @param node Nodo desde el que se busca, o null para el nodo-raiz.
     * @param searchPath Camino de búsqueda de nodos relativo al nodo base, en
     * la misma forma que el path de un nodo (con comodines).
     * @return Array con los nodos encontrados, vacío si no hay ninguno.
     *
     * @see tdi.xml.parser.TdiXmlNode#getPath
     */
    public TdiXmlNode[] getNodesByPath(TdiXmlNode node, String searchPath) {

        // With a base node, the relative search path is made absolute by prefixing the base path.
        // For example, base "documento/autor" and "nombre" give "documento/autor/nombre". Without
        // a base node the search starts at the root, and searchPath must be complete.
        if (node != null) {
            searchPath = node.getPath() + TdiXmlNode.PATH_SEPARATOR + searchPath;
        } else {
            node = tree;
        }
        // Recursion starts from the parent's path because each call appends its own node's tag
        // first. The base node itself is therefore tested too, and is returned if the pattern
        // matches it.
        String currentPath = (node.getParent() != null) ? (node.getParent().getPath()) : ("");

        ArrayList v = new ArrayList();
        recursiveChildsSearch(searchPath, currentPath, node, v);

        TdiXmlNode[] nodes;

        nodes = new TdiXmlNode[v.size()];
        for (int i = 0; i < nodes.length; i++) {
            nodes[i] = (TdiXmlNode) v.get(i);
        }

        return (nodes);
    }

    /**
     * Método recursivo interno para encontrar el nodo y todos sus
     * descendientes cuyo camino cumple la propuesta.
     *
     * @param searchPath Camino completo a los nodos que se pide.
     * @param currentPath Camino del padre del nodo en el que estamos (no
     * incluye el nodo), vacío si el nodo es la raiz.
     * @param node Nodo sobre el que cae la recursividad.
     * @param foundNodes ArrayList donde se van añadiendo los TdiXmlNode's
     * encontrados.
     *
     * @see #getNodesByPath
     */
    private void recursiveChildsSearch(String searchPath, String currentPath, TdiXmlNode node, ArrayList foundNodes) {
        // An empty path means the root, which must not get a leading separator.
        if (currentPath.length() == 0) {
            currentPath = node.getTag();
        } else {
            currentPath += TdiXmlNode.PATH_SEPARATOR + node.getTag();
        }

        if (StringUtil.match(searchPath, currentPath)) {
            foundNodes.add(node);
        }
        // Children are visited even after a match, since a pattern may match at several depths.
        // Results come out in document (pre-order) order.
        for (int i = 0; i < node.getNumChilds(); i++) {
            recursiveChildsSearch(searchPath, currentPath, node.getChild(i), foundNodes);
        }
    }

    private void parse(InputSource input) throws SAXException, IOException {
        this.reader = XMLReaderFactory.createXMLReader(SAXParserImplementation);

        // No se resuelven entidades externas, si el parser lo permite
        try {
            this.reader.setFeature("http://xml.org/sax/features/external-general-entities", false);
            this.reader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
        } catch (SAXException e) {
            // el parser no admite desactivarlas
        }

        this.reader.setContentHandler(this);
        // As a DefaultHandler, this ignores error and warning, and only fatal errors throw out of
        // parse.
        this.reader.setErrorHandler(this);

        this.reader.parse(input);
    }

    //------------- Métodos del SAX -----------------
    public void startDocument() {
    }

    public void endDocument() {
    }

    @Override
    public void startElement(String uri, String name, String qName, Attributes atts) {
        // Text gathered before a child's start tag is discarded here. In mixed content only the
        // text after the last child survives, e.g. "En un lugar de la Mancha..." for documento in
        // main.
        contents.setLength(0);
        TdiXmlNode newNode = new TdiXmlNode();
        // The first element opened becomes the root. Its parent is null because currentNode is
        // still null at that point.
        if (tree == null) {
            tree = newNode;
        }

        // The tag keeps the local name and the qualified name is stored separately, while
        // attributes keep their qualified names.
        newNode.setTag(name);
        newNode.setQualifiedTag(qName);
        newNode.setParent(currentNode);
        for (int i = 0; i < atts.getLength(); i++) {
            TdiXmlAttribute att = new TdiXmlAttribute();
            att.setName(atts.getQName(i));
            att.setValue(atts.getValue(i));
            newNode.addAttribute(att);
        }

        currentNode = newNode;
    }

    public void endElement(String uri,
            String name,
            String qName) {
        // Closes the current node and climbs back up. After the root closes, currentNode is null
        // again.
        currentNode.setContents(contents.toString());
        contents.setLength(0);

        currentNode = currentNode.getParent();
    }

    public void characters(char[] ch, int start, int length) {
        // The parser may deliver one text run in several calls, so chunks are appended, not
        // replaced.
        contents.append(ch, start, length);
    }

    private XMLReader reader = null;
    private TdiXmlNode tree = null;
    private TdiXmlNode currentNode = null;
    private StringBuffer contents = new StringBuffer();

    public static void main(String[] args) {
        try {
            String xmlstr = "<documento titulo=\"El Quijote\">"
                    + "<autor>"
                    + "<nombre>Miguel</nombre>"
                    + "<apellidos>de Cervantes</apellidos>"
                    + "</autor>"
                    + "<autor>"
                    + "<nombre>Luca</nombre>"
                    + "<apellidos>de Tena</apellidos>"
                    + "</autor>"
                    + "<origen>"
                    + "<poblacion>Alcal\u00e1 de Henares</poblacion>"
                    + "<provincia>Madrid</provincia>"
                    + "<pais/>"
                    + "</origen>"
                    + "En un lugar de la Mancha..."
                    + "</documento>";

            StringBuffer xml = new StringBuffer(xmlstr);
            TdiXmlParser parser;

            SAXParserImplementation = "org.apache.xerces.parsers.SAXParser";
            System.out.println("----------------------------------------");
            parser = new TdiXmlParser(xml);

            System.out.println(parser.getTree());

            String cadena;

            System.out.println("----------------------------------------");
            System.out.print("Nodo base para las b\u00fasquedas:");
            System.out.flush();
            BufferedReader cin = new BufferedReader(new InputStreamReader(System.in));
            cadena = cin.readLine();
            // The first match serves as the base node for all later relative searches. An empty
            // line ends the loop.
            TdiXmlNode busqueda[] = parser.getNodesByPath(cadena);

            if (busqueda.length == 0) {
                System.out.println("No se encuentra nada");
                System.exit(0);
            }

            System.out.println("Nodo raiz de las b\u00fasquedas:\n"
                    + busqueda[0]);

            while (true) {
                System.out.println("----------------------------------------");
                System.out.print("Cadena de b\u00fasqueda:");
                System.out.flush();

                cadena = cin.readLine();

                if (cadena.length() == 0) {
                    System.out.println("Terminando...");
                    System.exit(0);
                }

                System.out.println("----------------------------------------");
                TdiXmlNode[] nodes;
                nodes = parser.getNodesByPath(busqueda[0], cadena);

                System.out.println("NODOS ENCONTRADOS: " + nodes.length);
                System.out.println("----------------------------------------");
                for (int i = 0; i < nodes.length; i++) {
                    System.out.println("\t" + nodes[i].getPath() + " [" + nodes[i].getContents() + "]");
                }
            }
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }
}
