/*
 * Shows one store's detail page: a list header with the store's name, remark and logo, a swipe
 * list of banner rows, a dialog with the upload rules, and a dialog that loads the store's
 * two-dimension code image. On creation it copies the account and store ids from MainActivity's
 * static fields, then starts LoadShopInfoTask and ImageCodeTask. Each task fetches JSON over HTTP
 * in the background and fills the header or the list on the UI thread. An image picked in
 * SelectPicActivity comes back through onActivityResult to upload(), which base64-encodes it,
 * posts it on a plain thread and reloads the banner list after a successful banner upload. The tag
 * field carries the logo-or-banner choice from onActivityResult to the upload thread, and the
 * dialog field holds one loading dialog that the requests share.
 */
package com.calsatro.skydstore.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.fortysevendeg.swipelistview.BaseSwipeListViewListener;
import com.fortysevendeg.swipelistview.SwipeListView;
import com.calsatro.skydstore.R;
import com.calsatro.skydstore.adapter.MyAdapter;
import com.calsatro.skydstore.utils.Constants;
import com.calsatro.skydstore.utils.HttpUtils;
import com.calsatro.skydstore.utils.ImageFactory;
import com.calsatro.skydstore.utils.LoadingDialog;
import com.calsatro.skydstore.utils.ShowDialog;
import com.calsatro.skydstore.utils.SingatureUtil;
import com.calsatro.skydstore.view.RoundAngleImageView;

import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 商家详情页面
 */
public class ShopDetailActivity extends Activity implements
		android.view.View.OnClickListener {
	/**
	 * Log tag used by every Log call in this class.
	 */
	private static final String TAG = "info";

	// 保存图片URL的集合
	private List<String[]> listImages = new ArrayList<String[]>();
	private ImageButton imgBtn_back;// 返回
	private RoundAngleImageView iv_Logo;// 商家logo
	private ImageView iv_twoBarcode;// 商家二维码标识

	private ImageView imgBtn_attention, imgBtn_upload;// 上传须知,上传按钮
	private ImageView imgBtn_attention2, imgBtn_upload2;
	private TextView tv_uploadLogo;// 上传商家logo
	private TextView tv_shopName;// 商家名字
	private TextView tv_shopRemark;// 商家简介

	// 滑动列表
	private SwipeListView mSwipeListView;
	/**
	 * Replaced by a new MyAdapter each time ImageCodeTask finishes, but every instance is built
	 * over the same listImages list.
	 */
	private MyAdapter adapter;
	/**
	 * Written on the UI thread in onActivityResult, then read by the upload thread and by its
	 * success callback.
	 */
	private int tag;// 0:上传LOGO, 1:上传横幅
	/**
	 * Holds the signature suffix from SingatureUtil.getSingature. Each request overwrites it just
	 * before appending it to the end of its URL.
	 */
	private String key;
	private RelativeLayout invis;// 隐藏的View
	/**
	 * Compared against the result code that SelectPicActivity returns, not against the request
	 * code.
	 */
	private static final int CROP_FROM_CAMERA = 12;
	private static final int CROP_FROM_CAMERA_BANNER = 4;

	// 传送当前商家信息必须参数
	private String epid;
	/**
	 * These defaults are overwritten from MainActivity in initView before any request runs.
	 * LoadShopInfoTask later overwrites accid and houseid again with the server's values.
	 */
	private String epname = "tester";
	private String accid = "1";
	private String houseid = "1";
	private String accname;

	// 2D二维码页面控件
	private Dialog dialog;// 加载提示框
	/**
	 * Set each time showTwoBarcode builds a dialog and read later by
	 * MyShopTwoBarcodeTask.onPostExecute, so the image is drawn into the most recently built
	 * dialog.
	 */
	private LinearLayout l_twobarcode;
	private ImageView iv_twobarcode;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_shop_detail);
		// initView must run before setListener, because setListener registers listeners on the
		// views that initView looks up; otherwise those fields are still null.
		initView();
		setListener();

		// 加载异步请求获取商家信息
		new LoadShopInfoTask().execute();

		// -----------------请求获取商家的横幅列表---------------
		new ImageCodeTask().execute();

	}

	/**
	 * Copies the ids from MainActivity first, because the requests started in onCreate build their
	 * URLs from these fields.
	 */
	private void initView() {
		accid = MainActivity.accid;
		epid = MainActivity.epid;
		epname = MainActivity.epname;
		houseid = MainActivity.houseid;
		accname = MainActivity.accname;
		imgBtn_back = (ImageButton) findViewById(R.id.img_common_back_other);

		// 商家二维码标识符
		iv_twoBarcode = (ImageView) findViewById(R.id.iv_shop_twobarcode);
		// 商家LOGO
		iv_Logo = (RoundAngleImageView) findViewById(R.id.iv_shop_logo);
		// 上传商家LOGO
		tv_uploadLogo = (TextView) findViewById(R.id.tv_shop_upload_logo);
		// 商家名字
		tv_shopName = (TextView) findViewById(R.id.tv_shop_shopname);
		// 商家简介
		tv_shopRemark = (TextView) findViewById(R.id.tv_shop_shopremark);

		// 上传须知
		imgBtn_attention = (ImageView) findViewById(R.id.img_shop_attention);
		// 上传
		imgBtn_upload = (ImageView) findViewById(R.id.img_shop_upload);

		mSwipeListView = (SwipeListView) findViewById(R.id.id_swipelistview);

		// 列表滚动后显示的选项栏
		invis = (RelativeLayout) findViewById(R.id.re_shop_options);

		mSwipeListView = (SwipeListView) findViewById(R.id.id_swipelistview);
		// Both headers are added before setAdapter, as older ListView versions require. They take
		// list positions 0 and 1, ahead of the banner rows.
		View header = View.inflate(this, R.layout.listview_header1, null);
		mSwipeListView.addHeaderView(header);

		View header2 = View.inflate(this, R.layout.listview_header2, null);
		mSwipeListView.addHeaderView(header2);

		// 初始化头部页面控件--商家详情头部页面
		iv_twoBarcode = (ImageView) header.findViewById(R.id.iv_shop_twobarcode);
		iv_Logo = (RoundAngleImageView) header.findViewById(R.id.iv_shop_logo);
		tv_uploadLogo = (TextView) header.findViewById(R.id.tv_shop_upload_logo);
		tv_shopName = (TextView) header.findViewById(R.id.tv_shop_shopname);
		tv_shopRemark = (TextView) header.findViewById(R.id.tv_shop_shopremark);

		// ---------商家详情头部下面的上传按钮----------
		imgBtn_attention2 = (ImageView) header2.findViewById(R.id.img_shop_attention2);
		imgBtn_upload2 = (ImageView) header2.findViewById(R.id.img_shop_upload2);

		// ----------头部页面上传按钮----------------
		imgBtn_attention = (ImageView) findViewById(R.id.img_shop_attention);
		imgBtn_upload = (ImageView) findViewById(R.id.img_shop_upload);

		/**
		 * 初始itemMenu
		 */
		adapter = new MyAdapter(this, listImages, mSwipeListView);
		// The list starts empty, and banner rows arrive later from ImageCodeTask.
		mSwipeListView.setAdapter(adapter);
		mSwipeListView.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {

			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
					int totalItemCount) {
				Log.v(TAG, firstVisibleItem + "");
				// The two headers count as positions 0 and 1. While header1 is even partly
				// visible, firstVisibleItem is 0 and the options bar stays GONE. Once header1 has
				// scrolled off, it is 1 and the bar becomes VISIBLE.
				if (firstVisibleItem >= 1) {
					invis.setVisibility(View.VISIBLE);
				} else {
					invis.setVisibility(View.GONE);
				}
			}
		});

	}

	private void setListener() {
		tv_uploadLogo.setOnClickListener(this);
		imgBtn_attention.setOnClickListener(this);
		imgBtn_attention2.setOnClickListener(this);
		imgBtn_upload2.setOnClickListener(this);
		imgBtn_back.setOnClickListener(this);
		imgBtn_upload.setOnClickListener(this);
		iv_twoBarcode.setOnClickListener(this);

		// 左右滑动列表监听
		mSwipeListView.setSwipeListViewListener(new BaseSwipeListViewListener() {
			@Override
			public void onOpened(int position, boolean toRight) {
				Log.d(TAG, "onOpened:" + position + "," + toRight);
			}

			@Override
			public void onClosed(int position, boolean fromRight) {
				Log.d(TAG, "onClosed:" + position + "," + fromRight);
			}

			@Override
			public void onListChanged() {
				Log.d(TAG, "onListChanged");
				// Closes any swiped-open row when the data changes, so an open back view is not
				// left over a row that has moved.
				mSwipeListView.closeOpenedItems();
			}

			@Override
			public void onMove(int position, float x) {
				Log.d(TAG, "onMove:" + position + "," + x);
			}

			@Override
			public void onStartOpen(int position, int action, boolean right) {
				Log.d(TAG, "onStartOpen:" + position + "," + action + "," + right);
			}

			@Override
			public void onStartClose(int position, boolean right) {
				Log.d(TAG, "onStartClose:" + position + "," + right);
			}

			@Override
			public void onClickFrontView(int position) {
				// A tap on a row's front closes whichever row is open.
				mSwipeListView.closeOpenedItems();
				Log.d(TAG, "onClickFrontView:" + position);
			}

			@Override
			public void onClickBackView(int position) {
				Log.d(TAG, "onClickBackView:" + position);
			}

			@Override
			public void onFirstListItem() {
				Log.d(TAG, "onFirstListItem");
			}

			@Override
			public void onLastListItem() {
				Log.d(TAG, "onLastListItem");
			}

			@Override
			public void onChoiceStarted() {
				Log.d(TAG, "onChoiceStarted");
			}

			@Override
			public void onChoiceEnded() {
				Log.d(TAG, "onChoiceEnded");
			}

			@Override
			public void onChoiceChanged(int position, boolean selected) {
				Log.d(TAG, "onChoiceChanged:" + position + ", " + selected);
			}

			@Override
			public void onDismiss(int[] reverseSortedPositions) {
				Log.d(TAG, "onDismiss");
			}
		});

	}

	@Override
	public void onClick(View v) {

		// Both notice buttons show the same dialog. All three upload buttons start
		// SelectPicActivity with request code 0, the banner buttons with isBanner=true and the
		// logo text without it. The picker's result code then picks the branch in
		// onActivityResult.
		switch (v.getId()) {
			case R.id.img_common_back_other:
				finish();
				break;

			case R.id.img_shop_attention:
				showAttention();
				break;

			case R.id.img_shop_upload:
				Intent it2 = new Intent(ShopDetailActivity.this, SelectPicActivity.class);
				it2.putExtra("isBanner", true);
				startActivityForResult(it2, 0);
				break;
			case R.id.img_shop_attention2:
				showAttention();
				break;
			case R.id.tv_shop_upload_logo:
				Intent it = new Intent(ShopDetailActivity.this, SelectPicActivity.class);
				startActivityForResult(it, 0);
				break;
			case R.id.img_shop_upload2:
				Intent it3 = new Intent(ShopDetailActivity.this, SelectPicActivity.class);
				it3.putExtra("isBanner", true);
				startActivityForResult(it3, 0);
				break;
			case R.id.iv_shop_twobarcode:
				showTwoBarcode();
				break;

			default:
				break;
		}
	}

	/**
	 * 弹出上传须知
	 */
	private void showAttention() {
		// A notice dialog whose only button dismisses it.
		new AlertDialog.Builder(ShopDetailActivity.this).setTitle("照片上传注意事项")
				.setMessage(
						"此广告将在《蓝窗VIP管理》端商家广告中显示,"
								+ "图片必须为JPG或者PNG格式尺寸:734*260,大小不超过200KB。")
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				}).create().show();
	}

	/**
	 * Holds the cropped logo from onActivityResult until the upload thread compresses it.
	 */
	private Bitmap mBitmap;
	/**
	 * Location of the picked banner image, read by the upload thread through the content resolver.
	 */
	private Uri uri2;

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The branch is chosen by the picker's result code, not the request code, which onClick
		// always sets to 0. Code 12 (CROP_FROM_CAMERA) brings the logo as a Bitmap in the "data"
		// extra. Code 4 (CROP_FROM_CAMERA_BANNER) brings the banner as a Uri in
		// MediaStore.EXTRA_OUTPUT.
		switch (resultCode) {

			case CROP_FROM_CAMERA: {
				if (data != null) {
					Bundle bundle = data.getExtras();
					if (bundle != null) {
						// The logo is shown before the upload starts, and a failed upload does not
						// restore the previous one.
						mBitmap = (Bitmap) bundle.getParcelable("data");
						iv_Logo.setImageBitmap(mBitmap);
						tag = 0;
						upload();
					}
				}
				break;

			}
			case CROP_FROM_CAMERA_BANNER: {
				if (data != null) {
					// uri2 and tag are set before upload() starts the thread that reads them.
					uri2 = (Uri) data.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
					tag = 1;
					upload();
				}
				break;
			}
			default:
				break;
		}
	}

	/**
	 * A new dialog is built for each upload, and the result paths below cancel it on the UI
	 * thread.
	 */
	private ProgressDialog pd;

	/**
	 * 上传LOGO或横幅图片
	 */
	private void upload() {
		// 显示进度条
		pd = new ProgressDialog(ShopDetailActivity.this);
		// The dialog cannot be dismissed by the user, so it stays up until the upload thread
		// reports back.
		pd.setCanceledOnTouchOutside(false);
		pd.setMessage("正在上传...");
		pd.setCancelable(false);
		pd.setCanceledOnTouchOutside(false);
		pd.show();
		// Runs the network work on a plain thread, and every UI change goes back through
		// runOnUiThread.
		new Thread(new Runnable() {
			private String key;
			private Bitmap bitmap;
			private ByteArrayOutputStream os;
			private byte[] input;

			@Override
			public void run() {

				URI uri;
				// The signature is built from MainActivity.epid and appended as the last part of
				// the query.
				key = SingatureUtil.getSingature(MainActivity.epid);
				try {
					// tag 0 calls uploadhouselogo and any other value calls addhousebanner. Both
					// send extname=jpeg, and Uri.encode keeps spaces or non-ASCII characters in
					// epname valid in the query string.
					if (tag == 0) {
						uri = URI
								.create(Constants.HOST + "action=uploadhouselogo&accid="
										+ accid + "&houseid="
										+ houseid + "&extname=jpeg&lastop="
										+ Uri.encode(epname) + key);
					} else {
						uri = URI.create(Constants.HOST + "action=addhousebanner&accid="
								+ accid + "&houseid="
								+ houseid + "&extname=jpeg&lastop="
								+ Uri.encode(epname) + key);
					}
					// For a banner, the image is decoded from uri2 and shrunk by
					// ImageFactory.compressBmpToFile. If reading fails, failUpload reports it and
					// the thread returns; the finally block still runs.
					if (tag == 1) {
						// 直接去处理uri图片，压缩图片后传文件流
						ContentResolver resolcer = getContentResolver();
						try {
							// 处理得到Bitmap对象
							bitmap = MediaStore.Images.Media.getBitmap(resolcer, uri2);
							// 这里做了一个简单的图片压缩处理
							input = ImageFactory.compressBmpToFile(bitmap);
						} catch (FileNotFoundException e) {
							e.printStackTrace();
							failUpload();
							return;
						} catch (IOException e) {
							e.printStackTrace();
							failUpload();
							return;
						}
					} else {
						// For a logo, the cropped bitmap is written as a full-quality JPEG into
						// os, which the finally block closes.
						bitmap = mBitmap;
						os = new ByteArrayOutputStream();
						bitmap.compress(Bitmap.CompressFormat.JPEG, 100, os);
						// 转化成字节数组，便于传输
						input = os.toByteArray();
					}

					// 字节数组进行base64编码
					String base64String = Base64.encodeToString(input, Base64.DEFAULT);
					// Base64.DEFAULT wraps its output every 76 characters. For example, a
					// 1000-byte image becomes 1336 characters spread over 18 lines, so these two
					// steps strip the spaces and newlines to leave one continuous field value.
					base64String = base64String.trim().replace(" ", "");
					base64String = base64String.replaceAll("\n", "");
					Log.v(TAG, "---->>" + base64String);

					// 创建参数集
					List<NameValuePair> formparams = new ArrayList<NameValuePair>();
					// The image travels in the POST body as the form field TXT_base64string, not
					// in the URL.
					formparams.add(new BasicNameValuePair("TXT_base64string", base64String));

					// 发起post请求
					try {
						String post = HttpUtils.post(uri, formparams);
						JSONObject ob = new JSONObject(post);
						String str = ob.toString();
						// A response containing syserror goes to ShowDialog.showPromptDialog.
						// Otherwise the result field is parsed as an integer, and 1 counts as
						// success.
						if (str.contains("syserror")) {
							final String syserror = ob.getString("syserror");
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									pd.cancel();
									ShowDialog.showPromptDialog(ShopDetailActivity.this,
											accid,
											accname,
											syserror);
								}
							});

						} else {
							// If result is missing or not a number, or msg is missing, an
							// exception is thrown and handled below with the network message.
							int result = Integer.parseInt(ob.getString("result"));
							ob.getString("msg");
							if (result == 1) {
								runOnUiThread(new Runnable() {
									@Override
									public void run() {
										Toast.makeText(ShopDetailActivity.this,
												"上传成功！", Toast.LENGTH_SHORT)
												.show();
										pd.setMessage("上传成功...");

										pd.cancel();
										// Only a banner upload clears and reloads the list. A
										// logo upload leaves the list as it is for tag 0.
										if (tag == 1) {
											if (null != adapter) {
												// The list is emptied before ImageCodeTask runs again,
												// because that task's rows are appended to listImages. Without
												// this, every banner already shown would appear twice.
												listImages.clear();
												adapter.clear();
											}
											new ImageCodeTask().execute();
										}

									}
								});

							} else {
								runOnUiThread(new Runnable() {
									@Override
									public void run() {
										Toast.makeText(ShopDetailActivity.this,
												"上传失败",
												Toast.LENGTH_SHORT).show();
										pd.setMessage("上传失败...");
										pd.cancel();
									}
								});
							}
						}

					} catch (Exception e) {
						// Any failure from the POST or from JSON parsing ends here, showing the
						// network message and cancelling the progress dialog.
						e.printStackTrace();
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								Toast.makeText(ShopDetailActivity.this.getApplicationContext(),
										"您的网络不佳，请检查连接是否正常",
										Toast.LENGTH_SHORT).show();

								pd.cancel();
							}
						});
					}
				} finally {
					// os is only non-null on the logo path, which is why it is null-checked before
					// closing.
					try {
						// 关闭ByteArrayOutputStream流
						if (os != null) {
							os.flush();
							os.close();
						}
					} catch (IOException e) {
						e.printStackTrace();
					}
				}

			}
		}).start();

	}

	/**
	 * Called from the upload thread when the banner image cannot be read, and switches to the UI
	 * thread to report the failure and cancel pd.
	 */
	private void failUpload() {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(ShopDetailActivity.this, "上传失败", Toast.LENGTH_SHORT).show();
				pd.cancel();
			}
		});
	}

	/**
	 * Shows the Bitmap from the intent's data extra in the logo view. If there are no extras,
	 * nothing changes; data itself must not be null.
	 */
	public void saveCutPic(Intent data) {

		Bundle bundle = data.getExtras();
		if (bundle != null) {
			Bitmap mBitmap = (Bitmap) bundle.getParcelable("data");
			iv_Logo.setImageBitmap(mBitmap);
		}
	}

	/**
	 * 显示商家二维码标识符
	 */
	private void showTwoBarcode() {

		// 二维码显示对话框
		final Dialog dialog = new Dialog(this);
		// Without a title bar, the dialog shows only the custom layout.
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);// 隐藏标题
		// 指定布局
		dialog.setContentView(R.layout.custom_dialog_show_twobarcode);
		// These fields point at views inside this dialog, and MyShopTwoBarcodeTask fills them
		// after its download.
		iv_twobarcode = (ImageView) dialog.findViewById(R.id.iv_twobarcode);
		l_twobarcode = (LinearLayout) dialog.findViewById(R.id.linear_twobarcode);

		// The server request starts only once the dialog is on screen, so the image has a view to
		// go into.
		dialog.setOnShowListener(new DialogInterface.OnShowListener() {
			@Override
			public void onShow(DialogInterface dialog) {
				getImageCodefromServer();
			}
		});
		dialog.show();
	}

	/**
	 * 请求从服务器获取图片显示
	 */
	private void getImageCodefromServer() {

		// Works in two steps: this thread asks the server for the code image's name, and
		// MyShopTwoBarcodeTask then downloads the bytes from TWO_DIMENSION_CODE_HOST plus that
		// name. In this method, dialog refers to the loading-dialog field, not to the code dialog.
		new Thread(new Runnable() {

			@Override
			public void run() {

				// showProgressBar posts to the UI thread, so it can be called from this background
				// thread. The loading dialog may appear slightly after the request has started.
				showProgressBar();

				key = SingatureUtil.getSingature(epid);
				String path = Constants.HOST + "action=gethousetwobarcode&houseid="
						+ houseid + key;

				URI uri;
				try {
					uri = URI.create(path);

					final String get = HttpUtils.get(uri);

					JSONObject ob = new JSONObject(get);
					String str = ob.toString();
					if (str.contains("syserror")) {
						final String syserror = ob.getString("syserror");
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								LoadingDialog.setLoadingDialogDismiss(dialog);
								ShowDialog.showPromptDialog(ShopDetailActivity.this,
										accid,
										accname,
										syserror);
							}
						});

					} else {

						int result = Integer.parseInt(ob.getString("result"));
						// On success, msg holds the image name. It is trimmed because it is
						// appended directly to the download URL.
						final String msg = ob.getString("msg").trim();
						if (result == 1) {

							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									// 开始下载
									new MyShopTwoBarcodeTask().execute(msg);
								}
							});

						} else {
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									Toast.makeText(ShopDetailActivity.this.getApplicationContext(),
											"获取图片失败" + msg, Toast.LENGTH_SHORT)
											.show();
									LoadingDialog.setLoadingDialogDismiss(dialog);
								}
							});
							Log.v(TAG, "........获取图片失败.......");
						}

					}
				} catch (Exception e) {
					e.printStackTrace();
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							Toast.makeText(ShopDetailActivity.this.getApplicationContext(),
									"您的网络不佳，请检查连接是否正常",
									Toast.LENGTH_SHORT).show();

							LoadingDialog.setLoadingDialogDismiss(dialog);
						}
					});
				}
			}
		}).start();
	}

	// 显示正在加载图片进度条
	public void showProgressBar() {
		// Creates one loading dialog through LoadingDialog.getLoadingDialog on first use and shows
		// the same instance afterwards. Several requests share it, and each one dismisses it when
		// it finishes.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (dialog != null) {
					dialog.show();
				} else {
					dialog = LoadingDialog.getLoadingDialog(ShopDetailActivity.this);
					dialog.show();
				}
			}
		});
	}

	/**
	 * 异步下载商家二维码标识符
	 */
	class MyShopTwoBarcodeTask extends AsyncTask<String, Void, byte[]> {

		@Override
		protected void onPostExecute(byte[] result) {
			super.onPostExecute(result);
			LoadingDialog.setLoadingDialogDismiss(dialog);
			// A null result means the download threw an exception. If the bytes are not an image,
			// decodeByteArray returns null and the view is simply left empty.
			if (null == result) {
				Toast.makeText(ShopDetailActivity.this.getApplicationContext(),
						"获取二维图片失败,请重新获取!", Toast.LENGTH_SHORT).show();
			} else {
				Bitmap bitmap = BitmapFactory.decodeByteArray(result, 0, result.length);
				iv_twobarcode.setImageBitmap(bitmap);
				l_twobarcode.setVisibility(View.VISIBLE);
			}
		}

		@Override
		protected byte[] doInBackground(String... msg) {
			String path = Constants.TWO_DIMENSION_CODE_HOST + msg[0];
			HttpURLConnection conn = null;
			InputStream inputStream = null;
			try {
				// 创建URL对象
				URL url = new URL(path);
				// 获取HttpURLConnection对象
				conn = (HttpURLConnection) url.openConnection();
				// 设置请求方法
				conn.setRequestMethod("GET");
				// 设置超时时间
				conn.setReadTimeout(8000);
				// 获取服务器相应流
				inputStream = conn.getInputStream();
				// 流转换成字节数组的方法
				byte[] buffer = new byte[1024];// 相当于一个桶
				// Reads the stream in chunks of up to 1024 bytes until read returns -1. For
				// example, a 2500-byte image could arrive as reads of 1024, 1024 and 452 bytes.
				int len = 0;
				ByteArrayOutputStream bos = new ByteArrayOutputStream();
				while ((len = inputStream.read(buffer)) != -1) {
					bos.write(buffer, 0, len);
				}
				// 关闭流
				bos.close();
				byte[] bytes = bos.toByteArray();
				return bytes;
			} catch (Exception e) {
				e.printStackTrace();
				return null;
			} finally {
				// The finally block closes the stream and disconnects on both the success path and
				// the exception path.
				if (inputStream != null) {
					try {
						inputStream.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
				if (conn != null) {
					conn.disconnect();
				}
			}

		}
	}

	/**
	 * 请求商家详情信息
	 */
	class LoadShopInfoTask extends AsyncTask<String, Void, String[]> {

		@Override
		protected void onPostExecute(String[] result) {
			// Runs on the UI thread, so it also dismisses the shared loading dialog, whether or
			// not a result arrived.
			super.onPostExecute(result);
			LoadingDialog.setLoadingDialogDismiss(dialog);
			if (result != null) {
				// housename,remark,image

				String housename = result[0];
				// The order housename, remark, image matches the array built in doInBackground.
				// The remark is shown with all spaces removed, so " New arrivals " becomes
				// "Newarrivals".
				String remark = result[1];
				// The logo URL is Constants.IMAGE_HOST plus the image name from the server, loaded
				// by Glide with a cross-fade into iv_Logo.
				String image = result[2];

				// 设置商家的名字
				tv_shopName.setText(housename);
				// 设置商家简介
				tv_shopRemark.setText(remark.trim().replace(" ", ""));
				// 设置商家Logo Image
				String path = Constants.IMAGE_HOST + image;
				// 加载商家Logo
				Glide.with(ShopDetailActivity.this)
						.load(path)
						.crossFade()
						.into(iv_Logo);

			}
		}

		@Override
		protected String[] doInBackground(String... params) {
			URI uri;
			// Called from doInBackground, which works because showProgressBar posts its work to
			// the UI thread.
			showProgressBar();
			key = SingatureUtil.getSingature(epid);
			// Asks only for the fields listed in fieldlist. The response rows use these names in
			// upper case, for example HOUSENAME.
			String requestURL = Constants.HOST + "action=getwarehousebyid&accid="
					+ accid + "&houseid="
					+ houseid + "&fieldlist=accid,houseid,"
					+ "housename,imagename,remark" + key;
			try {
				uri = URI.create(requestURL);
				// 请求返回商家基本信息
				String get = HttpUtils.get(uri);
				JSONObject ob = new JSONObject(get);
				String str = ob.toString();
				if (str.contains("syserror")) {
					final String syserror = ob.getString("syserror");
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							ShowDialog.showPromptDialog(ShopDetailActivity.this,
									accid,
									accname,
									syserror);
						}
					});
					return null;
				} else {
					int total = Integer.parseInt(ob.getString("total"));
					// Only exactly one row counts as success. A total of 0, or more than 1, shows
					// the failure toast and returns null.
					if (total == 1) {
						JSONArray jsonArray = ob.getJSONArray("rows");
						JSONObject obj = jsonArray.getJSONObject(0);
						// accid and houseid are replaced with the server's values on this
						// background thread, and later requests build their URLs from them.
						accid = obj.getString("ACCID");
						houseid = obj.getString("HOUSEID");
						String housename = obj.getString("HOUSENAME");
						String image = obj.getString("IMAGENAME");
						String remark = obj.getString("REMARK");
						return new String[] {housename, remark,
								image
						};
					} else {
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								Toast.makeText(ShopDetailActivity.this,
										"获取店铺信息失败", Toast.LENGTH_SHORT)
										.show();
							}
						});
						return null;
					}
				}

			} catch (Exception e) {
				e.printStackTrace();
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						Toast.makeText(ShopDetailActivity.this.getApplicationContext(),
								"您的网络不佳，请检查连接是否正常",
								Toast.LENGTH_SHORT).show();
					}
				});
				return null;
			}

		}
	}

	/**
	 * 请求商家横幅图片列表
	 */
	class ImageCodeTask extends AsyncTask<String, Void, List<String[]>> {

		@Override
		protected void onPostExecute(List<String[]> result) {
			super.onPostExecute(result);
			// Dismisses the loading dialog even when result is null; in that case the current
			// adapter and list stay as they are.
			LoadingDialog.setLoadingDialogDismiss(dialog);
			// 下载好的数据给adapter

			if (null != result) {
				listImages.addAll(result);
				// A new adapter is bound over the same listImages instance, and setAdapter redraws
				// the list from the top.
				adapter = new MyAdapter(ShopDetailActivity.this, listImages, mSwipeListView);
				mSwipeListView.setAdapter(adapter);
			}
		}

		@Override
		protected List<String[]> doInBackground(String... params) {
			URI uri;
			showProgressBar();
			key = SingatureUtil.getSingature(epid);
			// Banners are listed by houseid alone, with the signature suffix appended at the end.
			String requestURL = Constants.HOST + "action=listhousebanner&houseid=" + houseid + key;
			try {
				uri = URI.create(requestURL);
				// 请求返回商家横幅列表
				String get = HttpUtils.get(uri);
				JSONObject ob = new JSONObject(get);
				String str = ob.toString();
				if (str.contains("syserror")) {
					final String syserror = ob.getString("syserror");
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							ShowDialog.showPromptDialog(ShopDetailActivity.this,
									accid,
									accname,
									syserror);
						}
					});
					return null;
				} else {
					// 获取总条数
					int total = Integer.parseInt(ob.getString("total"));
					// A total of 0 returns null, so onPostExecute leaves the list unchanged; after
					// a banner upload has cleared it, the list stays empty. The loop runs to
					// jsonArray.length(), not to total.
					if (total > 0) {
						JSONArray jsonArray = ob.getJSONArray("rows");
						List<String[]> rows = new ArrayList<String[]>();
						for (int i = 0; i < jsonArray.length(); i++) {
							JSONObject obj = jsonArray.getJSONObject(i);
							String uuid = obj.getString("BANNERID");
							String bannername = obj.getString("BANNERNAME");
							String imageName = obj.getString("IMAGENAME");
							String statetag = obj.getString("STATETAG");
							String refuse = obj.getString("REFUSE");
							// Each row is stored as index 0 BANNERID, 1 IMAGENAME, 2 STATETAG, 3
							// BANNERNAME, 4 REFUSE. Any code that reads listImages depends on this
							// order.
							rows.add(new String[] {uuid,
									imageName, statetag, bannername, refuse
							});
						}

						// onPostExecute appends the rows to the shared listImages, so the new
						// adapter and the field hold the same list.
						return rows;

					} else {
						Log.v(TAG, "........无上传横幅!!......");
						return null;
					}

				}

			} catch (Exception e) {
				e.printStackTrace();
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						Toast.makeText(ShopDetailActivity.this,
								"您的网络不佳，请检查连接是否正常",
								Toast.LENGTH_SHORT).show();
					}
				});
				// A failed request or parse returns null after the network toast, so onPostExecute
				// adds nothing.
				return null;
			}

		}
	}

}
