/*
 * Checks that Item.calculateTotal gives exactly zero for both line totals, with and without VAT,
 * when a quantity of 2 is set but no price.
 */
package ado.com.nax.models;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class ItemTest {

    @Test
    public void lineWithoutAPriceTotalsZero() {
        Item free = new Item();
        free.setQuantity(2.0);
        free.calculateTotal();
        assertEquals(0.0, free.getLineTotalIncludingVat(), 0.0);
        assertEquals(0.0, free.getLineTotalExcludingVat(), 0.0);
    }
}
