/*
 * Find-text panel that also reports whether "Match case" is ticked.
 */
package tdi.xml.comp;

public class FindText extends GFindText
{
	public boolean seekSensitive() {return _sensitive.isSelected();}
}
