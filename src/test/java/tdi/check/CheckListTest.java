/*
 * Exercises CheckList filtering. A default list keeps every added CheckItem, and a list built with
 * true keeps only ERROR items. The typed getters return the items of one level in the order they
 * were added, and errors() reports whether any ERROR item is present.
 */
package tdi.check;

import static org.junit.Assert.*;

import org.junit.Test;

public class CheckListTest {

    @Test
    public void itemsByType() {
        CheckList all = new CheckList();
        // The true flag drops INFO and WARNING items as they are added, so only the third item
        // reaches this list.
        CheckList errorsOnly = new CheckList(true);
        CheckItem[] items = {
            new CheckItem(CheckItem.INFO, "fichero", "leido"),
            new CheckItem(CheckItem.WARNING, "campo", "vacio"),
            new CheckItem(CheckItem.ERROR, "fecha", "no valida"),
            new CheckItem(CheckItem.INFO, "total", "calculado")};
        for (int i = 0; i < items.length; i++) {
            all.add(items[i]);
            errorsOnly.add(items[i]);
        }
        assertEquals(4, all.getItemsSize());
        assertArrayEquals(new CheckItem[] {items[0], items[3]}, all.getInfoItems());
        assertArrayEquals(new CheckItem[] {items[1]}, all.getWarningItems());
        assertArrayEquals(new CheckItem[] {items[2]}, all.getErrorItems());
        assertTrue(all.errors());
        // toString joins the item's last two constructor strings with a space.
        assertEquals("fecha no valida", all.get(2).toString());

        assertEquals(1, errorsOnly.getItemsSize());
        assertSame(items[2], errorsOnly.get(0));

        CheckList clean = new CheckList();
        clean.add(items[1]);
        assertFalse(clean.errors());
        assertEquals(0, clean.getErrorItems().length);
    }
}
