/*
 * Lists warehouses or shops (WareHouse) with name, address and phone, plus a location button whose
 * icon shows whether the shop's lx and ly are set. A tap either reads a GPS fix on a background
 * thread through GPSLocation or, for a shop already located, asks whether to clear it. Both paths
 * end in upadeLocation, which posts the coordinates to the updatewarehousebyid action on
 * Constants.HOST. When the result is 1, the list entry is updated on the UI thread and
 * notifyDataSetChanged redraws the icon. All listeners share the list, the location manager and
 * the key field, which each click recomputes before any request.
 */
package com.calsatro.skydstore.adapter;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.calsatro.skydstore.R;
import com.calsatro.skydstore.activity.MainActivity;
import com.calsatro.skydstore.domain.WareHouse;
import com.calsatro.skydstore.utils.Constants;
import com.calsatro.skydstore.utils.GPSLocation;
import com.calsatro.skydstore.utils.HttpUtils;
import com.calsatro.skydstore.utils.SingatureUtil;

import java.net.URI;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 门店
 */
public class ShopAdapter extends BaseAdapter {
    /**
     * Held as an Activity, not a plain Context, because background threads post their results back
     * through runOnUiThread.
     */
    private Activity context;
    private List<WareHouse> list;
    private LayoutInflater inflater;
    /**
     * One holder field is shared by the whole adapter, and every getView overwrites it. The
     * listeners below enable and disable the clicked button itself, not through this field.
     */
    private ViewHolder viewHolder;
    /**
     * Created on the first location click, then reused by every row's listener.
     */
    private LocationManager mLocationManager;
    /**
     * Taken from MainActivity's static fields: epid when the adapter is built, and epname when
     * this field is initialised. epname is sent as lastop with each update.
     */
    private String epid;
    private String epname = MainActivity.epname;
    /**
     * Signature that SingatureUtil computes from epid on each click. upadeLocation appends it
     * directly after accid in the request URL.
     */
    private String key;

    public ShopAdapter(Activity context, List<WareHouse> list) {
        this.context = context;
        this.list = list;
        inflater = LayoutInflater.from(context);
        epid = MainActivity.epid;
    }

    /**
     * Inserts at index 0 and returns the new count. onDateChange, by contrast, swaps in the
     * caller's list object.
     */
    public int addItem(WareHouse wareHouse) {
        list.add(0, wareHouse);
        notifyDataSetChanged();
        return getCount();
    }

    public int onDateChange(List<WareHouse> list) {
        this.list = list;
        notifyDataSetChanged();
        return getCount();
    }

    public int upDate(int position, WareHouse wareHouse) {
        list.set(position, wareHouse);
        notifyDataSetChanged();
        return getCount();
    }

    public int delete(int position) {
        list.remove(position);
        notifyDataSetChanged();
        return getCount();
    }

    public void clear() {
        list.clear();
        notifyDataSetChanged();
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

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        viewHolder = null;
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = inflater.inflate(R.layout.activity_shop_item, null);
            viewHolder.tv_housename = (TextView) convertView.findViewById(R.id.tv_storeName);
            viewHolder.tv_address = (TextView) convertView.findViewById(R.id.tv_storeAddress1);
            viewHolder.tv_tel = (TextView) convertView.findViewById(R.id.tv_storePhone2);
            viewHolder.imgBtn_dingwen = (ImageButton) convertView.findViewById(R.id.img_dingwei);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        WareHouse wareHouse = list.get(position);
        String lx = wareHouse.getLx();//地理位置的纬度
        String ly = wareHouse.getLy();//地理位置的经度
        //检测是否定位过，并给定位按钮设置背景
        if (lx.equals("0.00") || ly.equals("0.00") || lx.equals("0") || ly.equals("0") || lx.equals("0.0") || ly.equals("0.0")) {
            // A coordinate of "0", "0.0" or "0.00" in either field means the shop is not located,
            // and the plain icon is shown. A stored pair such as "31.2" and "121.5" takes the else
            // branch.
            viewHolder.imgBtn_dingwen.setImageDrawable(context.getResources().getDrawable(R.drawable.icon_dingwei));
        } else {
            viewHolder.imgBtn_dingwen.setImageDrawable(context.getResources().getDrawable(R.drawable.icon_dingweihou));
            // Setting click here is what later sends a tap on this row to the clear dialog. Only
            // this branch sets it, and upadeLocation resets it to false after a successful clear.
            wareHouse.setClick(true);
            list.set(position, wareHouse);
        }
        viewHolder.tv_housename.setText(wareHouse.getHousename());
        viewHolder.tv_address.setText(wareHouse.getAddress());
        viewHolder.tv_tel.setText(wareHouse.getTel());
        // Each bind attaches a new listener carrying this row's position, so a recycled button
        // acts on the item it now shows.
        viewHolder.imgBtn_dingwen.setOnClickListener(new LocationListener(position));
        return convertView;
    }

    class ViewHolder {
        TextView tv_housename, tv_address, tv_tel;
        ImageButton imgBtn_dingwen;
    }

    class LocationListener implements View.OnClickListener {
        /**
         * Each listener has its own progress dialog. It is created on the first click and set to
         * null once a showing dialog is dismissed after a server reply.
         */
        ProgressDialog dialog;
        private int position;
        /**
         * The clicked view, kept so the code that finishes the attempt can enable it again.
         */
        private View button;

        public LocationListener(int position) {
            this.position = position;
        }

        @Override
        public void onClick(View v) {
            button = v;
            //动态生成当前签名
            key = SingatureUtil.getSingature(epid);
            if (dialog==null){
            dialog = new ProgressDialog(context);}
            // The flag comes from the list entry. getView sets it when the coordinates are
            // non-zero, and upadeLocation resets it after a clear.
            boolean click = list.get(position).isClick();
            //检测是否定位过，过的话给出清除提示框
            if (click) {
                showDialog();
            } else {
                // The button stays disabled until one of the paths below enables it again, so a
                // second tap cannot start a parallel lookup.
                button.setEnabled(false);
                dialog.setMessage("正在定位！！");
                dialog.setCancelable(false);
                dialog.setCanceledOnTouchOutside(true);
                dialog.show();
                if (mLocationManager == null) {
                    mLocationManager = (LocationManager) context
                            .getSystemService(Context.LOCATION_SERVICE);
                }
                boolean isOpen = GPSLocation.gpsIsOpen(context, mLocationManager);
                if (isOpen) {
                    // GPSLocation.getLocation and the retry sleeps run off the main thread.
                    // Results come back through runOnUiThread, because toasts, dialogs and the
                    // button must be changed on the UI thread.
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            Location mLocation = GPSLocation.getLocation(context, mLocationManager);
                            // Polls up to 5 more times, 1 s apart, until a fix is found. This
                            // runs on a background thread, so the UI is not held while waiting up
                            // to about 5 s.
                            for (int i = 0; i < 5 && mLocation == null; i++) {
                                try {
                                    Thread.sleep(1000);
                                    mLocation = GPSLocation.getLocation(context, mLocationManager);
                                    if (mLocation != null){
                                        break;
                                    }
                                } catch (InterruptedException e) {
                                    button.setEnabled(true);
                                    e.printStackTrace();
                                }
                            }
                            // Copied into a final local so the UI runnable can read the loop's
                            // last result.
                            final Location fix = mLocation;
                            context.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // If no fix was found after all tries, the user is told, the
                                    // dialog closes and the button is enabled again, with no
                                    // request made.
                                    if (fix == null) {
                                        Toast.makeText(context, "位置获取失败,请重新获取！", Toast.LENGTH_SHORT).show();
                                        dialog.cancel();
                                        button.setEnabled(true);
                                        return;
                                    }
                                    // Concatenation turns each coordinate into text, for example
                                    // "121.47" and "31.23". upadeLocation sends these strings, and
                                    // getView later tests them against the zero spellings.
                                    String longtitude = fix.getLongitude() + "";
                                    String latitude = fix.getLatitude() + "";
                                    if (longtitude != null && latitude != null && !longtitude.equals("") && !latitude.equals("")) {
                                        Toast.makeText(context, "获取成功:" + longtitude + ":" + latitude, Toast.LENGTH_SHORT).show();
                                        // On a good fix, the progress dialog stays up until
                                        // upadeLocation's reply dismisses it.
                                        upadeLocation(longtitude, latitude, "定位成功！");
                                    } else {
                                        Toast.makeText(context, "获取不到数据，请再次获取", Toast.LENGTH_SHORT).show();
                                    }
                                }
                            });
                        }
                    }).start();
                } else {
                    // If GPSLocation.gpsIsOpen reports false, the dialog closes and the button is
                    // enabled again without any lookup.
                    dialog.dismiss();
                    button.setEnabled(true);
                }
            }
        }

        /**
         * 弹出对话框，提示是否清楚定位信息
         * "确定"则直接发送请求，恢复默认值0
         * "取消"则什么都不做
         **/
        public void showDialog() {
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            builder.setMessage("确定清除地理位置信息吗？");

            // The builder is set as not cancelable, so back-press or an outside touch does not
            // close it; only the two buttons do.
            builder.setCancelable(false);

            builder.setPositiveButton("确定",
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // The "0" strings match getView's zero test, so after a successful
                            // clear the plain icon returns.
                            upadeLocation("0", "0", "清除成功！");
                        }
                    });
            builder.setNegativeButton("取消",
                    new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
            builder.show();
        }

        /**
         * 上传更新修改位置信息
         *
         * @param longtitude 经度
         * @param latitude   纬度
         * @param msg        操作结果的提示字段
         */
        private void upadeLocation(final String longtitude, final String latitude, final String msg) {
            // Both ids are read from the entry at this listener's position before the thread
            // starts.
            final String houseid = list.get(position).getHouseid();//获取当前条目的houseid
            final String accid = list.get(position).getAccid();
            new Thread(new Runnable() {
                @Override
                public void run() {
                    // accid, key and the Uri-encoded houseid and epname go into the query string.
                    // The coordinates travel as form fields: TXT_lx carries the latitude and
                    // TXT_ly the longitude.
                    String url = Constants.HOST + "action=updatewarehousebyid" +
                            "&accid=" + accid + key + "&houseid=" + Uri.encode(houseid) + "&lastop=" + Uri.encode(epname);
                    Log.v("info", "...action=updatewarehousebyid&houseid=" + houseid);
                    Log.v("info", "..." + accid);
                    URI uri = URI.create(url);
                    List<NameValuePair> formparams = new ArrayList<>();
                    formparams.add(new BasicNameValuePair("TXT_lx", latitude));
                    formparams.add(new BasicNameValuePair("TXT_ly", longtitude));
                    try {
                        String json = HttpUtils.post(uri, formparams);
                        JSONObject object = new JSONObject(json);
                        //获取返回数据result中的值
                        int res = Integer.parseInt(object.getString("result"));
                        // Only a result of exactly 1 counts as success. Any other number shows the
                        // failure toast, and a missing or non-numeric result throws into the catch
                        // below.
                        if (res == 1) {
                            context.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
                                    button.setEnabled(true);//设置定位按钮可点击
                                    if (latitude.equals("0") && longtitude.equals("0")) {//如果是清除经纬度则恢复成默认值
                                        list.get(position).setClick(false);
                                    }
                                    // Writing the new lx and ly back and calling
                                    // notifyDataSetChanged makes getView choose the icon again.
                                    // For a new fix, getView also sets click to true.
                                    list.get(position).setLx(latitude);
                                    list.get(position).setLy(longtitude);
                                    notifyDataSetChanged();
                                    // The dialog is dropped only if it is showing, as after a GPS
                                    // fix. On the clear path it was created but never shown, so it
                                    // is kept for the next click.
                                    if (dialog != null) {
                                        if (dialog.isShowing()) {
                                            dialog.dismiss();
                                            dialog = null;
                                        }
                                    }
                                }
                            });
                        } else {
                            context.runOnUiThread(new Runnable() {

                                @Override
                                public void run() {
                                    Toast.makeText(context, "请求失败！", Toast.LENGTH_LONG).show();
                                    if (dialog != null && dialog.isShowing()) {
                                        dialog.dismiss();
                                        button.setEnabled(true);
                                        dialog = null;
                                    }
                                }
                            });
                            Log.v("info", "操作：" + msg);
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                        // A failed request or a reply that is not valid JSON shows a request-failed
                        // toast and closes the dialog if it is showing.
                        context.runOnUiThread(new Runnable() {

                            @Override
                            public void run() {
                                Toast.makeText(context, "请求失败！", Toast.LENGTH_LONG).show();
                                if (dialog != null && dialog.isShowing()) {
                                    dialog.dismiss();
                                    button.setEnabled(true);
                                    dialog = null;
                                }
                            }
                        });
                    }
                }
            }).start();
        }
    }
}
