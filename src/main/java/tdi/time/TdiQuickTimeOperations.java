/*
 * Provides static comparison and arithmetic for instants and durations. Instants are ordered field
 * by field, from year down to second, and Greater, GreaterOrEqual and LessOrEqual are all built
 * from Less and Equal. Durations are compared by their seconds count alone. Subtraction of
 * instants or durations is clamped at zero. Instants whose year is after 1970 are handled with
 * seconds from 1970, while earlier ones go through a year-shifting step or a GregorianCalendar.
 */
package tdi.time;

import java.util.Calendar;
import java.util.GregorianCalendar;


public class TdiQuickTimeOperations
{
    public static boolean Equal(TdiQuickInstant left,TdiQuickInstant right)
    {

	// Only these six fields are compared, so any finer part of an instant does not affect
	// equality.
	if((left.getSecond()==right.getSecond())&&
	   (left.getMinute()==right.getMinute())&&
	   (left.getHour()==right.getHour())&&
	   (left.getDay()==right.getDay())&&
	   (left.getMonth()==right.getMonth())&&
	   (left.getYear()==right.getYear()))
	{
	    return(true);
	}
	return(false);
    }

    public static boolean Greater(TdiQuickInstant left,TdiQuickInstant right)
    {
	// Defined through Less and Equal, so it always agrees with Less's field ordering.
	if(!Less(left,right) && !Equal(left,right))
	    return(true);
	return(false);
    }

    public static boolean GreaterOrEqual(TdiQuickInstant left,TdiQuickInstant right)
    {
	if(!Greater(left,right) && !Equal(left,right))
	    return(false);
	return(true);
    }

    public static boolean Less(TdiQuickInstant left,TdiQuickInstant right)
    {
	// The first field that differs, taken from year downward, decides the result; if all six are
	// equal the result is false, making this a strict comparison.
	if(left.getYear()<right.getYear())
		return(true);
	else if(left.getYear()>right.getYear())
		return(false);

	if(left.getMonth()<right.getMonth())
		return(true);
	else if(left.getMonth()>right.getMonth())
		return(false);

	if(left.getDay()<right.getDay())
		return(true);
	else if(left.getDay()>right.getDay())
		return(false);

	if(left.getHour()<right.getHour())
		return(true);
	else if(left.getHour()>right.getHour())
		return(false);

	if(left.getMinute()<right.getMinute())
		return(true);
	else if(left.getMinute()>right.getMinute())
		return(false);

	if(left.getSecond()<right.getSecond())
		return(true);
	else if(left.getSecond()>right.getSecond())
		return(false);

	return(false);
    }

    public static boolean LessOrEqual(TdiQuickInstant left,TdiQuickInstant right)
    {
	if(!Less(left,right) && !Equal(left,right))
	    return(false);
	return(true);
    }

    public static boolean Equal(TdiQuickDuration left,TdiQuickDuration right)
    {
	// Duration comparisons look only at the total seconds.
	if(left.getSeconds()==right.getSeconds())
	    return(true);
	return(false);
    }

    public static boolean Greater(TdiQuickDuration left,TdiQuickDuration right)
    {
	if(left.getSeconds()>right.getSeconds())
	    return(true);
	return(false);
    }

    public static boolean GreaterOrEqual(TdiQuickDuration left,TdiQuickDuration right)
    {
	if(left.getSeconds()>=right.getSeconds())
	    return(true);
	return(false);
    }

    public static boolean Less(TdiQuickDuration left,TdiQuickDuration right)
    {
	if(left.getSeconds()<right.getSeconds())
	    return(true);
	return(false);
    }

    public static boolean LessOrEqual(TdiQuickDuration left,TdiQuickDuration right)
    {
	if(left.getSeconds()<=right.getSeconds())
	    return(true);
	return(false);
    }


    public static TdiQuickDuration Minus(TdiQuickInstant left,TdiQuickInstant right)
    {
	// Whenever left is not after right, the difference is a zero duration, never a negative one.
	if(LessOrEqual(left,right)) return(new TdiQuickDuration(0L));


	// Both years must be strictly after 1970; a year of exactly 1970 takes the shifting path,
	// where the loop below runs zero times if right is already in 1970.
	if((left.getYear() > 1970)&&(right.getYear() > 1970))
	{
	    return (new TdiQuickDuration((left.getSecondsFrom1970()-right.getSecondsFrom1970())));
	}

	// Shift both instants forward until the earlier one reaches 1970, keeping count of the days skipped
	int totalnumberofdays = 0;
	int itru,itrd,totalnumberofdays2;
	totalnumberofdays = totalnumberofdays2 = 0;
	itru = left.getYear();
	itrd = right.getYear();

	// Both years advance by the same count until the right one reaches 1970. Days are summed
	// separately for each because leap years differ: a step from a date after February spans
	// the next year's February, so that year's length counts.
	int nextu = left.getMonth() > 2 ? 1 : 0;
	int nextd = right.getMonth() > 2 ? 1 : 0;
	while(itrd < 1970)
	{
	    totalnumberofdays += numberOfDays(itru + nextu);
	    totalnumberofdays2 += numberOfDays(itrd + nextd);
	    itru++; itrd++;
	}

	
	// The shifted instants keep every field except the year, so their difference can be measured
	// from 1970.
	TdiQuickInstant newleft = new TdiQuickInstant(itru,left.getMonth(),left.getDay(),left.getHour(),left.getMinute(),left.getSecond());
	TdiQuickInstant newright = new TdiQuickInstant(itrd,right.getMonth(),right.getDay(),right.getHour(),right.getMinute(),right.getSecond());

	TdiQuickDuration def = new TdiQuickDuration(newleft.getSecondsFrom1970()-newright.getSecondsFrom1970());

	// Undoes the shift. For example, with left in March 1969 and right in January 1968, left skips
	// 365+365=730 days and right skips 366+365=731 days. The result is def - 730*86400 + 731*86400.
	TdiQuickDuration min = new TdiQuickDuration(def.getSeconds()-(totalnumberofdays*24*60*60)+(totalnumberofdays2*24*60*60));
	return(min);
    }

    public static TdiQuickDuration Plus(TdiQuickDuration left,TdiQuickDuration right)
    {
	// Sums the seconds without any bound check.
	return(new TdiQuickDuration(left.getSeconds()+right.getSeconds()));
    }

    public static TdiQuickDuration Minus(TdiQuickDuration left,TdiQuickDuration right)
    {
	// Clamps at zero when right is at least as long as left.
	if(! LessOrEqual(left,right))
	    return(new TdiQuickDuration(left.getSeconds() - right.getSeconds()));
	return(new TdiQuickDuration(0L));
    }

    public static TdiQuickInstant Plus(TdiQuickInstant left,TdiQuickDuration right)
    {
	// After 1970 the sum is done in seconds from 1970; earlier instants go through the calendar
	// returned by getCalendarClone.
	if(left.getYear()>1970)
            return(new TdiQuickInstant(left.getSecondsFrom1970()+right.getSeconds()));

        GregorianCalendar leftCalendar = left.getCalendarClone();
	// Calendar.add takes an int, so the seconds are applied to the time in milliseconds instead.
	leftCalendar.setTimeInMillis(leftCalendar.getTimeInMillis() + right.getSeconds()*1000L);
	return(new TdiQuickInstant(leftCalendar));
    }

    public static TdiQuickInstant Minus(TdiQuickInstant left,TdiQuickDuration right)
    {
        // Same split as Plus: seconds from 1970 after 1970, otherwise the calendar's millisecond
        // time.
        if(left.getYear()>1970)
	    return(new TdiQuickInstant(left.getSecondsFrom1970()-right.getSeconds()));


        GregorianCalendar leftCalendar = left.getCalendarClone();
	leftCalendar.setTimeInMillis(leftCalendar.getTimeInMillis() - right.getSeconds()*1000L);
	return(new TdiQuickInstant(leftCalendar));
    }

    private static boolean isLeap(int year)
	{
		// Gregorian rule checked from most to least specific: 2000 is leap, 1900 is not, 1968 is.
		if(year % 400 == 0) return (true);
	    	if(year % 100 == 0) return (false);
		if (year % 4 == 0) return(true);
		return(false);
	}

    private static int numberOfDays(int year)
    {
    	if (isLeap(year)) return(366);
    	return(365);
    }

    /**
     * Exercises the pre-1970 paths: the difference from an instant in 1920, then adding and
     * subtracting 172800 seconds, which is two days.
     */
    public static void main(String[] args)
    {
	TdiQuickInstant t1 = new TdiQuickInstant(1920,2,28,10,0,0);
	TdiQuickInstant t2 = new TdiQuickInstant();
	TdiQuickDuration d = Minus(t2,t1);
	System.out.println(t2+" - "+t1+" = "+d);
	d = new TdiQuickDuration(172800L);
	TdiQuickInstant t3 = Plus(t1,d);
	System.out.println(t1+" + "+d+" = "+t3);
	TdiQuickInstant t4 = Minus(t1,d);
	System.out.println(t1+" - "+d+" = "+t4);
    }
}
