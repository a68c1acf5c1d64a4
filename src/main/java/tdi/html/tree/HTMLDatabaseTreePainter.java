package tdi.html.tree;

/** A visual database tree painter implements HTMLDatabaseTreeCallback to provide the textual labels for each node
    in the tree, and supplies the (virtual or real) path of the webpage used to browse the tree. */
	
public interface HTMLDatabaseTreePainter extends HTMLDatabaseTreeCallback {
	public String getRootNodeText();
	public String getTreePainterPath();
}
