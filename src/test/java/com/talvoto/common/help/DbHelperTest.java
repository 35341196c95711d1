/*
 * Exercises DbHelper's write and read calls on the StoragePo table, keyed by its key field.
 * setConfig and init run first, so every later call uses the common database at version 1.
 */
package com.talvoto.common.help;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.content.Context;

import com.lidroid.xutils.db.annotation.Column;
import com.lidroid.xutils.db.annotation.Id;
import com.lidroid.xutils.db.annotation.Table;
import com.renvitix.ad.base.po.StoragePo;
import com.talvoto.common.manager.model.DbConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DbHelperTest {

	private static StoragePo po(String key, String value) {
		StoragePo po = new StoragePo();
		po.setKey(key);
		po.setValue(value);
		return po;
	}

	/** A newer shape of the same table, with a column the stored table lacks. */
	@Table(name = "StoragePo")
	public static class NewerPo {
		@Id
		@Column(column = "key")
		String key = "k";
		@Column(column = "note")
		String note = "n";
	}

	@Test
	public void storesUpdatesAndDeletesThroughDbManager() {
		Context ctx = RuntimeEnvironment.getApplication();
		DbConfig cfg = new DbConfig();
		cfg.setName("common");
		cfg.setVersion(1);
		DbHelper.setConfig(cfg);
		DbHelper.init();

		DbHelper.save(ctx, po("k", "v1"));
		assertEquals("v1", DbHelper.queryTById(ctx, StoragePo.class, "k").getValue());
		// failed writes are reported: a second row with the same key, a column the table lacks
		assertFalse(DbHelper.save(ctx, po("k", "v0")));
		// NewerPo maps onto the same table name, so the update reaches the stored StoragePo table
		// and fails on the note column it lacks.
		assertFalse(DbHelper.update(ctx, new NewerPo(), "note"));

		// Only the named value column is written.
		DbHelper.update(ctx, po("k", "v2"), "value");
		assertEquals("v2", DbHelper.queryTById(ctx, StoragePo.class, "k").getValue());

		// saveOrUpdate replaces the row that already has key k, where a plain save failed above.
		DbHelper.saveOrUpdate(ctx, po("k", "v3"));
		assertEquals("v3", DbHelper.queryTById(ctx, StoragePo.class, "k").getValue());

		DbHelper.delById(ctx, StoragePo.class, "k");
		assertNull(DbHelper.queryTById(ctx, StoragePo.class, "k"));

		DbHelper.save(ctx, po("k", "v4"));
		// After dropTable the lookup returns null rather than failing on the missing table.
		DbHelper.dropTable(ctx, StoragePo.class);
		assertNull(DbHelper.queryTById(ctx, StoragePo.class, "k"));
	}
}
