package tdi.xml.util;

import java.util.Vector;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Utilidades sobre arboles DOM.
 */
public class XMLUtilities {

    /**
     * Devuelve un Vector con los elementos descendientes de <code>element</code>
     * de nombre <code>name</code>, en el orden del documento; vacio si no hay ninguno.
     */
    public static Vector getNodesByName(Element element, String name) {
        Vector nodes = new Vector();
        NodeList list = element.getElementsByTagName(name);
        for (int i = 0; i < list.getLength(); i++) {
            nodes.addElement(list.item(i));
        }
        return nodes;
    }
}
