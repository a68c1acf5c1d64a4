package tdi.xml.parser;

import java.util.ArrayList;

import tdi.text.StringUtil;

/**
 * Esta clase no hay que crearla, se devuelve en el método getTree de un
 * TdiXmlParser. Puede formar un árbol completo, e incluye métodos para
 * encontrar sus nodos hijos.
 *
 * @see tdi.xml.parser.TdiXmlParser
 *
 */
public class TdiXmlNode {

    /**
     * Separador entre etiquetas en los caminos (path) de los nodos.
     *
     */
    public static final String PATH_SEPARATOR = "/";

    /**
     * Devuelve una representación textual de si mismo y de toda la
     * descendencia, sangrada según la profundidad del nodo.
     *
     * @return Representación textual del árbol.
     */
    public String toString() {
        // Recursive: each child's toString indents itself by its own tabs, so this call only
        // indents the open tag, the text line and the close tag of this node.
        StringBuffer sp = new StringBuffer();

        spaces(sp);
        sp.append('<');
        sp.append(getTag());

        for (int i = 0; i < getNumAttributes(); i++) {
            sp.append(' ');
            sp.append(getAttribute(i).getName());
            sp.append("=\"");
            sp.append(getAttribute(i).getValue());
            sp.append('"');
        }
        sp.append('>');
        // Text goes on its own line at this node's indentation. Empty contents print nothing, so a
        // leaf with no text prints as open tag, newline, close tag.
        if (getContents().length() > 0) {
            sp.append('\n');
            spaces(sp);
            sp.append(getContents());
        }

        for (int i = 0; i < getNumChilds(); i++) {
            sp.append('\n');

            sp.append(getChild(i).toString());
        }

        sp.append('\n');
        spaces(sp);
        sp.append("</");
        sp.append(getTag());
        sp.append('>');

        return (sp.toString());
    }

    /**
     * Devuelve el nodo padre. Si es el raiz del árbol, devuelve null.
     *
     * @return El nodo padre, si lo hay, pues si no es null.
     */
    public TdiXmlNode getParent() {
        return (parent);
    }

    /**
     * Le pone un padre a este nodo. Si el padre no es null, además se añade
     * este nodo como hijo suyo mediante addChild.
     *
     * @param parent El nodo (xml) que va a ser el padre de este.
     */
    public void setParent(TdiXmlNode parent) {
        // Setting a parent also registers this node as its child. Callers must not also call
        // addChild for the same pair, or the child is listed twice. Passing null does not remove
        // the node from an earlier parent's list.
        this.parent = parent;
        if (this.parent != null) {
            this.parent.addChild(this);
        }
    }

    /**
     * Calcula y devuelve el path o camino completo hasta el nodo, e.g.
     * "padre/hijo/nieto", con las etiquetas desde la raiz hasta este nodo
     * separadas por PATH_SEPARATOR.
     *
     * @return Un String con el camino hasta el nodo.
     */
    public String getPath() {
        // Collects this node and its ancestors leaf first, then walks the list backwards so the
        // root tag comes first. For example, nombre under autor under documento gives
        // "documento/autor/nombre". A root alone gives just its tag.
        ArrayList v = new ArrayList();
        StringBuffer path = new StringBuffer();

        v.add(this);
        TdiXmlNode node = getParent();
        while (node != null) {
            v.add(node);
            node = node.getParent();
        }

        // The flag keeps a separator from appearing before the first tag.
        boolean separator = false;
        for (int i = v.size() - 1; i >= 0; i--) {
            if (separator) {
                path.append(PATH_SEPARATOR);
            }
            separator = true;

            node = (TdiXmlNode) v.get(i);
            path.append(node.getTag());
        }

        return (path.toString());
    }

    /**
     * Devuelve la etiqueta de este nodo, e.g. para <hijo>foo</hijo> es
     * "hijo", la etiqueta pero sin los menor y mayor que.
     *
     * @return El nombre de la etiqueta asociada a este nodo.
     */
    public String getTag() {
        return (tag);
    }

    /**
     * Le pone etiqueta al nodo.
     *
     * @param tag Etiqueta de nodo.
     */
    public void setTag(String tag) {
        this.tag = tag;
    }

    /**
     * Devuelve la etiqueta cualificada de este nodo, e.g. mi:tag.
     *
     * @return El nombre cualificado de la etiqueta de este nodo.
     */
    public String getQualifiedTag() {
        return (qtag);
    }

    /**
     * Pone la etiqueta cualificada del nodo.
     *
     * @param qtag La etiqueta cualificada.
     */
    public void setQualifiedTag(String qtag) {
        this.qtag = qtag;
    }

    /**
     * Consigue el contenido de texto de la etiqueta del nodo. Por ejemplo, en
     * <.etiqueta>contenido<./etiqueta> sería "contenido".
     *
     * @return El texto entre los > y los <, si lo hay.
     */
    public String getContents() {
        return (contents);
    }

    /**
     * Le pone contenido de texto a la etiqueta del nodo, sin los espacios del
     * principio y del final.
     *
     * @param contents Un String con el contenido de la etiqueta, sin los >
     * ni <.
     */
    public void setContents(String contents) {
        // Contents are stored trimmed, so leading and trailing spaces and newlines are lost. A
        // null argument throws NullPointerException.
        this.contents = contents.trim();
    }

    /**
     * Devuelve todos los atributos que tiene la etiqueta del nodo. P.e. en
     * <.etiqueta tipo="foo"> hay sólo uno y su nombre es tipo y su valor foo.
     *
     * @return Un array con los atributos del nodo.
     */
    public TdiXmlAttribute[] getAttributes() {
        if (attributes == null) {
            return (new TdiXmlAttribute[0]);
        }

        // A new array is built on each call. Changing it does not change the node's list, though
        // the attribute objects are shared.
        TdiXmlAttribute[] attr;
        attr = new TdiXmlAttribute[attributes.size()];

        for (int i = 0; i < attr.length; i++) {
            attr[i] = (TdiXmlAttribute) attributes.get(i);
        }

        return (attr);
    }

    /**
     * Cuántos atributos tiene la etiqueta del nodo.
     *
     * @return Cantidad de atributos en la etiqueta, 0 si ninguno.
     */
    public int getNumAttributes() {
        if (attributes == null) {
            return (0);
        }

        return (attributes.size());
    }

    /**
     * Devuelve un atributo particular.
     *
     * @param i El 'i'ésimo atributo que queremos saber (base 0).
     * @return El TdiXmlAttribute correspondiente o null si no hay atributos.
     */
    public TdiXmlAttribute getAttribute(int i) {
        // Returns null only when the node has no attributes at all. Otherwise an index outside
        // 0..getNumAttributes()-1 throws IndexOutOfBoundsException.
        if (attributes == null) {
            return (null);
        }

        return ((TdiXmlAttribute) attributes.get(i));
    }

    /**
     * Añade un atributo al final de los de la etiqueta del nodo.
     *
     * @param atr Un nuevo atributo para la etiqueta del nodo.
     */
    public void addAttribute(TdiXmlAttribute atr) {
        if (attributes == null) {
            attributes = new ArrayList();
        }

        attributes.add(atr);
    }

    /**
     * Devuelve el valor del primer atributo con el nombre propuesto.
     *
     * @param name Nombre del atributo que se quiere encontrar.
     * @return Valor del atributo asociado al nombre, si no existe devuelve
     * null.
     */
    public String getAttributeByName(String name) {
        // Names are compared exactly, without wildcards, and the first match wins if a name
        // repeats. The parser stores qualified names, so prefixed attributes must be looked up
        // with their prefix. A null name throws NullPointerException.
        for (int i = 0; i < getNumAttributes(); i++) {
            if (name.equals(getAttribute(i).getName())) {
                return (getAttribute(i).getValue());
            }
        }

        return (null);
    }

    /**
     * Devuelve el valor del primer atributo con el nombre propuesto, o el
     * valor por defecto si no existe.
     *
     * @param name Nombre del atributo que se quiere encontrar.
     * @param deflt Valor por defecto si no existe el atributo.
     * @return Valor del atributo asociado al nombre, si no existe devuelve el
     * valor por defecto.
     */
    public String getAttributeByName(String name, String deflt) {
        // Uses the same exact, first-match rule as the one-argument form. deflt is returned only
        // when no name matches, not when the value is empty.
        for (int i = 0; i < getNumAttributes(); i++) {
            if (name.equals(getAttribute(i).getName())) {
                return (getAttribute(i).getValue());
            }
        }

        return (deflt);
    }

    /**
     * Devuelve todos los hijos que cuelgan de este nodo.
     *
     * @return Un array con todos los nodos, vacío (0 elementos) si no tiene
     * hijos.
     */
    public TdiXmlNode[] getChilds() {
        if (childs == null) {
            return (new TdiXmlNode[0]);
        }

        TdiXmlNode[] nodes;
        nodes = new TdiXmlNode[childs.size()];
        for (int i = 0; i < nodes.length; i++) {
            nodes[i] = (TdiXmlNode) childs.get(i);
        }

        return (nodes);
    }

    /**
     * Cuántos hijos tiene el nodo.
     *
     * @return La cantidad de hijos que tiene el nodo, 0 si no tiene.
     */
    public int getNumChilds() {
        if (childs == null) {
            return (0);
        }

        return (childs.size());
    }

    /**
     * Devuelve el hijo i-ésimo (base 0) de los que cuelgan de este nodo. O sea,
     * el hijo 0 es el primer hijo, el 1 el segundo, etc ...
     *
     * @param i El índice correspondiente al hijo que queremos.
     * @return El nodo correspondiente al hijo, o null si no hay hijos.
     */
    public TdiXmlNode getChild(int i) {
        // Returns null only when there are no children at all. Otherwise an out-of-range index
        // throws IndexOutOfBoundsException.
        if (childs == null) {
            return (null);
        }

        return ((TdiXmlNode) childs.get(i));
    }

    /**
     * Añade un hijo a los que cuelgan de este nodo, con un sangrado de cuatro
     * espacios más que el de este.
     *
     * @param chld Un TdiXmlNode para que cuelgue de este.
     */
    public void addChild(TdiXmlNode chld) {
        if (childs == null) {
            childs = new ArrayList();
        }

        // Indentation is fixed when the child is added: root 0, child 4, grandchild 8. Nodes added
        // top-down, as the parser adds them, get indentation matching their depth. A subtree built
        // first and attached later keeps the old values below its top node.
        chld.tabs = tabs + 4;
        childs.add(chld);
    }

    /**
     * Devuelve todos los hijos (TdiXmlNode) que cuelgan de él y que tienen la
     * etiqueta especificada (con comodines).
     *
     * @param name El nombre de etiqueta que queremos encontrar. Se puede
     * especificar con los comodines que admite StringUtil.match.
     * @return Array con los nodos encontrados, que será vacío si no hay
     * ninguno.
     *
     * @see tdi.text.StringUtil#match
     */
    public TdiXmlNode[] getChildsByName(String name) {
        ArrayList v = new ArrayList();

        // Only direct children are examined, in insertion order. The pattern goes in the first
        // argument of StringUtil.match and the child's tag in the second.
        for (int i = 0; i < getNumChilds(); i++) {
            TdiXmlNode child = getChild(i);
            if (StringUtil.match(name, child.getTag())) {
                v.add(child);
            }
        }

        TdiXmlNode[] nodes;

        nodes = new TdiXmlNode[v.size()];
        for (int i = 0; i < nodes.length; i++) {
            nodes[i] = (TdiXmlNode) v.get(i);
        }

        return (nodes);
    }

    /**
     * Devuelve el primer (TdiXmlNode) hijo que cuelga de él y que tiene la
     * etiqueta especificada (con comodines).
     *
     * @param name El nombre de etiqueta que queremos encontrar. Se puede
     * especificar con los comodines que admite StringUtil.match.
     * @return El TdiXmlNode que cumple la propuesta, o null si no hay
     * ninguno.
     *
     * @see tdi.text.StringUtil#match
     */
    public TdiXmlNode getFirstChildByName(String name) {
        for (int i = 0; i < getNumChilds(); i++) {
            TdiXmlNode child = getChild(i);
            if (StringUtil.match(name, child.getTag())) {
                return (child);
            }
        }

        return (null);
    }

    /**
     * attributes and childs stay null until the first add, and every reader treats null as empty.
     */
    private TdiXmlNode parent = null;
    private String tag = "";
    private String qtag = "";
    private ArrayList attributes = null;
    private String contents = "";
    private ArrayList childs = null;
    /**
     * Number of spaces toString puts before this node's lines. Only addChild changes it.
     */
    int tabs = 0;

    private void spaces(StringBuffer sp) {
        for (int i = 0; i < tabs; i++) {
            sp.append(' ');
        }
    }

}
