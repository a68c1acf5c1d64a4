package tdi.swing.model;

import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.PlainDocument;

/**
 * Modelo abstracto de documento para componentes de punto flotante
 * que necesiten validar su contenido.
 * <p>
 * Permite trabajar con separador decimal el punto (por defecto, 1.3) o
 * la coma (1,3).
 * <p>
 * También puede forzarse el modo estricto de manera que el componente solo
 * podrá contener valores dentro del rango (que debe ser especificado por la
 * clase derivada, puesto que esta no sabe de que tipo es el número con
 * el que trabaja) contemplado por las variables _minimum y _maximum.
 * <p>
 * Por último, también puede restringirse la precisión del campo.
 */
public abstract class AbstractFloatingDocumentModel extends PlainDocument {

	/**
	 * The decimal separator is not listed here. validChar accepts it separately through
	 * _decimalPoint, so either separator can be used.
	 */
	protected String _allowedChars = "-1234567890";
	protected String _decimalPoint;

	/** Punto como punto decimal */
	public static boolean POINT = true;
	/** Coma como punto decimal */
	public static boolean COMMA = false;

	/**
	 * One below Long.MAX_VALUE because validChar compares against _precision + 1. At
	 * Long.MAX_VALUE that sum would overflow to a negative number and every decimal would be
	 * refused.
	 */
	protected long _precision = Long.MAX_VALUE - 1;
	protected boolean _strict = false;

	/**
	 * El punto decimal será el punto.
	 */
	public AbstractFloatingDocumentModel() {
		_decimalPoint = ".";
	}
	/**
	 * Define el punto decimal como se le indique.
	 * @param decimalPoint Si es <b>POINT</b> (punto) el separador decimal será
	 * el punto (1.3); si es <b>COMMA</b> (coma) el separador decimal será la coma (1,3).
	 */
	public AbstractFloatingDocumentModel( boolean decimalPoint ) {
		setDecimalPoint( decimalPoint );
	}
	public AbstractFloatingDocumentModel( long precision ) {
		this();
		setPrecision( precision );
	}
	public AbstractFloatingDocumentModel( boolean decimalPoint, long precision, boolean strict ) {
		setDecimalPoint( decimalPoint );
		setPrecision( precision );
		setStrict( strict );
	}

	/**
	 * Indica el punto decimal a mostrar.
	 * @param decimalPoint Si es <b>POINT</b> (punto) el separador decimal será
	 * el punto (1.3); si es <b>COMMA</b> (coma) el separador decimal será la coma (1,3).
	 */
	public void setDecimalPoint( boolean decimalPoint ) {
		if ( decimalPoint ) {
			_decimalPoint = ".";
		} else {
			_decimalPoint = ",";
		}
		System.out.println( "Inicializado campo con punto decimal: " + _decimalPoint );
	}
	/**
	 * Devuelve la informacion sobre el punto decimal.
	 * El valor que devuelve no es un boolean, si no un String.
	 */
	public String getDecimalPoint() {
		return _decimalPoint;
	}

	/**
	 * Indica la precisión del campo; si no se indica, la precisión será el máximo
	 * que se puede especificar.
	 */
	public void setPrecision( long precision ) {
		// Negative values and Long.MAX_VALUE both map to the unlimited default, which keeps
		// _precision + 1 from overflowing. Zero is kept as given and admits no digits after the
		// separator.
		if ( precision < 0 ) {
			_precision = Long.MAX_VALUE - 1;
		} else if ( precision == Long.MAX_VALUE ) {
			_precision = Long.MAX_VALUE - 1;
		} else {
			_precision = precision;
		}
		System.out.println( "Inicializado campo con precision: " + _precision );
	}
	/**
	 * Devuelve la precisión del campo.
	 */
	public long getPrecision() {
		return _precision;
	}

	/**
	 * Indica si se usará el control estricto o no. Si el modelo permite o no seguir escribiendo
	 * en el campo una vez se ha sobrepasado el rango establecido en minimo y maximo.
	 * @param strict Si es <b>true</b> entonces, el control estricto estará activado; si no, no.
	 */
	public void setStrict( boolean strict ) {
		_strict = strict;
	}
	/**
	 * Devuelve si se usa o no control estricto.
	 */
	public boolean getStrict() {
		return _strict;
	}

	/**
	 * Comprueba que el caracter que se quiere agregar es un carácter válido.
	 * <ul>
	 * <li>Es válido el punto decimal, establecido por el método <kbd>setDecimalPoint()</kbd> como separador decimal.</li>
	 * <li>El valor podrá tener un solo punto decimal.</li>
	 * <li>El valor podrá tener un solo signo -, y solo al comienzo. No se podrá insertar nada
	 * delante del signo.</li>
	 * <li>La precisión solo podrá ser usada hasta el máximo indicado por el método <kbd>setPrecision()</kbd>.</li>
	 * </ul>
	 */
	protected boolean validChar( int offs, String text, AttributeSet attributes, StringBuffer value ) {

			// 1. Caracter válido
		if ( ( _allowedChars.indexOf( text ) == -1 ) && ( _decimalPoint.indexOf( text ) == -1 ) ) {
			return false;
		}

			// 2. Punto decimal o signo
		if ( text.equals( "-" ) || text.equals( _decimalPoint ) ) {
			if ( text.equals( _decimalPoint ) ) {	// Decimal point
				// value already holds the new character at offs, so differing first and last
				// positions mean a second separator.
				if ( value.toString().indexOf( _decimalPoint ) != value.toString().lastIndexOf( _decimalPoint ) ) {
					return false;
				}
				// A separator may not go in front of an existing minus sign.
				if ( value.toString().indexOf( "-" ) != -1 ) {		// Se supone que el offset 0 está reservado para el
					if ( offs == 0 ) {										// signo negativo
						return false;
					} else {
						// Counts the separator and everything after it. With precision 2,
						// inserting the separator at offs 2 of "12345" gives "12.345"; 6 - 2 = 4
						// exceeds 3, so it is refused.
						if ( ( ( value.length() - offs ) <= ( _precision + 1 ) ) ) {
							return true;
						} else {
							return false;
						}
					}
				} else {
					if ( ( ( value.length() - offs ) <= ( _precision + 1 ) ) ) {
						return true;
					} else {
						return false;
					}
				}
			} else {	// Signo menos
				// The new sign is already in value, so differing first and last positions mean a
				// second sign.
				if ( value.toString().indexOf( "-" ) != value.toString().lastIndexOf( "-" ) ) {	// No puede haber más de un signo
					return false;
				}
				// getStartPosition() is the start of the document, so a sign is accepted only as
				// the first character.
				if ( offs == getStartPosition().getOffset() ) {	// El signo debe ir al principio
					return true;
				} else {
					return false;
				}
			}

		} else {
				// Un dígito no puede ir delante del signo negativo
			if ( value.toString().indexOf( "-" ) != -1 && offs == getStartPosition().getOffset() ) {
				// A digit typed at the start while a minus sign is present would land in front of
				// the sign.
				return false;
			}
			int indice;
			// Without a separator there is no fractional part to limit.
			if ( ( indice = value.toString().indexOf( _decimalPoint ) ) == -1 ) {	// No hay punto decimal
				return true;
			}
			// A separator after the insertion point means the digit joins the integer part, which
			// has no limit. Otherwise the digits after the separator may not exceed _precision:
			// with precision 2, "1.234" gives 5 - 1 = 4 > 3 and is refused.
			if ( indice >= offs ) {
					// Caso 1. Delante del punto. Siempre se podrá meter el dígito!
				return true;
			} else {
					// Caso 2. Detrás del punto. Se podrá meter el dígito si la precisión lo permite
				if ( ( value.length() - indice ) > ( _precision + 1 ) ) {
						// 3. No se puede incluir el dígito. Hemos llegado al máximo de la precisión
					return false;
				} else {
					return true;
				}
			}
		}
	}

	/**
	 * Inserta el texto carácter a carácter si todos son válidos. En modo estricto,
	 * solo se inserta si el valor resultante está dentro del rango.
	 */
	public void insertString( int offs, String text, AttributeSet attributes ) throws BadLocationException {
		// The whole insertion is previewed on a copy. Nothing reaches the document unless every
		// character passes.
		StringBuffer partialValue = new StringBuffer( getText( 0, getLength() ) );

		for ( int i = 0; i < text.length(); i++ ) {		// Para que "añada" un solo carácter al mismo tiempo

			// Each character is placed before it is validated, so validChar sees it together with
			// the characters inserted before it from the same text.
			partialValue.insert( offs + i, text.charAt( i ) );

			String actualChar = new StringBuffer().insert( 0, text.charAt( i ) ).toString();
			if ( !validChar( offs + i, actualChar, attributes, partialValue ) ) {return;}
		}

			// Ahora podemos insertar el valor, ya que este se ajusta a los valores correctos
			// stricto sensu
		if ( !_strict ) {
			// Outside strict mode only the character rules apply and the range is never checked.
			// In strict mode an out-of-range result is silently dropped.
			super.insertString( offs, text, attributes );
		} else if ( checkRange( partialValue ) ) {
			super.insertString( offs, text, attributes );
		}
	}

	/**
	 * Crea un nuevo StringBuffer y, en él, copia lo que hubiera en la caja de texto
	 * salvo lo que va desde offs hasta offs+length. Con esto,
	 * trabajamos sobre un cuadro de texto equivalente al que quedaria si se cumpliera
	 * el método remove.
	 * <br>Comprobado el rango de operación, se lanza el método overriden.
	 */
	public void remove( int offs, int length ) throws BadLocationException {
			// borramos length caracteres desde offs
		if ( !_strict ) {
			// Outside strict mode any removal goes through unchecked.
			super.remove( offs, length );
			return;
		}

		// Builds the text as it would remain after the removal. If checkRange rejects it, the
		// removal is silently skipped.
		StringBuffer newValue = new StringBuffer();
		newValue.append( getText( 0, offs ) );
		newValue.append( getText( offs + length, getLength() - offs - length ) );

		if ( checkRange( newValue ) ) {
			super.remove( offs, length );
		}
	}

	/**
	 * Comprueba si el valor de la caja de texto está dentro del rango establecido.
	 * Antes, se cogerá el StringBuffer del Document, con lo que se poblará el StringBuffer
	 * value y se remitirá al otro método.
	 */
	public boolean checkRange() {
		StringBuffer value;
		try {
			// If the text cannot be read, the value counts as out of range.
			value = new StringBuffer( getText( 0, getLength() ) );
		} catch ( BadLocationException b ) {
			return false;
		}
		return checkRange( value );
	}
	/**
	 * Este método es local de la clase AbstractFloatingDocumentModel que, por lo tanto, no conoce
	 * cual es el tipo, rango, valor máximo/mínimo... de los números con los que trabaja
	 * la clase derivada, que si lo sabrán y si los controlarán.
	 * <p>Por esa razón, las clases derivadas deberán implementar un método que,
	 * llegado el caso (se usa el control estricto y se ha definido algún máximo
	 * y/o mínimo) comprobará el valor de value, que será el valor nuevo de la
	 * caja de texto.
	 * Si está dentro del rango, devolverá <b>true</b>; si no, <b>false</b>, y no
	 * se procederán a validar los cambios.
	 * <p>
	 * ATENCION!!! Debe controlarse que "." nunca sea considerado un valor no válido
	 * porque, en cuanto aparece el "." porque forma parte del número,
	 * el modelo consideraría que no tiene el valor correcto y no dejaría escribir más!
	 */
	public abstract boolean checkRange( StringBuffer value );

}
