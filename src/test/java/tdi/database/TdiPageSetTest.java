/*
 * Checks each page set against one shared fixture. tables() builds the same two tables on the
 * PostgreSQL and Oracle pools once per class, each test keeps its transaction in t, and end()
 * rolls it back when a failed assertion leaves it open. pagesOfFive holds the navigation rules
 * common to every set: record and page counts, a short last page, current-page tracking through
 * previous and next, and refresh returning to page 1. Info fields give the named columns from the
 * first row of each page. The group-by set pages by whole groups instead of rows, and the key sets
 * are tried with OR conditions, null key values, joins and no parameters.
 */
package tdi.database;

import static org.junit.Assert.*;


import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * B3: the five page sets over a table of 23 people in 5 groups, on PostgreSQL and (the
 * double-select sets) on the Oracle stand-in.
 */
public class TdiPageSetTest {

    /**
     * Both pools are opened and filled in tables() and closed in drop(), so every test reads the
     * same 23 rows.
     */
    static TdiPoolDatabase pg, ora;
    /**
     * Loop tests reassign this for each database, so after a failure it holds the transaction that
     * was still open.
     */
    TdiDatabaseTransaction t;

    @After
    public void end() throws Exception {
        // The test may already have ended the transaction with commit or rollback, and then
        // nothing is left to undo.
        if (t != null && !t.isFinished())
            t.rollback();
    }

    @BeforeClass
    public static void tables() throws Exception {
        pg = new TdiPoolDatabase(TdiPoolDatabaseTest.pg("polling"));
        ora = new TdiPoolDatabase(TdiPoolDatabaseTest.oracle("TPST", "tpst"));
        for (TdiPoolDatabase db : new TdiPoolDatabase[] {pg, ora}) {
            // Dropping first lets a run that stopped before drop() still start from empty tables.
            db.update("DROP TABLE IF EXISTS tpst_personas");
            db.update("DROP TABLE IF EXISTS tpst_grupos");
            db.update("CREATE TABLE tpst_personas (id integer, nombre varchar(20), grupo varchar(5))");
            db.update("CREATE TABLE tpst_grupos (grupo varchar(5), descripcion varchar(20))");
            // group sizes: g1 4, g2 3, g3 6, g4 5, g5 5
            int[] sizes = {4, 3, 6, 5, 5};
            int id = 1;
            for (int g = 0; g < sizes.length; g++) {
                db.update("INSERT INTO tpst_grupos VALUES (?,?)", new Object[] {"g" + (g + 1), "Grupo " + (g + 1)});
                // id keeps counting across groups, so ids are unique. Names are zero-padded to two
                // digits (n01 to n23), so they sort in id order.
                for (int i = 0; i < sizes[g]; i++, id++)
                    db.update("INSERT INTO tpst_personas VALUES (?,?,?)",
                            new Object[] {id, "n" + (id < 10 ? "0" : "") + id, "g" + (g + 1)});
            }
        }
    }

    @AfterClass
    public static void drop() throws Exception {
        for (TdiPoolDatabase db : new TdiPoolDatabase[] {pg, ora}) {
            db.update("DROP TABLE tpst_personas");
            db.update("DROP TABLE tpst_grupos");
            db.close();
        }
    }

    /**
     * Joins the id of every record with commas, so a whole page can be compared as one string.
     */
    static String ids(TdiQueryResult r) {
        StringBuffer b = new StringBuffer();
        for (int i = 0; i < r.getNumRecords(); i++)
            b.append(i > 0 ? "," : "").append(r.getString(i, "id"));
        return b.toString();
    }

    /** Pages of 5 over 23 rows: the rules every page set shares. */
    static void pagesOfFive(TdiPageSet ps, TdiDatabaseTransaction t) throws Exception {
        // 23 rows at 5 a page make 5 pages, the last holding only 21-23. Previous from 5 gives
        // page 4, and next after getPage(2) gives page 3, so next and previous move from whichever
        // call last set the current page.
        assertEquals(23, ps.getNumRecords(t));
        assertEquals(5, ps.getNumPages(t));
        assertEquals("21,22,23", ids(ps.getPage(t, 5)));
        assertEquals(5, ps.getCurrentPage());
        assertEquals("16,17,18,19,20", ids(ps.getPreviousPage(t)));
        assertEquals(4, ps.getCurrentPage());
        assertEquals("6,7,8,9,10", ids(ps.getPage(t, 2)));
        assertEquals("11,12,13,14,15", ids(ps.getNextPage(t)));
        ps.refresh(t);
        assertEquals(1, ps.getCurrentPage());
    }

    @Test
    public void cachedPageSet() throws Exception {
        t = pg.begin();
        // No placeholders, so the parameters are null. The last argument names the info column
        // taken from the first row of each page.
        TdiPageSet ps = new TdiCachedPageSet(t, "SELECT id, nombre FROM tpst_personas ORDER BY id",
                null, 5, new String[] {"nombre"});
        pagesOfFive(ps, t);
        TdiQueryResult info = ps.getInfoFieldsForPage(t);
        // One value per page, from its first row: ids 1, 6, 11, 16 and 21.
        assertEquals("n01,n06,n11,n16,n21", join(info, "nombre"));
        assertEquals("n16", ps.getInfoFieldsForPage(t, 4).getString(0, "nombre"));
        // a page past the end is empty
        assertEquals(0, ps.getPage(t, 6).getNumRecords());
        t.commit();
    }

    static String join(TdiQueryResult r, String col) {
        StringBuffer b = new StringBuffer();
        for (int i = 0; i < r.getNumRecords(); i++)
            b.append(i > 0 ? "," : "").append(r.getString(i, col));
        return b.toString();
    }

    @Test
    public void doubleSelectPageSetOnPostgreSQLAndOracle() throws Exception {
        for (TdiPoolDatabase db : new TdiPoolDatabase[] {pg, ora}) {
            t = db.begin();
            // WHERE id > ? with 0 keeps all 23 rows. This checks that the parameter reaches both
            // the count and the page select.
            TdiPageSet ps = new TdiDoubleSelectPageSet(t,
                    "SELECT id, nombre FROM tpst_personas WHERE id > ? ORDER BY id",
                    new Object[] {0}, 5, new String[] {"nombre"});
            pagesOfFive(ps, t);
            assertEquals("n01,n06,n11,n16,n21", join(ps.getInfoFieldsForPage(t), "nombre"));
            // a grouped query counts its groups
            ps = new TdiDoubleSelectPageSet(t, "SELECT grupo, COUNT(*) AS n FROM tpst_personas"
                    + " GROUP BY grupo ORDER BY grupo", null, 2, null);
            assertEquals(5, ps.getNumRecords(t));
            assertEquals("g5", ps.getPage(t, 3).getString(0, "grupo"));
            t.commit();
        }
    }

    @Test
    public void groupByPageSetKeepsGroupsWhole() throws Exception {
        for (TdiPoolDatabase db : new TdiPoolDatabase[] {pg, ora}) {
            t = db.begin();
            // Pages by distinct values of grupo. Two groups a page gives g1+g2 (ids 1-7), g3+g4
            // (8-18) and g5 (19-23), so pages differ in size.
            TdiDoubleSelectGroupByPageSet ps = new TdiDoubleSelectGroupByPageSet(t,
                    "SELECT id, nombre, grupo FROM tpst_personas ORDER BY grupo, id",
                    new String[] {"grupo"}, null, 2, new String[] {"nombre"});
            // 5 groups, 2 groups a page
            assertEquals(5, ps.getNumRecords(t));
            assertEquals(3, ps.getNumPages(t));
            assertEquals("19,20,21,22,23", ids(ps.getPage(t, 3)));
            assertEquals(3, ps.getCurrentPage());
            assertEquals("8,9,10,11,12,13,14,15,16,17,18", ids(ps.getPreviousPage(t)));
            assertEquals("1,2,3,4,5,6,7", ids(ps.getPage(t, 1)));
            // getAllPages returns every row, whatever the grouping.
            assertEquals(23, ps.getAllPages(t).getNumRecords());
            // The info column comes from the first row of each page: n01 opens g1, n08 opens g3
            // and n19 opens g5.
            assertEquals("n01,n08,n19", join(ps.getInfoFieldsForPage(t), "nombre"));
            assertEquals("n08", ps.getInfoFieldsForPage(t, 2).getString(0, "nombre"));
            // no group fields: the whole result is one group
            assertEquals(23, new TdiDoubleSelectGroupByPageSet(t, "SELECT id FROM tpst_personas", null, 2, null)
                    .getAllPages(t).getNumRecords());
            t.commit();
        }
    }

    @Test
    public void keyPageSet() throws Exception {
        t = pg.begin();
        // Pages by the key column id. A page's rows are found through the key rather than by row
        // position.
        TdiKeyPageSet ps = new TdiKeyPageSet(t, "SELECT id, nombre FROM tpst_personas ORDER BY id",
                null, "id", 5, false, new String[] {"nombre"});
        pagesOfFive(ps, t);
        assertEquals("n01,n06,n11,n16,n21", join(ps.getInfoFieldsForPage(t), "nombre"));
        // the condition and its parameter stay on the page query
        ps = new TdiKeyPageSet(t, "SELECT id, nombre FROM tpst_personas WHERE grupo = ? ORDER BY id",
                new Object[] {"g2"}, "id", 2, false, null);
        // g2 holds ids 5, 6 and 7. At 2 a page that makes 2 pages, and the second holds only 7.
        assertEquals(2, ps.getNumPages(t));
        assertEquals("7", ids(ps.getPage(t, 2)));
        t.commit();
    }

    @Test
    public void keyPageSetsKeepAnOrConditionWhole() throws Exception {
        // g1 plus g2 is ids 1-7, so at 4 a page, page 2 must be 5,6,7. That holds only if the OR
        // stays one condition when the set adds its own key restriction; otherwise rows from g1
        // could leak onto page 2.
        String q = "SELECT id, nombre FROM tpst_personas WHERE grupo = 'g1' OR grupo = ? ORDER BY id";
        for (TdiPoolDatabase db : new TdiPoolDatabase[] {pg, ora}) {
            t = db.begin();
            // The single-key and multiple-key sets get the same query and must give the same
            // pages.
            TdiPageSet[] sets = {new TdiKeyPageSet(t, q, new Object[] {"g2"}, "id", 4, false, null),
                    new TdiMultipleKeyPageSet(t, q, new Object[] {"g2"}, new String[] {"id", "nombre"}, 4, false, null)};
            for (TdiPageSet ps : sets) {
                assertEquals("1,2,3,4", ids(ps.getPage(t, 1)));
                assertEquals("5,6,7", ids(ps.getPage(t, 2)));
            }
            t.commit();
        }
    }

    @Test
    public void keyPageSetsFindANullKeyWithAConditionStartingWithWhere() throws Exception {
        for (TdiPoolDatabase db : new TdiPoolDatabase[] {pg, ora}) {
            t = db.begin();
            // Row 24 has a null nombre and exists only in this transaction. The rollback at the
            // end keeps the shared fixture at 23 rows.
            t.update("INSERT INTO tpst_personas VALUES (24, NULL, 'g2')");
            String c = "WHERE grupo = 'g2' ORDER BY id";
            // This form takes the select list, table and condition separately, and here the
            // condition already starts with WHERE. nombre is a key, so the row with a null name
            // must still be found. All of g2 fits on page 1 as 5,6,7,24, and its info id is 5.
            TdiPageSet[] sets = {new TdiKeyPageSet(t, "id, nombre", "tpst_personas", c, null, "nombre", 4, false,
                    new String[] {"id"}), new TdiMultipleKeyPageSet(t, "id, nombre", "tpst_personas", c, null,
                    new String[] {"id", "nombre"}, 4, false, new String[] {"id"})};
            for (TdiPageSet ps : sets) {
                assertEquals("5,6,7,24", ids(ps.getPage(t, 1)));
                assertEquals("5", join(ps.getInfoFieldsForPage(t), "id"));
            }
            t.rollback();
        }
    }

    @Test
    public void multipleKeyPageSetOverAJoin() throws Exception {
        t = pg.begin();
        // A two-table join with an empty parameter array, keyed on id and nombre together.
        TdiPageSet ps = new TdiMultipleKeyPageSet(t, "SELECT id, nombre, descripcion FROM"
                + " tpst_personas p, tpst_grupos g WHERE p.grupo = g.grupo ORDER BY id", new Object[0],
                new String[] {"id", "nombre"}, 5, false, null);
        pagesOfFive(ps, t);
        TdiQueryResult r = ps.getPage(t, 2);
        // The third row of page 2 is id 8, which is in g3, so its description is Grupo 3.
        assertEquals("Grupo 3", r.getString(2, "descripcion"));
        // g4 holds ids 14-18. At 3 a page that is 14,15,16 and then 17,18.
        ps = new TdiMultipleKeyPageSet(t, "SELECT id, nombre, descripcion FROM tpst_personas p,"
                + " tpst_grupos g WHERE p.grupo = g.grupo AND g.grupo = ? ORDER BY id",
                new Object[] {"g4"}, new String[] {"id", "nombre"}, 3, true, null);
        assertEquals("14,15,16", ids(ps.getPage(t, 1)));
        assertEquals("17,18", ids(ps.getPage(t, 2)));
        t.commit();
    }

    @Test
    public void multipleKeyPageSetWithoutParameters() throws Exception {
        t = pg.begin();
        // The same g3 query is given once whole and once split into select list, table and
        // condition, both with null parameters. g3 is ids 8-13, so at 2 a page, page 2 is 10,11
        // and the page firsts are n08, n10 and n12.
        TdiPageSet[] sets = {new TdiMultipleKeyPageSet(t, "SELECT id, nombre, grupo FROM tpst_personas WHERE grupo = 'g3'"
                + " ORDER BY grupo, id", null, new String[] {"grupo", "id"}, 2, false, new String[] {"nombre"}),
                new TdiMultipleKeyPageSet(t, "id, nombre, grupo", "tpst_personas", " WHERE grupo = 'g3' ORDER BY grupo, id",
                        null, new String[] {"grupo", "id"}, 2, false, new String[] {"nombre"})};
        for (TdiPageSet ps : sets) {
            assertEquals("10,11", ids(ps.getPage(t, 2)));
            assertEquals("n08,n10,n12", join(ps.getInfoFieldsForPage(t), "nombre"));
        }
        t.commit();
    }
}
