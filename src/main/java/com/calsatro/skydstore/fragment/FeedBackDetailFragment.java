/*
 * Shows the user's feedback entries in an expandable list, fetched page by page from the
 * "userbacklist" service. The first page loads lazily once the fragment is visible and its view is
 * inflated. Later pages load when a scroll stops at the bottom row. `MyTask` parses each page into
 * `Sysnotice` rows in the background, and its `onPostExecute` appends them to `list2`, which the
 * adapter also holds. Expanding a group collapses the others, and an entry whose TAG is "0" is
 * sent to "readuserbackbyid" so the adapter can mark it read. The parent activity's
 * `isDataChanged` flag resets paging.
 */
package com.calsatro.skydstore.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ExpandableListView;
import android.widget.Toast;

import com.calsatro.skydstore.R;
import com.calsatro.skydstore.activity.FeedBackInfoActivity;
import com.calsatro.skydstore.activity.MainActivity;
import com.calsatro.skydstore.adapter.FeedbackAdapter;
import com.calsatro.skydstore.domain.Sysnotice;
import com.calsatro.skydstore.utils.Constants;
import com.calsatro.skydstore.utils.HttpUtils;
import com.calsatro.skydstore.utils.LoadingDialog;
import com.calsatro.skydstore.utils.ShowDialog;
import com.calsatro.skydstore.utils.SingatureUtil;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * @method 意见反馈
 *
 */
public class FeedBackDetailFragment extends MyLazyFragment implements View.OnClickListener,AbsListView.OnScrollListener {
	private View view;
	private String accid;
	private String accname;
	private String epid;
	private Dialog dialog;
	private FeedbackAdapter adapter;
	/**
	 * Next page to request; it starts at 1 and is reset to 1 by `lazyLoad`.
	 */
	private int page=1;
	/**
	 * Rows held in `list2`; `onLoad` compares it with `total` to decide whether to fetch again.
	 */
	private int showNumber;
	private int total;//总条数
	private String key;
	private FeedBackInfoActivity parentActivity;
	/**
	 * Set once the view is inflated, so `lazyLoad` does nothing before `onCreateView`.
	 */
	private boolean isPrepared;
    private boolean mHasLoadOnce;
	private int lastVisibleItem;
	private int totalItemCount;
	/**
	 * True while a scroll-triggered load is running, so stopping at the bottom again does not
	 * start a second task.
	 */
	private boolean isLoading;
	private ExpandableListView ex;
	private MyTask myTask;
	
	/**
	 * Holds every page loaded so far and is the same list the adapter displays.
	 */
	ArrayList<Sysnotice> list2=new ArrayList<Sysnotice>();
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		parentActivity=(FeedBackInfoActivity)getActivity();
		// The inflated view is cached, so inflation and the first `lazyLoad` happen only once per
		// fragment instance.
		if(view==null){
			view=inflater.inflate(R.layout.activity_feedback_detail, container,false);
			isPrepared=true;
			lazyLoad();
		}
		// A cached view may still be attached to an earlier container; it must be detached before
		// it is returned again.
		ViewGroup p=(ViewGroup) view.getParent();
		if(p!=null){
			p.removeView(view);
		}
		return view;
	}
	
	@Override
	protected void lazyLoad() {
		// Clearing `mHasLoadOnce` lets the check below pass again. `list2` is cleared only when an
		// adapter exists, because the adapter shares that list.
		if(parentActivity.isDataChanged){//数据有变化时重置并重新加载
			mHasLoadOnce = false;
			parentActivity.isDataChanged = false;
			page=1;
			if(adapter!=null){
				list2.clear();
			}
			
		}
		// Loads only when the fragment is visible, its view is prepared, and nothing has loaded
		// since the last reset.
		if(!isVisible||!isPrepared||mHasLoadOnce){
			return;
		}
		// Runs on every load, so the `MainActivity` values are re-read and the listeners are
		// attached again.
		initView();
		setListener();
		myTask=new MyTask();
		myTask.execute();
	}
	
	
	
	private void initView() {
		accname=MainActivity.accname;
		accid=MainActivity.accid;
		epid=MainActivity.epid;
		ex=(ExpandableListView) view.findViewById(R.id.expand_sys_notice);
	}
		
	private void setListener() {
		ex.setOnScrollListener(this);
		// 设置ExpandableListView的group的展开事件
		ex.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {
					
				@Override
				public void onGroupExpand(int groupPosition) {
					// 实现ExpandableListView中一次只可以显示一个group.当点击一个group项时，其他的都合并起来。
					for(int i=0;i<list2.size();i++){
						if(groupPosition!=i){
							ex.collapseGroup(i);
						}
					}
					//判断当前公告是否已读并且调用网络接口，实现已读。
					Sysnotice sys=(Sysnotice) ex.getItemAtPosition(groupPosition);
					String ggid=sys.getGgid();
					String rdbj=sys.getRdbj();
					if(rdbj.equals("0")){
						onReading(ggid,groupPosition);
					}
				}
		});
	}
			
	@Override
	public void onClick(View v) {
		v.getId();
	}
		
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// One past the last visible index, e.g. 10 + 10 = 20, which equals a `totalItemCount` of
		// 20 when the bottom row is on screen.
		lastVisibleItem=firstVisibleItem+visibleItemCount;
		this.totalItemCount=totalItemCount;
	}
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// Needs the list to be at its bottom row, the scroll to have come to rest, and no load in
		// flight.
		if(lastVisibleItem==totalItemCount&&scrollState==AbsListView.OnScrollListener.SCROLL_STATE_IDLE&&isLoading==false){
			isLoading=true;
			onLoad();
		}
	}
	private void onLoad() {
		// E.g. with `total` 45 and 45 rows in `list2` only the toast is shown; with 20 rows
		// another page is fetched.
		if(showNumber==total){
			Toast.makeText(getActivity(), "已加载完全部数据", Toast.LENGTH_LONG).show();
			isLoading=false;
		}else{
			new MyTask().execute();
		}
	}
		
	class MyTask extends AsyncTask<String, Void, ArrayList<Sysnotice>>{
			
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}
			
		@Override
		protected void onPostExecute(ArrayList<Sysnotice> result) {
			super.onPostExecute(result);
			// Set even when the result is null, so a failed or empty load is not retried on
			// visibility until `isDataChanged` resets it.
			mHasLoadOnce = true;
			isLoading = false;
			// Dismisses the loading dialog that `showProgressBar` opened from `doInBackground`.
			if (dialog != null && dialog.isShowing()) {
				dialog.dismiss();
				dialog=null;
			}
			// The fragment may have been detached while the request ran; without an activity there
			// is nothing to update.
			if (getActivity() == null) {
				return;
			}
			if(result!=null){
				list2.addAll(result);
				showNumber=list2.size();
				// The adapter is given `list2` itself, so later appends and clears change what it
				// shows.
				result = list2;
				if(adapter==null){
				 	adapter=new FeedbackAdapter(getActivity(), result);
				 	ex.setGroupIndicator(null);
				 	ex.setAdapter(adapter);
				 }else{
					adapter.onDataChange(result);
				 }
			}
		}
			
		@Override
		protected ArrayList<Sysnotice> doInBackground(String... params) {
			// Called on the worker thread; `showProgressBar` posts the dialog creation to the UI
			// thread.
			showProgressBar();
			ArrayList<Sysnotice> list=null;
			try {
				JSONObject jsonObject=new JSONObject();
				jsonObject.put("flyang","20150107");
				jsonObject.put("page", page);
				jsonObject.put("rows", Constants.ROWS);
				jsonObject.put("sort", "id");
				jsonObject.put("order", "desc");
				jsonObject.put("fieldlist", "*");
				if(!TextUtils.isEmpty(epid)){
					jsonObject.put("epid", epid);
				}
				String response=HttpUtils.doPost("userbacklist", jsonObject,0);
				JSONObject json=new JSONObject(response);
				String mString=json.toString();
				// Server errors are detected by searching the whole JSON text for "syserror".
				if(mString.contains("syserror")){
					final String syserror=json.getString("syserror");
					final Activity activity = getActivity();
					if (activity != null) activity.runOnUiThread(new Runnable() {
						
						@Override
						public void run() {
							ShowDialog.showPromptDialog(activity, accid, accname, syserror);
						}
					});
				}else{
					total=json.getInt("total");
					JSONArray array=json.getJSONArray("rows");
					// With no rows it returns null, so nothing is appended and `page` does not
					// advance.
					if(total<1){
						return null;
					}else{
						//分别获取用户建议的ID,用户建议的内容（导入与之一致），上报日期,反馈状态，回复内容
						ArrayList<Sysnotice> rows=new ArrayList<Sysnotice>();
						for(int i=0;i<array.length();i++){
							JSONObject obj=array.getJSONObject(i);
							String ggid=obj.getString("ID");
							// Both the title and the body come from CONTENT, with every space
							// removed, not just the ends trimmed.
							String topical=obj.getString("CONTENT").trim().replace(" ", "");
							String notedate=obj.getString("NOTEDATE").trim();
							String content=obj.getString("CONTENT").trim().replace(" ", "");
							String remark=obj.getString("REMARK").trim().replace(" ", "");
							String rdbj=obj.getString("TAG");
							// Drops everything from the last colon, e.g. "a:b:c" becomes "a:b". A
							// value with no colon throws, and the catch below reports it.
							String mnotedate=notedate.substring(0,notedate.lastIndexOf(":"));
							Sysnotice notice=new Sysnotice(ggid, topical, mnotedate, content, rdbj);
							notice.setRemark(remark);
							// onPostExecute appends the rows to the shared list2, so it holds
							// every page loaded so far.
							rows.add(notice);
						}
						// page advances only after a page with rows has been read.
						page++;
						list=rows;
					}
					
				}
			
			} catch (Exception e) {
			// Any failure, including a JSON or parse error, shows the network toast and returns
			// `list`, which stays null unless the rows were already built.
			e.printStackTrace();
			final Activity activity = getActivity();
			if (activity != null) activity.runOnUiThread(new Runnable() {
					
				@Override
				public void run() {
					Toast.makeText(activity, "您的网络不佳，请检查连接是否正常", Toast.LENGTH_SHORT).show();
				}
			});
			}
			return list;
		}
			
	}
		
		/**
		 * 将某条公告标记为已读
		 * @param ggid
		 * @param groupPosition
		 */
		protected void onReading(final String ggid,final int groupPosition) {
			// Runs on a plain thread, so every UI change below is posted with `runOnUiThread`.
			new Thread(new Runnable() {
				private String msg;
				@Override
				public void run() {
					showProgressBar();
					key=SingatureUtil.getSingature(epid);
					try {
						JSONObject jsonObject=new JSONObject();
						jsonObject.put("flyang","20150107");
						jsonObject.put("id", ggid);
						if(!TextUtils.isEmpty(epid)){
							jsonObject.put("epid", epid);
						}
						String response=HttpUtils.doPost("readuserbackbyid", jsonObject,0);
						JSONObject json=new JSONObject(response);
						if(json.toString().contains("syserror")){
							final String syserror=json.getString("syserror");
							final Activity activity = getActivity();
							if (activity != null) activity.runOnUiThread(new Runnable() {
								
								@Override
								public void run() {
									LoadingDialog.setLoadingDialogDismiss(dialog);
									ShowDialog.showPromptDialog(activity, accid, accname, syserror);
								}
							});
						}else{
							// "result" is read as a string and parsed, so a non-numeric value
							// throws into the catch below.
							int i=Integer.parseInt(json.getString("result"));
							msg=json.getString("msg");
							if(i==1){
								final Activity activity = getActivity();
								if (activity != null) activity.runOnUiThread(new Runnable() {
									
									@Override
									public void run() {
										// Updates only the local row at `groupPosition`, after the
										// server has accepted the read.
										adapter.update(groupPosition);//改变服务器端的read值后的回调操作
										LoadingDialog.setLoadingDialogDismiss(dialog);
									}
								});
							}else{
								final Activity activity = getActivity();
								if (activity != null) activity.runOnUiThread(new Runnable() {
									
									@Override
									public void run() {
										LoadingDialog.setLoadingDialogDismiss(dialog);
										Toast.makeText(activity, msg, Toast.LENGTH_SHORT).show();
									}
								});
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
						final Activity activity = getActivity();
						if (activity != null) activity.runOnUiThread(new Runnable() {
							
							@Override
							public void run() {
								LoadingDialog.setLoadingDialogDismiss(dialog);
								Toast.makeText(activity, "您的网络不佳，请检查连接是否正常", Toast.LENGTH_LONG).show();
							}
						});
					}
				}
			}).start();
			
		}
		
	public void showProgressBar(){
		// Each call creates a new loading dialog and stores it in `dialog`, replacing any earlier
		// one.
		getActivity().runOnUiThread(new Runnable() {
			
			public void run() {
				dialog=LoadingDialog.getLoadingDialog(getActivity());
				dialog.show();
			}
		});
	}
}
