/*
 * Shows the salespeople for a sale note as a list of names with checkboxes, where a WaresaleMan
 * whose selbj is "1" is drawn checked. The public methods edit the backing list and call
 * notifyDataSetChanged, and getChoiceSaleMan collects the checked people. MyCheckedListener sends
 * a checkbox change to the "writewaresaleman" endpoint on a background thread, shows a shared
 * loading dialog on the UI thread while the request runs, and on success writes the new selbj into
 * the row. getView sets the noteno field each time it binds a row, and the listener reads that
 * field when it builds a request, so the two share state.
 */
package com.calsatro.skydstore.adapter;

import android.app.Activity;
import android.app.Dialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;
import android.widget.Toast;

import com.calsatro.skydstore.R;
import com.calsatro.skydstore.domain.WaresaleMan;
import com.calsatro.skydstore.utils.HttpUtils;
import com.calsatro.skydstore.utils.LoadingDialog;
import com.calsatro.skydstore.utils.ShowDialog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class WaresaleManAdapter extends BaseAdapter {

	private List<WaresaleMan> list;
	private LayoutInflater inflater;
	private Activity activity;
	/**
	 * One loading dialog shared by all requests. showProgressBar creates it on first use, and
	 * every result path dismisses it.
	 */
	private Dialog dialog;
	/**
	 * Holds the noteno of the row most recently bound by getView. A request uses whatever value it
	 * holds when the request is built.
	 */
	private String noteno;
	private ViewHolder  viewHolder;
	
	public WaresaleManAdapter(Activity activity,List<WaresaleMan> list){
		this.activity=activity;
		this.list=list;
		inflater=LayoutInflater.from(activity);
	}
	
	public int addItem(WaresaleMan house) {
		list.add(0, house);
		notifyDataSetChanged();
		return getCount();
	}

	public int onDateChange(List<WaresaleMan> list) {
		this.list = list;
		notifyDataSetChanged();
		return getCount();
	}

	public int upDate(int position, WaresaleMan house) {
		this.list.set(position, house);
		notifyDataSetChanged();
		return getCount();
	}

	public int delete(int position) {
		this.list.remove(position);
		notifyDataSetChanged();
		return getCount();
	}
	
	
	/**
	 * Changes only the in-memory flag and redraws. Nothing is sent to the server.
	 */
	public void updateSingleStatus(int position,String status){
		WaresaleMan saleMan=list.get(position);
		saleMan.setSelbj(status);
		list.set(position, saleMan);
		notifyDataSetChanged();
	}
	
	
	public void clear(){
		this.list.clear();
		notifyDataSetChanged();
	}
	
	public List<WaresaleMan> getChoiceSaleMan(){
		List<WaresaleMan> result = null;
		// Returns null, not an empty list, when there is no data. Otherwise it returns a new list,
		// which is empty if no row has selbj "1".
		if(this.list==null || this.list.size()==0){
			return result;
		}
		result = new ArrayList<WaresaleMan>();
		for(int i=0;i<list.size();i++){
			// equals is called on getSelbj, so every row needs a non-null selbj here and in
			// getView.
			if(this.list.get(i).getSelbj().equals("1")){
				result.add(list.get(i));
			}
		}
		return result;
	}

	@Override
	public int getCount() {
		// A null list counts as zero rows.
		return list == null ? 0 : list.size();
	}

	@Override
	public Object getItem(int position) {
		return this.list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// The holder is stored in a field but assigned again for every row, so it only refers to
		// the row being bound at that moment.
		viewHolder = null;
		if(convertView==null){
			viewHolder= new ViewHolder();
			convertView=inflater.inflate(R.layout.activity_waresaleman_item, null);
			viewHolder.tv_saleman=(TextView) convertView.findViewById(R.id.tv_saleman);
			viewHolder.cb_saleman=(CheckBox) convertView.findViewById(R.id.cb_saleman);
			convertView.setTag(viewHolder);
		}else{
			viewHolder= (ViewHolder) convertView.getTag();
		}
		WaresaleMan waresaleMan=list.get(position);
		noteno = waresaleMan.getNoteno(); 
		String epid=waresaleMan.getEpid(); 
		String saleman=waresaleMan.getEpname(); 
		//设置checkbox状态
		if(waresaleMan.getSelbj().equals("1")){
			viewHolder.cb_saleman.setChecked(true);
		}else{
			viewHolder.cb_saleman.setChecked(false);
		}
		viewHolder.tv_saleman.setText(saleman);
		return convertView;
	}
	
	
	/**
	 * Turns a checkbox change into a server update for the row at position. The value sent comes
	 * from isChecked, not from the selbj stored by the constructor.
	 */
	class MyCheckedListener implements CompoundButton.OnCheckedChangeListener {
		private String epid;
		private String selbj;
		private int position;
		
		public MyCheckedListener(int position, String epid, String selbj) {
			this.position=position;
			this.epid=epid;
			this.selbj=selbj;
		}		

		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			if(isChecked){
				updateChoiceSaleMan("1", "选择成功",buttonView);
			}else{
				updateChoiceSaleMan("0", "取消成功",buttonView);
			}
		}
		
		
		/**
		 * 选择营业员
		 * @param selbj 1:选择，0：取消
		 * @param msg   操作成功提示信息
		 * @param checkBox   复选框
		 */
		private void updateChoiceSaleMan(final String selbj,final String msg,final CompoundButton checkBox){
			// The network call runs on a new thread. Every UI change inside it, including
			// dismissing the dialog, is posted with runOnUiThread.
			new Thread(new Runnable() {
				
				@Override
				public void run() {
					showProgressBar();
					try {
						JSONObject jsonObject=new JSONObject();
						jsonObject.put("flyang", "20150107");
						jsonObject.put("noteno", noteno);
						jsonObject.put("epid", epid);
						jsonObject.put("value", selbj);
						// The request body carries the adapter's current noteno, this listener's
						// epid, and the new value: "1" to select, "0" to cancel.
						String response=HttpUtils.doPost("writewaresaleman", jsonObject,0);
						JSONObject json=new JSONObject(response);
						// A syserror key shows its text in a prompt dialog. Otherwise a result of
						// 1 counts as success, and any other result shows a failure toast.
						if(json.has("syserror")){
							final String syserror=json.getString("syserror");
							activity.runOnUiThread(new Runnable() {
								
								@Override
								public void run() {
									LoadingDialog.setLoadingDialogDismiss(dialog);
									ShowDialog.showPromptDialog(activity, "", "", syserror);
								}
							});
						}else{
							if(json.getInt("result")==1){
								activity.runOnUiThread(new Runnable() {
									
									@Override
									public void run() {
										LoadingDialog.setLoadingDialogDismiss(dialog);
										// Both branches make the same change: the row at position
										// takes the new selbj.
										if(selbj.equals("0")){
											WaresaleMan waresaleMan = list.get(position);
											waresaleMan.setSelbj(selbj);
											list.set(position, waresaleMan);
										}else{
											WaresaleMan waresaleMan = list.get(position);
											waresaleMan.setSelbj(selbj);
											list.set(position, waresaleMan);
										}
									}
								});
							}else{
								activity.runOnUiThread(new Runnable() {
									
									@Override
									public void run() {
										Toast.makeText(activity, "操作失败", Toast.LENGTH_SHORT).show();
										LoadingDialog.setLoadingDialogDismiss(dialog);
									}
								});						
							}
						}
					} catch (final Exception e) {
						e.printStackTrace();
						activity.runOnUiThread(new Runnable() {
							
							@Override
							public void run() {
								Toast.makeText(activity, "您的网络不佳，请检查连接是否正常", Toast.LENGTH_SHORT).show();
								LoadingDialog.setLoadingDialogDismiss(dialog);
							}
						});						
					}
				}
			}).start();
		}
		
		/**
		 * 显示ProgressBar
		 */
		private void showProgressBar(){
			activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					// The dialog is created only once and shown again on later calls. show is
					// skipped if it is already visible, so overlapping requests share one dialog.
					if(dialog==null){
						dialog = LoadingDialog.getLoadingDialog(activity);
						dialog.show();
					}else{
						if(!dialog.isShowing()){
							dialog.show();
						}
					}
				}
			});
		}		
	}
	
	
	/**
	 * Caches the views of one row and is stored in the tag of each inflated row.
	 */
	class ViewHolder{
		private TextView tv_saleman;
		private CheckBox cb_saleman;
	}
	
}
