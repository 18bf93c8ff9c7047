/*
 * Records one income entry: it lets the user pick a category from paged grids, type an amount on a
 * built-in calculator keypad and choose a date, then sends an add or update request to the server.
 * onCreateView runs initView, which reads the launching intent, then subscribes to the event bus,
 * wires the keys and starts MyTask to load categories. Selection state (subid, subName, imgindex),
 * the amount (existedText mirrored into mResultText) and the date (timestringlongs) are fields
 * shared by the grid listeners, keypad, bus handler and the request threads. The equal key
 * evaluates the expression and calls putUp, which chooses putAdd or putModi.
 */
package com.calsatro.skydstore.bill.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.text.InputType;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calsatro.skydstore.R;
import com.calsatro.skydstore.activity.MainActivity;
import com.calsatro.skydstore.bill.activity.BookAddTypeActivity;
import com.calsatro.skydstore.bill.activity.BookModiTypeActivity;
import com.calsatro.skydstore.bill.activity.NewRecordActivity;
import com.calsatro.skydstore.bill.activity.SelectCalendarActivity;
import com.calsatro.skydstore.bill.bookadapter.InComeBookAddCardsAdaptefive;
import com.calsatro.skydstore.bill.bookadapter.InComeBookAddCardsAdaptefour;
import com.calsatro.skydstore.bill.bookadapter.InComeBookAddCardsAdapter;
import com.calsatro.skydstore.bill.bookadapter.InComeBookAddCardsAdapterthree;
import com.calsatro.skydstore.bill.bookadapter.InComeBookAddCardsAdaptertwo;
import com.calsatro.skydstore.bill.bookadapter.InComeBookAddCardsAdaptesix;
import com.calsatro.skydstore.bill.bookadapter.NewRecordViewPagerAdapter;
import com.calsatro.skydstore.bill.rxbus.ChangSingleAndDouEvent;
import com.calsatro.skydstore.bill.rxbus.ModiTypeEvent;
import com.calsatro.skydstore.bill.rxbus.OptionsEvent;
import com.calsatro.skydstore.bill.rxbus.RetuenBusinessModiEvent;
import com.calsatro.skydstore.bill.rxbus.RetuenBusinessOptionsEvent;
import com.calsatro.skydstore.bill.rxbus.RxBus;
import com.calsatro.skydstore.bill.utils.BookSingatureUtil;
import com.calsatro.skydstore.bill.utils.BookUtility;
import com.calsatro.skydstore.bill.view.CanAddInListViewGridView;
import com.calsatro.skydstore.domain.ImageItem;
import com.calsatro.skydstore.domain.Jxchz;
import com.calsatro.skydstore.utils.Constants;
import com.calsatro.skydstore.utils.HttpUtils;
import com.calsatro.skydstore.utils.LoadingDialog;
import com.calsatro.skydstore.utils.ShowDialog;

import java.lang.reflect.Method;
import java.net.URI;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

import rx.Subscription;
import rx.functions.Action1;
import rx.subscriptions.CompositeSubscription;

public class InComeAddBooksFragment extends Fragment implements android.view.View.OnClickListener{
    /**
     * Read from the intent extra "pagetag". The value "aa" means a new entry; any other value
     * means the record passed as "image" is being edited. MyTask uses it to decide which cell
     * starts highlighted, and putUp uses it to choose between putAdd and putModi.
     */
    private String pageTag;
    /**
     * Read only in edit mode. When it is non-empty, a successful update also finishes the
     * NewRecordActivity instance, not just the host activity.
     */
    private String pageTag2;
    /**
     * Fill colour for the equal key, parsed with Color.parseColor in initView, so it must be a
     * "#rrggbb" style string.
     */
    private String colorTag;
    /**
     * Calendar taken once in initView; its year, month and day give the default date shown for a
     * new entry, or when an edited record has a zero amount.
     */
    private Calendar now;
    private View view ;
    /**
     * year, month and day are kept as strings and passed to SelectCalendarActivity. In new mode
     * they come from now, so month is 1-based and unpadded; in edit mode they are fixed-width
     * slices of the stored date, so month and day are two digits.
     */
    private String year;
    private String month;
    private String day;
    /**
     * Date and time sent as "notedate", in the form yyyy-MM-dd HH:mm:ss. putAdd slices the year
     * from characters 0-4 and the month from 5-7, so every writer of this field must keep that
     * layout.
     */
    private String timestringlongs;
    /**
     * Loading dialog. showProgressBar assigns it on the UI thread, after a delay. It is dismissed
     * when loading ends or a request finishes, and set to null after the delayed dismiss in
     * onPostExecute.
     */
    private Dialog dialog;
    /**
     * Remark text, read from showmark in putUp just before a request thread sends it as "remark".
     */
    private String remarkString;
    /**
     * Keypad keys. setListener routes every one of them except the equal key to onClick, which
     * dispatches on the view id.
     */
    private LinearLayout num0;
    private LinearLayout num1;
    private LinearLayout num2;
    private LinearLayout num3;
    private LinearLayout num4;
    private LinearLayout num5;
    private LinearLayout num6;
    private LinearLayout num7;
    private LinearLayout num8;
    private LinearLayout num9;
    private LinearLayout delete_btn;
    private LinearLayout ac_btn;
    private LinearLayout dot_btn;
    private LinearLayout subtract_btn;
    private LinearLayout plus_btn;
    private LinearLayout equal_btn;

    /**
     * Record being edited, cast from the "image" extra; it is set only when pageTag is not "aa".
     * initView reads its date, id, category, amount and remark from it, MyTask compares its
     * category, and putModi sends its original date back in the bus event.
     */
    private Jxchz jxchz;
    /**
     * The group and child positions come from the intent and are sent back unchanged in
     * RetuenBusinessModiEvent after a successful update.
     */
    private int grouppostion;
    private int childposition;
    /**
     * Record id taken from the edited record and sent as "id" by putModi. It stays null in new
     * mode.
     */
    private String id;
    /**
     * All categories returned by the server. MyTask appends to it and returns it. onPostExecute
     * removes duplicates and slices it into pages. OptionsEvent clears it before loading again.
     */
    private List<ImageItem> listImages = new ArrayList<ImageItem>();
    /**
     * Row count reported by the server. A value below 1 makes MyTask show a toast and return null.
     */
    private int total;
    /**
     * Id of the chosen category. It starts as "aa", which putUp treats as no selection. Reloading
     * through OptionsEvent also resets it to "aa", and setSelectedStyle or edit mode set a real
     * id.
     */
    private String subid="aa";
    /**
     * Page views for the ViewPager. Each page is one inflated grid, and the list is rebuilt from
     * scratch on every load.
     */
    private List<View> list;
    private String bookid;
    private NewRecordViewPagerAdapter adapter;
    /**
     * One adapter per page: gvAdapterN shows gvListN. Each field is assigned only when its page is
     * first built, so the code guards each use with a non-empty check on the matching list.
     */
    private InComeBookAddCardsAdapter gvAdapter1;
    private InComeBookAddCardsAdaptertwo  gvAdapter2;
    private InComeBookAddCardsAdapterthree gvAdapter3;
    private InComeBookAddCardsAdaptefour gvAdapter4;
    private InComeBookAddCardsAdaptefive gvAdapter5;
    private InComeBookAddCardsAdaptesix gvAdapter6;
    /**
     * Pager that holds the category pages. Its page index matches txtList, so onPageSelected can
     * move the dot highlight.
     */
    private ViewPager vpNewRecord;
    /**
     * Remark field. In edit mode it is filled from the record, and putUp reads it.
     */
    private EditText showmark;
    /**
     * Shows the chosen date. Clicking it opens SelectCalendarActivity, and the chosen date comes
     * back through ChangSingleAndDouEvent.
     */
    private TextView showTime;
    /**
     * Six page indicator dots, collected in txtList in page order. onPostExecute shows as many as
     * there are pages, and the selected page's dot uses the book_shap_dot_select drawable.
     */
    private TextView dot1;
    private TextView dot2;
    private TextView dot3;
    private TextView dot4;
    private TextView dot5;
    private TextView dot6;
    private List<TextView> txtList;
    /**
     * Index of the dot that is highlighted now. onPageSelected uses it to clear the old highlight,
     * and it is reset to 0 after each load because dot1 is highlighted then.
     */
    private int oldCurrentIndex=0;
    /**
     * Calculator display. The soft keyboard is suppressed for it in initView, so text only arrives
     * through the keypad handlers and the edit-mode preload.
     */
    private  EditText mResultText;
	private String existedText="";// 文本框已存在的字符串
    private boolean isCounted=false ;// 是否刚计算完成
    /**
     * startWithOperator, startWithSubtract and noStartWithOperator are recomputed by getCondition
     * from existedText at the start of getResult and judgeExpression. They are never read without
     * that refresh.
     */
    private boolean startWithOperator=false ;// 开头带运算符，减号除外
    private boolean startWithSubtract=false ;// 开头是减号
    private boolean noStartWithOperator=false ;// 不带开头运算符
    /**
     * Backing lists for the six pages. Page N holds positions 15·(N−1) to 15·N−1 of listImages.
     * setSelectedStyle walks all six lists to keep a single highlighted cell across pages.
     */
    private List<ImageItem> gvList1=new ArrayList<ImageItem>();
    private List<ImageItem> gvList2=new ArrayList<ImageItem>();
    private List<ImageItem> gvList3=new ArrayList<ImageItem>();
    private List<ImageItem> gvList4=new ArrayList<ImageItem>();
    private List<ImageItem> gvList5=new ArrayList<ImageItem>();
    private List<ImageItem> gvList6=new ArrayList<ImageItem>();
    /**
     * Name and image index of the chosen category. Together with subid they are set by
     * setSelectedStyle or from the edited record, and putModi sends them in the bus event.
     */
    private String subName="";
    private String imgindex="1";

	/**
	 * Inflates the layout and starts the screen in a fixed order. initView must come first because
	 * it finds the views that setListener attaches to, and it sets pageTag, subid and jxchz, which
	 * MyTask reads in the background.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The value returned by super is discarded; the inflated layout below is what this method
		// returns.
		super.onCreateView(inflater, container, savedInstanceState);
		view = inflater.inflate(R.layout.fragment_incomeaddbusiness,
				container, false);

        initView();
        RxBusObservers();
        setListener();
        new MyTask().execute();

		return view;
	}
    /**
     * Loads categories off the UI thread and builds the pager pages on it. The result is the list
     * of categories, or null on a server error, an empty result or any exception; onPostExecute
     * then only dismisses the dialog.
     */
    class MyTask extends AsyncTask<String, List<String>, List<ImageItem>> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();

        }

        /**
         * Runs on a worker thread. showProgressBar only posts the dialog to the UI thread, so the
         * dialog field may still be null when this returns. The request body is a JSON object that
         * BookSingatureUtil.getData turns into a data string and a sign string, and these are
         * posted as form fields.
         */
        @Override
        protected List<ImageItem> doInBackground(String... params) {
            showProgressBar();
            String url = Constants.HOST_NEW_JAVA_MALL +"action=listsubitem";
            try {
                JSONObject object = new JSONObject();
                object.put("flyang", "20150107");
                // The value 1 for "lx" is the same one passed to BookAddTypeActivity and
                // BookModiTypeActivity from the grids.
                object.put("lx", 1);
                object.put("fieldlist", "SUBID,SUBNAME,IMGINDEX");
                String[] str = BookSingatureUtil.getData(object.toString());
                // A null result from the signing helper is turned into an exception, so the catch
                // below handles it and the task returns null.
                if (str == null) {
                    throw new NullPointerException("The data is empty!!");
                }
                URI endpoint = URI.create(url);
                List<NameValuePair> params0 = new ArrayList<NameValuePair>();
                String data = str[0];
                String sign = str[1];
                params0.add(new BasicNameValuePair("data", data));
                params0.add(new BasicNameValuePair("sign", sign));
                String result = HttpUtils.post(endpoint, params0);
                JSONObject json = new JSONObject(result);
                Log.v("lk", json.toString() + "解析的数据");
                // The whole response text is searched for "syserror". On a match its message is
                // shown in a prompt dialog on the UI thread, and the task falls through to return
                // null.
                if (json.toString().contains("syserror")) {
                    final String syserror = json.getString("syserror");
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            ShowDialog.showPromptDialog(getActivity(), MainActivity.accid, MainActivity.accname, syserror);
                        }
                    });
                } else {
                    total = json.getInt("total");
                    JSONArray jsonArray = json.getJSONArray("rows");
                    // With total below 1 the rows are not read; a toast asks the user to add
                    // categories, and null is returned.
                    if (total >= 1) {
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject obj = jsonArray.getJSONObject(i);
                            // Server columns are mapped onto ImageItem as follows: IMGINDEX
                            // becomes wareno, SUBID becomes rowId, SUBNAME becomes warename and
                            // ROWNUMBER becomes colortag. The grid listeners later read rowId,
                            // warename and wareno back as subid, subname and imgindex.
                            String rowid = obj.getString("IMGINDEX");
                            String wareid = obj.getString("SUBID");
                            String imagename0 = obj.getString("SUBNAME");
                            String rowNumber = obj.getString("ROWNUMBER");
                            ImageItem mImageItem2 = new ImageItem();
                            mImageItem2.setWareno(rowid);
                            mImageItem2.setWarename(imagename0);
                            mImageItem2.setRowId(wareid);
                            mImageItem2.setColortag(rowNumber);
                            // moditag "1" marks the highlighted cell and "0" an unmarked one. A
                            // new entry starts with nothing marked. When editing, only the
                            // record's own category is marked. That happens when its Sort3 is
                            // non-zero and its Sort4 is zero; a zero Sort3 leaves every cell "0".
                            if (pageTag.equals("aa")) {
                                mImageItem2.setModitag("0");
                            } else if (pageTag.equals("bb")) {
                                if (wareid.equals(subid)) {
                                    if (jxchz.getSort3().equals("0") || jxchz.getSort3().equals("0.00")) {
                                        mImageItem2.setModitag("0");
                                    } else {
                                        if (jxchz.getSort4().equals("0") || jxchz.getSort4().equals("0.00")) {
                                            mImageItem2.setModitag("1");
                                        }
                                    }
                                } else {
                                    mImageItem2.setModitag("0");
                                }

                            }
                            // Appends to the field, so a second load without clearing would add to
                            // the earlier rows. The OptionsEvent handler clears the field before
                            // it reruns the task.
                            listImages.add(mImageItem2);
                        }
                        // Returns the field itself, so in onPostExecute list1 and listImages are
                        // the same list.
                        return listImages;
                    } else {
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                BookUtility.showVipInfoToast("暂无数据  请添加类目");
                            }
                        });
                    }
                }
            } catch (Exception e) {
                // Any parse, network or signing failure is only printed and leads to the null
                // return below.
                e.printStackTrace();

            }


            return null;
        }

        @Override
        protected void onPostExecute(List<ImageItem> list1) {
            super.onPostExecute(list1);
            // getActivity() is null once the fragment is detached; returning here avoids touching
            // views and inflaters that no longer exist.
            if (getActivity() == null) return;
            if (list1 == null) {
                // On the null path no pages are built and the pager keeps its previous adapter, if
                // it had one.
                LoadingDialog.setLoadingDialogDismiss(dialog);
            } else {

                // Removes later rows that repeat an earlier rowId and keeps the first one. Example
                // with ids A,B,A,C: for i=0, j runs 3,2,1 and removes index 2, leaving A,B,C.
                // Going downward means a removal never moves an index that is still to be visited.
                for (int i = 0; i < list1.size(); i++) {
                    for (int j = list1.size() - 1; j > i; j--) {
                        if (list1.get(i).getRowId().equals(list1.get(j).getRowId())) {
                            list1.remove(j);
                        }
                    }
                }
                listImages = list1;
                // Category count decides the page count in bands of 15: 1–14 give one page, 15–29
                // two, and so on up to 75–89, which give six. Each band sets up its own dots,
                // lists, adapters and listeners. A count of 0 or of 90 or more matches no band, so
                // the pager gets an empty page list.
                list = new ArrayList<View>();

                // One page holds every category, and only the first dot is shown.
                if (listImages.size() > 0 && listImages.size() < 15) {
                    dot1.setVisibility(View.VISIBLE);
                    dot2.setVisibility(View.GONE);
                    dot3.setVisibility(View.GONE);
                    dot4.setVisibility(View.GONE);
                    dot5.setVisibility(View.GONE);
                    dot6.setVisibility(View.GONE);
                    dot1.setBackgroundResource(R.drawable.book_shap_dot_select);
                    // Old page contents are dropped before refilling. The adapter is cleared only
                    // when the list is non-empty, because the adapter field exists only after an
                    // earlier load built this page.
                    if (!gvList1.isEmpty()) {
                        gvList1.clear();
                        gvAdapter1.clear();
                    }
                    for (int i = 0; i < listImages.size(); i++) {
                        gvList1.add(listImages.get(i));
                    }
                    // Each page is a separately inflated grid with a null parent, because the
                    // ViewPager adapter attaches it later.
                    View v = getActivity().getLayoutInflater().inflate(R.layout.book_layout_gridview_viewpager, null);
                    CanAddInListViewGridView gridView = (CanAddInListViewGridView) v.findViewById(R.id.gridview_viewpager);
                    // The third argument is the number of items on this page; for one page that is
                    // the whole list size.
                    gvAdapter1 = new InComeBookAddCardsAdapter(getActivity(), gvList1, listImages.size());
                    gridView.setAdapter(gvAdapter1);
                    list.add(v);
                    // A long press on the cell at getCount()−1 opens BookAddTypeActivity. Any
                    // other cell opens BookModiTypeActivity with the category's id, name, image
                    // index, its page index as pageCat (0 here) and its position on the page.
                    // These two values come back in a ModiTypeEvent, so that exact cell can be
                    // updated.
                    gridView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

                        @Override
                        public boolean onItemLongClick(AdapterView<?> parent, View v, int postion,
                                                       long rowId) {
                            if (postion == gvAdapter1.getCount() - 1) {
                                Intent intent = new Intent();
                                intent.setClass(getActivity(), BookAddTypeActivity.class);
                                intent.putExtra("lx", 1);
                                startActivity(intent);
                            } else {
                                ImageItem item = gvAdapter1.getItem(postion);
                                String subid = item.getRowId();
                                String wareName = item.getWarename();
                                Intent intent = new Intent();
                                intent.setClass(getActivity(), BookModiTypeActivity.class);
                                intent.putExtra("lx", 1);
                                intent.putExtra("subid", subid);
                                intent.putExtra("subname", wareName);
                                intent.putExtra("imgindex", item.getWareno());
                                intent.putExtra("pageCat", 0);
                                intent.putExtra("position", postion);
                                startActivity(intent);
                            }
                            // Returning true consumes the long press, so no item click follows it.
                            return true;
                        }
                    });
                    // A tap on the cell at getCount()−1 opens the add screen; a tap on any other
                    // cell selects that category through setSelectedStyle.
                    gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                        @Override
                        public void onItemClick(AdapterView<?> parent, View v, int postion, long rowId) {

                            if (postion == gvAdapter1.getCount() - 1) {

                                Intent intent = new Intent();
                                intent.setClass(getActivity(), BookAddTypeActivity.class);
                                intent.putExtra("lx", 1);
                                startActivity(intent);
                            } else {
                                setSelectedStyle(gvList1, postion);
                            }

                        }
                    });

                }
                // Two pages: the first is fixed at 15 items and the second takes the rest.
                // Example: 20 categories give 15 and 5, and the second adapter is told 20−15 = 5.
                if (listImages.size() >= 15 && listImages.size() < 30) {
                    dot1.setVisibility(View.VISIBLE);
                    dot2.setVisibility(View.VISIBLE);
                    dot3.setVisibility(View.GONE);
                    dot4.setVisibility(View.GONE);
                    dot5.setVisibility(View.GONE);
                    dot6.setVisibility(View.GONE);
                    // Dot backgrounds are reset on each load so that the first page is
                    // highlighted, which matches oldCurrentIndex being reset to 0.
                    dot2.setBackgroundResource(R.drawable.book_shap_dot);
                    dot1.setBackgroundResource(R.drawable.book_shap_dot_select);

                    if (!gvList2.isEmpty()) {
                        gvList2.clear();
                        gvAdapter2.clear();
                    }
                    if (!gvList1.isEmpty()) {
                        gvList1.clear();
                        gvAdapter1.clear();
                    }
                    // With at least 15 items here, indexes 0–14 exist.
                    for (int i = 0; i < 15; i++) {
                        gvList1.add(listImages.get(i));
                    }
                    View v = getActivity().getLayoutInflater().inflate(R.layout.book_layout_gridview_viewpager, null);
                    CanAddInListViewGridView gridView = (CanAddInListViewGridView) v.findViewById(R.id.gridview_viewpager);
                    gvAdapter1 = new InComeBookAddCardsAdapter(getActivity(), gvList1, 15);
                    gridView.setAdapter(gvAdapter1);
                    list.add(v);
                    for (int i = 15; i < listImages.size(); i++) {
                        gvList2.add(listImages.get(i));
                    }
                    View v2 = getActivity().getLayoutInflater().inflate(R.layout.book_layout_gridview_viewpager, null);
                    CanAddInListViewGridView gridView2 = (CanAddInListViewGridView) v2.findViewById(R.id.gridview_viewpager);
                    // Count passed to the second adapter is the remainder after the first 15
                    // items.
                    gvAdapter2 = new InComeBookAddCardsAdaptertwo(getActivity(), gvList2, listImages.size() - 15);
                    gridView2.setAdapter(gvAdapter2);
                    list.add(v2);

                    gridView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

                        @Override
                        public boolean onItemLongClick(AdapterView<?> parent, View v, int postion,
                                                       long rowId) {
                            if (postion == gvAdapter1.getCount() - 1) {
                                Intent intent = new Intent();
                                intent.setClass(getActivity(), BookAddTypeActivity.class);
                                intent.putExtra("lx", 1);
                                startActivity(intent);
                            } else {
                                ImageItem item = gvAdapter1.getItem(postion);
                                String subid = item.getRowId();
                                String wareName = item.getWarename();
                                Intent intent = new Intent();
                                intent.setClass(getActivity(), BookModiTypeActivity.class);
                                intent.putExtra("lx", 1);
                                intent.putExtra("subid", subid);
                                intent.putExtra("subname", wareName);
                                intent.putExtra("imgindex", item.getWareno());
                                intent.putExtra("pageCat", 0);
                                intent.putExtra("position", postion);
                                startActivity(intent);
                            }
                            return true;
                        }
                    });
                    // Listeners of the second page send pageCat 1 and read from gvAdapter2 and
                    // gvList2, so the bus update and the selection reach this page's list.
                    gridView2.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

                        @Override
                        public boolean onItemLongClick(AdapterView<?> parent, View v, int postion,
                                                       long rowId) {
                            if (postion == gvAdapter2.getCount() - 1) {
                                Intent intent = new Intent();
                                intent.setClass(getActivity(), BookAddTypeActivity.class);
                                intent.putExtra("lx", 1);
                                startActivity(intent);
                            } else {
                                ImageItem item = gvAdapter2.getItem(postion);
                                String subid = item.getRowId();
                                String wareName = item.getWarename();
                                Intent intent = new Intent();
                                intent.setClass(getActivity(), BookModiTypeActivity.class);
                                intent.putExtra("lx", 1);
                                intent.putExtra("subid", subid);
                                intent.putExtra("subname", wareName);
                                intent.putExtra("imgindex", item.getWareno());
                                intent.putExtra("pageCat", 1);
                                intent.putExtra("position", postion);

                                startActivity(intent);
                            }
                            return true;
                        }
                    });
                    gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                        @Override
                        public void onItemClick(AdapterView<?> parent, View v, int postion, long rowId) {

                            if (postion == gvAdapter1.getCount() - 1) {

                                Intent intent = new Intent();
                                intent.setClass(getActivity(), BookAddTypeActivity.class);
                                intent.putExtra("lx", 1);
                                startActivity(intent);
                            } else {
                                setSelectedStyle(gvList1, postion);
                            }

                        }
                    });
                    // Selection on page two marks an item of gvList2. setSelectedStyle still
                    // clears marks on every page first.
                    gridView2.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                        @Override
                        public void onItemClick(AdapterView<?> parent, View v, int postion, long rowId) {

                            if (postion == gvAdapter2.getCount() - 1) {

                                Intent intent = new Intent();
                                intent.setClass(getActivity(), BookAddTypeActivity.class);
                                intent.putExtra("lx", 1);
                                startActivity(intent);
                            } else {
                                setSelectedStyle(gvList2, postion);
                            }

                        }
                    });

                }
                // Three pages of 15, 15 and the rest. Example: 44 categories give 15, 15 and 14,
                // with the third adapter told 44−30 = 14.
                if (listImages.size() >= 30 && listImages.size() < 45) {
                    dot1.setVisibility(View.VISIBLE);
                    dot2.setVisibility(View.VISIBLE);
                    dot3.setVisibility(View.VISIBLE);
                    dot4.setVisibility(View.GONE);
                    dot5.setVisibility(View.GONE);
                    dot6.setVisibility(View.GONE);
                    dot3.setBackgroundResource(R.drawable.book_shap_dot);
                    dot2.setBackgroundResource(R.drawable.book_shap_dot);
                    dot1.setBackgroundResource(R.drawable.book_shap_dot_select);

                    // Lists are cleared from the last page to the first; the order does not
                    // matter, because each clear only empties that page's own list and adapter.
                    if (!gvList3.isEmpty()) {
                        gvList3.clear();
                        gvAdapter3.clear();
                    }
                    if (!gvList2.isEmpty()) {
                        gvList2.clear();
                        gvAdapter2.clear();
                    }
                    if (!gvList1.isEmpty()) {
                        gvList1.clear();
                        gvAdapter1.clear();
                    }
                    for (int i = 0; i < 15; i++) {
                        gvList1.add(listImages.get(i));
                    }
                    View v = getActivity().getLayoutInflater().inflate(R.layout.book_layout_gridview_viewpager, null);
                    CanAddInListViewGridView gridView = (CanAddInListViewGridView) v.findViewById(R.id.gridview_viewpager);
                    gvAdapter1 = new InComeBookAddCardsAdapter(getActivity(), gvList1, 15);
                    gridView.setAdapter(gvAdapter1);
                    list.add(v);
                    for (int i = 15; i < 30; i++) {
                        gvList2.add(listImages.get(i));
                    }
                    View v2 = getActivity().getLayoutInflater().inflate(R.layout.book_layout_gridview_viewpager, null);
                    CanAddInListViewGridView gridView2 = (CanAddInListViewGridView) v2.findViewById(R.id.gridview_viewpager);
                    gvAdapter2 = new InComeBookAddCardsAdaptertwo(getActivity(), gvList2, 15);
                    gridView2.setAdapter(gvAdapter2);
                    list.add(v2);
                    for (int i = 30; i < listImages.size(); i++) {
                        gvList3.add(listImages.get(i));
                    }
                    View v3 = getActivity().getLayoutInflater().inflate(R.layout.book_layout_gridview_viewpager, null);
                    CanAddInListViewGridView gridView3 = (CanAddInListViewGridView) v3.findViewById(R.id.gridview_viewpager);
                    // Count passed to the third adapter is whatever is left after 30 items, from 0
                    // to 14.
                    gvAdapter3 = new InComeBookAddCardsAdapterthree(getActivity(), gvList3, listImages.size() - 30);
                    gridView3.setAdapter(gvAdapter3);
                    list.add(v3);

                    gridView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

                        @Override
                        public boolean onItemLongClick(AdapterView<?> parent, View v, int postion,
                                                       long rowId) {
                            if (postion == gvAdapter1.getCount() - 1) {
                                Intent intent = new Intent();
                                intent.setClass(getActivity(), BookAddTypeActivity.class);
                                intent.putExtra("lx", 1);
                                startActivity(intent);
                            } else {
                                ImageItem item = gvAdapter1.getItem(postion);
                                String subid = item.getRowId();
                                String wareName = item.getWarename();
                                Intent intent = new Intent();
                                intent.setClass(getActivity(), BookModiTypeActivity.class);
                                intent.putExtra("lx", 1);
                                intent.putExtra("subid", subid);
                                intent.putExtra("subname", wareName);
                                intent.putExtra("imgindex", item.getWareno());
                                intent.putExtra("pageCat", 0);
                                intent.putExtra("position", postion);
                                startActivity(intent);
                            }
                            return true;
                        }
                    });
                    gridView2.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

                        @Override
                        public boolean onItemLongClick(AdapterView<?> parent, View v, int postion,
                                                       long rowId) {
                            if (postion == gvAdapter2.getCount() - 1) {
                                Intent intent = new Intent();
                                intent.setClass(getActivity(), BookAddTypeActivity.class);
                                intent.putExtra("lx", 1);
                                startActivity(intent);
                            } else {
                                ImageItem item = gvAdapter2.getItem(postion);
                                String subid = item.getRowId();
                                String wareName = item.getWarename();
                                Intent intent = new Intent();
                                intent.setClass(getActivity(), BookModiTypeActivity.class);
                                intent.putExtra("lx", 1);
                                intent.putExtra("subid", subid);
                                intent.putExtra("subname", wareName);
                                intent.putExtra("imgindex", item.getWareno());
                                intent.putExtra("pageCat", 1);
                                intent.putExtra("position", postion);
                                startActivity(intent);
                            }
                            return true;
                        }
                    });
                    // Third-page long press sends pageCat 2, which the ModiTypeEvent handler maps
                    // back to gvAdapter3.
                    gridView3.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

                        @Override
                        public boolean onItemLongClick(AdapterView<?> parent, View v, int postion,
                                                       long rowId) {
                            if (postion == gvAdapter3.getCount() - 1) {
                                Intent intent = new Intent();
                                intent.setClass(getActivity(), BookAddTypeActivity.class);
                                intent.putExtra("lx", 1);
                                startActivity(intent);
                            } else {
                                ImageItem item = gvAdapter3.getItem(postion);
                                String subid = item.getRowId();
                                String wareName = item.getWarename();
                                Intent intent = new Intent();
                                intent.setClass(getActivity(), BookModiTypeActivity.class);
                                intent.putExtra("lx", 1);
                                intent.putExtra("subid", subid);
                                intent.putExtra("subname", wareName);
                                intent.putExtra("imgindex", item.getWareno());
                                intent.putExtra("pageCat", 2);
                                intent.putExtra("position", postion);
                                startActivity(intent);
                            }
                            return true;
                        }
                    });

                    gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                        @Override
                        public void onItemClick(AdapterView<?> parent, View v, int postion, long rowId) {

                            if (postion == gvAdapter1.getCount() - 1) {

                                Intent intent = new Intent();
                                intent.setClass(getActivity(), BookAddTypeActivity.class);
                                intent.putExtra("lx", 1);
                                startActivity(intent);
                            } else {
                                setSelectedStyle(gvList1, postion);
                            }

                        }
                    });
                    gridView2.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                        @Override
                        public void onItemClick(AdapterView<?> parent, View v, int postion, long rowId) {

                            if (postion == gvAdapter2.getCount() - 1) {

                                Intent intent = new Intent();
                                intent.setClass(getActivity(), BookAddTypeActivity.class);
                                intent.putExtra("lx", 1);
                                startActivity(intent);
                            } else {
                                setSelectedStyle(gvList2, postion);
                            }

                        }
                    });
                    gridView3.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                        @Override
                        public void onItemClick(AdapterView<?> parent, View v, int postion, long rowId) {

                            if (postion == gvAdapter3.getCount() - 1) {

                                Intent intent = new Intent();
                                intent.setClass(getActivity(), BookAddTypeActivity.class);
                                intent.putExtra("lx", 1);
                                startActivity(intent);
                            } else {
                                setSelectedStyle(gvList3, postion);
                            }

                        }
                    });

                }
                // Four pages; the last holds size−45 items. Example: 50 categories give 15, 15, 15
                // and 5.
                if (listImages.size() >= 45 && listImages.size() < 60) {
                    dot1.setVisibility(View.VISIBLE);
                    dot2.setVisibility(View.VISIBLE);
                    dot3.setVisibility(View.VISIBLE);
                    dot4.setVisibility(View.VISIBLE);
                    dot5.setVisibility(View.GONE);
                    dot6.setVisibility(View.GONE);
                    dot4.setBackgroundResource(R.drawable.book_shap_dot);
                    dot3.setBackgroundResource(R.drawable.book_shap_dot);
                    dot2.setBackgroundResource(R.drawable.book_shap_dot);
                    dot1.setBackgroundResource(R.drawable.book_shap_dot_select);

                    if (!gvList4.isEmpty()) {
                        gvList4.clear();
                        gvAdapter4.clear();
                    }
                    if (!gvList3.isEmpty()) {
                        gvList3.clear();
                        gvAdapter3.clear();
                    }
                    if (!gvList2.isEmpty()) {
                        gvList2.clear();
                        gvAdapter2.clear();
                    }
                    if (!gvList1.isEmpty()) {
                        gvList1.clear();
                        gvAdapter1.clear();
                    }
                    for (int i = 0; i < 15; i++) {
                        gvList1.add(listImages.get(i));
                    }
                    View v = getActivity().getLayoutInflater().inflate(R.layout.book_layout_gridview_viewpager, null);
                    CanAddInListViewGridView gridView = (CanAddInListViewGridView) v.findViewById(R.id.gridview_viewpager);
                    gvAdapter1 = new InComeBookAddCardsAdapter(getActivity(), gvList1, 15);
                    gridView.setAdapter(gvAdapter1);
                    list.add(v);
                    for (int i = 15; i < 30; i++) {
                        gvList2.add(listImages.get(i));
                    }
                    View v2 = getActivity().getLayoutInflater().inflate(R.layout.book_layout_gridview_viewpager, null);
                    CanAddInListViewGridView gridView2 = (CanAddInListViewGridView) v2.findViewById(R.id.gridview_viewpager);
                    gvAdapter2 = new InComeBookAddCardsAdaptertwo(getActivity(), gvList2, 15);
                    gridView2.setAdapter(gvAdapter2);
                    list.add(v2);
                    for (int i = 30; i < 45; i++) {
                        gvList3.add(listImages.get(i));
                    }
                    View v3 = getActivity().getLayoutInflater().inflate(R.layout.book_layout_gridview_viewpager, null);
                    CanAddInListViewGridView gridView3 = (CanAddInListViewGridView) v3.findViewById(R.id.gridview_viewpager);
                    gvAdapter3 = new InComeBookAddCardsAdapterthree(getActivity(), gvList3, 15);
                    gridView3.setAdapter(gvAdapter3);
                    list.add(v3);
                    for (int i = 45; i < listImages.size(); i++) {
                        gvList4.add(listImages.get(i));
                    }
                    View v4 = getActivity().getLayoutInflater().inflate(R.layout.book_layout_gridview_viewpager, null);
                    CanAddInListViewGridView gridView4 = (CanAddInListViewGridView) v4.findViewById(R.id.gridview_viewpager);
                    // Fourth adapter gets the remainder after 45 items.
                    gvAdapter4 = new InComeBookAddCardsAdaptefour(getActivity(), gvList4, listImages.size() - 45);
                    gridView4.setAdapter(gvAdapter4);
                    list.add(v4);

                    gridView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

                        @Override
                        public boolean onItemLongClick(AdapterView<?> parent, View v, int postion,
                                                       long rowId) {
                            if (postion == gvAdapter1.getCount() - 1) {
                                Intent intent = new Intent();
                                intent.setClass(getActivity(), BookAddTypeActivity.class);
                                intent.putExtra("lx", 1);
                                startActivity(intent);
                            } else {
                                ImageItem item = gvAdapter1.getItem(postion);
                                String subid = item.getRowId();
                                String wareName = item.getWarename();
                                Intent intent = new Intent();
                                intent.setClass(getActivity(), BookModiTypeActivity.class);
                                intent.putExtra("lx", 1);
                                intent.putExtra("subid", subid);
                                intent.putExtra("subname", wareName);
                                intent.putExtra("imgindex", item.getWareno());
                                intent.putExtra("pageCat", 0);
                                intent.putExtra("position", postion);
                                startActivity(intent);
                            }
                            return true;
                        }
                    });
                    gridView2.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

                        @Override
                        public boolean onItemLongClick(AdapterView<?> parent, View v, int postion,
                                                       long rowId) {
                            if (postion == gvAdapter2.getCount() - 1) {
                                Intent intent = new Intent();
                                intent.setClass(getActivity(), BookAddTypeActivity.class);
                                intent.putExtra("lx", 1);
                                startActivity(intent);
                            } else {
                                ImageItem item = gvAdapter2.getItem(postion);
                                String subid = item.getRowId();
                                String wareName = item.getWarename();
                                Intent intent = new Intent();
                                intent.setClass(getActivity(), BookModiTypeActivity.class);
                                intent.putExtra("lx", 1);
                                intent.putExtra("subid", subid);
                                intent.putExtra("subname", wareName);
                                intent.putExtra("imgindex", item.getWareno());
                                intent.putExtra("pageCat", 1);
                                intent.putExtra("position", postion);
                                startActivity(intent);
                            }
                            return true;
                        }
                    });
                    gridView3.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

                        @Override
                        public boolean onItemLongClick(AdapterView<?> parent, View v, int postion,
                                                       long rowId) {
                            if (postion == gvAdapter3.getCount() - 1) {
                                Intent intent = new Intent();
                                intent.setClass(getActivity(), BookAddTypeActivity.class);
                                intent.putExtra("lx", 1);
                                startActivity(intent);
                            } else {
                                ImageItem item = gvAdapter3.getItem(postion);
                                String subid = item.getRowId();
                                String wareName = item.getWarename();
                                Intent intent = new Intent();
                                intent.setClass(getActivity(), BookModiTypeActivity.class);
                                intent.putExtra("lx", 1);
                                intent.putExtra("subid", subid);
                                intent.putExtra("subname", wareName);
                                intent.putExtra("imgindex", item.getWareno());
                                intent.putExtra("pageCat", 2);
                                intent.putExtra("position", postion);
                                startActivity(intent);
                            }
                            return true;
                        }
                    });
                    // Fourth-page long press sends pageCat 3.
                    gridView4.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

                        @Override
                        public boolean onItemLongClick(AdapterView<?> parent, View v, int postion,
                                                       long rowId) {
                            if (postion == gvAdapter4.getCount() - 1) {
                                Intent intent = new Intent();
                                intent.setClass(getActivity(), BookAddTypeActivity.class);
                                intent.putExtra("lx", 1);
                                startActivity(intent);
                            } else {
                                ImageItem item = gvAdapter4.getItem(postion);
                                String subid = item.getRowId();
                                String wareName = item.getWarename();
                                Intent intent = new Intent();
                                intent.setClass(getActivity(), BookModiTypeActivity.class);
                                intent.putExtra("lx", 1);
                                intent.putExtra("subid", subid);
                                intent.putExtra("subname", wareName);
                                intent.putExtra("imgindex", item.getWareno());
                                intent.putExtra("pageCat", 3);
                                intent.putExtra("position", postion);
                                startActivity(intent);
                            }
                            return true;
                        }
                    });

                    gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                        @Override
                        public void onItemClick(AdapterView<?> parent, View v, int postion, long rowId) {

                            if (postion == gvAdapter1.getCount() - 1) {

                                Intent intent = new Intent();
                                intent.setClass(getActivity(), BookAddTypeActivity.class);
                                intent.putExtra("lx", 1);
                                startActivity(intent);
                            } else {
                                setSelectedStyle(gvList1, postion);
                            }

                        }
                    });
                    gridView2.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                        @Override
                        public void onItemClick(AdapterView<?> parent, View v, int postion, long rowId) {

                            if (postion == gvAdapter2.getCount() - 1) {

                                Intent intent = new Intent();
                                intent.setClass(getActivity(), BookAddTypeActivity.class);
                                intent.putExtra("lx", 1);
                                startActivity(intent);
                            } else {
                                setSelectedStyle(gvList2, postion);
                            }

                        }
                    });
                    gridView3.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                        @Override
                        public void onItemClick(AdapterView<?> parent, View v, int postion, long rowId) {

                            if (postion == gvAdapter3.getCount() - 1) {

                                Intent intent = new Intent();
                                intent.setClass(getActivity(), BookAddTypeActivity.class);
                                intent.putExtra("lx", 1);
                                startActivity(intent);
                            } else {
                                setSelectedStyle(gvList3, postion);
                            }

                        }
                    });
                    gridView4.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                        @Override
                        public void onItemClick(AdapterView<?> parent, View v, int postion, long rowId) {

                            if (postion == gvAdapter4.getCount() - 1) {

                                Intent intent = new Intent();
                                intent.setClass(getActivity(), BookAddTypeActivity.class);
                                intent.putExtra("lx", 1);
                                startActivity(intent);
                            } else {
                                setSelectedStyle(gvList4, postion);
                            }

                        }
                    });

                }
                // Five pages; the last holds size−60 items. Example: 72 categories give four full
                // pages and 12 on the fifth.
                if (listImages.size() >= 60 && listImages.size() < 75) {
                    dot1.setVisibility(View.VISIBLE);
                    dot2.setVisibility(View.VISIBLE);
                    dot3.setVisibility(View.VISIBLE);
                    dot4.setVisibility(View.VISIBLE);
                    dot5.setVisibility(View.VISIBLE);
                    dot6.setVisibility(View.GONE);
                    dot5.setBackgroundResource(R.drawable.book_shap_dot);
                    dot4.setBackgroundResource(R.drawable.book_shap_dot);
                    dot3.setBackgroundResource(R.drawable.book_shap_dot);
                    dot2.setBackgroundResource(R.drawable.book_shap_dot);
                    dot1.setBackgroundResource(R.drawable.book_shap_dot_select);

                    if (!gvList5.isEmpty()) {
                        gvList5.clear();
                        gvAdapter5.clear();
                    }
                    if (!gvList4.isEmpty()) {
                        gvList4.clear();
                        gvAdapter4.clear();
                    }
                    if (!gvList3.isEmpty()) {
                        gvList3.clear();
                        gvAdapter3.clear();
                    }
                    if (!gvList2.isEmpty()) {
                        gvList2.clear();
                        gvAdapter2.clear();
                    }
                    if (!gvList1.isEmpty()) {
                        gvList1.clear();
                        gvAdapter1.clear();
                    }
                    for (int i = 0; i < 15; i++) {
                        gvList1.add(listImages.get(i));
                    }
                    View v = getActivity().getLayoutInflater().inflate(R.layout.book_layout_gridview_viewpager, null);
                    CanAddInListViewGridView gridView = (CanAddInListViewGridView) v.findViewById(R.id.gridview_viewpager);
                    gvAdapter1 = new InComeBookAddCardsAdapter(getActivity(), gvList1, 15);
                    gridView.setAdapter(gvAdapter1);
                    list.add(v);
                    for (int i = 15; i < 30; i++) {
                        gvList2.add(listImages.get(i));
                    }
                    View v2 = getActivity().getLayoutInflater().inflate(R.layout.book_layout_gridview_viewpager, null);
                    CanAddInListViewGridView gridView2 = (CanAddInListViewGridView) v2.findViewById(R.id.gridview_viewpager);
                    gvAdapter2 = new InComeBookAddCardsAdaptertwo(getActivity(), gvList2, 15);
                    gridView2.setAdapter(gvAdapter2);
                    list.add(v2);
                    for (int i = 30; i < 45; i++) {
                        gvList3.add(listImages.get(i));
                    }
                    View v3 = getActivity().getLayoutInflater().inflate(R.layout.book_layout_gridview_viewpager, null);
                    CanAddInListViewGridView gridView3 = (CanAddInListViewGridView) v3.findViewById(R.id.gridview_viewpager);
                    gvAdapter3 = new InComeBookAddCardsAdapterthree(getActivity(), gvList3, 15);
                    gridView3.setAdapter(gvAdapter3);
                    list.add(v3);
                    for (int i = 45; i < 60; i++) {
                        gvList4.add(listImages.get(i));
                    }
                    View v4 = getActivity().getLayoutInflater().inflate(R.layout.book_layout_gridview_viewpager, null);
                    CanAddInListViewGridView gridView4 = (CanAddInListViewGridView) v4.findViewById(R.id.gridview_viewpager);
                    gvAdapter4 = new InComeBookAddCardsAdaptefour(getActivity(), gvList4, 15);
                    gridView4.setAdapter(gvAdapter4);
                    list.add(v4);
                    for (int i = 60; i < listImages.size(); i++) {
                        gvList5.add(listImages.get(i));
                    }
                    View v5 = getActivity().getLayoutInflater().inflate(R.layout.book_layout_gridview_viewpager, null);
                    CanAddInListViewGridView gridView5 = (CanAddInListViewGridView) v5.findViewById(R.id.gridview_viewpager);
                    // Fifth adapter gets the remainder after 60 items.
                    gvAdapter5 = new InComeBookAddCardsAdaptefive(getActivity(), gvList5, listImages.size() - 60);
                    gridView5.setAdapter(gvAdapter5);
                    list.add(v5);

                    gridView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

                        @Override
                        public boolean onItemLongClick(AdapterView<?> parent, View v, int postion,
                                                       long rowId) {
                            if (postion == gvAdapter1.getCount() - 1) {
                                Intent intent = new Intent();
                                intent.setClass(getActivity(), BookAddTypeActivity.class);
                                intent.putExtra("lx", 1);
                                startActivity(intent);
                            } else {
                                ImageItem item = gvAdapter1.getItem(postion);
                                String subid = item.getRowId();
                                String wareName = item.getWarename();
                                Intent intent = new Intent();
                                intent.setClass(getActivity(), BookModiTypeActivity.class);
                                intent.putExtra("lx", 1);
                                intent.putExtra("subid", subid);
                                intent.putExtra("subname", wareName);
                                intent.putExtra("imgindex", item.getWareno());
                                intent.putExtra("pageCat", 0);
                                intent.putExtra("position", postion);
                                startActivity(intent);
                            }
                            return true;
                        }
                    });

                    gridView2.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

                        @Override
                        public boolean onItemLongClick(AdapterView<?> parent, View v, int postion,
                                                       long rowId) {
                            if (postion == gvAdapter2.getCount() - 1) {
                                Intent intent = new Intent();
                                intent.setClass(getActivity(), BookAddTypeActivity.class);
                                intent.putExtra("lx", 1);
                                startActivity(intent);
                            } else {
                                ImageItem item = gvAdapter2.getItem(postion);
                                String subid = item.getRowId();
                                String wareName = item.getWarename();
                                Intent intent = new Intent();
                                intent.setClass(getActivity(), BookModiTypeActivity.class);
                                intent.putExtra("lx", 1);
                                intent.putExtra("subid", subid);
                                intent.putExtra("subname", wareName);
                                intent.putExtra("imgindex", item.getWareno());
                                intent.putExtra("pageCat", 1);
                                intent.putExtra("position", postion);
                                startActivity(intent);
                            }
                            return true;
                        }
                    });
                    gridView3.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

                        @Override
                        public boolean onItemLongClick(AdapterView<?> parent, View v, int postion,
                                                       long rowId) {
                            if (postion == gvAdapter3.getCount() - 1) {
                                Intent intent = new Intent();
                                intent.setClass(getActivity(), BookAddTypeActivity.class);
                                intent.putExtra("lx", 1);
                                startActivity(intent);
                            } else {
                                ImageItem item = gvAdapter3.getItem(postion);
                                String subid = item.getRowId();
                                String wareName = item.getWarename();
                                Intent intent = new Intent();
                                intent.setClass(getActivity(), BookModiTypeActivity.class);
                                intent.putExtra("lx", 1);
                                intent.putExtra("subid", subid);
                                intent.putExtra("subname", wareName);
                                intent.putExtra("imgindex", item.getWareno());
                                intent.putExtra("pageCat", 2);
                                intent.putExtra("position", postion);
                                startActivity(intent);
                            }
                            return true;
                        }
                    });
                    gridView4.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

                        @Override
                        public boolean onItemLongClick(AdapterView<?> parent, View v, int postion,
                                                       long rowId) {
                            if (postion == gvAdapter4.getCount() - 1) {
                                Intent intent = new Intent();
                                intent.setClass(getActivity(), BookAddTypeActivity.class);
                                intent.putExtra("lx", 1);
                                startActivity(intent);
                            } else {
                                ImageItem item = gvAdapter4.getItem(postion);
                                String subid = item.getRowId();
                                String wareName = item.getWarename();
                                Intent intent = new Intent();
                                intent.setClass(getActivity(), BookModiTypeActivity.class);
                                intent.putExtra("lx", 1);
                                intent.putExtra("subid", subid);
                                intent.putExtra("subname", wareName);
                                intent.putExtra("imgindex", item.getWareno());
                                intent.putExtra("pageCat", 3);
                                intent.putExtra("position", postion);
                                startActivity(intent);
                            }
                            return true;
                        }
                    });
                    // Fifth-page long press sends pageCat 4.
                    gridView5.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

                        @Override
                        public boolean onItemLongClick(AdapterView<?> parent, View v, int postion,
                                                       long rowId) {
                            if (postion == gvAdapter5.getCount() - 1) {
                                Intent intent = new Intent();
                                intent.setClass(getActivity(), BookAddTypeActivity.class);
                                intent.putExtra("lx", 1);
                                startActivity(intent);
                            } else {
                                ImageItem item = gvAdapter5.getItem(postion);
                                String subid = item.getRowId();
                                String wareName = item.getWarename();
                                Intent intent = new Intent();
                                intent.setClass(getActivity(), BookModiTypeActivity.class);
                                intent.putExtra("lx", 1);
                                intent.putExtra("subid", subid);
                                intent.putExtra("subname", wareName);
                                intent.putExtra("imgindex", item.getWareno());
                                intent.putExtra("pageCat", 4);
                                intent.putExtra("position", postion);
                                startActivity(intent);
                            }
                            return true;
                        }
                    });
                    gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                        @Override
                        public void onItemClick(AdapterView<?> parent, View v, int postion, long rowId) {

                            if (postion == gvAdapter1.getCount() - 1) {

                                Intent intent = new Intent();
                                intent.setClass(getActivity(), BookAddTypeActivity.class);
                                intent.putExtra("lx", 1);
                                startActivity(intent);
                            } else {
                                setSelectedStyle(gvList1, postion);
                            }

                        }
                    });
                    gridView2.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                        @Override
                        public void onItemClick(AdapterView<?> parent, View v, int postion, long rowId) {

                            if (postion == gvAdapter2.getCount() - 1) {

                                Intent intent = new Intent();
                                intent.setClass(getActivity(), BookAddTypeActivity.class);
                                intent.putExtra("lx", 1);
                                startActivity(intent);
                            } else {
                                setSelectedStyle(gvList2, postion);
                            }

                        }
                    });
                    gridView3.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                        @Override
                        public void onItemClick(AdapterView<?> parent, View v, int postion, long rowId) {

                            if (postion == gvAdapter3.getCount() - 1) {

                                Intent intent = new Intent();
                                intent.setClass(getActivity(), BookAddTypeActivity.class);
                                intent.putExtra("lx", 1);
                                startActivity(intent);
                            } else {
                                setSelectedStyle(gvList3, postion);
                            }

                        }
                    });
                    gridView4.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                        @Override
                        public void onItemClick(AdapterView<?> parent, View v, int postion, long rowId) {

                            if (postion == gvAdapter4.getCount() - 1) {

                                Intent intent = new Intent();
                                intent.setClass(getActivity(), BookAddTypeActivity.class);
                                intent.putExtra("lx", 1);
                                startActivity(intent);
                            } else {
                                setSelectedStyle(gvList4, postion);
                            }

                        }
                    });
                    gridView5.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                        @Override
                        public void onItemClick(AdapterView<?> parent, View v, int postion, long rowId) {

                            if (postion == gvAdapter5.getCount() - 1) {

                                Intent intent = new Intent();
                                intent.setClass(getActivity(), BookAddTypeActivity.class);
                                intent.putExtra("lx", 1);
                                startActivity(intent);
                            } else {
                                setSelectedStyle(gvList5, postion);
                            }

                        }
                    });

                }
                // Six pages, the most this screen builds; the last holds size−75 items, at most
                // 14. Example: 80 categories give five full pages and 5 on the sixth.
                if (listImages.size() >= 75 && listImages.size() < 90) {
                    dot1.setVisibility(View.VISIBLE);
                    dot2.setVisibility(View.VISIBLE);
                    dot3.setVisibility(View.VISIBLE);
                    dot4.setVisibility(View.VISIBLE);
                    dot5.setVisibility(View.VISIBLE);
                    dot6.setVisibility(View.VISIBLE);
                    dot6.setBackgroundResource(R.drawable.book_shap_dot);
                    dot5.setBackgroundResource(R.drawable.book_shap_dot);
                    dot4.setBackgroundResource(R.drawable.book_shap_dot);
                    dot3.setBackgroundResource(R.drawable.book_shap_dot);
                    dot2.setBackgroundResource(R.drawable.book_shap_dot);
                    dot1.setBackgroundResource(R.drawable.book_shap_dot_select);

                    if (!gvList6.isEmpty()) {
                        gvList6.clear();
                        gvAdapter6.clear();
                    }
                    if (!gvList5.isEmpty()) {
                        gvList5.clear();
                        gvAdapter5.clear();
                    }
                    if (!gvList4.isEmpty()) {
                        gvList4.clear();
                        gvAdapter4.clear();
                    }
                    if (!gvList3.isEmpty()) {
                        gvList3.clear();
                        gvAdapter3.clear();
                    }
                    if (!gvList2.isEmpty()) {
                        gvList2.clear();
                        gvAdapter2.clear();
                    }
                    if (!gvList1.isEmpty()) {
                        gvList1.clear();
                        gvAdapter1.clear();
                    }
                    for (int i = 0; i < 15; i++) {
                        gvList1.add(listImages.get(i));
                    }
                    View v = getActivity().getLayoutInflater().inflate(R.layout.book_layout_gridview_viewpager, null);
                    CanAddInListViewGridView gridView = (CanAddInListViewGridView) v.findViewById(R.id.gridview_viewpager);
                    gvAdapter1 = new InComeBookAddCardsAdapter(getActivity(), gvList1, 15);
                    gridView.setAdapter(gvAdapter1);
                    list.add(v);
                    for (int i = 15; i < 30; i++) {
                        gvList2.add(listImages.get(i));
                    }
                    View v2 = getActivity().getLayoutInflater().inflate(R.layout.book_layout_gridview_viewpager, null);
                    CanAddInListViewGridView gridView2 = (CanAddInListViewGridView) v2.findViewById(R.id.gridview_viewpager);
                    gvAdapter2 = new InComeBookAddCardsAdaptertwo(getActivity(), gvList2, 15);
                    gridView2.setAdapter(gvAdapter2);
                    list.add(v2);
                    for (int i = 30; i < 45; i++) {
                        gvList3.add(listImages.get(i));
                    }
                    View v3 = getActivity().getLayoutInflater().inflate(R.layout.book_layout_gridview_viewpager, null);
                    CanAddInListViewGridView gridView3 = (CanAddInListViewGridView) v3.findViewById(R.id.gridview_viewpager);
                    gvAdapter3 = new InComeBookAddCardsAdapterthree(getActivity(), gvList3, 15);
                    gridView3.setAdapter(gvAdapter3);
                    list.add(v3);
                    for (int i = 45; i < 60; i++) {
                        gvList4.add(listImages.get(i));
                    }
                    View v4 = getActivity().getLayoutInflater().inflate(R.layout.book_layout_gridview_viewpager, null);
                    CanAddInListViewGridView gridView4 = (CanAddInListViewGridView) v4.findViewById(R.id.gridview_viewpager);
                    gvAdapter4 = new InComeBookAddCardsAdaptefour(getActivity(), gvList4, 15);
                    gridView4.setAdapter(gvAdapter4);
                    list.add(v4);
                    for (int i = 60; i < 75; i++) {
                        gvList5.add(listImages.get(i));
                    }
                    View v5 = getActivity().getLayoutInflater().inflate(R.layout.book_layout_gridview_viewpager, null);
                    CanAddInListViewGridView gridView5 = (CanAddInListViewGridView) v5.findViewById(R.id.gridview_viewpager);
                    gvAdapter5 = new InComeBookAddCardsAdaptefive(getActivity(), gvList5, 15);
                    gridView5.setAdapter(gvAdapter5);
                    list.add(v5);
                    for (int i = 75; i < listImages.size(); i++) {
                        gvList6.add(listImages.get(i));
                    }
                    View v6 = getActivity().getLayoutInflater().inflate(R.layout.book_layout_gridview_viewpager, null);
                    CanAddInListViewGridView gridView6 = (CanAddInListViewGridView) v6.findViewById(R.id.gridview_viewpager);
                    // Sixth adapter gets the remainder after 75 items.
                    gvAdapter6 = new InComeBookAddCardsAdaptesix(getActivity(), gvList6, listImages.size() - 75);
                    gridView6.setAdapter(gvAdapter6);
                    list.add(v6);

                    gridView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

                        @Override
                        public boolean onItemLongClick(AdapterView<?> parent, View v, int postion,
                                                       long rowId) {
                            if (postion == gvAdapter1.getCount() - 1) {
                                Intent intent = new Intent();
                                intent.setClass(getActivity(), BookAddTypeActivity.class);
                                intent.putExtra("lx", 1);
                                startActivity(intent);
                            } else {
                                ImageItem item = gvAdapter1.getItem(postion);
                                String subid = item.getRowId();
                                String wareName = item.getWarename();
                                Intent intent = new Intent();
                                intent.setClass(getActivity(), BookModiTypeActivity.class);
                                intent.putExtra("lx", 1);
                                intent.putExtra("subid", subid);
                                intent.putExtra("subname", wareName);
                                intent.putExtra("imgindex", item.getWareno());
                                intent.putExtra("pageCat", 0);
                                intent.putExtra("position", postion);
                                startActivity(intent);
                            }
                            return true;
                        }
                    });
                    gridView2.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

                        @Override
                        public boolean onItemLongClick(AdapterView<?> parent, View v, int postion,
                                                       long rowId) {
                            if (postion == gvAdapter2.getCount() - 1) {
                                Intent intent = new Intent();
                                intent.setClass(getActivity(), BookAddTypeActivity.class);
                                intent.putExtra("lx", 1);
                                startActivity(intent);
                            } else {
                                ImageItem item = gvAdapter2.getItem(postion);
                                String subid = item.getRowId();
                                String wareName = item.getWarename();
                                Intent intent = new Intent();
                                intent.setClass(getActivity(), BookModiTypeActivity.class);
                                intent.putExtra("lx", 1);
                                intent.putExtra("subid", subid);
                                intent.putExtra("subname", wareName);
                                intent.putExtra("imgindex", item.getWareno());
                                intent.putExtra("pageCat", 1);
                                intent.putExtra("position", postion);
                                startActivity(intent);
                            }
                            return true;
                        }
                    });
                    gridView3.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

                        @Override
                        public boolean onItemLongClick(AdapterView<?> parent, View v, int postion,
                                                       long rowId) {
                            if (postion == gvAdapter3.getCount() - 1) {
                                Intent intent = new Intent();
                                intent.setClass(getActivity(), BookAddTypeActivity.class);
                                intent.putExtra("lx", 1);
                                startActivity(intent);
                            } else {
                                ImageItem item = gvAdapter3.getItem(postion);
                                String subid = item.getRowId();
                                String wareName = item.getWarename();
                                Intent intent = new Intent();
                                intent.setClass(getActivity(), BookModiTypeActivity.class);
                                intent.putExtra("lx", 1);
                                intent.putExtra("subid", subid);
                                intent.putExtra("subname", wareName);
                                intent.putExtra("imgindex", item.getWareno());
                                intent.putExtra("pageCat", 2);
                                intent.putExtra("position", postion);
                                startActivity(intent);
                            }
                            return true;
                        }
                    });
                    gridView4.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

                        @Override
                        public boolean onItemLongClick(AdapterView<?> parent, View v, int postion,
                                                       long rowId) {
                            if (postion == gvAdapter4.getCount() - 1) {
                                Intent intent = new Intent();
                                intent.setClass(getActivity(), BookAddTypeActivity.class);
                                intent.putExtra("lx", 1);
                                startActivity(intent);
                            } else {
                                ImageItem item = gvAdapter4.getItem(postion);
                                String subid = item.getRowId();
                                String wareName = item.getWarename();
                                Intent intent = new Intent();
                                intent.setClass(getActivity(), BookModiTypeActivity.class);
                                intent.putExtra("lx", 1);
                                intent.putExtra("subid", subid);
                                intent.putExtra("subname", wareName);
                                intent.putExtra("imgindex", item.getWareno());
                                intent.putExtra("pageCat", 3);
                                intent.putExtra("position", postion);
                                startActivity(intent);
                            }
                            return true;
                        }
                    });
                    gridView5.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

                        @Override
                        public boolean onItemLongClick(AdapterView<?> parent, View v, int postion,
                                                       long rowId) {
                            if (postion == gvAdapter5.getCount() - 1) {
                                Intent intent = new Intent();
                                intent.setClass(getActivity(), BookAddTypeActivity.class);
                                intent.putExtra("lx", 1);
                                startActivity(intent);
                            } else {
                                ImageItem item = gvAdapter5.getItem(postion);
                                String subid = item.getRowId();
                                String wareName = item.getWarename();
                                Intent intent = new Intent();
                                intent.setClass(getActivity(), BookModiTypeActivity.class);
                                intent.putExtra("lx", 1);
                                intent.putExtra("subid", subid);
                                intent.putExtra("subname", wareName);
                                intent.putExtra("imgindex", item.getWareno());
                                intent.putExtra("pageCat", 4);
                                intent.putExtra("position", postion);
                                startActivity(intent);
                            }
                            return true;
                        }
                    });
                    // Sixth-page long press sends pageCat 5, the highest value the ModiTypeEvent
                    // handler recognises.
                    gridView6.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

                        @Override
                        public boolean onItemLongClick(AdapterView<?> parent, View v, int postion,
                                                       long rowId) {
                            if (postion == gvAdapter6.getCount() - 1) {
                                Intent intent = new Intent();
                                intent.setClass(getActivity(), BookAddTypeActivity.class);
                                intent.putExtra("lx", 1);
                                startActivity(intent);
                            } else {
                                ImageItem item = gvAdapter6.getItem(postion);
                                String subid = item.getRowId();
                                String wareName = item.getWarename();
                                Intent intent = new Intent();
                                intent.setClass(getActivity(), BookModiTypeActivity.class);
                                intent.putExtra("lx", 1);
                                intent.putExtra("subid", subid);
                                intent.putExtra("subname", wareName);
                                intent.putExtra("imgindex", item.getWareno());
                                intent.putExtra("pageCat", 5);
                                intent.putExtra("position", postion);
                                startActivity(intent);
                            }
                            return true;
                        }
                    });

                    gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                        @Override
                        public void onItemClick(AdapterView<?> parent, View v, int postion, long rowId) {

                            if (postion == gvAdapter1.getCount() - 1) {

                                Intent intent = new Intent();
                                intent.setClass(getActivity(), BookAddTypeActivity.class);
                                intent.putExtra("lx", 1);
                                startActivity(intent);
                            } else {
                                setSelectedStyle(gvList1, postion);
                            }

                        }
                    });
                    gridView2.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                        @Override
                        public void onItemClick(AdapterView<?> parent, View v, int postion, long rowId) {

                            if (postion == gvAdapter2.getCount() - 1) {

                                Intent intent = new Intent();
                                intent.setClass(getActivity(), BookAddTypeActivity.class);
                                intent.putExtra("lx", 1);
                                startActivity(intent);
                            } else {
                                setSelectedStyle(gvList2, postion);
                            }

                        }
                    });
                    gridView3.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                        @Override
                        public void onItemClick(AdapterView<?> parent, View v, int postion, long rowId) {

                            if (postion == gvAdapter3.getCount() - 1) {

                                Intent intent = new Intent();
                                intent.setClass(getActivity(), BookAddTypeActivity.class);
                                intent.putExtra("lx", 1);
                                startActivity(intent);
                            } else {
                                setSelectedStyle(gvList3, postion);
                            }

                        }
                    });
                    gridView4.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                        @Override
                        public void onItemClick(AdapterView<?> parent, View v, int postion, long rowId) {

                            if (postion == gvAdapter4.getCount() - 1) {

                                Intent intent = new Intent();
                                intent.setClass(getActivity(), BookAddTypeActivity.class);
                                intent.putExtra("lx", 1);
                                startActivity(intent);
                            } else {
                                setSelectedStyle(gvList4, postion);
                            }

                        }
                    });
                    gridView5.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                        @Override
                        public void onItemClick(AdapterView<?> parent, View v, int postion, long rowId) {

                            if (postion == gvAdapter5.getCount() - 1) {

                                Intent intent = new Intent();
                                intent.setClass(getActivity(), BookAddTypeActivity.class);
                                intent.putExtra("lx", 1);
                                startActivity(intent);
                            } else {
                                setSelectedStyle(gvList5, postion);
                            }

                        }
                    });
                    gridView6.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                        @Override
                        public void onItemClick(AdapterView<?> parent, View v, int postion, long rowId) {

                            if (postion == gvAdapter6.getCount() - 1) {

                                Intent intent = new Intent();
                                intent.setClass(getActivity(), BookAddTypeActivity.class);
                                intent.putExtra("lx", 1);
                                startActivity(intent);
                            } else {
                                setSelectedStyle(gvList6, postion);
                            }

                        }
                    });

                }
                // A new pager adapter replaces the old one on each load, so the pages rebuilt
                // above take effect together.
                adapter = new NewRecordViewPagerAdapter(list);
                vpNewRecord.setAdapter(adapter);

                // Matches the highlight set on dot1 above, so the next page change clears the
                // right dot.
                oldCurrentIndex=0;
                // Dismisses the loading dialog after 300 ms, then nulls it so a second run of this
                // check does nothing.
                new Handler().postDelayed(new Runnable() {
                    public void run() {
                        if (dialog != null && dialog.isShowing()) {
                            dialog.dismiss();
                            dialog = null;
                        }
                    }
                }, 300);
            }
        }
    }
    /**
     * Binds views and loads the starting state from the launching intent. In new mode the date is
     * today and no category is chosen. In edit mode the record's id, category, image index and
     * name are copied, and its date, amount and remark are restored depending on its Sort3 and
     * Sort4 values. Finally the dots and the page-change listener are set up.
     */
    private void initView() {
        pageTag=getActivity().getIntent().getStringExtra("pagetag");
        bookid= getActivity().getIntent().getStringExtra("bookid");
        // colorTag is set to a non-empty literal just before the emptiness check, so both branches
        // paint the equal key with the same colour; only the log text differs.
        colorTag = "#3c444e";
        now = Calendar.getInstance();
        vpNewRecord = (ViewPager) view.findViewById(R.id.vp_new_record);
        showTime=(TextView)view.findViewById(R.id.call_add3);
        // Same pattern as in the ChangSingleAndDouEvent handler, so every path writes
        // timestringlongs in one layout.
        SimpleDateFormat dateformat= new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        showmark=(EditText) view.findViewById(R.id.edt_name_gv_a);
        // The dots are bound to views whose ids do not follow the dot1–dot6 naming; their order
        // here sets the page order used by txtList.
        dot1 = (TextView) view.findViewById(R.id.txt_warename);
        dot2 = (TextView) view.findViewById(R.id.txt_price);
        dot3 = (TextView) view.findViewById(R.id.txt_discountprice);
        dot4 = (TextView) view.findViewById(R.id.textView4);
        dot5 = (TextView) view.findViewById(R.id.txt5);
        dot6 = (TextView) view.findViewById(R.id.txt6);
        num0=(LinearLayout) view.findViewById(R.id.num_zero);
        num1= (LinearLayout) view.findViewById(R.id.num_one);
        num2= (LinearLayout) view.findViewById(R.id.num_two);
        num3= (LinearLayout) view.findViewById(R.id.num_three);
        num4= (LinearLayout) view.findViewById(R.id.num_four);
        num5= (LinearLayout) view.findViewById(R.id.num_five);
        num6= (LinearLayout) view.findViewById(R.id.num_six);
        num7= (LinearLayout) view.findViewById(R.id.num_seven);
        num8= (LinearLayout) view.findViewById(R.id.num_eight);
        num9= (LinearLayout) view.findViewById(R.id.num_nine);
        plus_btn=(LinearLayout) view.findViewById(R.id.plus_btn);
        subtract_btn=(LinearLayout) view.findViewById(R.id.subtract_btn);
        equal_btn=(LinearLayout) view.findViewById(R.id.equal_btn);
        if (TextUtils.isEmpty(colorTag)) {
            colorTag="#3c444e";
            equal_btn.setBackgroundColor(Color.parseColor(colorTag));
            Log.v("lk","是空的这个");
        }else {
            equal_btn.setBackgroundColor(Color.parseColor(colorTag));
            Log.v("lk","不是空的这个");
        }
        dot_btn=(LinearLayout) view.findViewById(R.id.dot_btn);
        delete_btn=(LinearLayout) view.findViewById(R.id.delete_btn);
        ac_btn=(LinearLayout) view.findViewById(R.id.ac_btn);


        // The keypad is the only input for this field. On API 10 or lower the input type is
        // cleared. Otherwise the window keeps the soft keyboard hidden and
        // setShowSoftInputOnFocus(false) is called by reflection; if that method cannot be found
        // or called, the exception is only printed.
        mResultText = (EditText) view.findViewById(R.id.call_add2);
        //屏蔽软键盘
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.GINGERBREAD_MR1) {
            mResultText.setInputType(InputType.TYPE_NULL);
        } else {
            getActivity().getWindow().setSoftInputMode(
                    WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
            try {
                Class<EditText> cls = EditText.class;
                Method setSoftInputShownOnFocus;
                setSoftInputShownOnFocus = cls.getMethod(
                        "setShowSoftInputOnFocus", boolean.class);
                setSoftInputShownOnFocus.setAccessible(true);
                setSoftInputShownOnFocus.invoke(mResultText, false);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // New entry: no category and the current time. Month adds 1 because Calendar.MONTH is
        // zero-based; the int sum happens before the string concatenation, so a MONTH of 0 yields
        // "1", not "01".
        if (pageTag.equals("aa")) {
            subid="aa";
            timestringlongs = dateformat.format(System.currentTimeMillis());
            year = now.get(Calendar.YEAR) + "";
            month = now.get(Calendar.MONTH) + (1) + "";
            day = now.get(Calendar.DAY_OF_MONTH) + "";
            showTime.setText(year+"年"+month+"月"+day+"日");
        }else {
            // Edit mode reads a date shaped like yyyy-MM-dd HH:mm:ss. The substrings 0–4, 5–7 and
            // 8–10 are then the year, two-digit month and two-digit day; a shorter or differently
            // shaped date would throw here.
            jxchz= (Jxchz) getActivity().getIntent().getSerializableExtra("image");
            grouppostion=getActivity().getIntent().getIntExtra("groupposition",0);
            childposition=getActivity().getIntent().getIntExtra("childpositon",0);
            pageTag2=getActivity().getIntent().getStringExtra("pagetag2");
            timestringlongs=jxchz.getFixcurr();
            id=jxchz.getSort1();
            subid=jxchz.getChushi();
            subName=jxchz.getDiaoru();
            imgindex=jxchz.getJingxiao();
            year = timestringlongs.substring(0,4);
            month = timestringlongs.substring(5,7);
            day = timestringlongs.substring(8,10);
            // A zero amount ("0" or "0.00") resets the date to now and shows today, leaving amount
            // and remark empty. A non-zero amount with a zero Sort4 restores the stored date,
            // remark and amount. If both are non-zero nothing is shown, but timestringlongs keeps
            // the stored date.
            if (jxchz.getSort3().equals("0")||jxchz.getSort3().equals("0.00")) {
                timestringlongs=dateformat.format(System.currentTimeMillis());
                showTime.setText(now.get(Calendar.YEAR)+"年"+(now.get(Calendar.MONTH)+(1))+"月"+now.get(Calendar.DAY_OF_MONTH)+"日");
            } else {
                if (jxchz.getSort4().equals("0") ||jxchz.getSort4().equals("0.00")) {
                    showTime.setText(year+"年"+month+"月"+day+"日");
                    showmark.setText(jxchz.getRetail());
                    mResultText.setText(jxchz.getSort3());
                }
            }
        }
        // Seeds the calculator from whatever the field now shows, so keypad input continues from a
        // preloaded amount; in new mode this is "".
        existedText=mResultText.getText().toString();
		if (!TextUtils.isEmpty(existedText)) {
			mResultText.setSelection(mResultText.length());
		}

        // Dots listed by page index, so onPageSelected can map a pager position straight to its
        // dot.
        txtList = new ArrayList<TextView>();
        txtList.add(dot1);
        txtList.add(dot2);
        txtList.add(dot3);
        txtList.add(dot4);
        txtList.add(dot5);
        txtList.add(dot6);
        dot1.setBackgroundResource(R.drawable.book_shap_dot_select);

        // 设置页面滑动监听
        vpNewRecord.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int position) {
                // Moves the highlight from the previous dot to the one for the selected page and
                // remembers the new index.
                txtList.get(oldCurrentIndex).setBackgroundResource(R.drawable.book_shap_dot);
                txtList.get(position).setBackgroundResource(R.drawable.book_shap_dot_select);
                oldCurrentIndex=position;
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });



    }
    /**
     * Wires the date field to the calendar screen, all keypad keys except equal to onClick, and
     * equal to an evaluate-then-submit handler.
     */
    private void setListener() {

        showTime.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Passes the shown date text plus the month and day strings. The chosen date is
                // not returned by result but arrives later as a ChangSingleAndDouEvent.
                String timeString = showTime.getText().toString().trim();
                Intent intent = new Intent();
                intent.setClass(getActivity(), SelectCalendarActivity.class);
                intent.putExtra("time", timeString);
                intent.putExtra("month", ""+month);
                intent.putExtra("day", ""+day);
                startActivity(intent);
            }
        });
        num0.setOnClickListener(this);
        num1.setOnClickListener(this);
        num2.setOnClickListener(this);
        num3.setOnClickListener(this);
        num4.setOnClickListener(this);
        num5.setOnClickListener(this);
        num6.setOnClickListener(this);
        num7.setOnClickListener(this);
        num8.setOnClickListener(this);
        num9.setOnClickListener(this);
        plus_btn.setOnClickListener(this);
        subtract_btn.setOnClickListener(this);
        dot_btn.setOnClickListener(this);
        delete_btn.setOnClickListener(this);
        ac_btn.setOnClickListener(this);
        equal_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Evaluates the current expression, e.g. "12+3" becomes "15". isCounted is then
                // set so the next digit starts a new number. putUp reads the amount back from
                // mResultText, so the text must be set first.
                existedText=getResult();
                isCounted=true;
                mResultText.setText(existedText);
                if (!TextUtils.isEmpty(existedText)) {
                    mResultText.setSelection(mResultText.length());
                }
                putUp();
            }
        });

    }
    /**
     * Only forwards to super; all view setup happens in onCreateView.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    /**
     * Keeps exactly one highlighted category across all pages. Every item's moditag goes to "0",
     * the chosen one goes to "1", and its id, name and image index become the current selection.
     * Then each page that has items is redrawn. index must be a valid position in gvList.
     */
    private  void setSelectedStyle(List<ImageItem> gvList,int index){
        if (!gvList1.isEmpty()) {
            for (ImageItem mitem:gvList1) {
                mitem.setModitag("0");
            }
        }
        if (!gvList2.isEmpty()) {
            for (ImageItem mitem:gvList2) {
                mitem.setModitag("0");
            }
        }
        if (!gvList3.isEmpty()) {
            for (ImageItem mitem:gvList3) {
                mitem.setModitag("0");
            }
        }
        if (!gvList4.isEmpty()) {
            for (ImageItem mitem:gvList4) {
                mitem.setModitag("0");
            }
        }
        if (!gvList5.isEmpty()) {
            for (ImageItem mitem:gvList5) {
                mitem.setModitag("0");
            }
        }
        if (!gvList6.isEmpty()) {
            for (ImageItem mitem:gvList6) {
                mitem.setModitag("0");
            }
        }
        // Setting the mark after the loops keeps the chosen item marked even though it was cleared
        // with the rest.
        gvList.get(index).setModitag("1");
        subName=gvList.get(index).getWarename();
        subid=gvList.get(index).getRowId();
        imgindex=gvList.get(index).getWareno();
        // Only pages whose list has items are refreshed, because an adapter field stays null until
        // its page is first built.
        if (!gvList1.isEmpty()) {
            gvAdapter1.notifyDataSetChanged();
        }
        if (!gvList2.isEmpty()) {
            gvAdapter2.notifyDataSetChanged();
        }
        if (!gvList3.isEmpty()) {
            gvAdapter3.notifyDataSetChanged();
        }
        if (!gvList4.isEmpty()) {
            gvAdapter4.notifyDataSetChanged();
        }
        if (!gvList5.isEmpty()) {
            gvAdapter5.notifyDataSetChanged();
        }
        if (!gvList6.isEmpty()) {
            gvAdapter6.notifyDataSetChanged();
        }

    }
    /**
     * 显示加载框
     */
    public void showProgressBar() {
        // May be called from worker threads, so dialog creation is posted to the UI thread; the
        // dialog field is assigned only when that runnable runs.
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                dialog = LoadingDialog.getLoadingDialog(getActivity());
                dialog.show();
            }
        });
    }

    /**
     * Holds the bus subscription. addSubscription creates it on first use and onDestroy
     * unsubscribes it.
     */
    private CompositeSubscription _subscription;
    /**
     * Subscribes to every event on the shared RxBus and reacts to three types. OptionsEvent
     * reloads the categories, ChangSingleAndDouEvent changes the date, and ModiTypeEvent renames
     * or restyles one grid cell after it was edited. Other event types are ignored.
     */
    private void RxBusObservers() {

        Subscription subscription = RxBus.newInstance().
                toObservable().subscribe(new Action1<Object>() {
            @Override
            public void call(final Object event) {
                if (event instanceof OptionsEvent) {
                    // A reload drops the current selection, empties every built page and
                    // listImages, then runs MyTask again. A new task is needed because an
                    // AsyncTask instance can run only once.
                    subid="aa";
                    if (!gvList1.isEmpty()) {
                        gvAdapter1.clear();
                    }
                    if (!gvList2.isEmpty()) {
                        gvAdapter2.clear();
                    }
                    if (!gvList3.isEmpty()) {
                        gvAdapter3.clear();
                    }
                    if (!gvList4.isEmpty()) {
                        gvAdapter4.clear();
                    }
                    if (!gvList5.isEmpty()) {
                        gvAdapter5.clear();
                    }
                    if (!gvList6.isEmpty()) {
                        gvAdapter6.clear();
                    }
                    listImages.clear();
                    new MyTask().execute();
                } else if (event instanceof ChangSingleAndDouEvent) {
                    // The info "aa" means no change. Tag 0 only replaces the shown text and leaves
                    // timestringlongs as it was. Tag 1 carries year, month and day strings that
                    // are parsed with Integer.valueOf, so non-numeric text throws inside the
                    // subscriber.
                    ChangSingleAndDouEvent et=(ChangSingleAndDouEvent) event;
                    String colortag = et.getInfo();
                    int pagetag = et.getTag();
                    Log.v("lk","colortag"+colortag);
                    if (colortag.equals("aa")) {
                        Log.v("lk","colortag"+colortag);
                    }else {
                        if (pagetag == 0) {
                            showTime.setText(colortag);
                        } else if (pagetag == 1) {
                            String colortag1 = et.getInfo2();
                            String colortag2 = et.getInfo3();
                            showTime.setText(colortag + "年" + colortag1 + "月" + colortag2 + "日");
                            Calendar c = Calendar.getInstance();
                            //设置时间
                            c.set(Calendar.YEAR, Integer.valueOf(colortag).intValue());
                            // Subtracts 1 because Calendar months are zero-based; month "3"
                            // becomes 2.
                            c.set(Calendar.MONTH, Integer.valueOf(colortag1).intValue() - 1);
                            c.set(Calendar.DAY_OF_MONTH, Integer.valueOf(colortag2).intValue());
                            // Calendar.HOUR is the 12-hour field, so the AM/PM of the current time
                            // is kept and the formatted HH comes out as 05 or 17; minutes are 10
                            // and seconds 0.
                            c.set(Calendar.HOUR, 5);
                            c.set(Calendar.MINUTE, 10);
                            c.set(Calendar.SECOND, 0);
                            c.set(Calendar.MILLISECOND, 0);
                            Date date = c.getTime();
                            SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                            timestringlongs=df.format(date);
                        }
                    }
                }else if (event instanceof ModiTypeEvent){
                    // Only tag 1 is handled. pageCat picks the page (0–5) and the position picks
                    // the cell on it, the same values sent by the long-press listeners. The new
                    // name and the line tag, as a string, go to updateSingleStatus. A page that
                    // has no items is skipped.
                    ModiTypeEvent et=(ModiTypeEvent) event;
                    String colorname = et.getInfo();
                    int colortag = et.getLinetag();
                    int pagetag = et.getTag();
                    int pageCat=et.getPagetag();
                    int postionCat=et.getPositiontag();
                    if(pagetag==1){
                        if(pageCat==0){
                            if (!gvList1.isEmpty()) {
                                gvAdapter1.updateSingleStatus(postionCat,colorname,""+colortag);
                            }
                        }else   if(pageCat==1){
                            if (!gvList2.isEmpty()) {
                                gvAdapter2.updateSingleStatus(postionCat,colorname,""+colortag);
                            }
                        }else   if(pageCat==2){
                            if (!gvList3.isEmpty()) {
                                gvAdapter3.updateSingleStatus(postionCat,colorname,""+colortag);
                            }
                        }else   if(pageCat==3){
                            if (!gvList4.isEmpty()) {
                                gvAdapter4.updateSingleStatus(postionCat,colorname,""+colortag);
                            }
                        }else   if(pageCat==4){
                            if (!gvList5.isEmpty()) {
                                gvAdapter5.updateSingleStatus(postionCat,colorname,""+colortag);
                            }
                        }else   if(pageCat==5){
                            if (!gvList6.isEmpty()) {
                                gvAdapter6.updateSingleStatus(postionCat,colorname,""+colortag);
                            }
                        }
                    }
                }
            }
        });

        addSubscription(subscription);
    }
    /**
     * Creates the composite on first use, so all subscriptions from this fragment are released by
     * one unsubscribe call.
     */
    private void addSubscription(Subscription s) {
        if (this._subscription == null) {
            this._subscription = new CompositeSubscription();
        }
        this._subscription.add(s);
    }
    //当Fragment销毁时取消订阅者的注册
    @Override
    public void onDestroy() {
        // Releases the bus subscription, so events sent after the fragment is destroyed no longer
        // reach its views.
        super.onDestroy();
        if (this._subscription != null) {
            this._subscription.unsubscribe();
        }
    }
    /**
     * Shows a dialog that edits the remark. It is prefilled from showmark; the button bound as
     * surebtn writes the trimmed text back (empty clears it), and the one bound as cancelbtn just
     * closes it.
     */
    private void showHintDialog(){
        final Dialog dialog = new Dialog(getActivity(),
                R.style.dialog_normal);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.book_dialog_calnetwork);

        Window mWindow = dialog.getWindow();
        mWindow.setWindowAnimations(R.style.CustomDialog); // 添加动画
        Button cancelbtn = (Button) dialog.findViewById(R.id.btn_go_setting);
        Button surebtn = (Button) dialog.findViewById(R.id.btn_go_quit);
        final EditText titleTxt = (EditText) dialog.findViewById(R.id.edt_name_gv_a);
        remarkString=showmark.getText().toString().trim();
        if (!TextUtils.isEmpty(remarkString)) {
            titleTxt.setText(remarkString);
        }
        // 取消Dialog
        cancelbtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        surebtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                remarkString=titleTxt.getText().toString().trim();
                if (!TextUtils.isEmpty(remarkString)) {
                    showmark.setText(remarkString);
                }else {
                    showmark.setText("");
                }
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * Handles every keypad key except equal. Each case updates existedText, and the shared code
     * after the switch copies it into mResultText and moves the cursor to the end. The two early
     * returns in the dot case skip that copy, leaving the display unchanged.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            // 退格
            case R.id.delete_btn:
                // Backspace: "error" or a single character becomes "0", a longer text loses its
                // last character, and an empty text stays empty. Example: "12+" becomes "12", and
                // "7" becomes "0".
                if (existedText.equals("error")) {
                    existedText="0";
                }else if (existedText.length() > 0) {
                    if (existedText.length() == 1) {
                        existedText="0";
                    }else {
                        existedText=existedText.substring(0, existedText.length() - 1);
                    }

                }
                break;
            // 清零
            case R.id.ac_btn:
                existedText="0";
                break;
            // 数字0
            case R.id.num_zero:
                // All digits go through isOverRange, which handles the after-equals restart, the
                // leading zero and the length limits.
                existedText=isOverRange (existedText,"0");
                break;
            // 数字1
            case R.id.num_one:
                existedText=isOverRange (existedText,"1");
                break;
            // 数字2
            case R.id.num_two:
                existedText=isOverRange (existedText,"2");
                break;
            // 数字3
            case R.id.num_three:
                existedText=isOverRange (existedText,"3");
                break;
            // 数字4
            case R.id.num_four:
                existedText=isOverRange (existedText,"4");
                break;
            // 数字5
            case R.id.num_five:
                existedText=isOverRange (existedText,"5");
                break;
            // 数字6
            case R.id.num_six:
                existedText=isOverRange (existedText,"6");
                break;
            // 数字7
            case R.id.num_seven:
                existedText=isOverRange (existedText,"7");
                break;
            // 数字8
            case R.id.num_eight:
                existedText=isOverRange (existedText,"8");
                break;
            // 数字9
            case R.id.num_nine:
                existedText=isOverRange (existedText,"9");
                break;
            // 加号
            case R.id.plus_btn:
                // A result in scientific notation (containing "e") is reset to "0" instead of
                // getting an operator. If a complete expression is present, it is evaluated first
                // and "+" appended. Example: "7-2" becomes "5+". An "error" result gets no
                // operator.
                if (existedText.contains("e"))// 如果存在科学计数法
                    existedText="0";
                else {
                    if (judgeExpression()) {
                        existedText=getResult();
                        if (!existedText.equals("error")) {
                            existedText=existedText + "+";
                        }
                    } else {// 不满足运算条件
                        // Clears the just-evaluated flag, so the text is kept and extended rather
                        // than replaced by the next digit.
                        if (isCounted) {
                            isCounted=false;
                        }
                        // A text ending in "-" gets no second operator. Instead, that last "-"
                        // is turned into "+". An empty text gets no operator.
                        if (existedText.length() == 0)
                            break;
                        else if (existedText.substring(existedText.length() - 1).equals("-"))
                            existedText=existedText.substring(0, existedText.length() - 1) + "+";
                        else if (existedText.substring(existedText.length() - 1).equals("??"))
                            existedText=existedText.replace("??", "+");
                        else if (existedText.substring(existedText.length() - 1).equals("??"))
                            existedText=existedText.replace("??", "+");
                        else if (existedText.substring(existedText.length() - 1).equals("+"))
                            break;
                        else
                            existedText=existedText + "+";
                    }
                }
                break;
            // 减号
            case R.id.subtract_btn:
                // Same scheme as plus. A complete expression is evaluated and "-" appended, e.g.
                // "9+4" becomes "13-". A trailing "+" is swapped for "-", e.g. "5+" becomes "5-".
                // A negative result such as "-3" counts as incomplete, so it becomes "-3-".
                if (existedText.contains("e"))// 如果存在科学计数法
                    existedText="0";
                else {
                    if (judgeExpression()) {
                        existedText=getResult();
                        if (!existedText.equals("error")) {
                            existedText=existedText + "-";
                        }
                    } else {// 不满足运算条件
                        if (isCounted) {
                            isCounted=false;
                        }
                        // Only a complete expression is evaluated before an operator is appended,
                        // so at most one binary operator is present here besides a leading minus.
                        // The replace calls therefore change only that one character.
                        if (existedText.length() == 0)
                            break;
                        else if (existedText.substring(existedText.length() - 1).equals("+"))
                            existedText=existedText.replace("+", "-");
                        else if (existedText.substring(existedText.length() - 1).equals("??"))
                            existedText=existedText.replace("??", "-");
                        else if (existedText.substring(existedText.length() - 1).equals("??"))
                            existedText=existedText.replace("??", "-");
                        else if (existedText.substring(existedText.length() - 1).equals("-"))
                            break;
                        else
                            existedText=existedText + "-";
                    }
                }
                break;
            // 点
            case R.id.dot_btn:
                // A dot right after equals starts a new number at "0.".
                if (isCounted) {// 如果刚运算完成，清空已有文本，从“0.”开始
                    existedText="0.";
                    isCounted=false;
                } else {// 开始输入点
                    // With an operator present, only the operand after it is checked. Example:
                    // "12+" becomes "12+0." and "12+3" becomes "12+3.". For "-" the last minus is
                    // used, so a leading minus is not taken as the split point.
                    if (existedText.contains("+") || existedText.contains("-") || existedText.contains("??") || existedText.contains("??")) {// 有运算符
                        String param1 = null;
                        String param2 = null;
                        // 将参数1和参数2分开
                        if (existedText.contains("+")) {
                            param1=existedText.substring(0, existedText.indexOf("+"));
                            param2=existedText.substring(existedText.indexOf("+") + 1);
                        } else if (existedText.contains("-")) {
                            param1=existedText.substring(0, existedText.lastIndexOf("-"));
                            param2=existedText.substring(existedText.lastIndexOf("-") + 1);
                        } else if (existedText.contains("??")) {
                            param1=existedText.substring(0, existedText.indexOf("??"));
                            param2=existedText.substring(existedText.indexOf("??") + 1);
                        } else if (existedText.contains("??")) {
                            param1=existedText.substring(0, existedText.indexOf("??"));
                            param2=existedText.substring(existedText.indexOf("??") + 1);
                        }
                        Log.d("Anonymous param1", param1);
                        Log.d("Anonymous param2", param2);

                        // 判断点是否存在
                        boolean isContainedDot=param2.contains(".");

                        // The dot is added only while the operand is under 9 characters and has no
                        // dot yet, matching the digit limits in isOverRange.
                        if (param2.length() < 9) {
                            if (isContainedDot) {
                                return;// 如果存在点，直接返回
                            } else {
                                if (param2.equals(""))
                                    existedText=existedText + "0.";
                                else
                                    existedText=existedText + ".";
                            }
                        }

                    } else {// 无运算符
                        // 判断点是否存在
                        boolean isContainedDot=existedText.contains(".");
                        // Without an operator the whole text is the operand; the same rules apply,
                        // e.g. "5" becomes "5.", and "5.2" is left unchanged.
                        if (existedText.length() < 9) {
                            if (isContainedDot) {
                                return;// 如果存在点，直接返回
                            }
                            existedText=existedText + ".";
                        }
                    }// 有无运算符
                    isCounted=false;

                }// 输入结束
                break;
        }
        mResultText.setText(existedText);
        if (!TextUtils.isEmpty(existedText)) {
            mResultText.setSelection(mResultText.length());
        }
    }
    /**
     * 计算表达式结果
     */
    private String getResult() {
        // Evaluates a single binary operation. Operators are searched in the order "+", "×", "÷",
        // "-", and for "-" the last occurrence is used. So "-3-4" splits into "-3" and "4" and
        // gives "-7", while "-3+4" gives "1". An empty right operand returns the text as is, and a
        // right operand of exactly "0" after "÷" gives "error".
        String tempResult = null;
        getCondition();
        if (startWithOperator || noStartWithOperator || startWithSubtract) {// 满足运算条件(带与不带开头运算符)
            String param1;
            String param2;
            // "+" is checked before "-", so a text with a leading minus and a "+" splits at the
            // "+", keeping "-3" as a signed left operand.
            if (existedText.contains("+")) {// 包含加号
                param1 = existedText.substring(0, existedText.indexOf("+"));
                param2 = existedText.substring(existedText.indexOf("+") + 1);
                if (param2.equals(""))// 参数2为空
                    tempResult = existedText;
                else {
                    double arg1 = Double.parseDouble(param1);
                    double arg2 = Double.parseDouble(param2);
                    double result = arg1 + arg2;
                    // "%f" prints six decimals, and subZeroAndDot trims them: 1.5 prints as
                    // "1.500000" and returns "1.5", and 3 prints as "3.000000" and returns "3".
                    tempResult = subZeroAndDot(String.format("%f", result));
                }
            } else if (existedText.contains("×")) {// 包含乘号
                param1 = existedText.substring(0, existedText.indexOf("×"));
                param2 = existedText.substring(existedText.indexOf("×") + 1);
                if (param2.equals(""))// 参数2为空
                    tempResult = existedText;
                else {
                    double arg1 = Double.parseDouble(param1);
                    double arg2 = Double.parseDouble(param2);
                    double result = arg1 * arg2;
                    tempResult = subZeroAndDot(String.format("%f", result));
                }
            } else if (existedText.contains("÷")) {// 包含除号
                param1 = existedText.substring(0, existedText.indexOf("÷"));
                param2 = existedText.substring(existedText.indexOf("÷") + 1);
                // Only the literal text "0" is treated as division by zero here.
                if (param2.equals("0"))// 参数2为0
                    tempResult = "error";
                else if (param2.equals(""))// 参数2为空
                    tempResult = existedText;
                else {
                    double arg1 = Double.parseDouble(param1);
                    double arg2 = Double.parseDouble(param2);
                    double result = arg1 / arg2;
                    tempResult = subZeroAndDot(String.format("%f", result));
                }
            } else if (existedText.contains("-")) {// 包含减号
                param1 = existedText.substring(0, existedText.lastIndexOf("-"));
                param2 = existedText.substring(existedText.lastIndexOf("-") + 1);
                if (param2.equals(""))// 参数2为空
                    tempResult = existedText;
                else {
                    double arg1 = Double.parseDouble(param1);
                    double arg2 = Double.parseDouble(param2);
                    double result = arg1 - arg2;
                    tempResult = subZeroAndDot(String.format("%f", result));
                }
            }

            // Results of 10 or more characters, counting sign and decimals, switch to "%e".
            // Example: 123456789+1 gives "1234567890", which becomes "1.234568e+09". The next
            // digit or operator key sees the "e" and resets to "0".
            if (tempResult.length() >= 10) {// 整数部分溢出
                tempResult = String.format("%e", Double.parseDouble(tempResult));
            } else if (tempResult.contains(".")) {
                String tempStr = tempResult.substring(0, tempResult.indexOf("."));
                if (tempStr.length() >= 10) {// 整数部分溢出
                    tempResult = String.format("%e", Double.parseDouble(tempResult));
                }
            }
        } else {// 不满足运算条件
            // Text with no operator, or a lone leading minus such as "-5", is returned unchanged.
            tempResult = existedText;
        }
        return tempResult;
    }
    /**
     * Appends digit s to the given text and returns the new text; the caller stores it back into
     * the field. After equals the digit replaces the result, and a text of exactly "0" is emptied
     * first, so "0" plus "5" gives "5". Each operand may hold up to 9 digits, plus one dot when it
     * has one.
     */
    private   String isOverRange (String existedText,String s) {
        // 如果刚计算完
        if (isCounted) {
            // Starting fresh after equals; no length check is needed for a single digit.
            existedText=s;
            isCounted=false;
        } else {
            // A scientific-notation result cannot be extended, so it is reset to "0", which the
            // next check then empties.
            if (existedText.contains("e"))// 如果存在科学计数法
                existedText="0";
            if (existedText.equals("0"))
                existedText="";
            if (existedText.contains("+") || existedText.contains("-") || existedText.contains("×") || existedText.contains("÷")) {// 全部字符串包括运算符
                String param2 = null;
                // 截取运算符及后面的字符串到param2
                if (existedText.contains("+")) {
                    // The right operand is taken after the first "+" or the last "-". Example:
                    // "-3-45" gives param2 "45", so the leading minus does not cut the operand.
                    param2=existedText.substring(existedText.indexOf("+") + 1);
                }
                else if (existedText.contains("-")) {
                    param2=existedText.substring(existedText.lastIndexOf("-") + 1);
                } else if (existedText.contains("×")) {
                    param2=existedText.substring(existedText.indexOf("×") + 1);
                } else if (existedText.contains("÷")) {
                    param2=existedText.substring(existedText.indexOf("÷") + 1);
                }

                // When the text ends with an operator, the digit starts the right operand and
                // needs no length check.
                if (existedText.substring(existedText.length() - 1).equals("+") || existedText.substring(existedText.length() - 1).equals("-") || existedText.substring(existedText.length() - 1).equals("×") || existedText.substring(existedText.length() - 1).equals("÷")) {
                    existedText=existedText + s;
                } else {// 运算符后有字符
                    // 判断param2是否存在点
                    boolean isDot=param2.contains(".");
                    // With a dot the operand may be up to 10 characters (9 digits and the dot);
                    // without one, up to 9 digits. Example: "12345678" accepts a ninth digit and
                    // then refuses a tenth.
                    if (isDot) {
                        if (param2.length() < 10) {
                            existedText=existedText + s;
                        }
                    } else {// 无点的整数部分
                        if (param2.length() < 9) {
                            existedText=existedText + s;
                        }
                    }
                }
            } else {// 没有符号
                // 判断是否存在点
                boolean isContainedDot=existedText.contains(".");

                // Single-number text uses the same limits as a right operand.
                if (isContainedDot) {
                    if (existedText.length() < 10) {
                        existedText=existedText + s;
                    }
                } else {
                    if (existedText.length() < 9) {
                        existedText=existedText + s;
                    }
                }
            }
            isCounted=false;
        }
        Log.v("lk",existedText+"existedText");
        return existedText;
    }
    /**
     * Removes trailing zeros and then a trailing dot, but only when the text has a dot after its
     * first character; that keeps whole numbers such as "100" intact. The anchored "0+?$" still
     * matches the whole run of zeros. Example: "2.500000" becomes "2.5", and "4.000000" becomes
     * "4." and then "4".
     */
    public static String subZeroAndDot(String s) {
        if (s.indexOf(".") > 0) {
            s=s.replaceAll("0+?$", "");// 去掉多余的0
            s=s.replaceAll("[.]$", "");// 如最后一位是.则去掉
        }
        return s;
    }
    /**
     * 判断运算表达式是否满足运算条件
     */
    private boolean judgeExpression() {
        // True only when the text is an expression with a non-empty right operand. Example: "5+2"
        // gives true, "5+" false, "-5" false, and "-5-2" true, because its last minus has "2"
        // after it.
        boolean isMeet=false;
        getCondition();
        if (startWithOperator || noStartWithOperator || startWithSubtract) {// 满足其一
            if (existedText.contains("+")) {// 包含加号
                if (existedText.substring(existedText.indexOf("+") + 1).equals(""))// 参数2为空
                    isMeet=false;
                else
                    isMeet=true;
            } else if (existedText.contains("×")) {// 包含乘号
                if (existedText.substring(existedText.indexOf("×") + 1).equals(""))// 参数2为空
                    isMeet=false;
                else
                    isMeet=true;
            } else if (existedText.contains("÷")) {// 包含除号
                if (existedText.substring(existedText.indexOf("÷") + 1).equals(""))// 参数2为空
                    isMeet=false;
                else
                    isMeet=true;
            } else if (existedText.contains("-")) {// 包含减号
                if (existedText.substring(existedText.lastIndexOf("-") + 1).equals(""))// 参数2为空
                    isMeet=false;
                else
                    isMeet=true;
            }
        }
        return isMeet;
    }
    /**
     * 得到判断运算式满足条件
     */
    private void getCondition() {
        // startWithOperator means a leading minus plus "+", "×" or "÷" somewhere.
        // startWithSubtract means a leading minus plus another minus later. noStartWithOperator
        // means no leading minus and any operator. Example: "-5" sets none, "-5-2" sets
        // startWithSubtract, and "5-2" sets noStartWithOperator.
        startWithOperator=existedText.startsWith("-")&&(existedText.contains("+")||existedText.contains("×")||existedText.contains("÷"));
        startWithSubtract=existedText.startsWith("-")&&existedText.lastIndexOf("-")!=0;
        noStartWithOperator=!existedText.startsWith("-") && (existedText.contains("+") || existedText.contains("-") || existedText.contains("×") || existedText.contains("÷"));
    }
    /**
     * Submission reads the amount back from the field. Any "+" or "-" left in it is refused, which
     * also refuses a negative result such as "-5"; "error" is refused too. A category must be
     * chosen, because a subid of "aa" means none is selected. Page tag "aa" creates a new entry;
     * any other tag updates the record passed in.
     */
    public void putUp() {
        // Both values are captured on the UI thread before the request thread starts; the thread
        // then reads these fields, not the views.
        existedText=mResultText.getText().toString().trim();
		remarkString=showmark.getText().toString().trim();

        if (existedText.contains("+")|| existedText.contains("-") || existedText.equals("error")) {
            BookUtility.showVipInfoToast("输入金额不合法  请重新输入");
        }else {
            if(subid.equals("aa")){
                BookUtility.showVipInfoToast("请选择费用类别");
            }else {
                if (pageTag.equals("aa")) {
                    putAdd();
                }else {
                    putModi();
                }
            }
        }
    }

    /**
     * Sends a new entry on a plain worker thread with the book id, category id, remark, amount and
     * date. On result 1 it dismisses the dialog, toasts and finishes the activity. It then posts
     * RetuenBusinessOptionsEvent with the year (characters 0–4), the full date and the month
     * (characters 5–7), but only if the bus has observers. Any other result shows the server's
     * msg.
     */
    public void putAdd() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The dialog is created later on the UI thread, so an early failure may try to
                // dismiss it before it exists.
                showProgressBar();
                String url = Constants.HOST_NEW_JAVA_MALL +"action=addbookdetail";
                try {
                    JSONObject object = new JSONObject();
                    object.put("flyang","20150107");
                    object.put("bookid",bookid);
                    object.put("subid",subid);
                    object.put("remark",remarkString);
                    object.put("curr",existedText);
                    object.put("notedate",timestringlongs);
                    String[] str = BookSingatureUtil.getData(object.toString());
                    if (str == null) {
                        throw new NullPointerException("The data is empty!!");
                    }
                    URI endpoint = URI.create(url);
                    List<NameValuePair> params = new ArrayList<NameValuePair>();
                    String data = str[0];
                    String sign = str[1];
                    params.add(new BasicNameValuePair("data", data));
                    params.add(new BasicNameValuePair("sign", sign));
                    String result = HttpUtils.post(endpoint, params);
                    JSONObject json = new JSONObject(result);
                    Log.v("lk",json.toString()+"解析的数据");
                    // A "syserror" anywhere in the response is shown in the prompt dialog instead
                    // of reading result and msg.
                    if (json.toString().contains("syserror")) {
                        final String syserror = json.getString("syserror");
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                LoadingDialog.setLoadingDialogDismiss(dialog);
                                ShowDialog.showPromptDialog(getActivity(), MainActivity.accid,MainActivity.accname, syserror);

                            }
                        });
                    }else {
                        int res = json.getInt("result");
                        String resultMsg = json.getString("msg");
                        if (res == 1) {
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    LoadingDialog.setLoadingDialogDismiss(dialog);
                                    BookUtility.showVipDoneToast("操作成功");
                                    getActivity().finish();
                                    String year = timestringlongs.substring(0, 4);
                                    String moneth = timestringlongs.substring(5, 7);
                                    if (RxBus.newInstance().hasObservable()) {

                                        RxBus.newInstance().send(new RetuenBusinessOptionsEvent(year, timestringlongs, moneth));
                                    }

                                }
                            });
                        } else {
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    BookUtility.showVipInfoToast(resultMsg);
                                    LoadingDialog.setLoadingDialogDismiss(dialog);

                                }
                            });
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    // On an exception the network toast is shown only if the fragment is still
                    // attached, because getActivity() returns null after detachment.
                    final Activity activity = getActivity();
                    if (activity != null) {
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                BookUtility.showVipErrorToast("您的网络不佳，请检查连接是否正常");
                                LoadingDialog.setLoadingDialogDismiss(dialog);
                            }
                        });
                    }
                }
            }
        }).start();
    }
    /**
     * Same request flow as putAdd, but against the update action and with the record id. On
     * success it finishes this activity, and also NewRecordActivity when pageTag2 is set. It then
     * posts RetuenBusinessModiEvent carrying the new category, remark, amount, date, image index
     * and name, the list positions from the intent, and the record's original date.
     */
    public void putModi() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                showProgressBar();
                String url = Constants.HOST_NEW_JAVA_MALL +"action=updatebookdetail";
                try {
                    JSONObject object = new JSONObject();
                    object.put("flyang","20150107");
                    object.put("bookid",bookid);
                    object.put("id",id);
                    object.put("subid",subid);
                    object.put("remark",remarkString);
                    object.put("curr",existedText);
                    object.put("notedate",timestringlongs);
                    String[] str = BookSingatureUtil.getData(object.toString());
                    if (str == null) {
                        throw new NullPointerException("The data is empty!!");
                    }
                    URI endpoint = URI.create(url);
                    List<NameValuePair> params = new ArrayList<NameValuePair>();
                    String data = str[0];
                    String sign = str[1];
                    params.add(new BasicNameValuePair("data", data));
                    params.add(new BasicNameValuePair("sign", sign));
                    String result = HttpUtils.post(endpoint, params);
                    JSONObject json = new JSONObject(result);
                    Log.v("lk",json.toString()+"解析的数据");
                    if (json.toString().contains("syserror")) {
                        final String syserror = json.getString("syserror");
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                LoadingDialog.setLoadingDialogDismiss(dialog);
                                ShowDialog.showPromptDialog(getActivity(), MainActivity.accid,MainActivity.accname, syserror);
                            }
                        });
                    }else {
                        int res = json.getInt("result");
                        String resultMsg = json.getString("msg");
                        if (res==1) {
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    BookUtility.showVipDoneToast("操作成功");
                                    getActivity().finish();
                                    LoadingDialog.setLoadingDialogDismiss(dialog);
                                    if (!TextUtils.isEmpty(pageTag2) && NewRecordActivity.getInstance() != null) {
                                        NewRecordActivity.getInstance().finish();
                                    }
                                    if (RxBus.newInstance().hasObservable()) {

                                        // jxchz.getFixcurr() is the date the record had when the
                                        // screen opened, sent alongside the possibly changed
                                        // timestringlongs.
                                        RxBus.newInstance().send(new RetuenBusinessModiEvent("0",""+subid,remarkString,existedText,timestringlongs,imgindex,subName,grouppostion,childposition,jxchz.getFixcurr()));
                                    }

                                }
                            });
                        } else {
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    BookUtility.showVipInfoToast(resultMsg);
                                    LoadingDialog.setLoadingDialogDismiss(dialog);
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
                                BookUtility.showVipErrorToast("您的网络不佳，请检查连接是否正常");
                                LoadingDialog.setLoadingDialogDismiss(dialog);
                            }
                        });
                    }
                }
            }
        }).start();
    }

}
