/*
 * Shows sticker previews in a horizontal bar; swap replaces the whole list of sticker paths, and
 * clear empties it. Tapping a sticker hides the bar, clears the message field, moves the sticker
 * to the front of the "recent" preference set and sends it through MethodClass.sendStickerChat.
 * Recent entries are capped at 30, and their order is rebuilt from the timestamp suffix each time
 * they are read.
 */
package adapters;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.ralvatia.onemessenger.ChatScreenActivity;
import com.ralvatia.onemessenger.R;
import com.ralvatia.onemessenger.StickerActivity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.Set;

import utils.ApplicationLoader;
import utils.Constant;
import utils.MethodClass;

public class StickerBarAdapter extends RecyclerView.Adapter<StickerBarAdapter.StickerPreview> {
    /**
     * Each entry is a relative sticker path containing "/preview/"; the click handler depends on
     * that segment.
     */
    LinkedList<String> stickerPaths = new LinkedList<>();
    RelativeLayout barLayout;
    EditText messageEdit;
    Context context;

    public StickerBarAdapter(RelativeLayout barLayout, EditText messageEdit, Context context) {
        this.barLayout = barLayout;
        this.messageEdit = messageEdit;
        this.context = context;
    }

    @Override
    public StickerPreview onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.sticker_bar_layout, parent, false);
        return new StickerPreview(itemView);
    }

    @Override
    public void onBindViewHolder(StickerPreview holder, int position) {
        final String path = stickerPaths.get(position);
        // The preview image is loaded from the sticker server base URL plus the relative path.
        final String url = Constant.stickerGetUrl + stickerPaths.get(position);
        holder.stickerImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                barLayout.setVisibility(View.GONE);
                messageEdit.setText("");
                String dirPath = ApplicationLoader.getContext().getCacheDir() + "/sticker/";
                // For a path "abc/preview/3.png", dirName is "abc" and fileName is "3.png". That
                // gives the file path cacheDir + "/sticker/abc/3.png" and the recent key
                // "abc/3.png". A path without "/preview/" makes substring throw.
                String dirName = path.substring(0, path.indexOf("/preview/"));
                String dirPathComplete = dirPath + dirName;
                StickerActivity.nfileList.add(dirPathComplete);
                String fileName = path.substring(path.lastIndexOf('/') + 1);
                String filePath = dirPath + dirName + "/" + fileName;
                String KeyForRecent = dirName + "/" + fileName;
                SharedPreferences preferences = ApplicationLoader.applicationContext.getSharedPreferences("EtherMsgconfiq", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = preferences.edit();
                final ArrayList<String> recentList = new ArrayList<>();
                // Recent entries are stored as "<filePath>#<millis>". A string set carries no
                // order, so recentList is sorted newest first by that time.
                Set<String> recentSet = preferences.getStringSet("recent", null);
                if (recentSet != null) {
                    recentList.addAll(new ArrayList<>(recentSet));
                    Collections.sort(recentList, new Comparator<String>() {
                        @Override
                        public int compare(String a, String b) {
                            // Arguments are swapped so the newest entry comes first. An entry
                            // whose suffix is not a number gets time 0 and sorts last.
                            return Long.compare(recentTime(b), recentTime(a));
                        }
                    });
                }
                boolean match = false;
                for (String str : recentList) {
                    // Matches by substring, so an entry "…/abc/3.png#500" matches filePath
                    // "…/abc/3.png".
                    if (str.contains(filePath)) {
                        // The loop breaks right after changing the list, which avoids the
                        // exception a for-each loop would throw on its next step.
                        recentList.remove(str);
                        recentList.add(0, filePath + "#" + System.currentTimeMillis());
                        match = true;
                        break;
                    }
                }

                if (!match) {
                    // A full list of 30 drops its oldest entry before the new one is added, so the
                    // size stays at 30.
                    if (recentList.size() == 30)
                        recentList.remove(29);
                    recentList.add(0, filePath + "#" + System.currentTimeMillis());
                }
                // Entries stay unique here because each file path is stored once with a single
                // timestamp suffix.
                Set<String> recentSetChanged = new LinkedHashSet<>(recentList);
                editor.putStringSet("recent", recentSetChanged);
                editor.apply();
                // The reply context and group flag are read from shared static fields at tap time.
                MethodClass.sendStickerChat(filePath, preferences, ChatScreenActivity.orgMsgTemp, ChatScreenActivity.orgMsgUUidTemp, ChatScreenActivity.orgMsgReplyToUidTemp, KeyForRecent, context, ChatScreenActivity.uidReply, Constant.groupChatBoolean,true);
            }
        });
        // The nophotos drawable shows until the preview loads.
        Glide.with(context).load(url).placeholder(R.drawable.nophotos).dontAnimate().into(holder.stickerImage);
    }


    @Override
    public int getItemCount() {
        return stickerPaths.size();
    }

    /**
     * Replaces the whole list and redraws every row, keeping the set's iteration order.
     */
    public void swap(LinkedHashSet<String> paths) {
        stickerPaths.clear();
        stickerPaths.addAll(paths);
        notifyDataSetChanged();
    }

    public void clear() {
        stickerPaths.clear();
        notifyDataSetChanged();
    }

    /**
     * Returns the number after the last '#'; an entry with no '#' or a non-numeric suffix gives 0.
     */
    private static long recentTime(String entry) {
        try {
            return Long.parseLong(entry.substring(entry.lastIndexOf('#') + 1));
        } catch (NumberFormatException e) {
            return 0L;
        }
    }

    public class StickerPreview extends RecyclerView.ViewHolder {
        ImageView stickerImage;

        public StickerPreview(View v) {
            super(v);
            stickerImage = (ImageView) v.findViewById(R.id.bar_sticker);
        }
    }
}
