/*
 * Declares a minimal read-only tree node: child count and indexed child access.
 */
package tdi.gen;

public interface TdiTreeNode
{

int getChildCount();

Object getChild(int childIndex);
}
