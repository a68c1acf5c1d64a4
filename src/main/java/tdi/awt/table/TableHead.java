package tdi.awt.table;

import java.awt.Cursor;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.event.MouseEvent;

/**
 * Header row of a table: a single row where even indices hold column heads and odd indices hold
 * the separators between them. So n columns take 2n-1 cells, and column k sits at index 2k.
 */
class TableHead extends TableComponent {
 private int onJ=-1,
             _onJ=-1;
 private int dragC=-1; // columna que se arrastra
 private boolean allowDrag=true;
 private int sortOrder;  

 /**
  * Starts with no columns and tObjects null; paint and mouse dispatch do nothing until addColumn
  * is called.
  */
 TableHead(Table tabla,Font f){
  parent=tabla;
  noRows=0;
  noColumns=0;
  setFont(f); 
 }
 
 void addColumn(String column){
  noColumns++;
  noRows=1;
 
  // No hay columnas 
  if(tObjects==null){
   tObjects= new TObject[1][1]; 
   tObjects[0][0] = new THeadObject(column,0,0,colors);
  }
  // hay alguna columna
  else if (tObjects !=null){
   // The row grows by two: a separator goes after the old last head, then the new head follows it.
   // With 2 columns (length 3), the separator lands at 3 and the head at 4.
   TObject [][] new_tObjects = new TObject[1][tObjects[0].length + 2];
   for(int i=0;i<tObjects[0].length;i++)
    new_tObjects[0][i]=tObjects[0][i];
   new_tObjects[0][new_tObjects[0].length-2] = new TSeparatorObject(0,new_tObjects[0].length-2,colors);
   new_tObjects[0][new_tObjects[0].length-1] = new THeadObject(column,0,new_tObjects[0].length-1,colors);
   tObjects=null; 
   tObjects=new_tObjects;
   
  }
  // Cell layout depends on the column count, so both grids are rebuilt at the current width.
  setXGrid(getSize().width);
  setYGrid();
  repaint(); 
 } 

 void addColumn(int position,String column){
  
  if(position>=noColumns){
   addColumn(column);
   return;
  }

  // copiamos todo a la nueva tabla
  TObject [][]new_tObjects=new TObject[1][tObjects[0].length + 2];
  // Keeps every cell before the new column, that is, heads and separators up to index
  // 2*position-1.
  for(int i=0;i<2*position;i++)
   new_tObjects[0][i]=tObjects[0][i];
  
  new_tObjects[0][2*position] = new THeadObject(column,0,2*position,colors);
  new_tObjects[0][2*position+1] = new TSeparatorObject(0,2*position+1,colors);
 
  // Later cells shift right by two and must be given their new index.
  for(int i=2*position+2;i<new_tObjects[0].length;i++){
   new_tObjects[0][i]=tObjects[0][i-2]; 
   new_tObjects[0][i].setIndices(0,i);
  }

  tObjects=null;
  tObjects=new_tObjects;
  noColumns++;
  setXGrid(getSize().width);
  setYGrid();   
  repaint();
 }

 String deleteColumn(int position){
  String s=null;
  if (position>=noColumns) return null;
  else if (noColumns==1){
   // Deleting the last column leaves tObjects null, as at construction.
   s = tObjects[0][0].getName();
   tObjects[0][0]=null;
   tObjects=null;
  }
  else{
   // copiamos todo a la nueva tabla
   TObject [][]new_tObjects=new TObject[1][tObjects[0].length - 2]; 
   // quiere borrar la primera columna
   if (position==0){
    // Removing the first column drops head 0 and the separator after it; any other column drops
    // the separator before its head.
    s= tObjects[0][0].getName();
    for(int i=2;i<tObjects[0].length;i++){
     new_tObjects[0][i-2]=tObjects[0][i]; 
     new_tObjects[0][i-2].setIndices(0,i-2);
    }
   }
   else{
    // For example, deleting column 1 of 3 (length 5) keeps cell 0, skips cells 1 and 2, and moves
    // cells 3 and 4 to 1 and 2.
    for(int i=0;i<2*position-1;i++) new_tObjects[0][i]=tObjects[0][i];
    s= tObjects[0][2*position].getName();
    for(int i=2*position+1;i<tObjects[0].length;i++){
     new_tObjects[0][i-2]=tObjects[0][i]; 
     new_tObjects[0][i-2].setIndices(0,i-2);
    } 
   }
   for(int i=0;i<tObjects[0].length;i++) tObjects[0][i]=null;
   tObjects[0]=null;
   tObjects=null;
   tObjects=new_tObjects;
  }  
  noColumns--;
  setXGrid(getSize().width);
  setYGrid();   
  repaint();
  return s;
 } 
 
 /**
  * Overide de paint
  *
  * @param g El objeto Graphics donde se dibuja
  */

 public void paint(Graphics g){
  if (tObjects != null) { 
   g.setFont(font);
   for (int i=0;i<tObjects.length;i++)
    for (int j=0;j<tObjects[0].length;j++){
     // Drag permission is pushed to each cell on every repaint.
     tObjects[i][j].allowDrag(allowDrag);
     tObjects[i][j].paint(g,grid);
    }
  }
  else return;
 }

 /**
  * Each deleteColumn(0) decrements noColumns, so the loop ends with tObjects null.
  */
 void clear(){
  while ( noColumns >0 )   
   deleteColumn(0);
 }

 void callSync(){
   parent.setSyncXGrid(grid.getXArr());
 }

 /** 
  * Permite/prohibe el arrastrar las cabeceras 
  * @param whether true para permitir el arrastre, false para impedirlo
  */

 void allowDrag(boolean whether){
  allowDrag=whether;
  // With no columns, tObjects is null and the NullPointerException is swallowed; the field still
  // keeps the setting and paint applies it to every cell.
  try{ for(int i=0;i<tObjects[0].length;i++) tObjects[0][i].allowDrag(whether); }
  catch(NullPointerException n){ return; } 
 } 

 void setSortOrder(int numCol,int _sortOrder){
  // Column number to head index: column k is at 2k.
  tObjects[0][numCol*2].setSortOrder(_sortOrder);
 }
 
 int getSortOrder(int numCol){
  return tObjects[0][numCol*2].getSortOrder();
 }

  /** metodos callback gestores de los eventos provocados por 
  * el movimiento het raton
  * @param m objeto de la clase MouseEvent con la informacion del evento
  */
  
 public void mouseEntered(MouseEvent m){
  // findInFocus also records the focused cell that the following getters read.
  if(!grid.findInFocus(m.getX(),m.getY())) return;
  if (!tObjects[grid.getIFocus()][grid.getJFocus()].mouseEnter()) return;
  onJ=grid.getJFocus();
  for(int i=0;i<tObjects[0].length;i++) tObjects[0][i].unhilite();
  tObjects[0][onJ].hilite();
 }

 public void mouseExited(MouseEvent m){ 
  for(int i=0;i<tObjects[0].length;i++) tObjects[0][i].unhilite();
 } 
  
 public void mousePressed(MouseEvent m){
  if(!grid.findInFocus(m.getX(),m.getY())) return;
  tObjects[grid.getIFocus()][grid.getJFocus()].mouseDown();
 }

 /** metodos callback gestores de los eventos provocados por 
  * el movimiento het raton
  * @param m objeto de la clase MouseEvent con la informacion del evento
  */
  
 public void mouseMoved(MouseEvent m){
  // Remembers the previous cell under the pointer before updating it.
  _onJ=onJ;
  if(!grid.findInFocus(m.getX(),m.getY())) return; 
  onJ=grid.getJFocus();
  
  // Shows the resize cursor only over a cell that accepts the move and reports itself draggable.
  if(tObjects[0][onJ].mouseMove()) 
   if(tObjects[0][onJ].isDraggable()) 
    this.setCursor(new Cursor(Cursor.E_RESIZE_CURSOR));
   else{
    this.setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
   }
  else{
   this.setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
  } 
 }

 
  /** metodos callback gestores de los eventos provocados por 
  * el movimiento het raton
  * @param m objeto de la clase MouseEvent con la informacion del evento
  */
  
 public void mouseReleased(MouseEvent m){ // se ha soltado un boton

  // Removes the highlight set while dragging; the body is repainted even when nothing was dragged.
  if(dragC>-1){
   parent.hiliteColumn(dragC,false);
  } 
  parent.repaint();
 } 
  
  /** metodos callback gestores de los eventos provocados por 
  * el movimiento het raton
  * @param m objeto de la clase MouseEvent con la informacion del evento
  */
  
 public void mouseDragged(MouseEvent m){ // se arrastra
  // Uses the focus from the last press or move, not the drag position, so the drag stays on the
  // grabbed cell. When the cell changes the grid, the body takes the new column X positions.
  if (tObjects[grid.getIFocus()][grid.getJFocus()].mouseDrag(m.getX(),m.getY(),grid)){
   parent.hiliteColumn(grid.getJFocus(),true);
   dragC=grid.getJFocus();  
   parent.setSyncXGrid(grid.getXArr());
   parent.repaint();
  }
 }

 /** metodos callback gestores de los eventos provocados por 
  * el movimiento het raton
  * @param m objeto de la clase MouseEvent con la informacion del evento
  */
  
 public void mouseClicked(MouseEvent m){ 
  // Odd indices are separators, so only a click on a head sorts; j/2 is that head's column number.
  if(grid.getJFocus()%2==0)
   parent.sortColumn(grid.getJFocus()/2);
 } 

 /**
  * Events reach the handlers only while columns exist, and super is always called so listeners
  * still get them. Moves and drags arrive through processMouseMotionEvent.
  */
 public void processMouseEvent(MouseEvent m){
  if(tObjects != null){
   switch (m.getID()) {
    case MouseEvent.MOUSE_CLICKED:  mouseClicked(m);break;
    case MouseEvent.MOUSE_PRESSED:  mousePressed(m);break;
    case MouseEvent.MOUSE_RELEASED: mouseReleased(m);break;
    case MouseEvent.MOUSE_ENTERED:  mouseEntered(m);break;
    case MouseEvent.MOUSE_EXITED:   mouseExited(m);break;
    case MouseEvent.MOUSE_MOVED:    break;
    case MouseEvent.MOUSE_DRAGGED:  break;
   }
  }
  super.processMouseEvent(m);
 }

 public void processMouseMotionEvent(MouseEvent m){
  if(tObjects != null){
   switch (m.getID()) {
    case MouseEvent.MOUSE_MOVED:  mouseMoved(m);break;
    case MouseEvent.MOUSE_DRAGGED:mouseDragged(m);break;
   }
  }
  super.processMouseMotionEvent(m);
 } 
}
