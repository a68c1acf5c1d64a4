package tdi.awt.comp;

import java.awt.TextField;
import java.util.Calendar;
import java.util.StringTokenizer;

public class DateTextField extends TextField
{
	public DateTextField()
	{
		super();
	}
	
	/** verifies that TextField content is a date in format dd/mm/yyyy or
	 * dd-mm-yyyy. An empty field is accepted */
	public boolean checkIsDate()
	{	
		if ( this.getText().equals(""))
			return true;
			
		try
		{
			getCalendar();
			return true;
		}
		catch (Exception ex)
		{
			return false;
		}
	}
	
	/** returns Calendar object, or null if the field is empty.
	 * Throws an exception if the format of the data is incorrect */
	public Calendar getCalendar() throws Exception
	{
		String strDate = this.getText();
		int dia = -1;
		int mes = -1;
		int anyo = -1;
		String sep;
		
		// Empty text yields null rather than an exception, so callers must check for null.
		if ( strDate.equals("") )
			return null;
		
		//check separator
		sep = (strDate.indexOf("-") != -1) ? "-" : "/";
		//get fields
		StringTokenizer st = new StringTokenizer(strDate, sep);
		// A non-numeric part throws NumberFormatException and a missing part throws
		// NoSuchElementException. Any parts after the third are ignored.
		dia = Integer.parseInt(st.nextToken());
		mes = Integer.parseInt(st.nextToken());
		anyo = Integer.parseInt(st.nextToken());
	
		//build calendar and return
		Calendar cal = Calendar.getInstance();
		cal.setLenient(false);
		
		// The century is taken from the current year, so with a current year of 2024 a typed year
		// of 7 becomes 2007. Any year from 0 to 99 is treated this way.
		int iCurrentYearFirstDigits = Integer.parseInt(
			String.valueOf(cal.get(Calendar.YEAR)).substring(0, 2));
		//handle two-digit years
		if (anyo <100)
			anyo += iCurrentYearFirstDigits * 100;
		// Calendar months are zero-based. The calendar is not lenient, so getTime throws for an
		// out-of-range day or month instead of rolling it over.
		cal.set(anyo, mes-1, dia, 0, 0, 0); 
		cal.getTime();
		
		return cal;
	}	
	
	/** formats the content of the field as document date (dd/mm/yyyy).
	 * If the string does not represent a date, the content of the textfield
	 * is not modified */
	public void formatDate()
	{
		String strReturn="";
		
		//don't format blank strings
		if ( this.getText().equals("") )
			return ;
			
		Calendar cal;
		try
		{
			cal = getCalendar();
		}
		catch (Exception ex)
		{
			return;
		}
		
		// The field is not empty here, so getCalendar returned a non-null value.
		int dia = cal.get(Calendar.DAY_OF_MONTH);
		int mes = cal.get(Calendar.MONTH) +1;
		int anyo = cal.get(Calendar.YEAR);
		
		if ( dia < 10 )
			strReturn += "0";
		strReturn+=dia+"/";
		
		if ( mes < 10 )
			strReturn+="0";
		strReturn+=mes+"/";
		
		strReturn+=anyo;
		this.setText(strReturn);
	}
}
