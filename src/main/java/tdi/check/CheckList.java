/*
 * Collects CheckItems in insertion order and answers queries by type. Each typed query scans the
 * whole list and copies the matches into a new array, so errors() rebuilds the error array on
 * every call.
 */
package tdi.check;

import java.util.ArrayList;

public class CheckList {
  private ArrayList items=null;
  private boolean onlyErrors=false;

  public CheckList(boolean onlyErrors){
    items=new ArrayList();
    this.onlyErrors=onlyErrors;
  }

  public CheckList(){
    items=new ArrayList();
  }
  
  public void add(CheckItem item){
    // In errors-only mode, INFO and WARNING items are dropped without notice. The test uses
    // reference equality, which works because the three types are single shared instances.
    if (onlyErrors && item.getType()!=CheckItem.ERROR) return;
    items.add(item);
  }

  public int getItemsSize(){
    return items.size();
  }

  public CheckItem get(int index){
    return (CheckItem)items.get(index);
  }

  public boolean errors(){
    if (getErrorItems().length>0) return true;
    return false;
  }

  public CheckItem[] getInfoItems(){
    return getItems(CheckItem.INFO);
  }

  public CheckItem[] getWarningItems(){
    return getItems(CheckItem.WARNING);
  }

  public CheckItem[] getErrorItems(){
    return getItems(CheckItem.ERROR);
  }

  private CheckItem[] getItems(CheckItem.CheckItemType type){
    ArrayList list=new ArrayList();
    for(int i=0;i<getItemsSize();i++) if (get(i).getType()==type) list.add(get(i));
    CheckItem[] result=new CheckItem[list.size()];
    for(int i=0;i<result.length;i++) result[i]=(CheckItem)list.get(i);
    return result;
  }
}
