/*
 * Shows a two-level list of ware types loaded page by page from the server, with search inside
 * either level, a tap on a first-level type to open its children, and adding, renaming, deleting
 * and bulk-marking of second-level types. Every read goes through MyTask, which posts
 * "waretypelist" with the current page, a parent id chosen by the date mode and optional search
 * text, then appends the new page to a copy of list2 and hands it to the adapter. The click, item
 * and scroll handlers set date, page and typeId2 before starting a MyTask, because the task reads
 * those fields when it runs. Writes post from background threads and share the one loading dialog;
 * save and delete reload from page 1 on success, and OptionTask reloads after every call.
 */
package com.calsatro.skydstore.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.calsatro.skydstore.R;
import com.calsatro.skydstore.adapter.WareTypeAdapter;
import com.calsatro.skydstore.domain.WareType;
import com.calsatro.skydstore.utils.Constants;
import com.calsatro.skydstore.utils.HttpUtils;
import com.calsatro.skydstore.utils.LoadingDialog;
import com.calsatro.skydstore.utils.ShowDialog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

//商品类型
public class WareTypeActivity extends BaseActivity {
	private LayoutInflater inFlater;
	private ListView wareTypeList;
	private TextView title;
	private ImageButton backBtn, optionBtn, clearBtn, findBtn;
	private EditText searchTxt;
	/**
	 * total is the row count from the last list response, page is the next page to request (raised
	 * after each non-empty response), and listSize is the number of rows currently held.
	 */
	private int total, page = 1, listSize;
	/**
	 * typeId2 and typeName2 belong to the first-level type that was opened; that id is the parent
	 * for second-level lists, adds and bulk marks. typeId, typeName, lastnode and selbj only hold
	 * values while one response row is parsed.
	 */
	private String typeId, typeName, lastnode,selbj, typeId2, typeName2, typeId3, levelid,value;
	private View footer;
	private WareTypeAdapter adapter;
	private WareType wareType;
	private Dialog dialog;
	private TextView showRecord, totalRecord;
	/**
	 * Set while a list request is pending, so scrolling to the bottom does not start a second
	 * request for the same page.
	 */
	private boolean isLoading;
	/**
	 * Filled by onScroll and compared in onScrollStateChanged to detect that the footer row has
	 * come into view.
	 */
	private int lastVisibleItem,totalItemCount;
	/**
	 * index and box name the row and checkbox that MyTask2 updates after the server accepts its
	 * value.
	 */
	private int index;
	private CheckBox box;
	
	private int date = 1;// 1:是第一层，2：第二层，3:第一层查询，4：第二层查询
	private PopupWindow mPopupWindow;
	/**
	 * Rows currently shown; each MyTask result replaces it, and the next MyTask starts from a copy
	 * of it.
	 */
	ArrayList<WareType> list2 = new ArrayList<WareType>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_waretype);
		getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		// initView must finish before the first MyTask, because the task reads searchTxt and
		// writes into the list and record views.
		initView();
		new MyTask().execute();
	}

	private void initView() {
		levelid = MainActivity.levelid;
		// TextUtils.isEmpty is also true for null, so levelid always ends up non-null and the
		// equals checks in MyTask can use it directly.
		if(TextUtils.isEmpty(levelid)){
			levelid = "0";
		}
		title = (TextView)findViewById(R.id.tv_common_title_option);
		String progname = getIntent().getStringExtra("progname");
		if(!TextUtils.isEmpty(progname)){
			title.setText(progname);
		}else{
			title.setText("商品类型");
		}
		
		backBtn = (ImageButton)findViewById(R.id.img_common_back_option);
		optionBtn = (ImageButton)findViewById(R.id.img_common_options_option);
		
		findBtn = (ImageButton)findViewById(R.id.img_common_find);
		
		optionBtn.setVisibility(View.GONE);
		
		clearBtn = (ImageButton)findViewById(R.id.img_common_delete);
		searchTxt = (EditText)findViewById(R.id.et_quick_search);
		wareTypeList = (ListView)findViewById(R.id.lv_type);
		showRecord = (TextView)findViewById(R.id.tv_common_showRecord);
		totalRecord = (TextView)findViewById(R.id.tv_common_totalRecord);
		inFlater = LayoutInflater.from(getApplicationContext());
		footer = inFlater.inflate(R.layout.listview_footer_item, null);
		// 初始化的时候将footer 隐藏
		footer.findViewById(R.id.load_layout).setVisibility(View.GONE);
		// The footer counts as one more list position after the rows, which is why onItemClick and
		// the scroll check have to allow for it.
		wareTypeList.addFooterView(footer);
		wareTypeList.setOnItemClickListener(this);
		backBtn.setOnClickListener(this);
		clearBtn.setOnClickListener(this);
		optionBtn.setOnClickListener(this);
		findBtn.setOnClickListener(this);
		wareTypeList.setOnScrollListener(this);
		searchTxt.addTextChangedListener(this);
		// Search text is capped at 10 characters.
		searchTxt.setFilters(new InputFilter[]{new InputFilter.LengthFilter(10)});	
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Clears the search and drops back from query mode 3 or 4 to plain mode 1 or 2 of the same
		// level, then reloads from page 1.
		case R.id.img_common_delete:
			searchTxt.setText("");

			if (adapter != null) {
				adapter.clear();
			}
			page=1;
			if(date == 1 || date == 3) {
				// 回到第一层
				date = 1;
			} else if(date == 2 || date == 4) {
				// 回到第二层
				date = 2;
			}
			new MyTask().execute();
			break;
		// Switches to the query mode of the current level; MyTask then adds the search text as
		// findbox.
		case R.id.img_common_find:
			if (adapter != null) {
				adapter.clear();
			}
			if(date == 1 || date == 3) {
				// 第一层查询
				date = 3;
			} else if(date == 2 || date == 4) {
				// 第二层查询
				date = 4;
			}
			page=1;
			new MyTask().execute();
			break;

		case R.id.img_common_back_option:
			// On the first level this leaves the screen; from any other mode it returns to the
			// first level and reloads page 1.
			if(date == 1){
				onBackPressed();
			}else if (date == 2 || date == 3 || date == 4){
				if (adapter != null) {
					adapter.clear();
				}
				wareTypeList.setAdapter(adapter);
				page=1;
				date = 1;
				new MyTask().execute();
			}
			break;
		// The option button is only made visible on the second level, so the popup actions always
		// refer to typeId2.
		case R.id.img_common_options_option:
				getPopWindow();
				mPopupWindow.showAsDropDown(v);
			break;
		// Sends value "1" for every type under typeId2 and marks the local rows at once. With
		// total 3 and 3 rows, the inner loop sets every row's selbj to "1" three times and
		// checkboxes 0, 1 and 2 are ticked.
		case R.id.rlyt_waretype_all:
			mPopupWindow.dismiss();
			new OptionTask().execute("1");
			for(int i=0;i<total;i++){
				for(int j=0;j<list2.size();j++){
					list2.get(j).setSelbj("1");
				}
				adapter.updateCheckBox(i, true);
			}
			break;
		case R.id.rlyt_waretype_cancel:
			mPopupWindow.dismiss();
			new OptionTask().execute("0");
			break;
		// Mode 0 opens an empty name dialog, and save adds the new type under typeId2.
		case R.id.rlyt_waretype_add:
			mPopupWindow.dismiss();
			showDialogs(0,0,null,-1);
			break;
		default:
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The footer sits right after the rows, so with 5 rows a tap at position 5 is the footer
		// and is ignored.
		if (position >= list2.size()) {
			return;
		}
		// On the first level a tap opens that type: its id and name become the parent and title,
		// and its children load from page 1 in mode 2.
		if(date==1 || date==3){
			searchTxt.setText("");
			wareType = (WareType) wareTypeList.getItemAtPosition(position);
			typeId2 = wareType.getTypeId();
			typeName2 = wareType.getTypeName();

			adapter.clear();
			adapter.notifyDataSetChanged();
			date = 2;
			page = 1;
			new MyTask().execute();
		}else if(date==2 || date==4){
			wareType = (WareType) wareTypeList.getItemAtPosition(position);
			int accid = wareType.getAccid();
			// Types whose accid is 0 are refused with a toast; all others open the edit dialog.
			if(accid==0){
				Toast.makeText(WareTypeActivity.this, "系统默认类型不可修改或删除！", Toast.LENGTH_SHORT).show();
			}else{
				typeId3 = wareType.getTypeId();
				showDialogs(1,accid,wareType,position);
			}
		} 
	}
	
	/**
	 * mode 0 builds an add dialog; mode 1 prefills the name of wareType and adds a delete button.
	 * position is only used to replace the edited row after a rename.
	 */
	private void showDialogs(final int mode, final int accid ,final WareType wareType, final int position) {
		final EditText editText = new EditText(this);
		editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(20)});
		editText.setBackground(null);
		editText.setGravity(Gravity.CENTER);
		editText.setHint("<请输入类型名称>");
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// All spaces are removed, not just the ends, so " a b " is saved as "ab"; a name
				// left empty only shows a toast.
				String typeName = editText.getText().toString().trim().replace(" ", "");
				if (!TextUtils.isEmpty(typeName)) {
					if (mode == 0) {
						save(typeName,0,null,-1);
					} else {
						save(typeName,1,wareType,position);
					}				
				} else {
					Toast.makeText(WareTypeActivity.this, "请输入类型名称！",
							Toast.LENGTH_SHORT).show();
				}
			}
		});
		if (mode == 1) {
			editText.setText(wareType.getTypeName());
			builder.setNegativeButton("删除", new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					if(accid==0){
						Toast.makeText(getApplicationContext(), "系统默认类型不可修改或删除！", Toast.LENGTH_SHORT).show();
					}else{
						// Deletion names both the type and its parent, taken from the tapped row.
						delete(accid ,wareType.getP_typeid(),wareType.getTypeId(),0);
					}
				}
			});
		}
		builder.setView(editText);
		builder.show();
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		String str = s.toString();
		// The clear button is visible only while there is search text.
		if(str.length()==0){
			clearBtn.setVisibility(View.GONE);
		}else if(str.length()>0){
			clearBtn.setVisibility(View.VISIBLE);
		}
	}
	
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		lastVisibleItem = firstVisibleItem + visibleItemCount;
		this.totalItemCount = totalItemCount;
	}
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// The bottom is reached when the last visible position equals the item count, footer
		// included. With 20 rows plus footer (21 items), first visible 11 and 10 visible give 21,
		// so the next page is requested.
		if (totalItemCount == lastVisibleItem
				&& scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE
				&& !isLoading) {
			isLoading = true;
			footer.findViewById(R.id.load_layout).setVisibility(View.VISIBLE);
			onLoad();
		}
	}
	
	/**
	 * Runs on a plain thread; showProgressBar and every UI change are posted back with
	 * runOnUiThread.
	 */
	private void save(final String typeName,final int mode,final WareType wareType, final int position) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				showProgressBar();
				try {
					JSONObject jsonObject = new JSONObject();
					jsonObject.put("flyang", "20150107");
					jsonObject.put("typename", typeName);
					// The parent is always the opened first-level type, for adds and for renames.
					jsonObject.put("p_typeid", typeId2);
					
					String action = null;
					if (mode == 0) {
						action = "addwaretype";
					} else if (mode == 1) {
						action = "updatewaretypebyid";
						jsonObject.put("accid", wareType.getAccid());
						jsonObject.put("typeid", wareType.getTypeId());
					}
					String response = HttpUtils.doPost(action, jsonObject, 0);
					JSONObject json = new JSONObject(response);
					// Any response whose text contains "syserror" is shown as a prompt and neither
					// result nor msg is read.
					if(json.toString().contains("syserror")){
						final String syserror = json.getString("syserror");
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								LoadingDialog.setLoadingDialogDismiss(dialog);
								ShowDialog.showPromptDialog(WareTypeActivity.this, "", "", syserror);
							}
						});
					}else{
						int result = json.getInt("result");
						final String msg = json.getString("msg");
						if (result == 1) {
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									LoadingDialog.setLoadingDialogDismiss(dialog);
									Toast.makeText(WareTypeActivity.this, "操作成功！",
											Toast.LENGTH_SHORT).show();
									// A rename updates the row in place without a refetch; an add
									// clears the adapter and reloads from page 1 so the new type
									// appears.
									if (mode == 1) {
										wareType.setTypeName(typeName);
										list2.set(position, wareType);
										adapter.notifyDataSetChanged();
									} else {
										page = 1;
										if (adapter != null) {
											adapter.clear();
										}
										new MyTask().execute("2");
									}
								}
							});
						} else {
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									LoadingDialog.setLoadingDialogDismiss(dialog);
									Toast.makeText(WareTypeActivity.this, msg,
											Toast.LENGTH_SHORT).show();
								}
							});
						}
					}
				} catch (Exception e) {
					// Any exception, including a response that is not JSON or lacks result or msg,
					// ends with the network toast.
					e.printStackTrace();
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							LoadingDialog.setLoadingDialogDismiss(dialog);
							Toast.makeText(getApplicationContext(),
									"您的网络不佳，请检查连接是否正常", Toast.LENGTH_SHORT)
									.show();
						}
					});
				}
			}
		}).start();
	}
	
	/**
	 * Posts "delwaretypebyid" with the type's accid, its id and its parent id, and on result 1
	 * reloads the list from page 1.
	 */
	protected void delete(final int accids,final String typeid2,final String typeid3,final int position) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				showProgressBar();
				try {
					JSONObject jsonObject = new JSONObject();
					jsonObject.put("flyang", "20150107");
					jsonObject.put("accid", accids);
					jsonObject.put("typeid", typeid3);
					jsonObject.put("p_typeid",typeid2);
					String response = HttpUtils.doPost("delwaretypebyid", jsonObject, 0);
					JSONObject json = new JSONObject(response);
					if(json.toString().contains("syserror")){
						final String syserror = json.getString("syserror");
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								LoadingDialog.setLoadingDialogDismiss(dialog);
								ShowDialog.showPromptDialog(WareTypeActivity.this, "", "", syserror);
							}
						});
					}else{
						int result = json.getInt("result");
						final String msg = json.getString("msg");
						if (result == 1) {
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									LoadingDialog.setLoadingDialogDismiss(dialog);
									Toast.makeText(WareTypeActivity.this, "删除成功",
											Toast.LENGTH_SHORT).show();
										page = 1;
										if (adapter != null) {
											adapter.clear();
											// MyTask copies list2 before fetching, so list2 is
											// emptied to make the reload start from no rows
											// instead of appending page 1 to the old ones.
											list2.clear();
										}
										new MyTask().execute("2");
								}
							});
						} else {
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									LoadingDialog.setLoadingDialogDismiss(dialog);
									Toast.makeText(WareTypeActivity.this, msg,
											Toast.LENGTH_SHORT).show();
								}
							});
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							LoadingDialog.setLoadingDialogDismiss(dialog);
							Toast.makeText(getApplicationContext(),
									"您的网络不佳，请检查连接是否正常", Toast.LENGTH_SHORT)
									.show();
						}
					});
				}
			}
		}).start();
	}

	//更多
	private void getPopWindow() {
		// The popup is built on first use; after that a call only dismisses it if it is showing,
		// and onClick then shows it below the button.
		if (mPopupWindow != null) {
			if (mPopupWindow.isShowing()) {
				mPopupWindow.dismiss();
			}
		}else{
			initPopupWindow();
		}
	}
	private void initPopupWindow() {
		View popup = LayoutInflater.from(getApplicationContext()).inflate(R.layout.popup_waretype, null);
		mPopupWindow = new PopupWindow(popup, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		// Outside touches and a background let the popup close when the user taps elsewhere.
		mPopupWindow.setOutsideTouchable(true);
		mPopupWindow.setFocusable(true);
		mPopupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		RelativeLayout allCheckTxt = (RelativeLayout) popup.findViewById(R.id.rlyt_waretype_all);
		RelativeLayout cancleTxt = (RelativeLayout) popup.findViewById(R.id.rlyt_waretype_cancel);
		RelativeLayout tv_add = (RelativeLayout) popup.findViewById(R.id.rlyt_waretype_add);
		
		// All three popup rows are routed through this activity's onClick by view id.
		allCheckTxt.setOnClickListener(this);
		cancleTxt.setOnClickListener(this);
		tv_add.setOnClickListener(this);
	}
	
	public void onLoad() {
		// Stops once every row is held. With total 45 and two pages holding 40 rows, another
		// MyTask asks for the next page, because page was raised after each earlier response.
		if (list2.size() == total) {
			footer.findViewById(R.id.load_layout).setVisibility(View.GONE);
			Toast.makeText(getApplicationContext(), "已加载完全部数据",Toast.LENGTH_SHORT).show();
		} else {
			new MyTask().execute();
		}
	}

	/**
	 * The loading dialog is made on the UI thread on first use and reused after that; worker
	 * threads call this method before their request.
	 */
	public void showProgressBar() {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if(dialog!=null){
					dialog.show();
				}else{
					dialog = LoadingDialog.getLoadingDialog(WareTypeActivity.this);
					dialog.show();
				}
			}
		});

	}

	/**
	 * Posts "writeaccwaretype" with typeId3 and value, and on result 1 ticks or unticks box and
	 * adapter row index to match. value, box, index and typeId3 must be set before execute.
	 */
	class MyTask2 extends AsyncTask<String, Void, Integer> {

		@Override
		protected void onPostExecute(Integer result) {
			super.onPostExecute(result);
			if (dialog != null && dialog.isShowing()) {
				dialog.dismiss();
			}
			if (result != null && result == 1) {// 操作商品成功
				// "0" unchecks and "1" checks; any other value leaves the checkbox alone.
				if(value.equals("0")){
					box.setChecked(false);
					adapter.updateCheckBox(index, false);
				}else if(value.equals("1")){
					box.setChecked(true);
					adapter.updateCheckBox(index, true);
				}
			}
		}

		@Override
		protected Integer doInBackground(String... params) {
			showProgressBar();
			try {
				JSONObject jsonObject = new JSONObject();
				jsonObject.put("flyang", "20150107");
				jsonObject.put("typeid", typeId3);
				jsonObject.put("value", value);
				String response = HttpUtils.doPost("writeaccwaretype", jsonObject, 0);
				JSONObject json = new JSONObject(response);
				if(json.toString().contains("syserror")){
					final String syserror = json.getString("syserror");
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							ShowDialog.showPromptDialog(WareTypeActivity.this, "", "", syserror);
						}
					});
				}else{
					int code = json.getInt("result");
					final String msg = json.getString("msg");
					if (code == 1) {
						return 1;
					} else {
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								Toast.makeText(getApplicationContext(), msg,
										Toast.LENGTH_SHORT).show();
							}
						});
						return 0;
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						Toast.makeText(getApplicationContext(),
								"您的网络不佳，请检查连接是否正常", Toast.LENGTH_SHORT).show();
					}
				});
			}

			// Exceptions and "syserror" responses also return 0, so the checkbox is left
			// unchanged.
			return 0;
		}

	}

	class MyTask extends AsyncTask<String, List<String>, ArrayList<WareType>> {
		/**
		 * Built from list2 on the UI thread, then extended with the new page in the background and
		 * returned as the whole list.
		 */
		private ArrayList<WareType> rows;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// isLoading stays true until onPostExecute runs.
			isLoading = true;
			// Copying list2 makes a later page add to the rows already shown; when list2 was
			// cleared first, page 1 starts a fresh list.
			rows = new ArrayList<WareType>(list2);
		}
		@Override
		protected void onPostExecute(ArrayList<WareType> list) {
			super.onPostExecute(list);
			dialog.dismiss();
			// Only mode 2 shows the opened type's name and the option button (for levelid "0", "4"
			// or "5"); modes 1, 3 and 4 reset the title and hide the button.
			if(date==2){
				title.setText(typeName2);
				if(levelid.equals("0")||levelid.equals("4")||levelid.equals("5")){
					optionBtn.setVisibility(View.VISIBLE);
				}
			}else{
				optionBtn.setVisibility(View.GONE);
				title.setText("商品类型");
			}
			// A failed or empty response zeroes both counters when no rows are held, and leaves
			// the adapter's current rows as they are.
			if (list == null) {
				isLoading = false;
				footer.findViewById(R.id.load_layout).setVisibility(View.GONE);
				if (list2.isEmpty()) {
					total = 0;
					listSize = 0;
					showRecord.setText("" + listSize);
					totalRecord.setText("" + total);
				}
			} else {
				// list2 becomes the combined list, so the next page and the size check in onLoad
				// both use it.
				list2 = list;
				listSize = list.size();
				// The first result creates and attaches the adapter; later results pass the new
				// list through onDateChanged.
				if (adapter == null) {
					adapter = new WareTypeAdapter(WareTypeActivity.this, list);
					wareTypeList.setAdapter(adapter);
					showRecord.setText("" + listSize);
					totalRecord.setText("" + total);
					isLoading = false;
				} else {
					adapter.onDateChanged(list);
					adapter.notifyDataSetChanged();
					footer.findViewById(R.id.load_layout).setVisibility(
							View.GONE);
					showRecord.setText("" + listSize);
					totalRecord.setText("" + total);
					isLoading = false;
				}
			}
		}

		@Override
		protected ArrayList<WareType> doInBackground(String... params) {
			showProgressBar();
			// The search text is sent only in modes 3 and 4, and only when it is not empty.
			String param = searchTxt.getText().toString();
			try {
				JSONObject jsonObject = new JSONObject();
				jsonObject.put("flyang", "20150107");
				jsonObject.put("page", page);
				jsonObject.put("rows", Constants.ROWS);
				jsonObject.put("fieldlist", "a.typeid,a.typename,a.lastnode,a.accid");
				// Modes 1 and 3 ask for first-level types with parent 0; modes 2 and 4 ask for the
				// children of typeId2.
				if(date == 1){
					jsonObject.put("p_typeid", 0);
				}else if(date == 2){
					jsonObject.put("p_typeid", typeId2);
				}else if(date == 3){
					jsonObject.put("p_typeid", 0);
					if(!TextUtils.isEmpty(param)){
						jsonObject.put("findbox", param);
					}
				}else if(date == 4){
					jsonObject.put("p_typeid", typeId2);
					if(!TextUtils.isEmpty(param)){
						jsonObject.put("findbox", param);
					}
				}
				String response = HttpUtils.doPost("waretypelist", jsonObject, 0);
				JSONObject json = new JSONObject(response);
				if(json.toString().contains("syserror")){
					final String syserror = json.getString("syserror");
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							ShowDialog.showPromptDialog(WareTypeActivity.this, "", "", syserror);
						}
					});
				}else{
					// When total is 0 nothing is parsed and the method returns null, which
					// onPostExecute handles like a failed request.
					total = json.getInt("total");
					if (total > 0) {
						// page is raised before parsing, so it always names the next page to
						// request.
						page++;
						JSONArray array = json.getJSONArray("rows");
						for (int i = 0; i < array.length(); i++) {
							JSONObject obj = array.getJSONObject(i);
							// Rows use upper-case keys; selbj and accid go into each WareType for
							// the adapter and the edit checks.
							typeId = obj.getString("TYPEID");
							typeName = obj.getString("TYPENAME");
							lastnode = obj.getString("LASTNODE");
							selbj = obj.getString("SELBJ");
							int accid = obj.getInt("ACCID");
							wareType = new WareType(typeId, typeName, lastnode,selbj);
							wareType.setAccid(accid);
							rows.add(wareType);
						}
						return rows;
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						Toast.makeText(getApplicationContext(),"您的网络不佳，请检查连接是否正常", Toast.LENGTH_SHORT).show();
					}
				});
			}
			return null;
		}

	}
	
	/**
	 * Posts "writeallaccwaretype" with typeId2 and params[0], "1" from the select-all row and "0"
	 * from the cancel row.
	 */
	class OptionTask extends AsyncTask<String , List<String>, String> {
		@Override
		protected void onPostExecute(String str) {
			super.onPostExecute(str);
			if (dialog != null && dialog.isShowing()) {
				dialog.dismiss();
			}
			// Whatever the server answered, the search is cleared and the second level reloads
			// from page 1, so the checkboxes show the stored state.
			searchTxt.setText("");
			adapter.clear();
			adapter.notifyDataSetChanged();
			date = 2;
			page = 1;
			new MyTask().execute();
		}
		@Override
		protected String doInBackground(String... params) {
			showProgressBar();
			try {
				JSONObject jsonObject = new JSONObject();
				jsonObject.put("flyang", "20150107");
				jsonObject.put("typeid", typeId2);
				jsonObject.put("value", params[0]);
				String response = HttpUtils.doPost("writeallaccwaretype", jsonObject, 0);
				JSONObject json = new JSONObject(response);
				if(json.toString().contains("syserror")){
					final String syserror = json.getString("syserror");
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							ShowDialog.showPromptDialog(WareTypeActivity.this, "", "", syserror);
						}
					});
				}else{
					int code = json.getInt("result");
					final String msg = json.getString("msg");
					// Both outcomes show the server's msg; only exceptions get the fixed network
					// toast.
					if (code == 1) {
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								Toast.makeText(WareTypeActivity.this, msg,
										Toast.LENGTH_SHORT).show();
							}
						});
					} else {
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								Toast.makeText(WareTypeActivity.this, msg,
										Toast.LENGTH_SHORT).show();
							}
						});
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						Toast.makeText(WareTypeActivity.this,"您的网络不佳，请检查连接是否正常", Toast.LENGTH_SHORT).show();
					}
				});
			} 
			// The result is always null; onPostExecute does not read it.
			return null;
		}
	}
}
