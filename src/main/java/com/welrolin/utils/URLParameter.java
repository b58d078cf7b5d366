package com.welrolin.utils;

/**
 * One name=value pair of a look-up URL's query string (see Tools.ConvertURLParameters).
 */
public class URLParameter {

	private String parameter;
	private String value;

	public String getParameter() {
		return parameter;
	}

	public void setParameter(String parameter) {
		this.parameter = parameter;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}
}
