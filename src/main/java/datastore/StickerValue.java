/*
 * Describes one sticker entry by key, name and an int start and end. The downloaded flag is the
 * only value that can change after construction.
 */
package datastore;

public class StickerValue {
	
	String name;
	String key;
	int start;
	int end;
	boolean downloaded;
	
	
	
	public int getEnd() {
		return end;
	}
	
	public String getKey() {
		return key;
	}
	
	public String getName() {
		return name;
	}
	public int getStart() {
		return start;
	}
	
	public boolean isDownloaded() {
		return downloaded;
	}
	public StickerValue(String key,String name,int start,int end)
	{
		this.key=key;
		this.name=name;
		this.start=start;
		this.end=end;
		// Every new instance starts as not downloaded until setDownloaded is called.
		this.downloaded=false;
	}
	
	public void setDownloaded(boolean downloaded) {
		this.downloaded = downloaded;
	}

}
