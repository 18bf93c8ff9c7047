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
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.text.InputType;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager.LayoutParams;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calsatro.skydstore.R;
import com.calsatro.skydstore.activity.MainActivity;
import com.calsatro.skydstore.bill.activity.BookAddTypeActivity;
import com.calsatro.skydstore.bill.activity.BookModiTypeActivity;
import com.calsatro.skydstore.bill.activity.SpendingSelectCalendarActivity;
import com.calsatro.skydstore.bill.bookadapter.InComeBookAddCardsAdaptefive;
import com.calsatro.skydstore.bill.bookadapter.InComeBookAddCardsAdaptefour;
import com.calsatro.skydstore.bill.bookadapter.InComeBookAddCardsAdapter;
import com.calsatro.skydstore.bill.bookadapter.InComeBookAddCardsAdapterthree;
import com.calsatro.skydstore.bill.bookadapter.InComeBookAddCardsAdaptertwo;
import com.calsatro.skydstore.bill.bookadapter.InComeBookAddCardsAdaptesix;
import com.calsatro.skydstore.bill.bookadapter.NewRecordViewPagerAdapter;
import com.calsatro.skydstore.bill.rxbus.ModiTypeEvent;
import com.calsatro.skydstore.bill.rxbus.OptionsEvent;
import com.calsatro.skydstore.bill.rxbus.RetuenBusinessModiEvent;
import com.calsatro.skydstore.bill.rxbus.RetuenBusinessOptionsEvent;
import com.calsatro.skydstore.bill.rxbus.RxBus;
import com.calsatro.skydstore.bill.rxbus.SpendingOptionsEvent;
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
 * Implements View.OnClickListener so that one onClick serves every keypad key except equals, which
 * gets its own listener in setListener because it also submits the record.
 */
public class SpendingAddBooksFragment extends Fragment implements View.OnClickListener {
    /**
     * Holds the fetched categories. MyTask.doInBackground appends to this same list and returns
     * it, and onPostExecute assigns the result back here. The list must therefore be emptied
     * before any re-fetch, or old and new entries pile up; the OptionsEvent handler does this
     * before starting a new task.
     */
    private List<ImageItem> listImages = new ArrayList<ImageItem>();//类目列表
    /**
     * Copied from the response's "total". The code only checks that it is at least 1; the parse
     * loop walks the length of the "rows" array instead.
     */
    private int total;// 总数据条数
    /**
     * Loading dialog shared by MyTask and the two upload threads. showProgressBar assigns it on
     * the UI thread, and the delayed runnable at the end of onPostExecute dismisses it and sets it
     * back to null so the next showProgressBar builds a new one.
     */
    private Dialog dialog;
    /**
     * Rebuilt on every onPostExecute with one inflated grid view per page, in page order, and then
     * handed to NewRecordViewPagerAdapter. Its size equals the number of visible dots.
     */
    private List<View> list;//准备一个存储viewpager view的list
    private ViewPager vpNewRecord;//viewpager
    private TextView showTime;//显示时间
    /**
     * Expected in the yyyy-MM-dd HH:mm:ss layout. It is produced with that pattern in this class
     * or taken from jxchz.getFixcurr, sent as "notedate" by both uploads, and cut at fixed
     * character positions for year, month and day. Any change of format breaks those substring
     * calls.
     */
    private String timestringlongs;//记账时间
    private EditText showmark;//编辑备注
    private TextView dot1;//小圆点
    private TextView dot2;//小圆点
    private TextView dot3;//小圆点
    private TextView dot4;//小圆点
    private TextView dot5;//小圆点
    private TextView dot6;//小圆点
    /**
     * Indexed by ViewPager page position: txtList.get(n) is the dot for page n. It holds six
     * entries, one per possible page, so onPageSelected can look up the old and new dots directly.
     */
    private List<TextView> txtList;//存放小点的list集合
    private NewRecordViewPagerAdapter adapter;//viewpager的Adapter
    private LinearLayout num0;//数字0
    private LinearLayout num1;//数字1
    private LinearLayout num2;//数字2
    private LinearLayout num3;//数字3
    private LinearLayout num4;//数字4
    private LinearLayout num5;//数字5
    private LinearLayout num6;//数字6
    private LinearLayout num7;//数字7
    private LinearLayout num8;//数字8
    private LinearLayout num9;//数字9
    private LinearLayout plus_btn;//加法按钮
    private LinearLayout subtract_btn;//减法按钮
    private LinearLayout dot_btn;/// 点按钮
    private LinearLayout delete_btn;/// 删除按钮
    private LinearLayout ac_btn;/// 清空按钮
    /**
     * Shows existedText. The keypad writes to it after every key, and putUp reads the amount back
     * from this field rather than from existedText.
     */
    private EditText mResultText;
    private LinearLayout equal_btn;// 等于按钮
    private String remarkString;// 备注
    /**
     * "aa" is a sentinel for "no category chosen". putUp refuses to upload while subid holds it,
     * setSelectedStyle replaces it with the tapped category's row id, and an OptionsEvent sets it
     * back to "aa".
     */
    private String subid = "aa";// 子id
    /**
     * The page whose dot is currently highlighted. It is reset to 0 whenever the pager gets a new
     * adapter, because every branch in onPostExecute highlights dot1.
     */
    private int oldCurrentIndex = 0; //默认显示第一个页面
    /**
     * The calculator expression as typed, for example "12", "-3+4.5" or "error". It holds at most
     * one binary operator, because pressing an operator on a complete expression evaluates it
     * first.
     */
    private String existedText = "";// 输入的结果
    /**
     * True right after the equals key shows a result. The next digit or point then starts a new
     * number instead of extending that result.
     */
    private boolean isCounted = false;// 是否已经计算过
    /**
     * These three flags are recomputed from existedText by getCondition before each use, so their
     * stored values are only valid right after that call. None of them is set for a plain number
     * such as "12" or "-3".
     */
    private boolean startWithOperator = false;// 表达式以'-'开头并有运算符 true
    private boolean startWithSubtract = false;// 表达式以'-'开头，后面还有'-' true
    private boolean noStartWithOperator = false;// 表达式以非运算符开头并有运算符 true
    private String colorTag;// 颜色值
    /**
     * Read from the intent "pagetag" extra. initView and putUp take "aa" as add mode and any other
     * value as editing, which needs the Jxchz extra. doInBackground preselects a category only for
     * "bb".
     */
    private String pageTag;// aa 添加 bb 修改
    /**
     * Read from the extras "groupposition" and "childpositon" with 0 as the default. Both are only
     * passed back in RetuenBusinessModiEvent after a successful edit.
     */
    private int grouppostion;// 组的索引
    private int childposition;// 行索引
    /**
     * One list per pager page: fifteen categories each, except that the last page holds the
     * remainder. setSelectedStyle clears the selection flag across all six lists so that only one
     * cell is marked at a time.
     */
    private List<ImageItem> gvList1 = new ArrayList<ImageItem>();
    private List<ImageItem> gvList2 = new ArrayList<ImageItem>();
    private List<ImageItem> gvList3 = new ArrayList<ImageItem>();
    private List<ImageItem> gvList4 = new ArrayList<ImageItem>();
    private List<ImageItem> gvList5 = new ArrayList<ImageItem>();
    private List<ImageItem> gvList6 = new ArrayList<ImageItem>();
    private String year;
    private String month;
    private Calendar now;
    private String day;
    /**
     * Name of the chosen category. It is prefilled from jxchz in edit mode and replaced on every
     * selection, but it is only sent in RetuenBusinessModiEvent.
     */
    private String subName = "";
    /**
     * Taken from the selected category's wareno, which holds the response's IMGINDEX. Neither
     * upload request includes it; it travels only in RetuenBusinessModiEvent.
     */
    private String imgindex = "1";
    /**
     * Each adapter stays null until the onPostExecute branch that fills its list creates it. Code
     * elsewhere checks that the matching gvList is non-empty before touching an adapter, which
     * keeps it from reaching one that was never created.
     */
    private InComeBookAddCardsAdapter gvAdapter1;
    private InComeBookAddCardsAdaptertwo gvAdapter2;
    private InComeBookAddCardsAdapterthree gvAdapter3;
    private InComeBookAddCardsAdaptefour gvAdapter4;
    private InComeBookAddCardsAdaptefive gvAdapter5;
    private InComeBookAddCardsAdaptesix gvAdapter6;
    /**
     * The record being edited, present only when pageTag is not "aa". Its getters supply the
     * original timestamp, the record id, the category fields and the two amounts that initView and
     * doInBackground compare with "0" and "0.00".
     */
    private Jxchz jxchz;
    /**
     * Record id sent only by putModi, taken from jxchz.getSort1() in edit mode.
     */
    private String id;
    private String pageTag2;// 判断上一级页面是什么 Fragment
    private int currSecondViewGroupPosition;
    private String bookid;
    /**
     * Created lazily by addSubscription and unsubscribed in onDestroy, which ends delivery of bus
     * events to this fragment.
     */
    private CompositeSubscription _subscription;//RxBus订阅事件
    /**
     * Root view inflated in onCreateView. initView finds every widget through it, so it must be
     * assigned before initView runs.
     */
    private View view;

    //onCreateView方法叫做创建视图，相当于Activity的setContentView()
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The call order matters. initView finds the widgets that setListener wires up, and it
        // sets pageTag, subid and jxchz, which MyTask reads on its background thread. Both must
        // therefore run before the task starts.
        super.onCreateView(inflater, container, savedInstanceState);
        view = inflater.inflate(R.layout.fragment_incomeaddbusiness, container, false);
        initView();// 初始化控件
        RxBusObservers();// rxjava包装事件
        setListener();// 设置监听事件
        new MyTask().execute();// 请求网络获取类目列表
        return view;
    }

    /**
     * Finds the widgets, reads the launching intent, and fills in the amount, date and remark for
     * add or edit mode. It also keeps the system keyboard away from the amount field and links the
     * page dots to the pager.
     */
    private void initView() {
        // The intent must carry "pagetag". A missing value leaves pageTag null, and the equals
        // check further down would then throw.
        pageTag = getActivity().getIntent().getStringExtra("pagetag"); // 获取上个activity传过来的值
        bookid = getActivity().getIntent().getStringExtra("bookid"); // 获取上个activity传过来的值
        colorTag = "#3c444e".toString();// 设置默认颜色
        now = Calendar.getInstance();
        // viewpager
        vpNewRecord = (ViewPager) view.findViewById(R.id.vp_new_record);
        showTime = (TextView) view.findViewById(R.id.call_add3);//显示时间的视图
        // The same pattern is used wherever timestringlongs is produced in this class. That keeps
        // the fixed character positions its later substring calls rely on.
        SimpleDateFormat dateformat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");//选择时间
        showmark = (EditText) view.findViewById(R.id.edt_name_gv_a);//显示备注
        dot1 = (TextView) view.findViewById(R.id.txt_warename);//点1
        dot2 = (TextView) view.findViewById(R.id.txt_price);//点2
        dot3 = (TextView) view.findViewById(R.id.txt_discountprice);//点3
        dot4 = (TextView) view.findViewById(R.id.textView4);//点4
        dot5 = (TextView) view.findViewById(R.id.txt5);//点5
        dot6 = (TextView) view.findViewById(R.id.txt6);//点6
        num0 = (LinearLayout) view.findViewById(R.id.num_zero);//按钮零
        num1 = (LinearLayout) view.findViewById(R.id.num_one);//按钮1
        num2 = (LinearLayout) view.findViewById(R.id.num_two);//按钮2
        num3 = (LinearLayout) view.findViewById(R.id.num_three);//按钮3
        num4 = (LinearLayout) view.findViewById(R.id.num_four);//按钮4
        num5 = (LinearLayout) view.findViewById(R.id.num_five);//按钮5
        num6 = (LinearLayout) view.findViewById(R.id.num_six);//按钮6
        num7 = (LinearLayout) view.findViewById(R.id.num_seven);//按钮7
        num8 = (LinearLayout) view.findViewById(R.id.num_eight);//按钮8
        num9 = (LinearLayout) view.findViewById(R.id.num_nine);//按钮9
        plus_btn = (LinearLayout) view.findViewById(R.id.plus_btn);//加法按钮
        subtract_btn = (LinearLayout) view.findViewById(R.id.subtract_btn);//减法按钮
        // The equals key's background comes from colorTag just below. Color.parseColor throws
        // IllegalArgumentException for text it cannot read, so colorTag must hold a #RRGGBB-style
        // value before either call.
        equal_btn = (LinearLayout) view.findViewById(R.id.equal_btn);//等于按钮
        // 如果颜色值为空，设置灰色按钮color = "#3c444e"
        if (TextUtils.isEmpty(colorTag)) {
            colorTag = "#3c444e";
            equal_btn.setBackgroundColor(Color.parseColor(colorTag));
            Log.v("lk", "是空的这个");
        } else {
            equal_btn.setBackgroundColor(Color.parseColor(colorTag));
            Log.v("lk", "不是空的这个");
        }
        dot_btn = (LinearLayout) view.findViewById(R.id.dot_btn); // 点按钮
        delete_btn = (LinearLayout) view.findViewById(R.id.delete_btn);//删除按钮
        ac_btn = (LinearLayout) view.findViewById(R.id.ac_btn);//清空按钮
        // 输入字符串结果
        mResultText = (EditText) view.findViewById(R.id.call_add2);
        // The keypad buttons stand in for the system keyboard. On API 10 and below TYPE_NULL keeps
        // it away. Newer platforms hide it for the window and turn off its appearance on focus
        // through reflection, which leaves the caret visible.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.GINGERBREAD_MR1) {
            mResultText.setInputType(InputType.TYPE_NULL);
        } else {
            getActivity().getWindow().setSoftInputMode(
                    LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
            try {
                // getMethod finds only public methods. If the lookup or the call fails, the
                // exception is printed and initView carries on without this setting.
                Class<EditText> cls = EditText.class;
                Method setShowSoftInputOnFocus;
                setShowSoftInputOnFocus = cls.getMethod("setShowSoftInputOnFocus",
                        boolean.class);
                setShowSoftInputOnFocus.setAccessible(true);
                setShowSoftInputOnFocus.invoke(mResultText, false);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Add mode: no category is chosen yet, the timestamp is taken from the clock, and the date
        // label is built from Calendar fields.
        if (pageTag.equals("aa")) {
            subid = "aa";
            timestringlongs = dateformat.format(System
                    .currentTimeMillis());// 时间戳
            year = "" + now.get(Calendar.YEAR);
            // Calendar.MONTH counts from 0, so a MONTH value of 2 becomes "3". This label is not
            // zero-padded, unlike the month that edit mode cuts from timestringlongs.
            month = "" + (now.get(Calendar.MONTH) + 1);// 0-11
            day = "" + now.get(Calendar.DATE);
            showTime.setText(year + "年" + month + "月" + day + "日");
            // The expression starts from whatever text the amount field holds in its layout.
            existedText = mResultText.getText().toString();
        } else {
            // Edit mode: the record arrives as a serializable "image" extra, and its fields seed
            // id, subid, subName, imgindex and the timestamp.
            jxchz = (Jxchz) getActivity().getIntent().getSerializableExtra(
                    "image");
            grouppostion = getActivity().getIntent().getIntExtra("groupposition", 0);
            childposition = getActivity().getIntent().getIntExtra("childpositon", 0);
            pageTag2 = getActivity().getIntent().getStringExtra("pagetag2");// 返回是什么页面过来的
            // getFixcurr must be at least ten characters in yyyy-MM-dd order, or the substring
            // calls below throw StringIndexOutOfBoundsException. For a value shaped like
            // yyyy-MM-dd HH:mm:ss they take characters 0–3, 5–6 and 8–9, so the month and day keep
            // their leading zeros.
            timestringlongs = jxchz.getFixcurr();
            id = jxchz.getSort1();
            subid = jxchz.getChushi();
            subName = jxchz.getDiaoru();
            imgindex = jxchz.getJingxiao();
            // 截取年份
            year = timestringlongs.substring(0, 4);
            // 截取月份
            month = timestringlongs.substring(5, 7);
            // 截取日期
            day = timestringlongs.substring(8, 10);
            // 如果sort3为0，回显原有的金额、备注和日期
            if (jxchz.getSort3().equals("0")||jxchz.getSort3().equals("0.00")) {
                // When sort3 is "0" or "0.00", the old remark (retail), the old amount (sort4) and
                // the old date are shown, and existedText takes the old amount so that keypad
                // input continues from it.
                Log.v("lk", "金额" + jxchz.getSort4());
                showmark.setText(jxchz.getRetail());
                mResultText.setText(jxchz.getSort4());
                showTime.setText(year + "年" + month + "月" + day + "日");
                existedText = jxchz.getSort4();
            } else {
                // When sort3 is non-zero, only a zero sort4 resets the timestamp to now and shows
                // today's date; the amount stays as the layout gives it. When both are non-zero
                // nothing here is filled in, existedText stays empty and timestringlongs keeps the
                // record's own value.
                if (jxchz.getSort4().equals("0")||jxchz.getSort4().equals("0.00")) {
                    existedText = mResultText.getText().toString();
                    timestringlongs = dateformat.format(System
                            .currentTimeMillis());// 时间戳
                    showTime.setText(""+now.get(Calendar.YEAR) + "年" + (now.get(Calendar.MONTH) + 1)
                            + "月" + now.get(Calendar.DATE)
                            + "日");
                }
            }
        }
        // 有内容时光标定位到最后面
        if (!TextUtils.isEmpty(existedText)) {
            // Puts the caret after the last character so that keypad input visibly lands at the
            // end.
            mResultText.setSelection(mResultText.length());
        }
        // The dots are added in page order, matching the txtList indexing that onPageSelected
        // relies on.
        txtList = new ArrayList<TextView>();//初始化小点的集合
        txtList.add(dot1); txtList.add(dot2); txtList.add(dot3); txtList.add(dot4); txtList.add(dot5); txtList.add(dot6);
        dot1.setBackgroundResource(R.drawable.book_shap_dot_select);// 设置初始小点的值
        // onPageSelected clears the dot at oldCurrentIndex and highlights the new one, so
        // oldCurrentIndex must always name the highlighted dot. onPostExecute resets it to 0 when
        // it rebuilds the pages and re-highlights dot1. Page positions stay within 0–5, the range
        // of txtList.
        vpNewRecord.setOnPageChangeListener(new OnPageChangeListener() {

            @Override
            public void onPageSelected(int position) {
                //把当前小点设为选中，上一个小点恢复默认
                txtList.get(oldCurrentIndex).setBackgroundResource(R.drawable.book_shap_dot);
                txtList.get(position).setBackgroundResource(R.drawable.book_shap_dot_select);
                oldCurrentIndex = position;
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
     * Wires the date label, all keypad keys and the equals key. Every key except equals goes to
     * this fragment's onClick.
     */
    private void setListener() {
        showTime.setOnClickListener(new OnClickListener() { // 点击时间弹出时间选择器
            @Override
            public void onClick(View v) {
                // The current label text is passed as "time". The chosen date does not come back
                // through this call, because startActivity returns no result; the label and
                // timestamp change only when a SpendingOptionsEvent reaches RxBusObservers.
                String timeString = showTime.getText().toString().trim();
                Intent intent = new Intent();
                intent.setClass(getActivity(), SpendingSelectCalendarActivity.class);
                intent.putExtra("time", timeString);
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
        // 等于
        equal_btn.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Equals both shows the result and submits it. isCounted makes the next digit
                // start a new number, and putUp then checks what the field now shows. For "3+4"
                // the field shows "7" and is uploaded. For "3+" getResult returns the text
                // unchanged, so putUp rejects it for containing '+'.
                existedText = getResult();
                isCounted = true;
                mResultText.setText(existedText);
                if (!TextUtils.isEmpty(existedText)) {
                    mResultText.setSelection(mResultText.length());
                }
                //上传
                putUp();
            }
        });

    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

    }

    /**
     * Marks one category as chosen across all pages. It clears moditag in every list, sets "1" on
     * the picked item, copies its row id, wareno and warename, then refreshes every adapter whose
     * list has items. gvList must be the list behind the grid that was tapped, and position must
     * be a page-local index below the add cell.
     */
    private void setSelectedStyle(List<ImageItem> gvList, int position) {
        // 先取消所有页面的选中状态
        if (!gvList1.isEmpty()) {
            for (ImageItem mImageItem : gvList1) {
                mImageItem.setModitag("0");
            }
        }
        if (!gvList2.isEmpty()) {
            for (ImageItem mImageItem : gvList2) {
                mImageItem.setModitag("0");
            }
        }
        if (!gvList3.isEmpty()) {
            for (ImageItem mImageItem : gvList3) {
                mImageItem.setModitag("0");
            }
        }
        if (!gvList4.isEmpty()) {
            for (ImageItem mImageItem : gvList4) {
                mImageItem.setModitag("0");
            }
        }
        if (!gvList5.isEmpty()) {
            for (ImageItem mImageItem : gvList5) {
                mImageItem.setModitag("0");
            }
        }
        if (!gvList6.isEmpty()) {
            for (ImageItem mImageItem : gvList6) {
                mImageItem.setModitag("0");
            }
        }
        // 标记选中项并记录类别
        gvList.get(position).setModitag("1");
        // subid, imgindex and subName are what putUp, putAdd and putModi later use. The selection
        // is therefore stored in these fields rather than read back from the adapters.
        subid = gvList.get(position).getRowId();
        imgindex = gvList.get(position).getWareno();
        subName = gvList.get(position).getWarename();
        // Adapters are refreshed only for non-empty lists, because an empty list can mean its
        // adapter was never created.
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
    //显示进度条loading
    public void showProgressBar() {
        // Called from doInBackground and the upload threads, so building and showing the dialog is
        // posted to the UI thread. As a result the dialog field is assigned only when that
        // runnable runs, not when this method returns.
        getActivity().runOnUiThread(new Runnable() {
            public void run() {
                dialog = LoadingDialog.getLoadingDialog(getActivity());
                dialog.show();
            }
        });
    }

    /**
     * Subscribes once to every event on the bus and dispatches by type. OptionsEvent re-fetches
     * the categories, SpendingOptionsEvent changes the date, and ModiTypeEvent updates one grid
     * cell. Events of any other type fall through all three checks and are ignored.
     */
    private void RxBusObservers() {
        Subscription subscription = RxBus.newInstance().toObservable()
                .subscribe(new Action1<Object>() {

                    @Override
                    public void call(Object event) {
                        if (event instanceof OptionsEvent) {// 刷新类目列表
                            Log.v("lk", "添加刷新");
                            // Resets the selection to the "aa" sentinel so that putUp asks for a
                            // category again once the grids are rebuilt with nothing marked.
                            subid = "aa";
                            if(!gvList1.isEmpty()){
                                gvAdapter1.clear();
                                gvAdapter1.clear();
                            }
                            if(!gvList2.isEmpty()){
                                gvAdapter2.clear();
                                gvAdapter2.clear();
                            }
                            if(!gvList3.isEmpty()){
                                gvAdapter3.clear();
                                gvAdapter3.clear();
                            }
                            if(!gvList4.isEmpty()){
                                gvAdapter4.clear();
                                gvAdapter4.clear();
                            }
                            if(!gvList5.isEmpty()){
                                gvAdapter5.clear();
                                gvAdapter5.clear();
                            }
                            if(!gvList6.isEmpty()){
                                gvAdapter6.clear();
                                gvAdapter6.clear();
                            }
                            // listImages must be emptied here because doInBackground appends to
                            // this same list. Without this step, old and new categories would be
                            // combined, and only the duplicate filter in onPostExecute would thin
                            // them out.
                            listImages.clear();
                            // 请求网络获取类目列表
                            new MyTask().execute();


                        } else if (event instanceof SpendingOptionsEvent) {// 设置年月
                            SpendingOptionsEvent et = (SpendingOptionsEvent) event;
                            // info holds one of three things: "aa", which is ignored; a complete
                            // label shown as it is when tag is 0; or the year when tag is 1, with
                            // info2 and info3 as month and day.
                            String colortag = et.getInfo();
                            int pagetag = et.getTag();
                            Log.v("lk", "colortag" + colortag);
                            if (colortag.equals("aa")) {
                                Log.v("lk", "colortag" + colortag);
                            } else {
                                // With tag 0 only the label changes. timestringlongs keeps its
                                // earlier value, so the uploaded notedate does not follow this
                                // label.
                                if (pagetag == 0) {
                                    showTime.setText(colortag);
                                } else if (pagetag == 1) {
                                    String colortag1 = et.getInfo2();
                                    String colortag2 = et.getInfo3();
                                        showTime.setText(colortag + "年"
                                                + colortag1 + "月"
                                                + colortag2 + "日");
                                    // Rebuilds the timestamp from the picked day on a calendar
                                    // that starts at the current time. Integer.valueOf throws
                                    // NumberFormatException on non-numeric parts. MONTH is given
                                    // one less than the picked month, so "7" becomes 6, which
                                    // Calendar reads as July.
                                    Calendar c = Calendar.getInstance();
                                    c.set(Calendar.YEAR,
                                            Integer.valueOf(colortag).intValue());
                                    c.set(Calendar.MONTH,
                                            Integer.valueOf(colortag1).intValue() - 1);
                                    c.set(Calendar.DAY_OF_MONTH,
                                            Integer.valueOf(colortag2).intValue());
                                    // Calendar.HOUR is the 12-hour field, so AM_PM keeps its value
                                    // from the current clock. The formatted time is 05:10:00 in
                                    // the morning and 17:10:00 in the afternoon.
                                    c.set(Calendar.HOUR, 5);
                                    c.set(Calendar.MINUTE, 10);
                                    c.set(Calendar.SECOND, 0);
                                    c.set(Calendar.MILLISECOND, 0);
                                    Date date = c.getTime();
                                    SimpleDateFormat df = new SimpleDateFormat(
                                            "yyyy-MM-dd HH:mm:ss");
                                    timestringlongs = df.format(date);

                                }
                            }
                        } else if (event instanceof ModiTypeEvent) {// 返回集合修改数据
                            // Only tag 1 is acted on. pagetag picks the page, from 0 for
                            // gvAdapter1 to 5 for gvAdapter6; these are the numbers the long-click
                            // handlers pass as "pageCat". positiontag picks the page-local cell,
                            // which updateSingleStatus changes using info and linetag as text.
                            // Unknown page numbers and empty pages are skipped.
                            ModiTypeEvent et = (ModiTypeEvent) event;
                            String colortag = et.getInfo();
                            int linetag = et.getLinetag();
                            int pagetag = et.getTag();
                            int pageCat = et.getPagetag();
                            int postionCat = et.getPositiontag();
                            if (pagetag == 1) {
                                if (pageCat == 0) {
                                    if (!gvList1.isEmpty()) {
                                        gvAdapter1.updateSingleStatus(postionCat, colortag, ""
                                                + linetag);
                                    }
                                } else if (pageCat == 1) {
                                    if (!gvList2.isEmpty()) {
                                        gvAdapter2.updateSingleStatus(postionCat, colortag, ""
                                                + linetag);
                                    }
                                } else if (pageCat == 2) {
                                    if (!gvList3.isEmpty()) {
                                        gvAdapter3.updateSingleStatus(postionCat, colortag, ""
                                                + linetag);
                                    }
                                } else if (pageCat == 3) {
                                    if (!gvList4.isEmpty()) {
                                        gvAdapter4.updateSingleStatus(postionCat, colortag, ""
                                                + linetag);
                                    }
                                }else if (pageCat == 4) {
                                    if (!gvList5.isEmpty()) {
                                        gvAdapter5.updateSingleStatus(postionCat, colortag, ""
                                                + linetag);
                                    }
                                }else if (pageCat == 5) {
                                    if (!gvList6.isEmpty()) {
                                        gvAdapter6.updateSingleStatus(postionCat, colortag, ""
                                                + linetag);
                                    }
                                }
                            }
                        }
                    }
                });
        // Keeping the subscription lets onDestroy end it, so that no later event touches this
        // fragment's views.
        addSubscription(subscription);
    }
    //Rxjava订阅事件
    private void addSubscription(Subscription subscription) {
        // Creates the composite on first use. Every subscription added afterwards is ended
        // together with the others in onDestroy.
        if (_subscription == null) {
            _subscription = new CompositeSubscription();
        }
        _subscription.add(subscription);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The composite is null only if RxBusObservers never ran, that is, if onCreateView was not
        // called.
        if (_subscription != null) {
            _subscription.unsubscribe();
        }
    }

    private void showHintDialog() {// 点击显示的需要备注的dialog
        final Dialog dialog = new Dialog(getActivity(), R.style.dialog_normal);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.book_dialog_calnetwork);
        dialog.getWindow().setWindowAnimations(R.style.CustomDialog);
        Button cancelbtn = (Button) dialog.findViewById(R.id.btn_go_setting);// 取消
        Button surebtn = (Button) dialog.findViewById(R.id.btn_go_quit);// 确定
        final EditText titleTxt = (EditText) dialog.findViewById(R.id.edt_name_gv_a);// 内容
        remarkString = showmark.getText().toString().trim();
        if (!TextUtils.isEmpty(remarkString)) {
            titleTxt.setText(remarkString);
        }
        cancelbtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        surebtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                remarkString = titleTxt.getText().toString().trim();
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
     * Handles every keypad key except equals. Each case computes the new existedText, and the
     * shared tail writes it to the field and moves the caret to the end. The point key returns
     * early when it adds nothing, which skips that tail.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.num_six:// 数字6
                // Every digit key goes through isOverRange, which appends the digit or refuses it
                // when the current operand is full. For example, "123456789" stays unchanged when
                // 6 is pressed.
                existedText = isOverRange(existedText, "6");
                break;
            case R.id.num_seven:// 数字7
                existedText = isOverRange(existedText, "7");
                break;
            case R.id.num_eight:// 数字8
                existedText = isOverRange(existedText, "8");
                break;
            case R.id.num_nine:// 数字9
                existedText = isOverRange(existedText, "9");
                break;
            case R.id.delete_btn:// 删除
                // Delete never leaves a blank field unless the text was already empty. "error" and
                // any single character become "0"; longer text loses its last character, so "12+"
                // becomes "12".
                if (existedText.equals("error")) {
                    existedText = "0";
                } else {
                    if (existedText.length() > 0) {
                        if (existedText.length() == 1) {
                            existedText = "0";
                        } else {
                            existedText = existedText.substring(0,
                                    existedText.length() - 1);
                        }
                    }
                }
                break;
            case R.id.num_four:// 数字4
                existedText = isOverRange(existedText, "4");
                break;
            case R.id.num_five:// 数字5
                existedText = isOverRange(existedText, "5");
                break;
            case R.id.num_two:// 数字2
                existedText = isOverRange(existedText, "2");
                break;
            case R.id.num_three:// 数字3
                existedText = isOverRange(existedText, "3");
                break;
            case R.id.num_one:// 数字1
                existedText = isOverRange(existedText, "1");
                break;
            case R.id.plus_btn://加法
                // An 'e' appears only in "error" or in a %e result such as "1.234568e+09". Neither
                // can take an operator, so the text resets to "0" and the key adds nothing else.
                if (existedText.contains("e")) {
                    existedText = "0";
                } else {
                    // A complete expression is evaluated before the new '+' is placed, so "3+4"
                    // followed by '+' gives "7+". Dividing by "0" gives "error", and no '+' is
                    // added after it.
                    if (judgeExpression()) {// 判断表达式正确吗
                        existedText = getResult();
                        if (!existedText.equals("error")) {
                            existedText = existedText + "+";
                        }
                    } else {
                        if (isCounted) {
                            isCounted = false;
                        }
                        // A trailing operator is swapped for '+' instead of stacking a second one.
                        // Text that already ends in '+' gets nothing added, and so does an empty text.
                        if (existedText.length() == 0) {
                            break;
                        } else if (existedText.substring(existedText.length() - 1)
                                .equals("-")) {
                            existedText = existedText.substring(0, existedText.length() - 1) + "+";
                        } else if (existedText.substring(existedText.length() - 1)
                                .equals("×")) {
                            existedText = existedText.replace("×", "+");
                        } else if (existedText.substring(existedText.length() - 1)
                                .equals("÷")) {
                            existedText = existedText.replace("÷", "+");
                        } else if (!existedText.substring(existedText.length() - 1)
                                .equals("+")) {
                            existedText = existedText + "+";
                        }
                    }
                }
                break;
            case R.id.subtract_btn://减法
                if (existedText.contains("e")) {
                    existedText = "0";
                } else {
                    // Mirrors the '+' key. Because empty text gets nothing, a minus cannot begin
                    // an empty field. "0" followed by '-' gives "0-", and finishing "0-5" with
                    // equals yields "-5".
                    if (judgeExpression()) {
                        existedText = getResult();
                        if (!existedText.equals("error")) {
                            existedText = existedText + "-";
                        }
                    } else {
                        if (isCounted) {
                            isCounted = false;
                        }
                        if (existedText.length() == 0) {
                            break;
                        } else if (existedText.substring(existedText.length() - 1)
                                .equals("+")) {
                            // A trailing '+', '×' or '÷' is swapped for '-' instead of stacking a
                            // second operator, so "8+" becomes "8-". Text already ending in '-' is
                            // left as it is.
                            existedText = existedText.replace("+", "-");
                        } else if (existedText.substring(existedText.length() - 1)
                                .equals("×")) {
                            existedText = existedText.replace("×", "-");
                        } else if (existedText.substring(existedText.length() - 1)
                                .equals("÷")) {
                            existedText = existedText.replace("÷", "-");
                        } else if (!existedText.substring(existedText.length() - 1)
                                .equals("-")) {
                            existedText = existedText + "-";
                        }
                    }
                }
                break;
            case R.id.dot_btn:// 点
                // Right after equals, the point starts a fresh "0.". Otherwise it is added to the
                // operand being typed, at most once per operand.
                if (!isCounted) {
                    if (existedText.contains("+") || existedText.contains("-")
                            || existedText.contains("×")
                            || existedText.contains("÷")) {
                        String param1 = null;
                        String param2 = null;
                        // The text is split at its operator (at the last '-', so a negative first
                        // operand stays whole) to find the operand being typed.
                        // The point is checked against that operand only, so '1.5+2' can still
                        // take a point in '2'.
                        if (existedText.contains("+")) {
                            param1 = existedText.substring(0,
                                    existedText.indexOf("+"));
                            param2 = existedText.substring(existedText.indexOf("+") + 1);
                        } else if (existedText.contains("-")) {
                            param1 = existedText.substring(0,
                                    existedText.lastIndexOf("-"));
                            param2 = existedText.substring(existedText.lastIndexOf("-") + 1);
                        } else if (existedText.contains("×")) {
                            param1 = existedText.substring(0,
                                    existedText.indexOf("×"));
                            param2 = existedText.substring(existedText.indexOf("×") + 1);
                        } else if (existedText.contains("÷")) {
                            param1 = existedText.substring(0,
                                    existedText.indexOf("÷"));
                            param2 = existedText.substring(existedText.indexOf("÷") + 1);
                        }
                        Log.d("Anonymous param1", param1);
                        Log.d("Anonymous param2", param2);
                        boolean isContainedDot = param2.contains(".");
                        // The point is added only while the operand is shorter than nine
                        // characters, so "123456789" after an operator cannot take one. An empty
                        // operand gets "0." instead, so "5+" becomes "5+0.".
                        if (param2.length() < 9) {
                            if (isContainedDot) {
                                // Returning here skips the field update and the reset of
                                // isCounted. That causes no change, because the text did not
                                // change and isCounted is already false on this path.
                                return;
                            } else {
                                if (param2.equals("")) {
                                    existedText = existedText + "0" + ".";

                                } else {
                                    existedText = existedText + ".";

                                }
                            }
                        }

                    } else {// 一般情况（即：不是两个数相乘相加减这种）
                        // With no operator the whole text is the operand. "12" becomes "12.", a
                        // second point is refused, and text of nine or more characters takes none.
                        boolean isContainedDot = existedText.contains(".");
                        if (existedText.length() < 9) {
                            if (isContainedDot) {
                                return;
                            } else {
                                existedText = existedText + ".";
                            }
                        }
                    }
                    isCounted = false;
                } else {
                    // After equals a point starts a new number as "0." instead of extending the
                    // shown result, so "7" becomes "0." rather than "7.".
                    existedText = "0.";
                    isCounted = false;
                }
                break;
            case R.id.num_zero:// 数字0
                // isOverRange turns a lone "0" into the digit, so pressing 0 on "0" keeps "0"
                // rather than making "00".
                existedText = isOverRange(existedText, "0");
                break;
            case R.id.ac_btn:// 清空
                // Clear resets the text to "0", which the next digit then replaces.
                existedText = "0";
                break;
            default:
                break;
        }
        // Every case that does not return reaches this write, so the field mirrors existedText
        // after each handled key.
        mResultText.setText(existedText);

        if (!TextUtils.isEmpty(existedText)) {
            mResultText.setSelection(mResultText.length());
        }
    }

    /**
     * 获取运算结果
     */
    private String getResult() {// param1与param2进行运算后的结果
        // Evaluates existedText, which holds at most one binary operator. A plain number,
        // including "-3", comes back unchanged, and so does an operator with nothing after it.
        // Otherwise both sides are parsed as doubles, combined, printed with %f and trimmed by
        // subZeroAndDot.
        String tempResult = null;
        getCondition();// 获取文本框输入的几个状态
        if (!startWithOperator && !noStartWithOperator && !startWithSubtract) {// 表达式为单一数字，不用运算
            tempResult = existedText;
        } else {// 表达式不是单一数字，需要进行运算
            String param1 = null;
            String param2 = null;
            // Operators are checked in the order '+', '×', '÷', '-'. '-' is split at its last
            // occurrence so that a leading minus stays with the first operand: "-3+2" gives -1 and
            // "-3-2" gives -5. Double.parseDouble throws NumberFormatException on text it cannot
            // read.
            if (existedText.contains("+")) {
                param1 = existedText.substring(0, existedText.indexOf("+"));// 被加数(字符串)
                param2 = existedText.substring(existedText.indexOf("+") + 1);// 加数(字符串)
                if (param2.equals("")) {// " + " if '+’是最后一个字符串
                    tempResult = existedText;
                } else {
                    double arg1 = Double.parseDouble(param1);// 被加数(double)
                    double arg2 = Double.parseDouble(param2);// 加数(double)
                    double result = arg1 + arg2;// 两数相加的结果(double)
                    // %f prints six decimals, which subZeroAndDot then trims. For 3+4.5 it prints
                    // "7.500000", which becomes "7.5"; 3+4 prints "7.000000", which becomes "7".
                    tempResult = subZeroAndDot(String.format("%f", result));
                }
            } else if (existedText.contains("×")) {
                param1 = existedText.substring(0, existedText.indexOf("×"));
                param2 = existedText.substring(existedText.indexOf("×") + 1);
                if (param2.equals("")) {// " × " operation
                    tempResult = existedText;
                } else {
                    double arg1 = Double.parseDouble(param1);
                    double arg2 = Double.parseDouble(param2);
                    double result = arg1 * arg2;
                    tempResult = subZeroAndDot(String.format("%f", result));
                }
            } else if (existedText.contains("÷")) {
                param1 = existedText.substring(0, existedText.indexOf("÷"));
                param2 = existedText.substring(existedText.indexOf("÷") + 1);
                // Only a divisor typed exactly as "0" becomes "error". The next key that sees the
                // 'e' in "error" resets the text to "0".
                if (param2.equals("0")) {// " ÷ " operation
                    tempResult = "error";
                } else if (param2.equals("")) {
                    tempResult = existedText;
                } else {
                    double arg1 = Double.parseDouble(param1);
                    double arg2 = Double.parseDouble(param2);
                    double result = arg1 / arg2;
                    // 10÷3 prints "3.333333", which has no trailing zeros to trim and is eight
                    // characters long, so the length check below keeps it as it is.
                    tempResult = subZeroAndDot(String.format("%f", result));
                }
            } else if (existedText.contains("-")) {
                param1 = existedText.substring(0, existedText.lastIndexOf("-"));// 被减数
                param2 = existedText.substring(existedText.lastIndexOf("-") + 1);// 减数
                if (param2.equals("")) {// " - "
                    tempResult = existedText;
                } else {
                    double arg1 = Double.parseDouble(param1);
                    double arg2 = Double.parseDouble(param2);
                    double result = arg1 - arg2;
                    tempResult = subZeroAndDot(String.format("%f", result));
                }
            }

            //限定输入数值的长度 （最大长度为9）
            if (tempResult.length() >= 10) {
                tempResult = String
                        .format("%e", Double.parseDouble(tempResult));
            } else if (tempResult.contains(".")) {
                /* 若小数点前达到10个字符,也使用科学计数法 */
                if (tempResult.substring(0, tempResult.indexOf(".")).length() >= 10) {
                    tempResult = String.format("%e",
                            Double.parseDouble(tempResult));
                }
            }

        }
        return tempResult;
    }

    /**
     * 判断输入的数字是否超出范围
     *
     * @param existedText
     */
    private String isOverRange(String existedText, String type) {
        // Returns the text with the digit type appended, or unchanged when the operand is full.
        // The parameter shadows the field, so the caller must store the return value. Right after
        // equals the digit replaces the result outright: "7" followed by 3 gives "3".
        if (!isCounted) {// 判断是否已经有结果了
            // Text showing "error" or a %e result is thrown away before the digit is added.
            if (existedText.contains("e")) {
                existedText = "0";
            }
            // Only a whole text of "0" is emptied. A second operand of "0" keeps its zero, so
            // "5+0" followed by 3 gives "5+03", which Double.parseDouble later reads as 3.
            if (existedText.equals("0")) {
                existedText = "";
            }
            if (existedText.contains("+") || existedText.contains("-")
                    || existedText.contains("×")
                    || existedText.contains("÷")) {// 已经输入了运算符
                String param2 = null;
                // param2 is the operand after the operator, found the same way getResult splits
                // the text, so the length limit applies to the second number only.
                if (existedText.contains("+")) {
                    param2 = existedText.substring(existedText.indexOf("+") + 1);
                } else if (existedText.contains("-")) {
                    param2 = existedText.substring(existedText.lastIndexOf("-") + 1);
                } else if (existedText.contains("×")) {
                    param2 = existedText.substring(existedText.indexOf("×") + 1);
                } else if (existedText.contains("÷")) {
                    param2 = existedText.substring(existedText.indexOf("÷") + 1);
                }
                // Right after an operator the digit is accepted without checking length, because
                // it starts an empty operand.
                if (existedText.substring(existedText.length() - 1).equals("+")
                        || existedText.substring(existedText.length() - 1)
                        .equals("-")
                        || existedText.substring(existedText.length() - 1)
                        .equals("×")
                        || existedText.substring(existedText.length() - 1)
                        .equals("÷")) {// 运算符是最后一个符号
                    existedText = existedText + type;
                } else {
                    // An operand holds up to nine digits, or ten characters when one of them is a
                    // point. "123456789" refuses another digit, "1234567.8" accepts one, and
                    // "12345678.9" refuses.
                    if (param2.contains(".")) {
                        // 超出长度不再追加
                        if (param2.length() >= 10) {
                            return existedText;
                        }
                    } else {
                        // 超出长度不再追加
                        if (param2.length() >= 9) {
                            return existedText;
                        }
                    }
                    existedText = existedText + type;
                }
            } else {
                // Without an operator the whole text is the operand and gets the same nine-digit
                // or ten-character limit, so "123456789" refuses further digits.
                if (existedText.contains(".")) {
                    // 超出长度不再追加
                    if (existedText.length() >= 10) {
                        return existedText;
                    }
                } else {
                    // 超出长度不再追加
                    if (existedText.length() >= 9) {
                        return existedText;
                    }
                }
                existedText = existedText + type;
            }
            isCounted = false;
        } else {
            existedText = type;
            isCounted = false;
        }
        return existedText;

    }

    /**
     * 使用java正则表达式去掉多余的.与0
     *
     * @param s
     * @return
     */
    public static String subZeroAndDot(String s) {
        // Trims only strings with a point after the first character, so whole numbers such as
        // "100" keep their zeros. The first pattern removes every trailing zero, and the second
        // removes a point left at the end: "100.000000" becomes "100." and then "100".
        if (s.indexOf(".") > 0) {
            s = s.replaceAll("0+?$", "");// 去掉多余的0
            s = s.replaceAll("[.]$", "");// 如最后一位是 .则去掉
        }
        return s;
    }

    /**
     * 判断表达式是否正确
     */
    private boolean judgeExpression() {
        // True only when the text holds an operator with at least one character after it, checking
        // operators in the same order as getResult. "3+4" is true, "3+" false, and "-3" false
        // because getCondition sets no flag for it. The operator keys use this to decide whether
        // to evaluate before placing their operator.
        boolean isCorrect = false;
        getCondition();
        if (startWithOperator || noStartWithOperator || startWithSubtract) {
            if (existedText.contains("+")) {
                if (!existedText.substring(existedText.indexOf("+") + 1).equals("")) {
                    isCorrect = true;
                    return isCorrect;
                }
            } else if (existedText.contains("×")) {
                if (!existedText.substring(existedText.indexOf("×") + 1).equals("")) {
                    isCorrect = true;
                    return isCorrect;
                }
            } else if (existedText.contains("÷")) {
                if (!existedText.substring(existedText.indexOf("÷") + 1).equals("")) {
                    isCorrect = true;
                    return isCorrect;
                }
            } else if (existedText.contains("-")) {
                if (!existedText.substring(existedText.lastIndexOf("-") + 1)
                        .equals("")) {
                    isCorrect = true;
                    return isCorrect;
                }
            }
        }
        return isCorrect;
    }

    /**
     * 获取用户输入的表达式的状态
     */
    private void getCondition() {
        // Recomputes the three flags from existedText, so callers must call it before reading
        // them. For "-1-2" only startWithSubtract is set, for "-1+2" only startWithOperator, and
        // for "5×2" only noStartWithOperator.
        startWithOperator = existedText.startsWith("-")
                && (existedText.contains("+") || existedText.contains("×") || existedText
                .contains("÷"));// 表达式以'-'开头并有运算符
        startWithSubtract = existedText.startsWith("-")
                && existedText.lastIndexOf("-") != 0;// 表达式以'-'开头，后面还有'-'（如:-1-2）
        noStartWithOperator = !existedText.startsWith("-")
                && (existedText.contains("+") || existedText.contains("-")
                || existedText.contains("×") || existedText.contains("÷"));// 表达式以非运算符开头并有运算符
    }

    public void putUp() {
        // Reads the amount from the field, not from existedText, so the upload sends what the user
        // sees. Text still holding '+' or '-' is refused, which covers unfinished input like "3+",
        // negative results such as "-5" and %e results like "1.234568e+09". "error" is refused as
        // well.
        existedText = mResultText.getText().toString().trim();// 输入的金额
        remarkString = showmark.getText().toString().trim();// 备注内容
        // 判断输入的值是否是都没有+或—如222+254
        if (!existedText.contains("+") && !existedText.contains("-") && !existedText.equals("error")) {
            // The "aa" sentinel means no category has been picked, so nothing is sent and a toast
            // asks for one.
            if (subid.equals("aa")) {
                BookUtility.showVipInfoToast("请选择费用类别");
            }
            else if (pageTag.equals("aa")) {
                //进行add
                putAdd();
            }else{
                //进行put
                putModi();
            }

        }else {
            BookUtility.showVipInfoToast("输入金额不合法  请重新输入");
        }
    }
    public void putAdd() {
        // Posts a new record on a fresh thread so the network call stays off the UI thread. Every
        // UI step, including dismissing the dialog, is posted back with runOnUiThread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                //显示progressBar
                showProgressBar();
                // The action parameter appended to the host selects the server operation; putModi
                // builds its URL the same way with a different action.
                String str =Constants.HOST_NEW_JAVA_MALL+"action=addbookdetail";
                try {
                    // The JSON body carries bookid, the chosen subid, the remark, the amount and
                    // timestringlongs, as they stand in the fields when this thread runs.
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("flyang","20150107");
                    jsonObject.put("bookid", bookid);
                    jsonObject.put("subid", subid);// 子id
                    jsonObject.put("remark", remarkString);// 备注内容
                    jsonObject.put("curr", existedText);// 输入金额
                    jsonObject.put("notedate", timestringlongs);// notedate
                    // getData must return an array with entries 0 and 1, which are sent as the
                    // "data" and "sign" form fields. A null result is turned into an exception so
                    // that the catch block shows the network message.
                    String[] s= BookSingatureUtil.getData(jsonObject.toString());
                    if (s == null) {
                        throw new NullPointerException("The data is empty!!");
                    }
                    URI url = URI.create(str);
                    List<NameValuePair> formparams = new ArrayList<>();//设置请求参数
                    formparams.add(new BasicNameValuePair("data", s[0]));
                    formparams.add(new BasicNameValuePair("sign", s[1]));
                    final String string = HttpUtils.post(url, formparams);

                    JSONObject json = new JSONObject(string);
                    Log.v("lk", json.toString()+"解析的数据");
                    // The check matches "syserror" anywhere in the serialized response, in a key
                    // or a value. When it matches, the server's text is shown in a prompt and
                    // "result" is not read.
                    if (json.toString().contains("syserror")){//系统错误
                        final String syserror = json.getString("syserror");
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                LoadingDialog.setLoadingDialogDismiss(dialog);
                                ShowDialog.showPromptDialog(getActivity(), MainActivity.accid, MainActivity.accname, syserror);

                            }});
                    }else{
                        // A missing "result" or "msg" throws JSONException, which ends in the
                        // catch block with the network message.
                        final int i = json.getInt("result");
                        final String msg = json.getString("msg");
                        if (i == 1) {
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    LoadingDialog.setLoadingDialogDismiss(dialog);
                                    BookUtility.showVipDoneToast("操作成功");
                                    getActivity().finish();
                                    //截取年份和月份通知列表刷新
                                    String year = timestringlongs.substring(0, 4);
                                    String moneth = timestringlongs.substring(5, 7);
                                    if (RxBus.newInstance().hasObservable()) {
                                        RxBus.newInstance().send(new RetuenBusinessOptionsEvent(year,timestringlongs,moneth));
                                    }
                                }
                            });
                        }else {
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    BookUtility.showVipInfoToast(msg);
                                    LoadingDialog.setLoadingDialogDismiss(dialog);
                                }
                            });
                        }
                    }
                } catch (final Exception e) {
                    e.printStackTrace();
                    // The fragment may be detached by the time the request fails, so the message
                    // is posted only while an activity is attached.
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

    public void putModi() {
        // Follows the same flow as putAdd, but uses the updatebookdetail action and adds the
        // record's id to the body. On success it announces the edit with the new values and the
        // record's original timestamp.
        new Thread(new Runnable() {
            @Override
            public void run() {
                //显示progressBar
                showProgressBar();
                String str =Constants.HOST_NEW_JAVA_MALL+"action=updatebookdetail";
                try {
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("flyang","20150107");
                    jsonObject.put("bookid", bookid);
                    // id is set only in edit mode, from jxchz.getSort1(), which matches putUp
                    // choosing this method only when pageTag is not "aa".
                    jsonObject.put("id", id);
                    jsonObject.put("subid", subid);// 子id
                    jsonObject.put("remark", remarkString);// 备注内容
                    jsonObject.put("curr", existedText);// 输入金额
                    jsonObject.put("notedate", timestringlongs);// notedate
                    String[] s= BookSingatureUtil.getData(jsonObject.toString());

                    if (s == null) {
                        throw new NullPointerException("The data is empty!!");
                    }
                    URI url = URI.create(str);
                    List<NameValuePair> formparams = new ArrayList<>();//设置请求参数
                    formparams.add(new BasicNameValuePair("data", s[0]));
                    formparams.add(new BasicNameValuePair("sign", s[1]));
                    final String string = HttpUtils.post(url, formparams);

                    JSONObject json = new JSONObject(string);
                    Log.v("lk", json.toString()+"解析的数据");
                    if (json.toString().contains("syserror")){//系统错误
                        final String syserror = json.getString("syserror");
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                LoadingDialog.setLoadingDialogDismiss(dialog);
                                ShowDialog.showPromptDialog(getActivity(), MainActivity.accid, MainActivity.accname, syserror);
                            }});
                    }else{
                        final int i = json.getInt("result");
                        final String msg = json.getString("msg");
                        if (i == 1) {
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // Here the activity is finished before the dialog is
                                    // dismissed, the reverse of putAdd's order; both steps run in
                                    // the same UI-thread runnable.
                                    BookUtility.showVipDoneToast("操作成功");
                                    getActivity().finish();
                                    LoadingDialog.setLoadingDialogDismiss(dialog);
                                    Log.v("lk", "传过去的" + existedText);

                                    if (RxBus.newInstance().hasObservable()) {
                                        // The event carries "1", the chosen subid, the remark, the
                                        // amount, the new timestamp, imgindex, subName, the group
                                        // and child positions from the intent, and
                                        // jxchz.getFixcurr() as the record's original timestamp.
                                        RxBus.newInstance().send(new RetuenBusinessModiEvent("1", "" + subid,
                                                remarkString, existedText, timestringlongs, imgindex,
                                                subName, grouppostion, childposition, jxchz.getFixcurr()));
                                    }
                                }
                            });

                        }else {
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    BookUtility.showVipInfoToast(msg);
                                    LoadingDialog.setLoadingDialogDismiss(dialog);
                                }
                            });
                        }
                    }
                } catch (final Exception e) {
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

    /**
     * Fetches the category list. doInBackground posts the request and returns listImages or null,
     * and onPostExecute removes duplicates and builds one grid page per fifteen categories. It
     * must run after initView because it reads pageTag, subid and jxchz.
     */
    class MyTask extends AsyncTask<String, List<String>, List<ImageItem>> {


        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected void onPostExecute(List<ImageItem> result) {
            super.onPostExecute(result);
            // The task can finish after the fragment is detached. Without an activity there is
            // nothing to inflate into, so it stops here.
            if (getActivity() == null) return;
            // null covers a system error, an empty list and any exception in doInBackground. In
            // each of these cases only the loading dialog is handed to
            // LoadingDialog.setLoadingDialogDismiss, and the existing pages stay as they are.
            if (result == null) {
                // 无数据然后dialog消失
                LoadingDialog.setLoadingDialogDismiss(dialog);
            } else {
                // 去除重复的类目
                for (int i = 0; i < result.size(); i++) {
                    // Later duplicates of a row id are removed and the first one is kept. j counts
                    // down so that removals do not shift indices still to be checked. Row ids
                    // [A,B,A,C,B] become [A,B,C,B] after i=0 and [A,B,C] after i=1.
                    for (int j = result.size() - 1; j > i; j--) {
                        if (result.get(i).getRowId().equals(result.get(j).getRowId())) {
                            result.remove(j);
                        }
                    }
                }
                // result is the same list object that doInBackground filled, so listImages now
                // points at the deduplicated list.
                listImages = result;
                /*
                 * 每页15个：1 15 30 45 60 75
                 */
                list = new ArrayList<View>();// 准备一个存储viewpager view的list
                // Fifteen categories fill a page. Fewer than 15 give one page; 15–29 give two,
                // 30–44 three, 45–59 four, 60–74 five and 75–89 six, with the last page holding
                // the remainder. Exactly 15 gives a second page with no categories. At 90 or more
                // no branch matches, so the pager gets no pages.
                if (listImages.size() > 0 && listImages.size() < 15) {
                    dot1.setVisibility(View.VISIBLE);
                    dot2.setVisibility(View.GONE);
                    dot3.setVisibility(View.GONE);
                    dot4.setVisibility(View.GONE);
                    dot5.setVisibility(View.GONE);
                    dot6.setVisibility(View.GONE);
                    dot1.setBackgroundResource(R.drawable.book_shap_dot_select);// 设置初始小点的值
                    // Each list is emptied together with its adapter before refilling. The
                    // non-empty check also keeps this code away from an adapter that is still null
                    // on a first run.
                    if (!gvList1.isEmpty()) {
                        gvList1.clear();
                        gvAdapter1.clear();
                    }
                    for (int i = 0; i < listImages.size(); i++) {
                        gvList1.add(listImages.get(i));
                    }
                    // Each page inflates its own grid layout with no parent; the view reaches the
                    // pager only through list.
                    View view1 = getActivity().getLayoutInflater().inflate(
                            R.layout.book_layout_gridview_viewpager, null);
                    final CanAddInListViewGridView gridView1 = (CanAddInListViewGridView) view1
                            .findViewById(R.id.gridview_viewpager);
                    // 网格适配器

                    gvAdapter1 = new InComeBookAddCardsAdapter(getActivity(), gvList1,
                            listImages.size());
                    // The adapter gets the page's list and the number of categories on that page.
                    // The handlers below treat its last position as the add-category cell, so
                    // every other position indexes gvList1 directly.
                    gridView1.setAdapter(gvAdapter1);
                    list.add(view1);
                    // A long press on the last cell opens BookAddTypeActivity. On any other cell
                    // it opens BookModiTypeActivity with that category and pageCat 0, the page
                    // number a later ModiTypeEvent uses to reach gvAdapter1. The local subid
                    // shadows the field, so a long press does not change the current selection.
                    gridView1.setOnItemLongClickListener(new OnItemLongClickListener() {

                        @Override
                        public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                            if (position == gvAdapter1.getCount() - 1) {// 添加
                                Intent intent = new Intent();
                                intent.setClass(getActivity(), BookAddTypeActivity.class);
                                // lx 2 is the same value the category request sends as "lx".
                                intent.putExtra("lx", 2);
                                startActivity(intent);
                            } else {
                                ImageItem mImageItem = gvAdapter1.getItem(position);
                                String subid = mImageItem.getRowId();
                                String wareName = mImageItem.getWarename();// 名称
                                Intent intent = new Intent();
                                intent.setClass(getActivity(), BookModiTypeActivity.class);
                                intent.putExtra("lx", 2);
                                intent.putExtra("subid", subid);
                                intent.putExtra("subname", wareName);
                                intent.putExtra("imgindex", mImageItem.getWareno());
                                intent.putExtra("pageCat", 0);
                                intent.putExtra("position", position);
                                startActivity(intent);
                            }

                            return true;
                        }
                    });
                    // A tap selects the category through setSelectedStyle, except on the last
                    // cell, which opens BookAddTypeActivity.
                    gridView1.setOnItemClickListener(new OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                            if (position == gvAdapter1.getCount() - 1) {
                                // 添加
                                Intent intent = new Intent();
                                intent.setClass(getActivity(), BookAddTypeActivity.class);
                                intent.putExtra("lx", 2);
                                startActivity(intent);
                            } else {
                                setSelectedStyle(gvList1, position);
                            }

                        }
                    });
                }
                // Two pages: the first takes indices 0–14 and the second the rest, so 20
                // categories leave 5 on page two.
                if (listImages.size() >= 15 && listImages.size() < 30) {
                    dot1.setVisibility(View.VISIBLE);
                    dot2.setVisibility(View.VISIBLE);
                    dot3.setVisibility(View.GONE);
                    dot4.setVisibility(View.GONE);
                    dot5.setVisibility(View.GONE);
                    dot6.setVisibility(View.GONE);
                    // The dots are reset so that only dot1 is highlighted, matching
                    // oldCurrentIndex being set back to 0 after the pager is rebuilt.
                    dot2.setBackgroundResource(R.drawable.book_shap_dot);
                    dot1.setBackgroundResource(R.drawable.book_shap_dot_select);// 设置初始小点的值
                    // The lists and adapters of the pages this branch builds are emptied first, in
                    // case an earlier fetch filled them.
                    if (!gvList2.isEmpty()) {
                        gvList2.clear();
                        gvAdapter2.clear();
                    }
                    if (!gvList1.isEmpty()) {
                        gvList1.clear();
                        gvAdapter1.clear();
                    }
                    // Page one always takes exactly indices 0–14 here, since the list holds at
                    // least fifteen categories in this branch.
                    for (int i = 0; i < 15; i++) {
                        gvList1.add(listImages.get(i));
                    }
                    View view1 = getActivity().getLayoutInflater().inflate(
                            R.layout.book_layout_gridview_viewpager, null);
                    final CanAddInListViewGridView gridView1 = (CanAddInListViewGridView) view1
                            .findViewById(R.id.gridview_viewpager);
                    // 网格适配器

                    gvAdapter1 = new InComeBookAddCardsAdapter(getActivity(), gvList1, 15);
                    gridView1.setAdapter(gvAdapter1);
                    list.add(view1);
                    // Everything from index 15 on goes to page two; with exactly fifteen
                    // categories this loop adds nothing.
                    for (int i = 15; i < listImages.size(); i++) {
                        gvList2.add(listImages.get(i));
                    }
                    View view2 = getActivity().getLayoutInflater().inflate(
                            R.layout.book_layout_gridview_viewpager, null);
                    final CanAddInListViewGridView gridView2 = (CanAddInListViewGridView) view2
                            .findViewById(R.id.gridview_viewpager);
                    // The second adapter's count is the remainder past fifteen: 20 − 15 = 5.
                    gvAdapter2 = new InComeBookAddCardsAdaptertwo(getActivity(), gvList2,
                            listImages.size() - 15);
                    gridView2.setAdapter(gvAdapter2);
                    list.add(view2);
                    // The handlers are attached again in every branch because the grids are new
                    // local views each time. gridView1 always pairs with gvAdapter1 and pageCat 0.
                    gridView1.setOnItemLongClickListener(new OnItemLongClickListener() {

                        @Override
                        public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                            if (position == gvAdapter1.getCount() - 1) {// 添加
                                Intent intent = new Intent();
                                intent.setClass(getActivity(), BookAddTypeActivity.class);
                                intent.putExtra("lx", 2);
                                startActivity(intent);
                            } else {
                                ImageItem mImageItem = gvAdapter1.getItem(position);
                                String subid = mImageItem.getRowId();
                                String wareName = mImageItem.getWarename();// 名称
                                Intent intent = new Intent();
                                intent.setClass(getActivity(), BookModiTypeActivity.class);
                                intent.putExtra("lx", 2);
                                intent.putExtra("subid", subid);
                                intent.putExtra("subname", wareName);
                                intent.putExtra("imgindex", mImageItem.getWareno());
                                intent.putExtra("pageCat", 0);
                                intent.putExtra("position", position);
                                startActivity(intent);
                            }

                            return true;
                        }
                    });

                    // The second grid reports pageCat 1, so a ModiTypeEvent with tag 1 and pageCat
                    // 1 updates gvAdapter2. Positions are local to the page (0–14), not indices
                    // into listImages.
                    gridView2.setOnItemLongClickListener(new OnItemLongClickListener() {

                        @Override
                        public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                            if (position == gvAdapter2.getCount() - 1) {// 添加
                                Intent intent = new Intent();
                                intent.setClass(getActivity(), BookAddTypeActivity.class);
                                intent.putExtra("lx", 2);
                                startActivity(intent);
                            } else {
                                ImageItem mImageItem = gvAdapter2.getItem(position);
                                String subid = mImageItem.getRowId();
                                String wareName = mImageItem.getWarename();// 名称
                                Intent intent = new Intent();
                                intent.setClass(getActivity(), BookModiTypeActivity.class);
                                intent.putExtra("lx", 2);
                                intent.putExtra("subid", subid);
                                intent.putExtra("subname", wareName);
                                intent.putExtra("imgindex", mImageItem.getWareno());
                                intent.putExtra("pageCat", 1);
                                intent.putExtra("position", position);
                                startActivity(intent);
                            }

                            return true;
                        }
                    });
                    // A tap on page one selects from gvList1 with the page-local position.
                    gridView1.setOnItemClickListener(new OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                            if (position == gvAdapter1.getCount() - 1) {
                                // 添加
                                Intent intent = new Intent();
                                intent.setClass(getActivity(), BookAddTypeActivity.class);
                                intent.putExtra("lx", 2);
                                startActivity(intent);
                            } else {
                                setSelectedStyle(gvList1, position);
                            }

                        }
                    });
                    // Passes gvList2 so that setSelectedStyle reads the page-local position from
                    // page two's list.
                    gridView2.setOnItemClickListener(new OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                            if (position == gvAdapter2.getCount() - 1) {
                                // 添加
                                Intent intent = new Intent();
                                intent.setClass(getActivity(), BookAddTypeActivity.class);
                                intent.putExtra("lx", 2);
                                startActivity(intent);
                            } else {
                                setSelectedStyle(gvList2, position);
                            }

                        }
                    });
                }
                // Three pages: indices 0–14, 15–29 and 30 onward, so 37 categories give pages of
                // 15, 15 and 7.
                if (listImages.size() >= 30 && listImages.size() < 45) {
                    dot1.setVisibility(View.VISIBLE);
                    dot2.setVisibility(View.VISIBLE);
                    dot3.setVisibility(View.VISIBLE);
                    dot4.setVisibility(View.GONE);
                    dot5.setVisibility(View.GONE);
                    dot6.setVisibility(View.GONE);
                    dot3.setBackgroundResource(R.drawable.book_shap_dot);
                    dot2.setBackgroundResource(R.drawable.book_shap_dot);
                    dot1.setBackgroundResource(R.drawable.book_shap_dot_select);// 设置初始小点的值
                    // Cleared from the highest page down. Each clear is guarded because that
                    // page's adapter may not exist yet.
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
                    // The first two pages are filled to exactly fifteen here; only the third takes
                    // a variable count.
                    for (int i = 0; i < 15; i++) {
                        gvList1.add(listImages.get(i));
                    }
                    View view1 = getActivity().getLayoutInflater().inflate(
                            R.layout.book_layout_gridview_viewpager, null);
                    final CanAddInListViewGridView gridView1 = (CanAddInListViewGridView) view1
                            .findViewById(R.id.gridview_viewpager);
                    // 网格适配器

                    gvAdapter1 = new InComeBookAddCardsAdapter(getActivity(), gvList1, 15);
                    gridView1.setAdapter(gvAdapter1);
                    list.add(view1);
                    for (int i = 15; i < 30; i++) {
                        gvList2.add(listImages.get(i));
                    }
                    View view2 = getActivity().getLayoutInflater().inflate(
                            R.layout.book_layout_gridview_viewpager, null);
                    final CanAddInListViewGridView gridView2 = (CanAddInListViewGridView) view2
                            .findViewById(R.id.gridview_viewpager);
                    gvAdapter2 = new InComeBookAddCardsAdaptertwo(getActivity(), gvList2,
                            15);
                    gridView2.setAdapter(gvAdapter2);
                    list.add(view2);
                    // Page three takes everything from index 30 to the end of listImages.
                    for (int i = 30; i < listImages.size(); i++) {
                        gvList3.add(listImages.get(i));
                    }
                    View view3 = getActivity().getLayoutInflater().inflate(
                            R.layout.book_layout_gridview_viewpager, null);
                    final CanAddInListViewGridView gridView3 = (CanAddInListViewGridView) view3
                            .findViewById(R.id.gridview_viewpager);
                    // The last page's count is listImages.size() − 30, between 0 and 14 in this
                    // branch.
                    gvAdapter3 = new InComeBookAddCardsAdapterthree(getActivity(), gvList3,
                            listImages.size() - 30);
                    gridView3.setAdapter(gvAdapter3);
                    list.add(view3);
                    // Page one's long press reports pageCat 0, the same as in the other branches.
                    gridView1.setOnItemLongClickListener(new OnItemLongClickListener() {

                        @Override
                        public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                            if (position == gvAdapter1.getCount() - 1) {// 添加
                                Intent intent = new Intent();
                                intent.setClass(getActivity(), BookAddTypeActivity.class);
                                intent.putExtra("lx", 2);
                                startActivity(intent);
                            } else {
                                ImageItem mImageItem = gvAdapter1.getItem(position);
                                String subid = mImageItem.getRowId();
                                String wareName = mImageItem.getWarename();// 名称
                                Intent intent = new Intent();
                                intent.setClass(getActivity(), BookModiTypeActivity.class);
                                intent.putExtra("lx", 2);
                                intent.putExtra("subid", subid);
                                intent.putExtra("subname", wareName);
                                intent.putExtra("imgindex", mImageItem.getWareno());
                                intent.putExtra("pageCat", 0);
                                intent.putExtra("position", position);
                                startActivity(intent);
                            }

                            return true;
                        }
                    });

                    // Page two's long press reports pageCat 1 with the page-local position.
                    gridView2.setOnItemLongClickListener(new OnItemLongClickListener() {

                        @Override
                        public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                            if (position == gvAdapter2.getCount() - 1) {// 添加
                                Intent intent = new Intent();
                                intent.setClass(getActivity(), BookAddTypeActivity.class);
                                intent.putExtra("lx", 2);
                                startActivity(intent);
                            } else {
                                ImageItem mImageItem = gvAdapter2.getItem(position);
                                String subid = mImageItem.getRowId();
                                String wareName = mImageItem.getWarename();// 名称
                                Intent intent = new Intent();
                                intent.setClass(getActivity(), BookModiTypeActivity.class);
                                intent.putExtra("lx", 2);
                                intent.putExtra("subid", subid);
                                intent.putExtra("subname", wareName);
                                intent.putExtra("imgindex", mImageItem.getWareno());
                                intent.putExtra("pageCat", 1);
                                intent.putExtra("position", position);
                                startActivity(intent);
                            }

                            return true;
                        }
                    });
                    // The third grid reports pageCat 2, which ModiTypeEvent maps to gvAdapter3.
                    gridView3.setOnItemLongClickListener(new OnItemLongClickListener() {

                        @Override
                        public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                            if (position == gvAdapter3.getCount() - 1) {// 添加
                                Intent intent = new Intent();
                                intent.setClass(getActivity(), BookAddTypeActivity.class);
                                intent.putExtra("lx", 2);
                                startActivity(intent);
                            } else {
                                ImageItem mImageItem = gvAdapter3.getItem(position);
                                String subid = mImageItem.getRowId();
                                String wareName = mImageItem.getWarename();// 名称
                                Intent intent = new Intent();
                                intent.setClass(getActivity(), BookModiTypeActivity.class);
                                intent.putExtra("lx", 2);
                                intent.putExtra("subid", subid);
                                intent.putExtra("subname", wareName);
                                intent.putExtra("imgindex", mImageItem.getWareno());
                                intent.putExtra("pageCat", 2);
                                intent.putExtra("position", position);
                                startActivity(intent);
                            }

                            return true;
                        }
                    });
                    // Selection on page one uses gvList1, so setSelectedStyle reads the right
                    // item.
                    gridView1.setOnItemClickListener(new OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                            if (position == gvAdapter1.getCount() - 1) {
                                // 添加
                                Intent intent = new Intent();
                                intent.setClass(getActivity(), BookAddTypeActivity.class);
                                intent.putExtra("lx", 2);
                                startActivity(intent);
                            } else {
                                setSelectedStyle(gvList1, position);
                            }

                        }
                    });
                    // Selection on page two uses gvList2 with positions counted from 0 on that
                    // page.
                    gridView2.setOnItemClickListener(new OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                            if (position == gvAdapter2.getCount() - 1) {
                                // 添加
                                Intent intent = new Intent();
                                intent.setClass(getActivity(), BookAddTypeActivity.class);
                                intent.putExtra("lx", 2);
                                startActivity(intent);
                            } else {
                                setSelectedStyle(gvList2, position);
                            }

                        }
                    });
                    // Selection on page three uses gvList3; its last position is the add cell,
                    // like every page's.
                    gridView3.setOnItemClickListener(new OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                            if (position == gvAdapter3.getCount() - 1) {
                                // 添加
                                Intent intent = new Intent();
                                intent.setClass(getActivity(), BookAddTypeActivity.class);
                                intent.putExtra("lx", 2);
                                startActivity(intent);
                            } else {
                                setSelectedStyle(gvList3, position);
                            }

                        }
                    });
                }
                // Four pages. Page four starts at index 45, so 50 categories leave 5 on it.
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
                    dot1.setBackgroundResource(R.drawable.book_shap_dot_select);// 设置初始小点的值
                    // All four page lists are cleared before any is refilled, each guarded by its
                    // own non-empty check.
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
                    View view1 = getActivity().getLayoutInflater().inflate(
                            R.layout.book_layout_gridview_viewpager, null);
                    final CanAddInListViewGridView gridView1 = (CanAddInListViewGridView) view1
                            .findViewById(R.id.gridview_viewpager);
                    // 网格适配器

                    gvAdapter1 = new InComeBookAddCardsAdapter(getActivity(), gvList1, 15);
                    gridView1.setAdapter(gvAdapter1);
                    list.add(view1);
                    for (int i = 15; i < 30; i++) {
                        gvList2.add(listImages.get(i));
                    }
                    View view2 = getActivity().getLayoutInflater().inflate(
                            R.layout.book_layout_gridview_viewpager, null);
                    final CanAddInListViewGridView gridView2 = (CanAddInListViewGridView) view2
                            .findViewById(R.id.gridview_viewpager);
                    gvAdapter2 = new InComeBookAddCardsAdaptertwo(getActivity(), gvList2,
                            15);
                    gridView2.setAdapter(gvAdapter2);
                    list.add(view2);
                    for (int i = 30; i < 45; i++) {
                        gvList3.add(listImages.get(i));
                    }
                    View view3 = getActivity().getLayoutInflater().inflate(
                            R.layout.book_layout_gridview_viewpager, null);
                    final CanAddInListViewGridView gridView3 = (CanAddInListViewGridView) view3
                            .findViewById(R.id.gridview_viewpager);
                    gvAdapter3 = new InComeBookAddCardsAdapterthree(getActivity(), gvList3,
                            15);
                    gridView3.setAdapter(gvAdapter3);
                    list.add(view3);
                    // Page four takes every category from index 45 on.
                    for (int i = 45; i < listImages.size(); i++) {
                        gvList4.add(listImages.get(i));
                    }
                    View view4 = getActivity().getLayoutInflater().inflate(
                            R.layout.book_layout_gridview_viewpager, null);
                    final CanAddInListViewGridView gridView4 = (CanAddInListViewGridView) view4
                            .findViewById(R.id.gridview_viewpager);
                    // The remainder for page four is listImages.size() − 45.
                    gvAdapter4 = new InComeBookAddCardsAdaptefour(getActivity(), gvList4,
                            listImages.size() - 45);
                    gridView4.setAdapter(gvAdapter4);
                    list.add(view4);
                    // Page one's long press again opens the edit screen with pageCat 0 or, on the
                    // last cell, the add screen.
                    gridView1.setOnItemLongClickListener(new OnItemLongClickListener() {

                        @Override
                        public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                            if (position == gvAdapter1.getCount() - 1) {// 添加
                                Intent intent = new Intent();
                                intent.setClass(getActivity(), BookAddTypeActivity.class);
                                intent.putExtra("lx", 2);
                                startActivity(intent);
                            } else {
                                ImageItem mImageItem = gvAdapter1.getItem(position);
                                String subid = mImageItem.getRowId();
                                String wareName = mImageItem.getWarename();// 名称
                                Intent intent = new Intent();
                                intent.setClass(getActivity(), BookModiTypeActivity.class);
                                intent.putExtra("lx", 2);
                                intent.putExtra("subid", subid);
                                intent.putExtra("subname", wareName);
                                intent.putExtra("imgindex", mImageItem.getWareno());
                                intent.putExtra("pageCat", 0);
                                intent.putExtra("position", position);
                                startActivity(intent);
                            }

                            return true;
                        }
                    });

                    // Page two reports pageCat 1.
                    gridView2.setOnItemLongClickListener(new OnItemLongClickListener() {

                        @Override
                        public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                            if (position == gvAdapter2.getCount() - 1) {// 添加
                                Intent intent = new Intent();
                                intent.setClass(getActivity(), BookAddTypeActivity.class);
                                intent.putExtra("lx", 2);
                                startActivity(intent);
                            } else {
                                ImageItem mImageItem = gvAdapter2.getItem(position);
                                String subid = mImageItem.getRowId();
                                String wareName = mImageItem.getWarename();// 名称
                                Intent intent = new Intent();
                                intent.setClass(getActivity(), BookModiTypeActivity.class);
                                intent.putExtra("lx", 2);
                                intent.putExtra("subid", subid);
                                intent.putExtra("subname", wareName);
                                intent.putExtra("imgindex", mImageItem.getWareno());
                                intent.putExtra("pageCat", 1);
                                intent.putExtra("position", position);
                                startActivity(intent);
                            }

                            return true;
                        }
                    });
                    // Page three reports pageCat 2.
                    gridView3.setOnItemLongClickListener(new OnItemLongClickListener() {

                        @Override
                        public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                            if (position == gvAdapter3.getCount() - 1) {// 添加
                                Intent intent = new Intent();
                                intent.setClass(getActivity(), BookAddTypeActivity.class);
                                intent.putExtra("lx", 2);
                                startActivity(intent);
                            } else {
                                ImageItem mImageItem = gvAdapter3.getItem(position);
                                String subid = mImageItem.getRowId();
                                String wareName = mImageItem.getWarename();// 名称
                                Intent intent = new Intent();
                                intent.setClass(getActivity(), BookModiTypeActivity.class);
                                intent.putExtra("lx", 2);
                                intent.putExtra("subid", subid);
                                intent.putExtra("subname", wareName);
                                intent.putExtra("imgindex", mImageItem.getWareno());
                                intent.putExtra("pageCat", 2);
                                intent.putExtra("position", position);
                                startActivity(intent);
                            }

                            return true;
                        }
                    });
                    // The fourth grid reports pageCat 3, which ModiTypeEvent maps to gvAdapter4.
                    gridView4.setOnItemLongClickListener(new OnItemLongClickListener() {

                        @Override
                        public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                            if (position == gvAdapter4.getCount() - 1) {// 添加
                                Intent intent = new Intent();
                                intent.setClass(getActivity(), BookAddTypeActivity.class);
                                intent.putExtra("lx", 2);
                                startActivity(intent);
                            } else {
                                ImageItem mImageItem = gvAdapter4.getItem(position);
                                String subid = mImageItem.getRowId();
                                String wareName = mImageItem.getWarename();// 名称
                                Intent intent = new Intent();
                                intent.setClass(getActivity(), BookModiTypeActivity.class);
                                intent.putExtra("lx", 2);
                                intent.putExtra("subid", subid);
                                intent.putExtra("subname", wareName);
                                intent.putExtra("imgindex", mImageItem.getWareno());
                                intent.putExtra("pageCat", 3);
                                intent.putExtra("position", position);
                                startActivity(intent);
                            }

                            return true;
                        }
                    });
                    // A tap on page one goes to setSelectedStyle with gvList1.
                    gridView1.setOnItemClickListener(new OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                            if (position == gvAdapter1.getCount() - 1) {
                                // 添加
                                Intent intent = new Intent();
                                intent.setClass(getActivity(), BookAddTypeActivity.class);
                                intent.putExtra("lx", 2);
                                startActivity(intent);
                            } else {
                                setSelectedStyle(gvList1, position);
                            }

                        }
                    });
                    // A tap on page two goes to setSelectedStyle with gvList2.
                    gridView2.setOnItemClickListener(new OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                            if (position == gvAdapter2.getCount() - 1) {
                                // 添加
                                Intent intent = new Intent();
                                intent.setClass(getActivity(), BookAddTypeActivity.class);
                                intent.putExtra("lx", 2);
                                startActivity(intent);
                            } else {
                                setSelectedStyle(gvList2, position);
                            }

                        }
                    });
                    // A tap on page three goes to setSelectedStyle with gvList3.
                    gridView3.setOnItemClickListener(new OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                            if (position == gvAdapter3.getCount() - 1) {
                                // 添加
                                Intent intent = new Intent();
                                intent.setClass(getActivity(), BookAddTypeActivity.class);
                                intent.putExtra("lx", 2);
                                startActivity(intent);
                            } else {
                                setSelectedStyle(gvList3, position);
                            }

                        }
                    });
                    // A tap on page four selects from gvList4, and its last cell opens
                    // BookAddTypeActivity.
                    gridView4.setOnItemClickListener(new OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                            if (position == gvAdapter4.getCount() - 1) {
                                // 添加
                                Intent intent = new Intent();
                                intent.setClass(getActivity(), BookAddTypeActivity.class);
                                intent.putExtra("lx", 2);
                                startActivity(intent);
                            } else {
                                setSelectedStyle(gvList4, position);
                            }

                        }
                    });
                }

                // Five pages. Page five takes indices 60 onward, so 68 categories leave 8 on it.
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
                    dot1.setBackgroundResource(R.drawable.book_shap_dot_select);// 设置初始小点的值
                    // Lists five down to one are cleared, each only if it already holds items and
                    // so has an adapter.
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
                    View view1 = getActivity().getLayoutInflater().inflate(
                            R.layout.book_layout_gridview_viewpager, null);
                    final CanAddInListViewGridView gridView1 = (CanAddInListViewGridView) view1
                            .findViewById(R.id.gridview_viewpager);
                    // 网格适配器

                    gvAdapter1 = new InComeBookAddCardsAdapter(getActivity(), gvList1, 15);
                    gridView1.setAdapter(gvAdapter1);
                    list.add(view1);
                    for (int i = 15; i < 30; i++) {
                        gvList2.add(listImages.get(i));
                    }
                    View view2 = getActivity().getLayoutInflater().inflate(
                            R.layout.book_layout_gridview_viewpager, null);
                    final CanAddInListViewGridView gridView2 = (CanAddInListViewGridView) view2
                            .findViewById(R.id.gridview_viewpager);
                    gvAdapter2 = new InComeBookAddCardsAdaptertwo(getActivity(), gvList2,
                            15);
                    gridView2.setAdapter(gvAdapter2);
                    list.add(view2);
                    for (int i = 30; i < 45; i++) {
                        gvList3.add(listImages.get(i));
                    }
                    View view3 = getActivity().getLayoutInflater().inflate(
                            R.layout.book_layout_gridview_viewpager, null);
                    final CanAddInListViewGridView gridView3 = (CanAddInListViewGridView) view3
                            .findViewById(R.id.gridview_viewpager);
                    gvAdapter3 = new InComeBookAddCardsAdapterthree(getActivity(), gvList3,
                            15);
                    gridView3.setAdapter(gvAdapter3);
                    list.add(view3);
                    for (int i = 45; i < 60; i++) {
                        gvList4.add(listImages.get(i));
                    }
                    View view4 = getActivity().getLayoutInflater().inflate(
                            R.layout.book_layout_gridview_viewpager, null);
                    final CanAddInListViewGridView gridView4 = (CanAddInListViewGridView) view4
                            .findViewById(R.id.gridview_viewpager);
                    gvAdapter4 = new InComeBookAddCardsAdaptefour(getActivity(), gvList4,
                            15);
                    gridView4.setAdapter(gvAdapter4);
                    list.add(view4);
                    // Page five takes every category from index 60 on.
                    for (int i = 60; i < listImages.size(); i++) {
                        gvList5.add(listImages.get(i));
                    }
                    View view5 = getActivity().getLayoutInflater().inflate(
                            R.layout.book_layout_gridview_viewpager, null);
                    final CanAddInListViewGridView gridView5 = (CanAddInListViewGridView) view5
                            .findViewById(R.id.gridview_viewpager);
                    // The fifth adapter's count is listImages.size() − 60, at most 14 in this
                    // branch.
                    gvAdapter5 = new InComeBookAddCardsAdaptefive(getActivity(), gvList5,
                            listImages.size() - 60);
                    gridView5.setAdapter(gvAdapter5);
                    list.add(view5);
                    // As in the other branches, page one reports pageCat 0 and the page-local
                    // position.
                    gridView1.setOnItemLongClickListener(new OnItemLongClickListener() {

                        @Override
                        public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                            if (position == gvAdapter1.getCount() - 1) {// 添加
                                Intent intent = new Intent();
                                intent.setClass(getActivity(), BookAddTypeActivity.class);
                                intent.putExtra("lx", 2);
                                startActivity(intent);
                            } else {
                                ImageItem mImageItem = gvAdapter1.getItem(position);
                                String subid = mImageItem.getRowId();
                                String wareName = mImageItem.getWarename();// 名称
                                Intent intent = new Intent();
                                intent.setClass(getActivity(), BookModiTypeActivity.class);
                                intent.putExtra("lx", 2);
                                intent.putExtra("subid", subid);
                                intent.putExtra("subname", wareName);
                                intent.putExtra("imgindex", mImageItem.getWareno());
                                intent.putExtra("pageCat", 0);
                                intent.putExtra("position", position);
                                startActivity(intent);
                            }

                            return true;
                        }
                    });

                    // Page two reports pageCat 1.
                    gridView2.setOnItemLongClickListener(new OnItemLongClickListener() {

                        @Override
                        public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                            if (position == gvAdapter2.getCount() - 1) {// 添加
                                Intent intent = new Intent();
                                intent.setClass(getActivity(), BookAddTypeActivity.class);
                                intent.putExtra("lx", 2);
                                startActivity(intent);
                            } else {
                                ImageItem mImageItem = gvAdapter2.getItem(position);
                                String subid = mImageItem.getRowId();
                                String wareName = mImageItem.getWarename();// 名称
                                Intent intent = new Intent();
                                intent.setClass(getActivity(), BookModiTypeActivity.class);
                                intent.putExtra("lx", 2);
                                intent.putExtra("subid", subid);
                                intent.putExtra("subname", wareName);
                                intent.putExtra("imgindex", mImageItem.getWareno());
                                intent.putExtra("pageCat", 1);
                                intent.putExtra("position", position);
                                startActivity(intent);
                            }

                            return true;
                        }
                    });
                    // Page three reports pageCat 2.
                    gridView3.setOnItemLongClickListener(new OnItemLongClickListener() {

                        @Override
                        public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                            if (position == gvAdapter3.getCount() - 1) {// 添加
                                Intent intent = new Intent();
                                intent.setClass(getActivity(), BookAddTypeActivity.class);
                                intent.putExtra("lx", 2);
                                startActivity(intent);
                            } else {
                                ImageItem mImageItem = gvAdapter3.getItem(position);
                                String subid = mImageItem.getRowId();
                                String wareName = mImageItem.getWarename();// 名称
                                Intent intent = new Intent();
                                intent.setClass(getActivity(), BookModiTypeActivity.class);
                                intent.putExtra("lx", 2);
                                intent.putExtra("subid", subid);
                                intent.putExtra("subname", wareName);
                                intent.putExtra("imgindex", mImageItem.getWareno());
                                intent.putExtra("pageCat", 2);
                                intent.putExtra("position", position);
                                startActivity(intent);
                            }

                            return true;
                        }
                    });
                    // Page four reports pageCat 3.
                    gridView4.setOnItemLongClickListener(new OnItemLongClickListener() {

                        @Override
                        public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                            if (position == gvAdapter4.getCount() - 1) {// 添加
                                Intent intent = new Intent();
                                intent.setClass(getActivity(), BookAddTypeActivity.class);
                                intent.putExtra("lx", 2);
                                startActivity(intent);
                            } else {
                                ImageItem mImageItem = gvAdapter4.getItem(position);
                                String subid = mImageItem.getRowId();
                                String wareName = mImageItem.getWarename();// 名称
                                Intent intent = new Intent();
                                intent.setClass(getActivity(), BookModiTypeActivity.class);
                                intent.putExtra("lx", 2);
                                intent.putExtra("subid", subid);
                                intent.putExtra("subname", wareName);
                                intent.putExtra("imgindex", mImageItem.getWareno());
                                intent.putExtra("pageCat", 3);
                                intent.putExtra("position", position);
                                startActivity(intent);
                            }

                            return true;
                        }
                    });
                    // The fifth grid reports pageCat 4, which ModiTypeEvent maps to gvAdapter5.
                    gridView5.setOnItemLongClickListener(new OnItemLongClickListener() {

                        @Override
                        public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                            if (position == gvAdapter5.getCount() - 1) {// 添加
                                Intent intent = new Intent();
                                intent.setClass(getActivity(), BookAddTypeActivity.class);
                                intent.putExtra("lx", 2);
                                startActivity(intent);
                            } else {
                                ImageItem mImageItem = gvAdapter5.getItem(position);
                                String subid = mImageItem.getRowId();
                                String wareName = mImageItem.getWarename();// 名称
                                Intent intent = new Intent();
                                intent.setClass(getActivity(), BookModiTypeActivity.class);
                                intent.putExtra("lx", 2);
                                intent.putExtra("subid", subid);
                                intent.putExtra("subname", wareName);
                                intent.putExtra("imgindex", mImageItem.getWareno());
                                intent.putExtra("pageCat", 4);
                                intent.putExtra("position", position);
                                startActivity(intent);
                            }

                            return true;
                        }
                    });
                    // A tap on page one selects from gvList1.
                    gridView1.setOnItemClickListener(new OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                            if (position == gvAdapter1.getCount() - 1) {
                                // 添加
                                Intent intent = new Intent();
                                intent.setClass(getActivity(), BookAddTypeActivity.class);
                                intent.putExtra("lx", 2);
                                startActivity(intent);
                            } else {
                                setSelectedStyle(gvList1, position);
                            }

                        }
                    });
                    // A tap on page two selects from gvList2.
                    gridView2.setOnItemClickListener(new OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                            if (position == gvAdapter2.getCount() - 1) {
                                // 添加
                                Intent intent = new Intent();
                                intent.setClass(getActivity(), BookAddTypeActivity.class);
                                intent.putExtra("lx", 2);
                                startActivity(intent);
                            } else {
                                setSelectedStyle(gvList2, position);
                            }

                        }
                    });
                    // A tap on page three selects from gvList3.
                    gridView3.setOnItemClickListener(new OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                            if (position == gvAdapter3.getCount() - 1) {
                                // 添加
                                Intent intent = new Intent();
                                intent.setClass(getActivity(), BookAddTypeActivity.class);
                                intent.putExtra("lx", 2);
                                startActivity(intent);
                            } else {
                                setSelectedStyle(gvList3, position);
                            }

                        }
                    });
                    // A tap on page four selects from gvList4.
                    gridView4.setOnItemClickListener(new OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                            if (position == gvAdapter4.getCount() - 1) {
                                // 添加
                                Intent intent = new Intent();
                                intent.setClass(getActivity(), BookAddTypeActivity.class);
                                intent.putExtra("lx", 2);
                                startActivity(intent);
                            } else {
                                setSelectedStyle(gvList4, position);
                            }

                        }
                    });
                    // A tap on page five selects from gvList5 with its page-local position.
                    gridView5.setOnItemClickListener(new OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                            if (position == gvAdapter5.getCount() - 1) {
                                // 添加
                                Intent intent = new Intent();
                                intent.setClass(getActivity(), BookAddTypeActivity.class);
                                intent.putExtra("lx", 2);
                                startActivity(intent);
                            } else {
                                setSelectedStyle(gvList5, position);
                            }

                        }
                    });
                }
                // Six pages, as many as txtList has dots for. Page six takes indices 75 onward, so
                // 89 categories leave 14 on it.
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
                    dot1.setBackgroundResource(R.drawable.book_shap_dot_select);// 设置初始小点的值
                    // All six lists are cleared here, since this branch refills every page.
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
                    View view1 = getActivity().getLayoutInflater().inflate(
                            R.layout.book_layout_gridview_viewpager, null);
                    final CanAddInListViewGridView gridView1 = (CanAddInListViewGridView) view1
                            .findViewById(R.id.gridview_viewpager);
                    // 网格适配器

                    gvAdapter1 = new InComeBookAddCardsAdapter(getActivity(), gvList1, 15);
                    gridView1.setAdapter(gvAdapter1);
                    list.add(view1);
                    for (int i = 15; i < 30; i++) {
                        gvList2.add(listImages.get(i));
                    }
                    View view2 = getActivity().getLayoutInflater().inflate(
                            R.layout.book_layout_gridview_viewpager, null);
                    final CanAddInListViewGridView gridView2 = (CanAddInListViewGridView) view2
                            .findViewById(R.id.gridview_viewpager);
                    gvAdapter2 = new InComeBookAddCardsAdaptertwo(getActivity(), gvList2,
                            15);
                    gridView2.setAdapter(gvAdapter2);
                    list.add(view2);
                    for (int i = 30; i < 45; i++) {
                        gvList3.add(listImages.get(i));
                    }
                    View view3 = getActivity().getLayoutInflater().inflate(
                            R.layout.book_layout_gridview_viewpager, null);
                    final CanAddInListViewGridView gridView3 = (CanAddInListViewGridView) view3
                            .findViewById(R.id.gridview_viewpager);
                    gvAdapter3 = new InComeBookAddCardsAdapterthree(getActivity(), gvList3,
                            15);
                    gridView3.setAdapter(gvAdapter3);
                    list.add(view3);
                    for (int i = 45; i < 60; i++) {
                        gvList4.add(listImages.get(i));
                    }
                    View view4 = getActivity().getLayoutInflater().inflate(
                            R.layout.book_layout_gridview_viewpager, null);
                    final CanAddInListViewGridView gridView4 = (CanAddInListViewGridView) view4
                            .findViewById(R.id.gridview_viewpager);
                    gvAdapter4 = new InComeBookAddCardsAdaptefour(getActivity(), gvList4,
                            15);
                    gridView4.setAdapter(gvAdapter4);
                    list.add(view4);
                    for (int i = 60; i < 75; i++) {
                        gvList5.add(listImages.get(i));
                    }
                    View view5 = getActivity().getLayoutInflater().inflate(
                            R.layout.book_layout_gridview_viewpager, null);
                    final CanAddInListViewGridView gridView5 = (CanAddInListViewGridView) view5
                            .findViewById(R.id.gridview_viewpager);
                    gvAdapter5 = new InComeBookAddCardsAdaptefive(getActivity(), gvList5,
                            15);
                    gridView5.setAdapter(gvAdapter5);
                    list.add(view5);
                    // Page six takes every category from index 75 to the end.
                    for (int i = 75; i < listImages.size(); i++) {
                        gvList6.add(listImages.get(i));
                    }
                    View view6 = getActivity().getLayoutInflater().inflate(
                            R.layout.book_layout_gridview_viewpager, null);
                    final CanAddInListViewGridView gridView6 = (CanAddInListViewGridView) view6
                            .findViewById(R.id.gridview_viewpager);
                    // The sixth adapter's count is listImages.size() − 75, at most 14 in this
                    // branch.
                    gvAdapter6 = new InComeBookAddCardsAdaptesix(getActivity(), gvList6,
                            listImages.size() - 75);
                    gridView6.setAdapter(gvAdapter6);
                    list.add(view6);
                    // Page one's long press reports pageCat 0, as in every branch.
                    gridView1.setOnItemLongClickListener(new OnItemLongClickListener() {

                        @Override
                        public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                            if (position == gvAdapter1.getCount() - 1) {// 添加
                                Intent intent = new Intent();
                                intent.setClass(getActivity(), BookAddTypeActivity.class);
                                intent.putExtra("lx", 2);
                                startActivity(intent);
                            } else {
                                ImageItem mImageItem = gvAdapter1.getItem(position);
                                String subid = mImageItem.getRowId();
                                String wareName = mImageItem.getWarename();// 名称
                                Intent intent = new Intent();
                                intent.setClass(getActivity(), BookModiTypeActivity.class);
                                intent.putExtra("lx", 2);
                                intent.putExtra("subid", subid);
                                intent.putExtra("subname", wareName);
                                intent.putExtra("imgindex", mImageItem.getWareno());
                                intent.putExtra("pageCat", 0);
                                intent.putExtra("position", position);
                                startActivity(intent);
                            }

                            return true;
                        }
                    });

                    // Page two reports pageCat 1.
                    gridView2.setOnItemLongClickListener(new OnItemLongClickListener() {

                        @Override
                        public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                            if (position == gvAdapter2.getCount() - 1) {// 添加
                                Intent intent = new Intent();
                                intent.setClass(getActivity(), BookAddTypeActivity.class);
                                intent.putExtra("lx", 2);
                                startActivity(intent);
                            } else {
                                ImageItem mImageItem = gvAdapter2.getItem(position);
                                String subid = mImageItem.getRowId();
                                String wareName = mImageItem.getWarename();// 名称
                                Intent intent = new Intent();
                                intent.setClass(getActivity(), BookModiTypeActivity.class);
                                intent.putExtra("lx", 2);
                                intent.putExtra("subid", subid);
                                intent.putExtra("subname", wareName);
                                intent.putExtra("imgindex", mImageItem.getWareno());
                                intent.putExtra("pageCat", 1);
                                intent.putExtra("position", position);
                                startActivity(intent);
                            }

                            return true;
                        }
                    });
                    // Page three reports pageCat 2.
                    gridView3.setOnItemLongClickListener(new OnItemLongClickListener() {

                        @Override
                        public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                            if (position == gvAdapter3.getCount() - 1) {// 添加
                                Intent intent = new Intent();
                                intent.setClass(getActivity(), BookAddTypeActivity.class);
                                intent.putExtra("lx", 2);
                                startActivity(intent);
                            } else {
                                ImageItem mImageItem = gvAdapter3.getItem(position);
                                String subid = mImageItem.getRowId();
                                String wareName = mImageItem.getWarename();// 名称
                                Intent intent = new Intent();
                                intent.setClass(getActivity(), BookModiTypeActivity.class);
                                intent.putExtra("lx", 2);
                                intent.putExtra("subid", subid);
                                intent.putExtra("subname", wareName);
                                intent.putExtra("imgindex", mImageItem.getWareno());
                                intent.putExtra("pageCat", 2);
                                intent.putExtra("position", position);
                                startActivity(intent);
                            }

                            return true;
                        }
                    });
                    // Page four reports pageCat 3.
                    gridView4.setOnItemLongClickListener(new OnItemLongClickListener() {

                        @Override
                        public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                            if (position == gvAdapter4.getCount() - 1) {// 添加
                                Intent intent = new Intent();
                                intent.setClass(getActivity(), BookAddTypeActivity.class);
                                intent.putExtra("lx", 2);
                                startActivity(intent);
                            } else {
                                ImageItem mImageItem = gvAdapter4.getItem(position);
                                String subid = mImageItem.getRowId();
                                String wareName = mImageItem.getWarename();// 名称
                                Intent intent = new Intent();
                                intent.setClass(getActivity(), BookModiTypeActivity.class);
                                intent.putExtra("lx", 2);
                                intent.putExtra("subid", subid);
                                intent.putExtra("subname", wareName);
                                intent.putExtra("imgindex", mImageItem.getWareno());
                                intent.putExtra("pageCat", 3);
                                intent.putExtra("position", position);
                                startActivity(intent);
                            }

                            return true;
                        }
                    });
                    // Page five reports pageCat 4.
                    gridView5.setOnItemLongClickListener(new OnItemLongClickListener() {

                        @Override
                        public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                            if (position == gvAdapter5.getCount() - 1) {// 添加
                                Intent intent = new Intent();
                                intent.setClass(getActivity(), BookAddTypeActivity.class);
                                intent.putExtra("lx", 2);
                                startActivity(intent);
                            } else {
                                ImageItem mImageItem = gvAdapter5.getItem(position);
                                String subid = mImageItem.getRowId();
                                String wareName = mImageItem.getWarename();// 名称
                                Intent intent = new Intent();
                                intent.setClass(getActivity(), BookModiTypeActivity.class);
                                intent.putExtra("lx", 2);
                                intent.putExtra("subid", subid);
                                intent.putExtra("subname", wareName);
                                intent.putExtra("imgindex", mImageItem.getWareno());
                                intent.putExtra("pageCat", 4);
                                intent.putExtra("position", position);
                                startActivity(intent);
                            }

                            return true;
                        }
                    });
                    // The sixth grid reports pageCat 5, the highest page number that ModiTypeEvent
                    // handles.
                    gridView6.setOnItemLongClickListener(new OnItemLongClickListener() {

                        @Override
                        public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                            if (position == gvAdapter6.getCount() - 1) {// 添加
                                Intent intent = new Intent();
                                intent.setClass(getActivity(), BookAddTypeActivity.class);
                                intent.putExtra("lx", 2);
                                startActivity(intent);
                            } else {
                                ImageItem mImageItem = gvAdapter6.getItem(position);
                                String subid = mImageItem.getRowId();
                                String wareName = mImageItem.getWarename();// 名称
                                Intent intent = new Intent();
                                intent.setClass(getActivity(), BookModiTypeActivity.class);
                                intent.putExtra("lx", 2);
                                intent.putExtra("subid", subid);
                                intent.putExtra("subname", wareName);
                                intent.putExtra("imgindex", mImageItem.getWareno());
                                intent.putExtra("pageCat", 5);
                                intent.putExtra("position", position);
                                startActivity(intent);
                            }

                            return true;
                        }
                    });
                    // A tap on page one selects from gvList1.
                    gridView1.setOnItemClickListener(new OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                            if (position == gvAdapter1.getCount() - 1) {
                                // 添加
                                Intent intent = new Intent();
                                intent.setClass(getActivity(), BookAddTypeActivity.class);
                                intent.putExtra("lx", 2);
                                startActivity(intent);
                            } else {
                                setSelectedStyle(gvList1, position);
                            }

                        }
                    });
                    // A tap on page two selects from gvList2.
                    gridView2.setOnItemClickListener(new OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                            if (position == gvAdapter2.getCount() - 1) {
                                // 添加
                                Intent intent = new Intent();
                                intent.setClass(getActivity(), BookAddTypeActivity.class);
                                intent.putExtra("lx", 2);
                                startActivity(intent);
                            } else {
                                setSelectedStyle(gvList2, position);
                            }

                        }
                    });
                    // A tap on page three selects from gvList3.
                    gridView3.setOnItemClickListener(new OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                            if (position == gvAdapter3.getCount() - 1) {
                                // 添加
                                Intent intent = new Intent();
                                intent.setClass(getActivity(), BookAddTypeActivity.class);
                                intent.putExtra("lx", 2);
                                startActivity(intent);
                            } else {
                                setSelectedStyle(gvList3, position);
                            }

                        }
                    });
                    // A tap on page four selects from gvList4.
                    gridView4.setOnItemClickListener(new OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                            if (position == gvAdapter4.getCount() - 1) {
                                // 添加
                                Intent intent = new Intent();
                                intent.setClass(getActivity(), BookAddTypeActivity.class);
                                intent.putExtra("lx", 2);
                                startActivity(intent);
                            } else {
                                setSelectedStyle(gvList4, position);
                            }

                        }
                    });
                    // A tap on page five selects from gvList5.
                    gridView5.setOnItemClickListener(new OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                            if (position == gvAdapter5.getCount() - 1) {
                                // 添加
                                Intent intent = new Intent();
                                intent.setClass(getActivity(), BookAddTypeActivity.class);
                                intent.putExtra("lx", 2);
                                startActivity(intent);
                            } else {
                                setSelectedStyle(gvList5, position);
                            }

                        }
                    });
                    // A tap on page six selects from gvList6, the last list setSelectedStyle
                    // clears and refreshes.
                    gridView6.setOnItemClickListener(new OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                            if (position == gvAdapter6.getCount() - 1) {
                                // 添加
                                Intent intent = new Intent();
                                intent.setClass(getActivity(), BookAddTypeActivity.class);
                                intent.putExtra("lx", 2);
                                startActivity(intent);
                            } else {
                                setSelectedStyle(gvList6, position);
                            }

                        }
                    });
                }
                // 重新装载数据
                adapter = new NewRecordViewPagerAdapter(list);
                // The new adapter holds exactly the pages built above, one per view in list.
                vpNewRecord.setAdapter(adapter);
                // Every branch highlights dot1, so the index is reset to 0 to keep onPageSelected
                // clearing the right dot.
                oldCurrentIndex = 0;
                // The dialog is dismissed half a second later on the UI thread. The null and
                // isShowing checks cover runs where showProgressBar's runnable never set it or it
                // is already gone. Clearing the field lets the next showProgressBar build a new
                // dialog.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (dialog != null && dialog.isShowing()) {
                            Log.v("lk", "到了刷新取消的这一步");
                            dialog.dismiss();
                            dialog = null;
                        }
                    }
                }, 500);
            }


        }

        @Override
        protected List<ImageItem> doInBackground(String... params) {
            //显示progressBar
            showProgressBar();
            // Runs off the UI thread; showProgressBar posts the dialog to the UI thread. The
            // request asks for categories of lx 2 with the SUBID, SUBNAME and IMGINDEX fields,
            // packed through BookSingatureUtil.getData the same way as the uploads.
            String str =Constants.HOST_NEW_JAVA_MALL+"action=listsubitem";
            try {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("flyang","20150107");
                jsonObject.put("lx", 2);
                jsonObject.put("fieldlist", "SUBID,SUBNAME,IMGINDEX");
                String[] s= BookSingatureUtil.getData(jsonObject.toString());
                if (s == null) {
                    throw new NullPointerException("The data is empty!!");
                }
                URI url = URI.create(str);
                List<NameValuePair> formparams = new ArrayList<>();//设置请求参数
                formparams.add(new BasicNameValuePair("data", s[0]));
                formparams.add(new BasicNameValuePair("sign", s[1]));
                String string = HttpUtils.post(url, formparams);
                JSONObject json = new JSONObject(string);
                Log.v("lk", json.toString()+"解析是数据");
                // As in the uploads, "syserror" anywhere in the text shows the server's prompt,
                // and the method then returns null.
                if (json.toString().contains("syserror")){//系统错误
                    final String syserror = json.getString("syserror");
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            ShowDialog.showPromptDialog(getActivity(), MainActivity.accid, MainActivity.accname, syserror);

                        }});
                }else{
                    // total only decides whether rows are parsed at all; the loop runs over the
                    // length of the "rows" array.
                    total = json.getInt("total");
                    JSONArray array = json.getJSONArray("rows");
                    if (total >= 1 ) {
                        for (int i1 = 0; i1 < array.length(); i1++) {
                            JSONObject obj = array.getJSONObject(i1);
                            // Field names and setters cross over: IMGINDEX goes to wareno, SUBID
                            // to rowId, SUBNAME to warename and ROWNUMBER to colortag. getRowId
                            // later yields the SUBID that is uploaded as subid and used by the
                            // duplicate filter.
                            String rowid = obj.getString("IMGINDEX");
                            String wareid = obj.getString("SUBID");
                            String imagename0 = obj.getString("SUBNAME");
                            String rowNumber = obj.getString("ROWNUMBER");
                            ImageItem mImageItem2 = new ImageItem();
                            mImageItem2.setWareno(rowid);
                            mImageItem2.setWarename(imagename0);
                            mImageItem2.setRowId(wareid);
                            mImageItem2.setColortag(rowNumber);
                            // In add mode nothing is preselected. In "bb" mode the category
                            // matching the record's subid gets moditag "1" when sort3 is zero.
                            // When sort3 is non-zero it gets "0" only if sort4 is zero; otherwise
                            // its moditag is left unset. All other categories get "0".
                            if (pageTag.equals("aa")) {
                                mImageItem2.setModitag("0");
                            } else if (pageTag.equals("bb")) {
                                if (wareid.equals(subid)) {
                                    if (jxchz.getSort3().equals("0")||jxchz.getSort3().equals("0.00")) {
                                        mImageItem2.setModitag("1");
                                    }else {
                                        if (jxchz.getSort4().equals("0")||jxchz.getSort4().equals("0.00")) {
                                            mImageItem2.setModitag("0");
                                        }
                                    }
                                }else {
                                    mImageItem2.setModitag("0");
                                }

                            }
                            // Appends to the listImages field, whose list is returned below. For
                            // that reason callers empty it before running the task again.
                            listImages.add(mImageItem2);
                        }
                        return listImages;
                    } else {
                        // A total below 1 shows a hint toast on the UI thread and falls through to
                        // return null.
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                BookUtility.showVipInfoToast("暂无数据  请添加类目");
                            }
                        });
                    }
                }
            } catch (Exception e) {
                // Any failure, whether from the network or from JSON parsing, is printed and ends
                // in null. onPostExecute handles that the same way as an empty result.
                e.printStackTrace();
            }
            return null;
        }
    }
}
