/*
 * Carries seven values together: an int id, five strings and a Bitmap. All seven are set at once
 * by the only constructor and read back through getters, and every value except colorCode can
 * later be replaced by a setter.
 */
package datastore;

import android.graphics.Bitmap;

public class FetchReply {

	private int id=0;
	private String tableTag="";
	private String name="";
	private  String userPhoneEmail="";

	private Bitmap userImage = null;
	private String uid="";
	private String colorCode="";
	
	
	
	

	public String getColorCode() {
		return colorCode;
	}

	public int getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getTableTag() {
		return tableTag;
	}

	public String getUid() {
		return uid;
	}

	public Bitmap getUserImage() {
		return userImage;
	}

	public String getUserPhoneEmail() {
		return userPhoneEmail;
	}

	public void setId(int id) {
		this.id = id;
	}

	public void setName(String name) {
		this.name = name;
	}
	
	public void setTableTag(String tableTag) {
		this.tableTag = tableTag;
	}
	
	public void setUid( String uid) {
		this.uid = uid;
	}
	
	public void setUserImage(Bitmap userImage) {
		this.userImage = userImage;
	}
	
	public void setUserPhoneEmail( String userPhoneEmail) {
		this.userPhoneEmail = userPhoneEmail;
	}
	
	/**
	 * Parameter order differs from field order: uid comes before userImage and userPhoneEmail, and
	 * the last argument becomes colorCode. Most arguments are Strings the compiler cannot tell
	 * apart, so callers must match positions exactly. Because this is the only constructor and it
	 * assigns every field, the field initializers above never survive.
	 */
	public FetchReply(int id,String tableTag,String name,String uid,Bitmap userImage,String userPhoneEmail,String code)
	{
		
		this.id = id;
		this.tableTag=tableTag;
		this.name=name;
		this.userPhoneEmail=userPhoneEmail;
		this.userImage=userImage;
		this.uid=uid;
		this.colorCode= code;
		
		
	}
	
}
