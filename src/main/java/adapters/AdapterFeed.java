/*
 * Backs a list of store feed rows, each bound from a FetchFeed item with the store's title,
 * address, member summary, a product image grid of up to four tiles, and join and share actions.
 * getView reuses row views through ViewHolder and decides for each row whether the button opens
 * the store chat or starts a join. A join runs from joinApiPopup to JoinHandleRequest on a thread
 * pool; its background step, postJoinHandleRequest, posts to the server and writes the returned
 * group, admins and workspace entry into DBHelper and the static caches. The chat screen opens
 * only when that step returns "true".
 */
package adapters;

import DataBase.DBHelper;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.ralvatia.onemessenger.ChatScreenActivity;
import com.ralvatia.onemessenger.MainScreenActivity;
import com.ralvatia.onemessenger.ProductDetailsScreen;
import com.ralvatia.onemessenger.R;
import com.ralvatia.onemessenger.StoreDetailActivity;

import contact.ContactsLoaderDB;
import contact.Photo;
import contact.UidDataClass;

import datastore.FetchFeed;

import enums.ContactColor;

import extra.GroupInfo;
import extra.GroupMessageLoader;
import extra.WorkspaceMsg;

import java.util.HashSet;
import java.util.List;
import java.util.Random;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.joda.time.DateTime;
import org.json.JSONArray;
import org.json.JSONObject;

import utils.ApplicationLoader;
import utils.CompressedCode;
import utils.ConnectionDetector;
import utils.Constant;

public class AdapterFeed extends ArrayAdapter<FetchFeed> {
    /**
     * Rows are read from this list, not from ArrayAdapter's own storage, which stays empty because
     * the constructor passes no objects to super. Changes must go into this list before the view
     * is refreshed.
     */
    public List<FetchFeed> menuItems;
    private final Context context;
    /**
     * Database helper fetched once in the constructor. getView queries row membership through it
     * on every bind, and the join dialog uses it to check pending invites and existing membership.
     */
    private DBHelper mydb;
    private final LayoutInflater inflater;
    /**
     * Shared by the JoinHandleRequest callbacks: onPreExecute creates and shows it, and
     * onPostExecute dismisses it if it is still showing.
     */
    private ProgressDialog progressDialog;
    /**
     * Holds the most recently built join confirmation so that the No button can dismiss it.
     */
    private AlertDialog showPopupJoin;
    /**
     * Preferences file that supplies the current user's "uid" and "appId" for membership checks
     * and request headers. It also holds the join limits and the running workspace id counter.
     */
    SharedPreferences sharedPrefs = ApplicationLoader.applicationContext.getSharedPreferences("EtherMsgconfiq",
            Context.MODE_PRIVATE);

    /**
     * Keeps the caller's list by reference and inflates every row from the item_feed layout.
     */
    public AdapterFeed(Context context, List<FetchFeed> menuItems) {
        super(context, R.layout.item_feed);
        inflater = LayoutInflater.from(context);
        this.menuItems = menuItems;
        this.context = context;
        mydb = DBHelper.getInstance(context);

    }

    /**
     * The row count follows menuItems.size(), so an empty list shows no rows.
     */
    @Override
    public int getCount() {
        return menuItems.size();
    }

    @Override
    public FetchFeed getItem(int position) {
        return menuItems.get(position);
    }

    /**
     * Ids are positions, so an item's id changes when items before it are added or removed.
     */
    @Override
    public long getItemId(int position) {

        return position;
    }

    /**
     * Binds one feed row. A null convertView inflates a fresh row, collects its child views in a
     * ViewHolder and stores the holder as the row's tag. A recycled view gives back its holder
     * from the tag. Every field below must therefore be set again on each call, or the recycled
     * row keeps the previous row's state.
     */
    @SuppressLint("DefaultLocale")
    @TargetApi(Build.VERSION_CODES.GINGERBREAD)
    @NonNull
    @Override
    public View getView(final int position, View convertView, @NonNull ViewGroup parent) {

        final FetchFeed currentFeed = menuItems.get(position);
        View rowView = null;
        final ViewHolder vholder;

        if (convertView == null) {

            rowView = inflater.inflate(R.layout.item_feed, parent, false);
            TextView txtTitle = rowView.findViewById(R.id.txt_title);

            TextView txtAddress = rowView.findViewById(R.id.txt_address);
            TextView txtProductCount = rowView.findViewById(R.id.txt_product_count);
            ImageView singleImg = rowView.findViewById(R.id.singleImg);
            LinearLayout llTwoImage = rowView.findViewById(R.id.ll_two_Image);
            ImageView llTwoOne = rowView.findViewById(R.id.ll_two_one);
            ImageView llTwoTwo = rowView.findViewById(R.id.ll_two_two);
            LinearLayout llThreeImage = rowView.findViewById(R.id.ll_three_Image);
            ImageView llThreeOne = rowView.findViewById(R.id.ll_three_one);
            ImageView llThreeTwo = rowView.findViewById(R.id.ll_three_two);
            ImageView llThreeThree = rowView.findViewById(R.id.ll_three_three);
            LinearLayout llFourImage = rowView.findViewById(R.id.ll_four_Image);
            ImageView llFourOne = rowView.findViewById(R.id.ll_four_one);
            ImageView llFourTwo = rowView.findViewById(R.id.ll_four_two);
            ImageView llFourThree = rowView.findViewById(R.id.ll_four_three);
            ImageView llFourFour = rowView.findViewById(R.id.ll_four_four);
            RelativeLayout rlImagePart = rowView.findViewById(R.id.rl_imagePart);
            TextView textmore = rowView.findViewById(R.id.textmore);
            ImageView llFourFourff = rowView.findViewById(R.id.ll_four_fourff);
            TextView txtMemberCount = rowView.findViewById(R.id.txt_member_count);
            TextView txtMemberName = rowView.findViewById(R.id.txt_memberName);
            TextView btnJoin = rowView.findViewById(R.id.btn_join);
            TextView btnShare = rowView.findViewById(R.id.btn_Share);
            vholder = new ViewHolder(txtTitle, txtAddress, txtProductCount, singleImg, llTwoImage, llTwoOne,
                    llTwoTwo, llThreeImage, llThreeOne, llThreeTwo, llThreeThree, llFourImage, llFourOne,
                    llFourTwo, llFourThree, llFourFour, rlImagePart, textmore, llFourFourff, txtMemberCount,
                    txtMemberName, btnJoin, btnShare);
            // The holder is stored as the tag so the else branch can recover it from a recycled
            // view without calling findViewById again.
            rowView.setTag(vholder);

        } else {

            vholder = (ViewHolder) convertView.getTag();
            rowView = convertView;
        }

        // Tapping the title puts this feed in the static Constant.fetchFeed and then opens the
        // store detail screen for its gid as a handle.
        vholder.getTxtTitle().setText(currentFeed.getStoreName());
        vholder.getTxtTitle().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Constant.fetchFeed = currentFeed;
                StoreDetailActivity.startUserProfileFromLocation(context, true, "EtherHandler",
                        currentFeed.getGid(), true);
            }
        });

        // Membership is looked up once, at bind time, and captured by the click listener below. A
        // join made later affects this row only after the row is bound again.
        final boolean checkGroupMember = mydb.checkGroupMember(currentFeed.getGid(),
                sharedPrefs.getString("uid", ""),
                "EtherGrpMember");

        // Members see the storeChat label and everyone else sees join. The same boolean picks the
        // click path below.
        vholder.getBtn_join().setText(checkGroupMember ? context.getString(R.string.storeChat)
                : context.getString(R.string.join));

        vholder.getBtn_join().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Member path: builds a chat intent. Extras are added only when the gid is present
                // in GroupMessageLoader.groupMsgMap; otherwise the chat screen starts with just
                // the flags. Handles pass their handle type, and other groups pass "etherGroup".
                // Afterwards the main screen is finished if its static reference is set.
                if (checkGroupMember) {
                    Intent a = new Intent(context, ChatScreenActivity.class);
                    a.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP
                            | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                    if (extra.GroupMessageLoader.groupMsgMap.containsKey(currentFeed.getGid())) {
                        GroupInfo groupInfo = GroupMessageLoader.groupMsgMap.get(currentFeed.getGid());
                        a.putExtra("isShare", false);
                        a.putExtra("isActive", groupInfo.getIsActive());
                        a.putExtra("isDecline", groupInfo.getIsDeleted());
                        a.putExtra("chatId", currentFeed.getGid());
                        if (groupInfo.isHandle()) {
                            a.putExtra("type", "EtherHandler");
                            a.putExtra("handleType", groupInfo.getHandleType());
                        } else {
                            a.putExtra("type", "etherGroup");
                        }
                    }
                    context.startActivity(a);
                    if (MainScreenActivity.mainActivityClass != null) {
                        MainScreenActivity.mainActivityClass.finish();
                    }

                } else {
                    // Non-member path: removes every "@" from the handle name before asking for
                    // confirmation, so "@shop" becomes "shop".
                    joinApiPopup(currentFeed.getHandleName().replace("@", ""), currentFeed.getGid(),
                            context);
                }
            }
        });

        // The member count line is hidden when the size is zero. A size of 12 shows "12 " followed
        // by the smallMembers string.
        if (currentFeed.getSize() != 0) {
            vholder.getTxt_member_count().setText(currentFeed.getSize() + " " +
                    getContext().getString(R.string.smallMembers));
            vholder.getTxt_member_count().setVisibility(View.VISIBLE);

        } else {
            vholder.getTxt_member_count().setVisibility(View.GONE);

        }
        // Common member names fall back to the none string when the common member list is empty.
        vholder.getTxt_memberName().setText(currentFeed.getCommonMembers().size() == 0
                ? context.getString(R.string.none)
                : currentFeed.getNames());
        // The address uses city and state together when both are non-empty, state alone when only
        // state is filled, and none otherwise. City "Springfield" with state "IL" shows
        // "Springfield, IL". An empty city with state "IL" shows "IL". A city without a state
        // shows none.
        vholder.getTxtAddress().setText(currentFeed.getCity() != null && !currentFeed.getCity().isEmpty() &&
                currentFeed.getState() != null && !currentFeed.getState().isEmpty() ? currentFeed.getCity() + ", "
                + currentFeed.getState() : (currentFeed.getState() != null
                && !currentFeed.getState().isEmpty()) ? currentFeed.getState() : context.getString(
                R.string.none));
        // The product count picks one of four tile layouts. With no products, the whole image area
        // is hidden and no tile listeners are set.
        if (currentFeed.getProArr().size() == 0) {

            vholder.getRlImagePart().setVisibility(View.GONE);

        } else {

            // Each layout makes its own container visible and hides the other three, because a
            // recycled row may have shown any of them.
            if (currentFeed.getProArr().size() == 1) {
                vholder.getRlImagePart().setVisibility(View.VISIBLE);
                vholder.getLlTwoImage().setVisibility(View.GONE);
                vholder.getLlThreeImage().setVisibility(View.GONE);
                vholder.getLlFourImage().setVisibility(View.GONE);
                vholder.getSingleImg().setVisibility(View.VISIBLE);
                // Every tile click puts the feed in Constant.fetchFeed and opens the product at
                // that tile's index. It passes name, price, description, pid, discount, the feed
                // gid, quantity and featured image.
                vholder.getSingleImg().setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Constant.fetchFeed = currentFeed;
                        goForParticularProduct(context, currentFeed.getProArr().get(0).getName(),
                                currentFeed.getProArr().get(0).getPrice(),
                                currentFeed.getProArr().get(0).getDescriptionPro(),
                                currentFeed.getProArr().get(0).getPid(),
                                currentFeed.getProArr().get(0).getDiscount(),
                                currentFeed.getGid(),
                                currentFeed.getProArr().get(0).getQuantity(),
                                currentFeed.getProArr().get(0).getFeaturedImage());
                    }
                });
                try {

                    // The image URL is the low-resolution base from ApplicationLoader, then gid,
                    // "/", pid, "/low/" and the featured image name, for example base +
                    // "g1/p9/low/a.jpg". DiskCacheStrategy.NONE keeps these images out of Glide's
                    // disk cache. Exceptions thrown while starting the load are tracked and
                    // printed, and the bind continues.
                    Glide.with(context)
                            .load(ApplicationLoader.getLowAvatr() + currentFeed.getGid() + "/"
                                    + currentFeed.getProArr().get(0).getPid() + "/low/" +
                                    currentFeed.getProArr().get(0).getFeaturedImage())
                            .placeholder(R.drawable.nophotos)
                            .diskCacheStrategy(DiskCacheStrategy.NONE)
                            .into(vholder.getSingleImg());
                } catch (Exception e) {
                    ApplicationLoader.trackException(e);
                    e.printStackTrace();
                }

            } else if (currentFeed.getProArr().size() == 2) {
                // Two products: the two-image container is shown, tile one maps to index 0 and
                // tile two maps to index 1.
                vholder.getRlImagePart().setVisibility(View.VISIBLE);
                vholder.getLlTwoImage().setVisibility(View.VISIBLE);
                vholder.getLlThreeImage().setVisibility(View.GONE);
                vholder.getLlFourImage().setVisibility(View.GONE);
                vholder.getSingleImg().setVisibility(View.GONE);
                vholder.getLlTwoOne().setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Constant.fetchFeed = currentFeed;
                        goForParticularProduct(context, currentFeed.getProArr().get(0).getName(),
                                currentFeed.getProArr().get(0).getPrice(),
                                currentFeed.getProArr().get(0).getDescriptionPro(),
                                currentFeed.getProArr().get(0).getPid(),
                                currentFeed.getProArr().get(0).getDiscount(),
                                currentFeed.getGid(),
                                currentFeed.getProArr().get(0).getQuantity(),
                                currentFeed.getProArr().get(0).getFeaturedImage());
                    }
                });
                vholder.getLlTwoTwo().setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Constant.fetchFeed = currentFeed;
                        goForParticularProduct(context, currentFeed.getProArr().get(1).getName(),
                                currentFeed.getProArr().get(1).getPrice(),
                                currentFeed.getProArr().get(1).getDescriptionPro(),
                                currentFeed.getProArr().get(1).getPid(),
                                currentFeed.getProArr().get(1).getDiscount(),
                                currentFeed.getGid(),
                                currentFeed.getProArr().get(1).getQuantity(),
                                currentFeed.getProArr().get(1).getFeaturedImage());
                    }
                });
                try {
                    Glide.with(context)
                            .load(ApplicationLoader.getLowAvatr() + currentFeed.getGid() + "/" +
                                    currentFeed.getProArr().get(0).getPid() + "/low/" +
                                    currentFeed.getProArr().get(0).getFeaturedImage())
                            .diskCacheStrategy(DiskCacheStrategy.NONE)
                            .placeholder(R.drawable.nophotos).into(vholder.getLlTwoOne());
                } catch (Exception e) {
                    ApplicationLoader.trackException(e);
                    e.printStackTrace();
                }
                try {
                    Glide.with(context)
                            .load(ApplicationLoader.getLowAvatr() + currentFeed.getGid() + "/" +
                                    currentFeed.getProArr().get(1).getPid() + "/low/" +
                                    currentFeed.getProArr().get(1).getFeaturedImage())
                            .diskCacheStrategy(DiskCacheStrategy.NONE)
                            .placeholder(R.drawable.nophotos)
                            .into(vholder.getLlTwoTwo());
                } catch (Exception e) {
                    ApplicationLoader.trackException(e);
                    e.printStackTrace();
                }

            } else if (currentFeed.getProArr().size() == 3) {
                // Three products: indexes 0, 1 and 2 map in order to the three tiles of the
                // three-image container.
                vholder.getRlImagePart().setVisibility(View.VISIBLE);
                vholder.getLlTwoImage().setVisibility(View.GONE);
                vholder.getLlThreeImage().setVisibility(View.VISIBLE);
                vholder.getLlFourImage().setVisibility(View.GONE);
                vholder.getSingleImg().setVisibility(View.GONE);
                vholder.getLlThreeOne().setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Constant.fetchFeed = currentFeed;
                        goForParticularProduct(context, currentFeed.getProArr().get(0).getName(),
                                currentFeed.getProArr().get(0).getPrice(),
                                currentFeed.getProArr().get(0).getDescriptionPro(),
                                currentFeed.getProArr().get(0).getPid(),
                                currentFeed.getProArr().get(0).getDiscount(),
                                currentFeed.getGid(),
                                currentFeed.getProArr().get(0).getQuantity(),
                                currentFeed.getProArr().get(0).getFeaturedImage());
                    }
                });
                vholder.getLlThreeTwo().setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Constant.fetchFeed = currentFeed;
                        goForParticularProduct(context, currentFeed.getProArr().get(1).getName(),
                                currentFeed.getProArr().get(1).getPrice(),
                                currentFeed.getProArr().get(1).getDescriptionPro(),
                                currentFeed.getProArr().get(1).getPid(),
                                currentFeed.getProArr().get(1).getDiscount(),
                                currentFeed.getGid(),
                                currentFeed.getProArr().get(1).getQuantity(),
                                currentFeed.getProArr().get(1).getFeaturedImage());
                    }
                });
                vholder.getLlThreeThree().setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Constant.fetchFeed = currentFeed;
                        goForParticularProduct(context, currentFeed.getProArr().get(2).getName(),
                                currentFeed.getProArr().get(2).getPrice(),
                                currentFeed.getProArr().get(2).getDescriptionPro(),
                                currentFeed.getProArr().get(2).getPid(),
                                currentFeed.getProArr().get(2).getDiscount(),
                                currentFeed.getGid(),
                                currentFeed.getProArr().get(2).getQuantity(),
                                currentFeed.getProArr().get(2).getFeaturedImage());
                    }
                });
                try {
                    Glide.with(context)
                            .load(ApplicationLoader.getLowAvatr() + currentFeed.getGid() + "/" +
                                    currentFeed.getProArr().get(0).getPid()
                                    + "/low/" + currentFeed.getProArr().get(0).getFeaturedImage())
                            .diskCacheStrategy(DiskCacheStrategy.NONE)
                            .placeholder(R.drawable.nophotos)
                            .into(vholder.getLlThreeOne());
                } catch (Exception e) {
                    ApplicationLoader.trackException(e);
                    e.printStackTrace();
                }
                try {
                    Glide.with(context)
                            .load(ApplicationLoader.getLowAvatr() + currentFeed.getGid() + "/" +
                                    currentFeed.getProArr().get(1).getPid()
                                    + "/low/" + currentFeed.getProArr().get(1).getFeaturedImage())
                            .placeholder(R.drawable.nophotos)
                            .diskCacheStrategy(DiskCacheStrategy.NONE)
                            .into(vholder.getLlThreeTwo());
                } catch (Exception e) {
                    ApplicationLoader.trackException(e);
                    e.printStackTrace();
                }
                try {
                    Glide.with(context)
                            .load(ApplicationLoader.getLowAvatr() + currentFeed.getGid() + "/" +
                                    currentFeed.getProArr().get(2).getPid()
                                    + "/low/" + currentFeed.getProArr().get(2).getFeaturedImage())
                            .diskCacheStrategy(DiskCacheStrategy.NONE)
                            .placeholder(R.drawable.nophotos)
                            .into(vholder.getLlThreeThree());
                } catch (Exception e) {
                    ApplicationLoader.trackException(e);
                    e.printStackTrace();
                }

            } else if (currentFeed.getProArr().size() >= 4) {
                // Four or more products fill the four tiles with indexes 0 to 3. The listeners for
                // the third and fourth tiles are set in reverse order, but tile three still maps
                // to index 2 and tile four to index 3.
                vholder.getRlImagePart().setVisibility(View.VISIBLE);
                vholder.getLlTwoImage().setVisibility(View.GONE);
                vholder.getLlThreeImage().setVisibility(View.GONE);
                vholder.getLlFourImage().setVisibility(View.VISIBLE);
                vholder.getSingleImg().setVisibility(View.GONE);
                vholder.getLlFourOne().setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Constant.fetchFeed = currentFeed;
                        goForParticularProduct(context, currentFeed.getProArr().get(0).getName(),
                                currentFeed.getProArr().get(0).getPrice(),
                                currentFeed.getProArr().get(0).getDescriptionPro(),
                                currentFeed.getProArr().get(0).getPid(),
                                currentFeed.getProArr().get(0).getDiscount(),
                                currentFeed.getGid(),
                                currentFeed.getProArr().get(0).getQuantity(),
                                currentFeed.getProArr().get(0).getFeaturedImage());
                    }
                });
                vholder.getLlFourTwo().setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Constant.fetchFeed = currentFeed;
                        goForParticularProduct(context, currentFeed.getProArr().get(1).getName(),
                                currentFeed.getProArr().get(1).getPrice(),
                                currentFeed.getProArr().get(1).getDescriptionPro(),
                                currentFeed.getProArr().get(1).getPid(),
                                currentFeed.getProArr().get(1).getDiscount(),
                                currentFeed.getGid(),
                                currentFeed.getProArr().get(1).getQuantity(),
                                currentFeed.getProArr().get(1).getFeaturedImage());
                    }
                });
                vholder.getLlFourFour().setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Constant.fetchFeed = currentFeed;
                        goForParticularProduct(context, currentFeed.getProArr().get(3).getName(),
                                currentFeed.getProArr().get(3).getPrice(),
                                currentFeed.getProArr().get(3).getDescriptionPro(),
                                currentFeed.getProArr().get(3).getPid(),
                                currentFeed.getProArr().get(3).getDiscount(),
                                currentFeed.getGid(),
                                currentFeed.getProArr().get(3).getQuantity(),
                                currentFeed.getProArr().get(3).getFeaturedImage());
                    }
                });
                vholder.getLlFourThree().setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Constant.fetchFeed = currentFeed;
                        goForParticularProduct(context, currentFeed.getProArr().get(2).getName(),
                                currentFeed.getProArr().get(2).getPrice(),
                                currentFeed.getProArr().get(2).getDescriptionPro(),
                                currentFeed.getProArr().get(2).getPid(),
                                currentFeed.getProArr().get(2).getDiscount(),
                                currentFeed.getGid(),
                                currentFeed.getProArr().get(2).getQuantity(),
                                currentFeed.getProArr().get(2).getFeaturedImage());
                    }
                });
                try {
                    Glide.with(context)
                            .load(ApplicationLoader.getLowAvatr() + currentFeed.getGid() + "/" +
                                    currentFeed.getProArr().get(0).getPid()
                                    + "/low/" + currentFeed.getProArr().get(0).getFeaturedImage())
                            .diskCacheStrategy(DiskCacheStrategy.NONE)
                            .placeholder(R.drawable.nophotos)
                            .into(vholder.getLlFourOne());
                } catch (Exception e) {
                    ApplicationLoader.trackException(e);
                    e.printStackTrace();
                }
                try {
                    Glide.with(context)
                            .load(ApplicationLoader.getLowAvatr() + currentFeed.getGid() + "/" +
                                    currentFeed.getProArr().get(1).getPid()
                                    + "/low/" + currentFeed.getProArr().get(1).getFeaturedImage())
                            .diskCacheStrategy(DiskCacheStrategy.NONE)
                            .placeholder(R.drawable.nophotos)
                            .into(vholder.getLlFourTwo());
                } catch (Exception e) {
                    ApplicationLoader.trackException(e);
                    e.printStackTrace();
                }
                try {
                    Glide.with(context)
                            .load(ApplicationLoader.getLowAvatr() + currentFeed.getGid() + "/" +
                                    currentFeed.getProArr().get(2).getPid()
                                    + "/low/" + currentFeed.getProArr().get(2).getFeaturedImage())
                            .placeholder(R.drawable.nophotos)
                            .diskCacheStrategy(DiskCacheStrategy.NONE)
                            .into(vholder.getLlFourThree());
                } catch (Exception e) {
                    ApplicationLoader.trackException(e);
                    e.printStackTrace();
                }
                try {
                    Glide.with(context)
                            .load(ApplicationLoader.getLowAvatr() + currentFeed.getGid() + "/" +
                                    currentFeed.getProArr().get(3).getPid() + "/low/" +
                                    currentFeed.getProArr().get(3).getFeaturedImage())
                            .placeholder(R.drawable.nophotos)
                            .diskCacheStrategy(DiskCacheStrategy.NONE)
                            .into(vholder.getLlFourFour());
                } catch (Exception e) {
                    ApplicationLoader.trackException(e);
                    e.printStackTrace();
                }

                // With more than four products, a "+N" label shows how many are not drawn; 7
                // products give "+3". The extra image view then opens the store detail screen
                // instead of a product. With exactly four, the label is gone and that view is
                // INVISIBLE, so it keeps its layout space.
                if (currentFeed.getProArr().size() > 4) {
                    vholder.getTextmore().setText("+" + (currentFeed.getProArr().size() - 4));
                    vholder.getTextmore().setVisibility(View.VISIBLE);
                    vholder.getLl_four_fourff().setVisibility(View.VISIBLE);
                    vholder.getLl_four_fourff().setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            Constant.fetchFeed = currentFeed;
                            StoreDetailActivity.startUserProfileFromLocation(context, true, "EtherHandler",
                                    currentFeed.getGid(), true);
                        }
                    });
                } else {

                    vholder.getTextmore().setVisibility(View.GONE);
                    vholder.getLl_four_fourff().setVisibility(View.INVISIBLE);
                }
            }

        }
        // Counts all products, not only the drawn tiles; 7 products show "7 " followed by the
        // products string.
        vholder.getTxtProductCount().setText(currentFeed.getProArr().size() + " " +
                context.getString(R.string.products));

        // Share does nothing when the handle name is null or empty. Otherwise it shows a toast and
        // opens a chooser with the invite text, a space, Constant.handleUrlShare and the handle
        // without "@". replaceAll takes a regex, but "@" has no special meaning there, so it
        // matches literally. Exceptions are only tracked.
        vholder.getBtn_Share().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {

                    if (currentFeed != null && currentFeed.getHandleName() != null &&
                            !currentFeed.getHandleName().isEmpty()) {
                        Toast.makeText(context, context.getString(R.string.openSharePopup),
                                Toast.LENGTH_SHORT).show();

                        String handleName = currentFeed.getHandleName().replaceAll("@", "");
                        Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
                        shareIntent.setType("text/plain");
                        shareIntent.putExtra(Intent.EXTRA_TEXT, context.getString(R.string.inviteToLink) + " "
                                + Constant.handleUrlShare + handleName);
                        context.startActivity(Intent.createChooser(shareIntent, context.
                                getString(R.string.inviteToLink)));
                    }
                } catch (Exception e) {
                    ApplicationLoader.trackException(e);
                }
            }
        });
        return rowView;
    }

    /**
     * Copies each argument into a new WorkspaceMsg through the matching setter. The argument order
     * must match the call in postJoinHandleRequest, where several ints and strings sit side by
     * side and a swapped pair would still compile.
     */
    private WorkspaceMsg getWorkSpaceMsg(int id, String type, String typeId, String message, String ack,
            long dateTime, String chatMode, String chatModeType, int isActive, int isDecline, String name,
            int messageType, int messageRead, String msgCast, int msgCount, int msgStatus, String senderName,
            String msgUUID) {

        WorkspaceMsg workspaceMsg = new WorkspaceMsg();
        workspaceMsg.setAck(ack);
        workspaceMsg.setDateTime(dateTime);
        workspaceMsg.setChatMode(chatMode);
        workspaceMsg.setChatModeType(chatModeType);
        workspaceMsg.setIsActive(isActive);
        workspaceMsg.setIsDecline(isDecline);
        workspaceMsg.setName(name);
        workspaceMsg.setMessage(message);
        workspaceMsg.setMessageRead(messageRead);
        workspaceMsg.setId(id);
        workspaceMsg.setType(type);
        workspaceMsg.setTypeId(typeId);
        workspaceMsg.setMessageType(messageType);
        workspaceMsg.setMsgCast(msgCast);
        workspaceMsg.setMsgCount(msgCount);
        workspaceMsg.setMsgStatus(msgStatus);
        workspaceMsg.setSenderName(senderName);
        workspaceMsg.setMsgUUID(msgUUID);
        return workspaceMsg;
    }

    /**
     * Passes a product's fields to ProductDetailsScreen as extras under fixed keys such as "name",
     * "price" and "pid". Price and discount travel as doubles and quantity as a long, so the
     * receiving screen must read them with the same types.
     */
    private void goForParticularProduct(Context context, String proName, double proPrice, String proDescription, String
            itemPid, double discount, String chatId, long quantity, String featuredImage) {

        Intent intent = new Intent(context, ProductDetailsScreen.class);
        intent.putExtra("name", proName);
        intent.putExtra("price", proPrice);
        intent.putExtra("desc", proDescription);
        intent.putExtra("pid", itemPid);
        intent.putExtra("discount", discount);
        intent.putExtra("chatId", chatId);
        intent.putExtra("quantity", quantity);
        intent.putExtra("featuredImage", featuredImage);
        context.startActivity(intent);

    }

    /**
     * Confirms a join. On Yes while online, it refuses with a toast if an invite for this handle
     * is already pending or if the user is already a member of chatId; otherwise it starts
     * JoinHandleRequest. Offline, it shows the no_internet popup. The dialog is not cancelable, so
     * only its buttons close it.
     */
    private void joinApiPopup(final String handleName, final String chatId, Context context) {
        AlertDialog.Builder builder;
        // API level 19 and below use the default dialog theme, and newer versions use MyAppDialog.
        if (Build.VERSION.SDK_INT <= 19)
            builder = new AlertDialog.Builder(context);
        else
            builder = new AlertDialog.Builder(context, R.style.MyAppDialog);
        builder.setMessage(context.getString(R.string.joinSureMsg));
        builder.setPositiveButton(context.getString(R.string.yes), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // Prefixes the handle with "%40", the URL encoding of "@", and lowercases it.
                // "Shop" becomes "%40shop", which gives the path handles/%40shop/join. The
                // pending-invite check below still uses the original casing.
                String newhandleName = ("%40" + handleName).toLowerCase();
                if (ConnectionDetector.isOnline(context)) {
                    boolean isRequested = mydb.isHandleExistInGrpInvite("handleInvite", handleName);
                    if (isRequested) {
                        Toast.makeText(context, context.getString(R.string.pleaseConfirmHandle),
                                Toast.LENGTH_SHORT).show();
                        return;
                    }
                    boolean alreadyHandle = mydb.checkGroupMemberGidByUidAndGid(chatId, sharedPrefs.getString("uid", ""));
                    if (alreadyHandle) {
                        Toast.makeText(context, context.getString(R.string.youAlreadyOwnThisHandle),
                                Toast.LENGTH_SHORT).show();
                        return;
                    }
                    // Runs on the thread pool executor, so the request does not queue behind other
                    // AsyncTasks on the default serial executor.
                    new JoinHandleRequest(context, chatId).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
                            new String[]{ApplicationLoader.getLink() + "handles/" + newhandleName + "/join"});
                } else {
                    CompressedCode.popup(context, context.getString(R.string.no_internet));
                }
            }
        });

        builder.setCancelable(false).setNegativeButton(context.getString(R.string.no),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        showPopupJoin.dismiss();
                    }
                });
        showPopupJoin = builder.create();
        showPopupJoin.show();
    }

    /**
     * Raw AsyncTask that shows a progress dialog, runs the join request in the background and
     * opens the handle chat when the result is "true". It holds the context and chatId it was
     * built with.
     */
    private class JoinHandleRequest extends AsyncTask {
        Context context;
        String chatId;

        public JoinHandleRequest(Context context, String chatId) {
            this.context = context;
            this.chatId = chatId;
        }

        @TargetApi(Build.VERSION_CODES.GINGERBREAD)
        @Override
        protected Object doInBackground(Object[] params) {
            // executeOnExecutor receives the String[] itself as the varargs array, so the cast
            // succeeds and index 0 is the join URL.
            return postJoinHandleRequest(((String[]) params)[0]);
        }

        @Override
        protected void onPostExecute(Object result1) {
            // Any error while dismissing the dialog is ignored, so the result is still handled.
            String result = (String) result1;
            try {
                if (progressDialog != null && progressDialog.isShowing())
                    progressDialog.dismiss();
            } catch (Exception e) {
            }
            // Only the exact string "true" counts as success. "false", a 400 body, or a JSON body
            // left behind by an exception all skip navigation.
            if (result.compareTo("true") == 0) {
                Constant.groupChatBoolean = true;
                // If the joined chat is already the current one, only the change flag is cleared.
                // A different chat becomes current, sets the change flag and resets
                // Constant.timeStamp to 1. In both cases the in-memory chat map is cleared and the
                // isGroup preference is set before the chat screen opens.
                if (chatId.equals(Constant.getChatId())) {
                    Constant.setFlagChangeChat(false);
                } else {
                    Constant.setChatId(chatId);
                    Constant.setFlagChangeChat(true);
                    Constant.timeStamp = 1L;
                }
                Constant.mapChat.clear();
                ApplicationLoader.editSharedBoolen("isGroup", true);
                // Opens the chat as an active, undeclined handle with handleType "joinHandle" and
                // onBind true. The main screen is then finished if its static reference is set.
                Intent intent = new Intent(context, ChatScreenActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.putExtra("isShare", false);
                intent.putExtra("isActive", 0);
                intent.putExtra("isDecline", 0);
                intent.putExtra("type", "EtherHandler");
                intent.putExtra("handleType", "joinHandle");
                intent.putExtra("chatId", chatId);
                intent.putExtra("onBind", true);
                context.startActivity(intent);
                if (MainScreenActivity.mainActivityClass != null) {
                    MainScreenActivity.mainActivityClass.finish();
                }
            }
        }

        @Override
        protected void onPreExecute() {
            // Uses the same theme choice as joinApiPopup. setCancelable(false) stops the back key
            // from dismissing the dialog while the request runs.
            if (Build.VERSION.SDK_INT <= 19)
                progressDialog = new ProgressDialog(context);
            else
                progressDialog = new ProgressDialog(context, R.style.MyAppDialog);
            progressDialog.setIndeterminate(true);
            progressDialog.setCancelable(false);
            progressDialog.setMessage(context.getString(R.string.pleaseWait));
            progressDialog.setCancelable(false);
            progressDialog.show();
            super.onPreExecute();
        }
    }

    // Sends the join request for a handle and stores the returned group and its admins locally.
    @TargetApi(Build.VERSION_CODES.GINGERBREAD)
    private String postJoinHandleRequest(String url) {
        // Content is the return value. It starts as "false", becomes the response body on a 200 or
        // 400, and is replaced by "true" only after every local write for a 200 has finished.
        OkHttpClient client = null;
        String Content = "false";
        try {
            Response response = null;
            // Each call builds its own client with 120-second connect, write and read timeouts and
            // sends an empty POST body. The user is identified only through the appId and uid
            // headers.
            client = new OkHttpClient.Builder().connectTimeout(120, TimeUnit.SECONDS)
                    .writeTimeout(120, TimeUnit.SECONDS)
                    .readTimeout(120, TimeUnit.SECONDS).build();
            RequestBody body = RequestBody.create(null, new byte[0]);
            Request request = new Request.Builder()
                    .url(url)
                    .addHeader("appId", sharedPrefs.getString("appId", ""))
                    .addHeader("uid", sharedPrefs.getString("uid", ""))
                    .post(body)
                    .build();
            response = client.newCall(request).execute();
            // A 200 response is parsed as JSON carrying gid, grpName, isPrivate, img, desc and an
            // admin array. optString returns an empty string and optBoolean returns false for
            // missing fields.
            if (response != null && response.code() == 200) {
                DBHelper mydbase = DBHelper.getInstance(context);
                Content = response.body().string();
                JSONObject jsonObject = new JSONObject(Content);
                String hash = jsonObject.optString("gid");
                String grpName = jsonObject.optString("grpName");
                boolean isPrivate = jsonObject.optBoolean("isPrivate");
                int isPrivateInt = isPrivate ? 1 : 0;
                String avatar = jsonObject.optString("img");
                String description = jsonObject.optString("desc");
                JSONArray adminList = jsonObject.optJSONArray("admin");
                // Collects every admin uid in this set. singleAdminId ends as the last admin's
                // uid, which is stored below as the handle's admin and the group's adminUid; it
                // stays empty when the array has no entries.
                Set<String> singleCollectionAdminId = new HashSet<>();
                String singleAdminId = "";
                for (int i = 0; i < adminList.length(); i++) {
                    JSONObject explrObject = adminList.getJSONObject(i);
                    String name = explrObject.optString("name");
                    String img = explrObject.optString("img");
                    singleAdminId = explrObject.optString("uid");
                    String status = explrObject.optString("status");
                    singleCollectionAdminId.add(singleAdminId);
                    mydbase.upsertGroupAdminData(hash, singleAdminId);
                    // Phone id and table stay 0 and empty unless the admin uid has a phone row. In
                    // that case the first row's phone_id and the "phoneTable" marker are used for
                    // the membership insert.
                    int phoneId = 0;
                    String phoneTable = "";
                    Cursor phoneCursor = mydbase.getPhoneDetailByUid(singleAdminId);
                    if (phoneCursor.getCount() > 0) {
                        phoneCursor.moveToFirst();
                        phoneId = phoneCursor.getInt(phoneCursor.getColumnIndex("phone_id"));
                        phoneTable = "phoneTable";
                    }
                    phoneCursor.close();
                    // The admin is added as a member only when no member row exists for this gid
                    // and uid, so repeated joins do not duplicate the row.
                    Cursor memCursor = mydbase.getGroupMemberGIDUid(hash, "EtherGrpMember", singleAdminId);
                    boolean isGroupMember = memCursor.getCount() == 0 ? false : true;
                    memCursor.close();
                    if (!isGroupMember)
                        mydbase.upsertGroupMemberDataForHandle(hash, phoneId, phoneTable, singleAdminId);

                    // Updates the in-memory uidMap entry with the admin's name and status,
                    // clearing the last name, or creates the entry if it is missing.
                    if (ContactsLoaderDB.uidMap.containsKey(singleAdminId)) {
                        UidDataClass contactModel = ContactsLoaderDB.uidMap.get(singleAdminId);
                        contactModel.setFirstName(name);
                        contactModel.setLastName("");
                        contactModel.setStatus(status);
                    } else {
                        UidDataClass userServerInfo1 = new UidDataClass();
                        userServerInfo1.setFirstName(name);
                        userServerInfo1.setLastName("");
                        userServerInfo1.setStatus(status);
                        ContactsLoaderDB.uidMap.put(singleAdminId, userServerInfo1);
                    }
                    // A non-empty image updates or inserts the photo row and updates or creates
                    // the imageMap entry. An empty image leaves both unchanged.
                    if (img != null && !img.isEmpty()) {
                        Cursor cur = mydbase.getPhotoDetailsByPhotoId(singleAdminId);
                        if (cur.getCount() > 0) {
                            cur.close();
                            mydbase.updateUserPhoto(singleAdminId, img);
                        } else {
                            cur.close();
                            mydbase.insertPhotoDetails(singleAdminId, img, "");
                        }
                        if (ContactsLoaderDB.imageMap.containsKey(singleAdminId)) {
                            Photo contactModel = ContactsLoaderDB.imageMap.get(singleAdminId);
                            contactModel.setAvatar(img);
                        } else {
                            Photo photo = new Photo();
                            photo.setAvatar(img);
                            photo.setServerUid(singleAdminId);
                            ContactsLoaderDB.imageMap.put(singleAdminId, photo);
                        }
                    }
                    // Saves the admin's name and status as server info only when the name is
                    // non-empty.
                    if (name != null && !name.isEmpty())
                        mydbase.insertUserServerInfo(singleAdminId, name, "", status);
                }
                // Picks a color index from 1 to 7, so index 0 is never used and ContactColor must
                // have at least eight values. The member limit comes from limitHandle with a
                // default of 5000, or from limitHandlePrivate with a default of 15000 for private
                // handles.
                Random random = new Random();
                int randColor = random.nextInt(7) + 1;
                int limit = sharedPrefs.getInt("limitHandle", 5000);
                if (isPrivate)
                    limit = sharedPrefs.getInt("limitHandlePrivate", 15000);
                int isHandle = 1;
                // Inserts handle details when none exist for the gid, and otherwise updates them
                // with the same values, marked as a handle of type "joinHandle".
                if (mydbase.checkHandleCountByGid(hash) == 0)
                    mydbase.insertHandleDetails(hash, grpName, description, avatar, "", singleAdminId, isPrivateInt,
                            0, ContactColor.values()[randColor].toString(), 0, isHandle,
                            limit, 0, "joinHandle", 0);
                else
                    mydbase.updateHandleDetails(hash, grpName, description, avatar, "", singleAdminId, isPrivateInt,
                            0, ContactColor.values()[randColor].toString(), 0, isHandle,
                            limit, 0, "joinHandle", 0);
                // A missing avatar, or the literal string "null", becomes empty. An empty avatar
                // sets the image flag and a color code; a real one stores the low-resolution
                // avatar and clears the flag. Both branches reuse or create the groupMsgMap entry
                // and record name, admins, privacy, a member count of 1 and the handle type.
                if (avatar != null) {
                    if (avatar.equals("null"))
                        avatar = "";
                } else {
                    avatar = "";
                }
                if (avatar.isEmpty()) {
                    GroupInfo groupInfo;
                    if (GroupMessageLoader.groupMsgMap.containsKey(hash)) {
                        groupInfo = GroupMessageLoader.groupMsgMap.get(hash);
                    } else {
                        groupInfo = new GroupInfo();
                        GroupMessageLoader.groupMsgMap.put(hash, groupInfo);
                    }
                    groupInfo.setImgFlag(true);
                    groupInfo.setGrpId(hash);
                    groupInfo.setGrpName(grpName);
                    groupInfo.setAdminUid(singleAdminId);
                    groupInfo.adminUIds.addAll(singleCollectionAdminId);
                    groupInfo.setIsPrivate(isPrivateInt);
                    groupInfo.setMemberCount(1);
                    groupInfo.setIsHandle(true);
                    groupInfo.setHandleType("joinHandle");
                    groupInfo.setColorCode(ContactColor.values()[randColor].toString());
                    groupInfo.setDesc(description);
                } else {
                    GroupInfo groupInfo;
                    if (GroupMessageLoader.groupMsgMap.containsKey(hash)) {
                        groupInfo = GroupMessageLoader.groupMsgMap.get(hash);
                    } else {
                        groupInfo = new GroupInfo();
                        GroupMessageLoader.groupMsgMap.put(hash, groupInfo);
                    }
                    groupInfo.setGrpId(hash);
                    groupInfo.setUsersAvatarLowRes(avatar);
                    groupInfo
                            .setImgFlag(false);
                    groupInfo.setGrpName(grpName);
                    groupInfo.setAdminUid(singleAdminId);
                    groupInfo.adminUIds.addAll(singleCollectionAdminId);
                    groupInfo.setIsPrivate(isPrivateInt);
                    groupInfo.setMemberCount(1);
                    groupInfo.setIsHandle(true);
                    groupInfo.setHandleType("joinHandle");
                    groupInfo.setDesc(description);
                }
                long timeStamp = new DateTime().getMillis();
                // With no workspace row for the gid, the new row takes its id from the wsId
                // preference (default 1), and the preference is advanced by one so the next row
                // gets a new id. The row and its cached WorkspaceMsg carry message type 29 and the
                // waiting-for-approval text.
                if (mydbase.getWorkspaceIdByGid(hash, "EtherGrp") == 0) {
                    int currentWsId = sharedPrefs.getInt("wsId", 1);
                    String msg = context.getString(R.string.waitingForAdminapproval);
                    mydbase.insertworkspacemsgtable_data
                            (currentWsId, "EtherGrp", hash,
                                    context.getString(R.string.waitingForAdminapproval),
                                    isHandle + "",
                                    timeStamp, 0, "", "", 0,
                                    29, 0,
                                    "", 0, 0, "", "", 0);
                    ApplicationLoader.editSharedInt("wsId", currentWsId + 1);
                    WorkspaceMsg workspaceMsg = getWorkSpaceMsg(currentWsId, "EtherGrp", hash,
                            msg,
                            "0", timeStamp, "", "", 0,
                            0, grpName, 29,
                            0, "", 0, 0, "", "");

                    Constant.workspaceMsgMap.put(currentWsId, workspaceMsg);
                    // The key is "EtherGrp" followed by the trimmed gid, the same form that the
                    // lookups below build.
                    String key = ("EtherGrp".trim() + hash.trim());
                    Constant.msgKeyMap.put(key, currentWsId);
                } else {
                    // Existing workspace: the cached group is marked not deleted and inactive, and
                    // the row is updated with the waiting text, ack "1" and type 29.
                    GroupInfo groupInfo;
                    if (GroupMessageLoader.groupMsgMap.containsKey(hash)) {
                        groupInfo = GroupMessageLoader.groupMsgMap.get(hash);
                    } else {
                        groupInfo = new GroupInfo();
                        GroupMessageLoader.groupMsgMap.put(hash, groupInfo);
                    }
                    groupInfo.setIsDeleted(0);
                    groupInfo.setIsActive(0);
                    String msg = context.getString(R.string.waitingForAdminapproval);
                    mydbase.updateworkspacemsgtable_data
                            ("EtherGrp", hash,
                                    msg, "1", timeStamp, 0, "", "", 0,
                                    29, 0, "", 0, 0, "", "", 0);
                    // If a cached message exists, it is reset to unacknowledged, inactive and
                    // undeclined, with the group name and the waiting text. Nothing happens when
                    // msgKeyMap has no entry for the key.
                    if (Constant.msgKeyMap.containsKey(("EtherGrp" + hash.trim()))) {
                        Integer wsId = Constant.msgKeyMap.get(("EtherGrp" + hash.trim()));
                        if (Constant.workspaceMsgMap.containsKey(wsId)) {
                            WorkspaceMsg workspaceMsg = Constant.workspaceMsgMap.get(wsId);
                            workspaceMsg.setAck("0");
                            workspaceMsg.setChatMode("");
                            workspaceMsg.setChatModeType("");
                            workspaceMsg.setIsActive(0);
                            workspaceMsg.setIsDecline(0);
                            workspaceMsg.setName(grpName);
                            workspaceMsg.setMsgCast("");
                            workspaceMsg.setMsgStatus(0);
                            workspaceMsg.setMessage(msg);
                        }
                    }
                }
                // With more than one member, the workspace, group and handle rows become active.
                // The workspace text becomes the latest group message (type 7), or the start-chat
                // prompt (type 3) when there is none, and the cached message is updated to match.
                // Otherwise the cached group stays inactive and not deleted.
                int memberCount = mydbase.getMemberCount(hash);
                if (memberCount > 1) {
                    mydbase.updateWorkspaceByGid(hash, 1, 5);
                    mydbase.updateGroupIsActiveByGid(hash, 1);
                    mydbase.updateHandleIsActiveByGid(hash, 1);

                    GroupInfo groupInfo;
                    if (GroupMessageLoader.groupMsgMap.containsKey(hash)) {
                        groupInfo = GroupMessageLoader.groupMsgMap.get(hash);
                    } else {
                        groupInfo = new GroupInfo();
                        GroupMessageLoader.groupMsgMap.put(hash, groupInfo);
                    }
                    groupInfo.setIsDeleted(0);
                    groupInfo.setIsActive(1);

                    String msg = mydbase.getGroupMsg(hash, 1);
                    if (msg != null && !msg.isEmpty()) {
                        mydbase.updateWorkspaceByGidMessage(hash, msg, 7, "", "");

                    } else {
                        mydbase.updateWorkspaceByGidMessage(hash,
                                context.getString(R.string.startYourChatMessageCommunication), 3, "", "");
                    }
                    if (Constant.msgKeyMap.containsKey(("EtherGrp" + hash.trim()))) {
                        Integer wsId = Constant.msgKeyMap.get(("EtherGrp" + hash.trim()));
                        if (Constant.workspaceMsgMap.containsKey(wsId)) {
                            WorkspaceMsg workspaceMsg = Constant.workspaceMsgMap.get(wsId);
                            workspaceMsg.setMessageType(5);
                            workspaceMsg.setIsActive(1);
                            workspaceMsg.setMsgCast("");
                            if (msg != null && !msg.isEmpty()) {
                                workspaceMsg.setMessage(msg);
                                workspaceMsg.setMessageType(7);
                            } else {
                                workspaceMsg.setMessage(context.getString(R.string.startYourChatMessageCommunication));
                                workspaceMsg.setMessageType(3);
                            }
                        }
                    }
                } else {
                    GroupInfo groupInfo;
                    if (GroupMessageLoader.groupMsgMap.containsKey(hash)) {
                        groupInfo = GroupMessageLoader.groupMsgMap.get(hash);
                    } else {
                        groupInfo = new GroupInfo();
                        GroupMessageLoader.groupMsgMap.put(hash, groupInfo);
                    }
                    groupInfo.setIsDeleted(0);
                    groupInfo.setIsActive(0);
                }

                // Set last, so an exception in any write above leaves Content as the raw body and
                // the caller treats the join as failed.
                Content = "true";
            } else if (response != null && response.code() == 400) {
                // A 400 body that does not start with "{" is shown in a popup posted to the main
                // looper, because this code runs on a background thread. The body is still
                // returned and fails the "true" check.
                Content = response.body().string();
                if (Content != null && !Content.isEmpty() && !Content.startsWith("{")) {
                    final String msg = Content;
                    Handler mainHandler = new Handler(Looper.getMainLooper());
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            CompressedCode.popup(context, msg);
                        }
                    });
                }
            } else if (response != null && response.code() == 409) {
                // A 409 shows the unableError popup on the main thread, and Content stays "false".
                Handler mainHandler = new Handler(Looper.getMainLooper());
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        CompressedCode.popup(context, context.getString(R.string.unableError));
                    }
                });
            }
            if (response != null)
                response.close();
        } catch (Exception e) {
            // Exceptions are printed and tracked, and whatever Content holds at that point is
            // returned.
            e.printStackTrace();
            ApplicationLoader.trackException(e);
        }
        return Content;
    }

    /**
     * Holds a row's child views so a recycled row skips the findViewById calls. It is built once
     * for each inflated row in getView and kept as that row's tag.
     */
    public class ViewHolder {
        final TextView txtTitle;
        final TextView txtAddress;
        final TextView txtProductCount;
        final ImageView singleImg;
        final LinearLayout llTwoImage;
        final ImageView llTwoOne;
        final ImageView llTwoTwo;
        final LinearLayout llThreeImage;
        final ImageView llThreeOne;
        final ImageView llThreeTwo;
        final ImageView llThreeThree;
        final LinearLayout llFourImage;
        final ImageView llFourOne;
        final ImageView llFourTwo;
        final ImageView llFourThree;
        final ImageView llFourFour;
        final RelativeLayout rlImagePart;
        final TextView textmore;
        final ImageView llFourFourff;
        final TextView txtMemberCount;
        final TextView txtMemberName;
        final TextView btn_join;
        final TextView btn_Share;

        /**
         * Stores each view in the field of the same name. The argument order mirrors the call in
         * getView, where many views of the same type sit side by side.
         */
        public ViewHolder(TextView txtTitle, TextView txtAddress, TextView txtProductCount, ImageView singleImg, LinearLayout llTwoImage, ImageView llTwoOne, ImageView llTwoTwo, LinearLayout llThreeImage, ImageView llThreeOne, ImageView llThreeTwo, ImageView llThreeThree, LinearLayout llFourImage, ImageView llFourOne, ImageView llFourTwo, ImageView llFourThree, ImageView llFourFour, RelativeLayout rlImagePart, TextView textmore, ImageView llFourFourff, TextView txtMemberCount, TextView txtMemberName, TextView btn_join, TextView btn_Share) {
            this.txtTitle = txtTitle;
            this.txtAddress = txtAddress;
            this.txtProductCount = txtProductCount;
            this.singleImg = singleImg;
            this.llTwoImage = llTwoImage;
            this.llTwoOne = llTwoOne;
            this.llTwoTwo = llTwoTwo;
            this.llThreeImage = llThreeImage;
            this.llThreeOne = llThreeOne;
            this.llThreeTwo = llThreeTwo;
            this.llThreeThree = llThreeThree;
            this.llFourImage = llFourImage;
            this.llFourOne = llFourOne;
            this.llFourTwo = llFourTwo;
            this.llFourThree = llFourThree;
            this.llFourFour = llFourFour;
            this.rlImagePart = rlImagePart;
            this.textmore = textmore;
            this.llFourFourff = llFourFourff;
            this.txtMemberCount = txtMemberCount;
            this.txtMemberName = txtMemberName;
            this.btn_join = btn_join;
            this.btn_Share = btn_Share;
        }

        public TextView getBtn_Share() {
            return btn_Share;
        }

        public TextView getBtn_join() {
            return btn_join;
        }

        public ImageView getLlFourFour() {
            return llFourFour;
        }

        public LinearLayout getLlFourImage() {
            return llFourImage;
        }

        public ImageView getLlFourOne() {
            return llFourOne;
        }

        public ImageView getLlFourThree() {
            return llFourThree;
        }

        public ImageView getLlFourTwo() {
            return llFourTwo;
        }

        public LinearLayout getLlThreeImage() {
            return llThreeImage;
        }

        public ImageView getLlThreeOne() {
            return llThreeOne;
        }

        public ImageView getLlThreeThree() {
            return llThreeThree;
        }

        public ImageView getLlThreeTwo() {
            return llThreeTwo;
        }

        public LinearLayout getLlTwoImage() {
            return llTwoImage;
        }

        public ImageView getLlTwoOne() {
            return llTwoOne;
        }

        public ImageView getLlTwoTwo() {
            return llTwoTwo;
        }

        public ImageView getLl_four_fourff() {
            return llFourFourff;
        }

        public RelativeLayout getRlImagePart() {
            return rlImagePart;
        }

        public ImageView getSingleImg() {
            return singleImg;
        }

        public TextView getTextmore() {
            return textmore;
        }

        public TextView getTxtAddress() {
            return txtAddress;
        }

        public TextView getTxtProductCount() {
            return txtProductCount;
        }

        public TextView getTxtTitle() {
            return txtTitle;
        }

        public TextView getTxt_memberName() {
            return txtMemberName;
        }

        public TextView getTxt_member_count() {
            return txtMemberCount;
        }
    }

}
