package tdi.serial;

import java.io.Serializable;

/**
 *
 *  Interfaz que deben implementar los objetos que deseen
 *
 *  ser serializados con las clases TdiInputSerializer y
 *
 *  TdiOutputSerializer
 *
 *
 */

public interface TdiSerializable extends Serializable
{

  public void serialize(TdiOutputSerializer output);

  public void deserialize(TdiInputSerializer input)
  throws Exception;

}
