/*
 * Holds the outcome of one decision: a result code, the decision value and the round number, all
 * set by the constructor. It also carries four boolean flags that start false, are not set by the
 * constructor, and change only through their setters. No field is validated, so any int, including
 * negatives, is stored as given.
 */
package com.rentaren.beergame.data.cls;

public class DecisoinResult {

	private int resultCode;
	private int deciison;
	private int current_round;
	/**
	 * The four send flags are independent; setting one does not affect the others.
	 */
	private boolean isSend_f = false;
	private boolean isSend_d = false;
	private boolean isSend_w = false;
	private boolean isSend_r = false;
	
	public DecisoinResult(int resultCode, int deciison,int current_round) {
		this.resultCode = resultCode;
		this.deciison = deciison;
		this.current_round = current_round;
	}

	public int getResultCode() {
		return resultCode;
	}

	public void setResultCode(int resultCode) {
		this.resultCode = resultCode;
	}

	public int getDeciison() {
		return deciison;
	}

	public void setDeciison(int deciison) {
		this.deciison = deciison;
	}

	public boolean isSend_f() {
		return isSend_f;
	}

	public void setSend_f(boolean isSend_f) {
		this.isSend_f = isSend_f;
	}

	public boolean isSend_d() {
		return isSend_d;
	}

	public void setSend_d(boolean isSend_d) {
		this.isSend_d = isSend_d;
	}

	public boolean isSend_w() {
		return isSend_w;
	}

	public void setSend_w(boolean isSend_w) {
		this.isSend_w = isSend_w;
	}

	public boolean isSend_r() {
		return isSend_r;
	}

	public void setSend_r(boolean isSend_r) {
		this.isSend_r = isSend_r;
	}

	public int getCurrent_round() {
		return current_round;
	}

	public void setCurrent_round(int current_round) {
		this.current_round = current_round;
	}

	
}
