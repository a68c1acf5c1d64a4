/*
 * Builds the folder-tree script for a small self-referencing table with
 * HTMLTree.generateDatabaseTree and compares it with the expected script text. The script is
 * generated once through the database and once inside a transaction. The table is recreated at the
 * start. In the finally block it is dropped again, after any unfinished transaction is rolled
 * back.
 */
package tdi.html.tree;

import static org.junit.Assert.*;

import java.util.Properties;

import org.junit.Test;

import tdi.database.TdiDatabaseTransaction;
import tdi.database.TdiPoolDatabase;
import tdi.database.TdiPoolDatabaseTest;
import tdi.database.TdiQueryResult;

/**
 * B11: the folder tree script generated from a self-referencing table.
 */
public class HTMLTreeTest {

    @Test
    public void treeFromASelfReferencingTable() throws Exception {
        Properties p = TdiPoolDatabaseTest.pg("polling");
        TdiPoolDatabase db = new TdiPoolDatabase(p);
        // Takes each node's label from its nombre column.
        HTMLDatabaseTreeCallback callback = new HTMLDatabaseTreeCallback() {
            public String getNodeText(TdiQueryResult node, int record) {
                return node.getString(record, "nombre");
            }
        };
        TdiDatabaseTransaction t = null;
        try {
            db.update("DROP TABLE IF EXISTS tpht_nodos");
            db.update("CREATE TABLE tpht_nodos (id integer, padre integer, nombre varchar(10))");
            // Ids 1 and 5 are roots with padre -1, 2 and 3 are children of 1, and 4 is a child of
            // 3. 3 is inserted before 2, so ORDER BY, not insertion order, must put dos before
            // tres.
            db.update("INSERT INTO tpht_nodos VALUES (1,-1,'uno'),(3,1,'tres'),(2,1,'dos'),"
                    + "(4,3,'cuatro'),(5,-1,'cinco')");
            // With ids {"1"} only root 1 appears. A node with children becomes a folder variable
            // folder_<id>, and a leaf becomes an insDoc item.
            assertEquals("<script src=\"folders.js\"></script>\n"
                    + "<script language=\"javascript\">\n"
                    + "foldersTree = gFld(\"Raiz\",\"\",null);\n"
                    + "folder_1 = insFld(foldersTree,gFld(\"uno\",\"\",null));\n"
                    + "insDoc(folder_1,new Item(\"dos\",null));\n"
                    + "folder_3 = insFld(folder_1,gFld(\"tres\",\"\",null));\n"
                    + "insDoc(folder_3,new Item(\"cuatro\",null));\n"
                    + "initializeDocument();\n"
                    + "</script>\n",
                    HTMLTree.generateDatabaseTree(db, "tpht_nodos", "id", "padre", callback, "Raiz",
                            "= -1", "ORDER BY nombre", new String[] {"1"}));

            t = db.begin();
            // This overload takes the script path last. With {"5", "1"}, cinco sorts before uno by
            // name and, having no children, is a plain item. The expected calls here have a space
            // after their first argument.
            String tree = HTMLTree.generateDatabaseTree(t, "tpht_nodos", "id", "padre", callback,
                    "Raiz", "= -1", "ORDER BY nombre", new String[] {"5", "1"}, "js/arbol.js");
            assertTrue(tree, tree.startsWith("<script src=\"js/arbol.js\"></script>\n"));
            assertTrue(tree, tree.indexOf("insDoc(foldersTree, new Item(\"cinco\",null));\n"
                    + "folder_1 = insFld(foldersTree, gFld(\"uno\",\"\",null));\n") > 0);
            assertTrue(tree, tree.endsWith("insDoc(folder_3, new Item(\"cuatro\",null));\n"
                    + "initializeDocument();\n</script>\n"));
            t.commit();

            // quotes in the node texts and the root label are escaped for the script's strings
            db.update("UPDATE tpht_nodos SET nombre = 'C \"u\"' WHERE id IN (3, 4)");
            t = db.begin();
            // Two overloads without an ORDER BY argument, one on the database and one on the
            // transaction, must both escape the quotes.
            String[] trees = {HTMLTree.generateDatabaseTree(db, "tpht_nodos", "id", "padre", callback,
                    "\"R\"", "= -1", new String[] {"1"}), HTMLTree.generateDatabaseTree(t, "tpht_nodos",
                    "id", "padre", callback, "\"R\"", "= -1", new String[] {"1"})};
            for (String s : trees)
                assertTrue(s, s.contains("gFld(\"\\\"R\\\"\",") && s.contains("gFld(\"C \\\"u\\\"\",")
                        && s.contains("Item(\"C \\\"u\\\"\",null)"));
            t.commit();
        } finally {
            // Rolls back only a transaction left open when an assertion failed before its commit.
            if (t != null && !t.isFinished())
                t.rollback();
            db.update("DROP TABLE IF EXISTS tpht_nodos");
            db.close();
        }
    }
}
