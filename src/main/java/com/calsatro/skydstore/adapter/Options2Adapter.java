/*
 * Shows a list of function entries grouped by group name: each row is one group, titled with its
 * name, and holds a nested grid of that group's entries. getGroupData splits the flat optionsList
 * into groupData (the first entry of each group name, in first-seen order) and childrenData (the
 * entries of each group, at the same index). Both must be rebuilt whenever optionsList changes, as
 * onDataChange and the delete path do. getView hands each group's children to a fresh
 * GridViewHomepageAdapter, whose cells open the entry's program through ResUtil and may carry an
 * unread-count badge. MyOnClickListener deletes one entry on the server from a worker thread, then
 * posts the dialog, list update and messages back to the UI thread.
 */
package com.calsatro.skydstore.adapter;

import android.app.Activity;
import android.app.Dialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.calsatro.skydstore.R;
import com.calsatro.skydstore.activity.MainActivity;
import com.calsatro.skydstore.domain.Function;
import com.calsatro.skydstore.utils.Constants;
import com.calsatro.skydstore.utils.HttpUtils;
import com.calsatro.skydstore.utils.LoadingDialog;
import com.calsatro.skydstore.utils.ResUtil;
import com.calsatro.skydstore.utils.ShowDialog;
import com.calsatro.skydstore.utils.SingatureUtil;
import com.calsatro.skydstore.view.OtherGridView;

import java.net.URI;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONObject;

public class Options2Adapter extends BaseAdapter {

	private Activity context;// 承载Activity
	/**
	 * Flat list of entries as the caller gave it; the same list object is kept, so clear() and a
	 * successful delete change the caller's list too.
	 */
	private List<Function> optionsList;
	private ResUtil util;
	private Dialog dialog;
	
	private LayoutInflater inflater;
	/**
	 * Entries of each group, parallel to groupData: childrenData.get(i) holds every entry whose
	 * group name equals that of groupData.get(i).
	 */
	private List<List<Function>> childrenData = new ArrayList<List<Function>>();
	/**
	 * One representative entry per distinct group name; its size is the row count.
	 */
	private final List<Function> groupData = new ArrayList<Function>();

	public Options2Adapter(Activity context, List<Function> objects) {
		this.context = context;
		this.optionsList = objects;
		this.inflater = LayoutInflater.from(context);
		util = new ResUtil();
		// Runs after optionsList is set, because the child lists are filled from that field rather
		// than from the argument.
		getGroupData(objects);
		
	}
	
	/**
	 * Every entry needs a non-null group name, or equals throws NullPointerException. Example:
	 * names A, B, A, C give groups A, B, C with children [1st, 3rd], [2nd] and [4th].
	 */
	private void getGroupData(List<Function> objects) {
		groupData.clear();
		childrenData.clear();
		groupData.addAll(objects); 
		for (int index = 0; index < groupData.size(); index++){
			// Scans backwards from the end, so removing index2 does not shift entries not yet
			// compared; the first occurrence, at index, is kept.
			for (int index2 = groupData.size()-1; index2 > index; index2--){
				if (groupData.get(index).getGrpname().equals(groupData.get(index2).getGrpname())){
					groupData.remove(index2);
				}
			}
		}
		
		for (int i = 0; i < groupData.size(); i++){
			List<Function> childItem = new ArrayList<Function>();
			childItem.clear();
			for (int j = 0; j < optionsList.size(); j++){
				if (groupData.get(i).getGrpname().equals(optionsList.get(j).getGrpname())){
					childItem.add(optionsList.get(j));
				}
			}
			childrenData.add(childItem);
		}
	}
	
	/**
	 * Replaces the source list and rebuilds both group structures before redrawing.
	 */
	public void onDataChange(List<Function> data){
		this.optionsList = data;
		getGroupData(this.optionsList);
		notifyDataSetChanged();
	}
	
	/**
	 * Empties the caller's list as well as both derived lists, so the adapter then reports zero
	 * rows.
	 */
	public void clear(){
		this.optionsList.clear();
		this.groupData.clear();
		this.childrenData.clear();
		notifyDataSetChanged();
	}
	
	
	@Override
	public boolean isEnabled(int position) {
		return super.isEnabled(position);
	}

	@Override
	public int getCount() {
		return groupData==null?0:groupData.size();
	}

	@Override
	public Function getItem(int position) {
		return groupData.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	

	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		ViewHolder viewHolder;
		
		if (convertView == null){
			viewHolder = new ViewHolder();
			convertView = inflater.inflate(R.layout.item_options2, null);
			viewHolder.tv_groupName = (TextView)convertView.findViewById(R.id.tv_system_groupname);
			viewHolder.gv = (OtherGridView)convertView.findViewById(R.id.gv_options_item);
			convertView.setTag(viewHolder);
		}else{
			viewHolder = (ViewHolder)convertView.getTag();
		}
		Function fun = getItem(position);//获取功能组名
		String groupName = fun.getGrpname();
		viewHolder.tv_groupName.setText(groupName);
		
		// The index matches position because groupData and childrenData are built in the same
		// order.
		List<Function> listData = childrenData.get(position);
		// A new grid adapter and click listener are set on every bind, so a recycled row shows its
		// current group's entries.
		GridViewHomepageAdapter adapter = new GridViewHomepageAdapter(position,listData);
		viewHolder.gv.setAdapter(adapter);
		viewHolder.gv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int posi, long id) {
					// getItemAtPosition returns the entry from the grid adapter's listData, so the
					// program launched is the one in the tapped cell.
					Function fun = (Function)parent.getItemAtPosition(posi);
					if (util == null){
						util = new ResUtil();
					}
					util.startActivity(context, fun.getProgid(), fun.getProgname());
			}
			
		});
		
		return convertView;
	}
	
	
	/**
	 * Returns the entries of optionsList whose group name equals the name mapped to position, or
	 * an empty list when position is not a key; it pairs with the map from setSection.
	 */
	private List<Function> getGroupData(Map<Integer, String> map, int position) {
		
		List<Function> childItem = new ArrayList<Function>();
		childItem.clear();
		if (map.keySet().contains(position)){
			String key = map.get(position);
			for (Function fun : optionsList){
				if (key.equals(fun.getGrpname())){
					childItem.add(fun);
				}
			}
			
		}
		
		return childItem;
	}
	
	/**
	 * Maps each index of optionsList to its group name, then drops each entry whose name was
	 * already seen. LinkedHashMap keeps insertion order, so the keys left are the first index of
	 * each group. Example: A, B, A, C gives {0=A, 1=B, 3=C}.
	 */
	private Map<Integer, String> setSection() {
		
		Map<Integer, String> mapIndex = new LinkedHashMap<Integer, String>();
		HashSet<String> valueSet = new HashSet<>();
			for (int i = 0; i < optionsList.size(); i++) {
				String name = optionsList.get(i).getGrpname();
				mapIndex.put(i,name);
			}
		
		// 获取字典中的map对象
		Set<Map.Entry<Integer, String>> set = mapIndex.entrySet();
		// 遍历字典移除重复的组名
		for (Iterator<Map.Entry<Integer, String>> it = set.iterator(); it.hasNext();) {
			Map.Entry<Integer, String> en = it.next();
			if( !valueSet.add(en.getValue())){
				it.remove();
			} 
		}
		
		return mapIndex;
	}

	/**
	 * Deletes one entry on the server; position indexes the flat optionsList, not the group rows.
	 */
	class MyOnClickListener implements View.OnClickListener{
		
		private Activity activity;
		private int position;
		private String progid;
		private int pageid;
		
		
		public MyOnClickListener(int position, String progid,  int pageid){
			this.activity   = context;
			this.position   = position;
			this.progid     = progid;
			this.pageid     = pageid;
		}

		@Override
		public void onClick(View v) {
			delete();
		}

		private void delete() {
			
			// Network work runs off the UI thread; every view or adapter change inside is posted
			// back with runOnUiThread.
			new Thread(new Runnable() {
				
				@Override
				public void run() {
					
					// Posted to the same UI queue as the later dismiss, so the dialog is shown
					// before it is dismissed.
					showProgressBar();
					
					String singature = SingatureUtil.getSingature(""); //获取签名	
					
					final String str = Constants.HOST + "action=delfirstpage&progid="+progid+"&pageid="+pageid+singature;
					URI uri = URI.create(str);
					
					try {
						String json = HttpUtils.get(uri); //请求服务器返回json数据
						JSONObject job = new JSONObject(json);
						String res = job.toString();
						// Checks the serialized response text for the word; an error response
						// shows its message in a prompt dialog.
						if(res.contains("syserror")){
		                  	final String syserror = job.getString("syserror");
		                  	activity.runOnUiThread(new Runnable() {
								
								@Override
								public void run() {
									
									ShowDialog.showPromptDialog(activity, "", "", syserror);
									LoadingDialog.setLoadingDialogDismiss(dialog);
								}
							});
		                  	
		                }else{
		                	int result = job.getInt("result");
							final String msg = job.getString("msg");
							if(result == 1){
								activity.runOnUiThread(new Runnable() {
									
									@Override
									public void run() {
										
										LoadingDialog.setLoadingDialogDismiss(dialog);
										// Removes by flat index, then regroups so that groupData
										// and childrenData match the shorter list before
										// redrawing.
										optionsList.remove(position);
										getGroupData(optionsList);
										notifyDataSetChanged();
									}
								});
								
							}else{
								activity.runOnUiThread(new Runnable() {
									
									@Override
									public void run() {
										
										Toast.makeText(activity, "删除失败", Toast.LENGTH_SHORT).show();
										LoadingDialog.setLoadingDialogDismiss(dialog);
									}
								});
							}
		                }
					} catch (Exception e) {
						
						// Network and JSON failures both end here, with a connection toast and the
						// dialog dismissed.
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
		
	}



	
	
	/**
	 * Creates the loading dialog once and reuses it; this dialog field is what the delete
	 * callbacks dismiss.
	 */
	public void showProgressBar() {
		context.runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				
				if(dialog != null){
					dialog.show();
				}else{
					dialog = LoadingDialog.getLoadingDialog(context);
					dialog.show();
				}
			}
		});
	}
	class ViewHolder{
		TextView tv_groupName;
		OtherGridView gv;
	}
	
	class ViewHolder2{
		ImageView iv;
		TextView tv2;
		TextView tv_unreadMsg;
		View view;
		View view2;
	}
	
	
	class GridViewHomepageAdapter extends BaseAdapter{

		private int pos;
		public GridViewHomepageAdapter(int position, List<Function> listData) {
			this.pos = position;
			this.listData = listData;
		}
		
		/**
		 * This initializer runs before the constructor body, so the list passed to the constructor
		 * replaces it.
		 */
		private List<Function> listData=new ArrayList<>();
		@Override
		public int getCount() {
			return listData==null?0:listData.size();
		}

		@Override
		public Object getItem(int position) {
			return listData.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder2 viewHolder2 = null;
			if (convertView == null){
				viewHolder2 = new ViewHolder2();
				convertView = inflater.inflate(R.layout.item_options2_item, null);
				viewHolder2.iv = (ImageView)convertView.findViewById(R.id.iv_options_item2);
				viewHolder2.tv2 = (TextView)convertView.findViewById(R.id.tv_options_item2);
				viewHolder2.view = convertView.findViewById(R.id.view_options_item2);
				viewHolder2.view2 = convertView.findViewById(R.id.view_options2_item2);
				viewHolder2.tv_unreadMsg = (TextView)convertView.findViewById(R.id.tv_unread_msg);
				convertView.setTag(viewHolder2);
			}else{
				viewHolder2 = (ViewHolder2)convertView.getTag();
			}
			String progName = listData.get(position).getProgname();
			viewHolder2.tv2.setText(progName);
			String progid = listData.get(position).getProgid();
			viewHolder2.iv.setBackgroundResource(Options2Adapter.this.util.findImageRes(progid));
			
			// All three views are reset on every bind because a recycled cell may keep the
			// visibility set for its previous entry.
			viewHolder2.view.setVisibility(View.VISIBLE);
			viewHolder2.view2.setVisibility(View.GONE);
			viewHolder2.tv_unreadMsg.setVisibility(View.GONE);
			
			// Hides the view on the last grid row, taking rows as two cells: with 4 entries
			// positions 2 and 3 lose it, with 5 only position 4 does.
			if(listData.size() % 2 == 0){  //判断奇偶
				if (position == listData.size()-1||position == listData.size()-2){
					viewHolder2.view.setVisibility(View.GONE);
				}
			}else{
				if (listData.size()%2 == 1 && position == listData.size()-1){
					viewHolder2.view.setVisibility(View.GONE);
				}
			}
			
			// True for positions 0, 2, 4 and so on, so view2 shows on the first cell of each pair.
			if((position+1) % 2 == 1){
				viewHolder2.view2.setVisibility(View.VISIBLE);
			}

			// Four program ids take a badge count from static fields of MainActivity; the badge
			// stays hidden when there is no count or the count is "0".
			String tag = null;
			if (progid.equals("1102")) {
				tag = MainActivity.gysfhdnum;
			} else if (progid.equals("1301")) {
				tag = MainActivity.jxsordnum;
			} else if (progid.equals("1303")) {
				tag = MainActivity.jxsthnum;
			} else if (progid.equals("1403")) {
				tag = MainActivity.ztdcdnum;
			}
			if(tag!=null&& !tag.equals("0")){
				viewHolder2.tv_unreadMsg.setVisibility(View.VISIBLE);
				viewHolder2.tv_unreadMsg.setText(tag);
			}
			
			return convertView;
		}
	}
}
