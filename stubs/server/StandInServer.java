// Stand-in for the company's servers (auth portal and company server), for local runs and tests.
package server;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

/**
 * The auth portal (Register) and the company server (system, 5S, Kaizen and task handlers),
 * answering the app's form and multipart POSTs with JSON. Its data is held in memory, loaded at
 * start from data.txt beside this file.
 */
public class StandInServer {

	// result codes, as in com.talmevan.ddjy.constant.Constant
	static final String SUCCESS = "0000";
	static final String FAIL = "E9999";
	static final String INVALID_TOKEN = "E9997";
	static final String IMAGE_FORMAT_NOT_SUPPORTED = "E9996";
	static final String IMAGE_INVALID = "E9995";
	static final String INVALID_PARAMETERS = "E9994";
	static final String AUTH_CODE_INCORRECT = "E0001";
	static final String USER_NAME_OR_PASSWORD_INCORRECT = "E0002";
	static final String WORK_CENTER_NOT_EXIST = "E0041";
	static final String USER_NOT_EXIST = "E0081";

	static final String AUTH_PATH = "/ELS.Auth.Web/API/Auth.ashx";

	/** An answer refused with a code and a message; the router turns it into the JSON answer. */
	static class Refusal extends RuntimeException {
		final String code;

		Refusal(String code, String message) {
			super(message);
			this.code = code;
		}
	}

	private HttpServer server;
	private int port;

	/** Rows of the data file by kind (company, site, department, workcenter, user, role, ...). */
	final Map<String, List<Map<String, String>>> data = new HashMap<String, List<Map<String, String>>>();
	final Map<String, Integer> tokens = new HashMap<String, Integer>();
	final Map<String, byte[]> images = new HashMap<String, byte[]>();
	final List<Map<String, Object>> fiveS = new ArrayList<Map<String, Object>>();
	final List<Map<String, Object>> kaizens = new ArrayList<Map<String, Object>>();
	final List<Map<String, Object>> tasks = new ArrayList<Map<String, Object>>();

	public static StandInServer start(int port) throws IOException {
		StandInServer s = new StandInServer();
		s.load();
		s.server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		s.server.createContext("/", s::handle);
		s.server.start();
		s.port = s.server.getAddress().getPort();
		return s;
	}

	public int getPort() {
		return port;
	}

	public String getAuthUrl() {
		return hostAddress() + AUTH_PATH;
	}

	public void stop() {
		server.stop(0);
	}

	public static void main(String[] args) throws IOException {
		StandInServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
		System.out.println(s.getAuthUrl());
	}

	String hostAddress() {
		return "http://127.0.0.1:" + port;
	}

	// ---- data file: one row a line, "kind|Key=Value|Key=Value", '#' starts a comment line

	private void load() throws IOException {
		InputStream in = StandInServer.class.getResourceAsStream("data.txt");
		if (in == null) {
			in = new FileInputStream(new File("stubs/server/data.txt"));
		}
		BufferedReader reader = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8));
		String line;
		while ((line = reader.readLine()) != null) {
			line = line.trim();
			if (line.length() == 0 || line.startsWith("#")) {
				continue;
			}
			String[] fields = line.split("\\|");
			Map<String, String> row = new LinkedHashMap<String, String>();
			for (int i = 1; i < fields.length; i++) {
				int eq = fields[i].indexOf('=');
				row.put(fields[i].substring(0, eq).trim(), fields[i].substring(eq + 1).trim());
			}
			rows(fields[0].trim()).add(row);
		}
		reader.close();
	}

	List<Map<String, String>> rows(String kind) {
		List<Map<String, String>> list = data.get(kind);
		if (list == null) {
			list = new ArrayList<Map<String, String>>();
			data.put(kind, list);
		}
		return list;
	}

	Map<String, String> find(String kind, int id) {
		for (Map<String, String> row : rows(kind)) {
			if (num(row, "Id") == id) {
				return row;
			}
		}
		return null;
	}

	/** A field of a data row, "" when the row is missing. */
	String text(String kind, int id, String field) {
		Map<String, String> row = find(kind, id);
		return row == null ? "" : row.get(field);
	}

	Map<String, String> company() {
		return rows("company").get(0);
	}

	/** The user's sites as site/department/workcenter triples, from "Sites=1/1/1,2/4/5". */
	List<int[]> userSites(Map<String, String> user) {
		List<int[]> list = new ArrayList<int[]>();
		for (String triple : user.get("Sites").split(",")) {
			String[] ids = triple.trim().split("/");
			list.add(new int[] { Integer.parseInt(ids[0]), Integer.parseInt(ids[1]), Integer.parseInt(ids[2]) });
		}
		return list;
	}

	// ---- small helpers shared by the operations

	static int num(Map<String, ?> m, String key) {
		Object v = m.get(key);
		if (v == null || v.toString().trim().length() == 0) {
			return 0;
		}
		return v instanceof Integer ? (Integer) v : Integer.parseInt(v.toString().trim());
	}

	static String str(Map<String, String> m, String key) {
		String v = m.get(key);
		return v == null ? "" : v;
	}

	static String now() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
	}

	static String today() {
		return new SimpleDateFormat("yyyy-MM-dd").format(new Date());
	}

	/** Month 0 or below means every month; else the month of a "yyyy-MM-dd ..." date must match. */
	static boolean inMonth(int month, Object date) {
		return month <= 0 || Integer.parseInt(date.toString().substring(5, 7)) == month;
	}

	/** One page of a list; PageIndex counts from 0, a PageSize of 0 or below means all. */
	static <T> List<T> page(List<T> all, Map<String, String> p) {
		int size = num(p, "PageSize");
		if (size <= 0) {
			return all;
		}
		int from = Math.min(num(p, "PageIndex") * size, all.size());
		return all.subList(from, Math.min(from + size, all.size()));
	}

	static Map<String, Object> ok(String message) {
		Map<String, Object> m = new LinkedHashMap<String, Object>();
		m.put("ResponseCode", SUCCESS);
		m.put("ResponseMessage", message);
		m.put("IsSuccess", true);
		return m;
	}

	static Map<String, Object> fail(String code, String message) {
		Map<String, Object> m = new LinkedHashMap<String, Object>();
		m.put("ResponseCode", code);
		m.put("ResponseMessage", message);
		m.put("IsSuccess", false);
		return m;
	}

	static Map<String, Object> item(List<Map<String, Object>> list, int id) {
		for (Map<String, Object> m : list) {
			if (num(m, "Id") == id) {
				return m;
			}
		}
		return null;
	}

	Map<String, String> user(int id) {
		Map<String, String> user = find("user", id);
		if (user == null) {
			throw new Refusal(USER_NOT_EXIST, "用户不存在");
		}
		return user;
	}

	String employeeName(int userId) {
		return text("user", userId, "EmployeeName");
	}

	/** The work center with its department and site ids, refused when it does not exist. */
	int[] workCenterPlace(int workCenterId) {
		Map<String, String> wc = find("workcenter", workCenterId);
		if (wc == null) {
			throw new Refusal(WORK_CENTER_NOT_EXIST, "区域不存在");
		}
		int dep = num(wc, "DepartmentId");
		return new int[] { workCenterId, dep, num(find("department", dep), "SiteId") };
	}

	/** Decodes a base64 image, keeps it and answers the URL it is served back at. */
	String saveImage(String format, String content) {
		format = format == null ? "" : format.trim().toLowerCase();
		if (!format.matches("png|jpg|jpeg|gif|bmp")) {
			throw new Refusal(IMAGE_FORMAT_NOT_SUPPORTED, "图片格式不支持");
		}
		byte[] bytes;
		try {
			bytes = Base64.getMimeDecoder().decode(content == null ? "" : content.trim());
		} catch (IllegalArgumentException e) {
			bytes = new byte[0];
		}
		if (bytes.length == 0) {
			throw new Refusal(IMAGE_INVALID, "图片无效");
		}
		String name = (images.size() + 1) + "." + format;
		images.put(name, bytes);
		return hostAddress() + "/images/" + name;
	}

	// ---- HTTP

	private synchronized void handle(HttpExchange ex) throws IOException {
		String path = ex.getRequestURI().getPath();
		if ("GET".equalsIgnoreCase(ex.getRequestMethod()) && path.startsWith("/images/")) {
			String name = path.substring("/images/".length());
			byte[] bytes = images.get(name);
			if (bytes == null) {
				ex.sendResponseHeaders(404, -1);
			} else {
				ex.getResponseHeaders().set("Content-Type", name.endsWith(".png") ? "image/png" : "image/" + name.substring(name.indexOf('.') + 1));
				send(ex, bytes);
			}
			ex.close();
			return;
		}
		Map<String, String> p = params(ex);
		String answer;
		if (path.equalsIgnoreCase(AUTH_PATH)) {
			answer = register(p);
		} else {
			Map<String, Object> result;
			try {
				result = operate(path.toLowerCase(), str(p, "Operation"), p);
			} catch (Refusal r) {
				result = fail(r.code, r.getMessage());
			} catch (NumberFormatException e) {
				result = fail(INVALID_PARAMETERS, "参数错误");
			}
			answer = json(result);
		}
		ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
		send(ex, answer.getBytes(StandardCharsets.UTF_8));
		ex.close();
	}

	private static void send(HttpExchange ex, byte[] bytes) throws IOException {
		ex.sendResponseHeaders(200, bytes.length);
		OutputStream out = ex.getResponseBody();
		out.write(bytes);
		out.close();
	}

	private Map<String, Object> operate(String path, String op, Map<String, String> p) {
		if (path.equals("/api/systemhandler.ashx") && op.equals("SYS002")) {
			return login(p);
		}
		if (path.equals("/api/systemhandler.ashx") && op.equals("SYS004")) {
			return changePassword(p);
		}
		Integer userId = tokens.get(str(p, "Token"));
		if (userId == null) {
			return fail(INVALID_TOKEN, "登录已失效，请重新登录");
		}
		Map<String, String> me = find("user", userId);
		if (path.equals("/api/systemhandler.ashx") && op.equals("SYS003")) {
			return metaData();
		} else if (path.equals("/api/fiveshandler.ashx")) {
			return FiveSOperations.handle(this, op, p, me);
		} else if (path.equals("/api/kaizenhandler.ashx")) {
			return KaizenOperations.handle(this, op, p, me);
		} else if (path.equals("/api/taskhandler.ashx")) {
			return TaskOperations.handle(this, op, p, me);
		}
		return fail(FAIL, "未知操作");
	}

	/** Form fields of a urlencoded or multipart/form-data body (and of the query), read as UTF-8. */
	private static Map<String, String> params(HttpExchange ex) throws IOException {
		Map<String, String> p = new HashMap<String, String>();
		String query = ex.getRequestURI().getRawQuery();
		if (query != null) {
			parseForm(query, p);
		}
		InputStream in = ex.getRequestBody();
		ByteArrayOutputStream buf = new ByteArrayOutputStream();
		byte[] chunk = new byte[8192];
		int n;
		while ((n = in.read(chunk)) > 0) {
			buf.write(chunk, 0, n);
		}
		String type = ex.getRequestHeaders().getFirst("Content-Type");
		if (type != null && type.toLowerCase().startsWith("multipart/form-data")) {
			String boundary = type.substring(type.indexOf("boundary=") + 9).replace("\"", "").split(";")[0];
			// ISO-8859-1 keeps every byte as one char, so parts can be cut and then read as UTF-8
			String body = new String(buf.toByteArray(), StandardCharsets.ISO_8859_1);
			for (String part : body.split("--" + java.util.regex.Pattern.quote(boundary))) {
				int head = part.indexOf("\r\n\r\n");
				int name = part.indexOf("name=\"");
				if (head < 0 || name < 0 || name > head) {
					continue;
				}
				String content = part.substring(head + 4);
				if (content.endsWith("\r\n")) {
					content = content.substring(0, content.length() - 2);
				}
				p.put(part.substring(name + 6, part.indexOf('"', name + 6)),
						new String(content.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
			}
		} else {
			parseForm(new String(buf.toByteArray(), StandardCharsets.UTF_8), p);
		}
		return p;
	}

	private static void parseForm(String form, Map<String, String> p) throws IOException {
		for (String pair : form.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) {
				p.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
			}
		}
	}

	// ---- JSON writer: maps, lists, strings, numbers, booleans; no spaces

	static String json(Object o) {
		StringBuilder sb = new StringBuilder();
		write(sb, o);
		return sb.toString();
	}

	private static void write(StringBuilder sb, Object o) {
		if (o == null) {
			sb.append("null");
		} else if (o instanceof Map) {
			sb.append('{');
			boolean first = true;
			for (Map.Entry<?, ?> e : ((Map<?, ?>) o).entrySet()) {
				if (!first) {
					sb.append(',');
				}
				first = false;
				write(sb, e.getKey().toString());
				sb.append(':');
				write(sb, e.getValue());
			}
			sb.append('}');
		} else if (o instanceof List) {
			sb.append('[');
			for (int i = 0; i < ((List<?>) o).size(); i++) {
				if (i > 0) {
					sb.append(',');
				}
				write(sb, ((List<?>) o).get(i));
			}
			sb.append(']');
		} else if (o instanceof Number || o instanceof Boolean) {
			sb.append(o);
		} else {
			sb.append('"');
			for (char c : o.toString().toCharArray()) {
				if (c == '"' || c == '\\') {
					sb.append('\\').append(c);
				} else if (c < 0x20) {
					sb.append(String.format("\\u%04x", (int) c));
				} else {
					sb.append(c);
				}
			}
			sb.append('"');
		}
	}

	// ---- auth portal and system handler

	/** Register: the company's portal answer, or "null" for an unknown auth key. */
	private String register(Map<String, String> p) {
		Map<String, String> company = company();
		if (!"Register".equals(p.get("Operation")) || !company.get("AuthKey").equalsIgnoreCase(str(p, "AuthKey").trim())) {
			return "null";
		}
		Map<String, Object> m = new LinkedHashMap<String, Object>();
		m.put("CompanyName", company.get("CompanyName"));
		m.put("AuthCode", company.get("AuthCode"));
		m.put("HostAddress", hostAddress());
		m.put("ClientRefreshAuthCodeInterval", company.get("ClientRefreshAuthCodeInterval"));
		m.put("AppVersion", company.get("AppVersion"));
		return json(m);
	}

	private Map<String, String> userByName(String userName) {
		for (Map<String, String> user : rows("user")) {
			if (user.get("UserName").equalsIgnoreCase(userName.trim())) {
				return user;
			}
		}
		return null;
	}

	/** SYS002: log in with the auth code, user name and password; answers a fresh token. */
	private Map<String, Object> login(Map<String, String> p) {
		if (!company().get("AuthCode").equals(str(p, "AuthCode"))) {
			return fail(AUTH_CODE_INCORRECT, "授权码错误");
		}
		Map<String, String> user = userByName(str(p, "UserName"));
		if (user == null || !user.get("Password").equals(str(p, "Password")) || num(user, "Status") != 1) {
			return fail(USER_NAME_OR_PASSWORD_INCORRECT, "用户名或密码错误");
		}
		String token = UUID.randomUUID().toString();
		tokens.put(token, num(user, "Id"));
		List<int[]> sites = userSites(user);
		Map<String, Object> m = ok("登录成功");
		m.put("Token", token);
		m.put("TokenValidFrom", now());
		m.put("TokenValidTo", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(System.currentTimeMillis() + 24L * 3600 * 1000)));
		m.put("EmployeeId", user.get("EmployeeID"));
		m.put("EmployeeName", user.get("EmployeeName"));
		m.put("Gender", str(user, "Gender"));
		m.put("SiteId", sites.get(0)[0]);
		m.put("DepartmentId", sites.get(0)[1]);
		m.put("WorkCenterId", sites.get(0)[2]);
		m.put("Photo", "");
		m.put("Email", str(user, "Email"));
		m.put("Point", num(user, "Point"));
		m.put("UserId", num(user, "Id"));
		List<Object> roles = new ArrayList<Object>();
		for (String role : user.get("Roles").split(",")) {
			roles.add(Integer.parseInt(role.trim()));
		}
		m.put("RoleList", roles);
		List<Object> siteList = new ArrayList<Object>();
		for (int[] site : sites) {
			Map<String, Object> s = new LinkedHashMap<String, Object>();
			s.put("SiteId", site[0]);
			s.put("DepartmentId", site[1]);
			s.put("WorkCenterId", site[2]);
			siteList.add(s);
		}
		m.put("UserSiteList", siteList);
		return m;
	}

	/** SYS004: changes the stored password after checking the old one. */
	private Map<String, Object> changePassword(Map<String, String> p) {
		Map<String, String> user = userByName(str(p, "UserName"));
		if (user == null || !user.get("Password").equals(str(p, "OldPassword"))) {
			return fail(USER_NAME_OR_PASSWORD_INCORRECT, "用户名或原密码错误");
		}
		if (str(p, "NewPassword").trim().length() == 0) {
			return fail(INVALID_PARAMETERS, "新密码不能为空");
		}
		user.put("Password", p.get("NewPassword"));
		return ok("密码修改成功");
	}

	/** Copies the named fields of each data row, numbers as integers and the rest as text. */
	private List<Object> list(String kind, String... fields) {
		List<Object> list = new ArrayList<Object>();
		for (Map<String, String> row : rows(kind)) {
			Map<String, Object> m = new LinkedHashMap<String, Object>();
			for (String field : fields) {
				m.put(field, field.endsWith("Id") || field.equals("Status") ? (Object) num(row, field) : str(row, field));
			}
			list.add(m);
		}
		return list;
	}

	/** SYS003: the company's metadata. */
	private Map<String, Object> metaData() {
		Map<String, String> company = company();
		Map<String, Object> m = ok("成功");
		m.put("DefaultFiveSPoint", num(company, "DefaultFiveSPoint"));
		Map<String, Object> info = new LinkedHashMap<String, Object>();
		info.put("Id", num(company, "Id"));
		info.put("CompanyName", company.get("CompanyName"));
		m.put("CompanyInfo", info);
		m.put("SiteList", list("site", "Id", "SiteName", "SiteManagerId", "CompanyId"));
		m.put("DepartmentList", list("department", "Id", "DepartmentName", "DepartmentManagerId", "SiteId"));
		m.put("WorkCenterList", list("workcenter", "Id", "WorkCenterName", "WorkCenterManagerId", "DepartmentId"));
		m.put("UserList", list("user", "Id", "EmployeeID", "EmployeeName", "Status"));
		m.put("RoleList", list("role", "Id", "RoleName"));
		m.put("PermissionList", list("permission", "Id", "PermissionName"));
		List<Object> rel = new ArrayList<Object>();
		for (Map<String, String> row : rows("rolepermission")) {
			String ids = row.get("PermissionIds");
			for (Map<String, String> perm : rows("permission")) {
				if (ids.equals("all") || ("," + ids.replace(" ", "") + ",").contains("," + perm.get("Id") + ",")) {
					Map<String, Object> r = new LinkedHashMap<String, Object>();
					r.put("PermissionId", num(perm, "Id"));
					r.put("RoleId", num(row, "RoleId"));
					rel.add(r);
				}
			}
		}
		m.put("RelRolePermissionList", rel);
		return m;
	}
}
