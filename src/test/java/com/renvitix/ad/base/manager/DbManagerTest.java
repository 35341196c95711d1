/*
 * Runs one StoragePo table through DbManager in order: a query before any save, then save, update,
 * saveOrUpdate, selector queries, delete by id and drop, with each step checked by reading the
 * rows back.
 */
package com.renvitix.ad.base.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.lidroid.xutils.db.sqlite.Selector;
import com.renvitix.ad.base.manager.config.DbConfig;
import com.renvitix.ad.base.po.StoragePo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DbManagerTest {

	private static StoragePo po(String key, String value) {
		StoragePo po = new StoragePo();
		po.setKey(key);
		po.setValue(value);
		return po;
	}

	@Test
	public void storesQueriesAndDeletesRows() throws Exception {
		DbConfig cfg = new DbConfig();
		cfg.setName("caodao_bas");
		cfg.setVersion(1);
		// Opens the database named in cfg against the test application context.
		DbManager db = DbManager.getInstance(cfg).getDB(RuntimeEnvironment.getApplication());

		// first start: nothing stored yet, the table does not exist
		assertNull(db.queryTbyId(StoragePo.class, "userinfo"));

		// save returns the manager, so calls chain.
		db.save(po("userinfo", "{\"account\":\"a\"}")).save(po("main_menu", "[]"));
		assertEquals("{\"account\":\"a\"}", db.queryTbyId(StoragePo.class, "userinfo").getValue());

		// Only the value column is updated; the key "userinfo" picks the row.
		db.update(po("userinfo", "u2"), "value");
		assertEquals("u2", db.queryTbyId(StoragePo.class, "userinfo").getValue());

		db.saveOrUpdate(po("userinfo", "u3")).saveOrUpdate(po("other", "o"));
		assertEquals("u3", db.queryTbyId(StoragePo.class, "userinfo").getValue());
		// The rows are userinfo, main_menu and the newly inserted other.
		assertEquals(3, db.queryL(StoragePo.class).size());

		Selector menu = Selector.from(StoragePo.class).where("key", "=", "main_menu");
		assertEquals(1, db.<StoragePo>queryLt(menu).size());
		// queryT is not typed here, so its result is cast.
		assertEquals("[]", ((StoragePo) db.queryT(menu)).getValue());

		db.delById(StoragePo.class, "userinfo");
		assertNull(db.queryTbyId(StoragePo.class, "userinfo"));
		assertEquals(2, db.queryL(StoragePo.class).size());

		db.dropTable(StoragePo.class);
		assertTrue(db.queryL(StoragePo.class).isEmpty());
	}
}
