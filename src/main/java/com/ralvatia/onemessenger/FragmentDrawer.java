/*
 * Runs the navigation drawer: a header with the user's avatar (or an initial-letter drawable),
 * name and phone, a chat-background image, lock/unlock icons, a fixed nine-item menu, and support
 * and rate rows. onCreate builds the menu items and the letter builder that onCreateView later
 * uses. Between onStart and onStop it binds to EtherReceiveMsgServiceClass and registers itself as
 * the service's fragment callback. The service then asks for cart, avatar/name and number
 * refreshes, which run on the UI thread. The host must call setDrawerListener before any item is
 * tapped, and setUp before closing the drawer relies on the static mDrawerLayout.
 */
package com.ralvatia.onemessenger;

import Interfaces.ServiceCallBackFragment;

import adapters.NavigationDrawerAdapter;

import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.util.DisplayMetrics;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import datastore.NavDrawerItem;

import de.hdodenhof.circleimageview.CircleImageView;

import enums.ContactColor;

import java.util.ArrayList;

import services.EtherReceiveMsgServiceClass;

import utils.ApplicationLoader;
import utils.BitmapUtil;
import utils.CompressedCode;
import utils.Constant;
import utils.TextDrawable;

public class FragmentDrawer extends Fragment implements ServiceCallBackFragment {
    private View containerView;
    /**
     * Static, so setUp's drawer is shared by every instance and read by the delayed close after an
     * item click.
     */
    public static DrawerLayout mDrawerLayout;
    public static ActionBarDrawerToggle mDrawerToggle;
    private FragmentDrawerListener drawerListener;
    /**
     * Static and replaced on each onCreateView; refreshAddtoCart notifies whichever adapter was
     * stored last.
     */
    public static NavigationDrawerAdapter adapter;
    private View layout;
    private SharedPreferences preferences;
    private CircleImageView pro;
    private ImageView profilepicText,lock,unlock;
    private TextView tv_userName, tv_userPhone;
    private TextDrawable.IBuilder mDrawableBuilder;
    private EtherReceiveMsgServiceClass etherReceiveMsgServiceClass;
    /**
     * True only between onServiceConnected and onStop or onServiceDisconnected; onStop unbinds
     * only when it is set.
     */
    private boolean bound = false;
    private ArrayList<NavDrawerItem> navDrawerItems;

    /**
     * BIND_AUTO_CREATE starts the service if it is not running; the binder arrives later,
     * asynchronously, in onServiceConnected.
     */
    private void doBindService() {
        Intent intent = new Intent(getActivity(), EtherReceiveMsgServiceClass.class);
        getActivity().bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
    }

    private final ServiceConnection serviceConnection = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // The cast to LocalBinder works only for an in-process service that returns that
            // binder type.
            etherReceiveMsgServiceClass = ((EtherReceiveMsgServiceClass.LocalBinder) service).getService();
            bound = true;
            // Registering this fragment lets the service call the refresh methods below.
            etherReceiveMsgServiceClass.setCallBackForFragment(FragmentDrawer.this);
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // After a disconnect, bound is false, so onStop skips both unbinding and clearing the
            // callback.
            etherReceiveMsgServiceClass = null;
            bound = false;
        }

    };

    /**
     * Picks the avatar in a fixed order: the in-memory ProfileScreenActivity.avatarBitmap, then a
     * letter drawable when the stored low-res avatar is empty or "None", otherwise the decoded
     * stored string. Exactly one of pro and profilepicText ends up visible.
     */
    private void refreshImage()
    {
        SharedPreferences localSharedPreferences = ApplicationLoader.applicationContext.getSharedPreferences("EtherMsgconfiq", Context.MODE_PRIVATE);
        String statusImage = localSharedPreferences.getString("user_avatar_low", "");
        String name = localSharedPreferences.getString("user_firstName", "");
        if (ProfileScreenActivity.avatarBitmap != null) {
            pro.setImageBitmap(ProfileScreenActivity.avatarBitmap);
            pro.setVisibility(View.VISIBLE);
            profilepicText.setVisibility(View.GONE);
        }
        else if ((statusImage.isEmpty()) || (statusImage.equals("None")))
        {
            // The color is always the second ContactColor constant, with "#" prefixed for
            // parseColor. Its toString must therefore be bare hex digits.
            String statusColor = ContactColor.values()[1].toString();
            String letter = ApplicationLoader.getSplitStringForImage(name);
            TextDrawable img = mDrawableBuilder.build(letter, Color.parseColor("#" + statusColor));
            profilepicText.setImageDrawable(img);
            pro.setVisibility(View.GONE);
            profilepicText.setVisibility(View.VISIBLE);
        } else {
            pro.setImageBitmap(CompressedCode.StringToBitMap(statusImage));
            pro.setVisibility(View.VISIBLE);
            profilepicText.setVisibility(View.GONE);
        }
    }
    /**
     * Reads the preferences again on each call, so a refresh triggered by the service shows the
     * latest saved name.
     */
    private void refreshName()
    {
        SharedPreferences localSharedPreferences = ApplicationLoader.applicationContext.getSharedPreferences("EtherMsgconfiq", Context.MODE_PRIVATE);
        String statusName = localSharedPreferences.getString("user_firstName", "");
        tv_userName.setText(statusName);
    }
    private void refreshNumber()
    {
        SharedPreferences localSharedPreferences = ApplicationLoader.applicationContext.getSharedPreferences("EtherMsgconfiq", Context.MODE_PRIVATE);
        String statusNumber = localSharedPreferences.getString("user_phoneNum", "");
        tv_userPhone.setText(statusNumber);
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The builder is made once here, because refreshImage can run again on service callbacks
        // and reuses it.
        mDrawableBuilder = TextDrawable.builder().beginConfig().fontSize(Constant.circleFontSize)
                .bold().toUpperCase().endConfig().round();
        preferences = ApplicationLoader.applicationContext.getSharedPreferences("EtherMsgconfiq", Context.MODE_PRIVATE);
        // Icon indexes do not follow menu order; each item names its own index, and a missing
        // entry yields -1. The array is recycled only after every lookup.
        TypedArray icon = getResources().obtainTypedArray(R.array.nav_drawer_icons);
        navDrawerItems = new ArrayList<NavDrawerItem>();
        // The order of these adds fixes the positions passed to onDrawerItemSelected: 0 is the
        // invitation item and 8 is settings.
        navDrawerItems.add(new NavDrawerItem(getString(R.string.chatInvitation), icon.getResourceId(1, -1)));
        navDrawerItems.add(new NavDrawerItem(getString(R.string.createGroup), icon.getResourceId(0, -1)));
        navDrawerItems.add(new NavDrawerItem(getString(R.string.createHandle), icon.getResourceId(4, -1)));
        navDrawerItems.add(new NavDrawerItem(getString(R.string.createStore), icon.getResourceId(8, -1)));
        navDrawerItems.add(new NavDrawerItem(getString(R.string.joinHandle), icon.getResourceId(5, -1)));
        navDrawerItems.add(new NavDrawerItem(getString(R.string.feed), icon.getResourceId(6, -1)));
        navDrawerItems.add(new NavDrawerItem(getString(R.string.cart), icon.getResourceId(7, -1)));
        navDrawerItems.add(new NavDrawerItem(getString(R.string.inviteToApp), icon.getResourceId(2, -1)));
        navDrawerItems.add(new NavDrawerItem(getString(R.string.settings), icon.getResourceId(3, -1)));

        icon.recycle();
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        layout = inflater.inflate(R.layout.fragment_navigation_drawer, container, false);
        RelativeLayout header= (RelativeLayout)layout.findViewById(R.id.nav_header_container);
        ImageView cropimage = (ImageView) layout.findViewById(R.id.imageCrop);
        // Opening the account screen also finishes the host activity, so back does not return to
        // it.
        header.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getContext(), MyAccountActivity.class);
                startActivity(intent);
                getActivity().finish();
            }
        });

        // The "chatBackground" preference chooses how "chatBackgroundPath" is read: "camera" means
        // a file to sample, "drawable" an integer, and "Cache" a file decoded as is.
        if (preferences.getString("chatBackground", "").compareTo("camera") == 0) {
            Bitmap b;
            // Constant.chatBackground caches the cropped bitmap across screens, so the file is
            // decoded only when that cache is empty.
            if ((Constant.chatBackground) == null) {
                BitmapFactory.Options options = new BitmapFactory.Options();
                // The first decode with inJustDecodeBounds only fills outWidth/outHeight and
                // allocates no pixels.
                options.inJustDecodeBounds = true;
                BitmapFactory.decodeFile(preferences.getString("chatBackgroundPath", ""), options);
                DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
                int screenWidth = displayMetrics.widthPixels;
                int screenHeight = displayMetrics.heightPixels;
                int imageWidth = options.outWidth;
                int imageHeight = options.outHeight;
                int scale = 1;
                // Doubles the sample size while half the sampled size still reaches the threshold.
                // For a 4000x3000 image on a 1080-wide screen, 2000 and 1500 both reach 1080, so
                // scale becomes 2. Then 1000 and 750 fall short, giving inSampleSize 2.
                while (imageWidth / scale / 2 >= screenWidth && imageHeight / scale / 2 >= screenWidth) {
                    scale *= 2;
                }
                options.inSampleSize = scale;
                options.inJustDecodeBounds = false;

                b = BitmapFactory.decodeFile(preferences.getString("chatBackgroundPath", ""), options);
                if (b != null) {
                    // The shared cache gets a copy center-cropped to the screen, while this header
                    // shows the uncropped sampled bitmap.
                    Constant.chatBackground = BitmapUtil.decodeByteArrayWithCenterCrop(b, screenWidth, screenHeight);
                    cropimage.setImageBitmap(b);
                }
            } else {
                b = (Constant.chatBackground);
                cropimage.setImageBitmap(b);
            }
        } else if (preferences.getString("chatBackground", "").compareTo("drawable") == 0) {
            // Value 1 sets sidemenu_bg as the view background; any other value indexes
            // Constant.mImageIds and sets the image instead.
            if (Integer.parseInt(preferences.getString("chatBackgroundPath", "")) == 1) {
                cropimage.setBackgroundResource(R.drawable.sidemenu_bg);
            } else {
                int pos = Integer.parseInt(preferences.getString("chatBackgroundPath", ""));
                cropimage.setImageResource(Constant.mImageIds[pos]);
            }
        } else if (preferences.getString("chatBackground", "").compareTo("Cache") == 0) {
            // Decodes the whole file at full size on every view creation and overwrites the shared
            // cached background.
            Bitmap b = BitmapFactory.decodeFile(preferences.getString("chatBackgroundPath", ""));
            Constant.chatBackground = b;
            cropimage.setImageBitmap(b);

        }

        tv_userName=(TextView)layout.findViewById(R.id.tv_user_name);
        tv_userPhone =(TextView)layout.findViewById(R.id.tv_user_number);
        pro=(CircleImageView)layout.findViewById(R.id.profilepic);
        profilepicText=(ImageView) layout.findViewById(R.id.profilepicText);
        lock=(ImageView)layout.findViewById(R.id.lock);
        unlock=(ImageView)layout.findViewById(R.id.unlock);
        // Both icons start hidden and appear only when a passcode is enabled.
        lock.setVisibility(View.GONE);
        unlock.setVisibility(View.GONE);
try {
    // Shows unlock by default when a passcode exists, or lock when "lock_or_unlock" is true.
    // getBoolean throws ClassCastException for a non-boolean stored value, and that is reported
    // through trackException instead of crashing.
    if(Boolean.valueOf(preferences.getBoolean("passcode_enabled", false))) {
        lock.setVisibility(View.GONE);
        unlock.setVisibility(View.VISIBLE);
        try {
            if(Boolean.valueOf(preferences.getBoolean("lock_or_unlock", false))) {
                lock.setVisibility(View.VISIBLE);
                unlock.setVisibility(View.GONE);
            }
            else {
                lock.setVisibility(View.GONE);
                unlock.setVisibility(View.VISIBLE);
            }
        } catch (Exception e) {
            ApplicationLoader.trackException(e);
        }
    }
    else {
        lock.setVisibility(View.GONE);
        unlock.setVisibility(View.GONE);
    }
}
catch (Exception ex)
{
    ApplicationLoader.trackException(ex);
}
        unlock.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping unlock switches the icon to lock and stores both flags as true; apply
                // writes asynchronously.
                lock.setVisibility(View.VISIBLE);
                unlock.setVisibility(View.GONE);
                SharedPreferences.Editor editor = preferences.edit();
                editor.putBoolean("applock_enabled", true);
                editor.putBoolean("lock_or_unlock", true);
                editor.apply();
            }
        });
        lock.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping lock reverses the unlock handler, storing both flags as false and
                // showing unlock.
                lock.setVisibility(View.GONE);
                unlock.setVisibility(View.VISIBLE);
              SharedPreferences.Editor editor = preferences.edit();
                editor.putBoolean("applock_enabled", false);
                editor.putBoolean("lock_or_unlock", false);
                editor.apply();
            }
        });



        RelativeLayout support=(RelativeLayout)layout.findViewById(R.id.rl_support);
        RelativeLayout rate=(RelativeLayout)layout.findViewById(R.id.rl_rateUs);
        RecyclerView recyclerView = (RecyclerView) layout.findViewById(R.id.drawerList);
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        support.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i=new Intent(getActivity(),HelpActivity.class);
                getActivity().startActivity(i);
            }
        });
        rate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Uri uri = Uri.parse("market://details?id=" + getContext().getPackageName());
                Intent myAppLinkToMarket = new Intent(Intent.ACTION_VIEW, uri);
                getActivity().startActivity(myAppLinkToMarket);
            }
        });
        // The adapter is created only while attached to an activity.
        if (getActivity() != null) {
            adapter = new NavigationDrawerAdapter(getActivity(), navDrawerItems);
            recyclerView.setAdapter(adapter);
        }
        // Runs after the header views are found, because the refresh methods write into them.
        refreshName();
        refreshNumber();
        refreshImage();
        adapter.SetOnItemClickListener(new NavigationDrawerAdapter.OnItemClickListener() {

            @Override
            public void onItemClick(View view, int position) {
                // The selection goes to the host first, and the drawer closes 200 ms later on the
                // main thread's Handler.
                drawerListener.onDrawerItemSelected(view, position);
                Handler handler = new Handler(); //To handle close of drawer in a delay
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        mDrawerLayout.closeDrawer(containerView);
                    }
                }, 200);
            }


        });
        return layout;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Binding here pairs with the unbind in onStop, so the service callback is live only while
        // the fragment is started.
        doBindService();
    }

    @Override
    public void onStop() {
        super.onStop();
        if (bound) {
            getActivity().unbindService(serviceConnection);
            // The callback is cleared so the service stops calling into a stopped fragment.
            etherReceiveMsgServiceClass.setCallBackForFragment(null);
            etherReceiveMsgServiceClass = null;
            bound = false;
        }
    }

    /**
     * Shows a dialog titled with the app name. Send opens an email chooser addressed to
     * Constant.supportUrl with a fixed subject. Cancel only dismisses. The MyAppDialog style is
     * applied only above KitKat.
     */
    public void popup(Context context,String msg)

    {
        AlertDialog.Builder builder1;
        if(Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT) {
            builder1= new AlertDialog.Builder(context);
        }
        else
        {
            builder1 = new AlertDialog.Builder(context,R.style.MyAppDialog);
        }
        builder1.setTitle(context.getString(R.string.app_name));
        builder1.setMessage(msg);
        builder1.setPositiveButton(ApplicationLoader.getContext().getString(R.string.send), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts(
                        "mailto",Constant.supportUrl, null));
                intent.putExtra(Intent.EXTRA_SUBJECT, "Support query");
                startActivity(Intent.createChooser(intent, "Send email..."));

            }

        });
        builder1.setNegativeButton(ApplicationLoader.getContext().getString(R.string.cancel),
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });
        builder1.show();

    }

    public interface FragmentDrawerListener {
        void onDrawerItemSelected(View view, int position);
    }


    public void setDrawerListener(FragmentDrawerListener listener) {
        this.drawerListener = listener;
    }

    /**
     * The toggle links the toolbar's drawer icon to the drawer and redraws the options menu on
     * open and close. syncState is posted so it runs after layout and the icon matches the
     * drawer's restored state.
     */
    public void setUp(int fragmentId, DrawerLayout drawerLayout, final Toolbar toolbar) {
        containerView = getActivity().findViewById(fragmentId);
        mDrawerLayout = drawerLayout;
        mDrawerToggle = new ActionBarDrawerToggle(getActivity(), drawerLayout, toolbar, R.string.navigation_drawer_opened, R.string.navigation_drawer_closed) {
            @Override
            public void onDrawerClosed(View drawerView) {
                super.onDrawerClosed(drawerView);
                getActivity().invalidateOptionsMenu();
            }

            @Override
            public void onDrawerOpened(View drawerView) {
                super.onDrawerOpened(drawerView);
                getActivity().invalidateOptionsMenu();
            }

        };
        mDrawerLayout.setDrawerListener(mDrawerToggle);
        mDrawerLayout.post(new Runnable() {
            @Override
            public void run() {
                mDrawerToggle.syncState();
            }
        });
    }

    @Override
    public void refreshAddtoCart() {
        // Service callbacks may arrive off the main thread, so view work is posted to the UI
        // thread.
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if(adapter != null)
                    adapter.notifyDataSetChanged();
            }
        });
    }

    @Override
    public void refreshImageOrNameForOwn() {
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                refreshImage();
                refreshName();
            }
        });
    }

    @Override
    public void refreshNumberOwn() {
        getActivity().runOnUiThread(new Runnable() {
            public void run() {
                refreshNumber();
            }
        });
    }



    /**
     * Turns raw touches on a RecyclerView into click and long-click callbacks for the child under
     * the finger. onSingleTapUp returns true, so the detector reports a completed tap, which
     * triggers onClick. onInterceptTouchEvent always returns false, so the RecyclerView still
     * receives every event and keeps scrolling.
     */
    static class RecyclerTouchListener implements RecyclerView.OnItemTouchListener {

        private GestureDetector gestureDetector;
        private ClickListener clickListener;

        public RecyclerTouchListener(final Context context, final RecyclerView recyclerView, final ClickListener listener) {
            this.clickListener = listener;
            gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
                @Override
                public boolean onSingleTapUp(MotionEvent e) {
                    return true;
                }

                @Override
                public void onLongPress(MotionEvent e) {
                    // Long presses come from the detector's own callback rather than from the
                    // intercept return value, and are skipped when no child lies under the touch.
                    View child = recyclerView.findChildViewUnder(e.getX(), e.getY());
                    if (child != null && listener != null) {
                        listener.onLongClick(child, recyclerView.getChildPosition(child));
                    }
                }
            });
        }

        @Override
        public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {

            View child = rv.findChildViewUnder(e.getX(), e.getY());
            if (child != null && clickListener != null && gestureDetector.onTouchEvent(e)) {
                clickListener.onClick(child, rv.getChildPosition(child));
            }

            return false;
        }

        @Override
        public void onTouchEvent(RecyclerView rv, MotionEvent e) {

        }

        @Override
        public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {

        }
    }
    /**
     * Lets RecyclerTouchListener report taps and long presses with the child view and its adapter
     * position.
     */
    public interface ClickListener {
        void onClick(View view, int position);

        void onLongClick(View view, int position);
    }

}
