/*
 * Carries the outcome of one request: a code, the response body, any exception, and a message that
 * callers such as ConnectAsyncTask set afterward.
 */
package com.rentaren.beergame.connect.model;

public class XMLResult {
	
	public int errCode;
	/**
	 * Stays null until setErrorMsg is called, because the constructor does not set it.
	 */
	private String errorMsg;
	
	private String xml;
	
	
	private Exception e;

	
	
	public XMLResult(int eCode,String xml,Exception e){
		this.errCode=eCode;
		this.setXml(xml);
		this.setE(e);
	}
	
	
	public String getErrorMsg() {
		return errorMsg;
	}

	public void setErrorMsg(String errorMsg) {
		this.errorMsg = errorMsg;
	}


	public String getXml() {
		return xml;
	}


	public void setXml(String xml) {
		this.xml = xml;
	}

	public Exception getE() {
		return e;
	}

	public void setE(Exception e) {
		this.e = e;
	}
	
	
	
}
