package tdi.text;

import java.io.LineNumberReader;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.StringTokenizer;

public class StringUtil  {

    /**
     * Divide un String en varios tokens
     */
    public static String[] tokenize(String str, String separator) {
        // StringTokenizer treats each character of separator as a delimiter and drops empty
        // tokens, so "a;;b" with ";" gives ["a", "b"].
        ArrayList tokens = new ArrayList();
        StringTokenizer st = new StringTokenizer(str, separator);
        while (st.hasMoreTokens()) {
            String token = st.nextToken();
            tokens.add(token);
        }
        String[] result = new String[tokens.size()];
        for (int i=0; i<result.length; i++) { result[i] = (String) tokens.get(i); }
        return result;
    }

    /**
     * Pone la primera letra en mayuscula
     */
    public static String capitalize(String str) {
        if (str == null || str.length() == 0) {
            return str;
        }
        if (Character.isUpperCase(str.charAt(0))) {
            return str; // ya lo esta
        } else {
            char c = str.charAt(0);
            c = Character.toUpperCase(c);
            return c + str.substring(1);
        }
    }
    
    
    

    /**
     * Escapa los caracteres especiales de XML, o envuelve el texto en una seccion CDATA
     * si se indica.
     */
    public static String escapeXML(String input,boolean useCDATA) {
        // With useCDATA, "a]]>b" becomes "<![CDATA[a]]]]><![CDATA[>b]]>".
        if (input==null || input.length()<=0) return input;

        //Si se quiere usar CDATA
        if (useCDATA) {
          // un "]]>" dentro del texto cerraria la seccion, se divide en dos secciones
          input= "<![CDATA["+replace(input,"]]>","]]]]><![CDATA[>")+"]]>";
        }
        else {
            // '&' must be replaced first; if it were done later, the '&' of "&lt;" and the other
            // new entities would become "&amp;".
            if( input.indexOf('&') >= 0 ) input = replace(input,"&", "&amp;");
            if( input.indexOf('<') >= 0 ) input = replace(input, "<","&lt;");
            if( input.indexOf('>') >= 0 ) input = replace(input,">","&gt;");
            if( input.indexOf('\"') >= 0 ) input = replace(input,"\"","&quot;");
            if( input.indexOf('\'') >= 0 ) input = replace(input,"'","&apos;");
        }
        return input;
    }
    
    public static String sustituyeUnicode(String input) {
        if (input==null || input.length()<=0) return input;
        // Only the en dash U+2013 is mapped, to an ASCII hyphen.
        if( input.indexOf('\u2013') >= 0 ){
            input = input.replace('\u2013','-');
        }
        return input;
    }

    /**
     * Sustituye las comillas dobles por &quot;
     */
    public static String replaceQuotes(String input) {
        if (input==null || input.length()<=0) return input;
        if( input.indexOf('\"') < 0 ) return input;
        return replace(input, "\"", "&quot;");
    }
    /**
     * Sustituye las entidades HTML por los caracteres correspondientes
     */
    public static String desescaparCaracteres(String cadena) {
		// Order matters here. "&amp;" is decoded after "&lt;" and "&gt;" but before the letter
		// entities, so "&amp;lt;" ends as "&lt;" while "&amp;eacute;" ends as é. Null input passes
		// through because replace returns it.
		cadena=replace(cadena,"&lt;","<");
		cadena=replace(cadena,"&gt;",">");
		cadena=replace(cadena,"&amp;","&");
		cadena=replace(cadena,"&quot;","\"");
		cadena=replace(cadena,"&Aacute;","\u00C1");
		cadena=replace(cadena,"&Agrave;","\u00C0");
		cadena=replace(cadena,"&Eacute;","\u00C9");
		cadena=replace(cadena,"&Egrave;","\u00C8");
		cadena=replace(cadena,"&Iacute;","\u00CD");
		cadena=replace(cadena,"&Igrave;","\u00CC");
		cadena=replace(cadena,"&Oacute;","\u00D3");
		cadena=replace(cadena,"&Ograve;","\u00D2");
		cadena=replace(cadena,"&Uacute;","\u00DA");
		cadena=replace(cadena,"&Ugrave;","\u00D9");
		cadena=replace(cadena,"&aacute;","\u00E1");
		cadena=replace(cadena,"&agrave;","\u00E0");
		cadena=replace(cadena,"&eacute;","\u00E9");
		cadena=replace(cadena,"&egrave;","\u00E8");
		cadena=replace(cadena,"&iacute;","\u00ED");
		cadena=replace(cadena,"&igrave;","\u00EC");
		cadena=replace(cadena,"&oacute;","\u00F3");
		cadena=replace(cadena,"&ograve;","\u00F2");
		cadena=replace(cadena,"&uacute;","\u00FA");
		cadena=replace(cadena,"&ugrave;","\u00F9");
		cadena=replace(cadena,"&Auml;","\u00C4");
		cadena=replace(cadena,"&Acirc;","\u00C2");
		cadena=replace(cadena,"&Euml;","\u00CB");
		cadena=replace(cadena,"&Ecirc;","\u00CA");
		cadena=replace(cadena,"&Iuml;","\u00CF");
		cadena=replace(cadena,"&Icirc;","\u00CE");
		cadena=replace(cadena,"&Ouml;","\u00D6");
		cadena=replace(cadena,"&Ocirc;","\u00D4");
		cadena=replace(cadena,"&Uuml;","\u00DC");
		cadena=replace(cadena,"&Ucirc;","\u00DB");
		cadena=replace(cadena,"&auml;","\u00E4");
		cadena=replace(cadena,"&acirc;","\u00E2");
		cadena=replace(cadena,"&euml;","\u00EB");
		cadena=replace(cadena,"&ecirc;","\u00EA");
		cadena=replace(cadena,"&iuml;","\u00EF");
		cadena=replace(cadena,"&icirc;","\u00EE");
		cadena=replace(cadena,"&ouml;","\u00F6");
		cadena=replace(cadena,"&ocirc;","\u00F4");
		cadena=replace(cadena,"&uuml;","\u00FC");
		cadena=replace(cadena,"&ucirc;","\u00FB");
		cadena=replace(cadena,"&Atilde;","\u00C3");
		cadena=replace(cadena,"&aring;","\u00E5");
		cadena=replace(cadena,"&Ntilde;","\u00D1");
		cadena=replace(cadena,"&Aring;","\u00C5");
		cadena=replace(cadena,"&Otilde;","\u00D5");
		cadena=replace(cadena,"&Ccedil;","\u00C7");
		cadena=replace(cadena,"&atilde;","\u00E3");
		cadena=replace(cadena,"&ccedil;","\u00E7");
		cadena=replace(cadena,"&ntilde;","\u00F1");
		cadena=replace(cadena,"&Yacute;","\u00DD");
		cadena=replace(cadena,"&otilde;","\u00F5");
		cadena=replace(cadena,"&yacute;","\u00FD");
		cadena=replace(cadena,"&Oslash;","\u00D8");
		cadena=replace(cadena,"&yuml;","\u00FF");
		cadena=replace(cadena,"&oslash;","\u00F8");
		cadena=replace(cadena,"&THORN;","\u00DE");
		cadena=replace(cadena,"&ETH;","\u00D0");
		cadena=replace(cadena,"&thorn;","\u00FE");
		cadena=replace(cadena,"&eth;","\u00F0");
		cadena=replace(cadena,"&AElig;","\u00C6");
		cadena=replace(cadena,"&szlig;","\u00DF");
		cadena=replace(cadena,"&aelig;","\u00E6");
		cadena=replace(cadena,"&frac14;","\u00BC");
		cadena=replace(cadena,"&nbsp;"," ");
		cadena=replace(cadena,"&frac12;","\u00BD");
		cadena=replace(cadena,"&iexcl;","\u00A1");
		cadena=replace(cadena,"&frac34;","\u00BE");
		cadena=replace(cadena,"&pound;","\u00A3");
		cadena=replace(cadena,"&copy;","\u00A9");
		cadena=replace(cadena,"&yen;","\u00A5");
		cadena=replace(cadena,"&reg;","\u00AE");
		cadena=replace(cadena,"&sect;","\u00A7");
		cadena=replace(cadena,"&ordf;","\u00AA");
		cadena=replace(cadena,"&curren;","\u00A4");
		cadena=replace(cadena,"&sup2;","\u00B2");
		cadena=replace(cadena,"&brvbar;","\u00A6");
		cadena=replace(cadena,"&sup3;","\u00B3");
		cadena=replace(cadena,"&laquo;","\u00AB");
		cadena=replace(cadena,"&sup1;","\u00B9");
		cadena=replace(cadena,"&not;","\u00AC");
		cadena=replace(cadena,"&macr;","\u00AF");
		cadena=replace(cadena,"&shy;","\u00AD");
		cadena=replace(cadena,"&micro;","\u00B5");
		cadena=replace(cadena,"&ordm;","\u00BA");
		cadena=replace(cadena,"&para;","\u00B6");
		cadena=replace(cadena,"&acute;","\u00B4");
		cadena=replace(cadena,"&middot;","\u00B7");
		cadena=replace(cadena,"&uml;","\u00A8");
		cadena=replace(cadena,"&deg;","\u00B0");
		cadena=replace(cadena,"&plusmn;","\u00B1");
		cadena=replace(cadena,"&cedil;","\u00B8");
		cadena=replace(cadena,"&raquo;","\u00BB");
		cadena=replace(cadena,"&iquest;","\u00BF");
		cadena=replace(cadena,"&times;","\u00D7");
		cadena=replace(cadena,"&cent;","\u00A2");
		cadena=replace(cadena,"&divide;","\u00F7");
		cadena=replace(cadena,"&euro;","\u20AC");
	        // These numeric references are read as Windows-1252 codes, not Unicode code points:
	        // 147 maps to a left double quotation mark.
	        cadena=replace(cadena,"&#147;","\u201C")	;
		cadena=replace(cadena,"&#153;","\u2122");
		cadena=replace(cadena,"&#148;","\u201D");
		cadena=replace(cadena,"&#137;","\u2030");
		cadena=replace(cadena,"&#140;","\u0152");
		cadena=replace(cadena,"&#131;","\u0192");
		cadena=replace(cadena,"&#135;","\u2021");
		cadena=replace(cadena,"&#134;","\u2020");
		return cadena;
    }

    
    /**
     * Devuelve un array con una entrada por cada palabra buscada: las posiciones
     * del texto en las que aparece esa palabra, en orden (vacia si no aparece).
     */
    public static int[][] searchStrings(String text, String[] words) {
        int[][] resultado= new int[words.length][];
        for (int i=0; i<words.length; i++) {
            ArrayList posiciones = new ArrayList();
            // una palabra vacia no tiene ocurrencias, como en replace
            int pos = words[i].length()==0 ? -1 : text.indexOf(words[i]);
            while (pos!=-1) {
                posiciones.add(new Integer(pos));
                pos = text.indexOf(words[i], pos+1);
            }
            resultado[i] = new int[posiciones.size()];
            for (int j=0; j<resultado[i].length; j++) { resultado[i][j] = ((Integer) posiciones.get(j)).intValue(); }
        }
        return resultado;
    }
    
    /**
     * Sustituye todas las ocurrencias de oldStr por newStr en input.
     * Si input es null o vacio se devuelve tal cual, por lo que
     * se puede encadenar directamente en una llamada sin comprobar si han
     * dado error las anteriores.
     */
    public static String replace(String input, String oldStr, String newStr) {
        if (input==null || input.length()<=0) return input;
        // una cadena vacia a buscar no tiene ocurrencias que sustituir
        if (oldStr.length()==0) return input;
        StringBuffer b = new StringBuffer();
        int pos = input.indexOf(oldStr);
        //si no se encuentra se sale directamente
        if (pos==-1) return input;

        // Matches are replaced left to right without overlap, and inserted text is not searched
        // again. Replacing "aa" with "b" in "aaa" gives "ba", and replacing "a" with "ab" in "aa"
        // gives "abab".
        int from=0;
        while (pos!=-1) {
         b.append(input.substring(from,pos));
         b.append(newStr);
         from=pos+oldStr.length();
         pos=input.indexOf(oldStr,from);
        }
        b.append(input.substring(from));
        return b.toString();
    }
    
    /**
     * Recorta input a longMax caracteres como maximo, terminando en "..." si se corta.
     */
    public static String substring(String input, int longMax) {
        // A 12-character input with longMax 10 gives its first 7 characters plus "...", 10 in all.
        // With longMax below 3 the cut throws and the exception is caught, so "" is returned. Null
        // input throws.
        String textoVisualizar="";
        String tmp="";
        // si es mas de la longitud máxima posible lo cortamos
        if (input.length()>longMax){
            try {
                // para que ponga unos puntos al final
                tmp = input.substring(0,longMax-3);
                textoVisualizar=tmp+"...";
            }
            catch (IndexOutOfBoundsException e) {
            }
        }
        else textoVisualizar=input;
        return textoVisualizar;
    }


    /**
     * If either limit is 0 or less, the text comes back unchanged. Otherwise a longer text is cut
     * to maxLength, then scanned back from its end: the first space, tab or newline cuts it there.
     * Reaching index minLength without one keeps the maxLength prefix. "hello world foo" with 3
     * and 13 gives "hello world".
     */
    public static String substringSpaces(String text, int minLength, int maxLength) {
        if (minLength>0 && maxLength>0) {
            // si el mínimo es mayor que el máximo, se asume que son iguales
            if (minLength > maxLength) minLength=maxLength;
            // si el String es más corto que en máximo, se acepta
            if (text.length() <= maxLength) return text;
            
            // si es mas largo, se coge el trozo de longitud máxima
            text = text.substring(0, maxLength);
            // buscamos cualquier tipo de espacios a partir de la longitud mínima y lo cortamos
            for (int i=text.length()-1; i>0; i--) {
                char c = text.charAt(i);
                if (c == ' ' || c == '\t' || c == '\n') {
                    text = text.substring(0, i);
                    return text;
                } else if (i <= minLength) {
                    return text;
                }
            }
        }
        return text;
    }

    /**
     * Sustituye todos los retornos de carro por "<br>".
     * Además se debe tener en cuenta que Windows utiliza varios caracteres por lo que cambia los retornos de carro
     */
    public static String replaceLineFeedWithBR(String input) {
       return replaceLineFeedWithString(input,"<br>");
    }

    /**
     * Sustituye todos los retornos de carro por la cadena que se le indique.
     * Tener en cuenta que Windows utiliza varios caractéres por lo que cambia los retornos de carro
     */
    public static String replaceLineFeedWithString(String input, String text) {
       // LineNumberReader ends lines at "\n", "\r" or "\r\n", so a Windows break yields one
       // replacement, and a final break adds nothing. "a\r\nb\n" gives "a<br>b". Null or empty
       // input returns "", not null.
       String result="";
       String tmp="";
       if (input==null || input.length()==0) return "";
       StringReader str = new StringReader(input);
       LineNumberReader lnr = new LineNumberReader(str);
       try {
          tmp = lnr.readLine();
          while (tmp != null) {
            result+= tmp;
            tmp = lnr.readLine();
            if (tmp!=null) result+=text;
          }
          return result;
       }
       catch (Exception e) {
         return "";
       }

    }


    /**
     * Devuelve un string con los caracteres no alfanuméricos sustituidos por su código
     * de referencia y los retornos de carro eliminados
     */
    public static String toHTML(String input) {
       return toHTML(input,"");
    }

        /**
     * Para el String de javascript quitamos los return y escapeamos todas las comillas
     */
    public static String toJavascript(String input) {
       // Line breaks become a backslash followed by n. Double quotes, slashes and single quotes
       // then get a backslash, so say "hi" becomes say \"hi\".
       String str=replaceLineFeedWithString(replace(input,"\\","\\\\"),"\\n");
       str = replace(str,"\"","\\\"");
       str = replace(str,"/","\\/");
       return replace(str,"'","\\'");
    }





    /**
     * En un string cambiamos los saltos de carro por (si se indica) el texto que se indique y los caracteres
     * no alfanuméricos por el correspondiente código de referencia.
     * p.ej.: "&#32;" en vez de " "
     */
    public static String toHTML(String input, String texto) {
        // Input made only of letters and digits, or empty, is returned as is. Otherwise every
        // other char, spaces included, becomes its decimal code, so "a-b" gives "a&#45;b", while
        // "é" stays because it counts as a letter. Line breaks are replaced by texto.
        if (input == null) return input;
        boolean nothing = true;
        for (int i=0; i<input.length(); i++) {
            if (!Character.isLetterOrDigit(input.charAt(i))) {
                nothing = false;
                break;
            }
        }
        if (nothing) return input;
        try {
            StringReader reader = new StringReader(input);
            LineNumberReader lnr = new LineNumberReader(reader);
            String str = lnr.readLine();
            StringBuffer result = new StringBuffer();
            while (str != null) {
                StringBuffer buf = new StringBuffer();
                for (int i=0; i<str.length(); i++) {
                    char c = str.charAt(i);
                    if (Character.isLetterOrDigit(c)) {
                        buf.append(c);
                    } else {
                        buf.append("&#");
                        buf.append((int) c);
                        buf.append(';');
                    }
                }
                result.append(buf.toString());
                str = lnr.readLine();
                if (str!=null) result.append(texto);
            }
            return result.toString();
        } catch (Exception e) {
            return "";
        }
    }



    /**
     * Pone la primera letra de un palabra o cualquier cadena de caracteres a mayúscula
     */
    public static String toInitCap(String input){
        // Everything is lowercased first, and only a char after ' ' starts a word, so "ONE-TWO
        // THREE" gives "One-two Three". Null input throws.
        String salida="";
        input=input.toLowerCase();
        for (int i=0;i<input.length();i++){
            if(i==0 || input.charAt(i-1)==' '){
                salida += new Character(Character.toUpperCase(input.charAt(i))).toString();
            }else {
                salida += new Character(input.charAt(i)).toString();
            }
        }
        return salida;
    }


    /**
     * Sustituye las barras invertidas por barras simples
     */
    public static String replaceSlash(String input) {
        return StringUtil.replace(input,"\\","/");
    }


     /**
     * Identifica un string (input) con un patrón (pattern, se puede utilizar el '*'
     * para representar cualquier cadena de texto o '?' para representar solamente un caracter)
     */
    public static boolean match(String pattern, String input, boolean ignoreCase) {
        // Both strings are upper-cased, which leaves the pattern's '*' and '?' unchanged.
        if( ignoreCase ){
            pattern = pattern.toUpperCase();
            input   = input.toUpperCase();
        }
        return match(pattern,input);
    }

    /**
     * Identifica un string (input) con un patrón (pattern, se puede utilizar el '*'
     * para representar cualquier cadena de texto o '?' para representar solamente un caracter)
     */
    public static boolean match(String pattern, String input) {

        // esto es una optimizacion para cuando solo se buscan literales
        if( pattern.indexOf('?') < 0 && pattern.indexOf('*') < 0 ){
            // si coinciden exactamente
            return input.equals(pattern);
        }
        int patternIndex = 0;
        int inputIndex = 0;
        int patternLen = pattern.length();
        int inputLen = input.length();
        // Each '*' saves two ints, its pattern position and the next input position, so 50 saves
        // fit. A push past that throws ArrayIndexOutOfBoundsException.
        int[] stack = new int[100];
        int stacktop = 0;
        char patternChar;
        while (true) {
            if (patternIndex == patternLen) {
                if (inputIndex == inputLen) return true;
            } else {
                patternChar = pattern.charAt(patternIndex);
                if (inputIndex < inputLen) {
                    if (patternChar=='*') {
                        // On retry the same '*' resumes one input character further, swallowing
                        // one more char each time. "a*c" against "abbc" retries until the star has
                        // taken "bb".
                        stack[stacktop++] = patternIndex;
                        stack[stacktop++] = inputIndex+1;
                        patternIndex++;
                        continue;
                    } else if (patternChar=='?' || patternChar==input.charAt(inputIndex)) {
                        patternIndex++;
                        inputIndex++;
                        continue;
                    }
                } else if (patternChar=='*') {
                    patternIndex++;
                    continue;
                }
            }
            // Reached on a mismatch or when the pattern ends with input left. With no saved '*' to
            // retry there is no match.
            if (stacktop == 0) return false;
            inputIndex = stack[--stacktop];
            patternIndex = stack[--stacktop];
        }

    }


    /**
     * Used when params is null, so every name then counts as undefined.
     */
    private static final Hashtable EmptyParams = new Hashtable();

    /**
     * Copies text up to each beginParam, reads the name up to closeParam and inserts its value. An
     * unknown name gives "--no definido--", and a beginParam without a closing marker makes the
     * whole result "Error". With "${", "}" and x=1, "a=${x};" gives "a=1;".
     */
    public static String replaceParameters(String str, Hashtable params, String beginParam, String closeParam)  {

        if( params == null ) params = EmptyParams;
        int inicio=0;
        int fin=0;
        String estado   = "texto";
        String resultado= "";
        while ( !estado.equals("fin") ) {
            if( estado.equals("texto") ) {
                fin = str.indexOf(beginParam,inicio);
                if( fin >= 0 ){
                    // coge el trozo hasta el parametro (si hubiera)
                    resultado += str.substring(inicio,fin);
                    estado  = "param";
                } else {
                    // coge el trozo hasta el final
                    resultado += str.substring(inicio);
                    estado = "fin";
                }
                inicio = fin+beginParam.length();
            } else if( estado.equals("param") ) {
                fin=str.indexOf(closeParam,inicio);
                // sustituye el parametro y vuelve al estado 'texto'
                if( fin > 0 ) {
                    String paramName = str.substring(inicio,fin);
                    inicio = fin+closeParam.length();
                    Object paramValue = params.get(paramName);
                    if( paramValue != null ){
                        resultado += params.get(paramName).toString();
                    } else {
                        // parametro por defecto
                        resultado += "--no definido--";
                    }
                    estado = "texto";
                } else {
                    estado = "fin";
                    resultado="Error";
                }
            }
        }
        return resultado;
    }







// prueba clase
    public static void main(String[] args) {
        String str = "Prueba de replace: tenemos que sustituir un mont\u00f3n de cadenas de caracteres";
        String result = replace(str,"a","XXX");

        System.out.println(str);

        System.out.println(result);
    }
}
