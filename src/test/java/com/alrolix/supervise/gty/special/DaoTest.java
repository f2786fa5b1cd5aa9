/*
 * Tests SQLiteDao on a class whose table does not exist yet and on SuperviseRecord rows keyed by
 * XH. The tests cover replacement by id, boolean storage, where operators and deletes.
 */
package com.alrolix.supervise.gty.special;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.alrolix.supervise.gty.special.bean.CommonCode;
import com.alrolix.supervise.gty.special.bean.EnterpriseInfo;
import com.alrolix.supervise.gty.special.bean.SuperviseRecord;
import com.szboanda.android.platform.db.DbHelper;
import com.szboanda.android.platform.db.SQLiteDao;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.xutils.db.sqlite.WhereBuilder;
import org.xutils.ex.DbException;

import java.util.List;

/** The DAO rules the login and sync jobs rest on. */
@RunWith(RobolectricTestRunner.class)
public class DaoTest {
    private final SQLiteDao dao = DbHelper.getDao();

    /**
     * Writes one record, and saveOrUpdate replaces any existing row with the same XH.
     */
    private void save(String xh, String name, boolean submitted) throws DbException {
        SuperviseRecord r = new SuperviseRecord();
        r.setXh(xh);
        r.setWrymc(name);
        r.setSubmitted(submitted);
        dao.saveOrUpdate(r);
    }

    @Test
    public void queriesOnAMissingTableAnswerEmpty() throws Exception {
        // Before CommonCode's table exists, findAll and findFirst give null rather than an empty
        // list. count gives 0, getSingleValue gives null, getListValue gives an empty list, and
        // delete does not throw.
        assertFalse(dao.isTableExist(CommonCode.class));
        assertNull(dao.selector(CommonCode.class).where("FBH", ">", 0).findAll());
        assertNull(dao.selector(CommonCode.class).findFirst());
        assertEquals(0, dao.selector(CommonCode.class).count());
        assertNull(dao.getSingleValue("SELECT MAX(XGSJ) FROM T_ZFPT_GGDMZ"));
        assertEquals(0, dao.getListValue("SELECT * FROM T_ZFPT_GGDMZ").length());
        dao.delete(CommonCode.class);
    }

    @Test(expected = DbException.class)
    public void aClassWithoutTableIsADbException() throws Exception {
        // Asking for EnterpriseInfo's table throws DbException instead of answering empty.
        dao.getTable(EnterpriseInfo.class);
    }

    @Test
    public void saveOrUpdateReplacesByIdAndKeepsBooleansAsNumbers() throws Exception {
        save("A", "甲厂", true);
        save("B", "乙厂", false);
        // Saving A again replaces its row, so two rows remain.
        save("A", "甲厂二期", false);
        assertEquals(2, dao.selector(SuperviseRecord.class).count());
        // The flag is stored as a number, so the string "0" matches unsubmitted rows. orderBy with
        // true sorts XH descending, which puts B first and the renamed A second.
        List<SuperviseRecord> drafts = dao.selector(SuperviseRecord.class).where("IS_SUBMIT", "=", "0")
                .orderBy("XH", true).findAll();
        assertEquals(2, drafts.size());
        assertEquals("甲厂二期", drafts.get(1).getWrymc());
        // A boolean false in a where clause matches as well, and column names match regardless of
        // case.
        assertEquals(1, dao.selector(SuperviseRecord.class).where("IS_SUBMIT", "=", false)
                .and("wrymc", "LIKE", "%乙%").count());
        // getSingleValue returns the row as an object whose columns are read by alias, here N.
        assertEquals("1", dao.getSingleValue("SELECT count(*) N FROM T_ZFPT_XCJC WHERE XH='B'").optString("N"));
    }

    @Test
    public void whereHandlesNullsNotEqualAndQuotes() throws Exception {
        save("A", "O'Brien厂", false);
        save("B", null, false);
        // A value containing an apostrophe still matches its row.
        assertEquals("A", dao.selector(SuperviseRecord.class).where("WRYMC", "=", "O'Brien厂").findFirst().getXh());
        // Comparing with null matches the row whose name is NULL.
        assertEquals("B", dao.selector(SuperviseRecord.class).where("WRYMC", "=", null).findFirst().getXh());
        // The count is 1 because B's NULL name is not counted by != and only A's name is.
        assertEquals(1, dao.selector(SuperviseRecord.class).where("wrymc", "!=", "").count());
        dao.delete(SuperviseRecord.class, WhereBuilder.b("XH", "=", "A"));
        dao.deleteById(SuperviseRecord.class, "B");
        assertEquals(0, dao.selector(SuperviseRecord.class).count());
        // Deleting every row keeps the table itself.
        assertTrue(dao.isTableExist(SuperviseRecord.class));
    }
}
