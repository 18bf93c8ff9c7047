/*
 * Adds one line to a stock-count note. The user types or picks a ware code, then a color and a
 * size, after which the server supplies the book quantity; typing the counted quantity derives the
 * gain/loss and its amount. A typed code is looked up through onFocusChange and getWareInfo, while
 * picker screens report back through onActivityResult, where result code 1 is a ware, 2 a color
 * and 3 a size. Only a size result calls getBookamt. save posts the line either as a plain save
 * (mode 1, the screen stays open) or as a commit (mode 3, the screen closes). Each request runs on
 * its own thread, writes fields that the UI thread later reads, and shows and dismisses the one
 * shared loading dialog.
 */
package com.calsatro.skydstore.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.calsatro.skydstore.R;
import com.calsatro.skydstore.domain.Color;
import com.calsatro.skydstore.domain.Size;
import com.calsatro.skydstore.domain.WareCode;
import com.calsatro.skydstore.domain.Warecheckm;
import com.calsatro.skydstore.utils.ArithUtils;
import com.calsatro.skydstore.utils.Constants;
import com.calsatro.skydstore.utils.HttpUtils;
import com.calsatro.skydstore.utils.LoadingDialog;
import com.calsatro.skydstore.utils.ShowDialog;
import com.calsatro.skydstore.utils.SingatureUtil;

import java.net.URI;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

/**总金额由盘盈亏与单价自动计算，不可手动输入*/
//盘点单增加明细界面
public class WarecheckmAddActivity extends BaseActivity implements View.OnFocusChangeListener{
	private EditText et_huohao;
	private ImageButton  imgBtn_back,imgBtn_wareno;//返回、商品放大镜
	private TextView tv_title,tv_wareName,tv_color,tv_size,tv_bookamt,tv_amountyk,tv_unitPrice,tv_wareUnit;//标题、商品、颜色、尺码、账面数、盘盈亏、单价、单位
	private EditText et_checkamt,et_sumMoney;//实盘数、总金额
	/**
	 * The code last picked or sent for lookup. save and the color and size taps compare the box
	 * text with it, ignoring case, to tell whether a typed code still needs a lookup; it is set to
	 * null when a lookup finds no ware.
	 */
	private String wareno;
	/**
	 * noteNumber is taken from index 1 of the "note" extra and sent with each save; houseid comes
	 * from the intent and is needed by getBookamt.
	 */
	private String noteNumber,houseid;//盘点单号、仓库id
	private String epid,epname;
	/**
	 * key is a signature built from epid and appended to every request URL; each worker thread
	 * rebuilds it before building its URL.
	 */
	private String accid,accname,key;
	/**
	 * The single loading dialog, created lazily by showProgressBar and dismissed by whichever
	 * request callback finishes.
	 */
	private Dialog dialog;
	private Button btn_save,btn_commit;
	private String wareId,wareName,retailsale;//商品的id编号、商品名称、零售价
	/**
	 * The ids are filled either by a picker result or by getWareInfo, and save posts them as form
	 * fields; the names are only shown on screen.
	 */
	private String colorId,sizeId,colorName,sizeName;//商品选中的颜色的id编号、选中的尺码的id编号、颜色名称、尺码名称
	/**
	 * The result code sent back to the caller after a successful commit, so the caller can tell it
	 * apart from RESULT_OK, which a plain save sets.
	 */
	private static final int AAD_COMMIT_FLAG=7;
	private RelativeLayout re_color,re_size;
	private LinearLayout linear_button2;
	private String[] note;//声明一个存储检查单据信息的集合
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_warecheckm_add);
		initView();
		setListener();
	}
	
	/**初始化控件*/
	private void initView(){
		Intent it=getIntent();
		// The caller must pass a "note" array with at least two elements, because index 1 is read
		// as the note number.
		note=it.getStringArrayExtra("note");
		houseid=it.getStringExtra("houseid");
		
		accname=MainActivity.accname;
		accid=MainActivity.accid;
		epname=MainActivity.epname;
		epid=MainActivity.epid;
		key=SingatureUtil.getSingature(epid);
		noteNumber=note[1];//第二个值为盘点单号
		
		
		tv_title=(TextView)findViewById(R.id.tv_common_title_other);
		imgBtn_back=(ImageButton)findViewById(R.id.img_common_back_other);
		tv_title.setText("增加商品");
		btn_save=(Button)findViewById(R.id.btn_warecheckm_add_save);
		btn_save.setVisibility(View.VISIBLE);//设置保存按钮为可见的
		btn_commit=(Button)findViewById(R.id.btn_warecheckm_add_commit);
		linear_button2=(LinearLayout)findViewById(R.id.linear_button2);
		linear_button2.setVisibility(View.VISIBLE);//设置包含保存、提交的linearlayout布局可见
		
		tv_wareName=(TextView)findViewById(R.id.tv_warecheckm_warename);
		tv_wareUnit=(TextView)findViewById(R.id.tv_warecheckm_wareunit);
		tv_color=(TextView)findViewById(R.id.tv_warecheckm_color);
		tv_size=(TextView)findViewById(R.id.tv_warecheckm_size);
		tv_bookamt=(TextView)findViewById(R.id.tv_warecheckm_bookamt);
		et_huohao=(EditText)findViewById(R.id.et_warecheckm_huohao);
		et_checkamt=(EditText)findViewById(R.id.et_warecheckm_checkamt);
		tv_amountyk=(TextView)findViewById(R.id.tv_warecheckm_amountyk);
		tv_unitPrice=(TextView)findViewById(R.id.tv_warecheckm_price);
		et_sumMoney=(EditText)findViewById(R.id.et_warecheckm_sumMoney);
		imgBtn_wareno=(ImageButton)findViewById(R.id.img_warecheckm_huohao);
		re_color=(RelativeLayout)findViewById(R.id.re_warecheckm_color);
		re_size=(RelativeLayout)findViewById(R.id.re_warecheckm_size);
		 // The amount box can't be typed into; only afterTextChanged and the clearing code write
		 // to it, which keeps it equal to the gain/loss times the price.
		 et_sumMoney.setEnabled(false);//设置EditText不可编辑
		 
		 
	}
	
	/**
	 * The activity itself is registered as the click, text-change and focus listener;
	 * onFocusChange reacts only to the code box, so the listener on tv_amountyk has no effect.
	 */
	private void setListener(){
		imgBtn_back.setOnClickListener(this);
		btn_save.setOnClickListener(this);
		btn_commit.setOnClickListener(this);
		re_color.setOnClickListener(this);
		re_size.setOnClickListener(this);
		imgBtn_wareno.setOnClickListener(this);//商品旁边的放大镜设置监听事件
		et_checkamt.addTextChangedListener(this);
		et_huohao.setOnFocusChangeListener(this);
		tv_amountyk.setOnFocusChangeListener(this);
		
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.img_common_back_other:
			this.onBackPressed();
			break;
		// All pickers are started with request code 0; onActivityResult tells their answers apart
		// by the result code alone.
		case R.id.img_warecheckm_huohao:
			String wareno=et_huohao.getText().toString();//获取到货号
			Intent it0=new Intent(this,WarecodeHelpActivity.class);
			it0.putExtra("wareno", wareno);
			it0.putExtra("isVisible", true);
			this.startActivityForResult(it0, 0);
			break;
		case R.id.re_warecheckm_color:
			String wareno1=et_huohao.getText().toString();
			// Color and size pickers need wareId, which only a ware picker result or a successful
			// number lookup sets. A number typed but not yet looked up is looked up first, and the
			// next tap opens the picker.
			if (!TextUtils.isEmpty(wareno1)&&!wareno1.equalsIgnoreCase(this.wareno)) {
				// Calling onFocusChange directly with hasFocus false runs the same lookup as
				// leaving the code box.
				onFocusChange(et_huohao, false);
			} else if (TextUtils.isEmpty(wareno1)||wareId==null) {
				Toast.makeText(this, "请选择货号", Toast.LENGTH_SHORT).show();
			} else {
				Intent it1=new Intent(this,ColorHelpActivity.class);
				it1.putExtra("wareid", wareId);
				this.startActivityForResult(it1, 0);
			}
			break;
		case R.id.re_warecheckm_size:
			String wareno2=et_huohao.getText().toString();
			if (!TextUtils.isEmpty(wareno2)&&!wareno2.equalsIgnoreCase(this.wareno)) {
				onFocusChange(et_huohao, false);
			} else if (TextUtils.isEmpty(wareno2)||wareId==null) {
				Toast.makeText(this, "请选择货号", Toast.LENGTH_SHORT).show();
			} else {
				Intent it2=new Intent(this,SizeHelpActivity.class);
				it2.putExtra("wareid", wareId);
				this.startActivityForResult(it2, 0);
			}
			break;
		case R.id.btn_warecheckm_add_save:
			// Mode 1 saves without asking for confirmation and keeps the screen open for the next
			// line.
			save(1);
			break;
		case R.id.btn_warecheckm_add_commit:
			// A commit is validated before the confirmation dialog appears, and the positive
			// button then calls save(3), which checks everything again, including whether the code
			// still needs a lookup.
			if(isDataPrepared()){//取出数据，并判空
				showDialog(1,"单据提交后禁止修改及删除,是否继续提交？");//如果需要提示,那么设置提示的内容
			}
			break;
		default:
			break;
		}
	}
	
	/**弹出提交确认对话框,点击确定后提交*/
	  public void showDialog(int flag,String msg){
		  // The dialog can't be dismissed by back or by an outside tap; cancel just closes it, and
		  // only the positive button submits.
		  AlertDialog.Builder b=new AlertDialog.Builder(this);
		  b.setMessage(msg).setCancelable(false).setNegativeButton("取消", null).setPositiveButton("确定", new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				save(3);
			}
		});
		  Dialog d=b.create();
		  d.show();
	  }
	  
	  
	  /**放大镜返回的结果处理*/
		@Override
		protected void onActivityResult(int requestCode, int resultCode, Intent data) {
			super.onActivityResult(requestCode, resultCode, data);
			// The switch is on resultCode, not requestCode. A cancelled picker returns
			// RESULT_CANCELED (0), possibly with null data, and falls to default untouched.
			switch (resultCode) {
			case 1:
				WareCode warecode=(WareCode) data.getSerializableExtra("warecode");//获得序列化的对象
				et_huohao.setText(warecode.getWareno());//获取商品的货号显示给文本框
				//获取关于此商品的所有信息：商品，颜色，尺码
				wareno=warecode.getWareno();
				wareId=warecode.getWareId();//获取商品的id编号
				wareName=warecode.getWarename();
				retailsale=warecode.getRetailsale();//商品单件的零售价
				sizeId=warecode.getSizeid0();
				colorId=warecode.getColorid0();
				colorName=warecode.getColorname();
				sizeName=warecode.getSizename();
				// An empty default color or size leaves its box blank, so the name checks in save
				// and isDataPrepared demand an explicit pick.
				if (!TextUtils.isEmpty(colorId)) {//如果颜色是有的
					tv_color.setText(colorName);
				} else {
					tv_color.setText("");
				}
				if (!TextUtils.isEmpty(sizeId)) {//尺码有
					tv_size.setText(sizeName);
				} else {
					tv_size.setText("");
				}
				//把数据显示给对应的文本控件
				tv_wareName.setText(wareName);
				tv_wareUnit.setText(warecode.getUnits());
				tv_unitPrice.setText(retailsale);
				// A new ware invalidates any earlier book quantity; it is fetched again only after
				// a size is picked.
				tv_bookamt.setText("");
				break;
			case 2:
				Color color=(Color) data.getSerializableExtra("color");
				// Picking a color alone does not refresh the book quantity; only a following size
				// pick requests it.
				colorId=color.getColorId();
				colorName=color.getColorName();
				tv_color.setText(colorName);
				break;
			case 3:
				Size size=(Size) data.getSerializableExtra("size");
				sizeId=size.getSizeId();
				sizeName=size.getSizeName();
				tv_size.setText(sizeName);
				
				// Only picking a size triggers the book-quantity request, so the order has to be
				// ware, then color, then size. When an earlier choice is missing, the chosen size
				// is cleared so the user must pick it again after making the missing choice.
				if (accid==null||accid.equals("")) {
					Toast.makeText(this, "accid为空,获取accid失败！", Toast.LENGTH_SHORT).show();
				} else if(houseid==null||houseid.equals("")){
					Toast.makeText(this, "houseid为空,传递过来的houseid失败,请重新进入此界面！", Toast.LENGTH_SHORT).show();
				}else if(wareId==null||wareId.equals("")){
					Toast.makeText(this, "商品为空,请依次选择货号,颜色,尺码!", Toast.LENGTH_SHORT).show();
					tv_size.setText("");
					sizeId=null;//清空尺码id编号
				}else if(colorId==null||colorId.equals("")){
					Toast.makeText(this, "颜色为空，请依次选择货号,颜色,尺码!", Toast.LENGTH_SHORT).show();
					tv_size.setText("");
					sizeId=null;//清空尺码id编号
				}else if (sizeId==null||sizeId.equals("")) {
					Toast.makeText(this, "尺码为空,请依次选择货号,颜色,尺码!", Toast.LENGTH_SHORT).show();
					tv_size.setText("");
					sizeId=null;//清空尺码id编号
				} else {//如果都不为空,那么向后端发送请求,获取此款商品的账面数
					getBookamt();
				}
				
				break;

			default:
				break;
			}
		}
		
		/**文本变化事件监听*/
		@Override
		public void afterTextChanged(Editable s) {
			//首先获取到输入到实盘数文本框的文字
			String str=s.toString();
			if (TextUtils.isEmpty(str)) {
				tv_amountyk.setText("");//清空盘盈亏框
				et_sumMoney.setText("");
			} else if(str.equals("+")){
				
			}else if (str.equals("-")) {
				
			}else if (str.equals("*")) {
				
			}else if (str.equals("-")) {
				
			}else if (str.equals("/")) {
				
			}else if (str.equals("+.")) {
				
			}else if (str.equals("-.")) {
				
			}else if (str.equals("*.")) {
				
			}else if (str.equals("-.")) {
				
			}else if (str.equals("/.")) {
				
			} else {
				String bookamt=tv_bookamt.getText().toString();
				String checkamt=et_checkamt.getText().toString();
				// Until a size pick has fetched the book quantity, each keystroke only raises this
				// toast and nothing is computed.
				if (TextUtils.isEmpty(bookamt)) {
					Toast.makeText(this, "账面数为空，请重新操作获取！", Toast.LENGTH_SHORT).show();
				}else if (checkamt.charAt(0)=='.'){//如果输入的格式第一位是.,那么提示格式错误
					Toast.makeText(this, "实盘数输入格式错误，请重新输入！", Toast.LENGTH_SHORT).show();
					et_checkamt.setText("");
				}else{
					// For example, a count of 10 against a book quantity of 12 gives -2; at a
					// price of 59.90, the mul call with scale 2 then gives -119.80.
					String amountkysum=ArithUtils.sub(checkamt, bookamt);//盘盈亏等于实盘数减去账面数
					tv_amountyk.setText(amountkysum);//设置盘盈亏的值
					String amountyk=tv_amountyk.getText().toString();//获取盘盈亏之后的文本框中的值
					if (TextUtils.isEmpty(amountyk)||amountyk==null) {
						Toast.makeText(this, "盈亏数为空，无法计算出总金额！", Toast.LENGTH_SHORT).show();
					} else {//如果盘盈亏有值的话
						String price=tv_unitPrice.getText().toString();//取得商品的零售价
						if (TextUtils.isEmpty(price)) {
							Toast.makeText(this, "单价为空，请重新选取商品获取单价！", Toast.LENGTH_SHORT).show();
						} else {
							String moneysum=ArithUtils.mul(amountkysum, price, 2);//使用高精度保留两位小数
							et_sumMoney.setText(moneysum);
						}
					}
				}
			}
		}

	/**
	 * Runs the same empty-field checks as save, minus the pending-lookup check, and reports only
	 * the first problem it finds; it returns true only when every checked field has text.
	 */
	private boolean isDataPrepared(){
		boolean flag=false;
		String wareNo=et_huohao.getText().toString();//获取单据货号
		String warename=tv_wareName.getText().toString();//商品名称
		String colorname=tv_color.getText().toString();//颜色
		String sizename=tv_size.getText().toString();//尺码
		String bookamt=tv_bookamt.getText().toString();//账面数
		String checkamt=et_checkamt.getText().toString();//实盘数
		String amountyk=tv_amountyk.getText().toString();//盘盈亏
		String unitPrice=tv_unitPrice.getText().toString();//单价
		String wareUnit=tv_wareUnit.getText().toString();//单位
		String sumMoney=et_sumMoney.getText().toString();//总价
		if (TextUtils.isEmpty(wareNo))
			Toast.makeText(this, "请输入或选择商品货号", Toast.LENGTH_SHORT).show();
		else if (TextUtils.isEmpty(colorname))
			Toast.makeText(this, "请选择颜色", Toast.LENGTH_SHORT).show();
		else if (TextUtils.isEmpty(sizename))
			Toast.makeText(this, "请选择尺码", Toast.LENGTH_SHORT).show();
		else if (TextUtils.isEmpty(bookamt))
			Toast.makeText(this, "自动获取账面数失败,请重新进入选择！", Toast.LENGTH_SHORT).show();
		else if (TextUtils.isEmpty(checkamt))
			Toast.makeText(this, "请输入实际盘点数量！", Toast.LENGTH_SHORT).show();
		else if (TextUtils.isEmpty(amountyk))
			Toast.makeText(this, "盈亏数为空，请先输入实盘数！", Toast.LENGTH_SHORT).show();
		else if (TextUtils.isEmpty(unitPrice))
			Toast.makeText(this, "单价为空，请重新选择商品获取单价！", Toast.LENGTH_SHORT).show();
		else if (TextUtils.isEmpty(sumMoney))
			Toast.makeText(this, "总金额不能填空", Toast.LENGTH_SHORT).show();
		else {
			flag=true;
		}
		return flag;
	}
		
	/**保存或者提交信息，根据mode进行判断，如果是1，那么就保存并且自动清空数据，如果是3，那么就提交并且关闭页面*/
	 private void save(final int mode){
		 // The displayed values are read on the UI thread into finals before the worker starts,
		 // while the ids are read from fields when the worker runs.
		 String wareNo=et_huohao.getText().toString();//获取单据货号
		 final String  warename=tv_wareName.getText().toString();//商品名称
		 final String colorname=tv_color.getText().toString();//颜色
		 final String sizename=tv_size.getText().toString();//尺码
		 final String bookamt=tv_bookamt.getText().toString();//账面数
		 final String checkamt=et_checkamt.getText().toString();//实盘数
		 final String amountyk=tv_amountyk.getText().toString();//盘盈亏
		 final String unitPrice=tv_unitPrice.getText().toString();//单价
		 final String wareUnit=tv_wareUnit.getText().toString();//单位
		 final String sumMoney=et_sumMoney.getText().toString();//总价
		if (TextUtils.isEmpty(wareNo))
			Toast.makeText(this, "请输入或选择商品货号", Toast.LENGTH_SHORT).show();
		// A code typed but not yet looked up is looked up first, as leaving its box does, and
		// the next tap saves it. Case is not compared, as the lookup shows the server's.
		else if (!wareNo.equalsIgnoreCase(wareno))
			onFocusChange(et_huohao, false);
		else if (TextUtils.isEmpty(colorname))
			Toast.makeText(this, "请选择颜色", Toast.LENGTH_SHORT).show();
		else if (TextUtils.isEmpty(sizename))
			Toast.makeText(this, "请选择尺码", Toast.LENGTH_SHORT).show();
		else if (TextUtils.isEmpty(bookamt))
			Toast.makeText(this, "自动获取账面数失败,请重新进入选择！", Toast.LENGTH_SHORT).show();
		else if (TextUtils.isEmpty(checkamt))
			Toast.makeText(this, "请输入实际盘点数量！", Toast.LENGTH_SHORT).show();
		else if (TextUtils.isEmpty(amountyk))
			Toast.makeText(this, "盈亏数为空，请先输入实盘数！", Toast.LENGTH_SHORT).show();
		else if (TextUtils.isEmpty(unitPrice))
			Toast.makeText(this, "单价为空，请重新选择商品获取单价！", Toast.LENGTH_SHORT).show();
		else if (TextUtils.isEmpty(sumMoney))
			Toast.makeText(this, "总金额不能填空", Toast.LENGTH_SHORT).show();
		else {
			 // id receives the server's "msg", which is used as the new line's id on success and
			 // shown as the message on failure.
			 new Thread(new Runnable() {
					String id=null;
					@Override
					public void run() {
						key=SingatureUtil.getSingature(epid);
						showProgressBar();
						// Only epname is URL-encoded; accid, noteNumber and the signature are
						// appended exactly as they are.
						String urlString=Constants.HOST+"action=addwarecheckm&accid="+accid
								+"&noteno="+noteNumber+"&lastop="+Uri.encode(epname)+key;
						if (mode==3) {
							// The same action handles both modes; this flag alone marks the line
							// as committed.
							urlString=urlString+"&statetag=1";//statetag=1表示提交
						}
						//向后台发送请求,添加盘点单明细
						URI uri=URI.create(urlString);
						// The line's values go in the POST body as form fields, not in the URL.
						List<NameValuePair> formparams =new ArrayList<NameValuePair>();
						formparams.add(new BasicNameValuePair("TXT_wareid", wareId));
						formparams.add(new BasicNameValuePair("TXT_colorid", colorId));
						formparams.add(new BasicNameValuePair("TXT_sizeid", sizeId));
						formparams.add(new BasicNameValuePair("TXT_bookamt", bookamt));
						formparams.add(new BasicNameValuePair("TXT_checkamt", checkamt));
						formparams.add(new BasicNameValuePair("TXT_amount", amountyk));
						formparams.add(new BasicNameValuePair("TXT_price", unitPrice));
						formparams.add(new BasicNameValuePair("TXT_curr", sumMoney));//总金额
						try {
							String string=HttpUtils.post(uri, formparams);
							JSONObject json=new JSONObject(string);
							String mString=json.toString();//将json对象转换为字符串,如果包含syserror说明错误
							// The test is a substring search on the whole serialized reply, so
							// "syserror" appearing anywhere, even inside a value, takes the
							// error-dialog path.
							if (mString.contains("syserror")) {//以syserror为关键字进行判断是否出现错误
								String syserror=json.getString("syserror");//把错误信息显示在对话框中
								runOnUiThread(new Runnable() {
									public void run() {
										LoadingDialog.setLoadingDialogDismiss(dialog);
										ShowDialog.showPromptDialog(WarecheckmAddActivity.this, accid, accname, syserror);
									}

								});
							} else {
								// A non-numeric "result" throws NumberFormatException, which the
								// catch below reports as a network problem.
								int i=Integer.parseInt(json.getString("result"));//等于1表示添加成功
								id=json.getString("msg");//如果是失败,那么根据id显示对应返回的提示信息
								if (i==1) {//如果返回的结果为1说明添加成功
									runOnUiThread(new Runnable() {
										public void run() {
											LoadingDialog.setLoadingDialogDismiss(dialog);
											Toast.makeText(WarecheckmAddActivity.this, "增加成功", Toast.LENGTH_SHORT).show();
											//自动清空数据,并定位光标在商品文本框里面
											tv_color.setText("");
											tv_size.setText("");
											tv_bookamt.setText("");
											et_checkamt.setText("");
											tv_amountyk.setText("");
											et_sumMoney.setText("");
											et_huohao.setFocusable(true);
											et_huohao.setFocusableInTouchMode(true);
											et_huohao.requestFocus();
										}

									});
									Warecheckm ckm=new Warecheckm(id, noteNumber, accid,wareId, colorId, sizeId, amountyk, wareUnit, unitPrice, 
											sumMoney, warename, colorname, sizename, wareNo, bookamt, checkamt);
									// A commit returns AAD_COMMIT_FLAG and closes the screen; a
									// plain save only records RESULT_OK, which the caller receives
									// when the user later leaves.
									if (mode==3) {//提交后关闭此界面
										setResult(AAD_COMMIT_FLAG);
										finish();
									}else{//保存成功,返回成功的标志值
										setResult(RESULT_OK);
									}
								}else{
									runOnUiThread(new Runnable() {
										public void run() {
											LoadingDialog.setLoadingDialogDismiss(dialog);
											Toast.makeText(WarecheckmAddActivity.this,id+"", Toast.LENGTH_SHORT).show();
										}

									});
								}
							}

						} catch (Exception e) {
							e.printStackTrace();
							runOnUiThread(new Runnable() {
								public void run() {
									LoadingDialog.setLoadingDialogDismiss(dialog);
									Toast.makeText(getApplicationContext(), "您的网络不佳，请检查连接是否正常", Toast.LENGTH_SHORT).show();
								}

							});
						}
					}
				}).start();
		}
		
		
	}

	 
	 /**控件监听事件*/
	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		// The only trigger is the code box losing focus; onClick and save also call this directly
		// with hasFocus false. Empty text still sets wareno to "" but sends no request.
		switch (v.getId()) {
		case R.id.et_warecheckm_huohao:
			if (!hasFocus) {//如果失去焦点
				wareno=et_huohao.getText().toString();//获取到货号
				if (TextUtils.isEmpty(wareno)) {
					//如果货号为空,那么不做任何操作	
				}else{//如果获取到的商品编号不为空,那么向后台发送数据请求
					getWareInfo();
				}
			}
			break;
		default:
			break;
		}
	}
	
	/**请求后台获取商品信息,并显示在文本框中*/
	private void getWareInfo(){
		new Thread(new Runnable() {
			public void run() {
				key=SingatureUtil.getSingature(epid);
				showProgressBar();
				// fieldlist names the columns the server returns, and the reply's rows use the
				// same names in upper case, such as WAREID and COLORNAME.
				String urlString=Constants.HOST+"action=getwarecodebyno&accid="+accid+key+"&wareno="+Uri.encode(wareno)
						+"&fieldlist=a.wareid,a.wareno,a.warename,a.units,a.retailsale,a.entersale,a.colorid0,a.sizeid0,d.colorname,e.sizename";
				try {
					//把地址创建存储为uri地址,调用get请求方法得到返回的json格式的字符串
					URI uri=URI.create(urlString);
					String string=HttpUtils.get(uri);
					JSONObject json=new JSONObject(string);
					String mString=json.toString();//将json对象转换为字符串,如果包含syserror说明错误
					if (mString.contains("syserror")) {//以syserror为关键字进行判断是否出现错误
						final String syserror=json.getString("syserror");//把错误信息显示在对话框中
						runOnUiThread(new Runnable() {
							public void run() {
								LoadingDialog.setLoadingDialogDismiss(dialog);
								ShowDialog.showPromptDialog(WarecheckmAddActivity.this, accid, accname, syserror);
							}

						});
					} else {//如果没有错误,才可以正常显示出来
						int i=Integer.parseInt(json.getString("total"));
						// When "total" is 1 or more, only the first row is used.
						if (i>=1) {//如果返回结果只有一条数据,或者多条数据,取其中第一条数据
							JSONObject j=json.getJSONArray("rows").getJSONObject(0);
							wareId=j.getString("WAREID");
							// This local shadows the field. The field keeps the typed text, while
							// the box is given the server's spelling, so the two may differ in
							// case only, which is why every comparison ignores case.
							final String wareno=j.getString("WARENO");
							final String warename=j.getString("WARENAME");
							final String units=j.getString("UNITS");
							retailsale=j.getString("RETAILSALE");
							// Color and size are filled only when the row has these keys.
							// Otherwise colorId, colorName, sizeId and sizeName stay empty.
							colorId="";
							colorName="";
							sizeId="";
							sizeName="";
							// Presence is tested by searching the serialized row text, not by
							// checking for the key.
							if (j.toString().contains("COLORID0")) {//如果包含颜色,那么取出商品的颜色id编号和颜色名称
								colorId=j.getString("COLORID0");
								colorName=j.getString("COLORNAME");
							}
							if (j.toString().contains("SIZEID0")) {//如果包含尺码
								sizeId=j.getString("SIZEID0");
								sizeName=j.getString("SIZENAME");
							}

							runOnUiThread(new Runnable() {
								public void run() {
									LoadingDialog.setLoadingDialogDismiss(dialog);
									// 把对应的数据显示在文本框里面
									et_huohao.setText(wareno);
									tv_wareName.setText(warename);
									tv_wareUnit.setText(units);
									tv_unitPrice.setText(retailsale);
									et_sumMoney.setText("");//每次查询的时候总金额自动清零
									// The book quantity is cleared with each lookup, so a size
									// must be picked again before a count can be computed or
									// saved.
									tv_bookamt.setText("");
									//如果有颜色或者尺码,那么把数据显示在文本框里面！
									tv_color.setText(colorName);
									tv_size.setText(sizeName);
								}
							});
							
						}else {
							// Cleared so save looks the code up again rather than keep the last ware.
							wareno=null;
							runOnUiThread(new Runnable() {
								public void run() {
									LoadingDialog.setLoadingDialogDismiss(dialog);
									Toast.makeText(WarecheckmAddActivity.this, "无此商品货号记录", Toast.LENGTH_SHORT).show();
								}
							});
						}
					}
					
				} catch (Exception e) {
					e.printStackTrace();
					Log.v("info", ".....json解析出现问题.....");
					runOnUiThread(new Runnable() {//在ui界面线程上显示线程
						public void run() {
							LoadingDialog.setLoadingDialogDismiss(dialog);
							Toast.makeText(getApplicationContext(), "您的网络不佳，请检查连接是否正常", Toast.LENGTH_SHORT).show();
						}

					});
				}
			}
		}).start();
	}
	
	/**获取商品的账面数*/
	private void getBookamt(){//获取到商品的账面数并把数据显示在文本框里面
		// The caller has already checked that accid, houseid, wareId, colorId and sizeId are all
		// non-empty. The ids are appended to the URL unencoded.
		new Thread(new Runnable() {
			private String msg;
			public void run() {
				key=SingatureUtil.getSingature(epid);
				showProgressBar();
				String urlString=Constants.HOST+"action=getwaresum&accid="+accid+key+"&houseid="+houseid
						+"&wareid="+wareId+"&colorid="+colorId+"&sizeid="+sizeId;
				URI uri=URI.create(urlString);
				try {
					String string=HttpUtils.get(uri);
					JSONObject json=new JSONObject(string);
					String mString=json.toString();//将json对象转换为字符串,如果包含syserror说明错误
					if (mString.contains("syserror")) {//以syserror为关键字进行判断是否出现错误
						final String syserror=json.getString("syserror");//把错误信息显示在对话框中
						runOnUiThread(new Runnable() {
							public void run() {
								LoadingDialog.setLoadingDialogDismiss(dialog);
								ShowDialog.showPromptDialog(WarecheckmAddActivity.this, accid, accname, syserror);
							}

						});
					} else {//如果没有错误,取出账面数
						// The server's AMOUNT string is shown as it is and is later read by
						// afterTextChanged as the book quantity.
						final String amount=json.getString("AMOUNT");//账面数
						runOnUiThread(new Runnable() {
							public void run() {
								tv_bookamt.setText(amount);//把账面数显示在账面数文本框
								LoadingDialog.setLoadingDialogDismiss(dialog);
							}
						});
					}
				} catch (Exception e) {
					e.printStackTrace();
					runOnUiThread(new Runnable() {
						public void run() {
							Toast.makeText(getApplicationContext(), "您的网络不佳，请检查连接是否正常", Toast.LENGTH_SHORT).show();
							LoadingDialog.setLoadingDialogDismiss(dialog);
						}

					});
				}
			}
		}).start();
	}
	
	/**在主线程显示加载对话框*/
	public void showProgressBar() {//在主线程创建无限旋转进度条Dialog
		// Worker threads call this, so the dialog work is posted to the UI thread. One dialog
		// instance is created on first use and reused by every later request.
		runOnUiThread(new Runnable() {
			public void run() {
				if (dialog != null) {
					dialog.show();
				} else {
					dialog = LoadingDialog.getLoadingDialog(WarecheckmAddActivity.this);
					dialog.show();
				}
			}
		});

	}
	
}
