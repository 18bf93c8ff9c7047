/*
 * Lets the user pick one size group from the groups passed in the launching intent, untick sizes
 * of that group, and return the set of unticked size ids to the caller. onCreate reads the extras
 * and builds one radio row per group. When a group number was given, it fetches that group's sizes
 * on a background task, and the task's completion draws them as checkboxes, three to a row.
 * Tapping another group row clears the loaded sizes and the unticked set, then fetches again. The
 * TAG extra picks a mode: in mode 1 every size starts ticked and unticking just records it, while
 * in mode 2 ticks follow the server's selbj flag and unticking asks the server whether the size
 * can be dropped.
 */
package com.calsatro.skydstore.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.calsatro.skydstore.R;
import com.calsatro.skydstore.utils.CommonUtils;
import com.calsatro.skydstore.utils.Constants;
import com.calsatro.skydstore.utils.HttpUtils;
import com.calsatro.skydstore.utils.LoadingDialog;
import com.calsatro.skydstore.utils.ShowDialog;
import com.calsatro.skydstore.utils.SingatureUtil;

import java.io.Serializable;
import java.net.URI;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

public class WarecodeSelectSizeActivity extends BaseActivity implements View.OnClickListener{
	private String key;
	private String epid;
	private String accid;
	private String accname;	
	private Button cancleBtn;
	private Button commitBtn;
	private LinearLayout sizeGroupLayout;
	private LinearLayout sizeLayout;
	private CheckBox mCbx;
	
	private Dialog dialog;
	
	/**
	 * Groups received from the caller; each map is read for "groupno" and "sizelist". In mode 2
	 * the list is cut down to the selected group only.
	 */
	private List<Map<String, String>> sizeGroupList;
	/**
	 * Sizes of the selected group as loaded by getSizeGroupTask, each map holding sizeId, sizeName
	 * and selbj; a size's position here equals its checkbox id.
	 */
	private List<Map<String, String>> sizeGroupList2 = new ArrayList<Map<String, String>>();
	/**
	 * Parallel to sizeList: entry i of each comes from group i, and i is also the radio button id
	 * in that group's row.
	 */
	private List<String> groupList = new ArrayList<String>();
	private List<String> sizeList = new ArrayList<String>();
	/**
	 * Size ids the user has left unticked, returned to the caller under PARAM; being a set,
	 * repeated adds of one id keep a single entry.
	 */
	private Set<String> noCheckedList = new HashSet<String>();
	
	private String groupNo;
	private String wareId;
	/**
	 * Position of the selected group in groupList, or -1 when none matched; used to find the row
	 * whose radio must be unticked.
	 */
	private int currentIndex = 0;
	/**
	 * Mode from the TAG extra, 1 by default; it chooses the ware id sent to the server, the
	 * initial ticks and how an untick is handled.
	 */
	private int tag = 1;	
	
	public static final String PARAM = "PARAM";
	public static final String TAG = "TAG";
	public static final String SIZEPARAM = "SIZEPARAM";
	public static final String GROUPNO = "GROUPNO";
	public static final String WAREID = "WAREID";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_warecode_selectsize);
		epid = MainActivity.epid;
		accid = MainActivity.accid;
		accname = MainActivity.accname;
		// getInfo must run before initSizeGroupLayout, which draws its rows from the lists getInfo
		// fills.
		getInfo();		
		initView();
		registClickListener();
		initSizeGroupLayout();
		// Same condition under which getInfo showed the loading dialog, so the task's
		// onPostExecute has a dialog to dismiss. With no group number, no sizes load until a group
		// row is tapped.
		if(groupNo != null && !"".equals(groupNo)){
			new getSizeGroupTask().execute();
		}		
	}	
	
	private void initView(){
		cancleBtn = (Button) findViewById(R.id.button1);
		commitBtn = (Button) findViewById(R.id.button2);
		sizeGroupLayout = (LinearLayout) findViewById(R.id.sizegroupLayout);		
		sizeLayout = (LinearLayout) findViewById(R.id.ly3);
	}
	
	private void registClickListener(){
		cancleBtn.setOnClickListener(this);
		commitBtn.setOnClickListener(this);
	}	
	
	/**
	 * Inflates one row per group; the radio button id is set to the row position so MyClick can
	 * find it again with findViewById(index).
	 */
	private void initSizeGroupLayout(){
		for(int i=0; i<groupList.size(); i++){	
			View view = LayoutInflater.from(this).inflate(R.layout.item_warecode_sizegroup, null);
			//使用软件绘制层
			view.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
			LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			param.setMargins((int)getResources().getDimension(R.dimen.common_margin_left), 0, (int)getResources().getDimension(R.dimen.common_margin_left), 0);
			view.setLayoutParams(param);
			//显示组编号
			TextView groupNoTxt = (TextView) view.findViewById(R.id.textView1);
			groupNoTxt.setText(groupList.get(i));
			//显示组内尺码
			TextView sizeTxt = (TextView) view.findViewById(R.id.textView2);
			sizeTxt.setText(sizeList.get(i));
			//设置已选项
			RadioButton rbtn = (RadioButton) view.findViewById(R.id.radioButton1);
			rbtn.setId(i);			
			if(currentIndex==i){
				rbtn.setChecked(true);				
			}
			//为每一组添加事件
			RelativeLayout layout = (RelativeLayout) view.findViewById(R.id.RelativeLayout1);
			layout.setOnClickListener(new MyClick(view, i));
			sizeGroupLayout.addView(view);
		}	
	}
	
	/**
	 * Rebuilds the size grid from sizeGroupList2, three checkboxes to a row. Example: 7 sizes give
	 * ceil(7/3.0)=3 rows; the inner loop breaks after i=2 and i=5, setting index to 3 and then 6,
	 * so the rows hold sizes 0-2, 3-5 and 6.
	 */
	private void initSizeLayout(){
		sizeLayout.removeAllViews();
		//计算需要几行显示
		double row = Math.ceil(sizeGroupList2.size()/3.0);
		int index = 0;
		//每一行中三个复选框的宽度
		int width = CommonUtils.getScreenWidth(this);
		// Each checkbox takes a third of the screen width less one margin.
		width = (width - (int)getResources().getDimension(R.dimen.common_margin_left))/3;
		for(int j=0; j<(int)row; j++){
			LinearLayout layout = new LinearLayout(this);
			layout.setOrientation(LinearLayout.HORIZONTAL);
			//动态创建行对象的属性
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, (int)getResources().getDimension(R.dimen.y62));
			params.setMargins(0, (int)getResources().getDimension(R.dimen.y36), 0, 0);
			layout.setLayoutParams(params);
			for(int i=index; i<sizeGroupList2.size(); i++){
				//动态创建复选框布局属性
				LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(width, LinearLayout.LayoutParams.MATCH_PARENT);
				param.gravity = Gravity.START;
				//动态创建复选框
				CheckBox cbx = new CheckBox(this);
				cbx.setButtonDrawable(getResources().getDrawable(R.drawable.selecter_cb_state));
				cbx.setText(sizeGroupList2.get(i).get("sizeName"));	
				cbx.setTextSize(12f);
				// The id equals the position in sizeGroupList2; getUsed and the mode-2 listener
				// read sizes back by this id.
				cbx.setId(i);				
				//设置当前复选框选中样式
				switch (tag) {
				case 1:
					cbx.setChecked(true);
					break;
				case 2:
					// In mode 2 only sizes the server flags as "1.00" start ticked.
					if(sizeGroupList2.get(i).get("selbj").equals("1.00")){
						cbx.setChecked(true);
					}
					break;
				}
				// The listener is attached after the initial setChecked, so drawing the grid does
				// not change noCheckedList.
				cbx.setOnCheckedChangeListener(new MyCheckedChangeListener(i));
				cbx.setTextColor(getResources().getColor(R.color.font_text_right_color));
				cbx.setLayoutParams(param);
				layout.addView(cbx);
				//当循环三个复选框后，跳出子循环
				if(i%3==2){
					index = i + 1;
					break;
				}
			}
			sizeLayout.addView(layout);
		}
	}
	
	/**
	 * currentIndex is looked up before the mode-2 trim, because the trim keeps only the map at
	 * that position.
	 */
	private void getInfo(){
		Intent intent = getIntent();
		sizeGroupList = (List<Map<String, String>>) intent.getSerializableExtra(SIZEPARAM);
		groupNo = intent.getStringExtra(GROUPNO);
		wareId = intent.getStringExtra(WAREID);
		currentIndex = getGroupIndex(sizeGroupList, groupNo);
		tag = intent.getIntExtra(TAG, 1);
		if(tag == 2){
			Map<String, String> map = sizeGroupList.get(currentIndex);
			sizeGroupList.clear();
			sizeGroupList.add(map);
		}		
		if(groupNo != null && !"".equals(groupNo)){
			showProgressBar();
		}		
		parseList(sizeGroupList);
	}
	
	/**
	 * Appends each group's number and size text to the parallel lists; a null or empty list adds
	 * nothing.
	 */
	private void parseList(List<Map<String, String>> list){
		if(list != null && list.size()>0){		
			for(Map<String, String> m : list){	
				String groupNo = m.get("groupno");
				groupList.add(groupNo);
				String size = m.get("sizelist");		
				sizeList.add(size);
			}
		}
	}
	
	/**
	 * Posts to the UI thread so background tasks can call it; the new dialog is kept in the field
	 * that the tasks later dismiss.
	 */
	private void showProgressBar(){
		runOnUiThread(new Runnable() {			
			@Override
			public void run() {
				dialog = LoadingDialog.getLoadingDialog(WarecodeSelectSizeActivity.this);
				dialog.show();				
			}
		});
	}
	
	/**
	 * Returns the first position whose "groupno" equals str, or -1 for a null or empty str or when
	 * nothing matches.
	 */
	private int getGroupIndex(List<Map<String, String>> list, String str){
		if(str == null || "".equals(str)){
			return -1;
		}
		Map<String, String> map = new HashMap<String, String>();
		for(int i=0; i<list.size(); i++){
			map = list.get(i);
			if(str.equals(map.get("groupno"))){
				return i;
			}
		}
		return -1;
	}
	
	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.button1:
			onBackPressed();
			break;
		case R.id.button2:			
			Intent intent = new Intent();
			// Every confirm returns the unticked size ids; mode 1 also returns the chosen group
			// number, mode 2 does not. The caller receives result code 5.
			intent.putExtra(PARAM, (Serializable)noCheckedList);
			switch (tag) {
			case 1:
				intent.putExtra(GROUPNO, groupNo);
				break;
			case 2:
				break;
			}
			setResult(5, intent);
			finish();
			break;
		}
	}

	/**
	 * Handles a tap on a group row; a tap on the row that is already selected does nothing.
	 */
	private class MyClick implements View.OnClickListener{		
		private int index;
		private View view;

		public MyClick(View view, int i){
			index = i;
			this.view = view;
		}
		
		@Override
		public void onClick(View v) {
			RadioButton rbtn = (RadioButton) view.findViewById(index);	
			View current = sizeGroupLayout.getChildAt(currentIndex);
			// When currentIndex is -1, getChildAt returns null, so there is no previous radio to
			// untick.
			RadioButton rbtn2 = current == null ? null : (RadioButton) current.findViewById(currentIndex);
			if(currentIndex != index){				
				rbtn.setChecked(true);
				if(rbtn2 != null){
					rbtn2.setChecked(false);
				}
				//更新已选组号
				groupNo = groupList.get(index);
				currentIndex = index;
				// Both lists belong to the old group, so they are emptied before the new group's
				// sizes are fetched.
				sizeGroupList2.clear();
				noCheckedList.clear();
				new getSizeGroupTask().execute();
			}
		}
	}
	
	/**
	 * Fetches the sizes of groupNo into sizeGroupList2, then redraws the grid.
	 */
	private class getSizeGroupTask extends AsyncTask<String, List<String>, List<Map<String, String>>>{
		@Override
		protected void onPostExecute(List<Map<String, String>> result) {
			super.onPostExecute(result);
			dialog.dismiss();
			dialog = null;
			// initSizeLayout reads sizeGroupList2 rather than result, so a failed load still
			// redraws, showing whatever the list holds.
			initSizeLayout();
		}
		@Override
		protected List<Map<String, String>> doInBackground(String... params) {
			// On the first load from onCreate the dialog is already showing; a load started by a
			// row tap creates a new one here.
			if(dialog == null){
				showProgressBar();
			}
			String path = null;
			key = SingatureUtil.getSingature(epid);
			// Mode 1 sends ware id 0 and mode 2 the ware id from the intent; the signature key is
			// appended to both URLs.
			if(tag == 1){
				path = Constants.HOST+"action=selectwaresize&wareid=0&sizegroupno="+groupNo+key;
			}else if(tag == 2){				
				path = Constants.HOST+"action=selectwaresize&wareid="+wareId+"&sizegroupno="+groupNo+key;
			}
			URI uri = URI.create(path);	
			String result = HttpUtils.get(uri);			
			try {
				JSONObject json = new JSONObject(result);
				// A reply containing "syserror" shows a ShowDialog prompt instead of loading sizes
				// and falls through to return null.
				if(!json.toString().contains("syserror")){
					int total = json.getInt("total");
					// A total of zero or less returns the list with no new entries.
					if(total > 0){
						JSONArray array = json.getJSONArray("rows");
						for(int i=0; i<array.length(); i++){
							JSONObject obj = array.getJSONObject(i);
							Map<String, String> map = new HashMap<String, String>();
							String sizeId = obj.getString("SIZEID");
							map.put("sizeId", sizeId);
							String sizeName = obj.getString("SIZENAME");
							map.put("sizeName", sizeName);
							String selbj = obj.getString("SELBJ");
							map.put("selbj", selbj);
							sizeGroupList2.add(map);						
						}
					}
					return sizeGroupList2;
				}else{
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							ShowDialog.showPromptDialog(WarecodeSelectSizeActivity.this, accid, accname, "您的账号在另一台设备登入！");
						}
					});
				}
			} catch (Exception e) {
				e.printStackTrace();
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						Toast.makeText(WarecodeSelectSizeActivity.this, "获取尺码失败，请重试", Toast.LENGTH_SHORT).show();
					}
				});
			}			
			return null;
		}		
	}
	
	/**
	 * Keeps noCheckedList in step with the ticks. It also stores the changed box in mCbx, which
	 * the next getUsed takes as its box.
	 */
	private class MyCheckedChangeListener implements CompoundButton.OnCheckedChangeListener{
		private int index;

		public MyCheckedChangeListener(int i) {
			index = i;
		}
		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			mCbx = (CheckBox) buttonView;
			switch (tag) {
			case 1:				
				// Mode 1: an untick adds the size id and a re-tick removes it.
				if(!isChecked){
					String sizeId = sizeGroupList2.get(index).get("sizeId");
					noCheckedList.add(sizeId);
				}else{
					noCheckedList.remove(sizeGroupList2.get(index).get("sizeId"));
				}
				break;
			case 2:
				// Every change records each size the server marked "0.00" whose box is not ticked.
				// Adding them to a set keeps repeats out.
				for(int i=0; i<sizeGroupList2.size(); i++){
					Map<String, String> m = sizeGroupList2.get(i);
					CheckBox box = (CheckBox) sizeLayout.findViewById(i);
					if(m.get("selbj").equals("0.00")){
						if(box != null && box.isChecked()){
							noCheckedList.remove(m.get("sizeId"));
						}else{
							noCheckedList.add(m.get("sizeId"));
						}
					}
				}
				// Only an untick asks the server; a dropped "1.00" size enters noCheckedList only
				// in getUsed.onPostExecute.
				if(!isChecked){
					String sizeId = sizeGroupList2.get(index).get("sizeId");					
					new getUsed().execute(wareId, sizeId);
				}
				break;
			}			
		}
	}
	
	/**
	 * Asks the server whether a size is in use, sending the ware id and size id, and decides
	 * whether the untick stands.
	 */
	private class getUsed extends AsyncTask<String, List<String>, String>{
		/**
		 * Captured when the task is created, right after the listener set mCbx, so it is the box
		 * that was just unticked.
		 */
		private CheckBox box = mCbx;
		@Override
		protected void onPostExecute(String result) {		
			super.onPostExecute(result);
			dialog.dismiss();
			dialog = null;
			// No answer, or a "0" result, re-ticks the box; that fires the listener with isChecked
			// true, which starts no further check. Any other result records the size id, found
			// through the box id.
			if(result == null){
				box.setChecked(true);
			}else if(result.equals("0")){
				Toast.makeText(WarecodeSelectSizeActivity.this, "该尺码有库存，不可以取消使用", Toast.LENGTH_SHORT).show();
				box.setChecked(true);
			}else{
				String sizeId = sizeGroupList2.get(box.getId()).get("sizeId");
				noCheckedList.add(sizeId);
			}
		}

		@Override
		protected String doInBackground(String... params) {
			// Creates the loading dialog that onPostExecute dismisses.
			showProgressBar();
			key = SingatureUtil.getSingature(epid);
			String path = Constants.HOST+"action=waresizeisused&wareid="+params[0]+"&sizeid="+params[1]+key;
			URI uri = URI.create(path);
			String result = HttpUtils.get(uri);
			try {
				JSONObject json = new JSONObject(result);
				// Returns the "result" string; a "syserror" reply or a parse failure returns null,
				// which re-ticks the box.
				if(!json.toString().contains("syserror")){
					return json.getString("result");
				}else{
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							ShowDialog.showPromptDialog(WarecodeSelectSizeActivity.this, accid, accname, "您的账号在另一台设备登入！");
						}
					});
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}		
	}
}
