/*
 * Turns rows of string pairs into a HashMap, element 0 as key and 1 as value.
 */
package com.talvoto.common.util;

import java.util.HashMap;
import java.util.Map;

public class MapUtil {
	public static Map<String,Object> toMap(String[][] data){
		
		Map<String,Object> map = new HashMap<String, Object>();
		
		for(String[] strs:data){
			String key = strs[0];
			Object value = strs[1];
			
			// Duplicate keys keep the last row's value.
			map.put(key, value);
		}
		
		return map;
	}
}
