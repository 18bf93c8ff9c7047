/*
 * Lists shop banners held as String arrays and lets the user move each one between states, edit
 * its slogan or delete it through server calls. getView reads each array as id, image path, state
 * code, slogan and refusal text, picks the labels and button visibility from the state, and
 * attaches a MyListener to both buttons and the description panel. MyListener turns a click into a
 * confirmation dialog; confirming runs update, modi or delete on a new thread, each sending a URL
 * signed with a key built from the enterprise id. The reply is handled on the UI thread, where the
 * row is found again by id in the shared list, changed and redrawn.
 */
package com.calsatro.skydstore.adapter;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.Uri;
import android.text.InputFilter;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.fortysevendeg.swipelistview.SwipeListView;
import com.calsatro.skydstore.R;
import com.calsatro.skydstore.activity.MainActivity;
import com.calsatro.skydstore.utils.Constants;
import com.calsatro.skydstore.utils.HttpUtils;
import com.calsatro.skydstore.utils.SingatureUtil;

import java.net.URI;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class MyAdapter extends BaseAdapter{
	/**
	 * Defaults only; the constructor replaces accid, epid, epname and housename with
	 * MainActivity's static values.
	 */
	private String accid="1";
	private String epid;
	private String epname="demo";
	private String housename="示例门店";
	private Context context;
	private List<String[]> data;
	/**
	 * Holds the holder of the row being bound in the current getView call; each call overwrites
	 * it.
	 */
	private ViewHolder viewHolder;
	/**
	 * Signature suffix appended to every request URL; each request thread sets it again just
	 * before building its URL.
	 */
	private String key;
	private SwipeListView mSwipeListView;
	
	/**
	 * The list is kept by reference, not copied, so clear, update, modi and delete here change the
	 * caller's list.
	 */
	public MyAdapter(Context context,List<String[]> data,SwipeListView mSwipeListView){
		this.context = context;
		this.data = data;
		this.mSwipeListView=mSwipeListView;
		accid=MainActivity.accid;
		epid=MainActivity.epid;
		epname=MainActivity.epname;
		housename=MainActivity.housename;
	}
	/**
	 * 清空集合数据
	 */
	public void clear(){
		data.clear();
		notifyDataSetChanged();
	}
	/**
	 * Linear search on element 0, returning the first match or -1; replies use it so a change
	 * lands on the row with the same id even if rows shifted while the request ran.
	 */
	private int indexOfBanner(String id){
		for(int i=0;i<data.size();i++){
			if(data.get(i)[0].equals(id)) return i;
		}
		return -1;
	}
	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public Object getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is just the position, so it does not follow a banner when rows are removed.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		viewHolder = null;
		if(convertView==null){
			viewHolder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.listview_item, null);
			viewHolder.iv = (ImageView) convertView.findViewById(R.id.iv_shop_banner);
			viewHolder.tv_shopName = (TextView) convertView.findViewById(R.id.tv_shop_name);
			viewHolder.tv_refuse = (TextView) convertView.findViewById(R.id.tv_shop_banner_refuse);
			viewHolder.tv_bannerName = (TextView) convertView.findViewById(R.id.tv_shop_bannername);
			viewHolder.tv = (TextView) convertView.findViewById(R.id.tv_shop_statetag);
			viewHolder.btn_modi1 = (Button) convertView.findViewById(R.id.btn_modi);
			viewHolder.btn_delete1 = (Button) convertView.findViewById(R.id.btn_delete);
			viewHolder.ll_shop = (LinearLayout) convertView.findViewById(R.id.linear_shop_desc);
			convertView.setTag(viewHolder);
		}else{
			viewHolder = (ViewHolder) convertView.getTag();
			// A recycled row still shows the previous picture; clearing it avoids showing that
			// picture until Glide loads the new one.
			viewHolder.iv.setImageDrawable(null);
		}
		// Element layout: 0 banner id, 1 image path, 2 state code, 3 slogan, 4 refusal text.
		String[] arry = data.get(position);
		String bannerid = arry[0];
		String statetag = arry[2];
		String bannerName = arry[3];
		String refuse = arry[4];
		String tv = null;
		// State codes: 0 draft (submit, delete), 1 pending (revoke only), 2 approved (publish,
		// revoke), 3 published (revoke only); codes 1 and 3 hide the second button.
		if(statetag.equals("0")){
			tv = "草稿";
			viewHolder.btn_modi1.setText("提交");
			viewHolder.btn_delete1.setVisibility(View.VISIBLE);
			viewHolder.btn_delete1.setText("删除");
		}else if(statetag.equals("1")){
			tv = "待审";
			viewHolder.btn_modi1.setText("撤销");
			viewHolder.btn_delete1.setVisibility(View.GONE);
		}else if(statetag.equals("2")){
			tv = "审核";
			viewHolder.btn_modi1.setText("发布");
			viewHolder.btn_delete1.setVisibility(View.VISIBLE);
			viewHolder.btn_delete1.setText("撤销");
		}else if(statetag.equals("3")){
			tv = "发布";
			viewHolder.btn_modi1.setText("撤销");
			viewHolder.btn_delete1.setVisibility(View.GONE);
		}else{
			tv = "上传失败...";
		}
		viewHolder.tv.setText(tv);
		// The text is reset to empty as well, so a recycled row never keeps another banner's
		// refusal reason.
		if(!TextUtils.isEmpty(refuse)){
			viewHolder.tv_refuse.setText(refuse);
		}else{
			viewHolder.tv_refuse.setText("");
		}
		// Alpha 200 out of 255 makes the panel background partly transparent.
		viewHolder.ll_shop.getBackground().setAlpha(200);
		viewHolder.tv_shopName.setText(housename);
		viewHolder.tv_bannerName.setText(bannerName);
		// Each bind makes fresh listeners carrying this row's id and position, replacing those of
		// the previous row shown in this view.
		viewHolder.btn_delete1.setOnClickListener(new MyListener(bannerid, position));
		viewHolder.btn_modi1.setOnClickListener(new MyListener(bannerid ,position));
		viewHolder.ll_shop.setOnClickListener(new MyListener(bannerid,position));
		// The stored path is relative; IMAGE_HOST is prefixed to make the URL Glide loads.
		String uri = Constants.IMAGE_HOST + arry[1];
		Glide.with(context).load(uri).crossFade().into(viewHolder.iv);
		return convertView;
	}
	/**
	 * Handles clicks for one row; statetag is read from the list when the listener is created,
	 * i.e. when the row is bound.
	 */
	class MyListener implements View.OnClickListener{
		private String bannerid;
		private int position;
		private String statetag;
		public MyListener(String bannerid,int position){
			this.bannerid = bannerid;
			this.position = position;
			this.statetag = data.get(position)[2];
		}

		@Override
		public void onClick(View v) {
			
			// Each action sends a zt code and, on success, writes a new state code into the row:
			// 0→zt 0→"1", 1→zt 1→"0", 2→zt 2→"3", 3→zt 4→"2", and the second button in state 2
			// sends zt 3→"1".
			switch(v.getId()){
			case R.id.btn_modi:
				if(statetag.equals("0")){
					showDialog(2, "是否提交？",0,"1");
				}else if(statetag.equals("1")){
					showDialog(2, "是否撤销？",1,"0");
				}else if(statetag.equals("2")){
					showDialog(2, "是否发布？",2,"3");
				}else if(statetag.equals("3")){
					showDialog(2, "是否撤销？",4,"2");
				}
				
				break;
			case R.id.btn_delete:
				if(statetag.equals("0")){
					showDialog(3, "是否删除？",-1,"-1");
				}else if(statetag.equals("2")){
					showDialog(2, "是否撤销？",3,"1");
				}
				break;
			case R.id.linear_shop_desc:
				// Unlike the buttons, the panel reads the state from the list at click time; only
				// drafts may have their slogan edited.
				String[] arry = data.get(position);
				if(arry[2].equals("0")){
					showDialog(1, "修改横幅标语",-1,"-1");
				}else{
					Toast.makeText(context, "横幅标语只能在草稿状态下修改！", Toast.LENGTH_SHORT).show();
				}
				
				break;
			}
		}
		/**
		 * flag 1 shows a slogan editor, 2 a confirmation that calls modi with zt and state, any
		 * other value a confirmation that calls delete; zt and state matter only for flag 2.
		 */
		private void showDialog(int flag,String hint ,final int zt,final String state){
			AlertDialog.Builder builder = new AlertDialog.Builder(context);
			// Not cancelable, so the dialog can only be left with one of its two buttons.
			builder.setCancelable(false);
			if(flag == 1){
				final EditText inputText = new EditText(context);
				inputText.setFilters(new InputFilter[] { new InputFilter.LengthFilter(36)});//限制最多为36个字符
				inputText.setBackground(null);
				inputText.setHint("请输入店铺横幅主题");
				String bannerName = data.get(position)[3];
				inputText.setText(bannerName);
				builder.setView(inputText).setNegativeButton("取消", null)
						.setPositiveButton("确定",
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(
											DialogInterface dialog, int which) {
										// All spaces are removed, not just the outer ones: " a b "
										// becomes "ab", and input of only spaces counts as empty.
										String input = inputText.getText().toString().trim().replace(" ", "");
										if(TextUtils.isEmpty(input)){
											Toast.makeText(context, "请输入店铺横幅标语！", Toast.LENGTH_SHORT).show();
										}else {
											if(input.length()>36){
												Toast.makeText(context, "超出汉字长度(36个以下)", Toast.LENGTH_SHORT).show();
											}else{
												update(input);
											}
										}
									}
								});
			}else if(flag == 2){
				builder.setMessage(hint).setNegativeButton("取消", null)
						.setPositiveButton("确定", new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,int which) {
										modi(zt,state);
									}
								});
			}else{
				builder.setMessage(hint).setNegativeButton("取消", null)
						.setPositiveButton("确定", new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,int which) {
										delete();
									}
								});
			}
			builder.create().show();
		}
		/**
		 * Sends the new slogan by POST as form field TXT_bannername; accid, bannerid and the
		 * URI-encoded epname go in the query before the key.
		 */
		protected void update(final String input) {
			new Thread(new Runnable(){
				@Override
				public void run() {
					key = SingatureUtil.getSingature(MainActivity.epid);
					String str = Constants.HOST + "action=updatehousebanner&accid="+accid+"&bannerid="+bannerid+"&lastop="+ Uri.encode(epname) + key;
					URI uri = URI.create(str);
					List<NameValuePair> formparams = new ArrayList<NameValuePair>();
					formparams.add(new BasicNameValuePair("TXT_bannername", input));
					try {
						String json = HttpUtils.post(uri, formparams);
						JSONObject jsonObject = new JSONObject(json);
						json = jsonObject.toString();
						int result = Integer.parseInt(jsonObject
								.getString("result"));
						final String msg = jsonObject.getString("msg");
						// A result of 1 means success; any other value shows the server's msg. A
						// reply that is not JSON or lacks result or msg throws and ends in the
						// network-error toast.
						if (result == 1) {
							((Activity) context).runOnUiThread(new Runnable() {
								@Override
								public void run() {
									Toast.makeText(context, "修改成功", Toast.LENGTH_SHORT).show();
									int index = indexOfBanner(bannerid);
									if(index >= 0){
										String[] arry = data.get(index);
										// The array is changed in place; the set call puts the
										// same array back at the same index.
										arry[3] = input;
										data.set(index, arry);
									}
									notifyDataSetChanged();
									// Closes any swiped-open row so its buttons are hidden after
									// the change.
									mSwipeListView.closeOpenedItems();
								}
							});
						} else {
							((Activity) context).runOnUiThread(new Runnable() {
								@Override
								public void run() {
									Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
									Log.v("info", "修改横幅标语失败。。。。。");
								}
							});
						}
						
					} catch (Exception e) {
						e.printStackTrace();
						((Activity)context).runOnUiThread(new Runnable(){
							@Override
							public void run() {
								Toast.makeText(context, "您的网络不佳，请检查连接是否正常", Toast.LENGTH_LONG).show();
							}
						});
					}
				}
			}).start();
		}
		/**
		 * Sends the zt code by GET; on success element 2 of the row becomes state, so the next
		 * bind shows the labels for that state.
		 */
		protected void modi(final int zt,final String state) {
			new Thread(new Runnable(){
				@Override
				public void run() {
					key = SingatureUtil.getSingature(MainActivity.epid);
					String str = Constants.HOST + "action=changehousebanner&bannerid="+bannerid+"&zt="+zt+"&lastop="+Uri.encode(epname)+key;
					URI uri = URI.create(str);
					try {
						String json = HttpUtils.get(uri);
						JSONObject jsonObject = new JSONObject(json);
						json = jsonObject.toString();
						int result = Integer.parseInt(jsonObject
								.getString("result"));
						final String msg = jsonObject.getString("msg");
						if(result == 1){
							((Activity)context).runOnUiThread(new Runnable(){
								@Override
								public void run() {
									Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
									int index = indexOfBanner(bannerid);
									if(index >= 0){
										String[] arry = data.get(index);
										arry[2] = state;
										data.set(index, arry);
									}
									notifyDataSetChanged();
									mSwipeListView.closeOpenedItems();
								}
							});
						}else{
							((Activity)context).runOnUiThread(new Runnable(){
								@Override
								public void run() {
									Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
									Log.v("info", "修改横幅标语失败。。。。。");
								}
							});
						}
						
					} catch (Exception e) {
						e.printStackTrace();
						((Activity)context).runOnUiThread(new Runnable(){
							@Override
							public void run() {
								Toast.makeText(context, "您的网络不佳，请检查连接是否正常", Toast.LENGTH_LONG).show();
							}
						});
					}
				}
			}).start();
		}

		/**
		 * Deletes by GET; on success the row with this banner id is removed, shifting later
		 * rows up one.
		 */
		private void delete() {
			new Thread(new Runnable(){
				@Override
				public void run() {
					key = SingatureUtil.getSingature(MainActivity.epid);
					// Unlike the other two requests, the delete URL carries no lastop.
					String str = Constants.HOST + "action=delhousebanner&accid="+ accid + "&bannerid="+bannerid+key;
					URI uri = URI.create(str);
					try {
						String json = HttpUtils.get(uri);
						JSONObject jsonObject = new JSONObject(json);
						json = jsonObject.toString();
						int result = Integer.parseInt(jsonObject
								.getString("result"));
						jsonObject.getString("msg");
						if(result == 1){
							((Activity)context).runOnUiThread(new Runnable(){
								@Override
								public void run() {
									Toast.makeText(context, "删除成功", Toast.LENGTH_SHORT).show();
									int index = indexOfBanner(bannerid);
									// If the id is no longer in the list, nothing is removed and
									// the list is only redrawn.
									if(index >= 0) data.remove(index);
									notifyDataSetChanged();
								}
							});
						}else{
							((Activity)context).runOnUiThread(new Runnable(){
								@Override
								public void run() {
									Toast.makeText(context, "删除失败", Toast.LENGTH_SHORT).show();
								}
							});
						}
						
					} catch (Exception e) {
						e.printStackTrace();
						((Activity)context).runOnUiThread(new Runnable(){
							@Override
							public void run() {
								Toast.makeText(context, "您的网络不佳，请检查连接是否正常", Toast.LENGTH_LONG).show();
							}
						});
					}
				}
			}).start();
		}
		
	}
	
	/**
	 * Caches the row's child views in the view's tag so recycled rows skip findViewById.
	 */
	class ViewHolder{
		ImageView iv;
		TextView tv;
		Button btn_modi1;
		Button btn_delete1;
		LinearLayout ll_shop;
		TextView tv_shopName;
		TextView tv_bannerName;
		TextView tv_refuse;
		
	}
}
