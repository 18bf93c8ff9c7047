package com.calsatro.skydstore.utils;
import android.text.TextUtils;

import com.calsatro.skydstore.activity.BluetoothService;
import com.calsatro.skydstore.domain.Allotinh;
import com.calsatro.skydstore.domain.Allotouth;
import com.calsatro.skydstore.domain.Custorderh;
import com.calsatro.skydstore.domain.Tempcheckh;
import com.calsatro.skydstore.domain.Wareoutm;

import java.io.UnsupportedEncodingException;
import java.text.DecimalFormat;
import java.util.List;

/**
 * Print routines for temporary check, allocation in, allocation out and customer return slips.
 */
public class WoosimPrinterUtil {
	
	private String TOTAL;

	/**
	 * Prints a temporary stock-check slip once per copy. The header, the item rows from
	 * printDataList2 and the totals row are sent to bluetoothService as GBK bytes.
	 */
	public final void printTempcheckh(Tempcheckh tempcheckh,List<Wareoutm> printList,int priceHeadSymbol,String param,BluetoothService bluetoothService) throws UnsupportedEncodingException {
		// param is the copy count and is re-parsed on every pass. A non-numeric value throws
		// NumberFormatException, and zero or a negative value prints nothing.
		for (int i = 0; i < Integer.parseInt(param); i ++) {
			String printData = new String();
			bluetoothService.write(hexStringToBytes("1B 61 01")); // align center
			// The title takes the size set here, so size and alignment must be reset before any
			// body text is written.
			bluetoothService.write(hexStringToBytes("1D 21 10")); // font size
			bluetoothService.write(("临时盘点单" + "\n\n").getBytes("GBK"));

			// Without this reset and the one below, the body would print centred at title size.
			bluetoothService.write(hexStringToBytes("1B 61 00")); // align left
			bluetoothService.write(hexStringToBytes("1D 21 00")); // font size
			printData += "日　　期: " + tempcheckh.getNotedate() + "\n";
			printData += "调 出 方: " + tempcheckh.getHousename() + "\n";
			printData += "单 据 号: " +tempcheckh.getNoteno() + "\n";
			if(tempcheckh.getHandno() == null){
				printData += nextAddSpace("自 编 号: ",24);
			}else{
				printData += nextAddSpace("自 编 号: " + tempcheckh.getHandno(), 24);
			}
			// An empty or null operator still prints the label, which keeps the line layout fixed.
			if(TextUtils.isEmpty(tempcheckh.getOperant())){
				printData += (headAddSpace("制单人:" , 24)) + "\n";
			}else{
				printData += (headAddSpace("制单人:" + tempcheckh.getOperant(), 24)) + "\n";
			}
			// The remark line is left out entirely when the remark is null or empty.
			if(tempcheckh.getRemark() != null && !"".equals(tempcheckh.getRemark())){
				printData += "摘    要: " + tempcheckh.getRemark() + "\n";
			}
			printData += printDataList2(printList,priceHeadSymbol);
			printData += "\uff1d\uff1d\uff1d\uff1d\uff1d\uff1d\uff1d\uff1d\uff1d\uff1d\uff1d\uff1d\uff1d\uff1d\uff1d\uff1d\uff1d\uff1d\uff1d\uff1d\uff1d\uff1d\uff1d\uff1d\uff1d\uff1d\uff1d\uff1d\uff1d\uff1d\uff1d\uff1d\uff1d\uff1d\n";
			DecimalFormat decimalFormat = new DecimalFormat("#0.00");
			// Each pair of widths adds up to 59 (24+35, 25+34, 33+26), so the totals row has the
			// same overall width in every mode. Any other priceHeadSymbol prints no totals row,
			// but both separators still print.
			switch (priceHeadSymbol){
				case 0 :
					// getTotalcurr must be a numeric string; null or text throws before anything
					// from this pass is written. "#0.00" keeps two decimals and a leading zero,
					// e.g. 1234.5 gives "1234.50" and 0.5 gives "0.50".
					printData += TOTAL + headAddSpace(""+tempcheckh.getTotalamt(),24) + headAddSpace(decimalFormat.format((Double.parseDouble(tempcheckh.getTotalcurr()))),35) + "\n";
					break;
				case 1 :
					printData += TOTAL + headAddSpace(""+tempcheckh.getTotalamt(),25) + headAddSpace(decimalFormat.format((Double.parseDouble(tempcheckh.getTotalcurr()))),34) + "\n";
					break;
				case 2 :
					printData += TOTAL + headAddSpace(""+tempcheckh.getTotalamt(),33) + headAddSpace(decimalFormat.format((Double.parseDouble(tempcheckh.getTotalcurr()))),26) + "\n";
					break;
			}
			printData += "\uff1d\uff1d\uff1d\uff1d\uff1d\uff1d\uff1d\uff1d\uff1d\uff1d\uff1d\uff1d\uff1d\uff1d\uff1d\uff1d\uff1d\uff1d\uff1d\uff1d\uff1d\uff1d\uff1d\uff1d\uff1d\uff1d\uff1d\uff1d\uff1d\uff1d\uff1d\uff1d\uff1d\uff1d\n";
			// The blank lines after the print time leave feed space between copies.
			printData = printData + "打印时间: " + getTime() + " \n\n\n\n";
			// The whole body goes out in one write, after the title commands, so its bytes follow
			// them in order.
			bluetoothService.write(printData.getBytes("GBK"));
		}
	}

	/**
	 * Prints a transfer-in slip per copy. It has the same layout as printTempcheckh, with both the
	 * source and destination warehouse lines.
	 */
	public final void printAllotinh(Allotinh allotinh,List<Wareoutm> printList,int priceHeadSymbol,String param,BluetoothService bluetoothService) throws UnsupportedEncodingException {
		for (int i = 0; i < Integer.parseInt(param); i ++) {
			bluetoothService.write(hexStringToBytes("1B 61 01")); // align center
			bluetoothService.write(hexStringToBytes("1D 21 10")); // font size
			bluetoothService.write(("调拨入库" + "\n\n").getBytes("GBK"));

			bluetoothService.write(hexStringToBytes("1B 61 00")); // align left
			bluetoothService.write(hexStringToBytes("1D 21 00")); // font size
			String printData = "日　　期: " + allotinh.getNotedate() + "\n";
			printData += "调 出 方: " + allotinh.getFromhousename() + "\n";
			printData += "调 入 方: " + allotinh.getHousename() + "\n";
			printData += "单 据 号: " +allotinh.getNoteno() + "\n";
			if(allotinh.getHandno() == null){
				printData += nextAddSpace("自 编 号: ",24);
			}else{
				printData += nextAddSpace("自 编 号: " + allotinh.getHandno(), 24);
			}
			if(TextUtils.isEmpty(allotinh.getOperant())){
				printData += (headAddSpace("制单人:" , 24)) + "\n";
			}else{
				printData += (headAddSpace("制单人:" + allotinh.getOperant(), 24)) + "\n";
			}
			if(allotinh.getRemark() != null && !"".equals(allotinh.getRemark())){
				printData += "摘    要: " + allotinh.getRemark() + "\n";
			}
			printData += printDataList2(printList,priceHeadSymbol);
			printData += "\uff1d\uff1d\uff1d\uff1d\uff1d\uff1d\uff1d\uff1d\uff1d\uff1d\uff1d\uff1d\uff1d\uff1d\uff1d\uff1d\uff1d\uff1d\uff1d\uff1d\uff1d\uff1d\uff1d\uff1d\uff1d\uff1d\uff1d\uff1d\uff1d\uff1d\uff1d\uff1d\uff1d\uff1d\n";
			DecimalFormat decimalFormat = new DecimalFormat("#0.00");
			switch (priceHeadSymbol){
				case 0 :
					// Same width pairs as the other slips; getTotalcurr must parse as a double.
					printData += TOTAL + headAddSpace(""+allotinh.getTotalamt(),24) + headAddSpace(decimalFormat.format((Double.parseDouble(allotinh.getTotalcurr()))),35) + "\n";
					break;
				case 1 :
					printData += TOTAL + headAddSpace(""+allotinh.getTotalamt(),25) + headAddSpace(decimalFormat.format((Double.parseDouble(allotinh.getTotalcurr()))),34) + "\n";
					break;
				case 2 :
					printData += TOTAL + headAddSpace(""+allotinh.getTotalamt(),33) + headAddSpace(decimalFormat.format((Double.parseDouble(allotinh.getTotalcurr()))),26) + "\n";
					break;
			}
			printData += "\uff1d\uff1d\uff1d\uff1d\uff1d\uff1d\uff1d\uff1d\uff1d\uff1d\uff1d\uff1d\uff1d\uff1d\uff1d\uff1d\uff1d\uff1d\uff1d\uff1d\uff1d\uff1d\uff1d\uff1d\uff1d\uff1d\uff1d\uff1d\uff1d\uff1d\uff1d\uff1d\uff1d\uff1d\n";
			printData = printData + "打印时间: " + getTime() + " \n\n\n\n";
			bluetoothService.write(printData.getBytes("GBK"));
		}
	}

	/**
	 * Prints a transfer-out slip per copy. Its header lists this warehouse as the source and the
	 * target warehouse as the destination.
	 */
	public final void printAllotouth(Allotouth allotouth,List<Wareoutm> printList,int priceHeadSymbol,String param,BluetoothService bluetoothService) throws UnsupportedEncodingException {
		for (int i = 0; i < Integer.parseInt(param); i ++) {
			String printData = new String();
			bluetoothService.write(hexStringToBytes("1B 61 01")); // align center
			bluetoothService.write(hexStringToBytes("1D 21 10")); // font size
			bluetoothService.write(("调拨出库" + "\n\n").getBytes("GBK"));

			bluetoothService.write(hexStringToBytes("1B 61 00")); // align left
			bluetoothService.write(hexStringToBytes("1D 21 00")); // font size
			printData += "日　　期: " + allotouth.getNotedate() + "\n";
			printData += "调 出 方: " + allotouth.getHousename() + "\n";
			printData += "调 入 方: " + allotouth.getTohousename() + "\n";
			printData += "单 据 号: " +allotouth.getNoteno() + "\n";
			if(allotouth.getHandno() == null){
				printData += nextAddSpace("自 编 号: ",24);
			}else{
				printData += nextAddSpace("自 编 号: " + allotouth.getHandno(), 24);
			}
			if(TextUtils.isEmpty(allotouth.getOperant())){
				printData += (headAddSpace("制单人:" , 24)) + "\n";
			}else{
				printData += (headAddSpace("制单人:" + allotouth.getOperant(), 24)) + "\n";
			}
			if(allotouth.getRemark() != null && !"".equals(allotouth.getRemark())){
				printData += "摘    要: " + allotouth.getRemark() + "\n";
			}
			printData += printDataList2(printList,priceHeadSymbol);
			printData += "\uff1d\uff1d\uff1d\uff1d\uff1d\uff1d\uff1d\uff1d\uff1d\uff1d\uff1d\uff1d\uff1d\uff1d\uff1d\uff1d\uff1d\uff1d\uff1d\uff1d\uff1d\uff1d\uff1d\uff1d\uff1d\uff1d\uff1d\uff1d\uff1d\uff1d\uff1d\uff1d\uff1d\uff1d\n";
			DecimalFormat decimalFormat = new DecimalFormat("#0.00");
			switch (priceHeadSymbol){
				case 0 :
					// Same width pairs as the other slips; getTotalcurr must parse as a double.
					printData += TOTAL + headAddSpace(""+allotouth.getTotalamt(),24) + headAddSpace(decimalFormat.format((Double.parseDouble(allotouth.getTotalcurr()))),35) + "\n";
					break;
				case 1 :
					printData += TOTAL + headAddSpace(""+allotouth.getTotalamt(),25) + headAddSpace(decimalFormat.format((Double.parseDouble(allotouth.getTotalcurr()))),34) + "\n";
					break;
				case 2 :
					printData += TOTAL + headAddSpace(""+allotouth.getTotalamt(),33) + headAddSpace(decimalFormat.format((Double.parseDouble(allotouth.getTotalcurr()))),26) + "\n";
					break;
			}
			printData += "\uff1d\uff1d\uff1d\uff1d\uff1d\uff1d\uff1d\uff1d\uff1d\uff1d\uff1d\uff1d\uff1d\uff1d\uff1d\uff1d\uff1d\uff1d\uff1d\uff1d\uff1d\uff1d\uff1d\uff1d\uff1d\uff1d\uff1d\uff1d\uff1d\uff1d\uff1d\uff1d\uff1d\uff1d\n";
			printData = printData + "打印时间: " + getTime() + " \n\n\n\n";
			bluetoothService.write(printData.getBytes("GBK"));
		}
	}

	/**
	 * Prints a customer return request per copy. The customer name replaces the warehouse lines,
	 * and the print time is sent in its own write after the body.
	 */
	public final void printApplyOfReturn(Custorderh custorderh, List<Wareoutm> printList, int priceHeadSymbol, String param, BluetoothService bluetoothService) throws UnsupportedEncodingException {
		for (int i = 0; i < Integer.parseInt(param); i ++) {
			String printData = new String();
			bluetoothService.write(hexStringToBytes("1B 61 01")); // align center
			bluetoothService.write(hexStringToBytes("1D 21 10")); // font size
			bluetoothService.write(("客户退货申请单" + "\n\n").getBytes("GBK"));

			bluetoothService.write(hexStringToBytes("1B 61 00")); // align left
			bluetoothService.write(hexStringToBytes("1D 21 00")); // font size
			printData += "日　　期: " + custorderh.getNotedate() + "\n";
			printData += "客　　户: " + custorderh.getCustname() + "\n";
			printData += "单 据 号: " +custorderh.getNoteno() + "\n";
			if(custorderh.getHandno() == null){
				printData += nextAddSpace("自 编 号: ",24);
			}else{
				printData += nextAddSpace("自 编 号: " + custorderh.getHandno(), 24);
			}
			if(TextUtils.isEmpty(custorderh.getOperant())){
				printData += (headAddSpace("制单人:" , 24)) + "\n";
			}else{
				printData += (headAddSpace("制单人:" + custorderh.getOperant(), 24)) + "\n";
			}
			// Same rule as the other slips: the remark line is omitted when the remark is null or
			// empty.
			if(!TextUtils.isEmpty(custorderh.getRemark())){
				printData += "摘    要: " + custorderh.getRemark() + "\n";
			}
			printData += printDataList2(printList,priceHeadSymbol);
			printData += "\uff1d\uff1d\uff1d\uff1d\uff1d\uff1d\uff1d\uff1d\uff1d\uff1d\uff1d\uff1d\uff1d\uff1d\uff1d\uff1d\uff1d\uff1d\uff1d\uff1d\uff1d\uff1d\uff1d\uff1d\uff1d\uff1d\uff1d\uff1d\uff1d\uff1d\uff1d\uff1d\uff1d\uff1d\n";
			DecimalFormat decimalFormat = new DecimalFormat("#0.00");
			switch (priceHeadSymbol){
				case 0 :
					// Same width pairs as the other slips; getTotalcurr must parse as a double.
					printData += TOTAL + headAddSpace(""+custorderh.getTotalamt(),24) + headAddSpace(decimalFormat.format((Double.parseDouble(custorderh.getTotalcurr()))),35) + "\n";
					break;
				case 1 :
					printData += TOTAL + headAddSpace(""+custorderh.getTotalamt(),25) + headAddSpace(decimalFormat.format((Double.parseDouble(custorderh.getTotalcurr()))),34) + "\n";
					break;
				case 2 :
					printData += TOTAL + headAddSpace(""+custorderh.getTotalamt(),33) + headAddSpace(decimalFormat.format((Double.parseDouble(custorderh.getTotalcurr()))),26) + "\n";
					break;
			}
			printData += "\uff1d\uff1d\uff1d\uff1d\uff1d\uff1d\uff1d\uff1d\uff1d\uff1d\uff1d\uff1d\uff1d\uff1d\uff1d\uff1d\uff1d\uff1d\uff1d\uff1d\uff1d\uff1d\uff1d\uff1d\uff1d\uff1d\uff1d\uff1d\uff1d\uff1d\uff1d\uff1d\uff1d\uff1d\n";
			bluetoothService.write(printData.getBytes("GBK"));
			// An empty string encodes to zero bytes, so this write adds nothing to the printed
			// output.
			bluetoothService.write(("").getBytes("GBK"));
			bluetoothService.write(("打印时间: " + getTime() + " \n\n\n\n").getBytes("GBK"));
		}
	}

}
