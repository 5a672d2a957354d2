/*
 * Stores the signed-in user's profile, token, organisation ids and a suggestion draft as key-value
 * pairs in the private preferences file "app", with one static save and get pair per key. Each
 * save or delete writes or removes one key and calls commit(), which finishes the disk write on
 * the calling thread before it returns. Each preference getter returns "", 0 or false for a key
 * never saved. setpermission turns the stored role list into permission names through DBUtil and
 * hands them to ContextUtil. checkpermission only reads that list, so setpermission must run after
 * saveRoleList and before any check.
 */
package com.talmevan.ddjy.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;
import android.util.Log;

import com.talmevan.ddjy.db.DBUtil;
import com.talmevan.ddjy.model.RolePermission;

import java.util.ArrayList;
import java.util.List;

/**
 * Has only static members and no instance state; persistent values live in the "app" preferences
 * file and the permission list lives in ContextUtil.
 */
public class AppUtil {

	/**
	 * Log tag for the verbose output that checkpermission and setpermission write on every call.
	 */
	public static String TAG = "AppUtil";

	/**
	 * Looks up this app's own package with flags 0 and returns the versionName it declares, which
	 * can be null if none is declared; the checked NameNotFoundException is passed on as
	 * Exception, so callers must catch it.
	 */
	public static String getVersionName(Context context) throws Exception {
		PackageManager packageManager = context.getPackageManager();
		PackageInfo packInfo = packageManager.getPackageInfo(
				context.getPackageName(), 0);
		String version = packInfo.versionName;
		return version;
	}

	/**
	 * Every save follows this pattern: open "app" in MODE_PRIVATE, put one value, then commit
	 * synchronously; passing null to putString removes the key, so a later get returns "".
	 */
	public static void saveCompanyName(Context context, String CompanyName) {
		SharedPreferences sp = context.getSharedPreferences("app",
				Context.MODE_PRIVATE);
		Editor edit = sp.edit();
		edit.putString("CompanyName", CompanyName);
		edit.commit();
	}

	/**
	 * Like every String getter here, this returns "" instead of null when the key is absent, so a
	 * caller cannot tell a saved empty string from a value that was never saved.
	 */
	public static String getCompanyName(Context context) {
		SharedPreferences sp = context.getSharedPreferences("app",
				Context.MODE_PRIVATE);
		String CompanyName = sp.getString("CompanyName", "");
		return CompanyName;
	}

	public static void saveAuthCode(Context context, String AuthCode) {
		SharedPreferences sp = context.getSharedPreferences("app",
				Context.MODE_PRIVATE);
		Editor edit = sp.edit();
		edit.putString("AuthCode", AuthCode);
		edit.commit();
	}

	public static String getAuthCode(Context context) {
		SharedPreferences sp = context.getSharedPreferences("app",
				Context.MODE_PRIVATE);
		String AuthCode = sp.getString("AuthCode", "");
		return AuthCode;
	}

	public static void saveHostAddress(Context context, String HostAddress) {
		SharedPreferences sp = context.getSharedPreferences("app",
				Context.MODE_PRIVATE);
		Editor edit = sp.edit();
		edit.putString("HostAddress", HostAddress);
		edit.commit();
	}

	public static String getHostAddress(Context context) {
		SharedPreferences sp = context.getSharedPreferences("app",
				Context.MODE_PRIVATE);
		String HostAddress = sp.getString("HostAddress", "");
		return HostAddress;
	}

	/**
	 * The interval is kept as text, not as an int, so any conversion to a number is left to the
	 * caller; an unset interval comes back as "".
	 */
	public static void saveClientRefreshAuthCodeInterval(Context context,
			String ClientRefreshAuthCodeInterval) {
		SharedPreferences sp = context.getSharedPreferences("app",
				Context.MODE_PRIVATE);
		Editor edit = sp.edit();
		edit.putString("ClientRefreshAuthCodeInterval",
				ClientRefreshAuthCodeInterval);
		edit.commit();
	}

	public static String getClientRefreshAuthCodeInterval(Context context) {
		SharedPreferences sp = context.getSharedPreferences("app",
				Context.MODE_PRIVATE);
		String ClientRefreshAuthCodeInterval = sp.getString(
				"ClientRefreshAuthCodeInterval", "");
		return ClientRefreshAuthCodeInterval;
	}

	public static void saveAuthKey(Context context, String AuthKey) {
		SharedPreferences sp = context.getSharedPreferences("app",
				Context.MODE_PRIVATE);
		Editor edit = sp.edit();
		edit.putString("AuthKey", AuthKey);
		edit.commit();
	}

	public static String getAuthKey(Context context) {
		SharedPreferences sp = context.getSharedPreferences("app",
				Context.MODE_PRIVATE);
		String AuthKey = sp.getString("AuthKey", "");
		return AuthKey;
	}

	public static void saveUserName(Context context, String UserName) {
		SharedPreferences sp = context.getSharedPreferences("app",
				Context.MODE_PRIVATE);
		Editor edit = sp.edit();
		edit.putString("UserName", UserName);
		edit.commit();
	}

	public static String getUserName(Context context) {
		SharedPreferences sp = context.getSharedPreferences("app",
				Context.MODE_PRIVATE);
		String UserName = sp.getString("UserName", "");
		return UserName;
	}

	/**
	 * Keeps no password on the device: nothing reads it back, a saved login goes on with its token.
	 * Only a plain-text copy left by an earlier save is removed.
	 */
	public static void savePassword(Context context, String password) {
		SharedPreferences sp = context.getSharedPreferences("app",
				Context.MODE_PRIVATE);
		Editor edit = sp.edit();
		edit.remove("password");
		edit.commit();
	}

	/**
	 * Returns "" whenever the "password" key is absent, which is the state that both savePassword
	 * and deletePassword leave behind.
	 */
	public static String getPassword(Context context) {
		SharedPreferences sp = context.getSharedPreferences("app",
				Context.MODE_PRIVATE);
		String password = sp.getString("password", "");
		return password;
	}

	/**
	 * Removes the same key that savePassword removes; removing a key that is already absent has no
	 * effect, so repeated calls change nothing.
	 */
	public static void deletePassword(Context context) {
		SharedPreferences sp = context.getSharedPreferences("app",
				Context.MODE_PRIVATE);
		Editor edit = sp.edit();
		edit.remove("password");
		edit.commit();
	}

	/**
	 * Token, TokenValidFrom and TokenValidTo are separate keys, each written by its own commit,
	 * and nothing here ties them together, so between calls a reader can see a new token paired
	 * with old bounds.
	 */
	public static void saveToken(Context context, String Token) {
		SharedPreferences sp = context.getSharedPreferences("app",
				Context.MODE_PRIVATE);
		Editor edit = sp.edit();
		edit.putString("Token", Token);
		edit.commit();
	}

	public static String getToken(Context context) {
		SharedPreferences sp = context.getSharedPreferences("app",
				Context.MODE_PRIVATE);
		String Token = sp.getString("Token", "");
		return Token;
	}

	/**
	 * The bound is stored exactly as given; no date parsing or range check happens here.
	 */
	public static void saveTokenValidFrom(Context context,
			String TokenValidFrom) {
		SharedPreferences sp = context.getSharedPreferences("app",
				Context.MODE_PRIVATE);
		Editor edit = sp.edit();
		edit.putString("TokenValidFrom", TokenValidFrom);
		edit.commit();
	}

	public static String getTokenValidFrom(Context context) {
		SharedPreferences sp = context.getSharedPreferences("app",
				Context.MODE_PRIVATE);
		String TokenValidFrom = sp.getString("TokenValidFrom", "");
		return TokenValidFrom;
	}

	public static void saveTokenValidTo(Context context, String TokenValidTo) {
		SharedPreferences sp = context.getSharedPreferences("app",
				Context.MODE_PRIVATE);
		Editor edit = sp.edit();
		edit.putString("TokenValidTo", TokenValidTo);
		edit.commit();
	}

	public static String getTokenValidTo(Context context) {
		SharedPreferences sp = context.getSharedPreferences("app",
				Context.MODE_PRIVATE);
		String TokenValidTo = sp.getString("TokenValidTo", "");
		return TokenValidTo;
	}

	public static void saveEmployeeId(Context context, String EmployeeId) {
		SharedPreferences sp = context.getSharedPreferences("app",
				Context.MODE_PRIVATE);
		Editor edit = sp.edit();
		edit.putString("EmployeeId", EmployeeId);
		edit.commit();
	}

	public static String getEmployeeId(Context context) {
		SharedPreferences sp = context.getSharedPreferences("app",
				Context.MODE_PRIVATE);
		String EmployeeId = sp.getString("EmployeeId", "");
		return EmployeeId;
	}

	public static void saveEmployeeName(Context context, String EmployeeName) {
		SharedPreferences sp = context.getSharedPreferences("app",
				Context.MODE_PRIVATE);
		Editor edit = sp.edit();
		edit.putString("EmployeeName", EmployeeName);
		edit.commit();
	}

	public static String getEmployeeName(Context context) {
		SharedPreferences sp = context.getSharedPreferences("app",
				Context.MODE_PRIVATE);
		String EmployeeName = sp.getString("EmployeeName", "");
		return EmployeeName;
	}

	public static void saveGender(Context context, String Gender) {
		SharedPreferences sp = context.getSharedPreferences("app",
				Context.MODE_PRIVATE);
		Editor edit = sp.edit();
		edit.putString("Gender", Gender);
		edit.commit();
	}

	public static String getGender(Context context) {
		SharedPreferences sp = context.getSharedPreferences("app",
				Context.MODE_PRIVATE);
		String Gender = sp.getString("Gender", "");
		return Gender;
	}

	/**
	 * Int keys such as this one are written with putInt and must be read only with getInt, because
	 * SharedPreferences throws ClassCastException when a stored value is read as a different type.
	 */
	public static void saveWorkCenterId(Context context, int WorkCenterId) {
		SharedPreferences sp = context.getSharedPreferences("app",
				Context.MODE_PRIVATE);
		Editor edit = sp.edit();
		edit.putInt("WorkCenterId", WorkCenterId);
		edit.commit();
	}

	/**
	 * Returns 0 both when the id was never saved and when 0 was saved.
	 */
	public static int getWorkCenterId(Context context) {
		SharedPreferences sp = context.getSharedPreferences("app",
				Context.MODE_PRIVATE);
		int WorkCenterId = sp.getInt("WorkCenterId", 0);
		return WorkCenterId;
	}

	public static void saveDepartmentId(Context context, int DepartmentId) {
		SharedPreferences sp = context.getSharedPreferences("app",
				Context.MODE_PRIVATE);
		Editor edit = sp.edit();
		edit.putInt("DepartmentId", DepartmentId);
		edit.commit();
	}

	public static int getDepartmentId(Context context) {
		SharedPreferences sp = context.getSharedPreferences("app",
				Context.MODE_PRIVATE);
		int DepartmentId = sp.getInt("DepartmentId", 0);
		return DepartmentId;
	}

	public static void saveSiteId(Context context, int SiteId) {
		SharedPreferences sp = context.getSharedPreferences("app",
				Context.MODE_PRIVATE);
		Editor edit = sp.edit();
		edit.putInt("SiteId", SiteId);
		edit.commit();
	}

	public static int getSiteId(Context context) {
		SharedPreferences sp = context.getSharedPreferences("app",
				Context.MODE_PRIVATE);
		int SiteId = sp.getInt("SiteId", 0);
		return SiteId;
	}

	/**
	 * The text is stored unchanged. setpermission expects one wrapping character at each end and
	 * comma-separated integer role ids inside, for example "[3,7]".
	 */
	public static void saveRoleList(Context context, String RoleList) {
		SharedPreferences sp = context.getSharedPreferences("app",
				Context.MODE_PRIVATE);
		Editor edit = sp.edit();
		edit.putString("RoleList", RoleList);
		edit.commit();
	}

	public static String getRoleList(Context context) {
		SharedPreferences sp = context.getSharedPreferences("app",
				Context.MODE_PRIVATE);
		String RoleList = sp.getString("RoleList", "");
		return RoleList;
	}

	public static void saveDefaultFiveSPoint(Context context,
			int DefaultFiveSPoint) {
		SharedPreferences sp = context.getSharedPreferences("app",
				Context.MODE_PRIVATE);
		Editor edit = sp.edit();
		edit.putInt("DefaultFiveSPoint", DefaultFiveSPoint);
		edit.commit();
	}

	public static int getDefaultFiveSPoint(Context context) {
		SharedPreferences sp = context.getSharedPreferences("app",
				Context.MODE_PRIVATE);
		int DefaultFiveSPoint = sp.getInt("DefaultFiveSPoint", 0);
		return DefaultFiveSPoint;
	}

	public static void savePhoto(Context context, String Photo) {
		SharedPreferences sp = context.getSharedPreferences("app",
				Context.MODE_PRIVATE);
		Editor edit = sp.edit();
		edit.putString("Photo", Photo);
		edit.commit();
	}

	public static String getPhoto(Context context) {
		SharedPreferences sp = context.getSharedPreferences("app",
				Context.MODE_PRIVATE);
		String Photo = sp.getString("Photo", "");
		return Photo;
	}

	public static void saveEmail(Context context, String Email) {
		SharedPreferences sp = context.getSharedPreferences("app",
				Context.MODE_PRIVATE);
		Editor edit = sp.edit();
		edit.putString("Email", Email);
		edit.commit();
	}

	public static String getEmail(Context context) {
		SharedPreferences sp = context.getSharedPreferences("app",
				Context.MODE_PRIVATE);
		String Email = sp.getString("Email", "");
		return Email;
	}

	public static void savePoint(Context context, int Point) {
		SharedPreferences sp = context.getSharedPreferences("app",
				Context.MODE_PRIVATE);
		Editor edit = sp.edit();
		edit.putInt("Point", Point);
		edit.commit();
	}

	public static int getPoint(Context context) {
		SharedPreferences sp = context.getSharedPreferences("app",
				Context.MODE_PRIVATE);
		int Point = sp.getInt("Point", 0);
		return Point;
	}

	/**
	 * Returns true for the first held name that equals permissionname once both are trimmed,
	 * ignoring case; for example, " Edit " matches "edit". Returns false when setpermission has
	 * not filled the list yet, or filled it with no names.
	 */
	public static boolean checkpermission(Context context, String permissionname) {
		boolean returnflag = false;
		// The list comes from a static field in ContextUtil, not from preferences, so it stays
		// null after a process restart until setpermission runs again.
		List<String> allpermissionname = ContextUtil.getallpermissionname();

		if (allpermissionname != null && allpermissionname.size() > 0) {
			Log.v(TAG, "permissionname   " + permissionname);
			// Logs the requested name and every held name at verbose level on each call, before
			// any matching is done.
			for (int i = 0; i < allpermissionname.size(); i++) {
				Log.v(TAG, "allpermissionname.get(i)  " + allpermissionname.get(i));
			}
			for (int i = 0; i < allpermissionname.size(); i++) {
				// permissionname is trimmed inside the loop, so a null argument throws
				// NullPointerException once the list is non-empty.
				if (allpermissionname.get(i).trim()
						.equalsIgnoreCase(permissionname.trim())) {
					return true;
				}

			}

		}

		return returnflag;
	}

	public static void setpermission(Context context) {

		DBUtil.getAllPermission(context);
		// 从数据库中查找该用户的所有权限
		String RoleListStr = getRoleList(context).trim();
		List<String> rolelist = new ArrayList<String>();
		int i;
		// With no stored roles, rolelist stays empty, no rows match and an empty list is handed to
		// ContextUtil, so every later checkpermission returns false.
		if (!(TextUtils.isEmpty(RoleListStr))) {
			// Drops the first and last character, so "[3,7]" becomes "3,7"; a one-character string
			// makes substring(1, 0) throw StringIndexOutOfBoundsException.
			RoleListStr = RoleListStr.substring(1, RoleListStr.length() - 1);
			// split does not trim its pieces, so "[3, 7]" yields " 7", and Integer.parseInt
			// rejects that below with NumberFormatException.
			if (RoleListStr.contains(",")) {
				String[] sz = RoleListStr.split(",");

				for (i = 0; i < sz.length; i++) {
					rolelist.add(sz[i]);
				}
			} else {
				rolelist.add(RoleListStr);
			}
		}

		List<RolePermission> tempRolePermission = new ArrayList<RolePermission>();
		List<RolePermission> listRolePermission = DBUtil
				.getRolePermission(context);
		// For each role, scans every row and keeps those whose role id matches, in role order; a
		// role id listed twice adds its rows twice, and the name pass below removes the repeats.
		for (int s = 0; s < rolelist.size(); s++) {
			for (i = 0; i < listRolePermission.size(); i++) {
				RolePermission rolePermission = listRolePermission.get(i);
				if (rolePermission.getRoleid() == Integer.parseInt(rolelist
						.get(s))) {
					tempRolePermission.add(rolePermission);
				}
			}

		}

		List<String> allpermissionname = new ArrayList<String>();
		for (i = 0; i < tempRolePermission.size(); i++) {
			// One DBUtil lookup is made per collected row, so two roles that share a permission id
			// produce the same name twice at this point.
			String permissionname = DBUtil.getPermissionname(context,
					tempRolePermission.get(i).getPermissionid());

			allpermissionname.add(permissionname);
		}

		// Walking j backwards from the end means each removal shifts only entries that have
		// already been compared. Trace for [a,b,a,c,a]: at i=0 it removes index 4 and then index
		// 2, leaving [a,b,c], and the first occurrence order is kept. equals is case-sensitive
		// here, unlike the match in checkpermission.
		for (i = 0; i < allpermissionname.size(); i++) {
			for (int j = allpermissionname.size() - 1; j > i; j--) {
				if (allpermissionname.get(i).equals(allpermissionname.get(j))) {
					allpermissionname.remove(j);
				}
			}
		}

		Log.v(TAG, "权限 2222   " + allpermissionname.size());
		for (i = 0; i < allpermissionname.size(); i++) {

			Log.v(TAG, "权限 2222   " + allpermissionname.get(i));
		}

		// Replaces the whole list reference, so names from an earlier call are dropped rather than
		// merged.
		ContextUtil.setallpermissionname(allpermissionname);
	}

	public static void saveUserId(Context context, int UserId) {
		SharedPreferences sp = context.getSharedPreferences("app",
				Context.MODE_PRIVATE);
		Editor edit = sp.edit();
		edit.putInt("UserId", UserId);
		edit.commit();
	}

	public static int getUserId(Context context) {
		SharedPreferences sp = context.getSharedPreferences("app",
				Context.MODE_PRIVATE);
		int UserId = sp.getInt("UserId", 0);
		return UserId;
	}

	/**
	 * Both the save and the get use the key spelled "CueerntMonth"; changing one spelling without
	 * the other would make the stored month unreadable.
	 */
	public static void saveCurrentMonth(Context context, int CurrentMonth) {
		SharedPreferences sp = context.getSharedPreferences("app",
				Context.MODE_PRIVATE);
		Editor edit = sp.edit();
		edit.putInt("CueerntMonth", CurrentMonth);
		edit.commit();
	}

	public static int getCurrentMonth(Context context) {
		SharedPreferences sp = context.getSharedPreferences("app",
				Context.MODE_PRIVATE);
		int CurrentMonth = sp.getInt("CueerntMonth", 0);
		return CurrentMonth;
	}

	public static void saveLoginstatus(Context context, boolean loginstatus) {
		SharedPreferences sp = context.getSharedPreferences("app",
				Context.MODE_PRIVATE);
		Editor edit = sp.edit();
		edit.putBoolean("loginstatus", loginstatus);
		edit.commit();
	}

	/**
	 * Returns false when no status was ever saved.
	 */
	public static boolean getLoginstatus(Context context) {
		SharedPreferences sp = context.getSharedPreferences("app",
				Context.MODE_PRIVATE);
		boolean loginstatus = sp.getBoolean("loginstatus", false);
		return loginstatus;
	}
	
	
	
	
	//更新建议时保存的信息
	public static void saveAddSuggestUserId(Context context,
			int AddSuggestUserId) {
		// No method in this class removes the AddSuggest keys, so each one keeps its last saved
		// value until it is saved again.
		SharedPreferences sp = context.getSharedPreferences("app",
				Context.MODE_PRIVATE);
		Editor edit = sp.edit();
		edit.putInt("AddSuggestUserId", AddSuggestUserId);
		edit.commit();
	}

	public static int getAddSuggestUserId(Context context) {
		SharedPreferences sp = context.getSharedPreferences("app",
				Context.MODE_PRIVATE);
	
		int AddSuggestUserId = sp.getInt("AddSuggestUserId", 0);
		return AddSuggestUserId;
	}
	
	
	public static void saveAddSuggestbeforimg(Context context,
			String AddSuggestbeforimg) {
		SharedPreferences sp = context.getSharedPreferences("app",
				Context.MODE_PRIVATE);
		Editor edit = sp.edit();
		edit.putString("AddSuggestbeforimg", AddSuggestbeforimg);
		edit.commit();
	}

	public static String getAddSuggestbeforimg(Context context) {
		SharedPreferences sp = context.getSharedPreferences("app",
				Context.MODE_PRIVATE);
		String AddSuggestbeforimg = sp.getString("AddSuggestbeforimg", "");
		return AddSuggestbeforimg;
	}
	public static void saveAddSuggestafterimg(Context context,
			String AddSuggestafterimg) {
		SharedPreferences sp = context.getSharedPreferences("app",
				Context.MODE_PRIVATE);
		Editor edit = sp.edit();
		edit.putString("AddSuggestafterimg", AddSuggestafterimg);
		edit.commit();
	}

	public static String getAddSuggestafterimg(Context context) {
		SharedPreferences sp = context.getSharedPreferences("app",
				Context.MODE_PRIVATE);
		String AddSuggestafterimg = sp.getString("AddSuggestafterimg", "");
		return AddSuggestafterimg;
	}
	
	public static void saveAddSuggestdesc(Context context,
			String AddSuggestdesc) {
		SharedPreferences sp = context.getSharedPreferences("app",
				Context.MODE_PRIVATE);
		Editor edit = sp.edit();
		edit.putString("AddSuggestdesc", AddSuggestdesc);
		edit.commit();
	}

	public static String getAddSuggestdesc(Context context) {
		SharedPreferences sp = context.getSharedPreferences("app",
				Context.MODE_PRIVATE);
		String AddSuggestdesc = sp.getString("AddSuggestdesc", "");
		return AddSuggestdesc;
	}
	public static void saveAddSuggestcomment(Context context,
			String AddSuggestcomment) {
		SharedPreferences sp = context.getSharedPreferences("app",
				Context.MODE_PRIVATE);
		Editor edit = sp.edit();
		edit.putString("AddSuggestcomment", AddSuggestcomment);
		edit.commit();
	}

	public static String getAddSuggestcomment(Context context) {
		SharedPreferences sp = context.getSharedPreferences("app",
				Context.MODE_PRIVATE);
		String AddSuggestcomment = sp.getString("AddSuggestcomment", "");
		return AddSuggestcomment;
	}
	
	
	
	/**
	 * As with the other int keys, 0 is returned when nothing was saved.
	 */
	public static void saveAddSuggestworkcenterId(Context context,
			int AddSuggestworkcenterId) {
		SharedPreferences sp = context.getSharedPreferences("app",
				Context.MODE_PRIVATE);
		Editor edit = sp.edit();
		edit.putInt("AddSuggestworkcenterId", AddSuggestworkcenterId);
		edit.commit();
	}

	public static int getAddSuggestworkcenterId(Context context) {
		SharedPreferences sp = context.getSharedPreferences("app",
				Context.MODE_PRIVATE);
		int AddSuggestworkcenterId = sp.getInt("AddSuggestworkcenterId", 0);
		return AddSuggestworkcenterId;
	}
	
	

}
