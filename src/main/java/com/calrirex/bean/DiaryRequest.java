/*
 * Carries six text values of a diary entry. They are set once in the constructor, and the class
 * has no getters or setters.
 */
package com.calrirex.bean;

public class DiaryRequest {
	
	private String title;
	
	private String style;
	
	private String budget;
	
	private String acreage;
	
	private String apartment;
	
	private String community;
	
	
	/**
	 * All six parameters are Strings, so passing them in the wrong order compiles without any
	 * error.
	 */
	public DiaryRequest(String title, String style, String budget,
			String acreage, String apartment, String community) {
		super();
		this.title = title;
		this.style = style;
		this.budget = budget;
		this.acreage = acreage;
		this.apartment = apartment;
		this.community = community;
	}
	
	

}
