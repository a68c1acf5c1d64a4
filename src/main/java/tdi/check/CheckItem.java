/*
 * Holds one check message: a type, a subject and a text. The three types are shared INFO, ERROR
 * and WARNING instances with a private constructor, so callers can compare them by reference.
 */
package tdi.check;

public class CheckItem {
  public static CheckItemType INFO= new CheckItemType("INFO");
  public static CheckItemType ERROR= new CheckItemType("ERROR");
  public static CheckItemType WARNING= new CheckItemType("WARNING");

  public static class CheckItemType { 
    private String str=null;
    private CheckItemType(String str){
      this.str=str;
    }
    public String toString(){
      return str;
    }
  }

  private CheckItemType type=null;
  private String subject=null;
  private String text=null;

  public CheckItem(CheckItemType type,String subject,String text){
    this.subject=subject;
    this.text=text;
    this.type=type;
  }

  /**
   * Gives only the subject and the text; the type is left out.
   */
  public String toString(){
    return subject+" "+text;
  }
  
  public String getSubject(){
    return subject;
  }

  public String getText(){
    return text;
  } 

  public CheckItemType getType(){
    return type;
  }


}
