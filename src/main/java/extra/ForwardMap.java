/*
 * Mutable holder pairing a chat id with a group flag and an integer position, which start as an
 * empty id, false and 0.
 */
package extra;

public class ForwardMap 
{
	private String chatId = "";
	private boolean isGroup = false;
	private int position = 0;
	
	public String getChatId() {
		return chatId;
	}
	public int getPosition() {
		return position;
	}
	public boolean isGroup() {
		return isGroup;
	}
	public void setChatId(String chatId) {
		this.chatId = chatId;
	}
	public void setIsGroup(boolean isGroup) {
		this.isGroup = isGroup;
	}
	public void setPosition(int position) {
		this.position = position;
	}

}
