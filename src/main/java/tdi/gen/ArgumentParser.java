package tdi.gen;

/**
 * Esta clase se encarga de parsear los argumentos dados
 * en la línea de comandos.
 */
public class ArgumentParser {  
  String[] _args;
  
  /** Inicializa el ArgumentParser con los argumentos de entrada.
   * @param  args Parámetros pasados a la JVM al comienzo de la aplicación.
   */
  public ArgumentParser(String[] args){
    _args = args;
  }

  /** Devuelve el número de argumentos especificados.
   * @return número de argumentos especificados.
   */
  public int numberOfArguments(){
    return _args.length;
  }
  
  /** Indica si un argumento determinado existe en la línea de comandos.
   * @param  argument valor del argumento.
   * @return true si existe y false si no existe.
   */
  public boolean exists(String argument){
    // Exact, case-sensitive comparison against each argument.
    for(int i = 0; i < _args.length; ++i)
      if(_args[i].equals(argument))
        return true;
      
    return false;
  }
  
  /** Devuelve el valor correspondiente a una opción.
   * Por ejemplo en -+test value.
   * .  value("-+test") = "value".
   * @param  argument argumento.
   * @return valor correspondiente al argumento.
   */
  public String value(String argument){
    // Returns the argument after the first occurrence of the option, even if that argument is
    // another option. If the option is last or absent, returns "", so the two cases cannot be told
    // apart.
    for(int i = 0; i < _args.length; ++i)
      if(_args[i].equals(argument))
        if(i < _args.length-1)
          return _args[i+1];
        else
          return "";
    
    return "";
  }
}
