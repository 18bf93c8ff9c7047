/*
 * Keeps a de-duplicated list of Bluetooth devices for a picker and draws each one as its name plus
 * a two-character address tag. Devices arrive one at a time through addDevice or as a whole list
 * through onDataChanged, and deleteDevice or clear remove them; these changes redraw the list. A
 * selected position, set from outside, gets a highlight background the next time that row is
 * drawn.
 */
package com.calsatro.skydstore.adapter;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.calsatro.skydstore.R;

import java.util.ArrayList;
import java.util.List;

public class DeviceAdapter extends BaseAdapter {
    /**
     * Starts empty; after onDataChanged it is the caller's own list, so clear, addDevice and
     * deleteDevice then change that list too.
     */
    private List<BluetoothDevice> list = new ArrayList<BluetoothDevice>();
    private LayoutInflater flater;
    private Context context;
    /**
     * A value of -1 means nothing is highlighted, since no row position is negative.
     */
    private int selectPosition = -1;// 选中的位置

    public DeviceAdapter(Context context) {
        this.flater = LayoutInflater.from(context);
        this.context = context;
    }

    @Override
    public int getCount() {
        return list == null ? 0 : list.size();
    }

    public void addDevice(BluetoothDevice device) {
        // Duplicates are judged by BluetoothDevice.equals; the list is redrawn even when the
        // device was already present.
        if (!list.contains(device)) {
            list.add(device);
        }
        this.notifyDataSetChanged();
    }

    public void deleteDevice(BluetoothDevice device) {
        int index = list.indexOf(device);
        if (index != -1) {
            list.remove(index);
            this.notifyDataSetChanged();
        }
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public void clear() {
        list.clear();
        this.notifyDataSetChanged();
    }

    //设备数据源更新时调用
    public void onDataChanged(List<BluetoothDevice> list) {
        this.list = list;
        this.notifyDataSetChanged();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder = null;
        // Rows are always inflated anew; recycled views are not reused
        if (true) {
            viewHolder = new ViewHolder();
            convertView = flater.inflate(R.layout.device_item, null);
            viewHolder.tv = (TextView) convertView.findViewById(R.id.tv_device);
            convertView.setTag(viewHolder);
            viewHolder.tv.setTag(position);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        BluetoothDevice device = list.get(position);
        if (selectPosition == position) {
            // Fresh rows start from the layout background, so only the selected row needs setting.
            viewHolder.tv.setBackground(context.getResources().getDrawable(R.color.itemselect));
        }
        // A device with a null or empty name keeps the layout's text. Example: address
        // "00:11:22:33:44:55" gives "15", so the row reads "Name(15)"; the address needs at least
        // five characters.
        if (device.getName() != null && device.getName().length() > 0) {
            String addeer = device.getAddress();
            // Short label: the character at index 4 and the last character of the address
            addeer = addeer.substring(4, 5) + addeer.substring(addeer.length() - 1);
            viewHolder.tv.setText(device.getName() + "(" + addeer + ")");
        }
        return convertView;
    }

    /**
     * @param s void
     * @Description: 根据位置设置选中
     */
    public void setSelectByPosition(int s) {
        // Does not redraw the list; the highlight appears only the next time the row is drawn.
        selectPosition = s;
    }

    public int getPosiontByAddress(String address) {
        int posionbyaddress = -1;
        for (BluetoothDevice device : list) {
            if (device.getAddress().equals(address)) {
                // The loop keeps going after a match, so the last matching device's index wins;
                // the result is -1 when none match.
                posionbyaddress = list.indexOf(device);
            }
        }
        return posionbyaddress;
    }

    class ViewHolder {
        TextView tv;
    }

}
