/*
 * Holds a site's id and name, the id of its manager and the id of its company. All four are set
 * once in the constructor, and there are no setters.
 */
package com.talmevan.ddjy.model;

/**
 * A site of the company, as cached from the metadata.
 */
public class Site {
	int siteId;
	String siteName;
	int siteManagerId;
	int companyId;

	public Site(int siteId, String siteName, int siteManagerId, int companyId) {
		this.siteId = siteId;
		this.siteName = siteName;
		this.siteManagerId = siteManagerId;
		this.companyId = companyId;
	}

	public int getSiteId() {
		return siteId;
	}

	public String getSiteName() {
		return siteName;
	}

	public int getSiteManagerId() {
		return siteManagerId;
	}

	public int getCompanyId() {
		return companyId;
	}
}
