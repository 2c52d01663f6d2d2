/*
 * Pairs an Android ImageView with the path, uuid and mediaType strings that go with it, so the
 * view and its values travel as one object.
 */
package datastore;

import android.widget.ImageView;

public class  ProductImageView {
	
	/**
	 * Stores a reference to the caller's view and stays null until setImageView is called.
	 */
	private ImageView imageView=null;
	private String path="";
	private String uuid="",mediaType="";
	
	public   ImageView getImageView() {
		return imageView;
	}
	
	public   String getMediaType() {
		return mediaType;
	}
	public   String getPath() {
		return path;
	}
	
	public   String getUuid() {
		return uuid;
	}
	
	
	public   void setImageView(ImageView imageView) {
		this.imageView = imageView;
	}
	
	public   void setMediaType(String mediaType) {
		this.mediaType = mediaType;
	}
	
	public   void setPath(String path) {
		this.path = path;
	}
	
	public   void setUuid(String uuid) {
		this.uuid = uuid;
	}
	
	
	
	

}
