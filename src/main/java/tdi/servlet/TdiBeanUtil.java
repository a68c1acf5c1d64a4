package tdi.servlet;

import javax.servlet.GenericServlet;
import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

import tdi.trazas.Trazador;

/**
 * Shared get-or-create logic for beans kept in request, session or application scope. Each lookup,
 * creation and type failure is logged and rethrown as a ServletException.
 */
public class TdiBeanUtil  {

  /**
   * Busca en la petición un bean de la clase y nombre especificados. Si no
   * lo encuentra, crea uno y lo asocia a la request con el nombre pasado
   * @param request la HttpServletRequest actual
   * @param beanName el nombre bajo el que se asociará o será encontrado el bean
   * @param className el nombre de la clase del bean buscado
   * @return el bean encontrado o creado
   */
  public static Object getRequestBean(HttpServletRequest request, String beanName, String className) throws ServletException {
    String method = "TdiServletUtil.getRequestBean()";
    // Inicializar por si acaso
    Object bean = null;
    // Recuperar el objeto si ya existe
    bean = request.getAttribute(beanName);
    // Obtener la clase
    Class cl = null;
    try {
      // The class is resolved even when the bean already exists, so a className that cannot be
      // loaded fails the call either way. Class.forName also initialises the class, which is why
      // initializer errors are caught here.
      cl = Class.forName(className);
    } catch(ClassNotFoundException cnfe) {
      String message= new StringBuffer(method).append(" No se encuentra la clase ").
      append(className).toString();
      Trazador.instancia().log(3, message);
      throw new ServletException(message);
    } catch(ExceptionInInitializerError eiie) {
      String message = new StringBuffer(method).append(" Error en la inicialización de la clase ").
      append(className).toString();
      Trazador.instancia().log(3, message);
      throw new ServletException(message);
    } catch(LinkageError le) {
      String message = new StringBuffer(method).append(" Error de linkado en la clase ").
      append(className).toString();
      Trazador.instancia().log(3, message);
      throw new ServletException(message);
    }

    // Crear la instancia si no existe
    if ( bean == null )
    {
      // Instanciar
      try {
        // Needs an accessible no-argument constructor. Runtime exceptions thrown by the
        // constructor itself end in the Throwable branch, so every failure reaches the caller as a
        // ServletException carrying only a message.
        bean = cl.newInstance();
      } catch(InstantiationException ie) {
        String message=new StringBuffer(method).append(" No se puede instanciar un bean de la clase ").
        append(className).toString();
        Trazador.instancia().log(3, message);
        throw new ServletException(message);
      } catch(IllegalAccessException iae) {
        String message = new StringBuffer(method).append(" No se puede acceder al constructor de la clase ").
        append(className).toString();
        Trazador.instancia().log(3, message);
        throw new ServletException(message);
      } catch(ExceptionInInitializerError eiie) {
        String message = new StringBuffer(method).append(" La inicialización de la clase ").
        append(className).append(" ha fallado").toString();
        Trazador.instancia().log(3, message);
        throw new ServletException(message);
      } catch(SecurityException se) {
        String message = new StringBuffer(method).append(" No hay permiso para instanciar un bean de la clase ").
        append(className).toString();
        Trazador.instancia().log(3, message);
        throw new ServletException(message);
      } catch(Throwable t) {
        String message = new StringBuffer(method).append(" Error desconocido al instanciar un bean de la clase ").
        append(className).toString();
        Trazador.instancia().log(3, message);
        throw new ServletException(message);
      }
      // Establecerlo en la request
      request.setAttribute(beanName, bean);
    }

    // Chequear el tipo
    if(!cl.isInstance(bean)){
      //not instance of this class
      String message = new StringBuffer(method).append(" El bean ").append(beanName)
                                               .append(" no es de la clase ").append(className).toString();
      // A freshly created bean always passes this check. It only rejects an attribute already
      // stored under beanName with an unrelated class, which is reported rather than replaced.
      Trazador.instancia().log(3, message);
      throw new ServletException(message);
    }

    // Devolver el bean
    return (bean);
  }

  /**
   * Busca en la sesión un bean de la clase y nombre especificados. Si no
   * lo encuentra, crea uno y lo asocia a la sesión con el nombre pasado
   * @param request la HttpServletRequest actual
   * @param beanName el nombre bajo el que se asociará o será encontrado el bean
   * @param className el nombre de la clase del bean buscado
   * @return el bean encontrado o creado
   */
  public static Object getSessionBean(HttpServletRequest request, String beanName, String className) throws ServletException
  {
    String method = "TdiServletUtil.getSessionBean()";
    // Recuperar o adquirir una sesión
    HttpSession session = request.getSession (true);
    // Inicializar por si acaso
    Object bean = null;
    // Recuperar el objeto si ya existe
    try {
        // getSession(true) above starts a session when the request has none, so this call can
        // create one. An invalidated session throws IllegalStateException here and on setAttribute
        // below, and both are turned into ServletException.
        bean = session.getAttribute (beanName);
    } catch(IllegalStateException e) {
        String message = new StringBuffer(method).append(" La sesión está invalidada").toString();
        Trazador.instancia().log(3, message);
        throw new ServletException (message);
    }
    // Obtener la clase para comprobar el tipo del bean
    Class cl = null;
    try {
      // Class.forName resolves with the loader that defined TdiBeanUtil, so bean classes must be
      // visible to that loader.
      cl = Class.forName(className);
    } catch(ClassNotFoundException cnfe) {
      String message = new StringBuffer(method).append(" No se encuentra la clase ").
      append(className).toString();
      Trazador.instancia().log(3, message);
      throw new ServletException(message);
    } catch(ExceptionInInitializerError eiie) {
      String message = new StringBuffer(method).append(" Error en la inicialización de la clase ").
      append(className).toString();
      Trazador.instancia().log(3, message);
      throw new ServletException(message);
    } catch(LinkageError le) {
      String message = new StringBuffer(method).append(" Error de linkado en la clase ").
      append(className).toString();
      Trazador.instancia().log(3, message);
      throw new ServletException(message);
    }

    // Crear la instancia si no existe
    if ( bean == null ) {
      // Instanciar
      try {
        bean = cl.newInstance();
      } catch(InstantiationException ie) {
        String message = new StringBuffer(method).append(" No se puede instanciar un bean de la clase ").
        append(className).toString();
        Trazador.instancia().log(3, message);
        throw new ServletException(message);
      } catch(IllegalAccessException iae) {
        String message = new StringBuffer(method).append(" No se puede acceder al constructor de la clase ").
        append(className).toString();
        Trazador.instancia().log(3, message);
        throw new ServletException(message);
      } catch(ExceptionInInitializerError eiie) {
        String message = new StringBuffer(method).append(" La inicialización de la clase ").
        append(className).append(" ha fallado").toString();
        Trazador.instancia().log(3, message);
        throw new ServletException(message);
      } catch(SecurityException se) {
        String message = new StringBuffer(method).append(" No hay permiso para instanciar un bean de la clase ").
        append(className).toString();
        Trazador.instancia().log(3, message);
        throw new ServletException(message);
      } catch(Throwable t) {
        String message = new StringBuffer(method).append(" Error desconocido al instanciar un bean de la clase ").
        append(className).toString();
        Trazador.instancia().log(3, message);
        throw new ServletException(message);
      }
      try {
        // Stored only after construction succeeded, so a failed creation leaves nothing under
        // beanName in the session.
        session.setAttribute (beanName, bean);
      } catch(IllegalStateException e) {
        String message = new StringBuffer(method).append(" La sesión está invalidada").toString();
        Trazador.instancia().log(3, message);
        throw new ServletException (message);
      }
    }

    // Chequear el tipo
    if(!cl.isInstance(bean)){
      //not instance of this class
      String message = new StringBuffer(method).append(" El bean ").append(beanName)
                                               .append(" no es de la clase ").append(className).toString();
      Trazador.instancia().log(3, message);
      throw new ServletException(message);
    }
    // Devolver el bean
    return (bean);
  }

  /**
   * Busca en la application un bean de la clase y nombre especificados. Si no
   * lo encuentra, crea uno y lo asocia a la application con el nombre pasado
   * @param servlet el servlet cuyo contexto de aplicación se utiliza
   * @param beanName el nombre bajo el que se asociará o será encontrado el bean
   * @param className el nombre de la clase del bean buscado
   * @return el bean encontrado o creado
   */
  public static Object getApplicationBean(HttpServlet servlet, String beanName, String className) throws ServletException {
    // Locking on the servlet makes lookup, creation and storage a single step for callers passing
    // the same servlet, so each name gets one bean among them. Other servlets sharing the same
    // context use a different lock and are not excluded.
    synchronized(servlet){
      String method = "TdiServletUtil.getApplicationBean()";
      // Recuperar o adquirir el context de la aplicación
      ServletContext context = servlet.getServletContext();

      //we want to warn the user when context is null, we couldn't create the bean if context is null
      if(context == null){
        // Without a context the bean could be neither found nor stored, so the call fails before
        // the class is even loaded.
        String message = new StringBuffer(method).append(" No se puede acceder al ServletContext. ")
                                                 .append(" Si ha sobrecargado el método init() del servlet,")
                                                 .append(" invoque super(context) en dicho método").toString();
        Trazador.instancia().log(3, message);
        throw new ServletException(message);
      }

      // Inicializar por si acaso
      Object bean = null;
      // Recuperar el objeto si ya existe
      bean = context.getAttribute (beanName);
      // Obtener la clase para comprobar el tipo del bean
      Class cl = null;
      try {
        cl = Class.forName(className);
      } catch(ClassNotFoundException cnfe) {
        String message = new StringBuffer(method).append(" No se encuentra la clase ").
        append(className).toString();
        Trazador.instancia().log(3, message);
        throw new ServletException(message);
      } catch(ExceptionInInitializerError eiie) {
        String message = new StringBuffer(method).append(" Error en la inicialización de la clase ").
        append(className).toString();
        Trazador.instancia().log(3, message);
        throw new ServletException(message);
      } catch(LinkageError le) {
        String message = new StringBuffer(method).append(" Error de linkado en la clase ").
        append(className).toString();
        Trazador.instancia().log(3, message);
        throw new ServletException(message);
      }

      // Crear la instancia si no existe
      if ( bean == null )
      {
        // Instanciar
        try {
          bean = cl.newInstance();
        } catch(InstantiationException ie) {
          String message = new StringBuffer(method).append(" No se puede instanciar un bean de la clase ").
          append(className).toString();
          Trazador.instancia().log(3, message);
          throw new ServletException(message);
        } catch(IllegalAccessException iae) {
          String message = new StringBuffer(method).append(" No se puede acceder al constructor de la clase ").
          append(className).toString();
          Trazador.instancia().log(3, message);
          throw new ServletException(message);
        } catch(ExceptionInInitializerError eiie) {
          String message = new StringBuffer(method).append(" La inicialización de la clase ").
          append(className).append(" ha fallado").toString();
          Trazador.instancia().log(3, message);
          throw new ServletException(message);
        } catch(SecurityException se) {
          String message = new StringBuffer(method).append(" No hay permiso para instanciar un bean de la clase ").
          append(className).toString();
          Trazador.instancia().log(3, message);
          throw new ServletException(message);
        } catch(Throwable t) {
          String message = new StringBuffer(method).append(" Error desconocido al instanciar un bean de la clase ").
          append(className).toString();
          Trazador.instancia().log(3, message);
          throw new ServletException(message);
        }
        // Establecerlo en  el context
        context.setAttribute (beanName, bean);
      }

      // Chequear el tipo
      if(!cl.isInstance(bean)){
        //not instance of this class
        String message = new StringBuffer(method).append(" El bean ").append(beanName)
                                                 .append(" no es de la clase ").append(className).toString();
        Trazador.instancia().log(3, message);
        throw new ServletException(message);
      }

      // Devolver el bean
      return (bean);
    }
  }

}
