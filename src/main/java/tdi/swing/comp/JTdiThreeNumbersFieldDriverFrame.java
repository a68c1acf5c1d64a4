/*
 * Demo window with two JTdiThreeNumbersField panels, one on a JTdiDateModel and one on a
 * JTdiTimeModel, beside a plain text field using a strict LongDocumentModel from 0 to 4000. The
 * button reads each panel's model back as a TdiQuickInstant, formats one as a date and the other
 * as a time, and prints both on one line. Closing the window passes the content pane to
 * Printer.print before disposing the frame and exiting.
 */
package tdi.swing.comp;

import java.awt.Container;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JTextField;

import tdi.print.Printer;
import tdi.swing.model.JTdiDateModel;
import tdi.swing.model.JTdiTimeModel;
import tdi.swing.model.LongDocumentModel;
import tdi.time.TdiQuickInstant;

class JTdiThreeNumbersFieldDriverFrame extends JFrame
{ 
  public JTdiThreeNumbersFieldDriverFrame ()
  {
    super();
    // Final so the window listener below can reach the content pane.
    final Container p=this.getContentPane(); 
    addWindowListener
    (
      new WindowAdapter()
      {
        public void windowClosing (WindowEvent evt)
        {
          System.out.println("Exiting application...");
          Printer.print(p);
          JTdiThreeNumbersFieldDriverFrame.this.dispose();
          System.exit(0);
        }
      }
    );
    getContentPane().setLayout(new FlowLayout());
    setSize(400, 200);
    JTdiDateModel model1 = new JTdiDateModel();
    final JTdiThreeNumbersField three1 = new JTdiThreeNumbersField(model1,false);
    three1.setPreferredSize(new Dimension (120, 24));
    getContentPane().add(three1);
    
    JTdiTimeModel model2 = new JTdiTimeModel();
    final JTdiThreeNumbersField three2 = new JTdiThreeNumbersField(model2,false);
    three2.setPreferredSize(new Dimension (120, 24));
    getContentPane().add(three2);
    JTextField tf=new JTextField(4);
    LongDocumentModel ldm=new LongDocumentModel(0, 4000);
    ldm.setStrict(true);
    tf.setDocument (ldm);
    getContentPane().add(tf);
    JButton read=new JButton("Leer datos");
    getContentPane().add(read);
    read.addActionListener
    (
      new ActionListener()
      {
        public void actionPerformed (ActionEvent evt)
        {
          // The casts hold because setModel is never called on these panels, so each still has the
          // model it was built with.
          JTdiDateModel m1 = (JTdiDateModel)three1.getModel();
          TdiQuickInstant instant=m1.getInstant();
          String d=instant.getFormattedDate(true, true, '/', false, true, false, false, false, 0);
          JTdiTimeModel m2 = (JTdiTimeModel)three2.getModel();
          instant=m2.getInstant();
          String t=instant.getFormattedTime(true, true, ':', true, false, true, false);
          System.out.println(d+"  "+t);
        }
      }
    );
  } // JTdiThreeNumbersFieldDriverFrame
} // JTdiThreeNumbersFieldDriverFrame

/* end of file */
