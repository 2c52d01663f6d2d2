/*
 * Bundles five strings and an int key, each starting empty or zero. The class declares no
 * constructor, so callers get the default one and fill every value afterwards through setters.
 */
package datastore;

public class ProductImage {
	
	
	private String lowAvatar = "";
	
	private String path="";
	private String uuid ="";
	/**
	 * key stays 0 until setKey is called, so a 0 here cannot be told apart from a key that was
	 * never set.
	 */
	private int key=0;
	private String type="";
	private String storagePath="";
	
	
	
	
	
	public  int getKey() {
		return key;
	}
	
	public   String getLowAvatar() {
		return lowAvatar;
	}
	
	public   String getPath() {
		return path;
	}
	
	public   String getStoragePath() {
		return storagePath;
	}
	
	public   String getType() {
		return type;
	}
	
	public   String getUuid() {
		return uuid;
	}
	
	
	
	
	
	
	public void setKey(int key) {
		this.key = key;
	}
	
	
	
	public void setLowAvatar(String lowAvatar) {
		this.lowAvatar = lowAvatar;
	}
	
	public void setPath(String path) {
		this.path = path;
	}
	
	public void setStoragePath(String storagePath) {
		this.storagePath = storagePath;
	}
	
	
	
	public void setType(String type) {
		this.type = type;
	}
	
	public void setUuid(String uuid) {
		this.uuid = uuid;
	}
	
	
	
	
	
	
	
	
	
	
	
	

}
