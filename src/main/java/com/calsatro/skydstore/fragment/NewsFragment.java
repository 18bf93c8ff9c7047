/*
 * Shows a grid of shelf items for one display, loaded from the server and opened for adding or
 * editing on tap. The list loads once, when the fragment is both visible and inflated. MyTask
 * fetches rows in the background, removes duplicate ids and appends them to listsWare, the list
 * the adapter shows. Results from the add and edit screens either reload the whole list or drop
 * the tapped row. The loading dialog is opened from the background task and closed in
 * onPostExecute.
 */
package com.calsatro.skydstore.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.calsatro.skydstore.R;
import com.calsatro.skydstore.activity.ChannelwareAddActivity;
import com.calsatro.skydstore.activity.ChannelwareModiActivity;
import com.calsatro.skydstore.activity.MainActivity;
import com.calsatro.skydstore.adapter.ChannelwareAdapter;
import com.calsatro.skydstore.utils.Constants;
import com.calsatro.skydstore.utils.HttpUtils;
import com.calsatro.skydstore.utils.LoadingDialog;
import com.calsatro.skydstore.utils.ShowDialog;
import com.calsatro.skydstore.utils.SingatureUtil;

import java.net.URI;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class NewsFragment extends MyLazyFragment implements AdapterView.OnItemClickListener {

	/**
	 * Inflated once and kept, so the same view is reused each time the fragment's view is rebuilt.
	 */
	private View view;
	private Dialog dialog;
	private GridView dg_ware;
	private LinearLayout linear_add;
	private TextView tv_wareno, tv_warename, tv_price;
	private ImageView iv_pic, iv_add;
	private boolean isPrepared;
	/**
	 * Set after the first load finishes, even if it failed, so lazyLoad never fetches the list a
	 * second time.
	 */
	private boolean mHasLoadOnce;
	private int dspid;
	private String houseid, accid, accname, epname,key;
	private static final int CHANNEL_WARE_CHANGED=2;/*货架图片修改*/
	private static final int CHANNEL_WARE_CHANGED_DELETE=3;/*货架商品删除*/
	/**
	 * Grid position of the item last opened for editing, used when that item is deleted.
	 */
	private int pos;
	/**
	 * Each row is {wareid, warename, wareno, units, retailsale, imgname}; index 0 is the id used
	 * for taps and for de-duplication.
	 */
	private List<String[]> listsWare = new ArrayList<String[]>();
	private ChannelwareAdapter adapter;
	private MyTask myTask;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		if (view == null) {
			view = inflater.inflate(R.layout.fragment_channel_ware, container,
					false);
			isPrepared = true;
			lazyLoad();
		}
		// A view can have only one parent, so a reused view is detached from its old container
		// before it is returned.
		ViewGroup parent = (ViewGroup) view.getParent();
		if (parent != null) {
			parent.removeView(view);
		}
		return view;
	}
	
	@Override
	protected void lazyLoad() {
		// Loads only when the fragment is visible, its view exists and nothing has been loaded
		// yet.
		if (!isVisible || !isPrepared || mHasLoadOnce) {
			return;
		}
		initView();
		myTask = new MyTask();
		myTask.execute();
	}
	
	private void initView() {
		dspid = getArguments().getInt("dspid");
		// Reads static fields of MainActivity, so those must be set before this fragment loads.
		houseid= MainActivity.houseid;
		 accid = MainActivity.accid;
		 accname = MainActivity.accname;
		 epname = MainActivity.epname;
		dg_ware = (GridView) view.findViewById(R.id.draggrid_channel_ware);
		adapter=new ChannelwareAdapter(getActivity(), listsWare);
		dg_ware.setAdapter(adapter);
		dg_ware.setOnItemClickListener(this);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		/*点击就修改对应品种*/
		int count=adapter.getCount();
		// The last grid position is treated as the add entry, and every other position as an
		// existing item.
		if (position ==count - 1) {
			/**触发新增商品*/
			Intent it = new Intent(getActivity(), ChannelwareAddActivity.class);
			it.putExtra("dspid", dspid);
			startActivityForResult(it, 0);
		} else {
			/**点击商品跳转编辑*/
			pos=position;
			String[] array=(String[]) adapter.getItem(position);
			 String wareid=array[0];

			Intent it = new Intent(getActivity(),
					ChannelwareModiActivity.class);
			it.putExtra("dspid", dspid);
			it.putExtra("wareid", wareid);
			// Both screens use request code 0, so onActivityResult tells them apart only by result
			// code.
			startActivityForResult(it, 0);
		}
	}
	
	/*接收响应的返回值刷新界面*/
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Switches on resultCode; any other code, including a plain back press, changes nothing.
		switch (resultCode) {
		case CHANNEL_WARE_CHANGED:
			if(adapter!=null){
				// MyTask's rows are appended to listsWare, so both lists are emptied first or the reload would
				// duplicate every item.
				adapter.clear();
				listsWare.clear();
			}
			MyTask taskLoadAgain=new MyTask();
			taskLoadAgain.execute();
			break;
		case CHANNEL_WARE_CHANGED_DELETE:
			// Relies on pos still holding the position set when the edit screen was opened.
			adapter.deleteItem(pos);
			break;
		default:
			break;
		}
	}
	/**商品列表*/
	class MyTask extends AsyncTask<String, Void, List<String[]>> {
		
		@Override
		protected void onCancelled() {
			super.onCancelled();
			// Clears the field so a cancelled task is not kept around.
			myTask = null;
		}

		@Override
		protected List<String[]> doInBackground(String... params) {
			/**显示进度条*/
			showProgressBar();
			key = SingatureUtil.getSingature("ssss");
			// epname is URL-encoded; houseid and dspid are inserted as they are, and the signature
			// is appended at the end.
			URI uri = URI.create(Constants.HOST + "action=listwaredisplay&houseid="
					+ houseid + "&dspid=" + dspid + "&lastop="+Uri.encode(epname)+key);
			try {
				String response = HttpUtils.get(uri);
				JSONObject obj = new JSONObject(response);
				String info = obj.toString();
				/** 接收服务器推送的错误信息 */
				if (info.contains("syserror")) {
					final String result = obj.getString("syserror");
					final Activity activity = getActivity();
					if (activity != null) activity.runOnUiThread(new Runnable() {
						
						@Override
						public void run() {
							  ShowDialog.showPromptDialog(activity, accid, accname, result);
						}
					});
					
					/** 解析返回的品种信息 */
				} else {
					
				// A total of zero or less logs a message and returns null, so the list stays as it
				// is.
				int total=Integer.parseInt(obj.getString("total"));
				
				if(total>=1) {
						JSONArray array = obj.getJSONArray("rows");
						List<String[]> rows = new ArrayList<String[]>();
						for (int i = 0; i < array.length(); i++) {
							JSONObject temp = array.getJSONObject(i);

							String wareid = temp.getString("WAREID");
							String warename = temp.getString("WARENAME");
							String wareno = temp.getString("WARENO");
							String units = temp.getString("UNITS");
							String retailsale = temp.getString("RETAILSALE");
							String imgname = temp.getString("IMAGENAME0");
							String array1[] = { wareid, warename, wareno, units,
									retailsale, imgname };
							rows.add(array1);
						}
						// onPostExecute de-duplicates these rows and appends them to the shared
						// list handed to the adapter.
						return rows;
					} else {
						Log.v("info", "无记录...");
					}
			}
			} catch (Exception e) {
				e.printStackTrace();
				final Activity activity = getActivity();
				if (activity != null) activity.runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						Toast.makeText(activity, "您的网络不佳，请检查连接是否正常", Toast.LENGTH_LONG).show();
					}
				});
				
			}
			return null;
		}

		@Override
		protected void onPostExecute(List<String[]> result) {
			super.onPostExecute(result);
			if(dialog != null && dialog.isShowing()){
				dialog.cancel();
				dialog = null;
			}
			mHasLoadOnce = true;
			if(result!=null) {
				/*按商品id去掉重复的商品*/
				if(result.size()!=1){
					for (int i = 0; i < result.size(); i++) {
						for (int j = result.size() - 1; j > i; j--) {
							if (result.get(i)[0].equals(result.get(j)[0])) {
								result.remove(j);
							}
						}
					}
				}
				

					// Appends rather than replaces, which is why a reload clears listsWare first.
					listsWare.addAll(result);
					adapter.onDataChange(listsWare);
			}
		}
	}
	public void showProgressBar() {
		final Activity activity = getActivity();
		if (activity == null) {
			return;
		}
		activity.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				// Reuses an existing dialog; onPostExecute sets the field to null, so the next
				// load creates a new one.
				if (dialog != null) {
					dialog.show();
				} else {
					dialog = LoadingDialog.getLoadingDialog(activity);
					dialog.show();
				}
			}
		});
	}
}
