/*
 * Shows one picking note, passed in as a Wareouth extra, with its header and its paged item lines,
 * and lets the user move the note on from a popup menu. onCreate starts GetNoteInfoTask, which
 * replaces the header fields with the server's copy, and MyTask, which loads item pages into
 * WarestockwpAdapter. Scrolling to the footer loads the next page, and a return from the item
 * detail screen reloads from page one. The wheredistag extra fixes the mode for the whole screen:
 * it picks the title, the menu labels, the opid or tocash value each menu item sends, and whether
 * print parameters are saved to SharedPreferences. Menu actions run on plain threads against
 * changewarepeihbyid or warepei2wareout and, on success, open the picking list or the distribution
 * screen and finish; all tasks share one loading dialog field set by showProgressBar, and key,
 * page and the list fields are shared between the tasks and the UI thread.
 */
package com.calsatro.skydstore.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.calsatro.skydstore.R;
import com.calsatro.skydstore.domain.Wareouth;
import com.calsatro.skydstore.utils.AttachUtil;
import com.calsatro.skydstore.utils.Constants;
import com.calsatro.skydstore.utils.HttpUtils;
import com.calsatro.skydstore.utils.LoadingDialog;
import com.calsatro.skydstore.utils.ShowDialog;
import com.calsatro.skydstore.utils.SingatureUtil;
import com.calsatro.skydstore.view.DragTopLayout;

import java.net.URI;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Activity for a single picking note; it overrides BaseActivity's onClick and scroll callbacks to
 * route view clicks and to trigger paging of the item list.
 */
public class WarestockwpPickingActivity extends BaseActivity {

    /**
     * accid starts as "22", but initView replaces it with the accid extra and GetNoteInfoTask
     * replaces it again with the note's ACCID; MyTask, the print tasks and the prompt dialogs use
     * this field, while slipeToCash and slipeNowDown read MainActivity.accid instead.
     */
    private String accid="22",accname;
    private ListView lv_wareouthmodi;
    private WarestockwpAdapter adapter;
    /**
     * noteNumber, noteDate and noteId first come from the Wareouth extra and are overwritten by
     * GetNoteInfoTask when the server returns exactly one header row; epid is copied from
     * MainActivity and signs the task URLs.
     */
    private String noteNumber,noteDate,noteId,handNo,houseName,custName,epid,xsnoteno;
    private TextView tv_noteNumber,tv_noteDate,tv_shop,tv_custname;
    private ImageButton imgBtn_back,imgBtn_options;
    private TextView tv_title;
    private ImageView iv_customer,iv_dp,iv_shop,iv_sale;
    private RelativeLayout re_saleman,re_remark,re_department,relativeLayout02v;
    private EditText et_zibianhao,et_remark;
    private TextView tv_saleman,tv_department,tv_totalRecord,tv_showRecord,tv_showSumAmount,tv_chuku,tv_showSKC;
    private RelativeLayout re_commit,re_quit,re_jiezhang,re_zairu,re_shanchu,re_dayin,re_bgPrinter,re_settingprint;
    private PopupWindow mPopupWindow;
    private Wareouth wareouths;
    /**
     * position is only forwarded to the distribution screen; wheredistag is the screen mode, with
     * 0, 2 and 3 handled; tag and overtag keep the defaults 8 and 9 unless the intent carries
     * them, and they only change the mode 3 menu.
     */
    private int position,wheredistag,tag=8,entertag;
    private TextView tv_first,tv_second,tv_third,tv_four;
    private LayoutInflater inflater;
    private View footer;
    private DragTopLayout drag_layout;
    private boolean isLoading;
    /**
     * list, listWareouth and the adapter's list start as three separate empty lists; after
     * MyTask's first successful load all three refer to the single list it returned, so clearing
     * one clears the others.
     */
    private ArrayList<Wareouth> list=new ArrayList<Wareouth>();
    ArrayList<Wareouth> listWareouth=new ArrayList<Wareouth>();
        /**
         * total, finalSum and skcString are the three caret-separated parts of the server's total
         * field; showNumber is the count of rows loaded so far and equals total once every page
         * has arrived.
         */
        private int finalSum=0 ,showNumber,total;
        private String skcString,flattag,stat,salename,depart;
        /**
         * Updated on every scroll callback; onScrollStateChanged compares them to detect that the
         * footer row has come into view.
         */
        private int lastVisibleItem,totalItemCount;
    private int overtag=9;
    private String [] note;
    /**
     * Next page number to request; MyTask advances it after each page whose count is at least 1,
     * and onActivityResult resets it to 1.
     */
    private int page=1;
    /**
     * Set on the UI thread just before slipeToCash or slipeNowDown starts, and read by that thread
     * to build the URL and, for opid, to choose the screen opened on success.
     */
    private int toCash,opid;
    /**
     * progid names both the print program sent to getprintcs and addbackprint and the
     * SharedPreferences file that receives PrintClass; houseid stays empty until GetNoteInfoTask
     * fills it from the header.
     */
    private String houseid="",custid="",key,progid="1302",custname,housename,lastHandno,lastRemark;
    public String prov_pricetype = "0",prov_discount = "1";
    private SharedPreferences sp;
    /**
     * Shared loading dialog: showProgressBar assigns a new one on the UI thread, and the task
     * callbacks cancel or dismiss whichever one the field holds at that moment.
     */
    private Dialog dialog;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_warestockwp_picking);

        // initView must run first: it reads the Wareouth extra that supplies the noteId and
        // noteNumber both tasks send, and it creates the adapter MyTask feeds.
        initView();
        setListener();
        // Both tasks go to AsyncTask's default serial executor, so MyTask builds its request only
        // after GetNoteInfoTask has stored the server's note number and accid.
        new GetNoteInfoTask().execute();          //根据noteno  获取单据信息(仓库  日期  客户  等)
        new MyTask().execute();                          //根据noteno  获取单据列表
        // Print parameters are only fetched for shipped notes in mode 3; this task also queues
        // behind the two loads and uses the houseid they fill in.
        if(wheredistag==3){
            new GetPrintParamsTask().execute();     //获取打印参数
        }

    }
    /**
     * Reads the extras and binds the views. The wareouth extra is required: its note number, id,
     * date and hand number seed the header until GetNoteInfoTask replaces them, and a missing
     * extra fails at the first getter.
     */
    private void initView(){
        accname = MainActivity.accname;
        epid    = MainActivity.epid;
        Intent intent=getIntent();
        accid  = intent.getStringExtra("accid");
        position=intent.getIntExtra("position",0);
        wheredistag=intent.getIntExtra("wheredistag",0);
        entertag=intent.getIntExtra("entertag",0);
        tag=intent.getIntExtra("tag",8);
        overtag=intent.getIntExtra("overtag",9);
        Log.v("lk",entertag+"");
        // flattag and stat are only taken when entertag is 0; otherwise they stay null, which
        // makes MyItemClick send entertag 1, and the back paths leave both extras out.
        if(entertag==0){
            flattag=intent.getStringExtra("flattag");
            stat=intent.getStringExtra("stat");
        }

        wareouths=(Wareouth)intent.getSerializableExtra("wareouth");

        noteNumber = wareouths.getNoteno();
        noteId     = wareouths.getNoteid();
        noteDate   = wareouths.getNotedate();
        note       =new String[]{noteId,noteNumber,noteDate};
        handNo     = wareouths.getHandno();

        tv_title=(TextView)findViewById(R.id.tv_common_title_option);
        drag_layout=(DragTopLayout)findViewById(R.id.drag_layout);

        //标题左边  返回
        imgBtn_back = (ImageButton)findViewById(R.id.img_common_back_option);
        //右上角工具
        imgBtn_options = (ImageButton)findViewById(R.id.img_common_options_option);
        iv_shop        = (ImageView)findViewById(R.id.iv_wareout_shop);
        iv_sale        = (ImageView)findViewById(R.id.iv_shopsaleh_add_saleman);
        iv_dp          = (ImageView)findViewById(R.id.iv_shopsaleh_add_department);
        iv_customer    = (ImageView)findViewById(R.id.iv_wareout_cust);
        relativeLayout02v = (RelativeLayout)findViewById(R.id.relativeLayout02v);
        re_saleman     = (RelativeLayout)findViewById(R.id.re_shopsaleh_add_saleman);
        tv_saleman     = (TextView)findViewById(R.id.tv_shopsaleh_add_saleman);
        re_remark      = (RelativeLayout)findViewById(R.id.relat_wareouth_add_remark);
        re_remark.setVisibility(View.VISIBLE);
        re_saleman.setVisibility(View.VISIBLE);
        re_department  = (RelativeLayout)findViewById(R.id.re_shopsaleh_add_department);
        tv_department  = (TextView)findViewById(R.id.tv_shopsaleh_add_department);
        re_department.setVisibility(View.VISIBLE);
        et_remark      = (EditText)findViewById(R.id.et_wareouth_add_remark);
        tv_noteNumber  = (TextView)findViewById(R.id.tv_wareouth_add_danjuhao);
        tv_noteDate    = (TextView)findViewById(R.id.tv_wareouth_add_date);
        tv_shop        = (TextView)findViewById(R.id.tv_wareouth_add_shopName);
        tv_chuku       = (TextView)findViewById(R.id.tv_wareouth_add_danjuhao2);
        tv_custname    = (TextView)findViewById(R.id.tv_wareouth_add_custName);
        et_zibianhao   = (EditText)findViewById(R.id.et_wareouth_add_zibianhao);
        tv_showRecord  = (TextView)findViewById(R.id.tv_common_showRecord);
        tv_totalRecord = (TextView)findViewById(R.id.tv_common_totalRecord);
        tv_showSumAmount=(TextView)findViewById(R.id.tv_wareouth_showSumAmount);
        tv_showSKC=(TextView)findViewById(R.id.tv_wareouth_show_skc);
        lv_wareouthmodi=(ListView)findViewById(R.id.lv_wareouth_add_add);
        // The mode picks the title: 0 and 2 only change the text, while 3 also reveals the row
        // showing the sales note number from the xsnoteno extra; any other mode leaves the title
        // as laid out.
        if(wheredistag==0){
            tv_title.setText("未捡单据");
        }else if(wheredistag==2){
            tv_title.setText("已捡单据");
        }else if(wheredistag==3){
            tv_title.setText("已出库");
            xsnoteno=intent.getStringExtra("xsnoteno");
            relativeLayout02v.setVisibility(View.VISIBLE);
            tv_chuku.setText(xsnoteno);
        }
        inflater      = LayoutInflater.from(this);
        // The footer's loading indicator stays hidden until onScrollStateChanged asks for another
        // page; adding the footer before setAdapter keeps it working on older ListView versions.
        footer        = inflater.inflate(R.layout.listview_footer_item,null);
        footer.findViewById(R.id.load_layout).setVisibility(View.GONE);
        lv_wareouthmodi.addFooterView(footer);
        // The adapter keeps a reference to the initially empty list; MyTask later swaps in its own
        // list through onDataChange.
        adapter       = new WarestockwpAdapter(this,list);
        lv_wareouthmodi.setAdapter(adapter);

        tv_noteNumber.setText(noteNumber);
        tv_noteDate.setText(noteDate);
        et_zibianhao.setText(handNo);
        tv_shop.setText(houseName);
        tv_custname.setText(custName);
    }
    /**
     * All picker icons are hidden and the hand number and remark fields lose touch focus, so the
     * header is display only; only the back button, the options button and the sales-note row get
     * this activity as click listener here.
     */
    private void setListener(){
        //订单项目详情
        lv_wareouthmodi.setOnItemClickListener(new MyItemClick());
        //添加客户
        iv_customer.setVisibility(View.GONE);
        //添加部门、仓库
        iv_dp.setVisibility(View.GONE);
        iv_shop.setVisibility(View.GONE);
        //添加业务员
        iv_sale.setVisibility(View.GONE);

        imgBtn_back.setOnClickListener(this);
        imgBtn_options.setOnClickListener(this);

        et_zibianhao.setFocusableInTouchMode(false);
        et_remark.setFocusableInTouchMode(false);
        relativeLayout02v.setOnClickListener(this);
    }
    /**
     * Routes header and popup clicks. Each popup item maps the mode, and in mode 0 the note's cent
     * value, to one server request; for example cent "3" in mode 0 makes the commit item send opid
     * 3, which on success opens the distribution screen. getCent must hold an integer string,
     * since Integer.valueOf throws otherwise.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()){

            case R.id.img_common_back_option:
                // Back returns to the picking list tab given by value; flattag "bb" and stat go
                // along only when this screen was entered with entertag 0, and finish removes this
                // screen.
                Intent intent2=new Intent(this, WarestockPickingActivity.class);
                if(entertag==0){
                    intent2.putExtra("flattag","bb");
                    intent2.putExtra("stat",stat);
                }
                intent2.putExtra("value",wheredistag);
                startActivity(intent2);
                finish();
                break;
            case R.id.img_common_options_option:
                //右上角菜单
                getPopuoWindowInstance();
                mPopupWindow.showAsDropDown(v);
                break;
            case R.id.re_wareouth_commons_commit:
                // These ids exist only inside the popup, so mPopupWindow has already been built
                // when they arrive.
                mPopupWindow.dismiss();
                // Mode 0 with cent 2 or more sends opid 3 and below 2 sends opid 0; mode 2
                // converts through slipeToCash with tocash 0; mode 3 sends opid 7.
                if(wheredistag==0){
                    if(Integer.valueOf(wareouths.getCent())>=2){
                        opid=3;
                        slipeNowDown();

                    }else if(Integer.valueOf(wareouths.getCent())<2){
                        opid=0;
                        slipeNowDown();

                    }
                }else if(wheredistag==2){
                    toCash=0;
                    slipeToCash();

                }else if(wheredistag==3){
                    opid=7;
                    slipeNowDown();

                }
                break;
            case R.id.re_wareouth_commons_quit:
                mPopupWindow.dismiss();
                // initPopupWindow hides this item in modes 0 and 3; in mode 0 it would only act
                // when cent is 2 or more, and modes 2 and 3 send opid 6.
                if(wheredistag==0){
                    if(Integer.valueOf(wareouths.getCent())>=2){
                      opid=0;
                        slipeNowDown();
                    }
                }else if(wheredistag==2){
                    opid=6;
                    slipeNowDown();
                }else if(wheredistag==3){
                   opid=6;
                    slipeNowDown();
                }
                break;
            case R.id.re_wareouth_jiezhang:
                mPopupWindow.dismiss();
                // Mode 0 sends opid 2 when cent is 2 or more and opid 1 otherwise; mode 2 converts
                // with tocash 1; mode 3 sends opid 8.
                if(wheredistag==0){
                    if(Integer.valueOf(wareouths.getCent())>=2){
                        opid=2;
                        slipeNowDown();
                    }else if(Integer.valueOf(wareouths.getCent())<2){
                        opid=1;
                        slipeNowDown();
                    }
                }else if(wheredistag==2){
                    toCash=1;
                    slipeToCash();
                }else if(wheredistag==3){
                    opid=8;
                    slipeNowDown();
                }
                break;
            // Only visible in mode 3; opens the XS note whose number came in the xsnoteno extra.
            case R.id.relativeLayout02v:

                Intent intent=new Intent();
                intent.setClass(this,NoteDetailsActivity.class);
                intent.putExtra("noteno",xsnoteno);
                intent.putExtra("noteType","XS");
                startActivity(intent);

                break;
        }

    }


    /**
     * Converts the picking note through the warepei2wareout action with the current toCash value,
     * on a plain thread. A result of 1 shows success and returns to the picking list for this
     * mode; any other result or an exception inside the try keeps the screen and shows a toast.
     * Each of those three outcomes dismisses the loading dialog on the UI thread.
     */
    private void slipeToCash(){

        new Thread(new Runnable() {
            @Override
            public void run() {

                // showProgressBar posts to the main thread before any of the result handlers below
                // do, so the dialog exists before they dismiss it.
                showProgressBar();
                // The signature string built from MainActivity.epid is appended after the query
                // parameters.
                String singature    = SingatureUtil.getSingature(MainActivity.epid);
                String url=Constants.HOST+"action=warepei2wareout&accid="+MainActivity.accid+"&phnoteno="+wareouths.getNoteno()+"&tocash="+toCash+singature;
                Log.v("lk",url);
                URI uri = URI.create(url);

                try {
                    String result     = HttpUtils.get(uri);
                    final JSONObject json     = new JSONObject(result);

                    String jsonStr = json.toString();
                    Log.v("lk",jsonStr);
                    // result is read as a string and parsed; a missing or non-numeric value throws
                    // into the catch and shows the network toast.
                    int result1 = Integer.parseInt(json.getString("result"));

                    if(result1==1){

                        WarestockwpPickingActivity.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                LoadingDialog.setLoadingDialogDismiss(dialog);
                                Toast.makeText(getApplicationContext(),"操作成功",Toast.LENGTH_SHORT).show();
                                Intent intent2=new Intent(WarestockwpPickingActivity.this, WarestockPickingActivity.class);
                                if(entertag==0){
                                    intent2.putExtra("flattag","bb");
                                    intent2.putExtra("stat",stat);
                                }
                                intent2.putExtra("value",wheredistag);
                                startActivity(intent2);
                                finish();

                            }
                        });

                    }else {
                        WarestockwpPickingActivity.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                LoadingDialog.setLoadingDialogDismiss(dialog);
                                Toast.makeText(getApplicationContext(),"网络异常",Toast.LENGTH_SHORT).show();
                                Log.v("info", "删除失败。。。。。");
                            }
                        });

                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    WarestockwpPickingActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            LoadingDialog.setLoadingDialogDismiss(dialog);
                            Toast.makeText(getApplicationContext(),"您的网络不佳，请检查连接是否正常",Toast.LENGTH_SHORT).show();

                        }
                    });
                }
            }
        }).start();
    }
    /**
     * Changes the note's state through changewarepeihbyid, sending its id, its number and the opid
     * chosen in onClick. On success opid 3 opens the distribution screen with wheredistag 1 and
     * every other opid returns to the picking list, and both finish this screen; on any other
     * result the server's msg is shown and the screen stays.
     */
    private void slipeNowDown(){

        new Thread(new Runnable() {
            @Override
            public void run() {

                showProgressBar();
                String singature    = SingatureUtil.getSingature(MainActivity.epid);
                String url=Constants.HOST+"action=changewarepeihbyid&accid="+MainActivity.accid+"&id="+wareouths.getNoteid()+"&noteno="+wareouths.getNoteno()+"&opid="+opid+singature;
                Log.v("lk",url);
                URI uri = URI.create(url);

           try {
               String result     = HttpUtils.get(uri);
               final JSONObject json     = new JSONObject(result);
               String jsonStr = json.toString();
               Log.v("lk",jsonStr);
               int result1 = Integer.parseInt(json.getString("result"));
               // msg is required even on success: if it is missing, getString throws and the user
               // sees the network toast instead of the success path.
               final String msg=json.getString("msg");

               if(result1==1){

                   WarestockwpPickingActivity.this.runOnUiThread(new Runnable() {
                       @Override
                       public void run() {
                           LoadingDialog.setLoadingDialogDismiss(dialog);
                           Toast.makeText(getApplicationContext(),"操作成功",Toast.LENGTH_SHORT).show();
                           // Example: mode 0, cent 2 or more, commit item gives opid 3, so this
                           // branch forwards the note, its list position, accid and the operator
                           // name, plus flattag and stat when entered with entertag 0.
                           if(opid==3){
                               Intent intent =new Intent(WarestockwpPickingActivity.this,WarestockPickingButuionActivity.class);
                               intent.putExtra("wareouth", wareouths);
                               intent.putExtra("position", position);
                               intent.putExtra("accid", accid);
                               intent.putExtra("epname", MainActivity.epname);
                               if(entertag==0){
                                   intent.putExtra("flattag","bb");
                                   intent.putExtra("stat",stat);
                               }
                               intent.putExtra("wheredistag",1);
                               startActivity(intent);
                           }else{
                               Intent intent2=new Intent(WarestockwpPickingActivity.this, WarestockPickingActivity.class);
                               if(entertag==0){
                                   intent2.putExtra("flattag","bb");
                                   intent2.putExtra("stat",stat);
                               }
                               intent2.putExtra("value",wheredistag);
                               startActivity(intent2);
                           }
                           finish();

                       }
                   });

               }else {
                  WarestockwpPickingActivity .this.runOnUiThread(new Runnable() {
                       @Override
                       public void run() {
                           LoadingDialog.setLoadingDialogDismiss(dialog);
                           Toast.makeText(getApplicationContext(),msg,Toast.LENGTH_SHORT).show();
                           Log.v("info", "删除失败。。。。。");
                       }
                   });

               }
           }catch (Exception e){
               e.printStackTrace();
               WarestockwpPickingActivity.this.runOnUiThread(new Runnable() {
                   @Override
                   public void run() {
                       LoadingDialog.setLoadingDialogDismiss(dialog);
                       Toast.makeText(getApplicationContext(),"您的网络不佳，请检查连接是否正常",Toast.LENGTH_SHORT).show();

                   }
               });
           }
            }
        }).start();
    }
    //从详情页返回后刷新列表
    @Override
    protected void onActivityResult(int requestCode, int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // On RESULT_OK, listWareouth, list and the adapter's list can be separate objects before
        // the first load and the same object after it, so all three are cleared. Resetting page
        // to 1 makes MyTask refetch from the first page.
        switch (resultCode){

            case RESULT_OK:
                page=1;
                listWareouth.clear();
                list.clear();
                adapter.clear();
                new MyTask().execute();
                break;
            // Result code 5 clears only the adapter's list; once a page has loaded that is the
            // same object as list and listWareouth, so MyTask's copy in onPreExecute starts empty
            // and the reload begins again at page 1.
            case 5:

                adapter.clear();
                page=1;
                new MyTask().execute();       //重新获取
                break;
            default:
                break;
        }
    }
    //列表滚动判断
    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        super.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
        drag_layout.setTouchMode(AttachUtil.isAdapterViewAttach(lv_wareouthmodi));       //listview实现下后上拉刷新
        this.totalItemCount=totalItemCount;
        lastVisibleItem = firstVisibleItem + visibleItemCount;
    }
    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        super.onScrollStateChanged(view, scrollState);
        // A page is requested only when the footer is visible and scrolling has stopped; isLoading
        // blocks a second request while one is pending, and MyTask clears it in onPostExecute.
        if(lastVisibleItem == totalItemCount && scrollState == SCROLL_STATE_IDLE){
            if(!isLoading){
                isLoading = true;
                footer.findViewById(R.id.load_layout).setVisibility(View.VISIBLE);
                onLoad();
            }
        }
    }
    /**
     * When showNumber already equals total every row is loaded, so the footer is hidden and a
     * toast replaces the request; otherwise MyTask fetches the page held in page.
     */
    private void onLoad() {
            if(showNumber==total){
                footer.findViewById(R.id.load_layout).setVisibility(View.GONE);
                Toast.makeText(getApplicationContext(), "已加载完全部数据", Toast.LENGTH_SHORT).show();
            }else {
                  new MyTask().execute();
            }
    }
    //右上角加载遮罩
private void getPopuoWindowInstance(){

    // The popup is built once and reused; its labels depend only on the mode, tag, overtag and
    // cent, which stay fixed for this screen, so it never needs rebuilding.
    if(mPopupWindow!=null){

        if(mPopupWindow.isShowing()){
            mPopupWindow.dismiss();
        }
    }else{
        initPopupWindow();
    }

}
    //popupwindown初始化
    private void initPopupWindow() {

        // Inflates the menu and labels it for the mode; outside touch, focus and a background
        // drawable together let a tap outside the popup close it. Mode 0 uses cent to choose
        // between two label sets and hides the quit item, mode 2 labels three actions, and mode 3
        // hides quit and sets tv_first to the print text in every branch.
        View popupWindow     = LayoutInflater.from(this).inflate(R.layout.popup_window_warestock,null);
        mPopupWindow         = new PopupWindow(popupWindow,ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT);
        //获取焦点
        mPopupWindow.setOutsideTouchable(true);
        mPopupWindow.setFocusable(true);

        mPopupWindow.setBackgroundDrawable(new BitmapDrawable());
        re_jiezhang     = (RelativeLayout)popupWindow.findViewById(R.id.re_wareouth_jiezhang);
        re_commit      = (RelativeLayout)popupWindow.findViewById(R.id.re_wareouth_commons_commit);
        re_quit   = (RelativeLayout)popupWindow.findViewById(R.id.re_wareouth_commons_quit);
        re_zairu   = (RelativeLayout)popupWindow.findViewById(R.id.re_wareouth_commons_zairu);

        tv_first     = (TextView)popupWindow.findViewById(R.id.llid);
        tv_second    =(TextView)popupWindow.findViewById(R.id.secondtv);
        tv_third     =(TextView)popupWindow.findViewById(R.id.thirdtv);
        tv_four      =(TextView)popupWindow.findViewById(R.id.four);
        re_jiezhang.setOnClickListener(this);
        re_commit.setOnClickListener(this);
        re_quit.setOnClickListener(this);
        re_zairu.setOnClickListener(this);
        if(wheredistag==0){
            if(Integer.valueOf(wareouths.getCent())>=2){
                tv_first.setText("取消审核");
                tv_second.setText("开始捡货");
                re_quit.setVisibility(View.GONE);
                tv_third.setText("返单");
            }else if(Integer.valueOf(wareouths.getCent())<2){
                re_quit.setVisibility(View.GONE);
                tv_first.setText("开始审核");
                tv_second.setText("返单");
            }
        }else if(wheredistag==2){

            tv_first.setText("转收银台");
            tv_second.setText("转出库单");
            tv_third.setText("返上一级");

        }else if(wheredistag==3){
            re_quit.setVisibility(View.GONE);
            // Mode 3 hides commit when tag is 2, or when tag is 0 or 1 with overtag 1; for example
            // tag 1 with overtag 0, or the defaults tag 8 and overtag 9, keep commit visible as
            // the shipping item.
            if(tag==2){
                re_commit.setVisibility(View.GONE);
                tv_first.setText("打印");
            }else if(tag==0||tag==1){

                if(overtag==1){
                    re_commit.setVisibility(View.GONE);
                    tv_first.setText("打印");
                }else{
                    re_commit.setVisibility(View.VISIBLE);
                    tv_second.setText("发货");
                    tv_first.setText("打印");}
            }else{
                re_commit.setVisibility(View.VISIBLE);
                tv_second.setText("发货");
                tv_first.setText("打印");
            }
        }
    }

    /**
     * Opens the item detail screen for the tapped row with request code 1, whose result reaches
     * onActivityResult. The footer was added without data, so tapping it yields a null item and is
     * ignored. The extras read back what MyTask stored: saleid from SALEID via setGuazhang,
     * colorid from COLORID via setFreecurr, and chaer from BALAMT's integer part via setCustname.
     */
    class MyItemClick implements AdapterView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            Wareouth wareouth = (Wareouth)lv_wareouthmodi.getItemAtPosition(position);
            if (wareouth == null) {
                return;
            }
            Intent intent = new Intent(WarestockwpPickingActivity.this, WarestockPickingButuiondetialActivity.class);
            intent.putExtra("wareid",     wareouth.getNoteid());
            intent.putExtra("saleid",     wareouth.getGuazhang());
            intent.putExtra("colorid",    wareouth.getFreecurr());
            intent.putExtra("colorname",  wareouth.getTotalamt());
            intent.putExtra("wareno",     wareouth.getNoteno());     //货号
            intent.putExtra("warename",   wareouth.getNotedate());
            intent.putExtra("noteno",     noteNumber);             //单据号
            intent.putExtra("sstag",      10);
            intent.putExtra("yingjian",   wareouth.getStatetag());
            intent.putExtra("yijian",     wareouth.getTotalcurr());
            intent.putExtra("chaer",      wareouth.getCustname());
            intent.putExtra("huowei",     wareouth.getHousename());
            intent.putExtra("imageurl",   wareouth.getOperant());
            intent.putExtra("wareouth",   wareouth);
            // flattag is only set when this screen was entered with entertag 0, so an empty value
            // sends entertag 1 to the detail screen instead of the flattag and stat pair.
            if (TextUtils.isEmpty(flattag)) {
                intent.putExtra("entertag", 1);
            } else {
                intent.putExtra("flattag", "bb");
                intent.putExtra("stat", stat);
            }
            startActivityForResult(intent, 1);
        }
    }
    /**
     * Loads one page of the note's item lines and returns every row loaded so far. onPreExecute
     * copies listWareouth, doInBackground appends the parsed page to that copy, and onPostExecute
     * installs the copy as list, listWareouth and the adapter's data. A syserror response, a zero
     * count, or any parse or network failure returns null and leaves the shown rows unchanged.
     */
    class MyTask extends AsyncTask<String,Void,ArrayList<Wareouth>> {
        private ArrayList<Wareouth> rows;
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
              isLoading = true;
            // The copy is taken on the UI thread before the background work starts, so the
            // background thread never appends to the list the adapter is showing.
            rows = new ArrayList<Wareouth>(listWareouth);
        }
        @Override
        protected void onPostExecute(ArrayList<Wareouth> result) {
            super.onPostExecute(result);
            // Closes the shared loading dialog and clears the field so later null checks skip it.
            if(dialog != null && dialog.isShowing()){
                dialog.cancel();
                dialog=null;
            }
            // A null result only ends the loading state and hides the footer; the count labels
            // keep their previous values.
            if (result!= null) {
                list = result;
                listWareouth = result;
                    showNumber=result.size();
                    if (adapter == null) {
                        adapter = new WarestockwpAdapter(WarestockwpPickingActivity.this, result);  //adapter注入listview
                        lv_wareouthmodi.setAdapter(adapter);
                        showNumber();
                        isLoading = false;
                    } else {
                        // onDataChange points the adapter at this same list object, which is why
                        // list, listWareouth and the adapter share one list after a load.
                        adapter.onDataChange(result);
                        showNumber();
                        isLoading = false;
                        footer.findViewById(R.id.load_layout).setVisibility(View.GONE);
                }
            } else {
                isLoading = false;
                footer.findViewById(R.id.load_layout).setVisibility(View.GONE);
            }
        }
        @Override
        protected ArrayList<Wareouth> doInBackground(String... params) {

            // key is a field shared with GetSaleManInfo and BackgroudPrintTask, which append it
            // without computing it themselves.
            key = SingatureUtil.getSingature(epid);
            showProgressBar();
            // Uses the page and noteNumber current when the background work starts; accid here is
            // the field GetNoteInfoTask may already have replaced.
            String url = Constants.HOST + "action=warepeimchecksumlist&page=" + page + "&rows=" + Constants.ROWS + "&noteno=" + noteNumber+"&accid="+accid+key;
            Log.v("lk",url);
            try {
                URI uri = URI.create(url);
                String result = HttpUtils.get(uri);
                final JSONObject json = new JSONObject(result);
                String jsonStr = json.toString();
                // The check is on the whole JSON text, so the word syserror anywhere in the
                // response, even inside a value, takes this branch and shows the server prompt.
                if (jsonStr.contains("syserror")) {
                    final String syserror = json.getString("syserror");
                    WarestockwpPickingActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            ShowDialog.showPromptDialog(WarestockwpPickingActivity.this, accid, accname, syserror);
                        }
                    });
                    return null;
                }else {
                    Log.v("lk", json.toString());
                    String result1 = json.getString("total");
                    // total has the form count^sum^skc: "45^120^8" gives total 45, finalSum 120
                    // and skcString "8". sums[1] and sums[2] are read only when the count is at
                    // least 1, so a zero count returns null and keeps the previous sum and SKC.
                    String[] sums = result1.split("\\^");
                    total = Integer.parseInt(sums[0]);
                    if(total>=1)
                    {
                        // page moves on as soon as a non-empty answer arrives, ready for the next
                        // onLoad.
                        page++;
                        finalSum = Integer.parseInt(sums[1]);
                        skcString = sums[2];
                        JSONArray jsonArray = json.getJSONArray("rows");
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject obj = jsonArray.getJSONObject(i);
                            String wareid   = obj.getString("WAREID");
                            String wareno   = obj.getString("WARENO");
                            String warename = obj.getString("WARENAME");
                            String imageurl = obj.getString("IMAGENAME0");
                            String amount  =obj.getString("AMOUNT");
                            // Each decimal text must contain a dot: "12.00" becomes "12", while a
                            // value without one makes substring throw, and the whole page is then
                            // dropped through the catch. FACTAMT and BALAMT below follow the same
                            // rule.
                            String result2 =amount.substring(0,amount.lastIndexOf("."));
                            String price=obj.getString("COLORNAME");
                            String factamt=obj.getString("FACTAMT");
                            String result3 =factamt.substring(0,factamt.lastIndexOf("."));
                            String price0   =obj.getString("LOCALE");
                            String balAmt=obj.getString("BALAMT");
                            String result4=balAmt.substring(0,balAmt.lastIndexOf("."));
                            String handNo=obj.getString("UNITS");
                            String saleid=obj.getString("SALEID");
                            String colorId=obj.getString("COLORID");

                            // Wareouth doubles as the row holder: besides the eight constructor
                            // values, BALAMT's integer part, UNITS, SALEID and COLORID go into the
                            // custname, balcent, guazhang and freecurr slots, three of which
                            // MyItemClick reads back.
                            Wareouth wareouth1 = new Wareouth(wareid,wareno,warename,imageurl,result2,price,result3,price0);
                            wareouth1.setCustname(result4);
                            wareouth1.setBalcent(handNo);
                            wareouth1.setGuazhang(saleid);
                            wareouth1.setFreecurr(colorId);
                            rows.add(wareouth1);
                        }
                        // A copy of listWareouth with this page's rows appended is returned on
                        // every page, so the adapter always holds every row loaded so far and
                        // showNumber is the running count.
                        return rows;   //返回集合
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                WarestockwpPickingActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(getApplicationContext(),"您的网络不佳，请检查连接是否正常",Toast.LENGTH_SHORT).show();
                    }
                });
                Log.v("info",".........json解析异常......e.......");
            }
            return null;

        }
    }
  /**
   * Writes the loaded count, the server's total count, the sum and the SKC text into their labels;
   * MyTask calls it after each successful page.
   */
  public void showNumber(){
       tv_showRecord.setText(showNumber + "");
       tv_totalRecord.setText(total+"");
       tv_showSumAmount.setText(finalSum + "");
        tv_showSKC.setText(skcString);
  }
    /**
     * Fetches the print parameters and saves one digit of them as PrintClass in the
     * SharedPreferences file named by progid. doInBackground returns XXX, "000" when XXX is empty,
     * or null on syserror, a result of 0 or less, or failure. onPostExecute reads the third
     * character, so "012" stores 2, a string shorter than three stores 0, and a null result saves
     * nothing.
     */
    class GetPrintParamsTask extends AsyncTask<String,Void,String>{
        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            int printWay=0;
            dialog.dismiss();
            if(result!=null){
                if(result.length()<3){
                    printWay=0;
                }else{
                    printWay=Integer.parseInt(String.valueOf(result.charAt(2)));
                }
                sp=WarestockwpPickingActivity.this.getSharedPreferences(progid, Context.MODE_PRIVATE);
                SharedPreferences.Editor editor=sp.edit();
                editor.putInt("PrintClass", printWay);
                editor.commit();
            }
        }
        @Override
        protected String doInBackground(String... params) {
            showProgressBar();
            String xxx=null;
            String singature    = SingatureUtil.getSingature(epid);
            String url;
            // progid is fixed at "1302" in this class, so the URL always takes this branch and
            // carries the houseid that GetNoteInfoTask filled in.
            if(progid.equals("1201")||progid.equals("1302")||progid.equals("1303")){
                url=Constants.HOST+"action=getprintcs&progid="+progid+"&houseid="+houseid+singature;
            }else{
                url=Constants.HOST+"action=getprintcs&progid="+progid+singature;
            }
            URI printUri = URI.create(url);
            try{
                String result5 = HttpUtils.get(printUri);
                final JSONObject json5 = new JSONObject(result5);
                if(!json5.toString().contains("syserror")){
                    int total5 = json5.getInt("result");
                    if(total5>0){
                        String param=json5.getString("XXX");
                        if(TextUtils.isEmpty(param)){
                            xxx="000";
                        }else{
                            xxx=param;
                        }
                    }
                }else{
                    WarestockwpPickingActivity.this.runOnUiThread(new Runnable() {
                        // syserror is read when this Runnable is built on the background thread,
                        // so a JSON error here still lands in the surrounding catch.
                        final String syserror=json5.getString("syserror");
                        @Override
                        public void run() {

                            ShowDialog.showPromptDialog(WarestockwpPickingActivity.this,accid,accname,syserror);

                        }
                    });
                }

            }catch(Exception e){
                e.printStackTrace();
                WarestockwpPickingActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(getApplicationContext(),"您的网络不佳，请检查连接是否正常",Toast.LENGTH_SHORT).show();
                    }
                });
            }
            return xxx;
        }
    }


    //自定义适配器
    public void showProgressBar() {
        // Can be called from any thread: it posts to the UI thread, where it creates a new loading
        // dialog, stores it in the shared dialog field and shows it.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                dialog = LoadingDialog.getLoadingDialog(WarestockwpPickingActivity.this);
                dialog.show();
            }
        });
    }

    /**
     * Row adapter over the list reference it is given, not a copy, so addItem, deleteData, upData
     * and clear also change whatever list the activity shares with it; each change notifies the
     * ListView, and the changing methods return the new count.
     */
    public class WarestockwpAdapter extends BaseAdapter{
        private Context context;
        private List<Wareouth> list;
        private LayoutInflater inflater;
        public WarestockwpAdapter(Context context, List<Wareouth> list) {
            this.context = context;
            this.list = list;
            inflater = LayoutInflater.from(context);
        }
        //数据重新加入
        public void onDataChange(List<Wareouth> list) {
            this.list = list;
            this.notifyDataSetChanged();
        }

        //增加数据
        public int addItem(final Wareouth wareouth) {
            // New items go to the top of the list.
            list.add(0,wareouth);
            this.notifyDataSetChanged();
            return getCount();
        }
        //删除数据
        public int  deleteData(int position) {
            list.remove(position);
            this.notifyDataSetChanged();
            return getCount();
        }
        //更新数据
        public int  upData(int position, Wareouth wareouth) {
            list.set(position, wareouth);
            this.notifyDataSetChanged();
            return getCount();
        }
        //清空数据
        public void  clear() {
            list.clear();
            this.notifyDataSetChanged();
        }
        @Override
        public int getCount() {
            return list.size();
        }
        @Override
        public Object getItem(int position) {
            return list.get(position);
        }
        @Override
        public long getItemId(int position) {
            return position;
        }
        @Override
        public View getView(int position,  View convertView,  ViewGroup parent) {
            //优化listview
            final ViewHolder viewHolder;

            // A recycled row reuses the views found when it was first inflated, kept in its tag.
            if (convertView == null) {
                viewHolder=new ViewHolder();
                //绑定布局
                convertView = inflater.inflate(R.layout.activity_warestock_item, null);
                viewHolder.showTotalImg=(ImageView)convertView.findViewById(R.id.listitem_image);
                viewHolder.showImgllLayout=(LinearLayout)convertView.findViewById(R.id.llk);
                viewHolder.linearLayout01=(LinearLayout)convertView.findViewById(R.id.llop);
                viewHolder.linearLayout02=(LinearLayout)convertView.findViewById(R.id.lloj);
                viewHolder.tv_wareNumber=(TextView)convertView.findViewById(R.id.tv_wareouth_notenumber);
                viewHolder.tv_wareName=(TextView)convertView.findViewById(R.id.tv_wareouth_notedate);
                viewHolder.tv_wareColor=(TextView)convertView.findViewById(R.id.tv_wareouth_notecustname);
                viewHolder.tv_wareSize=(TextView)convertView.findViewById(R.id.tv_wareouth_notemoney2);
                viewHolder.tv_wareSum=(TextView)convertView.findViewById(R.id.tv_wareouth_notesum);
                viewHolder.tv_wareUniPrice=(TextView)convertView.findViewById(R.id.tv_wareouth_notemoney);
                viewHolder.tv_color=(TextView)convertView.findViewById(R.id.ljfk);
                convertView.setTag(viewHolder);

            }else{
                viewHolder=(ViewHolder)convertView.getTag();
            }
            //绑定数据
            final Wareouth wareouth=list.get(position);
            // getOperant holds the image name; with none, the pending Glide load for this recycled
            // ImageView is cleared before the default photo is set, so an earlier row's image
            // cannot arrive later.
            if (!wareouth.getOperant().equals("")) {
                Glide.with(context)
                        .load(Constants.IMAGE_HOST + wareouth.getOperant())
                        .crossFade()
                        .into(viewHolder.showTotalImg);
            }else {
                Glide.clear(viewHolder.showTotalImg);
                viewHolder.showTotalImg.setImageResource(R.drawable.default_photo);
            }

            // Mode 0 hides the two extra layouts; since the mode never changes on this screen,
            // recycled rows never need them shown again.
            if(wheredistag==0){
                viewHolder.linearLayout01.setVisibility(View.GONE);
                viewHolder.linearLayout02.setVisibility(View.GONE);
            }

            viewHolder.tv_wareNumber.setText(wareouth.getNotedate());
            viewHolder.tv_wareName.setText(wareouth.getStatetag());
            viewHolder.tv_wareColor.setText(wareouth.getNoteno());
            viewHolder.tv_wareSize.setText(wareouth.getTotalcurr());
            viewHolder.tv_color.setText(wareouth.getTotalamt());
            viewHolder.tv_wareSum.setText(wareouth.getHousename());
            // tv_wareUniPrice shows getCustname, which MyTask fills with the integer part of
            // BALAMT.
            viewHolder.tv_wareUniPrice.setText(wareouth.getCustname());
            // A new listener is set on every bind so a recycled row opens the image of the item it
            // now shows; rows without an image name ignore the tap.
            viewHolder.showImgllLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if(!wareouth.getOperant().equals("")){
                        Intent intent =new Intent(context,OrderMeetImageActivity.class);
                        intent.putExtra("id",wareouth.getNoteid());
                        intent.putExtra("imagename",wareouth.getOperant());
                        intent.putExtra("warename",wareouth.getNotedate());
                        intent.putExtra("wareno",wareouth.getNoteno());
                        context.startActivity(intent);
                    }

                }
            });




            return convertView;
        }

         class ViewHolder{
            ImageView showTotalImg;
            LinearLayout showImgllLayout;
            TextView tv_wareNumber,tv_wareName,tv_wareColor,tv_wareSize,tv_wareUniPrice,tv_wareSum,tv_color;
            LinearLayout linearLayout01,linearLayout02;
        }
    }

    /**
     * Fetches the note header with getwarepeihbyid, asking only for the fields in fieldlist. When
     * the server's total is exactly 1 it copies the row into the activity's header fields,
     * including the accid and houseid later requests use, and updates the header views on the UI
     * thread; any other total shows a toast. onPostExecute only closes the loading dialog.
     */
    class GetNoteInfoTask extends AsyncTask<String,Void,String> {
        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            if (dialog != null && dialog.isShowing()) {
                dialog.cancel();
                dialog = null;
            }
        }
        @Override
        protected String doInBackground(String... params) {
            String phnoteno = null;
            key = SingatureUtil.getSingature(epid);
            showProgressBar();
            // The signature key is inserted right after accid here, before id and noteno, unlike
            // the other requests, which end with it.
            String url = Constants.HOST + "action=getwarepeihbyid&accid=" + accid + key+"&id="+noteId+"&noteno="+noteNumber+"&showbalcurr=1&fieldlist=a.id,a.noteno,a.accid,a.notedate,a.houseid,a.dptid,a.totalcurr,a.totalamt,a.remark,a.custid,a.handno,a.operant,a.statetag,b.pricetype,b.discount";
            URI uri = URI.create(url);
            Log.v("lk",url);

            try {
                String result = HttpUtils.get(uri);
                final JSONObject json = new JSONObject(result);
                final String jsonStr = json.toString();
                Log.v("lk",json.toString());
                if (jsonStr.contains("syserror")) {
                    String syserror = json.getString("syserror");
                    WarestockwpPickingActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            ShowDialog.showPromptDialog(WarestockwpPickingActivity.this, accid, accname, syserror);

                        }
                    });

                } else {

                    int result1     = json.getInt("total");
                    JSONArray rows = json.getJSONArray("rows");
                    // Exactly one header row is expected; zero or several rows leave the intent
                    // values in place and show a toast.
                    if(result1==1) {
                        JSONObject obj = rows.getJSONObject(0);

                        // These assignments run on the background thread; the views are set
                        // afterwards through runOnUiThread because views may only be changed on
                        // the UI thread.
                        noteId = obj.getString("ID");
                        noteNumber = obj.getString("NOTENO");
                        accid = obj.getString("ACCID");
                        noteDate = obj.getString("NOTEDATE");
                        houseid = obj.getString("HOUSEID");
                        housename = obj.getString("HOUSENAME");
                        custid = obj.getString("CUSTID");
                        custname =obj.getString("CUSTNAME");
                        lastHandno=obj.getString("HANDNO");
                        prov_pricetype = obj.getString("PRICETYPE");
                        prov_discount = obj.getString("DISCOUNT");
                        lastRemark=obj.getString("REMARK");
                        salename=obj.getString("SALEMANNAME");
                        depart=obj.getString("DPTNAME");

                        WarestockwpPickingActivity.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                tv_noteDate.setText(noteDate);
                                tv_shop.setText(housename);
                                tv_custname.setText(custname);
                                et_zibianhao.setText(lastHandno);
                                et_remark.setText(lastRemark);
                                tv_saleman.setText(salename);
                                tv_department.setText(depart);
                                tv_noteNumber.setText(noteNumber);
                            }
                        });

                        // phnoteno is set only on success, so the task returns null otherwise.
                        phnoteno=noteNumber;

                    }else{
                        WarestockwpPickingActivity.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(WarestockwpPickingActivity.this,"获取信息失败，重新再进入此页获取",Toast.LENGTH_SHORT).show();
                            }
                        });
                    }
                }

            } catch (Exception e) {
                e.printStackTrace();
                WarestockwpPickingActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(getApplicationContext(), "您的网络不佳，请检查连接是否正常", Toast.LENGTH_SHORT).show();

                    }
                });

            }
            return phnoteno;
        }

    }

    //返回键回到捡货列表
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean result;

        // The back key does the same as the back button: it opens the picking list for this mode,
        // with flattag and stat when entertag is 0, finishes this screen and consumes the key;
        // other keys keep the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            Intent intent2=new Intent(this, WarestockPickingActivity.class);
            intent2.putExtra("value",wheredistag);
            if(entertag==0){
                intent2.putExtra("flattag","bb");
                intent2.putExtra("stat",stat);
            }
            startActivity(intent2);
            finish();
            result = true;
        } else {
            result = super.onKeyDown(keyCode, event);
        }
        return result;
    }
    //获取业务员
    class GetSaleManInfo extends AsyncTask<String,Void,String> {
        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
                dialog = null;
            }
            if(s!=null){
                tv_saleman.setText(s);
            }

        }

        @Override
        protected String doInBackground(String... params) {
            String salName=null;
            showProgressBar();
            String url = Constants.HOST + "action=getwaresalemanname&accid=" + accid + "&noteno=" + noteNumber+key;
            URI uri = URI.create(url);
            try {
                String result = HttpUtils.get(uri);
                final JSONObject json = new JSONObject(result);
                if (json.toString().contains("syserror")) {
                    final String syserror = json.getString("syserror");
                    WarestockwpPickingActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            ShowDialog.showPromptDialog(WarestockwpPickingActivity.this, accid, accname, syserror);
                        }
                    });
                } else {
                    // This local total shadows the activity's total field, so the paging counts
                    // are untouched.
                    int total = Integer.parseInt(json.getString("total"));
                    if (total == 1) {
                        JSONArray jsonArray = json.getJSONArray("rows");
                        JSONObject obj = jsonArray.getJSONObject(0);
                        // The NOTENO value is discarded; reading it only makes a row without that
                        // key throw into the catch.
                        obj.getString("NOTENO");
                       salName = obj.getString("SALEMANLIST");

                    }
                }
            }catch(Exception e) {
                e.printStackTrace();
                WarestockwpPickingActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(getApplicationContext(),"您的网络不佳，请检查连接是否正常",Toast.LENGTH_SHORT).show();

                    }
                });
                return salName;
            }
            return salName;
        }
    }
    //出库单 打印标签返写
    private class BackgroudPrintTask extends AsyncTask<String,List<String>,String>{
        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            dialog.dismiss();
        }

        @Override
        protected String doInBackground(String... params) {
            showProgressBar();
                     // accname is passed through Uri.encode so characters such as spaces or &
                     // neither break the query nor make URI.create reject the URL; the other
                     // values are inserted as they are.
                     String  urlCode  = Constants.HOST +"action=addbackprint&progid="+progid+"&accid="+accid+"&houseid="+houseid+"&noteid="+noteId+"&noteno="+noteNumber+"&lastop="+Uri.encode(accname)+key;
                    URI uri = URI.create(urlCode);

                    try{
                        String result = HttpUtils.get(uri);
                        final JSONObject codeArr = new JSONObject(result);
                        if (codeArr.toString().contains("syserror")) {
                            final String syserror = codeArr.getString("syserror");
                            WarestockwpPickingActivity.this.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    ShowDialog.showPromptDialog(WarestockwpPickingActivity.this, accid, accname, syserror);

                                }
                            });
                        }else{
                            int result1=codeArr.getInt("result");
                            final String msg=codeArr.getString("msg");
                            if(result1==1){
                                WarestockwpPickingActivity.this.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        Toast.makeText(com.calsatro.skydstore.activity.WarestockwpPickingActivity.this,msg,Toast.LENGTH_SHORT).show();
                                    }
                                });
                            }else{
                                WarestockwpPickingActivity.this.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        Toast.makeText(com.calsatro.skydstore.activity.WarestockwpPickingActivity.this, msg, Toast.LENGTH_SHORT).show();
                                    }
                                });
                            }
                        }
                    }catch (Exception e){
                        e.printStackTrace();
                    }
            return null;
        }
    }
}
