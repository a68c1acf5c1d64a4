/*
 * Reads values back from a byte array laid out the way TdiOutputSerializer writes it: big-endian
 * shorts, ints, floats and doubles, and strings as an int count, one byte per character and a
 * closing zero. All extract methods share one cursor, _r_pointer, and each call advances it by the
 * bytes it consumed. Values must therefore be extracted in exactly the order they were appended.
 * The array comes from a constructor or from read, which takes a 4-byte big-endian length followed
 * by that many bytes and resets the cursor.
 */
package tdi.serial;

import java.io.InputStream;
import java.io.PrintWriter;

public class TdiInputSerializer {

    /**
     * The bytes being read. The byte[] constructor keeps the caller's array itself, and read
     * replaces it wholesale.
     */
    byte[] _data;

    /**
     * Index of the next unread byte. It is 0 after construction or read and never goes past
     * _data.length.
     */
    int _r_pointer;

    /**
     * Keeps only the low 8 bits of the second byte of a short after it is sign-extended.
     */
    private static final short SHORT_MASK_0 = 0x000000FF;

    /**
     * Keeps only the high byte of a short after the shifted first byte is sign-extended. Its
     * value, -256, fits in a short.
     */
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

    public TdiInputSerializer()
    {
        _data = new byte[0];
        _r_pointer = 0;
    }

    public TdiInputSerializer(TdiOutputSerializer output)
    {
        this(output.getData());
    }

    public TdiInputSerializer(byte[] data)
    {
        _data = data;
        _r_pointer = 0;
    }
    /**
     * Replaces the contents from a stream framed the way TdiOutputSerializer.write emits it. For
     * example, the prefix 00 00 01 02 gives a length of 258, and exactly 258 bytes must then
     * follow or an exception is thrown.
     */
    public void read(InputStream is)
    throws Exception
    {
       byte[] buffer = new byte[4];
       int len = readFully(is,buffer,4);
       if (len != 4)
       {
         throw new Exception("TdiInputSerializer.read() Bad data");
       }

       int value = 0 ;

       // Each byte is sign-extended when shifted, so the mask keeps only its own 8 bits before
       // adding. Without the mask, a low byte of 0x80 would add -128.
       int temp = buffer[0] << 24 ;
       temp &= 0xFF000000;
       value += temp;

       temp = buffer[1] << 16 ;
       temp &= 0x00FF0000 ;
       value += temp;

       temp = buffer[2] << 8 ;
       temp &= 0x0000FF00 ;
       value += temp;

       temp = buffer[3] ;
       temp &= 0x000000FF ;
       value += temp;

       int current = 0;
       buffer = new byte[value];
       len = readFully(is,buffer,value);
       if (len != value)
       {
         throw new Exception("TdiInputSerializer.read() Bad length");
       }
       _data = buffer;
       _r_pointer = 0;

    }

    // Un socket puede entregar los datos en varias lecturas
    private static int readFully(InputStream is, byte[] buffer, int length)
    throws Exception
    {
        int len = 0;
        int n = 0;
        // Keeps reading until length bytes have arrived or read returns 0 or -1. It returns the
        // count actually read so the caller can detect a short stream.
        while (len < length && (n = is.read(buffer,len,length-len)) > 0)
            len += n;
        return len;
    }

    public byte [] getData()
    {
        return _data;
    }

    public int getSize()
    {
        return _data.length;
    }

    public byte extract_byte()
    throws Exception
    {
        if ( _r_pointer >= _data.length)
            throw new Exception("TdiInputSerializer.extract_byte() EOF");
        byte b = _data[_r_pointer];
        _r_pointer++;
        return b;
    }

    public boolean extract_boolean()
    throws Exception
    {
        // Any non-zero byte reads as true, which matches append(boolean) writing 1 or 0.
        if (extract_byte() != 0)
        return true;
        else return false;
    }



    public short extract_short()
    throws Exception
    {
        // There must be bytes at both _r_pointer and _r_pointer+1. With length 5 and the cursor at
        // 4 only one byte remains, so this throws without moving the cursor.
        if (_r_pointer + 1 >= _data.length)
        {
            throw new Exception("TdiInputSerializer.extract_short() EOF");
        }

        short s = 0;
        // Example: bytes 07 F2 give 0x0700 plus 0xF2 = 2034. Masking 0xF2 with 0xFF stops sign
        // extension from turning it into -14.
        short temp = (short) ((_data[_r_pointer]) << 8);
        temp &= SHORT_MASK_1;
        s += temp;
        _r_pointer++;

        temp = _data[_r_pointer] ;
        temp &=  SHORT_MASK_0;
        s += temp;
        _r_pointer++;
        return s;


    }

    public int extract_int() throws Exception
    {
        // Four bytes from the cursor must exist. When this throws, the cursor has not moved.
        if (_r_pointer + 3 >= _data.length)
            throw new Exception("TdiInputSerializer.extract_int() EOF");
        int i =0;
        int temp = _data[_r_pointer] << 24;
        temp &= 0xFF000000;
        i += temp;
        _r_pointer++;
        temp = _data[_r_pointer] << 16;
        temp &=   0x00FF0000  ;
        i += temp;
        _r_pointer++;

        temp = _data[_r_pointer] << 8;
        temp &= 0x0000FF00;
        i += temp;
        _r_pointer++;

        temp = _data[_r_pointer] ;
        temp &= 0x000000FF;
        i += temp;
        _r_pointer++;

        return i;
    }

    /**
     * A string is an int holding the character count plus one, followed by that many bytes, the
     * last of which is zero. For example, "ab" is stored as 00 00 00 03 61 62 00. Each byte
     * becomes a char in the range 0 to 255.
     */
    public String extract_String() throws Exception
    {   if (_r_pointer + 3 >= _data.length)
            throw new Exception("TdiInputSerializer.extract_String() EOF");
        int l = extract_int();
        if (_r_pointer + l - 1 == _data.length)
            throw new Exception("TdiInputSerializer.extract_String() EOF");
        char [] characters = new char[l-1];
        for (int i = 0; i < l -1 ; i ++)
        {
            short s = extract_byte();
            // Bytes are signed, so adding 256 turns -31 back into 225 before the char cast, giving
            // U+00E1.
            if (s < 0) s += 256;
            characters[i] = (char) s;
        }
        // Se extrae el cero
        extract_byte();
        return new String(characters,0, characters.length);

    }

    /**
     * Assembles four bytes big-endian in the same way as extract_int, then reinterprets the bit
     * pattern as a float.
     */
    public float extract_float() throws Exception
    {

        if (_r_pointer + 3 >= _data.length)
            throw new Exception("TdiInputSerializer.extract_float() EOF");

        int i = 0;
        int temp = _data[_r_pointer] << 24;
        temp &= 0xFF000000;
        i += temp;
        _r_pointer++;

        temp = _data[_r_pointer] << 16;
        temp &=   0x00FF0000  ;
        i += temp;
        _r_pointer++;

        temp = _data[_r_pointer] << 8;
        temp &= 0x0000FF00;
        i += temp;
        _r_pointer++;

        temp = _data[_r_pointer] ;
        temp &= 0x000000FF;
        i += temp;
        _r_pointer++;

        return Float.intBitsToFloat(i);

    }

    public double extract_double() throws Exception
    {
        if (_r_pointer + 7 >= _data.length)
            throw new Exception("TdiInputSerializer.extract_double() EOF");

        long l = 0;
        // The cast to long comes before the shift because an int shift by 56 would use only the
        // low 5 bits of the count. The mask then removes the sign-extended bits.
        long temp = ((long)_data[_r_pointer]) << 56;
        temp &= LONG_MASK_7;
        l += temp;
        _r_pointer++;
        temp = ((long)_data[_r_pointer]) << 48;
        temp &= LONG_MASK_6 ;
        l += temp;
        _r_pointer++;

        temp = ((long)_data[_r_pointer]) << 40;
        temp &= LONG_MASK_5 ;
        l += temp;
        _r_pointer++;

        temp = ((long)_data[_r_pointer]) << 32;
        temp &= LONG_MASK_4 ;
        l += temp;
        _r_pointer++;

        temp = ((long)_data[_r_pointer]) << 24;
        temp &= LONG_MASK_3 ;
        l += temp;
        _r_pointer++;

        temp = ((long)_data[_r_pointer]) << 16;
        temp &= LONG_MASK_2 ;
        l += temp;
        _r_pointer++;

        temp = ((long)_data[_r_pointer]) << 8;
        temp &= LONG_MASK_1 ;
        l += temp;
        _r_pointer++;

        temp = _data[_r_pointer] ;
        temp &= LONG_MASK_0;
        l += temp;
        _r_pointer++;


        return Double.longBitsToDouble(l) ;
    }

    /**
     * Only checks that at least one byte remains. The object reads its own fields through this
     * same cursor, in the order its serialize wrote them.
     */
    public void extract_object(TdiSerializable object)
    throws Exception
    {
        if ( _r_pointer >= _data.length)
            throw new Exception("TdiInputSerializer.extract_object() EOF");

        object.deserialize(this);
    }


    /**
     * Prints a header of column numbers, then rows of 16 bytes. Each row shows the offset in four
     * hex digits, the bytes in hex, and letters or digits as themselves with every other byte
     * shown as a dot. The do-while prints one row even for an empty array, and a null writer falls
     * back to standard output.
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
        byte [] data = _data;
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
            // Pads a short last row so the character column still lines up.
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
     * Returns uppercase hex, left-padded with zeros to at least cifras digits; 10 with 4 gives
     * 000A.
     */
    private String toHex(long number, int cifras)
    {
        String str = Long.toHexString(number);
        str = str.toUpperCase();
        while (str.length() < cifras) str = "0" + str;
        return str;
    }


    /**
     * Appends one value of each type, reads them back in the same order, and prints each value
     * along with dumps of both serializers.
     */
    public static void main(String args[])
    throws Exception
    {
        System.out.println("Creando TdiOutputSerializer...");
        TdiOutputSerializer output = new TdiOutputSerializer();
        char c ='a';
        byte b = (byte) c;
        short s = 2034;
        int i= 2305476;
        float f = (float) 34.5645;
        double d = 2394.43929421345;
        String str = "Esto es una prueba";

        output.append(b);
        output.append(s);
        output.append(i);
        output.append(f);
        output.append(d);
        output.append(str);
        output.dump(new PrintWriter(System.out,true));
        TdiInputSerializer input = new TdiInputSerializer(output);
        b = input.extract_byte();
        System.out.println("b = "+(char)b);
        s = input.extract_short();
        System.out.println("s = "+s);
        i = input.extract_int();
        System.out.println("i = "+i);
        f = input.extract_float();
        System.out.println("f = "+f);
        d = input.extract_double();
        System.out.println("d = "+d);
        str = input.extract_String();
        System.out.println("str = "+str);
        input.dump(new PrintWriter(System.out,true));


    }
}
