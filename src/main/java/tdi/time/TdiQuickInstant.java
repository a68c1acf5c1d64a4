package tdi.time;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

/** 
 * Esta clase proporciona una interfaz sencilla para 
 * manejar instantes de tiempo, con soporte para simular
 * la fecha y hora del sistema.
 * 
 */
public class TdiQuickInstant implements Serializable
{

	/**
	 * Duerme el hilo actual.
	 * Bajo simulación de tiempo, la espera se ajusta a la velocidad
	 * de paso del tiempo configurada.
	 * @param millis Milisegundos en tiempo simulado a esperar
	 */
	public static void sleep(long millis)
	{
		// Any exception from the wait is swallowed, including a negative duration. An
		// interruption ends the wait early and restores the thread's interrupt status.
		try {
			if(isSimulatedTime())
				millis = (long)((double)millis / _timeSpeed);
			Thread.sleep(millis);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		} catch (Exception e) {
		}
	}
	
	public TdiQuickInstant()
    {
			// Every instance built with no arguments, GetSystemTime included, reads the simulated
			// clock once simulation is on.
			if(isSimulatedTime())
			{
				long simulated1970;
				synchronized(_lock)
				{
				GregorianCalendar temp = new GregorianCalendar();
				long temp1970 = temp.getTime().getTime() / 1000;
				// Simulated now is the start of the simulation plus the real seconds elapsed since
				// then, scaled by the speed. With _simulatedTick 1000, _realTick 5000, speed 2 and
				// a real clock of 5010 seconds, the result is 1020. Precision is whole seconds, so
				// milliseconds are zero here.
				simulated1970 = (long)( (double)_simulatedTick + ((double)(temp1970 - _realTick) * _timeSpeed));
				}
				init(simulated1970);
			}
			else
				_calendar = new GregorianCalendar();
    }

    public TdiQuickInstant(GregorianCalendar grcal)
    {        
        // Stores the given calendar without copying it, so later changes to it show in this
        // instant.
        _calendar = grcal;
    }

    /**
     * Constructor de copia.
     * @param other Instante a copiar
     */
    public TdiQuickInstant(TdiQuickInstant other)
    {
    	// Only fields down to the second are copied. Milliseconds become zero and the default time
    	// zone is used, so the copy need not equal the original.
    	this(other.getYear(),other.getMonth(),other.getDay(),other.getHour(),other.getMinute(),other.getSecond());
    }
    
    public TdiQuickInstant(int year, int month, int day, int hour, int minute, int second)
    {
       // Callers pass a 1-based month; GregorianCalendar expects a 0-based one.
       _calendar = new GregorianCalendar(year,month-1,day,hour,minute,second);                        
    }
    
    public TdiQuickInstant(long secondsFrom1970)
    {    	
    	init(secondsFrom1970);
    }
    
	private void init(long secondsFrom1970) {
		// Converts seconds to milliseconds, as Date expects.
		Date temp = new Date(secondsFrom1970 * 1000);			
    	_calendar = new GregorianCalendar();
    	_calendar.setTime(temp);
	}
    
    /**
     * dummy only separates this millisecond overload from the seconds one; its value is ignored.
     */
    public TdiQuickInstant( long javascript1970, boolean dummy )
    {
    	Date fechajs = new Date(javascript1970);
    	_calendar = new GregorianCalendar();
    	_calendar.setTime( fechajs );  
    }
    
    /**
     * Constructor acoplado con la clase Date de Java.
     * @param fecha2 Fecha que se quiere convertir a TdiQuickInstant
     */
    public TdiQuickInstant( Date fecha2 )
    {
    	_calendar = new GregorianCalendar();
    	_calendar.setTime( fecha2 );
    }
    
    public TdiQuickInstant( String iso8601 )
    {
    	// Never throws: parseISO8601 catches every parsing error and fills missing fields with the
    	// current time.
    	_calendar = parseISO8601(iso8601,false);
    }
    
    public TdiQuickInstant( String iso8601, boolean dateIsMandatory ) throws Exception
    {
    	_calendar = parseISO8601( iso8601, dateIsMandatory );
    }
    
    public static GregorianCalendar parseISO8601( String datestr, boolean dateIsMandatory )
    {
        int year = 0;
        int month = 0;
        int day = 0;
        int hour = 0;
        int minute = 0;
        int second = 0;
        
        // Without a mandatory date, missing fields and any unparsable string fall back to the
        // current, possibly simulated, time. Otherwise a string without a date is refused with
        // IllegalArgumentException.
        if( dateIsMandatory == false )
        {
        	TdiQuickInstant now = TdiQuickInstant.GetSystemTime();
        	year = now.getYear();
        	month = now.getMonth();
        	day = now.getDay();
        	hour = now.getHour();
        	minute = now.getMinute();
        	second = now.getSecond();
        }
        
        try
        {
	        // Shorter strings end in the catch and keep the defaults. So does a null string,
	        // through its NullPointerException.
	        if( datestr.length() < 8 )
	        	throw new Exception("Invalid time format");
	        
	        // Formats are tried in this order. "HH:mm:ss" (a ':' at index 2) wins over the others
	        // and reads only the first eight characters. The date comes from the defaults above.
	        if( datestr.charAt(2) == ':' )
	        {
	        	if( dateIsMandatory )
	        		throw new Exception("Invalid time format");
	        	// Characters are not checked to be digits. A non-digit yields a wrong number
	        	// instead of an error, and the lenient calendar below rolls over out-of-range
	        	// fields.
	        	hour = ((int)(datestr.charAt(0) - '0')) * 10;
	        	hour += (int)(datestr.charAt(1) - '0');
	        	minute = ((int)(datestr.charAt(3) - '0')) * 10;
	        	minute += (int)(datestr.charAt(4) - '0');
	        	second = ((int)(datestr.charAt(6) - '0')) * 10;
	        	second += (int)(datestr.charAt(7) - '0');
	        }
	        else if( datestr.length() == 17 && datestr.charAt(8) == 'T' )
	        {
	        	year = ((int)(datestr.charAt(0) - '0')) * 1000;
	        	year += ((int)(datestr.charAt(1) - '0')) * 100;
	        	year += ((int)(datestr.charAt(2) - '0')) * 10;
	        	year += ((int)(datestr.charAt(3) - '0'));
	        	month = ((int)(datestr.charAt(4) - '0')) * 10;
	        	month += (int)(datestr.charAt(5) - '0');
	        	day = ((int)(datestr.charAt(6) - '0')) * 10;
	        	day += (int)(datestr.charAt(7) - '0');
	        	hour = ((int)(datestr.charAt(9) - '0')) * 10;
	        	hour += (int)(datestr.charAt(10) - '0');
	        	minute = ((int)(datestr.charAt(12) - '0')) * 10;
	        	minute += (int)(datestr.charAt(13) - '0');
	        	second = ((int)(datestr.charAt(15) - '0')) * 10;
	        	second += (int)(datestr.charAt(16) - '0');
	        }
	        else if( datestr.length() == 15 && datestr.charAt(8) == 'T' )
	        {
	        	year = ((int)(datestr.charAt(0) - '0')) * 1000;
	        	year += ((int)(datestr.charAt(1) - '0')) * 100;
	        	year += ((int)(datestr.charAt(2) - '0')) * 10;
	        	year += ((int)(datestr.charAt(3) - '0'));
	        	month = ((int)(datestr.charAt(4) - '0')) * 10;
	        	month += (int)(datestr.charAt(5) - '0');
	        	day = ((int)(datestr.charAt(6) - '0')) * 10;
	        	day += (int)(datestr.charAt(7) - '0');
	        	hour = ((int)(datestr.charAt(9) - '0')) * 10;
	        	hour += (int)(datestr.charAt(10) - '0');
	        	minute = ((int)(datestr.charAt(11) - '0')) * 10;
	        	minute += (int)(datestr.charAt(12) - '0');
	        	second = ((int)(datestr.charAt(13) - '0')) * 10;
	        	second += (int)(datestr.charAt(14) - '0');
	        }
	        else if( datestr.length() == 8 )
	        {
	        	year = ((int)(datestr.charAt(0) - '0')) * 1000;
	        	year += ((int)(datestr.charAt(1) - '0')) * 100;
	        	year += ((int)(datestr.charAt(2) - '0')) * 10;
	        	year += ((int)(datestr.charAt(3) - '0'));
	        	month = ((int)(datestr.charAt(4) - '0')) * 10;
	        	month += (int)(datestr.charAt(5) - '0');
	        	day = ((int)(datestr.charAt(6) - '0')) * 10;
	        	day += (int)(datestr.charAt(7) - '0');	       
	        }
	        else
	        	throw new Exception("Invalid time format");
        }catch(Exception e)
        {
        	// Ante un formato inválido se conservan los valores ya cargados,
        	// salvo si la fecha es obligatoria.
        	if( dateIsMandatory )
        		throw new IllegalArgumentException(e.getMessage());
        }
        
        // The fields use 1-based months and the calendar uses 0-based ones. The calendar is
        // lenient, so a zero month or day rolls into the previous month or year instead of
        // failing.
        return new GregorianCalendar(year, month-1, day, hour, minute, second);
    }
    
    /**
     * Este método se utiliza para leer instantes de tiempo de cadenas formateadas de la forma
     * que nos apetezca. Para ello es necesario pasar un objeto SimpleDateFormat.
     * @param formatter Formateador que describe el formato de la cadena.
     * @param value Cadena a interpretar.
     * @return Instante leído.
     * @throws Exception
     */
    public static TdiQuickInstant parseDateTimeString( SimpleDateFormat formatter, String value ) throws Exception
    {
        Date myDate = formatter.parse(value);
        return new TdiQuickInstant(myDate);
    }
    
    /**
     * Devuelve una cadena formateada de acuerdo con un cierto formato.
     * @param formatter Formateador.
     * @return Cadena con la fecha formateada.
     * @throws Exception
     */
    public String getFormattedDateTime( SimpleDateFormat formatter ) throws Exception
    {
    	// The Date constructor takes years since 1900 and 0-based months. Milliseconds are
    	// dropped.
    	return formatter.format( new Date(getYear()-1900,this.getMonth()-1,this.getDay(),this.getHour(),this.getMinute(),this.getSecond()) ); 
    }
    
    
    /**
     * Convierte una fecha en una cadena de acuerdo con el formato ISO8601 básico (yyyyMMddTHHmmss).
     */    
    public String toISO8601()
    {
    	StringBuffer b = new StringBuffer();
    	
    	// The year is written unpadded, while month, day, hour, minute and second get two digits,
    	// so month 3 gives "03". Only four-digit years produce the 15-character form that
    	// parseISO8601 reads back.
    	b.append( getYear() );    	
    	if( getMonth() < 10 )
    		b.append('0');
    	b.append( getMonth() );    	
    	if( getDay() < 10 )
    		b.append('0');
    	b.append( getDay() );    	
    	b.append('T');    	
    	if( getHour() < 10 )
    		b.append('0');
    	b.append( getHour() );    	
    	if( getMinute() < 10 )
    		b.append('0');
    	b.append( getMinute() );    	
    	if( getSecond() < 10 )
    		b.append('0');
    	b.append( getSecond() );
    	    	    	       
    	return b.toString();
    }
       
    public static TdiQuickInstant GetSystemTime()
    {
        return new TdiQuickInstant();
    }
    

    /**
     * Crea un instante a partir de una cadena yyyyMMdd o yyyyMMddHHmmss.
     * Los campos que no aparecen toman el valor de la hora actual del sistema.
     */
    public static TdiQuickInstant createInstant( String stime )
    {
        TdiQuickInstant fecha =TdiQuickInstant.GetSystemTime();
        int year = fecha.getYear();
        int month = fecha.getMonth();
        int day = fecha.getDay();
        int hour = fecha.getHour();
        int minute = fecha.getMinute();
        int second = fecha.getSecond();
        
        
        try
        {
	        if( stime.length() < 8 )
	        	throw new Exception("Invalid time format");
	        
	        // Only 14-character yyyyMMddHHmmss or 8-character yyyyMMdd strings are read. Unlike
	        // parseISO8601, these forms have no 'T'.
	        if( stime.length() == 14 )
	        {
	            // Integer.parseInt throws on non-digits, so a bad field stops parsing at that
	            // point.
	            year = Integer.parseInt( stime.substring(0,4)  );
	            month = Integer.parseInt( stime.substring(4,6) );
	            day = Integer.parseInt( stime.substring(6,8) );
	            hour = Integer.parseInt( stime.substring(8,10)  );
	            minute = Integer.parseInt( stime.substring(10,12)  );
	            second = Integer.parseInt( stime.substring(12,14)  );
	        }
	        else if( stime.length() == 8 )
	        {
	            year = Integer.parseInt( stime.substring(0,4)  );
	            month = Integer.parseInt( stime.substring(4,6) );
	            day = Integer.parseInt( stime.substring(6,8) );        
	        }
	        else
	        	throw new Exception("Invalid time format");
        }catch(Exception e)
        {
        	// Ante un formato inválido no se lanza excepción;
        	// se conservan los valores ya cargados.
        }
        
        TdiQuickInstant instant = new TdiQuickInstant( year, month, day, hour, minute, second );
        return instant;
    }
    
    public String toString()
    {
    	return this.getCompleteString();
    }
    
    public int getYear()
    {
    	return _calendar.get(Calendar.YEAR);     
    }
    
    /**
     * Calendar months are 0-based; this returns 1 to 12.
     */
    public int getMonth()
    {
    	return _calendar.get(Calendar.MONTH)+1;
    }
    
    public int getDay()
    {
    	return _calendar.get(Calendar.DAY_OF_MONTH);
    }
    
    public int getHour()
    {
    	return _calendar.get(Calendar.HOUR_OF_DAY);
    }
    
    public int getMinute()
    {
    	return _calendar.get(Calendar.MINUTE);
    }
    
    public int getSecond()
    {
    	return _calendar.get(Calendar.SECOND);
    }
    
    public int getMillisecond()
    {    
    	return _calendar.get(Calendar.MILLISECOND);
    }
    
    /**
     * Gets the day of this year.
     * @return Day of this year.
     */
    public int getDayOfYear()
    {
    	return _calendar.get(Calendar.DAY_OF_YEAR);
    }
    
    /**
     * Gets the day of this week.
     * @return Calendar.SUNDAY to Calendar.SATURDAY
     */
    public int getDayOfWeek()
    {
    	return _calendar.get(Calendar.DAY_OF_WEEK);
    }
    
    /**
     * Gets the number of this week in this year.
     * @return Number of this week in this year.
     */
    public int getWeekOfYear()
    {
    	return _calendar.get(Calendar.WEEK_OF_YEAR);
    }
    
    /**
     * Calcula la semana actual del año, pero empezando a contar las semanas por el
     * primer lunes del año. No confundir con la implementación de getWeekOfYear de Java.
     * @return Número de semana, o 0 si es anterior al primer lunes del año.
     */
    public int getSpanishWeek()
    {
    	//Paso 1: Encontrar el primer lunes
    	TdiQuickInstant firstMonday = new TdiQuickInstant( this.getYear(), 1, 1, 0, 0, 0 );
    	int weekDay = firstMonday.getDayOfWeek();
    	int counter = 0;
    	
    	// counter ends as the number of days from 1 January to the first Monday, from 0 to 6.
    	while( weekDay != Calendar.MONDAY )
    	{
    		firstMonday = TdiQuickTimeOperations.Plus( firstMonday, new TdiQuickDuration(86400) );
    		weekDay = firstMonday.getDayOfWeek();
    		counter++;    		
    	}
    	    	
    	// getDayOfYear is 1-based, so the first Monday gives 0 here and week 1, and each further 7
    	// days (Monday to Sunday) add a week. A day before the first Monday returns 0.
    	int primerLunes = this.getDayOfYear() - counter - 1;
    	if( primerLunes < 0 )
    		return 0;
    	else
    	{
    		return (primerLunes / 7) + 1;
    	}
    }
    
    /**
     * Returns the monday of this week. If already monday, a copy of this instant is returned.
     * @return Monday of this week.
     */
    public TdiQuickInstant getFirstWeekDay()
    {
    	TdiQuickInstant current = new TdiQuickInstant(this);
    	
    	int dayOfWeek = current.getDayOfWeek();
    	
    	// Steps back one day at a time, at most six steps. The copy starts with zero milliseconds.
    	while( dayOfWeek != Calendar.MONDAY )
    	{
    		current = TdiQuickTimeOperations.Minus( current, new TdiQuickDuration(86400) );
    		dayOfWeek = current.getDayOfWeek();
    	}
    	
    	return current;
    }
    
    /**
     * Gets the number of this week in this month.
     * @return Number of this week in this month.
     */    
    public int getWeekOfMonth()
    {
    	return _calendar.get(Calendar.WEEK_OF_MONTH);
    }
    
    /**
     * Devuelve los segundos desde el 1 de enero de 1970 a las 00:00:00
     */
    public long getSecondsFrom1970()
    {
    	// Integer division drops the milliseconds.
    	return _calendar.getTime().getTime() / 1000;
    }
    
    /**
     * Obtiene los segundos transcurridos en este dia.
     */
    public int secondsInThisDay()
    {
    	// For example, 01:02:03 gives 3723.
    	return this.getHour() * 3600 + this.getMinute()*60 + this.getSecond();
    }
       
    
    /**
     * Obtiene la fecha en formato de cadena d/m/aaaa
     */
    public String getDateString()   
    {
        StringBuffer buffer = new StringBuffer();
        buffer.append(getDay());
        buffer.append("/");
        buffer.append(getMonth());
        buffer.append("/");
        buffer.append(getYear());
        return buffer.toString();
    }
    
    /**
     * Obtiene la hora en formato de cadena hh:mm:ss
     */
    public String getTimeString()   
    {
        // Zero-padded, ':'-separated, 24-hour hh:mm:ss with no AM/PM.
        return getFormattedTime(true, true , ':' , true , false , true , false );
    }
    
    /**
     * Obtiene una versión de la fecha en el formato:
     * "DIA,d de MES de aaaa hh:mm:ss".
     */
    public String getCompleteString()
    {        	
    	StringBuffer buffer = new StringBuffer();
        buffer.append(getDayOfWeekName());
        buffer.append(",");
        buffer.append(getDay());
        buffer.append(" de ");
        buffer.append(getMonthName());
        buffer.append(" de ");
        buffer.append(getYear());
        buffer.append(" ");
        buffer.append(getTimeString());
        return buffer.toString();
    }
    
    /**
     * Devuelve el mes actual como una cadena.
     */
    public String getMonthName()
    {
    	switch(this.getMonth())
    	{
    		case 1:
    			return new String("ENERO");
    		case 2:
    			return new String("FEBRERO");
    		case 3:
    			return new String("MARZO");		
    		case 4:
    			return new String("ABRIL");
    		case 5:
    			return new String("MAYO");
    		case 6:
    			return new String("JUNIO");
    		case 7:
    			return new String("JULIO");
    		case 8:
    			return new String("AGOSTO");
    		case 9:
    			return new String("SEPTIEMBRE");
    		case 10:
    			return new String("OCTUBRE");
    		case 11:
    			return new String("NOVIEMBRE");
    		case 12:
    			return new String("DICIEMBRE");
    		default:
    			return new String("DESCONOCIDO");    			
    	}
    }
    
    /**
     * Devuelve el día de la semana actual como una cadena.
     */
    public String getDayOfWeekName()
    {
    	switch( this.getDayOfWeek() )
    	{
    		case Calendar.SUNDAY:
    			return new String("DOMINGO");
    		case Calendar.MONDAY:
    			return new String("LUNES");
    		case Calendar.TUESDAY:
    			return new String("MARTES");		
    		case Calendar.WEDNESDAY:
    			return new String("MIERCOLES");
    		case Calendar.THURSDAY:
    			return new String("JUEVES");
    		case Calendar.FRIDAY:
    			return new String("VIERNES");
    		case Calendar.SATURDAY:
    			return new String("SABADO");    			
    		default:
    			return new String("DESCONOCIDO");    			
    	}
    }
     
    /**
     * Obtiene la fecha como una cadena
     * @param completeWithZeroes Indica si queremos completar con ceros
     * @param separator indica si queremos separador
     * @param separator2 carácter que se usará como separador
     * @param twoDigitYear yyyy o yy
     * @param ddmmyyyy dd/mm/yyyy
     * @param mmddyyyy mm/dd/yyyy
     * @param yyyymmdd yyyy/mm/dd
     * @param canUseMonthName indica si queremos usar el nombre del mes en lugar de un número
     * @param monthMaxLength número máximo de caracteres del mes
     */
    public String getFormattedDate( boolean completeWithZeroes, boolean separator,
            char separator2, boolean twoDigitYear, boolean ddmmyyyy, boolean mmddyyyy,
            boolean yyyymmdd, boolean canUseMonthName, int monthMaxLength )
    {
        String str_day = (new Integer(getDay())).toString();
        if( completeWithZeroes && str_day.length() == 1 )
        	str_day = new StringBuffer("0").append(str_day).toString();
        
        String str_month = null;
        if( canUseMonthName )
        {
        	str_month = getMonthName();
        	// A positive monthMaxLength cuts the name, clamped to its length so substring cannot
        	// fail. Zero or less keeps the full name.
        	if( monthMaxLength > 0 )
        	{
        		if( monthMaxLength > str_month.length() )
        			monthMaxLength = str_month.length();
        		str_month = str_month.substring(0,monthMaxLength);
        	}
        }
        else
        {
        	str_month = (new Integer(getMonth())).toString();
        	if( completeWithZeroes && str_month.length() == 1 )
        		str_month = new StringBuffer("0").append(str_month).toString();
        }
            
        int year = getYear();
        // Keeps year % 100, so a year ending in 05 gives 5. It is padded to "05" only when
        // completeWithZeroes is set.
        if(twoDigitYear)
            year = getYear() % 100;
        
        String str_year = (new Integer(year)).toString();
        if( completeWithZeroes )
        {        				
		    int numDigits = twoDigitYear ? 2 : 4; 
	        while( str_year.length() < numDigits )
	    	str_year = new StringBuffer("0").append(str_year).toString();		    	        
        }
	    
        // Returned as is when no layout flag is set.
        String str_res = "00/00/0000";
        if(ddmmyyyy)
        {
        	str_res = str_day;
            if(separator)
                str_res = new StringBuffer(str_res).append(separator2).toString();
            str_res = new StringBuffer(str_res).append(str_month).toString();
            if(separator)
                str_res = new StringBuffer(str_res).append(separator2).toString();
            str_res = new StringBuffer(str_res).append(str_year).toString();
        }
        else if(mmddyyyy)
        {
        	str_res = str_month;
            if(separator)
                str_res = new StringBuffer(str_res).append(separator2).toString();
            str_res = new StringBuffer(str_res).append(str_day).toString();
            if(separator)
                str_res = new StringBuffer(str_res).append(separator2).toString();
            str_res = new StringBuffer(str_res).append(str_year).toString();
        }
        // This is a plain if, not an else-if, so yyyymmdd overrides ddmmyyyy and mmddyyyy when
        // both are set.
        if(yyyymmdd)
        {
           str_res = str_year;
            if(separator)
                str_res = new StringBuffer(str_res).append(separator2).toString();
            str_res = new StringBuffer(str_res).append(str_month).toString();
            if(separator)
                str_res = new StringBuffer(str_res).append(separator2).toString();
            str_res = new StringBuffer(str_res).append(str_day).toString();
        }
        
        return str_res;
    }
    
    /**
     * Obtiene la hora como una cadena
     * @param completeWithZeroes Relleno con ceros
     * @param separator Pongo separador :?
     * @param separator2 caracter que uso de separador
     * @param _24hours Hora en formato 24 horas
     * @param appendAM_PM texto AM o PM al final del tiempo
     * @param hhmmss 6 dígitos de hora
     * @param hhmm 4 dígitos de hora
     * @return la hora en formato cadena
     */
    public String getFormattedTime( boolean completeWithZeroes, boolean separator,
            char separator2, boolean _24hours, boolean appendAM_PM, boolean hhmmss,
            boolean hhmm )
    {        
        String str_hour = null;
        // 12-hour mode subtracts 12 only above 12, so hour 0 stays 0 and hour 12 stays 12.
        if( _24hours == false && this.getHour() > 12 )
            str_hour = new Integer(getHour()-12).toString();
        else
            str_hour = new Integer(getHour()).toString();
        
        if( completeWithZeroes && str_hour.length() == 1 )
        	str_hour = new StringBuffer("0").append(str_hour).toString();
        
        String str_minute = new Integer(getMinute()).toString();
        if( completeWithZeroes && str_minute.length() == 1 )
        	str_minute = new StringBuffer("0").append(str_minute).toString();
        
        String str_second = new Integer(getSecond()).toString();
        if( completeWithZeroes && str_second.length() == 1 )
        	str_second = new StringBuffer("0").append(str_second).toString();
        
        // Returned as is when neither hhmmss nor hhmm is set. hhmmss takes precedence over hhmm.
        String str_res = "00:00:00";
        if(hhmmss)
        {
            str_res = str_hour;
            if(separator)
                str_res = new StringBuffer(str_res).append(separator2).toString();
            str_res = new StringBuffer(str_res).append(str_minute).toString();
            if(separator)
            	str_res = new StringBuffer(str_res).append(separator2).toString();
            str_res = new StringBuffer(str_res).append(str_second).toString();
        }
        else if(hhmm)
        {
        	str_res = str_hour;
            if(separator)
            	str_res = new StringBuffer(str_res).append(separator2).toString();
            str_res = new StringBuffer(str_res).append(str_minute).toString();
        }
        // AM or PM is appended with no space and follows the 24-hour value: from 12 on it is PM.
        if(appendAM_PM)        	
        	if( this.getHour() >= 12 )
        		str_res = new StringBuffer(str_res).append("PM").toString();
        	else
        		str_res = new StringBuffer(str_res).append("AM").toString();

        return str_res;
    }
    
    /**
     * Devuelve verdadero si la fecha actual es sabado o domingo.
     */
    public boolean isWeekend()
    {
    	if( this.getDayOfWeek() != Calendar.SATURDAY && this.getDayOfWeek() != Calendar.SUNDAY )
    		return false;
    	return true;
    }
    
    /**
     * Indica si el año actual es o no bisiesto.
     */
    public boolean isLeapYear()
    {
    	return this._calendar.isLeapYear(this.getYear());
    }
    
    /**
     * Vuelca el contenido de la hora por la salida estándar.
     * @param preMessage Mensaje que se muestra antes de los datos
     */
    protected void dump( String preMessage )
    {
    	System.out.println(preMessage);
    	System.out.println( this.getCompleteString() );
    	System.out.println( "Segundos desde 1970 : " + this.getSecondsFrom1970() );
    	System.out.println( "Bisiesto? " + this.isLeapYear() );
    	System.out.println( "Día del año : " + this.getDayOfYear() );
    	System.out.println( "Día de la semana : " + this.getDayOfWeek() );
    	System.out.println( "Semana del año : " + this.getWeekOfYear() + " (En España: " + this.getSpanishWeek() + ")");
    	System.out.println( "Semana del Mes : " + this.getWeekOfMonth() );    	
    	System.out.println( "Lunes de esta semana : " + this.getFirstWeekDay() );    	
    }
   
    
    private GregorianCalendar _calendar;
    
    static private long _simulatedTick = 0; //almacena el tick correspondiente al tiempo simulado que hemos configurado.
    static private double _timeSpeed = 1.0; //la velocidad del paso del tiempo.
    static private long _realTick = 0; //tick en el que hemos comenzado a simular el tiempo.
    static private Object _lock = new Object(); //protege la configuración de la simulación
    static private boolean _isSimulatedTime = false;
    
	/**
	 * Inicia la simulación de la fecha y hora del sistema. A partir de ese momento
	 * también la función sleep ajusta sus esperas a la velocidad indicada.
	 * @param newTime EL tiempo actual simulado. Si es nulo se utilizará el tiempo actual del sistema
	 * como punto de partida.
	 * @param timeLapse La aceleración que se le quiere dar al paso del tiempo. 1 = paso normal. 1.5 = 150% etc.
	 */
	public static void setTimeSimulation( TdiQuickInstant newTime, double timeLapse )
	{
		// Writers take _lock so the start tick, real tick and speed are set together. Calling
		// again restarts the simulation from the current real time.
		synchronized(_lock)
		{
			GregorianCalendar temp = new GregorianCalendar();
			_realTick = temp.getTime().getTime() / 1000; //en segundos
			if( newTime != null )
				_simulatedTick = newTime.getSecondsFrom1970();
			else
				_simulatedTick = _realTick;
			
			// Only the magnitude of the speed is kept: -2 acts as 2 and 0 acts as 1, so simulated
			// time never runs backwards or stops.
			if( timeLapse < 0 )
				timeLapse = -timeLapse;
			
			if(timeLapse == 0) //una velocidad nula se sustituye por el paso normal
				timeLapse = 1;
			
			_timeSpeed = timeLapse;
			
			// Set last, after the other fields. Only this method writes the flag, so simulation
			// stays on once started.
			_isSimulatedTime = true;
		}
	}
	
	public static boolean isSimulatedTime()
	{
		return _isSimulatedTime;
	}

	/**
	 * Builds a new calendar from the fields, with zero milliseconds, so changing it leaves this
	 * instant untouched.
	 */
	GregorianCalendar getCalendarClone() {
		return new GregorianCalendar(getYear(),getMonth()-1,getDay(),getHour(),getMinute(),getSecond() );
	}
	
	public static void main(String[] args) throws Exception {
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        System.out.print("Nueva hora (en formato ISO8601):");
        System.out.flush();
        String iso8601 = in.readLine();
        System.out.print("Velocidad de paso del tiempo:");
        System.out.flush();
        String velocidad = in.readLine();
        
        TdiQuickInstant nuevaHora = new TdiQuickInstant(iso8601);
        TdiQuickInstant.setTimeSimulation( nuevaHora, Double.parseDouble(velocidad) );
        
        while(true)
        {
        	System.out.print("Pulse para ver la hora ('f' para terminar)...");
        	System.out.flush();
        	// Each character read prints the time once, the line end included. 'f' or 'F' stops.
        	int c = in.read();
        	if( c == 'f' || c == 'F' )
        		break;
        	TdiQuickInstant now = new TdiQuickInstant();
        	System.out.println( "-->"+ now.toISO8601() );
        }
        System.out.println("FIN...");
    }

	@Override
	public int hashCode() {
		// Consistent with equals, since both use only _calendar.
		final int PRIME = 31;
		int result = 1;
		result = PRIME * result
				+ ((_calendar == null) ? 0 : _calendar.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		// Equality follows GregorianCalendar.equals, which compares the time in milliseconds and
		// calendar settings such as the time zone. Equal fields with different milliseconds are
		// therefore unequal.
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		final TdiQuickInstant other = (TdiQuickInstant) obj;
		if (_calendar == null) {
			if (other._calendar != null)
				return false;
		} else if (!_calendar.equals(other._calendar))
			return false;
		return true;
	}

}
