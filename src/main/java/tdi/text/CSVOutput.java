package tdi.text;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.text.DecimalFormat;

/**
 * Generador de salida CSV sencillo con las siguientes caracteristicas:
 * - Quote por defecto: "
 * - Delimitador de campos por defecto: ;
 * - Separador registro: \n
 * - Codificacion del bufer: UTF-8
 */
public class CSVOutput  {

    /** Delimitador de defecto (;) */
    public static final char DEFAULT_DELIMITER = ';';
    
    /** Caracter de escape de defecto (") */
    public static final char DEFAULT_ESCAPE    = '"';
    
    /** Separador de registro */
    public static final char RECORD_SEPARATOR  = '\n';

    /**
     * Constructor
     */
    public CSVOutput() 
    {
        init(CSVOutput.DEFAULT_DELIMITER, CSVOutput.DEFAULT_ESCAPE);
    }

    /**
     * Constructor
     */
    public CSVOutput(char delimiter, char escape) 
    {
        init(delimiter, escape);
    }

    /**
     * Constructor
     */
    public CSVOutput(char delimiter) 
    {
        init(delimiter, CSVOutput.DEFAULT_ESCAPE);
    }

    
    /*
     * Inicializa el objeto con los parametros dados
     */
    private void init(char delimiter, char escape)
    {
        this.delimiter = delimiter;
        this.escape    = escape;
        
        // Every output starts with a line such as "SEP=;\n", which getLength counts and toString
        // includes.
        write(new StringBuffer("SEP=").append(this.delimiter).append(RECORD_SEPARATOR).toString());
    }

    /*
     * Escribe el texto en el bufer codificado en UTF-8
     */
    private void write(String s)
    {
        byte[] b = s.getBytes(StandardCharsets.UTF_8);
        buffer.write(b, 0, b.length);
    }
    
    
    /**
     * A&#241;ade un campo al registro actual
     */
    public void addField(String s) {
        // A null field is written as empty. The field is wrapped in the escape character only when
        // it contains the delimiter, the escape character or a line break, and an escape character inside it is
        // doubled, so a"b;c is written as "a""b;c".
        if (s==null) {
            s = "";
        }
        // a&#241;ade el caracter de escape si contiene el separador, el propio escape o un salto de linea
        boolean quote = s.indexOf(delimiter)>=0 || s.indexOf(escape)>=0
                || s.indexOf(RECORD_SEPARATOR)>=0 || s.indexOf('\r')>=0;
        if (quote){
            s = escape + StringUtil.replace(s, escape+"", ""+escape+escape) + escape;
        }
        // Every field, the last of a record too, is followed by the delimiter, so the first sample
        // record is "1;2;3;4;\n".
        write(s + delimiter);
    }

    public void addField(int v) {
        addField(v+"");
    }
    
    /** 
     * A&#241;ade un numero al registro actual (con un numero determinado de decimales)
     */
    public void addField(double v, int numDecimales) {
        // The pattern is "0." plus numDecimales zeros: 2 gives "0.00", so 3.14159 prints "3.14"
        // with the default locale's symbols. Otherwise the value is cast to int, so 3.9 becomes
        // "3".
        if (numDecimales>0) {
            StringBuffer b = new StringBuffer();
            b.append("0.");
            for (int i=0; i<numDecimales; i++) {
                b.append('0');
            }
            addField(new DecimalFormat(b.toString()).format(v));
        } else {
            addField((int)v);
        }
    }
    
    /**
     * Detecta fin de registro y empieza nuevo
     */
    public void newRecord() {
        write(RECORD_SEPARATOR+"");
    }

    /**
     * Devuelve la version en String
     */
    public String toString() {
        return buffer.toString(StandardCharsets.UTF_8);
    }
    
    /**
     * Obtiene el OutputStream (bufer)
     */
    public ByteArrayOutputStream getOutputStream() {
        // This is the live buffer, so fields added later also appear in it.
        return buffer;
    }
    
    /**
     * Obtiene el tamaño (buffer)
     */
    public int getLength() {
        return buffer.size();
    }
    
    private ByteArrayOutputStream buffer = new ByteArrayOutputStream();
    private char delimiter = DEFAULT_DELIMITER;
    private char escape    = DEFAULT_ESCAPE;
    
    // prueba 
    public static void main(String[] args) {
        CSVOutput out = new CSVOutput();
        
        out.addField("1");
        out.addField("2");
        out.addField("3");
        out.addField("4");
        out.newRecord();
        out.addField("A");
        out.addField("B");
        out.addField("C");
        out.addField("D");
        out.newRecord();
        
        System.out.println(out.toString());
    }
}
