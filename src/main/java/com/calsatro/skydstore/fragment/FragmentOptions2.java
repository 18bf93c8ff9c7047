/*
 * Loads the list of program entries for one page id into a ListView, either from the server or
 * from a string cached in SharedPreferences. initView reads index and pageid from the fragment
 * arguments. It rebuilds the list from the cache when the stored menu date matches
 * MainActivity.menuDate, and otherwise starts MyTask. MyTask fetches and parses rows off the main
 * thread, and onPostExecute then refills listFun, refreshes the adapter and rewrites the cache. A
 * broadcast receiver and onResume both redraw the adapter according to count values held in static
 * MainActivity fields.
 */
package com.calsatro.skydstore.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.calsatro.skydstore.R;
import com.calsatro.skydstore.activity.MainActivity;
import com.calsatro.skydstore.adapter.Options2Adapter;
import com.calsatro.skydstore.domain.Function;
import com.calsatro.skydstore.utils.Constants;
import com.calsatro.skydstore.utils.HttpUtils;
import com.calsatro.skydstore.utils.LoadingDialog;
import com.calsatro.skydstore.utils.ShowDialog;
import com.calsatro.skydstore.utils.SingatureUtil;
import com.calsatro.skydstore.utils.ToastUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class FragmentOptions2 extends Fragment implements View.OnClickListener{
	/**
	 * Created lazily on the UI thread by showProgressBar, reused by later tasks and dismissed in
	 * onPostExecute.
	 */
	private Dialog dialog; 
	private String epid;
	private String menuDate;
	private ListView lv_options;

	private Options2Adapter adapter;
	private MyBroadcastReceiver receiver;

	/**
	 * The adapter is built on this instance, so each load clears and refills it instead of
	 * assigning a new list.
	 */
	ArrayList<Function> listFun=new ArrayList<Function>();
	/**
	 * Chooses which MainActivity count fields onResume checks; only 1, 2 and 3 have branches.
	 */
	private int index; 
	private SharedPreferences sp1;
	private boolean isPrepared;
	private boolean isVisible;
	private int pageid;
	private View view;
	/**
	 * Opened on the file named "pageid"+pageid, which holds one key of the same name with the
	 * serialized list.
	 */
	private SharedPreferences sp;

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);

		if (getUserVisibleHint()) {
			isVisible=true;
		} else {
			isVisible=false;
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflates only on the first call; later calls reuse the kept view.
		if (view == null) {
			view = inflater.inflate(R.layout.fragment_options2, null);
		}

		// A reused view may still belong to the previous container, and adding a child that
		// already has a parent throws, so it is detached first; initView runs only when there was
		// no parent, which includes first creation.
		ViewGroup parent = (ViewGroup) view.getParent();  
		if (parent != null) {  
			parent.removeView(view);  
		}else {
			Log.v("info2", "options--parent=null");
			initView();
		}
		isPrepared=true;

		return view;
	}

	private void initView() {
		// Copied once from static MainActivity fields; later requests from refreshData reuse these
		// values.
		epid=MainActivity.epid;
		menuDate=MainActivity.menuDate;
		
		// The arguments must be set; with no bundle, getInt is called on null and throws.
		Bundle bundle=getArguments();
		index=bundle.getInt("index");
		pageid=bundle.getInt("pageid");
		lv_options = (ListView) view.findViewById(R.id.lv_options);

		adapter = new Options2Adapter(getActivity(), listFun);
		lv_options.setAdapter(adapter);
		
		// sp1 records, per page, the menu date the cache was written for; for pageid 5 the date is
		// key "menudate5" in "usecount" and the list is key "pageid5" in file "pageid5".
		sp1 = getActivity().getSharedPreferences("usecount",Activity.MODE_PRIVATE);
		String lastdate=sp1.getString("menudate"+pageid, "");
		sp = getActivity().getSharedPreferences("pageid"+pageid,Activity.MODE_PRIVATE);
		String pagesString=sp.getString("pageid"+pageid, null);

		// The cache is used only when menuDate is non-empty, equals the stored date, and the
		// cached string splits into more than three entries; every other path fetches from the
		// server.
		if (!TextUtils.isEmpty(menuDate)) {
			if (menuDate.equals(lastdate)) {
				if (pagesString==null) {
					new MyTask().execute();
				}else {
					// cached entries: "progid^progname^pageid^grpname" joined by "|"
					String[] funs=pagesString.split("\\|");
					// For example "a^X^5^G|b^Y^5^G|c^Z^5^G" splits into three entries and is
					// refetched, while four or more are rebuilt locally.
					if (funs.length<=3) {
						new MyTask().execute();
					}else {
						listFun.clear();
						for (int i = 0; i < funs.length; i++) {
							// Each entry must have four "^" fields with an integer third field, or
							// indexing and parseInt throw; progno, sysname and selbj are not
							// restored from the cache.
							String[] fun=funs[i].split("\\^");
							Function fun2=new Function();
							fun2.setProgid(fun[0]);
							fun2.setProgname(fun[1]);
							fun2.setPageid(Integer.parseInt(fun[2]));
							fun2.setGrpname(fun[3]);
							listFun.add(fun2); 
						}
						adapter.onDataChange(listFun);
					}
				}
			}else {
				new MyTask().execute();
			}
		}else {
			new MyTask().execute();
		}

		registerBroadcast();
	}

	@Override
	public void onResume() {
		super.onResume();
		// Only a visible fragment redraws, and only when the count field for its index is
		// non-null; for index 2 the literal string "null" also counts as absent.
		if (!getUserVisibleHint()) {
			return;
		}else {
			if (index==1) {
				String num1=MainActivity.gysfhdnum;
				if (num1!=null) {
					if (adapter!=null) {
						adapter.notifyDataSetChanged();
					}
				}
			}else if (index==2) {
				String num1=MainActivity.jxsordnum;
				String num2=MainActivity.jxsthnum;
				if ((num1!=null&&!"null".equals(num1))||(num2!=null&&!"null".equals(num2))) {
					if (adapter!=null) {
						adapter.notifyDataSetChanged();
					}
				}
			}else if (index==3) {
				String num1=MainActivity.ztdcdnum;
				if (num1!=null) {
					if (adapter!=null) {
						adapter.notifyDataSetChanged();
					}
				}
			}
		}
		Log.v("info", "onResume().....");
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

		// Releases the receiver registered by registerBroadcast.
		getActivity().unregisterReceiver(receiver);
	}

	private void registerBroadcast() {
		IntentFilter filter=new IntentFilter();
		// Unregistering the previous receiver before replacing it keeps a repeated initView from
		// leaving two receivers for the same actions.
		if (receiver!=null) {
			getActivity().unregisterReceiver(receiver);
		}
		receiver=new MyBroadcastReceiver();
		filter.addAction("action.cgjh.notification");
		filter.addAction("action.khdd.notification");
		filter.addAction("action.pftk.notification");
		filter.addAction("action.zydb.notification");
		filter.addAction("action.allotinhadd.commit");
		filter.addAction("action.allotinhadd.back");
		filter.addAction("action.allotinhmodi.commit");
		filter.addAction("action.allotinhmodi.delete");
		filter.addAction("action.allotinhmodi.back");
		filter.addAction("action.allotinhmodi.revoke");
		getActivity().registerReceiver(receiver, filter);
	}

	/**
	 * Redraws only when the relevant count is non-null and not "0", which is stricter than
	 * onResume; the allotinh actions in the filter match no branch here and are ignored.
	 */
	class MyBroadcastReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action=intent.getAction();
			if(action.equals("action.cgjh.notification")){
			    String num1=MainActivity.gysfhdnum;
				if(num1!=null&&!num1.equals("0")){
					if (adapter!=null) {
						adapter.notifyDataSetChanged();
					}
				}
			}else if(action.equals("action.khdd.notification")||action.equals("action.pftk.notification")){
				String num1=MainActivity.jxsordnum;
				String num2=MainActivity.jxsthnum;
				if((num1!=null&&!"null".equals(num1)&&!num1.equals("0"))||(num2!=null&&!"null".equals(num2)&&!num2.equals("0"))){
					if (adapter!=null) {
						adapter.notifyDataSetChanged();
					}
				}
			}else if(action.equals("action.zydb.notification")){
				String num1=MainActivity.ztdcdnum;
				if(num1!=null&&!num1.equals("0")){
					if (adapter!=null) {
						adapter.notifyDataSetChanged();
					}
				}
			}
		}
	}

	@Override
	public void onClick(View v) {
	}

	/**
	 * Clears both the list and the adapter before fetching, and stores the new pageid so the
	 * request and the cache keys in onPostExecute use it.
	 */
	public void refreshData(int pageid) {
		listFun.clear();
		adapter.clear();
		this.pageid=pageid;
		new MyTask().execute();
	}
	
	class MyTask extends AsyncTask<String, Void, List<Function>>{

		@Override
		protected void onCancelled() {
			super.onCancelled();
		}

		@Override
		protected void onPostExecute(List<Function> result) {
			super.onPostExecute(result);
			// The task can finish after the fragment is detached; in that case nothing is touched.
			if (FragmentOptions2.this.isAdded()) {
				LoadingDialog.setLoadingDialogDismiss(dialog);
				// A null result, from a syserror, a zero total or an exception, keeps the current
				// list and cache as they were.
				if (result!=null) {
					listFun.clear();
					listFun.addAll(result);
					adapter.onDataChange(listFun);
					sp1.edit().putString("menudate"+pageid, menuDate).commit();
					SharedPreferences.Editor et = sp.edit();
					// The file is cleared before the new list is written, so the single key left
					// is the current page's.
					et.clear().commit();
					// Builds the same format initView parses; two entries give
					// "p1^Name1^5^G|p2^Name2^5^G", with no separator before the first.
					StringBuffer sb=new StringBuffer();
					for (int i = 0; i < listFun.size(); i++) {
						Function fun=listFun.get(i);
						String string=fun.getProgid()+"^"+fun.getProgname()+"^"+fun.getPageid()+"^"+fun.getGrpname();
						if (i==0) {
							sb.append(string);
						}else {
							sb.append("|"+string);
						}
					}
					et.putString("pageid"+pageid, sb.toString()).commit();
				}
			}
		}

		@Override
		protected List<Function> doInBackground(String... params) {
			try {
				// getActivity is null once detached, and the resulting exception is caught so the
				// request still goes ahead without a dialog.
				showProgressBar();
			} catch (Exception e) {
				Log.e("", "doInBackground: getActivity is null");
			}
			String tag=SingatureUtil.getSingature(epid);

			String url=Constants.HOST+"action=listprogpage&pageid="+pageid+tag;
			if (!TextUtils.isEmpty(MainActivity.tag)) {
				url=url+"&hytag="+MainActivity.tag;
			}
			// Rows are added to a new list, which onPostExecute copies into listFun; setting list
			// to null only marks failure.
			List<Function> list=new ArrayList<Function>();
			try {
				// The body carries the page id and, when MainActivity.tag is set, the same tag as
				// hytag.
				JSONObject jsonObject=new JSONObject();
				jsonObject.put("flyang", "20150107");
				jsonObject.put("pageid", pageid);
				if (!TextUtils.isEmpty(MainActivity.tag)) {
					jsonObject.put("hytag", MainActivity.tag);
				}
				String result=HttpUtils.doPost("listprogpage", jsonObject, 0);
				
				JSONObject json=new JSONObject(result);
				// A server-reported error is shown in a dialog on the UI thread because this
				// method runs on a worker thread.
				if(json.has("syserror")){
					final String syserror=json.getString("syserror");
					final Activity activity = getActivity();
					if (activity != null) activity.runOnUiThread(new Runnable() {
	                    @Override
	                    public void run() {
	                    	ShowDialog.showPromptDialog(activity, "", "", syserror);
	                    }
	                });
					list=null;
				}else{
					String total=json.getString("total");
					// A non-numeric total throws and falls to the catch; a total of 0 yields null,
					// so an empty page is never cached.
					int toadl=Integer.parseInt(total);
					if(toadl>0){
						JSONArray array=json.getJSONArray("rows");
						for (int i = 0; i < array.length(); i++) {
							JSONObject jobj=array.getJSONObject(i);
							String progid=jobj.getString("PROGID");
							String progname=jobj.getString("PROGNAME");
							String progno=jobj.getString("PROGNO");
							String sysname=jobj.getString("SYSNAME");
							String grpname=jobj.getString("GRPNAME");

							Function fun=new Function();
							fun.setProgid(progid);
							fun.setProgname(progname);
							fun.setProgno(progno);
							fun.setSysname(sysname);
							// Every fetched row gets selbj "1".
							fun.setSelbj("1");
							fun.setGrpname(grpname);
							fun.setPageid(pageid);
							list.add(fun);
						}
					}else{
						list=null;
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
				ToastUtils.show("您的网络不佳，请检查连接是否正常",0);
				list=null;
			}
			return list;
		}
	}

	/**
	 * Called from doInBackground, so the dialog is created and shown through runOnUiThread; the
	 * first call creates it and later calls show the same one.
	 */
	public void showProgressBar() {
		getActivity().runOnUiThread(new Runnable() {
       	 @Override
       	 public void run() {
       		 if (dialog!=null) {
       			 dialog.show();
       		 }else {
       			 dialog=LoadingDialog.getLoadingDialog(getActivity());
       			 dialog.show();
       		 }
       	 }
       });
       
	}
}
