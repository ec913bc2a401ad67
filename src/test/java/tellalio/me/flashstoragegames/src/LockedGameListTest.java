/*
 * Checks LockedGameList on its built-in entries plus one added slug. add and remove report whether
 * the list changed, and has matches a whole slug. hasWord finds a slug inside longer text but not
 * a bare fragment, and print writes one slug per line.
 */
package tellalio.me.flashstoragegames.src;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

public class LockedGameListTest {
    @Test
    public void addHasHasWordRemoveAndSize() {
        LockedGameList locked = new LockedGameList();
        // The list starts non-empty, so its size is read first and later counts are checked
        // relative to it.
        int size = locked.size();
        assertTrue(locked.has("happy-wheels"));
        assertFalse(locked.add("happy-wheels"));
        assertTrue(locked.add("new-game"));
        assertEquals(size + 1, locked.size());
        assertTrue(locked.hasWord("play-happy-wheels-online"));
        assertFalse(locked.hasWord("happy"));
        assertTrue(locked.remove("new-game"));
        assertFalse(locked.has("new-game"));
        assertEquals(size, locked.size());
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        PrintStream out = System.out;
        // System.out is swapped so print's output can be captured; the finally block restores it
        // even if print throws.
        System.setOut(new PrintStream(printed));
        try {
            locked.print();
        } finally {
            System.setOut(out);
        }
        // There must be one line per entry, and bleach-vs-naruto must be printed first.
        assertEquals(size, printed.toString().split("\n").length);
        assertTrue(printed.toString().startsWith("bleach-vs-naruto\n"));
    }
}
