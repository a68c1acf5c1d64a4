/*
 * A test resource with an identifying number and an integer counter; close does nothing, so
 * closing it through the factory has no effect.
 */
package tdi.pool;

class Inconnection
{
  private int _salario = 0;
  private int _numero;

	public Inconnection (int numero)
  {
      _numero = numero;
  }

  public void setSalario (int salario)
  {
    _salario = salario;
  }

  public int getSalario ()
  {
    return _salario;
  }

	public String toString ()
  {
    return "Inconexion " + _numero + " con salario = " + _salario;
  }

	public void close ()
	{
	}
} // class Inconnection
