/*
 * Backs a list of channel items with delete support. getView inflates each row and shows the
 * item's name, and in editor mode a delete button whose listener asks for confirmation, then
 * deletes the item on the server. The delete runs on a worker thread: it shows a shared loading
 * dialog, then sends a GET request carrying the house id, the item id, the URL-encoded operator
 * name and a signature. Each outcome is posted back to the UI thread, and the row is removed only
 * when the reply's result is 1. Separately, remove_position and isVisible let callers blank a
 * row's text, and setRemove followed by remove deletes a row locally without a request. The
 * context must be an Activity, because the network path casts it to one.
 */
package com.calsatro.skydstore.adapter;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.calsatro.skydstore.R;
import com.calsatro.skydstore.activity.MainActivity;
import com.calsatro.skydstore.domain.ChannelItem;
import com.calsatro.skydstore.utils.Constants;
import com.calsatro.skydstore.utils.HttpUtils;
import com.calsatro.skydstore.utils.LoadingDialog;
import com.calsatro.skydstore.utils.ShowDialog;
import com.calsatro.skydstore.utils.SingatureUtil;

import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.URLEncoder;
import java.util.List;

import org.json.JSONObject;

/**
 * 
 * 自定义Adapter
 *
 */

public class OtherAdapter extends BaseAdapter {
	/**
	 * When false, getView blanks the text of position 0.
	 */
	boolean isVisible = true;
	public List<ChannelItem> channelList;
	/**
	 * -1 means no row is pending removal; remove() deletes this index and resets it to -1.
	 */
	public int remove_position = -1;	//点击删除按钮的位置
	private TextView item_text;
	private TextView item_text2;
	private ImageButton item_delete;
	private boolean isEditor; //是否是编辑模式
	private Context context;
	/**
	 * Loading dialog shared by all rows; showProgressBar creates it on first use and reuses it
	 * after that, and the worker's UI-thread callbacks dismiss it.
	 */
	private Dialog dialog;
	private String epid;
    private String epname;
    private String houseid;
    private String accid;
    private String accname;
    private String key;
	


	public OtherAdapter(Context context,
                        List<ChannelItem> channelList) {
		this.context = context;
		this.channelList = channelList;
		// The session values are read from MainActivity's static fields once, here, so later
		// changes there are not seen by this adapter.
		epid = MainActivity.epid;
		epname = MainActivity.epname;
		houseid = MainActivity.houseid;
		accid = MainActivity.accid;
		accname = MainActivity.accname;
	}
	
    public void showEditor(boolean isEditor) {
    	this.isEditor = isEditor;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		
		return channelList == null ? 0 : channelList.size();
	}

	@Override
	public ChannelItem getItem(int position) {

		// Returns null on an empty list; getView uses the result without a check, so it must only
		// be called for positions below getCount.
		return channelList != null && channelList.size() != 0 ? channelList.get(position) : null;
	}

	@Override
	public long getItemId(int position) {

		return position;
	}
	
	
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// A new row view is inflated on every call and convertView is not reused, so no visibility
		// or listener state carries over from another row.
		View view = LayoutInflater.from(context).inflate(R.layout.channel_item,
				null);
		item_text = (TextView) view.findViewById(R.id.text_item);
		item_text2 = (TextView) view.findViewById(R.id.text_item2);
		item_delete = (ImageButton) view.findViewById(R.id.img_textitem_delete);

		ChannelItem channel = getItem(position);
		item_text.setText(channel.getName());
        int  dspid= channel.getId();

		//判断item是否可见
		if (!isVisible&&position==0) {
			item_text.setText("");
		}
		//待删除的位置不显示文字
		if (remove_position == position) {
			item_text.setText("");
		}
		// The delete button is only ever made visible here; when not editing it keeps the
		// visibility set in the layout.
		if(isEditor) {
			item_delete.setVisibility(View.VISIBLE);
		}

      // The listener captures this row's position and item id at bind time; the server delete uses
      // both later.
      item_delete.setOnClickListener(new MyOnclickListener(position, dspid));
		return view;
	}
	//提供给外部访问的方法
	public List<ChannelItem> getChannnelLst() {
		return channelList;
	}

	//添加频道列表
	public void addItem(ChannelItem channel) {
		channelList.add(0,channel);
		notifyDataSetChanged();
	}

	//设置删除的position
	public void setRemove( int position) {
		remove_position = position;
		notifyDataSetChanged();
	}

	//删除频道列表
	public void remove() {
		// Needs an earlier setRemove with a valid index; while the index is still -1, List.remove
		// throws IndexOutOfBoundsException.
		channelList.remove(remove_position);
		remove_position = -1;
		notifyDataSetChanged();
	}
	public void setListDate(List<ChannelItem> list) {
		// Replaces the list without notifying, so the caller has to call notifyDataSetChanged
		// before the change shows.
		channelList = list;
	}

	//获取是否可见
	public boolean isVisible() {
		return isVisible;
	}

	//设置是否可见
	public void setVisible(boolean visible) {
		isVisible = visible;
	}

	class MyOnclickListener implements View.OnClickListener {
		private int position;
		private int dspid;

        public MyOnclickListener(int position, int dspid) {
            this.position = position;
            this.dspid = dspid;
        }

        @Override
		public void onClick(View v) {


			showDeleteDialog();
		}


		private void showDeleteDialog() {
			AlertDialog.Builder builder = new AlertDialog.Builder(context);
			// Not cancelable, so the dialog closes only through one of its buttons; the negative
			// button has no listener and just dismisses it.
			builder.setCancelable(false)
					.setNegativeButton("取消", null)
					.setMessage("确定删除此分组码？")
					.setPositiveButton("确定",
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int which) {
																		
									delete();
								
								}
							});
			AlertDialog dialog = builder.create();
			dialog.show();

		}
		
		
		protected void delete() {
			new Thread(new Runnable() {
				
				@Override
				public void run() {
					// The show is posted to the UI thread before the request starts, so it is
					// queued ahead of every dismiss posted below.
					showProgressBar();
					key = SingatureUtil.getSingature(epid);
					String lastop = null;
					try {
						// The operator name is URL-encoded so that non-ASCII characters survive in
						// the query string.
						lastop = URLEncoder.encode(epname, "utf-8");
					} catch (UnsupportedEncodingException e1) {
						e1.printStackTrace();
					}
					// key is appended straight after the lastop value, with no separator added
					// here.
					String url = Constants.HOST + "action=deldisplaycode&houseid="
							+ houseid + "&dspid=" + dspid
							+"&lastop="+lastop+key;
					URI  uri=URI.create(url);
					try {
						 String con = HttpUtils.get(uri);
						JSONObject obj = new JSONObject(con);
						// A reply that mentions syserror anywhere is handled as a system error and
						// shown in a prompt dialog; otherwise result and msg are read from it.
						if(obj.toString().contains("syserror"))
						{
							final String syserror = obj.getString("syserror");
							((Activity)context).runOnUiThread(new Runnable() {
								@Override
								public void run() {
									LoadingDialog.setLoadingDialogDismiss(dialog);
									ShowDialog.showPromptDialog((Activity)context,
											accid,accname,syserror);

								}
							});
						}else {
							final int result = Integer.parseInt(obj
									.getString("result"));
							final String msg = obj.getString("msg");

							if (result == 1) {
								((Activity) context).runOnUiThread(new Runnable() {
									@Override
									public void run() {
										LoadingDialog.setLoadingDialogDismiss(dialog);
										// Removes the row at the position captured when it was
										// bound, and only after the server reports result 1.
										channelList.remove(position);
										notifyDataSetChanged();
									}
								});
							} else {
								((Activity) context).runOnUiThread(new Runnable() {
									@Override
									public void run() {
										LoadingDialog.setLoadingDialogDismiss(dialog);
										Toast.makeText(context,msg, Toast.LENGTH_SHORT).show();
									}
								});

							}
						}
					} catch (final Exception e) {
						e.printStackTrace();
						((Activity)context).runOnUiThread(new Runnable() {
							@Override
							public void run() {
								LoadingDialog.setLoadingDialogDismiss(dialog);
								Toast.makeText(context, "您的网络不佳，请检查连接是否正常", Toast.LENGTH_LONG).show();
							}
						});
					}
				}
			}).start();
				
				
			
		}
		/**
		 * Posted to the UI thread because dialogs must be shown there; the dialog is created once
		 * and then kept in the adapter field.
		 */
		public void showProgressBar() {

			((Activity) context).runOnUiThread(new Runnable() {
				@Override
				public void run() {
					if (dialog != null) {
						dialog.show();
					} else {
						dialog = LoadingDialog.getLoadingDialog(context);
						dialog.show();
					}
				}
			});
		}
		
	}
}
