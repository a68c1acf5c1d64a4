/*
 * Extends Properties with typed getters that return null or a default for absent or unparseable
 * values. The String constructor loads from a file path and falls back to a classpath resource;
 * unlike a wrapper, the object is the table itself and keeps no file date.
 */
package tdi.gen;

import java.io.FileInputStream;
import java.io.InputStream;
import java.util.Properties;

public class TdiPropertiesB extends Properties
{

	public TdiPropertiesB()
	{
	}

	public TdiPropertiesB(Properties props)
	{
		this();
		this.putAll(props);
	}

	public TdiPropertiesB(String file) throws Exception
	{
		try
		{
			InputStream is = new FileInputStream(file);
			try
			{
				this.load(is);
			}
			finally
			{
				is.close();
			}
		}
		catch (Exception e)
		{
			try
			{
				// getResourceAsStream gives null when the resource is missing; load then fails and
				// the catch turns that into the missing file message.
				InputStream is = this.getClass().getResourceAsStream(file);
				this.load(is);
				is.close();
			}
			catch (Throwable t)
			{
				String message = getClass().getName() +" No se encuentra el fichero de propiedades " + file;
				throw new Exception(message);
			}
			
		}

	}

	public TdiPropertiesB(InputStream is) throws Exception
	{
		this.load(is);
	}

	public Properties getProperties()
	{
		// Returns this object, so the instance and the returned table are the same.
		return this;
	}

	public boolean exists(String property)
	{
		if(this.getProperty(property) != null && this.getProperty(property).length() > 0) 
			return true;
		else return false;
	}

	public String getString(String property)
	{
		return this.getProperty(property);
	}

	public boolean getBoolean(String property)
	{
		String value = this.getProperty(property);
		if(value != null && value.equalsIgnoreCase("true")) return true;
		else return false;
	}

	public Integer getInteger(String property)
	{
		String value = this.getProperty(property);
		if(value != null)
		{
			try
			{
				return new Integer(value);
			}
			catch(Exception e)
			{
			}
		}
		return null;
	}

	public Double getDouble(String property)
	{
		String value = this.getProperty(property);
		if(value != null)
		{
			try
			{
				return new Double(value);				
			}
			catch(Exception e)
			{
			}		
		}
		return null;
	}

	public String getString(String property, String defaultValue)
	{
		String value = this.getProperty(property);
		if(value != null) return value;
		else return defaultValue;	
	}

	public Integer getInteger(String property, int defaultValue)
	{
		String value = this.getProperty(property);
		if(value != null)
		{
			try
			{
				// An unparseable value falls through the empty catch to the default, e.g. "abc"
				// with default 5 returns 5.
				return new Integer(value);
			}
			catch(Exception e)
			{
			}
		}
		return new Integer(defaultValue);
	}

	public Double getDouble(String property, double defaultValue)
	{
		String value = this.getProperty(property);
		if(value != null)
		{
			try
			{
				return new Double(value);
			}
			catch(Exception e)
			{
			}
		}
		return new Double(defaultValue);
	}

	public boolean getBoolean(String property, boolean defaultValue)
	{
		String value = this.getProperty(property);
		if(value != null)
		{
			if(value.equalsIgnoreCase("true")) return true;
			else return false;
		}
		else return defaultValue;
	}	

	public Properties toProperties()
	{
		// The new Properties holds no entries of its own and reads this one as defaults, so later
		// changes here show through its getProperty.
		return new Properties(this);
	}


} // TdiPropertiesB
