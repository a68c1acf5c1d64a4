package tdi.xml.comp;

// class that represent any object and its real class.
class ObjectClass
{
    public Object o;
    /**
     * Set independently of o; nothing here keeps it equal to o.getClass().
     */
    public Class c;
}
