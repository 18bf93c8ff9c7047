/*
 * Turns a calculator-style keypad, a tapped account book and a date into a transfer request
 * between two account books. onCreateView reads the source book and button colour from the
 * launching intent, wires the keypad and the date field, listens on the RxBus for a picked date,
 * and starts MyTask. MyTask's background half fetches the book list, and its main-thread half
 * splits the list into up to six grid pages in a ViewPager with page dots. The keypad handlers
 * share one expression string, existedText, plus the isCounted flag and three flags that
 * getCondition recomputes before each evaluation. Tapping a book sets tobookid, and the equal key
 * evaluates the expression, after which putUp validates it and putModi posts the transfer on a
 * worker thread, finishing the activity on success.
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
import android.support.annotation.Nullable;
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
import android.widget.Toast;

import com.calsatro.skydstore.R;
import com.calsatro.skydstore.activity.MainActivity;
import com.calsatro.skydstore.bill.activity.TranferSelectCalendarActivity;
import com.calsatro.skydstore.bill.bookadapter.InComeTransferBookAdapter;
import com.calsatro.skydstore.bill.bookadapter.InComeTransferBookfiveAdapter;
import com.calsatro.skydstore.bill.bookadapter.InComeTransferBookfoueAdapter;
import com.calsatro.skydstore.bill.bookadapter.InComeTransferBooksixAdapter;
import com.calsatro.skydstore.bill.bookadapter.InComeTransferBookthreeAdapter;
import com.calsatro.skydstore.bill.bookadapter.InComeTransferBooktwoAdapter;
import com.calsatro.skydstore.bill.bookadapter.NewRecordViewPagerAdapter;
import com.calsatro.skydstore.bill.rxbus.RetuenBusinessOptionsEvent;
import com.calsatro.skydstore.bill.rxbus.RxBus;
import com.calsatro.skydstore.bill.rxbus.SpendingOptions2Event;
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

/**
 * description: 本类为转账
 */
public class  TransferAccountBooksFragment extends Fragment implements View.OnClickListener {
    /**
     * Root view inflated in onCreateView. initView and MyTask find every child through it, so it
     * has to be set before either of them runs.
     */
    private View view;
    private TextView showTime;
    /**
     * Digit keys. Each goes through onClick into isOverRange, which appends the digit to
     * existedText within the length limits.
     */
    private LinearLayout num0, num1, num2, num3, num4, num5, num6, num7, num8, num9;
    /**
     * Operator and editing keys. All except equal_btn use the fragment's own onClick. equal_btn
     * gets a separate listener in setListener because it also submits the transfer.
     */
    private LinearLayout plus_btn, subtract_btn, dot_btn, delete_btn, equal_btn, ac_btn;
    /**
     * Calendar taken once in initView. The default year, month and day strings are read from it.
     */
    private Calendar now;
    /**
     * mResultText shows existedText after every key. putUp reads the amount back from this field,
     * not from existedText. showmark holds the remark that putUp sends.
     */
    private EditText mResultText, showmark;
    /**
     * The expression being typed: either one operand, or two operands joined by a single +, -, ×
     * or ÷, for example "12.5+3". It may also start with "-" after a negative result, hold a
     * scientific result such as "1.000000e+09", or be "error" after dividing by "0". onClick,
     * isOverRange, getResult, judgeExpression and getCondition all read it in place.
     */
    private String existedText = "";
    /**
     * True right after the equal key. While it is set, the next digit replaces the whole text and
     * the next dot starts a fresh "0.". Operator keys clear it and keep the result as the first
     * operand.
     */
    private boolean isCounted = false;
    /**
     * Set by getCondition when the text starts with "-" and also contains +, × or ÷, such as
     * "-3×2".
     */
    private boolean startWithOperator = false;
    /**
     * Set by getCondition when the text starts with "-" and has a later "-", such as "-3-2".
     */
    private boolean startWithSubtract = false;
    /**
     * Set by getCondition when the text does not start with "-" but contains an operator, such as
     * "3+2" or "3+".
     */
    private boolean noStartWithOperator = false;
    private String pageTag, pageTag2;
    /**
     * bookid is the source book from the intent. tobookid is the target and is set only when a
     * book cell is tapped; putUp refuses to submit while it is empty. timestringlongs is the note
     * date in "yyyy-MM-dd HH:mm:ss" form, taken from the clock in initView or from a picked date
     * in the bus handler. year, month and day are unpadded strings, for example "3" rather than
     * "03".
     */
    private String bookid, tobookid, remarkString, colorTag, timestringlongs, year, month, day;
    /**
     * Created on first use by addSubscription and unsubscribed in onDestroy.
     */
    private CompositeSubscription _subscription;
    /**
     * Loading dialog shared by the fetch and the submit. showProgressBar replaces it each time it
     * runs, and the result callbacks dismiss whichever dialog it holds at that moment.
     */
    private Dialog dialog;
    private Jxchz jxchz;
    /**
     * Books shown in the grids. doInBackground appends parsed rows to this list and returns it.
     * onPostExecute removes duplicate ids and stores the result back here.
     */
    private List<ImageItem> listImages = new ArrayList<>();//处理后的数据源
    private ViewPager vpNewRecord;
    /**
     * One inflated grid page per block of 12 books, in page order, handed to
     * NewRecordViewPagerAdapter.
     */
    private List<View> list;
    private NewRecordViewPagerAdapter adapter;
    /**
     * Page indicator dots. onPostExecute shows one dot per page it builds, and txtList holds the
     * dots so that a page index picks its dot.
     */
    private TextView dot1, dot2, dot3, dot4, dot5, dot6;
    private List<TextView> txtList;
    /**
     * Index of the dot currently drawn as selected. The page listener unmarks this dot before
     * marking the new page's dot.
     */
    private int oldCurrentIndex = 0;
    /**
     * One adapter per page. Each adapter is created only when onPostExecute builds that page, so
     * code that touches one first checks that the matching gvList is non-empty.
     */
    private InComeTransferBookAdapter gvAdapter1;
    private InComeTransferBooktwoAdapter gvAdapter2;
    private InComeTransferBookthreeAdapter gvAdapter3;
    private InComeTransferBookfoueAdapter gvAdapter4;
    private InComeTransferBookfiveAdapter gvAdapter5;
    private InComeTransferBooksixAdapter gvAdapter6;
    /**
     * Backing lists for the six pages. gvList1 holds books 0–11, gvList2 holds books 12–23, and so
     * on, with gvList6 taking every book from index 60 on.
     */
    private List<ImageItem> gvList1 = new ArrayList<>();
    private List<ImageItem> gvList2 = new ArrayList<>();
    private List<ImageItem> gvList3 = new ArrayList<>();
    private List<ImageItem> gvList4 = new ArrayList<>();
    private List<ImageItem> gvList5 = new ArrayList<>();
    private List<ImageItem> gvList6 = new ArrayList<>();
    /**
     * total is the row count the server reports in doInBackground. A value below 1 means there are
     * no books and no pages.
     */
    private int childposition, grouppostion, total, currSecondViewGroupPosition;
    /**
     * Name of the last tapped book, stored by setSelectedStyle together with its id and balance.
     */
    private String subName = "";
    /**
     * Starts as "1" and is replaced by the tapped book's formatted balance string.
     */
    private String imgindex = "1";

    /**
     * Builds the screen in a fixed order. initView runs first because it finds the views that the
     * bus handler and the listeners write to. MyTask runs last because its result fills the
     * ViewPager and the dots that initView looked up.
     */
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // Inflated with attachToRoot false, because the fragment framework adds the returned view
        // to the container itself.
        view = inflater.inflate(R.layout.fragment_incomeaddbusiness2, container, false);
        initView();
        RxBusObservers();
        setListener();
        // Fetches the book list off the main thread. onPostExecute then builds the pages, or only
        // dismisses the loading dialog when the fetch returned nothing.
        new MyTask().execute();
        return view;
    }

    /**
     * Reads the launching intent and finds every view. It also applies the button colour, keeps
     * the system keyboard away from the amount field, seeds the date from the clock and hooks the
     * page dots to the ViewPager.
     */
    private void initView() {
        // pagetag, bookid and colorTag are read from the hosting activity's intent, so the values
        // this fragment works with depend on what that activity put there.
        pageTag = getActivity().getIntent().getStringExtra("pagetag");
        bookid = getActivity().getIntent().getStringExtra("bookid");
        colorTag = getActivity().getIntent().getStringExtra("colorTag");
        now = Calendar.getInstance();
        vpNewRecord = (ViewPager) view.findViewById(R.id.vp_new_record);
        //显示时间
        showTime = (TextView) view.findViewById(R.id.call_add3);
        SimpleDateFormat dateformat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        //备注
        showmark = (EditText) view.findViewById(R.id.edt_name_gv_a);
        dot1 = (TextView) view.findViewById(R.id.txt_warename);
        dot2 = (TextView) view.findViewById(R.id.txt_price);
        dot3 = (TextView) view.findViewById(R.id.txt_discountprice);
        dot4 = (TextView) view.findViewById(R.id.textView4);
        dot5 = (TextView) view.findViewById(R.id.txt5);
        dot6 = (TextView) view.findViewById(R.id.txt6);
        num0 = (LinearLayout) view.findViewById(R.id.num_zero);
        num1 = (LinearLayout) view.findViewById(R.id.num_one);
        num2 = (LinearLayout) view.findViewById(R.id.num_two);
        num3 = (LinearLayout) view.findViewById(R.id.num_three);
        num4 = (LinearLayout) view.findViewById(R.id.num_four);
        num5 = (LinearLayout) view.findViewById(R.id.num_five);
        num6 = (LinearLayout) view.findViewById(R.id.num_six);
        num7 = (LinearLayout) view.findViewById(R.id.num_seven);
        num8 = (LinearLayout) view.findViewById(R.id.num_eight);
        num9 = (LinearLayout) view.findViewById(R.id.num_nine);
        plus_btn = (LinearLayout) view.findViewById(R.id.plus_btn);
        subtract_btn = (LinearLayout) view.findViewById(R.id.subtract_btn);
        equal_btn = (LinearLayout) view.findViewById(R.id.equal_btn);
        // Without a colour extra the equal key falls back to "#3c444e". A non-empty extra must be
        // in a form Color.parseColor accepts, or that call throws.
        if (TextUtils.isEmpty(colorTag)) {
            colorTag = "#3c444e";
            equal_btn.setBackgroundColor(Color.parseColor(colorTag));
            Log.v("lk", "是空的这个");
        } else {
            equal_btn.setBackgroundColor(Color.parseColor(colorTag));
            Log.v("lk", "不是空的这个");
        }
        dot_btn = (LinearLayout) view.findViewById(R.id.dot_btn);
        delete_btn = (LinearLayout) view.findViewById(R.id.delete_btn);
        ac_btn = (LinearLayout) view.findViewById(R.id.ac_btn);
        //运算结果
        mResultText = (EditText) view.findViewById(R.id.call_add2);
        // The amount field must take input only from the keypad. On API 10 and below its input
        // type is cleared. On newer versions the window's soft input is kept hidden, and
        // setShowSoftInputOnFocus(false) is called through reflection so the field can still take
        // focus and show its cursor. A failed lookup or call is only printed.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.GINGERBREAD_MR1) {
            mResultText.setInputType(InputType.TYPE_NULL);
        } else {
            getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
            try {
                Class<EditText> cls = EditText.class;
                Method setShowSoftInputOnFocus;
                setShowSoftInputOnFocus = cls.getMethod("setShowSoftInputOnFocus", boolean.class);
                setShowSoftInputOnFocus.setAccessible(true);
                setShowSoftInputOnFocus.invoke(mResultText, false);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        //获取系统的时间
        timestringlongs = dateformat.format(System.currentTimeMillis());
        // Calendar.MONTH counts from 0, hence the +1. None of the three strings is zero-padded.
        year = "" + now.get(Calendar.YEAR);
        month = "" + (now.get(Calendar.MONTH) + 1);
        day = "" + now.get(Calendar.DAY_OF_MONTH);
        //初始化当前的日期时间
        showTime.setText(year + "年" + month + "月" + day + "日");
        // Starts the expression from whatever the layout puts in the field, and moves the cursor
        // to the end when that text is non-empty.
        existedText = mResultText.getText().toString();
        if (!TextUtils.isEmpty(existedText)) {
            mResultText.setSelection(mResultText.length());
        }
        // Order matters here, because position n of txtList is the dot for page n.
        txtList = new ArrayList<TextView>();
        txtList.add(dot1);
        txtList.add(dot2);
        txtList.add(dot3);
        txtList.add(dot4);
        txtList.add(dot5);
        txtList.add(dot6);
        dot1.setBackgroundResource(R.drawable.book_shap_dot_select);
        // Moves the highlight from the previous page's dot to the newly selected page's dot.
        // onPostExecute builds at most six pages and there are six dots, so every position has a
        // dot.
        vpNewRecord.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                txtList.get(oldCurrentIndex).setBackgroundResource(R.drawable.book_shap_dot);// 把当前的索引值传进去
                txtList.get(position).setBackgroundResource(R.drawable.book_shap_dot_select);// 把最新的索引值传进去
                // 把最新的索引赋值给旧的索引。以便于下次再从这里开始判断
                oldCurrentIndex = position;

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    /**
     * Wires the date field, the fifteen keypad keys routed to onClick, and the equal key's own
     * evaluate-and-submit handler.
     */
    private void setListener() {
        //时间的选择
        showTime.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String timeString = showTime.getText().toString().trim();
                Intent i = new Intent();
                i.setClass(getActivity(), TranferSelectCalendarActivity.class);
                i.putExtra("time", timeString);
                // month and day are the values initView set. The bus handler updates showTime and
                // timestringlongs but not these fields, so later launches still pass the first
                // date's month and day.
                i.putExtra("month", "" + month);
                i.putExtra("day", "" + day);
                startActivity(i);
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
        // Evaluates first, writes the result to the field, then calls putUp, which reads the field
        // back. For "3+2" the field becomes "5" and 5 is submitted. For "3+" getResult returns
        // "3+" unchanged and putUp rejects it.
        equal_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                existedText = getResult();
                isCounted = true;
                mResultText.setText(existedText);
                if (!TextUtils.isEmpty(existedText)) {
                    mResultText.setSelection(mResultText.length());
                }
                //确定按钮//插入数据
                putUp();

            }
        });
    }

    /**
     * Only defers to the framework; all setup happens in onCreateView.
     */
    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

    }

    /**
     * Only one book may be selected across all six pages. Every item is reset to "0" before the
     * tapped one is set to "1". The tapped book supplies the target id, and its balance string
     * goes into imgindex. The empty cell after the last book selects nothing.
     */
    private void setSelectedStyle(List<ImageItem> list, int position) {
        if (position >= list.size()) {
            return;
        }
        //将所有的状态置为0
        if (!gvList1.isEmpty()) {
            for (ImageItem imageItem : gvList1) {
                imageItem.setModitag("0");
            }
        }
        if (!gvList2.isEmpty()) {
            for (ImageItem imageItem : gvList2) {
                imageItem.setModitag("0");
            }
        }
        if (!gvList3.isEmpty()) {
            for (ImageItem imageItem : gvList3) {
                imageItem.setModitag("0");
            }
        }
        if (!gvList4.isEmpty()) {
            for (ImageItem imageItem : gvList4) {
                imageItem.setModitag("0");
            }
        }
        if (!gvList5.isEmpty()) {
            for (ImageItem imageItem : gvList5) {
                imageItem.setModitag("0");
            }
        }
        if (!gvList6.isEmpty()) {
            for (ImageItem imageItem : gvList6) {
                imageItem.setModitag("0");
            }
        }
        // Records the pick: the mark the adapters draw, the id putUp checks and putModi sends, the
        // balance string and the name.
        list.get(position).setModitag("1");
        tobookid = list.get(position).getId();
        imgindex = list.get(position).getWareno();
        subName = list.get(position).getWarename();
        // An adapter exists only for pages that onPostExecute built, so each refresh is guarded by
        // its list being non-empty. A page with no books has nothing to redraw.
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
        // Shows the tapped book's balance, the same string just stored in imgindex.
        Toast.makeText(getActivity(), "余额是：" + list.get(position).getWareno(), Toast.LENGTH_LONG).show();
    }

    //等待提示条
    public void showProgressBar() {//开启子线程，在主线程中的dialog才能显示
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                dialog = LoadingDialog.getLoadingDialog(getActivity());// 提示框的显示
                dialog.show();
            }
        });
    }

    /**
     * Subscribes to every RxBus event but acts only on SpendingOptions2Event. An info value of
     * "aa" changes nothing. Tag 0 puts the info text straight into the date field without touching
     * timestringlongs. Tag 1 treats info, info2 and info3 as year, month and day, shows them, and
     * rebuilds timestringlongs for that day.
     */
    private void RxBusObservers() {
        Subscription subscription = RxBus.newInstance().toObservable()
                .subscribe(new Action1<Object>() {
                    @Override
                    public void call(Object event) {
                        if (event instanceof SpendingOptions2Event) {
                            SpendingOptions2Event et = (SpendingOptions2Event) event;
                            String colortag = et.getInfo();
                            int pagetag = et.getTag();
                            Log.v("lk", "colortag" + colortag);
                            if (colortag.equals("aa")) {
                                Log.v("lk", "colortag" + colortag);
                            } else {
                                if (pagetag == 0) {
                                    showTime.setText(colortag);
                                } else if (pagetag == 1) {
                                    String colortag1 = et.getInfo2();
                                    String colortag2 = et.getInfo3();
                                    showTime.setText(colortag + "年" + colortag1 + "月" + colortag2 + "日");
                                    Calendar c = Calendar.getInstance();
                                    // The three strings must be numeric because Integer.valueOf
                                    // parses them. The month here is 1-based, so "3" sets
                                    // Calendar.MONTH to 2.
                                    c.set(Calendar.YEAR, Integer.valueOf(colortag));
                                    c.set(Calendar.MONTH, Integer.valueOf(colortag1) - 1);
                                    c.set(Calendar.DAY_OF_MONTH, Integer.valueOf(colortag2));
                                    // Calendar.HOUR is the 12-hour field, so the AM/PM of the
                                    // current time is kept. The note time therefore becomes
                                    // 05:10:00 in the morning or 17:10:00 in the afternoon.
                                    c.set(Calendar.HOUR, 5);
                                    c.set(Calendar.MINUTE, 10);
                                    c.set(Calendar.SECOND, 0);
                                    c.set(Calendar.MILLISECOND, 0);
                                    Date date = c.getTime();
                                    SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                                    timestringlongs = df.format(date);
                                }
                            }
                        }
                    }
                });
        // Kept in the composite so that onDestroy can stop it.
        addSubscription(subscription);
    }

    /**
     * Creates the composite on first use, then collects each subscription into it.
     */
    private void addSubscription(Subscription subscription) {
        if (_subscription == null) {
            _subscription = new CompositeSubscription();
        }
        _subscription.add(subscription);
    }

    /**
     * Unsubscribing stops bus events from reaching a destroyed fragment and its views.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (_subscription != null) {
            _subscription.unsubscribe();
        }
    }

    /**
     * Edits the remark in a dialog, whose field starts from showmark's trimmed text. Cancel leaves
     * showmark as it was. Confirm copies the trimmed text back, and an empty entry clears it. The
     * method uses its own local dialog, not the loading-dialog field.
     */
    private void showHintDialog() {
        final Dialog dialog = new Dialog(getActivity(), R.style.dialog_normal);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.book_dialog_calnetwork);
        dialog.getWindow().setWindowAnimations(R.style.CustomDialog);
        Button cancelbtn = (Button) dialog.findViewById(R.id.btn_go_setting);
        Button surebtn = (Button) dialog.findViewById(R.id.btn_go_quit);
        final EditText titleTxt = (EditText) dialog.findViewById(R.id.edt_name_gv_a);//备注信息
        remarkString = showmark.getText().toString().trim();
        if (!TextUtils.isEmpty(remarkString)) {
            titleTxt.setText(remarkString);
        }
        cancelbtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                dialog.dismiss();

            }
        });

        surebtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                //对话框的确定按钮
                remarkString = titleTxt.getText().toString().trim();
                if (!TextUtils.isEmpty(remarkString)) {
                    showmark.setText(remarkString);
                } else {
                    showmark.setText("");
                }
                dialog.dismiss();

            }
        });
        dialog.show();
    }

    /**
     * Updates existedText for one keypad key, then mirrors it into the result field with the
     * cursor at the end. The early returns in the dot case skip that mirroring, which changes
     * nothing because the text has not changed.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.num_seven://7
                existedText = isOverRange(existedText, "7");
                break;
            case R.id.num_eight://8
                existedText = isOverRange(existedText, "8");
                break;
            case R.id.num_nine://9
                existedText = isOverRange(existedText, "9");
                break;
            // Delete never leaves a non-empty text empty. "error" or a single character becomes
            // "0", so "7" gives "0", and "12+" gives "12". An already empty text stays empty.
            case R.id.delete_btn://删除
                if (existedText.equals("error")) {
                    existedText = "0";
                } else if (existedText.length() > 0) {
                    if (existedText.length() == 1) {
                        existedText = "0";
                    } else {
                        existedText = existedText.substring(0, existedText.length() - 1);
                    }
                }
                break;
            case R.id.num_four://4
                existedText = isOverRange(existedText, "4");
                break;
            case R.id.num_five://5
                existedText = isOverRange(existedText, "5");
                break;
            case R.id.num_six://6
                existedText = isOverRange(existedText, "6");
                break;
            case R.id.plus_btn://加号
                // Any text containing "e", whether a scientific result or "error", is reset to "0"
                // instead of getting an operator.
                if (!existedText.contains("e")) {
                    //满足等号后不能直接再输运算符直接出来答案重新再进行运算的逻辑
                    if (judgeExpression()) {
                        existedText = getResult();
                        if (!existedText.equals("error")) {
                            existedText += "+";
                        }

                    } else {
                        if (isCounted) {
                            isCounted = false;
                        }
                        // A pending operator at the end is turned into "+" rather than stacked, so
                        // "3×" then + becomes "3+". An empty text gets no operator.
                        if (existedText.length() == 0) {
                            break;
                        } else if (existedText.substring(existedText.length() - 1).equals("-")) {
                            existedText = existedText.substring(0, existedText.length() - 1) + "+";
                        } else if (existedText.substring(existedText.length() - 1).equals("×")) {
                            existedText = existedText.replace("×", "+");
                        } else if (existedText.substring(existedText.length() - 1).equals("÷")) {
                            existedText = existedText.replace("÷", "+");
                        } else if (!existedText.substring(existedText.length() - 1).equals("+"))

                        {
                            existedText += "+";
                        }
                    }
                } else {
                    existedText = "0";
                }
                break;
            case R.id.num_one://1
                existedText = isOverRange(existedText, "1");
                break;
            case R.id.num_two://2
                existedText = isOverRange(existedText, "2");
                break;
            case R.id.num_three://3
                existedText = isOverRange(existedText, "3");
                break;
            case R.id.subtract_btn://减号
                // Follows the same flow as the plus key. A trailing "+", "×" or "÷" becomes "-",
                // and a trailing "-" is left alone. After a negative result such as "-3", minus is
                // appended to give "-3-", and later parsing splits that text at the last "-".
                if (!existedText.contains("e")) {
                    if (judgeExpression()) {
                        existedText = getResult();
                        if (!existedText.equals("error")) {
                            existedText += "-";
                        }
                    } else {
                        if (isCounted) {
                            isCounted = false;
                        }
                        // An empty text gets no minus. A leading "-" comes from results such as
                        // "-3", not from this key.
                        if (existedText.length() == 0) {
                            break;
                        } else if (existedText.substring(existedText.length() - 1).equals("+")) {
                            existedText = existedText.replace("+", "-");
                        } else if (existedText.substring(existedText.length() - 1).equals("×")) {
                            existedText = existedText.replace("×", "-");
                        } else if (existedText.substring(existedText.length() - 1).equals("÷")) {
                            existedText = existedText.replace("÷", "-");
                        } else if (!existedText.substring(existedText.length() - 1).equals("-"))

                        {
                            existedText += "-";
                        }
                    }
                } else {
                    existedText = "0";
                }
                break;
            // After the equal key, a dot starts a new number "0.". Otherwise the dot goes to the
            // operand being typed. A plain number takes a dot only if it has none and is under 9
            // characters.
            case R.id.dot_btn://小数点
                if (!isCounted) {
                    if (!existedText.contains("+") && !existedText.contains("-") && !existedText.contains("×") && !existedText.contains("÷")) {
                        boolean isContainedDot = existedText.contains(".");
                        if (existedText.length() < 9) {
                            if (isContainedDot) {
                                return;
                            } else {

                                existedText = existedText + ".";
                            }
                        }
                    } else {
                        // The second operand is split off in the same operator order as
                        // isOverRange, using the last "-" so that a leading minus is skipped. "-3"
                        // gives an empty first part and "3", so the dot gives "-3.". An empty
                        // second operand gets "0.", so "3+" becomes "3+0.".
                        String param1 = null, param2 = null;
                        if (existedText.contains("+")) {
                            param1 = existedText.substring(0, existedText.indexOf("+"));
                            param2 = existedText.substring(existedText.indexOf("+") + 1);
                        } else if (existedText.contains("-")) {
                            param1 = existedText.substring(0, existedText.lastIndexOf("-"));
                            param2 = existedText.substring(existedText.lastIndexOf("-") + 1);
                        } else if (existedText.contains("×")) {
                            param1 = existedText.substring(0, existedText.indexOf("×"));
                            param2 = existedText.substring(existedText.indexOf("×") + 1);
                        } else if (existedText.contains("÷")) {
                            param1 = existedText.substring(0, existedText.indexOf("÷"));
                            param2 = existedText.substring(existedText.indexOf("÷") + 1);

                        }
                        Log.d("Anonymous param1", param1);
                        Log.d("Anonymous param2", param2);

                        boolean isContainedDot = param2.contains(".");
                        if (param2.length() < 9) {
                            if (isContainedDot) {
                                return;
                            } else {
                                if (param2.equals("")) {

                                    existedText = existedText + "0.";
                                } else {
                                    existedText = existedText + ".";
                                }

                            }
                        }
                    }
                    // A dot typed into an expression keeps it open for more digits rather than
                    // treating it as a finished result.
                    isCounted = false;
                } else {
                    existedText = "0.";
                    isCounted = false;
                }
                break;
            case R.id.num_zero://0
                existedText = isOverRange(existedText, "0");
                break;
            //恢复原样
            case R.id.ac_btn:
                existedText = "0";
                break;
        }
        mResultText.setText(existedText);
        if (!TextUtils.isEmpty(existedText)) {
            mResultText.setSelection(mResultText.length());
        }

    }

    /**
     * Evaluates existedText once and returns the new text without storing it. Only a two-operand
     * expression is computed. Anything else comes back unchanged, including a lone negative number
     * like "-3" or an expression whose second operand is still empty, like "3+".
     */
    private String getResult() {
        String tempResult = null;
        getCondition();
        if (startWithOperator || noStartWithOperator || startWithSubtract) {
            String param1 = null, param2 = null;
            Double result, arg1, arg2;
            // Operators are tried in the order +, ×, ÷, then -. Minus comes last and splits at its
            // last occurrence, so a leading minus stays with the first operand: "-3×2" gives -6,
            // and "-3-2" gives -5.
            if (existedText.contains("+")) {
                param1 = existedText.substring(0, existedText.indexOf("+"));
                param2 = existedText.substring(existedText.indexOf("+") + 1);
                if (param2.equals("")) {
                    tempResult = existedText;
                } else {
                    arg1 = Double.parseDouble(param1);
                    arg2 = Double.parseDouble(param2);
                    result = arg1 + arg2;
                    // "%f" prints six decimals, which subZeroAndDot trims. For example, 2.5 prints
                    // as "2.500000" and becomes "2.5", and 5 becomes "5".
                    tempResult = String.format("%f", result);
                    tempResult = subZeroAndDot(tempResult);
                }
            } else if (existedText.contains("×")) {
                param1 = existedText.substring(0, existedText.indexOf("×"));
                param2 = existedText.substring(existedText.indexOf("×") + 1);
                if (param2.equals("")) {
                    tempResult = existedText;
                } else {
                    arg1 = Double.parseDouble(param1);
                    arg2 = Double.parseDouble(param2);
                    result = arg1 * arg2;
                    tempResult = String.format("%f", result);
                    tempResult = subZeroAndDot(tempResult);
                }
            } else if (existedText.contains("÷")) {
                param1 = existedText.substring(0, existedText.indexOf("÷"));
                param2 = existedText.substring(existedText.indexOf("÷") + 1);
                // Only a divisor typed exactly as "0" gives "error". It is checked before the
                // empty-operand case.
                if (param2.equals("0")) {
                    tempResult = "error";
                } else if (param2.equals("")) {
                    tempResult = existedText;
                } else {
                    arg1 = Double.parseDouble(param1);
                    arg2 = Double.parseDouble(param2);
                    result = arg1 / arg2;
                    tempResult = String.format("%f", result);
                    tempResult = subZeroAndDot(tempResult);
                }
            } else if (existedText.contains("-")) {
                param1 = existedText.substring(0, existedText.lastIndexOf("-"));
                param2 = existedText.substring(existedText.lastIndexOf("-") + 1);
                if (param2.equals("")) {
                    tempResult = existedText;
                } else {
                    arg1 = Double.parseDouble(param1);
                    arg2 = Double.parseDouble(param2);
                    result = arg1 - arg2;
                    tempResult = String.format("%f", result);
                    tempResult = subZeroAndDot(tempResult);
                }
            }
            //处理结果
            if (tempResult.length() >= 10) {
                tempResult = String.format("%e", Double.parseDouble(tempResult));
            } else if (tempResult.contains(".") && tempResult.substring(0, tempResult.indexOf(".")).length() >= 10) {
                tempResult = String.format("%e", Double.parseDouble(tempResult));
            }
        } else {
            tempResult = existedText;
        }
        return tempResult;
    }

    /**
     * Appends one digit within the length limits and returns the new text. The parameter shadows
     * the field, so the caller assigns the result back. After the equal key the digit replaces
     * everything.
     */
    private String isOverRange(String existedText, String digit) {
        String param2;
        if (!isCounted) {
            // A scientific result or "error" is discarded. A lone "0" is then dropped, so the
            // digit replaces it instead of producing "07".
            if (existedText.contains("e")) {
                existedText = "0";
            }
            if (existedText.equals("0")) {
                existedText = "";
            }

            // A plain number is capped at nine digits, or ten characters once it has a dot.
            // "123456789" ignores a further digit, and so does "12345678.9".
            if (!existedText.contains("+") && !existedText.contains("-") && !existedText.contains("×") && !existedText.contains("÷")) {
                if (existedText.contains(".")) {
                    if (existedText.length() < 10) {
                        existedText += digit;
                    }
                } else if (existedText.length() < 9) {
                    existedText += digit;
                }
            } else {
                // With an operator present, the second operand is found as in getResult, including
                // the split at the last "-". A digit right after the operator is always taken.
                // Otherwise the second operand gets the same nine-digit, ten-character cap.
                param2 = null;
                if (existedText.contains("+")) {
                    param2 = existedText.substring(existedText.indexOf("+") + 1);
                } else if (existedText.contains("-")) {
                    param2 = existedText.substring(existedText.lastIndexOf("-") + 1);
                } else if (existedText.contains("×")) {
                    param2 = existedText.substring(existedText.indexOf("×") + 1);
                } else if (existedText.contains("÷")) {
                    param2 = existedText.substring(existedText.indexOf("÷") + 1);
                }
                if (existedText.substring(existedText.length() - 1).equals("+") || existedText.substring(existedText.length() - 1).equals("-") || existedText.substring(existedText.length() - 1).equals("×") || existedText.substring(existedText.length() - 1).equals("÷")) {
                    existedText += digit;
                } else {
                    if (param2.contains(".")) {
                        if (param2.length() < 10) {
                            existedText += digit;
                        }
                    } else if (param2.length() < 9) {
                        existedText += digit;
                    }
                }
            }
            isCounted = false;
        } else {
            existedText = digit;
            isCounted = false;
        }
        return existedText;
    }

    /**
     * Trims trailing zeros and then a trailing dot, but only when a dot appears after the first
     * character, so integers keep their zeros. "2.500000" becomes "2.5", "5.000000" becomes "5",
     * and "100" stays "100". Although "0+?" is reluctant, the "$" anchor makes it take every
     * trailing zero.
     */
    public static String subZeroAndDot(String s) {
        if (s.indexOf(".") > 0) {
            s = s.replaceAll("0+?$", "");
            s = s.replaceAll("[.]$", "");
        }
        return s;
    }

    /**
     * True only when an operator is followed by a non-empty second operand, tested in getResult's
     * operator order. "3+2" and "-3-2" are true, while "3+" and "-3" are false. The operator keys
     * use it to decide whether to evaluate before appending.
     */
    private boolean judgeExpression() {
        boolean hasExpression = false;
        String param2;
        getCondition();
        if (startWithOperator || noStartWithOperator || startWithSubtract) {
            if (existedText.contains("+")) {
                param2 = existedText.substring(existedText.indexOf("+") + 1);
                if (!param2.equals(""))
                    hasExpression = true;
            } else if (existedText.contains("×")) {
                param2 = existedText.substring(existedText.indexOf("×") + 1);
                if (!param2.equals(""))
                    hasExpression = true;
            } else if (existedText.contains("÷")) {
                param2 = existedText.substring(existedText.indexOf("÷") + 1);
                if (!param2.equals(""))
                    hasExpression = true;
            } else if (existedText.contains("-")) {
                param2 = existedText.substring(existedText.lastIndexOf("-") + 1);
                if (!param2.equals(""))
                    hasExpression = true;
            }
        }
        return hasExpression;
    }

    /**
     * Recomputes the three flags from existedText. getResult and judgeExpression call this first,
     * so the flags match the current text. For "-3" all three flags are false, which is why a lone
     * negative result is not evaluated as a subtraction.
     */
    private void getCondition() {
        startWithOperator = existedText.startsWith("-") && (existedText.contains("+") || existedText.contains("×") || existedText.contains("÷"));
        startWithSubtract = existedText.startsWith("-") && (existedText.lastIndexOf("-") != 0);
        noStartWithOperator = !existedText.startsWith("-") && (existedText.contains("+") || existedText.contains("-") || existedText.contains("×") || existedText.contains("÷"));
    }

    /**
     * Reads the amount and the remark back from their fields and submits only when both checks
     * below pass. Each failed check shows a toast and sends nothing.
     */
    public void putUp() {
        existedText = mResultText.getText().toString().trim();
        remarkString = showmark.getText().toString().trim();
        // Only what the field shows after "=" is checked. A complete "3+2" has already become "5",
        // but "3+", a negative result such as "-1", or a scientific result such as "1.000000e+09"
        // still contains + or - and is rejected, and so is "error". A target book must have been
        // tapped first so that tobookid is set.
        if (!existedText.contains("+") && !existedText.contains("-") && !existedText.equals("error")) {
            if (TextUtils.isEmpty(tobookid))
                BookUtility.showVipInfoToast("请选择转账账本");
            else {
                putModi();
            }

        } else {
            BookUtility.showVipInfoToast("输入金额不合法  请重新输入");
        }
    }

    /**
     * Posts the transfer on a new thread. The payload holds the source and target books, the
     * remark, the amount text and the note date, plus a fixed constant field.
     * BookSingatureUtil.getData turns the payload into a data string and a sign, which are posted
     * as the form fields "data" and "sign". Every UI change afterwards is posted back to the UI
     * thread.
     */
    public void putModi() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Shows the loading dialog before the request. Each response path below dismisses
                // it.
                showProgressBar();
                String url = Constants.HOST_NEW_JAVA_MALL + "action=addtobookdetail";
                try {
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("hwilson", "20150107");
                    jsonObject.put("bookid", bookid);
                    jsonObject.put("tobookid", tobookid);
                    jsonObject.put("remark", remarkString);
                    jsonObject.put("curr", existedText);
                    jsonObject.put("notedate", timestringlongs);
                    String[] signs = BookSingatureUtil.getData(jsonObject.toString());
                    // A null result is thrown so that it lands in the catch block and ends with
                    // the network toast.
                    if (signs == null) {
                        throw new NullPointerException("The data is empty!!");
                    }
                    URI uri = URI.create(url);
                    List<NameValuePair> formparams = new ArrayList<>();
                    formparams.add(new BasicNameValuePair("data", signs[0]));
                    formparams.add(new BasicNameValuePair("sign", signs[1]));
                    String responseText = HttpUtils.post(uri, formparams);
                    JSONObject json = new JSONObject(responseText);
                    Log.v("lk",json.toString()+"解析的数据");
                    // The whole response text is searched, so "syserror" appearing anywhere in it
                    // takes this path, not only when it is a key. This path shows the server's
                    // message in a prompt dialog.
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
                        int i = json.getInt("result");
                        final String msg = json.getString("msg");
                        // A result of 1 finishes the activity and, when the bus has observers,
                        // sends a RetuenBusinessOptionsEvent carrying the note date's year and
                        // month. Any other result shows the server's msg.
                        if (i == 1) {
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    BookUtility.showVipDoneToast("操作成功");
                                    getActivity().finish();
                                    LoadingDialog.setLoadingDialogDismiss(dialog);
                                    // Both writers of timestringlongs use the "yyyy-MM-dd
                                    // HH:mm:ss" pattern, so characters 0–4 hold the year and
                                    // characters 5–7 hold the zero-padded month, for example "03".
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
                                    BookUtility.showVipInfoToast(msg);
                                    LoadingDialog.setLoadingDialogDismiss(dialog);
                                }

                            });
                        }
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                    // getActivity() can be null once the fragment is detached, so the error toast
                    // is posted only when an activity is still attached.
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
     * 获取已经记的账本
     */
    class MyTask extends AsyncTask<String, List<String>, List<ImageItem>> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        /**
         * Runs on the main thread. It stops if the fragment is detached, and it only dismisses the
         * loading dialog when the fetch returned null. Otherwise it removes duplicate books,
         * builds the pages and dots, installs the ViewPager adapter and dismisses the dialog after
         * 700 ms.
         */
        @Override
        protected void onPostExecute(List<ImageItem> imageItems) {
            super.onPostExecute(imageItems);
            if (getActivity() == null) return;
            if (imageItems == null) {
                LoadingDialog.setLoadingDialogDismiss(dialog);
            } else {
                //第一步 ：去除重复的账本
                for (int i = 0; i < imageItems.size(); i++) {
                    for (int j = imageItems.size() - 1; j > i; j--) {
                        if (imageItems.get(i).getId().equals(imageItems.get(j).getId())) {
                            imageItems.remove(j);
                        }
                    }
                }
                listImages = imageItems;
                list = new ArrayList<>();
                // Books are split into pages of 12, and each page gets its own grid, list, adapter
                // and dot. For example, 30 books give pages 0–11, 12–23 and 24–29 and show three
                // dots. Sizes of 72 or more go to the last branch, and an empty list builds
                // no page.
                if (listImages.size() > 0 && listImages.size() < 12) {
                    dot1.setVisibility(View.VISIBLE);
                    dot2.setVisibility(View.GONE);
                    dot3.setVisibility(View.GONE);
                    dot4.setVisibility(View.GONE);
                    dot5.setVisibility(View.GONE);
                    dot6.setVisibility(View.GONE);
                    dot1.setBackgroundResource(R.drawable.book_shap_dot_select);
                    // Clears any earlier contents first, so a repeated run replaces the page's
                    // books instead of appending to them.
                    if (!gvList1.isEmpty()) {
                        gvList1.clear();
                        gvAdapter1.clear();
                    }
                    for (int j = 0; j < listImages.size(); j++) {
                        gvList1.add(listImages.get(j));
                    }
                    // Inflated without a parent; here the view is only added to list, which later
                    // becomes the pager's page list.
                    View view1 = getActivity().getLayoutInflater().inflate(R.layout.book_layout_tanfer_viewpager, null);
                    CanAddInListViewGridView gridView1 = (CanAddInListViewGridView) view1.findViewById(R.id.gridview_viewpager);
                    gvAdapter1 = new InComeTransferBookAdapter(getActivity(), gvList1, listImages.size());
                    gridView1.setAdapter(gvAdapter1);
                    list.add(view1);
                    // Each grid reports taps against its own list, so position is relative to that
                    // page, not to listImages.
                    gridView1.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                          setSelectedStyle(gvList1,position);
                        }
                    });
                }
                if (listImages.size() >= 12 && listImages.size() < 24) {
                    dot1.setVisibility(View.VISIBLE);
                    dot2.setVisibility(View.VISIBLE);
                    dot3.setVisibility(View.GONE);
                    dot4.setVisibility(View.GONE);
                    dot5.setVisibility(View.GONE);
                    dot6.setVisibility(View.GONE);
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
                    // Every branch below follows this pattern. Earlier pages take exactly 12 books
                    // each, and the last page takes the remainder, whose count goes to its adapter
                    // (size minus 12 here).
                    for (int j = 0; j < 12; j++) {
                        gvList1.add(listImages.get(j));
                    }
                    View view1 = getActivity().getLayoutInflater().inflate(R.layout.book_layout_tanfer_viewpager, null);
                    CanAddInListViewGridView gridView1 = (CanAddInListViewGridView) view1.findViewById(R.id.gridview_viewpager);
                    gvAdapter1 = new InComeTransferBookAdapter(getActivity(), gvList1, 12);
                    gridView1.setAdapter(gvAdapter1);
                    list.add(view1);
                    for (int j = 12; j < listImages.size(); j++) {
                        gvList2.add(listImages.get(j));
                    }
                    View view2 = getActivity().getLayoutInflater().inflate(R.layout.book_layout_tanfer_viewpager, null);
                    CanAddInListViewGridView gridView2 = (CanAddInListViewGridView) view2.findViewById(R.id.gridview_viewpager);
                    gvAdapter2 = new InComeTransferBooktwoAdapter(getActivity(), gvList2, listImages.size()-12);
                    gridView2.setAdapter(gvAdapter2);
                    list.add(view2);
                    gridView1.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                            setSelectedStyle(gvList1,position);
                        }
                    });
                    gridView2.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                            setSelectedStyle(gvList2,position);
                        }
                    });

                }
                if (listImages.size() >= 24 && listImages.size() < 36) {
                    dot1.setVisibility(View.VISIBLE);
                    dot2.setVisibility(View.VISIBLE);
                    dot3.setVisibility(View.VISIBLE);
                    dot4.setVisibility(View.GONE);
                    dot5.setVisibility(View.GONE);
                    dot6.setVisibility(View.GONE);
                    dot3.setBackgroundResource(R.drawable.book_shap_dot);
                    dot2.setBackgroundResource(R.drawable.book_shap_dot);
                    dot1.setBackgroundResource(R.drawable.book_shap_dot_select);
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
                    for (int j = 0; j < 12; j++) {
                        gvList1.add(listImages.get(j));
                    }
                    View view1 = getActivity().getLayoutInflater().inflate(R.layout.book_layout_tanfer_viewpager, null);
                    CanAddInListViewGridView gridView1 = (CanAddInListViewGridView) view1.findViewById(R.id.gridview_viewpager);
                    gvAdapter1 = new InComeTransferBookAdapter(getActivity(), gvList1, 15);
                    gridView1.setAdapter(gvAdapter1);
                    list.add(view1);
                    for (int j = 12; j < 24; j++) {
                        gvList2.add(listImages.get(j));
                    }
                    View view2 = getActivity().getLayoutInflater().inflate(R.layout.book_layout_tanfer_viewpager, null);
                    CanAddInListViewGridView gridView2 = (CanAddInListViewGridView) view2.findViewById(R.id.gridview_viewpager);
                    gvAdapter2 = new InComeTransferBooktwoAdapter(getActivity(), gvList2, 12);
                    gridView2.setAdapter(gvAdapter2);
                    list.add(view2);
                    for (int j = 24; j < listImages.size(); j++) {
                        gvList3.add(listImages.get(j));
                    }
                    View view3 = getActivity().getLayoutInflater().inflate(R.layout.book_layout_tanfer_viewpager, null);
                    CanAddInListViewGridView gridView3 = (CanAddInListViewGridView) view3.findViewById(R.id.gridview_viewpager);
                    gvAdapter3 = new InComeTransferBookthreeAdapter(getActivity(), gvList3, listImages.size()-24);
                    gridView3.setAdapter(gvAdapter3);
                    list.add(view3);
                    gridView1.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                            setSelectedStyle(gvList1,position);
                        }
                    });
                    gridView2.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                            setSelectedStyle(gvList2,position);
                        }
                    });
                    gridView3.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                            setSelectedStyle(gvList3,position);
                        }
                    });

                }
                if (listImages.size() >= 36 && listImages.size() < 48) {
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
                    for (int j = 0; j < 12; j++) {
                        gvList1.add(listImages.get(j));
                    }
                    View view1 = getActivity().getLayoutInflater().inflate(R.layout.book_layout_tanfer_viewpager, null);
                    CanAddInListViewGridView gridView1 = (CanAddInListViewGridView) view1.findViewById(R.id.gridview_viewpager);
                    gvAdapter1 = new InComeTransferBookAdapter(getActivity(), gvList1, 15);
                    gridView1.setAdapter(gvAdapter1);
                    list.add(view1);
                    for (int j = 12; j < 24; j++) {
                        gvList2.add(listImages.get(j));
                    }
                    View view2 = getActivity().getLayoutInflater().inflate(R.layout.book_layout_tanfer_viewpager, null);
                    CanAddInListViewGridView gridView2 = (CanAddInListViewGridView) view2.findViewById(R.id.gridview_viewpager);
                    gvAdapter2 = new InComeTransferBooktwoAdapter(getActivity(), gvList2, 12);
                    gridView2.setAdapter(gvAdapter2);
                    list.add(view2);
                    for (int j = 24; j < 36; j++) {
                        gvList3.add(listImages.get(j));
                    }
                    View view3 = getActivity().getLayoutInflater().inflate(R.layout.book_layout_tanfer_viewpager, null);
                    CanAddInListViewGridView gridView3 = (CanAddInListViewGridView) view3.findViewById(R.id.gridview_viewpager);
                    gvAdapter3 = new InComeTransferBookthreeAdapter(getActivity(), gvList3, 15);
                    gridView3.setAdapter(gvAdapter3);
                    list.add(view3);
                    for (int j = 36; j < listImages.size(); j++) {
                        gvList4.add(listImages.get(j));
                    }
                    View view4 = getActivity().getLayoutInflater().inflate(R.layout.book_layout_tanfer_viewpager, null);
                    CanAddInListViewGridView gridView4 = (CanAddInListViewGridView) view4.findViewById(R.id.gridview_viewpager);
                    gvAdapter4 = new InComeTransferBookfoueAdapter(getActivity(), gvList4, listImages.size()-36);
                    gridView4.setAdapter(gvAdapter4);
                    list.add(view4);
                    gridView1.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                            setSelectedStyle(gvList1,position);
                        }
                    });
                    gridView2.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                            setSelectedStyle(gvList2,position);
                        }
                    });
                    gridView3.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                            setSelectedStyle(gvList3,position);
                        }
                    });
                    gridView4.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                            setSelectedStyle(gvList4,position);
                        }
                    });

                }
                // Five pages: four full pages, then books 48 onward, between 0 and 11 of them, on
                // the fifth.
                if (listImages.size() >= 48 && listImages.size() < 60) {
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
                    for (int j = 0; j < 12; j++) {
                        gvList1.add(listImages.get(j));
                    }
                    View view1 = getActivity().getLayoutInflater().inflate(R.layout.book_layout_tanfer_viewpager, null);
                    CanAddInListViewGridView gridView1 = (CanAddInListViewGridView) view1.findViewById(R.id.gridview_viewpager);
                    gvAdapter1 = new InComeTransferBookAdapter(getActivity(), gvList1, 15);
                    gridView1.setAdapter(gvAdapter1);
                    list.add(view1);
                    for (int j = 12; j < 24; j++) {
                        gvList2.add(listImages.get(j));
                    }
                    View view2 = getActivity().getLayoutInflater().inflate(R.layout.book_layout_tanfer_viewpager, null);
                    CanAddInListViewGridView gridView2 = (CanAddInListViewGridView) view2.findViewById(R.id.gridview_viewpager);
                    gvAdapter2 = new InComeTransferBooktwoAdapter(getActivity(), gvList2, 15);
                    gridView2.setAdapter(gvAdapter2);
                    list.add(view2);
                    for (int j = 24; j < 36; j++) {
                        gvList3.add(listImages.get(j));
                    }
                    View view3 = getActivity().getLayoutInflater().inflate(R.layout.book_layout_tanfer_viewpager, null);
                    CanAddInListViewGridView gridView3 = (CanAddInListViewGridView) view3.findViewById(R.id.gridview_viewpager);
                    gvAdapter3 = new InComeTransferBookthreeAdapter(getActivity(), gvList3, 15);
                    gridView3.setAdapter(gvAdapter3);
                    list.add(view3);
                    for (int j = 36; j < 48; j++) {
                        gvList4.add(listImages.get(j));
                    }
                    View view4 = getActivity().getLayoutInflater().inflate(R.layout.book_layout_tanfer_viewpager, null);
                    CanAddInListViewGridView gridView4 = (CanAddInListViewGridView) view4.findViewById(R.id.gridview_viewpager);
                    gvAdapter4 = new InComeTransferBookfoueAdapter(getActivity(), gvList4, 15);
                    gridView4.setAdapter(gvAdapter4);
                    list.add(view4);
                    for (int j = 48; j < listImages.size(); j++) {
                        gvList5.add(listImages.get(j));
                    }
                    View view5 = getActivity().getLayoutInflater().inflate(R.layout.book_layout_tanfer_viewpager, null);
                    CanAddInListViewGridView gridView5 = (CanAddInListViewGridView) view5.findViewById(R.id.gridview_viewpager);
                    gvAdapter5 = new InComeTransferBookfiveAdapter(getActivity(), gvList5, listImages.size()-48);
                    gridView5.setAdapter(gvAdapter5);
                    list.add(view5);
                    gridView1.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                            setSelectedStyle(gvList1,position);
                        }
                    });
                    gridView2.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                            setSelectedStyle(gvList2,position);
                        }
                    });
                    gridView3.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                            setSelectedStyle(gvList3,position);
                        }
                    });
                    gridView4.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                            setSelectedStyle(gvList4,position);
                        }
                    });
                    gridView5.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                           setSelectedStyle(gvList5,position);
                        }
                    });

                }
                // The largest case, 60 books or more, fills six pages, with all remaining books
                // on the last one.
                if (listImages.size() >= 60) {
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
                    for (int j = 0; j < 12; j++) {
                        gvList1.add(listImages.get(j));
                    }
                    View view1 = getActivity().getLayoutInflater().inflate(R.layout.book_layout_tanfer_viewpager, null);
                    CanAddInListViewGridView gridView1 = (CanAddInListViewGridView) view1.findViewById(R.id.gridview_viewpager);
                    gvAdapter1 = new InComeTransferBookAdapter(getActivity(), gvList1, 15);
                    gridView1.setAdapter(gvAdapter1);
                    list.add(view1);
                    for (int j = 12; j < 24; j++) {
                        gvList2.add(listImages.get(j));
                    }
                    View view2 = getActivity().getLayoutInflater().inflate(R.layout.book_layout_tanfer_viewpager, null);
                    CanAddInListViewGridView gridView2 = (CanAddInListViewGridView) view2.findViewById(R.id.gridview_viewpager);
                    gvAdapter2 = new InComeTransferBooktwoAdapter(getActivity(), gvList2, 15);
                    gridView2.setAdapter(gvAdapter2);
                    list.add(view2);
                    for (int j = 24; j < 36; j++) {
                        gvList3.add(listImages.get(j));
                    }
                    View view3 = getActivity().getLayoutInflater().inflate(R.layout.book_layout_tanfer_viewpager, null);
                    CanAddInListViewGridView gridView3 = (CanAddInListViewGridView) view3.findViewById(R.id.gridview_viewpager);
                    gvAdapter3 = new InComeTransferBookthreeAdapter(getActivity(), gvList3, 15);
                    gridView3.setAdapter(gvAdapter3);
                    list.add(view3);
                    for (int j = 36; j < 48; j++) {
                        gvList4.add(listImages.get(j));
                    }
                    View view4 = getActivity().getLayoutInflater().inflate(R.layout.book_layout_tanfer_viewpager, null);
                    CanAddInListViewGridView gridView4 = (CanAddInListViewGridView) view4.findViewById(R.id.gridview_viewpager);
                    gvAdapter4 = new InComeTransferBookfoueAdapter(getActivity(), gvList4, 15);
                    gridView4.setAdapter(gvAdapter4);
                    list.add(view4);
                    for (int j = 48; j < 60; j++) {
                        gvList5.add(listImages.get(j));
                    }
                    View view5 = getActivity().getLayoutInflater().inflate(R.layout.book_layout_tanfer_viewpager, null);
                    CanAddInListViewGridView gridView5 = (CanAddInListViewGridView) view5.findViewById(R.id.gridview_viewpager);
                    gvAdapter5 = new InComeTransferBookfiveAdapter(getActivity(), gvList5, 15);
                    gridView5.setAdapter(gvAdapter5);
                    list.add(view5);
                    for (int j = 60; j < listImages.size(); j++) {
                        gvList6.add(listImages.get(j));
                    }
                    View view6 = getActivity().getLayoutInflater().inflate(R.layout.book_layout_tanfer_viewpager, null);
                    CanAddInListViewGridView gridView6 = (CanAddInListViewGridView) view6.findViewById(R.id.gridview_viewpager);
                    // Whatever lies past index 59 goes to page six, so 72 books leave it 12 and 80
                    // books leave it 20.
                    gvAdapter6 = new InComeTransferBooksixAdapter(getActivity(), gvList6, listImages.size()-60);
                    gridView6.setAdapter(gvAdapter6);
                    list.add(view6);
                    gridView1.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                            setSelectedStyle(gvList1,position);
                        }
                    });
                    gridView2.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                            setSelectedStyle(gvList2,position);
                        }
                    });
                    gridView3.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                            setSelectedStyle(gvList3,position);
                        }
                    });
                    gridView4.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                            setSelectedStyle(gvList4,position);
                        }
                    });
                    gridView5.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                            setSelectedStyle(gvList5,position);
                        }
                    });
                    gridView6.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                            setSelectedStyle(gvList6,position);
                        }
                    });

                }
                // Replaces the pager adapter with the new page views and resets oldCurrentIndex to
                // 0, matching dot1 being drawn as selected.
                adapter = new NewRecordViewPagerAdapter(list);
                vpNewRecord.setAdapter(adapter);
                oldCurrentIndex = 0;
                // Dismisses the loading dialog after 700 ms on the main thread, but only if it is
                // still showing. It then clears the field.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (dialog != null && dialog.isShowing()) {
                            dialog.dismiss();
                            dialog = null;
                        }
                    }
                }, 700);
            }
        }

        @Override
        protected List<ImageItem> doInBackground(String... params) {
            // Runs on a background thread; showProgressBar posts the dialog to the UI thread
            // itself.
            showProgressBar();
            // Requests the book list for the source book, signed and posted the same way as
            // putModi's request.
            String url = Constants.HOST_NEW_JAVA_MALL + "action=listaccbook";
            try {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("hwilson", "20150107");
                jsonObject.put("bookid", bookid);
                String[] signs = BookSingatureUtil.getData(jsonObject.toString());
                if (signs == null) {
                    throw new NullPointerException("The data is empty!!");
                }
                URI uri = URI.create(url);
                List<NameValuePair> formparams = new ArrayList<>();
                formparams.add(new BasicNameValuePair("data", signs[0]));
                formparams.add(new BasicNameValuePair("sign", signs[1]));
                String responseText = HttpUtils.post(uri, formparams);
                JSONObject json = new JSONObject(responseText);
                Log.v("lk", json.toString() + "解析数据");
                // As in putModi, "syserror" anywhere in the response shows the server's prompt.
                // The method then returns null, so onPostExecute only dismisses the loading
                // dialog.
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
                    JSONArray array = json.getJSONArray("rows");
                    // total is checked rather than the array, so a positive total with an empty
                    // rows array returns an empty list, and no page is built.
                    if (total >= 1) {
                        //要取的数据有：帐本id，bookname,bookcolor,stateTAG,lastop,balcurr转换两位小数点的
                        for (int index = 0; index < array.length(); index++) {
                            JSONObject obj = array.getJSONObject(index);
                            // STATETAG feeds both rowId and tag. BALCURR, after formatting, is
                            // stored with setWareno, and setSelectedStyle reads it back with
                            // getWareno for its toast and for imgindex.
                            String rowid = obj.getString("STATETAG");
                            String wareid = obj.getString("BOOKID");
                            String imageName = obj.getString("LASTOP");
                            String warename = obj.getString("BOOKNAME");
                            //将余额的转换为保留两位小数点的
                            String wareno = BookUtility.getformatNumber(obj.getString("BALCURR"));
                            String statetag = obj.getString("STATETAG");
                            String colortag = obj.getString("BOOKCOLOR");
                            ImageItem imageItem = new ImageItem(wareid, imageName);
                            imageItem.setWareno(wareno);
                            imageItem.setWarename(warename);
                            imageItem.setRowId(rowid);
                            imageItem.setTag(statetag);
                            // Books without a colour fall back to the same "#3c444e" as the equal
                            // key.
                            if (TextUtils.isEmpty(colortag)) {
                                colortag = "#3c444e";
                            }
                            imageItem.setColortag(colortag);
                            // Every book starts unselected, and setSelectedStyle later sets "1" on
                            // the tapped one.
                            imageItem.setModitag("0");
                            listImages.add(imageItem);
                        }
                        // Returns the field itself, with the parsed rows appended to whatever it
                        // already held.
                        return listImages;
                    } else {
                        // When total is below 1, a toast says there are no books, and the method
                        // falls through to return null.
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                BookUtility.showVipInfoToast("暂无数据  请添加账本");

                            }
                        });
                    }
                }
            } catch (final Exception e) {
                // Any failure reaches this block, including a null signature result or a missing
                // JSON field. It shows the network toast if the fragment still has an activity,
                // and the method returns null.
                e.printStackTrace();
                final Activity activity = getActivity();
                if (activity != null) {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            BookUtility.showVipErrorToast("您的网络不佳，请检查连接是否正常");
                        }
                    });
                }
            }
            return null;
        }

    }
}
