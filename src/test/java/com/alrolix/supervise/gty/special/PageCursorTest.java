/*
 * One plain JUnit test of PageCursor. It starts at page 1 with more to load, reaches page 2 after
 * a first load of 10 out of 12, reports nothing more once 10 + 2 = 12 rows are loaded even though
 * a second init passed 99, and returns to page 1 on reset.
 */
package com.alrolix.supervise.gty.special;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.alrolix.supervise.gty.special.utils.PageCursor;

import org.junit.Test;

public class PageCursorTest {
    @Test
    public void pageNumberFollowsTheFirstPageLengthUntilTheTotalIsLoaded() {
        PageCursor cursor = new PageCursor();
        assertEquals(1, cursor.caculateCurPageIndex());
        assertTrue(cursor.hasMore());
        cursor.init(12, 10);
        cursor.addLoadedCount(10);
        assertEquals(2, cursor.caculateCurPageIndex());
        assertTrue(cursor.hasMore());
        cursor.init(99, 2);
        cursor.addLoadedCount(2);
        assertFalse(cursor.hasMore());
        cursor.reset();
        assertEquals(1, cursor.caculateCurPageIndex());
    }
}
