/*
 * Wraps a Properties table and reads typed values from it, turning absent or unparseable entries
 * into null or a given default. The String constructor loads from a file path first and falls back
 * to a classpath resource, recording a modification date that getFileDate returns.
 */
package tdi.gen;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.net.URL;
import java.util.Date;
import java.util.Properties;

public class TdiProperties
{
	private Properties		_properties = new Properties();
	private Date			_fileDate; 

	public TdiProperties()
	{
	}

	public TdiProperties(Properties props)
	{
		this();
		_properties.putAll(props);
	}

	public TdiProperties(String file) throws Exception
	{
		try
		{
			// Any failure here, including a missing file, moves on to the resource lookup below.
			InputStream is = new FileInputStream(file);
			try
			{
				_properties.load(is);
			}
			finally
			{
				is.close();
			}
			File f = new File(file);
			_fileDate = new Date(f.lastModified());
		}
		catch (Exception e)
		{			
			try
			{
				// A missing resource gives a null URL; the exception that follows is caught below
				// and reported as a missing properties file.
				URL url = this.getClass().getResource(file);
				File f = new File(url.getFile());
				// File.lastModified returns 0 when the path is not a plain file, as for a resource
				// inside a jar, which gives the epoch date.
				_fileDate = new Date(f.lastModified());
				
				InputStream is = this.getClass().getResourceAsStream(file);
				_properties.load(is);
				is.close();
			}
			catch (Throwable t)
			{
				String message = getClass().getName()+" No se encuentra el fichero de propiedades " + file;
				throw new Exception(message);
			}
			
		}

	}

	/**
	 * No date is recorded, so getFileDate returns null; the stream is left open for the caller to
	 * close.
	 */
	public TdiProperties(InputStream is) throws Exception
	{
		_properties.load(is);
	}
	
	public Date getFileDate()
	{
		return _fileDate;
	}

	public void put(String name, String value)
	{
		_properties.put(name, value);
	}

	/**
	 * Returns the backing table itself, so changes made through it show in this object.
	 */
	public Properties getProperties()
	{
		return _properties;
	}

	public boolean exists(String property)
	{
		// An empty value counts as absent here, while getString returns it as an empty string.
		if(_properties.getProperty(property) != null && _properties.getProperty(property).length() > 0) 
			return true;
		else return false;
	}

	public String getString(String property)
	{
		return _properties.getProperty(property);
	}

	public boolean getBoolean(String property)
	{
		String value = _properties.getProperty(property);
		if(value != null && value.equalsIgnoreCase("true")) return true;
		else return false;
	}

	public Integer getInteger(String property)
	{
		String value = _properties.getProperty(property);
		if(value != null)
		{
			try
			{
				// A value such as "12a" fails to parse and yields null, just like a missing key.
				return new Integer(value);
			}
			catch(Exception e)
			{
                return null;
			}		
		}
		else
		{
			return null;
		}
	}

	public Double getDouble(String property)
	{
		String value = _properties.getProperty(property);
		if(value != null)
		{
			try
			{
				return new Double(value);				
			}
			catch(Exception e)
			{
                return null;
			}		
		}
		else
		{
			return null;
		}
	}

	public String getString(String property, String defaultValue)
	{
		String value = _properties.getProperty(property);
		if(value != null) return value;
		else return defaultValue;	
	}

	public Integer getInteger(String property, int defaultValue)
	{
		String value = _properties.getProperty(property);
		if(value != null)
		{
			try
			{
				return new Integer(value);
			}
			catch(Exception e)
			{
                return new Integer(defaultValue);
			}
		}
		else
		{
            return new Integer(defaultValue);
		}
	}

	public Double getDouble(String property, double defaultValue)
	{
		String value = _properties.getProperty(property);
		if(value != null)
		{
			try
			{
				return new Double(value);
			}
			catch(Exception e)
			{
                return new Double(defaultValue);
			}
		}
		else
		{
            return new Double(defaultValue);
		}
	}

	public boolean getBoolean(String property, boolean defaultValue)
	{
		String value = _properties.getProperty(property);
		if(value != null)
		{
			if(value.equalsIgnoreCase("true")) return true;
			else return false;
		}
		else return defaultValue;
	}	

	public Properties toProperties()
	{
		// The copy holds no entries of its own and uses these only as defaults: getProperty finds
		// them, but keys and size do not.
		return new Properties(_properties);
	}

	public static void main(String[] args)
	{
		try
		{
			// Loads a class file as properties only to print the date of the file it came from.
			TdiProperties props = new TdiProperties("/tdi/database/TdiCachedPageSet.class");						
			System.out.println("FECHA:" + props.getFileDate());
		}
		catch(Throwable e) { e.printStackTrace(); }
	}
}
