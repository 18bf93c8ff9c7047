/*
 * Shows a title-less screen with the stock grid for one ware, whose id comes from the intent extra
 * "WAREID". onCreate copies account fields from MainActivity and calls initView, which looks up
 * the views and starts getColorAndSizeTask. Its doInBackground fetches the ware's colors, sizes
 * and per color/size amounts and fills the three shared lists plus the ware number and name.
 * onPostExecute then reads that state on the UI thread: it adds size headers and a "小计" header,
 * color headers, and one table row per size with one cell per color.
 */
package com.calsatro.skydstore.activity;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import com.calsatro.skydstore.R;
import com.calsatro.skydstore.utils.Constants;
import com.calsatro.skydstore.utils.HttpUtils;
import com.calsatro.skydstore.utils.ShowDialog;
import com.calsatro.skydstore.utils.SingatureUtil;

import java.net.URI;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class KczymxDialog extends Activity {

	private String accid;
	private String accname;
	private String epid;
	private String wareId;
	private TextView warenoTxt;
	private TextView warenameTxt;
	private String key;
	/**
	 * Written only by doInBackground and read only by onPostExecute, which runs after it. Each map
	 * uses lowercase keys ("colorid", "sizeid", ...), not the uppercase JSON keys.
	 */
	List<Map<String, String>> colorList = new ArrayList<Map<String, String>>();
	List<Map<String, String>> sizeList = new ArrayList<Map<String, String>>();
	List<Map<String, String>> amountList = new ArrayList<Map<String, String>>();
	private String wareno;
	private String warename;
	private LinearLayout ll_color;
	private LinearLayout ll_size;
	private TableLayout table;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(getWindow().FEATURE_NO_TITLE);
		setContentView(R.layout.dialog_kczymx);
		// These static fields must already be set by MainActivity; they feed the request URL, the
		// signature and the error dialog.
		accid = MainActivity.accid;
		accname = MainActivity.accname;
		epid = MainActivity.epid;
		wareId = getIntent().getStringExtra("WAREID");
		initView();
	}
	private void initView() {
		warenoTxt = (TextView) findViewById(R.id.tv_wareno_dialog_kczymx);
		warenameTxt = (TextView) findViewById(R.id.tv_warename_dialog_kczymx);
		ll_color = (LinearLayout) findViewById(R.id.linear_colorlist);
		ll_size = (LinearLayout) findViewById(R.id.lineare_sizelist);
		table = (TableLayout) findViewById(R.id.tablelayout);
		
		
		new getColorAndSizeTask().execute();
	}
	
	/**
	 * Returns null, so onPostExecute works only from the activity fields filled in doInBackground.
	 */
	class getColorAndSizeTask extends AsyncTask<String, Void, List<String>> {
		@Override
		protected void onPostExecute(List<String> result) {
			super.onPostExecute(result);
			//赋值数量
			warenoTxt.setText(wareno);
			warenameTxt.setText(warename);
			// Each size becomes a fixed 150-wide header in ll_size; the extra "小计" header after
			// them adds one more column than the size count.
			for (int i = 0; i < sizeList.size(); i++) {
				TextView tv = new TextView(KczymxDialog.this);
				tv.setWidth(150);
				tv.setHeight((int) getResources().getDimension(R.dimen.common_height));
				tv.setText(sizeList.get(i).get("sizename"));
				tv.setGravity(Gravity.CENTER);
				ll_size.addView(tv);
			}
			TextView amountTxt = new TextView(KczymxDialog.this);
			amountTxt.setWidth(150);
			amountTxt.setHeight((int) getResources().getDimension(R.dimen.common_height));
			amountTxt.setText("小计");
			amountTxt.setGravity(Gravity.CENTER);
			ll_size.addView(amountTxt);
			
			// Zero width with weight 1.0 splits ll_color evenly, so with 4 colors each header gets
			// a quarter of the row.
			for (int i = 0; i < colorList.size(); i++) {
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
						0, (int) getResources().getDimension(R.dimen.common_height), 1.0f);
				TextView tv = new TextView(KczymxDialog.this);
				tv.setLayoutParams(params);
				tv.setText(colorList.get(i).get("colorname"));
				tv.setGravity(Gravity.CENTER);
				ll_color.addView(tv);
			}
			// Row i stands for size i and cell m for color m, so the grid is sizes × colors. Each
			// cell scans the whole amountList for an entry with both ids equal. For example, an
			// entry {colorid "2", sizeid "5", amount "3"} puts 3 in the row of size "5" under
			// color "2". If no entry matches, only the grey hint "0" shows; if several match, the
			// last one's amount wins.
			for (int i = 0; i < sizeList.size(); i++) {
				TableRow row = new TableRow(KczymxDialog.this);
				for (int m = 0; m < colorList.size(); m++) {
					TextView tv = new TextView(KczymxDialog.this);
					tv.setBackground(null);
					tv.setTextColor(getResources().getColor(R.color.font_text_color));
					tv.setHint("0");
					tv.setHintTextColor(getResources().getColor(R.color.common_underline));
					tv.setTextSize(14);
					tv.setWidth(150);
					tv.setGravity(Gravity.CENTER);
					tv.setHeight((int) getResources().getDimension(R.dimen.common_height));
					if (amountList.size() != 0) {
						for (int n = 0; n < amountList.size(); n++) {
							String colorid = colorList.get(m).get("colorid");
							String sizeid = sizeList.get(i).get("sizeid");
							if (colorid.equals(amountList.get(n).get("colorid")) && sizeid.equals(amountList.get(n).get("sizeid"))) {
								tv.setText(amountList.get(n).get("amount"));
							}
						}
					}
					row.addView(tv);
				}
				
				TableLayout.LayoutParams params = new TableLayout.LayoutParams(
						TableLayout.LayoutParams.FILL_PARENT, (int) getResources().getDimension(R.dimen.common_height), 1.0f);
				table.addView(row, params);
				
			}
		}

		@Override
		protected List<String> doInBackground(String... params) {
			// The signature text is appended right after "fs=3" with nothing in between, so it
			// must carry its own separators.
			key = SingatureUtil.getSingature(epid);
			String strTmp =Constants.HOST+"action=listwaretocolorandsize&accid="+ accid
					+ "&wareid=" + wareId + "&fs=3" + key;
			URI uri = URI.create(strTmp);
			String result = HttpUtils.get(uri);
			JSONObject json;
			try {
				json = new JSONObject(result);
				// The raw text is checked before any result code is read. The dialog goes through
				// runOnUiThread because this method runs off the UI thread.
				if(result.contains("syserror")){
					final String syserror = json.getString("syserror");
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							ShowDialog.showPromptDialog(KczymxDialog.this, accid, accname, syserror);
						}
					});
				}else{
					int code = json.getInt("result");
					// Lists are filled only when result is above 0. Otherwise they stay empty, and
					// onPostExecute draws just the "小计" header and no rows.
					if(code>0){
						//颜色列表
						warename = json.getString("WARENAME");
						wareno = json.getString("WARENO");
						JSONArray array = json.getJSONArray("colorlist");
						for (int i = 0; i < array.length(); i++) {
							Map<String, String> map = new HashMap<String, String>();
							JSONObject json2 = array.getJSONObject(i);
							String colorname = json2.getString("COLORNAME");
							String colorid = json2.getString("COLORID");
							map.put("colorname", colorname);
							map.put("colorid", colorid);
							colorList.add(map);
						}
						//尺码列表
						JSONArray array2 = json.getJSONArray("sizelist");
						for (int i = 0; i < array2.length(); i++) {
							Map<String, String> map = new HashMap<String, String>();
							JSONObject json2 = array2.getJSONObject(i);
							String sizename = json2.getString("SIZENAME");
							String sizeid = json2.getString("SIZEID");
							map.put("sizename", sizename);
							map.put("sizeid", sizeid);
							sizeList.add(map);
						}
						//数量列表
						JSONArray array3 = json.getJSONArray("amountlist");
						for (int i = 0; i < array3.length(); i++) {
							Map<String, String> map = new HashMap<String, String>();
							JSONObject json2 = array3.getJSONObject(i);
							String colorid = json2.getString("COLORID");
							String sizeid = json2.getString("SIZEID");
							String amount = json2.getString("AMOUNT");
							map.put("colorid", colorid);
							map.put("sizeid", sizeid);
							map.put("amount", amount);
							amountList.add(map);
						}
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
				// Any exception, such as a failed parse or a missing key, clears all three lists,
				// so a half-read grid is never drawn. wareno and warename may already be set and
				// are still shown.
				colorList.clear();
				sizeList.clear();
				amountList.clear();
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						Toast.makeText(KczymxDialog.this, "您的网络不佳，请检查连接是否正常", Toast.LENGTH_SHORT).show();
					}
				});
			}
			return null;
		}
	}
}
