/*
 * Mutable holder for first name, last name, email, two avtaar strings and an autoConfirm flag,
 * read and written through lower-case-named accessors.
 */
package datastore;

public class SetProfileinfo {

	private String firstname= "" ;
	private String lastname="";
	private String email="";    
	private String avtaarLow="";
	private String avtaarHigh="";
	
	/**
	 * autoConfirm starts as true, so isAutoConfirm() reports true unless setAutoConfirm(false) is
	 * called.
	 */
	private boolean autoConfirm=true;
	
	
	
	
	
	
	
	
	
	
	
	
	
	public String getavtaarHigh() {
		return avtaarHigh;
	}
	
	/**
	 * The getter is spelled getavtaarlow, all lower case, while its setter is setavtaarLow;
	 * callers must use these exact names.
	 */
	public String getavtaarlow() {
		return avtaarLow;
	}
	
	
	
	public String getemail() {
		return email;
	}
	
	
	public String getfirstname() {
		return firstname;
	}
	public String getlastname() {
		return lastname;
	}
	
	
	
	
	public boolean isAutoConfirm() {
		return autoConfirm;
	}
	
	public void setAutoConfirm(boolean autoConfirm) {
		this.autoConfirm = autoConfirm;
	}
	
	
	
	public void setavtaarHigh(String avtaarHigh) {
		this.avtaarHigh = avtaarHigh;
	}
	
	public void setavtaarLow(String avtaarLow) {
		this.avtaarLow = avtaarLow;
	}
	
	
	public void setemail(String email) {
		this.email = email;
	}
	
	public void setfirstname(String firstname) {
		this.firstname = firstname;
	}
	
	
	public void setlastname(String lastname) {
		this.lastname = lastname;
	}
	
	
	
	
	
	
}
