/*
 * Shows one sticker pack as a grid and sends the tapped sticker into the chat. The constructor
 * scans the pack's cache folder once into a set and a sorted array. When the folder holds fewer
 * files than the pack's range and no download has started, getCount adds one extra cell and
 * getView draws cell 0 as a download tile. Tapping the tile runs makeHttpRequestSticker on a
 * worker thread. Each verified file is posted back to the UI thread, where the set and array are
 * updated, and the download state is stored in shared preferences under the folder name. Tapping a
 * sticker also updates a persisted "recent" list.
 */
package adapters;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.bumptech.glide.DrawableRequestBuilder;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.GlideDrawableImageViewTarget;
import com.bumptech.glide.request.target.Target;
import com.ralvatia.onemessenger.ChatScreenActivity;
import com.ralvatia.onemessenger.R;

import datastore.StickerValue;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

import services.EtherReceiveMsgServiceClass;

import utils.ApplicationLoader;
import utils.CompressedCode;
import utils.ConnectionDetector;
import utils.Constant;
import utils.MethodClass;

public class StickerGridAdapter extends BaseAdapter {
    Context context;
    SharedPreferences prefs;

    private String dirPath;
    /**
     * Sorted copy of names that maps grid positions to file names. It is rebuilt on the UI thread
     * each time a downloaded sticker passes its checksum.
     */
    public String[] nameArray;
    public CopyOnWriteArraySet<String> names;
    private String key;
    private File file;
    private StickerValue total;
    /**
     * True while cell 0 is the download tile. Every sticker cell is then shifted one position to
     * the right.
     */
    private boolean remaining;
    public StickerGridAdapter(String dirPath, File file, Context context, StickerValue total )
    {
        this.dirPath=dirPath+"/";
        names=new CopyOnWriteArraySet<>();

        this.file = file;
        // The regex's unescaped dot matches any character, so an entry qualifies when it ends in a
        // digit, any one character and "png". For example "12.png" qualifies, while "selected.png"
        // and "unselected.png" never do.
        if (this.file!=null && this.file.list()!=null) {
            for (String name : this.file.list()) {

                if (name.matches(".*\\d.png$")) {
                    names.add(name);
                }
            }
        } nameArray = new String[names.size()];
        names.toArray(nameArray);
        // The sort is lexicographic, so "10.png" comes before "2.png".
        Arrays.sort(nameArray);

        this.context = context;
        // The folder name does three jobs. It is the preferences key for the download state, the
        // remote folder name and the prefix of the data sent with a sticker.
        key=this.file.getName();
        this.total=total;
        remaining=false;
        prefs = ApplicationLoader.applicationContext.getSharedPreferences("EtherMsgconfiq", android.content.Context.MODE_PRIVATE);

    }

    @Override
    public int getCount() {

        if(total!=null) {
            // Download state kept under key: 0 means not downloaded or failed, 1 means a download
            // was started from the tile, and 2 means complete.
            int resultSticker=prefs.getInt(key,0);;
            if(resultSticker==0)
            {
                // Example: with start 1, end 20 and 5 files on disk, 5 < 20, so the count is 6 and
                // cell 0 becomes the tile.
                if(names.size()<((total.getEnd()-total.getStart())+1)) {
                    remaining=true;
                    return names.size()+1;}
                else if(names.size()==((total.getEnd()-total.getStart())+1))
                {
                    // Once every number in the range is on disk, the pack is marked complete, so
                    // later calls skip the range check.
                    ApplicationLoader.editSharedInt(key,2);
                    return names.size();
                }
            }
            return names.size();
        }
        else
        { return names.size();}

    }

    @Override
    public String getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View view, ViewGroup parent)
    {
        final StickerView holder;

        if (view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.sticker_original_layout, parent, false);
            holder = new StickerView();
            holder.stickerImage = view.findViewById(R.id.bar_sticker) ;
            holder.label= view.findViewById(R.id.imageViewText);
            view.setTag(holder);
        } else {
            holder = (StickerView) view.getTag();
        }
        // The preference is re-read here because a download may have started since getCount set
        // remaining.
        if(remaining && position==0 && prefs.getInt(key,0)==0) {

            // Example: a range of 1 to 20 with 5 files on disk shows "15" followed by the "more"
            // string.
            holder.label.setText((total.getEnd()-total.getStart())+1-names.size()+" "+context.getString(R.string.more));
            holder.stickerImage.setImageResource(R.drawable.downlod_stick);
            final StickerView finalHolder= holder;
            view.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    // The state may have changed between binding and tapping. In that case the
                    // flag is only cleared and nothing is downloaded.
                    if (prefs.getInt(key, 0) != 0)
                    {
                        remaining = false;

                    }
                    else {
                        if (ConnectionDetector.isOnline(context)) {
                            // Setting state 1 before starting the thread means later getCount and
                            // getView calls see a non-zero state and stop offering the tile.
                            ApplicationLoader.editSharedInt(key,1);
                            remaining = false;

                            //download remaining stickers
                            Toast.makeText(context, context.getString(R.string.downloading), Toast.LENGTH_SHORT).show();
                            Thread thread = new Thread() {
                                @Override
                                public void run() {
                                    // Runs the blocking network and file work off the UI thread.
                                    // Its result is reported only through preferences and the
                                    // UI-thread updates it posts.
                                    makeHttpRequestSticker(key, total.getStart(), total.getEnd(), context);
                                }
                            };
                            thread.start();

                            ((Activity) context).runOnUiThread(new Runnable()
                            {
                                @Override
                                public void run()
                                {
                                    // This refresh happens right after the thread starts, not
                                    // after it finishes. With the state at 1, getCount returns
                                    // names.size() and the tile disappears.
                                    notifyDataSetChanged();
                                }
                            });
                        }
                        else {
                            // Only the label changes, so the tile stays and can be tapped again
                            // once online.
                            finalHolder.label.setText(context.getString(R.string.offline));

                        }
                    }

                }
            });

        }

        else if(!(remaining && position==0 && prefs.getInt(key,0)==0))
        {
            // Reached when cell 0 was reserved for the tile but the state is no longer 0. The flag
            // is cleared and this cell is left unfilled.
            if(remaining && position==0) {
                remaining = false;
            }
            else {

                holder.label.setText("");
                DrawableRequestBuilder builder =null;
                GlideDrawableImageViewTarget imageViewTarget2=null;

                // While the tile occupies cell 0, grid position p shows nameArray[p-1].
                if(remaining && position!=0)
                {

                    // load image if already downloaded

                    if (new File(dirPath + nameArray[position-1]).exists()) {
                        // Images come from disk with Glide's disk cache turned off. Numbers
                        // missing from disk are not loaded, so a recycled cell keeps whatever
                        // image it had.
                        builder = Glide.with(context)
                                .load("file://" + dirPath + nameArray[position-1])
                                .diskCacheStrategy(DiskCacheStrategy.NONE)
                                .dontAnimate()
                                .listener(new RequestListener<String, GlideDrawable>() {
                                    @Override
                                    public boolean onException(Exception e, String model, Target<GlideDrawable> target, boolean isFirstResource) {
                                        return false;
                                    }

                                    @Override
                                    public boolean onResourceReady(final GlideDrawable resource, String model, Target<GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {

                                        return false;
                                    }
                                });

                        imageViewTarget2 = new GlideDrawableImageViewTarget(holder.stickerImage) {
                            @Override
                            public void onResourceReady(final GlideDrawable resource, GlideAnimation<? super GlideDrawable> animation) {
                                super.onResourceReady(resource, animation);
                            }
                        };

                        builder.into(imageViewTarget2);   //not load if not downloaded
                    }
                }
                else {

                    // load image if already downloaded

                    if (new File(dirPath + nameArray[position]).exists()) {
                        builder = Glide.with(context)
                                .load("file://" + dirPath + nameArray[position])
                                .diskCacheStrategy(DiskCacheStrategy.NONE)
                                .dontAnimate()
                                .listener(new RequestListener<String, GlideDrawable>() {
                                    @Override
                                    public boolean onException(Exception e, String model, Target<GlideDrawable> target, boolean isFirstResource) {
                                        return false;
                                    }

                                    @Override
                                    public boolean onResourceReady(final GlideDrawable resource, String model, Target<GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {

                                        return false;
                                    }
                                });

                        imageViewTarget2 = new GlideDrawableImageViewTarget(holder.stickerImage) {
                            @Override
                            public void onResourceReady(final GlideDrawable resource, GlideAnimation<? super GlideDrawable> animation) {
                                super.onResourceReady(resource, animation);
                            }
                        };

                        builder.into(imageViewTarget2);   //not load if not downloaded
                    }
                }


                // The index is fixed at bind time. A tap uses the layout that existed when the
                // cell was drawn, even if remaining has changed since.
                final int stickerIndex=remaining?position-1:position;

                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v)
                    {
                        SharedPreferences.Editor editor = prefs.edit();

                        List<String> recentListTemp=new ArrayList<>();
                        // Each entry is "absolute path#millis". Stored set order cannot be relied
                        // on, so the list is sorted by the trailing timestamp after reading.
                        Set<String> recentListSet=prefs.getStringSet("recent",null);
                        if(recentListSet!=null) {
                            recentListTemp=new ArrayList<>(recentListSet);
                            Collections.sort(recentListTemp, new Comparator<String>() {
                                @Override
                                public int compare(String a, String b) {
                                    // Sorts newest first. For example, "a#200" comes before
                                    // "b#100", and entries without a number sort last as 0.
                                    long x = recentStamp(a), y = recentStamp(b);
                                    return x > y ? -1 : (x < y ? 1 : 0);
                                }
                            });
                        }

                       // The bounds check guards against the array having changed since binding.
                       // The activity is finished either way.
                       if(stickerIndex<nameArray.length) {

                            boolean flag = false;
                            for (String temp : recentListTemp) {
                                String s = dirPath + nameArray[stickerIndex];

                                // A substring match: the first existing entry containing this path
                                // is treated as the same sticker and moved to the front with a
                                // fresh timestamp.
                                if (temp.contains(s)) {
                                    recentListTemp.remove(temp);
                                    recentListTemp.add(0, dirPath + nameArray[stickerIndex] + "#" + System.currentTimeMillis());
                                    flag = true;
                                    // The break must come right after the list changes, because
                                    // recentListTemp is an ArrayList being walked by a for-each
                                    // loop.
                                    break;
                                }
                            }
                            if (!flag) {
                                // Caps the list at 30. Index 29 is the oldest entry after the
                                // descending sort, so it is dropped before the new sticker goes to
                                // the front.
                                if (recentListTemp.size() == 30) {
                                    recentListTemp.remove(29);
                                }
                                recentListTemp.add(0, dirPath + nameArray[stickerIndex] + "#" + System.currentTimeMillis());
                            }

                            Set<String> set = new LinkedHashSet<>(recentListTemp);

                            editor.putStringSet("recent", set);
                            editor.apply();

                            //send sticker message through utility class
                            String data=key+"/"+nameArray[stickerIndex];
                           // The data field is "folder/file", for example "cats/7.png". The recent
                           // adapter rebuilds the same form from a stored path.
                           MethodClass.sendStickerChat(dirPath + nameArray[stickerIndex], prefs, ChatScreenActivity.orgMsgTemp, ChatScreenActivity.orgMsgUUidTemp, ChatScreenActivity.orgMsgReplyToUidTemp, data, context,ChatScreenActivity.uidReply, Constant.groupChatBoolean, false);
                        }

                        ((Activity) context).finish();
                    }
                });
            }
        }
        return view;
    }

    /**
     * Reads the number after the last '#'. With no '#', lastIndexOf gives -1, so the whole string
     * is parsed; any unparsable text yields 0.
     */
    private static long recentStamp(String entry) {
        try {
            return Long.parseLong(entry.substring(entry.lastIndexOf('#') + 1));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private class StickerView {
        ImageView stickerImage ;
        TextView label;
    }

    /**
     * Downloads numbers startCount to endCount inclusive into the cache folder for the pack, then
     * the tab icons. A number already on disk is skipped without a checksum. Returns true and
     * stores state 2 only when every new file was created and matched its checksum. Otherwise it
     * stores 0, so getCount offers the tile again.
     */
    private boolean makeHttpRequestSticker(String foldertosave, int startCount, int endCount,Context context) {
        boolean resultSticker = true;
        try {

                String folderPath = context.getCacheDir().getPath() + "/sticker/" + foldertosave + "/";
                File folder = new File(folderPath);
                if (!folder.exists()) {
                    folder.mkdirs();
                }
                resultSticker = true;
                // Expected digests are looked up by folder name plus number. For example, folder
                // "cats" and sticker 7 use the key "cats7".
                Map md5Map= EtherReceiveMsgServiceClass.returnMd5Map(foldertosave);
                for(int i=startCount;i<=endCount;i++)
                {
                URL url = new URL(Constant.stickerGetUrl + foldertosave + "/" + i + ".png");

                final String imgName = i+".png";
                URLConnection conection = url.openConnection();
                conection.connect();

                // The image bytes come from a second stream opened with url.openStream, separate
                // from the connection opened just above.
                InputStream input = new BufferedInputStream(url.openStream());
                try {


                File imgFile= new File(folderPath,imgName);
                    // An existing file is left untouched, and its stream is closed by the finally
                    // below.
                    if(!imgFile.exists()){
                        boolean created =imgFile.createNewFile();
                        if(created) {
                            OutputStream output = new FileOutputStream(imgFile);
                            try {
                            byte data[] = new byte[2048];
                            int count;
                            while ((count = input.read(data)) != -1) {
                                output.write(data, 0, count);
                            }
                            output.flush();
                            } finally {
                            output.close();
                            }
                            input.close();
                             String md5String="";

                            // With no map or no entry, the expected digest stays the empty string
                            // and is compared as is.
                            if(md5Map!=null&&md5Map.containsKey(foldertosave+i)) {
                                md5String = (String) md5Map.get(foldertosave + i);
                            }
                            String md5=CompressedCode.fileToMD5(imgFile.getAbsolutePath());
                            if (md5String.compareTo(md5) != 0) {
                                resultSticker=false;

                                // A failed file is deleted, with a canonical-path delete and a
                                // Context.deleteFile attempt as fallbacks if it still exists.
                                // Nothing is added to the grid for it.
                                if(imgFile.exists()) {
                                    imgFile.delete();
                                    if(imgFile.exists()){
                                        imgFile.getCanonicalFile().delete();
                                        if(imgFile.exists()){
                                            ApplicationLoader.applicationContext.deleteFile(imgFile.getName());
                                        }
                                    }
                                }

                            }
                            else {
                                ((AppCompatActivity)context).runOnUiThread(new Runnable() {
                                    @Override
                                    public void run()
                                    {
                                        // names and nameArray are only changed here on the UI
                                        // thread. The array is rebuilt and re-sorted so positions
                                        // stay in order.
                                        names.add(imgName);

                                        nameArray = new String[names.size()];
                                        names.toArray(nameArray);
                                        Arrays.sort(nameArray);
                                        notifyDataSetChanged();
                                    }

                                });
                            }
                        }
                        else resultSticker=false;
                    }
                } finally {
                    input.close();
                }
                }
                // The tile is dropped once the loop ends, whether or not every checksum matched.
                remaining=false;

                //download selected image
                URL url = new URL(Constant.stickerGetUrl + foldertosave + "/" + "selected.png");

                URLConnection conection = url.openConnection();
                conection.connect();

                InputStream input = new BufferedInputStream(url.openStream());

                File imgFile= new File(folderPath,"selected.png");
                // The two tab icons are fetched only when absent and are not checked against a
                // digest.
                if(!imgFile.exists()){
                    boolean created =imgFile.createNewFile();
                    if(created) {
                        OutputStream output = new FileOutputStream(imgFile);
                        byte data[] = new byte[2048];
                        int count;
                        while ((count = input.read(data)) != -1) {
                            output.write(data, 0, count);
                        }
                        output.flush();
                        output.close();
                        input.close();

                    }
                    else resultSticker=false;
                }

                //download unselected image
                url = new URL(Constant.stickerGetUrl + foldertosave + "/" + "unselected.png");

                conection = url.openConnection();
                conection.connect();

                input = new BufferedInputStream(url.openStream());


                imgFile= new File(folderPath,"unselected.png");
                if(!imgFile.exists()){
                    boolean created =imgFile.createNewFile();
                    if(created) {
                        OutputStream output = new FileOutputStream(imgFile);
                        byte data[] = new byte[2048];
                        int count;
                        while ((count = input.read(data)) != -1) {
                            output.write(data, 0, count);
                        }
                        output.flush();
                        output.close();
                        input.close();
                    }
                    else resultSticker=false;
                }

                ((AppCompatActivity)context).runOnUiThread(new Runnable() {

                    @Override
                    public void run()
                    {
                        notifyDataSetChanged();
                    }

                });


        } catch (Exception e)
        {
            // Any exception, such as a network error or a missing remote file, stops the whole
            // run.
            e.printStackTrace();
            resultSticker = false;
            return false;
        }finally {
            // The finally block runs even after the catch returns, so a failed run still writes
            // state 0.
            if (resultSticker)
                ApplicationLoader.editSharedInt(foldertosave,2);
            else
                ApplicationLoader.editSharedInt(foldertosave,0);
        }
        return resultSticker;
    }

}
