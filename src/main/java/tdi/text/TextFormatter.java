package tdi.text;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;

/**
 * Clase con diversos métodos para la alineación de las salidas de texto
 * de TDI
 *
 */
public class TextFormatter
{


	/**
	 * Alinea un elemento a la izquierda
	 * @param elemento Cadena a alinear
	 * @param total total de caracteres en la salida
	 * @param caracter caracter de relleno
	 * @return cadena alineada
	 */
	public static String AlignTextLeft( String elemento, int total, char caracter )
	{
		if (elemento == null || elemento.length()==0){
			return fill(total, caracter);			
		}		
		// Si el elemento es más grande entonces se recorta
		if (elemento.length() >= total){
			// Longer text is cut to its first total characters. A negative total with non-empty
			// text throws StringIndexOutOfBoundsException.
			return elemento.substring(0, total);
		}
		else{
			return new StringBuffer(elemento).append(fill(total-elemento.length(), caracter)).toString();
		}
	}

	/**
	 * Alinea un elemento a la derecha
	 * @param elemento Cadena a alinear
	 * @param total total de caracteres en la salida
	 * @param caracter caracter de relleno
	 * @return cadena alineada
	 */
	public static String AlignTextRight( String elemento, int total, char caracter )
	{
		if (elemento == null || elemento.length()==0){
			// Null or empty text gives only fill characters, and "" when total is 0 or less.
			return fill(total, caracter);
		}
		
		if (elemento.length() >= total){
			// Right alignment also keeps the leftmost characters when cutting.
			return elemento.substring(0, total);
		}
		else{
			return ((new StringBuffer(fill(total-elemento.length(), caracter)).append(elemento)).toString());		
		}	
		

	}
	
	/**
	 * Alinea un elemento a la derecha
	 * @param elemento entero a alinear
	 * @param total total de caracteres en la salida
	 * @param caracter caracter de relleno
	 * @return cadena alineada
	 */	
	public static String AlignNumberRight( int elemento, int total, char caracter )
	{
		int numcifras = cifras(elemento);
		// Numbers are never cut: too wide returns the literal "ERROR".
		if (numcifras > total){
			return "ERROR";
		}
		else {
			// Fill goes before the sign: (-42, 5, '0') gives "00-42".
			return (new StringBuffer(fill(total-numcifras, caracter)).append(elemento)).toString();
		}	
		
	}	
	
	/**
	 * Alinea un elemento a la derecha
	 * @param elemento entero a alinear
	 * @param total total de caracteres en la salida
	 * @param caracter caracter de relleno
	 * @return cadena alineada
	 */		
	public static String AlignNumberRight( long elemento, int total, char caracter )
	{
		int numcifras = cifras(elemento);
		if (numcifras > total){
			return "ERROR";
		}
		else {
			return (new StringBuffer(fill(total-numcifras, caracter)).append(elemento)).toString();
		}	
		

	}			
	
	/**
	 * Crea una cadena formada por el caracter repetido n veces
	 * @param n número de veces que se repite el caracter
	 * @param caracter Caracter a repetir
	 * @return cadena
	 */	
	public static String fill( int n, char caracter )
	{
	StringBuffer b;
	
		// Zero or negative n gives "", which lets callers pass negative differences.
		if (n <= 0){
			return "";
		}
		b = new StringBuffer("");		 
		for (int i = 0; i < n; i++){
			b.append(caracter);
		}		
		return b.toString();
	}


	/**
	 * Crea una cadena formada por blancos
	 * @param n número de espacios
	 * @return cadena
	 */	
	public static String blancos( int n )
	{
		return fill(n, ' ');
	}
	
	
	/**
	 * Calcula el número de cifras de un número entero
	 * @param elemento entero
	 * @return número de cifras
	 */		
	private static int cifras( int elemento )
	{
		// Counts the characters of the decimal text, sign included, so -42 counts as 3.
		String temp = new StringBuffer().append(elemento).toString();
		return temp.length();
	}
	
	/**
	 * Calcula el número de cifras de un número entero largo
	 * @param elemento entero largo
	 * @return número de cifras
	 */			
	private static int cifras( long elemento )
	{	
		String temp = new StringBuffer().append(elemento).toString();
		return temp.length();
	}
	
	
	
	/**
	 * Formatea un número reales dependiendo del número de decimales.
	 * @param x Número real a formatear.
	 * @param numdecimales número de decimales a mostrar.
	 * @return cadena que contiene el real formateado.
	 */	
	public static String format( double x, int numdecimales )
	{
	String f;
	StringBuffer formato = new StringBuffer();
	DecimalFormatSymbols dfs;

		// Formar el formato
		formato.append(numdecimales>0?"0.":"0");
		// Pattern is "0." plus one '0' per decimal, or "0" with none. With 2 decimals that is
		// "0.00", and 401.2363223445 gives "401.24".
		for (int i = 0; i<numdecimales; i++)  formato.append("0");


		// Forzar el formato inglés
		dfs = new DecimalFormatSymbols();
		// Only the decimal separator is fixed. The other symbols follow the default locale, and
		// the pattern has no grouping.
		dfs.setDecimalSeparator('.');
		// Crear el formateador y formatear
		DecimalFormat formateador = new DecimalFormat(formato.toString(), dfs);
		// Formatear
		f = formateador.format(x);

return f;
	}



	public static void main( String[] args )
	{
		System.out.println(TextFormatter.format(401.2363223445, 2));
	}
}
