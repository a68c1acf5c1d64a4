/*
 * Represents a span of time between two TdiQuickInstant values, comparing them through the static
 * helpers in TdiQuickTimeOperations. Every constructor that takes arguments ends with check(), so
 * end is never earlier than start; if it would be, end is made to share start's object. Emptiness
 * is judged by object identity rather than by instant values, so only the no-argument constructor
 * and a period collapsed by check() are treated as empty. intersection and intersects both return
 * early for empty periods and then classify how the two spans lie relative to each other.
 */
package tdi.time;

import java.io.Serializable;

public class TdiQuickPeriod implements Serializable
{
    /**
     * After check(), _end is never earlier than _start; the two may be the same object, which is
     * what isEmpty() tests for.
     */
    TdiQuickInstant _start,_end;

    public TdiQuickPeriod()
    {
        // Both fields refer to one instance, so a default period reports isEmpty() as true.
        _start = _end = new TdiQuickInstant();
    }

    public TdiQuickPeriod(TdiQuickInstant start,TdiQuickInstant end)
    {
        _start = start;
        _end = end;
        check();
    }

    public TdiQuickPeriod(TdiQuickInstant start,TdiQuickDuration duration)
    {
        _start = start;
        // The end is computed by adding the duration to start; check() still runs afterwards, so
        // if the sum lands before start, end is set to start.
        _end = TdiQuickTimeOperations.Plus(_start,duration);
        check();
    }

    public String toString()
    {
        StringBuffer buffer = new StringBuffer();
        buffer.append("Desde ");
        buffer.append(_start.toString());
        buffer.append(" , hasta ");
        buffer.append(_end.toString());
        return(new String(buffer));
    }


    protected void check()
    {
        // Assigns the reference rather than a copy, so a reversed period becomes empty by
        // isEmpty()'s identity test.
        if(TdiQuickTimeOperations.Greater(_start,_end))
            _end = _start;
    }

    public boolean isEmpty()
    {
        // Compares references, not field values: two distinct instants with equal fields give a
        // period that is not empty yet has a zero duration.
        if(_start == _end)
            return(true);
        return(false);
    }

    public TdiQuickInstant getStart()
    {
        return(_start);
    }

    public TdiQuickInstant getEnd()
    {
        return(_end);
    }

    public TdiQuickDuration getDuration()
    {
        // Minus returns a zero duration whenever end is not after start, so the result is never
        // negative.
        return(TdiQuickTimeOperations.Minus(_end,_start));
    }

    public TdiQuickPeriod intersection(TdiQuickPeriod p)
    {
        // An empty operand always yields a new empty period.
        if((isEmpty()==true) || (p.isEmpty()==true))
            return(new TdiQuickPeriod());


        TdiQuickInstant first_start,first_end;
        TdiQuickInstant second_start,second_end;

        first_start = _start;
        first_end = _end;
        second_start = p.getStart();
        second_end = p.getEnd();

        // Second period ends at or before the first starts, so they share nothing.
        if(TdiQuickTimeOperations.LessOrEqual(second_end,first_start))
            return(new TdiQuickPeriod());
        else if((TdiQuickTimeOperations.LessOrEqual(second_start,first_start)) &&
                (TdiQuickTimeOperations.GreaterOrEqual(second_end,first_start)) &&
                (TdiQuickTimeOperations.LessOrEqual(second_end,first_end)))
        {
            // Second starts at or before the first and ends inside it, so the overlap runs from
            // first_start to second_end.
            return(new TdiQuickPeriod(first_start,second_end));
        }
        else if((TdiQuickTimeOperations.LessOrEqual(second_start,first_start)) &&
                (TdiQuickTimeOperations.GreaterOrEqual(second_end,first_end)))
        {
            // Second covers the whole of the first, so the overlap is the first period itself.
            return(new TdiQuickPeriod(first_start,first_end));
        }
        else if((TdiQuickTimeOperations.LessOrEqual(first_start,second_start)) &&
                (TdiQuickTimeOperations.LessOrEqual(second_end,first_end)))
        {
            // Second lies inside the first.
            return(new TdiQuickPeriod(second_start,second_end));
        }
        else if((TdiQuickTimeOperations.LessOrEqual(first_start,second_start)) &&
                (TdiQuickTimeOperations.Less(second_start,first_end)) &&
                (TdiQuickTimeOperations.GreaterOrEqual(second_end,first_end)))
        {
            // Second starts inside the first and runs past its end; for example, first 10:00–12:00
            // and second 11:00–13:00 give 11:00–12:00.
            return(new TdiQuickPeriod(second_start,first_end));
        }
        else
        {
            // Only reached when the second starts at or after the first ends; both branches return
            // an empty period.
            if(TdiQuickTimeOperations.GreaterOrEqual(second_start,first_end))
                return(new TdiQuickPeriod());
            else return(new TdiQuickPeriod());
        }
    }

    /**
     * With including_limits true, periods that only touch count as intersecting: for first
     * 10:00–12:00 and second 12:00–14:00, second_start is not greater than first_end, so the
     * result is true; with false, GreaterOrEqual rejects it.
     */
    public boolean intersects(TdiQuickPeriod p,boolean including_limits)
    {

        if((isEmpty()==true) || (p.isEmpty()==true))
            return(false);


        TdiQuickInstant first_start,first_end;
        TdiQuickInstant second_start,second_end;


        first_start = _start;
        first_end = _end;
        second_start = p.getStart();
        second_end = p.getEnd();


        if(including_limits==true)
        {

            if((TdiQuickTimeOperations.Less(second_end,first_start)) ||
               (TdiQuickTimeOperations.Greater(second_start,first_end)))
                return(false);
            return(true);
        }


        if((TdiQuickTimeOperations.LessOrEqual(second_end,first_start)) ||
           (TdiQuickTimeOperations.GreaterOrEqual(second_start,first_end)))
            return(false);
        return(true);
    }


    public boolean contains(TdiQuickInstant i)
    {
        // Both bounds are inclusive, so the start and end instants are themselves contained.
        if((TdiQuickTimeOperations.GreaterOrEqual(i,_start))&&
           (TdiQuickTimeOperations.LessOrEqual(i,_end)))
            return(true);
        return(false);
    }

    public boolean contains(TdiQuickPeriod p)
    {
        // A period is contained when both of its endpoints are, using the inclusive test above.
        if(contains(p.getStart())&&(contains(p.getEnd())))
            return(true);
        return(false);
    }
}
