/*
 * Turns arbitrary objects into trimmed strings, primitives or epoch milliseconds, and falls back
 * to a fixed default instead of throwing. To_Boolean, To_Float, To_Double, To_Int and To_Long all
 * read the value through To_String. As a result, null and any value whose text is "null" become ""
 * and then the default, and surrounding spaces are trimmed before parsing.
 */
package com.selbelia.iroot.utils;

import java.math.BigDecimal;
import java.text.ParseException;
import java.text.SimpleDateFormat;

/**
 * Bean与String的转换
 */
public class TransfUtils {

    /**
     * 判断对象是否为null如果是则返回"",否则否则返回对象的String类型值.
     */
    public static String To_String(Object o) {
        if (o == null) {
            return "";
        } else {
            try {
                // The "null" test runs on the untrimmed text. The string "null" and any object
                // printing as "null" give "", while " null " is trimmed and returned as "null".
                if ("null".equals(String.valueOf(o))) {
                    return "";
                } else {
                    // 去除两边的空格
                    return o.toString().trim();
                }
            } catch (Exception e) {
                e.printStackTrace();
                return "";
            }
        }
    }


    /**
     * --的转换
     */
    public static String To_String_NULL(Object o) {
        if (o == null) {
            return "--";
        } else {
            try {
                // Same rule as To_String but with "--" as the placeholder, and it also applies to
                // empty text. A value made only of spaces is not caught here and comes back as "".
                if ("null".equals(String.valueOf(o)) || "".equals(String.valueOf(o))) {
                    return "--";
                } else {
                    // 去除两边的空格
                    return o.toString().trim();
                }
            } catch (Exception e) {
                e.printStackTrace();
                return "--";
            }
        }
    }

    /**
     * 判断对象是否为null如果是则返回false,否则否则返回对象的boolean类型值.
     */
    public static boolean To_Boolean(Object o) {

        boolean flag = false;
        try {
            // Boolean.valueOf yields true only for "true" in any letter case, so "yes", "1" or "t"
            // all give false.
            if (o != null && !"".equals(To_String(o))) {
                flag = Boolean.valueOf(To_String(o));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return flag;

    }

    /**
     * 判断对象是否为null如果是则返回0f,否则否则返回对象的float类型值.
     */
    public static float To_Float(Object o) {

        float flag = 0f;
        try {
            if (o != null && !"".equals(To_String(o))) {
                flag = Float.valueOf(To_String(o));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return flag;

    }

    /**
     * 判断对象是否为null如果是则返回0f,否则否则返回对象的float类型值.
     *
     * @param pos 未使用，固定保留一位小数
     */
    public static float To_Float(Object o, int pos) {

        float flag = 0f;
        try {
            if (o != null && !"".equals(To_String(o))) {
                float value = Float.valueOf(To_String(o));
                // new BigDecimal(float) widens to double and keeps the exact binary value, then
                // rounds half up to one decimal: "2.25" gives 2.3 and "1.04" gives 1.0.
                BigDecimal b = new BigDecimal(value);
                flag = b.setScale(1, BigDecimal.ROUND_HALF_UP).floatValue();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return flag;

    }

    /**
     * 判断对象是否为null如果是则返回0.0,否则否则返回对象的double类型值.
     */
    public static double To_Double(Object o) {

        double flag = 0;
        try {
            if (o != null && !"".equals(To_String(o))) {
                flag = Double.valueOf(To_String(o));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return flag;

    }

    /**
     * 判断对象是否为null如果是则返回0,否则否则返回对象的int类型值.
     */
    public static int To_Int(Object o) {

        int flag = 0;
        try {
            if (o == null) {
                return 0;
            } else {
                String str = To_String(o);
                // A decimal point sends the text through Double and a cast that drops the fraction
                // toward zero, so "3.9" gives 3 and "-3.9" gives -3. A value past the int range
                // clamps to Integer.MAX_VALUE or MIN_VALUE.
                if (str.contains(".")) {
                    // 把str强转为int
                    flag = (int) Double.valueOf(To_String(o)).doubleValue();
                } else {
                    // Without a point, text that is not a plain int, such as "", "1e3" or a number
                    // above 2147483647, throws and the catch leaves 0.
                    flag = Integer.valueOf(str);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return flag;

    }


    /**
     * 判断对象是否为null如果是则返回0,否则否则返回对象的long类型值.
     */
    public static long To_Long(Object o) {
        if (o == null) {
            return 0L;
        } else {
            try {
                // There is no decimal handling here, so "1.5" throws and ends at the 0L return
                // below.
                return Long.valueOf(To_String(o));
            } catch (Exception e) {
                e.printStackTrace();
            }
            return 0L;
        }
    }

    /**
     * 实现文本类型的时间转换成时间戳
     */
    public static Long convertTimeToLong(String time) {
        Long longTime = 0L;
        // A new formatter per call shares nothing between threads. It reads the text in the
        // default time zone and returns epoch milliseconds; text that does not fit the pattern
        // leaves the result at 0.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        try {
            longTime = sdf.parse(time).getTime();
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return longTime;
    }

}
