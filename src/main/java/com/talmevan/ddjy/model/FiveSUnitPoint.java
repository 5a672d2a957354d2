/*
 * Pairs a unit name with a point value, plus an extra number field.
 */
package com.talmevan.ddjy.model;

public class FiveSUnitPoint {
	int number;
	String UnitName;
	int Point;

	public int getNumber() {
		return number;
	}

	public void setNumber(int number) {
		this.number = number;
	}

	public String getUnitName() {
		return UnitName;
	}

	public void setUnitName(String unitName) {
		UnitName = unitName;
	}

	public int getPoint() {
		return Point;
	}

	public void setPoint(int point) {
		Point = point;
	}

	/**
	 * number is not a parameter, so it stays 0 until setNumber is called.
	 */
	public FiveSUnitPoint(String unitName, int point) {
		super();
		UnitName = unitName;
		Point = point;
	}

}
