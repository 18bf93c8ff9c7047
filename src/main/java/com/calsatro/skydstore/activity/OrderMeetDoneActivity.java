/*
 * Shows an order meeting's item summaries in a multi-column list, paging them from the server as
 * the user scrolls, and opens a detail screen for a tapped or scanned item. Loading runs through
 * MyTask: onPreExecute copies the held list, doInBackground fetches the page named by page and
 * appends the parsed rows, and onPostExecute drops rows with a repeated ware id, replaces list and
 * feeds the adapter. find, delete and showRefresh reset page to 1 before starting a new task,
 * while scrolling to the bottom continues with further pages until list.size() reaches the
 * server's total. The isDoneLoading flag is set while a task runs, which keeps scroll events from
 * starting overlapping loads. Results coming back from the detail screen add, update or remove
 * single rows without a reload.
 */
package com.calsatro.skydstore.activity;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.calsatro.skydstore.R;
import com.calsatro.skydstore.adapter.OrderMeetAllAdapter;
import com.calsatro.skydstore.domain.Kcjgfx;
import com.calsatro.skydstore.fragment.MyLazyFragment;
import com.calsatro.skydstore.lib.MultiColumnListView;
import com.calsatro.skydstore.lib.internal.PLA_AbsListView;
import com.calsatro.skydstore.lib.internal.PLA_AdapterView;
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

/**
 * Acts as its own item-click and scroll listener; initView registers it on the list, so both
 * callbacks read and write the paging fields below.
 */
public class OrderMeetDoneActivity extends MyLazyFragment implements PLA_AdapterView.OnItemClickListener,
        PLA_AbsListView.OnScrollListener {
    private View view;
    private LayoutInflater inflater;
    private OrderAllMeetActivity orderAllMeetActivity;
    private MultiColumnListView mListView = null;
    private OrderMeetAllAdapter doneAdapter;
    /**
     * Reused by doInBackground for each parsed row and overwritten by onItemClick with the tapped
     * row.
     */
    private Kcjgfx jgfx;
    /**
     * Set once the layout is inflated; lazyLoad returns early until this is true and the fragment
     * is visible.
     */
    private boolean isPrepared;
    /**
     * Guards onScrollStateChanged: true from the moment a load starts until onPostExecute or
     * onLoad clears it.
     */
    private boolean isDoneLoading;
    /**
     * Next page to request, starting at 1; doInBackground increments it only when the response
     * reports a positive total, so a failed or empty request leaves the same page to be asked for
     * again.
     */
    private int page = 1;
    private TextView showRecord, totalRecord;
    /**
     * Item count reported by the latest response; onLoad compares it with list.size() to decide
     * whether more pages remain.
     */
    private int total;
    /**
     * Rows held so far across pages; onPostExecute replaces it with the task's deduplicated copy
     * instead of editing it.
     */
    private List<Kcjgfx> list = new ArrayList<Kcjgfx>();
    private Intent intent;
    /**
     * Read from the hosting activity's "guestid" extra and sent with every request and detail
     * intent.
     */
    private String omid;
    /**
     * Replaced by MainActivity.accid in initView and used for the list request.
     */
    private String accid = "1";
    private String key;
    private ImageView topImg;
    /**
     * Both set by onScroll and compared in onScrollStateChanged to tell that the end of the list
     * is on screen.
     */
    private int lastVisibleDoneItem;
    private int totalDoneItemCount;
    /**
     * Search text sent URL-encoded with each page request; empty means no filter.
     */
    private String findbox = "";
    /**
     * Loading dialog created on the UI thread by showProgressBar and dismissed by whichever path
     * finishes the request.
     */
    private Dialog dialog;
    private int listSize;
    /**
     * Order account from the intent's "accid" extra; barcode lookups send it instead of accid and
     * pass it on to the detail screen.
     */
    private String accidorder;
    /**
     * stagtag is forwarded to every detail intent; scans holds the last scanned barcode, empty
     * when none was given.
     */
    private String stagtag, paramInfo, scans = "";
    

    /**
     * Inflates the layout only on the first call and keeps it in view, so later calls return the
     * same hierarchy with its list already filled. Detaching it from any previous parent is needed
     * because a view can have only one parent when the framework adds it again.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        if (view == null) {
            view = inflater.inflate(R.layout.fragment_allorder, container, false);
            isPrepared = true;
            // isPrepared has to be set before this call, or lazyLoad would return without loading.
            lazyLoad();
        }
        ViewGroup parent = (ViewGroup) view.getParent();
        if (parent != null) {
            parent.removeView(view);
        }
        return view;

    }

    /**
     * Reads the account and signature from MainActivity and the order ids from the hosting
     * activity's intent, then wires the list and the back-to-top button. lazyLoad runs it just
     * before starting MyTask, whose request URL needs accid, key and omid.
     */
    private void initView() {
    	accid = MainActivity.accid;
    	key = SingatureUtil.getSingature(MainActivity.epid);
        topImg = (ImageView) view.findViewById(R.id.ib_view);
        mListView = (MultiColumnListView) view.findViewById(R.id.list);
        // onActivityResult calls getRefrseh1 through this reference, so the cast requires the
        // fragment to be hosted by OrderAllMeetActivity; any other host throws ClassCastException
        // here.
        orderAllMeetActivity = (OrderAllMeetActivity) getActivity();
        showRecord = (TextView) view.findViewById(R.id.tv_common_showRecord);//本次查询等于结果
        totalRecord = (TextView) view.findViewById(R.id.tv_common_totalRecord);//总共查询条数

        omid = getActivity().getIntent().getStringExtra("guestid");
        stagtag = getActivity().getIntent().getStringExtra("stagtag");
        accidorder = getActivity().getIntent().getStringExtra("accid");
        mListView.setOnItemClickListener(this);
        mListView.setOnScrollListener(this);
        // The back-to-top button is only visible once onScroll sees firstVisibleItem at 5 or more.
        topImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (doneAdapter != null) {
                    mListView.setSelection(1);// 设置选择项
                    doneAdapter.notifyDataSetInvalidated();// 通知数据变化
                }
            }
        });
        Log.v("lk", "全部" + omid);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    /**
     * Starts a fresh search from page 1; null and empty input both clear the filter. list and the
     * adapter are emptied first because MyTask appends new rows to a copy of list.
     */
    public void find(String find) {
        if (find == null || find.equals("")) {
            findbox = "";
        } else {
            findbox = find;
        }
        page = 1;
        if (doneAdapter != null) {
            list.clear();
            doneAdapter.clear();
        }
        new MyTask().execute();
    }

    /**
     * Same as find with an empty filter: clears the search and reloads from page 1.
     */
    public void delete() {
        findbox = "";
        page = 1;
        if (doneAdapter != null) {
            list.clear();
            doneAdapter.clear();
        }
        new MyTask().execute();
    }

    /**
     * A null scan becomes an empty barcode; the lookup in getDatabyBarcode opens a detail screen
     * and does not change the list.
     */
    public void Scan(String scan) {
        if (scan == null) {
            scans = "";
        } else {
            scans = scan;
        }
        getDatabyBarcode(scans);
    }

    /**
     * 商品条码查询商品信息
     *
     * @param barcode
     */
    private void getDatabyBarcode(final String barcode) {
        // Looks the barcode up on a worker thread, and every outcome posts a UI runnable that
        // dismisses the loading dialog. showProgressBar posts its runnable from this same thread
        // first, so the dialog is shown before any of those dismissals run.
        new Thread(new Runnable() {
            @Override
            public void run() {
                showProgressBar();
                key = SingatureUtil.getSingature(MainActivity.epid);
                final String requestUrl = Constants.HOST + "action=getwarebarcodebyno1&accid=" + accidorder
                        + "&barcode="
                        + barcode
                        + "&omid="
                        + omid
                        + "&fieldlist=A.BARCODE,A.WAREID,B.WARENO,B.WARENAME,B.UNITS,A.COLORID,C.COLORNAME,A.SIZEID,D.SIZENAME,B.ENTERSALE,B.RETAILSALE"
                        + key;
                Log.v("lk", requestUrl);
                try {
                    URI uri = URI.create(requestUrl);
                    String string = HttpUtils.get(uri);
                    // The fragment may have detached during the network call; getActivity() would
                    // then be null in the calls below.
                    if (getActivity() == null) {
                        return;
                    }
                    final JSONObject json = new JSONObject(string);
                    // The check runs on the whole response text, so "syserror" anywhere in it
                    // selects this branch, which shows the server's message.
                    if (json.toString().contains("syserror")) {
                        final String syserror = json.getString("syserror");
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                LoadingDialog.setLoadingDialogDismiss(dialog);
                                ShowDialog.showPromptDialog(getActivity(), accid, MainActivity.accname, syserror);
                            }
                        });
                    } else {
                        // A result of 1 means the barcode matched; the detail screen opens for the
                        // returned WAREID with a fixed position of 20000 in place of a list
                        // position.
                        if (Integer.parseInt(json.getString("result")) == 1) {
                            final String wareId = json.getString("WAREID");
                            json.getString("WARENO");
                            getActivity().runOnUiThread(new Runnable() {

                                @Override
                                public void run() {
                                    LoadingDialog.setLoadingDialogDismiss(dialog);
                                    Intent intent = new Intent(getActivity(), OrderMeetDetailActivity.class);
                                    intent.putExtra("wareid", wareId);
                                    intent.putExtra("omid", omid);
                                    intent.putExtra("value", "1");
                                    intent.putExtra("stagtag", stagtag);
                                    intent.putExtra("accid", accidorder);
                                    intent.putExtra("position", 20000);
                                    startActivity(intent);
                                    getActivity().overridePendingTransition(R.anim.push_down_in, R.anim.push_down_out);
                                }
                            });
                        } else {
                            getActivity().runOnUiThread(new Runnable() {

                                @Override
                                public void run() {
                                    Toast.makeText(getActivity(), "无此条码记录", Toast.LENGTH_SHORT).show();
                                    LoadingDialog.setLoadingDialogDismiss(dialog);
                                }
                            });

                        }
                    }
                } catch (Exception e) {
                    // Network failures, unparsable JSON, missing keys and a non-numeric result all
                    // end here.
                    e.printStackTrace();
                    Log.v("info", ".....json解析出现问题.....");
                    if (getActivity() == null) {
                        return;
                    }
                    getActivity().runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            Toast.makeText(getActivity(), "您的网络不佳，请检查连接是否正常", Toast.LENGTH_SHORT).show();
                            LoadingDialog.setLoadingDialogDismiss(dialog);
                        }
                    });

                }

            }
        }).start();

    }

    /**
     * Callable from any thread, since the dialog is built and shown on the UI thread; each call
     * replaces the dialog field.
     */
    public void showProgressBar() {
        // 在UI线程显示加载框
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                dialog = LoadingDialog.getLoadingDialog(getActivity());
                dialog.show();
            }
        });
    }

    /**
     * Reached from a bottom-of-list scroll with isDoneLoading already set. With 45 of 45 rows held
     * it clears the flag and shows the all-loaded toast; with 40 of 45 it starts another MyTask
     * for the current page value.
     */
    private void onLoad() {
        if (list.size() == total) {
            isDoneLoading = false;
            Toast.makeText(getActivity(), "已加载完全部数据", Toast.LENGTH_SHORT).show();

        } else {
            new MyTask().execute();
        }

    }

    /**
     * Loads more only once scrolling stops with the last item visible: with items 10 to 15 of 16
     * on screen, lastVisibleDoneItem is 10 + 6 = 16, equal to totalDoneItemCount.
     */
    @Override
    public void onScrollStateChanged(PLA_AbsListView view, int scrollState) {
        // 到了最底部的一行，并且空闲
        if (totalDoneItemCount == lastVisibleDoneItem && scrollState == PLA_AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
            if (!isDoneLoading) {
                isDoneLoading = true;
                onLoad();
            }
        }
    }

    /**
     * Records the position for onScrollStateChanged; lastVisibleDoneItem is one past the index of
     * the last visible item.
     */
    @Override
    public void onScroll(PLA_AbsListView view, int firstVisibleItem, int visibleItemCount, int totalDoneItemCount) {
        lastVisibleDoneItem = firstVisibleItem + visibleItemCount;
        this.totalDoneItemCount = totalDoneItemCount;
        if (firstVisibleItem >= 5) {
            topImg.setVisibility(View.VISIBLE);
        } else {
            topImg.setVisibility(View.GONE);
        }

    }

    /**
     * Opens the detail screen for the tapped row, sending its WAREID, name and the RETAILCURR
     * value kept in its time field, and expects a result handled by onActivityResult.
     */
    @Override
    public void onItemClick(PLA_AdapterView<?> parent, View view, int position, long id) {
        jgfx = (Kcjgfx) mListView.getItemAtPosition(position);
        Intent intent = new Intent(getActivity(), OrderMeetDetailActivity.class);
        intent.putExtra("curr", jgfx.getTime());
        intent.putExtra("wareid", jgfx.getNumber());
        intent.putExtra("omid", omid);
        intent.putExtra("wareno", jgfx.getSortName());
        intent.putExtra("warename", jgfx.getSkc());
        intent.putExtra("value", "1");
        intent.putExtra("stagtag", stagtag);
        intent.putExtra("jgfx", jgfx);
        intent.putExtra("position", position);
        // allmoney is padded to two decimals: "12" becomes "12.00", "12.5" (one digit after the
        // dot) becomes "12.50", "12.34" passes unchanged, and three or more decimals leave
        // allmoney unset.
        String numstring = jgfx.getNumberRatio();
        int bitPos = numstring.indexOf(".");
        if (bitPos >= 0) {
            int numOfBits = numstring.length() - bitPos - 1;
            if (numOfBits == 1) {
                intent.putExtra("allmoney", jgfx.getNumberRatio() + "0");
            } else if (numOfBits == 2) {
                intent.putExtra("allmoney", jgfx.getNumberRatio());
            }
        } else {
            intent.putExtra("allmoney", jgfx.getNumberRatio() + ".00");
        }
        Log.v("lk", "=======跳转前omid===" + omid);
        Log.v("lk", "=======跳转前wareid===" + jgfx.getNumber());
        // onActivityResult switches on the result code only, so this request code is not checked
        // there.
        startActivityForResult(intent, 0);
        getActivity().overridePendingTransition(R.anim.push_down_in, R.anim.push_down_out);
    }

    /**
     * page is reset even when loading is skipped. initView and the first page request run only
     * when the layout exists and the inherited isVisible flag is true.
     */
    @Override
    protected void lazyLoad() {
        page = 1;
        if (!isPrepared || !isVisible) {
            return;
        } else {
            initView();
            Log.v("lk", "到lazy这一步");
            new MyTask().execute();
        }

    }

    /**
     * Loads one page per execution; execute() is called with no parameters and no progress is
     * published.
     */
    class MyTask extends AsyncTask<String, List<String>, List<Kcjgfx>> {
        private List<Kcjgfx> rows;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            rows = new ArrayList<Kcjgfx>(list);
            // Set before the request starts, so a scroll reaching the bottom cannot start a second
            // page load. It is cleared again in onPostExecute.
            isDoneLoading = true;
        }

        @Override
        protected void onPostExecute(List<Kcjgfx> result) {
            super.onPostExecute(result);
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
                dialog = null;
            }
            if (getActivity() == null) {
                return;
            }
            if (result == null) {
                isDoneLoading = false;
                if (list.isEmpty()) {
                    listSize = 0;
                    showRecord.setText(listSize + "");
                    totalRecord.setText(total + "");
                }
            } else {
                for (int i = 0; i < result.size(); i++) {
                    // Removes later rows whose getNumber() (the WAREID) matches an earlier row,
                    // keeping the first one. Scanning j downward means removals never shift an
                    // index still to be checked. This edits the returned copy in place, which
                    // then becomes the field list.
                    for (int j = result.size() - 1; j > i; j--) {
                        if (result.get(i).getNumber().equals(result.get(j).getNumber())) {
                            result.remove(j);
                        }
                    }
                }
                // listSize, shown in showRecord, can be smaller than the number of rows received
                // when duplicates were dropped, which also keeps list.size() below total for
                // onLoad.
                list = result;
                listSize = list.size();
                if (doneAdapter == null) {
                    doneAdapter = new OrderMeetAllAdapter(getActivity(), result, omid);
                    mListView.setAdapter(doneAdapter);
                    showRecord.setText(listSize + "");
                    totalRecord.setText(total + "");
                    isDoneLoading = false;
                } else {
                    doneAdapter.updateData(result);
                    showRecord.setText(listSize + "");
                    totalRecord.setText(total + "");
                    isDoneLoading = false;
                }
            }
        }

        /**
         * Runs on a worker thread and updates page, total and jgfx on the fragment directly;
         * showProgressBar posts the dialog to the UI thread.
         */
        @Override
        protected List<Kcjgfx> doInBackground(String... params) {
            showProgressBar();
            String requestUrl = Constants.HOST + "action=listomdetailsum&accid=" + accid + key + "&page=" + page
                    + "&findbox=" + Uri.encode(findbox) + "&rows=" + Constants.ROWS + "&omid=" + omid + "&ordbj=1";
            Log.v("lk", requestUrl);
            try {
                URI uri = URI.create(requestUrl);
                String string = HttpUtils.get(uri);
                if (getActivity() == null) {
                    return null;
                }
                JSONObject json = new JSONObject(string);
                Log.v("info", json.toString());
                // Any syserror text is reported as the account being signed in on another device,
                // and the method then falls through to return null.
                if (json.toString().contains("syserror")) {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            ShowDialog.showPromptDialog(getActivity(), accid, MainActivity.accname, "您的账号在另一台设备登入！");
                        }
                    });

                } else {
                    // total is the server's overall count, not the size of this page, and page
                    // advances only when it is positive.
                    total = json.getInt("total");
                    if (total > 0) {
                        page++;
                        JSONArray array = json.getJSONArray("rows");
                        for (int i = 0; i < array.length(); i++) {
                            json = array.getJSONObject(i);
                            String codeName = json.getString("WARENO");
                            String imageurl = json.getString("WAREID");
                            String rateAMT = json.getString("RETAILSALE");
                            String curr = json.getString("UNITS");
                            String rateCUR = json.getString("AMOUNT");
                            String warename = json.getString("WARENAME");
                            String retailcurr = json.getString("RETAILCURR");
                            String url = json.getString("IMAGENAME");
                            // Kcjgfx receives WARENO, WAREID, RETAILSALE, UNITS and AMOUNT in that
                            // order; WAREID becomes the number that onItemClick sends as wareid.
                            jgfx = new Kcjgfx(codeName, imageurl, rateAMT, curr, rateCUR);
                            jgfx.setSkc(warename);
                            jgfx.setTime(retailcurr);
                            jgfx.setImageurl(url);
                            // Rows are appended to a copy of the field list taken when the task
                            // started. Callers that restart from page 1 clear it first, or the old
                            // rows would stay in front.
                            rows.add(jgfx);
                        }
                        // total of 0 falls through to return null. onPostExecute then shows 0
                        // records when none are held and leaves the adapter unchanged.
                        return rows;
                    }
                }

            } catch (Exception e) {
                e.printStackTrace();
                // The toast is skipped when the fragment has detached, since getActivity() is null
                // then.
                if (getActivity() != null) {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(getActivity(), "您的网络不佳，请检查连接是否正常", Toast.LENGTH_SHORT).show();
                        }
                    });
                }
            }
            return null;
        }
    }

    /**
     * Resets the two counters and their labels to 0 without touching list, page or the adapter;
     * the labels must already be bound by initView.
     */
    public void prepareNumber() {
        listSize = 0;
        total = 0;
        showRecord.setText(listSize + "");
        totalRecord.setText(total + "");
    }

    /**
     * Switches on the result code set by the detail screen. Code 0 returns a Kcjgfx to append, and
     * the adapter is rebuilt over list with the omid returned in the bundle. Code 1 carries the
     * position passed in onItemClick: gg 1, also the default when absent, sets that row's count to
     * sum, gg 0 removes the row, and the hosting activity is then asked to refresh.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (resultCode) {
        case 0:
            if (data == null) {
                Log.v("lk", "判断它的值weikong");
                return;
            } else {
                Bundle bundle = data.getExtras();
                Kcjgfx jgfx = (Kcjgfx) bundle.getSerializable("jgfx");
                // This local omid shadows the field, so the field keeps the value read from the
                // intent.
                String omid = bundle.getString("omid");
                list.add(jgfx);
                doneAdapter = new OrderMeetAllAdapter(getActivity(), list, omid);
                mListView.setAdapter(doneAdapter);
            }
            break;
        case 1:
            if (data == null) {
                Log.v("lk", "判断它的值weikong");
                return;
            } else {
                Bundle bundle = data.getExtras();
                int sum = bundle.getInt("sum", 0);
                int gg = bundle.getInt("gg", 1);
                int position = bundle.getInt("position", 0);
                if (gg == 1) {
                    doneAdapter.updateNumberStatus(position, sum);
                } else if (gg == 0) {
                    doneAdapter.deleItem(position);
                }
                orderAllMeetActivity.getRefrseh1();
            }
            break;

        default:
            break;
        }
    }

    /**
     * Reloads from page 1 after emptying the adapter; list is left as it is, and onPreExecute
     * copies it into the new task.
     */
    public void showRefresh() {
        page = 1;
        if (doneAdapter != null) {
            doneAdapter.clear();
        }
        new MyTask().execute();
    }
}
