/*
 * Produces the next code in a sequence: the last run of digits in the trimmed input is incremented
 * by one and zero-padded back to its old width, then prefixed with the last run of ASCII letters
 * or CJK ideographs. Empty input, or input made only of ASCII letters, comes back trimmed and
 * otherwise unchanged.
 */
package com.calsatro.skydstore.utils;

import java.math.BigInteger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class NumberUtil {

    /**
     * 根据订单号自动生成下一个订单
     *
     * @param code 订单号
     */
    public static String format(String code) {
        // A null code throws NullPointerException here.
        code = code.trim();

        String number = null;
        String lettersStr = null;
        int codeLength = -1;

        if(code.equals("")){
            code = "";
        }else if (!code.matches("^[a-zA-Z]*")) {
            // 获取数字部分，取最后一段数字
            Pattern p = Pattern.compile("\\d*");
            Matcher numberMatcher = p.matcher(code);

            try {
                // "\d*" also matches empty strings between characters, so empty hits are skipped
                // and the last non-empty run wins: "AB12C034" gives "034".
                while (numberMatcher.find()) {
                    if (!"".equals(numberMatcher.group())) {
                        number = numberMatcher.group();
                        System.out.println(number);
                    }
                }

                if (number == null) {
                    // With no digits at all, such as "订单", "01" is used; it becomes "02", giving
                    // "订单02".
                    number = "01";
                }
            } catch (Exception e) {
                return "";
            }

            codeLength = number.length();
            BigInteger integer1 = new BigInteger(number);
            BigInteger integer2 = new BigInteger("1");
            BigInteger mum = integer1.add(integer2);
            number = mum.toString();

            // Pads back to the old width: "034" becomes "35" and then "035". A carry such as "999"
            // to "1000" simply makes the number longer.
            while (number.length() < codeLength) {
                String temp = "0";
                number = temp + number;
            }

            // 获取非数字部分，取最后一段字母或汉字
            Pattern p_str = Pattern.compile("([a-zA-Z]|[\u4E00-\u9FA5])*");
            Matcher m_str = p_str.matcher(code);
            // The same last-run rule applies to letters, so "AB12C034" ends as "C035", and symbols
            // of any other kind are dropped.
            while (m_str.find()) {
                if (!"".equals(m_str.group())) {
                    lettersStr = m_str.group();
                }
            }

            if (null == lettersStr) {
                code = number;
            } else {
                code = lettersStr.concat(number);
            }
        }

        return code;
    }

}
