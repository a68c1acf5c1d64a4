/*
 * Demo window showing one JTdiIncrementableNumber limited to 1 through 31, starting at 20, without
 * focus handling; closing it prints a message, disposes the frame and exits the JVM.
 */
package tdi.swing.comp;

import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JFrame;

class JTdiIncrementableNumberDriverFrame extends JFrame
{
  public JTdiIncrementableNumberDriverFrame ()
  {
    super();
    addWindowListener
    (
      new WindowAdapter()
      {
        public void windowClosing (WindowEvent evt)
        {
          System.out.println ("Exiting application...");
          JTdiIncrementableNumberDriverFrame.this.dispose();
          System.exit(0);
        }
      }
    );
    getContentPane().setLayout(new FlowLayout());
    setSize(100, 40);
    // With bounds 1 and 31 the text field is two columns wide.
    JTdiIncrementableNumber incrementable=new JTdiIncrementableNumber(1, 31,false);
    incrementable.setPreferredSize(new Dimension (100, 24));
    incrementable.setValue(20);
    getContentPane().add(incrementable);
  } // JTdiIncrementableNumberDriverFrame
} // JTdiIncrementableNumberDriverFrame

/* end of file */
