/*
 * Builds a byte sequence by appending values big-endian to a growing in-memory stream. A byte or
 * boolean takes one byte, a short two, an int or float bit pattern four, and a double bit pattern
 * eight. A string is written as an int of its length plus one, one byte per character and a
 * trailing zero. _buffer is scratch space reused by the numeric appends, and _size counts the
 * bytes appended. getData returns the bytes, and write sends them after the 4-byte length prefix
 * that TdiInputSerializer.read expects.
 */
package tdi.serial;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.io.PrintWriter;

public class TdiOutputSerializer
{
    ByteArrayOutputStream _stream;
    /**
     * Scratch space for one value's bytes, 8 long so a double fits. It is overwritten on each
     * append and carries nothing between calls.
     */
    byte[] _buffer;
    /**
     * Count of bytes appended, kept in step with the stream by every append. dump uses it to bound
     * its loops.
     */
    int _size;

    private static final short SHORT_MASK_0 = 0x000000FF;

    private static final short SHORT_MASK_1 = 0xFFFFFF00;

    private static final int INT_MASK_0 = 0x000000FF;
    private static final int INT_MASK_1 = 0x0000FF00;
    private static final int INT_MASK_2 = 0x00FF0000;
    private static final int INT_MASK_3 = 0xFF000000;

    private static final long LONG_MASK_0 = 0x00000000000000ffL;
    private static final long LONG_MASK_1 = 0x000000000000ff00L;
    private static final long LONG_MASK_2 = 0x0000000000ff0000L;
    private static final long LONG_MASK_3 = 0x00000000ff000000L;
    private static final long LONG_MASK_4 = 0x000000ff00000000L;
    private static final long LONG_MASK_5 = 0x0000ff0000000000L;
    private static final long LONG_MASK_6 = 0x00ff000000000000L;
    private static final long LONG_MASK_7 = 0xff00000000000000L;


    public TdiOutputSerializer()
    {
        init();
    }

    /**
     * Starts with the given bytes already in the stream so more values can follow them.
     */
    public TdiOutputSerializer(byte [] data)
    {
        init();
        _stream.write(data,0,data.length);
        _size += data.length;
    }

    /**
     * Frames the data for a stream. A length of 258 goes out as 00 00 01 02, followed by the 258
     * bytes.
     */
    public void write(OutputStream os)
    throws Exception
    {

       byte [] data = getData();
       int len = data.length;
       _buffer[0]= (byte) ((len & INT_MASK_3) >> 24);
       _buffer[1]= (byte) ((len & INT_MASK_2) >> 16);
       _buffer[2]= (byte) ((len & INT_MASK_1) >> 8);
       _buffer[3]= (byte) (len & INT_MASK_0);

       os.write(_buffer,0, 4);
       os.write(data,0, len );

    }


    public byte [] getData()
    {
        return _stream.toByteArray();
    }

    public int getSize()
    {
        return _size;
    }

    public void append(byte value)
    {
        _buffer[0]= value;
        _stream.write(_buffer,0,1);
        _size++;
    }

    public void append(boolean value)
    {
        byte b=(byte)( value ? 1 : 0);
        append(b);
    }

    public void append(short value)
    {
        // Example: 2034 is 0x07F2, which gives byte 07 followed by F2.
        _buffer[0] = (byte) ((value & SHORT_MASK_1) >> 8);
        _buffer[1] = (byte) (value & SHORT_MASK_0);
        _stream.write(_buffer,0,2);
        _size +=2;
    }

    public void append(int value)
    {
        _buffer[0] = (byte) ((value & INT_MASK_3) >> 24);
        _buffer[1] = (byte) ((value & INT_MASK_2) >> 16);
        _buffer[2] = (byte) ((value & INT_MASK_1) >> 8);
        _buffer[3] = (byte) (value & INT_MASK_0);
        _stream.write(_buffer,0,4);
        _size +=4;
    }

    /**
     * Writes the same layout as append(String), one character at a time, keeping only the low 8
     * bits of each char.
     */
    public void appendAntiguo(String value)
    {
        int l = value.length();
        append(l+1);
        for (int i=0; i < l; i++)
        {
            char c = value.charAt(i);
            byte b = (byte) c;
            append(b);
        }
        append((byte) 0);
    }

    /**
     * Strings shorter than 35 characters are written char by char. Longer ones are converted to
     * ISO-8859-1 bytes and written in one call. In both cases the prefix is len+1 to count the
     * trailing zero, so "ab" becomes 00 00 00 03 61 62 00.
     */
    public void append(String value)
    {
        int len = value.length();
        append(len +1);
        if (len < 35)
        {
            for(int i=0; i< len; i++)
                append((byte)value.charAt(i));

            // This writes straight to the stream, so _size has to be bumped by hand.
            _stream.write((byte)0);
            _size++;
        }
        else
        {
            _stream.write(value.getBytes(java.nio.charset.StandardCharsets.ISO_8859_1),0,len);
            _stream.write((byte)0);
            _size +=len+1;
        }
    }

    public void append(float value)
    {

        // The float's IEEE bit pattern is split into four bytes, most significant first.
        int temp = Float.floatToIntBits(value);
        _buffer[0] = (byte) ((temp & INT_MASK_3) >> 24);
        _buffer[1] = (byte) ((temp & INT_MASK_2) >> 16);
        _buffer[2] = (byte) ((temp & INT_MASK_1) >> 8);
        _buffer[3] = (byte) (temp & INT_MASK_0);
        _stream.write(_buffer,0,4);
        _size +=4;

    }

    public void append(double value)
    {

        long temp = Double.doubleToLongBits(value);
        // Each long mask isolates one byte before the shift, so every slot receives exactly that
        // byte.
        _buffer[0] = (byte)((temp & LONG_MASK_7) >>56);
        _buffer[1] = (byte)((temp & LONG_MASK_6) >>48);
        _buffer[2] = (byte)((temp & LONG_MASK_5) >>40);
        _buffer[3] = (byte)((temp & LONG_MASK_4) >>32);
        _buffer[4] = (byte)((temp & LONG_MASK_3) >>24);
        _buffer[5] = (byte)((temp & LONG_MASK_2) >>16);
        _buffer[6] = (byte)((temp & LONG_MASK_1) >>8);
        _buffer[7] = (byte)(temp & LONG_MASK_0);
         _stream.write(_buffer,0,8);
        _size +=8;

    }

    /**
     * The object appends its own fields and must write them in the order its deserialize reads
     * them.
     */
    public void append(TdiSerializable object)
    {
       object.serialize(this);
    }


    /**
     * Uses the same layout as the input dump. The bytes come from getData, while the loop bounds
     * come from _size.
     */
    public void dump(PrintWriter writer)
    {
        if (writer == null) writer = new PrintWriter(System.out,true );
        writer.print("       ");
        for(int i = 0; i < 16; i++)
        {
            writer.print(toHex(i,2)+" ");
        }
        writer.println();
        writer.println("       ===============================================");
        int bc = 0 ; // byte count
        int lc = 0 ; // line count
        byte [] data = getData();
        do
        {
            writer.print(toHex(bc,4)+" : ");
            int size = getSize();
            int i = 0;
            for (i = 0; i < 16 && lc*16+i < size; i++)
            {
                int d = data[lc*16+i];
                if (d < 0) d += 256;
                writer.print(toHex(d,2)+" ");
            }
            for(int j = i; j < 16; j++)
                writer.print("   ");

            for (i = 0; i < 16 && lc*16+i < getSize(); i++)
            {
                if (Character.isLetterOrDigit((char) (data[lc*16+i] & 0xFF)))
                    writer.print((char) (data[lc*16+i] & 0xFF));
                else
                    writer.print('.');
            }

            writer.println();
            bc = bc + 16;
            lc++;
        } while (bc < getSize());
    }

    /**
     * Returns uppercase hex, left-padded with zeros to at least cifras digits.
     */
    private String toHex(int number, int cifras)
    {
        String str = Integer.toHexString(number);
        str = str.toUpperCase();
        while (str.length() < cifras) str = "0" + str;
        return str;
    }


    private void init()
    {
        _stream =new ByteArrayOutputStream();
        _buffer = new byte[8];
    }


    /**
     * Appends the same long accented string twice with each string method, times both runs with
     * the system clock, and dumps the two results for comparison.
     */
    public static void main( String args[])
    {
        String str = "Esto es una prueba de serializaci\u00f3n con una cadena de tama\u00f1o bastante grande" +
        " y con acentos: \u00e1\u00e9\u00ed\u00f3\u00fa y otros caracteres: \u00f1\u00d1{}''";
        TdiOutputSerializer output = new TdiOutputSerializer();
        long cm1 = System.currentTimeMillis();
        for(int i=0; i < 2; i++)
            output.appendAntiguo(str);
        long cm2 = System.currentTimeMillis();
        System.out.println("Milisegundos:"+(cm2-cm1));
        TdiOutputSerializer output2 = new TdiOutputSerializer();
        cm1 = System.currentTimeMillis();
        for(int i=0; i < 2; i++)
            output2.append(str);
        cm2 = System.currentTimeMillis();
        System.out.println("Milisegundos:"+(cm2-cm1));

        output.dump(new PrintWriter(System.out, true));
        output2.dump(new PrintWriter(System.out, true));


    }
}
