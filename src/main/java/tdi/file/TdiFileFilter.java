package tdi.file;

import java.io.File;
import java.io.FileFilter;

import tdi.text.StringUtil;

/**
 * Filtro de ficheros por nombre con comodines: '*' representa cualquier cadena
 * y '?' un solo caracter.
 */
public class TdiFileFilter implements FileFilter
{
    private String _filtro;

    public TdiFileFilter(String filtro)
    {
        _filtro = filtro;
    }

    public boolean accept(File fichero)
    {
        return StringUtil.match(_filtro, fichero.getName());
    }
}
