/*
 * Checks that CapitalizeFunction lowercases every letter and then uppercases only the first letter
 * of the whole string.
 */
package app.ui.helpers;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class CapitalizeFunctionTest {
    @Test
    public void lowersAllThenCapitalizesTheFirstLetter() {
        assertEquals("Hello world", CapitalizeFunction.INSTANCE.invoke("hELLO wORLD"));
    }
}
