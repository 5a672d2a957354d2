/*
 * Pairs a company's id with its name, both set once in the constructor, with no setters.
 */
package com.talmevan.ddjy.model;

/**
 * The company the metadata belongs to.
 */
public class CompanyInfo {
	int companyid;
	String companyname;

	public CompanyInfo(int companyid, String companyname) {
		this.companyid = companyid;
		this.companyname = companyname;
	}

	public int getCompanyid() {
		return companyid;
	}

	public String getCompanyname() {
		return companyname;
	}
}
