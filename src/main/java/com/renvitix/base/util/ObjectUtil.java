/*
 * Checks whether every argument is empty, counting null, "" and whitespace-only strings as empty.
 */
package com.renvitix.base.util;

/**
 * 对object进行处理
 */
public class ObjectUtil {

    /**
     * 判断是否全部为空数据
     *
     * @param objs
     * @return true：全部为空 false：含有非空数据
     */
    public static boolean isEmpty(Object... objs) {
        if (objs != null) {
            boolean flag = true;
            for (Object obj : objs) {
                if (obj == null || "".equals(obj) || (obj instanceof String && "".equals(((String) obj).trim()))) {
                    flag = true;
                } else {
                    flag = false;
                }
                // Stops at the first non-empty value, so ("", "x") gives false; no arguments gives
                // true.
                if (!flag) {
                    break;
                }
            }
            return flag;
        }
        // A null array also counts as empty.
        return true;
    }

}
