/*
 * Shows the recently sent stickers and resends one when tapped. Entries are "path#millis" strings,
 * the same format StickerGridAdapter writes to the "recent" preference. A tap moves that entry to
 * the front with a new timestamp, saves the list back to preferences, and sends the sticker with
 * data rebuilt from its path. The activity is then finished.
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

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.GlideDrawableImageViewTarget;
import com.bumptech.glide.request.target.Target;
import com.ralvatia.onemessenger.ChatScreenActivity;
import com.ralvatia.onemessenger.R;

import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

import utils.ApplicationLoader;
import utils.Constant;
import utils.MethodClass;

public class StickerRecentAdapter extends BaseAdapter {
    Context context;
    SharedPreferences prefs;
    List<String> recentList;


    public StickerRecentAdapter(Context context,List<String> recentList) {

        this.context=context;
        this.prefs = ApplicationLoader.applicationContext.getSharedPreferences("EtherMsgconfiq", Context.MODE_PRIVATE);
        // A CopyOnWriteArrayList lets the click handler remove and insert while a for-each walks a
        // snapshot, without ConcurrentModificationException.
        this.recentList=new CopyOnWriteArrayList<>(recentList);
    }

    @Override
    public int getCount() {
        return recentList.size();
    }

    @Override
    public Object getItem(int position) {
        return recentList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View view, ViewGroup parent)
    {
        final String sticker=recentList.get(position);


        if (view == null) {
            final LayoutInflater mLayoutInflater = LayoutInflater.from(context);
            view = mLayoutInflater.inflate(R.layout.sticker_original_layout, parent, false);
        }

        final ImageView stickerImage = (ImageView) view.findViewById(R.id.bar_sticker) ;

         // The timestamp after the last '#' is stripped to get the file path, so each entry must
         // contain a '#'.
         String imgName = sticker.substring(0, sticker.lastIndexOf('#'));

                       Glide.with(context)
                                   .load("file://"+imgName)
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
                                   })
                                   .into(new GlideDrawableImageViewTarget(stickerImage) {
                                       @Override
                                       public void onResourceReady(final GlideDrawable resource, GlideAnimation<? super GlideDrawable> animation) {
                                           super.onResourceReady(resource, animation);
                                       }
                                   });


        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                // The tapped entry is always in the list, so the loop finds at least one match.
                // The first entry containing the path is the one moved.
                String valueOrg=sticker.substring(0,sticker.lastIndexOf('#'));
                SharedPreferences.Editor editor = prefs.edit();

                for(String temp:recentList){
                    if(temp.contains(valueOrg))
                    {
                        recentList.remove(temp);
                        recentList.add(0,valueOrg+"#"+System.currentTimeMillis());
                        break;
                    }
                }
                // Saved as a set whose order is not relied on. The grid adapter restores the order
                // by sorting on the timestamps.
                Set<String> set = new LinkedHashSet<>(recentList);
                editor.putStringSet("recent",set);
                editor.apply();;
                ((Activity) context).runOnUiThread(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        notifyDataSetChanged();
                    }
                });

                // Example: "/data/cache/sticker/cats/7.png" gives keySub "/7.png". keySubSub drops
                // the leading character and everything from the last slash, giving
                // "data/cache/sticker/cats".
                String keySub=valueOrg.substring(valueOrg.lastIndexOf('/'));
                String keySubSub=valueOrg.substring(1,valueOrg.lastIndexOf('/'));
                String key=keySubSub.substring(keySubSub.lastIndexOf('/'));
                // Continuing the example, key is "/cats", so data becomes "cats/7.png". This
                // matches the "folder/file" form the grid adapter sends.
                String data=key.substring(1,key.length())+keySub;

                //send sticker message through utility class
                MethodClass.sendStickerChat(valueOrg ,prefs ,ChatScreenActivity.orgMsgTemp,ChatScreenActivity.orgMsgUUidTemp,ChatScreenActivity.orgMsgReplyToUidTemp,data , context, ChatScreenActivity.uidReply, Constant.groupChatBoolean, false);

                ((Activity) context).finish();
            }
        });

    return view;
    }
}
