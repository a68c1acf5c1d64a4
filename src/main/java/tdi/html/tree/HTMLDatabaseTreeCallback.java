/*
 * Supplies the label text for one row of a query result.
 */
package tdi.html.tree;

import tdi.database.TdiQueryResult;

public interface HTMLDatabaseTreeCallback {
	public String getNodeText( TdiQueryResult node, int record );
}
