/*
 * Builds an HTML fragment of JavaScript that draws a folder tree from a table whose rows point to
 * their parent row. Each shorter generateDatabaseTree overload fills in defaults and calls a
 * ten-argument version. That version emits the script include and the root folder, runs one query
 * for the top-level rows, then hands each row to processNode. processNode asks the callback for a
 * label, queries the row's children and recurses depth-first, appending every line to one shared
 * StringBuffer. The pool-database and transaction variants run the same algorithm over two
 * database types.
 */
package tdi.html.tree;

import tdi.database.TdiDatabaseTransaction;
import tdi.database.TdiPoolDatabase;
import tdi.database.TdiQueryResult;
import tdi.text.StringUtil;

/**
 * Holds only static methods; all state for one tree lives in the StringBuffer passed down the
 * recursion.
 */
public class HTMLTree {

	// Uses "folders.js" for JavaScript implementation and default options
	public static String generateDatabaseTree( TdiPoolDatabase database, String table, String key, String parent_key, HTMLDatabaseTreeCallback treeCallback, String rootLabel, String whereCondition, String[] rootKeys ) throws Exception {
		// Sets orderCondition to an empty string, so no ordering clause is added, and uses
		// folders.js as the script.
		return generateDatabaseTree( database, table, key, parent_key, treeCallback, rootLabel, whereCondition, "", rootKeys, "folders.js" );
	}
    public static String generateDatabaseTree( TdiPoolDatabase database, String table, String key, String parent_key, HTMLDatabaseTreeCallback treeCallback, String rootLabel, String rootCondition, String orderCondition, String[] rootKeys ) throws Exception {
        return generateDatabaseTree( database, table, key, parent_key, treeCallback, rootLabel, rootCondition, orderCondition, rootKeys, "folders.js" );
    }

    /* Gen: Generate a HTMLTree with specified attributes */
    public static String generateDatabaseTree( TdiPoolDatabase database, String table, String key, String parent_key, 
                                               HTMLDatabaseTreeCallback treeCallback, String rootLabel, 
                                               String rootCondition, String orderCondition, String[] rootKeys, String jsFile ) throws Exception {
        // Shared output buffer; processNode appends node lines in depth-first order, so each
        // folder variable is assigned before any child line names it as parent.
        StringBuffer result = new StringBuffer();
        result.append( new StringBuffer("<script src=\"").append(jsFile).append("\"></script>\n").toString());
        result.append( "<script language=\"javascript\">\n" );
        // The root folder is held in the JavaScript variable foldersTree, which top-level
        // processNode calls receive as JSParent.
        result.append( new StringBuffer("foldersTree = gFld(\"").append(StringUtil.toJavascript(rootLabel)).append("\",\"\",null);\n").toString());
        // rootCondition is raw SQL placed right after the parent column; with parent_key padre and
        // rootCondition "= -1" the query begins SELECT * FROM nodos WHERE padre = -1.
        String sql = new StringBuffer("SELECT * FROM ").append(table).append(" WHERE ").append(parent_key).append(" ").append(rootCondition).toString();
		// With rootKeys {"3","7"} and key id this adds and (id = 3 OR id = 7); each key is
		// appended as-is, so it must already be a valid SQL literal.
		if ( rootKeys != null ) {
			sql = new StringBuffer(sql).append(" and (").toString();
			for ( int i = 0; i < rootKeys.length; i++ ) {
				if ( i != 0 )
					sql = new StringBuffer(sql).append(" OR ").toString();
				sql = new StringBuffer(sql).append(key).append(" = ").append(rootKeys[i]).toString();
			}
			sql = new StringBuffer(sql).append(")").toString();
		}
		// el orden va tras las claves raiz
		sql = new StringBuffer(sql).append(" ").append(orderCondition).toString();
		// One query fetches every top-level row, and the tree then costs one more query per
		// emitted node.
		TdiQueryResult qr = database.query( sql );
		// Each root row becomes a child of foldersTree, in the order the query returned them.
		for ( int i = 0; i < qr.getNumRecords(); i++ )
			processNode( database, table, key, parent_key, treeCallback, qr, i, orderCondition, "foldersTree", result );
        result.append( "initializeDocument();\n" );
        result.append( "</script>\n" );
		return result.toString();		
    }
		
    // Emits the JavaScript for one node and recurses into its children
	protected static void processNode( TdiPoolDatabase database, String table, String key, String parent_key, HTMLDatabaseTreeCallback treeCallback, TdiQueryResult qr, int iRecord, String orderCondition, String JSParent, StringBuffer result ) throws Exception {
		// The key value is used both in the child query and in the JavaScript variable name
		// folder_<key>, so it must be a bare SQL literal and a valid identifier suffix; for
		// example, key 42 gives folder_42.
		String keyValue = qr.getString( iRecord, key );
		// The callback gets the whole result set and the row index, so it can build the label from
		// any columns.
		String treeText = treeCallback.getNodeText( qr, iRecord );
		String JSVariable = new StringBuffer("folder_").append(keyValue).toString();
		// Children are rows whose parent column equals this key, ordered by the same
		// orderCondition as the roots; parent links must form a tree, since a cycle would make
		// this recursion never end.
		String sql = new StringBuffer("SELECT * FROM ").append(table).append(" WHERE ").append(parent_key).append(" = ").append(keyValue).append(" ").append(orderCondition).toString();
		TdiQueryResult childLevel = database.query( sql );
		// A row with no children becomes an insDoc item. Otherwise it becomes a folder stored in
		// folder_<key>, so its children can be inserted under it. For key 5 that gives folder_5 =
		// insFld(parent,gFld(...)); and each child call gets folder_5 as JSParent. Labels pass
		// through StringUtil.toJavascript before going inside the double-quoted JavaScript string.
		if ( childLevel.getNumRecords() == 0 )
			result.append( new StringBuffer("insDoc(").append(JSParent).append(",new Item(\"").append(StringUtil.toJavascript(treeText)).append("\",null));\n").toString());
		else
			result.append( new StringBuffer(JSVariable).append(" = insFld(").append(JSParent).append(",gFld(\"").append(StringUtil.toJavascript(treeText)).append("\",\"\",null));\n").toString());
	
			// Recursive processing for children
		for ( int i = 0; i < childLevel.getNumRecords(); i++ )
			processNode( database, table, key, parent_key, treeCallback, childLevel, i, orderCondition, JSVariable, result );
	}
	
    /////////////////////Using a database transaction//////////////////////
    // Database transaction
	// Uses folders.js for JavaScript implementation
	public static String generateDatabaseTree( TdiDatabaseTransaction database, String table, String key, String parent_key, HTMLDatabaseTreeCallback treeCallback, String rootLabel, String whereCondition, String[] rootKeys ) throws Exception {
		// Transaction form of the defaulting overload: empty orderCondition and folders.js.
		return generateDatabaseTree( database, table, key, parent_key, treeCallback, rootLabel, whereCondition, "", rootKeys, "folders.js" );
	}
    public static String generateDatabaseTree( TdiDatabaseTransaction database, String table, String key, String parent_key, HTMLDatabaseTreeCallback treeCallback, String rootLabel, String rootCondition, String orderCondition, String[] rootKeys ) throws Exception {
        return generateDatabaseTree( database, table, key, parent_key, treeCallback, rootLabel, rootCondition, orderCondition, rootKeys, "folders.js" );
    }

    /* Gen: Generate a HTMLTree with specified attributes */
    /* Database transaction */
    public static String generateDatabaseTree( TdiDatabaseTransaction database, String table, String key, String parent_key, 
                                               HTMLDatabaseTreeCallback treeCallback, String rootLabel, 
                                               String rootCondition, String orderCondition, String[] rootKeys, String jsFile ) throws Exception {
        // Same steps as the pool-database version, but every query runs through the given
        // transaction.
        StringBuffer result = new StringBuffer();
        result.append( new StringBuffer("<script src=\"").append(jsFile).append("\"></script>\n").toString());
        result.append( "<script language=\"javascript\">\n" );
        result.append( new StringBuffer("foldersTree = gFld(\"").append(StringUtil.toJavascript(rootLabel)).append("\",\"\",null);\n").toString());
        String sql = new StringBuffer("SELECT * FROM ").append(table).append(" WHERE ").append(parent_key).append(" ").append(rootCondition).toString();
		if ( rootKeys != null ) {
			sql = new StringBuffer(sql).append(" and (").toString();
			for ( int i = 0; i < rootKeys.length; i++ ) {
				if ( i != 0 )
					sql = new StringBuffer(sql).append(" OR ").toString();
				sql = new StringBuffer(sql).append(key).append(" = ").append(rootKeys[i]).toString();
			}
			sql = new StringBuffer(sql).append(")").toString();
		}
		// el orden va tras las claves raiz
		sql = new StringBuffer(sql).append(" ").append(orderCondition).toString();
		TdiQueryResult qr = database.query( sql );
		for ( int i = 0; i < qr.getNumRecords(); i++ )
			processNode( database, table, key, parent_key, treeCallback, qr, i, orderCondition, "foldersTree", result );
        result.append( "initializeDocument();\n" );
        result.append( "</script>\n" );
		return result.toString();		
    }
		
    // Database transaction. Emits the JavaScript for one node and recurses into its children
	protected static void processNode( TdiDatabaseTransaction database, String table, String key, String parent_key, HTMLDatabaseTreeCallback treeCallback, TdiQueryResult qr, int iRecord, String orderCondition, String JSParent, StringBuffer result ) throws Exception {
		// Mirrors the pool-database processNode; it differs only in the database type and a space
		// after the comma in the emitted insDoc and insFld calls.
		String keyValue = qr.getString( iRecord, key );
		String treeText = treeCallback.getNodeText( qr, iRecord );
		String JSVariable = new StringBuffer("folder_").append(keyValue).toString();
		String sql = new StringBuffer("SELECT * FROM ").append(table).append(" WHERE ").append(parent_key).append(" = ").append(keyValue).append(" ").append(orderCondition).toString();
		TdiQueryResult childLevel = database.query( sql );
		if ( childLevel.getNumRecords() == 0 )
			result.append( new StringBuffer("insDoc(").append(JSParent).append(", new Item(\"").append(StringUtil.toJavascript(treeText)).append("\",null));\n").toString());
		else
			result.append( new StringBuffer(JSVariable).append(" = insFld(").append(JSParent).append(", gFld(\"").append(StringUtil.toJavascript(treeText)).append("\",\"\",null));\n").toString());
	
			// Recursive processing for children
		for ( int i = 0; i < childLevel.getNumRecords(); i++ )
			processNode( database, table, key, parent_key, treeCallback, childLevel, i, orderCondition, JSVariable, result );
	}

	/**
	 * Sample run that prints the tree for table nodos, whose rows link through padre to id, with
	 * roots where padre is -1.
	 */
	public static void main ( String[] args ) {
		try {
			// Labels a node NOMBRE = VALOR when VALOR is not null, not empty and not the text
			// null; otherwise the label is just NOMBRE. For example, NOMBRE color and VALOR red
			// give color = red.
			class Callback implements HTMLDatabaseTreeCallback {
		        public String getNodeText( TdiQueryResult qr, int iRecord ) {
					String text = qr.getString( iRecord, "NOMBRE" );
					String value = qr.getString( iRecord, "VALOR" );
					
					if ( value != null && value.length() != 0 && !value.equals("null") )
						return new StringBuffer(String.valueOf(text)).append(" = ").append(value).toString();
						else
							return text;
					}
			}
			// Uses the eight-argument overload, so the order clause is empty, and the null
			// rootKeys means no key filter.
			String tree = generateDatabaseTree( new TdiPoolDatabase( "c:/web/mypeople/dragon.cfg" ), "nodos", "id", "padre", new Callback(), "<b>Ra\u00edz</b>", "= -1", null );
			System.out.println( tree );
		} 
		catch ( Exception e ) {
			e.printStackTrace();
		}
	}	
}
