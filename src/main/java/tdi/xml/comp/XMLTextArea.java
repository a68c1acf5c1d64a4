/*
 * Provides a monospaced XML text editor whose document model avoids tab characters, so the Tab key
 * instead indents or unindents whole lines through Util.tab. It also offers pretty-printing
 * through Util.prettyPrint, find and find-next over the text after the caret, and conversions
 * between offsets and lines or columns. It reads and writes files in ISO-8859-1. keyPressed
 * records the affected line range in _startline and _endline, and keyReleased uses that range to
 * reselect the lines. find stores the search term and case flag that findNext reuses.
 */
package tdi.xml.comp;

import java.awt.Font;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;

import javax.swing.JTextArea;
import javax.swing.text.Document;

import org.apache.xerces.parsers.DOMParser;

import tdi.swing.comp.PanelDialog;
import tdi.xml.util.FilterDocumentModel;

public class XMLTextArea extends JTextArea implements KeyListener
{
	/**
	 * Replaces whatever document the superclass constructor installed and is set once, in
	 * initialize.
	 */
	private FilterDocumentModel _documentmodel;
	// esto es para encontrar texto, se actualiza en find
	private String _lastseek = null;
	/**
	 * Filled in from the dialog together with _lastseek, and reused by findNext.
	 */
	private boolean _seekSensitive = false;
	
	/**
	 * The line range touched by the last Tab press, kept from keyPressed until keyReleased. Both
	 * are reset to 0 only after a multi-line reselect.
	 */
	private int _startline = 0;
	private int _endline = 0;
	
	private final char TAB_CHAR = '\t';
	private final Font defaultFont = new Font("courier", Font.PLAIN, 12);
	
	
	public XMLTextArea()
	{
		super();
		initialize();
	}
	
	public XMLTextArea(Document doc)
	{
		super(doc);
		initialize();
		
	}
	
	public XMLTextArea(Document doc, String text, int rows, int columns)
	{
		super(doc, text, rows, columns);
		initialize();
		
	}
	
	public XMLTextArea(int rows, int columns)
	{
		super(rows, columns);
		initialize();
		
	}
	
	public XMLTextArea(String text)
	{
		super(text);
		initialize();
		
	}
	
	public XMLTextArea(String text, int rows, int columns)
	{
		super(text, rows, columns);
		initialize();
		
	}
	
	private void initialize()
	{
		// Runs after super(...): the text of the document set up there, with any doc or text
		// passed in, is carried over to the new FilterDocumentModel.
		String text = getText();
		_documentmodel = new FilterDocumentModel();
		// el documento no admite tabuladores
		_documentmodel.avoidChar(TAB_CHAR);
		setDocument(_documentmodel);
		setText(text);
		
		setFont(defaultFont);
		
		// para saber cuando se pulsa el tabulador
		addKeyListener(this);
	}
	
	//...........................................................................................
	public int cursorPosition()
	{
		return getCaretPosition();
	}
	
	//...........................................................................................
	public void insertString(String s)
	{
		int pos = cursorPosition();
		
		insert(s, pos);
		// Putting the caret back at pos leaves the inserted string after the caret instead of
		// before it.
		moveCursorTo(pos);
	}
	
	//...........................................................................................
	public void prettyPrint() throws Exception
	{
		// The caret is restored by offset, not by content. If the reformatted text is shorter than
		// that offset, setCaretPosition throws and the exception propagates like a parse failure.
		int caret = cursorPosition();
		setText(Util.prettyPrint(getText()));
		setCaretPosition(caret);
	}
	
	public void prettyPrint(DOMParser parser) throws Exception
	{
		int caret = cursorPosition();
		setText(Util.prettyPrint(parser,getText()));
		setCaretPosition(caret);
	}
	
	/**
	 * Returns null when a match is selected or the dialog is not accepted. Otherwise it returns a
	 * message for the caller to show.
	 */
	public String find() 	// busca selecciona el texto a partir de la posicion del cursor
	{
		// busca a partir del cursor y selecciona el texto a partir de la posicion
		int pos = cursorPosition();
		
		// Collapsing the selection first means a failed search leaves nothing selected.
		setSelectionStart(pos);
		setSelectionEnd(pos);
				
		// Lanza el dialogo
		FindText panel = new FindText();
		PanelDialog dialog = PanelDialog.getDialog (panel,"Find text", true);
		dialog.labelAceptar ("Find next");
		dialog.labelCancelar ("Cancel");
		dialog.setVisible(true);
		
		if (dialog.wasAccepted())
		{
			_lastseek = panel._txtfind.getText().trim();
			_seekSensitive = panel.seekSensitive();
			
			if (_lastseek.length()>0)
			{
				String seek = _lastseek;
				// Only the text from the caret onward is searched, so index is relative to pos and
				// matches before the caret are never found.
				String subtexto = getText().substring(pos);
				
				if (! _seekSensitive)
				{
					// A case-insensitive search upper-cases both sides. For example, seeking
					// "panel" in "<Panel>" finds index 1.
					seek = seek.toUpperCase();
					subtexto = subtexto.toUpperCase();
				}
			
				int index = subtexto.indexOf(seek);
				if (index==-1) return "Text not found";
				
				requestFocus();
				setSelectionStart(pos + index);
				// For example, with the caret at 10, a match at index 3 of the tail and a term of
				// length 5, the selection runs from 13 to 18.
				setSelectionEnd(pos + index + seek.length());
			}
			else return "Nothing to find";
		}
		
		return null;
	}
	
	public String findNext() 	// busca selecciona el texto a partir de la posicion del cursor
	{
		// busca a partir del cursor y selecciona el texto a partir de la posicion
		int pos = cursorPosition();
		
		setSelectionStart(pos);
		setSelectionEnd(pos);

		// _lastseek is set only when find's dialog is accepted, so until then this returns
		// "Nothing to find".
		if (_lastseek!=null)
		{
			String seek = _lastseek;
			String subtexto = getText().substring(pos);
			
			if (! _seekSensitive)
			{
				seek = seek.toUpperCase();
				subtexto = subtexto.toUpperCase();
			}
		
			int index = subtexto.indexOf(seek);
			if (index==-1) return "Text not found";
			
			requestFocus();
			setSelectionStart(pos + index);
			setSelectionEnd(pos + index + seek.length());
		}
		else return "Nothing to find";
		
		return null;
	}
	//...........................................................................................
	
	public int getLineNumber(int pos)		// indica la linea de la posicion
	{
		try
		{
			for (int i=0;i<getLineCount();i++)
				if (getLineEndOffset(i)>pos) return i;
				
			return -1;
		}
		catch (Exception e) {return -1;}
	}
	
	public int getColumnNumber(int pos)		// indica la columna de la posicion
	{
		try
		{
			// If getLineNumber returns -1, getLineStartOffset throws and this method also returns
			// -1.
			int line = getLineNumber(pos);
			int start = getLineStartOffset(line);
			return (pos-start);
		}
		catch (Exception e) {return -1;}
	}
	
	public void moveCursorTo (int line, int column)
	{
		try
		{
			// An invalid line makes getLineStartOffset throw, and the move is then skipped
			// silently. The column is not checked against the line's length.
			int pos = getLineStartOffset(line) + column;
			moveCursorTo (pos);
		}
		catch (Exception e) {}
	}
	
	public void moveCursorTo (int pos)
	{
		try
		{
			requestFocus();
			// Selecting with equal ends places the caret without selecting any text.
			select(pos, pos);
		}
		catch (Exception e) {}
	}
	//...........................................................................................
	public boolean inTag()
	{
		return Util.inTag (getText(),cursorPosition());
	}
	
	//...........................................................................................
	public void keyTyped(KeyEvent event)
	{
	}

	public void keyPressed(KeyEvent event)
	{
		try
		{
			// Key code 9 is VK_TAB.
			if (event.getKeyCode()==9) // 9 -> tabulador
			{
				_startline = getLineNumber(getSelectionStart());
				
				if (getSelectedText()!=null)
					_endline = getLineNumber(getSelectionStart() + getSelectedText().length()); // two or more lines
				else _endline = _startline; // only one line
				
				int start = getLineStartOffset(_startline);
				int end = getLineEndOffset(_endline) - 1;
				
				// Shift must be the only modifier, because Shift combined with Ctrl gives +1 and
				// indents.
				int factor = (event.getModifiers()==InputEvent.SHIFT_MASK)?-1:1;
				
				String txt = getText(start, end-start); // obtiene lineas completas para crear el tab
				// With +4, every line gains 4 leading spaces. With -4, up to 4 leading spaces are
				// removed from each line.
				replaceRange(Util.tab (txt, factor * Util.DEFAULT_TABSIZE), start, end);
				
				moveCursorTo(_startline, 0);
			}
		}
		catch(Exception e)
		{
			System.out.println(e);
		}
		
	}

	public void keyReleased(KeyEvent event)
	{
		try
		{
			if (event.getKeyCode()==9)
			{
				// Only a multi-line range is reselected after the replacement. A single-line Tab
				// leaves the caret at the start of the line, where keyPressed put it.
				if (_startline!=_endline)
				{
					setSelectionStart(getLineStartOffset(_startline));
					setSelectionEnd(getLineEndOffset(_endline) - 1);
				
					_startline = 0;
					_endline = 0;
				}
			}
		}
		catch(Exception e)
		{
			System.out.println(e);
		}
	}
	
	//...........................................................................................
	private static String barraFinalDirectorio (String dir)
	{
		// An empty dir makes charAt throw. A path ending in either kind of slash is kept, and any
		// other path gets "/" appended.
		char last = dir.charAt(dir.length()-1);

		if (last=='\\' || last=='/') return dir;
		else return new String(dir + "/");
	}
	
	public void read(String dir, String file) throws Exception
	{
		try
		{
			dir = barraFinalDirectorio (dir);
			InputStreamReader reader = new InputStreamReader(new FileInputStream(new String(dir + file)), "ISO-8859-1");
			BufferedReader buf_reader = new BufferedReader(reader);
			try
			{
			String data = new String ();
			String ln = new String ();
			
			// readLine strips each line ending and "\n" is added back. As a result, CRLF files
			// load with LF only, and any non-empty file ends with a newline.
			while ((ln = buf_reader.readLine()) != null)
			{
				data += ln;
				data += "\n";
			}
			
			setText(data);
			}
			finally
			{
				// Closing the buffered reader also closes the wrapped reader and file stream.
				buf_reader.close();
			}
		}
		catch (Exception e) 
		{
			System.out.println ("Error opening: " + dir + file);
			throw e;
		}
	}
	
	public void save(String dir, String file) throws Exception
	{
		try
		{
			dir = barraFinalDirectorio (dir);
			OutputStreamWriter writer = new OutputStreamWriter(new FileOutputStream(new String(dir + file)), "ISO-8859-1");
			BufferedWriter buf_writer = new BufferedWriter(writer);
			
			// Written in ISO-8859-1, the encoding that prettyPrint declares.
			try
			{
				buf_writer.write(getText());
			}
			finally
			{
				buf_writer.close();
			}
		}
		catch (Exception e)
		{
			System.out.println ("Error saving: " + dir + file);
			throw e;
		}
		
	}
}
