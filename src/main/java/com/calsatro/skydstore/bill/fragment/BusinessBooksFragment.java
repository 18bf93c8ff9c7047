/*
 * Shows the user's account books as a grid of cards, loads them from the server, and lets the user
 * open, add, edit or delete one. onCreateView wires the views, an RxBus subscription and the click
 * listeners, then runs MyTask, which posts a signed request off the UI thread and passes the
 * parsed ImageItem list to BookmyCardsAdapter. A long press stores the card's position and id in
 * itempostion and bookid and shows the kkllom bar. That bar's visibility then acts as an edit-mode
 * flag that blocks clicks and refresh, and its delete button runs delTo with those stored fields.
 * Bus events from other screens add or patch cards in place, and scrolling to the end asks onLoad
 * for another page.
 */
package com.calsatro.skydstore.bill.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.eftimoff.androidplayer.Player;
import com.eftimoff.androidplayer.actions.property.PropertyAction;
import com.calsatro.skydstore.R;
import com.calsatro.skydstore.activity.MainActivity;
import com.calsatro.skydstore.bill.activity.AccountBookActivity;
import com.calsatro.skydstore.bill.activity.BusinessBooksActivity;
import com.calsatro.skydstore.bill.activity.NewBooksActivity;
import com.calsatro.skydstore.bill.bookadapter.BookmyCardsAdapter;
import com.calsatro.skydstore.bill.rxbus.ModiBookEvent;
import com.calsatro.skydstore.bill.rxbus.NewBookEvent;
import com.calsatro.skydstore.bill.rxbus.ReturnRefreshEvent;
import com.calsatro.skydstore.bill.rxbus.RxBus;
import com.calsatro.skydstore.bill.utils.BookSingatureUtil;
import com.calsatro.skydstore.bill.utils.BookUtility;
import com.calsatro.skydstore.domain.ImageItem;
import com.calsatro.skydstore.utils.Constants;
import com.calsatro.skydstore.utils.HttpUtils;
import com.calsatro.skydstore.utils.LoadingDialog;
import com.calsatro.skydstore.utils.PrefUtility;
import com.calsatro.skydstore.utils.ShowDialog;
import com.calsatro.skydstore.view.MyGridView;

import java.net.URI;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

import rx.Subscription;
import rx.functions.Action1;
import rx.subscriptions.CompositeSubscription;

/**
 * 我是经营账本 功能块的Fragment
 * 
 */
public class BusinessBooksFragment extends Fragment {

	private View view;
	private ImageView topImg;
	private TextView sure_tv;
	private TextView modi_tv;
	private TextView delete_tv;
	/**
	 * Bar holding the confirm, modify and delete actions; its visibility is the edit-mode flag
	 * read by the click listeners and by onRefresh.
	 */
	private LinearLayout kkllom;

	private RelativeLayout textViewfy02;

	private int logTag = 10;
	/**
	 * Loading dialog assigned on the UI thread by showProgressBar and dismissed by
	 * MyTask.onPostExecute and by the delTo callbacks.
	 */
	private Dialog dialog;
	private MyGridView mListView = null;
	private SwipeRefreshLayout refreshLayout;
	private BookmyCardsAdapter allAdapter;
	private AccountBookActivity accountBookActivity;

	/**
	 * Starts as the default card color and is also overwritten by ReturnRefreshEvent.
	 */
	private String currentcolorTag;
	private String currentTagBookid;
	/**
	 * Holds the RxBus subscription so onDestroy can cancel it.
	 */
	private CompositeSubscription _subscription;
	/**
	 * One-based page sent to the server; reset to 1 by onCreateView and onRefresh, and advanced
	 * only when a response reports at least one book.
	 */
	private int page = 1;
	/**
	 * Book count reported by the server; onLoad compares the loaded list size with it to decide
	 * whether more pages remain.
	 */
	private int total;
	private int listSize;
	
	
	/**
	 * Position of the long-pressed card; 9999 is the starting value, and the confirm button treats
	 * it as no card selected.
	 */
	private  int itempostion=9999;
	/**
	 * Id of the card last long-pressed or clicked; delTo and the modify button send it.
	 */
	private  String bookid;

	/**
	 * Replaced by each MyTask result; MyTask.onPreExecute copies it so a new page is appended
	 * after the cards already loaded.
	 */
	private List<ImageItem> listImages = new ArrayList<ImageItem>();

	public BusinessBooksFragment() {
		// Required empty public constructor
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		view = inflater.inflate(R.layout.fragment_business_books, container, false);
		page = 1;
		// initView runs first because the bus observer and listeners use the views and the adapter
		// it creates, and MyTask runs last so its result has an adapter to update.
		initView();
		RxBusObservers();
		setListener();
		new MyTask().execute();

		return view;
	}

	/**
	 * 初始化instance
	 */
	private void initView() {
		// The cast requires the host activity to be AccountBookActivity; any other host throws
		// ClassCastException here.
		accountBookActivity = (AccountBookActivity) getActivity();

		textViewfy02 = (RelativeLayout) view.findViewById(R.id.textViewfy03);
		sure_tv = (TextView) view.findViewById(R.id.housemessage);
		modi_tv = (TextView) view.findViewById(R.id.housenotice);
		delete_tv = (TextView) view.findViewById(R.id.deletenotice);

		topImg = (ImageView) view.findViewById(R.id.ib_view);

		kkllom = (LinearLayout) view.findViewById(R.id.kkllom);

		// Hidden at start, so the fragment opens outside edit mode.
		kkllom.setVisibility(View.GONE);

		currentTagBookid = PrefUtility.get("bookid", "aa");

		currentcolorTag = "#3c444e";
		kkllom.setBackgroundColor(Color.parseColor(currentcolorTag));
		// With the default tag this picks the first circle background.
		jungecircle(currentcolorTag);

		mListView = (MyGridView) view.findViewById(R.id.gg_channel_image);
		refreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipeLayout);
		// The listener enables swipe-to-refresh only at the top of the list, requests the next
		// page at the end, and shows the back-to-top controls.
		mListView.setOnScrollListener(new SwpipeListViewOnScrollListener(refreshLayout));

		topImg.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (allAdapter != null) {
					// Jumps back to position 1 and redraws the cards from the adapter.
					mListView.setSelection(1);
					allAdapter.notifyDataSetInvalidated();
				}
			}
		});

		refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				// The page is reset even in edit mode, where no reload starts.
				page = 1;
				if (kkllom.getVisibility() == View.VISIBLE) {
					Log.v("lk", "此时不能刷新");
				} else {
					if (allAdapter == null) {
						return;
					} else {
						allAdapter.clear();
						new MyTask().execute();
					}
				}
				// Ends the spinner after 1100 ms whether or not MyTask has finished.
				new Handler().postDelayed(new Runnable() {
					public void run() {
						// 刷新完毕 结束刷新状态
						refreshLayout.setRefreshing(false);
					}
				}, 1100);
			}
		});

		refreshLayout.setColorSchemeColors(Color.parseColor(currentcolorTag));
		refreshLayout.setDistanceToTriggerSync(300);
		refreshLayout.setProgressBackgroundColorSchemeColor(Color.WHITE);
		refreshLayout.setSize(SwipeRefreshLayout.DEFAULT);

		// An empty adapter exists before the first load, so onRefresh and bus events always have
		// one; MyTask later fills it through updateData.
		allAdapter = new BookmyCardsAdapter(getActivity(), listImages, currentTagBookid);
		mListView.setAdapter(allAdapter);

	}

	private void setListener() {

		delete_tv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Log.v("lk", "删除被点击了");
				showHintDialog();
			}
		});

		sure_tv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// No card chosen yet, so only the bar is hidden; otherwise the selected card's
				// status is reset to "0" first.
				if(itempostion==9999){
					kkllom.setVisibility(View.GONE);	
				}else{
					allAdapter.updateSingleStatus(itempostion, "0");
					kkllom.setVisibility(View.GONE);				
				}


			}
		});

		modi_tv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Clears the card's edit status and leaves edit mode before opening the editor
				// with the book id, position and color.
				allAdapter.updateSingleStatus(itempostion, "0");
				kkllom.setVisibility(View.GONE);
				Intent it = new Intent(getActivity(),NewBooksActivity.class);
				it.putExtra("bookid", bookid);
				it.putExtra("position", itempostion);
				it.putExtra("colorTag", allAdapter.getItem(itempostion).getColortag());
				startActivity(it);

			}
		});

		mListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
				// Long-press actions run only when MainActivity.gLevelid is "0"; any other level
				// only gets a toast.
				if(MainActivity.gLevelid.equals("0")){
					// The last grid position is the add-book tile, which opens NewBooksActivity
					// with no extras.
					if(position == (allAdapter.getCount()-1)){
						if(kkllom.getVisibility() == View.VISIBLE){
							BookUtility.showVipInfoToast("编辑状态下 不可操作");
						}else{
							Intent it = new Intent(getActivity(),NewBooksActivity.class);
							startActivity(it);	
						}
				
						
					}else{
						if(kkllom.getVisibility() == View.VISIBLE){
							BookUtility.showVipInfoToast("编辑状态下 不可操作");
						}else{
							ImageItem item = allAdapter.getItem(position);
							bookid = item.getId();
							// Marks the card with status "1" and remembers its position, so the
							// bar's buttons know which card to act on.
							allAdapter.updateSingleStatus(position, "1");
							itempostion=position;
							kkllom.setVisibility(View.VISIBLE);
							animateSampleTwo3(kkllom);
							
						}						
					}
				
				}else{
					BookUtility.showVipInfoToast("只有系统管理员才允许操作");
				}


				return true;
			}
		});

		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// A plain click uses the same add-tile rule but has no level check.
				if (position == (allAdapter.getCount() - 1)) {
					if (kkllom.getVisibility() == View.VISIBLE) {
						BookUtility.showVipInfoToast("编辑状态下 不可操作");
					} else {
						Intent it = new Intent(getActivity(), NewBooksActivity.class);
						startActivity(it);
					}

				} else {
					if (kkllom.getVisibility() == View.VISIBLE) {
						BookUtility.showVipInfoToast("编辑状态下 不可操作");
					} else {
						ImageItem item = allAdapter.getItem(position);
						bookid = item.getId();
						// An empty rowId and "0" are both treated as a closed book; any other
						// value opens the book screen.
						if (TextUtils.isEmpty(item.getRowId())) {
							BookUtility.showVipInfoToast("当前账本已关闭  请去开启!");
						} else {
							if (item.getRowId().equals("0")) {
								BookUtility.showVipInfoToast("当前账本已关闭  请去开启!");
							} else {
								Intent it = new Intent(getActivity(), BusinessBooksActivity.class);
								it.putExtra("bookid", bookid);
								it.putExtra("colorTag", item.getColortag());
								it.putExtra("position", position);
								it.putExtra("statetag", item.getRowId());
								it.putExtra("bookname", item.getWarename());
								startActivity(it);
							}
						}

					}

				}

			}
		});
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

	}

	private void showHintDialog() {
		// This local dialog is separate from the loading-dialog field.
		final Dialog dialog = new Dialog(getActivity(), R.style.dialog_normal);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.book_dialog_network);

		dialog.getWindow().setWindowAnimations(R.style.CustomDialog);
		Button cancelbtn = (Button) dialog.findViewById(R.id.btn_go_setting);
		Button surebtn = (Button) dialog.findViewById(R.id.btn_go_quit);

		TextView titleTxt = (TextView) dialog.findViewById(R.id.tv_showhint_msg);
		TextView stateTxt = (TextView) dialog.findViewById(R.id.tv_showhint_msg1);
		TextView timeTxt = (TextView) dialog.findViewById(R.id.tv_showhint_msg3);

		titleTxt.setText("删除生意账本");
		stateTxt.setText("若删除 生意账本中所有数据也将被删除");
		timeTxt.setText("删除后不可恢复!");

		cancelbtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});

		surebtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				//执行删除操作！	
				delTo();
					
				dialog.dismiss();
				kkllom.setVisibility(View.GONE);

			}
		});

		dialog.show();

	}

	/**
	 * Requests another page only while fewer cards are loaded than total. For example, with 1000
	 * loaded and total 1000 it shows the done toast instead.
	 */
	private void onLoad() {
		if (listImages.size() == total) {
			// Clearing the flag lets a later scroll to the end check again.
			isDoneLoading = false;
			BookUtility.showVipDoneToast("已加载完全部数据");
		} else {
			new MyTask().execute();
		}
	}

	public void showProgressBar() {
		// Called from background threads, so the dialog is built on the UI thread, and the field
		// is set only when this runnable runs.
		getActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				dialog = LoadingDialog.getLoadingDialog(getActivity());
				dialog.show();
			}
		});
	}

	private void RxBusObservers() {
		// Each event posted on the bus reaches this callback until onDestroy unsubscribes.
		Subscription subscription = RxBus.newInstance().toObservable().subscribe(new Action1<Object>() {
			@Override
			public void call(Object event) {
				if (event instanceof NewBookEvent) {
					NewBookEvent et = (NewBookEvent) event;
					String bookid = et.getInfo();
					String colortag = et.getLinetag();
					String edNameString = et.getEdMoney();
					String bookNameString = et.getBookName();
					String rgTag = et.getRgtag();
					
					// Reloads from the server if there is no adapter; otherwise it appends a card
					// built from the event's fields.
					if (allAdapter == null) {
						new MyTask().execute();
					} else {
						// rgTag goes into both tag and rowId, so a click on the new card opens it
						// only when rgTag is neither empty nor "0".
						ImageItem imageItem = new ImageItem(bookid, "1");
						edNameString = BookUtility.getformatNumber(edNameString);
						imageItem.setWareno(edNameString);
						imageItem.setWarename(bookNameString);
						imageItem.setColortag(colortag);
						imageItem.setModitag("0");
						imageItem.setTag(rgTag);
						imageItem.setRowId(rgTag);
						allAdapter.addItem(imageItem);
						mListView.setSelection(1);
						allAdapter.notifyDataSetInvalidated();
					}
					accountBookActivity.showFresh();

				} else if (event instanceof ModiBookEvent) {
					Log.v("lk", "修改成功");
					ModiBookEvent et = (ModiBookEvent) event;
					// The event carries the grid position of the edited card, which updateStatus
					// patches in place.
					int position = et.getTag();
					String colortag = et.getLinetag();
					String edNameString = et.getEdMoney();
					String bookNameString = et.getBookName();
					String rgTag = et.getRgTag();
					Log.v("lk", "position大小" + position);
					Log.v("lk", "colortag" + colortag);
					Log.v("lk", "edNameString" + edNameString);
					Log.v("lk", "bookNameString" + bookNameString);
					allAdapter.updateStatus(position, edNameString, bookNameString, colortag, rgTag);
					accountBookActivity.showFresh();
				}
				// A separate if rather than an else branch, so it is tested for every event,
				// including the two types above.
				if (event instanceof ReturnRefreshEvent) {
					ReturnRefreshEvent et = (ReturnRefreshEvent) event;
					 currentcolorTag = et.getInfo();
					int position =et.getTag();
					String info2 = et.getInfo2();
					allAdapter.updateSingleTag(info2);					
				}

			}
		});
		addSubscription(subscription);
	}

	private void addSubscription(Subscription subscription) {
		// Created on the first call and then reused.
		if (this._subscription == null) {
			this._subscription = new CompositeSubscription();
		}
		this._subscription.add(subscription);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (_subscription != null) {
			// Cancelling the bus subscription stops events from reaching this fragment's views
			// after it is destroyed.
			_subscription.unsubscribe();
		}
	}

	/**
	 * Loads the current page of books: the request runs in doInBackground, and onPostExecute
	 * removes duplicate ids and hands the list to the adapter.
	 */
	class MyTask extends AsyncTask<String, List<String>, List<ImageItem>> {

		private List<ImageItem> rows;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// The copy is taken on the UI thread before the background work starts, so
			// doInBackground appends to a snapshot rather than the live list.
			rows = new ArrayList<ImageItem>(listImages);
		}

		@Override
		protected void onPostExecute(List<ImageItem> result) {
			super.onPostExecute(result);
			// Returns early when the fragment has been detached, leaving the views and list
			// untouched.
			if (getActivity() == null) return;
			LoadingDialog.setLoadingDialogDismiss(dialog);
			// A null result (server error, no books, or an exception) leaves the adapter's current
			// contents untouched, and lets the scroll listener ask again.
			if (result == null) {
				listSize = 0;
				isDoneLoading = false;
			} else {
				// Removes later entries whose id repeats an earlier one, keeping the first. For
				// example, ids A,B,A,C,B become A,B,C. Walking j downward means a removal never
				// shifts an index that is still to be checked.
				for (int i = 0; i < result.size(); i++) {
					for (int j = result.size() - 1; j > i; j--) {
						if (result.get(i).getId().equals(result.get(j).getId())) {
							result.remove(j);
						}
					}
				}
				// The deduplicated list becomes the fragment's list, so the next task copies it as
				// its starting point.
				listImages = result;
				listSize = listImages.size();

				if (allAdapter == null) {
					allAdapter = new BookmyCardsAdapter(getActivity(), result, currentTagBookid);
					Log.v("lk", "到了这4步");
					mListView.setAdapter(allAdapter);
					isDoneLoading = false;
				} else {
					allAdapter.updateData(result);
					isDoneLoading = false;
				}
			}

		}

		@Override
		protected List<ImageItem> doInBackground(String... params) {
			showProgressBar();
			// Targets the listaccbook action on the shared host.
			String url = Constants.HOST_NEW_JAVA_MALL + "action=listaccbook";
			try {
				JSONObject jsonObject = new JSONObject();

				jsonObject.put("flyang", "20150107");
				jsonObject.put("page", page);
				// Asks for up to 1000 rows per page.
				jsonObject.put("rows", "1000");
				// The signing helper is expected to return the data and sign values; a null result
				// is thrown so the catch block shows the network toast.
				String[] signs = BookSingatureUtil.getData(jsonObject.toString());
				if (signs == null) {
					throw new NullPointerException("The data is empty!!");
				}

				// 表單格式 表单键名 和服务器一致
				URI uri = URI.create(url);
				List<NameValuePair> formparams = new ArrayList<NameValuePair>();

				formparams.add(new BasicNameValuePair("data", signs[0]));
				formparams.add(new BasicNameValuePair("sign", signs[1]));

				// 发送请求
				String string = HttpUtils.post(uri, formparams);
				JSONObject json = new JSONObject(string);

				Log.v("lk", json.toString() + "解析的数据");
				// The test matches "syserror" anywhere in the serialized reply, not just as a key.
				if (json.toString().contains("syserror")) {
					final String syserror = json.getString("syserror");
					getActivity().runOnUiThread(new Runnable() {
						@Override
						public void run() {					
							ShowDialog.showPromptDialog(getActivity(), MainActivity.accid, MainActivity.accname, syserror);
						}
					});		
				} else {
					// A missing or non-numeric total throws and ends in the catch block.
					total = Integer.parseInt(json.getString("total"));
					JSONArray array = json.getJSONArray("rows");

					// With no books the method falls through to return null, so the adapter keeps
					// its current cards.
					if (total < 1) {
						getActivity().runOnUiThread(new Runnable() {
							@Override
							public void run() {
								BookUtility.showVipInfoToast("暂无账本  请去添加");
							}
						});

					} else {

						// The page advances only after a response that reports at least one book.
						page = page + 1;
						for (int i = 0; i < array.length(); i++) {

							JSONObject obj = array.getJSONObject(i);
							// STATETAG is read twice, giving rowid and statetag the same value.
							String rowid = obj.getString("STATETAG");
							String wareid = obj.getString("BOOKID");
							String lastop = obj.getString("LASTOP");
							String warename = obj.getString("BOOKNAME");
							String wareno = obj.getString("BALCURR");
							String statetag = obj.getString("STATETAG");
							String colortag = obj.getString("BOOKCOLOR");

							wareno = BookUtility.getformatNumber(wareno);
							ImageItem mImageItem = new ImageItem(wareid, lastop);
							mImageItem.setWareno(wareno);
							mImageItem.setWarename(warename);
							mImageItem.setRowId(rowid);
							mImageItem.setTag(statetag);
							// A book without a color gets the default card color.
							if(TextUtils.isEmpty(colortag)){
								colortag = "#3c444e";
							}
							mImageItem.setColortag(colortag);
							mImageItem.setModitag("0");

							// Rows are appended to a copy of listImages made in onPreExecute,
							// which onPostExecute takes over. onLoad compares its size with total.
							rows.add(mImageItem);

						}
						return rows;
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
				// getActivity is checked here because the fragment may have been detached while
				// the request ran.
				final Activity activity = getActivity();
				if (activity != null) {
					activity.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							BookUtility.showVipWarmingToast("您的网络不佳，请检查连接是否正常");
						}
					});
				}
			}

			// Reached on syserror, on a zero total and after an exception.
			return null;
		}
	}

	// 删除的 item  的id
	public void delTo() {
		// Deletes the book in bookid on a plain thread; every UI change is posted back to the main
		// thread.
		new Thread(new Runnable() {
			@Override
			public void run() {
				showProgressBar();
				String url = Constants.HOST_NEW_JAVA_MALL + "action=delaccbook";
				try {
					JSONObject jsonObject = new JSONObject();
					jsonObject.put("flyang", "20150107");
					// bookid was set by the last long press.
					jsonObject.put("bookid", bookid);

					String[] signs = BookSingatureUtil.getData(jsonObject.toString());
					if (signs == null) {
						throw new NullPointerException("The data is empty!!");
					}

					// 表單格式 表单键名 和服务器一致
					URI uri = URI.create(url);
					List<NameValuePair> formparams = new ArrayList<NameValuePair>();

					formparams.add(new BasicNameValuePair("data", signs[0]));
					formparams.add(new BasicNameValuePair("sign", signs[1]));

					// 发送请求
					String string = HttpUtils.post(uri, formparams);
					JSONObject json = new JSONObject(string);

					Log.v("lk", json.toString());
					if (json.toString().contains("syserror")) {
						final String syserror = json.getString("syserror");
						getActivity().runOnUiThread(new Runnable() {
							@Override
							public void run() {
								LoadingDialog.setLoadingDialogDismiss(dialog);
								ShowDialog.showPromptDialog(getActivity(), MainActivity.accid, MainActivity.accname, syserror);
							}
						});
					} else {
						// A result of 1 means success; any other value shows the server's msg.
						Integer i = Integer.parseInt(json.getString("result"));
						final String msg = json.getString("msg");
						if (i == 1) {
							getActivity().runOnUiThread(new Runnable() {
								@Override
								public void run() {
									LoadingDialog.setLoadingDialogDismiss(dialog);
									BookUtility.showVipDoneToast("删除成功");

									// Removes the card at the position stored by the long press,
									// then asks the host activity to refresh.
									allAdapter.deleItem(itempostion);
									accountBookActivity.showFresh();
								}
							});
							
						} else {
							getActivity().runOnUiThread(new Runnable() {
								@Override
								public void run() {
									LoadingDialog.setLoadingDialogDismiss(dialog);
									BookUtility.showVipInfoToast(msg);
								}
							});

						}
					}
				} catch (Exception e) {
					e.printStackTrace();
					final Activity activity = getActivity();
					if (activity != null) {
						activity.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								LoadingDialog.setLoadingDialogDismiss(dialog);
								BookUtility.showVipWarmingToast("您的网络不佳，请检查连接是否正常");
							}
						});
					}
				}
			}
		}).start();

	}

	/**
	 * Set when the end-of-list trigger fires and cleared by onLoad or onPostExecute, so one scroll
	 * cannot start two loads at once.
	 */
	private boolean isDoneLoading;// 正在加载
	/**
	 * Position just past the last visible item, as computed in onScroll.
	 */
	private int lastVisibleDoneItem;// 最后可视化得item
	/**
	 * Item count last reported by onScroll.
	 */
	private int totalDoneItemCount;// 总共的count

	/**
	 * Drives three behaviors from scroll events: the swipe-refresh enable state, loading the next
	 * page, and showing the back-to-top controls.
	 */
	public class SwpipeListViewOnScrollListener implements AbsListView.OnScrollListener {
		private SwipeRefreshLayout mSwipeView;
		private AbsListView.OnScrollListener mOnScrollListener;

		public SwpipeListViewOnScrollListener(SwipeRefreshLayout swipeView) {
			mSwipeView = swipeView;
		}

		/**
		 * The optional listener receives only onScroll calls; onScrollStateChanged is not
		 * forwarded.
		 */
		public SwpipeListViewOnScrollListener(SwipeRefreshLayout swipeView, AbsListView.OnScrollListener onScrollListener) {
			mSwipeView = swipeView;
			mOnScrollListener = onScrollListener;
		}

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {

			// Fires when the list settles with its last item visible. For example, first 8 plus 4
			// visible equals a total of 12.
			if (totalDoneItemCount == lastVisibleDoneItem && scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
				if (!isDoneLoading) {
					isDoneLoading = true;
					onLoad();
				}
			}
		}

		@Override
		public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
			View firstView = absListView.getChildAt(firstVisibleItem);
			// When the last item is on screen this equals totalItemCount.
			lastVisibleDoneItem = firstVisibleItem + visibleItemCount;
			totalDoneItemCount = totalItemCount;

			// Refresh is allowed only when item 0 is first and its top edge is flush with the
			// list; an empty list counts as the top.
			boolean enable = (firstVisibleItem == 0) && (firstView == null || firstView.getTop() == 0);
			if (enable) {
				// enabling the refreshing only when the list is at the top
				mSwipeView.setEnabled(true);
			} else {
				mSwipeView.setEnabled(false);
			}

			if (mOnScrollListener != null) {
				mOnScrollListener.onScroll(absListView, firstVisibleItem, visibleItemCount, totalItemCount);
			}

			// From the sixth item down, the back-to-top image and its circle are shown.
			if (firstVisibleItem >= 5) {
				topImg.setVisibility(View.VISIBLE);
				textViewfy02.setVisibility(View.VISIBLE);
			} else {
				topImg.setVisibility(View.GONE);
				textViewfy02.setVisibility(View.GONE);
			}

		}
	}

	private void animateSampleTwo3(LinearLayout llom) {
		// Moves the bar by 1600 pixels along Y over 300 ms with ease-in-out.
		PropertyAction fabAction = PropertyAction.newPropertyAction(llom).translationY(1600)
				.duration(300)
				.interpolator(new AccelerateDecelerateInterpolator())
				.build();

		Player.init().animate(fabAction).play();
	}

	/**
	 * Maps each of fifteen listed color strings to its own circle drawable for textViewfy02; any
	 * other string gets the first drawable.
	 */
	public void jungecircle(String lastcolorTag) {
		if (lastcolorTag.equals("#3c444e")) {
			textViewfy02.setBackground(getResources().getDrawable(R.drawable.bookcircle_btn_circle1));
		} else if (lastcolorTag.equals("#8b572a")) {
			textViewfy02.setBackground(getResources().getDrawable(R.drawable.bookcircle_btn_circle2));
		} else if (lastcolorTag.equals("#2babee")) {
			textViewfy02.setBackground(getResources().getDrawable(R.drawable.bookcircle_btn_circle3));
		} else if (lastcolorTag.equals("#b8bd00")) {
			textViewfy02.setBackground(getResources().getDrawable(R.drawable.bookcircle_btn_circle4));
		} else if (lastcolorTag.equals("#0091a2")) {
			textViewfy02.setBackground(getResources().getDrawable(R.drawable.bookcircle_btn_circle5));
		} else if (lastcolorTag.equals("#e44856")) {
			textViewfy02.setBackground(getResources().getDrawable(R.drawable.bookcircle_btn_circle6));
		} else if (lastcolorTag.equals("#d85146")) {
			textViewfy02.setBackground(getResources().getDrawable(R.drawable.bookcircle_btn_circle7));
		} else if (lastcolorTag.equals("#ff885a")) {
			textViewfy02.setBackground(getResources().getDrawable(R.drawable.bookcircle_btn_circle8));
		} else if (lastcolorTag.equals("#ff9934")) {
			textViewfy02.setBackground(getResources().getDrawable(R.drawable.bookcircle_btn_circle9));
		} else if (lastcolorTag.equals("#f9c051")) {
			textViewfy02.setBackground(getResources().getDrawable(R.drawable.bookcircle_btn_circle10));
		} else if (lastcolorTag.equals("#065381")) {
			textViewfy02.setBackground(getResources().getDrawable(R.drawable.bookcircle_btn_circle11));
		} else if (lastcolorTag.equals("#0174b8")) {
			textViewfy02.setBackground(getResources().getDrawable(R.drawable.bookcircle_btn_circle12));
		} else if (lastcolorTag.equals("#3e5ea1")) {
			textViewfy02.setBackground(getResources().getDrawable(R.drawable.bookcircle_btn_circle13));
		} else if (lastcolorTag.equals("#00605e")) {
			textViewfy02.setBackground(getResources().getDrawable(R.drawable.bookcircle_btn_circle14));
		} else if (lastcolorTag.equals("#52a642")) {
			textViewfy02.setBackground(getResources().getDrawable(R.drawable.bookcircle_btn_circle15));
		} else {
			textViewfy02.setBackground(getResources().getDrawable(R.drawable.bookcircle_btn_circle1));
		}

	}

	

}
