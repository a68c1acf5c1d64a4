package tdi.servlet.pattern;

/**
 * Implementations are shared across requests, since the factory returns the same instance for
 * every call with a given name.
 */
public interface Command {
    /**
     *	Ejecuta el comando. Este m&eacute;todo será ejecutado cuando
     *  el RequestHelper a&uacute;n est&eacute; activo
     *
     *	@param helper El objeto de ayuda para la petición. La
     *  petici&oacute;n y los objetos parse de la petición pueden
     *  obtenerse a partir de este objeto.
     */
    public String execute(RequestHelper helper) throws Exception;
}
