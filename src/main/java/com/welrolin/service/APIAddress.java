/*
 * Holds the base web address and the start page address built on it.
 */
package com.welrolin.service;

public class APIAddress {

	public static final String BaseURL = "https://m.dictionary.example/";
	public static final String startPageURL = BaseURL + "start-page/";
	
}
