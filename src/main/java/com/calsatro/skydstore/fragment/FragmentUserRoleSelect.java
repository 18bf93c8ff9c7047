/*
 * Loads role program rows for one group and level from the "selectroleprog2" endpoint and shows
 * them as a checkable list, loading only once the page is both created and visible. onCreateView
 * reads the arguments through initView and then calls lazyLoad, which starts MyTask. MyTask's
 * doInBackground posts the request and parses the rows while the loading dialog shows, and
 * onPostExecute hands them to the adapter through listFun. refreshData lets the host switch the
 * group id and check or uncheck every row. The dialog field is shared by showProgressBar, the task
 * and onDestroyView.
 */
package com.calsatro.skydstore.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.Toast;

import com.calsatro.skydstore.R;
import com.calsatro.skydstore.adapter.UserRoleSelect2Adapter;
import com.calsatro.skydstore.domain.Function;
import com.calsatro.skydstore.utils.HttpUtils;
import com.calsatro.skydstore.utils.LoadingDialog;
import com.calsatro.skydstore.utils.ShowDialog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class FragmentUserRoleSelect extends MyLazyFragment implements View.OnClickListener {

    private ListView lv_options;
    private UserRoleSelect2Adapter adapter;
    private View view;
    private Dialog dialog;
    /**
     * The adapter gets this same list in initView, so refilling it in place and calling
     * onDataChange updates what is shown.
     */
    ArrayList<Function> listFun = new ArrayList<Function>();
    private int index;
    private int pageid;
    private String levelid;
    private String key;
    /**
     * Set only when a load returns rows, so a failed or empty load is tried again the next time
     * lazyLoad gets past its checks.
     */
    private boolean mHasLoadedOnce;
    private boolean isPrepared;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated view is kept across calls, so later calls reuse it instead of inflating
        // again.
        if (view == null) {
            view = inflater.inflate(R.layout.fragment_options2, null);
        }
        // A view that still has a parent is detached so it can be returned again; initView runs
        // only when the cached view has no parent.
        ViewGroup parent = (ViewGroup) view.getParent();
        if (parent != null) {
            parent.removeView(view);
        } else {
            initView();
        }
        isPrepared = true;
        lazyLoad();
        return view;
    }

    @Override
    protected void lazyLoad() {
        // isVisible is not declared here, so it comes from MyLazyFragment; all three conditions
        // must hold before a request goes out.
        if (!isPrepared || !isVisible || mHasLoadedOnce) {
            return;
        }
        MyTask mTask = new MyTask();
        mTask.execute();

    }

    private void initView() {
        Bundle bundle = getArguments();
        index = bundle.getInt("index");
        pageid = bundle.getInt("pageid");
        levelid = bundle.getString("levelid");
        lv_options = (ListView) view.findViewById(R.id.lv_options);
        adapter = new UserRoleSelect2Adapter(getActivity(), listFun, levelid);
        lv_options.setAdapter(adapter);
    }

    @Override
    public void onClick(View v) {

    }

    /**
     * Other values of value only store the new pageid. Nothing is reloaded here: the new id is
     * used as grpid in the next request and stamped on the rows it parses.
     */
    public void refreshData(int pageid, int value) {
        this.pageid = pageid;
        if (value == 1) {
            adapter.setAllChecked();
        } else if (value == 0) {
            adapter.setCancalChecked();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // A load still running when the page is removed or turned away from skips its dismiss in
        // onPostExecute, so its loading dialog goes here.
        LoadingDialog.setLoadingDialogDismiss(dialog);
    }

    class MyTask extends AsyncTask<String, Void, List<Function>> {
        @Override
        protected void onCancelled() {
            super.onCancelled();
        }

        @Override
        protected void onPostExecute(List<Function> result) {
            super.onPostExecute(result);
            // If the fragment is no longer added, both the dismiss and the data update are
            // skipped.
            if (isAdded()) {
                LoadingDialog.setLoadingDialogDismiss(dialog);
                if (result != null) {
                    mHasLoadedOnce = true;
                    // listFun takes the rows that doInBackground built, and the adapter gets it.
                    listFun.clear();
                    listFun.addAll(result);
                    adapter.onDataChange(listFun);
                }
            }
        }

        @Override
        protected List<Function> doInBackground(String... params) {
            showProgressBar();
            try {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("flyang", "20150107");
                // Only the first page of at most 100 rows is requested.
                jsonObject.put("page", 1);
                jsonObject.put("rows", 100);
                jsonObject.put("levelid", levelid);
                jsonObject.put("grpid", pageid);
                String result = HttpUtils.doPost("selectroleprog2", jsonObject, 0);
                JSONObject json = new JSONObject(result);
                String mString = json.toString();
                // The whole serialized reply is searched for the text, then the syserror value is
                // shown in a prompt dialog on the UI thread and null is returned.
                if (mString.contains("syserror")) {
                    final String syserror = json.getString("syserror");
                    final Activity activity = getActivity();
                    if (activity != null) activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            ShowDialog.showPromptDialog(activity, "", "", syserror);
                        }
                    });
                } else {
                    // A total of zero or less falls through to return null, which leaves the
                    // current list unchanged.
                    if (json.getInt("total") > 0) {
                        JSONArray jsonArray = json.getJSONArray("rows");
                        List<Function> rows = new ArrayList<Function>();
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject obj = jsonArray.getJSONObject(i);
                            String progid = obj.getString("PROGID");
                            String progname = obj.getString("PROGNAME");
                            String groupid = obj.getString("GROUPID");
                            String grpname = obj.getString("GRPNAME");
                            String selbj = obj.getString("SELBJ");
                            String sysname = obj.getString("SYSNAME");
                            Function function = new Function(progid, progname, selbj);
                            function.setProgid(progid);
                            function.setProgname(progname);
                            function.setGrpname(grpname);
                            // Each row takes the pageid held when it is parsed, not the one held
                            // when the task started.
                            function.setPageid(pageid);
                            function.setSysname(sysname);
                            function.setGroupid(groupid);
                            rows.add(function);
                        }
                        return rows;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                final Activity activity = getActivity();
                if (activity != null) activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(activity, "您的网络不佳，请检查连接是否正常", Toast.LENGTH_SHORT).show();
                    }
                });
                return null;
            }
            return null;
        }
    }

    public void showProgressBar() {
        // doInBackground calls this off the UI thread, so the dialog work is posted to the
        // activity's UI thread.
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The dialog is created once and reused for later loads.
                if (dialog != null) {
                    dialog.show();
                } else {
                    dialog = LoadingDialog.getLoadingDialog(getActivity());
                    dialog.show();
                }
            }
        });
    }
}
