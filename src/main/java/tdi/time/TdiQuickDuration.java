package tdi.time;

import java.io.Serializable;

import tdi.gen.JTdiInt;

/**
 * Representa un intervalo de tiempo.
 * 
 * Toda la información está contenida en un solo long
 * que almacena el número de segundos.
 *
 */
public class TdiQuickDuration implements Serializable{
	
	/**
	 * These instances are shared. _seconds is not final, so writing it from package code changes
	 * every user of the constant.
	 */
	public static final TdiQuickDuration AN_HOUR = new TdiQuickDuration(3600);
	public static final TdiQuickDuration A_DAY = new TdiQuickDuration(86400);
	public static final TdiQuickDuration A_WEEK = new TdiQuickDuration(86400 * 7);

	long _seconds;
    
    public TdiQuickDuration()
    {
        this(0);
    }
    
    public TdiQuickDuration(long seconds)
    {
        _seconds = seconds;
    }
    
    public TdiQuickDuration(int days, int hours, int minutes, int seconds)
    {
        // Components need not be within their usual range: 0 days and 90 minutes give 5400
        // seconds.
        _seconds = days*86400L+hours*3600L+minutes*60L+seconds;
    }
    
    /**
     * Transforma la duración a una cadena 
     */
    public String toString()
    {
        // Unit names are always plural, so 86500 seconds gives "1 días, 0 horas, 1 minutos, 40
        // segundos".
        StringBuffer sb = new StringBuffer();
        JTdiInt days = new JTdiInt();
        JTdiInt hours = new JTdiInt();
        JTdiInt minutes = new JTdiInt();
        JTdiInt seconds = new JTdiInt();
        
        getComponents( days, hours, minutes, seconds );
        
        sb.append( days.getValue() );
        sb.append( " días, " );
        sb.append( hours.getValue() );
        sb.append( " horas, " );
        sb.append( minutes.getValue() );
        sb.append( " minutos, " );
        sb.append( seconds.getValue() );
        sb.append( " segundos" );
        
        return new String(sb);
    }    
    
    /**
     * Obtiene los componentes de una duración, días, horas, minutos y segundos.
     * @param days Donde se devolverá el número de días
     * @param hours donde se devolverá el número de horas
     * @param minutes donde se devolverá el número de minutos
     * @param seconds donde se devolverá el número de segundos
     */
    public void getComponents( JTdiInt days, JTdiInt hours, JTdiInt minutes, JTdiInt seconds )
    {        
        // For 86500 seconds the components are 1 day, 0 hours, 1 minute and 40 seconds. Java
        // division truncates toward zero, so a negative duration gives components that are zero or
        // negative.
        days.setValue( (int)(_seconds / 86400L) );
        hours.setValue( (int)(_seconds % 86400L / 3600L) );
        minutes.setValue( (int)((_seconds % 86400L) % 3600L / 60L) );
        seconds.setValue( (int)((_seconds % 86400L) % 3600L % 60L) );
    }
    
    /**
     * Obtiene los segundos totales.
     * @return Segundos que contiene la duración
     */
    public long getSeconds()
    {
        return _seconds;
    }
    
    /**
     * Obtiene los minutos totales.
     * @return Minutos que contiene la duración
     */
    public long getMinutes()
    {
        // Totals truncate toward zero, so 119 seconds gives 1 minute.
        return _seconds / 60;
    }
    
    /**
     * Obtiene las horas totales.
     * @return Horas que contiene la duración
     */
    public long getHours()
    {
        return _seconds / 3600;
    }
    
    /**
     * Obtiene los días totales.
     * @return Días que contiene la duración
     */
    public long getDays()
    {
        return _seconds / 86400;
    }

	public static void main(String[] args) {
		int seconds = 86500;
		TdiQuickDuration periode = new TdiQuickDuration(seconds);
		JTdiInt days = new JTdiInt();
		JTdiInt hours = new JTdiInt();
		JTdiInt minutes = new JTdiInt();
		JTdiInt seconds2 = new JTdiInt();
		periode.getComponents(days,hours,minutes,seconds2);
		System.out.println("Los componentes de "+seconds+" segundos son :");
		System.out.println("" + days + " días," + hours + " horas," + minutes +
				" minutos y "+ seconds2 +" segundos.");
		System.out.println("toString : " + periode );
		
	}
}
