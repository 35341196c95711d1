package com.selsalin.bas.activity;

import android.app.Activity;

import com.selsalin.AppTestSupport;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

public class LoginActivityTest extends AppTestSupport {

	@Test
	public void rightAccountOpensTheMainMenu() throws Exception {
		Activity index = login("zhangsan", "123456");
		assertEquals(IndexActivity.class, index.getClass());
		await(() -> text(index.getWindow().getDecorView(), "系统设置") != null);
		Activity setting = tile(index, "系统设置");
		assertNotNull(setting);
	}
}
