/*
 * Wraps the app's calls to its back end as static methods that build form parameters, POST them,
 * parse the JSON reply and hand back plain values, maps or model objects. Form posts go through
 * httpPost and httpRequest, which return the reply text only for HTTP 200 and null otherwise. The
 * four multipart upload methods build their own client through initHttp and read the reply
 * themselves. Register saves the host address and auth code that Login reads, and Login saves the
 * token and site ids that GetMetaData and every list, detail, create and edit call read back from
 * AppUtil, so each step depends on values the previous one stored. GetMetaData rebuilds the local
 * company, department, site, work-center, user, role and permission tables through DBUtil. Most
 * methods return a map keyed by ResponseCode and ResponseMessage plus a result entry, which stays
 * empty when no reply arrives or its JSON cannot be read up to those keys.
 */
package com.talmevan.ddjy.http;

import Decoder.BASE64Encoder;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;
import android.util.Log;

import com.talmevan.ddjy.constant.Constant;
import com.talmevan.ddjy.db.DBUtil;
import com.talmevan.ddjy.db.DatabaseHelper;
import com.talmevan.ddjy.model.Comment;
import com.talmevan.ddjy.model.CompanyInfo;
import com.talmevan.ddjy.model.Department;
import com.talmevan.ddjy.model.DepartmentKaizenSummary;
import com.talmevan.ddjy.model.FiveS;
import com.talmevan.ddjy.model.FiveSUnitPoint;
import com.talmevan.ddjy.model.Kaizen;
import com.talmevan.ddjy.model.Permission;
import com.talmevan.ddjy.model.Role;
import com.talmevan.ddjy.model.RolePermission;
import com.talmevan.ddjy.model.Site;
import com.talmevan.ddjy.model.StaffKaizenSummary;
import com.talmevan.ddjy.model.StaffTaskSummary;
import com.talmevan.ddjy.model.Task;
import com.talmevan.ddjy.model.User;
import com.talmevan.ddjy.model.UserSite;
import com.talmevan.ddjy.model.WorkCenter;
import com.talmevan.ddjy.util.AppUtil;
import com.talmevan.ddjy.util.FileUtil;
import com.talmevan.ddjy.util.StringUtil;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.ParseException;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Static-only helper: per-user values such as host address, token and site id are kept through
 * AppUtil rather than in fields here, and each call reads them fresh, so a new Login or Register
 * takes effect on the very next call.
 */
public class HttpUtil {
	/**
	 * Authorization endpoint used only by Register. It is read once when the class loads, from the
	 * system property ddjy.auth.url, falling back to the built-in address when that property is
	 * unset. Every other method builds its URL from the host address that Register saved instead.
	 */
	private static String URL = System.getProperty("ddjy.auth.url", "http://api.auth-portal.example/ELS.Auth.Web/API/Auth.ashx");
	
	private static String TAG= "HttpUtil";
	

	/**
	 * Encodes the pairs as a URL-encoded form body in UTF-8 and delegates to httpRequest, so the
	 * result is the reply body or null on any failure. Callers turn ints into text with +"" before
	 * adding them, e.g. a Month of 3 becomes the field value "3".
	 */
	public static String httpPost(String url, List<NameValuePair> params) {


		HttpPost httpPost = new HttpPost(url);
		try {
			httpPost.setEntity(new UrlEncodedFormEntity(params, HTTP.UTF_8));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return httpRequest(httpPost);
	}

	/**
	 * Runs one request on a fresh client from initHttp and returns the body decoded as text. A
	 * network or protocol failure leaves response null, any status other than 200 leaves result
	 * null, and a failure while reading the body is printed and also yields null, so callers see
	 * one null for every kind of failure and cannot tell them apart. The call blocks for up to the
	 * timeouts set in initHttp; Android refuses network calls on its main thread, so callers have
	 * to run these methods on a worker thread.
	 */
	private static String httpRequest(HttpUriRequest httpUriRequest) {
		String result = null;

		HttpResponse response = null;
		
		 HttpClient httpClient = initHttp();


				try {
					response = httpClient.execute(httpUriRequest);
				} catch (ClientProtocolException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
		
		if(response==null){
			Log.d(TAG,"httpRequest null");
		}else{
			Log.d(TAG,"StatusCode:" + response.getStatusLine().getStatusCode());
		}
		
		// Only HttpStatus.SC_OK counts as success; a 201, 204 or any error status skips reading
		// the body and returns null, exactly like a dropped connection.
		if (response != null
				&& response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
			try {
				// EntityUtils.toString reads the whole body into memory, using the charset named
				// by the reply and UTF-8 only when the reply names none.
				result = EntityUtils.toString(response.getEntity(), HTTP.UTF_8);
				System.out.println(result);
			} catch (Exception e) {
				e.printStackTrace();

			}
		}


		return result;
	}
	
	/**
	 * Creates a new DefaultHttpClient for each call with a 60000 ms socket read timeout and a
	 * 60000 ms connect timeout, so a stalled server can hold a caller for about one minute in each
	 * phase before an IOException ends the call. The multipart methods shut its connection manager
	 * down in their finally blocks.
	 */
	private static HttpClient initHttp(){
		HttpClient httpClient = new DefaultHttpClient();
		// 设置超时
		httpClient.getParams().setIntParameter(
				HttpConnectionParams.SO_TIMEOUT, 60000);
		httpClient.getParams().setIntParameter(HttpConnectionParams.CONNECTION_TIMEOUT, 60000);	
		return httpClient;
	}
	

	/**
	 * Posts the AuthKey with Operation Register to the fixed authorization URL and, on a reply
	 * that parses, saves CompanyName, AuthCode, HostAddress and ClientRefreshAuthCodeInterval
	 * through AppUtil. HostAddress becomes the base of every later URL and AuthCode is what Login
	 * sends. The raw reply text is returned whether or not it parsed, and null when the request
	 * failed; a reply missing any key read here throws JSONException before the first save, so
	 * none of the four values is stored.
	 */
	public static String Register(Context context,String AuthKey){

			String url = URL;
			Log.v(TAG, "url  " + url);
			
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			// Only the AuthKey and the operation name are sent; Register needs no stored values,
			// which is what lets it run before anything else has been saved.
			params.add(new BasicNameValuePair("AuthKey", AuthKey));
			params.add(new BasicNameValuePair("Operation", "Register"));
			
			
			String strResult = HttpUtil.httpPost(url, params);
			Log.v(TAG, "Register   strResult  "+strResult);	
		
			// A reply consisting of the literal text null, in any letter case, is treated like no
			// reply so that new JSONObject is not tried on it; the text itself is still returned
			// to the caller unchanged.
			if(!TextUtils.isEmpty(strResult)&&!strResult.equalsIgnoreCase("null")){

				try {
					JSONObject returnjson = new JSONObject(strResult);	
					String CompanyName = returnjson.getString("CompanyName");
					String AuthCode = returnjson.getString("AuthCode");
					String HostAddress = returnjson.getString("HostAddress");			
					String ClientRefreshAuthCodeInterval = returnjson.getString("ClientRefreshAuthCodeInterval");
					returnjson.get("AppVersion");

					AppUtil.saveCompanyName(context, CompanyName);
					AppUtil.saveAuthCode(context, AuthCode);
					AppUtil.saveHostAddress(context, HostAddress);
					AppUtil.saveClientRefreshAuthCodeInterval(context, ClientRefreshAuthCodeInterval);		
				
				} catch (JSONException e) {
					e.printStackTrace();
				}	


				
			}
			

		
		return strResult;
	}
	
	
	/**
	 * Authenticates with Operation SYS002, sending the AuthCode saved by Register together with
	 * the user name and password; no Token is sent. The result is the server's ResponseCode, or an
	 * empty string when there was no reply or it failed to parse, and callers compare it with
	 * Constant.Success. Only on success does it rewrite the user-site table and the session values
	 * in AppUtil that the later calls read.
	 */
	public static String Login(Context context,String UserName,String Password){
		String ResponseCode = "";
			String hostaddress = AppUtil.getHostAddress(context);
			String AuthCode = AppUtil.getAuthCode(context);
			String url = hostaddress + "/api/systemHandler.ashx";
			Log.v(TAG, "url  " + url);
			
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("Operation", "SYS002"));
			params.add(new BasicNameValuePair("AuthCode", AuthCode));
			params.add(new BasicNameValuePair("UserName", UserName));
			params.add(new BasicNameValuePair("Password", Password));
			
			
			String strResult = HttpUtil.httpPost(url, params);
			Log.v(TAG, "Login  "+strResult);	
			
			// Unlike Register, a literal null reply is not screened out here; new JSONObject
			// throws on it because the text does not start with a brace, and the catch below turns
			// that into an empty code.
			if(!TextUtils.isEmpty(strResult)){

				try {
					JSONObject returnjson = new JSONObject(strResult);	
					ResponseCode = returnjson.getString("ResponseCode");
					// The success code is matched ignoring case; on any other code the remaining
					// reply fields are not read and the code is returned as is, so no session
					// value or table changes.
					if (ResponseCode.equalsIgnoreCase(Constant.Success)) {
						
						String Token = returnjson.getString("Token");
						String TokenValidFrom = returnjson.getString("TokenValidFrom");
						String TokenValidTo = returnjson.getString("TokenValidTo");
						String EmployeeId = returnjson.getString("EmployeeId");
						String EmployeeName = returnjson.getString("EmployeeName");
						String Gender = returnjson.getString("Gender");
						returnjson.getInt("WorkCenterId");
						returnjson.getInt("DepartmentId");
						returnjson.getInt("SiteId");
						String Photo = returnjson.getString("Photo");
						String Email = returnjson.getString("Email");
						int Point = returnjson.getInt("Point");
						int UserId = returnjson.getInt("UserId");
						// The role list is kept as its JSON text and stored through AppUtil at the
						// end; GetMetaData reads it back with AppUtil.getRoleList.
						JSONArray RoleList = returnjson.getJSONArray("RoleList");
						Log.v(TAG, "RoleList  "+RoleList.toString());	
						
						JSONArray UserSiteList = returnjson.getJSONArray("UserSiteList");
						// An empty UserSiteList keeps the sites stored by the previous login and
						// also leaves the saved current site, department and work center as they
						// were, because neither the delete nor the first-entry saves run.
						if(UserSiteList.length()>0){
							DBUtil.deleteUserSite(context);// clear the user's sites (not table site), or each login appends them again
						}
						
						// Each entry is inserted as soon as it is read, so the user-site table is
						// written before the token and profile are saved after the loop.
						for(int i=0;i<UserSiteList.length();i++){
							JSONObject temp = UserSiteList.getJSONObject(i);
							int siteid = temp.getInt("SiteId");
							int departmentid = temp.getInt("DepartmentId");
							int workcenterid = temp.getInt("WorkCenterId");
							
							UserSite site = new UserSite(siteid, departmentid, workcenterid);
							DBUtil.insertUserSite(context, site);
							// The first listed entry becomes the current site, department and work
							// center. Example: entries (SiteId 1, DepartmentId 4, WorkCenterId 9)
							// then (2, 5, 11) store both rows but save 9, 4 and 1 as the current
							// ids, and the list and rank calls then send SiteId 1.
							if(i==0){
								AppUtil.saveWorkCenterId(context, workcenterid);
								AppUtil.saveDepartmentId(context, departmentid);
								AppUtil.saveSiteId(context, siteid);
							}
							
						}
						
						// These saves run only once every field above has been read, so a reply
						// that breaks off partway stores none of the token or profile values.
						AppUtil.saveToken(context, Token);
						AppUtil.saveTokenValidFrom(context, TokenValidFrom);
						AppUtil.saveTokenValidTo(context, TokenValidTo);
						AppUtil.saveEmployeeId(context, EmployeeId);
						AppUtil.saveEmployeeName(context, EmployeeName);
						AppUtil.saveGender(context, Gender);
						AppUtil.savePhoto(context, Photo);
						AppUtil.saveEmail(context, Email);
						AppUtil.savePoint(context, Point);
						AppUtil.saveRoleList(context, RoleList.toString());
						AppUtil.saveUserId(context,UserId );
					}
				} catch (JSONException e) {
					ResponseCode = "";// a reply that fails to parse is a failed login: its token and user were not saved
					e.printStackTrace();
				}
				
			}

		return ResponseCode;
	}
	
	
	/**
	 * Sends Operation SYS004 with the user name and both passwords to the system handler; no
	 * AuthCode or Token is added. Returns a list of three items in fixed order: the Boolean
	 * IsSuccess, the ResponseCode string and the ResponseMessage string, e.g. [true, code,
	 * message], so callers index by position and cast. All three values are read before the first
	 * add, so the list holds either all three items or none, the latter on no reply or an
	 * unparseable one.
	 */
	public static List<Object> ChangePassword(Context context,String UserName,String OldPassword,String NewPassword){
		List<Object> returnlist = new ArrayList<Object>();
		
			String hostaddress = AppUtil.getHostAddress(context);
			String url = hostaddress + "/api/systemhandler.ashx";
			Log.v(TAG, "url  " + url);
			
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("Operation", "SYS004"));
			params.add(new BasicNameValuePair("UserName", UserName));
			params.add(new BasicNameValuePair("OldPassword", OldPassword));
			params.add(new BasicNameValuePair("NewPassword", NewPassword));

			
			String strResult = HttpUtil.httpPost(url, params);
			Log.v(TAG, " ChangePassword   strResult  "+strResult);	
			
			if(!TextUtils.isEmpty(strResult)){

				try {
					JSONObject returnjson = new JSONObject(strResult);	
					boolean IsSuccess = returnjson.getBoolean("IsSuccess");
					String  ResponseCode = returnjson.getString("ResponseCode");
					String  ResponseMessage = returnjson.getString("ResponseMessage");
					
					returnlist.add(IsSuccess);
					returnlist.add(ResponseCode);
					returnlist.add(ResponseMessage);

				} catch (JSONException e) {
					e.printStackTrace();
				}
				
			}

		return returnlist;
	}
	
	
	/**
	 * Downloads the shared lookup data with Operation SYS003 and the saved Token. On success it
	 * saves DefaultFiveSPoint through AppUtil and then replaces the local tables in this order:
	 * company info, departments, sites, work centers, users, roles, permissions and
	 * role-permission links. Each table is deleted just before its rows are inserted again, so a
	 * list that arrives empty leaves its table empty. Returns the ResponseCode, or an empty string
	 * on no reply or a parse failure.
	 */
	public static String GetMetaData(Context context){
		String ResponseCode = "";
		String hostaddress = AppUtil.getHostAddress(context);
		String Token = AppUtil.getToken(context);
		
		String url = hostaddress + "/api/systemhandler.ashx";
		Log.v(TAG, "url  " + url);
		
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		// The Token from Login is the only parameter besides the operation; a reply with any code
		// other than success takes no branch below, so no table or saved value changes.
		params.add(new BasicNameValuePair("Operation", "SYS003"));
		params.add(new BasicNameValuePair("Token", Token));

		
		String strResult = HttpUtil.httpPost(url, params);

		
		Log.v(TAG, " GetMetaData   strResult  "+strResult);	

		if(!TextUtils.isEmpty(strResult)){
		// one transaction for all the tables: a reply that fails to parse leaves the metadata as it was
		SQLiteDatabase db = DatabaseHelper.getInstance(context).getWritableDatabase();
		// endTransaction in the finally block runs on every path, including a non-success code
		// where nothing was written; setTransactionSuccessful is reached only at the very end of
		// the success branch.
		db.beginTransaction();
		try {
			JSONObject returnjson = new JSONObject(strResult);	
			
			ResponseCode = returnjson.getString("ResponseCode");
			if(ResponseCode.equalsIgnoreCase(Constant.Success)){
				int DefaultFiveSPoint = returnjson.getInt("DefaultFiveSPoint");
				AppUtil.saveDefaultFiveSPoint(context,DefaultFiveSPoint);
				
				
				JSONObject companyInfo = returnjson.getJSONObject("CompanyInfo");
				int companyid = companyInfo.getInt("Id");
				String companyname = companyInfo.getString("CompanyName");
				
				// CompanyInfo is one object rather than a list, so the company table is cleared
				// and receives exactly that single row.
				DBUtil.deleteCompanyInfo(context);
				CompanyInfo companyinfo = new CompanyInfo(companyid, companyname);
				DBUtil.insertCompanyInfo(context, companyinfo);
				
				JSONArray DepartmentList= returnjson.getJSONArray("DepartmentList");
				
				
				DBUtil.deleteDepartment(context);
				for(int i=0;i<DepartmentList.length();i++){
					JSONObject temp = DepartmentList.getJSONObject(i);
					
					int depid = temp.getInt("Id");
					String departmentname =  temp.getString("DepartmentName");
					int departmentmanagerid = 0;
					// getInt throws on a JSON null, which would abort the whole metadata update,
					// so a null DepartmentManagerId is detected in the object's text and left as
					// 0. Example:
					// {"Id":3,"DepartmentName":"A","DepartmentManagerId":null,"SiteId":1} stores
					// manager id 0, while a value of 12 is read as 12. The match depends on
					// toString writing the key, colon and null with no spaces between them.
					if(!temp.toString().contains("\"DepartmentManagerId\":null")){
						departmentmanagerid =  temp.getInt("DepartmentManagerId");
					}
					int siteid =  temp.getInt("SiteId");
					Department dep = new Department(depid, departmentname, departmentmanagerid, siteid);
					DBUtil.insertDepartment(context, dep);
				}
				
				JSONArray SiteList= returnjson.getJSONArray("SiteList");
				DBUtil.deleteSite(context);
				for(int i=0;i<SiteList.length();i++){
					JSONObject temp = SiteList.getJSONObject(i);
					int siteId = temp.getInt("Id");
					int siteManagerId = 0;
					// Same null guard as for departments: a null SiteManagerId is stored as 0
					// instead of failing the update.
					if(!temp.toString().contains("\"SiteManagerId\":null")){
						siteManagerId = temp.getInt("SiteManagerId");
					}
					int companyId = temp.getInt("CompanyId");
					String siteName = temp.getString("SiteName");
					
					Site site = new Site(siteId,siteName,siteManagerId,companyId);
					DBUtil.insertSite(context, site);				
				}
				
				JSONArray WorkCenterList= returnjson.getJSONArray("WorkCenterList");
				DBUtil.deleteWorkCenter(context);
				for(int i=0;i<WorkCenterList.length();i++){
					JSONObject temp = WorkCenterList.getJSONObject(i);
					int workcenterid = temp.getInt("Id");
					String workcentername = temp.getString("WorkCenterName");
					int workcentermanagerid = 0;
					// Same null guard again: a null WorkCenterManagerId is stored as 0.
					if(!temp.toString().contains("\"WorkCenterManagerId\":null")){
						workcentermanagerid = temp.getInt("WorkCenterManagerId");
					}
					int departmentid = temp.getInt("DepartmentId");
					
					WorkCenter center = new WorkCenter(workcenterid, workcentername, workcentermanagerid, departmentid);
					DBUtil.insertWorkCenter(context, center);

				}
				
				JSONArray UserList= returnjson.getJSONArray("UserList");
				DBUtil.deleteUser(context);
				for(int i=0;i<UserList.length();i++){
					JSONObject temp = UserList.getJSONObject(i);
					int userid = temp.getInt("Id");
					String employeeid = temp.getString("EmployeeID");
					String employeename = temp.getString("EmployeeName");
					int status = temp.getInt("Status");
					
					// The sort letter is computed once here from the employee name by
					// StringUtil.getFirstLetter and stored with the user row, so it is not
					// recomputed when the stored users are read.
					String sortletter = StringUtil.getFirstLetter(employeename);
					
					
					User user = new User(userid, employeeid, employeename, status);
					user.setSortletter(sortletter);
					
					DBUtil.insertUser(context, user);

				}

				JSONArray RoleList= returnjson.getJSONArray("RoleList");
				DBUtil.deleteRole(context);
				for(int i=0;i<RoleList.length();i++){
					JSONObject temp = RoleList.getJSONObject(i);
					int roleid = temp.getInt("Id");
					String rolename = temp.getString("RoleName");
					
					Role role = new Role(roleid, rolename);
					DBUtil.insertRole(context, role);

				}
				
				JSONArray PermissionList= returnjson.getJSONArray("PermissionList");
				DBUtil.deletePermission(context);
				for(int i=0;i<PermissionList.length();i++){
					JSONObject temp = PermissionList.getJSONObject(i);
					int permissionid = temp.getInt("Id");
					String permissionname = temp.getString("PermissionName");
					
					Permission permission = new Permission(permissionid, permissionname);
					DBUtil.insertPermission(context, permission);
				}
				
				JSONArray RelRolePermissionList= returnjson.getJSONArray("RelRolePermissionList");
				// The link table is cleared only when the new list has entries, so an empty
				// RelRolePermissionList keeps the previous links, whereas every other table above
				// is cleared unconditionally.
				if(RelRolePermissionList.length()>0){
					DBUtil.deleteRolePermission(context);
				}
				for(int i=0;i<RelRolePermissionList.length();i++){
					JSONObject temp = RelRolePermissionList.getJSONObject(i);
					int permissionid = temp.getInt("PermissionId");
					int roleid = temp.getInt("RoleId");
					
					RolePermission rolePermission = new RolePermission(permissionid, roleid);
					
					DBUtil.insertRolePermission(context, rolePermission);

				}
				
				// The role list saved at Login is fetched here only to be logged next to the
				// downloaded permission data.
				String  RoleListStr = AppUtil.getRoleList(context);
				Log.v(TAG, "RelRolePermissionList  "+RelRolePermissionList.toString());	
				Log.v(TAG, "RoleListStr  "+RoleListStr);	
				Log.v(TAG, "PermissionList  "+PermissionList.toString());	
				db.setTransactionSuccessful();
				
			}
			
		} catch (JSONException e) {
			// A parse failure reports an empty code even when a success code was already read, so
			// callers do not see success for an update that was rolled back.
			ResponseCode = "";
			e.printStackTrace();
		} finally {
			db.endTransaction();
		}
		}

		
		return ResponseCode;
	}
	
	
	/**
	 * Fetches one page of FiveS records with Operation FS004, filtered by the given work center,
	 * department and month plus the SiteId saved at login. The map holds ResponseCode,
	 * ResponseMessage and FiveSList; the list is empty when the code is not success, and the map
	 * is empty when there was no reply or any field failed to parse, since the three puts come
	 * after the loop. PageIndex and PageSize are passed through as given, so their base and limits
	 * are the server's.
	 */
	public static Map<String,Object> GetFiveSList(Context context,int WorkCenterId,int DepartmentId,int Month,int PageIndex,int PageSize){
		Map<String,Object> returnmap = new HashMap<String,Object>();

			String hostaddress = AppUtil.getHostAddress(context);
			String Token = AppUtil.getToken(context);
			
			int SiteId = AppUtil.getSiteId(context);
			
			String url = hostaddress + "/api/FiveSHandler.ashx";
			Log.v(TAG, "url  " + url);
			
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("Operation", "FS004"));
			params.add(new BasicNameValuePair("WorkCenterId", WorkCenterId+""));
			params.add(new BasicNameValuePair("DepartmentId", DepartmentId+""));
			params.add(new BasicNameValuePair("SiteId", SiteId+""));
			params.add(new BasicNameValuePair("Month", Month+""));
			params.add(new BasicNameValuePair("Token", Token));
			params.add(new BasicNameValuePair("PageIndex", PageIndex+""));
			params.add(new BasicNameValuePair("PageSize", PageSize+""));

			
			
			String strResult = HttpUtil.httpPost(url, params);
			Log.v(TAG, " GetFiveSList   "+ "Operation  FS004");
			Log.v(TAG, " GetFiveSList   "+ "WorkCenterId  "+WorkCenterId);
			Log.v(TAG, " GetFiveSList   "+ "DepartmentId  "+DepartmentId);
			Log.v(TAG, " GetFiveSList   "+ "SiteId  "+SiteId);
			Log.v(TAG, " GetFiveSList   "+ "Month  "+Month);
			Log.v(TAG, " GetFiveSList   "+ "PageIndex  "+PageIndex);
			Log.v(TAG, " GetFiveSList   "+ "PageSize  "+PageSize);
			
			Log.v(TAG, " GetFiveSList   strResult  "+strResult);	
			// The parameter logging above runs after the call has returned, so these values appear
			// in the log only once the request has finished or timed out.
			if(!TextUtils.isEmpty(strResult)){

				try {
					List<FiveS> FiveSList = new ArrayList<FiveS>();
					
					JSONObject returnjson = new JSONObject(strResult);	
					String  ResponseCode = returnjson.getString("ResponseCode");
					String  ResponseMessage = returnjson.getString("ResponseMessage");
					if(ResponseCode.equalsIgnoreCase(Constant.Success)){
						JSONArray FiveSListJSON = returnjson.getJSONArray("FiveSList");
						
						// Every field of each entry is required: a missing key, or a non-numeric
						// value for an int field, throws and discards the whole page, not just
						// that entry.
						for(int i=0;i<FiveSListJSON.length();i++){
							JSONObject temp = FiveSListJSON.getJSONObject(i);

							int id = temp.getInt("Id");
							String thumbnailPath = temp.getString("ThumbnailPath");
							int workCenterId = temp.getInt("WorkCenterId");
							String description = temp.getString("Description");
							String createdOn = temp.getString("CreatedOn");
							int category = temp.getInt("Category");
							int ownerId = temp.getInt("OwnerId");
							String imagePath = temp.getString("ImagePath");
							int departmentId = temp.getInt("DepartmentId");
							int point = temp.getInt("Point");
							int assigneeId = temp.getInt("AssigneeId");
							int relatedTaskId = temp.getInt("RelatedTaskId");
							int Status = temp.getInt("Status");
							
							FiveS fiveS = new FiveS(id, thumbnailPath, workCenterId, description, createdOn, category, ownerId, imagePath, departmentId, point, assigneeId, relatedTaskId,Status);
							FiveSList.add(fiveS);
							
						}
						
					}
					
					returnmap.put("ResponseCode", ResponseCode);
					returnmap.put("ResponseMessage", ResponseMessage);
					returnmap.put("FiveSList", FiveSList);


				} catch (JSONException e) {
					e.printStackTrace();
				}
				
			}

		return returnmap;
	}
	
	
	/**
	 * Creates a FiveS record with Operation FS001 as an ordinary form post, sending ImageContent
	 * as the text it was given rather than reading or encoding anything. CreateFiveS2 posts the
	 * same fields as multipart with the image read through FileUtil and Base64-encoded. The map
	 * receives ResponseCode and ResponseMessage from any reply that parses, success or not, and
	 * stays empty on no reply or a parse failure.
	 */
	public static Map<String,String> CreateFiveS(Context context,int CategoryId,int WorkCenterId,String ImageFormat,String ImageContent,String Description,int OwnerId,int Point){
		Map<String,String> returnmap = new HashMap<String,String>();
		
		String hostaddress = AppUtil.getHostAddress(context);
		String Token = AppUtil.getToken(context);
		
		String url = hostaddress + "/api/FiveSHandler.ashx";
		Log.v(TAG, "url  " + url);
		
		
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("Operation", "FS001"));
		params.add(new BasicNameValuePair("CategoryId", CategoryId+""));
		params.add(new BasicNameValuePair("WorkCenterId", WorkCenterId+""));
		params.add(new BasicNameValuePair("ImageFormat", ImageFormat));	
		// Appending an empty string turns a null argument into the four-letter text null on the
		// wire instead of an absent value; the same holds for every field built with +"" in this
		// class.
		params.add(new BasicNameValuePair("ImageContent", ImageContent+""));
		params.add(new BasicNameValuePair("Description", Description));
		params.add(new BasicNameValuePair("OwnerId", OwnerId+""));
		params.add(new BasicNameValuePair("Token", Token));
		params.add(new BasicNameValuePair("Point", Point+""));
		
		String strResult = HttpUtil.httpPost(url, params);
		Log.v(TAG, " CreateFiveS   "+ "Operation  FS001");
		Log.v(TAG, " CreateFiveS   "+ "CategoryId  "+CategoryId);
		Log.v(TAG, " CreateFiveS   "+ "WorkCenterId  "+WorkCenterId);
		Log.v(TAG, " CreateFiveS   "+ "ImageFormat  "+ImageFormat);
		Log.v(TAG, " CreateFiveS   "+ "ImageContent  "+ImageContent);
		Log.v(TAG, " CreateFiveS   "+ "Description  "+Description);
		Log.v(TAG, " CreateFiveS   "+ "OwnerId  "+OwnerId);
		Log.v(TAG, " CreateFiveS   "+ "Point  "+Point);
		
		
		Log.v(TAG, " CreateFiveS   strResult  "+strResult);	
		if(!TextUtils.isEmpty(strResult)){

			try {
				JSONObject returnjson = new JSONObject(strResult);	
				String  ResponseCode = returnjson.getString("ResponseCode");
				String  ResponseMessage = returnjson.getString("ResponseMessage");

				returnmap.put("ResponseCode", ResponseCode);
				returnmap.put("ResponseMessage", ResponseMessage);
	
			} catch (JSONException e) {
				e.printStackTrace();
			}
			
		}

		return returnmap;
	}
	
	
	/**
	 * Posts a new FiveS as multipart form data (Operation FS001) on its own client from initHttp,
	 * with the bytes from FileUtil.getBytes(ImageContent) Base64-encoded into the ImageContent
	 * part. It reads the reply itself instead of going through httpRequest, with the same rule:
	 * only a 200 reply is parsed, and the map carries ResponseCode and ResponseMessage or stays
	 * empty. IOException and ParseException from the exchange are printed and swallowed, and the
	 * connection manager is shut down in the finally block.
	 */
	public static Map<String,String> CreateFiveS2(Context context,int CategoryId,int WorkCenterId,String ImageFormat,String ImageContent,String Description,int OwnerId,int Point){
		Map<String,String> returnmap = new HashMap<String,String>();
		
		String hostaddress = AppUtil.getHostAddress(context);
		String Token = AppUtil.getToken(context);
		
		String url = hostaddress + "/api/FiveSHandler.ashx";
		
        String returnresult = "";
        
        HttpClient httpclient = initHttp();
        
        try {
            HttpPost httppost = new HttpPost(url);       	
        	MultipartEntity reqEntity = new MultipartEntity();
			// ImageContent is read unconditionally here, unlike in EditFiveS, where an empty value
			// sends an empty image part without touching FileUtil.
			byte[] bytesz = FileUtil.getBytes(ImageContent);
			BASE64Encoder encoder = new BASE64Encoder();
			  String outstr = encoder.encode(bytesz);
			
			// Each part is a StringBody with an explicit UTF-8 charset so non-ASCII descriptions
			// keep their characters; StringBody rejects null text, so ImageFormat and Token, which
			// are not appended to an empty string, need real values.
			reqEntity.addPart("ImageContent",new StringBody(outstr,Charset.forName("UTF-8")));
			reqEntity.addPart("Operation",new StringBody("FS001",Charset.forName("UTF-8")));
			reqEntity.addPart("CategoryId",new StringBody(CategoryId+"",Charset.forName("UTF-8")));
			reqEntity.addPart("WorkCenterId",new StringBody(WorkCenterId+"",Charset.forName("UTF-8")));
			reqEntity.addPart("ImageFormat",new StringBody(ImageFormat,Charset.forName("UTF-8")));
			reqEntity.addPart("Description",new StringBody(Description+"",Charset.forName("UTF-8")));
			reqEntity.addPart("OwnerId",new StringBody(OwnerId+"",Charset.forName("UTF-8")));
			reqEntity.addPart("Token",new StringBody(Token,Charset.forName("UTF-8")));
			reqEntity.addPart("Point",new StringBody(Point+"",Charset.forName("UTF-8")));
			
			Log.v(TAG, " CreateFiveS   "+ "url  "+url);
			Log.v(TAG, " CreateFiveS   "+ "Operation  FS001");
			Log.v(TAG, " CreateFiveS   "+ "CategoryId  "+CategoryId);
			Log.v(TAG, " CreateFiveS   "+ "WorkCenterId  "+WorkCenterId);
			Log.v(TAG, " CreateFiveS   "+ "ImageFormat  "+ImageFormat);
			Log.v(TAG, " CreateFiveS   "+ "ImageContent  "+ImageContent);
			Log.v(TAG, " CreateFiveS   "+ "Description  "+Description);
			Log.v(TAG, " CreateFiveS   "+ "OwnerId  "+OwnerId);
			Log.v(TAG, " CreateFiveS   "+ "Point  "+Point);
			



            httppost.setEntity(reqEntity);
            // Exceptions other than IOException and ParseException thrown while building the parts
            // or executing are not caught here and reach the caller, after the finally block has
            // shut the client down.
            HttpResponse response = httpclient.execute(httppost);
            int statusCode = response.getStatusLine().getStatusCode();
            // A non-200 status skips parsing entirely, so the caller gets an empty map, the same
            // result as for a network failure.
            if (statusCode == HttpStatus.SC_OK) {
				System.out.println("服务器正常响应.....");
				HttpEntity resEntity = response.getEntity();
				returnresult =  EntityUtils.toString(resEntity, HTTP.UTF_8);
				Log.v(TAG, "returnresult  "+returnresult);
				
				if(!TextUtils.isEmpty(returnresult)){
					
					try {
						JSONObject returnjson = new JSONObject(returnresult);	
						String  ResponseCode = returnjson.getString("ResponseCode");
						String  ResponseMessage = returnjson.getString("ResponseMessage");

						returnmap.put("ResponseCode", ResponseCode);
						returnmap.put("ResponseMessage", ResponseMessage);
			
					} catch (JSONException e) {
						e.printStackTrace();
					}
					
				}
				
            }
        } catch (ParseException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}finally{
		    try {
				// Shutdown releases this client's connections; any failure from it is ignored so
				// it cannot replace the map already built.
				httpclient.getConnectionManager().shutdown();
			} catch (Exception ignore) {}
		}

		return returnmap;
	}
	
	
	/**
	 * Fetches ranked FiveS points with Operation FS006 for the saved SiteId, a month and a RankBy
	 * value, paged like the lists. Each entry becomes a FiveSUnitPoint of UnitName and Point, kept
	 * in the order the server sent; no sorting happens here. The map holds ResponseCode,
	 * ResponseMessage and FiveSUnitPointList, with an empty list on a non-success code and no keys
	 * at all on failure.
	 */
	public static Map<String,Object> GetFiveSRank(Context context,int RankBy,int Month,int PageIndex,int PageSize){
		Map<String,Object> returnmap = new HashMap<String,Object>();

			String hostaddress = AppUtil.getHostAddress(context);
			String Token = AppUtil.getToken(context);
			
			int SiteId = AppUtil.getSiteId(context);
			
			String url = hostaddress + "/api/FiveSHandler.ashx";
			Log.v(TAG, "url  " + url);
			
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("Operation", "FS006"));
			params.add(new BasicNameValuePair("RankBy", RankBy+""));
			params.add(new BasicNameValuePair("SiteId", SiteId+""));
			params.add(new BasicNameValuePair("Month", Month+""));
			params.add(new BasicNameValuePair("Token", Token));
			params.add(new BasicNameValuePair("PageIndex", PageIndex+""));
			params.add(new BasicNameValuePair("PageSize", PageSize+""));

			
			
			String strResult = HttpUtil.httpPost(url, params);
			Log.v(TAG, " GetFiveSRank   "+ "Operation  FS006");
			Log.v(TAG, " GetFiveSRank   "+ "RankBy  "+RankBy);
			Log.v(TAG, " GetFiveSRank   "+ "SiteId  "+SiteId);
			
			Log.v(TAG, " GetFiveSRank   "+ "Month  "+Month);
			Log.v(TAG, " GetFiveSRank   "+ "PageIndex  "+PageIndex);
			Log.v(TAG, " GetFiveSRank   "+ "PageSize  "+PageSize);
			
			Log.v(TAG, " GetFiveSRank   strResult  "+strResult);	
			if(!TextUtils.isEmpty(strResult)){

				try {
					List<FiveSUnitPoint> FiveSUnitPointList = new ArrayList<FiveSUnitPoint>();
					
					JSONObject returnjson = new JSONObject(strResult);	
					String  ResponseCode = returnjson.getString("ResponseCode");
					String  ResponseMessage = returnjson.getString("ResponseMessage");
					if(ResponseCode.equalsIgnoreCase(Constant.Success)){
						JSONArray FiveSUnitPointListJSON = returnjson.getJSONArray("FiveSUnitPointList");
						
						for(int i=0;i<FiveSUnitPointListJSON.length();i++){
							JSONObject temp = FiveSUnitPointListJSON.getJSONObject(i);

							int point = temp.getInt("Point");
							String unitName = temp.getString("UnitName");

							
							FiveSUnitPoint pointobj = new FiveSUnitPoint(unitName, point);
							FiveSUnitPointList.add(pointobj);
							
						}
						
						
						

					}
					
					returnmap.put("ResponseCode", ResponseCode);
					returnmap.put("ResponseMessage", ResponseMessage);
					returnmap.put("FiveSUnitPointList", FiveSUnitPointList);
		
					

				} catch (JSONException e) {
					e.printStackTrace();
				}
				
			}

		return returnmap;
	}
	
	/**
	 * Creates a Kaizen with Operation KZ001 as a multipart post on its own client, with the before
	 * image required and the after image optional. Each image argument is read by
	 * FileUtil.getBytes and Base64-encoded; an empty ImageAfterContent sends an empty
	 * ImageAfterContent part rather than leaving it out, so the key is present in both cases.
	 * Status handling, parsing and cleanup match CreateFiveS2: the map holds the reply's code and
	 * message only after a 200 reply that parses.
	 */
	public static Map<String,String>  CreateKaizen(Context context,int WorkCenterID,String ImageBeforeFormat,String ImageBeforeContent,String ImageAfterFormat,String ImageAfterContent,String Description,String Comment){
		Map<String,String> returnmap = new HashMap<String,String>();
	
		String hostaddress = AppUtil.getHostAddress(context);
		String Token = AppUtil.getToken(context);
		
		String url = hostaddress + "/api/KaizenHandler.ashx";
				
        HttpClient httpclient = initHttp();
		
	        try {
	            HttpPost httppost = new HttpPost(url);       	
	        	MultipartEntity reqEntity = new MultipartEntity();
				byte[] bytesz = FileUtil.getBytes(ImageBeforeContent);
				BASE64Encoder encoder = new BASE64Encoder();
				  String outstr = encoder.encode(bytesz);
				reqEntity.addPart("ImageBeforeContent",new StringBody(outstr,Charset.forName("UTF-8")));
				
				if(TextUtils.isEmpty(ImageAfterContent)){
			        reqEntity.addPart("ImageAfterContent",new StringBody("",Charset.forName("UTF-8")));
				}else{
					byte[] bytesz2 = FileUtil.getBytes(ImageAfterContent);
					 String outstr2 = new BASE64Encoder().encode(bytesz2);
				   reqEntity.addPart("ImageAfterContent",new StringBody(outstr2,Charset.forName("UTF-8")));
				}


	            reqEntity.addPart("Operation",new StringBody("KZ001",Charset.forName("UTF-8")));
	            // The part is named WorkCenterID here and in EditKaizen, but WorkCenterId in the
	            // FiveS calls; each name is sent exactly as written.
	            reqEntity.addPart("WorkCenterID",new StringBody(WorkCenterID + "",Charset.forName("UTF-8")));
	            reqEntity.addPart("ImageBeforeFormat",new StringBody(ImageBeforeFormat,Charset.forName("UTF-8")));
	            // ImageAfterFormat is sent even when no after image is, and StringBody rejects
	            // null text, so a caller without an after image still has to pass a non-null
	            // format such as an empty string.
	            reqEntity.addPart("ImageAfterFormat",new StringBody(ImageAfterFormat,Charset.forName("UTF-8")));
	            reqEntity.addPart("Description",new StringBody(Description+"",Charset.forName("UTF-8")));
	
	            reqEntity.addPart("Token",new StringBody(Token,Charset.forName("UTF-8")));
	            reqEntity.addPart("Comment",new StringBody(Comment+"",Charset.forName("UTF-8")));


	            httppost.setEntity(reqEntity);
	            HttpResponse response = httpclient.execute(httppost);
	            int statusCode = response.getStatusLine().getStatusCode();
	            if (statusCode == HttpStatus.SC_OK) {
					System.out.println("服务器正常响应.....");
					HttpEntity resEntity = response.getEntity();
					String returnresult =  EntityUtils.toString(resEntity, HTTP.UTF_8);
					Log.v(TAG, "returnresult  "+returnresult);
					
					if(!TextUtils.isEmpty(returnresult)){
						
						try {
							JSONObject returnjson = new JSONObject(returnresult);	
							String  ResponseCode = returnjson.getString("ResponseCode");
							String  ResponseMessage = returnjson.getString("ResponseMessage");

							returnmap.put("ResponseCode", ResponseCode);
							returnmap.put("ResponseMessage", ResponseMessage);
				
						} catch (JSONException e) {
							e.printStackTrace();
						}
						
					}

		            }
	        } catch (ParseException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}finally{
			    try {
					httpclient.getConnectionManager().shutdown();
				} catch (Exception ignore) {}
			}

			return returnmap;
	}
	
	/**
	 * Fetches one page of Kaizen records with Operation KZ004, filtered by work center,
	 * department, month and status, plus the saved SiteId. Each record carries its comments, which
	 * are read into Comment objects and put in time order before the Kaizen is built, so screens
	 * get them oldest first whatever order the server used. The map holds ResponseCode,
	 * ResponseMessage and KaizenList, with an empty list on a non-success code and no keys if any
	 * record fails to parse.
	 */
	public static Map<String,Object> GetKaizenList(Context context,int WorkCenterId,int DepartmentId,int Month,int Status,int PageIndex,int PageSize){
		Map<String,Object> returnmap = new HashMap<String,Object>();

			String hostaddress = AppUtil.getHostAddress(context);
			String Token = AppUtil.getToken(context);
			
			int SiteId = AppUtil.getSiteId(context);
			
			String url = hostaddress + "/api/KaizenHandler.ashx";
			Log.v(TAG, "url  " + url);
			
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("Operation", "KZ004"));
			params.add(new BasicNameValuePair("WorkCenterId", WorkCenterId+""));
			params.add(new BasicNameValuePair("DepartmentId", DepartmentId+""));
			params.add(new BasicNameValuePair("SiteId", SiteId+""));
			params.add(new BasicNameValuePair("Month", Month+""));
			params.add(new BasicNameValuePair("Status", Status+""));
			params.add(new BasicNameValuePair("Token", Token));
			params.add(new BasicNameValuePair("PageIndex", PageIndex+""));
			params.add(new BasicNameValuePair("PageSize", PageSize+""));

			
			
			String strResult = HttpUtil.httpPost(url, params);
			Log.v(TAG, " GetKaizenList   "+ "Operation  KZ004");
			Log.v(TAG, " GetKaizenList   "+ "WorkCenterId  "+WorkCenterId);
			Log.v(TAG, " GetKaizenList   "+ "DepartmentId  "+DepartmentId);
			Log.v(TAG, " GetKaizenList   "+ "SiteId  "+SiteId);
			Log.v(TAG, " GetKaizenList   "+ "Month  "+Month);
			Log.v(TAG, " GetKaizenList   "+ "Status  "+Status);
			Log.v(TAG, " GetKaizenList   "+ "PageIndex  "+PageIndex);
			Log.v(TAG, " GetKaizenList   "+ "PageSize  "+PageSize);
			
			Log.v(TAG, " GetKaizenList   strResult  "+strResult);	
			if(!TextUtils.isEmpty(strResult)){

				try {
					List<Kaizen> KaizenList = new ArrayList<Kaizen>();
					
					JSONObject returnjson = new JSONObject(strResult);	
					String  ResponseCode = returnjson.getString("ResponseCode");
					String  ResponseMessage = returnjson.getString("ResponseMessage");
					if(ResponseCode.equalsIgnoreCase(Constant.Success)){
						JSONArray KaizenListJSON = returnjson.getJSONArray("KaizenList");
						
						for(int i=0;i<KaizenListJSON.length();i++){
							JSONObject temp = KaizenListJSON.getJSONObject(i);

							int id = temp.getInt("Id");
							int creatorId = temp.getInt("CreatorId");
							String creatorName = temp.getString("CreatorName");
							int status = temp.getInt("Status");
							String description = temp.getString("Description");
							String createdOn = temp.getString("CreatedOn");
							String imageBeforePath = temp.getString("ImageBeforePath");
							String imageAfterPath = temp.getString("ImageAfterPath");
							int zanCount = temp.getInt("ZanCount");
							int commentCount = temp.getInt("CommentCount");
							boolean HasZan = temp.getBoolean("HasZan");
							
							// CommentList has to be present on every record, even as an empty
							// array, or getJSONArray throws and the whole page is lost.
							JSONArray CommentListJSON = temp.getJSONArray("CommentList");
							List<Comment> commentList = new ArrayList<Comment>();
							
							for(int j=0;j<CommentListJSON.length();j++){
								JSONObject temp2 = CommentListJSON.getJSONObject(j);
								int commentcreatorId = temp2.getInt("CreatorId");
								String commentcreatorName = temp2.getString("CreatorName");
								String commentcontent = temp2.getString("Content");
								String commentcreatedOn = temp2.getString("CreatedOn");

								Comment comment = new Comment(commentcreatorId, commentcreatorName, commentcontent, commentcreatedOn);
								commentList.add(comment);
							}
							
							// bubble sort comments by creation time, oldest first
							if ( commentList.size() > 0 ) {
								 // Each outer pass moves the latest remaining comment to the end,
								 // and only strictly later times swap, so comments with equal
								 // times keep the server's order. Example with times 30, 10, 20:
								 // the first pass gives 10, 30, 20 and then 10, 20, 30; the second
								 // pass finds 10 before 20 and makes no swap. A single comment
								 // skips both loops because size()-1 is 0.
								 for ( int ii=0;ii<commentList.size()-1;ii++ )             
								    {                                                             
								    	for ( int jj=0; jj<commentList.size()-1-ii; jj++ ){
								    		// The order is that of the longs StringUtil.timetolong
								    		// returns for each CreatedOn text. Each comparison
								    		// converts two strings, and n comments take n(n-1)/2
								    		// comparisons, e.g. 10 comments take 45 comparisons
								    		// and 90 conversions.
								    		long time1 = StringUtil.timetolong(commentList.get(jj).getCreatedOn());
								    		long time2 = StringUtil.timetolong(commentList.get(jj+1).getCreatedOn());
								        if ( time1>time2){	       
								        	Comment temp2 = commentList.get(jj);             
								        	commentList.set(jj, commentList.get(jj+1));               
								        	commentList.set(jj+1, temp2);                           
								        }                                                         
								    } 
								    }
							}
							
							
							// This constructor takes HasZan and the sorted comment list; the
							// detail call uses a different constructor that adds assignee,
							// validity and location fields instead.
							Kaizen kaizen = new Kaizen(id, creatorId, creatorName, status, description, createdOn, imageBeforePath, imageAfterPath, zanCount, commentCount, HasZan, commentList);
							KaizenList.add(kaizen);
						}
						
						
						

					}
					
					returnmap.put("ResponseCode", ResponseCode);
					returnmap.put("ResponseMessage", ResponseMessage);
					returnmap.put("KaizenList", KaizenList);
					


				} catch (JSONException e) {
					e.printStackTrace();
				}
				
			}

		return returnmap;
	}
	
	/**
	 * Fetches staff Kaizen rankings with Operation KZ007 for the saved SiteId and a RankBy value,
	 * paged. Each entry becomes a StaffKaizenSummary of EmployeeId, EmployeeName and RankValue in
	 * server order. The map holds ResponseCode, ResponseMessage and StaffKaizenSummaryList, with
	 * an empty list on a non-success code and no keys on failure.
	 */
	public static Map<String,Object> GetStaffKaizenRank(Context context,int RankBy,int PageIndex,int PageSize){
		Map<String,Object> returnmap = new HashMap<String,Object>();

			String hostaddress = AppUtil.getHostAddress(context);
			String Token = AppUtil.getToken(context);
			
			int SiteId = AppUtil.getSiteId(context);
			
			String url = hostaddress + "/api/KaizenHandler.ashx";
			Log.v(TAG, "url  " + url);
			
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("Operation", "KZ007"));
			params.add(new BasicNameValuePair("SiteId", SiteId+""));
			params.add(new BasicNameValuePair("RankBy", RankBy+""));
			params.add(new BasicNameValuePair("Token", Token));
			params.add(new BasicNameValuePair("PageIndex", PageIndex+""));
			params.add(new BasicNameValuePair("PageSize", PageSize+""));

			
			
			String strResult = HttpUtil.httpPost(url, params);		
			Log.v(TAG, " GetStaffKaizenRank   "+ "strResult  "+strResult);	
			if(!TextUtils.isEmpty(strResult)){

				try {
					List<StaffKaizenSummary> StaffKaizenSummaryList = new ArrayList<StaffKaizenSummary>();
					
					JSONObject returnjson = new JSONObject(strResult);	
					String  ResponseCode = returnjson.getString("ResponseCode");
					String  ResponseMessage = returnjson.getString("ResponseMessage");
					if(ResponseCode.equalsIgnoreCase(Constant.Success)){
						JSONArray StaffKaizenSummaryListJSON = returnjson.getJSONArray("StaffKaizenSummaryList");
						
						for(int i=0;i<StaffKaizenSummaryListJSON.length();i++){
							JSONObject temp = StaffKaizenSummaryListJSON.getJSONObject(i);

							String employeeId = temp.getString("EmployeeId");
							String employeeName = temp.getString("EmployeeName");
							int rankValue = temp.getInt("RankValue");
							
							StaffKaizenSummary summary = new StaffKaizenSummary(employeeId, employeeName, rankValue);
							StaffKaizenSummaryList.add(summary);
							
						}
						

					}
					
					returnmap.put("ResponseCode", ResponseCode);
					returnmap.put("ResponseMessage", ResponseMessage);
					returnmap.put("StaffKaizenSummaryList", StaffKaizenSummaryList);
					


				} catch (JSONException e) {
					e.printStackTrace();
				}
				
			}

		return returnmap;
	}
	
	
	/**
	 * Fetches one page of tasks with Operation TK009, filtered by assignee, creator, month,
	 * department and status together with the saved SiteId. Each entry becomes a short Task of id,
	 * creator, status, description, plan date and assignee; fields such as comment, points and
	 * finish date come only from GetTaskDetail. The map holds ResponseCode, ResponseMessage and
	 * TaskList, with an empty list on a non-success code and no keys on failure.
	 */
	public static  Map<String, Object> GetAllTask(Context context,int AssigneeId,int CreatorId,int Month,int DepartmentId,int PageIndex,int PageSize,int Status){
		Map<String,Object> returnmap = new HashMap<String,Object>();

		
		String hostaddress = AppUtil.getHostAddress(context);
		String Token = AppUtil.getToken(context);
		
		int SiteId = AppUtil.getSiteId(context);
		
		String url = hostaddress + "/api/TaskHandler.ashx";
		Log.v(TAG, "url  " + url);
		
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("Operation", "TK009"));
		params.add(new BasicNameValuePair("Token", Token));
		params.add(new BasicNameValuePair("AssigneeId", AssigneeId+""));
		params.add(new BasicNameValuePair("CreatorId", CreatorId+""));
		params.add(new BasicNameValuePair("Month", Month+""));		
		params.add(new BasicNameValuePair("DepartmentId", DepartmentId+""));
		params.add(new BasicNameValuePair("SiteId", SiteId+""));
		params.add(new BasicNameValuePair("PageIndex", PageIndex+""));
		params.add(new BasicNameValuePair("PageSize", PageSize+""));
		params.add(new BasicNameValuePair("Status", Status+""));

		
		String strResult = HttpUtil.httpPost(url, params);
		Log.v(TAG, " GetAllTask   "+ "Operation  TK009");
		Log.v(TAG, " GetAllTask   "+ "AssigneeId  "+AssigneeId);
		Log.v(TAG, " GetAllTask   "+ "CreatorId  "+CreatorId);
		Log.v(TAG, " GetAllTask   "+ "Month  "+Month);
		Log.v(TAG, " GetAllTask   "+ "DepartmentId  "+DepartmentId);
		Log.v(TAG, " GetAllTask   "+ "SiteId  "+SiteId);
		Log.v(TAG, " GetAllTask   "+ "PageIndex  "+PageIndex);
		Log.v(TAG, " GetAllTask   "+ "PageSize  "+PageSize);
		Log.v(TAG, " GetAllTask   "+ "Status  "+Status);
	
		Log.v(TAG, " GetAllTask   strResult  "+strResult);	
			
		if(!TextUtils.isEmpty(strResult)){

			try {
				List<Task> TaskList = new ArrayList<Task>();
				
				JSONObject returnjson = new JSONObject(strResult);	
				String  ResponseCode = returnjson.getString("ResponseCode");
				String  ResponseMessage = returnjson.getString("ResponseMessage");
				if(ResponseCode.equalsIgnoreCase(Constant.Success)){
					JSONArray TaskListJSON = returnjson.getJSONArray("TaskList");
					
					for(int i=0;i<TaskListJSON.length();i++){
						JSONObject temp = TaskListJSON.getJSONObject(i);
						
						int id = temp.getInt("Id");
						int creatorId = temp.getInt("CreatorId");
						String creatorName = temp.getString("CreatorName");
						int status = temp.getInt("Status");
						String description = temp.getString("Description");
						String planDate = temp.getString("PlanDate");
						String assigneeName = temp.getString("AssigneeName");
						int assigneeId = temp.getInt("AssigneeId");
						
						Task task = new Task(id,creatorId,creatorName,status,description,planDate,assigneeId,assigneeName);
						TaskList.add(task);
						
					}
					
					
					

				}
				
				returnmap.put("ResponseCode", ResponseCode);
				returnmap.put("ResponseMessage", ResponseMessage);
				returnmap.put("TaskList", TaskList);
				
				

			} catch (JSONException e) {
				e.printStackTrace();
			}
			
		}
		
		return returnmap;
	}
	
	
	/**
	 * Creates a task with Operation TK001. AssigneeId arrives as a String here, unlike the int in
	 * AssignTask and EditTask, and together with Description, Comment and PlanDate it is appended
	 * to an empty string, so a null Comment goes out as the text null rather than failing. The map
	 * holds the reply's ResponseCode and ResponseMessage, or nothing when there is no parseable
	 * reply; no task object or new id is read back.
	 */
	public static Map<String,Object>  CreateTask(Context context,String AssigneeId,String Description,String Comment,int DepartmentId,String PlanDate){
		Map<String,Object> returnmap = new HashMap<String,Object>();
		
		String hostaddress = AppUtil.getHostAddress(context);
		String Token = AppUtil.getToken(context);
		
		String url = hostaddress + "/api/TaskHandler.ashx";
		Log.v(TAG, "url  " + url);
		
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("Operation", "TK001"));
		params.add(new BasicNameValuePair("Token", Token));
		params.add(new BasicNameValuePair("AssigneeId", AssigneeId+""));
		params.add(new BasicNameValuePair("Description", Description+""));
		params.add(new BasicNameValuePair("Comment", Comment+""));
		params	.add(new BasicNameValuePair("DepartmentId", DepartmentId+""));
		params.add(new BasicNameValuePair("PlanDate", PlanDate+""));

		
		String strResult = HttpUtil.httpPost(url, params);
		Log.v(TAG, " CreateTask   "+ "Operation  TK001");
		Log.v(TAG, " CreateTask   "+ "AssigneeId  "+AssigneeId);
		Log.v(TAG, " CreateTask   "+ "Description  "+Description);
		Log.v(TAG, " CreateTask   "+ "Comment  "+Comment);
		Log.v(TAG, " CreateTask   "+ "DepartmentId  "+DepartmentId);
		Log.v(TAG, " CreateTask   "+ "PlanDate  "+PlanDate);

	
		Log.v(TAG, " CreateTask   strResult  "+strResult);	
		
		if(!TextUtils.isEmpty(strResult)){

			try {
				JSONObject returnjson = new JSONObject(strResult);	
				String  ResponseCode = returnjson.getString("ResponseCode");
				String  ResponseMessage = returnjson.getString("ResponseMessage");
	
				returnmap.put("ResponseCode", ResponseCode);
				returnmap.put("ResponseMessage", ResponseMessage);
			} catch (JSONException e) {
				e.printStackTrace();
			}

		}
		
		return returnmap;
	}
	
	
	/**
	 * Assigns a FiveS record to a user with Operation FS003, with a comment and plan date.
	 * AssignKaizen and AssignTask send the same fields to their own handlers, differing only in
	 * the operation and the id key. Each returns just ResponseCode and ResponseMessage, or an
	 * empty map when there is no parseable reply.
	 */
	public static  Map<String,Object> AssignFiveS(Context context,int AssigneeId,int FiveSId,String Comment,String PlanDate){
		Map<String,Object> returnmap = new HashMap<String,Object>();
		
		String hostaddress = AppUtil.getHostAddress(context);
		String Token = AppUtil.getToken(context);
		
		String url = hostaddress + "/api/FiveSHandler.ashx";
		Log.v(TAG, "url  " + url);
		
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("Operation", "FS003"));
		params.add(new BasicNameValuePair("FiveSId", FiveSId+""));
		params.add(new BasicNameValuePair("AssigneeId", AssigneeId+""));
		params.add(new BasicNameValuePair("Comment", Comment+""));
		params	.add(new BasicNameValuePair("PlanDate", PlanDate+""));
		params.add(new BasicNameValuePair("Token", Token));

		
		String strResult = HttpUtil.httpPost(url, params);
		Log.v(TAG, " AssignFiveS   "+ "Operation  FS003");
		Log.v(TAG, " AssignFiveS   "+ "FiveSId  "+FiveSId);
		Log.v(TAG, " AssignFiveS   "+ "AssigneeId  "+AssigneeId);
		Log.v(TAG, " AssignFiveS   "+ "Comment  "+Comment);
		Log.v(TAG, " AssignFiveS   "+ "PlanDate  "+PlanDate);

	
		Log.v(TAG, " AssignFiveS   strResult  "+strResult);	
		
		if(!TextUtils.isEmpty(strResult)){

			try {
				JSONObject returnjson = new JSONObject(strResult);	
				String  ResponseCode = returnjson.getString("ResponseCode");
				String  ResponseMessage = returnjson.getString("ResponseMessage");
	
				returnmap.put("ResponseCode", ResponseCode);
				returnmap.put("ResponseMessage", ResponseMessage);
			} catch (JSONException e) {
				e.printStackTrace();
			}

		}
		
		return returnmap;
	}
	
	
	/**
	 * Same request shape as AssignFiveS, sent to the Kaizen handler with Operation KZ003 and
	 * KaizenId as the id key.
	 */
	public static  Map<String,Object> AssignKaizen(Context context,int AssigneeId,int KaizenId,String Comment,String PlanDate){
		Map<String,Object> returnmap = new HashMap<String,Object>();
		
		String hostaddress = AppUtil.getHostAddress(context);
		String Token = AppUtil.getToken(context);
		
		String url = hostaddress + "/api/KaizenHandler.ashx";
		Log.v(TAG, "url  " + url);
		
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("Operation", "KZ003"));
		params.add(new BasicNameValuePair("KaizenId", KaizenId+""));
		params.add(new BasicNameValuePair("AssigneeId", AssigneeId+""));
		params.add(new BasicNameValuePair("Comment", Comment+""));
		params	.add(new BasicNameValuePair("PlanDate", PlanDate+""));
		params.add(new BasicNameValuePair("Token", Token));

		
		String strResult = HttpUtil.httpPost(url, params);
		Log.v(TAG, " AssignKaizen   "+ "Operation  KZ003");
		Log.v(TAG, " AssignKaizen   "+ "KaizenId  "+KaizenId);
		Log.v(TAG, " AssignKaizen   "+ "AssigneeId  "+AssigneeId);
		Log.v(TAG, " AssignKaizen   "+ "Comment  "+Comment);
		Log.v(TAG, " AssignKaizen   "+ "PlanDate  "+PlanDate);

	
		Log.v(TAG, " AssignKaizen   strResult  "+strResult);	
		
		if(!TextUtils.isEmpty(strResult)){

			try {
				JSONObject returnjson = new JSONObject(strResult);	
				String  ResponseCode = returnjson.getString("ResponseCode");
				String  ResponseMessage = returnjson.getString("ResponseMessage");
	
				returnmap.put("ResponseCode", ResponseCode);
				returnmap.put("ResponseMessage", ResponseMessage);
			} catch (JSONException e) {
				e.printStackTrace();
			}

		}
		
		return returnmap;
	}
	
	/**
	 * Same request shape as AssignFiveS, sent to the task handler with Operation TK003 and TaskId
	 * as the id key.
	 */
	public static  Map<String,Object> AssignTask(Context context,int AssigneeId,int TaskId,String Comment,String PlanDate){
		Map<String,Object> returnmap = new HashMap<String,Object>();
		
		String hostaddress = AppUtil.getHostAddress(context);
		String Token = AppUtil.getToken(context);
		
		String url = hostaddress + "/api/TaskHandler.ashx";
		Log.v(TAG, "url  " + url);
		
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("Operation", "TK003"));
		params.add(new BasicNameValuePair("TaskId", TaskId+""));
		params.add(new BasicNameValuePair("AssigneeId", AssigneeId+""));
		params.add(new BasicNameValuePair("Comment", Comment+""));
		params	.add(new BasicNameValuePair("PlanDate", PlanDate+""));
		params.add(new BasicNameValuePair("Token", Token));

		
		String strResult = HttpUtil.httpPost(url, params);
		Log.v(TAG, " AssignTask   "+ "Operation  TK003");
		Log.v(TAG, " AssignTask   "+ "TaskId  "+TaskId);
		Log.v(TAG, " AssignTask   "+ "AssigneeId  "+AssigneeId);
		Log.v(TAG, " AssignTask   "+ "Comment  "+Comment);
		Log.v(TAG, " AssignTask   "+ "PlanDate  "+PlanDate);

	
		Log.v(TAG, " AssignTask   strResult  "+strResult);	
		
		if(!TextUtils.isEmpty(strResult)){

			try {
				JSONObject returnjson = new JSONObject(strResult);	
				String  ResponseCode = returnjson.getString("ResponseCode");
				String  ResponseMessage = returnjson.getString("ResponseMessage");
	
				returnmap.put("ResponseCode", ResponseCode);
				returnmap.put("ResponseMessage", ResponseMessage);
			} catch (JSONException e) {
				e.printStackTrace();
			}

		}
		
		return returnmap;
	}
	
	/**
	 * Loads one task with Operation TK005 and builds a full Task from the top-level reply fields,
	 * adding the related FiveS and Kaizen ids and the SiteId through setters. On success the map
	 * gains a task entry next to ResponseCode and ResponseMessage.
	 */
	public static   Map<String, Object>  GetTaskDetail(Context context,int TaskId){

		Map<String,Object> returnmap = new HashMap<String,Object>();
		String hostaddress = AppUtil.getHostAddress(context);
		String Token = AppUtil.getToken(context);
		String url = hostaddress + "/api/TaskHandler.ashx";
		Log.v(TAG, "url  " + url);
		
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("Operation", "TK005"));
		params.add(new BasicNameValuePair("Token", Token));
		params.add(new BasicNameValuePair("TaskId", TaskId+""));

		
		String strResult = HttpUtil.httpPost(url, params);
		
		Log.v(TAG, " GetTaskDetail   "+ "Operation  TK005");
		Log.v(TAG, " GetTaskDetail   "+ "TaskId  "+TaskId);
		Log.v(TAG, " GetTaskDetail   "+ "strResult  "+strResult);
		
		if(!TextUtils.isEmpty(strResult)){

			try {
				JSONObject returnjson = new JSONObject(strResult);			
			
				String  ResponseCode = returnjson.getString("ResponseCode");
				String  ResponseMessage = returnjson.getString("ResponseMessage");
				
				// The code and message are put before the detail fields are read, so if one of
				// those fields is missing the map can report the success code yet hold no task
				// entry; the presence of the task key is the reliable signal.
				returnmap.put("ResponseCode", ResponseCode);
				returnmap.put("ResponseMessage", ResponseMessage);
				
				if(ResponseCode.equalsIgnoreCase(Constant.Success)){		
					int id = returnjson.getInt("Id");
					int creatorId = returnjson.getInt("CreatorId");
					String creatorName = returnjson.getString("CreatorName");
					int status = returnjson.getInt("Status");
					String description = returnjson.getString("Description");
					String planDate = returnjson.getString("PlanDate");
					String assigneeName = returnjson.getString("AssigneeName");
					int assigneeId = returnjson.getInt("AssigneeId");
					String createDate = returnjson.getString("CreateDate");
					int departmentId = returnjson.getInt("DepartmentId");
					String departmentName = returnjson.getString("DepartmentName");
					String finishDate = returnjson.getString("FinishDate");
					int point = returnjson.getInt("Point");
					String comment = returnjson.getString("Comment");
					int relatedFiveSId = returnjson.getInt("RelatedFiveSId");
					int relatedKaizenId = returnjson.getInt("RelatedKaizenId");
					int SiteId = returnjson.getInt("SiteId");
					 
					// The long Task constructor carries create date, department, finish date,
					// point and comment on top of the list fields; related ids and SiteId are set
					// afterwards because the constructor has no slot for them.
					Task task = new Task(id,creatorId,creatorName,status,description,planDate,assigneeId,assigneeName,createDate,departmentId,departmentName,finishDate,point,comment);
					task.setRelatedFiveSId(relatedFiveSId);
					task.setRelatedKaizenId(relatedKaizenId);
					task.setSiteId(SiteId);
					
					
					returnmap.put("task", task);
					
				}
				
			} catch (JSONException e) {
				e.printStackTrace();
			}

		}
		
		return returnmap;
	}
	
	
	/**
	 * Fetches per-staff task statistics with Operation TK006 for a month and department plus the
	 * saved SiteId, paged. Each entry becomes a StaffTaskSummary with responsible, finished and
	 * overdue counts and a finish rate. The map holds ResponseCode, ResponseMessage and
	 * allStaffTaskSummary, the list being empty on a non-success code; on a parse failure the map
	 * has no keys.
	 */
	public static Map<String, Object> GetStaffTaskSummary(Context context,int PageIndex,int PageSize,int Month,int DepartmentId){
		Map<String,Object> returnmap = new HashMap<String,Object>();
		
		String hostaddress = AppUtil.getHostAddress(context);
		String Token = AppUtil.getToken(context);
		
		int SiteId = AppUtil.getSiteId(context);
		
		String url = hostaddress + "/api/TaskHandler.ashx";
		Log.v(TAG, "url  " + url);
		
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("Operation", "TK006"));
		params.add(new BasicNameValuePair("Token", Token));
		params.add(new BasicNameValuePair("PageIndex", PageIndex+""));
		params.add(new BasicNameValuePair("PageSize", PageSize+""));
		params.add(new BasicNameValuePair("SiteId", SiteId+""));
		params.add(new BasicNameValuePair("Month", Month+""));
		params.add(new BasicNameValuePair("DepartmentId", DepartmentId+""));
		
		String strResult = HttpUtil.httpPost(url, params);	
		Log.v(TAG, " GetStaffTaskSummary   "+ "Operation  TK006");
		Log.v(TAG, " GetStaffTaskSummary   "+ "PageIndex  "+PageIndex);
		Log.v(TAG, " GetStaffTaskSummary   "+ "PageSize  "+PageSize);
		Log.v(TAG, " GetStaffTaskSummary   "+ "SiteId  "+SiteId);
		Log.v(TAG, " GetStaffTaskSummary   "+ "Month  "+Month);
		Log.v(TAG, " GetStaffTaskSummary   "+ "DepartmentId  "+DepartmentId);
		Log.v(TAG, " GetStaffTaskSummary   "+ "strResult  "+strResult);
		
		if(!TextUtils.isEmpty(strResult)){

			try {
				List<StaffTaskSummary> allStaffTaskSummary = new ArrayList<StaffTaskSummary>();
				
				JSONObject returnjson = new JSONObject(strResult);	
				String  ResponseCode = returnjson.getString("ResponseCode");
				String  ResponseMessage = returnjson.getString("ResponseMessage");
			
				
				// an error answer has no list: its code and message still reach the caller
				if(ResponseCode.equalsIgnoreCase(Constant.Success)){
					JSONArray StaffTaskSummaryListJSON = returnjson.getJSONArray("StaffTaskSummaryList");
				
					for(int i=0;i<StaffTaskSummaryListJSON.length();i++){
						JSONObject temp = StaffTaskSummaryListJSON.getJSONObject(i);
					
						int userId = temp.getInt("UserId");
						String employeeId = temp.getString("EmployeeId");
						String employeeName = temp.getString("EmployeeName");
						int responsibleCount = temp.getInt("ResponsibleCount");
						int finishCount = temp.getInt("FinishCount");
						int overdueCount = temp.getInt("OverdueCount");
						// getInt truncates a fractional number toward zero, so a FinishRate of
						// 66.7 is stored as 66.
						int finishRate = temp.getInt("FinishRate");
					
						StaffTaskSummary tasksummary = new StaffTaskSummary(userId, employeeId, employeeName, responsibleCount, finishCount, overdueCount, finishRate);
						allStaffTaskSummary.add(tasksummary);
					}
				}
			
				returnmap.put("ResponseCode", ResponseCode);
				returnmap.put("ResponseMessage", ResponseMessage);
				returnmap.put("allStaffTaskSummary", allStaffTaskSummary);
				
				
			} catch (JSONException e) {
				e.printStackTrace();
			}
			
		}
		
		return returnmap;
	}
	
	/**
	 * Fetches Kaizen totals per department with Operation KZ008 for the saved SiteId; it takes no
	 * month or paging. Each entry becomes a DepartmentKaizenSummary with total and finished counts
	 * and a finish rate truncated to an int by getInt. The map holds ResponseCode, ResponseMessage
	 * and allDepartmentKaizenSummary.
	 */
	public static Map<String,Object> GetDepartmentKaizenRank(Context context){
		Map<String,Object> returnmap = new HashMap<String,Object>();

			String hostaddress = AppUtil.getHostAddress(context);
			String Token = AppUtil.getToken(context);
			
			int SiteId = AppUtil.getSiteId(context);
			
			String url = hostaddress + "/api/KaizenHandler.ashx";
			Log.v(TAG, "url  " + url);
			
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("Operation", "KZ008"));
			params.add(new BasicNameValuePair("Token", Token));
			params.add(new BasicNameValuePair("SiteId", SiteId+""));

			
			String strResult = HttpUtil.httpPost(url, params);
			Log.v(TAG, " GetDepartmentKaizenRank   "+ "Operation  KZ008");
			Log.v(TAG, " GetDepartmentKaizenRank   "+ "SiteId  "+SiteId);
			Log.v(TAG, " GetDepartmentKaizenRank   "+ "strResult  "+strResult);
			
			if(!TextUtils.isEmpty(strResult)){

				try {
					List<DepartmentKaizenSummary> allDepartmentKaizenSummary = new ArrayList<DepartmentKaizenSummary>();
					
					JSONObject returnjson = new JSONObject(strResult);	
					String  ResponseCode = returnjson.getString("ResponseCode");
					String  ResponseMessage = returnjson.getString("ResponseMessage");
				
					
					// The summary list is read whatever ResponseCode says, so a reply without
					// DepartmentKaizenSummaryList throws here and the map comes back empty rather
					// than carrying the code and message.
					JSONArray DepartmentKaizenSummaryListJSON = returnjson.getJSONArray("DepartmentKaizenSummaryList");
					
					for(int i=0;i<DepartmentKaizenSummaryListJSON.length();i++){
						JSONObject temp = DepartmentKaizenSummaryListJSON.getJSONObject(i);

						int departmentId  = temp.getInt("DepartmentId"); 
						String departmentName = temp.getString("DepartmentName");
						int totalKaizenCount = temp.getInt("TotalKaizenCount");
						int finishedKaizenCount = temp.getInt("FinishedKaizenCount");
						int finishRate = temp.getInt("FinishRate");

						DepartmentKaizenSummary summary = new DepartmentKaizenSummary(departmentId,departmentName,totalKaizenCount,finishedKaizenCount,finishRate);
						allDepartmentKaizenSummary.add(summary);
					}
				
					returnmap.put("ResponseCode", ResponseCode);
					returnmap.put("ResponseMessage", ResponseMessage);
					returnmap.put("allDepartmentKaizenSummary", allDepartmentKaizenSummary);
					
					

				} catch (JSONException e) {
					e.printStackTrace();
				}
				
			}

		return returnmap;
	}
	
	/**
	 * Adds a comment to a Kaizen with Operation KZ006, passing KaizenCommentType through as its
	 * decimal text. Returns ResponseCode and ResponseMessage from any reply that parses, or an
	 * empty map.
	 */
	public static Map<String,Object> AddKaizenComment(Context context,int KaizenId,int KaizenCommentType ,String Content){
		Map<String,Object> returnmap = new HashMap<String,Object>();

		
			String hostaddress = AppUtil.getHostAddress(context);
			String Token = AppUtil.getToken(context);
			
			String url = hostaddress + "/api/KaizenHandler.ashx";
			Log.v(TAG, "url  " + url);
			
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("Operation", "KZ006"));
			params.add(new BasicNameValuePair("Token", Token));
			params.add(new BasicNameValuePair("KaizenId", KaizenId+""));
			params.add(new BasicNameValuePair("KaizenCommentType", KaizenCommentType+""));
			params.add(new BasicNameValuePair("Content", Content));
			

			
			String strResult = HttpUtil.httpPost(url, params);
			Log.v(TAG, " AddKaizenComment   "+ "Operation  KZ006");
			Log.v(TAG, " AddKaizenComment   "+ "KaizenId  "+KaizenId);
			Log.v(TAG, " AddKaizenComment   "+ "KaizenCommentType  "+KaizenCommentType);
			Log.v(TAG, " AddKaizenComment   "+ "Content  "+Content);
			Log.v(TAG, " AddKaizenComment   "+ "strResult  "+strResult);
		
			
			if(!TextUtils.isEmpty(strResult)){

				try {
					
					JSONObject returnjson = new JSONObject(strResult);	
					String  ResponseCode = returnjson.getString("ResponseCode");
					String  ResponseMessage = returnjson.getString("ResponseMessage");
				
					returnmap.put("ResponseCode", ResponseCode);
					returnmap.put("ResponseMessage", ResponseMessage);
					
					

				} catch (JSONException e) {
					e.printStackTrace();
				}
				
			}

		return returnmap;
	}
	
	/**
	 * Loads one Kaizen with Operation KZ005 into a fully populated Kaizen, including assignee,
	 * validity flag, work center, department, finish time, thumbnail and original image paths,
	 * points, related task, comment and SiteId. Comments are parsed and put in time order the same
	 * way as in GetKaizenList. Every field is required: one missing key throws and the map stays
	 * empty, since the kaizen, code and message are put only at the end; a non-success reply
	 * yields just the code and message.
	 */
	public static Map<String,Object> GetKaizenDetail(Context context,int KaizenId){
		Map<String,Object> returnmap = new HashMap<String,Object>();

			String hostaddress = AppUtil.getHostAddress(context);
			String Token = AppUtil.getToken(context);
			
			String url = hostaddress + "/api/KaizenHandler.ashx";
			Log.v(TAG, "url  " + url);
			
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("Operation", "KZ005"));
			params.add(new BasicNameValuePair("Token", Token));
			params.add(new BasicNameValuePair("KaizenId", KaizenId+""));


			
			String strResult = HttpUtil.httpPost(url, params);
			Log.v(TAG, " GetKaizenDetail   "+ "Operation  KZ005");
			Log.v(TAG, " GetKaizenDetail   "+ "KaizenId  "+KaizenId);
			Log.v(TAG, " GetKaizenDetail   "+ "strResult   "+strResult);
		
		
			
			if(!TextUtils.isEmpty(strResult)){

				try {

					JSONObject returnjson = new JSONObject(strResult);	
					String  ResponseCode = returnjson.getString("ResponseCode");
					String  ResponseMessage = returnjson.getString("ResponseMessage");
					
					if(ResponseCode.equalsIgnoreCase(Constant.Success)){
						int id = returnjson.getInt("Id");
						int creatorId = returnjson.getInt("CreatorId");
						String creatorName = returnjson.getString("CreatorName");
						//AssigneeId  责任人编号
						int assigneeId = returnjson.getInt("AssigneeId");
						//AssigneeName  责任人 
						
						
						String assigneeName = returnjson.getString("AssigneeName");
						int status = returnjson.getInt("Status");
						
						// IsValid arrives as a JSON boolean here, while EditKaizen takes and sends
						// it as an int.
						boolean isValid =  returnjson.getBoolean("IsValid");
						//workCenterId 工作中心编号
						int  workCenterId = returnjson.getInt("WorkCenterId");
						//workCenterName工作中心名称
						String  workCenterName = returnjson.getString("WorkCenterName");
						//departmentId部门编号
						int departmentId = returnjson.getInt("DepartmentId");
						//	departmentName部门名称
						String departmentName = returnjson.getString("DepartmentName");
						
						String description = returnjson.getString("Description");
						
						String createdOn = returnjson.getString("CreatedOn");
						//finishedOn完成时间
						String finishedOn = returnjson.getString("FinishedOn");
						
						String  imageBeforePath = returnjson.getString("ImageBeforePath");
						String  imageAfterPath=returnjson.getString("ImageAfterPath");
						
						// The constructor receives ImageBeforePath and ImageAfterPath; the values
						// under the keys spelled ImageOrignalBeforePath and ImageOrignalAfterPath
						// are set separately below as ImagePathBefore and ImagePathAfter.
						String  ImagePathBefore=returnjson.getString("ImageOrignalBeforePath");
						String  ImagePathAfter=returnjson.getString("ImageOrignalAfterPath");
						
						int zanCount = returnjson.getInt("ZanCount");
						int commentCount = returnjson.getInt("CommentCount");
						List<Comment> commentList = new ArrayList<Comment>();
						JSONArray CommentListJSON = returnjson.getJSONArray("CommentList");
						for(int j=0;j<CommentListJSON.length();j++){
							JSONObject temp2 = CommentListJSON.getJSONObject(j);
							int commentcreatorId = temp2.getInt("CreatorId");
							String commentcreatorName = temp2.getString("CreatorName");
							String commentcontent = temp2.getString("Content");
							String commentcreatedOn = temp2.getString("CreatedOn");

							Comment comment = new Comment(commentcreatorId, commentcreatorName, commentcontent, commentcreatedOn);
							commentList.add(comment);
						}
						
						// bubble sort comments by creation time, oldest first
						if ( commentList.size() > 0 ) {
							 // Same ordering passes as in GetKaizenList: n comments take n(n-1)/2
							 // comparisons, so 5 comments take 10, each converting two CreatedOn
							 // strings through StringUtil.timetolong.
							 for ( int ii=0;ii<commentList.size()-1;ii++ )             
							    {                                                             
							    	for ( int jj=0; jj<commentList.size()-1-ii; jj++ ){
							    		long time1 = StringUtil.timetolong(commentList.get(jj).getCreatedOn());
							    		long time2 = StringUtil.timetolong(commentList.get(jj+1).getCreatedOn());
							        if ( time1>time2){	       
							        	Comment temp2 = commentList.get(jj);             
							        	commentList.set(jj, commentList.get(jj+1));               
							        	commentList.set(jj+1, temp2);                           
							        }                                                         
							    } 
							    }
						}
						
						
						//Point积分
						//RelatedTaskId关联任务编号
						//SiteId 所属site
						
						//Comment 再次指派注释
						int Point = returnjson.getInt("Point");
						int RelatedTaskId = returnjson.getInt("RelatedTaskId");
						// This single Comment string from the reply is separate from CommentList
						// above and is stored through setComment.
						String Comment = returnjson.getString("Comment");
						int SiteId = returnjson.getInt("SiteId");
						
							Kaizen kaizen = new Kaizen(id, creatorId, creatorName, status, description, createdOn, imageBeforePath, imageAfterPath, zanCount, commentCount,commentList,
									assigneeId,assigneeName,isValid,workCenterId,workCenterName,departmentId,departmentName,finishedOn);
							kaizen.setSiteId(SiteId);
							kaizen.setComment(Comment);
							kaizen.setPoint(Point);
							kaizen.setRelatedTaskId(RelatedTaskId);
							kaizen.setImagePathBefore(ImagePathBefore);
							kaizen.setImagePathAfter(ImagePathAfter);
							
							returnmap.put("kaizen", kaizen);

					}
					
					returnmap.put("ResponseCode", ResponseCode);
					returnmap.put("ResponseMessage", ResponseMessage);
					
					

				} catch (JSONException e) {
					e.printStackTrace();
				}
				
			}

		return returnmap;
	}
	
	
	/**
	 * Updates a task with Operation TK002. Every field, including Status and Point, is sent on
	 * each call; the request has no way to leave one out. Description and Comment are added as
	 * given rather than appended to an empty string as in CreateTask. Returns ResponseCode and
	 * ResponseMessage, or an empty map when there is no parseable reply.
	 */
	public static  Map<String,Object> EditTask(Context context,int TaskId,int AssigneeId,String Description,String Comment,int DepartmentId,String PlanDate,int Status,int Point){
		Map<String,Object> returnmap = new HashMap<String,Object>();
		
		String hostaddress = AppUtil.getHostAddress(context);
		String Token = AppUtil.getToken(context);
		
		String url = hostaddress + "/api/TaskHandler.ashx";
		Log.v(TAG, "url  " + url);
		
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("Operation", "TK002"));
		params.add(new BasicNameValuePair("Token", Token));
		params.add(new BasicNameValuePair("TaskId", TaskId+""));
		params.add(new BasicNameValuePair("AssigneeId", AssigneeId+""));
		params.add(new BasicNameValuePair("Description", Description));
		params.add(new BasicNameValuePair("Comment", Comment));
		params	.add(new BasicNameValuePair("DepartmentId", DepartmentId+""));
		params.add(new BasicNameValuePair("PlanDate", PlanDate+""));
		params.add(new BasicNameValuePair("Status", Status+""));
		params.add(new BasicNameValuePair("Point", Point+""));


		
		String strResult = HttpUtil.httpPost(url, params);
		Log.v(TAG, " EditTask   "+ "Operation  TK002");
		Log.v(TAG, " EditTask   "+ "TaskId  "+TaskId);
		Log.v(TAG, " EditTask   "+ "AssigneeId  "+AssigneeId);
		Log.v(TAG, " EditTask   "+ "Description  "+Description);
		Log.v(TAG, " EditTask   "+ "Comment  "+Comment);
		Log.v(TAG, " EditTask   "+ "DepartmentId  "+DepartmentId);
		Log.v(TAG, " EditTask   "+ "PlanDate  "+PlanDate);
		Log.v(TAG, " EditTask   "+ "Status  "+Status);
		Log.v(TAG, " EditTask   "+ "Point  "+Point);


	
		Log.v(TAG, " EditTask   strResult  "+strResult);	
		
		if(!TextUtils.isEmpty(strResult)){

			try {
				JSONObject returnjson = new JSONObject(strResult);	
				String  ResponseCode = returnjson.getString("ResponseCode");
				String  ResponseMessage = returnjson.getString("ResponseMessage");
	
				returnmap.put("ResponseCode", ResponseCode);
				returnmap.put("ResponseMessage", ResponseMessage);
			} catch (JSONException e) {
				e.printStackTrace();
			}

		}
		
		return returnmap;
	}
	
	
	/**
	 * Updates a FiveS record with Operation FS002 as a multipart post, sending every field plus
	 * AssigneeId. The image is optional: an empty ImageContent leaves outstr as an empty string
	 * and sends an empty ImageContent part, while a non-empty one is read with FileUtil.getBytes
	 * and Base64-encoded. Status handling, parsing and cleanup follow CreateFiveS2, returning the
	 * reply's code and message or an empty map.
	 */
	public static  Map<String,Object> EditFiveS(Context context,int FiveSId,int CategoryId,int WorkCenterId,String ImageFormat,String ImageContent,String Description,int OwnerId,int Point,int AssigneeId){
		Map<String,Object> returnmap = new HashMap<String,Object>();
		
		String hostaddress = AppUtil.getHostAddress(context);
		String Token = AppUtil.getToken(context);
		
		String url = hostaddress + "/api/FiveSHandler.ashx";
		
        String returnresult = "";
        
        HttpClient httpclient = initHttp();
        
        try {
            HttpPost httppost = new HttpPost(url);       	
        	MultipartEntity reqEntity = new MultipartEntity();
        	String outstr = "";
        	if(!TextUtils.isEmpty(ImageContent)){
    			byte[] bytesz = FileUtil.getBytes(ImageContent);
    			BASE64Encoder encoder = new BASE64Encoder();
    		outstr = encoder.encode(bytesz);
        	}

			reqEntity.addPart("ImageContent",new StringBody(outstr,Charset.forName("UTF-8")));

			reqEntity.addPart("Operation",new StringBody("FS002",Charset.forName("UTF-8")));
			reqEntity.addPart("Token",new StringBody(Token,Charset.forName("UTF-8")));
			reqEntity.addPart("FiveSId",new StringBody(FiveSId+ "",Charset.forName("UTF-8")));
			reqEntity.addPart("CategoryId",new StringBody(CategoryId+ "",Charset.forName("UTF-8")));
			reqEntity.addPart("WorkCenterId",new StringBody(WorkCenterId+ "",Charset.forName("UTF-8")));
			// ImageFormat goes out even when no new image is sent, so it cannot be null here
			// either, since StringBody rejects null text.
			reqEntity.addPart("ImageFormat",new StringBody(ImageFormat,Charset.forName("UTF-8")));
			reqEntity.addPart("Description",new StringBody(Description+ "",Charset.forName("UTF-8")));
			reqEntity.addPart("OwnerId",new StringBody(OwnerId+ "",Charset.forName("UTF-8")));
			reqEntity.addPart("Point",new StringBody(Point+ "",Charset.forName("UTF-8")));
			reqEntity.addPart("AssigneeId",new StringBody(AssigneeId+ "",Charset.forName("UTF-8")));

			
			
			
			Log.v(TAG, " EditFiveS   "+ "Operation  FS002");
			Log.v(TAG, " EditFiveS   "+ "FiveSId  "+FiveSId);
			Log.v(TAG, " EditFiveS   "+ "CategoryId  "+CategoryId);
			Log.v(TAG, " EditFiveS   "+ "WorkCenterId  "+WorkCenterId);
			Log.v(TAG, " EditFiveS   "+ "ImageFormat  "+ImageFormat);
			Log.v(TAG, " EditFiveS   "+ "ImageContent  "+ImageContent);
			Log.v(TAG, " EditFiveS   "+ "Description  "+Description);
			Log.v(TAG, " EditFiveS   "+ "OwnerId  "+OwnerId);
			Log.v(TAG, " EditFiveS   "+ "Point  "+Point);
			Log.v(TAG, " EditFiveS   "+ "AssigneeId  "+AssigneeId);

            httppost.setEntity(reqEntity);
            HttpResponse response = httpclient.execute(httppost);
            int statusCode = response.getStatusLine().getStatusCode();
            if (statusCode == HttpStatus.SC_OK) {
				System.out.println("服务器正常响应.....");
				HttpEntity resEntity = response.getEntity();
				returnresult =  EntityUtils.toString(resEntity, HTTP.UTF_8);
				Log.v(TAG, " EditFiveS   strResult  "+returnresult);
				
				if(!TextUtils.isEmpty(returnresult)){
					
					try {
						JSONObject returnjson = new JSONObject(returnresult);						
						String  ResponseCode = returnjson.getString("ResponseCode");
						String  ResponseMessage = returnjson.getString("ResponseMessage");						
						returnmap.put("ResponseCode", ResponseCode);
						returnmap.put("ResponseMessage", ResponseMessage);						
					} catch (JSONException e) {
						e.printStackTrace();
					}
					
				}
				
            }
        } catch (ParseException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}finally{
		    try {
				httpclient.getConnectionManager().shutdown();
			} catch (Exception ignore) {}
		}
		

		
		return returnmap;
	}
	
	
	/**
	 * Updates a Kaizen with Operation KZ009 as a multipart post. Unlike CreateKaizen, both images
	 * are optional: each empty content argument sends an empty content part, but both format parts
	 * are still sent and need non-null values. IsValid is an int and goes out as its decimal text,
	 * e.g. 1 as "1". Parameters are logged before the request here, while the form-post methods
	 * log them after it returns.
	 */
	public static  Map<String,Object> EditKaizen(Context context,int KaizenId,int WorkCenterID,String ImageBeforeFormat,String ImageBeforeContent,String ImageAfterFormat,String ImageAfterContent,String Description,String Comment,int Point,int AssigneeId,int IsValid){
		Log.v(TAG, " EditKaizen   KaizenId  "+KaizenId);
		Log.v(TAG, " EditKaizen   WorkCenterID  "+WorkCenterID);
		Log.v(TAG, " EditKaizen   ImageBeforeFormat  "+ImageBeforeFormat);
		Log.v(TAG, " EditKaizen   ImageBeforeContent  "+ImageBeforeContent);
		Log.v(TAG, " EditKaizen   ImageAfterFormat  "+ImageAfterFormat);
		Log.v(TAG, " EditKaizen   ImageAfterContent  "+ImageAfterContent);
		Log.v(TAG, " EditKaizen   Description  "+Description);
		Log.v(TAG, " EditKaizen   Comment  "+Comment);
		Log.v(TAG, " EditKaizen   Point  "+Point);
		Log.v(TAG, " EditKaizen   AssigneeId  "+AssigneeId);
		Log.v(TAG, " EditKaizen   IsValid  "+IsValid);
		
		Map<String,Object> returnmap = new HashMap<String,Object>();
		
		String hostaddress = AppUtil.getHostAddress(context);
		String Token = AppUtil.getToken(context);
		
		String url = hostaddress + "/api/KaizenHandler.ashx";
		HttpClient httpclient = initHttp();
		
	        try {
	            HttpPost httppost = new HttpPost(url);       	
	        	MultipartEntity reqEntity = new MultipartEntity();
	        	
	        	
	        	reqEntity.addPart("Operation",new StringBody("KZ009",Charset.forName("UTF-8")));
				reqEntity.addPart("Token",new StringBody(Token,Charset.forName("UTF-8")));

				reqEntity.addPart("KaizenId",new StringBody(KaizenId+ "",Charset.forName("UTF-8")));

				reqEntity.addPart("WorkCenterID",new StringBody(WorkCenterID+ "",Charset.forName("UTF-8")));
				String outstr1 = "";
				// An image is read and encoded only when its argument is non-empty; an empty one
				// keeps its part as the empty string set on the line above.
				if(!TextUtils.isEmpty(ImageBeforeContent)){
	    			byte[] bytesz = FileUtil.getBytes(ImageBeforeContent);
	    			BASE64Encoder encoder = new BASE64Encoder();
	    		outstr1 = encoder.encode(bytesz);			
				}
				String outstr2 = "";
				if(!TextUtils.isEmpty(ImageAfterContent)){
	    			byte[] bytesz = FileUtil.getBytes(ImageAfterContent);
	    			BASE64Encoder encoder = new BASE64Encoder();
	    			outstr2 = encoder.encode(bytesz);			
				}

				reqEntity.addPart("ImageBeforeContent",new StringBody(outstr1,Charset.forName("UTF-8")));



				reqEntity.addPart("ImageBeforeFormat",new StringBody(ImageBeforeFormat,Charset.forName("UTF-8")));


				reqEntity.addPart("ImageAfterContent",new StringBody(outstr2,Charset.forName("UTF-8")));


				reqEntity.addPart("ImageAfterFormat",new StringBody(ImageAfterFormat,Charset.forName("UTF-8")));

				reqEntity.addPart("Description",new StringBody(Description+ "",Charset.forName("UTF-8")));

				reqEntity.addPart("Comment",new StringBody(Comment+ "",Charset.forName("UTF-8")));
				reqEntity.addPart("Point",new StringBody(Point+ "",Charset.forName("UTF-8")));
				
				reqEntity.addPart("AssigneeId",new StringBody(AssigneeId+ "",Charset.forName("UTF-8")));
				reqEntity.addPart("IsValid",new StringBody(IsValid+ "",Charset.forName("UTF-8")));





	            httppost.setEntity(reqEntity);
	            HttpResponse response = httpclient.execute(httppost);
	            int statusCode = response.getStatusLine().getStatusCode();
	            // As in the other multipart methods, only a 200 reply is parsed; any other status
	            // or an IOException leaves the map empty.
	            if (statusCode == HttpStatus.SC_OK) {
					System.out.println("服务器正常响应.....");
					HttpEntity resEntity = response.getEntity();
					String returnresult =  EntityUtils.toString(resEntity, HTTP.UTF_8);
					Log.v(TAG, " EditKaizen   strResult  "+returnresult);
					
					if(!TextUtils.isEmpty(returnresult)){
						
						try {
							JSONObject returnjson = new JSONObject(returnresult);	
							String  ResponseCode = returnjson.getString("ResponseCode");
							String  ResponseMessage = returnjson.getString("ResponseMessage");

							returnmap.put("ResponseCode", ResponseCode);
							returnmap.put("ResponseMessage", ResponseMessage);
				
						} catch (JSONException e) {
							e.printStackTrace();
						}
						
					}

		            }
	        } catch (ParseException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}finally{
			    try {
					httpclient.getConnectionManager().shutdown();
				} catch (Exception ignore) {}
			}
		
		return returnmap;
	}
	
	
	/**
	 * Loads one FiveS record with Operation FS005 and builds a FiveS with the same constructor as
	 * the list call, adding SiteId and CreatorId through setters, which the list entries do not
	 * carry. The map holds fives, ResponseCode and ResponseMessage once a success reply parses in
	 * full.
	 */
	public static Map<String,Object> GetFiveSDetail(Context context,int FiveSId){
		Map<String,Object> returnmap = new HashMap<String,Object>();

			String hostaddress = AppUtil.getHostAddress(context);
			String Token = AppUtil.getToken(context);

			
			String url = hostaddress + "/api/FiveSHandler.ashx";
			Log.v(TAG, "url  " + url);
			
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("Operation", "FS005"));
			params.add(new BasicNameValuePair("FiveSId", FiveSId+""));
			params.add(new BasicNameValuePair("Token", Token));

			
			
			String strResult = HttpUtil.httpPost(url, params);
			Log.v(TAG, " GetFiveSDetail   "+ "Operation  FS005");
			Log.v(TAG, " GetFiveSDetail   "+ "FiveSId  "+FiveSId);
			Log.v(TAG, " GetFiveSDetail   "+ "strResult   "+strResult);
		
		
			
			if(!TextUtils.isEmpty(strResult)){

				try {

					JSONObject returnjson = new JSONObject(strResult);	
					String  ResponseCode = returnjson.getString("ResponseCode");
					String  ResponseMessage = returnjson.getString("ResponseMessage");
					
					// A non-success reply skips the detail fields and yields only the code and
					// message; a missing detail field throws before any put, leaving the map
					// empty.
					if(ResponseCode.equalsIgnoreCase(Constant.Success)){
						int id = returnjson.getInt("Id");
						String thumbnailPath = returnjson.getString("ThumbnailPath");
						int workCenterId = returnjson.getInt("WorkCenterId");
						String description = returnjson.getString("Description");

						String createdOn = returnjson.getString("CreatedOn");
						int category  = returnjson.getInt("Category"); 
						int ownerId = returnjson.getInt("OwnerId");
						String imagePath = returnjson.getString("ImagePath");
						int departmentId  = returnjson.getInt("DepartmentId");

						int point = returnjson.getInt("Point");

						int assigneeId  = returnjson.getInt("AssigneeId");
						int relatedTaskId =  returnjson.getInt("RelatedTaskId");
						int status = returnjson.getInt("Status"); 
						int SiteId = returnjson.getInt("SiteId"); 
						int CreatorId = returnjson.getInt("CreatorId"); 

						FiveS fives = new FiveS(id, thumbnailPath, workCenterId, description, createdOn, category, ownerId, imagePath, departmentId, point, assigneeId, relatedTaskId,status);
						fives.setSiteId(SiteId);
						fives.setCreatorId(CreatorId);
						
						
						returnmap.put("fives", fives);

					}
					
					returnmap.put("ResponseCode", ResponseCode);
					returnmap.put("ResponseMessage", ResponseMessage);
					
					

				} catch (JSONException e) {
					e.printStackTrace();
				}
				
			}

		return returnmap;
	}

}
