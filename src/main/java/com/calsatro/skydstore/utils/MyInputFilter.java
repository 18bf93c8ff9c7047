/*
 * Limits numeric input to at most eight integer digits and to a number of decimal places read from
 * the fourth character of MainActivity.qxpublic, defaulting to 2 when that string is empty. The
 * count is read again on every filter call, so a change applies on the next keystroke.
 */
package com.calsatro.skydstore.utils;

import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;

import com.calsatro.skydstore.activity.MainActivity;

/**
 * 设置editText 整数部分最多8位,小数位数按系统设置
 */
public class MyInputFilter implements InputFilter {
    public int decimal_digits;

    public MyInputFilter() {
        String qxpublic = MainActivity.qxpublic;
        if (TextUtils.isEmpty(qxpublic)) {
            qxpublic = "0002";
        }
        // The fourth character is parsed as one digit, so 0002 gives 2 decimal places.
        decimal_digits = Integer.parseInt(String.valueOf(qxpublic.charAt(3)));
    }

    private static final int MAX_LENGTH = 8;

    @Override
    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
        //动态获取数据库中控制小数点位数,进行相应小数位处理
        String qxpublic = MainActivity.qxpublic;
        if (TextUtils.isEmpty(qxpublic)) {
            qxpublic = "0002";
        }
        decimal_digits = Integer.parseInt(String.valueOf(qxpublic.charAt(3)));
        if (source.toString().equals("")) {
            return null;
        } else if (dest.toString().contains(".")) {
            int dotIndex = dest.toString().indexOf('.');
            // With dest 1234567.5 and an insert at position 3 replacing nothing, room is 8 - 7 =
            // 1, so typing 99 keeps one 9.
            if (dend <= dotIndex) {
                // Editing before the point: only the integer part is limited to MAX_LENGTH.
                int room = MAX_LENGTH - (dotIndex - (dend - dstart));
                if (room <= 0) {
                    return "";
                }
                return room >= end - start ? null : source.subSequence(start, start + room);
            }
            String[] splitArray = dest.toString().split("\\.");
            if (splitArray.length > 1) {
                String dotValue = splitArray[1];
                // With 2 places and dest 1.25, diff is 3 - 2 = 1, so a one-character insert is cut
                // to nothing; dest 12. splits into one part and is accepted.
                int diff = (dotValue.length() + 1) - decimal_digits;
                if (diff > 0) {
                    if (end - diff < 0){
                        return source.subSequence(start, end);
                    }else {
                        return source.subSequence(start, end - diff);
                    }
                }
            }
            return null;
        } else {
            int dot = TextUtils.indexOf(source, '.', start, end);
            if (dot >= 0 && dstart + (dot - start) <= MAX_LENGTH) {
                return null;
            }
            // Without a point, length is capped at eight: dest 1234567 plus typed 89 keeps 8.
            int keep = MAX_LENGTH - (dest.length() - (dend - dstart));
            if (keep <= 0) {
                return "";
            } else if (keep >= end - start) {
                return null;
            } else {
                keep += start;
                if (Character.isHighSurrogate(source.charAt(keep - 1))) {
                    --keep;
                    if (keep == start) {
                        return "";
                    }
                }
                return source.subSequence(start, keep);
            }
        }
    }

}
