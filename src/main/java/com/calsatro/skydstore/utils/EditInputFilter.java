package com.calsatro.skydstore.utils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import android.content.Context;
import android.text.InputFilter;
import android.text.Spanned;
import android.widget.Toast;

/**
 * 优惠率输入限制: a number from 0 to 1 with at most two decimals. A leading point becomes "0.",
 * and a key that would make the value exceed 1 is refused with a toast.
 */
public class EditInputFilter implements InputFilter {
	public static final int PONTINT_LENGTH = 2; // 输入小数的位数
	public static final int MAX_VALUE = 1; // 输入最大值

	private Context context;
	private Pattern p = Pattern.compile("[0-9]*");

	public EditInputFilter(Context context) {
		this.context = context;
	}

	@Override
	public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart,
			int dend) {
		String oldtext = dest.toString();
		if ("".equals(source.toString())) {
			return null; // 删除时,返回全部
		}
		Matcher m = p.matcher(source);
		if (oldtext.contains(".")) {
			if (!m.matches()) {
				return "";
			}
		} else if (!m.matches() && !source.toString().equals(".")) {
			return "";
		}
		if (oldtext.length() == 0 && source.toString().startsWith(".")) {
			return "0.";
		}
		String newtext = oldtext.substring(0, dstart) + source.toString() + oldtext.substring(dend);
		double value = Double.parseDouble(newtext.endsWith(".") ? newtext + "0" : newtext);
		if (value > MAX_VALUE || (value == MAX_VALUE && source.toString().equals("."))) {
			Toast.makeText(context, "优惠率不能大于1", Toast.LENGTH_SHORT).show();
			return "";
		}
		int index = newtext.indexOf(".");
		if (index >= 0 && newtext.length() - index - 1 > PONTINT_LENGTH) {
			return "";
		}
		return null;
	}
}
