/*
 * Shows a paged, filterable list of ordered wares for one order meeting and, when a row is tapped,
 * a color-by-size grid of that ware's ordered amounts. Startup runs GetOMSubjectTask, which stores
 * the first meeting's OMID; only when it succeeds does it reveal the filter button and start
 * MyTask for page 1. MyTask appends each page to the activity's list, which the list adapter holds
 * as the same object, and scrolling to the bottom while idle calls onLoad for the next page until
 * the count reaches the server total. A filter result clears the list, page and total and bumps
 * loadGeneration, so pages still in flight are discarded. Tapping a row runs ColorAndSizeTask,
 * which fills colorList, sizeList and amountList before initDialog builds the grid from them.
 */
package com.calsatro.skydstore.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.calsatro.skydstore.R;
import com.calsatro.skydstore.domain.WareCode;
import com.calsatro.skydstore.utils.Constants;
import com.calsatro.skydstore.utils.HttpUtils;
import com.calsatro.skydstore.utils.LoadingDialog;
import com.calsatro.skydstore.utils.ShowDialog;
import com.calsatro.skydstore.view.MyScrollView9;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

//订货实时监控
public class OrderMonitorActivity extends BaseActivity {
   /**
    * Loading dialog shared by all tasks: showProgressBar puts it up from a worker thread and each
    * task's onPostExecute dismisses it.
    */
   private Dialog dialog;
   private TextView tv_title;
   private ImageButton  ibtn_back, ibtn_flter;
   private TextView showRecord, totalRecord;
   private TextView tv_total_amount;
   private TextView tv_total_retailcurr;
   private TextView tv_total_num;
   private ListView infoList;
   
   /**
    * Row last tapped; initDialog reads its ware number and name, so onItemClick must set it before
    * ColorAndSizeTask finishes.
    */
   private WareCode wareCode;
   /**
    * Detail dialog; initDialog builds a new one each time a detail load succeeds.
    */
   private  Dialog alertDialog;
   /**
    * Index just past the last visible row, written by onScroll and compared with totalItemCount to
    * detect the bottom of the list.
    */
   private int lastVisibleItem;
   private int totalItemCount;
   private OrderMonitorAdapter adapter;
   private OrderMonitorDialogAdapter adapter2;
   // 总集合
   private List<WareCode> list = new ArrayList<WareCode>();
   //记录下一次要加载的页码
   private int page = 1;
   /**
    * Server row count from the latest MyTask response; onLoad compares it with list.size() to stop
    * paging, and a filter reset puts it back to 0.
    */
   private int total;
   // 是否正在加载中
   private boolean isLoading;
   // Changes each time the filter is applied; pages requested earlier are then dropped.
   private int loadGeneration;
   /**
    * Horizontal scroll views registered through addHViews, in registration order, so the last one
    * gives the current horizontal offset.
    */
   private List<MyScrollView9> mScrollViews = new ArrayList<MyScrollView9>();
   private Button btn_close;
   private TextView warenoTxt,warenameTxt;
   private LinearLayout ll_color,ll_size,ll_amount;
   private TableLayout table;
   /**颜色列表*/
   private List<Map<String, String>> colorList = new ArrayList<Map<String,String>>();
   /**尺码列表*/
   private List<Map<String, String>> sizeList = new ArrayList<Map<String,String>>();
   /**数量列表*/
   private List<Map<String, String>> amountList = new ArrayList<Map<String , String>>();
   /**用来存储EditText*/
   private List<EditText> listEt=new ArrayList<EditText>();
   /**客户编号*/
   private String custidlist;
   /**
    * Meeting id stored by GetOMSubjectTask; the requests of MyTask and ColorAndSizeTask both carry
    * it.
    */
   private String omid;

   @Override
   protected void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      setContentView(R.layout.activity_order_monitor);
      //默认隐藏软键盘
      this.getWindow().setSoftInputMode(
              WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
      initView();
      // Looks up the meeting first; the ware list is requested only from its onPostExecute,
      // because every list request sends omid.
      new GetOMSubjectTask().execute();
   }

   private void initView() {
      tv_title = (TextView) this.findViewById(R.id.tv_common_title);
      ibtn_back = (ImageButton) this.findViewById(R.id.img_common_back);
      ibtn_flter = (ImageButton) this.findViewById(R.id.img_common_filter);
      tv_title.setText("订货实时监控");
      ImageButton ibtn_add= (ImageButton) this.findViewById(R.id.img_common_add);
      // The add button is not used here, and the filter button stays hidden until GetOMSubjectTask
      // finds a meeting.
      ibtn_add.setVisibility(View.GONE);
      ibtn_flter.setVisibility(View.GONE);
      
      showRecord = (TextView) this.findViewById(R.id.tv_common_showRecord);
      totalRecord = (TextView) this.findViewById(R.id.tv_common_totalRecord);

      //列表中上面的3个TextView
      tv_total_amount = (TextView) this.findViewById(R.id.tv_total_amount);
      tv_total_retailcurr = (TextView) this.findViewById(R.id.tv_total_retailcurr);
      tv_total_num = (TextView) this.findViewById(R.id.tv_total_num);

      infoList = (ListView) this.findViewById(R.id.infoList);
      // The activity handles row clicks, scrolling and button clicks itself through the overrides
      // below.
      infoList.setOnItemClickListener(this);
      
      ibtn_back.setOnClickListener(this);
      infoList.setOnScrollListener(this);
      ibtn_flter.setOnClickListener(this);
   }

   @Override
   public void onClick(View v) {
      if (v.getId() == ibtn_back.getId()) {
         onBackPressed();
      } else if(v.getId() == ibtn_flter.getId()){
         // Filter screen is started with request code 0; its answer arrives in onActivityResult
         // and is acted on only for result code 31.
         Intent it=new Intent(OrderMonitorActivity.this,OrderMonitorFilterActivity.class);
         startActivityForResult(it,0);
      }
   }

   @Override
   public void onItemClick(AdapterView<?> parent, View view, int position,
                           long id) {
       // The item comes from the adapter, so it is the entry of list at that position.
       wareCode=(WareCode) parent.getItemAtPosition(position);
       //清空上一次弹窗中的内容
       if (ll_color!=null) {
           // The null checks cover the first tap, when no dialog exists yet; later these fields
           // still point at the previous dialog's views until initDialog rebinds them.
           ll_color.removeAllViews();
       }
       if (ll_size!=null) {
           ll_size.removeAllViews();
       }
       if (table!=null) {
           table.removeAllViews();
       }

       // Detail load runs off the UI thread, and the dialog opens only if the task returns
       // non-null.
       new ColorAndSizeTask().execute(wareCode.getWareId());
   }

   @Override
   public void onScroll(AbsListView view, int firstVisibleItem,
                        int visibleItemCount, int totalItemCount) {
       //第一个可见item+可见item数=最后可见item之后的位置
       this.lastVisibleItem = firstVisibleItem + visibleItemCount ;
       // Example: first visible row 10 with 8 rows visible gives 18; with 18 rows in the list this
       // equals totalItemCount, so the last row is on screen.
       this.totalItemCount = totalItemCount;
   }

   @Override
   public void onScrollStateChanged(AbsListView view, int scrollState) {
       //表示滑到最后一个item
       if (totalItemCount == lastVisibleItem && scrollState ==AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
           // isLoading blocks a second page request while one runs; MyTask.onPostExecute clears it
           // whether the page succeeded or not.
           if (!isLoading) {
               isLoading = true;
               onLoad();
           }
       }
   }

   @Override
   protected void onActivityResult(int requestCode, int resultCode, Intent data) {
       super.onActivityResult(requestCode, resultCode, data);
       //筛选页面返回
       if (resultCode==31) {

           // Customer ids chosen on the filter screen; when the value is null or empty MyTask
           // sends no custidlist, so the list is unfiltered.
           custidlist=data.getStringExtra("customer");
           Log.v("info", "custidlist="+custidlist);
           // The adapter keeps this same list object, so clearing it here
           // also empties the adapter's data.
           loadGeneration++;
           list.clear();
           // The adapter exists only after the first successful page, hence the check.
           if (adapter != null) {
               adapter.notifyDataSetChanged();
           }
           page = 1;// 将记录的页码置1
           // With total 0 and an empty list, onLoad treats everything as loaded, so a scroll
           // before the new first page arrives does not request page 2.
           total=0;
           // 加载第一页
           new MyTask().execute();
       }

   }
   //初始化dialog
    private void initDialog() {
        // Sizes are in pixels: height is the common_height dimension converted to pixels and every
        // cell uses a width of 170, so header, subtotal and grid cells line up.
        int height = (int) getResources().getDimension(R.dimen.common_height);
        int width = 170;
        alertDialog = new Dialog(this, R.style.imageDialog);
        // Only the close button dismisses it, since outside touches are ignored.
        alertDialog.setCanceledOnTouchOutside(false);
        alertDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        alertDialog.setContentView(R.layout.dlg_order_monitor);
        warenoTxt = (TextView) alertDialog.findViewById(R.id.tv_wareno_dialog_kczymx);
        warenameTxt=(TextView) alertDialog.findViewById(R.id.tv_warename_dialog_kczymx);
        ll_color = (LinearLayout) alertDialog.findViewById(R.id.linear_colorlist);
        ll_size=(LinearLayout) alertDialog.findViewById(R.id.lineare_sizelist);
        ll_amount=(LinearLayout) alertDialog.findViewById(R.id.linear_amountlist);
        table=(TableLayout) alertDialog.findViewById(R.id.tablelayout);
        btn_close = (Button) alertDialog.findViewById(R.id.btn_kczymx_close);
        btn_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
            }
        });
        TextView tv_sizename = (TextView) alertDialog.findViewById(R.id.txt_sizename);
        tv_sizename.setHeight(height);
        tv_sizename.setWidth(width);
        tv_sizename.setGravity(Gravity.CENTER);
        // Header texts come from wareCode, the row tapped in onItemClick.
        warenoTxt.setText(wareCode.getWareno());
        warenameTxt.setText(wareCode.getWarename());
        //给LinearLinear添加尺码
        for (int i = 0; i < sizeList.size(); i++) {
            // One label per size, in the server's order, which is also the order of the grid rows
            // built below; these labels are 3 pixels shorter than the grid cells.
            TextView tv =new TextView(OrderMonitorActivity.this);
                tv.setWidth(width);
                tv.setHeight(height - 3);
                tv.setText(sizeList.get(i).get("sizename"));
                tv.setGravity(Gravity.CENTER);
                tv.setTextColor(ContextCompat.getColor(OrderMonitorActivity.this,R.color.font_text_hint_color));
                tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
                ll_size.addView(tv);
        }
        //添加小计项
        TextView amountTxt = new TextView(OrderMonitorActivity.this);
        amountTxt.setWidth(width);
        amountTxt.setHeight(height);
        amountTxt.setText("小计");
        amountTxt.setGravity(Gravity.CENTER);
        amountTxt.setTextColor(ContextCompat.getColor(this, R.color.font_text_hint_color));
        ll_size.addView(amountTxt);

        //给LinearLayout添加颜色
        for (int i = 0; i < colorList.size(); i++) {
            // One label per color, matching the column order inside each grid row.
            TextView tv =new TextView(this);
            tv.setText(colorList.get(i).get("colorname"));
            tv.setWidth(width);
            tv.setHeight(height);
            tv.setGravity(Gravity.CENTER);
            tv.setTextColor(ContextCompat.getColor(this,R.color.font_text_hint_color));
            ll_color.addView(tv);
        }

        //在显示数量之前，计算每种颜色的总数
        for (int i = 0; i <colorList.size(); i++) {
            // Each color's subtotal sums every amountList entry with that colorid across all
            // sizes; amounts 2 and 5 for one color show 7, and a color with no entries keeps the
            // grey hint 0. Amounts must be integer text, since parseInt throws otherwise and
            // nothing here catches it.
            TextView tv = new TextView(this);
            tv.setHint("0");
            tv.setHintTextColor(ContextCompat.getColor(this, R.color.common_underline));
            int amount = 0;
            for (int j=0; j < amountList.size(); j++) {
                if (colorList.get(i).get("colorid").equals(amountList.get(j).get("colorid"))) {
                    int d = Integer.parseInt(amountList.get(j).get("amount"));
                    amount += d;
                }
            }
            if (amount != 0) {
                tv.setText(amount + "");
            }
            tv.setTextColor(ContextCompat.getColor(this, R.color.font_text_hint_color));
            tv.setHeight(height);
            tv.setWidth(width);
            tv.setGravity(Gravity.CENTER);
            ll_amount.addView(tv);
        }
        // Cell ids count up from 1 across the whole grid, row by row; 3 sizes by 4 colors give ids
        // 1 to 12.
        int viewId = 1;
        for (int i = 0; i < sizeList.size(); i++) {
            String sizeid=sizeList.get(i).get("sizeid");
            // One table row per size, holding one cell per color.
            TableRow row = new TableRow(this);
            for (int j = 0; j < colorList.size(); j++) {
                String colorid = colorList.get(j).get("colorid");
                EditText et = new EditText(this);
                //为控件添加ID
                et.setId(viewId);
                et.setBackground(null);
                viewId++;
                et.setTextColor(ContextCompat.getColor(this,R.color.font_text_color));
                et.setHint("0");
                et.setHintTextColor(ContextCompat.getColor(this,R.color.common_underline));
                et.setTextSize(14);
                et.setWidth(width);
                et.setGravity(Gravity.CENTER);
                et.setHeight(height);
                // Cells are read-only, so the number input type and six-character limit take
                // effect only if a cell is enabled.
                et.setEnabled(false);
                et.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_SIGNED);
                et.setFilters(new InputFilter[] { new InputFilter.LengthFilter(6) });
                // A cell shows the amount of the entry matching both its size and color; if
                // several entries match, the last one wins, and no match leaves the hint 0.
                if (amountList.size() != 0) {
                    for (int k = 0; k < amountList.size(); k++) {
                        Map<String, String> map = amountList.get(k);
                        if (sizeid.equals(map.get("sizeid"))
                                && colorid.equals(map.get("colorid"))) {
                            et.setText(amountList.get(k).get("amount"));
                        }
                    }
                }
                row.addView(et);
                // listEt receives every cell of every dialog built.
                listEt.add(et);
            }
            // Each row fills the table width and shares spare height equally through weight 1.
            TableLayout.LayoutParams params = new TableLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT, 1f);
            table.addView(row, params);
        }
        alertDialog.show();
    }
    /**显示正在加载中....*/
    private void showProgressBar(){
        // Safe to call from worker threads because the work is posted to the UI thread; a new
        // loading dialog is made whenever none is showing, so one already up from an earlier task
        // is reused instead of stacked.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if(dialog==null || !dialog.isShowing()){
                    dialog=LoadingDialog.getLoadingDialog(OrderMonitorActivity.this);
                    dialog.show();
                }else if (!dialog.isShowing()) {
                    dialog.show();
                }
            }
        });
    }

    /**异步任务(查询订货会)*/
    private class GetOMSubjectTask extends AsyncTask<String, Void, Integer>{

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Clears isLoading before the first list load.
            isLoading=false;
        }

        @Override
        protected void onPostExecute(Integer result) {
            super.onPostExecute(result);
            // 1 means omid was stored; the loading dialog then stays up for MyTask, whose
            // showProgressBar finds it showing and whose onPostExecute dismisses it.
            if(result==1){
                ibtn_flter.setVisibility(View.VISIBLE);
                new MyTask().execute();
            }else{
                LoadingDialog.setLoadingDialogDismiss(dialog);
            }
        }

        @Override
        protected Integer doInBackground(String... params) {
            // Runs on the worker thread; showProgressBar posts the dialog to the UI thread.
            showProgressBar();
            try {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("flyang", "20150107");
                String response = HttpUtils.doPostOrder("getomsubject1", jsonObject, 0);
                JSONObject json = new JSONObject(response);
                // Any response whose text contains syserror counts as a server error, and its
                // syserror field is shown in a prompt.
                if (!json.toString().contains("syserror")) {
                    int total = json.getInt("total");
                    // When several meetings come back, only the first row's OMID is used.
                    if (total >= 1) {
                        JSONArray rows = json.getJSONArray("rows");
                        JSONObject obj =  rows.getJSONObject(0);
                        omid = obj.getString("OMID");// 订货会id
                        return 1;
                    } else {
                        // No meeting: a toast, then 0 at the end, so the loading dialog is
                        // dismissed and the filter button stays hidden.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(OrderMonitorActivity.this.getApplicationContext(), "没有可用订货会！", Toast.LENGTH_SHORT).show();
                            }
                        });
                    }

                } else {
                    final String syserror = json.getString("syserror");
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            ShowDialog.showPromptDialog(OrderMonitorActivity.this, "", "", syserror);
                        }
                    });
                }
            } catch (Exception e) {
                // Network, parse and missing-field failures all end here and return 0.
                e.printStackTrace();
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(OrderMonitorActivity.this.getApplicationContext(), "您的网络不佳，请检查连接是否正常", Toast.LENGTH_SHORT).show();
                    }
                });
            }
            return 0;
        }
    }


   /**异步任务(分页加载数据)*/
   private class MyTask extends AsyncTask<String, Void, List<WareCode>> {
       /**
        * Summary texts read in doInBackground and shown in onPostExecute; they stay null when the
        * response has no rows.
        */
       private String totalamount,totalRetailcurr,num;
       /**
        * Captured when the task is constructed on the UI thread, so a filter applied after that
        * point makes this task's result stale.
        */
       private final int generation = loadGeneration;
       @Override
       protected void onPostExecute(List<WareCode> result) {
           super.onPostExecute(result);
           // The loading dialog and isLoading are reset even for stale or failed results, so a
           // later scroll can try again.
           LoadingDialog.setLoadingDialogDismiss(dialog);
           isLoading = false;
           if (generation != loadGeneration) {
               return;
           }
           // null means an error, an exception or total 0. The totals and counts are
           // then left as they were.
           if (result != null) {
               // page advances only on success, so a failed page is requested again on the next
               // scroll to the bottom.
               page++;
               list.addAll(result);
               // 对控件赋值
               tv_total_amount.setText(totalamount);
               tv_total_retailcurr.setText(totalRetailcurr);
               tv_total_num.setText(num);
               if (adapter == null) {
                   adapter = new OrderMonitorAdapter(OrderMonitorActivity.this, list);
                   infoList.setAdapter(adapter);
               } else {
                   // list is the same object the adapter already holds, so this call only
                   // refreshes the view.
                   adapter.updateDate(list);
               }
               // Shown count against server total; with pages of 20 rows and 45 in all, two pages
               // show 40 and 45.
               showRecord.setText(list.size()+"");
               totalRecord.setText(total+"");
               // 设置没有正在加载
               isLoading = false;
           }
       }
       @Override
       protected List<WareCode> doInBackground(String... params) {
           showProgressBar();
           try {
			   JSONObject jsonObject = new JSONObject();
               jsonObject.put("flyang", "20150107");
			   // page is read here on the worker thread; onPostExecute increments it only after
			   // this page succeeds.
			   jsonObject.put("page", page);
               jsonObject.put("rows", Constants.ROWS);
               jsonObject.put("sort", "wareno");
               jsonObject.put("omid", omid);
               // The customer filter is sent only when non-empty.
               if(!TextUtils.isEmpty(custidlist)){
                   jsonObject.put("custidlist", custidlist);
               }

			   String response = HttpUtils.doPostOrder("listomtotal", jsonObject, 0);
			   JSONObject json = new JSONObject(response);
               if(!json.toString().contains("syserror")){
				   // 总记录数
				   total = json.getInt("total");
                   // total is written on the worker thread and read on the UI thread by onLoad and
                   // onPostExecute.
                   if (total > 0) {
                       totalamount = json.getString("amount");//总数量
                       totalRetailcurr = json.getString("retailcurr");//总订货金额
                       num = json.getString("num");//款数
                       JSONArray array = json.getJSONArray("rows");
                       List<WareCode> pageList = new ArrayList<WareCode>();
                       for (int i = 0; i < array.length(); i++) {
                           JSONObject obj = array.getJSONObject(i);
                           String wareid = obj.getString("WAREID");
                           String warename = obj.getString("WARENAME");
                           String wareno = obj.getString("WARENO");
                           String amount = obj.getString("AMOUNT");
                           String retailsale = obj.getString("RETAILSALE");
                           String imagename = obj.getString("IMAGENAME");
                           String retailcurr = obj.getString("RETAILCURR");
                           List<String[]> listSize=null;
                           // The constructor takes wareno before warename and retailcurr before
                           // imagename, unlike the reading order above.
                           WareCode warecode = new WareCode(wareid, wareno, warename,retailcurr,imagename, retailsale);
		        		   	warecode.setAmount(amount);
                           warecode.setSizeLists(listSize);
                           pageList.add(warecode);
                       }
                       return pageList;
                   }else{
                       // total 0: the server's msg is shown as a toast and null is returned, so
                       // totals and counts stay as they were.
                       final String msg = json.getString("msg");
                       runOnUiThread(new Runnable() {
                           @Override
                           public void run() {
                               Toast.makeText(OrderMonitorActivity.this, msg ,Toast.LENGTH_SHORT).show();
                           }
                       });
                   }
			   }else{
                   final String syserror=json.getString("syserror");
                   runOnUiThread(new Runnable() {
                       @Override
                       public void run() {
                           ShowDialog.showPromptDialog(OrderMonitorActivity.this,"","",syserror);
                       }
                   });
               }
           } catch (Exception e) {
			   e.printStackTrace();
               runOnUiThread(new Runnable() {
                   @Override
                   public void run() {
                       Toast.makeText(OrderMonitorActivity.this.getApplicationContext(),"您的网络不佳，请检查连接是否正常",Toast.LENGTH_SHORT).show();
                   }
               });
           }
           return null;
       }

   }
    //加载更多数据 
    private void onLoad() {
        // Everything is loaded when the list size equals the server total; with 45 of 45 rows a
        // toast appears instead of another request.
        if (list.size() == total) {
            Toast.makeText(getApplicationContext(), "已加载完全部数据",
                    Toast.LENGTH_SHORT).show();
        } else {
            new MyTask().execute();
        }
    }

    /**
     * Row adapter over the activity's own list object, so rows appended by MyTask appear after
     * notifyDataSetChanged.
     */
    class OrderMonitorAdapter extends BaseAdapter{
        private Context context;
        private List<WareCode> list;
        private LayoutInflater inflater;

        public OrderMonitorAdapter(Context context,List<WareCode> list) {
            this.context=context;
            this.list = list;
            inflater=LayoutInflater.from(context);
        }

        public void clear() {
            list.clear();
            this.notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return list == null ? 0 : list.size();
        }

        @Override
        public Object getItem(int position) {
            return list.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * Replaces the held list and refreshes; MyTask passes the same list object, so only the
         * refresh has an effect there.
         */
        public void updateDate(List<WareCode> list){
            this.list=list;
            notifyDataSetChanged();
        }

        @Override
        public View getView(final int position, View contentView, ViewGroup parent) {
            final ViewHolder viewHolder;
            //每次都重新创建item布局
            if(true){
                viewHolder=new ViewHolder();
                contentView=inflater.inflate(R.layout.activity_order_monitor_item,null);
                viewHolder.tv_wareno = (TextView) contentView.findViewById(R.id.tv_order_wareno);
                viewHolder.tv_amount = (TextView) contentView.findViewById(R.id.tv_order_amount);
                viewHolder.tv_retailcurr = (TextView) contentView.findViewById(R.id.tv_order_retailcurr);
                viewHolder.tv_retailsale =  (TextView) contentView.findViewById(R.id.tv_order_retailsale);
                viewHolder.iv=(ImageView) contentView.findViewById(R.id.iv_order_image);
                contentView.setTag(viewHolder);
            }else{
                viewHolder=(ViewHolder) contentView.getTag();
            }
            final WareCode warecode=list.get(position);
            // Ware name and ware number share one cell on two lines.
            viewHolder.tv_wareno.setText(warecode.getWarename()+"\n"+warecode.getWareno());
            viewHolder.tv_amount.setText(warecode.getAmount());
            viewHolder.tv_retailcurr.setText(warecode.getColorname());
            viewHolder.tv_retailsale.setText(warecode.getRetailsale());
            if (!TextUtils.isEmpty(warecode.getImgName())) {
                // Thumbnail URL is IMAGE_HOST plus the image name plus the fixed _40x40-m1.png
                // suffix; rows without an image name show the default photo.
                Glide.with(context).load(Constants.IMAGE_HOST + warecode.getImgName()
                        + "_40x40-m1.png").crossFade().into(viewHolder.iv);
            }else{
                viewHolder.iv.setImageResource(R.drawable.default_photo);
            }
            // Tapping the image opens the full-size view, passing only the image name, and does
            // nothing for rows without one.
            viewHolder.iv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (!TextUtils.isEmpty(warecode.getImgName())) {
                        Intent intent=new Intent(context,ShowBigImageActivity.class);
                        intent.putExtra("imagename",warecode.getImgName());
                        context.startActivity(intent);
                    }
                }
            });
            return contentView;
        }

        class ViewHolder{
           TextView tv_wareno,tv_amount,tv_retailcurr,tv_retailsale;
           ImageView iv;
       }
    }

    //查询选中商品的详细信息
    private class ColorAndSizeTask extends AsyncTask<String,Void,List<String>>{
        @Override
        protected void onPostExecute(List<String> result) {
            super.onPostExecute(result);
            // Non-null is the success signal; the empty list itself carries nothing, since the
            // data is in colorList, sizeList and amountList.
            if (result != null) {
                initDialog();
            }
            // The loading dialog is dismissed whether or not the detail dialog opened.
            dialog.dismiss();
        }

        @Override
        protected List<String> doInBackground(String... params) {
            showProgressBar();
            try {
				JSONObject jsonObject=new JSONObject();
                jsonObject.put("flyang", "20150107");
				jsonObject.put("omid", omid);
				jsonObject.put("wareid", params[0]);
				String response = HttpUtils.doPostOrder("listomtotalcolorandsize",jsonObject,0);
				JSONObject json = new JSONObject(response);
                // Checks for a syserror key, whereas the other tasks search the whole response
                // text.
                if (!json.has("syserror")) {
                    int result = json.getInt("result");
                    // A result of 0 or less returns null with no message, so no dialog opens.
                    if (result > 0) {
                        // The lists are cleared only once a good response arrives, so a failed tap
                        // leaves the previous ware's data in place.
                        colorList.clear();
                        sizeList.clear();
                        amountList.clear();
                        JSONArray array = json.getJSONArray("colorlist");
                        for (int i = 0; i < array.length(); i++) {
                            Map<String, String> map = new HashMap<String ,String>();
                            JSONObject obj = array.getJSONObject(i);
                            String colorname = obj.getString("COLORNAME");
                            String colorid = obj.getString("COLORID");
                            map.put("colorname", colorname);
                            map.put("colorid", colorid);
                            colorList.add(map);
                        }
                        JSONArray array2 = json.getJSONArray("sizelist");
                        for (int x = 0; x < array2.length(); x++) {
                            Map<String , String> map2 = new HashMap<String, String>();
                            JSONObject obj = array2.getJSONObject(x);
                            String sizename = obj.getString("SIZENAME");
                            String sizeid = obj.getString("SIZEID");
                            map2.put("sizename", sizename);
                            map2.put("sizeid", sizeid);
                            sizeList.add(map2);
                        }
                        // Each orderlist entry holds one amount for a color and size pair;
                        // initDialog matches them to cells by id.
                        JSONArray array3 = json.getJSONArray("orderlist");
                        for (int j = 0; j < array3.length(); j++) {
                            Map<String ,String> map3 = new HashMap<String, String>();
                            JSONObject obj = array3.getJSONObject(j);
                            String colorid = obj.getString("COLORID");
                            String sizeid = obj.getString("SIZEID");
                            String amount = obj.getString("AMOUNT");
                            map3.put("colorid", colorid);
                            map3.put("sizeid", sizeid);
                            map3.put("amount", amount);
                            amountList.add(map3);
                        }
                        return new ArrayList<String>();
                    }
                } else {
                        final String syserror = json.getString("syserror");
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            ShowDialog.showPromptDialog(OrderMonitorActivity.this, "", "", syserror);
                        }
                    });

                }
            } catch (Exception e) {
                // Network, parse and missing-field failures show a toast and return null, so no
                // dialog opens.
                e.printStackTrace();
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(OrderMonitorActivity.this.getApplicationContext(),
                                "您的网络不佳，请检查连接是否正常",
                                Toast.LENGTH_SHORT).show();
                    }
                });
            }
            return null;
        }
    }
  	//使得ScrollView上下左右的ScollView联动
	public void addHViews(final MyScrollView9 hScrollView) {
        // A newly added view takes the horizontal offset of the last registered one, so rows
        // created after scrolling line up; the scroll is posted through infoList so it runs after
        // layout, and is skipped when the offset is 0.
        if (!mScrollViews.isEmpty()) {
            int size = mScrollViews.size();
            final MyScrollView9 scrollView = mScrollViews.get(size - 1);
            final int scrollX = scrollView.getScrollX();
            if (scrollX != 0) {
            	infoList.post(new Runnable() {
                    @Override
                    public void run() {
                        hScrollView.scrollTo(scrollX, 0);
                    }
                });
            }
        }
        mScrollViews.add(hScrollView);
    }
	/*** 监听每个横向滚动view的滚动事件*/
    @Override
    public void onScrollChanged(int l, int t, int oldl, int oldt) {
        // Every registered view except mScrollView is moved smoothly to the new offsets, so all
        // rows scroll together.
        for (MyScrollView9 scrollView : mScrollViews) {
            // 防止重复滑动
            if (mScrollView != scrollView) {
                scrollView.smoothScrollTo(l, t);
            }
        }
    }

    //在dialog中，ListView数据
    private class OrderMonitorDialogAdapter extends BaseAdapter{
        private Context context;
        private List<String[]> list;
        private LayoutInflater inflater;
        public boolean isChoice;
        public OrderMonitorDialogAdapter(Context context,List<String[]> list){
            this.context=context;
            this.list=list;
            inflater=LayoutInflater.from(context);
        }

        public void onDataChange(List<String[]> list){
            this.list=list;
            notifyDataSetChanged();
        }

        public void clear() {
            list.clear();
            this.notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return list==null?0:list.size();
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
        public View getView(int position, View contentView, ViewGroup parent) {
            TextView tmView;
            if(contentView==null){
                tmView=new TextView(context);
                tmView.setHeight(100);
                tmView.setTag("old"+position);
            }else{
                tmView=(TextView)contentView;
            }
            String[] size=list.get(position);
            tmView.setText(size[0]+"["+size[1]+"]");
            return tmView;
        }
    }
}
