/*
 * Shares TdiPoolDatabase instances among callers by reference counting, keyed by the pool name
 * read from the property database.factory.name in a properties file. Two static tables index the
 * same Entry by pool name and by file path, so several files naming one pool share a single pool.
 * All public methods synchronize on one static lock. create adds a reference, each close removes
 * one, and the pool is closed and dropped from both tables when the count reaches zero.
 */
package tdi.database;

import java.io.FileInputStream;
import java.io.InputStream;
import java.util.Collections;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Properties;

import tdi.trazas.Trazador;

public class TdiPoolFactory {
	/**
	 * Re-reads the name from the file on every call. An existing entry gains a reference and is
	 * also indexed under this file. Otherwise a new pool starts with count 1. Two files both
	 * naming pool P thus get one pool with count 2.
	 */
	public static TdiPoolDatabase create(String fileName) throws Exception {
		String methodName="tdi.database.TdiPoolFactory.create()";
		synchronized(_lock) {
			String nombrePool=new TdiPoolFactory().readProperty(fileName,"database.factory.name");
			if(_entriesByName.get(nombrePool)!=null) {
				Entry entry=(Entry)_entriesByName.get(nombrePool);
				entry._refCount++;
				_entriesByFile.put(fileName,entry);
				Trazador.instancia().log(3,
					"tdi.database.TdiPoolFactory.create() Reutilizando TdiPoolDatabase "+nombrePool);
				return entry._pool;
				}
			Entry newEntry=new Entry();
			newEntry._name=nombrePool;
			newEntry._pool=new TdiPoolDatabase(fileName);
			newEntry._refCount=1;
			_entriesByName.put(nombrePool,newEntry);
			_entriesByFile.put(fileName,newEntry);
			Trazador.instancia().log(3,
			"tdi.database.TdiPoolFactory.create() Creando TdiPoolDatabase "+nombrePool);
			return newEntry._pool;
			}
		}
	/**
	 * A hit on the file table returns the pool without reading the file or counting a reference.
	 * Only a miss goes through create, which counts one.
	 */
	public static TdiPoolDatabase getInstance(String fileName) throws Exception {
		String methodName="tdi.database.TdiPoolFactory.getInstance()";
		synchronized(_lock) {
			if(_entriesByFile.get(fileName)!=null) {
				Entry entry=(Entry)_entriesByFile.get(fileName);
				return entry._pool;
				}
			else return create(fileName);
			}
		}
	/**
	 * Finds the entry by re-reading the pool name from the file, so the file must still be
	 * readable. Throws if no entry has that name.
	 */
	public static void close(String fileName) throws Exception {
		String methodName="TdiPoolFactory.close()";
		synchronized(_lock) {
			String nombrePool=new TdiPoolFactory().readProperty(fileName,"database.factory.name");
			if(_entriesByName.get(nombrePool)==null) {
				Trazador.instancia().log(3,
				"TdiPoolFactory.close() No se puede cerrar el pool "+nombrePool);
				throw new Exception("TdiPoolFactory.close() No se puede cerrar el pool "+nombrePool);
				}
			Entry entry=(Entry)_entriesByName.get(nombrePool);
			entry._refCount--;
			// The pool is closed and removed from both tables only when the last reference goes.
			if(entry._refCount<=0) {
				Trazador.instancia().log(3,
				"TdiPoolFactory.close() Cerrando definitivamente TdiPoolDatabase "+nombrePool);
				entry._pool.close();
				_entriesByName.remove(nombrePool);
				// Removes every file key that points at this entry, through the values view of the
				// table.
				_entriesByFile.values().removeAll(Collections.singleton(entry));
				}
			else {
				Trazador.instancia().log(3,
				"TdiPoolFactory.close() Cerrando TdiPoolDatabase "+nombrePool+", restan "+
				entry._refCount+" referencias");
				}
			}
		}
	/**
	 * Finds the entry by identity of the pool object, applies the same decrement-and-close rule,
	 * and throws if no entry holds this pool.
	 */
	public static void close(TdiPoolDatabase pool) throws Exception {
		String methodName="TdiPoolFactory.close()";
		synchronized(_lock) {
			Entry entry;
			for(Enumeration en=_entriesByName.elements();en.hasMoreElements();) {
				entry=(Entry)en.nextElement();
				if(entry._pool==pool) {
					entry._refCount--;
					if(entry._refCount<=0) {
						Trazador.instancia().log(3,
						"TdiPoolFactory.close() Cerrando definitivamente TdiPoolDatabase "+entry._name);
						entry._pool.close();
						_entriesByName.remove(entry._name);
						_entriesByFile.values().removeAll(Collections.singleton(entry));
						}
					else {
						Trazador.instancia().log(3,
						"TdiPoolFactory.close() Cerrando TdiPoolDatabase "+entry._name+", restan "+
						entry._refCount+" referencias");
						}
					return;
					}
				}
			String msg="TdiPoolFactory.close()No se puede cerrar el pool";
			Trazador.instancia().log(3,msg);
			throw new Exception(msg);
			}
		}
                
        /**
         * Tries the path as a file first. On any failure it falls back to a resource lookup
         * relative to this class, and a null stream there makes load throw, which is reported as a
         * missing file. An absent or empty value is also an error.
         */
        private String readProperty(String fileName,String name) throws Exception {
		String metodo="tdi.database.TdiPoolFactory.readProperty()";
		Properties properties=new Properties();
		try {
			InputStream in=new FileInputStream(fileName);
			try {
				properties.load(in);
				}
			finally {
				in.close();
				}
			}
		catch(Exception e) {
			try {
				InputStream in=getClass().getResourceAsStream(fileName);
				properties.load(in);
				in.close();
				}
			catch(Throwable th) {
			th.printStackTrace();
			Trazador.instancia().log(3,"tdi.database.TdiPoolFactory.readProperty() No se encuentra el fichero de propiedades "+fileName);
			throw new Exception("tdi.database.TdiPoolFactory.readProperty() No se encuentra el fichero de propiedades "+fileName);
		}}
		String value=properties.getProperty(name);
		if(value==null || value.equals("")) {
			Trazador.instancia().log(3,"tdi.database.TdiPoolFactory.readProperty() Propiedad "+name+" no se encuentra en el fichero "+fileName);
			throw new Exception("tdi.database.TdiPoolFactory.readProperty() Propiedad "+name+" no se encuentra en el fichero "+fileName);
			}
		Trazador.instancia().log(3,"tdi.database.TdiPoolFactory.readProperty(), "+name+" = "+value);
		return value;
		}
                
	/**
	 * One shared pool with its name and the count of references not yet closed.
	 */
	private static class Entry {
		String _name="";
		TdiPoolDatabase _pool=null;
		int _refCount=0;
		}
	/**
	 * Instances are made only internally, to call readProperty.
	 */
	private TdiPoolFactory() {}
	/**
	 * Pool name to Entry, and file path to Entry; several paths may point at one Entry.
	 */
	private static Hashtable _entriesByName=new Hashtable();
	private static Hashtable _entriesByFile=new Hashtable();
	private static Object _lock=new Object();
}
