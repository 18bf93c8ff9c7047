/*
 * Shows one day's per-employee plan amounts for the current house, loaded page by page from the
 * "listsalemanplan" request, lets the user edit each amount while a running total updates, and
 * posts the amounts back through "writesalemanplan". onCreate starts MyTask, which appends rows to
 * the shared list and advances page; its onPostExecute sums the amounts and calls update to
 * rebuild one editable row per entry, each with a MyWatcher. Pulling the footer calls onLoad,
 * which starts MyTask again until list holds total rows. Edits are written back into the row maps
 * and recorded in upList, and the save button runs WriteSalemanPlanTask. Positions in list,
 * edtList and each MyWatcher index must stay aligned.
 */
package com.calsatro.skydstore.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.calsatro.skydstore.R;
import com.calsatro.skydstore.activity.Sell.plan.SalemanPlanActivity;
import com.calsatro.skydstore.utils.ArithUtils;
import com.calsatro.skydstore.utils.Constants;
import com.calsatro.skydstore.utils.HttpUtils;
import com.calsatro.skydstore.utils.LoadingDialog;
import com.calsatro.skydstore.utils.ShowDialog;
import com.calsatro.skydstore.view.PullToRefreshView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

public class PlanDetailActivity extends BaseActivity implements PullToRefreshView.OnFooterRefreshListener {
    private ImageButton ibtn_back;
    private PullToRefreshView refreshView;
    private String houseId;
    private String date;
    private TextView titleTxt;
    private TextView timeTxt;
    private TextView moneyTxt;
    private Dialog dialog;
    /**
     * Next page to request; starts at 1 and MyTask raises it only after a response whose total is
     * above zero.
     */
    private int page = 1;
    /**
     * Row count reported by the server; onLoad compares it with list.size() to decide whether more
     * pages remain.
     */
    private int total;
    private Button btn_save;
    private LinearLayout infoLayout;
    /**
     * Every loaded row across all pages, each map holding EPID, EPNAME and CURR; the amount fields
     * are rebuilt from it in the same order.
     */
    private List<Map<String, String>> list = new ArrayList<Map<String, String>>();
    /**
     * Row maps the user has changed; save only checks whether it is empty.
     */
    private Set<Map<String, String>> upList = new HashSet<Map<String, String>>();
    /**
     * Amount fields in the same order as list, so a MyWatcher index finds both its field and its
     * row.
     */
    private List<EditText> edtList = new ArrayList<EditText>();
    private String totalCurr = "0.00";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_plandetai);
        initView();

        // The first page loads as soon as the views exist.
        MyTask task = new MyTask();
        task.execute();
    }

    private void initView(){
        houseId = MainActivity.houseid;
        date = getIntent().getStringExtra("currdate");
        titleTxt = (TextView) this.findViewById(R.id.tv_common_title_other);
        timeTxt = (TextView) this.findViewById(R.id.txt_time);
        moneyTxt = (TextView) this.findViewById(R.id.txt_money);
        btn_save = (Button) this.findViewById(R.id.saveBtn_cl_a);
        ibtn_back =  (ImageButton) this.findViewById(R.id.img_common_back_other);
        refreshView = (PullToRefreshView) findViewById(R.id.refreshview);
        infoLayout = (LinearLayout) findViewById(R.id.ly_info);

        refreshView.setOnFooterRefreshListener(this);

        timeTxt.setText(date);
        titleTxt.setText("每天计划任务");

        // Both buttons are routed to onClick below.
        ibtn_back.setOnClickListener(this);
        btn_save.setOnClickListener(this);
    }

    @Override
    public void onClick(View v){
        switch (v.getId()){
            case R.id.saveBtn_cl_a:
                WriteSalemanPlanTask task = new WriteSalemanPlanTask();
                task.execute();
                break;
            case R.id.img_common_back_other:
                onBackPressed();
                break;
        }
    }

    /**
     * Saves the edited amounts; the result is "success" only when the server answers result 1, and
     * any other outcome leaves the screen open.
     */
    private class WriteSalemanPlanTask extends AsyncTask<String, List<String>, String>{

        @Override
        protected void onPostExecute(String result){
            super.onPostExecute(result);
            LoadingDialog.setLoadingDialogDismiss(dialog);
            if(result != null){
                Intent i = new Intent(PlanDetailActivity.this,
                        SalemanPlanActivity.class);
                // Hands result code 100 back to the caller before closing.
                setResult(100, i);
                finish();
            }
        }

        @Override
        protected String doInBackground(String... params) {
            String status = null;
            // doInBackground runs off the main thread, so the dialog is shown through
            // runOnUiThread inside showProgressBar.
            showProgressBar();

            try{
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("flyang", "20150107");
                jsonObject.put("houseid", houseId);
                jsonObject.put("currdate", date);

                JSONArray jsonArray = new JSONArray();

                // With no edits the amount list is sent empty; otherwise every loaded row is sent
                // with its current CURR, not just the edited rows.
                if(upList.size() == 0){

                }else{
                    for(int i = 0; i < list.size(); i++){
                        Map<String, String> map = list.get(i);
                        JSONObject obj = new JSONObject();
                        String epid = map.get("EPID");
                        String curr = map.get("CURR");

                        obj.put("epid",epid);
                        obj.put("curr",curr);
                        jsonArray.put(obj);
                    }
                }

                jsonObject.put("epcurrlist",jsonArray);

                String response = HttpUtils.doPostBuy("writesalemanplan",jsonObject, 0);

                JSONObject json = new JSONObject(response);
                // A syserror reply is shown in a dialog and status stays null, so the screen is
                // not closed.
                if(json.has("syserror")){
                    final String syserror = json.getString("syserror");
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            ShowDialog.showPromptDialog(PlanDetailActivity.this, "", "", syserror);
                        }
                    });

                }else{
                    // The server message is toasted whatever result is; only result 1 counts as
                    // success.
                    int result = json.getInt("result");
                    final String msg = json.getString("msg");
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(PlanDetailActivity.this, msg, Toast.LENGTH_SHORT).show();
                        }
                    });

                    if(result == 1){
                        status = "success";
                    }
                }
            }catch (Exception e){
                e.printStackTrace();
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(getApplicationContext(), "您的网络不佳，请检查连接是否正常", Toast.LENGTH_SHORT).show();
                    }
                });
            }

            return status;
        }
    }

    /**
     * Fetches the next page; on success it returns the shared list itself, holding all rows so
     * far, and null on error or when total is 0.
     */
    private class MyTask extends AsyncTask<String, Void, List<Map<String,String>>>{

        @Override
        protected void onPostExecute(List<Map<String,String>> list2){
            super.onPostExecute(list2);
            LoadingDialog.setLoadingDialogDismiss(dialog);
            // The total is recomputed over all loaded rows, starting from "0.00" and adding each
            // CURR with ArithUtils.add2, then the rows are redrawn.
            if (list2 != null) {
                String curr="0.00";
                for (int i = 0; i < list.size(); i++) {
                    curr = ArithUtils.add2(curr, list.get(i).get("CURR"));
                }

                moneyTxt.setText(curr);
                update();
            }
            // Completed on every path so the footer does not stay in its loading state after an
            // error or an empty reply.
            refreshView.onFooterRefreshComplete();
        }

        @Override
        protected List<Map<String,String>> doInBackground(String... params) {
            showProgressBar();

            try {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("flyang", "20150107");
                jsonObject.put("page", page);
                jsonObject.put("rows", Constants.ROWS);
                jsonObject.put("currdate",date);
                jsonObject.put("houseid",houseId);

                String response = HttpUtils.doPostBuy("listsalemanplan", jsonObject, 0);
                JSONObject json = new JSONObject(response);

                if (json.has("syserror")) {
                    final String error = json.getString("syserror");
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            ShowDialog.showPromptDialog(PlanDetailActivity.this, "", "", error);
                        }
                    });
                }else{
                    total = json.getInt("total");

                    // When total is 0 nothing is added and page is not advanced, so the next load
                    // asks for the same page again.
                    if (total > 0) {
                        page++;
                        JSONArray array = json.getJSONArray("rows");
                        for (int i = 0; i < array.length(); i++) {
                            Map<String, String> map = new HashMap<String, String>();
                            JSONObject obj = array.getJSONObject(i);
                            String epId = obj.getString("EPID");
                            String epName = obj.getString("EPNAME");
                            // The amount is stored in ArithUtils.format form, which is the text
                            // the watcher later compares against.
                            String curr = ArithUtils.format(0,obj.getString("CURR"));

                            map.put("EPID", epId);
                            map.put("EPNAME", epName);
                            map.put("CURR", curr);
                            list.add(map);
                        }

                        return list;
                    }
                }
            }catch (Exception e){
                e.printStackTrace();
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(getApplicationContext(), "您的网络不佳，请检查连接是否正常", Toast.LENGTH_SHORT).show();
                    }
                });
            }

            return null;

        }
    }

    /**
     * Reacts to edits in one amount field, identified by its position in edtList and list.
     */
    private class MyWatcher implements TextWatcher{

        private int index;

        private MyWatcher(int i){
            this.index = i;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            // Reads the field through edtList rather than s; both are the same field.
            String tmp = edtList.get(index).getText().toString();
            // A cleared field is ignored: the total is not redrawn and the row keeps its previous
            // amount.
            if(!TextUtils.isEmpty(tmp)) {
                String curr = list.get(index).get("CURR");
                // update sets each field to its stored CURR after adding this watcher, which fires
                // this callback with equal text; the comparison keeps loading from marking rows as
                // edited.
                if (!tmp.equals(curr)) {
                    String totalcurr = "0.00";
                    // The total is summed from every field, with empty ones counted as "0.00".
                    for(EditText ediText : edtList){
                        String curr2 = ediText.getText().toString();
                        if(TextUtils.isEmpty(curr2)){
                            curr2 = "0.00";
                        }
                        totalcurr = ArithUtils.add2(totalcurr, curr2);
                    }
                    moneyTxt.setText(totalcurr);

                    // Writing into the shared map is what lets the save request send the new
                    // amount.
                    list.get(index).put("CURR", tmp);
                    upList.add(list.get(index));
                }
            }
        }
    }

    /**
     * Rebuilds one row view per entry in list, each with its own watcher.
     */
    private void update(){
        Map<String, String> map = new HashMap<String, String>();

        // the list holds every loaded page, so rebuild the rows from scratch
        infoLayout.removeAllViews();
        edtList.clear();

        for(int i = 0; i < list.size(); i++){
            View view = LayoutInflater.from(this).inflate(R.layout.item_plandetail, null);
            TextView nameTxt = (TextView) view.findViewById(R.id.txt_name);
            EditText moneyEdt = (EditText) view.findViewById(R.id.edt_money);
            // The watcher is attached before setText, so the initial fill passes through
            // afterTextChanged and is filtered there.
            moneyEdt.addTextChangedListener(new MyWatcher(i));
            edtList.add(moneyEdt);

            map = list.get(i);
            nameTxt.setText(map.get("EPNAME"));
            moneyEdt.setText(map.get("CURR"));

            infoLayout.addView(view);
        }
    }

    @Override
    public void onFooterRefresh(PullToRefreshView view) {
        // Loading starts 100 ms after the footer pull.
        refreshView.postDelayed(new Runnable() {

            @Override
            public void run() {
                onLoad();
            }
        }, 100);
    }

    private void onLoad() {
        // Paging stops once the row count reaches total; for example, with total 25 and pages of
        // 10 rows, the third load brings list to 25 and the next pull only shows the "all loaded"
        // toast. With total 0 the condition never holds, so each pull requests again.
        if (total > 0 && total == list.size()) {
            Toast.makeText(getApplicationContext(), "已加载完全部数据", Toast.LENGTH_SHORT).show();
            refreshView.onFooterRefreshComplete();
        } else {
            MyTask task = new MyTask();
            task.execute();
        }
    }

    /**
     * The dialog is created once and reused, shown again only if hidden; each task's onPostExecute
     * dismisses it through LoadingDialog.
     */
    private void showProgressBar(){
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (dialog == null) {
                    dialog = LoadingDialog
                            .getLoadingDialog(PlanDetailActivity.this);
                    dialog.show();
                } else {
                    if (!dialog.isShowing()) {
                        dialog.show();
                    }
                }
            }
        });
    }
}
