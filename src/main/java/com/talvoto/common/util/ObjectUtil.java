/*
 * Tests whether every argument is null, empty or blank.
 */
package com.talvoto.common.util;

public class ObjectUtil {
	/**
	 * 判断对象是否为空，数组对象，string类型，只有全部对象都为null或空字符串（trim后为空字符）时才返回true
	 * @param objs
	 * @return
	 */
	public static boolean isEmpty(Object... objs){
		
		if(objs!=null ){
			
			// Starts true, so a call with no arguments also returns true.
			boolean isEmpty = true;
			for(Object obj:objs){
				
				// With (null, "  ") the result stays true; with ("", "a") it turns false at "a"
				// and the loop stops. Non-String objects, even empty collections, count as
				// non-empty.
				if(obj==null||"".equals(obj)){
					isEmpty = true;
				}else{
					if(obj instanceof String){
						if("".equals(((String)obj).trim())){
							isEmpty = true;
						}else{
							isEmpty = false;
						}
					}else{
						isEmpty = false;
					}
					
				}
				
				if(!isEmpty){
					break;
				}
				
			}
			
			return isEmpty;
			
		}else{
			return true;
		}
		
		
		
	}
}
