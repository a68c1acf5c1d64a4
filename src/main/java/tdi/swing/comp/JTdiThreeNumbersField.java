/*
 * Row of three JTdiIncrementableNumber fields kept in step with a ThreeNumbersModel that supplies
 * each field's bounds and value. initialize builds the fields from the model and wires both
 * directions. A change reported by a field is written to the model through setValue1, setValue2 or
 * setValue3, and a ChangeListener on the model pushes all three model values back into the fields.
 * setModel rebuilds everything for a new model, and without a model no fields are made.
 */
package tdi.swing.comp;

import java.util.EventObject;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JPanel;
import javax.swing.event.ChangeEvent;

public class JTdiThreeNumbersField extends JPanel
{	
	public JTdiThreeNumbersField(){
		super();
		initialize(null,false);
	}
  public JTdiThreeNumbersField (ThreeNumbersModel model,boolean handleFocus)
  {
  	super();
  	initialize(model,handleFocus);
  } // JTdiThreeNumbersField
  private void initialize(ThreeNumbersModel model,boolean handleFocus){
	 this._handleFocus=handleFocus;
  	_model=model;
  	if(_model==null) // sin modelo no se crean los campos
      return;
    // The model listener is added on every initialize, so each model passed in gets its own
    // listener.
    _model.addChangeListener
    (
      new ChangeListener()
      {
        public void onChange (ChangeEvent evt)
        {
          _n1.setValue(_model.getValue1());
          _n2.setValue(_model.getValue2());
          _n3.setValue(_model.getValue3());
        }
      }
    );
    // Fields made for an earlier model are taken out before the new ones are added.
    if(_n1!=null)
      remove(_n1);
    if(_n2!=null)
      remove(_n2);
    if(_n3!=null)
      remove(_n3);
    setLayout (new BoxLayout(this, BoxLayout.X_AXIS));
    
    
    // Each field's width and accepted range come from that position's minimum and maximum in the
    // model.
    _n1=new JTdiIncrementableNumber(model.getMin1(), model.getMax1(),_handleFocus);
    _n1.setValue(model.getValue1());
    _n2=new JTdiIncrementableNumber(model.getMin2(), model.getMax2(),_handleFocus);
    _n2.setValue(model.getValue2());
    _n3=new JTdiIncrementableNumber(model.getMin3(), model.getMax3(),_handleFocus);
    _n3.setValue(model.getValue3());
    this.add(_n1);
    this.add(Box.createHorizontalGlue());
    this.add(_n2);
    this.add(Box.createHorizontalGlue());
    this.add(_n3);
    
    _n1.addIncrementableListener
    (
    	new JTdiIncrementableNumber.IncrementableListener()
      {
        public void onChange (JTdiIncrementableNumber.ChangeEvent evt)
        {
          _model.setValue1(evt.getValue());
        }
        // Finishing an edit needs no extra work, since each change already reached the model.
        public void onFinish(EventObject evt)
        {
        }
      }
    );
    
    _n2.addIncrementableListener
    (
    	  new JTdiIncrementableNumber.IncrementableListener()
      {
        public void onChange (JTdiIncrementableNumber.ChangeEvent evt)
        {
          _model.setValue2(evt.getValue());
        }
        public void onFinish(EventObject evt)
        {
        }
      }
    );
  	
    _n3.addIncrementableListener
    (
    	new JTdiIncrementableNumber.IncrementableListener()
      {
        public void onChange (JTdiIncrementableNumber.ChangeEvent evt)
        {
          _model.setValue3(evt.getValue());
        }
        public void onFinish(EventObject evt)
        {
        }
      }
    );
  	this.validate();	  
  }
  public ThreeNumbersModel getModel ()
  {
    return _model;
  } // getModel
  
  public void setModel (ThreeNumbersModel model)
  {
    initialize(model,this._handleFocus);
    // Applies the panel's current enabled state to the freshly built fields, which start enabled.
    this.setEnabled(this.isEnabled());
  } // setModel
    
  public void setEnabled(boolean b){
  	super.setEnabled(b);
  	_n1.setEnabled(b);
  	_n2.setEnabled(b);
  	_n3.setEnabled(b);
  }
  private JTdiIncrementableNumber _n1=null;
  private JTdiIncrementableNumber _n2=null;
  private JTdiIncrementableNumber _n3=null;
  private ThreeNumbersModel _model=null;
  private  boolean _handleFocus; 
  public static void main (String[] arg)
  {
    new JTdiThreeNumbersFieldDriverFrame().show();
  } // main
  
  /**
   * onChange takes Swing's ChangeEvent, as imported, not JTdiIncrementableNumber.ChangeEvent.
   */
  public static interface ChangeListener
  {
  	public void onChange (ChangeEvent e);
  }
  
  /**
   * Values, bounds and listeners for three positions; the panel reads the bounds only when it
   * builds its inputs.
   */
  public static interface ThreeNumbersModel
  {
    public long getValue1 ();
    public long getValue2 ();
    public long getValue3 ();

    public void setValue1 (long value);
    public void setValue2 (long value);
    public void setValue3 (long value);
    public void setValues (long value1, long value2, long value3);

    public long getMin1 ();
    public long getMin2 ();
    public long getMin3 ();

    public long getMax1 ();
    public long getMax2 ();
    public long getMax3 ();
    
    public void addChangeListener (ChangeListener l);
    public void removeChangeListener (ChangeListener l);
  } // ThreeNumbersModel interface  
} // JTdiThreeNumbersField

/* end of file */
