package tdi.database;

/**
 * Clase para ejecutar sentencias SQL en una base de datos y obtener el resultado en un XML.
 *
 * TODO: es una pura prueba aun
 */
public class TdiXMLDatabase {
}
