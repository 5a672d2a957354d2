/*
 * Static data-access layer that keeps a local SQLite copy of organisation data: company, sites,
 * departments, work centres, users, roles, permissions and the links between them. Every method
 * first fetches the shared DatabaseHelper singleton, opens a writable or readable database and
 * stores both in the static fields, then runs one insert, delete or query. Writes go one row per
 * call, and each delete clears its whole table, so a table can be refreshed by deleting it and
 * inserting rows again. Reads walk a cursor, turn each row into a model object and close the
 * cursor before returning.
 */
package com.talmevan.ddjy.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.talmevan.ddjy.model.CompanyInfo;
import com.talmevan.ddjy.model.Department;
import com.talmevan.ddjy.model.Permission;
import com.talmevan.ddjy.model.Role;
import com.talmevan.ddjy.model.RolePermission;
import com.talmevan.ddjy.model.Site;
import com.talmevan.ddjy.model.User;
import com.talmevan.ddjy.model.UserSite;
import com.talmevan.ddjy.model.WorkCenter;
import com.talmevan.ddjy.util.AppUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds no instance state; all members are static, and the table names here must match the CREATE
 * TABLE statements in DatabaseHelper.onCreate.
 */
public class DBUtil {

	private static String TAG = "DBUtil";
	
	/**
	 * Overwritten at the start of every method, so these only ever hold the handles from the most
	 * recent call; no method reads a value left by another.
	 */
	static DatabaseHelper mDbHelper = null;
	static SQLiteDatabase mDb = null;

	/**
	 * Table names passed to insert, delete and query; a spelling change here without the same
	 * change in DatabaseHelper makes those calls fail at run time.
	 */
	private static final String COMPANYINFO = "companyinfo";
	private static final String DEPARTMENT = "department";
	private static final String WORKCENTER = "workcenter";
	private static final String USER = "user";
	private static final String ROLE = "role";
	private static final String PERMISSION = "permission";
	private static final String SITE = "site";
	private static final String ROLEPERMISSION = "rolepermission";
	private static final String USERSITE = "usersite";
	
	/**
	 * Adds one row; the table has its own autoincrement key, so calling this twice with the same
	 * companyid leaves two rows.
	 */
	public static void insertCompanyInfo(Context context,CompanyInfo companyinfo) {
		mDbHelper = DatabaseHelper.getInstance(context);
		mDb = mDbHelper.getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put("companyid", companyinfo.getCompanyid());
		values.put("companyname", companyinfo.getCompanyname());
		// The row id returned by insert is not used, so callers get no result back.
		mDb.insert(COMPANYINFO, null, values);
	}
	
	/**
	 * A null where clause makes delete remove every row in the table, not a single company.
	 */
	public static void deleteCompanyInfo(Context context) {
		mDbHelper = DatabaseHelper.getInstance(context);
		mDb = mDbHelper.getWritableDatabase();
		mDb.delete(COMPANYINFO, null, null);
	}
	
	/**
	 * Writes the site id with the department, which is what the site filter in
	 * getDepartment(Context) and the lookup in getSiteid rely on.
	 */
	public static void insertDepartment(Context context,Department dep) {
		mDbHelper = DatabaseHelper.getInstance(context);
		mDb = mDbHelper.getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put("depid", dep.getDepid());
		values.put("departmentname", dep.getDepartmentname());
		values.put("departmentmanagerid", dep.getDepartmentmanagerid());
		values.put("siteid", dep.getSiteid());
		mDb.insert(DEPARTMENT, null, values);
	}
	
	public static void deleteDepartment(Context context) {
		mDbHelper = DatabaseHelper.getInstance(context);
		mDb = mDbHelper.getWritableDatabase();
		mDb.delete(DEPARTMENT, null, null);
	}
	
	public static void insertWorkCenter(Context context,WorkCenter workcenter) {
		mDbHelper = DatabaseHelper.getInstance(context);
		mDb = mDbHelper.getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put("workcenterid", workcenter.getWorkcenterid());
		values.put("workcentername", workcenter.getWorkcentername());
		values.put("workcentermanagerid", workcenter.getWorkcentermanagerid());
		values.put("departmentid", workcenter.getDepartmentid());
		mDb.insert(WORKCENTER, null, values);
	}

	public static void deleteWorkCenter(Context context) {
		mDbHelper = DatabaseHelper.getInstance(context);
		mDb = mDbHelper.getWritableDatabase();
		mDb.delete(WORKCENTER, null, null);
	}
	
	/**
	 * Stores the sort letter next to the user; getUserList and getUser read it back through
	 * setSortletter because the User constructor used there takes only four fields.
	 */
	public static void insertUser(Context context,User user) {
		mDbHelper = DatabaseHelper.getInstance(context);
		mDb = mDbHelper.getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put("userid", user.getUserid());
		values.put("employeeid", user.getEmployeeid());
		values.put("employeename", user.getEmployeename());
		values.put("status", user.getStatus());
		values.put("sortletter", user.getSortletter());
		mDb.insert(USER, null, values);
	}

	/**
	 * Returns every stored user in the order SQLite yields them, since no ORDER BY is given; an
	 * empty table gives an empty list, never null.
	 */
	public static List<User> getUserList(Context context) {
		mDbHelper = DatabaseHelper.getInstance(context);
		mDb = mDbHelper.getReadableDatabase();
		List<User> alluser = new ArrayList<User>();
		Cursor cursor = mDb.query(USER, new String[] { "userid",
				"employeeid", "employeename", "status", "sortletter"}, null, null,
				null, null, null);
		while (cursor.moveToNext()) {
			// getColumnIndex cannot return -1 here because each name read is in the projection
			// passed to the query.
			int userid = cursor.getInt(cursor.getColumnIndex("userid"));
			String employeeid = cursor.getString(cursor.getColumnIndex("employeeid"));
			String employeename = cursor.getString(cursor.getColumnIndex("employeename"));
			String sortletter = cursor.getString(cursor.getColumnIndex("sortletter"));
			int status = cursor.getInt(cursor.getColumnIndex("status"));
			User user = new User(userid,employeeid,employeename, status);
			user.setSortletter(sortletter);
			alluser.add(user);
		}
		cursor.close();
		return alluser;
	}
	
	/**
	 * Looks up one user by id: the int is turned into a text selection argument, for example 42
	 * becomes "42" for "userid=?". Returns null when no row matches.
	 */
	public static User getUser(Context context,int userid) {
		mDbHelper = DatabaseHelper.getInstance(context);
		mDb = mDbHelper.getReadableDatabase();
		User user = null;
		Cursor cursor = mDb.query(USER, new String[] { "userid",
				"employeeid", "employeename", "status", "sortletter"}, "  userid=?  ", new String[] { userid + "" }, null,
				null, null);
		// Only the first matching row is read; if several rows share the id, the rest are ignored.
		if (cursor.moveToNext()) {
			String employeeid = cursor.getString(cursor.getColumnIndex("employeeid"));
			String employeename = cursor.getString(cursor.getColumnIndex("employeename"));
			String sortletter = cursor.getString(cursor.getColumnIndex("sortletter"));
			int status = cursor.getInt(cursor.getColumnIndex("status"));
			// The id passed in is reused instead of being read from the row, because the filter
			// makes them equal.
			user = new User(userid,employeeid,employeename, status);
			user.setSortletter(sortletter);
		}
		cursor.close();
		return user;
	}
	
	public static void deleteUser(Context context) {
		mDbHelper = DatabaseHelper.getInstance(context);
		mDb = mDbHelper.getWritableDatabase();
		mDb.delete(USER, null, null);
	}

	public static void insertRole(Context context,Role role) {
		mDbHelper = DatabaseHelper.getInstance(context);
		mDb = mDbHelper.getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put("roleid", role.getRoleid());
		values.put("rolename", role.getRolename());
		mDb.insert(ROLE, null, values);
	}

	public static void deleteRole(Context context) {
		mDbHelper = DatabaseHelper.getInstance(context);
		mDb = mDbHelper.getWritableDatabase();
		mDb.delete(ROLE, null, null);
	}
	
	public static void insertPermission(Context context,Permission permission) {
		mDbHelper = DatabaseHelper.getInstance(context);
		mDb = mDbHelper.getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put("permissionid", permission.getPermissionid());
		values.put("permissionname", permission.getPermissionname());
		mDb.insert(PERMISSION, null, values);
	}

	public static void deletePermission(Context context) {
		mDbHelper = DatabaseHelper.getInstance(context);
		mDb = mDbHelper.getWritableDatabase();
		mDb.delete(PERMISSION, null, null);
	}
	
	/**
	 * Lists departments for the current site, or all departments when the site id from AppUtil is
	 * 0.
	 */
	public static List<Department> getDepartment(Context context) {
		mDbHelper = DatabaseHelper.getInstance(context);
		mDb = mDbHelper.getReadableDatabase();
		int siteid = AppUtil.getSiteId(context);
		Log.v(TAG, "getDepartment siteid  "+siteid);
		List<Department> alldep = new ArrayList<Department>();
		// A site id of 0 means no filter: for example, site 3 queries "siteid=?" with "3", while 0
		// takes the else branch and reads every department together with its own site id.
		if(siteid != 0)
		{
			Cursor cursor = mDb.query(DEPARTMENT, new String[] { "depid",
					"departmentname", "departmentmanagerid","siteid"}, " siteid=? ", new String[] { siteid+""}, null,
					null, null);
			while (cursor.moveToNext()) {
				int depid = cursor.getInt(cursor.getColumnIndex("depid"));
				String departmentname = cursor.getString(cursor.getColumnIndex("departmentname"));
				// Every row here already has the requested site, so the loop passes siteid on
				// instead of reading the column.
				int departmentmanagerid = cursor.getInt(cursor.getColumnIndex("departmentmanagerid"));
				Department dep = new Department(depid, departmentname,
						departmentmanagerid,siteid);
				alldep.add(dep);
			}
			cursor.close();
		}
		else
		{
			Cursor cursor = mDb.query(DEPARTMENT, new String[] { "depid",
					"departmentname", "departmentmanagerid","siteid"}, null, null, null,
					null, null);
			while (cursor.moveToNext()) {
				int returnsiteid = cursor.getInt(cursor.getColumnIndex("siteid"));
				int depid = cursor.getInt(cursor.getColumnIndex("depid"));
				String departmentname = cursor.getString(cursor.getColumnIndex("departmentname"));
				int departmentmanagerid = cursor.getInt(cursor.getColumnIndex("departmentmanagerid"));
				Department dep = new Department(depid, departmentname,
						departmentmanagerid,returnsiteid);
				alldep.add(dep);
			}
			cursor.close();
		}
		Log.v(TAG, "getDepartment alldep  "+alldep.size());
		return alldep;
	}	
	
	/**
	 * Returns the department whose depid matches, or null when none does; when there are
	 * duplicates the first row read wins.
	 */
	public static Department getDepartment(Context context,int depid) {
		mDbHelper = DatabaseHelper.getInstance(context);
		mDb = mDbHelper.getReadableDatabase();
		Department dep = null; 
		Cursor cursor = mDb.query(DEPARTMENT, new String[] { "depid",
				"departmentname", "departmentmanagerid","siteid"}, " depid=? ", new String[] { depid + "" }, null,
				null, null);
		if (cursor.moveToNext()) {
			String departmentname = cursor.getString(cursor.getColumnIndex("departmentname"));
			int departmentmanagerid = cursor.getInt(cursor.getColumnIndex("departmentmanagerid"));
			int siteid = cursor.getInt(cursor.getColumnIndex("siteid"));
			dep = new Department(depid, departmentname,
					departmentmanagerid,siteid);
		}
		cursor.close();
		return dep;
	}		

	/**
	 * Returns every work centre with no filter or ordering; an empty table gives an empty list.
	 */
	public static List<WorkCenter> getWorkCenter(Context context) {
		mDbHelper = DatabaseHelper.getInstance(context);
		mDb = mDbHelper.getReadableDatabase();
		List<WorkCenter> allworkcenter = new ArrayList<WorkCenter>();
		Cursor cursor = mDb.query(WORKCENTER, new String[] { "workcenterid",
				"workcentername", "workcentermanagerid","departmentid"}, null, null, null,
				null, null);
		while (cursor.moveToNext()) {
			int workcenterid = cursor.getInt(cursor.getColumnIndex("workcenterid"));
			String workcentername = cursor.getString(cursor.getColumnIndex("workcentername"));
			int workcentermanagerid = cursor.getInt(cursor.getColumnIndex("workcentermanagerid"));
			int departmentid = cursor.getInt(cursor.getColumnIndex("departmentid"));
			WorkCenter center = new WorkCenter(workcenterid, workcentername,
					workcentermanagerid,departmentid);
			allworkcenter.add(center);
		}
		cursor.close();
		return allworkcenter;
	}	
	
	/**
	 * Same as the unfiltered overload but limited to one department; the department id passed in
	 * is copied into each result because the filter guarantees it.
	 */
	public static List<WorkCenter> getWorkCenter(Context context,int departmentid) {
		mDbHelper = DatabaseHelper.getInstance(context);
		mDb = mDbHelper.getReadableDatabase();
		List<WorkCenter> allworkcenter = new ArrayList<WorkCenter>();
		Cursor cursor = mDb.query(WORKCENTER, new String[] { "workcenterid",
				"workcentername", "workcentermanagerid","departmentid"}, " departmentid=?  ", new String[] { departmentid+"" }, null,
				null, null);
		while (cursor.moveToNext()) {
			int workcenterid = cursor.getInt(cursor.getColumnIndex("workcenterid"));
			String workcentername = cursor.getString(cursor.getColumnIndex("workcentername"));
			int workcentermanagerid = cursor.getInt(cursor.getColumnIndex("workcentermanagerid"));
			WorkCenter center = new WorkCenter(workcenterid, workcentername,
					workcentermanagerid,departmentid);
			allworkcenter.add(center);
		}
		cursor.close();
		return allworkcenter;
	}
	
	/**
	 * Returns null when no row has this id.
	 */
	public static WorkCenter getWorkCenterByworkcenterid(Context context,int workcenterid) {
		mDbHelper = DatabaseHelper.getInstance(context);
		mDb = mDbHelper.getReadableDatabase();
		WorkCenter center = null;
		Cursor cursor = mDb.query(WORKCENTER, new String[] { "workcenterid",
				"workcentername", "workcentermanagerid","departmentid"}, " workcenterid=?  ", new String[] { workcenterid+"" }, null,
				null, null);
		// Unlike the other single-row lookups this loops over every match, so with duplicate ids
		// the last row read is the one returned.
		while (cursor.moveToNext()) {
			int departmentid = cursor.getInt(cursor.getColumnIndex("departmentid"));
			String workcentername = cursor.getString(cursor.getColumnIndex("workcentername"));
			int workcentermanagerid = cursor.getInt(cursor.getColumnIndex("workcentermanagerid"));
			center = new WorkCenter(workcenterid, workcentername,
					workcentermanagerid,departmentid);
		}
		cursor.close();
		return center;
	}	
	
	/**
	 * Column names here are camelCase, unlike the other tables, and match the site schema in
	 * DatabaseHelper exactly.
	 */
	public static void insertSite(Context context,Site site) {
		mDbHelper = DatabaseHelper.getInstance(context);
		mDb = mDbHelper.getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put("siteId", site.getSiteId());
		values.put("siteName", site.getSiteName());
		values.put("siteManagerId", site.getSiteManagerId());
		values.put("companyId", site.getCompanyId());
		mDb.insert(SITE, null, values);
	}

	public static void deleteSite(Context context) {
		mDbHelper = DatabaseHelper.getInstance(context);
		mDb = mDbHelper.getWritableDatabase();
		mDb.delete(SITE, null, null);
	}
	
	/**
	 * Returns all sites, including each company id, in storage order; an empty table yields an
	 * empty list.
	 */
	public static List<Site> getSite(Context context) {
		mDbHelper = DatabaseHelper.getInstance(context);
		mDb = mDbHelper.getReadableDatabase();
		List<Site> allSite = new ArrayList<Site>();
		Cursor cursor = mDb.query(SITE, new String[] { "siteId",
				"siteName", "siteManagerId","companyId"}, null, null, null,
				null, null);
		while (cursor.moveToNext()) {
			int siteId = cursor.getInt(cursor.getColumnIndex("siteId"));
			String siteName = cursor.getString(cursor.getColumnIndex("siteName"));
			int siteManagerId = cursor.getInt(cursor.getColumnIndex("siteManagerId"));
			int companyId = cursor.getInt(cursor.getColumnIndex("companyId"));
			Site site = new Site(siteId, siteName,siteManagerId,companyId);
			allSite.add(site);
		}
		cursor.close();
		return allSite;
	}	

	/**
	 * Stores one role-to-permission pair; nothing stops the same pair from being inserted again.
	 */
	public static void insertRolePermission(Context context,RolePermission rolePermission) {
		mDbHelper = DatabaseHelper.getInstance(context);
		mDb = mDbHelper.getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put("permissionid", rolePermission.getPermissionid());
		values.put("roleid", rolePermission.getRoleid());
		mDb.insert(ROLEPERMISSION, null, values);
	}

	public static void deleteRolePermission(Context context) {
		mDbHelper = DatabaseHelper.getInstance(context);
		mDb = mDbHelper.getWritableDatabase();
		mDb.delete(ROLEPERMISSION, null, null);
	}
	
	/**
	 * Returns every stored role-permission pair without grouping, so callers filter by role or
	 * permission themselves.
	 */
	public static List<RolePermission> getRolePermission(Context context) {
		List<RolePermission> listRolePermission = new ArrayList<RolePermission>();
		mDbHelper = DatabaseHelper.getInstance(context);
		mDb = mDbHelper.getReadableDatabase();
		Cursor cursor = mDb.query(ROLEPERMISSION, new String[] { "permissionid",
				"roleid"}, null, null, null,
				null, null);
		while (cursor.moveToNext()) {
			int permissionid = cursor.getInt(cursor.getColumnIndex("permissionid"));
			int roleid = cursor.getInt(cursor.getColumnIndex("roleid"));
			RolePermission rolePermission= new RolePermission(permissionid,roleid);
			listRolePermission.add(rolePermission);
		}
		cursor.close();
		return listRolePermission;
	}	
	
	/**
	 * Looks up the id for an exact permission name; 0 is returned when the name is not found, so a
	 * real permission with id 0 cannot be told apart from a miss.
	 */
	public static int getPermissionid(Context context,String permissionname) {
		mDbHelper = DatabaseHelper.getInstance(context);
		mDb = mDbHelper.getReadableDatabase();
		int permissionid = 0; 
		// The name goes in as a bound selection argument, so quotes or other SQL characters in it
		// are matched literally.
		Cursor cursor = mDb.query(PERMISSION, new String[] { "permissionid"}, " permissionname=? ", new String[] { permissionname }, null,
				null, null);
		if (cursor.moveToNext()) {
			permissionid = cursor.getInt(cursor.getColumnIndex("permissionid"));
		}
		cursor.close();
		return permissionid;
	}	
	
	/**
	 * Reverse of getPermissionid: returns the name for an id, or an empty string when no row
	 * matches.
	 */
	public static String getPermissionname(Context context,int permissionid) {
		mDbHelper = DatabaseHelper.getInstance(context);
		mDb = mDbHelper.getReadableDatabase();
		String permissionname= ""; 
		Cursor cursor = mDb.query(PERMISSION, new String[] { "permissionname"}, " permissionid=? ", new String[] { permissionid + "" }, null,
				null, null);
		if (cursor.moveToNext()) {
			permissionname = cursor.getString(cursor.getColumnIndex("permissionname"));
		}
		cursor.close();
		return permissionname;
	}	
	
	/**
	 * Returns all permissions as id-name pairs in storage order.
	 */
	public static List<Permission> getAllPermission(Context context) {
		List<Permission> listPermission = new ArrayList<Permission>();
		mDbHelper = DatabaseHelper.getInstance(context);
		mDb = mDbHelper.getReadableDatabase();
		Cursor cursor = mDb.query(PERMISSION, new String[] { "permissionid",
				"permissionname"}, null, null, null,
				null, null);
		while (cursor.moveToNext()) {
			int permissionid = cursor.getInt(cursor.getColumnIndex("permissionid"));
			String permissionname = cursor.getString(cursor.getColumnIndex("permissionname"));
			Permission permiss = new Permission(permissionid,permissionname);
			listPermission.add(permiss);
		}
		cursor.close();
		return listPermission;
	}	
	
	
	/**
	 * Reads the site of a department from the department table; 0 is returned when the depid is
	 * unknown, the same value getDepartment(Context) treats as no site filter.
	 */
	public static int getSiteid(Context context,int depid) {
		mDbHelper = DatabaseHelper.getInstance(context);
		mDb = mDbHelper.getReadableDatabase();
		int siteid= 0; 
		Cursor cursor = mDb.query(DEPARTMENT, new String[] { "siteid"}, " depid=? ", new String[] { depid + "" }, null,
				null, null);
		if (cursor.moveToNext()) {
			siteid = cursor.getInt(cursor.getColumnIndex("siteid"));
		}
		cursor.close();
		return siteid;
	}	
	/**
	 * 
	 * 
	 * 用户属于那个厂区的哪个部门的哪个工作中心
	 * 
	 * */
	public static void insertUserSite(Context context,UserSite userSite) {
		// Each row holds only the three ids from UserSite; every call appends a row, and
		// deleteUserSite is the only way to remove them.
		mDbHelper = DatabaseHelper.getInstance(context);
		mDb = mDbHelper.getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put("siteid", userSite.getSiteid());
		values.put("departmentid", userSite.getDepartmentid());
		values.put("workcenterid", userSite.getWorkcenterid());
		mDb.insert(USERSITE, null, values);
	}

	public static void deleteUserSite(Context context) {
		mDbHelper = DatabaseHelper.getInstance(context);
		mDb = mDbHelper.getWritableDatabase();
		mDb.delete(USERSITE, null, null);
	}
	
	/**
	 * Returns all stored site, department and work centre triples in storage order, or an empty
	 * list when the table is empty.
	 */
	public static List<UserSite> getAllUserSite(Context context) {
		List<UserSite> listUserSite = new ArrayList<UserSite>();
		mDbHelper = DatabaseHelper.getInstance(context);
		mDb = mDbHelper.getReadableDatabase();
		Cursor cursor = mDb.query(USERSITE, new String[] { "siteid",
				"departmentid", "workcenterid"}, null, null, null,
				null, null);
		while (cursor.moveToNext()) {
			int siteid = cursor.getInt(cursor.getColumnIndex("siteid"));
			int departmentid = cursor.getInt(cursor.getColumnIndex("departmentid"));
			int workcenterid = cursor.getInt(cursor.getColumnIndex("workcenterid"));
			UserSite site = new UserSite(siteid,departmentid,workcenterid);
			listUserSite.add(site);
		}
		cursor.close();
		return listUserSite;
	}	
}
