package tdi.xml.parser;

/**
 * Atributo de un TdiXmlNode: nombre (cualificado) y valor.
 *
 * @see tdi.xml.parser.TdiXmlNode
 */
public class TdiXmlAttribute {

    private String name;
    private String value;

    public TdiXmlAttribute() {
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }
}
