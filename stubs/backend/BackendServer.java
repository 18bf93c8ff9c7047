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
				"wareoutm", "shopsaleh", "waresaleh", "shopsalem", "waresalem", "province", "area" };
		for (int i = 0; i < alias.length; i += 2) {
			ALIAS.put(alias[i], alias[i + 1]);
		}
	}

	private HttpServer server;
	/** The accounts (table accreg), each row with ACCID, ACCNAME, BALCURR ... */
	private final List<Map<String, String>> accounts = new ArrayList<Map<String, String>>();
	/** accid -> table name -> rows. */
	private final Map<String, Map<String, List<Map<String, String>>>> data = new HashMap<String, Map<String, List<Map<String, String>>>>();
	/** The menu entries: PROGID, PROGNAME, PAGEID, GRPNAME. */
	private final List<Map<String, String>> menu = new ArrayList<Map<String, String>>();
	private int seq = 1000;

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
		Map<String, String> acc = new LinkedHashMap<String, String>();
		String accid = nextId();
		acc.put("ACCID", accid);
		acc.put("ACCNAME", accname);
		acc.put("BALCURR", "0");
		acc.put("COMPANY", accname);
		acc.put("REGDATE0", today());
		acc.put("BEGINDATE0", today());
		acc.put("CALCDATE", today());
		accounts.add(acc);
		data.put(accid, new HashMap<String, List<Map<String, String>>>());
		return accid;
	}

	/** Adds an employee (administrator, levelid 0) with the given login password; returns epid. */
	public synchronized String addEmployee(String accid, String epno, String password) {
		Map<String, String> p = new LinkedHashMap<String, String>();
		p.put("epno", epno.toUpperCase());
		p.put("epname", epno);
		p.put("password", md5(password.toUpperCase()));
		p.put("levelid", "0");
		return add(accid, "employe", p).get("EPID");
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
		case "getsms":
		case "sendsms":
		case "sendsms3":
		case "sendvipmessage":
			return new JSONObject().put("result", 0).put("msg", "短信发送失败,请联系客服!");
		}
		if (!data.containsKey(accid)) {
			return null;
		}
		Map<String, String> acc = account(accid);
		switch (action) {
		case "getaccregbyid":
			return get(accid, "accreg", acc, p);
		case "updateaccregbyid":
			acc.putAll(fields(p));
			return ok("修改成功");
		case "privatemessstate":
		case "messstate": {
			Map<String, String> row = new LinkedHashMap<String, String>();
			for (String k : new String[] { "MESSNUM", "BUYERNUM", "SELLERNUM", "JXSORDNUM", "GYSFHDNUM", "ZTDCDNUM",
					"VIPNUM", "JXSTHNUM" }) {
				row.put(k, "0");
			}
			row.put("BALCURR", acc.get("BALCURR"));
			List<Map<String, String>> rows = new ArrayList<Map<String, String>>();
			rows.add(row);
			return list(accid, "messstate", rows, p);
		}
		case "listprogpage":
		case "selectprogpage":
		case "selectroleprog2": {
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
						meets.add(row);
					}
				}
			}
			return list(accid, "omsubject", meets, p);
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
			// A meeting's order lines (omdetail) per ware: pieces and their retail value.
			Map<String, Map<String, String>> wares = new LinkedHashMap<String, Map<String, String>>();
			double amount = 0, retail = 0;
			for (Map<String, String> line : table(accid, "omdetail")) {
				Map<String, String> row = joined(accid, "omdetail", line);
				if (!str(p.get("omid")).equals(row.get("OMID"))) {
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
			return list(accid, "omtotal", new ArrayList<Map<String, String>>(wares.values()), q).put("amount", fmt(amount))
					.put("retailcurr", fmt(retail)).put("num", wares.size());
		}
		case "listomwarecode":
			return list(accid, "omwarecode", table(accid, "omwarecode"), p);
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
		}
		return null;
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
		Map<String, String> house = find(table(accid, "warehouse"), "HOUSEID", ep.get("HOUSEID"));
		JSONObject j = new JSONObject().put("result", 1);
		j.put("EPID", ep.get("EPID")).put("EPNAME", ep.get("EPNAME")).put("LEVELID", ep.get("LEVELID"));
		j.put("GLEVELID", ep.get("LEVELID")).put("LEVELNAME", ep.get("LEVELID").equals("0") ? "系统管理员" : "");
		j.put("BALCURR", acc.get("BALCURR")).put("ACCDATE", acc.get("BEGINDATE0"));
		j.put("HOUSEID", str(ep.get("HOUSEID"))).put("HOUSENAME", house == null ? "" : house.get("HOUSENAME"));
		j.put("ADDRESS", str(acc.get("ADDRESS"))).put("MOBILE", str(ep.get("MOBILE")));
		j.put("ACCESSKEY", UUID.randomUUID().toString().replace("-", "").toUpperCase());
		j.put("LOCKED", "0").put("MENUDATE", today()).put("IMAGENAME", str(ep.get("IMAGENAME")));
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

	private static final Pattern ADD = Pattern.compile("add(\\w+?)\\d*");
	private static final Pattern UPDATE = Pattern.compile("(?:update|change)(\\w+?)(?:byid)?\\d*");
	private static final Pattern DEL_SUM = Pattern.compile("del(\\w+m)sum");
	private static final Pattern DEL = Pattern.compile("del(\\w+?)(?:byid)?");
	private static final Pattern GET = Pattern.compile("(?:get|find)?(\\w+?)by(id|no|name)\\d*");
	private static final Pattern COLOR_SUM = Pattern.compile("(\\w+m)(?:color)?sumlist");
	private static final Pattern LIST = Pattern.compile("(\\w+?)(?:listhelp|helplist|listx|list)\\d*");
	private static final Pattern WRITE = Pattern.compile("write(?:all)?(\\w+)");
	private static final Pattern STATE = Pattern.compile("(?:submit(\\w+))|(?:(\\w+?h)(cancel|notover|over))|(?:set(\\w+?h)over)");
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
						sums.put(key, new LinkedHashMap<String, String>(line));
					} else {
						s.put("AMOUNT", fmt(num(s.get("AMOUNT")) + num(line.get("AMOUNT"))));
						s.put("CURR", fmt(num(s.get("CURR")) + num(line.get("CURR"))));
					}
				}
			}
			return list(accid, name(m.group(1)), new ArrayList<Map<String, String>>(sums.values()), p);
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
			Map<String, String> target = add(accid, t[1], lower(f));
			for (Map<String, String> line : new ArrayList<Map<String, String>>(table(accid, head(t[0]) + "m"))) {
				if (source.get("NOTENO").equals(line.get("NOTENO"))) {
					Map<String, String> copy = new LinkedHashMap<String, String>(line);
					copy.remove("ID");
					copy.put("NOTENO", target.get("NOTENO"));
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
		if ((m = OPERATION.matcher(action)).matches()) {
			// Other operations on a stored note or record: the fields sent are written to it.
			for (String t : new String[] { name(m.group(1)), name(m.group(1)) + "h" }) {
				Map<String, String> row = byKey(accid, t, p);
				if (row != null) {
					row.putAll(fields(p));
				}
			}
			return ok("操作成功");
		}
		return null;
	}

	private static final Map<String, String> CONVERT = new HashMap<String, String>();
	static {
		String[] c = { "custordertoout", "custorderh,wareouth", "provordertoin", "provorderh,wareinh",
				"allotordertoout", "allotorderh,allotouth", "warepei2wareout", "warepeih,wareouth",
				"jxswareout2custsale", "wareouth,custsaleh", "ordertowarepeim", "custorderh,warepeih",
				"omdetailtoorder", "omdetail,custorderh", "citywaretoorder", "cityorderware,custorderh" };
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
	 * and members who bought against all stored ones.
	 */
	private JSONObject saleSummary(String accid, Map<String, String> p) throws Exception {
		double[] curr = new double[2], ml = new double[2], amount = new double[2], retail = new double[2];
		java.util.Set<String> notes = new java.util.HashSet<String>(), custs = new java.util.HashSet<String>(),
				guests = new java.util.HashSet<String>();
		double guestCurr = 0;
		String[] tables = { "waresalem", "wareoutm" };
		for (int i = 0; i < 2; i++) {
			for (Map<String, String> line : table(accid, tables[i])) {
				Map<String, String> row = joined(accid, tables[i], line);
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
		JSONObject j = ok("").put("warning", "");
		j.put("TOTALCURR", fmt(curr[0] + curr[1])).put("MLCURR", fmt(ml[0] + ml[1]))
				.put("MLRATE", fmt(rate(ml[0] + ml[1], curr[0] + curr[1]))).put("PLANCURR", "0");
		for (int i = 0; i < 2; i++) {
			j.put("TOTALCURR" + i, fmt(curr[i])).put("MLCURR" + i, fmt(ml[i])).put("MLRATE" + i, fmt(rate(ml[i], curr[i])));
		}
		j.put("DISCOUNT0", fmt(retail[0] == 0 ? 1 : curr[0] / retail[0])).put("PRICE0", fmt(amount[0] == 0 ? 0 : curr[0] / amount[0]));
		j.put("TOTALCUSTNUM", allCusts).put("XSCUSTNUM", custs.size()).put("CUSTACTIVE", fmt(rate(custs.size(), allCusts)))
				.put("NEWCUSTNUM", 0).put("XSNUM", notes.size());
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
		Map<String, String> q = new LinkedHashMap<String, String>(p);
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
			sum.put("RATEAMT", fmt(amount == 0 ? 0 : num(sum.get("AMOUNT")) * 100 / amount));
			sum.put("RATECUR", fmt(curr == 0 ? 0 : num(sum.get("CURR")) * 100 / curr));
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
			row.put("NOTENO", t.substring(0, 2).toUpperCase() + new SimpleDateFormat("yyMMdd").format(new Date()) + id);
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
				if (e.getKey().matches("(AMOUNT|CURR|\\w*AMT|\\w*CURR)") && !e.getKey().startsWith("TOTAL")) {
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
				r.put(f, f.matches("NOUSED|\\w*TAG|\\w*AMT|\\w*AMOUNT|\\w*CURR|\\w*NUM") ? "0" : "");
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
		for (Map.Entry<String, Double> e : sums.entrySet()) {
			String k = e.getKey().equals("AMOUNT") ? "AMT" : e.getKey();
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
	 * ...), and a note head's TOTALAMT and TOTALCURR summed from its stored lines.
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
		}
		return row;
	}

	/** findbox in any field; mindate/maxdate on NOTEDATE; other fields: names contain, ids equal. */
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
		if (date.length() >= 10 && !str(p.get("mindate")).isEmpty() && date.substring(0, 10).compareTo(p.get("mindate")) < 0) {
			return false;
		}
		if (date.length() >= 10 && !str(p.get("maxdate")).isEmpty() && date.substring(0, 10).compareTo(p.get("maxdate")) > 0) {
			return false;
		}
		for (Map.Entry<String, String> e : fields(p).entrySet()) {
			String k = e.getKey(), v = e.getValue(), have = row.get(k);
			if (have == null || v.isEmpty() || v.equals("-1") || (k.equals("NOUSED") && v.equals("2"))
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
