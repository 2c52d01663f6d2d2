/*
 * Holds the view references, progress figures and background tasks for one file transfer, so that
 * an upload task with a String result and a download task reporting Integer progress sit next to
 * the image view and progress bars they drive. Nothing here starts, cancels or reads the tasks.
 * Callers set each field and read it back through plain accessors, and every field keeps its
 * initial value (false, 0, an empty uuid or null) until it is set.
 */
package extra;

import android.os.AsyncTask;
import android.widget.ImageView;
import android.widget.ProgressBar;

public class FileUpload 
{	
	private boolean isStart = false;
	private ImageView imageViewTemp;
	private String uuid = "";
	private boolean isProgressStart = false;
	private ProgressBar tempProgressBar;
	private AsyncTask<String, Void, String> uploadTask = null;
	
	private ProgressBar progressBar;
	/**
	 * Stays 0 until setValue is called, and no range is enforced on it.
	 */
	private float value = 0;
	
	/**
	 * Returns a field declared at the end of the class under the download section, which a method
	 * body may use before its declaration.
	 */
	public AsyncTask<String, Integer, Void> getDownloadTask() {
		return downloadTask;
	}
	
	public ImageView getImageViewTemp() 
	{
		return imageViewTemp;
	}
	
	public ProgressBar getProgressBar() {
		return progressBar;
	}
	
	public ProgressBar getTempProgressBar() {
		return tempProgressBar;
	}
	
	public AsyncTask<String, Void, String> getUploadTask() {
		return uploadTask;
	}
	
	public String getUuid() {
		return uuid;
	}
	
	public float getValue() {
		return value;
	}
	
	public boolean isProgressStart() {
		return isProgressStart;
	}
	
	public boolean isSizeShown() {
		return sizeShown;
	}
	
	public boolean isStart() {
		return isStart;
	}
	public void setDownloadTask(AsyncTask<String,Integer,Void> downloadTask) {
		this.downloadTask = downloadTask;
	}
	public void setImageViewTemp(ImageView imageView) {
		imageViewTemp = imageView;
	}
	public void setIsProgressStart(boolean isProgressStart) {
		this.isProgressStart = isProgressStart;
	}
	public void setIsStart(boolean isStart) 
	{
		this.isStart = isStart;
	}
	public void setProgressBar(ProgressBar progressBar) {
		this.progressBar = progressBar;
	}
	public void setSizeShown(boolean sizeShown) {
		this.sizeShown = sizeShown;
	}
	public void setTempProgressBar(ProgressBar progressBar) {
		tempProgressBar = progressBar;
	}
	public void setUploadTask(AsyncTask<String, Void, String> uploadTask) {
		this.uploadTask = uploadTask;
	}
	
	public void setUuid(String uuid) {
		this.uuid = uuid;
	}
	
	public void setValue(float value) {
		this.value = value;
	}
	
//################################### FOR FILE DOWNLOAD ################################################	
	
	private boolean sizeShown = false;
	private AsyncTask<String,Integer,Void> downloadTask = null;
}
