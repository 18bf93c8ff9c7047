/*
 * Shows a paged, swipeable list of book, settlement and subject entries for one houseid, fetched
 * from a signed HTTP endpoint ten rows at a time. onCreateView wires the views, subscribes to
 * RxBus and starts MyTask. MyTask copies listImages on the UI thread, fetches the next page in the
 * background, appends it to the copy and returns the whole list, which onPostExecute de-duplicates
 * and hands to the adapter. The scroll listener requests further pages when the bottom is reached,
 * with isDoneLoading guarding against repeat requests. The page, total, listSize, listImages and
 * dialog fields are shared by the task, the adapter's delete flow and the listeners.
 */
package com.calsatro.skydstore.bill.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.fortysevendeg.swipelistview.BaseSwipeListViewListener;
import com.fortysevendeg.swipelistview.SwipeListView;
import com.calsatro.skydstore.R;
import com.calsatro.skydstore.activity.MainActivity;
import com.calsatro.skydstore.bill.activity.BookAddKeepingActivity;
import com.calsatro.skydstore.bill.rxbus.OptionsEvent;
import com.calsatro.skydstore.bill.rxbus.RxBus;
import com.calsatro.skydstore.bill.utils.BookSingatureUtil;
import com.calsatro.skydstore.bill.utils.BookUtility;
import com.calsatro.skydstore.domain.ImageItem;
import com.calsatro.skydstore.utils.Constants;
import com.calsatro.skydstore.utils.HttpUtils;
import com.calsatro.skydstore.utils.LoadingDialog;
import com.calsatro.skydstore.utils.ShowDialog;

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
 * 通过记账功能添加的应收-应付帐目
  */

public class BusinessReceivablesFragment extends Fragment {
    /**
     * Rows loaded so far. After each successful load this is the very list the adapter displays,
     * so adapter edits also change it.
     */
    private List<ImageItem> listImages = new ArrayList<ImageItem>();
    private SwipeListView ImageItemList;
    private ImageView showImage;
    private ImageView topImg;
    /**
     * 1-based page number for the next request. doInBackground increments it only when the server
     * reports total >= 1.
     */
    private int page = 1;
    private BusinessReceiveAdapter allAdapter;
    /**
     * Loading dialog created by showProgressBar. Each call overwrites it, and onPostExecute or the
     * delete callbacks dismiss it.
     */
    private Dialog dialog;
    private TextView showRecord;
    private TextView totalRecord;
    /**
     * Number of rows currently shown, written into showRecord.
     */
    private int listSize;
    private View view;
    /**
     * Server-reported total from the last successful parse. onLoad compares the row count against
     * it, and a delete decrements it locally.
     */
    private int total;
    private RelativeLayout textViewfy02;
    /**
     * Index just past the last visible row, set by onScroll and read by onScrollStateChanged to
     * detect the bottom.
     */
    private int lastVisibleDoneItem;
    private int totalDoneItemCount;
    /**
     * True while a scroll-triggered page load is pending. onPostExecute resets it, and onLoad
     * resets it when everything is already loaded.
     */
    private boolean isDoneLoading;
    private String houseid;
    private SwipeRefreshLayout refreshLayout;
    /**
     * Created lazily by addSubscription and unsubscribed in onDestroy.
     */
    private CompositeSubscription _subscription;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // attachToRoot is false because the fragment manager attaches the returned view itself.
        view = inflater.inflate(R.layout.activity_book_receivablefragment, container, false);
        // Resets paging so that a recreated view starts again from the first page.
        page = 1;
        // initView must run first because setLisner and MyTask both use the views it binds.
        initView();
        RxBusObservers();
        setLisner();
        new MyTask().execute();
        return view;
    }

    /**
     * 初始化控件
     */
    private void initView() {
        // The houseid is sent with every list request and passed on to the edit screen. It is null
        // if the hosting intent lacks the extra.
        houseid = getActivity().getIntent().getStringExtra("houseid");
        showRecord = (TextView) view.findViewById(R.id.tv_common_showRecord);
        totalRecord = (TextView) view.findViewById(R.id.tv_common_totalRecord);
        // This is the view with id textViewfy03. onScroll shows and hides it together with topImg.
        textViewfy02 = (RelativeLayout) view.findViewById(R.id.textViewfy03);
        showImage = (ImageView) view.findViewById(R.id.listitem_image2);
        topImg = (ImageView) view.findViewById(R.id.ib_view);
        ImageItemList = (SwipeListView) view.findViewById(R.id.infoList);
        refreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipeLayout);
        // The scroll listener both enables pull-to-refresh only at the top and triggers next-page
        // loading at the bottom.
        ImageItemList.setOnScrollListener(new SwpipeListViewOnScrollListener(refreshLayout));
        refreshLayout.setColorSchemeColors(getResources().getColor(R.color.common_title));
        refreshLayout.setDistanceToTriggerSync(300);
        refreshLayout.setProgressBackgroundColorSchemeColor(Color.WHITE);
        refreshLayout.setSize(SwipeRefreshLayout.DEFAULT);
    }

    public void setLisner() {
        // A tap on a row's front view opens the edit screen, but only for permitted levels.
        ImageItemList.setSwipeListViewListener(new BaseSwipeListViewListener() {
            @Override
            public void onClickFrontView(int position) {
                super.onClickFrontView(position);
                // Closes any row swiped open to its delete button before acting on the tap.
                ImageItemList.closeOpenedItems();
                // Only gLevelid values "0", "3" and "5" may edit. Any other value gets a
                // no-permission toast.
                if (MainActivity.gLevelid.equals("0") || MainActivity.gLevelid.equals("3") || MainActivity.gLevelid.equals("5")) {
                    Intent intent = new Intent(getActivity(), BookAddKeepingActivity.class);
                    // The adapter's getItem returns the ImageItem stored for that position.
                    ImageItem imageItem = (ImageItem) ImageItemList.getItemAtPosition(position);
                    // The extras carry the id and name pairs as doInBackground stored them: rowId
                    // is BOOKID, wareno is BOOKNAME, tag is PAYNAME, warename is SUBID and
                    // colortag is SUBNAME.
                    intent.putExtra("bookid", imageItem.getRowId());
                    intent.putExtra("bookname", imageItem.getWareno());
                    intent.putExtra("payid", imageItem.getImageName());
                    intent.putExtra("payname", imageItem.getTag());
                    intent.putExtra("subid", imageItem.getWarename());
                    intent.putExtra("subname", imageItem.getColortag());
                    intent.putExtra("houseid", houseid);
                    intent.putExtra("lbid", 0);
                    // The list index is passed along. Tag-200 events in RxBusObservers address a
                    // row by such an index.
                    intent.putExtra("position", position);
                    intent.putExtra("fromTag", 1);
                    intent.putExtra("index", 0);
                    startActivity(intent);
                } else {
                    Toast.makeText(getActivity(), "没有操作权限!", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onStartOpen(int position, int action, boolean right) {
                super.onStartOpen(position, action, right);
            }
        });

        // 跳到列表顶部
        topImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (allAdapter != null) {
                    // Scrolls back to the first row. This only runs once an adapter exists.
                    ImageItemList.setSelection(0);
                    allAdapter.notifyDataSetInvalidated();
                }
            }
        });

        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A pull-to-refresh always restarts from the first page.
                page = 1;
                if (allAdapter == null) {
                    // Before the first load has produced an adapter there is nothing to reload, so
                    // the spinner is stopped at once.
                    refreshLayout.setRefreshing(false);
                } else {
                    // Clearing the adapter also empties listImages, because they are the same
                    // list, so MyTask copies an empty list and rebuilds from page 1.
                    allAdapter.clear();
                    new MyTask().execute();

                    // The spinner is hidden after a fixed 1100 ms, whether or not the request has
                    // finished.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            refreshLayout.setRefreshing(false);
                        }
                    }, 1100);
                }
            }
        });
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    /**
     * Reveals the empty-state image. The delete flow calls it when total drops to zero.
     */
    public void showImage() {
        showImage.setVisibility(View.VISIBLE);
    }

    /**
     * 加载下一页的数据
     */
    private void onLoad() {

        // Stops when every row the server reported is held. For example, with total 23 and three
        // pages loaded, 10+10+3 = 23 rows match, so the done toast shows. isDoneLoading is reset
        // so that later scrolls check again.
        if (listImages.size() == total) {
            isDoneLoading = false;
            BookUtility.showVipDoneToast("已加载完全部数据");
        } else {
            // isDoneLoading stays true until onPostExecute resets it, which blocks duplicate
            // requests while this one runs.
            new MyTask().execute();
        }

    }

    /**
     * 显示加载框
     */
    public void showProgressBar() {
        // Called from background threads (doInBackground and the delete thread), so the dialog is
        // created and shown on the UI thread.
        getActivity().runOnUiThread(new Runnable() {

            @Override
            public void run() {
                dialog = LoadingDialog.getLoadingDialog(getActivity());
                dialog.show();
            }
        });
    }

    /**
     * 开启RxBus订阅者
     */
    private void RxBusObservers() {
        // Listens for OptionsEvent on RxBus. Tag 100 reloads the list from page 1, and tag 200
        // rewrites the displayed names of one row. Other events are ignored.
        Subscription subscription = RxBus.newInstance().toObservable().subscribe(new Action1<Object>() {
            @Override
            public void call(Object event) {
                if (event instanceof OptionsEvent) {
                    OptionsEvent et = (OptionsEvent) event;
                    if (et.getTag() == 100) {
                        page = 1;
                        if (allAdapter != null) {
                            // Clearing the adapter also clears listImages, so the new task starts
                            // from an empty copy.
                            allAdapter.clear();
                        }
                        new MyTask().execute();
                    } else if (et.getTag() == 200) {
                        int position = et.getInfo4();
                        // info4 is the row index, and info, info2 and info3 become the book name,
                        // pay name and subject name, in updateNumberStatus's parameter order.
                        allAdapter.updateNumberStatus(position, et.getInfo(), et.getInfo2(), et.getInfo3());
                    }
                }
            }
        });
        addSubscription(subscription);
    }

    /**
     * 添加订阅
     *
     * @param s
     */
    private void addSubscription(Subscription s) {
        // Created on first use so that every subscription can be released together in onDestroy.
        if (this._subscription == null) {
            this._subscription = new CompositeSubscription();
        }
        this._subscription.add(s);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (this._subscription != null) {
            // Stops RxBus events from reaching this fragment after it is destroyed.
            this._subscription.unsubscribe();
        }
    }

    /**
     * 自定义适配器
     */
    public class BusinessReceiveAdapter extends BaseAdapter {
        private Context context;
        private LayoutInflater inflater;
        /**
         * Backing rows. This is the same list object the caller passed in, not a copy.
         */
        private List<ImageItem> list;
        private SwipeListView mSwipeListView;

        public BusinessReceiveAdapter(Context context, List<ImageItem> list,
                                      SwipeListView swipeListView) {
            this.list = list;
            this.context = context;
            this.mSwipeListView = swipeListView;
            inflater = LayoutInflater.from(this.context);
        }

        // 数据发生变化时调用
        public void onDateChanged(List<ImageItem> data) {
            // Replaces the backing list reference rather than copying into it.
            list = data;
            notifyDataSetChanged();
        }

        // 添加数据时调用
        public int addItem(ImageItem vip) {
            // Inserts at the top and returns the new row count.
            list.add(0, vip);
            notifyDataSetChanged();
            return getCount();
        }

        // 更新指定条目的账本、结算方式和记账科目
        public void updateNumberStatus(int position, String bookname,
                                       String payname, String paytype) {
            // Modifies the existing item in place, so set stores the same object back. List.get
            // throws for an out-of-range position.
            ImageItem item = list.get(position);
            item.setWareno(bookname);
            item.setTag(payname);
            item.setColortag(paytype);
            list.set(position, item);
            notifyDataSetChanged();
        }

        // 删除数据时调用
        public int deleItem(int position) {
            list.remove(position);
            notifyDataSetChanged();
            return getCount();
        }

        // 更新数据时调用
        public void updateItem(int situation, ImageItem ImageItem) {
            list.set(situation, ImageItem);
            notifyDataSetChanged();
        }

        // 清除数据调用
        public void clear() {
            list.clear();
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            // A null list counts as zero rows.
            return list == null ? 0 : list.size();
        }

        @Override
        public Object getItem(int position) {
            return list.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The row id is simply its position.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder = null;
            if (viewHolder == null) {
                viewHolder = new ViewHolder();
                // A new row view is inflated here, and its holder is kept as the view's tag.
                convertView = inflater.inflate(R.layout.activity_loginbook_recorditem, null);
                viewHolder.jiesuanName = (TextView) convertView.findViewById(R.id.sortNum);
                viewHolder.houseName = (TextView) convertView.findViewById(R.id.textView7);
                viewHolder.jizhangName = (TextView) convertView.findViewById(R.id.textView8);
                viewHolder.btn_delete = (TextView) convertView.findViewById(R.id.btn_delete);
                viewHolder.houseName.setTag(position);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }

            // 正常显示数据
            final ImageItem vip = list.get(position);
            // Columns: houseName shows the book name, jiesuanName the pay name and jizhangName the
            // subject name.
            viewHolder.houseName.setText(vip.getWareno());
            viewHolder.jiesuanName.setText(vip.getTag());
            viewHolder.jizhangName.setText(vip.getColortag());

            // Each row's delete button uses the same permission rule as the row tap.
            viewHolder.btn_delete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (MainActivity.gLevelid.equals("0") || MainActivity.gLevelid.equals("3") || MainActivity.gLevelid.equals("5")) {
                        // 弹出删除框
                        AlertDialog.Builder builder = new AlertDialog.Builder(context);
                        // The dialog is not cancelable, so the user must choose. Cancel only
                        // closes the swiped-open row.
                        builder.setCancelable(false);
                        builder.setMessage("确定要删除?").setNegativeButton("取消", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                mSwipeListView.closeOpenedItems();
                            }
                        });

                        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int which) {
                                // The HTTP request runs on its own thread because Android forbids
                                // network calls on the UI thread.
                                new Thread(new Runnable() {

                                    @Override
                                    public void run() {
                                        showProgressBar();

                                        String path_smsUrl = Constants.HOST_NEW_JAVA_MALL + "action=delbookhousepay";
                                        try {
                                            JSONObject jsonObject = new JSONObject();
                                            jsonObject.put("flyang", "20150107");
                                            jsonObject.put("id", vip.getId());
                                            // The signing helper returns the payload in str[0] and
                                            // its signature in str[1]. A null result is thrown as
                                            // an exception, which ends in the network-warning
                                            // toast below.
                                            String[] str = BookSingatureUtil.getData(jsonObject.toString());
                                            if (str != null) {
                                                URI uri = URI.create(path_smsUrl);
                                                List<NameValuePair> params = new ArrayList<NameValuePair>();
                                                params.add(new BasicNameValuePair("data", str[0]));
                                                params.add(new BasicNameValuePair("sign", str[1]));

                                                String json = HttpUtils.post(uri, params);
                                                JSONObject objectlist = new JSONObject(json);
                                                Log.v("lk", objectlist.toString());
                                                // Any response whose text contains "syserror" is
                                                // treated as a server error and shown in a prompt
                                                // dialog.
                                                if (objectlist.toString().contains("syserror")) {
                                                    final String syserror = objectlist.getString("syserror");
                                                    getActivity().runOnUiThread(new Runnable() {
                                                        @Override
                                                        public void run() {
                                                            LoadingDialog.setLoadingDialogDismiss(dialog);
                                                            ShowDialog.showPromptDialog(getActivity(), MainActivity.accid, MainActivity.accname, syserror);
                                                        }
                                                    });
                                                } else {
                                                    // A result of 1 means the row was deleted. Any other
                                                    // value shows the server's msg instead.
                                                    Integer flag = Integer.parseInt(objectlist.getString("result"));
                                                    final String msg = objectlist.getString("msg");
                                                    if (flag == 1) {
                                                        getActivity().runOnUiThread(new Runnable() {
                                                            @Override
                                                            public void run() {
                                                                LoadingDialog.setLoadingDialogDismiss(dialog);
                                                                BookUtility.showVipDoneToast("删除成功");
                                                                // Removes the row at the position captured when it
                                                                // was bound. This list is listImages, so the loaded
                                                                // data shrinks too.
                                                                list.remove(position);
                                                                notifyDataSetChanged();
                                                                // Counts are adjusted locally instead of reloading.
                                                                // For example, 10 shown of 23 becomes 9 of 22. When
                                                                // total reaches 0, the empty-state image appears.
                                                                listSize = listSize - 1;
                                                                total = total - 1;
                                                                showRecord.setText(listSize + "");
                                                                totalRecord.setText(total + "");
                                                                if (total == 0) {
                                                                    showImage();
                                                                }
                                                                mSwipeListView.closeOpenedItems();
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
                                            } else {
                                                throw new NullPointerException("The data is empty!!");
                                            }
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                            // The fragment may be detached by the time the request
                                            // fails, so the activity is checked before posting to
                                            // it.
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
                        });
                        builder.create().show();
                    } else {
                        Toast.makeText(context, "没有操作权限",
                                Toast.LENGTH_SHORT).show();
                    }
                }
            });
            return convertView;
        }

        /**
         * Holds the row's views so they are found once per inflated view.
         */
        class ViewHolder {
            TextView houseName;
            TextView jiesuanName;
            TextView jizhangName;
            TextView btn_delete;
        }
    }

    public class SwpipeListViewOnScrollListener implements AbsListView.OnScrollListener {
        /**
         * Optional listener that receives onScroll after this one. Only the two-argument
         * constructor sets it.
         */
        private AbsListView.OnScrollListener mOnScrollListener;
        private SwipeRefreshLayout mSwipeView;

        public SwpipeListViewOnScrollListener(SwipeRefreshLayout swipeView) {
            mSwipeView = swipeView;
        }


        public SwpipeListViewOnScrollListener(SwipeRefreshLayout swipeView,
                                              AbsListView.OnScrollListener onScrollListener) {
            mSwipeView = swipeView;
            mOnScrollListener = onScrollListener;
        }


        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {

            // A scroll that settles with the last row visible triggers the next page. For example,
            // totalItemCount 10, firstVisibleItem 6 and visibleItemCount 4 give 10 == 10.
            if (totalDoneItemCount == lastVisibleDoneItem && scrollState == SCROLL_STATE_IDLE) {
                // isDoneLoading prevents a second request while one is pending.
                if (!isDoneLoading) {
                    isDoneLoading = true;
                    onLoad();
                }
            }
        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            // getChildAt takes a child index, not an adapter position. The two coincide only when
            // firstVisibleItem is 0, which is the case the refresh check uses.
            View firstView = view.getChildAt(firstVisibleItem);
            lastVisibleDoneItem = firstVisibleItem + visibleItemCount;
            totalDoneItemCount = totalItemCount;
            // 仅在列表处于顶部时允许下拉刷新
            if (firstVisibleItem == 0 && (firstView == null || firstView.getTop() == 0)) {
                mSwipeView.setEnabled(true);
            } else {
                mSwipeView.setEnabled(false);
            }

            if (mOnScrollListener != null) {
                mOnScrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
            }

            // The jump-to-top button and the record bar appear once the first visible row is index
            // 5 or later.
            if (firstVisibleItem >= 5) {
                topImg.setVisibility(View.VISIBLE);
                textViewfy02.setVisibility(View.VISIBLE);
            } else {
                topImg.setVisibility(View.GONE);
                textViewfy02.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Each execute fetches one page and delivers the full accumulated list to onPostExecute.
     */
    class MyTask extends AsyncTask<String, List<String>, List<ImageItem>> {

        private List<ImageItem> rows;

        @Override
        protected void onPreExecute() {

            super.onPreExecute();
            // The copy is taken on the UI thread before the background work starts, so the
            // background thread appends only to its own list.
            rows = new ArrayList<ImageItem>(listImages);
        }

        @Override
        protected void onPostExecute(List<ImageItem> result) {
            super.onPostExecute(result);
            // If the fragment has left its activity, the views are not updated.
            if (getActivity() == null) return;
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
                dialog = null;
            }

            // A null result means an error or an empty response. When no rows are held, the
            // empty-state image is shown and the shown count is 0, while the total keeps its last
            // parsed value.
            if (result == null) {
                // Clears the loading guard so that scrolling can try again.
                isDoneLoading = false;
                if (listImages.isEmpty()) {
                    showImage.setVisibility(View.VISIBLE);
                    listSize = 0;
                    showRecord.setText("" + listSize);
                    totalRecord.setText("" + total);
                }

            } else {
                //去重复
                for (int i = 0; i < result.size(); i++) {
                    // For each i, j scans downward from the end and drops later rows with the same
                    // id. Removing at j shifts only rows that were already checked. For example,
                    // ids [A,B,A,B]: at i=0 index 2 goes, giving [A,B,B], then at i=1 index 2
                    // goes, giving [A,B].
                    for (int j = result.size() - 1; j > i; j--) {
                        if (result.get(i).getId().equals(result.get(j).getId())) {
                            result.remove(j);
                        }
                    }
                }
                // The adapter is given this same list object, so the adapter's clear() also
                // empties listImages. That is how a refresh or a tag-100 event resets the pages
                // that doInBackground copies and appends to.
                listImages = result;
                listSize = listImages.size();
                // The empty-state image is hidden only when rows arrived. An empty result leaves
                // it unchanged.
                if (result.size() > 0) {
                    showImage.setVisibility(View.GONE);
                }
                // The first result creates and attaches the adapter. Later results swap the
                // adapter's list.
                if (allAdapter == null) {
                    allAdapter = new BusinessReceiveAdapter(getActivity(), result, ImageItemList);
                    ImageItemList.setAdapter(allAdapter);
                    showRecord.setText("" + listSize);
                    totalRecord.setText("" + total);
                    isDoneLoading = false;
                } else {
                    allAdapter.onDateChanged(result);
                    showRecord.setText("" + listSize);
                    totalRecord.setText("" + total);
                    isDoneLoading = false;
                }

            }
        }

        @Override
        protected List<ImageItem> doInBackground(String... params) {
            // Posts the loading dialog to the UI thread, since this method runs in the background.
            showProgressBar();
            String path_smsUrl = Constants.HOST_NEW_JAVA_MALL + "action=listbookhousepay";
            try {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("flyang", "20150107");
                // Requests page `page` with 10 rows for this houseid. lbid is always 0 here.
                jsonObject.put("page", page);
                jsonObject.put("rows", 10);
                jsonObject.put("lbid", 0);
                jsonObject.put("houseid", houseid);
                String[] str = BookSingatureUtil.getData(jsonObject.toString());
                if (str != null) {
                    URI uri = URI.create(path_smsUrl);
                    List<NameValuePair> params1 = new ArrayList<NameValuePair>();
                    params1.add(new BasicNameValuePair("data", str[0]));
                    params1.add(new BasicNameValuePair("sign", str[1]));

                    String json = HttpUtils.post(uri, params1);
                    JSONObject objectlist = new JSONObject(json);
                    Log.v("info", objectlist.toString() + "解析的数据");
                    // The same "syserror" rule as in delete applies. This path falls through to
                    // return null.
                    if (objectlist.toString().contains("syserror")) {
                        final String syserror = objectlist.getString("syserror");
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                ShowDialog.showPromptDialog(getActivity(), MainActivity.accid, MainActivity.accname, syserror);
                            }
                        });
                    } else {
                        // total is stored before the rows are checked, so it keeps this value even
                        // when null is returned.
                        total = Integer.parseInt(objectlist.getString("total"));
                        JSONArray list = objectlist.getJSONArray("rows");
                        if (total >= 1) {
                            // The page advances only when rows exist, so after an empty response
                            // the same page is requested again.
                            page++;
                            for (int i = 0; i < list.length(); i++) {
                                JSONObject object = list.getJSONObject(i);
                                String bookId = object.getString("BOOKID");//账本id
                                String id = object.getString("ID");//id
                                String payId = object.getString("PAYID");//结算方式id
                                String subId = object.getString("SUBID");//记账科目Id
                                String bookName = object.getString("BOOKNAME");//账本名称
                                String payName = object.getString("PAYNAME");//结算方式
                                String subName = object.getString("SUBNAME");//记账科目
                                // The constructor takes ID and PAYID. The setters store the
                                // remaining fields in the slots the row tap later reads.
                                ImageItem item = new ImageItem(id, payId);
                                item.setWareno(bookName);
                                item.setWarename(subId);
                                item.setRowId(bookId);
                                item.setTag(payName);
                                item.setColortag(subName);
                                // Rows are appended to a copy of the list built up from earlier
                                // pages. The returned value is that whole list, not just this page,
                                // so onPostExecute always receives everything loaded so far.
                                rows.add(item);
                            }

                            return rows;
                        } else {
                            // A total of zero shows the empty-state image and returns null, which
                            // onPostExecute treats as no data.
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    showImage.setVisibility(View.VISIBLE);
                                }
                            });
                            return null;
                        }
                    }
                } else {
                    // A null signing result is thrown so that the catch below handles it like any
                    // other failure.
                    throw new NullPointerException("The data is empty!!");
                }
            } catch (Exception e) {
                // Network, parse and signing failures all end in the null return, which
                // onPostExecute treats as empty.
                e.printStackTrace();
            }

            return null; 
        }
    }
}
