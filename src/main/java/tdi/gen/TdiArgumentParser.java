/*
 * Splits a command-line array into named parameters, each mapped to the array of values that
 * follow it. The constructor stores the arguments and the prefix and runs parse at once, so the
 * table is filled before any getter can read it. Every getter goes through getAll: get takes the
 * first value, the typed getters convert it, and exist only checks that the name was seen.
 */
package tdi.gen;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;

public class TdiArgumentParser
{

    /** Argumentos sobre los que se va a trabajar */
    private String[] args;
    /** Prefijo valido para el nombre de un argumento */
    private String prefix;
    /** Tabla que contiene los argumentos procesados */
    private Hashtable parsedArgs;


    public TdiArgumentParser(String[] args)
    {
        this(args, "-");
    }

    public TdiArgumentParser(String[] args, String prefix)
    {
        this.args = args;
        this.parsedArgs = new Hashtable();
        this.prefix = prefix;
        parse();
    }

    /**
     * Builds one line per parameter in Hashtable order, which is not the argument order, and
     * writes a literal "-" before each name whatever prefix was set.
     */
    public String toString()
    {
        StringBuffer b = new StringBuffer();
        Enumeration keys = parsedArgs.keys();
        while(keys.hasMoreElements())
        {
            String key = (String)keys.nextElement();
            b.append("-" + key + " = ");

            String[] values = getAll(key);

            if(values != null)
            {
                for(int i = 0; i < values.length; i++)
                {
                    b.append(values[i] + " ");
                }
            }
            b.append("\n");
        }

        return b.toString();
    }

    public String get(String parameter)
    {
        String[] values = getAll(parameter);
        if(values == null)
            return null;
        // A flag given with no values maps to an empty array, so it returns null here even though
        // exist reports it.
        if(values.length == 0)
            return null;
        return values[0];
    }

    public String get(String parameter, String defaultValue)
    {
        String[] values = getAll(parameter);
        if(values == null)
            return defaultValue;
        if(values.length == 0)
            return defaultValue;
        return values[0];
    }

    public Integer getAsInteger(String parameter)
    {
        String value = get(parameter);
        if(value != null)
            return new Integer(value);
        else
            return null;
    }
    
    public Integer getAsInteger(String parameter, int defaultValue)
    {
        String value = get(parameter);
        // A present but non-numeric value makes the Integer constructor throw
        // NumberFormatException; the default only covers an absent or value-less parameter.
        if(value != null)
            return new Integer(value);
        else
            return new Integer(defaultValue);
    }    
    

    public Double getAsDouble(String parameter)
    {
        String value = get(parameter);
        if(value != null)
            return new Double(value);
        else
            return null;
    }

    public Double getAsDouble(String parameter, double defaultValue)
    {
        String value = get(parameter);
        if(value != null)
            return new Double(value);
        else
            return new Double(defaultValue);
    }
    
    
    public Boolean getAsBoolean(String parameter)
    {
        String value = get(parameter);
        if(value != null)
            return new Boolean(value);
        else
            return null;
    }
        
    public Boolean getAsBoolean(String parameter, boolean defaultValue)
    {
        // new Boolean gives true only for "true" in any letter case, so a value such as "yes"
        // gives false, not the default.
        String value = get(parameter);
        if(value != null)
            return new Boolean(value);
        else
            return new Boolean(defaultValue);
    }    
    

    public String[] getAll(String parameter)
    {
        return (String[])parsedArgs.get(parameter);
    }

    public String getAllAsString(String parameter)
    {
        String[] values = getAll(parameter);
        if(values == null)
            return null;
        if(values.length == 0)
            return null;
        // Each value is followed by a space, so ["f1.jar", "f2.jar"] yields "f1.jar f2.jar " with
        // a trailing blank.
        StringBuffer b = new StringBuffer();

        for(int i = 0; i < values.length; i++)
        {
            b.append(values[i]);
            b.append(' ');
        }

        return b.toString();
    }

    public boolean exist(String parameter)
    {
        String[] values = getAll(parameter);
        // True even for a flag with no values, since parse stores an empty array for it.
        if(values != null)
            return true;
        else
            return false;
    }

    private void parse()
    {
        int i = 0;
        while(i < args.length)
        {
            // Tokens before the first prefixed token belong to no parameter and are skipped by the
            // else branch.
            if(args[i].startsWith(prefix))
            {
                String param = args[i];

                param = param.substring(prefix.length());
                i++;
                ArrayList values = new ArrayList();
                // Collects values up to the next prefixed token; a value such as -5 starts with
                // the prefix and so begins a new parameter named 5 instead.
                while(i < args.length && !args[i].startsWith(prefix))
                {
                    values.add(args[i]);
                    i++;
                }

                String[] valuesArray = new String[values.size()];
                for(int j = 0; j < valuesArray.length; j++)
                    valuesArray[j] = (String)values.get(j);

                // A repeated name replaces its earlier values, e.g. "-a 1 -a 2" leaves a = ["2"].
                parsedArgs.put(param, valuesArray);

            }
            else
            {
                i++;
            }

        }
    }

    public static void main(String[] args)
    {
        // The real arguments are replaced by a fixed sample: classpath gets three values, flag an
        // empty array, and nada is absent.
        args = new String[] {"-xml", "fichero.xml", "-classpath", "f1.jar", "f2.jar", "f3.jar", "-flag" };

        TdiArgumentParser parser = new TdiArgumentParser(args);

        System.out.println("xml=" + print(parser.getAll("xml")));
        System.out.println("classpath=" + print(parser.getAll("classpath")));
        System.out.println("flag=" + print(parser.getAll("flag")));
        System.out.println("nada=" + print(parser.getAll("nada")));

    }

    private static String print(String[] data)
    {
        if(data == null)
            return "No existe";
        else
            {
            StringBuffer b = new StringBuffer();
            for(int i = 0; i < data.length; i++)
            {
                b.append(data[i] + " ");
            }
            return b.toString();
        }

    }

}
