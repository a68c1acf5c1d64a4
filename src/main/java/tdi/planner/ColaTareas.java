/*
 * Keeps a priority queue of Tarea objects persisted in a single serialized file,
 * planificador.tareas, under the given directory. Every push and pop reads the whole Hashtable
 * from the file, changes the Vector under the task's priority key, writes the table back and
 * recomputes the cached size. A pop scans priorities 1 to _numPrioridades in order and takes the
 * oldest task of the first non-empty one, so lower numbers come first and each priority is FIFO.
 */
package tdi.planner;

import java.io.ByteArrayOutputStream;
import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.Hashtable;
import java.util.Vector;

import tdi.file.TdiFileUtilities;

/**
 * <p>Title: Planificador de Tareas</p>
 * <p>Description: Conjunto de tareas pendientes de realizar por el
 * planificador. Las tareas se guardan sobre un fichero, por lo que en
 * caso de que el servidor se detenga, al arrancar el servidor de nuevo
 * se podrá continuar con las tareas existentes.
 * </p>
 */
public class ColaTareas
{
  File              fichero                = null;
  int               _numPrioridades        = 0;
  /**
   * Cached count, refreshed after each push or pop; it is 0 after construction even if the file
   * already holds tasks.
   */
  int               _size                  = 0;

  public ColaTareas(String path)
  {
    this(path,1);
  };
  public ColaTareas(String path, int numPrioridades)
  {
    try
    {
      // Failure to create the directory is ignored here; it shows up when escribirFichero creates
      // the file.
      TdiFileUtilities.createDirectory(path);
    } catch (Exception e)
    {
    }
    fichero=new File(path+"/planificador.tareas");
    _numPrioridades=numPrioridades;
  };
  public synchronized void pushTarea(Tarea tarea) throws Exception
  {
    Hashtable ht=null;

    if (!fichero.exists())
      ht=new Hashtable();
    else
      ht=leerFichero();

    // A task whose priority lies outside 1.._numPrioridades is stored but is never popped or
    // counted.
    Integer prioridad=new Integer(tarea.getPrioridad());
    Vector vec=(Vector)ht.get(prioridad);

    if (vec==null)
      vec=new Vector();
    vec.addElement(tarea);
    ht.put(prioridad,vec);
    escribirFichero(ht);
    _size=getSizeFromHt(ht);
  };
  public synchronized Tarea popTarea() throws Exception
  {
    Tarea tarea=null;

    if (!fichero.exists())
      return(null);
    Hashtable ht=leerFichero();

    for (int i=1;i<=_numPrioridades;i++)
    {
      Vector vec=(Vector)ht.get(new Integer(i));
      if (vec!=null)
        if (vec.size()>0)
        {
          tarea=(Tarea)vec.elementAt(0);
          vec.removeElementAt(0);
          ht.put(new Integer(i),vec);
          break;
        }
    }
    escribirFichero(ht);
    _size=getSizeFromHt(ht);
    return(tarea);
  };
  public int getSize(){ return(_size); };
  private int getSizeFromHt(Hashtable ht)
  {
    int size=0;

    for (int i=1;i<=_numPrioridades;i++)
    {
      Vector vec=(Vector)ht.get(new Integer(i));
      if (vec!=null)
        size+=vec.size();
    }
    return(size);
  };
  public synchronized Hashtable leerFichero() throws Exception
  {
    FileInputStream istream = null;
    try 
    {
      istream = new FileInputStream(fichero);
      ObjectInputStream in = new ObjectInputStream(istream);

      Hashtable ht = (Hashtable)in.readObject();
      istream.close();
      return(ht);
    } catch (EOFException e)
    {
      // An empty file reads as an empty queue.
      return(new Hashtable());
    } finally
    {
      if (istream!=null)
        istream.close();
    }
  }
  private synchronized void escribirFichero(Hashtable ht) throws Exception
  {
      fichero.createNewFile();
      // Serializes into memory first, so a serialization error leaves the existing file untouched;
      // the file is truncated only once the bytes are ready.
      ByteArrayOutputStream buffer=new ByteArrayOutputStream();
      ObjectOutputStream out=new ObjectOutputStream(buffer);
      out.writeObject(ht);
      out.flush();
      FileOutputStream ostream=new FileOutputStream(fichero);
      try
      {
        ostream.write(buffer.toByteArray());
      } finally
      {
        ostream.close();
      }
  }
}
