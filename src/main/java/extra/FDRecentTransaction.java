/*
 * Mutable, serializable record of one transaction that keeps its id, status, time, amount and
 * balance as strings, all set together by the constructor and each changeable through its own
 * setter.
 */
package extra;

import java.io.Serializable;

public class FDRecentTransaction implements Serializable {
	private String payId = "";
	private String status = "";
	private String time = "";
	private String amount = "0";
	private String balance = "";
	
	/**
	 * Every field is assigned here, so the field initializers are overwritten at once, and a null
	 * argument is stored as it is.
	 */
	public FDRecentTransaction(String payId, String status, String time,
			String amount, String balance) {
		this.payId = payId;
		this.status = status;
		this.time = time;
		this.amount = amount;
		this.balance = balance;
	}
	
	public String getAmount() {
		return amount;
	}
	public String getBalance() {
		return balance;
	}
	public String getPayId() {
		return payId;
	}
	public String getStatus() {
		return status;
	}
	public String getTime() {
		return time;
	}
	public void setAmount(String amount) {
		this.amount = amount;
	}
	public void setBalance(String balance) {
		this.balance = balance;
	}
	public void setPayId(String payId) {
		this.payId = payId;
	}
	public void setStatus(String status) {
		this.status = status;
	}
	public void setTime(String time) {
		this.time = time;
	}
	
	
}
