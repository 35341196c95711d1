/*
 * Checks ListUtil's converters on the "data" array of a parsed JSON response, and checks that
 * copyTo appends to the target list rather than replacing its contents.
 */
package com.talvoto.common.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import com.alibaba.fastjson.JSON;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class ListUtilTest {

	@Test
	public void convertsResponseDataAndAppendsInPlace() {
		Object data = JSON.parseObject("{\"data\":[{\"leaveName\":\"年假\",\"id\":1},{\"leaveName\":\"病假\",\"id\":2}]}").get("data");
		List<Map<String, Object>> lm = ListUtil.toLm(data);
		// The int 2 is boxed here, so the id must come back as an Integer, not a Long.
		assertEquals(2, lm.get(1).get("id"));
		assertArrayEquals(new String[] { "年假", "病假" }, ListUtil.toStringArray(data, "leaveName"));
		assertEquals(1, ListUtil.toJSONArray(JSON.toJSONString(data)).getJSONObject(0).getIntValue("id"));
		assertEquals("病假", ListUtil.toJSONObject(lm.get(1)).getString("leaveName"));

		List<Map<String, Object>> adapterData = new ArrayList<Map<String, Object>>(lm);
		// adapterData already holds lm's two maps, so appending lm gives 4, while replacing the
		// contents would leave 2.
		ListUtil.copyTo(lm, adapterData);
		assertEquals(4, adapterData.size());
	}
}
