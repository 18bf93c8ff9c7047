/*
 * Size filter screen: it loads the last saved name, number and status into its fields, and on find
 * builds the sizecodelist address from the non-empty fields, saves them back to preferences and
 * finishes with the result. Reset only clears the fields on screen.
 */
package com.calsatro.skydstore.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.RadioGroup;

import com.calsatro.skydstore.R;
import com.calsatro.skydstore.utils.Constants;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Size filter screen, like ColorFilterActivity. It restores the last filter from the "SIZE"
 * preferences, and on find it returns result code 7 with the filter both as the sizecodelist
 * address under "URI" (the base JyfxSizeHelpActivity adds its paging to) and as {key, value}
 * pairs under "listFilter", with the status under "STAT" (0 used, 1 banned, 2 all).
 */
public class SizeFilterActivity extends BaseActivity {

	private EditText sizeNameTxt, sizeNumTxt;
	private RadioGroup radioGroup;
	private int stat;
	private SharedPreferences sp;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_size_filter_screen);
		// Keeps the soft keyboard closed until a field is tapped.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		sizeNameTxt = (EditText) findViewById(R.id.sizeName_sz_f);
		sizeNumTxt = (EditText) findViewById(R.id.sizeNum_sz_f);
		radioGroup = (RadioGroup) findViewById(R.id.radio_sz_f);
		sp = getSharedPreferences("SIZE", Context.MODE_PRIVATE);
		sizeNameTxt.setText(sp.getString("SIZENAME", ""));
		sizeNumTxt.setText(sp.getString("SIZENUM", ""));
		stat = sp.getInt("STAT", 0);
		// Any stored status other than 1 or 2 selects used.
		radioGroup.check(stat == 1 ? R.id.banBtn_sz_f : stat == 2 ? R.id.allBtn_sz_f : R.id.used_sz_f);
		findViewById(R.id.findBtn_sz_f).setOnClickListener(this);
		findViewById(R.id.delefilterBtn_sz_f).setOnClickListener(this);
		findViewById(R.id.backBtn_sz_f).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.findBtn_sz_f) {
			int checked = radioGroup.getCheckedRadioButtonId();
			// Radio to status: banned is 1, all is 2, anything else is 0.
			stat = checked == R.id.banBtn_sz_f ? 1 : checked == R.id.allBtn_sz_f ? 2 : 0;
			// Spaces are removed everywhere, not only at the ends, so " X L " is sent as "XL".
			String sizename = sizeNameTxt.getText().toString().trim().replace(" ", "");
			String sizeno = sizeNumTxt.getText().toString().trim().replace(" ", "");
			// Each parameter is added only when its field is non-empty and is escaped with
			// Uri.encode; with both fields empty the address is the bare sizecodelist action.
			StringBuilder sb = new StringBuilder(Constants.HOST + "action=sizecodelist");
			List<String[]> listFilter = new ArrayList<String[]>();
			if (!TextUtils.isEmpty(sizename)) {
				sb.append("&sizename=" + Uri.encode(sizename));
				listFilter.add(new String[] { "sizename", sizename });
			}
			if (!TextUtils.isEmpty(sizeno)) {
				sb.append("&sizeno=" + Uri.encode(sizeno));
				listFilter.add(new String[] { "sizeno", sizeno });
			}
			Intent intent = new Intent();
			intent.putExtra("URI", sb.toString());
			intent.putExtra("STAT", stat);
			// The cast picks the Serializable overload of putExtra; ArrayList and String arrays
			// are both serializable.
			intent.putExtra("listFilter", (Serializable) listFilter);
			setResult(7, intent);
			// Preferences change only on find, so the next open restores what was last searched.
			sp.edit().putString("SIZENAME", sizename).putString("SIZENUM", sizeno).putInt("STAT", stat).commit();
			finish();
		} else if (v.getId() == R.id.delefilterBtn_sz_f) {
			// Reset neither saves nor returns; the old filter stays in preferences until the next
			// find.
			radioGroup.check(R.id.used_sz_f);
			sizeNameTxt.setText("");
			sizeNumTxt.setText("");
		} else if (v.getId() == R.id.backBtn_sz_f) {
			onBackPressed();
		}
	}
}
