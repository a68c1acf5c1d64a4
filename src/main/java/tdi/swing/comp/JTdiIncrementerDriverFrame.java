/*
 * Demo window holding one bare JTdiIncrementer asked for 100 by 30 pixels; closing it prints a
 * message, disposes the frame and exits the JVM.
 */
package tdi.swing.comp;

import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JFrame;

class JTdiIncrementerDriverFrame extends JFrame
{
  public JTdiIncrementerDriverFrame ()
  {
    super();
    addWindowListener
    (
      new WindowAdapter()
      {
        public void windowClosing (WindowEvent evt)
        {
          System.out.println ("Exiting application...");
          JTdiIncrementerDriverFrame.this.dispose();
          System.exit(0);
        }
      }
    );
    getContentPane().setLayout(new FlowLayout());
    setSize(100, 40);
    JTdiIncrementer incrementer=new JTdiIncrementer();
    // The buttons keep their 12-pixel maximum, so the extra height of the panel goes to the glue
    // between them.
    incrementer.setPreferredSize(new Dimension (100, 30));
    getContentPane().add(incrementer);
  } // JTdiIncrementerDriverFrame
} // JTdiIncrementerDriverFrame

/* end of file */
