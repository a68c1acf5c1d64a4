package tdi.swing.comp;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JPanel;

/**
 * Reune cualquier panel en un cuadro de dilogo con uno o dos botones
 * de accin, devolviendo cierto o falso en funcin del botn accionado
 */
public class PanelDialog extends JDialog
  implements ActionListener 
{
  /**
   * Constructor con un marco propietario nuevo.
   * @param panel El JPanel que se va a mostrar en el dilogo.
   * @param title Ttulo del dilogo.
   * @param two_buttons Si se pasa cierto, se aaden dos botones
   * (Aceptar y Cancelar), si se pasa falso, slo se aade Aceptar.
   */
  public PanelDialog (JPanel panel, String title, boolean two_buttons)
  {
    // Modal, with a new, never-shown JFrame as owner, so this variant is not centred on anything.
    super(new JFrame(), title, true);
    _init(panel, two_buttons);
  } // Constructor

  /**
   * Constructor (modal) con un marco propietario existente.
   * @param frame El marco propietario.
   * @param panel El JPanel que se va a mostrar en el dilogo.
   * @param title Ttulo del dilogo.
   * @param two_buttons Si se pasa cierto, se aaden dos botones
   * (Aceptar y Cancelar), si se pasa falso, slo se aade Aceptar.
   */
  public PanelDialog (JFrame frame, JPanel panel, String title, boolean two_buttons)
  {
    super(frame, title, true);
    _init(panel, two_buttons);
  } // Constructor

  /**
   * Inicializacin de funcionalidades.
   */
  private void _init (JPanel panel, boolean two_buttons)
  {
    getContentPane().setLayout(new BorderLayout());
    // Starts false, and show sets it false again on every showing, so closing the window by its
    // title-bar control, which reaches neither branch in actionPerformed, reads as not accepted.
    _accepted=false;
    getContentPane().add(panel, BorderLayout.CENTER);
    JPanel pn_botones=new JPanel();
    pn_botones.setLayout(new FlowLayout());
    getContentPane().add(pn_botones, BorderLayout.SOUTH);
    _bt_aceptar=new JButton("Aceptar");
    pn_botones.add(_bt_aceptar);
    _bt_aceptar.addActionListener(this);
    if(two_buttons)
    {
      _bt_cancelar=new JButton("Cancelar");
      pn_botones.add(_bt_cancelar);
      _bt_cancelar.addActionListener(this);
    }
  } // _init

  public void labelAceptar (String l){_bt_aceptar.setLabel(l);}
  /**
   * Valid only when the dialog was built with two buttons; otherwise there is no cancel button.
   */
  public void labelCancelar (String l){_bt_cancelar.setLabel(l);}  

  /**
   * Indica si el usuario ha aceptado los cambios
   */
  public boolean wasAccepted () {return _accepted;}

  /**
   * Each showing starts unanswered; setVisible(true) comes here too.
   */
  public void show ()
  {
    _accepted=false;
    super.show();
  }
  
  /**
   * Both buttons only hide the dialog. Because it is modal, the caller's setVisible(true) returns
   * at that point and the caller then reads wasAccepted. The dialog is not disposed.
   */
  public void actionPerformed (ActionEvent evt)
  {
    if(evt.getSource()==_bt_aceptar)
    {
      _accepted=true;
      setVisible(false);
    }
    else if(evt.getSource()==_bt_cancelar)
    {
      _accepted=false;
      setVisible(false);
    }
  } // actionPerformed

  /**
   * Mtodo de utilizacin ms sencilla.
   */
  public static PanelDialog getDialog (JPanel panel, String title, boolean two_buttons)
  {
    PanelDialog d=new PanelDialog(panel, title, two_buttons);
    // pack sizes the dialog to the panel; the caller still has to make it visible.
    d.pack();
    return d;
  } // getDialog

  /**
   * Mtodo de utilizacin ms sencilla (centrado respecto al marco propietario).
   */
  public static PanelDialog getDialog (JFrame frame, JPanel panel, String title, boolean two_buttons)
  {
    PanelDialog d=new PanelDialog(frame, panel, title, two_buttons);
    d.pack();
    d.setLocationRelativeTo(frame);
    return d;
  } // getDialog

  /**
   * Mtodo de utilizacin ms sencilla (busca el JFrame que contiene al componente).
   */
  public static PanelDialog getDialog (Component top_comp, JPanel panel, String title, boolean two_buttons)
  {
    PanelDialog dialog=null;
    if(top_comp==null)
      dialog=getDialog(panel, title, two_buttons);
    else
    {
      Component contenedor;
      // Walks up the parents until it finds a JFrame or reaches the top. A component with no
      // JFrame ancestor falls back to the ownerless dialog.
      for(contenedor=top_comp; !(contenedor instanceof JFrame) && contenedor!=null; contenedor=contenedor.getParent());
      if(contenedor!=null)
      {
        JFrame frame=(JFrame)contenedor;
        dialog=getDialog(frame, panel, title, two_buttons);
      }
      else
        dialog=getDialog(panel, title, two_buttons);
    }
    return dialog;
  } // getDialog
    
  private JButton _bt_aceptar;
  private JButton _bt_cancelar;
  boolean _accepted;
} // PanelDialog

/* end of file */
