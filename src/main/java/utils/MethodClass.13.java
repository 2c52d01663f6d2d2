package utils;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Build;

public class MethodClass {

	/**
	 * Compresses and blurs an image off the main thread, then sends it as a share, to a group or
	 * privately depending on isGroup.
	 */
	private static class SendImageWithKey extends AsyncTask<String, Void, String> {
		final String imagePath;
		final String sendTo;
		final String shareKey;
		final String title;
		final String description;
		final String link;
		final String ownerId;
		final String ownerName;
		final String groupId;
		final String extraText;
		final String extraData;
		final Context context;
		final boolean isGroup;

		SendImageWithKey(Context mContext, String id, String name, String imgPath, String shKey, String ttl, String desc, String link_id, String exttext, String extdata, boolean grp, String grpId, String send_to) {
			ownerId = id;
			ownerName = name;
			imagePath = imgPath;
			shareKey = shKey;
			title = ttl;
			description = desc;
			link = link_id;
			extraText = exttext;
			extraData = extdata;
			isGroup = grp;
			groupId = grpId;
			context = mContext;
			sendTo = send_to;

		}
		@TargetApi(Build.VERSION_CODES.GINGERBREAD) @Override protected String doInBackground(String... strs) {
			// Image name is the owner id and name joined by a dot, e.g. id "7" and name "Bob" give
			// "7.Bob".
			String imgName = ownerId + "." + ownerName;
			Bitmap bitmap = MethodClass.getCompress(imagePath, context);
			// If the image cannot be compressed, nothing is sent.
			if(bitmap == null) return null;
			// A small blurred preview is sent along with the share
			Bitmap out = CompressedCode.getScaledBitmap(bitmap, 150, 150);
			out = CompressedCode.getBlur(context, out);
			String encodedImage = CompressedCode.bitmapToString(out, 90);
			// The group branch passes groupId; the private branch passes an empty string in that
			// slot.
			if(isGroup){
				ApplicationLoader.sendShareWithKey(context, shareKey, "image", "EtherGrp", title, description, imgName, link, extraText, encodedImage, extraData, "", groupId, sendTo, "", "", "");
			}else{
				ApplicationLoader.sendShareWithKey(context, shareKey, "image", "EtherPrivate", title, description, imgName, link, extraText, encodedImage, extraData, "", "", sendTo, "", "", "");	
			}
			return null;
		}

		/**
		 * doInBackground returns null on every path, so handleResult always receives null here.
		 */
		@Override protected void onPostExecute(String s) {
			handleResult(s);
		}
		
		protected void handleResult(String result) {

		};
	}
}
