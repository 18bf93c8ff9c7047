package backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Stands in for the app's back end: a small HTTP server on 127.0.0.1 that keeps every account's
 * data in memory, one table per entity, and answers the actions the app sends, by generic rules
 * over the action name (add&lt;x&gt;, update&lt;x&gt;byid, del&lt;x&gt;byid, get&lt;x&gt;byid,
 * &lt;x&gt;list, report actions ...) and a few handlers of its own (login, account lookup, server
 * date, menu pages, device check).
 * <p/>
 * Wire format, as utils/HttpUtils and httpUtil/HttpUtilRetrofit send it: query parameters (the
 * action and SingatureUtil's fields), form fields (TXT_ prefixed ones too), or the form fields
 * data (the JSON, AES-encoded by SingatureUtil.getData) and sign (the Base64 of the signature
 * JSON, whose maccid and userid name the account and employee). Answers are JSON with upper-case
 * keys in rows. The signature itself is not checked.
 * <p/>
 * No rows are canned: accounts, employees and balances come from the start command or a test's
 * own calls (addAccount, addEmployee, setBalance).
 */
public class BackendServer {
	/** Parameters that steer a request and are never stored as fields. */
	private static final List<String> CONTROL = java.util.Arrays.asList("action", "flyang", "page", "rows",
			"sort", "order", "fieldlist", "findbox", "accid", "maccid", "userid", "username", "accdate",
			"mlevelid", "timestamp", "signature", "qxpublic", "dev", "data", "sign", "pict", "author",
			"mindate", "maxdate", "sortid", "sumlist", "sortlist", "calcfield", "grouplist", "sumsql",
			"validkey", "hzfs", "devicetype", "deviceno");
	/** The id field of the tables whose id is not "id". */
	private static final Map<String, String> ID_COLUMN = new HashMap<String, String>();
	/** Actions whose table is stored under another name. */
	private static final Map<String, String> ALIAS = new HashMap<String, String>();

	static {
		String[] ids = { "brand", "brandid", "charges", "cgid", "cityhouse", "cthouseid", "color", "colorid",
				"customer", "custid", "department", "dptid", "employe", "epid", "guesttype", "vtid", "guestvip",
				"guestid", "payway", "payid", "printset", "prtid", "provide", "provid", "salecode", "saleid",
				"sizecode", "sizeid", "userrole", "levelid", "warecode", "wareid", "warehouse", "houseid",
				"waretype", "typeid", "accreg", "accid", "omsubject", "omid" };
		for (int i = 0; i < ids.length; i += 2) {
			ID_COLUMN.put(ids[i], ids[i + 1]);
		}
		String[] alias = { "refundinh", "wareinh", "refundinm", "wareinm", "refundouth", "wareouth", "refundoutm",
				"wareoutm", "shopsaleh", "wareouth", "shopsalem", "wareoutm", "province", "area", "waresaleh", "wareouth",
				"waresalem", "wareoutm" };
		for (int i = 0; i < alias.length; i += 2) {
			ALIAS.put(alias[i], alias[i + 1]);
		}
	}

	static {
		ID_COLUMN.put("housework", "classid");
	}

	private HttpServer server;
	/** The accounts (table accreg), each row with ACCID, ACCNAME, BALCURR ... */
	private final List<Map<String, String>> accounts = new ArrayList<Map<String, String>>();
	/** accid -> table name -> rows. */
	private final Map<String, Map<String, List<Map<String, String>>>> data = new HashMap<String, Map<String, List<Map<String, String>>>>();
	/** The menu entries: PROGID, PROGNAME, PAGEID, GRPNAME. */
	private final List<Map<String, String>> menu = new ArrayList<Map<String, String>>();
	private int seq = 1000;
	/** What share links show ("ACCID-N" -> the shared rows as JSON). */
	private final Map<String, String> shares = new HashMap<String, String>();

	/** Starts a server on 127.0.0.1:port (0 picks a free port). */
	public static BackendServer start(int port) throws IOException {
		BackendServer b = new BackendServer();
		b.loadMenu();
		b.server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		b.server.createContext("/", b::handle);
		b.server.setExecutor(java.util.concurrent.Executors.newCachedThreadPool());
		b.server.start();
		return b;
	}

	public int getPort() {
		return server.getAddress().getPort();
	}

	/** The address to give the app's setting "skydstore.server". */
	public String getUrl() {
		return "http://127.0.0.1:" + getPort();
	}

	public void stop() {
		server.stop(0);
	}

	/** Registers a company account (balance 0) and returns its accid. */
	public synchronized String addAccount(String accname) {
		return addAccount(accname, nextId());
	}

	/** Registers a company account (balance 0) under the given accid (e.g. a shared demo account). */
	public synchronized String addAccount(String accname, String accid) {
		Map<String, String> acc = new LinkedHashMap<String, String>();
		acc.put("ACCID", accid);
		acc.put("ACCNAME", accname);
		acc.put("BALCURR", "0");
		acc.put("COMPANY", accname);
		acc.put("REGDATE0", today());
		acc.put("BEGINDATE0", today());
		acc.put("CALCDATE", today());
		acc.put("REMARK", "");
		accounts.add(acc);
		data.put(accid, new HashMap<String, List<Map<String, String>>>());
		return accid;
	}

	/** Adds an employee (administrator, levelid 0) with the given login password; returns epid. */
	public synchronized String addEmployee(String accid, String epno, String password) {
		Map<String, String> p = new LinkedHashMap<String, String>();
		p.put("epno", epno.toUpperCase());
		p.put("epname", epno);
		p.put("password", md5(password.toUpperCase()).toLowerCase());
		p.put("levelid", "0");
		return add(accid, "employe", p).get("EPID");
	}

	/**
	 * Adds one of the system's top-level ware types (ACCID 0: the app neither modifies nor
	 * deletes it) the account's own types go under; returns its typeid.
	 */
	public synchronized String addWareType(String accid, String typename) {
		Map<String, String> t = add(accid, "waretype", row("typename", typename));
		t.put("ACCID", "0");
		return t.get("TYPEID");
	}

	/** Adds one of the system's role types (listsysrole) the account's roles are made of; returns its levelid. */
	public synchronized String addSysRole(String accid, String levelname) {
		String levelid = String.valueOf(table(accid, "sysrole").size() + 1);
		Map<String, String> r = row("LEVELID", levelid);
		r.put("LEVELNAME", levelname);
		table(accid, "sysrole").add(r);
		return levelid;
	}

	/** Sets the account's prepaid balance (BALCURR). */
	public synchronized void setBalance(String accid, int balance) {
		account(accid).put("BALCURR", String.valueOf(balance));
	}

	/** java backend.BackendServer PORT ACCNAME EPNO PASSWORD (the balance stays 0) */
	public static void main(String[] args) throws IOException {
		if (args.length < 4) {
			System.err.println("usage: BackendServer port accname epno password");
			System.exit(2);
		}
		BackendServer b = start(Integer.parseInt(args[0]));
		String accid = b.addAccount(args[1]);
		b.addEmployee(accid, args[2], args[3]);
		System.out.println("back end at " + b.getUrl() + ", account " + args[1] + " (accid " + accid + ")");
	}

	private void loadMenu() throws IOException {
		File file = new File("stubs/backend/menu.tsv");
		InputStream in = file.exists() ? Files.newInputStream(file.toPath())
				: BackendServer.class.getResourceAsStream("menu.tsv");
		String[] lines = new String(readAll(in), StandardCharsets.UTF_8).split("\r?\n");
		String[] head = lines[0].split("\t");
		for (int i = 1; i < lines.length; i++) {
			String[] f = lines[i].split("\t");
			Map<String, String> row = new LinkedHashMap<String, String>();
			for (int k = 0; k < head.length && k < f.length; k++) {
				row.put(head[k].toUpperCase(), f[k]);
			}
			row.put("PROGNO", row.get("PROGID"));
			row.put("SYSNAME", row.get("GRPNAME"));
			row.put("GROUPID", row.get("PAGEID"));
			row.put("GROUPNAME", row.get("GRPNAME"));
			menu.add(row);
		}
	}

	// ---------------------------------------------------------------- HTTP

	private void handle(HttpExchange ex) throws IOException {
		String answer;
		int status = 200;
		try {
			String path = ex.getRequestURI().getPath();
			Map<String, String> p = new LinkedHashMap<String, String>();
			parseForm(ex.getRequestURI().getRawQuery(), p);
			String type = ex.getRequestHeaders().getFirst("Content-Type");
			byte[] body = readAll(ex.getRequestBody());
			if (type != null && type.startsWith("application/x-www-form-urlencoded")) {
				parseForm(new String(body, StandardCharsets.UTF_8), p);
			}
			if (p.containsKey("data") && p.containsKey("sign")) {
				decodeData(p, path.endsWith("/sms"));
			}
			if (path.contains("/qrcode/")) {
				qrcode(ex, path.substring(path.indexOf("/qrcode/") + 8));
				return;
			}
			if (path.contains("/image/")) {
				image(ex, path.substring(path.indexOf("/image/") + 7));
				return;
			}
			synchronized (this) {
				answer = route(path, p);
			}
			if (answer == null) {
				status = 404;
				answer = "{}";
			}
		} catch (Exception e) {
			answer = "{\"syserror\":" + JSONObject.quote("服务器错误: " + e) + "}";
		}
		byte[] out = answer.getBytes(StandardCharsets.UTF_8);
		ex.getResponseHeaders().set("Content-Type", "application/json;charset=UTF-8");
		ex.sendResponseHeaders(status, out.length);
		OutputStream os = ex.getResponseBody();
		os.write(out);
		os.close();
	}

	/**
	 * The invitation QR code gettwobarcode names (ACCID.png): a PNG of the account's invitation,
	 * "<server>/regist?extaccid=ACCID"; the shop's code gethousetwobarcode names
	 * (ACCID-HOUSEID.png): "<server>/shop?accid=ACCID&houseid=HOUSEID".
	 */
	private void qrcode(HttpExchange ex, String name) throws Exception {
		String[] ids = name.replace(".png", "").split("-");
		String accid = ids[0];
		String text = ids.length > 1 ? "/shop?accid=" + accid + "&houseid=" + ids[1] : "/regist?extaccid=" + accid;
		if (!data.containsKey(accid)) {
			ex.sendResponseHeaders(404, -1);
			ex.close();
			return;
		}
		com.google.zxing.common.BitMatrix m = new com.google.zxing.qrcode.QRCodeWriter().encode(
				getUrl() + text, com.google.zxing.BarcodeFormat.QR_CODE, 200, 200);
		java.awt.image.BufferedImage img = new java.awt.image.BufferedImage(200, 200, java.awt.image.BufferedImage.TYPE_INT_RGB);
		for (int x = 0; x < 200; x++) {
			for (int y = 0; y < 200; y++) {
				img.setRGB(x, y, m.get(x, y) ? 0 : 0xFFFFFF);
			}
		}
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		javax.imageio.ImageIO.write(img, "png", png);
		ex.getResponseHeaders().set("Content-Type", "image/png");
		ex.sendResponseHeaders(200, png.size());
		OutputStream os = ex.getResponseBody();
		os.write(png.toByteArray());
		os.close();
	}

	/**
	 * A picture by its image name (Constants.IMAGE_HOST + name): the bytes an upload stored with
	 * the row that names it (IMAGENAME, IMAGENAME0 ... with BASE64STRING, a check's IMAGENAME0/1
	 * with PICTURE0/1), also under the size variants the screens ask for (name_80x80-m1.png ...);
	 * 404 for a name no row keeps a picture under.
	 */
	private void image(HttpExchange ex, String name) throws IOException {
		String base = name.replaceFirst("_\\d+x\\d+-m\\d+\\.png$", ""), pict = "";
		synchronized (this) {
			for (Map<String, List<Map<String, String>>> tables : data.values()) {
				for (List<Map<String, String>> rows : tables.values()) {
					for (Map<String, String> row : rows) {
						for (Map.Entry<String, String> e : row.entrySet()) {
							if (pict.isEmpty() && !base.isEmpty() && e.getKey().startsWith("IMAGENAME") && (name.equals(e.getValue()) || base.equals(e.getValue()))) {
								pict = first(row.get("PICTURE" + e.getKey().substring(9)), row.get("BASE64STRING"));
							}
						}
					}
				}
			}
		}
		if (pict.isEmpty()) {
			ex.sendResponseHeaders(404, -1);
			ex.close();
			return;
		}
		byte[] out = Base64.getMimeDecoder().decode(pict);
		String type = java.net.URLConnection.guessContentTypeFromStream(new java.io.ByteArrayInputStream(out));
		ex.getResponseHeaders().set("Content-Type", type == null ? "application/octet-stream" : type);
		ex.sendResponseHeaders(200, out.length);
		OutputStream os = ex.getResponseBody();
		os.write(out);
		os.close();
	}

	private static void parseForm(String s, Map<String, String> p) throws IOException {
		if (s == null || s.isEmpty()) {
			return;
		}
		for (String pair : s.split("&")) {
			int i = pair.indexOf('=');
			String k = URLDecoder.decode(i < 0 ? pair : pair.substring(0, i), "UTF-8");
			String v = i < 0 ? "" : URLDecoder.decode(pair.substring(i + 1), "UTF-8");
			p.put(k.startsWith("TXT_") ? k.substring(4).toLowerCase() : k.toLowerCase(), v);
		}
	}

	/**
	 * Opens the data field as SingatureUtil.getData made it: the AES key is the upper-case MD5 of
	 * the code's key prefix, the upper-cased signature JSON and its suffix (FindPwdActivity's SMS
	 * variant uses the sign prefix and suffix); AES/ECB/PKCS5Padding, Base64. The signature JSON's
	 * maccid and userid become the account and employee of the request.
	 */
	private static void decodeData(Map<String, String> p, boolean sms) throws Exception {
		String signJson = new String(Base64.getMimeDecoder().decode(p.get("sign")), StandardCharsets.UTF_8);
		String text = p.get("data").trim();
		if (!text.startsWith("{")) {
			String s = signJson.trim().replace(" ", "").toUpperCase();
			String key = sms ? md5("<SIGN_PREFIX>" + s + "<SIGN_SUFFIX>")
					: md5("<AES_KEY_PREFIX>" + s + "<AES_KEY_SUFFIX>");
			Cipher c = Cipher.getInstance("AES/ECB/PKCS5Padding");
			c.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "AES"));
			text = new String(c.doFinal(Base64.getMimeDecoder().decode(text)), StandardCharsets.UTF_8);
		}
		JSONObject sign = new JSONObject(signJson);
		for (String k : new String[] { "maccid", "userid" }) {
			if (sign.optString(k).length() > 0) {
				p.put(k, sign.optString(k));
			}
		}
		JSONObject json = new JSONObject(text);
		for (Iterator<String> it = json.keys(); it.hasNext();) {
			String k = it.next();
			p.put(k.toLowerCase(), String.valueOf(json.get(k)));
		}
	}

	// ---------------------------------------------------------------- dispatch

	private String route(String path, Map<String, String> p) throws Exception {
		if (path.endsWith("/version-control/app/version")) {
			return new JSONObject().put("updateType", "no").put("toVersion", "").put("url", "").put("desc", "")
					.toString();
		}
		if (path.endsWith("/version-control/app/report")) {
			return new JSONObject().put("code", 1).put("msg", "").toString();
		}
		if (path.endsWith("/mnp-facade/txnQuery")) {
			// The card payment query: no payment is ever made here.
			return new JSONObject().put("respCode", "01").put("respMsg", "交易不存在").toString();
		}
		if (path.contains("/share/")) {
			// A share link: what was shared.
			return shares.get(path.substring(path.indexOf("/share/") + 7));
		}
		int exh = path.indexOf("/exh/");
		if (exh >= 0) {
			String what = path.substring(exh + 5);
			if (what.equals("appShop/getAccShopProcess")) {
				return new JSONObject().put("code", 1).put("msg", "").toString();
			}
			return new JSONObject().put("code", 0).put("msg", "未知接口 " + what).toString();
		}
		if (!p.containsKey("action")) {
			return null;
		}
		String action = p.get("action").toLowerCase();
		String accid = first(p.get("maccid"), p.get("accid"));
		noteType(action, p);
		JSONObject own = handler(action, accid, p);
		if (own != null) {
			return own.toString();
		}
		if (!data.containsKey(accid)) {
			return new JSONObject().put("syserror", "企业账号无效,请重新登入!").toString();
		}
		JSONObject rule = rule(action, accid, p);
		if (rule == null) {
			return new JSONObject().put("syserror", "未知的请求: " + action).toString();
		}
		return rule.toString();
	}

	/** The actions whose answers the rules can't give. */
	private JSONObject handler(String action, String accid, Map<String, String> p) throws Exception {
		switch (action) {
		case "employelogin":
			return login(p);
		case "getaccregbyname": {
			List<Map<String, String>> found = new ArrayList<Map<String, String>>();
			for (Map<String, String> acc : accounts) {
				if (acc.get("ACCNAME").equalsIgnoreCase(p.get("accname"))) {
					found.add(acc);
				}
			}
			return list(accid, "accreg", found, p);
		}
		case "serverdate":
			return new JSONObject().put("SERVERDATE", today());
		case "serverdatetime":
			return new JSONObject().put("SERVERDATETIME", now());
		case "devicevalid":
			// The licence check stays in force: no device is ever authorised here.
			return new JSONObject().put("result", 0).put("msg", "此设备未经授权,请联系管理员!");
		case "addaccreg": {
			// Registration: the account (balance 0) and its ADMIN user with the password given.
			for (Map<String, String> acc : accounts) {
				if (acc.get("ACCNAME").equalsIgnoreCase(p.get("accname"))) {
					return new JSONObject().put("result", 0).put("msg", "该企业账号已存在!");
				}
			}
			String id = addAccount(p.get("accname").toUpperCase());
			Map<String, String> acc = account(id);
			for (String k : new String[] { "company", "linkman", "mobile" }) {
				acc.put(k.toUpperCase(), str(p.get(k)));
			}
			addEmployee(id, "ADMIN", p.get("password"));
			return ok(id);
		}
		case "getaccnamebymobile":
			// No SMS is ever sent here, so no code can match.
			return new JSONObject().put("result", 0).put("msg", "验证码错误!");
		case "resetaccnamepwd": {
			// The account's login (its ADMIN's password) reset; the app names the account (accid)
			// only after its SMS code was verified, which never happens here.
			Map<String, String> admin = data.containsKey(p.get("accid")) ? find(table(p.get("accid"), "employe"), "EPNO", "ADMIN") : null;
			if (admin == null || str(p.get("pwd")).isEmpty()) {
				return new JSONObject().put("result", 0).put("msg", "请先验证手机号码!");
			}
			admin.put("PASSWORD", p.get("pwd"));
			return ok("修改成功");
		}
		case "getsms":
		case "sendsms":
		case "sendsms3":
		case "sendvipmessage":
			return new JSONObject().put("result", 0).put("msg", "短信发送失败,请联系客服!");
		}
		if (!data.containsKey(accid)) {
			return null;
		}
		JSONObject partner = partners(action, accid, p);
		if (partner != null) {
			return partner;
		}
		if (action.equals("sellerwareouthlist") || action.equals("loadsellerwareout")) {
			return sellerNotes(action, accid, p);
		}
		if (action.equals("jxswareout2custsale")) {
			return dealerSales(accid, p);
		}
		JSONObject distribution = distribution(action, accid, p);
		if (distribution != null) {
			return distribution;
		}
		JSONObject picking = picking(action, accid, p);
		if (picking != null) {
			return picking;
		}
		if (action.matches("(list|total)((buyerware|warebuyer)fx|jxcmxbuyer)")) {
			return dealerStock(action, accid, p);
		}
		if (action.matches("custcheck(load|calc|barcode|mcolorsumlist)|addcustcheckmbatch|writecustcheckmsum")) {
			return custStockCheck(action, accid, p);
		}
		Matcher scan = SCAN.matcher(action);
		if (scan.matches()) {
			return scan(scan.group(1), accid, p);
		}
		Matcher limit = LIMIT.matcher(action);
		if (limit.matches()) {
			return limit(limit, accid, p);
		}
		Map<String, String> acc = account(accid);
		JSONObject fund = fund(action, accid, p);
		if (fund != null) {
			return fund;
		}
		if (action.matches("totalgxbalance|listgxbalance")) {
			return supplyDemand(action, accid, p);
		}
		if (action.equals("listjxchz")) {
			return stockSummary(accid, p);
		}
		if (action.matches("totaljxcmx|listjxcmx")) {
			return stockLedger(action, accid, p);
		}
		if (action.matches("repcxkczy|repcxkcpd|totalcxwhere|listcxwhere")) {
			return stockReport(action, accid, p);
		}
		if (action.equals("listwaretocolorandsize")) {
			return wareStock(accid, p);
		}
		if (action.equals("warecheckload")) {
			return loadStock(accid, p);
		}
		if (action.equals("tempcheckmerge")) {
			return mergeCounts(accid, p);
		}
		JSONObject stock = stockNote(action, accid, p);
		if (stock != null) {
			return stock;
		}
		if (action.matches("getsalemanplan|autosalemanplan|writesalemanplan|listsalemanplan")) {
			return salemanPlan(action, accid, p);
		}
		if (action.matches("get(pay|income)bal")) {
			// The supplier's (customer's) balance: the closing payables (receivables).
			JSONObject j = ledger(action.equals("getpaybal") ? "balpaysum" : "balincomesum", accid, p);
			return new JSONObject().put("CURR", j.getString("CURRQM"));
		}
		if (action.matches("loadsaleplan|savesaleplan|savehouseplan|houseplanlist")) {
			return plan(action, accid, p);
		}
		if (action.matches("(total|list)(pay|income)(sum|check)|totalcustcheck|listcustcheck(hz|mx)")) {
			return ledger(action, accid, p);
		}
		switch (action) {
		case "getaccregbyid":
			// Another account (a mall shop's owner) when its accid is sent, else the caller's.
			return get(accid, "accreg", data.containsKey(p.get("accid")) ? account(p.get("accid")) : acc, p);
		case "updateaccregbyid":
			if (p.containsKey("smspwd")) {
				// A new mobile needs the SMS code, and no SMS is ever sent here.
				return new JSONObject().put("result", 0).put("msg", "验证码错误!");
			}
			acc.putAll(fields(p));
			return ok("修改成功");
		case "privatemessstate":
		case "messstate": {
			Map<String, String> row = new LinkedHashMap<String, String>();
			for (String k : new String[] { "MESSNUM", "BUYERNUM", "SELLERNUM", "JXSORDNUM", "GYSFHDNUM", "ZTDCDNUM",
					"VIPNUM", "JXSTHNUM" }) {
				row.put(k, "0");
			}
			int unread = 0;
			for (Map<String, String> m : table(accid, "msg")) {
				unread += "0".equals(m.get("RDBJ")) ? 1 : 0;
			}
			row.put("MESSNUM", String.valueOf(unread));
			row.put("GYSFHDNUM", String.valueOf(sellerNotes("sellerwareouthlist", accid, new HashMap<String, String>()).getInt("total")));
			row.put("BALCURR", acc.get("BALCURR"));
			List<Map<String, String>> rows = new ArrayList<Map<String, String>>();
			rows.add(row);
			return list(accid, "messstate", rows, p);
		}
		case "listprogpage":
		case "selectprogpage": {
			String pageid = first(p.get("pageid"), p.get("grpid"));
			List<Map<String, String>> saved = table(accid, "firstpage" + p.get("userid") + "_" + pageid);
			List<Map<String, String>> rows = new ArrayList<Map<String, String>>();
			for (Map<String, String> m : menu) {
				if (m.get("PAGEID").equals(pageid)) {
					boolean on = saved.isEmpty() || find(saved, "PROGID", m.get("PROGID")) != null;
					Map<String, String> row = new LinkedHashMap<String, String>(m);
					row.put("SELBJ", on ? "1" : "0");
					if (on || !action.equals("listprogpage")) {
						rows.add(row);
					}
				}
			}
			// In the order savefirstpage kept, the functions it left out after them.
			rows.sort(java.util.Comparator.comparingInt(r -> {
				Map<String, String> s = find(saved, "PROGID", r.get("PROGID"));
				return s == null ? saved.size() : saved.indexOf(s);
			}));
			return list(accid, "menu", rows, p);
		}
		case "savefirstpage": {
			List<Map<String, String>> saved = table(accid, "firstpage" + p.get("userid") + "_" + p.get("pageid"));
			saved.clear();
			for (int i = 1; p.containsKey("progid" + i); i++) {
				if ("1".equals(p.get("value" + i))) {
					saved.add(row("PROGID", p.get("progid" + i)));
				}
			}
			return ok("保存成功");
		}
		case "delfirstpage": {
			List<Map<String, String>> saved = table(accid, "firstpage" + p.get("userid") + "_" + p.get("pageid"));
			if (saved.isEmpty()) {
				for (Map<String, String> m : menu) {
					if (m.get("PAGEID").equals(p.get("pageid"))) {
						saved.add(row("PROGID", m.get("PROGID")));
					}
				}
			}
			saved.remove(find(saved, "PROGID", p.get("progid")));
			return ok("删除成功");
		}
		case "getqxpublic":
			return ok(pad(acc.get("QXPUBLIC")));
		case "writeqxpublic": {
			// One public option, by its 1-based place in the account's QXPUBLIC string.
			StringBuilder qx = new StringBuilder(pad(acc.get("QXPUBLIC")));
			qx.setCharAt((int) num(p.get("locate")) - 1, first(p.get("value"), "0").charAt(0));
			acc.put("QXPUBLIC", qx.toString());
			return ok("操作成功");
		}
		case "changeaccregusetag":
			acc.put("LOCKED", first(p.get("usetag"), "0"));
			return ok("操作成功");
		case "getallqxpublic": {
			// The defaults written by writedefaultcust/color/size (the last one counts) and the size groups.
			JSONObject j = ok("").put("QXPUBLIC", pad(acc.get("QXPUBLIC")));
			String[][] defaults = { { "defaultcust", "CUSTID", "customer", "CUSTNAME" },
					{ "defaultcolor", "COLORID", "color", "COLORNAME" }, { "defaultsize", "SIZEGROUPNO", null, "SIZEGROUPNO" } };
			for (String[] d : defaults) {
				List<Map<String, String>> t = table(accid, d[0]);
				String v = t.isEmpty() ? "" : str(t.get(t.size() - 1).get(d[1]));
				Map<String, String> ref = d[2] == null ? null : find(table(accid, d[2]), d[1], v);
				j.put(d[3], d[2] == null ? v : ref == null ? "" : str(ref.get(d[3])));
			}
			Map<String, List<String>> groups = new LinkedHashMap<String, List<String>>();
			for (Map<String, String> size : table(accid, "sizecode")) {
				String g = str(size.get("GROUPNO"));
				if (!groups.containsKey(g)) {
					groups.put(g, new ArrayList<String>());
				}
				groups.get(g).add(str(size.get("SIZENAME")));
			}
			JSONArray list = new JSONArray();
			for (Map.Entry<String, List<String>> g : groups.entrySet()) {
				list.put(new JSONObject().put("GROUPNO", g.getKey()).put("SIZELIST", String.join(",", g.getValue())));
			}
			return j.put("sizegrouplist", list);
		}
		case "accmoneylist": {
			JSONObject j = list(accid, "accmoney", table(accid, "accmoney"), p);
			return j.has("totalcurr") ? j : j.put("totalcurr", "0");
		}
		case "getmsglists":
			// The notices and messages of the account (table msg: GGID, MSGTYPE, TOPICAL, CONTENT, RDBJ).
			return list(accid, "msg", table(accid, "msg"), p);
		case "readmsglists":
		case "readuserbackbyid": {
			boolean notice = action.equals("readmsglists");
			Map<String, String> row = find(table(accid, notice ? "msg" : "userback"), notice ? "GGID" : "ID",
					p.get(notice ? "ggid" : "id"));
			if (row == null) {
				return new JSONObject().put("result", 0).put("msg", "记录不存在!");
			}
			row.put(notice ? "RDBJ" : "TAG", "1");
			return ok("操作成功");
		}
		case "adduserback": {
			// A feedback: dated, no reply yet (REMARK), nothing unread (TAG 1) until a reply comes.
			Map<String, String> row = add(accid, "userback", p);
			row.put("NOTEDATE", now());
			row.put("REMARK", "");
			row.put("TAG", "1");
			return ok(row.get("ID"));
		}
		case "gettwobarcode":
			return ok(accid + ".png");
		case "gethousetwobarcode":
			// The shop's QR code, drawn by qrcode().
			if (find(table(accid, "warehouse"), "HOUSEID", p.get("houseid")) == null) {
				return new JSONObject().put("result", 0).put("msg", "店铺不存在!");
			}
			return ok(accid + "-" + p.get("houseid") + ".png");
		case "accregextendlist": {
			// The accounts registered on this account's invitation (their EXTACCID).
			List<Map<String, String>> rows = new ArrayList<Map<String, String>>();
			for (Map<String, String> a : accounts) {
				if (accid.equals(a.get("EXTACCID"))) {
					Map<String, String> r = new LinkedHashMap<String, String>(a);
					r.put("REGDATE", first(a.get("REGDATE"), a.get("REGDATE0") + " 00:00:00"));
					rows.add(r);
				}
			}
			return list(accid, "accreg", rows, p);
		}
		case "listuserdevice":
			return list(accid, "userdevice", table(accid, "userdevice"), p);
		case "updateuserdevice":
		case "deleteuserdevice": {
			// A login device, found by the employee and device number the list sends.
			Map<String, String> d = null;
			for (Map<String, String> row : table(accid, "userdevice")) {
				d = str(p.get("epid")).equals(row.get("EPID")) && str(p.get("deviceno")).equals(row.get("DEVICENO")) ? row : d;
			}
			if (d == null) {
				return new JSONObject().put("result", 0).put("msg", "记录不存在!");
			}
			if (action.startsWith("delete")) {
				table(accid, "userdevice").remove(d);
				return ok("删除成功");
			}
			d.put("LOGINENABLED", first(p.get("loginenabled"), "0"));
			return ok("修改成功");
		}
		case "uploademployelogo":
		case "addwarecodepicture": {
			// The picture (base64string, or the pict field's) stored with the employee (userid) or
			// ware, under an image name of its own, handed back in msg.
			boolean ep = action.startsWith("upload");
			Map<String, String> row = ep ? find(table(accid, "employe"), "EPID", p.get("userid")) : find(table(accid, "warecode"), "WAREID", p.get("wareid"));
			String pict = p.containsKey("pict") ? new JSONObject(p.get("pict")).optString("base64string") : str(p.get("base64string"));
			if (row == null || pict.isEmpty()) {
				return new JSONObject().put("result", 0).put("msg", ep ? "上传失败" : "商品不存在!");
			}
			String name = (ep ? "EP" + row.get("EPID") : row.get("WAREID")) + "_" + nextId() + "." + first(p.get("extname"), "jpeg");
			row.put(ep ? "IMAGENAME" : "IMAGENAME0", name);
			row.put("BASE64STRING", pict);
			return ok(name);
		}
		case "addwarepicture": {
			// One more picture of a ware (channel and mall goods): its bytes (base64string, or the
			// pict field's under either of its keys) kept under an image name of its own.
			JSONObject pj = new JSONObject(first(p.get("pict"), "{}"));
			String pict = first(str(p.get("base64string")), pj.optString("base64string"), pj.optString("twobarimage"));
			if (find(table(accid, "warecode"), "WAREID", p.get("wareid")) == null || pict.isEmpty()) {
				return new JSONObject().put("result", 0).put("msg", pict.isEmpty() ? "上传失败" : "商品不存在!");
			}
			Map<String, String> row = add(accid, "warepicture", p);
			row.put("IMGID", row.get("ID"));
			row.put("IMAGENAME", row.get("WAREID") + "_" + row.get("ID") + "." + first(p.get("extname"), "jpeg"));
			row.put("BASE64STRING", pict);
			return ok(row.get("ID")).put("IMGID", row.get("ID")).put("IMAGENAME", row.get("IMAGENAME"));
		}
		case "listwarepicture":
			// A ware's pictures (wareid), in their order.
			return list(accid, "warepicture", table(accid, "warepicture"), p);
		case "refundaskhload": {
			// The customer's submitted return applications, to load one into a return note.
			List<Map<String, String>> rows = new ArrayList<Map<String, String>>();
			for (Map<String, String> h : table(accid, "refundaskh")) {
				if (str(p.get("custid")).equals(h.get("CUSTID")) && "1".equals(h.get("STATETAG"))) {
					rows.add(h);
				}
			}
			return list(accid, "refundaskh", rows, p);
		}
		case "actualwarecheck": {
			// The counted stock of a ware in a shop (rows: colorid, sizeid, amount) made its stock:
			// each difference to the book stock booked as a line of a submitted opening-stock note.
			Map<String, String> ware = find(table(accid, "warecode"), "WAREID", p.get("wareid"));
			JSONArray cells = new JSONArray(first(p.get("rows"), "[]"));
			if (ware == null || find(table(accid, "warehouse"), "HOUSEID", p.get("houseid")) == null || cells.length() == 0) {
				return new JSONObject().put("result", 0).put("msg", "商品或店铺不存在!");
			}
			Map<String, String> note = null;
			for (int i = 0; i < cells.length(); i++) {
				JSONObject c = cells.getJSONObject(i);
				double diff = num(c.optString("amount")) - stock(accid, ware.get("WAREID"), c.optString("colorid"), c.optString("sizeid"), p.get("houseid"));
				if (diff != 0) {
					if (note == null) {
						Map<String, String> h = row("houseid", p.get("houseid"));
						h.put("remark", "库存实盘");
						h.put("statetag", "1");
						h.put("operant", str(p.get("lastop")));
						note = add(accid, "firsthouseh", h);
					}
					Map<String, String> line = row("noteno", note.get("NOTENO"));
					line.put("wareid", ware.get("WAREID"));
					line.put("colorid", c.optString("colorid"));
					line.put("sizeid", c.optString("sizeid"));
					line.put("amount", fmt(diff));
					line.put("price", first(ware.get("ENTERSALE"), "0"));
					add(accid, "firsthousem", line);
				}
			}
			return ok("实盘成功");
		}
		case "downsellerparams": {
			// The supplier's records copied to the buyer's account (fs 0 all, 1 wares, 2 colours
			// and sizes, 4 brands and types), each one the buyer lacks (by its name or number).
			String sid = str(p.get("selleraccid"));
			boolean seller = false;
			for (Map<String, String> r : partnerRows) {
				seller |= accid.equals(r.get("BUYACCID")) && sid.equals(r.get("SELLACCID"));
			}
			if (!seller) {
				return new JSONObject().put("result", 0).put("msg", "该供应商不存在!");
			}
			String fs = first(p.get("fs"), "0");
			String[][] copies = { { "2", "color", "COLORID", "COLORNAME", "COLORNO" }, { "2", "sizecode", "SIZEID", "SIZENAME", "SIZENO", "GROUPNO" },
					{ "4", "brand", "BRANDID", "BRANDNAME" }, { "4", "waretype", "TYPEID", "TYPENAME" },
					{ "1", "warecode", "WAREID", "WARENO", "WARENAME", "UNITS", "RETAILSALE" } };
			int n = 0;
			for (String[] c : copies) {
				for (Map<String, String> theirs : fs.equals("0") || fs.equals(c[0]) ? table(sid, c[1]) : new ArrayList<Map<String, String>>()) {
					if (!"0".equals(theirs.get("ACCID"))) {
						int had = table(accid, c[1]).size();
						own(accid, sid, c[1], c[2], theirs.get(c[2]), java.util.Arrays.copyOfRange(c, 3, c.length));
						n += table(accid, c[1]).size() - had;
					}
				}
			}
			return ok("已同步" + n + "条资料");
		}
		case "sharerepcxpfck":
		case "sharetotalwareoutcheck":
		case "sharewareout": {
			// A link to what is shared (the report's rows for the conditions sent, those of the
			// reconciliation screen's query, or the note), the stand-in serving it at /share/.
			JSONObject shown;
			if (action.equals("sharewareout")) {
				Map<String, String> note = find(table(accid, "wareouth"), "NOTENO", p.get("noteno"));
				if (note == null) {
					return new JSONObject().put("result", 0).put("msg", "单据不存在!");
				}
				shown = get(accid, "wareouth", note, new HashMap<String, String>()).put("lines", rule("wareoutmcolorsumlist", accid, row("noteno", p.get("noteno"))).getJSONArray("rows"));
			} else if (action.equals("sharerepcxpfck")) {
				shown = handler("repcxpfck", accid, p);
			} else {
				shown = handler("listwareoutcheck", accid, row("hzfs", str(p.get("hzfs"))));
			}
			if (shown.has("rows") && shown.getJSONArray("rows").length() == 0) {
				return new JSONObject().put("result", 0).put("msg", "没有可分享的数据!");
			}
			String key = accid + "-" + nextId();
			shares.put(key, shown.toString());
			return ok(getUrl() + "/share/" + key);
		}
		case "sharerecords":
			// A share counted: the menu function it was made from (progid), by whom and when.
			add(accid, "sharerecord", p).put("NOTEDATE", now());
			return ok("操作成功");
		case "setwareoutfhtag":
		case "removesubmit":
		case "clearnote": {
			// On a stored note (noteno): its shipping state and waybill set, its submission taken
			// back, or its lines cleared (noteid 0 and 1 purchase notes, 3 and 4 sales notes).
			String t = action.equals("setwareoutfhtag") ? "wareouth" : action.equals("clearnote")
					? (num(p.get("noteid")) < 2 ? "wareinh" : "wareouth") : str(p.get("tablename"));
			Map<String, String> note = t.matches("\\w+h") ? find(table(accid, t), "NOTENO", p.get("noteno")) : null;
			if (note == null) {
				return new JSONObject().put("result", 0).put("msg", "单据不存在!");
			}
			if (action.equals("clearnote")) {
				lines(accid, head(t) + "m").removeIf(l -> note.get("NOTENO").equals(l.get("NOTENO")));
				return ok("清空成功");
			}
			if (action.equals("removesubmit")) {
				note.put("STATETAG", "0");
				return ok("撤销成功");
			}
			for (String k : new String[] { "fhtag", "waybillno", "wladd" }) {
				note.put(k.toUpperCase(), str(p.get(k)));
			}
			return ok("操作成功");
		}
		case "orderunlock": {
			// A dealer (accid) locked at the meeting omid let order again.
			for (Map<String, String> m : table(accid, "ommember")) {
				if (str(p.get("omid")).equals(m.get("OMID")) && str(p.get("accid")).equals(m.get("PACCID")) && "1".equals(m.get("LOCKED"))) {
					m.put("LOCKED", "0");
					return ok("解除成功");
				}
			}
			return new JSONObject().put("result", 0).put("msg", "该商家未被锁定!");
		}
		case "createwarehouse": {
			JSONArray houses = new JSONArray(first(p.get("housereclist"), "[]"));
			for (int i = 0; i < houses.length(); i++) {
				// A shop as 增加店铺 stores one left blank: no address, phone or position.
				Map<String, String> h = row("housename", houses.getJSONObject(i).getString("housename"));
				for (String k : new String[] { "address", "tel", "remark" }) {
					h.put(k, "");
				}
				h.put("lx", "0.00");
				h.put("ly", "0.00");
				add(accid, "warehouse", h);
			}
			return ok("创建成功");
		}
		case "totalfirstpage":
			return firstPage(accid, p);
		case "sizegrouplist": {
			// The size groups: the distinct GROUPNO of the stored sizes, with their sizes' names (SIZELIST).
			List<Map<String, String>> groups = new ArrayList<Map<String, String>>();
			for (Map<String, String> size : table(accid, "sizecode")) {
				Map<String, String> g = find(groups, "GROUPNO", size.get("GROUPNO"));
				if (g != null) {
					g.put("SIZELIST", g.get("SIZELIST") + "," + size.get("SIZENAME"));
				} else if (!str(size.get("GROUPNO")).isEmpty()) {
					g = row("GROUPNO", size.get("GROUPNO"));
					g.put("SIZELIST", size.get("SIZENAME"));
					groups.add(g);
				}
			}
			return list(accid, "sizegroup", groups, p);
		}
		case "getsizecodebyid": {
			// The size with BJ "1.00" when a stored note line holds it (its group then stays).
			Map<String, String> size = find(table(accid, "sizecode"), "SIZEID", p.get("sizeid"));
			Map<String, String> r = size == null ? null : new LinkedHashMap<String, String>(size);
			if (r != null) {
				r.put("SIZENO", str(r.get("SIZENO")));
				r.put("BJ", "0.00");
				for (String t : data.get(accid).keySet().toArray(new String[0])) {
					for (Map<String, String> line : t.endsWith("m") ? table(accid, t) : new ArrayList<Map<String, String>>()) {
						if (r.get("SIZEID").equals(line.get("SIZEID"))) {
							r.put("BJ", "1.00");
						}
					}
				}
			}
			return get(accid, "sizecode", r, p);
		}
		case "getcustomerbyid": {
			// The customer with the name of its handling employee (HANDMANID is an epid).
			Map<String, String> c = find(table(accid, "customer"), "CUSTID", p.get("custid"));
			Map<String, String> r = c == null ? null : new LinkedHashMap<String, String>(c);
			if (r != null) {
				Map<String, String> ep = find(table(accid, "employe"), "EPID", r.get("HANDMANID"));
				r.put("HANDMANNAME", ep == null ? "" : ep.get("EPNAME"));
				r.put("CURRBZJ", first(r.get("CURRBZJ"), "0"));
			}
			return get(accid, "customer", r, p);
		}
		case "paynolist": {
			// The payment codes still free (1-9, a-n; 0 and o-z are the system's), comma-separated.
			StringBuilder free = new StringBuilder();
			for (char c : "123456789abcdefghijklmn".toCharArray()) {
				if (find(table(accid, "payway"), "PAYNO", String.valueOf(c)) == null) {
					free.append(free.length() == 0 ? "" : ",").append(c);
				}
			}
			List<Map<String, String>> rows = new ArrayList<Map<String, String>>();
			rows.add(row("CHARSLIST", free.toString()));
			return list(accid, "payno", rows, p);
		}
		case "listsysrole":
			return list(accid, "sysrole", table(accid, "sysrole"), p);
		case "guestviplist": {
			// The members, each with the discount of its member type (DISCOUNT).
			List<Map<String, String>> rows = new ArrayList<Map<String, String>>();
			for (Map<String, String> v : table(accid, "guestvip")) {
				Map<String, String> type = find(table(accid, "guesttype"), "VTID", v.get("VTID"));
				Map<String, String> r = new LinkedHashMap<String, String>(v);
				r.put("DISCOUNT", type == null ? "" : str(type.get("DISCOUNT")));
				rows.add(r);
			}
			return list(accid, "guestvip", rows, p);
		}
		case "getuserrolebyid": {
			// The role with the name of its system role type (GLEVELID).
			Map<String, String> u = find(table(accid, "userrole"), "LEVELID", p.get("levelid"));
			Map<String, String> r = u == null ? null : new LinkedHashMap<String, String>(u);
			if (r != null) {
				Map<String, String> sys = find(table(accid, "sysrole"), "LEVELID", r.get("GLEVELID"));
				r.put("GLEVELID", str(r.get("GLEVELID")));
				r.put("GLEVELNAME", sys == null ? "" : sys.get("LEVELNAME"));
			}
			return get(accid, "userrole", r, p);
		}
		case "getwareinfo": {
			// A new ware's defaults: the default colour, the size groups with their sizes, the seasons.
			JSONObject j = new JSONObject().put("result", 1).put("msg", 1);
			List<Map<String, String>> dc = table(accid, "defaultcolor");
			Map<String, String> color = dc.isEmpty() ? null : find(table(accid, "color"), "COLORID", dc.get(dc.size() - 1).get("COLORID"));
			j.put("COLORID", color == null ? "" : color.get("COLORID")).put("COLORNAME", color == null ? "" : color.get("COLORNAME"));
			j.put("SIZEGROUPNO", "");
			Map<String, String> groups = new LinkedHashMap<String, String>();
			for (Map<String, String> size : table(accid, "sizecode")) {
				String g = str(size.get("GROUPNO")), had = groups.get(g);
				groups.put(g, had == null ? size.get("SIZENAME") : had + "," + size.get("SIZENAME"));
			}
			JSONArray sizes = new JSONArray();
			for (Map.Entry<String, String> g : groups.entrySet()) {
				sizes.put(new JSONObject().put("GROUPNO", g.getKey()).put("SIZELIST", g.getValue()));
			}
			JSONArray seasons = new JSONArray();
			for (Map<String, String> season : table(accid, "season")) {
				seasons.put(new JSONObject().put("seasonname", season.get("SEASONNAME")));
			}
			return j.put("sizegrouplist", sizes).put("seasonlist", seasons);
		}
		case "warecolorlist": {
			// Every colour in use, SELBJ 1 when the ware has it, USEDBJ "1.00" when a note line holds it.
			List<Map<String, String>> rows = new ArrayList<Map<String, String>>();
			for (Map<String, String> c : table(accid, "color")) {
				if (!"1".equals(c.get("NOUSED"))) {
					Map<String, String> r = new LinkedHashMap<String, String>(c);
					r.put("SELBJ", wareColor(accid, p.get("wareid"), c.get("COLORID")) ? "1" : "0");
					r.put("USEDBJ", lineWith(accid, p.get("wareid"), c.get("COLORID")) ? "1.00" : "0.00");
					rows.add(r);
				}
			}
			Map<String, String> q = new LinkedHashMap<String, String>(p);
			q.remove("wareid");
			return list(accid, "color", rows, q);
		}
		case "addwarecode": {
			// The ware with its colours (colorlist: [{colorid}]) kept as its warecolor links.
			JSONArray colors = new JSONArray(first(p.remove("colorlist"), "[]"));
			Map<String, String> ware = add(accid, "warecode", p);
			if (p.containsKey("pict")) {
				// The picture sent with it (the pict field's), kept as addwarecodepicture keeps one.
				p.put("wareid", ware.get("WAREID"));
				handler("addwarecodepicture", accid, p);
			}
			for (int i = 0; i < colors.length(); i++) {
				Map<String, String> link = row("WAREID", ware.get("WAREID"));
				link.put("COLORID", colors.getJSONObject(i).optString("colorid"));
				table(accid, "warecolor").add(link);
			}
			JSONObject j = ok(ware.get("WAREID")).put("IMAGENAME0", str(ware.get("IMAGENAME0")));
			for (Map.Entry<String, String> e : ware.entrySet()) {
				j.put(e.getKey(), e.getValue());
			}
			return j;
		}
		case "getwarecodebyid": {
			// The ware with its type's full name, its colours' names and BJ "1.00" when a note line holds it.
			Map<String, String> w = find(table(accid, "warecode"), "WAREID", p.get("wareid"));
			Map<String, String> r = w == null ? null : new LinkedHashMap<String, String>(w);
			if (r != null) {
				StringBuilder names = new StringBuilder();
				for (Map<String, String> c : table(accid, "color")) {
					if (wareColor(accid, r.get("WAREID"), c.get("COLORID"))) {
						names.append(names.length() == 0 ? "" : ",").append(c.get("COLORNAME"));
					}
				}
				Map<String, String> type = find(table(accid, "waretype"), "TYPEID", r.get("TYPEID"));
				r.put("FULLNAME", type == null ? "" : type.get("TYPENAME"));
				r.put("COLORNAMELIST", names.toString());
				r.put("BJ", lineWith(accid, r.get("WAREID"), null) ? "1.00" : "0.00");
			}
			return get(accid, "warecode", r, p);
		}
		case "warecolorexistslist":
		case "waresizecodelist": {
			// A ware's colours (its warecolor links) or the sizes of its size group not switched off for it.
			Map<String, String> ware = find(table(accid, "warecode"), "WAREID", p.get("wareid"));
			boolean colors = action.startsWith("warecolor");
			List<Map<String, String>> rows = new ArrayList<Map<String, String>>();
			for (Map<String, String> r : table(accid, colors ? "color" : "sizecode")) {
				if (ware != null && (colors ? wareColor(accid, ware.get("WAREID"), r.get("COLORID"))
						: str(ware.get("SIZEGROUPNO")).equals(r.get("GROUPNO")) && sizeOn(accid, ware.get("WAREID"), r.get("SIZEID")))) {
					Map<String, String> row = new LinkedHashMap<String, String>(r);
					row.put(colors ? "COLORNO" : "SIZENO", str(r.get(colors ? "COLORNO" : "SIZENO")));
					rows.add(row);
				}
			}
			Map<String, String> q = new LinkedHashMap<String, String>(p);
			q.remove("wareid");
			return list(accid, colors ? "color" : "sizecode", rows, q);
		}
		case "autowarebarcode": {
			// A barcode (ware no + colour no + size no) for each colour and size of the wares the
			// filters name, where the ware has none for that colour and size yet.
			int made = 0;
			for (Map<String, String> ware : table(accid, "warecode")) {
				if (!matches(ware, p)) {
					continue;
				}
				for (Map<String, String> c : table(accid, "color")) {
					for (Map<String, String> z : table(accid, "sizecode")) {
						if (!wareColor(accid, ware.get("WAREID"), c.get("COLORID"))
								|| !str(ware.get("SIZEGROUPNO")).equals(z.get("GROUPNO"))) {
							continue;
						}
						boolean have = false;
						for (Map<String, String> b : table(accid, "warebarcode")) {
							have |= ware.get("WAREID").equals(b.get("WAREID")) && c.get("COLORID").equals(b.get("COLORID"))
									&& z.get("SIZEID").equals(b.get("SIZEID"));
						}
						if (!have) {
							Map<String, String> b = row("wareid", ware.get("WAREID"));
							b.put("colorid", c.get("COLORID"));
							b.put("sizeid", z.get("SIZEID"));
							b.put("barcode", ware.get("WARENO") + first(c.get("COLORNO"), c.get("COLORID"))
									+ first(z.get("SIZENO"), z.get("SIZEID")));
							add(accid, "warebarcode", b);
							made++;
						}
					}
				}
			}
			return ok("已生成" + made + "个条码");
		}
		case "selectroleprog2": {
			// The functions of a menu page (of every page without grpid), SELBJ 1 where the role is granted them (roleprog).
			List<Map<String, String>> rows = new ArrayList<Map<String, String>>();
			for (Map<String, String> m : menu) {
				if (!p.containsKey("grpid") || m.get("PAGEID").equals(p.get("grpid"))) {
					Map<String, String> row = new LinkedHashMap<String, String>(m);
					row.put("SELBJ", roleGrant(accid, p.get("levelid"), m.get("PROGID")));
					rows.add(row);
				}
			}
			return list(accid, "menu", rows, p);
		}
		case "writeallroleprog":
			// Every function of the page granted to (value 1) or taken from (0) the role.
			for (Map<String, String> m : menu) {
				if (m.get("PAGEID").equals(p.get("grpid"))) {
					Map<String, String> q = row("levelid", p.get("levelid"));
					q.put("progid", m.get("PROGID"));
					q.put("value", p.get("value"));
					rule("writeroleprog", accid, q);
				}
			}
			return ok("操作成功");
		case "listcustbrand": {
			// A customer's own price type and discount per brand (written by writecustbrand).
			List<Map<String, String>> rows = new ArrayList<Map<String, String>>();
			for (Map<String, String> r : table(accid, "custbrand")) {
				if (str(p.get("custid")).equals(r.get("CUSTID"))) {
					rows.add(r);
				}
			}
			Map<String, String> q = new LinkedHashMap<String, String>(p);
			q.keySet().removeAll(java.util.Arrays.asList("custid", "pricetype0", "discount0"));
			return list(accid, "custbrand", rows, q);
		}
		case "delcustbrand":
			table(accid, "custbrand").removeIf(r -> str(p.get("custid")).equals(r.get("CUSTID"))
					&& str(p.get("brandid")).equals(r.get("BRANDID")));
			return ok("删除成功");
		case "waresizelist": {
			// The sizes of the ware's size group, SELBJ 0 where switched off for it (writewaresize),
			// ISUSED 1 where a note line holds the ware in that size.
			Map<String, String> ware = find(table(accid, "warecode"), "WAREID", p.get("wareid"));
			List<Map<String, String>> rows = new ArrayList<Map<String, String>>();
			for (Map<String, String> z : table(accid, "sizecode")) {
				if (ware != null && str(ware.get("SIZEGROUPNO")).equals(z.get("GROUPNO"))) {
					Map<String, String> r = new LinkedHashMap<String, String>(z);
					r.put("SELBJ", sizeOn(accid, ware.get("WAREID"), z.get("SIZEID")) ? "1" : "0");
					r.put("ISUSED", "0");
					for (String t : data.get(accid).keySet().toArray(new String[0])) {
						for (Map<String, String> line : t.endsWith("m") ? table(accid, t) : new ArrayList<Map<String, String>>()) {
							if (ware.get("WAREID").equals(line.get("WAREID")) && z.get("SIZEID").equals(line.get("SIZEID"))) {
								r.put("ISUSED", "1");
							}
						}
					}
					rows.add(r);
				}
			}
			Map<String, String> q = new LinkedHashMap<String, String>(p);
			q.remove("wareid");
			return list(accid, "sizecode", rows, q);
		}
		case "writewaresize": {
			// The ware's sizes switched on or off (sizelist: [{sizeid, value}]).
			JSONArray sizes = new JSONArray(first(p.get("sizelist"), "[]"));
			for (int i = 0; i < sizes.length(); i++) {
				Map<String, String> q = row("wareid", p.get("wareid"));
				q.put("sizeid", sizes.getJSONObject(i).optString("sizeid"));
				q.put("value", sizes.getJSONObject(i).optString("value"));
				rule("writewaresize", accid, q);
			}
			return ok("保存成功");
		}
		case "findprovidebyname":
		case "findcustomerbyname": {
			// result 0 when another supplier (customer) already has the name, 1 when it is free.
			boolean prov = action.contains("provide");
			String id = prov ? "PROVID" : "CUSTID", name = prov ? "PROVNAME" : "CUSTNAME";
			for (Map<String, String> r : table(accid, prov ? "provide" : "customer")) {
				if (str(p.get(name.toLowerCase())).equalsIgnoreCase(r.get(name)) && !r.get(id).equals(p.get(id.toLowerCase()))) {
					return new JSONObject().put("result", 0).put("msg", prov ? "该供应商名称已存在!" : "该客户名称已存在!");
				}
			}
			return ok("名称可以使用");
		}
		case "waretypelist":
		case "accwaretypelist":
			return wareTypes(accid, p, action.startsWith("acc"));
		case "writeallaccwaretype":
			// Every child of the type switched on or off for the account.
			for (Map<String, String> t : table(accid, "waretype")) {
				if (str(p.get("typeid")).equals(t.get("P_TYPEID"))) {
					t.put("SELBJ", p.get("value"));
				}
			}
			return ok("操作成功");
		case "writeaccwaretype": {
			Map<String, String> t = find(table(accid, "waretype"), "TYPEID", p.get("typeid"));
			if (t != null) {
				t.put("SELBJ", p.get("value"));
			}
			return ok("操作成功");
		}
		case "totalvippage":
			return vipPage(accid);
		case "addguestcent":
		case "addguestcurr": {
			// A points or stored-value entry; the member's balance moves by it (fs 1 takes off).
			String f = action.substring(8);
			Map<String, String> row = add(accid, "guest" + f, p);
			row.put("NOTEDATE", now());
			if (f.equals("curr") && str(row.get("PAYID")).isEmpty()) {
				row.put("PAYNAME", "");
				row.put("PAYCURR", "0");
			}
			Map<String, String> vip = find(table(accid, "guestvip"), "GUESTID", p.get("guestid"));
			if (vip != null) {
				double by = ("1".equals(p.get("fs")) ? -1 : 1) * num(p.get(f));
				vip.put("BAL" + f.toUpperCase(), fmt(num(vip.get("BAL" + f.toUpperCase())) + by));
			}
			return ok(row.get("ID"));
		}
		case "addomsubject": {
			// A new order meeting is being prepared (STATETAG 0) until it is started.
			Map<String, String> row = add(accid, "omsubject", p);
			row.put("STATETAG", "0");
			return ok(row.get("OMID"));
		}
		case "listomsubject":
		case "getomsubject":
			return list(accid, "omsubject", table(accid, "omsubject"), p);
		case "addomwarecode": {
			// The wares wareid1..wareid<count> joined to the meeting omid, each once.
			int count = (int) num(p.get("count"));
			if (count == 0) {
				return new JSONObject().put("result", 0).put("msg", "请选择商品!");
			}
			List<Map<String, String>> wares = table(accid, "omwarecode");
			for (int i = 1; i <= count; i++) {
				boolean known = false;
				for (Map<String, String> w : wares) {
					known |= p.get("omid").equals(w.get("OMID")) && p.get("wareid" + i).equals(w.get("WAREID"));
				}
				if (!known) {
					Map<String, String> w = new LinkedHashMap<String, String>();
					w.put("OMID", p.get("omid"));
					w.put("WAREID", p.get("wareid" + i));
					wares.add(w);
				}
			}
			return ok("增加成功");
		}
		case "listbuyeromsubject": {
			// The order meetings of other accounts that made this one a member (writeommember,
			// its paccid), with the publisher's account id, company and name.
			List<Map<String, String>> meets = new ArrayList<Map<String, String>>();
			for (Map<String, String> seller : accounts) {
				for (Map<String, String> m : table(seller.get("ACCID"), "ommember")) {
					Map<String, String> om = find(table(seller.get("ACCID"), "omsubject"), "OMID", m.get("OMID"));
					if (om != null && accid.equals(m.get("PACCID")) && !"0".equals(m.get("VALUE"))) {
						Map<String, String> row = new LinkedHashMap<String, String>(om);
						row.put("ACCID", seller.get("ACCID"));
						row.put("COMPANY", str(seller.get("COMPANY")));
						row.put("ACCNAME", seller.get("ACCNAME"));
						row.put("ORDERNO", str(m.get("ORDERNO")));
						if (m.get("STATETAG") != null && !"3".equals(om.get("STATETAG"))) {
							row.put("STATETAG", m.get("STATETAG")); // this member's own: 2 its order made, 1 cancelled
						}
						meets.add(row);
					}
				}
			}
			return list(accid, "omsubject", meets, p);
		}
		case "omdetailtoorder":
		case "omdetailcancelorder": {
			// A member's order at the meeting omid (its ommember row in the publishing account):
			// toorder turns its order lines into a purchase order of its own from the publisher (the
			// PROVID it books it as; wares, colours and sizes matched by number and name, copied
			// when missing) and marks the meeting ordered for it (STATETAG 2, ORDERNO the order);
			// cancelorder deletes that order while it is not submitted, and the state is 1 again.
			Map<String, String> member = null;
			String sid = null;
			for (Map<String, String> seller : accounts) {
				for (Map<String, String> m : table(seller.get("ACCID"), "ommember")) {
					if (str(p.get("omid")).equals(m.get("OMID")) && accid.equals(m.get("PACCID"))) {
						member = m;
						sid = seller.get("ACCID");
					}
				}
			}
			if (member == null) {
				return new JSONObject().put("result", 0).put("msg", "订货会不存在!");
			}
			if (action.endsWith("cancelorder")) {
				Map<String, String> h = find(table(accid, "provorderh"), "NOTENO", str(member.get("ORDERNO")));
				if (h == null) {
					return new JSONObject().put("result", 0).put("msg", "采购订单不存在!");
				}
				if ("1".equals(h.get("STATETAG"))) {
					return new JSONObject().put("result", 0).put("msg", "采购订单已提交,不能取消!");
				}
				table(accid, "provorderh").remove(h);
				table(accid, "provorderm").removeIf(l -> h.get("NOTENO").equals(l.get("NOTENO")));
				member.put("STATETAG", "1");
				member.put("ORDERNO", "");
				return ok("操作成功");
			}
			if ("2".equals(member.get("STATETAG"))) {
				return new JSONObject().put("result", 0).put("msg", "采购订单已生成!");
			}
			List<Map<String, String>> lines = omOrders(accid, p);
			lines.removeIf(l -> num(l.get("AMOUNT")) == 0);
			if (lines.isEmpty()) {
				return new JSONObject().put("result", 0).put("msg", "您还没有订货,不能生成采购订单!");
			}
			String provid = "";
			for (Map<String, String> r : partnerRows) {
				if (sid.equals(r.get("SELLACCID")) && accid.equals(r.get("BUYACCID"))) {
					provid = str(r.get("PROVID"));
				}
			}
			Map<String, String> prov = find(table(accid, "provide"), "PROVID", provid);
			String discount = prov == null ? "1" : first(prov.get("DISCOUNT"), "1");
			Map<String, String> q = row("provid", provid);
			q.put("userid", str(p.get("userid")));
			Map<String, String> om = find(table(sid, "omsubject"), "OMID", p.get("omid"));
			q.put("remark", om == null ? "" : str(om.get("OMNAME")));
			JSONObject head = handler("addprovorderh", accid, q);
			head = head != null ? head : rule("addprovorderh", accid, q);
			for (Map<String, String> l : lines) {
				Map<String, String> line = row("noteno", head.getString("NOTENO"));
				line.put("wareid", own(accid, sid, "warecode", "WAREID", l.get("WAREID"), "WARENO", "WARENAME", "UNITS", "RETAILSALE"));
				line.put("colorid", own(accid, sid, "color", "COLORID", l.get("COLORID"), "COLORNAME"));
				line.put("sizeid", own(accid, sid, "sizecode", "SIZEID", l.get("SIZEID"), "SIZENAME"));
				line.put("amount", l.get("AMOUNT"));
				line.put("price0", str(l.get("RETAILSALE")));
				line.put("discount", discount);
				line.put("price", fmt(num(l.get("RETAILSALE")) * num(discount)));
				add(accid, "provorderm", line);
			}
			member.put("STATETAG", "2");
			member.put("ORDERNO", head.getString("NOTENO"));
			return ok(head.getString("NOTENO"));
		}
		case "listomdetailsum": {
			// A meeting's wares as a member sees them, from the publishing account (the one that
			// holds omid): each with the pieces this account ordered (omdetail lines with its
			// BUYACCID) and their retail value.
			List<Map<String, String>> wares = new ArrayList<Map<String, String>>();
			for (Map<String, String> seller : accounts) {
				String sid = seller.get("ACCID");
				if (find(table(sid, "omsubject"), "OMID", p.get("omid")) == null) {
					continue;
				}
				for (Map<String, String> w : table(sid, "omwarecode")) {
					Map<String, String> ware = find(table(sid, "warecode"), "WAREID", w.get("WAREID"));
					if (!p.get("omid").equals(w.get("OMID")) || ware == null) {
						continue;
					}
					double a = 0;
					for (Map<String, String> line : table(sid, "omdetail")) {
						if (p.get("omid").equals(line.get("OMID")) && w.get("WAREID").equals(line.get("WAREID"))
								&& accid.equals(line.get("BUYACCID"))) {
							a += num(line.get("AMOUNT"));
						}
					}
					if (("1".equals(p.get("ordbj")) && a == 0) || ("0".equals(p.get("ordbj")) && a != 0)) {
						continue; // ordbj 1: the wares ordered, 0: those not yet
					}
					Map<String, String> row = new LinkedHashMap<String, String>();
					for (String f : new String[] { "WAREID", "WARENO", "WARENAME", "UNITS", "RETAILSALE", "IMAGENAME" }) {
						row.put(f, str(ware.get(f)));
					}
					row.put("AMOUNT", fmt(a));
					row.put("RETAILCURR", fmt(a * num(ware.get("RETAILSALE"))));
					wares.add(row);
				}
			}
			Map<String, String> q = new LinkedHashMap<String, String>();
			for (String k : new String[] { "page", "rows", "findbox" }) {
				q.put(k, str(p.get(k)));
			}
			return list(accid, "omdetailsum", wares, q);
		}
		case "listomdetailmx":
		case "writeomdetailmx": {
			// One ware of a meeting by colour and size, from the account holding omid: its colours
			// (warecolor, else all) and sizes with the cells this account ordered (omdetail lines
			// with its BUYACCID); writing replaces those cells with the posted (TXT_)colorid/sizeid/amount ones.
			for (Map<String, String> seller : accounts) {
				String sid = seller.get("ACCID");
				Map<String, String> ware = find(table(sid, "warecode"), "WAREID", str(p.get("wareid")));
				if (find(table(sid, "omsubject"), "OMID", str(p.get("omid"))) == null || ware == null) {
					continue;
				}
				List<Map<String, String>> lines = table(sid, "omdetail");
				// Read by the publisher: every member's cells summed, or those of the one its accid names.
				String buyer = !sid.equals(accid) ? accid : str(p.get("accid")).equals(sid) ? "" : str(p.get("accid"));
				if (action.equals("writeomdetailmx")) {
					lines.removeIf(l -> str(p.get("omid")).equals(l.get("OMID")) && str(p.get("wareid")).equals(l.get("WAREID"))
							&& accid.equals(l.get("BUYACCID")));
					for (int i = 1; i <= (int) num(p.get("count")); i++) {
						Map<String, String> l = row("OMID", p.get("omid"));
						l.put("WAREID", p.get("wareid"));
						l.put("BUYACCID", accid);
						l.put("COLORID", p.get("colorid" + i));
						l.put("SIZEID", p.get("sizeid" + i));
						l.put("AMOUNT", p.get("amount" + i));
						lines.add(l);
					}
					return ok("");
				}
				List<Map<String, String>> colors = new ArrayList<Map<String, String>>();
				for (Map<String, String> link : table(sid, "warecolor")) {
					if (ware.get("WAREID").equals(link.get("WAREID"))) {
						colors.add(find(table(sid, "color"), "COLORID", link.get("COLORID")));
					}
				}
				colors.removeIf(c -> c == null);
				Map<String, JSONObject> cells = new LinkedHashMap<String, JSONObject>();
				for (Map<String, String> l : lines) {
					if (str(p.get("omid")).equals(l.get("OMID")) && ware.get("WAREID").equals(l.get("WAREID"))
							&& (buyer.isEmpty() ? !str(l.get("BUYACCID")).isEmpty() : buyer.equals(l.get("BUYACCID"))) && l.get("COLORID") != null) {
						JSONObject c = cells.get(l.get("COLORID") + "/" + str(l.get("SIZEID")));
						double before = c == null ? 0 : num(c.getString("AMOUNT"));
						cells.put(l.get("COLORID") + "/" + str(l.get("SIZEID")), new JSONObject().put("COLORID", l.get("COLORID"))
								.put("SIZEID", str(l.get("SIZEID"))).put("AMOUNT", fmt(before + num(l.get("AMOUNT")))));
					}
				}
				JSONArray order = new JSONArray(cells.values());
				return ok("").put("WARENO", str(ware.get("WARENO"))).put("WARENAME", str(ware.get("WARENAME")))
						.put("RETAILSALE", str(ware.get("RETAILSALE")))
						.put("colorlist", list(sid, "color", colors.isEmpty() ? table(sid, "color") : colors,
								new HashMap<String, String>()).get("rows"))
						.put("sizelist", list(sid, "sizecode", table(sid, "sizecode"), new HashMap<String, String>()).get("rows"))
						.put("orderlist", order);
			}
			return new JSONObject().put("result", 0).put("msg", "商品不存在!");
		}
		case "getomsubject1": {
			// The order meetings that are running (started).
			List<Map<String, String>> open = new ArrayList<Map<String, String>>();
			for (Map<String, String> m : table(accid, "omsubject")) {
				if ("1".equals(m.get("STATETAG"))) {
					open.add(m);
				}
			}
			return list(accid, "omsubject", open, p);
		}
		case "listomtotal": {
			// A meeting's order lines (omdetail) per ware: pieces and their retail value; custidlist
			// (^id^id^) keeps the lines of those customers (a member's: its dealer link's CUSTID).
			Map<String, Map<String, String>> wares = new LinkedHashMap<String, Map<String, String>>();
			double amount = 0, retail = 0;
			for (Map<String, String> line : table(accid, "omdetail")) {
				Map<String, String> row = joined(accid, "omdetail", line);
				String cust = str(row.get("CUSTID"));
				for (Map<String, String> r : partnerRows) {
					cust = accid.equals(r.get("SELLACCID")) && str(row.get("BUYACCID")).equals(r.get("BUYACCID")) ? str(r.get("CUSTID")) : cust;
				}
				if (!str(p.get("omid")).equals(row.get("OMID"))
						|| !str(p.get("custidlist")).isEmpty() && !p.get("custidlist").contains("^" + cust + "^")) {
					continue;
				}
				Map<String, String> w = wares.get(row.get("WAREID"));
				if (w == null) {
					w = new LinkedHashMap<String, String>();
					for (String f : new String[] { "WAREID", "WARENO", "WARENAME", "RETAILSALE", "IMAGENAME" }) {
						w.put(f, str(row.get(f)));
					}
					w.put("AMOUNT", "0");
					w.put("RETAILCURR", "0");
					wares.put(row.get("WAREID"), w);
				}
				double a = num(row.get("AMOUNT"));
				w.put("AMOUNT", fmt(num(w.get("AMOUNT")) + a));
				w.put("RETAILCURR", fmt(num(w.get("RETAILCURR")) + a * num(row.get("RETAILSALE"))));
				amount += a;
				retail += a * num(row.get("RETAILSALE"));
			}
			Map<String, String> q = new LinkedHashMap<String, String>(p);
			q.remove("omid");
			q.remove("custidlist");
			return list(accid, "omtotal", new ArrayList<Map<String, String>>(wares.values()), q).put("amount", fmt(amount))
					.put("retailcurr", fmt(retail)).put("num", wares.size());
		}
		case "listomtotalcolorandsize": {
			// One ware of the meeting by colour and size: every member's cells, as its publisher reads them.
			Map<String, String> q = new LinkedHashMap<String, String>(p);
			q.put("accid", accid);
			return handler("listomdetailmx", accid, q);
		}
		case "getwarebarcodebyno1": {
			// A barcode (or ware number) scanned at the meeting omid (of the account holding it): the
			// meeting's ware, its colour and size.
			String sid = accid;
			for (Map<String, String> a : accounts) {
				sid = find(table(a.get("ACCID"), "omsubject"), "OMID", str(p.get("omid"))) != null ? a.get("ACCID") : sid;
			}
			Map<String, String> bar = find(table(sid, "warebarcode"), "BARCODE", p.get("barcode"));
			Map<String, String> ware = bar != null ? find(table(sid, "warecode"), "WAREID", bar.get("WAREID"))
					: find(table(sid, "warecode"), "WARENO", p.get("barcode"));
			boolean meet = false;
			for (Map<String, String> w : table(sid, "omwarecode")) {
				meet |= ware != null && str(p.get("omid")).equals(w.get("OMID")) && ware.get("WAREID").equals(w.get("WAREID"));
			}
			if (!meet) {
				return new JSONObject().put("result", 0).put("msg", "无此条码记录");
			}
			Map<String, String> row = new LinkedHashMap<String, String>(ware);
			row.put("BARCODE", str(p.get("barcode")));
			row.put("COLORID", bar == null ? "" : str(bar.get("COLORID")));
			row.put("SIZEID", bar == null ? "" : str(bar.get("SIZEID")));
			return new JSONObject(view(sid, "warebarcode", row)).put("result", 1).put("msg", "");
		}
		case "listomwarecode":
			return list(accid, "omwarecode", table(accid, "omwarecode"), p);
		case "listommember":
		case "selectommember": {
			// This account's dealers (partner rows) for the meeting omid, SELBJ 1.00 for a member
			// (writeommember or allommember, VALUE 1); selectommember lists the members only.
			List<Map<String, String>> rows = new ArrayList<Map<String, String>>();
			for (Map<String, String> r : partnerRows) {
				if (!accid.equals(r.get("SELLACCID"))) {
					continue;
				}
				String dealer = r.get("BUYACCID");
				boolean member = false;
				for (Map<String, String> m : table(accid, "ommember")) {
					member |= str(p.get("omid")).equals(m.get("OMID")) && dealer.equals(m.get("PACCID")) && "1".equals(m.get("VALUE"));
				}
				if (action.startsWith("select") && !member) {
					continue;
				}
				Map<String, String> row = partnerView(r, "BUYACCID", "");
				row.put("PACCID", dealer);
				row.put("IACCID", accid);
				row.put("JS", "");
				row.put("SELBJ", member ? "1.00" : "0.00");
				row.put("STATETAG", "1");
				rows.add(row);
			}
			Map<String, String> q = new LinkedHashMap<String, String>();
			for (String k : new String[] { "page", "rows", "findbox" }) {
				q.put(k, str(p.get(k)));
			}
			return list(accid, "ommember", rows, q);
		}
		case "allommember": {
			// Every dealer of this account made a member of the meeting omid (value 1), or none (0).
			for (Map<String, String> r : partnerRows) {
				if (accid.equals(r.get("SELLACCID"))) {
					Map<String, String> q = new LinkedHashMap<String, String>();
					q.put("omid", p.get("omid"));
					q.put("paccid", r.get("BUYACCID"));
					q.put("value", str(p.get("value")));
					rule("writeommember", accid, q);
				}
			}
			return ok("操作成功");
		}
		case "listomdetailtotal":
		case "listomdetailsort": {
			// The meeting's orders per ware (see omOrders for whose); sort numbers them by the
			// column chosen.
			JSONObject j = omSums(accid, omOrders(accid, p), "WAREID", p, "WAREID", "WARENO", "WARENAME", "RETAILSALE", "IMAGENAME");
			return action.endsWith("sort") ? j.put("total", Integer.parseInt(j.getString("total").split("\\^")[0])) : j;
		}
		case "listomdetailjxshz":
		case "listomdetailjxsxj": {
			// The meeting's orders per ordering account, with its name and company.
			List<Map<String, String>> lines = omOrders(accid, p);
			for (Map<String, String> line : lines) {
				Map<String, String> buyer = account(line.get("BUYACCID"));
				line.put("ACCID", line.get("BUYACCID"));
				line.put("ACCNAME", buyer == null ? "" : str(buyer.get("ACCNAME")));
				line.put("COMPANY", buyer == null ? "" : str(buyer.get("COMPANY")));
			}
			return omSums(accid, lines, "BUYACCID", p, "ACCID", "ACCNAME", "COMPANY");
		}
		case "changeomsubject": {
			// zt: the meeting's new state (0 preparing, 1 started, 2 ended, 3 ...).
			Map<String, String> row = find(table(accid, "omsubject"), "OMID", p.get("omid"));
			if (row == null) {
				return new JSONObject().put("result", 0).put("msg", "订货会不存在!");
			}
			row.put("STATETAG", p.get("zt"));
			return ok("操作成功");
		}
		case "totalsalewhere":
		case "listsalewhere":
			return custSales(accid, p, action.startsWith("total"));
		case "totalxskczy":
		case "listxskczy":
			return stockSales(accid, p, action.startsWith("total"));
		case "totalxshzfx2":
			return saleSummary(accid, p);
		case "totaljyhztj":
			return businessSummary(accid, p);
		case "addhousecoupon": {
			// A coupon issued: its number is its id, dated now, unused; a minimum spend (xfcurr) is its remark.
			Map<String, String> row = add(accid, "housecoupon", p);
			row.put("CPID", row.get("ID"));
			row.put("REMARK", str(row.get("XFCURR")).isEmpty() ? str(row.get("REMARK")) : "满" + row.get("XFCURR") + "元可用");
			row.put("LASTDATE", now());
			row.put("STATETAG", "0");
			return ok("添加成功").put("id", row.get("ID")).put("remark", str(row.get("REMARK")));
		}
		case "listhousecoupon": {
			// zt 0: coupons in use (unused, not expired); zt 1: the others (used or expired).
			List<Map<String, String>> rows = new ArrayList<Map<String, String>>();
			for (Map<String, String> c : table(accid, "housecoupon")) {
				boolean using = "0".equals(c.get("STATETAG")) && str(c.get("OVERDATE")).compareTo(today()) >= 0;
				if (using == "0".equals(p.get("zt"))) {
					Map<String, String> r = new LinkedHashMap<String, String>(c);
					r.put("ROWNUMBER", String.valueOf(rows.size() + 1));
					rows.add(r);
				}
			}
			return list(accid, "housecoupon", rows, p);
		}
		case "uploadhouselogo": {
			// The shop's logo: its picture stored under the shop's image name.
			Map<String, String> house = find(table(accid, "warehouse"), "HOUSEID", p.get("houseid"));
			if (house == null) {
				return new JSONObject().put("result", 0).put("msg", "店铺不存在!");
			}
			house.put("IMAGENAME", house.get("HOUSEID") + "." + first(p.get("extname"), "jpeg"));
			house.put("BASE64STRING", str(p.get("base64string")));
			return ok("上传成功");
		}
		case "addhousebanner": {
			// A banner picture, waiting for review (STATETAG 0).
			Map<String, String> row = add(accid, "housebanner", p);
			row.put("BANNERID", row.get("ID"));
			row.put("IMAGENAME", row.get("ID") + "." + first(p.get("extname"), "jpeg"));
			row.put("BANNERNAME", str(row.get("BANNERNAME")));
			row.put("STATETAG", "0");
			row.put("REFUSE", "");
			return ok(row.get("ID"));
		}
		case "listhousebanner":
			return list(accid, "housebanner", table(accid, "housebanner"), p);
		case "waresalemanlist": {
			// The salespeople a note may name (the shop's employees), SELBJ 1 for those it names.
			List<Map<String, String>> rows = new ArrayList<Map<String, String>>();
			for (Map<String, String> e : table(accid, "employe")) {
				Map<String, String> row = new LinkedHashMap<String, String>(e);
				boolean on = false;
				for (Map<String, String> s : table(accid, "waresaleman")) {
					on |= e.get("EPID").equals(s.get("EPID")) && str(p.get("noteno")).equals(s.get("NOTENO"));
				}
				row.put("SELBJ", on ? "1" : "0");
				rows.add(row);
			}
			return list(accid, "employe", rows, p);
		}
		case "writewaresaleman": {
			table(accid, "waresaleman").removeIf(s -> str(p.get("noteno")).equals(s.get("NOTENO"))
					&& str(p.get("epid")).equals(s.get("EPID")));
			if ("1".equals(p.get("value"))) {
				Map<String, String> s = row("NOTENO", str(p.get("noteno")));
				s.put("EPID", str(p.get("epid")));
				table(accid, "waresaleman").add(s);
			}
			return ok("操作成功");
		}
		case "listwareincost":
		case "listwareoutcost": {
			// The charges with what the note pays for each (all 0: only those it pays).
			List<Map<String, String>> rows = new ArrayList<Map<String, String>>();
			double total = 0;
			for (Map<String, String> c : table(accid, "charges")) {
				double curr = 0;
				for (Map<String, String> cost : table(accid, action.substring(4))) {
					if (str(p.get("noteno")).equals(cost.get("NOTENO")) && c.get("CGID").equals(cost.get("CGID"))) {
						curr += num(cost.get("CURR"));
					}
				}
				if (curr != 0 || !"0".equals(p.get("all"))) {
					Map<String, String> row = new LinkedHashMap<String, String>(c);
					row.put("CURR", fmt(curr));
					rows.add(row);
					total += curr;
				}
			}
			return list(accid, "charges", rows, p).put("totalcurr", String.format(Locale.ROOT, "%.2f", total));
		}
		case "savewareincost":
		case "savewareoutcost": {
			// A note's charges, replaced by the list sent, each with its own id.
			List<Map<String, String>> costs = table(accid, action.substring(4));
			costs.removeIf(c -> str(p.get("noteno")).equals(c.get("NOTENO")));
			JSONArray list = new JSONArray(first(p.get("costlist"), "[]"));
			for (int i = 0; i < list.length(); i++) {
				Map<String, String> c = row("ID", nextId());
				c.put("NOTENO", str(p.get("noteno")));
				c.put("CGID", list.getJSONObject(i).optString("cgid"));
				c.put("CURR", list.getJSONObject(i).optString("curr"));
				costs.add(c);
			}
			return ok("保存成功");
		}
		case "checkwork": {
			// The shift times (on/off for shifts 0-2) of the employee's shop.
			Map<String, String> ep = find(table(accid, "employe"), "EPID", p.get("epid"));
			Map<String, String> house = ep == null ? null : find(table(accid, "warehouse"), "HOUSEID", ep.get("HOUSEID"));
			if (house == null) {
				return new JSONObject().put("result", 0).put("msg", "没有店铺");
			}
			JSONObject j = ok("");
			for (String k : new String[] { "ONTIME0", "OFFTIME0", "ONTIME1", "OFFTIME1", "ONTIME2", "OFFTIME2" }) {
				j.put(k, first(house.get(k), "00:00"));
			}
			return j;
		}
		case "checkworklist": {
			// The staff of the employee's shop, each with the day's check-in record of the shift.
			Map<String, String> me = find(table(accid, "employe"), "EPID", p.get("epid"));
			List<Map<String, String>> rows = new ArrayList<Map<String, String>>();
			for (Map<String, String> e : table(accid, "employe")) {
				if (me == null || !str(me.get("HOUSEID")).equals(str(e.get("HOUSEID")))) {
					continue;
				}
				Map<String, String> c = checkRecord(accid, e.get("EPID"), p);
				Map<String, String> row = new LinkedHashMap<String, String>();
				row.put("EPID", e.get("EPID"));
				row.put("EPNAME", e.get("EPNAME"));
				row.put("ID", c == null ? "" : c.get("ID"));
				row.put("CHECKID", c == null ? "0" : c.get("ID"));
				for (String k : new String[] { "CHECKTIME0", "CHECKTIME1", "REMARK0", "REMARK1" }) {
					row.put(k, c == null ? "" : str(c.get(k)));
				}
				row.put("UPTAG0", c == null ? "0" : first(c.get("UPTAG0"), "0"));
				row.put("UPTAG1", c == null ? "0" : first(c.get("UPTAG1"), "0"));
				row.put("DAYS", str(p.get("classday")));
				rows.add(row);
			}
			Map<String, String> q = new LinkedHashMap<String, String>(p);
			q.remove("epid");
			q.remove("classday");
			q.remove("classid");
			return list(accid, "employe", rows, q);
		}
		case "addcheckwork1":
		case "addcheckwork": {
			// A check-in (workid 0) or check-out (1) with its picture, on the employee's day and
			// shift record; late in or early out against the shop's shift times is marked (CDZTBJ).
			// addcheckwork1: a manager's help record, its remark (and days) written on that record.
			Map<String, String> c = checkRecord(accid, p.get("epid"), p);
			if (c == null) {
				Map<String, String> ep = find(table(accid, "employe"), "EPID", p.get("epid"));
				Map<String, String> f = new LinkedHashMap<String, String>();
				f.put("epid", str(p.get("epid")));
				f.put("houseid", ep == null ? "" : str(ep.get("HOUSEID")));
				f.put("classday", str(p.get("classday")));
				f.put("classid", str(p.get("classid")));
				f.put("notedate", str(p.get("classday")));
				c = add(accid, "checkwork", f);
			}
			for (String k : new String[] { "CHECKTIME0", "CHECKTIME1", "UPTAG0", "UPTAG1", "CDZTBJ0", "CDZTBJ1", "IMAGENAME0", "IMAGENAME1" }) {
				c.put(k, first(c.get(k), k.matches("CHECK.*|IMAGE.*") ? "" : "0"));
			}
			if (action.endsWith("1")) {
				c.putAll(fields(p));
				return ok(c.get("ID"));
			}
			String w = str(p.get("workid"));
			Map<String, String> house = find(table(accid, "warehouse"), "HOUSEID", c.get("HOUSEID"));
			String time = new SimpleDateFormat("HH:mm").format(new Date());
			String shift = house == null ? "" : str(house.get((w.equals("0") ? "ONTIME" : "OFFTIME") + c.get("CLASSID")));
			boolean off = !shift.isEmpty() && (w.equals("0") ? time.compareTo(shift) > 0 : time.compareTo(shift) < 0);
			c.put("CHECKTIME" + w, now());
			c.put("UPTAG" + w, "1");
			c.put("CDZTBJ" + w, off ? "1" : "0");
			c.put("PICTURE" + w, str(p.get("base64string")));
			c.put("IMAGENAME" + w, c.get("ID") + "_" + w + ".jpg");
			return ok(c.get("ID"));
		}
		case "getcheckworkbyid": {
			// The record by its id, which the detail rows send as a number ("1006.00").
			Map<String, String> c = find(table(accid, "checkwork"), "ID", fmt(num(p.get("id"))));
			List<Map<String, String>> rows = new ArrayList<Map<String, String>>();
			if (c != null) {
				rows.add(c);
			}
			return list(accid, "checkwork", rows, new HashMap<String, String>());
		}
		case "totalcheckworkhz": {
			// Attendance totals per employee over the days asked for, kept for the asker's
			// checkworklisthz: ZT1 on-time check-ins, ZT2 late ones, ZT3 on-time check-outs, ZT4
			// early ones, ZT5 shifts without check-in, ZT6 shifts without check-out.
			Map<String, Map<String, String>> sums = new LinkedHashMap<String, Map<String, String>>();
			for (Map<String, String> c : table(accid, "checkwork")) {
				String day = str(c.get("CLASSDAY"));
				Map<String, String> v = view(accid, "checkwork", c);
				if (day.compareTo(str(p.get("mindate"))) < 0 || day.compareTo(first(p.get("maxdate"), "9")) > 0
						|| !same(c, p, "HOUSEID")
						|| !str(v.get("EPNAME")).toLowerCase().contains(str(p.get("findbox")).toLowerCase())) {
					continue;
				}
				Map<String, String> s = sums.get(c.get("EPID"));
				if (s == null) {
					s = row("EPID", c.get("EPID"));
					s.put("EPNAME", str(v.get("EPNAME")));
					s.put("HOUSENAME", str(v.get("HOUSENAME")));
					for (int i = 1; i <= 6; i++) {
						s.put("ZT" + i, "0");
					}
					sums.put(c.get("EPID"), s);
				}
				for (int w = 0; w < 2; w++) {
					String zt = !"1".equals(c.get("UPTAG" + w)) ? "ZT" + (5 + w)
							: "1".equals(c.get("CDZTBJ" + w)) ? "ZT" + (2 + 2 * w) : "ZT" + (1 + 2 * w);
					s.put(zt, String.valueOf(Integer.parseInt(s.get(zt)) + 1));
				}
			}
			List<Map<String, String>> kept = table(accid, "checkworkhz" + p.get("epid"));
			kept.clear();
			kept.addAll(sums.values());
			return ok("");
		}
		case "checkworklisthz":
			return list(accid, "checkworkhz", table(accid, "checkworkhz" + p.get("epid")), p);
		case "getwaresum": {
			// Stock of one ware, colour and size in a shop: received minus delivered lines.
			double sum = 0;
			for (String t : new String[] { "wareinm", "firsthousem", "allotinm", "wareoutm", "waresalem", "allotoutm" }) {
				for (Map<String, String> line : lines(accid, t)) {
					if (same(line, p, "WAREID") && same(line, p, "COLORID") && same(line, p, "SIZEID")
							&& same(line, p, "HOUSEID")) {
						sum += (t.contains("out") || t.contains("sale") ? -1 : 1) * num(line.get("AMOUNT"));
					}
				}
			}
			return new JSONObject().put("AMOUNT", fmt(sum));
		}
		case "getprintcs":
			return printSetting(accid, p);
		case "listaccbook": {
			// With a bookid (a transfer's), the other books.
			List<Map<String, String>> rows = new ArrayList<Map<String, String>>();
			for (Map<String, String> b : table(accid, "accbook")) {
				if (b.get("BOOKID").equals(p.get("bookid"))) {
					continue;
				}
				Map<String, String> r = new LinkedHashMap<String, String>(b);
				double bal = num(b.get("BALCURR"));
				for (Map<String, String> e : bookEntries(accid, b.get("BOOKID"), p)) {
					bal += num(e.get("CURR0")) - num(e.get("CURR1"));
				}
				r.put("BALCURR", fmt(bal));
				r.put("LASTOP", str(b.get("LASTOP")));
				rows.add(r);
			}
			Map<String, String> q = new HashMap<String, String>(p);
			q.remove("bookid");
			return list(accid, "accbook", rows, q);
		}
		case "getbookoption": {
			JSONObject j = ok("");
			j.put("booklist", list(accid, "accbook", table(accid, "accbook"), new HashMap<String, String>()).get("rows"));
			j.put("subitemlist", list(accid, "subitem", table(accid, "subitem"), new HashMap<String, String>()).get("rows"));
			return j;
		}
		case "listsubitem": {
			JSONObject j = list(accid, "subitem", table(accid, "subitem"), p);
			for (int i = 0; i < j.getJSONArray("rows").length(); i++) {
				j.getJSONArray("rows").getJSONObject(i).put("ROWNUMBER", String.valueOf(i + 1));
			}
			return j;
		}
		case "loadprintnoteno": {
			// A note's lines to print, summed by ware, colour and size (hzfs 0), ware and colour
			// (1) or ware (2), as the lines were stored.
			int hzfs = (int) num(p.get("hzfs"));
			Map<String, Map<String, String>> sums = new LinkedHashMap<String, Map<String, String>>();
			for (Map<String, String> line : table(accid, name(str(p.get("tablename"))))) {
				if (!str(p.get("noteno")).equalsIgnoreCase(line.get("NOTENO"))) {
					continue;
				}
				String key = line.get("WAREID") + (hzfs < 2 ? "/" + line.get("COLORID") : "") + (hzfs < 1 ? "/" + line.get("SIZEID") : "");
				Map<String, String> s = sums.get(key);
				if (s == null) {
					s = new LinkedHashMap<String, String>(line);
					s.put("AMOUNT", "0");
					s.put("CURR", "0");
					s.put("PRICE0", first(line.get("PRICE0"), line.get("PRICE")));
					s.put("DISCOUNT", first(line.get("DISCOUNT"), "1"));
					sums.put(key, s);
				}
				s.put("AMOUNT", fmt(num(s.get("AMOUNT")) + num(line.get("AMOUNT"))));
				s.put("CURR", fmt(num(s.get("CURR")) + num(first(line.get("CURR"), fmt(num(line.get("AMOUNT")) * num(line.get("PRICE")))))));
			}
			Map<String, String> q = new HashMap<String, String>();
			for (String k : new String[] { "page", "rows" }) {
				if (p.containsKey(k)) {
					q.put(k, p.get(k));
				}
			}
			return list(accid, name(str(p.get("tablename"))), new ArrayList<Map<String, String>>(sums.values()), q);
		}
		case "cityhousebuylist": {
			// The mall shops of the other accounts, each with its goods and this buyer's state
			// toward the shop's account (mallTag). jmbj: 0 not joined, 1 joined,
			// 2 all, 3 the accounts that asked to join this one.
			List<Map<String, String>> rows = new ArrayList<Map<String, String>>();
			String jmbj = first(p.get("jmbj"), "2");
			for (Map<String, String> seller : accounts) {
				String sid = seller.get("ACCID");
				if (sid.equals(accid)) {
					continue;
				}
				boolean joined = linked(accid, sid);
				boolean asked = linked(sid, accid);
				if (jmbj.equals("0") && joined || jmbj.equals("1") && !joined || jmbj.equals("3") && !asked) {
					continue;
				}
				for (Map<String, String> h : table(sid, "cityhouse")) {
					Map<String, String> r = new LinkedHashMap<String, String>(h);
					r.put("JXSTAG", mallTag(accid, sid));
					r.put("ACCID", sid);
					for (String k : new String[] { "ADDRESS", "REMARK", "TEL" }) {
						r.put(k, str(h.get(k)));
					}
					rows.add(r);
				}
			}
			JSONObject j = list(accid, "cityhouse", rows, p);
			JSONArray out = j.getJSONArray("rows");
			for (int i = 0; i < out.length(); i++) {
				JSONObject r = out.getJSONObject(i);
				JSONArray wares = new JSONArray();
				for (Map<String, String> w : table(r.getString("ACCID"), "cityhouseware")) {
					Map<String, String> ware = find(table(r.getString("ACCID"), "warecode"), "WAREID", w.get("WAREID"));
					if (r.getString("CTHOUSEID").equals(w.get("CTHOUSEID")) && ware != null) {
						wares.put(new JSONObject().put("ROWID", w.get("ID")).put("WAREID", w.get("WAREID"))
								.put("WARENAME", str(ware.get("WARENAME"))).put("IMAGENAME0", str(ware.get("IMAGENAME0")))
								.put("RETAILSALE", first(ware.get("RETAILSALE"), "0"))
								.put("CITYSALE", first(w.get("CITYSALE"), ware.get("RETAILSALE"), "0")));
					}
				}
				r.put("warelist", wares);
			}
			return j;
		}
		case "cityhousebuywarelist": {
			// A mall shop's goods as a buyer sees them (the shop's account found by cthouseid):
			// OPENDAY is the days left until the goods open (opendate) for a buyer who has not
			// set the shop's account up as supplier (writeaccconnect), with the owner's contact.
			List<Map<String, String>> rows = new ArrayList<Map<String, String>>();
			for (Map<String, String> seller : accounts) {
				String sid = seller.get("ACCID");
				if (find(table(sid, "cityhouse"), "CTHOUSEID", p.get("cthouseid")) == null) {
					continue;
				}
				boolean supplier = mallTag(accid, sid).equals("3");
				for (Map<String, String> w : table(sid, "cityhouseware")) {
					Map<String, String> ware = find(table(sid, "warecode"), "WAREID", w.get("WAREID"));
					if (!p.get("cthouseid").equals(w.get("CTHOUSEID")) || ware == null
							|| "1".equals(p.get("newtag")) && !"1".equals(w.get("NEWTAG"))) {
						continue;
					}
					long days = 0;
					try {
						days = (new SimpleDateFormat("yyyy-MM-dd").parse(w.get("OPENDATE")).getTime()
								- new SimpleDateFormat("yyyy-MM-dd").parse(today()).getTime()) / 86400000L;
					} catch (Exception e) {
						days = 0;
					}
					Map<String, String> r = new LinkedHashMap<String, String>(w);
					r.put("WARENAME", str(ware.get("WARENAME")));
					r.put("WARENO", str(ware.get("WARENO")));
					r.put("IMAGENAME0", str(ware.get("IMAGENAME0")));
					r.put("CITYSALE", first(w.get("CITYSALE"), ware.get("RETAILSALE"), "0"));
					r.put("RETAILSALE", first(ware.get("RETAILSALE"), "0"));
					r.put("OPENDAY", String.valueOf(supplier ? 0 : Math.max(0, days)));
					r.put("TEL", str(seller.get("TEL")));
					r.put("MOBILE", str(seller.get("MOBILE")));
					r.put("LINKMAN", str(seller.get("LINKMAN")));
					double ordered = 0;
					for (Map<String, String> o : table(accid, "cityorderware")) {
						if (w.get("WAREID").equals(o.get("WAREID")) && p.get("cthouseid").equals(o.get("CTHOUSEID"))) {
							ordered += num(o.get("AMOUNT"));
						}
					}
					r.put("ORDAMT", fmt(ordered));
					rows.add(r);
				}
			}
			Map<String, String> q = new HashMap<String, String>();
			for (String k : new String[] { "page", "rows", "findbox" }) {
				if (p.containsKey(k)) {
					q.put(k, p.get(k));
				}
			}
			return list(accid, "cityhouseware", rows, q);
		}
		case "getcityhouseprovorderhlist": {
			// The buyer's purchase orders placed in mall shops (a cthouseid), with the shop's name.
			List<Map<String, String>> rows = new ArrayList<Map<String, String>>();
			for (Map<String, String> h : table(accid, "provorderh")) {
				if (str(h.get("CTHOUSEID")).isEmpty()) {
					continue;
				}
				Map<String, String> r = new LinkedHashMap<String, String>(h);
				for (Map<String, String> seller : accounts) {
					Map<String, String> shop = find(table(seller.get("ACCID"), "cityhouse"), "CTHOUSEID", h.get("CTHOUSEID"));
					if (shop != null) {
						r.put("CTHOUSENAME", shop.get("CTHOUSENAME"));
					}
				}
				r.put("ROWNUMBER", String.valueOf(rows.size() + 1));
				r.put("OPERANT", str(h.get("OPERANT")));
				rows.add(r);
			}
			return list(accid, "provorderh", rows, p);
		}
		case "getcityhousewarebyid":
		case "getprovcityhousebyid":
		case "waresizeandcolor2": {
			// A ware of another account's mall shop (a buyer ordering there): the ware with the
			// shop's price and the owner's contact, or its colours and sizes, or the buyer's state
			// toward the owner (JXSTAG). A shop of the caller's own falls to the rules.
			Map<String, String> owner = null;
			for (Map<String, String> a : accounts) {
				if (!a.get("ACCID").equals(accid) && (a.get("ACCID").equals(p.get("accid"))
						|| find(table(a.get("ACCID"), "cityhouse"), "CTHOUSEID", p.get("cthouseid")) != null)) {
					owner = a;
				}
			}
			if (owner == null) {
				break;
			}
			String sid = owner.get("ACCID");
			Map<String, String> ware = find(table(sid, "warecode"), "WAREID", p.get("wareid"));
			if (action.equals("waresizeandcolor2")) {
				List<Map<String, String>> colors = new ArrayList<Map<String, String>>();
				for (Map<String, String> link : table(sid, "warecolor")) {
					if (str(p.get("wareid")).equals(link.get("WAREID"))) {
						colors.add(find(table(sid, "color"), "COLORID", link.get("COLORID")));
					}
				}
				colors.removeIf(c -> c == null);
				return ok("").put("colorlist", list(sid, "color", colors.isEmpty() ? table(sid, "color") : colors,
						new HashMap<String, String>()).get("rows")).put("sizelist",
								list(sid, "sizecode", table(sid, "sizecode"), new HashMap<String, String>()).get("rows"));
			}
			Map<String, String> w = null;
			for (Map<String, String> r : table(sid, "cityhouseware")) {
				if (str(p.get("wareid")).equals(r.get("WAREID")) && str(p.get("cthouseid")).equals(r.get("CTHOUSEID"))) {
					w = r;
				}
			}
			if (!action.equals("getprovcityhousebyid") && (ware == null || w == null)) {
				return new JSONObject().put("result", 0).put("msg", "商品不存在!").put("picturelist", new JSONArray());
			}
			if (action.equals("getprovcityhousebyid")) {
				return ok("").put("JXSTAG", mallTag(accid, sid));
			}
			JSONObject j = ok("").put("WARENO", str(ware.get("WARENO"))).put("WARENAME0", str(ware.get("WARENAME")));
			j.put("CITYSALE", first(w.get("CITYSALE"), ware.get("RETAILSALE"), "0")).put("RETAILSALE", first(ware.get("RETAILSALE"), "0"));
			j.put("HAVEAMT", "0").put("TEL", str(owner.get("TEL"))).put("MOBILE", str(owner.get("MOBILE"))).put("ACCID", sid);
			j.put("JXSTAG", mallTag(accid, sid)).put("picturelist", new JSONArray());
			return j;
		}
		case "addcityorderware": {
			// A buyer's cart lines of one ware of a mall shop: a line per colour and size of
			// amountlist, at the price sent.
			JSONArray lines = new JSONArray(first(p.get("amountlist"), "[]"));
			for (int i = 0; i < lines.length(); i++) {
				Map<String, String> f = new LinkedHashMap<String, String>();
				for (String k : new String[] { "cthouseid", "wareid", "price" }) {
					f.put(k, str(p.get(k)));
				}
				for (String k : new String[] { "colorid", "sizeid", "amount" }) {
					f.put(k, lines.getJSONObject(i).optString(k));
				}
				add(accid, "cityorderware", f);
			}
			return ok("保存成功");
		}
		case "delcityorderware":
			table(accid, "cityorderware").removeIf(l -> same(l, p, "CTHOUSEID") && same(l, p, "WAREID"));
			return ok("删除成功");
		case "getcityorderbywareid":
		case "writecityorderware": {
			// One ware of a mall shop's cart: writing replaces its cells with the amountlist sent
			// (cells of 0 dropped); getting answers the shop's price, the owner's colours and
			// sizes and the cart's cells.
			if (action.equals("writecityorderware")) {
				table(accid, "cityorderware").removeIf(l -> same(l, p, "CTHOUSEID") && same(l, p, "WAREID"));
				JSONArray lines = new JSONArray(first(p.get("amountlist"), "[]")), kept = new JSONArray();
				for (int i = 0; i < lines.length(); i++) {
					if (num(lines.getJSONObject(i).optString("amount")) != 0) {
						kept.put(lines.getJSONObject(i));
					}
				}
				Map<String, String> q = new LinkedHashMap<String, String>(p);
				q.put("amountlist", kept.toString());
				handler("addcityorderware", accid, q);
				return ok("保存成功");
			}
			JSONObject ware = handler("getcityhousewarebyid", accid, p);
			if (ware == null || ware.getInt("result") != 1) {
				return new JSONObject().put("result", 0).put("msg", "商品不存在!");
			}
			List<Map<String, String>> cells = new ArrayList<Map<String, String>>();
			for (Map<String, String> l : table(accid, "cityorderware")) {
				if (same(l, p, "CTHOUSEID") && same(l, p, "WAREID")) {
					cells.add(l);
				}
			}
			return handler("waresizeandcolor2", accid, p).put("CITYSALE", ware.getString("CITYSALE"))
					.put("amountlist", list(accid, "cityorderware", cells, new HashMap<String, String>()).get("rows"));
		}
		case "citywaretoorder": {
			// The cart of a mall shop made an order (before the shared conversion rule): a customer
			// order of the shop's account (the buyer as it booked it, mybuyer's CUSTID) and a
			// purchase order of the buyer's (the supplier it set up, writeaccconnect's PROVID) on its
			// own wares, colours and sizes (matched by number and name, added when missing).
			String sid = null;
			for (Map<String, String> a : accounts) {
				if (find(table(a.get("ACCID"), "cityhouse"), "CTHOUSEID", p.get("cthouseid")) != null) {
					sid = a.get("ACCID");
				}
			}
			List<Map<String, String>> cart = new ArrayList<Map<String, String>>();
			for (Map<String, String> l : table(accid, "cityorderware")) {
				if (str(p.get("cthouseid")).equals(l.get("CTHOUSEID"))) {
					cart.add(l);
				}
			}
			if (sid == null || !mallTag(accid, sid).equals("3") || cart.isEmpty()) {
				return new JSONObject().put("result", 0).put("msg", sid == null ? "商城不存在!" : cart.isEmpty() ? "购物车无数据" : "请先建立供应商!");
			}
			String custid = "";
			for (Map<String, String> r : partnerRows) {
				if (accid.equals(r.get("BUYACCID")) && sid.equals(r.get("SELLACCID"))) {
					custid = str(r.get("CUSTID"));
				}
			}
			Map<String, String> conn = find(table(accid, "accconnect"), "SELLACCID", sid);
			Map<String, String> out = add(sid, "custorderh", lower(row("CUSTID", custid))), in = add(accid, "provorderh", lower(row("PROVID", str(conn.get("PROVID")))));
			out.put("CTHOUSEID", p.get("cthouseid"));
			in.put("CTHOUSEID", p.get("cthouseid"));
			for (Map<String, String> l : cart) {
				Map<String, String> f = row("noteno", out.get("NOTENO"));
				for (String k : new String[] { "wareid", "colorid", "sizeid", "amount", "price" }) {
					f.put(k, l.get(k.toUpperCase()));
				}
				f.put("price0", f.get("price"));
				f.put("discount", "1");
				add(sid, "custorderm", f);
				f.put("noteno", in.get("NOTENO"));
				f.put("wareid", own(accid, sid, "warecode", "WAREID", l.get("WAREID"), "WARENO", "WARENAME", "UNITS", "RETAILSALE", "IMAGENAME0"));
				f.put("colorid", own(accid, sid, "color", "COLORID", l.get("COLORID"), "COLORNAME"));
				f.put("sizeid", own(accid, sid, "sizecode", "SIZEID", l.get("SIZEID"), "SIZENAME"));
				add(accid, "provorderm", f);
			}
			table(accid, "cityorderware").removeAll(cart);
			return ok(in.get("NOTENO"));
		}
		case "listcityorderwaresort":
		case "listcityorderware": {
			// The cart of a mall shop summed by ware, with the shop owner's ware names, in the
			// column order asked for; sorted, by amount from the most (ROWNUMBER the rank).
			Map<String, Map<String, String>> sums = new LinkedHashMap<String, Map<String, String>>();
			for (Map<String, String> l : table(accid, "cityorderware")) {
				if (!same(l, p, "CTHOUSEID")) {
					continue;
				}
				Map<String, String> s = sums.get(l.get("WAREID"));
				if (s == null) {
					s = new LinkedHashMap<String, String>();
					s.put("WAREID", l.get("WAREID"));
					for (Map<String, String> seller : accounts) {
						Map<String, String> ware = find(table(seller.get("ACCID"), "warecode"), "WAREID", l.get("WAREID"));
						if (ware != null && find(table(seller.get("ACCID"), "cityhouse"), "CTHOUSEID", l.get("CTHOUSEID")) != null) {
							for (String k : new String[] { "WARENO", "WARENAME", "UNITS", "IMAGENAME0" }) {
								s.put(k, str(ware.get(k)));
							}
						}
					}
					if (action.equals("listcityorderware")) {
						s.put("ROWNUMBER", String.valueOf(sums.size() + 1));
					}
					sums.put(l.get("WAREID"), s);
				}
				s.put("AMOUNT", fmt(num(s.get("AMOUNT")) + num(l.get("AMOUNT"))));
				s.put("CURR", fmt(num(s.get("CURR")) + num(l.get("CURR"))));
			}
			Map<String, String> q = new HashMap<String, String>();
			for (String k : new String[] { "page", "rows", "findbox" }) {
				if (p.containsKey(k)) {
					q.put(k, p.get(k));
				}
			}
			if (action.endsWith("sort")) {
				q.put("sort", "AMOUNT");
				q.put("order", "desc");
			} else if (p.containsKey("sortid")) {
				// The order page's columns: 0 the ware number, 1 the amount, 2 the money.
				q.put("sort", new String[] { "WARENO", "AMOUNT", "CURR" }[(int) num(p.get("sortid")) % 3]);
				q.put("order", p.get("order"));
			}
			JSONObject j = list(accid, "cityorderware", new ArrayList<Map<String, String>>(sums.values()), q);
			return j.has("totalamt") ? j : j.put("totalamt", "0").put("totalcurr", "0");
		}
		case "listbookhousepay":
			return list(accid, "bookhousepay", table(accid, "bookhousepay"), p);
		case "updatebookhousepay":
		case "delbookhousepay": {
			// Modify finds the shop's entry by shop and book (the kind, lbid, when both kinds have
			// one: the payable page sends 0 too); the payable delete sends the entry's id as houseid.
			Map<String, String> row = null;
			for (Map<String, String> r : table(accid, "bookhousepay")) {
				row = action.startsWith("del") ? (r.get("ID").equals(first(p.get("id"), p.get("houseid"))) ? r : row)
						: same(r, p, "HOUSEID") && same(r, p, "BOOKID") && (row == null || same(r, p, "LBID")) ? r : row;
			}
			if (row == null) {
				return new JSONObject().put("result", 0).put("msg", "记录不存在!");
			}
			if (action.startsWith("del")) {
				table(accid, "bookhousepay").remove(row);
				return ok("删除成功");
			}
			row.put("PAYID", str(p.get("payid")));
			row.put("SUBID", str(p.get("subid")));
			return ok("修改成功");
		}
		case "buyerbrandlist": {
			// My brands, SELBJ 1 for those the dealer buyaccid is agent of (writebuyerbrand, or
			// writeallbuyerbrand for all).
			List<Map<String, String>> rows = new ArrayList<Map<String, String>>();
			for (Map<String, String> b : table(accid, "brand")) {
				Map<String, String> r = new LinkedHashMap<String, String>(b);
				r.put("SELBJ", "0");
				for (Map<String, String> w : table(accid, "buyerbrand")) {
					if (str(p.get("buyaccid")).equals(w.get("BUYACCID")) && (w.get("BRANDID") == null || b.get("BRANDID").equals(w.get("BRANDID")))) {
						r.put("SELBJ", first(w.get("VALUE"), "0"));
					}
				}
				rows.add(r);
			}
			Map<String, String> q = new LinkedHashMap<String, String>();
			q.put("page", p.get("page"));
			q.put("rows", p.get("rows"));
			return list(accid, "brand", rows, q);
		}
		case "getbuyerbrandname": {
			// One row for my dealer buyeraccid: the names of the brands he is agent of (those
			// buyerbrandlist ticks), comma-separated; none for another account.
			String buyer = str(p.get("buyeraccid"));
			boolean mine = false;
			for (Map<String, String> r : partnerRows) {
				mine |= accid.equals(r.get("SELLACCID")) && buyer.equals(r.get("BUYACCID"));
			}
			List<String> names = new ArrayList<String>();
			JSONArray brands = handler("buyerbrandlist", accid, row("buyaccid", buyer)).getJSONArray("rows");
			for (int i = 0; i < brands.length(); i++) {
				if ("1".equals(brands.getJSONObject(i).optString("SELBJ"))) {
					names.add(brands.getJSONObject(i).optString("BRANDNAME"));
				}
			}
			Map<String, String> r = row("BUYACCID", buyer);
			r.put("BRANDNAMELIST", String.join(",", names));
			List<Map<String, String>> rows = new ArrayList<Map<String, String>>();
			if (mine) {
				rows.add(r);
			}
			return list(accid, "buyerbrand", rows, new HashMap<String, String>());
		}
		case "addbookdetail":
		case "addtobookdetail": {
			// An entry of the book (a transfer names tobookid too), its operator the sender.
			Map<String, String> ep = find(table(accid, "employe"), "EPID", p.get("userid"));
			Map<String, String> row = add(accid, "bookdetail", p);
			row.put("LASTOP", ep == null ? "" : ep.get("EPNAME"));
			return ok(row.get("ID"));
		}
		case "checkbookdetail": {
			// An entry reviewed by the sender, or (reviewed already) its review cancelled.
			Map<String, String> e = find(table(accid, "bookdetail"), "ID", p.get("id"));
			Map<String, String> ep = find(table(accid, "employe"), "EPID", p.get("userid"));
			if (e == null) {
				return new JSONObject().put("result", 0).put("msg", "记录不存在!");
			}
			e.put("CHECKMAN", str(e.get("CHECKMAN")).isEmpty() && ep != null ? ep.get("EPNAME") : "");
			return ok("操作成功");
		}
		case "listbookdetail":
		case "listbookdetailmx":
		case "listbookdetailhz": {
			// A book's entries (or several books' of bookidlist), in the month or date range, with
			// income CURR0 and spending CURR1; ...hz sums them by day.
			List<Map<String, String>> rows = new ArrayList<Map<String, String>>();
			String books = first(p.get("bookidlist"), p.get("bookid"));
			for (Map<String, String> b : table(accid, "accbook")) {
				if (inList(books, b.get("BOOKID"))) {
					rows.addAll(bookEntries(accid, b.get("BOOKID"), p));
				}
			}
			double in = 0, out = 0;
			Map<String, Map<String, String>> days = new java.util.TreeMap<String, Map<String, String>>();
			for (Map<String, String> r : rows) {
				in += num(r.get("CURR0"));
				out += num(r.get("CURR1"));
				String day = r.get("NOTEDATE").substring(0, 10);
				Map<String, String> d = days.containsKey(day) ? days.get(day) : row("CURRDATETIME", day);
				d.put("CURR0", fmt(num(d.get("CURR0")) + num(r.get("CURR0"))));
				d.put("CURR1", fmt(num(d.get("CURR1")) + num(r.get("CURR1"))));
				days.put(day, d);
			}
			if (action.endsWith("hz")) {
				rows = new ArrayList<Map<String, String>>(days.values());
			}
			rows.sort((a, b) -> compare(str(b.get("NOTEDATE")), str(a.get("NOTEDATE"))));
			Map<String, String> q = new HashMap<String, String>();
			for (String k : new String[] { "page", "rows" }) {
				if (p.containsKey(k)) {
					q.put(k, p.get(k));
				}
			}
			return list(accid, "bookdetail", rows, q).put("totalcurr0", fmt(in)).put("totalcurr1", fmt(out))
					.put("totalcurr", fmt("2".equals(p.get("lx")) ? out : in));
		}
		}
		if (action.equals("updatewaresalehbyid") && "1".equals(p.get("statetag"))) {
			// A retail note paid: its msg is the member points earned, none here.
			JSONObject j = rule(action, accid, p);
			return j.getInt("result") == 1 ? j.put("msg", "0") : j;
		}
		if (action.matches("get(waresale|wareout)hbyid|getwaresalemanname|getwaresalepaye")) {
			return saleHead(action, accid, p);
		}
		if (action.equals("getwareinfo")) {
			// The choices of the ware search: the account's seasons.
			JSONArray seasons = new JSONArray();
			for (Map<String, String> season : table(accid, "season")) {
				seasons.put(new JSONObject().put("seasonname", season.get("SEASONNAME")));
			}
			return ok("1").put("seasonlist", seasons);
		}
		if (action.matches("totalcxkczy|listcxkczy\\d*")) {
			return stockQuery(action, accid, p);
		}
		if (action.equals("listwareinwhere")) {
			return stockByHouse(accid, p);
		}
		if (action.equals("houseworkopen")) {
			// A cash shift opened in a shop: its classid is the msg.
			Map<String, String> shift = add(accid, "housework", p);
			shift.put("BEGINDATE", dateTime(shift.get("BEGINDATE")));
			for (String k : new String[] { "ENDDATE", "REMARK", "CURRXS", "CURRXJ", "CURRFY", "CURRYH", "CURRYK", "CURRJC", "CURRYE" }) {
				shift.putIfAbsent(k, k.startsWith("CURR") ? "0" : "");
			}
			return ok(shift.get("CLASSID"));
		}
		if (action.equals("houseworkclose")) {
			// The shift closed: its sales are the shop's retail notes paid since it opened.
			Map<String, String> shift = byKey(accid, "housework", p);
			if (shift == null) {
				return new JSONObject().put("result", 0).put("msg", "没有找到该班次");
			}
			double sales = 0;
			for (Map<String, String> note : table(accid, "wareouth")) {
				if ("0".equals(note.get("NTID")) && "1".equals(note.get("STATETAG")) && str(note.get("HOUSEID")).equals(shift.get("HOUSEID"))
						&& str(note.get("NOTEDATE")).replaceAll("\\D", "").compareTo(str(shift.get("BEGINDATE")).replaceAll("\\D", "")) >= 0) {
					sales += num(view(accid, "wareouth", note).get("TOTALCURR"));
				}
			}
			shift.putAll(fields(p));
			shift.put("ENDDATE", dateTime(shift.get("ENDDATE")));
			shift.put("CURRXS", fmt(sales));
			shift.put("CURRXJ", fmt(sales));
			shift.put("CURRJC", fmt(num(shift.get("CURRQC")) + sales));
			shift.put("CURRYE", shift.get("CURRJC"));
			return ok("交班成功");
		}
		if (action.equals("houseworklist")) {
			// The shifts begun from mindate and ended (or, still open, begun) by endtime, with their sums.
			Map<String, String> q = new LinkedHashMap<String, String>(p);
			String min = str(q.remove("mindate")), max = str(q.remove("endtime"));
			List<Map<String, String>> rows = new ArrayList<Map<String, String>>();
			for (Map<String, String> shift : table(accid, "housework")) {
				String begin = str(shift.get("BEGINDATE")), end = first(shift.get("ENDDATE"), begin);
				if (begin.substring(0, Math.min(10, begin.length())).compareTo(min) >= 0
						&& (max.isEmpty() || end.substring(0, Math.min(10, end.length())).compareTo(max) <= 0) && matches(shift, q)) {
					rows.add(shift);
				}
			}
			JSONObject j = list(accid, "housework", rows, q);
			double xs = 0, yh = 0, yk = 0;
			int nyh = 0, nyk = 0;
			for (Map<String, String> shift : rows) {
				xs += num(shift.get("CURRXS"));
				yh += num(shift.get("CURRYH"));
				yk += num(shift.get("CURRYK"));
				nyh += num(shift.get("CURRYH")) != 0 ? 1 : 0;
				nyk += num(shift.get("CURRYK")) != 0 ? 1 : 0;
			}
			return j.put("currxs", fmt(xs)).put("curryh", fmt(yh)).put("numyh", nyh).put("curryk", fmt(yk)).put("numyk", nyk);
		}
		if (action.equals("totalwaresalesy") || action.equals("listwaresalesy")) {
			return retailDaily(action, accid, p);
		}
		if (action.equals("totalcustorderwc") || action.equals("listcustorderwc")) {
			return orderCompletion(action, accid, p);
		}
		if (action.equals("adddealrecord")) {
			// A card or scan payment's serial record, unpaid (statetag 0) until its terminal says so.
			Map<String, String> deal = add(accid, "dealrecord", p);
			deal.put("NOTENO", "SK" + deal.get("ID"));
			deal.put("STATETAG", "0");
			return ok(deal.get("NOTENO")).put("noteno", deal.get("NOTENO"));
		}
		if (action.equals("getdealrecordbyno")) {
			// The serial records of a business note paid one way (payfs), newest first, lower-case.
			JSONArray rows = new JSONArray();
			for (Map<String, String> deal : table(accid, "dealrecord")) {
				if (str(deal.get("YWNOTENO")).equals(p.get("noteno")) && same(deal, p, "PAYFS")) {
					JSONObject r = new JSONObject();
					for (String k : new String[] { "NOTENO", "YWNOTENO", "STATETAG", "CURR", "OUTTRADENO", "PAYIDSTR", "PAYACCNO", "PAYFS", "PAYFS1" }) {
						r.put(k.toLowerCase(), first(deal.get(k), k.startsWith("PAYFS") ? "0" : ""));
					}
					rows.put(r);
				}
			}
			JSONArray newest = new JSONArray();
			for (int i = rows.length() - 1; i >= 0; i--) {
				newest.put(rows.get(i));
			}
			return ok("").put("total", newest.length()).put("rows", newest);
		}
		if (action.matches("warepeihlist\\d")) {
			// Distribution notes by state (quantities with two decimals); total is "rows^quantity^money".
			JSONObject j = list(accid, "warepeih", table(accid, "warepeih"), p);
			for (int i = 0; i < j.getJSONArray("rows").length(); i++) {
				JSONObject r = j.getJSONArray("rows").getJSONObject(i);
				r.put("TOTALAMT", String.format(Locale.ROOT, "%.2f", num(r.optString("TOTALAMT"))));
			}
			return j.put("total", j.getInt("total") + "^" + j.optString("totalamt", "0") + "^" + j.optString("totalcurr", "0"));
		}
		if (action.equals("warepeimsumlist")) {
			// A distribution note's lines by ware and colour; total is "rows^quantity^money^colours".
			JSONObject j = rule("warepeimcolorsumlist", accid, p);
			JSONArray rows = j.getJSONArray("rows");
			for (int i = 0; i < rows.length(); i++) {
				rows.getJSONObject(i).put("ROWNUMBER", String.valueOf(i + 1)).put("SALENAME", rows.getJSONObject(i).optString("SALENAME"));
			}
			return j.put("total", j.getInt("total") + "^" + j.optString("totalamt", "0") + "^" + j.optString("totalcurr", "0") + "^" + j.getInt("total"));
		}
		if (action.equals("totalwareoutcheck") || action.equals("listwareoutcheck")) {
			// The wholesale reconciliation: totalwareoutcheck keeps the conditions, listwareoutcheck
			// sums the submitted wholesale lines per day by ware (hzfs 0), colour (1) or size (2),
			// each with its day's figures over the submitted notes (returns less): the balance
			// before the day (FIRCURR), the day's notes (SUMCURR), collected on them (PAYCURR),
			// allowed on them (CUTCURR) and the balance after the day (BALCURR).
			if (action.startsWith("total")) {
				completionQueries.put(accid + "check", new LinkedHashMap<String, String>(p));
				return ok("").put("MESS", "");
			}
			Map<String, String> q = new HashMap<String, String>(completionQueries.getOrDefault(accid + "check", p));
			q.put("page", str(p.get("page")));
			q.put("rows", str(p.get("rows")));
			q.put("sort", "notedate");
			q.put("grouplist", "notedate," + new String[] { "wareid", "wareid,colorid", "wareid,colorid,sizeid" }[Math.min(2, (int) num(p.get("hzfs")))]);
			JSONObject j = summary(accid, "wareoutm", "12", q);
			Map<String, double[]> days = new java.util.TreeMap<String, double[]>();
			for (Map<String, String> h : table(accid, "wareouth")) {
				if ("1".equals(h.get("STATETAG")) && str(h.get("NTID")).matches("[12]") && inList(q.get("custidlist"), h.get("CUSTID"))) {
					String day = str(h.get("NOTEDATE")).substring(0, Math.min(10, str(h.get("NOTEDATE")).length()));
					double[] d = days.computeIfAbsent(day, k -> new double[3]);
					d[0] += returned(h) * num(view(accid, "wareouth", h).get("TOTALCURR"));
					d[1] += returned(h) * num(h.get("ZPAYCURR"));
					d[2] += returned(h) * num(h.get("PAYCURR0"));
				}
			}
			JSONArray rows = j.getJSONArray("rows");
			for (int i = 0; i < rows.length(); i++) {
				JSONObject r = rows.getJSONObject(i);
				double before = 0;
				for (Map.Entry<String, double[]> d : days.entrySet()) {
					before += d.getKey().compareTo(r.optString("NOTEDATE")) < 0 ? d.getValue()[0] - d.getValue()[1] - d.getValue()[2] : 0;
				}
				double[] d = days.getOrDefault(r.optString("NOTEDATE"), new double[3]);
				r.put("DATESTR", r.optString("NOTEDATE")).put("FIRCURR", fmt(before)).put("SUMCURR", fmt(d[0])).put("PAYCURR", fmt(d[1]))
						.put("CUTCURR", fmt(d[2])).put("BALCURR", fmt(before + d[0] - d[1] - d[2]));
			}
			return j;
		}
		if (SUMMARY.containsKey(action)) {
			String[] source = SUMMARY.get(action).split(",");
			return summary(accid, source[0], source.length > 1 ? source[1] : null, p);
		}
		if (action.equals("getwareoutcheck")) {
			// A note's amount due and the account's pay ways, for the checkout screens.
			Map<String, String> note = find(table(accid, "wareouth"), "NOTENO", p.get("noteno"));
			if (note == null) {
				return new JSONObject().put("result", 0).put("msg", "单据不存在!");
			}
			JSONArray pays = new JSONArray();
			for (Map<String, String> way : table(accid, "payway")) {
				if (!"1".equals(way.get("NOUSED"))) {
					pays.put(new JSONObject(way));
				}
			}
			// The customer's debt before this note: his other paid notes' amounts less what was paid.
			double debt = 0;
			for (Map<String, String> other : table(accid, "wareouth")) {
				if (other != note && "1".equals(other.get("STATETAG")) && !str(note.get("CUSTID")).isEmpty()
						&& note.get("CUSTID").equals(other.get("CUSTID"))) {
					Map<String, String> shown = view(accid, "wareouth", other);
					debt += ("2".equals(other.get("NTID")) ? -1 : 1) * (num(shown.get("TOTALCURR")) - num(other.get("ZPAYCURR")));
				}
			}
			Map<String, String> cust = find(table(accid, "customer"), "CUSTID", note.get("CUSTID"));
			return get(accid, "wareouth", note, new HashMap<String, String>()).put("result", 1).put("PAYLIST", pays)
					.put("BALCURR", fmt(debt)).put("CREDITCURR", cust == null ? "0" : first(cust.get("CREDITCURR"), "0"))
					.put("CREDITOK", cust == null ? "0" : first(cust.get("CREDITOK"), "0"));
		}
		if (action.equals("getwareoutmsaleid")) {
			// The default sale type of a line: the account's first.
			List<Map<String, String>> codes = table(accid, "salecode");
			if (codes.isEmpty()) {
				return new JSONObject().put("result", 0).put("msg", "请先设置销售类型!");
			}
			return ok("").put("SALEID", codes.get(0).get("SALEID")).put("SALENAME", codes.get(0).get("SALENAME"));
		}
		if (action.equals("listwareoutcash")) {
			// The notes sent to the cash desk (submitwareouth with zt 0) and not settled since.
			List<Map<String, String>> sent = new ArrayList<Map<String, String>>();
			for (Map<String, String> row : table(accid, "wareouth")) {
				if ("0".equals(row.get("ZT"))) {
					sent.add(row);
				}
			}
			return list(accid, "wareouth", sent, p);
		}
		return noteLines(action, accid, p);
	}

	/**
	 * The order lines (omdetail with a BUYACCID) of the meeting omid, with their wares, from the
	 * account that published it: a member sees its own, the publisher every member's or those of
	 * the one its accid names; wareid or wareno narrow them to a ware.
	 */
	private List<Map<String, String>> omOrders(String accid, Map<String, String> p) {
		List<Map<String, String>> out = new ArrayList<Map<String, String>>();
		for (Map<String, String> seller : accounts) {
			String sid = seller.get("ACCID");
			if (find(table(sid, "omsubject"), "OMID", str(p.get("omid"))) == null) {
				continue;
			}
			String buyer = !sid.equals(accid) ? accid : str(p.get("accid")).equals(sid) ? "" : str(p.get("accid"));
			for (Map<String, String> line : table(sid, "omdetail")) {
				Map<String, String> row = joined(sid, "omdetail", line);
				if (str(p.get("omid")).equals(row.get("OMID")) && !str(row.get("BUYACCID")).isEmpty()
						&& (buyer.isEmpty() || buyer.equals(row.get("BUYACCID")))
						&& (str(p.get("wareid")).isEmpty() || p.get("wareid").equals(row.get("WAREID")))
						&& (str(p.get("wareno")).isEmpty() || p.get("wareno").equalsIgnoreCase(row.get("WARENO")))) {
					out.add(row);
				}
			}
		}
		return out;
	}

	/**
	 * Order lines summed per key column (keeping the given fields): pieces, their retail value and
	 * the number of wares (SKC); the answer's total is count^pieces^retail value^wares.
	 */
	private JSONObject omSums(String accid, List<Map<String, String>> lines, String key, Map<String, String> p, String... fields)
			throws Exception {
		Map<String, Map<String, String>> sums = new LinkedHashMap<String, Map<String, String>>();
		Map<String, java.util.Set<String>> wares = new HashMap<String, java.util.Set<String>>();
		double amount = 0, retail = 0;
		for (Map<String, String> line : lines) {
			Map<String, String> s = sums.get(line.get(key));
			if (s == null) {
				s = new LinkedHashMap<String, String>();
				for (String f : fields) {
					s.put(f, str(line.get(f)));
				}
				sums.put(line.get(key), s);
				wares.put(line.get(key), new java.util.HashSet<String>());
			}
			double a = num(line.get("AMOUNT"));
			s.put("AMOUNT", fmt(num(s.get("AMOUNT")) + a));
			s.put("RETAILCURR", fmt(num(s.get("RETAILCURR")) + a * num(line.get("RETAILSALE"))));
			wares.get(line.get(key)).add(line.get("WAREID"));
			s.put("SKC", String.valueOf(wares.get(line.get(key)).size()));
			amount += a;
			retail += a * num(line.get("RETAILSALE"));
		}
		java.util.Set<String> all = new java.util.HashSet<String>();
		for (Map<String, String> line : lines) {
			all.add(line.get("WAREID"));
		}
		Map<String, String> q = new LinkedHashMap<String, String>();
		for (String k : new String[] { "page", "rows", "sort", "order", "findbox" }) {
			q.put(k, str(p.get(k)));
		}
		JSONObject j = list(accid, "omdetailsum", new ArrayList<Map<String, String>>(sums.values()), q);
		return j.put("total", j.getInt("total") + "^" + fmt(amount) + "^" + fmt(retail) + "^" + all.size());
	}

	/** A buyer's state toward a mall shop's account: 3 set up as its supplier (writeaccconnect), 2 its dealer, 1 asked to join, 0 none. */
	private String mallTag(String accid, String sid) {
		if (find(table(accid, "accconnect"), "SELLACCID", sid) != null) {
			return "3";
		}
		for (Map<String, String> r : partnerRows) {
			if (accid.equals(r.get("BUYACCID")) && sid.equals(r.get("SELLACCID"))) {
				return "2";
			}
		}
		return linked(accid, sid) ? "1" : "0";
	}

	/** The buyer's own record (a ware, colour or size) of the seller's one, by its first field given; added with those fields when missing. */
	private String own(String accid, String sid, String t, String idcol, String id, String... keys) {
		Map<String, String> theirs = find(table(sid, t), idcol, id);
		if (theirs == null) {
			return "";
		}
		Map<String, String> mine = find(table(accid, t), keys[0], theirs.get(keys[0]));
		if (mine == null) {
			Map<String, String> f = new LinkedHashMap<String, String>();
			for (String k : keys) {
				f.put(k.toLowerCase(), str(theirs.get(k)));
			}
			mine = add(accid, t, f);
		}
		return mine.get(idcol);
	}

	private static final Pattern NOTE_LINES = Pattern.compile("(?:add(\\w+)mbatch|write(\\w+)m(hand|sum)|get(\\w+)msum|change(\\w+)mdisc|waresizeandcolor2?)");

	/**
	 * A note's lines by ware, colour and size, as the line screens send them: add&lt;x&gt;mbatch
	 * (colorsizelist) and write&lt;x&gt;msum (rows) set the cells sent, write&lt;x&gt;mhand adds
	 * its amount to every colour and size chosen; get&lt;x&gt;msum answers the ware with its
	 * colours (its own ones written by writewarecolor, else all), sizes, the note's cells and their
	 * totals (ZAMOUNT, ZCURR, prices); waresizeandcolor answers the colours and sizes with the
	 * prices of the partner sent (PRICE0, DISCOUNT, PRICE: provid's buying price, else custid's
	 * price type, and its or guestid's member type's discount);
	 * change&lt;x&gt;mdisc gives all the note's lines the discount sent.
	 */
	private JSONObject noteLines(String action, String accid, Map<String, String> p) throws Exception {
		Matcher m = NOTE_LINES.matcher(action);
		if (!m.matches()) {
			return noteActions(action, accid, p);
		}
		if (m.group(5) != null) {
			for (Map<String, String> line : table(accid, name(m.group(5) + "m"))) {
				if (str(p.get("noteno")).equals(line.get("NOTENO"))) {
					line.put("DISCOUNT", p.get("discount"));
					line.put("PRICE", fmt(num(line.get("PRICE0")) * num(p.get("discount"))));
					line.put("CURR", fmt(num(line.get("AMOUNT")) * num(line.get("PRICE"))));
				}
			}
			return ok("修改成功");
		}
		String x = first(m.group(1), m.group(2), m.group(4), "ware");
		String t = m.group(1) == null && m.group(2) == null && m.group(4) == null ? "" : name(x + "m");
		Map<String, String> ware = find(table(accid, "warecode"), "WAREID", p.get("wareid"));
		if (ware == null) {
			ware = find(table(accid, "warecode"), "WARENO", p.get("wareno"));
		}
		if (ware == null) {
			return new JSONObject().put("result", 0).put("msg", "商品不存在!");
		}
		String noteno = str(p.get("noteno")), wareid = ware.get("WAREID");
		List<Map<String, String>> lines = table(accid, t);
		if (m.group(1) != null || m.group(2) != null) {
			Map<String, String> f = fields(p);
			f.keySet().removeAll(java.util.Arrays.asList("COLORSIZELIST", "COLORIDLIST", "SIZEIDLIST", "STATETAG", "TOCASH"));
			JSONArray cells = new JSONArray();
			if ("hand".equals(m.group(3))) {
				JSONArray colors = new JSONArray(p.get("coloridlist")), sizes = new JSONArray(p.get("sizeidlist"));
				for (int i = 0; i < colors.length(); i++) {
					for (int k = 0; k < sizes.length(); k++) {
						Map<String, String> old = cell(lines, noteno, wareid, colors.getJSONObject(i).getString("colorid"),
								sizes.getJSONObject(k).getString("sizeid"));
						cells.put(new JSONObject().put("colorid", colors.getJSONObject(i).getString("colorid"))
								.put("sizeid", sizes.getJSONObject(k).getString("sizeid"))
								.put("amount", fmt(num(p.get("amount")) + (old == null ? 0 : num(old.get("AMOUNT"))))));
					}
				}
			} else {
				cells = new JSONArray(first(p.get("colorsizelist"), p.get("rows"), "[]"));
			}
			for (int i = 0; i < cells.length(); i++) {
				JSONObject c = cells.getJSONObject(i);
				Map<String, String> old = cell(lines, noteno, wareid, c.optString("colorid"), c.optString("sizeid"));
				lines.remove(old);
				if (num(c.optString("amount")) != 0) {
					Map<String, String> line = new LinkedHashMap<String, String>(f);
					if (old != null && old.containsKey("ORDERNO")) {
						line.put("ORDERNO", old.get("ORDERNO")); // a line loaded from an order stays linked to it
					}
					line.put("NOTENO", noteno);
					line.put("WAREID", wareid);
					for (Iterator<String> it = c.keys(); it.hasNext();) {
						String k = it.next();
						line.put(k.toUpperCase(), c.getString(k));
					}
					line.remove("CURR");
					if (str(line.get("PRICE")).isEmpty()) {
						line.put("PRICE", first(line.get("PRICE0"), "0"));
					}
					add(accid, t, lower(line));
				}
			}
			Map<String, String> head = find(table(accid, name(x + "h")), "NOTENO", noteno);
			if (head != null && "1".equals(p.get("statetag"))) {
				head.put("STATETAG", "1");
			}
			return ok("保存成功");
		}
		JSONObject j = ok("");
		for (Map.Entry<String, String> e : ware.entrySet()) {
			j.put(e.getKey(), e.getValue());
		}
		JSONArray colors = new JSONArray(), sizes = new JSONArray(), amounts = new JSONArray();
		boolean own = false;
		for (Map<String, String> c : table(accid, "color")) {
			own |= ownColor(accid, wareid, c.get("COLORID"));
		}
		for (Map<String, String> c : table(accid, "color")) {
			if (!own || ownColor(accid, wareid, c.get("COLORID"))) {
				colors.put(new JSONObject().put("COLORID", c.get("COLORID")).put("COLORNAME", str(c.get("COLORNAME"))));
			}
		}
		for (Map<String, String> s : table(accid, "sizecode")) {
			sizes.put(new JSONObject().put("SIZEID", s.get("SIZEID")).put("SIZENAME", str(s.get("SIZENAME"))));
		}
		double amount = 0, curr = 0;
		Map<String, String> last = null;
		for (Map<String, String> line : lines) {
			if (noteno.equals(line.get("NOTENO")) && wareid.equals(line.get("WAREID"))) {
				// A line scanned in has a price alone: its list price and discount as WareoutmModi2 reads them.
				amounts.put(new JSONObject(line).put("CHECKAMT", first(line.get("CHECKAMT"), line.get("AMOUNT"))).put("PRICE", first(line.get("PRICE"), "0"))
						.put("PRICE0", first(line.get("PRICE0"), line.get("PRICE"), "0")).put("DISCOUNT", first(line.get("DISCOUNT"), "1")));
				amount += num(line.get("AMOUNT"));
				curr += num(line.get("CURR"));
				last = line;
			}
		}
		Map<String, String> head = find(table(accid, name(x + "h")), "NOTENO", noteno);
		Map<String, String> partner = find(table(accid, "provide"), "PROVID", first(p.get("provid"), head == null ? "" : head.get("PROVID")));
		partner = partner != null ? partner : find(table(accid, "customer"), "CUSTID", first(p.get("custid"), head == null ? "" : head.get("CUSTID")));
		Map<String, String> vip = find(table(accid, "guestvip"), "GUESTID", p.get("guestid"));
		partner = partner != null || vip == null ? partner : find(table(accid, "guesttype"), "VTID", vip.get("VTID"));
		// waresizeandcolor names no note: a supplier sent (purchase notes) makes it a buying one.
		boolean buying = x.matches("provorder|warein|refundin") || t.isEmpty() && !str(p.get("provid")).isEmpty();
		String type = partner == null || buying ? "" : str(partner.get("PRICETYPE"));
		String price0 = last != null ? first(last.get("PRICE0"), last.get("PRICE")) : listPrice(ware, buying, type);
		String discount = last != null ? first(last.get("DISCOUNT"), "1") : partner != null ? first(partner.get("DISCOUNT"), "1") : "1";
		String price = last != null ? str(last.get("PRICE")) : fmt(num(price0) * num(discount));
		j.put("colorlist", colors).put("sizelist", sizes).put("amountlist", amounts);
		for (String k : new String[] { "IMAGENAME0", "UNITS", "ENTERSALE", "SALE1", "SALE2", "SALE3", "SALE4", "SALE5" }) {
			j.put(k, j.optString(k));
		}
		j.put("ZAMOUNT", fmt(amount)).put("ZCURR", fmt(curr)).put("ZPRICE0", price0).put("ZDISCOUNT", discount).put("ZPRICE", price);
		if (t.isEmpty()) {
			j.put("PRICE0", price0).put("DISCOUNT", discount).put("PRICE", price);
		}
		Map<String, String> sale = find(table(accid, "salecode"), "SALEID", p.get("saleid"));
		j.put("SALEID", sale == null ? str(p.get("saleid")) : sale.get("SALEID")).put("SALENAME", sale == null ? "" : str(sale.get("SALENAME")));
		return j.put("RETAILSALE", str(ware.get("RETAILSALE")));
	}

	/** A ware's list price: its buying price (ENTERSALE) when buying, else price type 1-5's SALE1..SALE5, or its retail price. */
	private static String listPrice(Map<String, String> ware, boolean buying, String type) {
		return str(ware.get(buying ? "ENTERSALE" : type.matches("[1-5]") ? "SALE" + type : "RETAILSALE"));
	}

	/**
	 * Purchase and transfer notes: purchase returns kept with the receipts (wareinh, NTID 1) and
	 * listed apart; the transfers out in transit (allotouthonlist: submitted, no transfer in has
	 * taken them) and a transfer in taking one (addallotinh with fromnoteno: its shops and lines); the submitted orders not yet finished (&lt;x&gt;hnotover) with the amount
	 * received or sent on them so far (TOTALFACTAMT, from the lines loaded from each order); a
	 * receipt's amount due, its supplier's debt from the other receipts and the pay ways
	 * (getwareincheck), and what was paid on it (getwareinpaye, getpaybalnoteno).
	 */
	private JSONObject noteActions(String action, String accid, Map<String, String> p) throws Exception {
		List<Map<String, String>> rows = new ArrayList<Map<String, String>>();
		if (action.equals("addrefundinh")) {
			p.put("ntid", first(p.get("ntid"), "1"));
			return null;
		}
		if (action.equals("refundinhlist") || action.equals("wareinhlist")) {
			for (Map<String, String> h : table(accid, "wareinh")) {
				if ("1".equals(h.get("NTID")) == action.startsWith("refund")) {
					rows.add(h);
				}
			}
			return list(accid, "wareinh", rows, p);
		}
		if (action.matches("\\w+hnotover") && !p.containsKey("id") && !p.containsKey("noteno")) {
			String order = action.substring(0, action.length() - 7);
			String to = "";
			for (Map.Entry<String, String> c : CONVERT.entrySet()) {
				to = c.getValue().startsWith(order + ",") ? head(c.getValue().split(",")[1]) + "m" : to;
			}
			for (Map<String, String> h : table(accid, order)) {
				if ("1".equals(h.get("STATETAG")) && !"1".equals(h.get("OVERBJ"))) {
					double fact = 0;
					for (Map<String, String> line : table(accid, to)) {
						fact += h.get("NOTENO").equals(line.get("ORDERNO")) ? num(line.get("AMOUNT")) : 0;
					}
					Map<String, String> row = new LinkedHashMap<String, String>(h);
					row.put("TOTALFACTAMT", fmt(fact));
					rows.add(row);
				}
			}
			return list(accid, order, rows, p);
		}
		if (action.equals("allotouthonlist")) {
			for (Map<String, String> h : table(accid, "allotouth")) {
				if ("1".equals(h.get("STATETAG")) && find(table(accid, "allotinh"), "FROMNOTENO", h.get("NOTENO")) == null) {
					rows.add(h);
				}
			}
			return list(accid, "allotouth", rows, p);
		}
		if (action.equals("addallotinh") && p.containsKey("fromnoteno")) {
			Map<String, String> out = find(table(accid, "allotouth"), "NOTENO", p.get("fromnoteno"));
			if (out == null || find(table(accid, "allotinh"), "FROMNOTENO", p.get("fromnoteno")) != null) {
				return new JSONObject().put("result", 0).put("msg", "单据不存在!");
			}
			Map<String, String> f = new LinkedHashMap<String, String>(fields(p));
			f.put("FROMHOUSEID", str(out.get("HOUSEID")));
			f.put("HOUSEID", str(out.get("TOHOUSEID")));
			Map<String, String> in = add(accid, "allotinh", lower(f));
			for (Map<String, String> line : new ArrayList<Map<String, String>>(table(accid, "allotoutm"))) {
				if (out.get("NOTENO").equals(line.get("NOTENO"))) {
					Map<String, String> copy = new LinkedHashMap<String, String>(line);
					copy.remove("ID");
					copy.put("NOTENO", in.get("NOTENO"));
					add(accid, "allotinm", lower(copy));
				}
			}
			JSONObject j = ok(in.get("ID"));
			for (Map.Entry<String, String> e : view(accid, "allotinh", in).entrySet()) {
				j.put(e.getKey(), e.getValue());
			}
			return j;
		}
		if (action.equals("mergecustorder")) {
			// The customers' orders chosen, merged into the purchase order: their amounts at the
			// wares' purchase prices and the order's supplier discount.
			Map<String, String> order = find(table(accid, "provorderh"), "NOTENO", p.get("noteno"));
			if (order == null) {
				return new JSONObject().put("result", 0).put("msg", "单据不存在!");
			}
			Map<String, String> prov = find(table(accid, "provide"), "PROVID", order.get("PROVID"));
			String discount = prov == null ? "1" : first(prov.get("DISCOUNT"), "1");
			JSONArray chosen = new JSONArray(first(p.get("custorderlist"), "[]"));
			List<Map<String, String>> lines = table(accid, "provorderm");
			for (int i = 0; i < chosen.length(); i++) {
				for (Map<String, String> c : new ArrayList<Map<String, String>>(table(accid, "custorderm"))) {
					if (!chosen.getJSONObject(i).optString("noteno").equals(c.get("NOTENO"))) {
						continue;
					}
					Map<String, String> ware = find(table(accid, "warecode"), "WAREID", c.get("WAREID"));
					Map<String, String> old = cell(lines, order.get("NOTENO"), str(c.get("WAREID")), str(c.get("COLORID")), str(c.get("SIZEID")));
					Map<String, String> line = old != null ? old : add(accid, "provorderm", lower(row("NOTENO", order.get("NOTENO"))));
					for (String k : new String[] { "WAREID", "COLORID", "SIZEID" }) {
						line.put(k, str(c.get(k)));
					}
					line.put("AMOUNT", fmt(num(line.get("AMOUNT")) + num(c.get("AMOUNT"))));
					line.put("PRICE0", ware == null ? "0" : first(ware.get("ENTERSALE"), "0"));
					line.put("DISCOUNT", discount);
					line.put("PRICE", fmt(num(line.get("PRICE0")) * num(discount)));
					line.put("CURR", fmt(num(line.get("AMOUNT")) * num(line.get("PRICE"))));
				}
			}
			return ok("合并成功");
		}
		if (NOTE_REPORT.containsKey(action)) {
			return noteReport(action, accid, p);
		}
		if (action.matches("(total|list)(provorder|allotorder)wc")) {
			return completion(action, accid, p);
		}
		if (action.matches("(list|change|update)wareincheck")) {
			return priceCheck(action, accid, p);
		}
		if (action.matches("listprovcheck(hz|mx)|totalprovcheck")) {
			return provCheck(action, accid, p);
		}
		Map<String, String> note = find(table(accid, "wareinh"), "NOTENO", p.get("noteno"));
		if (note == null || !action.matches("getwareincheck|getwareinpaye|getpaybalnoteno")) {
			return null;
		}
		JSONObject j = ok("").put("TOTALCURR", view(accid, "wareinh", note).get("TOTALCURR"));
		JSONArray pays = new JSONArray();
		double debt = 0;
		for (Map<String, String> h : table(accid, "wareinh")) {
			if ("1".equals(h.get("STATETAG")) && str(h.get("PROVID")).equals(note.get("PROVID")) && h != note) {
				debt += ("1".equals(h.get("NTID")) ? -1 : 1) * unpaid(accid, h);
			}
		}
		if (action.equals("getwareincheck")) {
			for (Map<String, String> w : table(accid, "payway")) {
				pays.put(new JSONObject().put("PAYID", w.get("PAYID")).put("PAYNAME", str(w.get("PAYNAME"))).put("PAYNO", str(w.get("PAYNO"))));
			}
			return j.put("BALCURR", fmt(debt)).put("PAYLIST", pays);
		}
		JSONArray paid = new JSONArray(first(note.get("PAYLIST"), "[]"));
		for (int i = 0; i < paid.length(); i++) {
			Map<String, String> w = find(table(accid, "payway"), "PAYID", paid.getJSONObject(i).optString("payid"));
			pays.put(new JSONObject().put("PAYNAME", w == null ? "" : str(w.get("PAYNAME"))).put("PAYNO", w == null ? "" : str(w.get("PAYNO")))
					.put("CURR", paid.getJSONObject(i).optString("paycurr")));
		}
		j.put("BALCURR", fmt(unpaid(accid, note))).put("FREECURR", fmt(num(note.get("PAYCURR0")))).put("PAYLIST", pays);
		// What a printed receipt shows too: its quantity, what was paid (付款合计), the supplier's
		// debt on his other notes (上次欠款) and this note's (本次欠款).
		double paidCurr = 0;
		for (int i = 0; i < paid.length(); i++) {
			paidCurr += num(paid.getJSONObject(i).optString("paycurr"));
		}
		j.put("TOTALAMT", view(accid, "wareinh", note).get("TOTALAMT")).put("CHECKCURR", fmt(paidCurr))
				.put("BALCURR0", fmt(debt)).put("QKCURR", fmt(unpaid(accid, note)));
		return j.put("CURR", fmt(unpaid(accid, note)));
	}

	/** The purchase and transfer summaries: report -> the note kind whose lines they sum. */
	private static final Map<String, String> NOTE_REPORT = new HashMap<String, String>();
	static {
		String[] r = { "repcxcgdh", "provorder", "repcxcgrk", "warein", "repcxdbdh", "allotorder", "repcxdbck", "allotout",
				"repcxdbrk", "allotin", "repcxdbzt", "allotout" };
		for (int i = 0; i < r.length; i += 2) {
			NOTE_REPORT.put(r[i], r[i + 1]);
		}
	}

	/**
	 * A summary of the submitted notes' lines (each with its head, ware and the names they point
	 * at), filtered as sent (dates, fields, ...idlist), grouped by the grouplist's columns: per
	 * group AMOUNT, CURR and SKC (wares and colours); returns (NTID 1) count negative; orders add
	 * FACTAMT (received or sent from them) and BALAMT; goods in transit are the transfers out no
	 * transfer in has taken.
	 */
	private JSONObject noteReport(String action, String accid, Map<String, String> p) throws Exception {
		String x = NOTE_REPORT.get(action);
		Map<String, String> q = new LinkedHashMap<String, String>(p);
		q.keySet().removeAll(java.util.Arrays.asList("grouplist", "currdatetime"));
		if ("2".equals(q.get("ntid"))) {
			q.remove("ntid");
		}
		List<String> group = fieldlist(p.get("grouplist"));
		String to = x.equals("provorder") ? "wareinm" : x.equals("allotorder") ? "allotoutm" : "";
		Map<String, Map<String, String>> groups = new LinkedHashMap<String, Map<String, String>>();
		Map<String, java.util.Set<String>> skc = new HashMap<String, java.util.Set<String>>();
		double[] totals = new double[4];
		for (Map<String, String> line : table(accid, name(x + "m"))) {
			Map<String, String> row = new LinkedHashMap<String, String>(line);
			Map<String, String> h = find(table(accid, name(x + "h")), "NOTENO", line.get("NOTENO"));
			if (h == null || !"1".equals(h.get("STATETAG"))
					|| action.equals("repcxdbzt") && find(table(accid, "allotinh"), "FROMNOTENO", h.get("NOTENO")) != null) {
				continue;
			}
			for (Map<String, String> ref : java.util.Arrays.asList(h, find(table(accid, "warecode"), "WAREID", line.get("WAREID")))) {
				for (Map.Entry<String, String> e : ref == null ? new HashMap<String, String>().entrySet() : ref.entrySet()) {
					if (!row.containsKey(e.getKey())) {
						row.put(e.getKey(), e.getValue());
					}
				}
			}
			row = view(accid, "report", row);
			Map<String, String> type = find(table(accid, "waretype"), "TYPEID", row.get("TYPEID"));
			row.put("FULLNAME", type == null ? "" : first(type.get("FULLNAME"), type.get("TYPENAME")));
			row.put("NOTEDATE", str(row.get("NOTEDATE")).length() >= 10 ? row.get("NOTEDATE").substring(0, 10) : str(row.get("NOTEDATE")));
			if (!matches(row, q) || !inLists(row, q)) {
				continue;
			}
			double sign = "1".equals(row.get("NTID")) && x.equals("warein") ? -1 : 1;
			double fact = 0;
			for (Map<String, String> l : to.isEmpty() ? new ArrayList<Map<String, String>>() : table(accid, to)) {
				if (line.get("NOTENO").equals(l.get("ORDERNO")) && str(line.get("WAREID")).equals(l.get("WAREID"))
						&& str(line.get("COLORID")).equals(l.get("COLORID")) && str(line.get("SIZEID")).equals(l.get("SIZEID"))) {
					fact += num(l.get("AMOUNT"));
				}
			}
			StringBuilder key = new StringBuilder();
			for (String g : group) {
				key.append(str(row.get(g))).append('\u0001');
			}
			Map<String, String> sum = groups.get(key.toString());
			if (sum == null) {
				sum = new LinkedHashMap<String, String>();
				for (String g : group) {
					sum.put(g, str(row.get(g)));
				}
				groups.put(key.toString(), sum);
				skc.put(key.toString(), new java.util.HashSet<String>());
			}
			double[] add = { sign * num(row.get("AMOUNT")), sign * num(row.get("CURR")), fact, sign * num(row.get("AMOUNT")) - fact };
			String[] cols = { "AMOUNT", "CURR", "FACTAMT", "BALAMT" };
			for (int i = 0; i < 4; i++) {
				sum.put(cols[i], fmt(num(sum.get(cols[i])) + add[i]));
				totals[i] += add[i];
			}
			skc.get(key.toString()).add(row.get("WAREID") + "/" + row.get("COLORID"));
			sum.put("SKC", String.valueOf(skc.get(key.toString()).size()));
		}
		Map<String, String> paging = new LinkedHashMap<String, String>();
		for (String k : new String[] { "page", "rows" }) {
			if (p.containsKey(k)) {
				paging.put(k, p.get(k));
			}
		}
		JSONObject j = list(accid, "report", new ArrayList<Map<String, String>>(groups.values()), paging);
		return j.put("totalamt", fmt(totals[0])).put("totalcurr", fmt(totals[1])).put("totalfactamt", fmt(totals[2]))
				.put("totalbalamt", fmt(totals[3])).put("warning", "");
	}

	/**
	 * The purchase price check: the receipt and return lines in the dates sent (listwareincheck,
	 * each with its note's date, its ware's purchase price ENTERSALE and NOTETYPE CG or CT; iszero
	 * 1 keeps the lines without money); changewareincheck prices them all anew from their
	 * supplier's price type (0 the purchase price, n its SALEn) and discount; updatewareincheck
	 * sets one line's price and discount, with tkbj 1 every line of that ware in the dates too.
	 */
	private JSONObject priceCheck(String action, String accid, Map<String, String> p) throws Exception {
		Map<String, String> q = new LinkedHashMap<String, String>(p);
		q.keySet().removeAll(java.util.Arrays.asList("iszero", "id", "noteno", "wareid", "price", "discount", "tkbj", "zlbj"));
		List<Map<String, String>> rows = new ArrayList<Map<String, String>>();
		Map<String, String> target = find(table(accid, "wareinm"), "ID", p.get("id"));
		for (Map<String, String> line : table(accid, "wareinm")) {
			Map<String, String> h = find(table(accid, "wareinh"), "NOTENO", line.get("NOTENO"));
			Map<String, String> ware = find(table(accid, "warecode"), "WAREID", line.get("WAREID"));
			if (h == null || ware == null) {
				continue;
			}
			Map<String, String> row = view(accid, "wareinm", line);
			row.put("NOTEDATE", h.get("NOTEDATE"));
			row.put("ENTERSALE", str(ware.get("ENTERSALE")));
			row.put("NOTETYPE", "1".equals(h.get("NTID")) ? "CT" : "CG");
			if (!matches(row, q) || "1".equals(p.get("iszero")) && num(line.get("CURR")) != 0) {
				continue;
			}
			rows.add(row);
			Map<String, String> prov = find(table(accid, "provide"), "PROVID", h.get("PROVID"));
			if (action.startsWith("change") && prov != null) {
				String type = str(prov.get("PRICETYPE"));
				line.put("PRICE0", str(ware.get(type.isEmpty() || type.equals("0") ? "ENTERSALE" : "SALE" + type)));
				line.put("DISCOUNT", first(prov.get("DISCOUNT"), "1"));
				line.put("PRICE", fmt(num(line.get("PRICE0")) * num(line.get("DISCOUNT"))));
			} else if (action.startsWith("update") && target != null
					&& (line == target || "1".equals(p.get("tkbj")) && str(line.get("WAREID")).equals(target.get("WAREID")))) {
				line.put("PRICE", p.get("price"));
				line.put("DISCOUNT", p.get("discount"));
			} else {
				continue;
			}
			line.put("CURR", fmt(num(line.get("AMOUNT")) * num(line.get("PRICE"))));
		}
		if (action.startsWith("update") && target == null) {
			return new JSONObject().put("result", 0).put("msg", "记录不存在!");
		}
		return action.startsWith("list") ? list(accid, "wareinm", rows, p) : ok("修改成功");
	}

	/**
	 * Reconciliation with suppliers, from the submitted receipts and returns (their money, the
	 * allowance PAYCURR0 and what was paid on them) and the submitted payments (paycurr): per
	 * supplier in the dates (dateid 0 today, 1 yesterday, 2 the last 7 days, 3 the last 30, 4 the
	 * mindate..maxdate sent) the opening debt CURR0, bought CG.., returned CT.., allowances ZKCURR,
	 * charges FYCURR, due CURR1, paid CURR2 and the closing debt CURR3 (listprovcheckhz, with
	 * qkid 0 the suppliers owed, 1 those not, and totalprovcheck's figures); listprovcheckmx the
	 * one supplier's notes with the running debt.
	 */
	private JSONObject provCheck(String action, String accid, Map<String, String> p) throws Exception {
		String max = first(p.get("maxdate"), today()), min = p.get("mindate");
		int dateid = (int) num(first(p.get("dateid"), "4"));
		if (dateid != 4 || str(min).isEmpty()) {
			int[] back = { 0, 1, 7, 30, 30 };
			java.util.Calendar c = java.util.Calendar.getInstance();
			c.add(java.util.Calendar.DATE, -back[Math.min(4, Math.max(0, dateid))]);
			min = new SimpleDateFormat("yyyy-MM-dd").format(c.getTime());
			max = dateid == 1 ? min : today();
		}
		if (action.endsWith("mx")) {
			min = "";
			max = "";
		}
		List<Map<String, String>> entries = new ArrayList<Map<String, String>>();
		for (Map<String, String> h : table(accid, "wareinh")) {
			if ("1".equals(h.get("STATETAG"))) {
				Map<String, String> v = view(accid, "wareinh", h);
				boolean ct = "1".equals(h.get("NTID"));
				Map<String, String> e = new LinkedHashMap<String, String>(v);
				e.put("NOTETYPE", ct ? "CT" : "CG");
				for (String k : new String[] { "CG", "CT" }) {
					e.put(k + "AMT", k.equals(e.get("NOTETYPE")) ? v.get("TOTALAMT") : "0");
					e.put(k + "CURR", k.equals(e.get("NOTETYPE")) ? v.get("TOTALCURR") : "0");
				}
				e.put("ZKCURR", fmt(num(h.get("PAYCURR0"))));
				e.put("CURR1", fmt((ct ? -1 : 1) * num(v.get("TOTALCURR")) - num(h.get("PAYCURR0"))));
				e.put("CURR2", fmt(num(v.get("TOTALCURR")) - num(h.get("PAYCURR0")) - unpaid(accid, h)));
				entries.add(e);
			}
		}
		for (Map<String, String> pay : table(accid, "paycurr")) {
			if ("1".equals(pay.get("STATETAG"))) {
				Map<String, String> e = new LinkedHashMap<String, String>(pay);
				e.put("NOTETYPE", "FK");
				for (String k : new String[] { "CGAMT", "CGCURR", "CTAMT", "CTCURR", "ZKCURR", "CURR1" }) {
					e.put(k, "0");
				}
				e.put("CURR2", fmt(num(pay.get("CURR"))));
				entries.add(e);
			}
		}
		for (Map<String, String> e : entries) {
			e.put("REMARK", str(e.get("REMARK")));
		}
		entries.sort((a, b) -> str(a.get("NOTEDATE")).compareTo(str(b.get("NOTEDATE"))));
		String[] cols = { "CURR0", "CGAMT", "CTAMT", "CGCURR", "CTCURR", "FYCURR", "ZKCURR", "CURR1", "CURR2", "CURR3" };
		Map<String, Map<String, String>> provs = new LinkedHashMap<String, Map<String, String>>();
		List<Map<String, String>> notes = new ArrayList<Map<String, String>>();
		for (Map<String, String> e : entries) {
			String provid = str(e.get("PROVID"));
			String date = str(e.get("NOTEDATE")).length() >= 10 ? e.get("NOTEDATE").substring(0, 10) : str(e.get("NOTEDATE"));
			Map<String, String> prov = find(table(accid, "provide"), "PROVID", provid);
			if (prov == null || action.endsWith("mx") && !provid.equals(p.get("provid")) || !str(max).isEmpty() && date.compareTo(max) > 0) {
				continue;
			}
			Map<String, String> sum = provs.get(provid);
			if (sum == null) {
				sum = new LinkedHashMap<String, String>();
				sum.put("PROVID", provid);
				sum.put("PROVNAME", str(prov.get("PROVNAME")));
				for (String c : cols) {
					sum.put(c, "0");
				}
				provs.put(provid, sum);
			}
			double owed = num(e.get("CURR1")) - num(e.get("CURR2"));
			if (!str(min).isEmpty() && date.compareTo(min) < 0) {
				sum.put("CURR0", fmt(num(sum.get("CURR0")) + owed));
			} else {
				for (String c : new String[] { "CGAMT", "CTAMT", "CGCURR", "CTCURR", "ZKCURR", "CURR1", "CURR2" }) {
					sum.put(c, fmt(num(sum.get(c)) + num(e.get(c))));
				}
				e.put("CURR3", fmt(num(sum.get("CURR0")) + num(sum.get("CURR1")) - num(sum.get("CURR2"))));
				notes.add(e);
			}
			sum.put("CURR3", fmt(num(sum.get("CURR0")) + num(sum.get("CURR1")) - num(sum.get("CURR2"))));
		}
		List<Map<String, String>> rows = new ArrayList<Map<String, String>>();
		double[] totals = new double[cols.length];
		int owing = 0;
		for (Map<String, String> sum : provs.values()) {
			String qkid = str(p.get("qkid"));
			if (qkid.equals("0") && num(sum.get("CURR3")) <= 0 || qkid.equals("1") && num(sum.get("CURR3")) > 0
					|| !inLists(sum, p)) {
				continue;
			}
			rows.add(sum);
			owing += num(sum.get("CURR3")) > 0 ? 1 : 0;
			for (int i = 0; i < cols.length; i++) {
				totals[i] += num(sum.get(cols[i]));
			}
		}
		if (action.equals("totalprovcheck")) {
			JSONObject j = ok("").put("PROVNUM", String.valueOf(rows.size())).put("QKPROVNUM", String.valueOf(owing));
			j.put("CURR1", fmt(totals[7])).put("CURR2", fmt(totals[8])).put("CURR3", fmt(totals[9])).put("WARNING", "");
			return j.put("HKRATE", fmt(totals[7] == 0 ? 0 : totals[8] * 100 / totals[7]));
		}
		Map<String, String> paging = new LinkedHashMap<String, String>();
		for (String k : new String[] { "page", "rows" }) {
			if (p.containsKey(k)) {
				paging.put(k, p.get(k));
			}
		}
		JSONObject j = list(accid, "report", action.endsWith("mx") ? notes : rows, paging);
		for (int i = 0; i < cols.length; i++) {
			j.put(cols[i].toLowerCase(), fmt(totals[i]));
		}
		return j;
	}

	/** accid/epid/kind -> the filters its last total...wc call was sent (the list pages reuse them). */
	private final Map<String, Map<String, String>> completionFilters = new HashMap<String, Map<String, String>>();

	/**
	 * Order completion (total/list provorderwc, allotorderwc): the submitted orders' lines (order
	 * dates mindate0..maxdate0) against what the receipts or transfers out loaded from them took
	 * (their dates mindate1..maxdate1): ordered AMOUNT0, done AMOUNT1, left AMOUNT2 and RATEWC,
	 * in all (TOTALAMT0..2) or grouped by the grouplist or hzfs (0 ware, 1 and colour, 2 and size);
	 * the purchase screen reads the grouped amounts with two decimals, the transfer one whole.
	 */
	private JSONObject completion(String action, String accid, Map<String, String> p) throws Exception {
		String x = action.replaceAll("^(total|list)|wc$", "");
		String key = accid + "/" + first(p.get("epid"), p.get("userid")) + "/" + x;
		Map<String, String> q = new LinkedHashMap<String, String>(p);
		if (action.startsWith("total")) {
			completionFilters.put(key, new LinkedHashMap<String, String>(p));
		} else if (completionFilters.containsKey(key)) {
			for (Map.Entry<String, String> e : completionFilters.get(key).entrySet()) {
				if (!q.containsKey(e.getKey())) {
					q.put(e.getKey(), e.getValue());
				}
			}
		}
		String[] byHzfs = { "WAREID,WARENO,WARENAME", "WAREID,WARENO,WARENAME,COLORID,COLORNAME",
				"WAREID,WARENO,WARENAME,COLORID,COLORNAME,SIZEID,SIZENAME" };
		List<String> group = q.containsKey("grouplist") ? fieldlist(q.get("grouplist"))
				: java.util.Arrays.asList(byHzfs[Math.min(2, (int) num(q.get("hzfs")))].split(","));
		Map<String, String> filters = new LinkedHashMap<String, String>(q);
		filters.keySet().removeAll(java.util.Arrays.asList("grouplist", "hzfs", "sortid", "order", "sort", "page", "rows"));
		String to = x.equals("provorder") ? "wareinm" : "allotoutm";
		Map<String, Map<String, String>> groups = new LinkedHashMap<String, Map<String, String>>();
		double[] totals = new double[3];
		for (Map<String, String> line : table(accid, x + "m")) {
			Map<String, String> h = find(table(accid, x + "h"), "NOTENO", line.get("NOTENO"));
			String date = h == null ? "" : str(h.get("NOTEDATE"));
			if (h == null || !"1".equals(h.get("STATETAG")) || !inDates(date, q.get("mindate0"), q.get("maxdate0"))) {
				continue;
			}
			Map<String, String> row = new LinkedHashMap<String, String>(line);
			for (Map<String, String> ref : java.util.Arrays.asList(h, find(table(accid, "warecode"), "WAREID", line.get("WAREID")))) {
				for (Map.Entry<String, String> e : ref == null ? new HashMap<String, String>().entrySet() : ref.entrySet()) {
					if (!row.containsKey(e.getKey())) {
						row.put(e.getKey(), e.getValue());
					}
				}
			}
			row = view(accid, "report", row);
			Map<String, String> type = find(table(accid, "waretype"), "TYPEID", row.get("TYPEID"));
			row.put("FULLNAME", type == null ? "" : first(type.get("FULLNAME"), type.get("TYPENAME")));
			if (!matches(row, filters)) {
				continue;
			}
			double done = 0;
			for (Map<String, String> l : table(accid, to)) {
				Map<String, String> th = find(table(accid, to.substring(0, to.length() - 1) + "h"), "NOTENO", l.get("NOTENO"));
				if (line.get("NOTENO").equals(l.get("ORDERNO")) && str(line.get("WAREID")).equals(l.get("WAREID"))
						&& str(line.get("COLORID")).equals(l.get("COLORID")) && str(line.get("SIZEID")).equals(l.get("SIZEID"))
						&& th != null && "1".equals(th.get("STATETAG")) && inDates(str(th.get("NOTEDATE")), q.get("mindate1"), q.get("maxdate1"))) {
					done += num(l.get("AMOUNT"));
				}
			}
			StringBuilder k = new StringBuilder();
			for (String g : group) {
				k.append(str(row.get(g))).append('\u0001');
			}
			Map<String, String> sum = groups.get(k.toString());
			if (sum == null) {
				sum = new LinkedHashMap<String, String>();
				for (String g : group) {
					sum.put(g, str(row.get(g)));
				}
				sum.put("ROWNUMBER", String.valueOf(groups.size() + 1));
				groups.put(k.toString(), sum);
			}
			double[] add = { num(line.get("AMOUNT")), done, num(line.get("AMOUNT")) - done };
			for (int i = 0; i < 3; i++) {
				double a = num(sum.get("AMOUNT" + i)) + add[i];
				sum.put("AMOUNT" + i, x.equals("provorder") ? String.format(Locale.ROOT, "%.2f", a) : fmt(a));
				totals[i] += add[i];
			}
			sum.put("RATEWC", fmt(num(sum.get("AMOUNT0")) == 0 ? 0 : num(sum.get("AMOUNT1")) * 100 / num(sum.get("AMOUNT0"))));
		}
		if (action.startsWith("total")) {
			JSONObject j = ok("");
			for (int i = 0; i < 3; i++) {
				j.put("TOTALAMT" + i, fmt(totals[i]));
			}
			return j;
		}
		Map<String, String> paging = new LinkedHashMap<String, String>();
		for (String k : new String[] { "page", "rows" }) {
			if (p.containsKey(k)) {
				paging.put(k, p.get(k));
			}
		}
		return list(accid, "report", new ArrayList<Map<String, String>>(groups.values()), paging);
	}

	private static boolean inDates(String date, String min, String max) {
		String d = date.length() >= 10 ? date.substring(0, 10) : date;
		return (str(min).isEmpty() || d.compareTo(min) >= 0) && (str(max).isEmpty() || d.compareTo(max) <= 0);
	}

	/** The ...idlist filters sent (ids split by any separator): the row's id must be among them. */
	private static boolean inLists(Map<String, String> row, Map<String, String> p) {
		for (Map.Entry<String, String> e : p.entrySet()) {
			if (e.getKey().endsWith("idlist") && !inList(e.getValue(), row.get(e.getKey().substring(0, e.getKey().length() - 4).toUpperCase()))) {
				return false;
			}
		}
		return true;
	}

	/** An id list as the app sends it (^id^id^, or any other separator): none, or the id among them. */
	private static boolean inList(String list, String id) {
		return str(list).replaceAll("[^\\w]", "").isEmpty() || java.util.Arrays.asList(list.split("[^\\w]+")).contains(str(id));
	}

	/** What is still owed on a receipt: its lines' money less the allowance and the payments. */
	private double unpaid(String accid, Map<String, String> note) throws Exception {
		double due = num(view(accid, "wareinh", note).get("TOTALCURR")) - num(note.get("PAYCURR0"));
		JSONArray paid = new JSONArray(first(note.get("PAYLIST"), "[]"));
		for (int i = 0; i < paid.length(); i++) {
			due -= num(paid.getJSONObject(i).optString("paycurr"));
		}
		return due;
	}

	/** Whether the ware's own colours (writewarecolor) include the colour. */
	private boolean ownColor(String accid, String wareid, String colorid) {
		for (Map<String, String> l : table(accid, "warecolor")) {
			if (wareid.equals(l.get("WAREID")) && colorid.equals(l.get("COLORID")) && "1".equals(l.get("VALUE"))) {
				return true;
			}
		}
		return false;
	}

	private static Map<String, String> cell(List<Map<String, String>> lines, String noteno, String wareid, String colorid, String sizeid) {
		for (Map<String, String> line : lines) {
			if (noteno.equals(line.get("NOTENO")) && wareid.equals(line.get("WAREID")) && colorid.equals(line.get("COLORID"))
					&& sizeid.equals(line.get("SIZEID"))) {
				return line;
			}
		}
		return null;
	}

	/**
	 * The home page's figures for the period dateid names (0 today, 1 yesterday, 2 this week, 3
	 * this month), computed from the stored sales lines (shop and wholesale), purchase lines and
	 * stock movements; zero when there are none. Plans, attendance and transit notes are none here.
	 */
	private JSONObject firstPage(String accid, Map<String, String> p) throws Exception {
		java.time.LocalDate today = java.time.LocalDate.now();
		int dateid = (int) num(p.get("dateid"));
		String from = (dateid == 0 ? today : dateid == 1 ? today.minusDays(1)
				: dateid == 2 ? today.with(java.time.DayOfWeek.MONDAY) : today.withDayOfMonth(1)).toString();
		String to = (dateid == 1 ? today.minusDays(1) : today).toString();
		String house = str(p.get("houseid"));
		double amt = 0, curr = 0, vipCurr = 0, rkAmt = 0, kcAmt = 0, kcCurr = 0;
		java.util.Set<String> notes = new java.util.HashSet<String>(), vipNotes = new java.util.HashSet<String>(),
				skc = new java.util.HashSet<String>();
		Map<String, double[]> days = new java.util.TreeMap<String, double[]>(), houses = new LinkedHashMap<String, double[]>();
		Map<String, double[]> brands = new LinkedHashMap<String, double[]>(), types = new LinkedHashMap<String, double[]>();
		Map<String, java.util.Set<String>> brandSkc = new HashMap<String, java.util.Set<String>>(),
				typeSkc = new HashMap<String, java.util.Set<String>>();
		for (String t : new String[] { "waresale", "wareout", "warein", "firsthouse", "allotin", "allotout" }) {
			for (Map<String, String> line : lines(accid, t + "m")) {
				Map<String, String> h = find(table(accid, t + "h"), "NOTENO", line.get("NOTENO"));
				Map<String, String> ware = find(table(accid, "warecode"), "WAREID", line.get("WAREID"));
				String date = h == null ? "" : str(h.get("NOTEDATE")), day = date.length() < 10 ? "" : date.substring(0, 10);
				if (h == null || !house.isEmpty() && !house.equals(h.get("HOUSEID"))) {
					continue;
				}
				double a = num(line.get("AMOUNT")), c = num(line.get("CURR"));
				boolean sale = t.startsWith("wareout") || t.startsWith("waresale");
				int sign = sale || t.equals("allotout") ? -1 : 1;
				kcAmt += sign * a;
				kcCurr += sign * c;
				String key = line.get("WAREID") + "/" + line.get("COLORID");
				String[] group = { ware == null ? "" : str(ware.get("BRANDID")), ware == null ? "" : str(ware.get("TYPEID")) };
				for (int g = 0; g < 2; g++) {
					Map<String, String> ref = find(table(accid, g == 0 ? "brand" : "waretype"), g == 0 ? "BRANDID" : "TYPEID", group[g]);
					String name = ref == null ? "" : str(ref.get(g == 0 ? "BRANDNAME" : "TYPENAME"));
					Map<String, double[]> sums = g == 0 ? brands : types;
					Map<String, java.util.Set<String>> skcs = g == 0 ? brandSkc : typeSkc;
					if (!sums.containsKey(name)) {
						sums.put(name, new double[1]);
						skcs.put(name, new java.util.HashSet<String>());
					}
					sums.get(name)[0] += sign * a;
					skcs.get(name).add(key);
				}
				if (sale && day.compareTo(today.minusDays(6).toString()) >= 0) {
					double[] d = days.containsKey(day) ? days.get(day) : new double[2];
					d[0] += a;
					d[1] += c;
					days.put(day, d);
				}
				if (day.compareTo(from) < 0 || day.compareTo(to) > 0) {
					continue;
				}
				if (t.equals("warein")) {
					rkAmt += a;
				} else if (sale) {
					amt += a;
					curr += c;
					notes.add(t + line.get("NOTENO"));
					skc.add(key);
					if (!str(h.get("GUESTID")).isEmpty()) {
						vipCurr += c;
						vipNotes.add(t + line.get("NOTENO"));
					}
					Map<String, String> ref = find(table(accid, "warehouse"), "HOUSEID", h.get("HOUSEID"));
					String name = ref == null ? "" : str(ref.get("HOUSENAME"));
					double[] d = houses.containsKey(name) ? houses.get(name) : new double[2];
					d[0] += a;
					d[1] += c;
					houses.put(name, d);
				}
			}
		}
		int n = notes.size();
		JSONObject j = ok("");
		j.put("XSNUM", n).put("XSAMT", fmt(amt)).put("XSCURR", fmt(curr)).put("XSSKC", skc.size());
		j.put("XSPRICE", fmt(amt == 0 ? 0 : curr / amt)).put("LINKRATE", fmt(n == 0 ? 0 : amt / n));
		j.put("LINKCURR", fmt(n == 0 ? 0 : curr / n)).put("DISCOUNT", "0");
		j.put("KCAMT", fmt(kcAmt)).put("KCCURR", fmt(kcCurr)).put("KCPRICE", fmt(kcAmt == 0 ? 0 : kcCurr / kcAmt));
		int kcSkc = 0;
		for (java.util.Set<String> s : brandSkc.values()) {
			kcSkc += s.size();
		}
		j.put("KCSKC", kcSkc).put("RKAMT", fmt(rkAmt));
		j.put("VIPXSCURR", fmt(vipCurr)).put("VIPXSNUM", vipNotes.size()).put("VIPXSRATE", fmt(curr == 0 ? 0 : vipCurr * 100 / curr));
		for (String k : new String[] { "XSJHCURR", "JHWCRATE", "NEWVIPNUM", "VIPDISCOUNT", "VIPACTIVE", "SALEMANORD",
				"HOUSEORD", "DRZTAMT", "DCZTAMT", "DRZTNUM", "DCZTNUM", "WFPHNUM", "WFPHAMT", "ERRSKC", "KQZSNUM",
				"KQCDNUM", "KQBJNUM", "KQSJNUM" }) {
			j.put(k, "0");
		}
		j.put("MYVIPNUM", "0").put("TOTALVIPNUM", table(accid, "guestvip").size());
		JSONArray day7 = new JSONArray(), top = new JSONArray(), brandkc = new JSONArray(), typekc = new JSONArray();
		for (Map.Entry<String, double[]> e : days.entrySet()) {
			day7.put(new JSONObject().put("DATESTR", e.getKey().substring(5)).put("AMOUNT", fmt(e.getValue()[0]))
					.put("CURR", fmt(e.getValue()[1])));
		}
		for (Map.Entry<String, double[]> e : houses.entrySet()) {
			top.put(new JSONObject().put("HOUSENAME", e.getKey()).put("AMOUNT", fmt(e.getValue()[0]))
					.put("CURR", fmt(e.getValue()[1])));
		}
		for (Map.Entry<String, double[]> e : brands.entrySet()) {
			brandkc.put(new JSONObject().put("BRANDNAME", e.getKey()).put("AMOUNT", fmt(e.getValue()[0]))
					.put("SKC", brandSkc.get(e.getKey()).size()));
		}
		for (Map.Entry<String, double[]> e : types.entrySet()) {
			typekc.put(new JSONObject().put("TYPENAME", e.getKey()).put("AMOUNT", fmt(e.getValue()[0]))
					.put("SKC", typeSkc.get(e.getKey()).size()));
		}
		return j.put("saleday7list", day7).put("housetop10list", top).put("brandkclist", brandkc).put("typekclist", typekc);
	}

	/**
	 * Ware types under the p_typeid sent (0: the top level), each with LASTNODE (1 when it has no
	 * children), SELBJ (switched on for the account) and FULLNAME (parent/name); the account's
	 * list (accwaretypelist) holds the types switched on, or with a child switched on.
	 */
	private JSONObject wareTypes(String accid, Map<String, String> p, boolean onlyOn) throws Exception {
		List<Map<String, String>> all = table(accid, "waretype");
		List<Map<String, String>> rows = new ArrayList<Map<String, String>>();
		for (Map<String, String> t : all) {
			String parent = first(t.get("P_TYPEID"), "0");
			if (!parent.equals(first(p.get("p_typeid"), "0"))) {
				continue;
			}
			boolean on = "1".equals(t.get("SELBJ")), last = true;
			for (Map<String, String> c : all) {
				if (t.get("TYPEID").equals(c.get("P_TYPEID"))) {
					last = false;
					on |= "1".equals(c.get("SELBJ"));
				}
			}
			if (onlyOn && !on) {
				continue;
			}
			Map<String, String> r = new LinkedHashMap<String, String>(t);
			Map<String, String> up = find(all, "TYPEID", parent);
			r.put("P_TYPEID", parent);
			r.put("LASTNODE", last ? "1" : "0");
			r.put("SELBJ", str(t.get("SELBJ")).isEmpty() ? "0" : t.get("SELBJ"));
			r.put("FULLNAME", up == null ? t.get("TYPENAME") : up.get("TYPENAME") + "/" + t.get("TYPENAME"));
			rows.add(r);
		}
		Map<String, String> q = new LinkedHashMap<String, String>(p);
		q.remove("p_typeid");
		return list(accid, "waretype", rows, q);
	}


	/**
	 * A retail or wholesale note's head (get...hbyid) with its salespeople's names (SALEMANLIST,
	 * also getwaresalemanname), department and charges (TOTALCOST); getwaresalepaye: what its
	 * checkout stored (updatewaresalehbyid's amounts and paylist).
	 */
	private JSONObject saleHead(String action, String accid, Map<String, String> p) throws Exception {
		Map<String, String> note = byKey(accid, "wareouth", p);
		if (note == null && action.equals("getwaresalepaye")) {
			return new JSONObject().put("result", 0).put("msg", "单据不存在!");
		}
		Map<String, String> r = note == null ? null : new LinkedHashMap<String, String>(note);
		if (r != null) {
			StringBuilder names = new StringBuilder();
			for (Map<String, String> s : table(accid, "waresaleman")) {
				Map<String, String> ep = r.get("NOTENO").equals(s.get("NOTENO")) ? find(table(accid, "employe"), "EPID", s.get("EPID")) : null;
				if (ep != null) {
					names.append(names.length() == 0 ? "" : ",").append(ep.get("EPNAME"));
				}
			}
			double cost = 0;
			for (Map<String, String> c : table(accid, "wareoutcost")) {
				cost += r.get("NOTENO").equals(c.get("NOTENO")) ? num(c.get("CURR")) : 0;
			}
			r.put("SALEMANLIST", names.toString());
			r.put("DPTID", str(r.get("DPTID")));
			r.put("TOTALCOST", fmt(cost));
		}
		if (action.equals("getwaresalemanname")) {
			Map<String, String> q = new HashMap<String, String>();
			q.put("fieldlist", "noteno,salemanlist");
			return get(accid, "wareouth", r, q);
		}
		if (!action.equals("getwaresalepaye")) {
			return get(accid, "wareouth", r, p);
		}
		JSONObject j = ok("");
		for (String k : new String[] { "FREECURR", "CHECKCURR", "ZPAYCURR", "CHANGECURR", "YHJCURR" }) {
			j.put(k, first(r.get(k), "0"));
		}
		j.put("TOTALCURR", first(r.get("TOTALCURR"), view(accid, "wareouth", note).get("TOTALCURR")));
		JSONArray pays = new JSONArray(first(r.get("PAYLIST"), "[]")), out = new JSONArray();
		for (int i = 0; i < pays.length(); i++) {
			Map<String, String> way = find(table(accid, "payway"), "PAYID", pays.getJSONObject(i).optString("payid"));
			out.put(new JSONObject().put("PAYNAME", way == null ? "" : way.get("PAYNAME")).put("CURR", pays.getJSONObject(i).optString("paycurr")));
		}
		return j.put("PAYLIST", out);
	}

	/**
	 * Retail, wholesale and return notes share wareouth, told apart by NTID (0, 1, 2); a head asked
	 * for by its id (getwareouthbyid) is of any of them, a return's too.
	 */
	private static void noteType(String action, Map<String, String> p) {
		Matcher m = Pattern.compile("\\w*?(waresale|shopsale|wareout|refundout)h\\w*").matcher(action);
		if (m.matches() && !p.containsKey("ntid") && !action.equals("getwareouthbyid")) {
			p.put("ntid", m.group(1).startsWith("ware") ? (m.group(1).equals("wareout") ? "1" : "0") : m.group(1).equals("shopsale") ? "0" : "2");
		}
	}

	private static final Pattern FUND = Pattern.compile(
			"(add|get)?(paycurr|paycost|paydisc|firstpaycurr|incomecurr|incomecost|incomedisc|custcurr|firstincomecurr|housecost)(list|byid|cancel)?");

	/**
	 * The fund notes (payments, receipts, charges, allowances, opening balances, shop expenses):
	 * single records that get a note number, date, state and operator when added; their lists
	 * answer the sum and warning the screens read, and the payment way's name as PAYNAME0.
	 */
	private JSONObject fund(String action, String accid, Map<String, String> p) throws Exception {
		Matcher m = FUND.matcher(action);
		String kind = m.matches() ? str(m.group(1)) + str(m.group(3)) : "";
		if (!kind.matches("add|list|getbyid|cancel")) {
			return null;
		}
		if (kind.equals("cancel")) {
			// 撤单: a submitted note goes back to a draft (an allowance's is sent as its payment's).
			Map<String, String> row = byKey(accid, m.group(2), p);
			if (row == null && m.group(2).matches("paycurr|incomecurr")) {
				row = byKey(accid, m.group(2).replace("curr", "disc"), p);
			}
			if (row == null) {
				return new JSONObject().put("result", 0).put("msg", "单据不存在!");
			}
			row.put("STATETAG", "0");
			return ok("撤单成功");
		}
		if (kind.equals("list") && "2".equals(p.get("fs"))) {
			p.remove("fs"); // 所有: income and spending
		}
		JSONObject j = rule(action, accid, p);
		if (kind.equals("getbyid")) {
			JSONArray rows = j.getJSONArray("rows");
			for (int i = 0; i < rows.length(); i++) {
				JSONObject r = rows.getJSONObject(i).put("ISTODAY", rows.getJSONObject(i).optString("NOTEDATE").startsWith(today()) ? 1 : 0);
				for (String k : new String[] { "HOUSENAME", "PAYID", "PAYNAME", "CGID", "CGNAME", "DPTID", "DPTNAME", "HANDMANNAME" }) {
					r.put(k, r.optString(k));
				}
			}
			return j;
		}
		if (m.group(1) != null) {
			Map<String, String> row = find(table(accid, m.group(2)), "ID", j.getString("msg"));
			Map<String, String> ep = find(table(accid, "employe"), "EPID", p.get("userid"));
			row.put("NOTENO", m.group(2).substring(0, 2).toUpperCase() + new SimpleDateFormat("yyMMdd").format(new Date()) + row.get("ID"));
			row.put("NOTEDATE", first(row.get("NOTEDATE"), now()));
			row.put("STATETAG", first(row.get("STATETAG"), "0"));
			row.put("OPERANT", ep == null ? "" : ep.get("EPNAME"));
			row.put("LASTOP", row.get("OPERANT"));
			for (String k : new String[] { "HANDNO", "REMARK", "HOUSEID" }) {
				row.put(k, str(row.get(k)));
			}
			for (Map.Entry<String, String> e : row.entrySet()) {
				j.put(e.getKey(), e.getValue());
			}
			return j;
		}
		j.put("warning", "").put("totalcurr", j.optString("totalcurr", "0"));
		JSONArray rows = j.getJSONArray("rows");
		for (int i = 0; i < rows.length(); i++) {
			rows.getJSONObject(i).put("PAYNAME0", rows.getJSONObject(i).optString("PAYNAME"));
		}
		return j;
	}

	/** The conditions of the last total... call, which the list... call of the report reads. */
	private final Map<String, Map<String, String>> ledgerQuery = new HashMap<String, Map<String, String>>();

	/**
	 * Payables (pay) and receivables (income) by supplier or customer, from the stored notes:
	 * opening (QC), goods (HK: purchase or sales note lines), charges (FY), paid (JS), allowances
	 * (ZK), closing (QM); ...sum per party, ...check the notes of one party with the running
	 * balance. Notes before mindate count into the opening.
	 */
	private JSONObject ledger(String action, String accid, Map<String, String> p) throws Exception {
		boolean pay = action.contains("pay");
		String kind = action.replaceFirst("total|list|bal", "").replaceFirst("hz$", "");
		if (action.startsWith("total")) {
			ledgerQuery.put(accid + kind, new HashMap<String, String>(p));
		} else if (action.startsWith("list") && ledgerQuery.containsKey(accid + kind)) {
			Map<String, String> q = new HashMap<String, String>(ledgerQuery.get(accid + kind));
			q.putAll(p);
			p = q;
		} else if (kind.equals("custcheckmx") && ledgerQuery.containsKey(accid + "custcheck")) {
			// One customer's notes in the period and shops of the check summary.
			Map<String, String> q = new HashMap<String, String>(ledgerQuery.get(accid + "custcheck"));
			q.putAll(p);
			p = q;
		}
		String party = pay ? "PROVID" : "CUSTID";
		String[][] sources = pay
				? new String[][] { { "firstpaycurr", "QC", "期初应付" }, { "wareinh", "HK", "采购" }, { "paycost", "FY", "采购费用" },
						{ "paycurr", "JS", "付款" }, { "paydisc", "ZK", "折让" } }
				: new String[][] { { "firstincomecurr", "QC", "期初应收" }, { "wareouth", "HK", "销售" }, { "incomecost", "FY", "销售费用" },
						{ "incomecurr", "JS", "收款" }, { "custcurr", "JS", "缴款" }, { "incomedisc", "ZK", "折让" } };
		List<Map<String, String>> moves = new ArrayList<Map<String, String>>();
		for (String[] src : sources) {
			for (Map<String, String> note : table(accid, src[0])) {
				if (str(note.get(party)).isEmpty() || !same(note, p, party) || !same(note, p, "HOUSEID")) {
					continue;
				}
				Map<String, String> mv = view(accid, src[0], note);
				String date = str(mv.get("NOTEDATE"));
				boolean before = !str(p.get("mindate")).isEmpty() && date.compareTo(p.get("mindate")) < 0;
				if (!str(p.get("maxdate")).isEmpty() && date.length() >= 10 && date.substring(0, 10).compareTo(p.get("maxdate")) > 0) {
					continue;
				}
				mv.put("KIND", before ? "QC" : src[1]);
				mv.put("NOTETYPE", src[2]);
				mv.put("CURR", src[0].endsWith("h") ? mv.get("TOTALCURR") : str(mv.get("CURR")));
				mv.put("AMT", src[0].endsWith("h") ? mv.get("TOTALAMT") : "0");
				moves.add(mv);
			}
		}
		moves.sort((a, b) -> str(a.get("NOTEDATE")).compareTo(str(b.get("NOTEDATE"))));
		Map<String, Map<String, String>> sums = new LinkedHashMap<String, Map<String, String>>();
		List<Map<String, String>> check = new ArrayList<Map<String, String>>();
		double balance = 0, owed = 0, paid = 0;
		for (Map<String, String> mv : moves) {
			double c = num(mv.get("CURR"));
			boolean out = mv.get("KIND").matches("JS|ZK");
			Map<String, String> s = sums.get(mv.get(party));
			if (s == null) {
				s = new LinkedHashMap<String, String>(mv);
				for (String k : new String[] { "QC", "HK", "FY", "JS", "ZK", "QM" }) {
					s.put("CURR" + k, "0");
				}
				sums.put(mv.get(party), s);
			}
			s.put("CURR" + mv.get("KIND"), fmt(num(s.get("CURR" + mv.get("KIND"))) + c));
			s.put("XSAMT", fmt(num(s.get("XSAMT")) + num(mv.get("AMT"))));
			s.put("CURRQM", fmt(num(s.get("CURRQM")) + (out ? -c : c)));
			balance += out ? -c : c;
			if (mv.get("KIND").equals("QC") && !mv.get("NOTETYPE").startsWith("期初")) {
				continue;
			}
			owed += out ? 0 : c;
			paid += out ? c : 0;
			mv.put("CURR0", fmt(out ? 0 : c));
			mv.put("CURR1", fmt(out ? c : 0));
			mv.put("CURR2", fmt(balance));
			mv.put("HOUSENAME", str(mv.get("HOUSENAME")));
			mv.put("REMARK", str(mv.get("REMARK")));
			check.add(mv);
		}
		if (kind.equals("custcheck")) {
			return custCheck(accid, sums, p);
		}
		if (kind.equals("custcheckmx")) {
			// Per note: sold (XS), due (CURR1: sales and charges, less allowances), received
			// (CURR2) and the balance after it (CURR3); the sums with the opening in what is due.
			double due = 0, got = 0;
			for (Map<String, String> mv : check) {
				double c = num(mv.get("CURR"));
				String k = mv.get("KIND");
				mv.put("XSAMT", k.equals("HK") ? fmt(num(mv.get("AMT"))) : "0");
				mv.put("XSCURR", k.equals("HK") ? fmt(c) : "0");
				mv.put("XTAMT", "0");
				mv.put("XTCURR", "0");
				mv.put("CURR3", mv.get("CURR2"));
				mv.put("CURR1", fmt(k.equals("JS") ? 0 : k.equals("ZK") ? -c : c));
				mv.put("CURR2", fmt(k.equals("JS") ? c : 0));
				due += num(mv.get("CURR1"));
				got += num(mv.get("CURR2"));
			}
			Map<String, String> paging = new HashMap<String, String>();
			paging.put("page", p.get("page"));
			paging.put("rows", p.get("rows"));
			return list(accid, "custcheckmx", check, paging).put("curr1", fmt(balance + got)).put("curr2", fmt(got))
					.put("curr3", fmt(balance));
		}
		List<Map<String, String>> rows = kind.endsWith("sum") ? new ArrayList<Map<String, String>>(sums.values()) : check;
		Map<String, String> paging = new HashMap<String, String>();
		paging.put("page", p.get("page"));
		paging.put("rows", p.get("rows"));
		JSONObject j = list(accid, kind, rows, paging);
		double[] t = new double[6];
		for (Map<String, String> s : sums.values()) {
			String[] k = { "QC", "HK", "FY", "JS", "ZK", "QM" };
			for (int i = 0; i < 6; i++) {
				t[i] += num(s.get("CURR" + k[i]));
			}
		}
		String[] k = { "QC", "HK", "FY", "JS", "ZK", "QM" };
		for (int i = 0; i < 6; i++) {
			j.put("CURR" + k[i], fmt(t[i]));
		}
		return j.put("TOTALCURR0", fmt(owed)).put("TOTALCURR1", fmt(paid)).put("BALCURR", fmt(balance))
				.put("MESS", "").put("result", 1).put("msg", "");
	}

	/**
	 * The members hub: members by type, new applications (type 0), birthdays in the next
	 * SRDAYS days, and members' sales from the stored sales notes that name a member. The
	 * stand-in keeps no joining date, so every member of the (in-memory) account counts as new.
	 */
	private JSONObject vipPage(String accid) throws Exception {
		List<Map<String, String>> vips = table(accid, "guestvip");
		Map<String, Integer> types = new LinkedHashMap<String, Integer>();
		int applied = 0, birthdays = 0, days = 7;
		String from = new SimpleDateFormat("MM-dd").format(new Date());
		String to = new SimpleDateFormat("MM-dd").format(new Date(System.currentTimeMillis() + days * 86400000L));
		for (Map<String, String> v : vipRows(accid, vips)) {
			if ("0".equals(v.get("VTID"))) {
				applied++;
			}
			String vt = str(v.get("VTNAME"));
			types.put(vt, (types.containsKey(vt) ? types.get(vt) : 0) + 1);
			String b = str(v.get("BIRTHDAY"));
			if (b.length() >= 10 && b.substring(5, 10).compareTo(from) >= 0 && b.substring(5, 10).compareTo(to) <= 0) {
				birthdays++;
			}
		}
		double curr = 0, amount = 0;
		int notes = 0;
		java.util.Set<String> buyers = new java.util.HashSet<String>();
		for (Map<String, String> h : table(accid, "waresaleh")) {
			if (!str(h.get("GUESTID")).isEmpty()) {
				notes++;
				buyers.add(h.get("GUESTID"));
				Map<String, String> v = view(accid, "waresaleh", h);
				curr += num(v.get("TOTALCURR"));
				amount += num(v.get("TOTALAMT"));
			}
		}
		JSONArray list = new JSONArray();
		for (Map.Entry<String, Integer> e : types.entrySet()) {
			list.put(new JSONObject().put("VTNAME", e.getKey()).put("NUM", String.valueOf(e.getValue())));
		}
		JSONObject j = ok("").put("viptypelist", list).put("TOTALVIPNUM", String.valueOf(vips.size()));
		j.put("NEWVIPNUM", String.valueOf(vips.size())).put("NEWSQVIPNUM", String.valueOf(applied));
		j.put("VIPXSCURR", fmt(curr)).put("VIPXSAMT", fmt(amount)).put("VIPXSNUM", String.valueOf(notes));
		j.put("VIPNUM", String.valueOf(buyers.size()));
		j.put("VIPACTIVE", vips.isEmpty() ? "0" : fmt(buyers.size() * 100.0 / vips.size()) + "%");
		return j.put("BIRTHDAYVIPNUM", String.valueOf(birthdays)).put("SRDAYS", String.valueOf(days));
	}

	private List<Map<String, String>> vipRows(String accid, List<Map<String, String>> rows) {
		List<Map<String, String>> out = new ArrayList<Map<String, String>>();
		for (Map<String, String> r : rows) {
			out.add(view(accid, "guestvip", r));
		}
		return out;
	}

	static {
		ID_COLUMN.put("accbook", "bookid");
		ID_COLUMN.put("subitem", "subid");
	}

	/**
	 * A book's stored entries as the book shows them: income (an item of lx 1, or a transfer into
	 * the book) as CURR0, spending as CURR1, with the item's name and picture and the weekday; in
	 * the month (yearid, monthid), the date range, the day (currdatetime), the items (subidlist) or
	 * of the kind (lx) sent.
	 */
	private List<Map<String, String>> bookEntries(String accid, String bookid, Map<String, String> p) {
		List<Map<String, String>> rows = new ArrayList<Map<String, String>>();
		for (Map<String, String> e : table(accid, "bookdetail")) {
			boolean into = bookid.equals(e.get("TOBOOKID"));
			if (!bookid.equals(e.get("BOOKID")) && !into) {
				continue;
			}
			Map<String, String> item = find(table(accid, "subitem"), "SUBID", e.get("SUBID"));
			boolean income = into || (str(e.get("TOBOOKID")).isEmpty() && item != null && "1".equals(item.get("LX")));
			String date = str(e.get("NOTEDATE"));
			String month = str(p.get("yearid")) + "-" + (str(p.get("monthid")).length() == 1 ? "0" : "") + str(p.get("monthid"));
			if ((!str(p.get("yearid")).isEmpty() && !date.startsWith(str(p.get("monthid")).isEmpty() ? p.get("yearid") : month))
					|| (!str(p.get("mindate")).isEmpty() && date.compareTo(p.get("mindate")) < 0)
					|| (!str(p.get("maxdate")).isEmpty() && date.substring(0, Math.min(10, date.length())).compareTo(p.get("maxdate")) > 0)
					|| (!str(p.get("currdatetime")).isEmpty() && !date.startsWith(p.get("currdatetime")))
					|| !inList(p.get("subidlist"), e.get("SUBID"))
					|| (!str(p.get("lx")).isEmpty() && !p.get("lx").equals(income ? "1" : "2"))) {
				continue;
			}
			Map<String, String> r = new LinkedHashMap<String, String>(e);
			r.put("CURR0", income ? fmt(num(e.get("CURR"))) : "0");
			r.put("CURR1", income ? "0" : fmt(num(e.get("CURR"))));
			r.put("SUBNAME", item == null ? "转账" : item.get("SUBNAME"));
			r.put("IMGINDEX", item == null ? "0" : str(item.get("IMGINDEX")));
			for (String k : new String[] { "REMARK", "YWNOTENO", "CHECKMAN", "LASTOP", "SUBID" }) {
				r.put(k, str(e.get(k)));
			}
			try {
				r.put("WEEKSTR", new SimpleDateFormat("EEEE", java.util.Locale.CHINA)
						.format(new SimpleDateFormat("yyyy-MM-dd").parse(date)));
			} catch (Exception ex) {
				r.put("WEEKSTR", "");
			}
			rows.add(r);
		}
		return rows;
	}

	/**
	 * A function's print settings as writeprintcs stored them (by progid and shop), with the chosen
	 * port's name and address; a function never set answers the default: print the lines by ware,
	 * colour and size, one copy, by Bluetooth, no options.
	 */
	private JSONObject printSetting(String accid, Map<String, String> p) throws Exception {
		Map<String, String> set = null;
		for (Map<String, String> row : table(accid, "printcs")) {
			if (same(row, p, "PROGID") && same(row, p, "HOUSEID")) {
				set = row;
			}
		}
		Map<String, String> port = set == null ? null : find(table(accid, "printset"), "PRTID", set.get("PRTID"));
		JSONObject j = ok("");
		j.put("PRTID", set == null ? "" : str(set.get("PRTID"))).put("XXX", set == null ? "010000000000000000" : set.get("XXX"));
		j.put("PRTNAME", port == null ? "" : str(port.get("PRTNAME"))).put("IPSTR", port == null ? "" : str(port.get("IPSTR")));
		j.put("PORT", port == null ? "" : str(port.get("PORT")));
		j.put("PRTHEADER", set == null ? "" : str(set.get("PRTHEADER"))).put("PRTFOOTER", set == null ? "" : str(set.get("PRTFOOTER")));
		return j;
	}

	/** "1" when the role is granted the function (its last roleprog row has VALUE 1), else "0". */
	private String roleGrant(String accid, String levelid, String progid) {
		for (Map<String, String> r : table(accid, "roleprog")) {
			if (str(levelid).equals(r.get("LEVELID")) && str(progid).equals(r.get("PROGID"))) {
				return "1".equals(r.get("VALUE")) ? "1" : "0";
			}
		}
		return "0";
	}

	/** Whether the ware has the colour: a warecolor link not switched off (VALUE 0). */
	private boolean wareColor(String accid, String wareid, String colorid) {
		for (Map<String, String> link : table(accid, "warecolor")) {
			if (str(wareid).equals(link.get("WAREID")) && str(colorid).equals(link.get("COLORID"))) {
				return !"0".equals(link.get("VALUE"));
			}
		}
		return false;
	}

	/** Whether a stored note line holds the ware (in the colour, when one is given). */
	private boolean lineWith(String accid, String wareid, String colorid) {
		for (String t : data.get(accid).keySet().toArray(new String[0])) {
			for (Map<String, String> line : t.endsWith("m") ? table(accid, t) : new ArrayList<Map<String, String>>()) {
				if (str(wareid).equals(line.get("WAREID")) && (colorid == null || colorid.equals(line.get("COLORID")))) {
					return true;
				}
			}
		}
		return false;
	}

	/** The conditions of each account's last stock query (totalcxkczy), read by listcxkczy. */
	private final Map<String, Map<String, String>> stockQueries = new HashMap<String, Map<String, String>>();

	/**
	 * The stock query: totalcxkczy keeps the conditions; listcxkczy answers the stock of each ware,
	 * colour and size that passes them (lines received less lines delivered, returns received),
	 * its retail value, and total as "rows^quantity^money".
	 */
	private JSONObject stockQuery(String action, String accid, Map<String, String> p) throws Exception {
		if (action.startsWith("total")) {
			stockQueries.put(accid, new LinkedHashMap<String, String>(p));
			return ok("").put("MESS", "");
		}
		Map<String, Map<String, String>> stock = stock(accid, stockQueries.containsKey(accid) ? stockQueries.get(accid) : p, false);
		double amount = 0, curr = 0;
		for (Map<String, String> s : stock.values()) {
			amount += num(s.get("AMOUNT"));
			curr += num(s.get("CURR"));
		}
		JSONObject j = list(accid, "stock", new ArrayList<Map<String, String>>(stock.values()), new HashMap<String, String>(p));
		return j.put("total", stock.size() + "^" + fmt(amount) + "^" + fmt(curr));
	}

	/** The stock of each ware, colour and size (and shop, byHouse) that passes the conditions. */
	private Map<String, Map<String, String>> stock(String accid, Map<String, String> q, boolean byHouse) throws Exception {
		Map<String, Map<String, String>> stock = new LinkedHashMap<String, Map<String, String>>();
		for (String t : new String[] { "wareinm", "firsthousem", "allotinm", "wareoutm", "allotoutm" }) {
			for (Map<String, String> line : table(accid, t)) {
				Map<String, String> row = view(accid, t, line);
				Map<String, String> note = find(table(accid, t.substring(0, t.length() - 1) + "h"), "NOTENO", line.get("NOTENO"));
				if (!moves(t, note)) {
					continue;
				}
				if (note != null) {
					row.putIfAbsent("HOUSEID", note.get("HOUSEID"));
				}
				if (!same(row, q, "WAREID") || !same(row, q, "COLORID") || !same(row, q, "SIZEID") || !same(row, q, "HOUSEID")) {
					continue;
				}
				String key = (byHouse ? row.get("HOUSEID") + "/" : "") + row.get("WAREID") + "/" + row.get("COLORID") + "/" + row.get("SIZEID");
				Map<String, String> ware = find(table(accid, "warecode"), "WAREID", row.get("WAREID"));
				if (!stock.containsKey(key)) {
					Map<String, String> s = new LinkedHashMap<String, String>(row);
					s.put("AMOUNT", "0");
					s.put("RETAILSALE", ware == null ? "0" : first(ware.get("RETAILSALE"), "0"));
					s.putIfAbsent("IMAGENAME0", "");
					s.putIfAbsent("REMARK", "");
					stock.put(key, s);
				}
				boolean in = !t.contains("out") || "2".equals(line.get("NTID"));
				Map<String, String> s = stock.get(key);
				s.put("AMOUNT", fmt(num(s.get("AMOUNT")) + (in ? 1 : -1) * num(line.get("AMOUNT"))));
				s.put("CURR", fmt(num(s.get("AMOUNT")) * num(s.get("RETAILSALE"))));
			}
		}
		return stock;
	}

	/** 产品分布 (listwareinwhere): the stock of the ware, colour and size asked in each shop that holds some. */
	private JSONObject stockByHouse(String accid, Map<String, String> p) throws Exception {
		Map<String, Map<String, String>> houses = new LinkedHashMap<String, Map<String, String>>();
		for (Map<String, String> s : stock(accid, p, true).values()) {
			Map<String, String> h = houses.get(s.get("HOUSEID"));
			if (h == null) {
				Map<String, String> house = find(table(accid, "warehouse"), "HOUSEID", s.get("HOUSEID"));
				houses.put(s.get("HOUSEID"), h = row("HOUSEID", str(s.get("HOUSEID"))));
				h.put("HOUSENAME", house == null ? "" : str(house.get("HOUSENAME")));
			}
			h.put("AMOUNT", fmt(num(h.get("AMOUNT")) + num(s.get("AMOUNT"))));
		}
		houses.values().removeIf(h -> num(h.get("AMOUNT")) == 0);
		Map<String, String> q = new HashMap<String, String>();
		q.put("page", str(p.get("page")));
		q.put("rows", str(p.get("rows")));
		return list(accid, "stock", new ArrayList<Map<String, String>>(houses.values()), q);
	}


	/**
	 * The customer check (客户对账): per customer sales (XS), returns (XT, none kept apart here),
	 * charges (FY), allowances (ZK), opening (CURR0), due in the period (CURR1), received (CURR2)
	 * and closing (CURR3), with the totals and the collection rate.
	 */
	private JSONObject custCheck(String accid, Map<String, Map<String, String>> sums, Map<String, String> p) throws Exception {
		List<Map<String, String>> rows = new ArrayList<Map<String, String>>();
		double[] t = new double[7];
		int owing = 0;
		for (Map<String, String> s : sums.values()) {
			Map<String, String> r = new LinkedHashMap<String, String>(s);
			double[] v = { num(s.get("XSAMT")), num(s.get("CURRHK")), num(s.get("CURRFY")), num(s.get("CURRZK")),
					num(s.get("CURRQC")), num(s.get("CURRJS")), 0 };
			double due = v[1] + v[2] - v[3];
			r.put("XSAMT", fmt(v[0]));
			r.put("XTAMT", "0");
			r.put("XSCURR", fmt(v[1]));
			r.put("XTCURR", "0");
			r.put("FYCURR", fmt(v[2]));
			r.put("ZKCURR", fmt(v[3]));
			r.put("CURR0", fmt(v[4]));
			r.put("CURR1", fmt(due));
			r.put("CURR2", fmt(v[5]));
			r.put("CURR3", fmt(v[4] + due - v[5]));
			v[6] = v[4] + due - v[5];
			owing += v[6] > 0 ? 1 : 0;
			for (int i = 0; i < 7; i++) {
				t[i] += v[i];
			}
			rows.add(r);
		}
		Map<String, String> paging = new HashMap<String, String>();
		paging.put("page", p.get("page"));
		paging.put("rows", p.get("rows"));
		paging.put("sort", p.get("sort"));
		paging.put("order", p.get("order"));
		JSONObject j = list(accid, "custcheck", rows, paging);
		double due = t[1] + t[2] - t[3];
		j.put("xsamt", fmt(t[0])).put("xtamt", "0").put("xscurr", fmt(t[1])).put("xtcurr", "0").put("fycurr", fmt(t[2]))
				.put("zkcurr", fmt(t[3])).put("curr0", fmt(t[4])).put("curr1", fmt(due)).put("curr2", fmt(t[5]))
				.put("curr3", fmt(t[6]));
		j.put("CUSTNUM", sums.size()).put("CURR1", fmt(t[4] + due)).put("CURR2", fmt(t[5])).put("CURR3", fmt(t[6]))
				.put("HKRATE", t[4] + due == 0 ? "0" : fmt(t[5] * 100 / (t[4] + due))).put("QKCUSTNUM", owing)
				.put("WARNING", "").put("result", 1).put("msg", "");
		return j;
	}

	/**
	 * The yearly sales plans: the shop-wide plan (saleplan) and one per shop (houseplan), each a
	 * yearly CURR and CURR1..CURR12 by month, kept by yearnum (and houseid); the shop list answers
	 * every shop with its plan and the sums of the shops' plans.
	 */
	private JSONObject plan(String action, String accid, Map<String, String> p) throws Exception {
		String t = action.contains("house") ? "houseplan" : "saleplan";
		List<Map<String, String>> plans = table(accid, t);
		if (action.startsWith("save")) {
			Map<String, String> row = null;
			for (Map<String, String> r : plans) {
				row = same(r, p, "YEARNUM") && (t.equals("saleplan") || same(r, p, "HOUSEID")) ? r : row;
			}
			if (row == null) {
				plans.add(row = new LinkedHashMap<String, String>());
			}
			row.putAll(fields(p));
			return ok("保存成功");
		}
		if (action.equals("loadsaleplan")) {
			Map<String, String> row = find(plans, "YEARNUM", p.get("yearnum"));
			JSONObject j = ok("");
			for (int m = 0; m <= 12; m++) {
				j.put("CURR" + (m == 0 ? "" : m), row == null ? "0" : first(row.get("CURR" + (m == 0 ? "" : m)), "0"));
			}
			return j;
		}
		List<Map<String, String>> rows = new ArrayList<Map<String, String>>();
		double[] sums = new double[13];
		for (Map<String, String> house : table(accid, "warehouse")) {
			Map<String, String> row = new LinkedHashMap<String, String>();
			row.put("HOUSEID", house.get("HOUSEID"));
			row.put("HOUSENAME", house.get("HOUSENAME"));
			Map<String, String> plan = null;
			for (Map<String, String> r : plans) {
				plan = same(r, p, "YEARNUM") && house.get("HOUSEID").equals(r.get("HOUSEID")) ? r : plan;
			}
			for (int m = 0; m <= 12; m++) {
				String k = "CURR" + (m == 0 ? "" : m);
				row.put(k, plan == null ? "0" : first(plan.get(k), "0"));
				sums[m] += num(row.get(k));
			}
			rows.add(row);
		}
		Map<String, String> paging = new HashMap<String, String>();
		paging.put("page", p.get("page"));
		paging.put("rows", p.get("rows"));
		JSONObject j = list(accid, t, rows, paging);
		for (int m = 0; m <= 12; m++) {
			j.put("totalcurr" + (m == 0 ? "" : m), fmt(sums[m]));
		}
		return j;
	}

	/**
	 * The salespeople's daily plans (salemanplan: HOUSEID, CURRDATE y-m-d, EPID, CURR) under the
	 * shop's monthly plan (houseplan): the month with the shop's plan in ten thousands, the sum
	 * given out and the sums by day; one day's plan of each of the shop's employees; writing a
	 * day; and giving the shop's month plan out evenly over the days and the employees.
	 */
	private JSONObject salemanPlan(String action, String accid, Map<String, String> p) throws Exception {
		List<Map<String, String>> plans = table(accid, "salemanplan");
		List<Map<String, String>> staff = new ArrayList<Map<String, String>>();
		for (Map<String, String> ep : table(accid, "employe")) {
			if (same(ep, p, "HOUSEID")) {
				staff.add(ep);
			}
		}
		String day = str(p.get("currdate")).replaceAll("-0", "-");
		if (action.equals("writesalemanplan") || action.equals("autosalemanplan")) {
			Map<String, String> month = new LinkedHashMap<String, String>();
			if (action.equals("autosalemanplan")) {
				Map<String, String> house = null;
				for (Map<String, String> r : table(accid, "houseplan")) {
					house = same(r, p, "YEARNUM") && same(r, p, "HOUSEID") ? r : house;
				}
				double curr = house == null ? 0 : num(house.get("CURR" + p.get("monthnum")));
				if (curr == 0 || staff.isEmpty()) {
					return new JSONObject().put("result", 0).put("msg", "本月没有店铺计划或店员");
				}
				int days = java.time.YearMonth.of((int) num(p.get("yearnum")), (int) num(p.get("monthnum"))).lengthOfMonth();
				for (int d = 1; d <= days; d++) {
					for (Map<String, String> ep : staff) {
						month.put(p.get("yearnum") + "-" + p.get("monthnum") + "-" + d + "/" + ep.get("EPID"),
								fmt(Math.floor(curr * 100 / days / staff.size()) / 100));
					}
				}
			} else {
				JSONArray list = new JSONArray(p.get("epcurrlist"));
				for (int i = 0; i < list.length(); i++) {
					month.put(day + "/" + list.getJSONObject(i).getString("epid"), list.getJSONObject(i).getString("curr"));
				}
			}
			for (Map.Entry<String, String> e : month.entrySet()) {
				String[] k = e.getKey().split("/");
				plans.removeIf(r -> r.get("CURRDATE").equals(k[0]) && r.get("EPID").equals(k[1]) && same(r, p, "HOUSEID"));
				Map<String, String> row = row("CURRDATE", k[0]);
				row.put("EPID", k[1]);
				row.put("HOUSEID", str(p.get("houseid")));
				row.put("CURR", e.getValue());
				plans.add(row);
			}
			return ok(action.equals("autosalemanplan") ? "分配成功" : "保存成功");
		}
		if (action.equals("listsalemanplan")) {
			List<Map<String, String>> rows = new ArrayList<Map<String, String>>();
			for (Map<String, String> ep : staff) {
				Map<String, String> row = row("EPID", ep.get("EPID"));
				row.put("EPNAME", ep.get("EPNAME"));
				row.put("CURR", "0");
				for (Map<String, String> r : plans) {
					if (r.get("CURRDATE").equals(day) && r.get("EPID").equals(ep.get("EPID")) && same(r, p, "HOUSEID")) {
						row.put("CURR", r.get("CURR"));
					}
				}
				rows.add(row);
			}
			Map<String, String> paging = new HashMap<String, String>();
			paging.put("page", p.get("page"));
			paging.put("rows", p.get("rows"));
			return list(accid, "salemanplan", rows, paging);
		}
		Map<String, String> house = null;
		for (Map<String, String> r : table(accid, "houseplan")) {
			house = same(r, p, "YEARNUM") && same(r, p, "HOUSEID") ? r : house;
		}
		double[] days = new double[32];
		double given = 0;
		for (Map<String, String> r : plans) {
			String[] d = r.get("CURRDATE").split("-");
			if (d[0].equals(p.get("yearnum")) && d[1].equals(p.get("monthnum")) && same(r, p, "HOUSEID")) {
				days[Integer.parseInt(d[2])] += num(r.get("CURR"));
				given += num(r.get("CURR"));
			}
		}
		JSONArray daycurr = new JSONArray();
		for (int d = 1; d < 32; d++) {
			if (days[d] != 0) {
				daycurr.put(new JSONObject().put("DAYSTR", d).put("CURR", Math.round(days[d])));
			}
		}
		double curr = house == null ? 0 : num(house.get("CURR" + p.get("monthnum")));
		return ok("").put("TOTALCURR", fmt(curr / 10000)).put("TOTALCURR1", fmt(given)).put("daycurr", daycurr);
	}

	/**
	 * The lines of the given tables as reports read them: the names their ids point at, the head's
	 * shop, shop name and date, the ware's prices; delivered lines (out, sale) count negative.
	 */
	private List<Map<String, String>> reportLines(String accid, String... tables) {
		List<Map<String, String>> rows = new ArrayList<Map<String, String>>();
		for (String t : tables) {
			for (Map<String, String> line : lines(accid, t)) {
				Map<String, String> head = find(table(accid, t.substring(0, t.length() - 1) + "h"), "NOTENO", line.get("NOTENO"));
				if (!moves(t, head)) {
					continue;
				}
				Map<String, String> row = new LinkedHashMap<String, String>(line);
				row.put("HOUSEID", first(line.get("HOUSEID"), head == null ? "" : head.get("HOUSEID")));
				row.put("NOTEDATE", first(line.get("NOTEDATE"), head == null ? "" : head.get("NOTEDATE")));
				row = view(accid, t, row);
				Map<String, String> ware = find(table(accid, "warecode"), "WAREID", line.get("WAREID"));
				for (String k : new String[] { "RETAILSALE", "ENTERSALE", "SALE4", "IMAGENAME0", "LOCALE" }) {
					row.put(k, ware == null ? "" : str(ware.get(k)));
				}
				if (t.contains("out") || t.contains("sale")) {
					row.put("AMOUNT", fmt(-num(row.get("AMOUNT"))));
				}
				rows.add(row);
			}
		}
		return rows;
	}

	/** Rows grouped by the grouplist's columns, the amount and money fields summed. */
	private static List<Map<String, String>> grouped(List<Map<String, String>> rows, String grouplist) {
		Map<String, Map<String, String>> groups = new LinkedHashMap<String, Map<String, String>>();
		for (Map<String, String> row : rows) {
			StringBuilder key = new StringBuilder();
			for (String col : fieldlist(grouplist)) {
				key.append(str(row.get(col))).append('/');
			}
			Map<String, String> g = groups.get(key.toString());
			if (g == null) {
				groups.put(key.toString(), new LinkedHashMap<String, String>(row));
				continue;
			}
			for (String k : row.keySet()) {
				if (k.matches("AMOUNT\\w*|\\w*AMT|\\w*CURR|KC\\w+")) {
					g.put(k, fmt(num(g.get(k)) + num(row.get(k))));
				}
			}
		}
		return new ArrayList<Map<String, String>>(groups.values());
	}

	/**
	 * Stock reports: the stock (repcxkczy: stored received less delivered lines at cost, wholesale
	 * and retail prices) and the stock check summary (repcxkcpd: the check lines' book, counted
	 * and gain or loss amounts), grouped as asked, with the sums.
	 */
	private JSONObject stockReport(String action, String accid, Map<String, String> p) throws Exception {
		if (action.equals("repcxkczy") && stockQueries.containsKey(accid)) {
			// The conditions of the query (shops, wares, ...) that totalcxkczy kept, which the report's pages read.
			Map<String, String> q = new HashMap<String, String>(stockQueries.get(accid));
			q.putAll(p);
			p = q;
		}
		if (action.equals("totalcxwhere")) {
			ledgerQuery.put(accid + "cxwhere", new HashMap<String, String>(p));
		} else if (action.equals("listcxwhere") && ledgerQuery.containsKey(accid + "cxwhere")) {
			Map<String, String> q = new HashMap<String, String>(ledgerQuery.get(accid + "cxwhere"));
			q.putAll(p);
			p = q;
		}
		boolean check = action.equals("repcxkcpd");
		List<Map<String, String>> lines = check ? reportLines(accid, "warecheckm")
				: reportLines(accid, STOCK);
		Map<String, String> filter = new HashMap<String, String>(p);
		filter.keySet().removeAll(java.util.Arrays.asList("minamt", "maxamt", "xsid", "tag", "currdatetime", "nowdate", "order"));
		List<Map<String, String>> rows = new ArrayList<Map<String, String>>();
		for (Map<String, String> line : lines) {
			if (!inList(p.get("houseidlist"), line.get("HOUSEID"))) {
				continue;
			}
			double amount = num(line.get("AMOUNT"));
			line.put("RETAILCURR", fmt(amount * num(line.get("RETAILSALE"))));
			line.put("CURR", fmt(amount * num(line.get("ENTERSALE"))));
			line.put("WHOLECURR", fmt(amount * num(line.get("SALE4"))));
			if (matches(line, filter)) {
				rows.add(line);
			}
		}
		if (action.endsWith("cxwhere")) {
			return stockByShop(action, accid, rows, p);
		}
		rows = grouped(rows, first(p.get("grouplist"), "wareid"));
		double[] t = new double[6];
		String[] k = { "AMOUNT", "CURR", "WHOLECURR", "RETAILCURR", "BOOKAMT", "CHECKAMT" };
		for (Map<String, String> row : rows) {
			double amount = num(row.get("AMOUNT"));
			row.put("PRICE", fmt(amount == 0 ? 0 : num(row.get("CURR")) / amount));
			row.put("WHOLESALE", fmt(amount == 0 ? 0 : num(row.get("WHOLECURR")) / amount));
			row.put("RETAILSALE", fmt(amount == 0 ? 0 : num(row.get("RETAILCURR")) / amount));
			for (int i = 0; i < k.length; i++) {
				t[i] += num(row.get(k[i]));
			}
		}
		Map<String, String> paging = new HashMap<String, String>();
		paging.put("page", p.get("page"));
		paging.put("rows", p.get("rows"));
		JSONObject j = list(accid, action, rows, paging);
		return j.put("totalamt", fmt(t[0])).put("totalcurr", fmt(t[1])).put("totalwholecurr", fmt(t[2]))
				.put("totalretailcurr", fmt(t[3])).put("totalbookamt", fmt(t[4])).put("totalcheckamt", fmt(t[5])).put("warning", "");
	}

	/**
	 * Stock across shops: the shops holding stock with their amounts (columns), and per group of
	 * the grouplist the total (KCHJ) and each shop's amount (KC + houseid).
	 */
	private JSONObject stockByShop(String action, String accid, List<Map<String, String>> lines, Map<String, String> p) throws Exception {
		Map<String, Double> shops = new LinkedHashMap<String, Double>();
		for (Map<String, String> line : lines) {
			String h = str(line.get("HOUSEID"));
			shops.put(h, (shops.containsKey(h) ? shops.get(h) : 0) + num(line.get("AMOUNT")));
		}
		if (action.equals("totalcxwhere")) {
			JSONArray columns = new JSONArray();
			double total = 0;
			for (Map.Entry<String, Double> e : shops.entrySet()) {
				Map<String, String> house = find(table(accid, "warehouse"), "HOUSEID", e.getKey());
				columns.put(new JSONObject().put("houseid", e.getKey()).put("housename", house == null ? "" : house.get("HOUSENAME"))
						.put("amount", fmt(e.getValue())));
				total += e.getValue();
			}
			return ok("").put("columns", columns).put("totalamt", fmt(total)).put("sumlist", "");
		}
		for (Map<String, String> line : lines) {
			for (String h : shops.keySet()) {
				line.put("KC" + h, h.equals(line.get("HOUSEID")) ? line.get("AMOUNT") : "0");
			}
			line.put("KCHJ", line.get("AMOUNT"));
		}
		List<Map<String, String>> rows = grouped(lines, first(p.get("grouplist"), "wareid"));
		for (Map<String, String> row : rows) {
			double kchj = 0;
			for (String h : shops.keySet()) {
				kchj += num(row.get("KC" + h));
			}
			row.put("KCHJ", fmt(kchj));
		}
		Map<String, String> paging = new HashMap<String, String>();
		paging.put("page", p.get("page"));
		paging.put("rows", p.get("rows"));
		return list(accid, action, rows, paging);
	}

	/**
	 * The stock ledger (进销存明细账): the notes moving the asked wares in date order, received
	 * (AMOUNT0, at cost CURR0, as entered CURRRK) and delivered (AMOUNT1, at cost CURR1, as sold
	 * CURRXS), with the running balance (AMOUNT2, CURR2 at cost) and the sums; the list reads the
	 * conditions of the last total call.
	 */
	private JSONObject stockLedger(String action, String accid, Map<String, String> p) throws Exception {
		if (action.startsWith("total")) {
			ledgerQuery.put(accid + "jxcmx", new HashMap<String, String>(p));
		} else if (ledgerQuery.containsKey(accid + "jxcmx")) {
			Map<String, String> q = new HashMap<String, String>(ledgerQuery.get(accid + "jxcmx"));
			q.putAll(p);
			p = q;
		}
		// NOTETYPE as the note screen (NoteDetailsActivity) knows the kinds; returns and retail by the head's NTID.
		String[][] types = { { "firsthousem", "QC" }, { "wareinm", "CG", "CT" }, { "allotinm", "DR" }, { "wareoutm", "XX", "XS", "XT" },
				{ "waresalem", "XX" }, { "allotoutm", "DC" }, { "warecheckm", "PY", "PK" } };
		Map<String, String> filter = new HashMap<String, String>(p);
		filter.keySet().removeAll(java.util.Arrays.asList("cxfs"));
		Map<String, Map<String, String>> notes = new LinkedHashMap<String, Map<String, String>>();
		for (String[] type : types) {
			for (Map<String, String> line : reportLines(accid, type[0])) {
				if (!matches(line, filter) || !inList(p.get("houseidlist"), line.get("HOUSEID"))) {
					continue;
				}
				double amount = num(line.get("AMOUNT")), cost = num(line.get("ENTERSALE"));
				Map<String, String> n = notes.get(line.get("NOTENO"));
				if (n == null) {
					n = row("NOTENO", line.get("NOTENO"));
					n.put("NOTEDATE", str(line.get("NOTEDATE")));
					Map<String, String> head = find(table(accid, type[0].replaceFirst("m$", "h")), "NOTENO", line.get("NOTENO"));
					String ntid = head == null ? "" : str(head.get("NTID"));
					boolean second = type[0].equals("warecheckm") ? amount < 0 : "1".equals(ntid); // a loss, a purchase return
					n.put("NOTETYPE", type[0].equals("wareoutm") ? type["0".equals(ntid) ? 1 : "2".equals(ntid) ? 3 : 2]
							: type[second && type.length > 2 ? 2 : 1]);
					n.put("REMARK", str(line.get("REMARK")));
					n.put("WLREMARK", "");
					n.put("PRICE2", fmt(cost));
					notes.put(line.get("NOTENO"), n);
				}
				String side = amount >= 0 ? "0" : "1";
				n.put("AMOUNT" + side, fmt(num(n.get("AMOUNT" + side)) + Math.abs(amount)));
				n.put("CURR" + side, fmt(num(n.get("CURR" + side)) + Math.abs(amount) * cost));
				String money = amount >= 0 ? "CURRRK" : "CURRXS";
				n.put(money, fmt(num(n.get(money)) + num(line.get("CURR"))));
			}
		}
		List<Map<String, String>> rows = new ArrayList<Map<String, String>>(notes.values());
		rows.sort((a, b) -> a.get("NOTEDATE").compareTo(b.get("NOTEDATE")));
		double[] t = new double[7];
		String[] k = { "AMOUNT0", "CURR0", "CURRRK", "AMOUNT1", "CURR1", "CURRXS" };
		for (Map<String, String> row : rows) {
			for (int i = 0; i < k.length; i++) {
				row.put(k[i], fmt(num(row.get(k[i]))));
				t[i] += num(row.get(k[i]));
			}
			t[6] += num(row.get("CURR0")) - num(row.get("CURR1"));
			row.put("AMOUNT2", fmt(t[0] - t[3]));
			row.put("CURR2", fmt(t[6]));
		}
		Map<String, String> paging = new HashMap<String, String>();
		paging.put("page", p.get("page"));
		paging.put("rows", p.get("rows"));
		JSONObject j = list(accid, "jxcmx", rows, paging).put("result", 1).put("msg", "").put("WARNING", "");
		for (int i = 0; i < k.length; i++) {
			j.put("TOTAL" + k[i].replace("AMOUNT", "AMT"), fmt(t[i]));
		}
		return j.put("BALAMT", fmt(t[0] - t[3])).put("BALCURR", fmt(t[6]));
	}

	/**
	 * The stock summary (进销存汇总账): per group of the grouplist the stock before mindate (QC), the
	 * received (RK) and delivered (CK) amounts up to maxdate and the stock at the end (QM).
	 */
	private JSONObject stockSummary(String accid, Map<String, String> p) throws Exception {
		Map<String, String> filter = new HashMap<String, String>(p);
		filter.keySet().removeAll(java.util.Arrays.asList("mindate", "cxfs"));
		List<Map<String, String>> rows = new ArrayList<Map<String, String>>();
		for (Map<String, String> line : reportLines(accid, STOCK)) {
			if (!matches(line, filter) || !inList(p.get("houseidlist"), line.get("HOUSEID"))) {
				continue;
			}
			double amount = num(line.get("AMOUNT"));
			boolean before = str(line.get("NOTEDATE")).compareTo(str(p.get("mindate"))) < 0;
			line.put("AMOUNTQC", fmt(before ? amount : 0));
			line.put("AMOUNTRK", fmt(!before && amount > 0 ? amount : 0));
			line.put("AMOUNTCK", fmt(!before && amount < 0 ? -amount : 0));
			line.put("AMOUNTQM", fmt(amount));
			rows.add(line);
		}
		for (Map<String, String> row : rows = grouped(rows, first(p.get("grouplist"), "wareid"))) {
			row.put("AMOUNTQM", fmt(num(row.get("AMOUNTQC")) + num(row.get("AMOUNTRK")) - num(row.get("AMOUNTCK"))));
		}
		Map<String, String> paging = new HashMap<String, String>();
		paging.put("page", p.get("page"));
		paging.put("rows", p.get("rows"));
		return list(accid, "jxchz", rows, paging);
	}

	/**
	 * Supply and demand (供需平衡): per group the purchase orders' amounts (CDAMT), the stock
	 * (KCAMT), the customer orders' amounts (KDAMT) and what is short (XQAMT = KD - KC - CD).
	 */
	private JSONObject supplyDemand(String action, String accid, Map<String, String> p) throws Exception {
		Map<String, String> filter = new HashMap<String, String>(p);
		filter.keySet().removeAll(java.util.Arrays.asList("mindate", "maxdate"));
		String[][] parts = { { "CDAMT", "provorderm" },
				{ "KCAMT", "wareinm", "firsthousem", "allotinm", "wareoutm", "waresalem", "allotoutm", "warecheckm" }, { "KDAMT", "custorderm" } };
		List<Map<String, String>> rows = new ArrayList<Map<String, String>>();
		for (String[] part : parts) {
			for (Map<String, String> line : reportLines(accid, java.util.Arrays.copyOfRange(part, 1, part.length))) {
				if (matches(line, filter)) {
					for (String k : new String[] { "CDAMT", "KCAMT", "KDAMT" }) {
						line.put(k, k.equals(part[0]) ? line.get("AMOUNT") : "0");
					}
					rows.add(line);
				}
			}
		}
		rows = grouped(rows, first(p.get("grouplist"), "wareid"));
		double[] t = new double[4];
		for (Map<String, String> row : rows) {
			row.put("XQAMT", fmt(num(row.get("KDAMT")) - num(row.get("KCAMT")) - num(row.get("CDAMT"))));
			t[0] += num(row.get("CDAMT"));
			t[1] += num(row.get("KCAMT"));
			t[2] += num(row.get("KDAMT"));
			t[3] += num(row.get("XQAMT"));
		}
		Map<String, String> paging = new HashMap<String, String>();
		paging.put("page", p.get("page"));
		paging.put("rows", p.get("rows"));
		JSONObject j = action.startsWith("total") ? ok("") : list(accid, "gxbalance", rows, paging);
		return j.put("cdamt", fmt(t[0])).put("kcamt", fmt(t[1])).put("kdamt", fmt(t[2])).put("xqamt", fmt(t[3]));
	}

	/**
	 * Temporary counts merged into a stock check: each counted line adds to the check's line of the
	 * same ware, colour and size, or (fs 0) becomes a new line; the lines' book stock and
	 * difference are worked out again.
	 */
	private JSONObject mergeCounts(String accid, Map<String, String> p) throws Exception {
		Map<String, String> note = find(table(accid, "warecheckh"), "NOTENO", p.get("noteno"));
		if (note == null) {
			return new JSONObject().put("result", 0).put("msg", "单据不存在!");
		}
		JSONArray temps = new JSONArray(first(p.get("tempchecklist"), "[]"));
		for (int i = 0; i < temps.length(); i++) {
			for (Map<String, String> count : new ArrayList<Map<String, String>>(lines(accid, "tempcheckm"))) {
				if (!temps.getJSONObject(i).getString("noteno").equals(count.get("NOTENO"))) {
					continue;
				}
				Map<String, String> line = null;
				for (Map<String, String> l : lines(accid, "warecheckm")) {
					if (note.get("NOTENO").equals(l.get("NOTENO")) && str(count.get("WAREID")).equals(l.get("WAREID"))
							&& str(count.get("COLORID")).equals(str(l.get("COLORID"))) && str(count.get("SIZEID")).equals(str(l.get("SIZEID")))) {
						line = l;
					}
				}
				if (line == null && "1".equals(p.get("fs"))) {
					continue;
				}
				if (line == null) {
					Map<String, String> f = lower(count);
					f.keySet().removeAll(java.util.Arrays.asList("id", "curr"));
					f.put("noteno", note.get("NOTENO"));
					f.put("amount", "0");
					line = add(accid, "warecheckm", f);
				}
				line.put("CHECKAMT", fmt(num(line.get("CHECKAMT")) + num(count.get("AMOUNT"))));
				checkLine(accid, line, note.get("HOUSEID"), str(line.get("PRICE")));
			}
		}
		return ok("合并成功");
	}

	/**
	 * The shop's stock loaded into a stock check (载入): every ware, colour and size in stock (change
	 * 1: negative stock too) that passes the filters and is not yet on the check becomes a line
	 * counted at its book stock; loadbj 0 clears the check's lines first.
	 */
	private JSONObject loadStock(String accid, Map<String, String> p) throws Exception {
		Map<String, String> note = find(table(accid, "warecheckh"), "NOTENO", p.get("noteno"));
		if (note == null) {
			return new JSONObject().put("result", 0).put("msg", "单据不存在!");
		}
		List<Map<String, String>> check = lines(accid, "warecheckm");
		if ("0".equals(p.get("loadbj"))) {
			check.removeIf(l -> note.get("NOTENO").equals(l.get("NOTENO")));
		}
		Map<String, String> filter = new HashMap<String, String>();
		for (String k : new String[] { "wareid", "brandid", "typeid", "wareno", "seasonname", "prodyear" }) {
			filter.put(k, str(p.get(k)));
		}
		Map<String, Map<String, String>> stock = new LinkedHashMap<String, Map<String, String>>();
		for (Map<String, String> line : reportLines(accid, STOCK)) {
			Map<String, String> ware = find(table(accid, "warecode"), "WAREID", line.get("WAREID"));
			if (ware == null || !str(note.get("HOUSEID")).equals(line.get("HOUSEID")) || !matches(ware, filter)) {
				continue;
			}
			String key = line.get("WAREID") + "/" + str(line.get("COLORID")) + "/" + str(line.get("SIZEID"));
			stock.putIfAbsent(key, line);
		}
		for (Map<String, String> line : stock.values()) {
			double book = stock(accid, line.get("WAREID"), str(line.get("COLORID")), str(line.get("SIZEID")), note.get("HOUSEID"));
			boolean listed = false;
			for (Map<String, String> l : check) {
				listed |= note.get("NOTENO").equals(l.get("NOTENO")) && line.get("WAREID").equals(l.get("WAREID"))
						&& str(line.get("COLORID")).equals(str(l.get("COLORID"))) && str(line.get("SIZEID")).equals(str(l.get("SIZEID")));
			}
			if (!listed && (book > 0 || (book < 0 && "1".equals(p.get("change"))))) {
				Map<String, String> f = row("noteno", note.get("NOTENO"));
				f.put("wareid", line.get("WAREID"));
				f.put("colorid", str(line.get("COLORID")));
				f.put("sizeid", str(line.get("SIZEID")));
				f.put("amount", "0");
				f.put("checkamt", fmt(book));
				checkLine(accid, add(accid, "warecheckm", f), note.get("HOUSEID"), first(line.get("RETAILSALE"), "0"));
			}
		}
		return ok("载入成功");
	}

	/**
	 * One ware's stock: its colours and sizes on the stored lines and the stock of each pair (a
	 * shop's, if sent; else in the shops of the stock query it was opened from, totalcxkczy's).
	 */
	private JSONObject wareStock(String accid, Map<String, String> p) throws Exception {
		Map<String, JSONObject> colors = new LinkedHashMap<String, JSONObject>(), sizes = new LinkedHashMap<String, JSONObject>();
		JSONArray amounts = new JSONArray();
		String shops = first(p.get("houseid"), stockQueries.containsKey(accid) ? stockQueries.get(accid).get("houseidlist") : "");
		for (Map<String, String> line : reportLines(accid, STOCK)) {
			String c = str(line.get("COLORID")), z = str(line.get("SIZEID"));
			if (!str(p.get("wareid")).equals(line.get("WAREID")) || !inList(shops, line.get("HOUSEID"))) {
				continue;
			}
			if (!colors.containsKey(c)) {
				colors.put(c, new JSONObject().put("COLORID", c).put("COLORNAME", str(line.get("COLORNAME"))));
			}
			if (!sizes.containsKey(z)) {
				sizes.put(z, new JSONObject().put("SIZEID", z).put("SIZENAME", str(line.get("SIZENAME"))));
			}
		}
		for (String c : colors.keySet()) {
			for (String z : sizes.keySet()) {
				double amount = stock(accid, p.get("wareid"), c, z, shops);
				if (amount != 0) {
					amounts.put(new JSONObject().put("COLORID", c).put("SIZEID", z).put("AMOUNT", fmt(amount)));
				}
			}
		}
		return ok("").put("colorlist", new JSONArray(colors.values())).put("sizelist", new JSONArray(sizes.values()))
				.put("amountlist", amounts);
	}

	private static final Pattern STOCK_NOTE = Pattern.compile("(add)?(tempcheck|warecheck|firsthouse)(h|hlist|barcode|calc)");

	/**
	 * Stock in a shop (or the shops of an id list): its notes' received lines less the delivered
	 * ones, with the submitted stock checks' gains and losses (a line's shop or its head's).
	 */
	private double stock(String accid, String wareid, String colorid, String sizeid, String houseid) {
		double sum = 0;
		for (String t : STOCK) {
			for (Map<String, String> line : lines(accid, t)) {
				Map<String, String> head = find(table(accid, t.substring(0, t.length() - 1) + "h"), "NOTENO", line.get("NOTENO"));
				if (!moves(t, head)) {
					continue;
				}
				String house = first(line.get("HOUSEID"), head == null ? "" : head.get("HOUSEID"));
				if (str(wareid).equals(line.get("WAREID")) && str(colorid).equals(str(line.get("COLORID")))
						&& str(sizeid).equals(str(line.get("SIZEID"))) && inList(houseid, house)) {
					sum += (t.contains("out") || t.contains("sale") ? -1 : 1) * num(line.get("AMOUNT"));
				}
			}
		}
		return sum;
	}

	/** The lines that make up stock: received, delivered and the gains or losses of stock checks. */
	private static final String[] STOCK = { "wareinm", "firsthousem", "allotinm", "wareoutm", "waresalem", "allotoutm", "warecheckm" };

	/** Whether a note's lines move stock: opening stock and stock checks only while submitted (not drafts, not revoked). */
	private static boolean moves(String t, Map<String, String> head) {
		return !t.matches("firsthousem|warecheckm") || (head == null ? t.equals("firsthousem") : "1".equals(head.get("STATETAG")));
	}

	/** A stock check line: its book stock now, the difference to the count and its money at the price. */
	private void checkLine(String accid, Map<String, String> line, String houseid, String price) {
		double book = stock(accid, line.get("WAREID"), line.get("COLORID"), line.get("SIZEID"), houseid);
		double amount = num(line.get("CHECKAMT")) - book;
		line.put("BOOKAMT", fmt(book));
		line.put("AMOUNT", fmt(amount));
		line.put("PRICE", price);
		line.put("CURR", fmt(amount * num(price)));
	}

	/**
	 * A customer's stock count (客户盘点): a line's count (CHECKAMT, the amount entered), the
	 * customer's book stock (BOOKAMT: the submitted wholesale notes to him less his returns and
	 * his own sales, with his other submitted counts' differences), the difference (AMOUNT) and its
	 * money; 载入 (load) adds his stock's wares not yet on the count, counted at the book stock;
	 * 计算 (calc) prices the differences at the retail, buying or wholesale price.
	 */
	private JSONObject custStockCheck(String action, String accid, Map<String, String> p) throws Exception {
		Map<String, String> note = find(table(accid, "custcheckh"), "NOTENO", p.get("noteno"));
		if (action.matches("custcheck(load|calc)") && note == null) {
			return new JSONObject().put("result", 0).put("msg", "单据不存在!");
		}
		String custid = note == null ? "" : first(p.get("custid"), note.get("CUSTID"));
		List<Map<String, String>> check = lines(accid, "custcheckm");
		JSONObject j = null;
		int added = 0;
		if (action.equals("custcheckload")) {
			if (custid.isEmpty()) {
				return new JSONObject().put("result", 0).put("msg", "请先选择客户");
			}
			if ("0".equals(p.get("loadbj"))) {
				check.removeIf(l -> note.get("NOTENO").equals(l.get("NOTENO")));
			}
			Map<String, String> filter = new HashMap<String, String>();
			for (String k : new String[] { "wareid", "brandid", "typeid", "wareno", "seasonname", "prodyear" }) {
				filter.put(k, str(p.get(k)));
			}
			Map<String, Map<String, String>> stock = new LinkedHashMap<String, Map<String, String>>();
			for (Map<String, String> line : reportLines(accid, "wareoutm")) {
				Map<String, String> ware = find(table(accid, "warecode"), "WAREID", line.get("WAREID"));
				double sale = ware == null ? 0 : num(ware.get("RETAILSALE"));
				if (ware != null && matches(ware, filter) && (str(p.get("minsale")).isEmpty() || sale >= num(p.get("minsale")))
						&& (str(p.get("maxsale")).isEmpty() || sale <= num(p.get("maxsale")))) {
					stock.putIfAbsent(line.get("WAREID") + "/" + str(line.get("COLORID")) + "/" + str(line.get("SIZEID")), line);
				}
			}
			for (Map<String, String> line : stock.values()) {
				double book = custStock(accid, custid, line, note.get("NOTENO"));
				if (cell(check, note.get("NOTENO"), line.get("WAREID"), str(line.get("COLORID")), str(line.get("SIZEID"))) == null
						&& (book > 0 || (book < 0 && "1".equals(p.get("change"))))) {
					Map<String, String> f = row("noteno", note.get("NOTENO"));
					for (String k : new String[] { "WAREID", "COLORID", "SIZEID" }) {
						f.put(k.toLowerCase(), str(line.get(k)));
					}
					f.put("amount", fmt(book));
					f.put("price", first(line.get("RETAILSALE"), "0"));
					add(accid, "custcheckm", f);
					added++;
				}
			}
			if (added == 0) {
				return new JSONObject().put("result", 0).put("msg", "没有可载入的库存!");
			}
		} else if (action.endsWith("barcode")) {
			j = scan("custcheck", accid, p);
		} else if (!action.equals("custcheckcalc")) {
			j = noteLines(action, accid, p);
		}
		String field = new String[] { "RETAILSALE", "ENTERSALE", "SALE1" }[(int) num(p.get("calc")) % 3];
		for (Map<String, String> line : check) {
			Map<String, String> head = find(table(accid, "custcheckh"), "NOTENO", line.get("NOTENO"));
			boolean calc = action.equals("custcheckcalc") && line.get("NOTENO").equals(note.get("NOTENO"));
			if (head == null || (line.containsKey("BOOKAMT") && !calc)) {
				continue;
			}
			Map<String, String> ware = find(table(accid, "warecode"), "WAREID", line.get("WAREID"));
			line.putIfAbsent("CHECKAMT", fmt(num(line.get("AMOUNT"))));
			double book = custStock(accid, str(head.get("CUSTID")), line, head.get("NOTENO"));
			double price = calc ? num(ware == null ? "0" : ware.get(field)) : num(line.get("PRICE"));
			line.put("BOOKAMT", fmt(book));
			line.put("AMOUNT", fmt(num(line.get("CHECKAMT")) - book));
			line.put("PRICE", fmt(price));
			line.put("CURR", fmt((num(line.get("CHECKAMT")) - book) * price));
			added += calc ? 1 : 0;
		}
		if (action.equals("custcheckcalc") && added == 0) {
			return new JSONObject().put("result", 0).put("msg", "没有商品明细!");
		}
		if (action.equals("custcheckmcolorsumlist")) {
			j = rule(action, accid, p);
			for (String k : new String[] { "totalamt", "totalcurr", "totalbookamt", "totalcheckamt" }) {
				j.put(k, j.optString(k, "0"));
			}
		}
		return j != null ? j : ok(action.equals("custcheckload") ? "载入成功" : "操作成功");
	}

	/**
	 * A customer's book stock of a line's ware, colour and size: his submitted wholesale notes less
	 * returns, less his own submitted sales, plus the differences of his other submitted counts.
	 */
	private double custStock(String accid, String custid, Map<String, String> line, String noteno) {
		double sum = 0;
		for (String t : new String[] { "wareout", "custsale", "custcheck" }) {
			for (Map<String, String> l : lines(accid, t + "m")) {
				Map<String, String> head = find(table(accid, t + "h"), "NOTENO", l.get("NOTENO"));
				if (head != null && "1".equals(head.get("STATETAG")) && custid.equals(head.get("CUSTID")) && !head.get("NOTENO").equals(noteno)
						&& (!t.equals("wareout") || str(head.get("NTID")).matches("[12]"))
						&& str(line.get("WAREID")).equals(l.get("WAREID")) && str(line.get("COLORID")).equals(str(l.get("COLORID")))
						&& str(line.get("SIZEID")).equals(str(l.get("SIZEID")))) {
					sum += (t.equals("custsale") ? -1 : t.equals("wareout") ? returned(head) : 1) * num(l.get("AMOUNT"));
				}
			}
		}
		return sum;
	}

	/**
	 * The stock notes (temporary counts, stock checks, opening stock): heads get the operator
	 * when added; head lists answer the sums of their lines (totalamount, totalcurr); a barcode
	 * (warebarcode's BARCODE, or a ware's WARENO) adds a line of the ware, colour and size.
	 */
	private JSONObject stockNote(String action, String accid, Map<String, String> p) throws Exception {
		Matcher m = STOCK_NOTE.matcher(action);
		if (!m.matches() || (m.group(1) != null) != m.group(3).equals("h") || (m.group(3).equals("calc") && !m.group(2).equals("warecheck"))) {
			return null;
		}
		String t = m.group(2);
		Map<String, String> note = find(table(accid, t + "h"), "NOTENO", p.get("noteno"));
		if (m.group(3).equals("calc")) {
			String field = new String[] { "RETAILSALE", "ENTERSALE", "SALE1" }[(int) num(p.get("calc")) % 3];
			for (Map<String, String> line : lines(accid, "warecheckm")) {
				Map<String, String> ware = find(table(accid, "warecode"), "WAREID", line.get("WAREID"));
				if (note != null && note.get("NOTENO").equals(line.get("NOTENO")) && ware != null) {
					checkLine(accid, line, note.get("HOUSEID"), first(ware.get(field), "0"));
				}
			}
			return note == null ? new JSONObject().put("result", 0).put("msg", "单据不存在!") : ok("操作成功");
		}
		if (m.group(3).equals("barcode")) {
			String code = str(p.get("barcode"));
			Map<String, String> bar = find(table(accid, "warebarcode"), "BARCODE", code);
			Map<String, String> ware = find(table(accid, "warecode"), "WAREID", bar == null ? "" : bar.get("WAREID"));
			ware = ware != null ? ware : find(table(accid, "warecode"), "WARENO", code);
			if (ware == null || note == null) {
				return new JSONObject().put("result", 0).put("msg", "条码 " + code + " 无效!");
			}
			Map<String, String> line = row("noteno", p.get("noteno"));
			line.put("wareid", ware.get("WAREID"));
			line.put("colorid", bar == null ? "" : str(bar.get("COLORID")));
			line.put("sizeid", bar == null ? "" : str(bar.get("SIZEID")));
			line.put("amount", first(p.get("amount"), "1"));
			line.put("price", first(ware.get("RETAILSALE"), ware.get("PRICE"), "0"));
			Map<String, String> added = add(accid, t + "m", line);
			if (t.equals("warecheck")) {
				added.put("CHECKAMT", added.get("AMOUNT"));
				checkLine(accid, added, note.get("HOUSEID"), added.get("PRICE"));
			}
			return ok(ware.get("WARENO") + " " + str(ware.get("WARENAME")) + " 已添加");
		}
		JSONObject j = rule(action, accid, p);
		if (m.group(1) != null) {
			Map<String, String> row = find(table(accid, t + "h"), "ID", j.getString("msg"));
			Map<String, String> ep = find(table(accid, "employe"), "EPID", p.get("userid"));
			for (String k : new String[] { "OPERANT", "HANDNO", "REMARK", "HOUSEID" }) {
				row.put(k, str(row.get(k)));
			}
			row.put("OPERANT", ep == null ? "" : ep.get("EPNAME"));
			return j.put("OPERANT", row.get("OPERANT"));
		}
		double amount = 0, curr = 0;
		JSONArray rows = j.getJSONArray("rows");
		for (int i = 0; i < rows.length(); i++) {
			amount += num(rows.getJSONObject(i).optString("TOTALAMT"));
			curr += num(rows.getJSONObject(i).optString("TOTALCURR"));
		}
		// No "warning" (a date-limit notice): the screens toast any warning sent, even an empty one.
		return j.put("totalamount", fmt(amount)).put("totalcurr", fmt(curr));
	}

	/** An employee's check-in record of the day (classday) and shift (classid) asked for. */
	private Map<String, String> checkRecord(String accid, String epid, Map<String, String> p) {
		for (Map<String, String> c : table(accid, "checkwork")) {
			if (str(epid).equals(c.get("EPID")) && str(p.get("classday")).equals(c.get("CLASSDAY"))
					&& str(p.get("classid")).equals(c.get("CLASSID"))) {
				return c;
			}
		}
		return null;
	}

	/** Links between accounts: applications (ASKER sell or buy, TAG 0 open, 1 agreed, 2 refused). */
	private final List<Map<String, String>> links = new ArrayList<Map<String, String>>();
	/** Dealers and suppliers: SELLACCID sells to BUYACCID (CUSTID and PROVID as each books the other). */
	private final List<Map<String, String>> partnerRows = new ArrayList<Map<String, String>>();

	/** Wholesale distribution (配货): what the shared rules don't answer; null for other actions. */
	private JSONObject distribution(String action, String accid, Map<String, String> p) throws Exception {
		switch (action) {
		case "ordertowarepeim":
		case "sizetowarepeim": {
			// Auto-distribution into the note: the customer's submitted open orders' lines not yet
			// distributed (ordertowarepeim), or the sizes' amounts for every colour of the wares in
			// stock (sizetowarepeim); each cell at most the shop's stock less what the note holds.
			List<Map<String, String>> wanted = new ArrayList<Map<String, String>>();
			if (action.startsWith("order")) {
				for (Map<String, String> h : table(accid, "custorderh")) {
					if (!str(p.get("custid")).equals(h.get("CUSTID")) || !"1".equals(h.get("STATETAG")) || "1".equals(h.get("OVERBJ"))) {
						continue;
					}
					for (Map<String, String> line : table(accid, "custorderm")) {
						if (h.get("NOTENO").equals(line.get("NOTENO"))) {
							Map<String, String> w = new LinkedHashMap<String, String>(line);
							double done = 0;
							for (Map<String, String> d : table(accid, "warepeim")) {
								done += h.get("NOTENO").equals(d.get("ORDERNO")) && str(d.get("WAREID")).equals(line.get("WAREID"))
										&& str(d.get("COLORID")).equals(line.get("COLORID")) && str(d.get("SIZEID")).equals(line.get("SIZEID"))
												? num(d.get("AMOUNT")) : 0;
							}
							w.put("AMOUNT", fmt(num(line.get("AMOUNT")) - done));
							w.put("ORDERNO", h.get("NOTENO"));
							wanted.add(w);
						}
					}
				}
			} else {
				for (Map<String, String> ware : table(accid, "warecode")) {
					for (Map<String, String> c : table(accid, "color")) {
						for (int i = 1; i <= (int) num(p.get("count")); i++) {
							if (stock(accid, ware.get("WAREID"), c.get("COLORID"), p.get("sizeid" + i), p.get("houseid")) > 0) {
								Map<String, String> w = row("WAREID", ware.get("WAREID"));
								w.put("COLORID", c.get("COLORID"));
								w.put("SIZEID", p.get("sizeid" + i));
								w.put("AMOUNT", str(p.get("amount" + i)));
								wanted.add(w);
							}
						}
					}
				}
			}
			Map<String, String> cust = find(table(accid, "customer"), "CUSTID", p.get("custid"));
			List<Map<String, String>> lines = table(accid, "warepeim");
			double added = 0;
			for (Map<String, String> w : wanted) {
				Map<String, String> ware = find(table(accid, "warecode"), "WAREID", w.get("WAREID"));
				if (ware == null || !distributable(accid, ware, w.get("COLORID"), p)) {
					continue;
				}
				String noteno = str(p.get("noteno"));
				Map<String, String> old = cell(lines, noteno, w.get("WAREID"), str(w.get("COLORID")), str(w.get("SIZEID")));
				double held = old == null ? 0 : num(old.get("AMOUNT"));
				double amount = Math.min(num(w.get("AMOUNT")), stock(accid, w.get("WAREID"), w.get("COLORID"), w.get("SIZEID"), p.get("houseid")) - held);
				if (amount <= 0) {
					continue;
				}
				added += amount;
				if (old == null) {
					String discount = first(cust == null ? "" : cust.get("DISCOUNT"), "1");
					String price0 = first(w.get("PRICE0"), ware.get("RETAILSALE"), "0");
					Map<String, String> line = row("noteno", noteno);
					for (String k : new String[] { "WAREID", "COLORID", "SIZEID", "ORDERNO" }) {
						line.put(k.toLowerCase(), str(w.get(k)));
					}
					line.put("saleid", first(w.get("SALEID"), saleCode(accid)));
					line.put("amount", "0");
					line.put("price0", price0);
					line.put("discount", first(w.get("DISCOUNT"), discount));
					line.put("price", first(w.get("PRICE"), fmt(num(price0) * num(discount))));
					old = add(accid, "warepeim", line);
				}
				old.put("AMOUNT", fmt(held + amount));
				old.put("CURR", fmt(num(old.get("AMOUNT")) * num(old.get("PRICE"))));
			}
			return added > 0 ? ok("自动配货" + fmt(added)) : new JSONObject().put("result", 0).put("msg", "没有可配的商品!");
		}
		case "getdefaultcust": {
			// The customer written as default (writedefaultcust), with his price type and discount;
			// result 0 when there is none.
			Map<String, String> d = table(accid, "defaultcust").isEmpty() ? null : table(accid, "defaultcust").get(0);
			Map<String, String> cust = d == null ? null : find(table(accid, "customer"), "CUSTID", d.get("CUSTID"));
			if (cust == null) {
				return new JSONObject().put("result", 0).put("msg", "没有默认客户");
			}
			return new JSONObject().put("result", 1).put("CUSTID", cust.get("CUSTID")).put("CUSTNAME", str(cust.get("CUSTNAME")))
					.put("DISCOUNT", first(cust.get("DISCOUNT"), "1")).put("PRICETYPE", first(cust.get("PRICETYPE"), "0"));
		}
		case "getwarepeihbyid": {
			// The note with its customer's debt (BALCURR): his submitted wholesale notes less what was
			// paid on them; its salesman's, department's, shop's and customer's names.
			JSONObject j = rule(action, accid, p);
			Map<String, String> note = byKey(accid, "warepeih", p);
			double debt = 0;
			for (Map<String, String> h : table(accid, "wareouth")) {
				if (note != null && "1".equals(h.get("STATETAG")) && !str(note.get("CUSTID")).isEmpty() && note.get("CUSTID").equals(h.get("CUSTID"))) {
					debt += ("2".equals(h.get("NTID")) ? -1 : 1) * (num(view(accid, "wareouth", h).get("TOTALCURR")) - num(h.get("ZPAYCURR")));
				}
			}
			Map<String, String> saleman = note == null ? null : find(table(accid, "employe"), "EPID", note.get("SALEMANID"));
			for (int i = 0; i < j.getJSONArray("rows").length(); i++) {
				JSONObject r = j.getJSONArray("rows").getJSONObject(i);
				r.put("BALCURR", fmt(debt)).put("SALEMANNAME", saleman == null ? "" : str(saleman.get("EPNAME")));
				Map<String, String> cust = find(table(accid, "customer"), "CUSTID", r.optString("CUSTID"));
				r.put("PRICETYPE", r.has("PRICETYPE") || cust == null ? r.optString("PRICETYPE", "0") : first(cust.get("PRICETYPE"), "0"));
				r.put("DISCOUNT", r.has("DISCOUNT") || cust == null ? r.optString("DISCOUNT", "1") : first(cust.get("DISCOUNT"), "1"));
				for (String k : new String[] { "HOUSENAME", "CUSTNAME", "HANDNO", "REMARK", "DPTNAME" }) {
					r.put(k, r.optString(k));
				}
			}
			return j.put("BALCURR", fmt(debt));
		}
		case "getwarepeimsum": {
			// The size matrix of a ware on the note: its prices as the line's (PRICE0, DISCOUNT,
			// PRICE) and the shop's stock per cell (kclist).
			JSONObject j = noteLines(action, accid, p);
			JSONArray kc = new JSONArray();
			if (j.has("colorlist")) {
				for (int i = 0; i < j.getJSONArray("colorlist").length(); i++) {
					for (int k = 0; k < j.getJSONArray("sizelist").length(); k++) {
						String c = j.getJSONArray("colorlist").getJSONObject(i).getString("COLORID");
						String z = j.getJSONArray("sizelist").getJSONObject(k).getString("SIZEID");
						double amount = stock(accid, j.getString("WAREID"), c, z, p.get("houseid"));
						if (amount != 0) {
							kc.put(new JSONObject().put("COLORID", c).put("SIZEID", z).put("AMOUNT", fmt(amount)));
						}
					}
				}
				j.put("PRICE0", j.get("ZPRICE0")).put("DISCOUNT", j.get("ZDISCOUNT")).put("PRICE", j.get("ZPRICE")).put("kclist", kc);
				j.put("IMAGENAME0", j.optString("IMAGENAME0"));
			}
			return j;
		}
		case "writewarepeimsum": {
			// The cells sent numbered (colorid1, sizeid1, amount1, price01, discount1, price1 ...)
			// replace the note's ones of the ware; an amount of 0 takes the cell off.
			JSONArray cells = new JSONArray();
			for (int i = 1; i <= (int) num(p.get("count")); i++) {
				JSONObject c = new JSONObject();
				for (String k : new String[] { "colorid", "sizeid", "amount", "price0", "discount", "price" }) {
					c.put(k, str(p.get(k + i)));
				}
				cells.put(c);
			}
			Map<String, String> q = new HashMap<String, String>();
			for (String k : new String[] { "accid", "noteno", "wareid", "saleid" }) {
				q.put(k, str(p.get(k)));
			}
			q.put("colorsizelist", cells.toString());
			return noteLines("addwarepeimbatch", accid, q);
		}
		case "findwareouthware": {
			// The customer's wholesale lines of the ware (配码历史), newest first.
			List<Map<String, String>> rows = new ArrayList<Map<String, String>>();
			for (Map<String, String> line : table(accid, "wareoutm")) {
				Map<String, String> r = joined(accid, "wareoutm", line);
				if (str(p.get("wareid")).equals(line.get("WAREID")) && str(p.get("custid")).equals(r.get("CUSTID"))) {
					r.put("PRICE0", first(r.get("PRICE0"), r.get("PRICE")));
					r.put("DISCOUNT", first(line.get("DISCOUNT"), "1"));
					r.put("SALENAME", str(r.get("SALENAME")));
					rows.add(0, r);
				}
			}
			Map<String, String> q = new HashMap<String, String>();
			q.put("page", p.get("page"));
			q.put("rows", p.get("rows"));
			return list(accid, "wareoutm", rows, q);
		}
		case "listpeiuseware": {
			// The distribution notes of the shop not yet turned into sales notes that hold the ware
			// (配货占用), each with its amount of it and its customer (WLDWNAME).
			List<Map<String, String>> rows = new ArrayList<Map<String, String>>();
			for (Map<String, String> h : table(accid, "warepeih")) {
				double amount = 0;
				for (Map<String, String> line : table(accid, "warepeim")) {
					amount += h.get("NOTENO").equals(line.get("NOTENO")) && str(p.get("wareid")).equals(line.get("WAREID")) ? num(line.get("AMOUNT")) : 0;
				}
				if (amount != 0 && str(h.get("HOUSEID")).equals(p.get("houseid")) && find(table(accid, "wareouth"), "ORDERNO", h.get("NOTENO")) == null) {
					Map<String, String> r = view(accid, "warepeih", h);
					r.put("AMOUNT", fmt(amount));
					r.put("NOTETYPENAME", "配货单");
					r.put("WLDWNAME", str(r.get("CUSTNAME")));
					r.put("OPERANT", first(h.get("OPERANT"), h.get("LASTOP"), ""));
					r.put("REMARK", str(h.get("REMARK")));
					rows.add(r);
				}
			}
			Map<String, String> q = new HashMap<String, String>();
			q.put("page", p.get("page"));
			q.put("rows", p.get("rows"));
			return list(accid, "warepeih", rows, q);
		}
		case "warepeihlist": {
			// The distribution notes by state: 0 not submitted, 1 submitted, 2 turned into a sales
			// note (XSNOTENO), 3 all; with a ware (wareid, wareno) the notes holding it; quantities
			// with two decimals; total is "rows^quantity^money".
			String state = str(p.get("statetag"));
			List<Map<String, String>> rows = new ArrayList<Map<String, String>>();
			for (Map<String, String> h : table(accid, "warepeih")) {
				boolean done = !str(h.get("XSNOTENO")).isEmpty(), ware = str(p.get("wareid")).isEmpty() && str(p.get("wareno")).isEmpty();
				for (Map<String, String> line : table(accid, "warepeim")) {
					Map<String, String> w = find(table(accid, "warecode"), "WAREID", line.get("WAREID"));
					ware |= h.get("NOTENO").equals(line.get("NOTENO")) && w != null && distributable(accid, w, null, row("wareid", str(p.get("wareid"))))
							&& str(w.get("WARENO")).toLowerCase().contains(str(p.get("wareno")).toLowerCase());
				}
				if (ware && (state.equals("3") || state.equals("2") && done || !done && state.equals(str(h.get("STATETAG"))))) {
					Map<String, String> r = new LinkedHashMap<String, String>(h);
					r.put("XSNOTENO", str(h.get("XSNOTENO")));
					r.put("OVERBJ", done ? "1" : "0");
					rows.add(r);
				}
			}
			Map<String, String> q = new HashMap<String, String>(p);
			q.keySet().removeAll(java.util.Arrays.asList("statetag", "wareid", "wareno"));
			JSONObject j = list(accid, "warepeih", rows, q);
			double amt = 0, curr = 0;
			for (Map<String, String> r : rows) {
				Map<String, String> v = view(accid, "warepeih", r);
				amt += num(v.get("TOTALAMT"));
				curr += num(v.get("TOTALCURR"));
			}
			JSONArray out = j.getJSONArray("rows");
			for (int i = 0; i < out.length(); i++) {
				JSONObject r = out.getJSONObject(i);
				r.put("TOTALAMT", String.format(Locale.ROOT, "%.2f", num(r.optString("TOTALAMT")))).put("TOTALFACTAMT", r.optString("TOTALAMT"));
			}
			return j.put("total", j.getInt("total") + "^" + (int) amt + "^" + fmt(curr));
		}
		case "warepei2wareout": {
			// The note (phnoteno) turned into a wholesale note (NTID 1, not yet submitted: 拣货's
			// 已出库 tab lists those first): a picked one (state 4) with the picked quantities, one
			// sent on straight from 配货 (0, 1) with the distributed ones; tocash 1 also sends it to
			// the cash desk, as submitwareouth with zt 0 does. The note, now state 5, keeps the
			// sales note's number (XSNOTENO).
			Map<String, String> h = find(table(accid, "warepeih"), "NOTENO", p.get("phnoteno"));
			if (h == null || !"014".contains(str(h.get("STATETAG"))) || !str(h.get("XSNOTENO")).isEmpty()) {
				return new JSONObject().put("result", 0).put("msg", h == null ? "单据不存在!" : "单据状态已改变,请刷新!");
			}
			Map<String, String> f = new LinkedHashMap<String, String>(h);
			f.keySet().removeAll(java.util.Arrays.asList("ID", "NOTENO", "NOTEDATE", "STATETAG", "CHECKMAN", "OVERBJ", "PRTTAG"));
			f.put("PHNOTENO", h.get("NOTENO"));
			f.put("NTID", "1");
			if ("1".equals(p.get("tocash"))) {
				f.put("ZT", "0");
			}
			Map<String, String> out = add(accid, "wareouth", lower(f));
			String amount = "4".equals(h.get("STATETAG")) ? "FACTAMT" : "AMOUNT";
			for (Map<String, String> line : pickLines(accid, h.get("NOTENO"), null)) {
				if (num(line.get(amount)) != 0) {
					Map<String, String> copy = new LinkedHashMap<String, String>(line);
					copy.keySet().removeAll(java.util.Arrays.asList("ID", "FACTAMT", "CURR"));
					copy.put("NOTENO", out.get("NOTENO"));
					copy.put("AMOUNT", line.get(amount));
					add(accid, "wareoutm", lower(copy));
				}
			}
			h.put("STATETAG", "5");
			h.put("XSNOTENO", out.get("NOTENO"));
			return ok(out.get("NOTENO"));
		}
		case "sizegroupnamelist":
		case "sizegroupsizelist": {
			// The size groups (the distinct GROUPNO of the sizes), or the sizes of the group sent.
			List<Map<String, String>> rows = new ArrayList<Map<String, String>>();
			for (Map<String, String> size : table(accid, "sizecode")) {
				String g = str(size.get("GROUPNO"));
				if (action.equals("sizegroupsizelist") ? g.equals(p.get("sizegroupno")) : !g.isEmpty() && find(rows, "GROUPNO", g) == null) {
					rows.add(action.equals("sizegroupsizelist") ? size : row("GROUPNO", g));
				}
			}
			return list(accid, "sizecode", rows, new HashMap<String, String>());
		}
		case "getwareoutpaye":
		case "getrefundoutpaye":
		case "getincomebalnoteno": {
			// 收款详情 of a distribution note (other notes: null, for the shared rules): its total,
			// nothing collected on it, and its customer's debt and credit.
			Map<String, String> note = find(table(accid, "warepeih"), "NOTENO", p.get("noteno"));
			if (note == null) {
				return action.endsWith("paye") ? wareoutPaid(accid, p) : null;
			}
			Map<String, String> cust = find(table(accid, "customer"), "CUSTID", note.get("CUSTID"));
			String credit = cust == null ? "0" : first(cust.get("CREDITCURR"), "0");
			String debt = distribution("getwarepeihbyid", accid, row("noteno", note.get("NOTENO"))).getString("BALCURR");
			if (action.equals("getincomebalnoteno")) {
				return new JSONObject().put("CURR", debt).put("CREDITCURR", credit).put("CREDITOK", cust == null ? "0" : first(cust.get("CREDITOK"), "0"));
			}
			return ok("").put("TOTALCURR", view(accid, "warepeih", note).get("TOTALCURR")).put("BALCURR", debt).put("BALCURR0", credit)
					.put("FREECURR", "0").put("PAYLIST", new JSONArray());
		}
		case "findwareouth": {
			// The customer's goods on their way (在途): his wholesale notes not yet submitted and
			// the distribution notes not yet turned into sales notes.
			List<Map<String, String>> rows = new ArrayList<Map<String, String>>();
			for (String t : new String[] { "wareouth", "warepeih" }) {
				for (Map<String, String> h : table(accid, t)) {
					boolean open = t.equals("wareouth") ? "1".equals(h.get("NTID")) && !"1".equals(h.get("STATETAG")) : str(h.get("XSNOTENO")).isEmpty();
					if (open && str(p.get("custid")).equals(h.get("CUSTID"))) {
						Map<String, String> r = view(accid, t, h);
						r.put("NOTETYPE", t.equals("wareouth") ? "XS" : "PH");
						r.put("NOTENAME", t.equals("wareouth") ? "销售单" : "配货单");
						r.put("OPERANT", first(h.get("OPERANT"), h.get("LASTOP"), ""));
						rows.add(r);
					}
				}
			}
			Map<String, String> q = new HashMap<String, String>();
			for (String k : new String[] { "page", "rows", "findbox" }) {
				q.put(k, str(p.get(k)));
			}
			return list(accid, "wareouth", rows, q);
		}
		case "warepeimlistwp": {
			// The wares one can distribute to the customer from the shop: stock there (KCAMT), the
			// customer's open orders (ORDAMT) and what was delivered on them (OUTAMT), what this note
			// holds (PHAMT); total is "rows^quantity^money^wares" of the note.
			List<Map<String, String>> rows = new ArrayList<Map<String, String>>();
			double amt = 0, curr = 0;
			for (Map<String, String> ware : table(accid, "warecode")) {
				double kc = 0, ord = 0, out = 0, ph = 0;
				for (Map<String, String> c : table(accid, "color")) {
					for (Map<String, String> z : table(accid, "sizecode")) {
						kc += stock(accid, ware.get("WAREID"), c.get("COLORID"), z.get("SIZEID"), p.get("houseid"));
					}
				}
				for (Map<String, String> h : table(accid, "custorderh")) {
					if (str(p.get("custid")).equals(h.get("CUSTID")) && "1".equals(h.get("STATETAG"))) {
						for (Map<String, String> l : table(accid, "custorderm")) {
							ord += h.get("NOTENO").equals(l.get("NOTENO")) && ware.get("WAREID").equals(l.get("WAREID")) ? num(l.get("AMOUNT")) : 0;
						}
						for (Map<String, String> l : table(accid, "wareoutm")) {
							out += h.get("NOTENO").equals(l.get("ORDERNO")) && ware.get("WAREID").equals(l.get("WAREID")) ? num(l.get("AMOUNT")) : 0;
						}
					}
				}
				for (Map<String, String> l : table(accid, "warepeim")) {
					if (str(p.get("noteno")).equals(l.get("NOTENO")) && ware.get("WAREID").equals(l.get("WAREID"))) {
						ph += num(l.get("AMOUNT"));
						curr += num(l.get("CURR"));
					}
				}
				amt += ph;
				if ((kc != 0 || ord != 0 || ph != 0) && distributable(accid, ware, null, p)) {
					Map<String, String> r = new LinkedHashMap<String, String>(ware);
					r.put("IMAGENAME0", str(ware.get("IMAGENAME0")));
					r.put("RETAILSALE", first(ware.get("RETAILSALE"), "0"));
					r.put("KCAMT", fmt(kc));
					r.put("ORDAMT", fmt(ord));
					r.put("OUTAMT", fmt(out));
					r.put("PHAMT", fmt(ph));
					rows.add(r);
				}
			}
			Map<String, String> q = new HashMap<String, String>();
			for (String k : new String[] { "page", "rows", "findbox" }) {
				q.put(k, str(p.get(k)));
			}
			JSONObject j = list(accid, "warecode", rows, q);
			return j.put("total", j.getInt("total") + "^" + (int) amt + "^" + fmt(curr) + "^" + j.getInt("total"));
		}
		}
		return null;
	}

	/** Whether a ware (and colour) passes the auto-distribution filters sent. */
	private boolean distributable(String accid, Map<String, String> ware, String colorid, Map<String, String> p) {
		for (String k : new String[] { "wareid", "brandid", "typeid", "seasonname", "prodyear" }) {
			if (!str(p.get(k)).isEmpty() && !p.get(k).equals(ware.get(k.toUpperCase()))) {
				return false;
			}
		}
		for (String k : new String[] { "wareno", "warename" }) {
			if (!str(ware.get(k.toUpperCase())).toLowerCase().contains(str(p.get(k)).toLowerCase())) {
				return false;
			}
		}
		return colorid == null || str(p.get("colorid")).isEmpty() || p.get("colorid").equals(colorid);
	}

	/**
	 * My dealers (mybuyer...) and my suppliers (myseller...): one account asks another by its name,
	 * the other agrees or refuses; agreed, each lists the other.
	 */
	private JSONObject partners(String action, String accid, Map<String, String> p) throws Exception {
		boolean sell = action.contains("mybuyer");
		String me = sell ? "SELLACCID" : "BUYACCID", other = sell ? "BUYACCID" : "SELLACCID";
		String prefix = sell ? "BUY" : "SELL";
		switch (action) {
		case "addmybuyeracclink":
		case "addmyselleracclink": {
			Map<String, String> acc = find(accounts, "ACCNAME", p.get(sell ? "buyaccname" : "sellaccname"));
			if (acc == null || acc.get("ACCID").equals(accid)) {
				return new JSONObject().put("result", 0).put("msg", acc == null ? "该账号不存在!" : "不能添加自己!");
			}
			Map<String, String> link = row("ID", nextId());
			link.put(me, accid);
			link.put(other, acc.get("ACCID"));
			link.put("ASKER", sell ? "sell" : "buy");
			link.put("REQUEST", str(p.get("request")));
			link.put("REFUSE", "");
			link.put("TAG", "0");
			link.put("APPLYDATE", now());
			links.add(link);
			return ok("发送申请成功");
		}
		case "mybuyeracclinklist":
		case "myselleracclinklist":
		case "mybuyeracclinkbyid":
		case "myselleracclinkbyid": {
			// The applications others sent me.
			List<Map<String, String>> rows = new ArrayList<Map<String, String>>();
			for (Map<String, String> l : links) {
				if (accid.equals(l.get(me)) && !l.get("ASKER").equals(sell ? "sell" : "buy")
						&& (!action.endsWith("byid") || l.get("ID").equals(p.get("id")))) {
					rows.add(partnerView(l, other, prefix));
				}
			}
			Map<String, String> q = new LinkedHashMap<String, String>();
			q.put("page", p.get("page"));
			q.put("rows", p.get("rows"));
			return list(accid, "acclink", rows, q);
		}
		case "addmybuyer":
		case "addmyseller": {
			// My answer to an application: 1 agrees, 2 refuses.
			Map<String, String> link = null;
			for (Map<String, String> l : links) {
				if (accid.equals(l.get(me)) && str(p.get(other.toLowerCase())).equals(l.get(other)) && "0".equals(l.get("TAG"))) {
					link = l;
				}
			}
			if (link == null) {
				return new JSONObject().put("result", 0).put("msg", "申请不存在!");
			}
			link.put("TAG", str(p.get("tag")));
			link.put("REFUSE", str(p.get("refuse")));
			if ("1".equals(p.get("tag"))) {
				Map<String, String> r = row("ID", nextId());
				r.put("SELLACCID", link.get("SELLACCID"));
				r.put("BUYACCID", link.get("BUYACCID"));
				r.put("LASTDATE", now());
				partnerRows.add(r);
			}
			return ok("处理成功");
		}
		case "mybuyerlist":
		case "mysellerlist":
		case "mybuyerbyid":
		case "mysellerbyid": {
			List<Map<String, String>> rows = new ArrayList<Map<String, String>>();
			for (Map<String, String> r : partnerRows) {
				if (accid.equals(r.get(me)) && (!action.endsWith("byid") || r.get("ID").equals(p.get("id")))) {
					Map<String, String> row = partnerView(r, other, "");
					String ref = sell ? "CUSTID" : "PROVID";
					Map<String, String> booked = find(table(accid, sell ? "customer" : "provide"), ref, r.get(ref));
					row.put(ref, str(r.get(ref)));
					row.put(sell ? "CUSTNAME" : "PROVNAME", booked != null ? str(booked.get(sell ? "CUSTNAME" : "PROVNAME"))
							: first(row.get("COMPANY"), row.get("ACCNAME")));
					rows.add(row);
				}
			}
			Map<String, String> q = new LinkedHashMap<String, String>();
			q.put("page", p.get("page"));
			q.put("rows", p.get("rows"));
			q.put("findbox", p.get("findbox"));
			return list(accid, "partner", rows, q).put("result", 1);
		}
		case "updatemybuyerbyid":
		case "updatemysellerbyid":
		case "delmybuyerbyid": {
			Map<String, String> r = find(partnerRows, "ID", p.get("id"));
			if (r == null || !accid.equals(r.get(me))) {
				return new JSONObject().put("result", 0).put("msg", "记录不存在!");
			}
			if (action.startsWith("del")) {
				partnerRows.remove(r);
				return ok("删除成功");
			}
			r.put(sell ? "CUSTID" : "PROVID", str(p.get(sell ? "sellcustid" : "buyprovid")));
			return ok("修改成功");
		}
		}
		return null;
	}

	/**
	 * Wholesale picking (拣货) of submitted distribution notes (warepeih STATETAG 1 submitted, 2
	 * reviewed, 3 being picked, 4 picked, 5 sent to a wholesale sales note; 0 is back in 配货). The
	 * lists by tab (statetag 0 to 3), the state changes (opid), the picked quantity per line
	 * (FACTAMT) by ware and colour and per size, and the picked note turned into a sales note.
	 */
	private JSONObject picking(String action, String accid, Map<String, String> p) throws Exception {
		switch (action) {
		case "warepeihlist1": {
			// Tab statetag 0 (checktag 1 not reviewed, 0 reviewed), 1 and 2 (phcytag 1 with a
			// difference between picked and distributed, 0 without), 3 (prttag 1 sales note not
			// submitted, 0 submitted; fhtag 1 shipped, 0 not); 2 is all. total "rows^quantity^money".
			String[][] states = { { "1", "2" }, { "3" }, { "4" }, { "5" } };
			List<String> want = java.util.Arrays.asList(states[Math.min(3, (int) num(p.get("statetag")))]);
			String check = first(p.get("checktag"), "2"), diff = first(p.get("phcytag"), "2");
			List<Map<String, String>> rows = new ArrayList<Map<String, String>>();
			for (Map<String, String> h : table(accid, "warepeih")) {
				Map<String, String> row = pickView(accid, h);
				double cy = num(row.get("TOTALCYAMT"));
				if (want.contains(row.get("STATETAG")) && (check.equals("2") || row.get("STATETAG").equals(check.equals("1") ? "1" : "2"))
						&& (diff.equals("2") || (cy != 0) == diff.equals("1"))
						&& (first(p.get("prttag"), "2").equals("2") || !first(p.get("prttag")).equals(row.get("POSTED")))
						&& (first(p.get("fhtag"), "2").equals("2") || first(p.get("fhtag")).equals(row.get("OVERBJ")))) {
					rows.add(row);
				}
			}
			Map<String, String> q = new LinkedHashMap<String, String>();
			for (String k : new String[] { "page", "rows", "findbox", "mindate", "maxdate", "custid" }) {
				q.put(k, str(p.get(k)));
			}
			double amt = 0, curr = 0;
			for (Map<String, String> row : rows) {
				amt += num(row.get("TOTALAMT"));
				curr += num(row.get("TOTALCURR"));
				row.put("TOTALAMT", String.format(Locale.ROOT, "%.2f", num(row.get("TOTALAMT"))));
			}
			JSONObject j = list(accid, "warepeihpick", rows, q);
			return j.put("total", j.getInt("total") + "^" + (long) amt + "^" + fmt(curr));
		}
		case "changewarepeihbyid": {
			// opid: 0 back to 配货, 1 review, 2 cancel the review, 3 start picking, 4 stop picking,
			// 5 picking done, 6 back to picking, 7 shipped (OVERBJ), 8 printed in the background.
			Map<String, String> h = find(table(accid, "warepeih"), "NOTENO", p.get("noteno"));
			int opid = (int) num(p.get("opid"));
			String[] from = { "12", "1", "2", "2", "3", "3", "4", "5", "5" };
			String[] to = { "0", "2", "1", "3", "2", "4", "3", "5", "5" };
			if (h == null || opid < 0 || opid > 8 || !from[opid].contains(str(h.get("STATETAG")))) {
				return new JSONObject().put("result", 0).put("msg", "单据状态已改变,请刷新!");
			}
			List<Map<String, String>> lines = pickLines(accid, h.get("NOTENO"), null);
			double picked = 0;
			for (Map<String, String> line : lines) {
				picked += num(line.get("FACTAMT"));
				if (opid == 4) {
					line.put("FACTAMT", "0");
				}
			}
			if (opid == 5 && picked == 0) {
				return new JSONObject().put("result", 0).put("msg", "单据尚未捡货,不能完成捡货!");
			}
			if (opid == 1 || opid == 2) {
				Map<String, String> ep = find(table(accid, "employe"), "EPID", p.get("epid"));
				h.put("CHECKMAN", opid == 2 || ep == null ? "" : str(ep.get("EPNAME")));
			}
			h.put(opid == 7 ? "OVERBJ" : opid == 8 ? "PRTTAG" : "STATETAG", opid >= 7 ? "1" : to[opid]);
			return ok("操作成功");
		}
		case "warepeimchecksumlist": {
			// The note's lines by ware, colour and sale type: to pick (AMOUNT), picked (FACTAMT) and
			// the difference (BALAMT); cxfs 0 not picked yet, 1 picked, 2 picked with a
			// difference, 3 all; total is "rows^quantity^wares and colours".
			Map<String, Map<String, String>> groups = new LinkedHashMap<String, Map<String, String>>();
			double amount = 0;
			for (Map<String, String> line : pickLines(accid, p.get("noteno"), null)) {
				Map<String, String> v = view(accid, "warepeim", line);
				String key = v.get("WAREID") + "/" + v.get("COLORID") + "/" + str(v.get("SALEID"));
				Map<String, String> g = groups.get(key);
				if (g == null) {
					g = new LinkedHashMap<String, String>();
					for (String k : new String[] { "WAREID", "WARENO", "WARENAME", "COLORID", "COLORNAME", "SALEID", "UNITS", "LOCALE" }) {
						g.put(k, str(v.get(k)));
					}
					g.put("IMAGENAME0", "");
					g.put("AMOUNT", "0");
					g.put("FACTAMT", "0");
					groups.put(key, g);
				}
				g.put("AMOUNT", fmt(num(g.get("AMOUNT")) + num(line.get("AMOUNT"))));
				g.put("FACTAMT", fmt(num(g.get("FACTAMT")) + num(line.get("FACTAMT"))));
				amount += num(line.get("AMOUNT"));
			}
			int cxfs = (int) num(first(p.get("cxfs"), "3"));
			List<Map<String, String>> rows = new ArrayList<Map<String, String>>();
			for (Map<String, String> g : groups.values()) {
				double a = num(g.get("AMOUNT")), f = num(g.get("FACTAMT"));
				if (cxfs == 3 || (cxfs == 0 && f == 0) || (cxfs == 1 && f != 0) || (cxfs == 2 && f != 0 && f != a)) {
					for (String k : new String[] { "AMOUNT", "FACTAMT" }) {
						g.put(k, String.format(Locale.ROOT, "%.2f", num(g.get(k))));
					}
					g.put("BALAMT", String.format(Locale.ROOT, "%.2f", f - a));
					rows.add(g);
				}
			}
			Map<String, String> q = new LinkedHashMap<String, String>();
			for (String k : new String[] { "page", "rows", "findbox" }) {
				q.put(k, str(p.get(k)));
			}
			JSONObject j = list(accid, "warepeimcheck", rows, q);
			return j.put("total", j.getInt("total") + "^" + (long) amount + "^" + groups.size());
		}
		case "getwarepeimchecksum":
		case "writewarepeimchecksum": {
			// One ware and colour of the note by size: to pick, picked and the difference; writing
			// stores the picked quantities sent (id1.., factamt1.., count).
			List<Map<String, String>> lines = pickLines(accid, p.get("noteno"), p);
			if (action.startsWith("write")) {
				for (int i = 1; i <= (int) num(p.get("count")); i++) {
					Map<String, String> line = find(lines, "ID", p.get("id" + i));
					if (line == null) {
						return new JSONObject().put("result", 0).put("msg", "记录不存在!");
					}
					line.put("FACTAMT", fmt(num(p.get("factamt" + i))));
				}
				return ok("操作成功");
			}
			JSONArray sizes = new JSONArray();
			JSONObject j = ok("").put("WAREID", str(p.get("wareid"))).put("COLORID", str(p.get("colorid"))).put("COLORNAME", "");
			for (Map<String, String> line : lines) {
				Map<String, String> v = view(accid, "warepeim", line);
				j.put("COLORNAME", str(v.get("COLORNAME")));
				long a = (long) num(line.get("AMOUNT")), f = (long) num(line.get("FACTAMT"));
				sizes.put(new JSONObject().put("ID", line.get("ID")).put("SIZEID", str(line.get("SIZEID")))
						.put("SIZENAME", str(v.get("SIZENAME"))).put("AMOUNT", String.valueOf(a)).put("FACTAMT", String.valueOf(f))
						.put("BALAMT", String.valueOf(f - a)));
			}
			return j.put("amountlist", sizes);
		}
		}
		return null;
	}

	/** The lines of a distribution note, those of one ware, colour and sale type when w names them. */
	private List<Map<String, String>> pickLines(String accid, String noteno, Map<String, String> w) {
		List<Map<String, String>> out = new ArrayList<Map<String, String>>();
		for (Map<String, String> line : table(accid, "warepeim")) {
			if (str(noteno).equals(line.get("NOTENO")) && (w == null || (str(w.get("wareid")).equals(line.get("WAREID"))
					&& str(w.get("colorid")).equals(str(line.get("COLORID"))) && str(w.get("saleid")).equals(str(line.get("SALEID")))))) {
				out.add(line);
			}
		}
		return out;
	}

	/** A distribution note as the picking tabs show it: picked quantity and its difference. */
	private Map<String, String> pickView(String accid, Map<String, String> h) {
		Map<String, String> row = view(accid, "warepeih", h);
		double fact = 0;
		for (Map<String, String> line : pickLines(accid, h.get("NOTENO"), null)) {
			fact += num(line.get("FACTAMT"));
		}
		row.put("TOTALFACTAMT", String.format(Locale.ROOT, "%.2f", fact));
		row.put("TOTALCYAMT", String.format(Locale.ROOT, "%.2f", fact - num(row.get("TOTALAMT"))));
		for (String k : new String[] { "CHECKMAN", "XSNOTENO", "CUSTNAME", "OPERANT" }) {
			row.put(k, str(row.get(k)));
		}
		for (String k : new String[] { "STATETAG", "PRTTAG", "OVERBJ" }) {
			row.put(k, first(row.get(k), "0"));
		}
		// Sent to stock-out: POSTED 1 once its sales note is submitted (prttag 1 lists the others).
		Map<String, String> sale = find(table(accid, "wareouth"), "NOTENO", row.get("XSNOTENO"));
		row.put("POSTED", sale != null && "1".equals(sale.get("STATETAG")) ? "1" : "0");
		return row;
	}

	/**
	 * My dealers' stock (...buyerwarefx per ware, hzfs 1 and 2 also per colour and size;
	 * ...warebuyerfx per dealer): each dealer's own received lines (AMOUNTRK) and sales (AMOUNTXS),
	 * AMOUNTJC the rest, RATEWC sold of received in per cent; list... reuses its total...'s filters.
	 * My ware (wareid, or the wareno typed) and type (typeid) narrow by the dealer's ware number and type name.
	 */
	private JSONObject dealerStock(String action, String accid, Map<String, String> p) throws Exception {
		String key = accid + "/" + action.replaceFirst("^(list|total)", "");
		if (action.startsWith("total")) {
			reportFilters.put(key, p);
		}
		Map<String, String> f = action.startsWith("total") || !reportFilters.containsKey(key) ? p : reportFilters.get(key);
		boolean perWare = action.contains("buyerware");
		boolean perNote = action.endsWith("jxcmxbuyer");
		String by = perNote ? "NOTENO" : !perWare ? "ACCID" : "1".equals(p.get("hzfs")) ? "WARENO,COLORNAME" : "2".equals(p.get("hzfs")) ? "WARENO,COLORNAME,SIZENAME" : "WARENO";
		List<Map<String, String>> rows = new ArrayList<Map<String, String>>();
		Map<String, String> ware = find(table(accid, "warecode"), "WAREID", f.get("wareid"));
		Map<String, String> type = find(table(accid, "waretype"), "TYPEID", f.get("typeid"));
		for (Map<String, String> r : partnerRows) {
			String dealer = r.get("BUYACCID");
			if (!accid.equals(r.get("SELLACCID")) || (f.get("buyeraccid") != null && !dealer.equals(f.get("buyeraccid")))) {
				continue;
			}
			for (Map<String, String> line : reportLines(dealer, "wareinm", "wareoutm")) {
				Map<String, String> own = find(table(dealer, "warecode"), "WAREID", line.get("WAREID"));
				Map<String, String> ownType = own == null ? null : find(table(dealer, "waretype"), "TYPEID", own.get("TYPEID"));
				if (!inDates(str(line.get("NOTEDATE")), f.get("mindate"), f.get("maxdate"))
						|| !str(line.get("WARENO")).toLowerCase().contains(str(ware != null ? ware.get("WARENO") : f.get("wareno")).toLowerCase())
						|| !str(line.get("WARENAME")).contains(str(f.get("warename")))
						|| type != null && (ownType == null || !str(type.get("TYPENAME")).equals(ownType.get("TYPENAME")))) {
					continue;
				}
				double amount = num(line.get("AMOUNT"));
				line.put("AMOUNTRK", fmt(Math.max(amount, 0)));
				line.put("AMOUNTXS", fmt(Math.max(-amount, 0)));
				line.put("AMOUNTJC", fmt(amount));
				line.put("ACCID", dealer);
				line.put("COMPANY", str(account(dealer).get("COMPANY")));
				rows.add(line);
			}
		}
		rows = grouped(rows, by);
		if (perNote) {
			rows.sort((x, y) -> compare(str(x.get("NOTEDATE")), str(y.get("NOTEDATE"))));
		}
		double rk = 0, xs = 0;
		for (Map<String, String> g : rows) {
			rk += num(g.get("AMOUNTRK"));
			xs += num(g.get("AMOUNTXS"));
		}
		double bal = 0;
		for (Map<String, String> g : rows) {
			g.put("RATEWC", fmt(100 * rate(num(g.get("AMOUNTXS")), num(g.get("AMOUNTRK")))));
			g.put("RATERK", fmt(100 * rate(num(g.get("AMOUNTRK")), rk)));
			g.put("RATEXS", fmt(100 * rate(num(g.get("AMOUNTXS")), xs)));
			if (perNote) {
				bal += num(g.get("AMOUNTJC"));
				g.put("AMOUNT0", g.get("AMOUNTRK"));
				g.put("AMOUNT1", g.get("AMOUNTXS"));
				g.put("AMOUNT2", fmt(bal));
				g.put("NOTETYPE", num(g.get("AMOUNTJC")) < 0 ? "销售" : "进货");
				g.put("WLREMARK", str(g.get("REMARK")));
				g.put("ROWNUMBER", String.valueOf(rows.indexOf(g) + 1));
			}
		}
		if (perNote && action.startsWith("total")) {
			return ok("").put("warning", "").put("TOTALAMT0", fmt(rk)).put("TOTALAMT1", fmt(xs)).put("BALAMT", fmt(rk - xs));
		}
		if (action.startsWith("total")) {
			return ok("").put("warning", "").put("TOTALAMTRK", fmt(rk)).put("TOTALAMTXS", fmt(xs)).put("TOTALAMTJC", fmt(rk - xs))
					.put("RATEWC", fmt(100 * rate(xs, rk))).put("CURRDATETIME", now());
		}
		Map<String, String> q = new LinkedHashMap<String, String>();
		q.put("page", p.get("page"));
		q.put("rows", p.get("rows"));
		return list(accid, "dealerstock", rows, q);
	}

	/**
	 * My suppliers' submitted wholesale notes to me (their CUSTID as they book me) not yet loaded
	 * (sellerwareouthlist), and one loaded (loadsellerwareout) into a new receipt of mine: wares
	 * matched by number, colours and sizes by name.
	 */
	private JSONObject sellerNotes(String action, String accid, Map<String, String> p) throws Exception {
		List<Map<String, String>> rows = new ArrayList<Map<String, String>>();
		for (Map<String, String> r : partnerRows) {
			String seller = r.get("SELLACCID");
			if (!accid.equals(r.get("BUYACCID")) || p.get("sellaccid") != null && !seller.equals(p.get("sellaccid"))) {
				continue;
			}
			for (Map<String, String> h : table(seller, "wareouth")) {
				if ("1".equals(h.get("STATETAG")) && !str(h.get("CUSTID")).isEmpty() && h.get("CUSTID").equals(r.get("CUSTID"))
						&& (p.get("noteno") == null || h.get("NOTENO").equals(p.get("noteno")))
						&& find(table(accid, "wareinh"), "SELLNOTENO", seller + "/" + h.get("NOTENO")) == null) {
					Map<String, String> row = new LinkedHashMap<String, String>(h);
					Map<String, String> prov = find(table(accid, "provide"), "PROVID", r.get("PROVID"));
					row.put("ACCID", seller);
					row.put("PROVID", str(r.get("PROVID")));
					row.put("PROVNAME", prov == null ? "" : str(prov.get("PROVNAME")));
					row.put("TOTALAMT", str(h.get("TOTALAMT")));
					row.put("TOTALCURR", str(h.get("TOTALCURR")));
					rows.add(row);
				}
			}
		}
		if (action.equals("sellerwareouthlist")) {
			return list(accid, "sellerwareouth", rows, p);
		}
		if (rows.isEmpty()) {
			return new JSONObject().put("result", 0).put("msg", "发货单不存在!");
		}
		Map<String, String> note = rows.get(0);
		Map<String, String> q = new LinkedHashMap<String, String>(p);
		q.keySet().removeAll(java.util.Arrays.asList("noteno", "sellaccid"));
		q.put("provid", note.get("PROVID"));
		JSONObject head = handler("addwareinh", accid, q);
		head = head != null ? head : rule("addwareinh", accid, q);
		find(table(accid, "wareinh"), "NOTENO", head.getString("NOTENO")).put("SELLNOTENO", note.get("ACCID") + "/" + note.get("NOTENO"));
		for (Map<String, String> line : table(note.get("ACCID"), "wareoutm")) {
			Map<String, String> ware = find(table(note.get("ACCID"), "warecode"), "WAREID", line.get("WAREID"));
			Map<String, String> mine = ware == null ? null : find(table(accid, "warecode"), "WARENO", ware.get("WARENO"));
			Map<String, String> color = find(table(note.get("ACCID"), "color"), "COLORID", line.get("COLORID"));
			Map<String, String> size = find(table(note.get("ACCID"), "sizecode"), "SIZEID", line.get("SIZEID"));
			color = color == null ? null : find(table(accid, "color"), "COLORNAME", color.get("COLORNAME"));
			size = size == null ? null : find(table(accid, "sizecode"), "SIZENAME", size.get("SIZENAME"));
			if (line.get("NOTENO").equals(note.get("NOTENO")) && mine != null && color != null && size != null) {
				Map<String, String> b = new LinkedHashMap<String, String>(q);
				b.put("noteno", head.getString("NOTENO"));
				b.put("wareid", mine.get("WAREID"));
				for (String k : new String[] { "PRICE0", "PRICE", "DISCOUNT" }) {
					b.put(k.toLowerCase(), str(line.get(k)));
				}
				b.put("colorsizelist", new JSONArray().put(new JSONObject().put("colorid", color.get("COLORID"))
						.put("sizeid", size.get("SIZEID")).put("amount", line.get("AMOUNT"))).toString());
				JSONObject added = handler("addwareinmbatch", accid, b);
				if (added == null) {
					rule("addwareinmbatch", accid, b);
				}
			}
		}
		return head;
	}

	/**
	 * 下传客户销售: my dealers' submitted sales notes (returns negative) not yet brought down become
	 * submitted customer sales notes of the customer each dealer is booked as (the link's CUSTID),
	 * wares matched by number, colours and sizes by name.
	 */
	private JSONObject dealerSales(String accid, Map<String, String> p) throws Exception {
		int brought = 0;
		Map<String, String> ep = find(table(accid, "employe"), "EPID", p.get("userid"));
		for (Map<String, String> r : partnerRows) {
			String dealer = r.get("BUYACCID");
			if (!accid.equals(r.get("SELLACCID")) || str(r.get("CUSTID")).isEmpty()) {
				continue;
			}
			for (Map<String, String> h : new ArrayList<Map<String, String>>(table(dealer, "wareouth"))) {
				if (!"1".equals(h.get("STATETAG")) || find(table(accid, "custsaleh"), "FROMNOTENO", dealer + "/" + h.get("NOTENO")) != null) {
					continue;
				}
				Map<String, String> f = row("custid", r.get("CUSTID"));
				f.put("statetag", "1");
				f.put("handno", "");
				f.put("remark", str(h.get("REMARK")));
				f.put("fromnoteno", dealer + "/" + h.get("NOTENO"));
				f.put("operant", ep == null ? "" : str(ep.get("EPNAME")));
				Map<String, String> note = add(accid, "custsaleh", f);
				note.put("NOTEDATE", first(h.get("NOTEDATE"), note.get("NOTEDATE")));
				for (Map<String, String> line : table(dealer, "wareoutm")) {
					Map<String, String> ware = find(table(dealer, "warecode"), "WAREID", line.get("WAREID"));
					Map<String, String> mine = ware == null ? null : find(table(accid, "warecode"), "WARENO", ware.get("WARENO"));
					if (!h.get("NOTENO").equals(line.get("NOTENO")) || mine == null) {
						continue;
					}
					Map<String, String> color = find(table(dealer, "color"), "COLORID", line.get("COLORID"));
					Map<String, String> size = find(table(dealer, "sizecode"), "SIZEID", line.get("SIZEID"));
					color = color == null ? null : find(table(accid, "color"), "COLORNAME", color.get("COLORNAME"));
					size = size == null ? null : find(table(accid, "sizecode"), "SIZENAME", size.get("SIZENAME"));
					Map<String, String> l = row("noteno", note.get("NOTENO"));
					l.put("wareid", mine.get("WAREID"));
					l.put("colorid", color == null ? "" : color.get("COLORID"));
					l.put("sizeid", size == null ? "" : size.get("SIZEID"));
					l.put("amount", fmt(returned(h) * num(line.get("AMOUNT"))));
					l.put("price", first(line.get("PRICE"), "0"));
					add(accid, "custsalem", l);
				}
				brought++;
			}
		}
		return brought == 0 ? new JSONObject().put("result", 0).put("msg", "没有可下传的客户销售单!") : ok("下传成功");
	}

	/** Whether the buyer account asked to join the seller's (an application not refused) or is its dealer. */
	private boolean linked(String buyaccid, String sellaccid) {
		for (Map<String, String> l : links) {
			if (buyaccid.equals(l.get("BUYACCID")) && sellaccid.equals(l.get("SELLACCID")) && !"2".equals(l.get("TAG"))) {
				return true;
			}
		}
		for (Map<String, String> r : partnerRows) {
			if (buyaccid.equals(r.get("BUYACCID")) && sellaccid.equals(r.get("SELLACCID"))) {
				return true;
			}
		}
		return false;
	}

	/** A link or partner row with the other account's name, company, mobile and contact. */
	private Map<String, String> partnerView(Map<String, String> r, String other, String prefix) {
		Map<String, String> row = new LinkedHashMap<String, String>(r);
		Map<String, String> acc = find(accounts, "ACCID", r.get(other));
		if (prefix.isEmpty()) {
			row.put("ACCID", r.get(other));
		}
		row.put(prefix + "ACCNAME", acc == null ? "" : str(acc.get("ACCNAME")));
		for (String k : new String[] { "COMPANY", "MOBILE", "LINKMAN" }) {
			row.put(k, acc == null ? "" : str(acc.get(k)));
		}
		return row;
	}

	private static final Pattern SCAN = Pattern.compile("(provorder|warein|wareout|custorder|allotorder|allotout|allotin|refundask|warepeicheck|custcheck|custsale)barcode");

	/**
	 * A barcode scanned into a note: warebarcode's BARCODE (or a ware's WARENO) adds a line of the
	 * ware, colour and size with the amount sent (negative for returns), at the ware's buying
	 * price or the selling price of the pricetype sent, less the discount sent.
	 */
	private JSONObject scan(String doc, String accid, Map<String, String> p) throws Exception {
		String code = str(p.get("barcode"));
		Map<String, String> bar = find(table(accid, "warebarcode"), "BARCODE", code);
		Map<String, String> ware = find(table(accid, "warecode"), "WAREID", bar == null ? "" : bar.get("WAREID"));
		ware = ware != null ? ware : find(table(accid, "warecode"), "WARENO", code);
		if (ware == null) {
			return new JSONObject().put("result", 0).put("msg", "条码 " + code + " 无效!");
		}
		boolean buying = doc.equals("warein") || doc.equals("provorder");
		Map<String, String> line = row("noteno", str(p.get("noteno")));
		line.put("wareid", ware.get("WAREID"));
		line.put("colorid", bar == null ? "" : str(bar.get("COLORID")));
		line.put("sizeid", bar == null ? "" : str(bar.get("SIZEID")));
		line.put("amount", first(p.get("amount"), "1"));
		line.put("price0", first(listPrice(ware, buying, str(p.get("pricetype"))), ware.get("PRICE"), "0"));
		line.put("discount", first(p.get("discount"), "1"));
		line.put("price", fmt(num(line.get("price0")) * num(line.get("discount"))));
		if (doc.equals("wareout")) {
			line.put("saleid", first(p.get("saleid"), saleCode(accid)));
		}
		add(accid, name(doc + "m"), line);
		return ok(ware.get("WARENO") + " " + str(ware.get("WARENAME")) + " 已添加");
	}

	/**
	 * 收款明细 of a wholesale note (退款明细 of a return, getrefundoutpaye): its quantity and total,
	 * the allowance on it (FREECURR), the amount to settle (CHECKCURR: the total less the allowance),
	 * what was collected each way (PAYLIST), what stays owed on it (QKCURR), the customer's balance
	 * after it (his submitted notes less what was collected and allowed on them) and his credit
	 * limit (BALCURR0).
	 */
	private JSONObject wareoutPaid(String accid, Map<String, String> p) throws Exception {
		Map<String, String> note = find(table(accid, "wareouth"), "NOTENO", p.get("noteno"));
		if (note == null) {
			return new JSONObject().put("result", 0).put("msg", "单据不存在!");
		}
		double debt = 0;
		for (Map<String, String> h : table(accid, "wareouth")) {
			if ((h == note || "1".equals(h.get("STATETAG"))) && str(h.get("NTID")).matches("[12]") && !str(note.get("CUSTID")).isEmpty()
					&& note.get("CUSTID").equals(h.get("CUSTID"))) {
				debt += returned(h) * (num(view(accid, "wareouth", h).get("TOTALCURR")) - num(h.get("ZPAYCURR")) - num(h.get("PAYCURR0")));
			}
		}
		JSONArray paid = new JSONArray(first(note.get("PAYLIST"), "[]")), pays = new JSONArray();
		for (int i = 0; i < paid.length(); i++) {
			Map<String, String> w = find(table(accid, "payway"), "PAYID", paid.getJSONObject(i).optString("payid"));
			pays.put(new JSONObject().put("PAYNAME", w == null ? "" : str(w.get("PAYNAME"))).put("PAYNO", w == null ? "" : str(w.get("PAYNO")))
					.put("CURR", paid.getJSONObject(i).optString("paycurr")));
		}
		Map<String, String> cust = find(table(accid, "customer"), "CUSTID", note.get("CUSTID"));
		Map<String, String> shown = view(accid, "wareouth", note);
		double check = num(shown.get("TOTALCURR")) - num(note.get("PAYCURR0"));
		return ok("").put("TOTALCURR", shown.get("TOTALCURR")).put("BALCURR", fmt(debt))
				.put("BALCURR0", cust == null ? "0" : first(cust.get("CREDITCURR"), "0")).put("FREECURR", fmt(num(note.get("PAYCURR0"))))
				.put("PAYLIST", pays).put("TOTALAMT", shown.get("TOTALAMT")).put("CHECKCURR", fmt(check))
				.put("QKCURR", fmt(check - num(note.get("ZPAYCURR"))));
	}

	/** The account's default sale type (its first), "" when it has none. */
	private String saleCode(String accid) {
		List<Map<String, String>> codes = table(accid, "salecode");
		return codes.isEmpty() ? "" : str(codes.get(0).get("SALEID"));
	}

	private static final Pattern LIMIT = Pattern.compile("(write(all)?)?employe(house|housein|houseout|brand|cust|prov)(list)?");

	/**
	 * An employee's data permissions: the shops (in, out), brands, customers or suppliers granted,
	 * listed with SELBJ 1 for the granted ones; written one by one (value 1 grants, 0 takes back) or
	 * all at once.
	 */
	private JSONObject limit(Matcher m, String accid, Map<String, String> p) throws Exception {
		String kind = m.group(3);
		String t = kind.startsWith("house") ? "warehouse" : kind.equals("cust") ? "customer"
				: kind.equals("prov") ? "provide" : "brand";
		String id = idColumn(t).toUpperCase();
		List<Map<String, String>> granted = table(accid, "employe" + kind + "_grant");
		String epid = str(p.get("epid"));
		if (m.group(4) != null) {
			List<Map<String, String>> rows = new ArrayList<Map<String, String>>();
			for (Map<String, String> r : table(accid, t)) {
				Map<String, String> row = new LinkedHashMap<String, String>(r);
				boolean on = false;
				for (Map<String, String> g : granted) {
					on |= epid.equals(g.get("EPID")) && r.get(id).equals(g.get(id));
				}
				row.put("SELBJ", on ? "1" : "0");
				rows.add(row);
			}
			return list(accid, t, rows, p);
		}
		List<String> ids = new ArrayList<String>();
		if (m.group(2) != null) {
			for (Map<String, String> r : table(accid, t)) {
				ids.add(r.get(id));
			}
		} else {
			ids.add(str(p.get(id.toLowerCase())));
		}
		for (String one : ids) {
			granted.removeIf(g -> epid.equals(g.get("EPID")) && one.equals(g.get(id)));
			if ("1".equals(p.get("value"))) {
				Map<String, String> g = row("EPID", epid);
				g.put(id, one);
				granted.add(g);
			}
		}
		return ok("授权成功");
	}

	/**
	 * The retail settlement daily: the paid retail notes that pass the filters, each with its
	 * payments by pay way (PAYCURR&lt;payid&gt;, from the paylist its checkout sent); the total...
	 * action answers their sums and the pay-way columns.
	 */
	private JSONObject retailDaily(String action, String accid, Map<String, String> p) throws Exception {
		List<Map<String, String>> notes = new ArrayList<Map<String, String>>();
		Map<String, Double> byWay = new LinkedHashMap<String, Double>();
		Map<String, Double> sums = new LinkedHashMap<String, Double>();
		Map<String, String> filter = new HashMap<String, String>(p);
		if (action.startsWith("list") && completionQueries.containsKey(str(p.get("sumsql")))) {
			// The list reads the conditions the total kept under the sumsql it answered.
			filter.putAll(completionQueries.get(p.get("sumsql")));
		}
		filter.keySet().removeAll(java.util.Arrays.asList("sort", "page", "rows", "sumsql"));
		for (Map<String, String> stored : table(accid, "wareouth")) {
			Map<String, String> note = view(accid, "wareouth", stored);
			if (!"0".equals(note.get("NTID")) || !"1".equals(note.get("STATETAG")) || !matches(note, filter)) {
				continue;
			}
			for (Map<String, String> way : table(accid, "payway")) {
				note.put("PAYCURR" + way.get("PAYID"), "0");
			}
			JSONArray paid = new JSONArray(first(note.get("PAYLIST"), "[]"));
			for (int i = 0; i < paid.length(); i++) {
				String id = paid.getJSONObject(i).optString("payid");
				note.put("PAYCURR" + id, fmt(num(note.get("PAYCURR" + id)) + num(paid.getJSONObject(i).optString("paycurr"))));
				byWay.put(id, (byWay.containsKey(id) ? byWay.get(id) : 0) + num(paid.getJSONObject(i).optString("paycurr")));
			}
			for (String k : new String[] { "TOTALAMT", "TOTALCURR", "FREECURR", "JFCURR", "CHECKCURR", "ZPAYCURR", "CHANGECURR" }) {
				note.put(k, fmt(num(note.get(k))));
				sums.put(k, (sums.containsKey(k) ? sums.get(k) : 0) + num(note.get(k)));
			}
			notes.add(note);
		}
		if (action.startsWith("list")) {
			return list(accid, "retaildaily", notes, p);
		}
		String sumsql = accid + "sy";
		completionQueries.put(sumsql, filter);
		JSONObject j = ok("").put("warning", "").put("sumsql", sumsql);
		for (String k : new String[] { "TOTALAMT", "TOTALCURR", "FREECURR", "JFCURR", "CHECKCURR", "ZPAYCURR", "CHANGECURR" }) {
			j.put(k.toLowerCase(), fmt(sums.containsKey(k) ? sums.get(k) : 0));
		}
		JSONArray columns = new JSONArray();
		double cash = 0;
		for (Map<String, String> way : table(accid, "payway")) {
			double curr = byWay.containsKey(way.get("PAYID")) ? byWay.get(way.get("PAYID")) : 0;
			cash += str(way.get("PAYNAME")).contains("现金") ? curr : 0;
			columns.put(new JSONObject(way).put("CURR", fmt(curr)));
		}
		return j.put("columns", columns).put("xjpaycurr", fmt(cash));
	}

	/** The conditions of each account's last order completion (totalcustorderwc), reconciliation and retail daily query. */
	private final Map<String, Map<String, String>> completionQueries = new HashMap<String, Map<String, String>>();

	/**
	 * Order completion: the customer order lines (ordered in mindate0..maxdate0, of the customer
	 * and ware asked) by ware (hzfs 0), colour (1) or size (2): AMOUNT0 ordered, AMOUNT1 delivered
	 * on submitted notes made from the order, AMOUNT2 still open; total... answers their sums.
	 */
	private JSONObject orderCompletion(String action, String accid, Map<String, String> p) throws Exception {
		if (action.startsWith("total")) {
			completionQueries.put(accid, new LinkedHashMap<String, String>(p));
		}
		Map<String, String> q = new HashMap<String, String>(completionQueries.containsKey(accid) ? completionQueries.get(accid) : p);
		q.put("mindate", str(q.get("mindate0")));
		q.put("maxdate", str(q.get("maxdate0")));
		int hzfs = (int) num(p.get("hzfs"));
		Map<String, Map<String, String>> groups = new LinkedHashMap<String, Map<String, String>>();
		double[] sums = new double[3];
		for (Map<String, String> line : table(accid, "custorderm")) {
			Map<String, String> order = find(table(accid, "custorderh"), "NOTENO", line.get("NOTENO"));
			Map<String, String> row = view(accid, "custorderm", line);
			row.put("NOTEDATE", order == null ? "" : order.get("NOTEDATE"));
			row.put("CUSTID", order == null ? "" : str(order.get("CUSTID")));
			if (!matches(row, q)) {
				continue;
			}
			double done = 0;
			for (Map<String, String> out : table(accid, "wareouth")) {
				if (line.get("NOTENO").equals(out.get("ORDERNO")) && "1".equals(out.get("STATETAG"))) {
					for (Map<String, String> o : table(accid, "wareoutm")) {
						if (out.get("NOTENO").equals(o.get("NOTENO")) && str(o.get("WAREID")).equals(line.get("WAREID"))
								&& str(o.get("COLORID")).equals(str(line.get("COLORID"))) && str(o.get("SIZEID")).equals(str(line.get("SIZEID")))) {
							done += num(o.get("AMOUNT"));
						}
					}
				}
			}
			String key = row.get("WAREID") + (hzfs > 0 ? "^" + row.get("COLORID") : "") + (hzfs > 1 ? "^" + row.get("SIZEID") : "");
			Map<String, String> g = groups.get(key);
			if (g == null) {
				groups.put(key, g = new LinkedHashMap<String, String>(row));
				g.put("AMOUNT0", "0");
				g.put("AMOUNT1", "0");
			}
			g.put("AMOUNT0", fmt(num(g.get("AMOUNT0")) + num(line.get("AMOUNT"))));
			g.put("AMOUNT1", fmt(num(g.get("AMOUNT1")) + done));
			g.put("AMOUNT2", fmt(num(g.get("AMOUNT0")) - num(g.get("AMOUNT1"))));
			sums[0] += num(line.get("AMOUNT"));
			sums[1] += done;
		}
		if (action.startsWith("total")) {
			return ok("").put("TOTALAMT0", fmt(sums[0])).put("TOTALAMT1", fmt(sums[1])).put("TOTALAMT2", fmt(sums[0] - sums[1])).put("MESS", "");
		}
		for (Map<String, String> g : groups.values()) {
			// The list's quantities come with two decimals, as the back end formats them.
			for (String k : new String[] { "AMOUNT0", "AMOUNT1", "AMOUNT2" }) {
				g.put(k, String.format(Locale.ROOT, "%.2f", num(g.get(k))));
			}
		}
		return list(accid, "completion", new ArrayList<Map<String, String>>(groups.values()), new HashMap<String, String>(p));
	}

	/** Summary reports: the lines they sum, and for notes on wareouth the note types (NTID) they take. */
	private static final Map<String, String> SUMMARY = new HashMap<String, String>();
	static {
		String[] r = { "repcxlsck0", "wareoutm,0", "repcxpfck", "wareoutm,12", "repcxkhdh", "custorderm" };
		for (int i = 0; i < r.length; i += 2) {
			SUMMARY.put(r[i], r[i + 1]);
		}
	}

	/**
	 * A summary report: the stored lines (of submitted notes, for wareouth) that pass the filters,
	 * each with its note's and ware's fields, grouped by the grouplist sent, with their quantity,
	 * money, retail value, delivered quantity and the count of ware colours (SKC); returns
	 * (NTID 2) count negative. The totals are sent as total....
	 */
	private JSONObject summary(String accid, String t, String ntids, Map<String, String> p) throws Exception {
		Map<String, Map<String, String>> groups = new LinkedHashMap<String, Map<String, String>>();
		Map<String, java.util.Set<String>> skc = new HashMap<String, java.util.Set<String>>();
		List<String> by = fieldlist(p.get("grouplist"));
		double amt = 0, curr = 0, retail = 0, fact = 0;
		for (Map<String, String> line : table(accid, t)) {
			Map<String, String> row = view(accid, t, line);
			Map<String, String> note = find(table(accid, t.substring(0, t.length() - 1) + "h"), "NOTENO", line.get("NOTENO"));
			Map<String, String> ware = find(table(accid, "warecode"), "WAREID", line.get("WAREID"));
			for (Map<String, String> more : java.util.Arrays.asList(note == null ? null : view(accid, "note", note), ware)) {
				if (more != null) {
					for (Map.Entry<String, String> e : more.entrySet()) {
						row.putIfAbsent(e.getKey(), e.getValue());
					}
				}
			}
			if (ntids != null && (note == null || !ntids.contains(str(note.get("NTID"))) || !"1".equals(note.get("STATETAG")))
					|| !matches(row, p)) {
				continue;
			}
			row.put("NOTEDATE", str(row.get("NOTEDATE")).length() >= 10 ? row.get("NOTEDATE").substring(0, 10) : str(row.get("NOTEDATE")));
			row.putIfAbsent("FULLNAME", str(row.get("TYPENAME")));
			StringBuilder key = new StringBuilder();
			for (String f : by) {
				key.append(str(row.get(f))).append('^');
			}
			int sign = note != null && "2".equals(note.get("NTID")) ? -1 : 1;
			double a = sign * num(row.get("AMOUNT")), c = sign * num(row.get("CURR"));
			double r = a * num(row.get("RETAILSALE")), fa = sign * num(row.get("FACTAMT"));
			Map<String, String> g = groups.get(key.toString());
			if (g == null) {
				groups.put(key.toString(), g = new LinkedHashMap<String, String>(row));
				g.put("AMOUNT", "0");
				g.put("CURR", "0");
				g.put("RETAILCURR", "0");
				g.put("FACTAMT", "0");
				skc.put(key.toString(), new java.util.HashSet<String>());
			}
			g.put("AMOUNT", fmt(num(g.get("AMOUNT")) + a));
			g.put("CURR", fmt(num(g.get("CURR")) + c));
			g.put("RETAILCURR", fmt(num(g.get("RETAILCURR")) + r));
			g.put("FACTAMT", fmt(num(g.get("FACTAMT")) + fa));
			g.put("BALAMT", fmt(num(g.get("AMOUNT")) - num(g.get("FACTAMT"))));
			skc.get(key.toString()).add(row.get("WAREID") + "^" + row.get("COLORID"));
			g.put("SKC", String.valueOf(skc.get(key.toString()).size()));
			amt += a;
			curr += c;
			retail += r;
			fact += fa;
		}
		JSONObject j = list(accid, "summary", new ArrayList<Map<String, String>>(groups.values()), new HashMap<String, String>(p));
		return j.put("warning", "").put("totalamt", fmt(amt)).put("totalcurr", fmt(curr)).put("totalretailcurr", fmt(retail))
				.put("totalfactamt", fmt(fact)).put("totalbalamt", fmt(amt - fact));
	}

	/** A time sent as digits (yyyyMMddHHmm[ss]) as the back end answers it: yyyy-MM-dd HH:mm:ss. */
	private static String dateTime(String s) {
		String d = str(s).replaceAll("\\D", "") + "000000";
		return d.length() < 18 ? now() : d.substring(0, 4) + "-" + d.substring(4, 6) + "-" + d.substring(6, 8) + " "
				+ d.substring(8, 10) + ":" + d.substring(10, 12) + ":" + d.substring(12, 14);
	}

	private JSONObject login(Map<String, String> p) throws Exception {
		String accid = p.get("accid");
		Map<String, String> acc = data.containsKey(accid) ? account(accid) : null;
		Map<String, String> ep = acc == null ? null : find(table(accid, "employe"), "EPNO", p.get("epno").toUpperCase());
		if (ep == null || !ep.get("PASSWORD").equalsIgnoreCase(p.get("password"))) {
			return new JSONObject().put("result", 0).put("msg", "用户名或密码错误!");
		}
		if ("1".equals(ep.get("NOUSED"))) {
			return new JSONObject().put("result", 0).put("msg", "该用户已停用!");
		}
		loginDevice(accid, ep, p);
		Map<String, String> house = find(table(accid, "warehouse"), "HOUSEID", ep.get("HOUSEID"));
		JSONObject j = new JSONObject().put("result", 1);
		j.put("EPID", ep.get("EPID")).put("EPNAME", ep.get("EPNAME")).put("LEVELID", ep.get("LEVELID"));
		j.put("GLEVELID", ep.get("LEVELID")).put("LEVELNAME", ep.get("LEVELID").equals("0") ? "系统管理员" : "");
		j.put("BALCURR", acc.get("BALCURR")).put("ACCDATE", acc.get("BEGINDATE0"));
		j.put("HOUSEID", str(ep.get("HOUSEID"))).put("HOUSENAME", house == null ? "" : house.get("HOUSENAME"));
		j.put("ADDRESS", str(acc.get("ADDRESS"))).put("MOBILE", str(ep.get("MOBILE")));
		j.put("ACCESSKEY", UUID.randomUUID().toString().replace("-", "").toUpperCase());
		j.put("LOCKED", first(acc.get("LOCKED"), "0")).put("MENUDATE", today()).put("IMAGENAME", str(ep.get("IMAGENAME")));
		j.put("ONLINEXXX", "0").put("TAG", str(acc.get("TAG"))).put("VALIDDAY", 365).put("SIZENUM", 10);
		j.put("QXPUBLIC", pad(acc.get("QXPUBLIC"))).put("ACCPUBLIC", pad(acc.get("ACCPUBLIC")));
		j.put("ROLEPUBLIC", pad(ep.get("ROLEPUBLIC"))).put("PRTSERIP", "").put("YHRATE", first(ep.get("YHRATE"), "0"));
		JSONArray groups = new JSONArray();
		for (String g : new String[] { "1", "2", "3", "4" }) {
			groups.put(new JSONObject().put("groupid", Integer.parseInt(g)));
		}
		j.put("grouplist", groups);
		return j;
	}

	/** The user's login device (table userdevice), as the device list shows it: added or dated anew. */
	private void loginDevice(String accid, Map<String, String> ep, Map<String, String> p) {
		List<Map<String, String>> t = table(accid, "userdevice");
		Map<String, String> d = null;
		for (Map<String, String> row : t) {
			if (row.get("EPID").equals(ep.get("EPID")) && row.get("DEVICENO").equals(str(p.get("deviceno")))) {
				d = row;
			}
		}
		if (d == null) {
			d = new LinkedHashMap<String, String>();
			d.put("ID", nextId());
			d.put("EPID", ep.get("EPID"));
			d.put("DEVICENO", str(p.get("deviceno")));
			d.put("LOGINENABLED", "1");
			d.put("LX", "");
			t.add(d);
		}
		d.put("DEVICETYPE", str(p.get("devicetype")));
		d.put("EPNAME", ep.get("EPNAME"));
		d.put("LASTDATE", now());
	}

	private static final Pattern ADD = Pattern.compile("add(\\w+?)\\d*");
	private static final Pattern UPDATE = Pattern.compile("(?:update|change)(\\w+?)(?:byid)?\\d*");
	private static final Pattern DEL_SUM = Pattern.compile("del(\\w+m)sum");
	private static final Pattern DEL = Pattern.compile("del(\\w+?)(?:byid)?");
	private static final Pattern GET = Pattern.compile("(?:get|find)?(\\w+?)by(id|no|name)\\d*");
	private static final Pattern COLOR_SUM = Pattern.compile("(\\w+m)(?:color)?sumlist");
	private static final Pattern LIST = Pattern.compile("(\\w+?)(?:listhelp|helplist|listx|list)\\d*");
	private static final Pattern WRITE = Pattern.compile("write(?:all)?(\\w+)");
	private static final Pattern STATE = Pattern.compile("(?:submit(\\w+))|(?:(?!set)(\\w+?h)(cancel|notover|over))|(?:set(\\w+?h)over)");
	private static final Pattern REPORT = Pattern.compile("(total|list|rep|load|get)(\\w+)");

	/** The generic rules over the account's tables. */
	private JSONObject rule(String action, String accid, Map<String, String> p) throws Exception {
		Matcher m;
		if ((m = ADD.matcher(action)).matches()) {
			Map<String, String> row = add(accid, name(m.group(1)), p);
			JSONObject j = ok(row.get(idColumn(name(m.group(1))).toUpperCase()));
			for (Map.Entry<String, String> e : row.entrySet()) {
				j.put(e.getKey(), e.getValue());
			}
			return j;
		}
		if ((m = DEL_SUM.matcher(action)).matches()) {
			List<Map<String, String>> t = table(accid, name(m.group(1)));
			for (Iterator<Map<String, String>> it = t.iterator(); it.hasNext();) {
				Map<String, String> line = it.next();
				if (same(line, p, "NOTENO") && same(line, p, "WAREID") && same(line, p, "COLORID")) {
					it.remove();
				}
			}
			return ok("删除成功");
		}
		if ((m = STATE.matcher(action)).matches()) {
			String t = name(first(m.group(1), m.group(2), m.group(4)));
			Map<String, String> row = byKey(accid, t, p);
			if (row == null) {
				return new JSONObject().put("result", 0).put("msg", "单据不存在!");
			}
			String what = first(m.group(3), m.group(4) != null ? "over" : "submit");
			if (what.equals("over") || what.equals("notover")) {
				row.put("OVERBJ", what.equals("over") ? "1" : "0");
			} else {
				row.put("STATETAG", what.equals("submit") ? "1" : "0");
			}
			row.putAll(fields(p));
			return ok("操作成功");
		}
		if ((m = UPDATE.matcher(action)).matches() && !tableName(m.group(1)).isEmpty()) {
			Map<String, String> row = byKey(accid, tableName(m.group(1)), p);
			if (row == null) {
				return new JSONObject().put("result", 0).put("msg", "记录不存在!");
			}
			row.putAll(fields(p));
			lineCurr(row);
			return ok("修改成功");
		}
		if ((m = DEL.matcher(action)).matches() && !tableName(m.group(1)).isEmpty()) {
			String t = tableName(m.group(1));
			Map<String, String> row = byKey(accid, t, p);
			if (row == null) {
				return new JSONObject().put("result", 0).put("msg", "记录不存在!");
			}
			table(accid, t).remove(row);
			if (t.endsWith("h")) {
				lines(accid, t.substring(0, t.length() - 1) + "m").removeIf(l -> row.get("NOTENO").equals(l.get("NOTENO")));
			}
			return ok("删除成功");
		}
		if ((m = GET.matcher(action)).matches() && !tableName(m.group(1)).isEmpty()) {
			String t = tableName(m.group(1));
			Map<String, String> row = m.group(2).equals("id") ? byKey(accid, t, p) : byField(accid, t, p);
			return get(accid, t, row, p);
		}
		if ((m = COLOR_SUM.matcher(action)).matches()) {
			// A note's lines summed by ware and colour.
			Map<String, Map<String, String>> sums = new LinkedHashMap<String, Map<String, String>>();
			for (Map<String, String> line : lines(accid, name(m.group(1)))) {
				if (same(line, p, "NOTENO")) {
					String key = line.get("WAREID") + "/" + line.get("COLORID");
					Map<String, String> s = sums.get(key);
					if (s == null) {
						Map<String, String> ware = find(table(accid, "warecode"), "WAREID", line.get("WAREID"));
						sums.put(key, new LinkedHashMap<String, String>(line));
						sums.get(key).putIfAbsent("IMAGENAME0", ware == null ? "" : str(ware.get("IMAGENAME0")));
					} else {
						for (String k : line.keySet()) {
							if (k.matches("AMOUNT|CURR|\\w*AMT")) {
								s.put(k, fmt(num(s.get(k)) + num(line.get(k))));
							}
						}
					}
				}
			}
			JSONObject j = list(accid, name(m.group(1)), new ArrayList<Map<String, String>>(sums.values()), p);
			return j.put("totalamt", j.optString("totalamt", "0")).put("totalcurr", j.optString("totalcurr", "0")); // 0 for a note with no lines
		}
		if ((m = LIST.matcher(action)).matches() && !tableName(m.group(1)).isEmpty()) {
			String t = tableName(m.group(1));
			return list(accid, t, table(accid, t), p);
		}
		if ((m = WRITE.matcher(action)).matches()) {
			// A link or setting row, replaced by its id fields.
			List<Map<String, String>> t = table(accid, m.group(1));
			Map<String, String> f = fields(p);
			for (Iterator<Map<String, String>> it = t.iterator(); it.hasNext();) {
				Map<String, String> row = it.next();
				boolean sameIds = true;
				for (Map.Entry<String, String> e : f.entrySet()) {
					if (e.getKey().endsWith("ID") && !e.getValue().equals(row.get(e.getKey()))) {
						sameIds = false;
					}
				}
				if (sameIds) {
					it.remove();
				}
			}
			t.add(f);
			return ok("保存成功");
		}
		if (CONVERT.containsKey(action)) {
			// A note turned into another: a new head in the target table with the source note's
			// fields and a copy of its lines.
			String[] t = CONVERT.get(action).split(",");
			Map<String, String> source = find(table(accid, t[0]), "NOTENO", first(p.get("orderno"), p.get("noteno")));
			if (source == null) {
				return new JSONObject().put("result", 0).put("msg", "单据不存在!");
			}
			Map<String, String> f = new LinkedHashMap<String, String>(source);
			f.keySet().removeAll(java.util.Arrays.asList("ID", "NOTENO", "NOTEDATE", "STATETAG"));
			f.put("ORDERNO", source.get("NOTENO"));
			// Into the note named by noteno when it is there (the screen's open note), else a new one.
			Map<String, String> target = str(p.get("orderno")).isEmpty() ? null : find(table(accid, t[1]), "NOTENO", p.get("noteno"));
			target = target != null ? target : add(accid, t[1], lower(f));
			for (Map<String, String> line : new ArrayList<Map<String, String>>(table(accid, head(t[0]) + "m"))) {
				if (source.get("NOTENO").equals(line.get("NOTENO"))) {
					Map<String, String> copy = new LinkedHashMap<String, String>(line);
					copy.remove("ID");
					copy.put("ORDERNO", source.get("NOTENO"));
					copy.put("NOTENO", target.get("NOTENO"));
					if (t[1].equals("wareouth")) {
						// A sales line names its sale type, discount and list price (the order's may not).
						copy.putIfAbsent("SALEID", saleCode(accid));
						copy.putIfAbsent("DISCOUNT", "1");
						copy.putIfAbsent("PRICE0", first(copy.get("PRICE"), "0"));
					}
					add(accid, head(t[1]) + "m", lower(copy));
				}
			}
			return ok(target.get("NOTENO")).put("NOTENO", target.get("NOTENO")).put("ID", target.get("ID"));
		}
		if (action.equals("warenoexists")) {
			// 0 when another ware already has the number.
			for (Map<String, String> row : table(accid, "warecode")) {
				if (str(p.get("wareno")).equalsIgnoreCase(row.get("WARENO")) && !row.get("WAREID").equals(p.get("wareid"))) {
					return get(accid, "warecode", row, p).put("result", 0).put("msg", "该货号已存在!");
				}
			}
			return ok("");
		}
		if (action.equals("waresizeisused")) {
			// 0 when a stored line holds the ware in that size.
			for (String t : data.get(accid).keySet().toArray(new String[0])) {
				for (Map<String, String> line : t.endsWith("m") ? table(accid, t) : new ArrayList<Map<String, String>>()) {
					if (same(line, p, "WAREID") && same(line, p, "SIZEID") && line.containsKey("SIZEID")) {
						return new JSONObject().put("result", 0).put("msg", "该尺码已被使用!");
					}
				}
			}
			return ok("");
		}
		if ((m = QUERY.matcher(action)).matches()) {
			String t = tableName(first(m.group(1), m.group(2)));
			return list(accid, t, table(accid, t), p);
		}
		if ((m = REPORT.matcher(action)).matches() || (m = LIST.matcher(action)).matches()) {
			return report(action, accid, p);
		}
		if (action.equals("clearcityhouseware")) {
			// Clears a mall shop's goods (cthouseid), only its new arrivals with newtag 1.
			boolean cleared = table(accid, "cityhouseware").removeIf(w -> str(p.get("cthouseid")).equals(w.get("CTHOUSEID"))
					&& (!"1".equals(p.get("newtag")) || "1".equals(w.get("NEWTAG"))));
			return cleared ? ok("清除成功") : new JSONObject().put("result", 0).put("msg", "没有可清除的商品!");
		}
		if (action.equals("sortwarepicture")) {
			// A ware's pictures put in the order of sortlist (their ids), where the first of them stood.
			List<Map<String, String>> pictures = table(accid, "warepicture");
			JSONArray order = new JSONArray(first(p.get("sortlist"), "[]"));
			List<Map<String, String>> sorted = new ArrayList<Map<String, String>>();
			for (int i = 0; i < order.length(); i++) {
				Map<String, String> r = find(pictures, "ID", order.getJSONObject(i).optString("imgid"));
				if (r != null && str(p.get("wareid")).equals(r.get("WAREID"))) {
					sorted.add(r);
				}
			}
			if (sorted.isEmpty()) {
				return new JSONObject().put("result", 0).put("msg", "图片不存在!");
			}
			int at = pictures.indexOf(sorted.get(0));
			for (Map<String, String> r : sorted) {
				at = Math.min(at, pictures.indexOf(r));
			}
			pictures.removeAll(sorted);
			pictures.addAll(at, sorted);
			return ok("保存成功");
		}
		if (OPERATION.matcher(action).matches()) {
			// An operation with no handler of its own does nothing, and says so.
			return new JSONObject().put("result", 0).put("msg", "不支持的操作: " + action);
		}
		return null;
	}

	private static final Map<String, String> CONVERT = new HashMap<String, String>();
	static {
		String[] c = { "custordertoout", "custorderh,wareouth", "provordertoin", "provorderh,wareinh",
				"allotordertoout", "allotorderh,allotouth",
				"ordertowarepeim", "custorderh,warepeih",
				"citywaretoorder", "cityorderware,custorderh", "loadrefundaskm", "refundaskh,wareouth" };
		for (int i = 0; i < c.length; i += 2) {
			CONVERT.put(c[i], c[i + 1]);
		}
	}
	private static final Pattern QUERY = Pattern.compile("(?:\\w*select|find|all)(\\w+?)|(\\w+?)(?:listhz|listmx|listwp|andcolor\\d?)");
	private static final Pattern OPERATION = Pattern.compile("(\\w*?)(?:calc|load|clear\\w*|merge\\w*|reset\\w*|read\\w*|remove\\w*|share\\w*|sort\\w*|upload\\w*|unlock|create\\w*|cancelorder|auto\\w*|check\\w*|set\\w*|down\\w*|intent|open|to\\w*)");

	private static String head(String t) {
		return t.endsWith("h") ? t.substring(0, t.length() - 1) : t;
	}

	private static Map<String, String> lower(Map<String, String> f) {
		Map<String, String> l = new LinkedHashMap<String, String>();
		for (Map.Entry<String, String> e : f.entrySet()) {
			l.put(e.getKey().toLowerCase(), e.getValue());
		}
		return l;
	}

	/**
	 * Reports: the stored document lines the report reads (purchase, transfer or sales lines, by
	 * the report's name), each with its note's head fields, filtered by the dates and id fields
	 * sent; total... actions answer the sums, the others the rows with the sums.
	 */
	private JSONObject report(String action, String accid, Map<String, String> p) throws Exception {
		JSONObject grouped = groupedReport(action, accid, p);
		if (grouped != null) {
			return grouped;
		}
		String source = action.matches(".*(cg|warein|rk|prov|pay|buy).*") ? "wareinm"
				: action.matches(".*(db|allot).*") ? "allotoutm"
						: action.matches(".*(om|meet).*") ? "omdetail"
								: action.matches(".*(checkwork|kq).*") ? "checkwork"
										: action.matches(".*(vip|guest).*") ? "guestvip" : "wareoutm";
		List<Map<String, String>> rows = new ArrayList<Map<String, String>>();
		List<Map<String, String>> heads = source.endsWith("m")
				? table(accid, source.substring(0, source.length() - 1) + "h") : null;
		for (Map<String, String> line : table(accid, source)) {
			Map<String, String> row = new LinkedHashMap<String, String>(line);
			Map<String, String> head = heads == null ? null : find(heads, "NOTENO", line.get("NOTENO"));
			if (head != null) {
				for (Map.Entry<String, String> e : head.entrySet()) {
					if (!row.containsKey(e.getKey())) {
						row.put(e.getKey(), e.getValue());
					}
				}
			}
			rows.add(row);
		}
		JSONObject j = list(accid, source, rows, p);
		if (action.startsWith("total")) {
			j.put("result", 1).put("msg", "");
		}
		return j;
	}

	/** The column a summary report groups by: by the report's name, or by the hzfs it is sent. */
	private static final Map<String, String> GROUP_BY = new HashMap<String, String>();
	private static final String[] HZFS = { "BRANDNAME", "TYPENAME", "SEASONNAME", "HOUSENAME", "CUSTNAME", "SALENAME",
			"DISCOUNT" };
	private static final String[] TH_HZFS = { "CUSTNAME,CUSTID", "HOUSENAME,HOUSEID", "WARENAME,WARENO" };
	private static final String[] SHOP_HZFS = { "HOUSENAME,HOUSEID", "DATESTR" };
	private static final String[] KC_HZFS = { "BRANDNAME", "TYPENAME", "SEASONNAME", "HOUSENAME", "COLORNAME", "PROVNAME",
			"SIZENAME" };
	static {
		String[] g = { "xszkfx", "DISCOUNT", "kccmfx", "SIZENAME", "xstimefx", "TIMESTR", "xsqsfx", "DATESTR", "xsyjtj",
				"EPNAME", "xshzfx2", "WARENAME,WARENO", "xsthhz", "hzfs", "shopcost", "hzfs", "xszbfx", "hzfs", "kcjgfx", "hzfs", "xstbfx", "hzfs", "xshzfx", "hzfs" };
		for (int i = 0; i < g.length; i += 2) {
			GROUP_BY.put(g[i], g[i + 1]);
		}
	}
	/** A stored line with its note head's and its ware's fields and the names they point at; DATESTR, TIMESTR. */
	private Map<String, String> joined(String accid, String t, Map<String, String> line) {
		Map<String, String> row = new LinkedHashMap<String, String>(line);
		for (Map<String, String> ref : new Map[] { find(table(accid, t.substring(0, t.length() - 1) + "h"), "NOTENO", line.get("NOTENO")),
				find(table(accid, "warecode"), "WAREID", line.get("WAREID")) }) {
			if (ref != null) {
				for (Map.Entry<String, String> e : ref.entrySet()) {
					if (!row.containsKey(e.getKey())) {
						row.put(e.getKey(), e.getValue());
					}
				}
			}
		}
		row = view(accid, t, row);
		String date = str(row.get("NOTEDATE"));
		row.put("DATESTR", date.length() >= 10 ? date.substring(0, 10) : date);
		row.put("TIMESTR", date.length() >= 13 ? date.substring(11, 13) : "");
		return row;
	}

	/**
	 * The sales summary of a period (totalxshzfx2): shop sales (0) and wholesale (1) money, margin
	 * over ENTERSALE and its rate (rates as fractions), the shop's discount and average price, notes, and the customers
	 * and members who bought against all stored ones; PLANCURR the period's share of the monthly
	 * plans (the shop's, or the shop-wide one), NEWCUSTNUM the customers whose first purchase is in it.
	 */
	private JSONObject saleSummary(String accid, Map<String, String> p) throws Exception {
		p = period(p);
		double[] curr = new double[2], ml = new double[2], amount = new double[2], retail = new double[2];
		java.util.Set<String> notes = new java.util.HashSet<String>(), custs = new java.util.HashSet<String>(),
				guests = new java.util.HashSet<String>(), older = new java.util.HashSet<String>();
		double guestCurr = 0, plan = 0;
		String[] tables = { "waresalem", "wareoutm" };
		for (int n = 0; n < 2; n++) {
			for (Map<String, String> line : table(accid, tables[n])) {
				Map<String, String> row = joined(accid, tables[n], line);
				// Shop sales are kept with the wholesale notes, told apart by NTID 0.
				int i = n == 0 || "0".equals(row.get("NTID")) ? 0 : 1;
				if (str(row.get("NOTEDATE")).compareTo(str(p.get("mindate"))) < 0) {
					older.add(str(row.get("CUSTID")));
				}
				if (matches(row, p)) {
					double a = num(row.get("AMOUNT")), c = num(row.get("CURR"));
					curr[i] += c;
					amount[i] += a;
					ml[i] += c - a * num(row.get("ENTERSALE"));
					retail[i] += a * num(row.get("RETAILSALE"));
					notes.add(str(row.get("NOTENO")));
					if (!str(row.get("CUSTID")).isEmpty()) {
						custs.add(row.get("CUSTID"));
					}
					if (!str(row.get("GUESTID")).isEmpty()) {
						guests.add(row.get("GUESTID"));
						guestCurr += c;
					}
				}
			}
		}
		int allCusts = table(accid, "customer").size(), allGuests = table(accid, "guestvip").size();
		if (!str(p.get("mindate")).isEmpty()) {
			String t = str(p.get("houseid")).isEmpty() ? "saleplan" : "houseplan";
			for (java.time.LocalDate d = java.time.LocalDate.parse(p.get("mindate").substring(0, 10)); !d.isAfter(
					java.time.LocalDate.parse(first(p.get("maxdate"), today()).substring(0, 10))); d = d.plusDays(1)) {
				for (Map<String, String> r : table(accid, t)) {
					if (String.valueOf(d.getYear()).equals(r.get("YEARNUM")) && same(r, p, "HOUSEID")) {
						plan += num(r.get("CURR" + d.getMonthValue())) / d.lengthOfMonth();
					}
				}
			}
		}
		java.util.Set<String> newCusts = new java.util.HashSet<String>(custs);
		newCusts.removeAll(older);
		JSONObject j = ok("").put("warning", "");
		j.put("TOTALCURR", fmt(curr[0] + curr[1])).put("MLCURR", fmt(ml[0] + ml[1]))
				.put("MLRATE", fmt(rate(ml[0] + ml[1], curr[0] + curr[1]))).put("PLANCURR", fmt(plan));
		for (int i = 0; i < 2; i++) {
			j.put("TOTALCURR" + i, fmt(curr[i])).put("MLCURR" + i, fmt(ml[i])).put("MLRATE" + i, fmt(rate(ml[i], curr[i])));
		}
		j.put("DISCOUNT0", fmt(retail[0] == 0 ? 1 : curr[0] / retail[0])).put("PRICE0", fmt(amount[0] == 0 ? 0 : curr[0] / amount[0]));
		j.put("TOTALCUSTNUM", allCusts).put("XSCUSTNUM", custs.size()).put("CUSTACTIVE", fmt(rate(custs.size(), allCusts)))
				.put("NEWCUSTNUM", newCusts.size()).put("XSNUM", notes.size());
		j.put("TOTALGUESTNUM", allGuests).put("XSGUESTNUM", guests.size()).put("GUESTACTIVE", fmt(rate(guests.size(), allGuests)))
				.put("GUESTRATE", fmt(rate(guestCurr, curr[0])));
		return j;
	}

	/**
	 * The business summary of a period (totaljyhztj), from the stored lines of one shop (houseid) or
	 * all (houseid 0): purchases (BRK, returns BRT: lines below zero), sales (BXS, returns BXT), transfers in
	 * and out (BDR, BDC) in the period with their notes (..NUM); received (ZRKAMT), sold (ZXSAMT)
	 * and in stock (ZKCAMT, ZYEAMT) up to its end, the stock's retail and cost value. Fees,
	 * payments and stock-taking have no stored documents here: 0, and no pay ways (PAYCURRLIST).
	 */
	private JSONObject businessSummary(String accid, Map<String, String> p) throws Exception {
		if ("0".equals(p.get("houseid"))) {
			p.remove("houseid");
		}
		Map<String, String> upTo = new LinkedHashMap<String, String>(p);
		upTo.remove("mindate");
		String[][] kinds = { { "wareinm", "RK", "RT" }, { "waresalem", "XS", "XT" }, { "wareoutm", "XS", "XT" },
				{ "allotinm", "DR", "DR" }, { "allotoutm", "DC", "DC" }, { "firsthousem", "", "" } };
		Map<String, Double> b = new HashMap<String, Double>();
		Map<String, java.util.Set<String>> notes = new HashMap<String, java.util.Set<String>>();
		double in = 0, sold = 0, stock = 0, retail = 0, cost = 0;
		for (String[] k : kinds) {
			for (Map<String, String> line : table(accid, k[0])) {
				Map<String, String> row = joined(accid, k[0], line);
				double a = returned(row) * num(row.get("AMOUNT"));
				if (matches(row, upTo)) {
					int sign = k[1].equals("XS") || k[1].equals("DC") ? -1 : 1;
					stock += sign * a;
					retail += sign * a * num(row.get("RETAILSALE"));
					cost += sign * a * num(row.get("ENTERSALE"));
					in += k[1].equals("RK") ? a : 0;
					sold += k[1].equals("XS") ? a : 0;
				}
				if (!k[1].isEmpty() && matches(row, p)) {
					String kind = a < 0 ? k[2] : k[1];
					b.put(kind + "AMT", (b.containsKey(kind + "AMT") ? b.get(kind + "AMT") : 0) + Math.abs(a));
					b.put(kind + "CURR", (b.containsKey(kind + "CURR") ? b.get(kind + "CURR") : 0) + Math.abs(num(row.get("CURR"))));
					if (!notes.containsKey(kind)) {
						notes.put(kind, new java.util.HashSet<String>());
					}
					notes.get(kind).add(str(row.get("NOTENO")));
				}
			}
		}
		JSONObject j = ok("");
		for (String f : new String[] { "ZSKCURR", "YSKCURR", "ZFKCURR", "YFKCURR", "ZSYCURR", "ZYKAMT", "ZZTAMT", "ZFYCURR",
				"BYYAMT", "BYSFYCURR", "BYFFYCURR", "BYKAMT", "KQCCURR", "KZJCURR", "KJSCURR", "KQMCURR" }) {
			j.put(f, "0");
		}
		for (String kind : new String[] { "RK", "RT", "XS", "XT", "DR", "DC" }) {
			j.put("B" + kind + "AMT", fmt(b.containsKey(kind + "AMT") ? b.get(kind + "AMT") : 0));
			j.put("B" + kind + "CURR", fmt(b.containsKey(kind + "CURR") ? b.get(kind + "CURR") : 0));
			j.put("B" + kind + "NUM", notes.containsKey(kind) ? notes.get(kind).size() : 0);
		}
		j.put("BSKZRCURR", fmt(num(j.getString("BXSCURR")) - num(j.getString("BXTCURR"))));
		j.put("BFKZRCURR", fmt(num(j.getString("BRKCURR")) - num(j.getString("BRTCURR"))));
		j.put("ZRKAMT", fmt(in)).put("ZXSAMT", fmt(sold)).put("ZKCAMT", fmt(stock)).put("ZYEAMT", fmt(stock));
		j.put("RETAILCURR", fmt(retail)).put("FIXEDCURR", fmt(cost)).put("PAYCURRLIST", new JSONArray());
		return j;
	}

	/**
	 * Sales against stock per ware (and colour, and size, as grouplist names them), one column per
	 * shop (totalxskczy, listxskczy): XSAMT&lt;houseid&gt; the pieces sold in the dates sent,
	 * KCAMT&lt;houseid&gt; those in stock up to the end date, with their sums over the shops;
	 * onlyxs 1 keeps the wares that sold.
	 */
	private JSONObject stockSales(String accid, Map<String, String> p, boolean total) throws Exception {
		String key = accid + "/xskczy";
		Map<String, String> q = new LinkedHashMap<String, String>(p);
		if (total) {
			reportFilters.put(key, new LinkedHashMap<String, String>(p));
		} else if (reportFilters.containsKey(key)) {
			for (Map.Entry<String, String> e : reportFilters.get(key).entrySet()) {
				if (!q.containsKey(e.getKey())) {
					q.put(e.getKey(), e.getValue());
				}
			}
		}
		String groups = str(q.get("grouplist")).toLowerCase();
		Map<String, String> upTo = new LinkedHashMap<String, String>(q);
		upTo.remove("mindate");
		Map<String, Map<String, String>> rows = new LinkedHashMap<String, Map<String, String>>();
		Map<String, double[]> houses = new LinkedHashMap<String, double[]>();
		double xsCurr = 0;
		for (String t : new String[] { "wareinm", "firsthousem", "allotinm", "wareoutm", "waresalem", "allotoutm" }) {
			boolean out = t.contains("out") || t.contains("sale");
			for (Map<String, String> line : table(accid, t)) {
				Map<String, String> row = joined(accid, t, line);
				boolean sale = (t.equals("waresalem") || t.equals("wareoutm")) && matches(row, q);
				if (!matches(row, upTo)) {
					continue;
				}
				String g = row.get("WAREID") + (groups.contains("colorid") ? "/" + row.get("COLORID") : "")
						+ (groups.contains("sizeid") ? "/" + row.get("SIZEID") : "");
				Map<String, String> r = rows.get(g);
				if (r == null) {
					r = new LinkedHashMap<String, String>();
					for (String f : new String[] { "WAREID", "WARENO", "WARENAME", "IMAGENAME0", "COLORNAME", "SIZENAME" }) {
						r.put(f, str(row.get(f)));
					}
					r.put("XSAMTHJ", "0");
					r.put("KCAMTHJ", "0");
					rows.put(g, r);
				}
				String h = str(row.get("HOUSEID"));
				if (!houses.containsKey(h)) {
					houses.put(h, new double[2]);
				}
				double a = returned(row) * num(row.get("AMOUNT"));
				for (String f : new String[] { "XSAMT" + h, "KCAMT" + h }) {
					if (!r.containsKey(f)) {
						r.put(f, "0");
					}
				}
				if (sale) {
					r.put("XSAMT" + h, fmt(num(r.get("XSAMT" + h)) + a));
					r.put("XSAMTHJ", fmt(num(r.get("XSAMTHJ")) + a));
					houses.get(h)[0] += a;
					xsCurr += num(row.get("CURR"));
				}
				r.put("KCAMT" + h, fmt(num(r.get("KCAMT" + h)) + (out ? -a : a)));
				r.put("KCAMTHJ", fmt(num(r.get("KCAMTHJ")) + (out ? -a : a)));
				houses.get(h)[1] += out ? -a : a;
			}
		}
		List<Map<String, String>> list = new ArrayList<Map<String, String>>();
		for (Map<String, String> r : rows.values()) {
			for (String h : houses.keySet()) {
				for (String f : new String[] { "XSAMT" + h, "KCAMT" + h }) {
					if (!r.containsKey(f)) {
						r.put(f, "0");
					}
				}
			}
			if (!"1".equals(q.get("onlyxs")) || num(r.get("XSAMTHJ")) != 0) {
				list.add(r);
			}
		}
		if (!total) {
			Map<String, String> paging = new LinkedHashMap<String, String>();
			for (String k : new String[] { "page", "rows" }) {
				paging.put(k, str(p.get(k)));
			}
			return list(accid, "xskczy", list, paging);
		}
		JSONArray columns = new JSONArray();
		StringBuilder sumlist = new StringBuilder();
		double xs = 0, kc = 0;
		for (Map.Entry<String, double[]> h : houses.entrySet()) {
			Map<String, String> house = find(table(accid, "warehouse"), "HOUSEID", h.getKey());
			columns.put(new JSONObject().put("houseid", h.getKey()).put("housename", house == null ? "" : house.get("HOUSENAME"))
					.put("xsamt", fmt(h.getValue()[0])).put("kcamt", fmt(h.getValue()[1])));
			sumlist.append(sumlist.length() == 0 ? "" : ",").append("XSAMT" + h.getKey() + ",KCAMT" + h.getKey());
			xs += h.getValue()[0];
			kc += h.getValue()[1];
		}
		return ok("").put("sumlist", sumlist.toString()).put("totalxsamt", fmt(xs)).put("totalxscurr", fmt(xsCurr))
				.put("totalkcamt", fmt(kc)).put("columns", columns);
	}

	/**
	 * Sales per ware (hzfs 1: and colour, 2: and size) with a column per buying customer
	 * (totalsalewhere, listsalewhere): AMT&lt;custid&gt;, CUR&lt;custid&gt; in the dates sent, their sums
	 * AMTHJ, CURHJ, and the stock left (AMTKCHJ) up to the end date.
	 */
	private JSONObject custSales(String accid, Map<String, String> p, boolean total) throws Exception {
		String key = accid + "/salewhere";
		Map<String, String> q = new LinkedHashMap<String, String>(p);
		if (total) {
			reportFilters.put(key, new LinkedHashMap<String, String>(p));
		} else if (reportFilters.containsKey(key)) {
			for (Map.Entry<String, String> e : reportFilters.get(key).entrySet()) {
				if (!q.containsKey(e.getKey())) {
					q.put(e.getKey(), e.getValue());
				}
			}
		}
		int hzfs = (int) num(q.get("hzfs"));
		Map<String, String> upTo = new LinkedHashMap<String, String>(q);
		upTo.remove("mindate");
		Map<String, Map<String, String>> rows = new LinkedHashMap<String, Map<String, String>>();
		Map<String, double[]> custs = new LinkedHashMap<String, double[]>();
		double amount = 0, curr = 0, stock = 0;
		for (String t : new String[] { "wareinm", "firsthousem", "allotinm", "wareoutm", "waresalem", "allotoutm" }) {
			boolean out = t.contains("out") || t.contains("sale");
			for (Map<String, String> line : table(accid, t)) {
				Map<String, String> row = joined(accid, t, line);
				if (!matches(row, upTo)) {
					continue;
				}
				String g = row.get("WAREID") + (hzfs >= 1 ? "/" + row.get("COLORID") : "") + (hzfs >= 2 ? "/" + row.get("SIZEID") : "");
				Map<String, String> r = rows.get(g);
				if (r == null) {
					r = new LinkedHashMap<String, String>();
					for (String f : new String[] { "WAREID", "WARENO", "WARENAME", "UNITS", "COLORNAME", "SIZENAME" }) {
						r.put(f, str(row.get(f)));
					}
					r.put("AMTHJ", "0");
					r.put("CURHJ", "0");
					r.put("AMTKCHJ", "0");
					rows.put(g, r);
				}
				double a = returned(row) * num(row.get("AMOUNT")), c = returned(row) * num(row.get("CURR"));
				r.put("AMTKCHJ", fmt(num(r.get("AMTKCHJ")) + (out ? -a : a)));
				stock += out ? -a : a;
				String cust = str(row.get("CUSTID"));
				if (out && !t.startsWith("allot") && !cust.isEmpty() && matches(row, q)) {
					r.put("AMT" + cust, fmt(num(r.get("AMT" + cust)) + a));
					r.put("CUR" + cust, fmt(num(r.get("CUR" + cust)) + c));
					r.put("AMTHJ", fmt(num(r.get("AMTHJ")) + a));
					r.put("CURHJ", fmt(num(r.get("CURHJ")) + c));
					if (!custs.containsKey(cust)) {
						custs.put(cust, new double[2]);
					}
					custs.get(cust)[0] += a;
					custs.get(cust)[1] += c;
					amount += a;
					curr += c;
				}
			}
		}
		List<Map<String, String>> list = new ArrayList<Map<String, String>>();
		for (Map<String, String> r : rows.values()) {
			if (!"1".equals(q.get("havesale")) || num(r.get("AMTHJ")) != 0) {
				list.add(r);
			}
		}
		if (!total) {
			Map<String, String> paging = new LinkedHashMap<String, String>();
			for (String k : new String[] { "page", "rows" }) {
				paging.put(k, str(p.get(k)));
			}
			return list(accid, "salewhere", list, paging).put("totalkcamt", fmt(stock)).put("totalamt", fmt(amount))
					.put("totalcurr", fmt(curr));
		}
		JSONArray columns = new JSONArray();
		for (Map.Entry<String, double[]> c : custs.entrySet()) {
			Map<String, String> cust = find(table(accid, "customer"), "CUSTID", c.getKey());
			columns.put(new JSONObject().put("custid", c.getKey()).put("custname", cust == null ? "" : cust.get("CUSTNAME"))
					.put("amount", fmt(c.getValue()[0])).put("curr", fmt(c.getValue()[1])));
		}
		return ok("").put("sumsql", "").put("columns", columns);
	}

	/** A line's sign in sales and stock: the lines of return notes (NTID 2) count back. */
	private static int returned(Map<String, String> row) {
		return "2".equals(row.get("NTID")) ? -1 : 1;
	}

	private static double rate(double part, double whole) {
		return whole == 0 ? 0 : part / whole;
	}

	/** A report's filters with the dates its dateid names when it sends none (0 today, 1 yesterday, 2 the last 7 days, 3 the last 30). */
	private static Map<String, String> period(Map<String, String> p) {
		Map<String, String> q = new LinkedHashMap<String, String>(p);
		int dateid = (int) num(first(p.get("dateid"), "4"));
		if (dateid >= 0 && dateid < 4 && str(p.get("mindate")).isEmpty()) {
			java.time.LocalDate today = java.time.LocalDate.now();
			q.put("mindate", today.minusDays(new int[] { 0, 1, 7, 30 }[dateid]).toString());
			q.put("maxdate", (dateid == 1 ? today.minusDays(1) : today).toString());
		}
		return q;
	}

	/** accid/report -> the filters its last total... call was sent (its list... pages reuse them). */
	private final Map<String, Map<String, String>> reportFilters = new HashMap<String, Map<String, String>>();

	/**
	 * Summary reports: the stored sales lines (or, for kc... reports, the stock lines: received
	 * plus, delivered and sold minus, valued at the ware's ENTERSALE), with their note heads and wares, filtered as sent (a list...
	 * call without filters takes its total...'s), grouped by the report's column: per group the
	 * summed amounts, money, retail value (FIXEDCURR, its DISCOUNT) and margin over ENTERSALE
	 * (MLCURR), their shares (RATEAMT, RATECUR), notes (NUM) and wares (SKC); for
	 * ...tb... reports AMOUNT0/CURR0 in the dates sent, AMOUNT1/CURR1 a year earlier; for ...th...
	 * reports AMOUNT0/CURR0 the sales, AMOUNT1/CURR1 the returns (lines below zero), THRATE their
	 * rate in per cent.
	 */
	private JSONObject groupedReport(String action, String accid, Map<String, String> p) throws Exception {
		String name = action.replaceFirst("^(total|list)", "");
		if (name.equals(action) || !GROUP_BY.containsKey(name)) {
			return null;
		}
		String key = accid + "/" + name;
		Map<String, String> q = period(p);
		if (action.startsWith("total")) {
			reportFilters.put(key, new LinkedHashMap<String, String>(p));
		} else if (reportFilters.containsKey(key)) {
			for (Map.Entry<String, String> e : reportFilters.get(key).entrySet()) {
				if (!q.containsKey(e.getKey())) {
					q.put(e.getKey(), e.getValue());
				}
			}
		}
		boolean th = name.contains("th") || name.equals("shopcost");
		String[] hzfs = name.startsWith("kc") ? KC_HZFS : name.equals("shopcost") ? SHOP_HZFS : th ? TH_HZFS : HZFS;
		String column = GROUP_BY.get(name).equals("hzfs") ? hzfs[Math.min(hzfs.length - 1, (int) num(q.get("hzfs")))]
				: GROUP_BY.get(name);
		boolean tb = name.contains("tb");
		Map<String, String> before = new LinkedHashMap<String, String>(q);
		for (String d : new String[] { "mindate", "maxdate" }) {
			q.put(d, first(q.get(d + "0"), q.get(d)));
			if (str(q.get(d)).length() >= 4) {
				before.put(d, first(q.get(d + "1"), (Integer.parseInt(q.get(d).substring(0, 4)) - 1) + q.get(d).substring(4)));
			}
		}
		String[] sources = name.startsWith("kc") ? new String[] { "wareinm", "firsthousem", "allotinm", "wareoutm", "waresalem", "allotoutm" }
				: new String[] { "waresalem", "wareoutm" };
		Map<String, Map<String, String>> groups = new LinkedHashMap<String, Map<String, String>>();
		Map<String, java.util.Set<String>> notes = new HashMap<String, java.util.Set<String>>(), wares = new HashMap<String, java.util.Set<String>>();
		double amount = 0, curr = 0, fixed = 0, ml = 0;
		for (String t : sources) {
			int kcSign = name.startsWith("kc") && (t.contains("out") || t.contains("sale")) ? -1 : 1;
			for (Map<String, String> line : table(accid, t)) {
				Map<String, String> row = joined(accid, t, line);
				if (!inList(q.get("houseidlist"), row.get("HOUSEID"))) {
					continue;
				}
				int sign = kcSign;
				String period = matches(row, q) ? "0" : tb && matches(row, before) ? "1" : null;
				if (th && period != null && returned(row) * num(row.get("AMOUNT")) < 0) {
					period = "1";
					sign = -sign;
				}
				if (period == null) {
					continue;
				}
				String g = "";
				for (String col : column.split(",")) {
					g += str(row.get(col)) + ",";
				}
				Map<String, String> sum = groups.get(g);
				if (sum == null) {
					sum = new LinkedHashMap<String, String>();
					sum.put("CODENAME", str(row.get(column.split(",")[0])));
					sum.put("CODEID", str(row.get(column.split(",")[0].replace("NAME", "ID"))));
					for (String col : column.split(",")) {
						sum.put(col, str(row.get(col)));
						if (col.equals("DATESTR")) {
							sum.put("NOTEDATE", str(row.get(col)));
						}
					}
					for (String f : new String[] { "AMOUNT", "CURR", "FIXEDCURR", "MLCURR", "AMOUNT0", "CURR0", "AMOUNT1", "CURR1" }) {
						sum.put(f, "0");
					}
					groups.put(g, sum);
					notes.put(g, new java.util.HashSet<String>());
					wares.put(g, new java.util.HashSet<String>());
				}
				double a = sign * returned(row) * num(row.get("AMOUNT"));
				double c = name.startsWith("kc") ? a * num(row.get("ENTERSALE")) : sign * returned(row) * num(row.get("CURR"));
				if (period.equals("0")) {
					sum.put("AMOUNT", fmt(num(sum.get("AMOUNT")) + a));
					sum.put("CURR", fmt(num(sum.get("CURR")) + c));
					sum.put("FIXEDCURR", fmt(num(sum.get("FIXEDCURR")) + a * num(row.get("RETAILSALE"))));
					amount += a;
					curr += c;
					fixed += a * num(row.get("RETAILSALE"));
					sum.put("MLCURR", fmt(num(sum.get("MLCURR")) + c - a * num(row.get("ENTERSALE"))));
					ml += c - a * num(row.get("ENTERSALE"));
				}
				sum.put("CURRCB", fmt(num(sum.get("CURRCB")) + (period.equals("1") ? -a : a) * num(row.get("ENTERSALE"))));
				sum.put("AMOUNT" + period, fmt(num(sum.get("AMOUNT" + period)) + a));
				sum.put("CURR" + period, fmt(num(sum.get("CURR" + period)) + c));
				notes.get(g).add(str(row.get("NOTENO")));
				wares.get(g).add(str(row.get("WAREID")));
			}
		}
		List<Map<String, String>> rows = new ArrayList<Map<String, String>>();
		double[] totals = new double[4];
		double[] profit = new double[4];
		for (Map.Entry<String, Map<String, String>> e : groups.entrySet()) {
			String g = e.getKey();
			Map<String, String> sum = e.getValue();
			sum.put("RATEAMT", String.format(Locale.ROOT, "%.2f", amount == 0 ? 0 : num(sum.get("AMOUNT")) * 100 / amount));
			sum.put("RATECUR", String.format(Locale.ROOT, "%.2f", curr == 0 ? 0 : num(sum.get("CURR")) * 100 / curr));
			sum.put("NUM", String.valueOf(notes.get(g).size()));
			sum.put("SKC", String.valueOf(wares.get(g).size()));
			// Shop profit: sold (XS), returned (XT), net to receive (YS, nothing received: SK 0,
			// QK all), its cost (CB), no fees (FY), margin (ML).
			double ys = num(sum.get("CURR0")) - num(sum.get("CURR1")), cb = num(sum.get("CURRCB"));
			sum.put("AMOUNTXS", sum.get("AMOUNT0"));
			sum.put("CURRXS", sum.get("CURR0"));
			sum.put("AMOUNTXT", sum.get("AMOUNT1"));
			sum.put("CURRXT", sum.get("CURR1"));
			sum.put("CURRYS", fmt(ys));
			sum.put("CURRSK", "0");
			sum.put("CURRQK", fmt(ys));
			sum.put("CURRFY", "0");
			sum.put("CURRML", fmt(ys - cb));
			profit[0] += ys;
			profit[1] += cb;
			sum.put("THRATE", fmt(num(sum.get("AMOUNT0")) == 0 ? 0 : num(sum.get("AMOUNT1")) * 100 / num(sum.get("AMOUNT0"))));
			if (!column.equals("DISCOUNT")) {
				sum.put("DISCOUNT", fmt(num(sum.get("FIXEDCURR")) == 0 ? 1 : num(sum.get("CURR")) / num(sum.get("FIXEDCURR"))));
			}
			sum.put("PRICE", fmt(num(sum.get("AMOUNT")) == 0 ? 0 : num(sum.get("CURR")) / num(sum.get("AMOUNT"))));
			sum.put("ROWNUMBER", String.valueOf(rows.size() + 1));
			for (int i = 0; i < 4; i++) {
				totals[i] += num(sum.get((i % 2 == 0 ? "AMOUNT" : "CURR") + i / 2));
			}
			rows.add(sum);
		}
		Map<String, String> paging = new LinkedHashMap<String, String>();
		for (String k : new String[] { "page", "rows", "sort", "order" }) {
			if (p.containsKey(k)) {
				paging.put(k, p.get(k));
			}
		}
		if (name.equals("kcjgfx") && !paging.containsKey("sort") && p.containsKey("sortid")) {
			// The stock price analysis's columns by sortid: name, quantity, its share, cost, retail, price.
			paging.put("sort", new String[] { "CODENAME", "AMOUNT", "RATEAMT", "CURR", "FIXEDCURR", "PRICE" }[Math.min(5, (int) num(p.get("sortid")))]);
		}
		JSONObject j = list(accid, "report", rows, paging);
		j.put("result", 1).put("msg", "").put("MESS", "").put("warning", "").put("TOTALAMT", fmt(amount)).put("TOTALCURR", fmt(curr));
		j.put("totalamt", fmt(amount)).put("totalcurr", fmt(curr));
		j.put("amount", fmt(amount)).put("curr", fmt(curr)).put("fixedcurr", fmt(fixed)).put("checkcurr", "0");
		j.put("retailcurr", fmt(fixed)).put("mlcurr", fmt(ml));
		for (int i = 0; i < 4; i++) {
			j.put("total" + (i % 2 == 0 ? "amt" : "curr") + i / 2, fmt(totals[i]));
			j.put("TOTAL" + (i % 2 == 0 ? "AMT" : "CURR") + i / 2, fmt(totals[i]));
		}
		j.put("amountxs", fmt(totals[0])).put("currxs", fmt(totals[1])).put("amountxt", fmt(totals[2])).put("currxt", fmt(totals[3]));
		j.put("currys", fmt(profit[0])).put("currsk", "0").put("currqk", fmt(profit[0])).put("currcb", fmt(profit[1]))
				.put("currfy", "0").put("currml", fmt(profit[0] - profit[1]));
		j.put("WARNING", "").put("THRATE", fmt(totals[0] == 0 ? 0 : totals[2] * 100 / totals[0]));
		return j;
	}

	// ---------------------------------------------------------------- tables

	private Map<String, String> account(String accid) {
		return find(accounts, "ACCID", accid);
	}

	private List<Map<String, String>> table(String accid, String name) {
		if (name.equals("accreg")) {
			return accounts;
		}
		Map<String, List<Map<String, String>>> tables = data.get(accid);
		if (tables == null) {
			return new ArrayList<Map<String, String>>();
		}
		List<Map<String, String>> t = tables.get(name);
		if (t == null) {
			t = new ArrayList<Map<String, String>>();
			tables.put(name, t);
		}
		return t;
	}

	private List<Map<String, String>> lines(String accid, String name) {
		return table(accid, name);
	}

	/** The table an action names, or "" when the name is none (e.g. a report). */
	private static String tableName(String s) {
		String t = name(s);
		return t.matches("(total|rep|list).*") ? "" : t;
	}

	private static String name(String s) {
		return ALIAS.containsKey(s) ? ALIAS.get(s) : s;
	}

	/** Whether the ware's size is on: not switched off for it by writewaresize. */
	private boolean sizeOn(String accid, String wareid, String sizeid) {
		boolean on = true;
		for (Map<String, String> w : table(accid, "waresize")) {
			if (str(wareid).equals(w.get("WAREID")) && str(sizeid).equals(w.get("SIZEID"))) {
				on = !"0".equals(w.get("VALUE"));
			}
		}
		return on;
	}

	private static String idColumn(String table) {
		return ID_COLUMN.containsKey(table) ? ID_COLUMN.get(table) : "id";
	}

	private Map<String, String> add(String accid, String t, Map<String, String> p) {
		Map<String, String> row = new LinkedHashMap<String, String>();
		String id = nextId();
		row.put(idColumn(t).toUpperCase(), id);
		row.put("ID", id);
		row.put("ACCID", accid);
		row.put("NOUSED", "0");
		if (t.endsWith("h")) {
			// A retail note's number starts XX, the type 单据详情 reads from it.
			String kind = t.equals("wareouth") && "0".equals(p.get("ntid")) ? "XX" : t.substring(0, 2).toUpperCase();
			row.put("NOTENO", kind + new SimpleDateFormat("yyMMdd").format(new Date()) + id);
			row.put("NOTEDATE", now());
			row.put("STATETAG", "0");
		}
		row.putAll(fields(p));
		lineCurr(row);
		table(accid, t).add(row);
		return row;
	}

	/** A line's amount times its price when the caller sent no money. */
	private static void lineCurr(Map<String, String> row) {
		if (row.containsKey("AMOUNT") && row.containsKey("PRICE") && str(row.get("CURR")).isEmpty()) {
			row.put("CURR", fmt(num(row.get("AMOUNT")) * num(row.get("PRICE"))));
		}
	}

	/** The stored fields of a request: every parameter but the control ones, upper-case. */
	private static Map<String, String> fields(Map<String, String> p) {
		Map<String, String> f = new LinkedHashMap<String, String>();
		for (Map.Entry<String, String> e : p.entrySet()) {
			if (!CONTROL.contains(e.getKey())) {
				f.put(e.getKey().toUpperCase(), e.getValue());
			}
		}
		return f;
	}

	/** The row the request names by the table's id field, or by id, or by noteno. */
	private Map<String, String> byKey(String accid, String t, Map<String, String> p) {
		List<Map<String, String>> rows = table(accid, t);
		for (String k : new String[] { idColumn(t), "id", "noteno" }) {
			if (!str(p.get(k)).isEmpty()) {
				return find(rows, k.toUpperCase(), p.get(k));
			}
		}
		return null;
	}

	/** The row whose ...no or ...name field equals the one the request sends. */
	private Map<String, String> byField(String accid, String t, Map<String, String> p) {
		for (Map.Entry<String, String> e : fields(p).entrySet()) {
			if (e.getKey().endsWith("NO") || e.getKey().endsWith("NAME") || e.getKey().endsWith("BAR")) {
				Map<String, String> row = find(table(accid, t), e.getKey(), e.getValue());
				if (row != null) {
					return row;
				}
			}
		}
		return null;
	}

	private static Map<String, String> find(List<Map<String, String>> rows, String col, String value) {
		for (Map<String, String> row : rows) {
			if (value != null && value.equalsIgnoreCase(row.get(col))) {
				return row;
			}
		}
		return null;
	}

	private JSONObject get(String accid, String t, Map<String, String> row, Map<String, String> p) throws Exception {
		List<Map<String, String>> rows = new ArrayList<Map<String, String>>();
		if (row != null) {
			rows.add(row);
		}
		JSONObject j = list(accid, t, rows, p);
		if (row != null) {
			JSONObject r = j.getJSONArray("rows").getJSONObject(0);
			for (Iterator<String> it = r.keys(); it.hasNext();) {
				String k = it.next();
				j.put(k, r.get(k));
			}
		}
		return j;
	}

	/**
	 * {"total":n,"rows":[...]} of the rows that pass the findbox search, the date range and the
	 * field filters sent, sorted and paged; with the sums of the amount and money fields
	 * (totalamt, totalcurr ...).
	 */
	private JSONObject list(String accid, String t, List<Map<String, String>> all, Map<String, String> p) throws Exception {
		List<Map<String, String>> rows = new ArrayList<Map<String, String>>();
		for (Map<String, String> stored : all) {
			Map<String, String> row = view(accid, t, stored);
			if (matches(row, p)) {
				rows.add(row);
			}
		}
		final String sort = str(p.get("sort")).toUpperCase();
		final int order = "desc".equalsIgnoreCase(p.get("order")) ? -1 : 1;
		if (!sort.isEmpty()) {
			rows.sort((a, b) -> order * compare(str(a.get(sort)), str(b.get(sort))));
		}
		Map<String, Double> sums = new LinkedHashMap<String, Double>();
		for (Map<String, String> row : rows) {
			for (Map.Entry<String, String> e : row.entrySet()) {
				if (e.getKey().matches("(AMOUNT|CURR|\\w*AMT|\\w*CURR)") && (!e.getKey().startsWith("TOTAL") || t.endsWith("h"))) {
					sums.put(e.getKey(), (sums.containsKey(e.getKey()) ? sums.get(e.getKey()) : 0) + num(e.getValue()));
				}
			}
		}
		int size = (int) num(first(p.get("rows"), String.valueOf(Math.max(rows.size(), 1))));
		int page = Math.max(1, (int) num(first(p.get("page"), "1")));
		JSONArray out = new JSONArray();
		List<String> fieldlist = fieldlist(p.get("fieldlist"));
		for (int i = (page - 1) * size; i < rows.size() && i < page * size; i++) {
			JSONObject r = new JSONObject();
			for (String f : fieldlist) {
				r.put(f, f.matches("NOUSED|\\w*TAG|\\w*BJ|\\w*AMT|\\w*AMOUNT|\\w*CURR|\\w*NUM") ? "0" : "");
			}
			for (Map.Entry<String, String> e : rows.get(i).entrySet()) {
				r.put(e.getKey(), e.getValue());
			}
			if (!r.has("ROWNUMBER")) {
				r.put("ROWNUMBER", String.valueOf(i + 1));
			}
			out.put(r);
		}
		JSONObject j = new JSONObject().put("total", rows.size()).put("rows", out);
		if (t.endsWith("h")) {
			// A list of note heads: the sums of their quantities and money, 0 when none.
			double amt = 0, curr = 0;
			for (Map<String, String> row : rows) {
				amt += num(row.get("TOTALAMT"));
				curr += num(row.get("TOTALCURR"));
			}
			j.put("totalamount", fmt(amt)).put("totalamt", fmt(amt)).put("totalcurr", fmt(curr));
		}
		if (t.endsWith("h")) {
			j.put("totalamt", "0").put("totalamount", "0").put("totalcurr", "0");
		}
		for (Map.Entry<String, Double> e : sums.entrySet()) {
			String k = e.getKey().equals("AMOUNT") ? "AMT" : e.getKey().replaceFirst("^TOTAL(\\w)", "$1");
			if (k.equals("AMT") && t.endsWith("h")) {
				j.put("totalamount", fmt(e.getValue()));
			}
			j.put("total" + k.toLowerCase(), fmt(e.getValue()));
			j.put(e.getKey(), fmt(e.getValue()));
		}
		return j;
	}

	/** The names of the fieldlist, upper-case, without table prefixes and with aliases. */
	private static List<String> fieldlist(String s) {
		List<String> names = new ArrayList<String>();
		if (s != null) {
			for (String f : s.split(",")) {
				f = f.trim().replaceAll("(?i).*\\s+as\\s+", "").replaceAll(".*\\.", "");
				if (f.matches("\\w+")) {
					names.add(f.toUpperCase());
				}
			}
		}
		return names;
	}

	/**
	 * A row as it is shown: the names of the records its id fields point at (CUSTID gives CUSTNAME
	 * ..., TOHOUSEID TOHOUSENAME), and a note head's TOTALAMT and TOTALCURR summed from its stored lines
	 * (and ISTODAY, 1 for a note of today).
	 */
	private Map<String, String> view(String accid, String t, Map<String, String> stored) {
		Map<String, String> row = new LinkedHashMap<String, String>(stored);
		for (Map.Entry<String, String> e : stored.entrySet()) {
			for (Map.Entry<String, String> id : ID_COLUMN.entrySet()) {
				if (!id.getKey().equals(t) && !id.getKey().equals("accreg") && id.getValue().toUpperCase().equals(e.getKey())) {
					Map<String, String> ref = find(table(accid, id.getKey()), e.getKey(), e.getValue());
					if (ref != null) {
						for (Map.Entry<String, String> r : ref.entrySet()) {
							if ((r.getKey().endsWith("NAME") || r.getKey().endsWith("NO") || r.getKey().equals("UNITS"))
									&& !row.containsKey(r.getKey())) {
								row.put(r.getKey(), r.getValue());
							}
						}
					}
				}
			}
		}
		for (String k : new String[] { "TOHOUSE", "FROMHOUSE" }) {
			Map<String, String> house = find(table(accid, "warehouse"), "HOUSEID", stored.get(k + "ID"));
			if (house != null && !row.containsKey(k + "NAME")) {
				row.put(k + "NAME", str(house.get("HOUSENAME")));
			}
		}
		if (t.endsWith("h") && row.containsKey("NOTENO")) {
			double amount = 0, curr = 0;
			for (Map<String, String> line : table(accid, t.substring(0, t.length() - 1) + "m")) {
				if (row.get("NOTENO").equals(line.get("NOTENO"))) {
					amount += num(line.get("AMOUNT"));
					curr += num(line.get("CURR"));
				}
			}
			row.put("TOTALAMT", fmt(amount));
			row.put("TOTALCURR", fmt(curr));
			row.put("ISTODAY", str(row.get("NOTEDATE")).startsWith(today()) ? "1" : "0");
			row.put("OVERBJ", first(row.get("OVERBJ"), "0"));
			row.put("ISTODAY", str(row.get("NOTEDATE")).startsWith(today()) ? "1" : "0");
		}
		return row;
	}

	/**
	 * findbox in any field; mindate/maxdate on NOTEDATE; other fields: names contain, ids equal
	 * (NOUSED and STATETAG 2: all).
	 */
	private static boolean matches(Map<String, String> row, Map<String, String> p) {
		String findbox = str(p.get("findbox")).toLowerCase();
		if (!findbox.isEmpty()) {
			boolean any = false;
			for (String v : row.values()) {
				any |= v != null && v.toLowerCase().contains(findbox);
			}
			if (!any) {
				return false;
			}
		}
		String date = str(row.get("NOTEDATE"));
		String min = str(p.get("mindate")), max = str(p.get("maxdate"));
		if (date.length() >= 10 && !min.isEmpty() && date.substring(0, Math.min(date.length(), Math.max(10, min.length()))).compareTo(min) < 0) {
			return false;
		}
		if (date.length() >= 10 && !max.isEmpty() && date.substring(0, Math.min(date.length(), Math.max(10, max.length()))).compareTo(max) > 0) {
			return false;
		}
		for (Map.Entry<String, String> e : fields(p).entrySet()) {
			String k = e.getKey(), v = e.getValue(), have = row.get(k);
			if (have == null || v.isEmpty() || v.equals("-1") || ((k.equals("NOUSED") || k.equals("STATETAG")) && v.equals("2"))
					|| k.equals("LASTOP") || k.equals("EPID")) {
				continue;
			}
			if (k.endsWith("NAME") || k.endsWith("NO") ? !have.toLowerCase().contains(v.toLowerCase()) : !have.equals(v)) {
				return false;
			}
		}
		return true;
	}

	// ---------------------------------------------------------------- small helpers

	private synchronized String nextId() {
		return String.valueOf(++seq);
	}

	private static boolean same(Map<String, String> row, Map<String, String> p, String col) {
		String v = p.get(col.toLowerCase());
		return v == null || v.isEmpty() || v.equals(row.get(col));
	}

	private static Map<String, String> row(String k, String v) {
		Map<String, String> row = new LinkedHashMap<String, String>();
		row.put(k, v);
		return row;
	}

	private static JSONObject ok(String msg) throws Exception {
		return new JSONObject().put("result", 1).put("msg", msg);
	}

	private static int compare(String a, String b) {
		try {
			return Double.compare(Double.parseDouble(a), Double.parseDouble(b));
		} catch (NumberFormatException e) {
			return a.compareTo(b);
		}
	}

	private static double num(String s) {
		try {
			return Double.parseDouble(s);
		} catch (Exception e) {
			return 0;
		}
	}

	private static String fmt(double d) {
		return d == Math.rint(d) ? String.valueOf((long) d) : String.valueOf(Math.round(d * 100) / 100.0);
	}

	private static String str(String s) {
		return s == null ? "" : s;
	}

	private static String first(String... values) {
		for (String v : values) {
			if (v != null && !v.isEmpty()) {
				return v;
			}
		}
		return "";
	}

	/** A public-options string long enough for every index the screens read, all off. */
	private static String pad(String s) {
		StringBuilder sb = new StringBuilder(str(s));
		while (sb.length() < 30) {
			sb.append('0');
		}
		return sb.toString();
	}

	private static String today() {
		return new SimpleDateFormat("yyyy-MM-dd").format(new Date());
	}

	private static String now() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
	}

	static String md5(String s) {
		try {
			StringBuilder sb = new StringBuilder();
			for (byte b : MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8))) {
				sb.append(String.format("%02X", b & 0xFF));
			}
			return sb.toString();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	private static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		byte[] buf = new byte[8192];
		for (int n; (n = in.read(buf)) > 0;) {
			bos.write(buf, 0, n);
		}
		in.close();
		return bos.toByteArray();
	}
}
