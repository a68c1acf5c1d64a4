/*
 * Holds the fields of one trace line and converts between them and the text form
 * [F:date][T:thread][G:group][N:level]text. The StringBuffer constructor reads the four tags in
 * that order, each search starting at the ']' that closed the previous one, and takes the rest as
 * text. toString writes the same layout back.
 */
package tdi.trazas;

import tdi.gen.JTdiInt;

/**
 * Esta clase permite de mantener los datos de una línea del archivo de traza del TDI
 */
public class Traza
{	
	
	static final String _separadorFecha     ="[F:";
	static final String _separadorThread    ="[T:";
	static final String _separadorThreadGroup     ="[G:";
	static final String _separadorNivel	="[N:";
	static final String _terminador									="]";

	public Traza(String fecha, String thread, String threadGroup, int nivel, String texto)
	{
		this.fecha  =fecha ;
		this.thread  =thread ;
		this.threadGroup=threadGroup;
		this.nivel	=nivel	;
		this.texto	=texto	;
	}
	
	/**
	 * Finds tag at or after desde and returns what lies between it and the next ']'; that ']'
	 * position is stored in hasta so the caller can continue from it.
	 */
	private String leeTag(String line, int desde, String tag, JTdiInt hasta) throws Exception
	{
		int i=line.indexOf(tag,desde);
		if (i<0) throw new Exception("Trazador.Traza.leeTag() No se encuentra el tag "+tag);
		i+=tag.length();
		int j=line.indexOf(_terminador,i);
		hasta.setValue(j);
		return line.substring(i,j);

	}
	
	/**
	 * Example: [F:10:00][T:main][G:grp][N:3]hola gives fecha 10:00, thread main, threadGroup grp,
	 * nivel 3 and texto hola; a missing F, T or G tag throws.
	 */
	public Traza(StringBuffer line) throws Exception
	{
		JTdiInt pos = new JTdiInt();
    String lineStr = line.toString();
		fecha = leeTag(lineStr, 0,                    _separadorFecha, pos);
		thread = leeTag(lineStr, pos.getValue(),       _separadorThread, pos);
		threadGroup = leeTag(lineStr, pos.getValue(),    _separadorThreadGroup, pos);
		// If the level tag is missing or not a number, nivel stays 0; when the tag is missing, pos
		// still points at the ']' after the group, so texto starts right after it.
		try
		{
			nivel = Integer.parseInt(leeTag(lineStr, pos.getValue(),    _separadorNivel, pos));
		}
		catch (Exception e)
		{
			
		}
		texto = line.substring(pos.getValue()+1);
	}
	
	public String getFecha()
	{
		return fecha;
	}

	public String getThread()
	{
		return thread;
	}

	public String getThreadGroup()
	{
		return threadGroup;
	}

	public int getNivel()
	{
		return nivel;
	}

	public String getTexto()
	{
		return texto;
	}
	
	
	
	public String toString()
	{
		// The 50 extra chars are only a sizing hint for the tags and values; the buffer grows if
		// they are longer.
		StringBuffer b  = new StringBuffer(50 + texto.length());
		b.append(_separadorFecha);
		b.append(fecha);
		b.append(_terminador);
		b.append(_separadorThread);
		b.append(thread);
		b.append(_terminador);
		b.append(_separadorThreadGroup);
		b.append(threadGroup);
		b.append(_terminador);
		b.append(_separadorNivel);
		b.append(nivel);
		b.append(_terminador);
		b.append(texto);
		return b.toString();
	}

	
	private String fecha = "";
	private String thread = "";
	private String threadGroup = "";
	/**
	 * Keeps 0 when the parsing constructor cannot read the level.
	 */
	private int nivel=0;
	private String texto = "";
	
	

}
