package tdi.servlet.pattern;

import java.util.Hashtable;

public abstract class CommandFactory {
    /**
     *  tabla hash con todos los comandos existentes
     */
    protected static Hashtable _commandTable;

    /**
     *  Permite utilizar las subclases
     */
    protected CommandFactory() {
        // Every subclass construction replaces the shared static table, even for an instance that
        // createInstance then ignores.
        _commandTable = new Hashtable();
    }


    /**
     *	Permite la asignaci&oacute;n de una instancia particular de CommandFactory.
     *  De esta manera se consigue una especie de singleton distribuido entre las subclases
     */
    protected static CommandFactory _theInstance;
    public static void createInstance( CommandFactory newInstance ) {
	// Only the first instance registered is kept; later calls are silently ignored.
	if ( _theInstance == null )
	    _theInstance = newInstance;
    }


    /**
     *	Devuelve la instancia de la clase
     */
    public static CommandFactory getInstance() { return _theInstance; }


    /**
     *  crea un comando a partir del nombre indicado.
     */
    public Command create(String action) throws Exception {
	if (action != null) {
          Command comando;
	    // The same Command object is returned on every call, so commands are shared by all
	    // requests.
	    comando = (Command)_commandTable.get(action);
	    if (comando != null) {
		return comando;
	    }
	}
	// Null and unknown actions both end here; a null action appears as "null" in the message.
	throw new Exception("El servidor recibio una peticion invalida: \"" + action + "\"");
    }

}
