/*
 * An EditText that caps the total text length at mMax and the digits after a dot at mLength. It
 * does this with an InputFilter that is installed again on every text change. The watcher is
 * called once in initView, so the filter is present before the first keystroke.
 */
package com.calsatro.skydstore.view;

import android.content.Context;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.widget.EditText;
import android.widget.Toast;

public class FilterEdit extends EditText {
	
	private final int _DEFAULT_DECIMALS = 2 ;
	private final int _DEFAULT_LENGTH = 20 ;
	/**
	 * mLength is the allowed decimal count, default 2, and mMax is the length cap, default 20.
	 */
	private int mLength = _DEFAULT_DECIMALS ;
	private int mMax = _DEFAULT_LENGTH ;

	public FilterEdit(Context context, AttributeSet attribute, int defStyle) {
		super(context, attribute, defStyle);
		initView();
	}

	private void initView() {
		TextWatcher watcher = new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				InputFilter filter = new InputFilter() {
					@Override
					public CharSequence filter(CharSequence source, int start, int end,
							Spanned dest, int dstart, int dend) {
						
						// Only edits to this view's own text are filtered. Anything else passes
						// unchanged.
						if(dest != getText()){
							return null ;
						}
						String dvalue = dest.toString() ;
						// keep is the room left after the replaced range is removed. For example,
						// with mMax 20, 18 chars and 2 of them replaced, keep is 20 - 16 = 4.
						int keep = mMax - (dest.length() - (dend - dstart));
						String[] valueArray ;
						if(keep <= 0 ){
							return "";
						}else if(keep >= end - start){
							keep = keep + start ;
							valueArray = dvalue.split("\\.") ;
							int dorta = 0 ;
							if(valueArray.length > 1){
								String dotValue = valueArray[1] ;
								// dorta is the number of decimals over the limit. For "1.23" with
								// mLength 2, it is 1 + 2 - 2 = 1, so one char is cut from the
								// insert.
								dorta = 1 + dotValue.length() - mLength ;
								// Trimming applies only when the insert lands after the dot.
								if(dorta > 0 && dstart > dvalue.indexOf('.')){
									if(end - dorta < 0 ){
										return source.subSequence(start, end);
									}
									Toast.makeText(getContext(), "参数设置为" + mLength + "小数位数" , Toast.LENGTH_SHORT).show();
									return source.subSequence(start, end - dorta);
								}
							}else 
								return source.subSequence(start, end - start);
								
						}else{
							keep = keep + start ;
							// This avoids splitting a surrogate pair at the cut point.
							if (Character.isHighSurrogate(source.charAt(keep - 1))) {
		                        --keep;
		                        if (keep == start) {
		                            return "";
		                        }
		                    }
		                    return source.subSequence(start, keep);
						}
						return null ;
					}
				};
				// setFilters replaces every filter, so this filter is the only one in effect.
				setFilters(new InputFilter[]{filter});
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				
			}
		};
		addTextChangedListener(watcher);
		watcher.onTextChanged("", 0, 0, 0);
	}

	public FilterEdit(android.content.Context context, AttributeSet attribute) {
		super(context, attribute);
		initView() ;
	}

	public FilterEdit(android.content.Context context) {
		super(context);
		initView() ;
	}
	
	/**
	 * 小数点后面保留的位数
	 * @param length
	 */
	public void setDecimals(int length){
		
		// The filter reads this field on each call, so the change applies to the next edit.
		mLength = length ;
		
	}
	/**
	 * 最大长度
	 * @param max
	 */
	public void setMaxLength(int max){
		
		mMax = max ;
	}

}
