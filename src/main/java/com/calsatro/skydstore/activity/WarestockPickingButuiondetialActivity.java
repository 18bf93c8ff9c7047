/*
 * Shows and edits the per-size check counts for one item and colour in a restock spot check, then
 * posts the edited counts back to the server. onCreate reads the launching intent and fills the
 * header in initView, starts MyTask to fetch the size rows, and wires the buttons. MyTask hands
 * the parsed rows to WareDisYiCunAdapter. Each row's EditText and plus/minus buttons update the
 * row's Wareouth and refresh the two totals in the header. Save posts every adapter row and, on
 * success, returns result code 5 to the caller. Network work runs off the UI thread, and all view
 * updates are posted back with runOnUiThread.
 */
package com.calsatro.skydstore.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.calsatro.skydstore.R;
import com.calsatro.skydstore.domain.Wareouth;
import com.calsatro.skydstore.utils.Constants;
import com.calsatro.skydstore.utils.HttpUtils;
import com.calsatro.skydstore.utils.LoadingDialog;
import com.calsatro.skydstore.utils.ShowDialog;
import com.calsatro.skydstore.utils.SingatureUtil;
import com.calsatro.skydstore.view.GlideRoundTransform;

import java.net.URI;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

/*
补货抽检明细界面
 */
public class WarestockPickingButuiondetialActivity extends Activity {

    private Button btn_Ok, btn_cancel;
    private String colorid, saleid, colorname;  //颜色id  商品条码   颜色名称
    private String huowei;
    /**
     * String counts from the launching intent; initView parses yijian, yingjian and chaer with
     * Integer.valueOf, so the caller must pass numeric strings for all three.
     */
    private String yingjian, yijian, chaer, epid, accname;  //应检数量   已检数量   差二数量
    private ImageButton img_btn;
    /**
     * Starts empty; doInBackground appends each parsed size row here and returns this same list,
     * which onPostExecute then hands to the adapter.
     */
    private List<Wareouth> list = new ArrayList<Wareouth>(); // 补货抽检明细显示的界面数据
    private ImageView showImage;
    public ListView listView;
    private LayoutInflater inflater;
    private View footer;
    /**
     * Set true in onPreExecute and cleared in onPostExecute only when rows came back, so a failed
     * load leaves it true.
     */
    private boolean isLoading;
    /**
     * Shared by showProgressBar, MyTask and Save; showProgressBar replaces it, and onPostExecute
     * dismisses it and nulls it.
     */
    private Dialog dialog;
    private WareDisYiCunAdapter adapter;
    private String imageurl;
    /**
     * When 0, initView also reads flattag and stat from the intent.
     */
    private int entertag;  //判断进入此界面的来源
    private String noteno, wareid, flattag, stat, warename, wareno;
    /**
     * Seeded from the intent strings in initView, then changed while doInBackground parses rows.
     */
    private int yingjiansum = 0, yijiansum = 0, chaersum = 0;
    private TextView tv_brand, tv_wareno, tv_warename, tv_chaer, tv_yanse, tv_colorname;
    /**
     * Default value, overwritten from MainActivity.accid in onCreate before any request is built.
     */
    private String accid = "1";
    private TextView tv_yingjian; //应检
    private TextView tv_discount;     //货位
    private Button make_ok;  //修改完成按钮
    private int pptag = 0;
    /**
     * Signature appended as-is to the end of every request URL; recomputed at the start of each
     * fetch.
     */
    private String key;
    private Context context;
    private Wareouth wareouth;
    /**
     * Overwritten from the intent in initView (default 0); only the value 10 changes behaviour.
     */
    private int sstag = 12;
    private int cxfs;
    private Wareouth wareouths;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE); //去掉标题栏
        setContentView(R.layout.activity_warestock_picking_butuiondetial);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        accid = MainActivity.accid;
        epid = MainActivity.epid;
        accname = MainActivity.accname;
        // The signature depends only on epid, so epid must be read before this line.
        key = SingatureUtil.getSingature(epid);  //连接服务器的签名
        context = this;
        // initView must run before MyTask and setlistner, because both use the views and intent
        // values that it sets up.
        initView();
        new MyTask().execute();
        setlistner();
    }

    //设置监听
    private void setlistner() {
        //返回上一界面
        img_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Back via onBackPressed; Save's success path also ends this way, after it has set
                // the result.
                WarestockPickingButuiondetialActivity.this.onBackPressed();
            }
        });
        //修改完成，保存信息到后台
        make_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Save returns at once if the fetch has not produced an adapter yet, so a tap
                // before loading ends does nothing.
                Save();
            }
        });
        // 取消操作结束当前界面
        btn_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    //View对象初始化
    private void initView() {
        btn_Ok = (Button) findViewById(R.id.makesure);
        btn_cancel = (Button) findViewById(R.id.makecancel);
        //布局的返回按钮
        img_btn = (ImageButton) this.findViewById(R.id.img_common_back_option);

        //显示图片
        showImage = (ImageView) this.findViewById(R.id.listitem_image);
        //修改完成按钮
        make_ok = (Button) this.findViewById(R.id.img_quickadd_scanbar);

        //已检合计
        tv_brand = (TextView) this.findViewById(R.id.tv_wareouth_notemoney2);
        tv_yingjian = (TextView) this.findViewById(R.id.tv_wareouth_notedate);
        //货位
        tv_discount = (TextView) this.findViewById(R.id.tv_wareouth_notesum);
        //差二合计
        tv_chaer = (TextView) this.findViewById(R.id.tv_wareouth_notemoney);
        //颜色名称
        tv_yanse = (TextView) this.findViewById(R.id.tv_wareouth_notenumberss);
        //型号颜色
        tv_colorname = (TextView) this.findViewById(R.id.ljfk);
        //商品号
        tv_wareno = (TextView) this.findViewById(R.id.tv_wareouth_notecustname);
        //商品名称
        tv_warename = (TextView) this.findViewById(R.id.tv_wareouth_notenumber);

        //传过来的数据封装为对象
        wareouths = (Wareouth) getIntent().getSerializableExtra("wareouth");
        // 商品id
        wareid = getIntent().getStringExtra("wareid");
        // 进入的方式
        entertag = getIntent().getIntExtra("entertag", 0);
        //商品条码
        saleid = getIntent().getStringExtra("saleid");
        //查询方式
        cxfs = getIntent().getIntExtra("cxfs", 0);
        //颜色id
        colorid = getIntent().getStringExtra("colorid");
        //为10时只能查看，不能修改
        sstag = getIntent().getIntExtra("sstag", 0);
        // flattag and stat are only read for entertag 0 and stay null otherwise.
        if (entertag == 0) {
            flattag = getIntent().getStringExtra("flattag");
            stat = getIntent().getStringExtra("stat");
        }
        // sstag 10 is read-only. The confirm and save buttons are hidden here, and the rows lock
        // editing in getView.
        if (sstag == 10) {
            btn_Ok.setVisibility(View.GONE);
            make_ok.setVisibility(View.GONE);
        }
        //颜色名称
        colorname = getIntent().getStringExtra("colorname");
        //商品号
        wareno = getIntent().getStringExtra("wareno");
        //商品名称
        warename = getIntent().getStringExtra("warename");
        //订单编号
        noteno = getIntent().getStringExtra("noteno");
        //货位
        huowei = getIntent().getStringExtra("huowei");
        //应检数量
        yingjian = getIntent().getStringExtra("yingjian");
        //已检数量
        yijian = getIntent().getStringExtra("yijian");
        //差二数量
        chaer = getIntent().getStringExtra("chaer");
        //进入的方式
        entertag = getIntent().getIntExtra("entertag", 0);
        //图片的url
        imageurl = getIntent().getStringExtra("imageurl");
        //明细的listView
        listView = (ListView) this.findViewById(R.id.infoList);
        //填充页脚View
        inflater = LayoutInflater.from(this.getApplicationContext());
        // The footer's load_layout is hidden right after inflating, so the footer takes no visible
        // space unless that view is shown.
        footer = inflater.inflate(R.layout.listview_footer_item, null);
        footer.findViewById(R.id.load_layout).setVisibility(View.GONE);
        listView.addFooterView(footer); //给ListView添加页脚
        tv_yingjian.setText(yingjian);   //应检数量
        tv_discount.setText(huowei);   //货位
        tv_yanse.setText(colorname);   //颜色名称
        tv_wareno.setText(wareno);   //商品号
        tv_warename.setText(warename); //商品名字
        // These three values become the starting sums; the header totals shown later come from the
        // adapter instead.
        yijiansum = Integer.valueOf(yijian);
        yingjiansum = Integer.valueOf(yingjian);
        chaersum = Integer.valueOf(chaer);
        //型号颜色
        tv_colorname.setText(colorname);
        // An empty imageurl shows the default photo; any other value is loaded from IMAGE_HOST
        // plus the path, with rounded corners.
        if (!imageurl.equals("")) {
            Glide.with(context).load(Constants.IMAGE_HOST + imageurl).crossFade().transform(new GlideRoundTransform(context)).into(showImage);
        } else {
            showImage.setImageResource(R.drawable.default_photo);
        }
    }

    // 进度条线程显示的方法 解决Only the original thread that created a view hierarchy can touch its views.
    public void showProgressBar() {
        // Posted to the UI thread because both MyTask.doInBackground and Save's worker thread call
        // this.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {

                // Dismisses any dialog that is still showing before a new one is created, so
                // repeated calls never stack two loading dialogs.
                LoadingDialog.setLoadingDialogDismiss(dialog);
                dialog = LoadingDialog.getLoadingDialog(WarestockPickingButuiondetialActivity.this);
                dialog.show();
            }
        });
    }

    //异步得到服务器的信息显示到界面
    class MyTask extends AsyncTask<String, List<String>, List<Wareouth>> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            isLoading = true;
        }

        @Override
        protected void onPostExecute(List<Wareouth> result) {
            super.onPostExecute(result);
            // The dialog was shown from doInBackground through showProgressBar; dismissing and
            // nulling it here closes it whether or not rows came back.
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
                dialog = null;
            }
            // A null result means a server error, a result other than 1, or an exception; each of
            // these already showed its own message, so the list stays without an adapter.
            if (result != null) {
                list = result;
                adapter = new WareDisYiCunAdapter(WarestockPickingButuiondetialActivity.this, result);
                listView.setAdapter(adapter);
                // The header totals are recomputed from the rows rather than from yijiansum or
                // chaersum, so they match what the list shows.
                tv_brand.setText(adapter.getTotalAmount() + "");
                tv_chaer.setText(adapter.getTotalChaer() + "");
                isLoading = false;
            }
        }

        @Override
        protected List<Wareouth> doInBackground(String... params) {
            // 获取补货抽检明细 -> getwarepeimchecksum
            key = SingatureUtil.getSingature(epid);
            showProgressBar();
            // The GET carries saleid, colorid, noteno, wareid and accid taken from the intent and
            // MainActivity, followed by the signature.
            String url = Constants.HOST + "action=getwarepeimchecksum" + "&saleid=" + saleid + "&colorid=" + colorid + "&noteno=" + noteno + "&wareid=" + wareid + "&accid=" + accid + key;
            // 日志中不输出签名
            Log.v("lk", key == null || key.isEmpty() ? url : url.replace(key, ""));
            URI uri = URI.create(url);
            String response;
            List<Wareouth> list1;
            try {
                response = HttpUtils.get(uri);
                JSONObject json = new JSONObject(response);
                String mString = String.valueOf(json);
                // Checks the serialized JSON text for "syserror" anywhere, so this branch also
                // runs if that word appears inside any value.
                if (mString.contains("syserror")) {
                    final String syserror = json.getString("syserror");
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            ShowDialog.showPromptDialog(WarestockPickingButuiondetialActivity.this, accid, accname, syserror);
                        }
                    });
                    list1 = null;
                } else {
                    Log.v("lk", json.toString());
                    int result = Integer.parseInt(json.getString("result"));
                    //如果等于1则是有数据返回
                    if (result == 1) {
                        //商品款式主键值
                        wareid = json.getString("WAREID");
                        //型号主键值
                        colorid = json.getString("COLORID");
                        //型号颜色
                        colorname = json.getString("COLORNAME");
                        // jsonArray的信息封装成对象  添加到list
                        JSONArray jsonArray = json.getJSONArray("amountlist");
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject obj = jsonArray.getJSONObject(i);
                            String noteid = obj.getString("ID"); //补货抽检明细编号
                            String sizeid = obj.getString("SIZEID"); //尺码主键值
                            String sizename = obj.getString("SIZENAME"); //尺码名称
                            String yinjianString = obj.getString("AMOUNT"); //数量
                            String yijianString = obj.getString("FACTAMT"); //实际数量
                            String chaerString = obj.getString("BALAMT"); //差二
                            // Row mapping: setAccid holds ID, setNoteid holds SIZEID, setNoteno
                            // holds SIZENAME and setCustname holds AMOUNT; setSaleman and
                            // setZherang hold the checked count and its difference.
                            Wareouth wareouth = new Wareouth();
                            wareouth.setAccid(noteid);
                            wareouth.setNoteid(sizeid);
                            wareouth.setNoteno(sizename);
                            wareouth.setCustname(yinjianString);

                            // A FACTAMT of 0 means the row has not been checked yet, so the
                            // checked count starts at AMOUNT with difference "0". For example,
                            // AMOUNT 5 and FACTAMT 0 give saleman "5" and zherang "0"; FACTAMT 3
                            // instead gives "3" and BALAMT.
                            if (Integer.valueOf(yijianString) == 0) {

                                wareouth.setSaleman(yinjianString);
                                wareouth.setZherang("0");
                                yijiansum = yingjiansum + Integer.valueOf(yinjianString);
                                yingjiansum = yingjiansum + Integer.valueOf(yinjianString);
                            } else {
                                wareouth.setSaleman(yijianString);
                                wareouth.setZherang(chaerString);
                                yijiansum = yingjiansum + Integer.valueOf(yijianString);
                                yingjiansum = yingjiansum + Integer.valueOf(yinjianString);
                                chaersum = chaersum + Integer.valueOf(chaerString);
                            }
                            list.add(wareouth);
                        }
                        // Returns the activity's own list field, so after onPostExecute the
                        // activity and the adapter point at the same list object.
                        list1 = list;
                    } else {
                        list1 = null;
                    }
                }

            } catch (final Exception e) {
                e.printStackTrace();
                list1 = null;
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(getApplicationContext(), "您的网络不佳，请检查连接是否正常", Toast.LENGTH_SHORT).show();
                    }
                });
            }
            return list1;
        }
    }

    //退出当前界面
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The hardware back key finishes directly without setting a result, unlike the save path.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    // 保存修改后的明细到服务器
    private void Save() {
        // The adapter exists only after a successful fetch, so this guard stops a save with no
        // rows.
        if (adapter == null) {
            return;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                showProgressBar();
                // 保存修改后的补货抽检明细 -> writewarepeimchecksum，每条明细带序号提交
                String url = Constants.HOST + "action=writewarepeimchecksum" + "&saleid=" + saleid + "&colorid=" + colorid + "&noteno=" + noteno + "&wareid=" + wareid + "&accid=" + accid + key;
                // 日志中不输出签名
                Log.v("lk", key == null || key.isEmpty() ? url : url.replace(key, ""));
                URI uri = URI.create(url);
                // Form field suffixes start at 1 and follow adapter order: the first row posts
                // TXT_sizeid1, TXT_id1 and TXT_factamt1.
                int j = 1;
                List<NameValuePair> formparams = new ArrayList<NameValuePair>();
                for (int i = 0; i < adapter.getCount(); i++) {
                    Wareouth wareouth = adapter.getItem(i);
                        formparams.add(new BasicNameValuePair("TXT_sizeid" + j, wareouth.getNoteid()));
                        formparams.add(new BasicNameValuePair("TXT_id" + j, wareouth.getAccid()));
                        // Posts the checked count held in getSaleman, which the watcher and the
                        // plus/minus buttons keep up to date.
                        formparams.add(new BasicNameValuePair("TXT_factamt" + j, wareouth.getSaleman()));
                    j++;
                   }
                // Each row adds exactly three fields, so dividing by 3 gives the row count; four
                // rows give 12 fields and TXT_count 4.
                formparams.add(new BasicNameValuePair("TXT_count",""+formparams.size()/3));
                try {
                    String response=null;
                    response=HttpUtils.post(uri,formparams);
                    JSONObject json=new JSONObject(response);
                    String mString=String.valueOf(json);
                    if (mString.contains("syserror")) {
                        final String syserror = json.getString("syserror");
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // Shows the server's error message and closes the loading dialog
                                // created by showProgressBar.
                                ShowDialog.showPromptDialog(WarestockPickingButuiondetialActivity.this, accid, MainActivity.accname, syserror);
                                dialog.dismiss();
                            }
                        });
                    }
                    else {
                        int result = Integer.parseInt(json.getString("result"));
                        //如果等于1则是保存成功
                        if (result == 1) {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    Toast.makeText(getApplicationContext(), "操作成功", Toast.LENGTH_SHORT).show();
                                    LoadingDialog.setLoadingDialogDismiss(dialog);
                                    Intent intent = new Intent();
                                    intent.putExtra("pagevalue", 1);
                                    // Result code 5 with pagevalue 1 tells the calling screen that
                                    // the save succeeded; it must be set before onBackPressed
                                    // finishes the activity.
                                    setResult(5, intent);
                                    onBackPressed();
                                }
                            });

                        } else {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    Toast.makeText(getApplicationContext(), "操作失败", Toast.LENGTH_SHORT).show();
                                    dialog.dismiss();
                                }
                            });
                            Log.v("info", "操作失败");
                        }
                    }
                }catch (Exception e) {
                    e.printStackTrace();
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Any exception during the post or the parse ends here; the dialog is
                            // closed and the user stays on the screen.
                            Toast.makeText(getApplicationContext(), "请重新选择", Toast.LENGTH_SHORT).show();
                            dialog.dismiss();
                        }
                    });
                }
            }
        }).start();
    }

    //补货抽检明细显示的Adapter
    public class WareDisYiCunAdapter extends BaseAdapter {

        private Context context;
        private List<Wareouth> list;
        private LayoutInflater inflater;

        public WareDisYiCunAdapter(Context context, List<Wareouth> list) {
            this.context = context;
            this.list = list;
            this.inflater = LayoutInflater.from(context);
        }

        //动态刷新集合数据。  返回集合个数
        public int onDataChange(List<Wareouth> list) {
            this.list = list;
            notifyDataSetChanged();
            return getCount();
        }

        public int addItem(Wareouth wareouth) {
            // Inserts at the front, so a new row appears at position 0, above existing rows.
            list.add(0, wareouth);
            notifyDataSetChanged();
            return getCount();
        }

        public int deleteItem(int position) {
            list.remove(position);
            notifyDataSetChanged();
            return getCount();
        }

        public int upDate(int position, Wareouth wareouth) {
            list.set(position, wareouth);
            notifyDataSetChanged();
            return getCount();
        }

        public void clear() {
            list.clear();
            notifyDataSetChanged();
        }

        /**
         * Marks the row's statetag as "0" in place and redraws; the row stays in the list.
         */
        public void revokeNote(int postion) {
            Wareouth object = list.get(postion);
            object.setStatetag("0");
            list.set(postion, object);
            notifyDataSetChanged();
        }

        //获取已检总数
        public int getTotalAmount() {
            int sum = 0;
            for (int i = 0; i < list.size(); i++) {
                String mAmount = list.get(i).getSaleman();
                // Drops any decimal part before parsing: "3.0" becomes "3" and "12.50" becomes
                // "12". Whole-number strings pass through unchanged.
                if (mAmount.contains(".")) {
                    mAmount = mAmount.substring(0, mAmount.lastIndexOf("."));
                }
                sum += Integer.parseInt(mAmount);
            }
            return sum;
        }

        //获取差二总数
        public int getTotalChaer() {
            int sum = 0;
            for (int i = 0; i < list.size(); i++) {
                String mAmount = list.get(i).getZherang();
                if (mAmount.contains(".")) {
                    mAmount = mAmount.substring(0, mAmount.lastIndexOf("."));
                }
                sum += Integer.parseInt(mAmount);
            }
            return sum;
        }

        //更新已检和差二的状态;   position; yijianString; chaerString
        public void updateNumberStatus(int position, String yijianString, String chaerString) {
            // Changes the shared Wareouth in place and does not call notifyDataSetChanged; callers
            // update the row's views and the header totals themselves.
            Wareouth wareouth = list.get(position);
            wareouth.setSaleman(yijianString);
            wareouth.setZherang(chaerString);
            list.set(position, wareouth);
        }

        //返回集合长度
        @Override
        public int getCount() {
            // Returns 0 for a null list, so a ListView bound before data arrives draws no rows.
            return list == null ? 0 : list.size();
        }

        //获取当前的对象
        @Override
        public Wareouth getItem(int position) {

            return list.get(position);
        }

        //获取对象的下标
        @Override
        public long getItemId(int position) {

            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            final ViewHolder holder;
            //设置ViewHolder的缓冲区
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = inflater.inflate(R.layout.activity_warestock_buttionitem, null);
                //码数
                holder.tv_chima = (TextView) convertView.findViewById(R.id.chima);
                //应检
                holder.tv_yinjian = (TextView) convertView.findViewById(R.id.yinjian);
                //已检
                holder.tv_yijian = (EditText) convertView.findViewById(R.id.number);
                //差二
                holder.tv_chaer = (TextView) convertView.findViewById(R.id.chaer);
                //增加
                holder.btn_add = (Button) convertView.findViewById(R.id.btn_add);
                //减少
                holder.btn_cancel2 = (Button) convertView.findViewById(R.id.btn_subtract);
                // The watcher is created once per inflated row view, with its first position;
                // getView later repoints it on every bind.
                holder.watcher = new EtTextChanged(position, holder.tv_chaer);
                holder.tv_yijian.addTextChangedListener(holder.watcher);
                //设置存储区空间
                convertView.setTag(holder);
            } else {
                //获取缓存区的空间
                holder = (ViewHolder) convertView.getTag();
            }
            final Wareouth wareouth = list.get(position);
            // Re-points the recycled watcher at the row being bound before the setText calls below
            // fire it, so that edits update this row's item.
            holder.watcher.setPosition(position);
            //码数设置
            holder.tv_chima.setText(wareouth.getNoteno());
            //应检数量设置
            holder.tv_yinjian.setText(wareouth.getCustname());
            //已检的数量，为0时显示应检数量
            if (wareouth.getSaleman().equals("0")) {
                holder.tv_yijian.setText(wareouth.getCustname());
            } else {
                holder.tv_yijian.setText(wareouth.getSaleman());
            }
            //第一项的EditText获取焦点并设置光标
            if(position==0){
                holder.tv_yijian.requestFocus();
                if (wareouth.getSaleman().equals("0")) {
                    holder.tv_yijian.setSelection(wareouth.getCustname().length());
                } else {
                    holder.tv_yijian.setSelection(wareouth.getSaleman().length());
                }
            }
            holder.tv_yijian.invalidate();
            //差二
            holder.tv_chaer.setText(wareouth.getZherang());
            // Read-only mode blocks typing into the count and hides both buttons; rows bound in
            // other modes are not reset here.
            if (sstag == 10) {
                holder.tv_yijian.setFocusableInTouchMode(false);
                holder.btn_add.setVisibility(View.GONE);
                holder.btn_cancel2.setVisibility(View.GONE);
            }
            holder.btn_add.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Raises the checked count and the difference by 1 together. The setText also
                    // fires the watcher, which works out the same values from the text: expected 5
                    // with checked 5 becomes checked 6 and difference 1.
                    int yijianInt = (Integer.valueOf(wareouth.getSaleman())) + 1;
                    int chaerInt = (Integer.valueOf(wareouth.getZherang())) + 1;
                    holder.tv_yijian.setText(yijianInt + "");
                    holder.tv_chaer.setText(chaerInt + "");
                    adapter.updateNumberStatus(position, yijianInt + "", chaerInt + "");
                    int sum = adapter.getTotalAmount();
                    tv_brand.setText(sum + "");

                    int sum2 = adapter.getTotalChaer();
                    tv_chaer.setText(sum2 + "");
                }
            });
            holder.btn_cancel2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Decrements only when the stored count is not 0 and the field is not blank,
                    // so this button never takes the checked count below 0.
                    if (!(Integer.valueOf(wareouth.getSaleman()) == 0) && !TextUtils.isEmpty(holder.tv_yijian.getText().toString().trim())) {
                        int yijianInt = (Integer.valueOf(wareouth.getSaleman())) - 1;
                        int chaerInt = (Integer.valueOf(wareouth.getZherang())) - 1;
                        holder.tv_yijian.setText(yijianInt + "");
                        holder.tv_chaer.setText(chaerInt + "");
                        adapter.updateNumberStatus(position, yijianInt + "", chaerInt + "");
                        int sum = adapter.getTotalAmount();
                        tv_brand.setText(sum + "");

                        int sum2 = adapter.getTotalChaer();
                        tv_chaer.setText(sum2 + "");
                    }
                }
            });
            return convertView;
        }

        //EditText监听类
        class EtTextChanged implements TextWatcher {
            private int position;
            private TextView chaerView;

            public EtTextChanged(int position, TextView chaerView) {
                this.position = position;
                this.chaerView = chaerView;
            }

            public void setPosition(int position) {
                this.position = position;
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {


            }

            @Override
            public void afterTextChanged(Editable s) {
                Wareouth wareouth = getItem(position);
                String text = s.toString();
                // The expected count for the row; every difference computed below is the checked
                // count minus this value.
                int yinjianString = Integer.valueOf(wareouth.getCustname());
                // A blank field or "0" is stored as checked "0" with difference equal to minus the
                // expected count: expected 5 gives -5.
                if (text.toString().trim().substring(0).equals("0") || s.toString().trim().equals("")) {
                    int chaer = 0 - (Integer.valueOf(wareouth.getCustname()));
                    adapter.updateNumberStatus(position, "0", "" + chaer);
                    chaerView.setText("" + chaer);
                    int sum = adapter.getTotalAmount();
                    tv_brand.setText(sum + "");
                    int sum2 = adapter.getTotalChaer();
                    tv_chaer.setText(sum2 + "");
                    Log.v("lk", "到了这0步" + sum);
                    Log.v("lk", "到了这一步" + sum2);
                } else {
                    // Any other text is parsed as the checked count: text "7" with expected 5
                    // stores "7" and difference 2, and then both header totals are recomputed over
                    // all rows.
                    int chaerString = (Integer.valueOf(text) - yinjianString);
                    adapter.updateNumberStatus(position, text, chaerString + "");
                    chaerView.setText("" + chaerString);
                    int sum = adapter.getTotalAmount();
                    tv_brand.setText(sum + "");
                    int sum2 = adapter.getTotalChaer();
                    tv_chaer.setText(sum2 + "");
                    Log.v("lk", "到了这0步" + sum);
                    Log.v("lk", "到了这一步" + sum2);
                }
            }
        }

        //ViewHolder
        class ViewHolder {
            //码数
            TextView tv_chima;
            //应检数量
            TextView tv_yinjian;
            //已检数量
            EditText tv_yijian;
            //差二数量
            TextView tv_chaer;
            //增加
            Button btn_add;
            //减少
            Button btn_cancel2;
            //监听
            EtTextChanged watcher;
        }
    }

}
