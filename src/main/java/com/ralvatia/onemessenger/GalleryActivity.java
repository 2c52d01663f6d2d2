/*
 * Shows a pager of local image files with a thumbnail strip and a caption box, so the user can
 * give each image a caption, delete images and send the rest. The image list is the static
 * Constant.ShareArrayUri. The pager adapter holds that same list object, so removing a page
 * through the adapter also shrinks the shared list. Intent extras pick one of three modes: sharing
 * to chats chosen earlier (isShare), a captured photo (capture), or album picks whose ids, paths
 * and captions live in ChatAlbumNameActivity's static maps. In share mode the send button starts a
 * background task that sends the images to the chats in Constant.forwardMap, uploads queued chats
 * and returns to the main screen; the other modes hand the lists to ChatScreenActivity. Leaving
 * through back or home clears the shared share state.
 */
package com.ralvatia.onemessenger;

import android.annotation.TargetApi;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.GlideDrawableImageViewTarget;

import extra.ChatDetails;
import extra.EmojiGalleryLayout;
import extra.Foreground;
import extra.ForwardMap;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;

import okhttp3.ConnectionPool;
import okhttp3.OkHttpClient;

import utils.Constant;
import utils.MethodClass;
import utils.ZoomOutPageTransformer;

public class GalleryActivity extends AppCompatActivity {

    private EditText et_fileText;
    private View sendBtn;
    /**
     * Keys of ChatAlbumNameActivity.imageTextIds in that map's iteration order, so page i's
     * caption id is valueText.get(i); used only in album mode and rebuilt on create and on every
     * page selection there.
     */
    private ArrayList<Integer> valueText;
    /**
     * Index of the page now shown; the caption watcher and the delete button act on this index. It
     * starts at 0 and is changed only in onPageSelected.
     */
    private int positionValue = 0;
   /**
    * Captions keyed by image path in share and capture modes; being a LinkedHashMap, values()
    * comes back in insertion order, which is how send pairs captions with images.
    */
   private Map<String, String> mapShareText = new LinkedHashMap<String, String>();
    private  boolean isShare = false;
    /**
     * chatModeId, chatModeType, isActive, isDecline, chatId and type are read from the launching
     * intent and only passed on unchanged to ChatScreenActivity.
     */
    private String chatModeId = "";
    private String chatModeType = "";
    private int isActive = 0;
    private int isDecline = 0;
    private String chatId = "";
    private String type = "";
    /**
     * Single image path from the intent; when non-empty in share or capture mode it is appended to
     * ShareArrayUri and switches on singleImage, and ForwardSingleMsg sends this path.
     */
    private String path = "";
    /**
     * Shared by both send tasks: onPreExecute assigns it and dismissProgressDialog reads whatever
     * dialog it holds at that moment.
     */
    private ProgressDialog pDialog;
    /**
     * Screen width in pixels, used by change() to centre the selected thumbnail in the strip.
     */
    private int screenWidth;
    /**
     * Set in onCreate and reset to null in onDestroy, so getInstance returns null once no gallery
     * screen is alive.
     */
    public static GalleryActivity galleryActivity = null;
    /**
     * True when the screen was opened for one path from the intent; send then uses the
     * single-image routes.
     */
    private boolean singleImage = false;
    /**
     * Static so hideSlide and showSlide can toggle the thumbnail strip from outside; onDestroy
     * nulls it, and those methods do nothing while it is null.
     */
    public static HorizontalScrollView hori;
    private EmojiGalleryLayout emojiGalleryLayout;
    private GalleryPagerAdapter _adapter;
    LinearLayout thumbnailLayout;
    ViewPager viewPager;
    /**
     * Captured-photo mode; captions are then kept in mapShareText as in share mode, not in the
     * album maps.
     */
    private boolean capture = false;

    /**
     * Returns the live gallery screen, or null before onCreate or after onDestroy.
     */
    public static GalleryActivity getInstance() {
        return galleryActivity;
    }

    /**
     * Hides the thumbnail strip; a no-op when no gallery screen has set hori.
     */
    public static void hideSlide() {
        if (hori != null) {
            hori.setVisibility(View.GONE);
        }

    }

    /**
     * Shows the thumbnail strip again; a no-op when hori is null.
     */
    public static void showSlide() {
        if (hori != null) {
            hori.setVisibility(View.VISIBLE);
        }

    }

    /**
     * The first back closes the emoji panel and brings the strip back; only when the panel is
     * closed does back clear the shared share lists and finish.
     */
    @Override
    public void onBackPressed() {
        if (emojiGalleryLayout.checkEmojiVisible()) {
            hori.setVisibility(View.VISIBLE);
            emojiGalleryLayout.onBackPressed();
        } else {

            MainScreenActivity.isShare = false;
            // ShareArrayUri is cleared here and in the home handler but not in onDestroy, so any
            // other way of leaving keeps the list.
            Constant.ShareArrayUri.clear();
            Constant.msgTypeShare = 0;
            Constant.msgTypeValueShare = "";
            Constant.ShareArrayPathFile.clear();
            Constant.forwardMap.clear();
            finish();

        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        Foreground.setLocale();
        setContentView(R.layout.activity_gallery);
        // Published before the views are set up so getInstance and the static slide methods can
        // reach this screen.
        galleryActivity=this;
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar_transparent);

        if (toolbar != null) {

            toolbar.setLogo(R.drawable.topbar_icon);
            setSupportActionBar(toolbar);
            // From API 21 the layout is drawn under the status bar, so the transparent toolbar
            // sits over the image.
            if (Build.VERSION.SDK_INT >= 21) {
                getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                        | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
            }
            toolbar.setNavigationIcon(R.drawable.back_btn);
            toolbar.setTitle(getString(R.string.gallery));

        }


        // Missing string extras come back as null; path is checked for null below, and the other
        // strings are only passed on.
        Intent intent = getIntent();
        isShare = intent.getBooleanExtra("isShare", false);
        chatModeId = intent.getStringExtra("chatModeId");
        chatModeType = intent.getStringExtra("chatModeType");
        isActive = intent.getIntExtra("isActive", 0);
        isDecline = intent.getIntExtra("isDecline", 0);
        chatId = intent.getStringExtra("chatId");
        type = intent.getStringExtra("type");
        path = intent.getStringExtra("path");
        capture = intent.getBooleanExtra("capture", false);
        intent.getBooleanExtra("isGroup", false);
        final String imageText = intent.getStringExtra("imagetext");
        Constant.actionType = "";
        DisplayMetrics displaymetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);

        // Raw pixel width of the default display, matching the pixel values that View.getLeft and
        // getWidth return in change().
        screenWidth = displaymetrics.widthPixels;

        // The emoji layout supplies the caption field and the send button; the listeners below use
        // both, so R.id.msg must be an EmojiGalleryLayout in activity_gallery.
        emojiGalleryLayout = (EmojiGalleryLayout) findViewById(R.id.msg);
        if (emojiGalleryLayout != null) {
            emojiGalleryLayout.setup(this);
        }
        if (emojiGalleryLayout != null) {
            et_fileText = emojiGalleryLayout.getEditText();
            sendBtn = emojiGalleryLayout.getSendBtn();
            // Pre-fills the caption box with text handed in by the caller.
            if (imageText != null && !imageText.isEmpty()) {
                et_fileText.setText(imageText);
            }

        }

        // Each edit stores the trimmed caption for the current page: by path in mapShareText in
        // share or capture mode, else by album id through valueText in imageTextIds. For example,
        // typing "hi " on page 2 stores "hi" under ShareArrayUri.get(2). Programmatic setText
        // calls also fire this watcher and write the loaded text back under the same key.
        et_fileText.addTextChangedListener(new TextWatcher() {
            @TargetApi(Build.VERSION_CODES.GINGERBREAD)
            @Override
            public void afterTextChanged(Editable s) {
                if (isShare || capture) {
                    mapShareText.put(Constant.ShareArrayUri.get(positionValue), et_fileText.getText().toString().trim());
                } else {
                    ChatAlbumNameActivity.imageTextIds.put(valueText.get(positionValue), et_fileText.getText().toString().trim());
                }

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }
        });

        if (isShare) {
            if (Constant.ShareArrayUri.size() > positionValue) {

                if (mapShareText.containsKey(Constant.ShareArrayUri.get(positionValue))) {
                    String value = mapShareText.get(Constant.ShareArrayUri.get(positionValue));
                    et_fileText.setText(value.trim());
                }

            }

        } else {
            // Album mode: the caption for page 0 is loaded by the id at the same index in
            // valueText.
            if (!capture) {
                // The copy iterates imageTextIds in that map's own order; valueText.get(i) must
                // name the same image as ShareArrayUri.get(i), which is built from imageIds in the
                // same way below.
                Map<Integer, String> hashMap = new LinkedHashMap<Integer, String>(ChatAlbumNameActivity.imageTextIds);
                Integer[] IntegerArray = new Integer[hashMap.size()];
                valueText = new ArrayList<>(Arrays.asList(hashMap.keySet().toArray(IntegerArray)));
                if (valueText.size() > positionValue) {
                    if (ChatAlbumNameActivity.imageTextIds.containsKey(valueText.get(positionValue))) {
                        String value = ChatAlbumNameActivity.imageTextIds.get(valueText.get(positionValue));
                        et_fileText.setText(value.trim());
                    }

                }

            } else {
                if (Constant.ShareArrayUri.size() > positionValue) {

                    if (mapShareText.containsKey(Constant.ShareArrayUri.get(positionValue))) {
                        String value = mapShareText.get(Constant.ShareArrayUri.get(positionValue));
                        et_fileText.setText(value.trim());
                    }

                }
            }

        }

        // Builds the image list and blank captions. In share mode with no path, each queued path
        // gets an empty caption, so [a, b] gives {a:"", b:""} and send later finds one caption per
        // image.
        if (isShare) {
            if (path == null || path.isEmpty()) {
                for (int i = 0; i < Constant.ShareArrayUri.size(); i++) {
                    mapShareText.put(Constant.ShareArrayUri.get(i), "");
                }
            } else {
                // Single-image share: the path gets the caller's caption or an empty one.
                singleImage = true;
                if (imageText != null && !imageText.isEmpty()) {
                    mapShareText.put(path, imageText);
                } else {
                    mapShareText.put(path, "");
                }

                // Appended, not replacing, so any paths already in ShareArrayUri stay in the list.
                Constant.ShareArrayUri.add(path);

            }
        } else {
            if (!capture) {
                // Album mode replaces ShareArrayUri with a new list of imageIds' values in map
                // order; that new list object is what the adapter receives below.
                Map<Integer, String> hashMap = new LinkedHashMap<Integer, String>(ChatAlbumNameActivity.imageIds);
                String[] values = new String[hashMap.size()];
                Constant.ShareArrayUri = new ArrayList<String>(Arrays.asList(hashMap.values().toArray(values)));
            } else {
                // Captured-photo mode follows the share rules, except that the single path always
                // starts with an empty caption.
                if (path == null || path.isEmpty()) {
                    for (int i = 0; i < Constant.ShareArrayUri.size(); i++) {
                        mapShareText.put(Constant.ShareArrayUri.get(i), "");
                    }
                } else {
                    singleImage = true;
                    mapShareText.put(path, "");
                    Constant.ShareArrayUri.add(path);

                }
            }
        }

        // Delete removes the current page and its caption (and, in album mode, its album entries),
        // then selects a neighbour. With 3 images, deleting page 2 leaves size 2, and 2 <= 3
        // selects page 1; deleting page 0 leaves size 2, 2 <= 1 fails, so page 0 stays selected
        // and now shows the next image. When the list ends up empty, or the index or path cannot
        // be found, every album map and the list are cleared and the check at the end closes the
        // screen.
        ImageView delete = (ImageView) toolbar.findViewById(R.id.delete);
        delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (isShare) {

                    if (positionValue < Constant.ShareArrayUri.size()) {
                        mapShareText.remove(Constant.ShareArrayUri.get(positionValue));
                        // The adapter was given Constant.ShareArrayUri itself, so this call
                        // removes the path from the shared list too; the size checks that follow
                        // see the shrunk list.
                        int pos = _adapter.removeView(viewPager, positionValue);

                        if (Constant.ShareArrayUri.size() > 0) {
                            if (Constant.ShareArrayUri.size() <= pos + 1) {
                                viewPager.setCurrentItem(pos - 1);
                            } else {
                                viewPager.setCurrentItem(pos);
                            }

                        } else {
                            ChatAlbumNameActivity.imageIds.clear();
                            ChatAlbumNameActivity.imageTextIds.clear();
                            ChatAlbumNameActivity.imageIdsByPath.clear();
                            Constant.ShareArrayUri.clear();

                        }
                    } else {
                        ChatAlbumNameActivity.imageIds.clear();
                        ChatAlbumNameActivity.imageTextIds.clear();
                        ChatAlbumNameActivity.imageIdsByPath.clear();
                        Constant.ShareArrayUri.clear();

                    }
                } else {
                    // Capture mode repeats the share-mode steps, since both keep captions by path
                    // in mapShareText.
                    if (capture) {
                        if (positionValue < Constant.ShareArrayUri.size()) {
                            mapShareText.remove(Constant.ShareArrayUri.get(positionValue));
                            int pos = _adapter.removeView(viewPager, positionValue);

                            if (Constant.ShareArrayUri.size() > 0) {
                                if (Constant.ShareArrayUri.size() <= pos + 1) {
                                    viewPager.setCurrentItem(pos - 1);
                                } else {
                                    viewPager.setCurrentItem(pos);
                                }

                            } else {

                                ChatAlbumNameActivity.imageIds.clear();
                                ChatAlbumNameActivity.imageTextIds.clear();
                                ChatAlbumNameActivity.imageIdsByPath.clear();
                                Constant.ShareArrayUri.clear();

                            }
                        } else {
                            ChatAlbumNameActivity.imageIds.clear();
                            ChatAlbumNameActivity.imageTextIds.clear();
                            ChatAlbumNameActivity.imageIdsByPath.clear();
                            Constant.ShareArrayUri.clear();

                        }

                    } else {

                        if (positionValue < Constant.ShareArrayUri.size()) {
                            // Album mode maps the path back to its album id through
                            // imageIdsByPath, so the id's entries in imageIds and imageTextIds go
                            // before the page does.
                            if (ChatAlbumNameActivity.imageIdsByPath.containsKey(Constant.ShareArrayUri.get(positionValue))) {
                                Integer idNo = ChatAlbumNameActivity.imageIdsByPath.get(Constant.ShareArrayUri.get(positionValue));
                                ChatAlbumNameActivity.imageIds.remove(idNo);
                                ChatAlbumNameActivity.imageTextIds.remove(idNo);
                                ChatAlbumNameActivity.imageIdsByPath.remove(Constant.ShareArrayUri.get(positionValue));
                                int pos = _adapter.removeView(viewPager, positionValue);

                                if (Constant.ShareArrayUri.size() > 0) {
                                    if (Constant.ShareArrayUri.size() <= pos + 1) {
                                        viewPager.setCurrentItem(pos - 1);
                                    } else {
                                        viewPager.setCurrentItem(pos);
                                    }

                                } else {
                                    ChatAlbumNameActivity.imageIds.clear();
                                    ChatAlbumNameActivity.imageTextIds.clear();
                                    ChatAlbumNameActivity.imageIdsByPath.clear();
                                    Constant.ShareArrayUri.clear();

                                }
                            } else {
                                ChatAlbumNameActivity.imageIds.clear();
                                ChatAlbumNameActivity.imageTextIds.clear();
                                ChatAlbumNameActivity.imageIdsByPath.clear();
                                Constant.ShareArrayUri.clear();

                            }
                        } else {
                            ChatAlbumNameActivity.imageIds.clear();
                            ChatAlbumNameActivity.imageTextIds.clear();
                            ChatAlbumNameActivity.imageIdsByPath.clear();
                            Constant.ShareArrayUri.clear();

                        }


                    }

                }

                // With no images left there is nothing to show or send, so the screen closes.
                if (Constant.ShareArrayUri.size() == 0) {

                    finish();

                }
            }
        });

        // Send routes by mode. Share mode starts a background forward task and shows a progress
        // dialog. Capture mode and album mode store the lists in Constant and open
        // ChatScreenActivity. NEW_TASK with CLEAR_TOP brings a running chat screen to the front
        // and closes the activities above it.
        sendBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isShare) {
                    if (singleImage) {
                        if (mapShareText.size() > 0) {
                            Map<String, String> hashMap = new LinkedHashMap<String, String>(mapShareText);
                            String[] values = new String[hashMap.size()];

                            // In single-image share mode mapShareText holds only the path's entry,
                            // so index 0 is that image's caption.
                            Constant.ShareArrayText = new ArrayList<String>(Arrays.asList(hashMap.values().toArray(values)));
                            new ForwardSingleMsg(true, GalleryActivity.this, Constant.ShareArrayText.get(0)).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[0]);

                        }
                    } else {
                        if (mapShareText.size() > 0) {
                            Map<String, String> hashMap = new LinkedHashMap<String, String>(mapShareText);
                            String[] values = new String[hashMap.size()];
                            // Captions come out in mapShareText's insertion order, matching the
                            // order of ShareArrayUri entries added in onCreate.
                            Constant.ShareArrayText = new ArrayList<String>(Arrays.asList(hashMap.values().toArray(values)));

                            // The task gets its own copies of the lists and the target map, so
                            // later clearing of the shared collections does not change what it
                            // iterates.
                            ArrayList<String> ShareArrayUri = new ArrayList<>(Constant.ShareArrayUri);
                            ArrayList<String> ShareArrayText =  new ArrayList<>(Constant.ShareArrayText);
                            ConcurrentHashMap<String, ForwardMap> forwardMap = new ConcurrentHashMap<>(Constant.forwardMap);



                            new ForwardMultipleMsgOne(true, GalleryActivity.this, Constant.msgTypeShare,ShareArrayUri,ShareArrayText,forwardMap).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[0]);

                        }
                    }

                }

                // In capture mode only the single-image case opens the chat screen; with no path
                // from the intent this block sends nothing.
                if (capture) {
                    if (singleImage) {
                        if (mapShareText.size() > 0) {
                            Map<String, String> hashMap = new LinkedHashMap<String, String>(mapShareText);
                            String[] values = new String[hashMap.size()];
                            Constant.ShareArrayText = new ArrayList<String>(Arrays.asList(hashMap.values().toArray(values)));

                            Intent intent = new Intent(GalleryActivity.this, ChatScreenActivity.class);
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                                    | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            intent.putExtra("isShare", false);
                            intent.putExtra("chatModeId", chatModeId);
                            intent.putExtra("chatModeType", chatModeType);
                            intent.putExtra("isActive", isActive);
                            intent.putExtra("isDecline", isDecline);
                            intent.putExtra("chatId", chatId);
                            intent.putExtra("imageView", true);
                            intent.putExtra("type", type);
                            startActivity(intent);


                        }
                    }
                } else {
                    // Album mode rebuilds ShareArrayUri and ShareArrayText from imageIds and
                    // imageTextIds, so index i pairs a path with its caption only while both maps
                    // iterate in the same id order.
                    if (ChatAlbumNameActivity.imageIds.size() > 0) {
                        sendBtn.setClickable(true);
                        Map<Integer, String> hashMap = new LinkedHashMap<Integer, String>(ChatAlbumNameActivity.imageIds);
                        String[] values = new String[hashMap.size()];
                        Constant.ShareArrayUri = new ArrayList<String>(Arrays.asList(hashMap.values().toArray(values)));
                        Constant.setFlagChangeChat(false);

                        Map<Integer, String> hashMapText = new LinkedHashMap<Integer, String>(ChatAlbumNameActivity.imageTextIds);
                        String[] valuesText = new String[hashMapText.size()];
                        Constant.ShareArrayText = new ArrayList<String>(Arrays.asList(hashMapText.values().toArray(valuesText)));
                        Intent intent = new Intent(GalleryActivity.this, ChatScreenActivity.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                                | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        intent.putExtra("isShare", false);
                        intent.putExtra("chatModeId", chatModeId);
                        intent.putExtra("chatModeType", chatModeType);
                        intent.putExtra("isActive", isActive);
                        intent.putExtra("isDecline", isDecline);
                        intent.putExtra("chatId", chatId);
                        intent.putExtra("imageView", true);
                        intent.putExtra("type", type);
                        startActivity(intent);


                    } else {
                        sendBtn.setClickable(true);
                    }

                }


            }
        });
        // The strip's visibility is restored here because hideSlide may have hidden it while
        // another screen was open.
        hori = (HorizontalScrollView) findViewById(R.id.hori);
        hori.setVisibility(View.VISIBLE);
        viewPager = (ViewPager) findViewById(R.id.pager);
        // Passing true draws the pages in reverse order, so the page on the right is drawn below
        // the one on the left while the zoom-out effect runs.
        viewPager.setPageTransformer(true, new ZoomOutPageTransformer());
        thumbnailLayout = (LinearLayout) findViewById(R.id.thumbnails);


        // The adapter keeps a reference to this list, not a copy.
        _adapter = new GalleryPagerAdapter(this, isShare, Constant.ShareArrayUri, capture);
        viewPager.setAdapter(_adapter);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // The index is updated before setText so that the caption watcher, fired by
                // setText, writes under the new page's key.
                positionValue = position;
                // Finds the thumbnail by child index, which relies on thumbnails having been added
                // in page order.
                _adapter.change(position, thumbnailLayout.getChildAt(position));


                if (isShare || capture) {

                    if (Constant.ShareArrayUri.size() > position) {

                        if (mapShareText.containsKey(Constant.ShareArrayUri.get(position))) {
                            String value = mapShareText.get(Constant.ShareArrayUri.get(position));
                            et_fileText.setText(value);
                        }

                    }

                } else {
                    // valueText is rebuilt on each selection so it reflects album entries removed
                    // by delete.
                    Map<Integer, String> hashMap = new LinkedHashMap<Integer, String>(ChatAlbumNameActivity.imageTextIds);
                    Integer[] IntegerArray = new Integer[hashMap.size()];
                    valueText = new ArrayList<>(Arrays.asList(hashMap.keySet().toArray(IntegerArray)));
                    if (ChatAlbumNameActivity.imageTextIds.containsKey(valueText.get(position))) {
                        String value = ChatAlbumNameActivity.imageTextIds.get(valueText.get(position));
                        et_fileText.setText(value);
                    }
                }

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        // Thumbnails are created inside instantiateItem, so keeping every page alive builds the
        // whole strip at once. The limit is set once from the initial count; ViewPager raises
        // values below 1 to 1, so an empty list still works.
        viewPager.setOffscreenPageLimit(Constant.ShareArrayUri.size());
    }





    /**
     * Pages show one image per path. Each page creation also appends a matching thumbnail to the
     * activity's thumbnailLayout, so the adapter keeps no thumbnail list and pages and thumbnails
     * line up by creation order.
     */
    class GalleryPagerAdapter extends PagerAdapter {

        // Declare Variables
        Context context;
        LayoutInflater inflater;
        /**
         * The same list as Constant.ShareArrayUri at construction time; removeView edits it in
         * place.
         */
        ArrayList<String> imagePaths;
        boolean isShare = false;
        boolean isCapture = false;

        public GalleryPagerAdapter(Context context, boolean isShare, ArrayList<String> imagePaths, boolean isCapture) {
            this.context = context;
            this.isShare = isShare;
            this.isCapture = isCapture;
            this.imagePaths = imagePaths;
            inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public int getCount() {
            // The page count follows the shared list, so changes made to it elsewhere also change
            // the count.
            return imagePaths.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // instantiateItem returns the inflated root, cast to LinearLayout here and in
            // destroyItem, so pager_gallery_item's root must be a LinearLayout.
            return view == ((LinearLayout) object);
        }

        @Override
        public Object instantiateItem(ViewGroup container, final int position) {

            // Inflated with attachToRoot false and added by hand, so the inflated root itself is
            // returned as the page key.
            View itemView = inflater.inflate(R.layout.pager_gallery_item,
                    container, false);
            container.addView(itemView);

            // Thumbnail size and margins are raw pixels, not density-independent units, so
            // thumbnails look smaller on denser screens.
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(140, 140);
            params.setMargins(10, 10, 10, 10);
            // Thumbnail shown in the strip below the pager
            final ImageView imgThumb = new ImageView(context);
            imgThumb.setScaleType(ImageView.ScaleType.CENTER_CROP);
            imgThumb.setLayoutParams(params);
            imgThumb.setAdjustViewBounds(true);

            // Clicking a thumbnail selects its page and swaps the backgrounds: the clicked view
            // gets the selected background and every other thumbnail the unselected one. The
            // position is captured when the page is created; removeView rebuilds all pages, so the
            // captured positions stay current.
            imgThumb.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    for (int i = 0; i < thumbnailLayout.getChildCount(); i++) {
                        final View thumbnail = thumbnailLayout.getChildAt(i);
                        if (thumbnail == v) {
                            viewPager.setCurrentItem(position);
                            imgThumb.setBackgroundResource(R.drawable.selected_image);
                        } else {
                            thumbnail.setBackgroundResource(R.drawable.selected_imageun);
                        }
                    }
                }
            });
            // Appended as the page is created, so strip order equals the order in which pages were
            // instantiated.
            thumbnailLayout.addView(imgThumb);

            // Locate the ImageView in pager_gallery_item.xml
            ImageView img = (ImageView) itemView.findViewById(R.id.image);
            Glide.with(context)
                    .load("file://" + imagePaths.get(position))
                    .diskCacheStrategy(DiskCacheStrategy.NONE)
                    .skipMemoryCache(true)
                    .into(new GlideDrawableImageViewTarget(img) {

                        // Delegates to the base target, which sets the drawable on the view.
                        @Override
                        public void onResourceReady(GlideDrawable resource, GlideAnimation<? super GlideDrawable> animation) {
                            super.onResourceReady(resource, animation);
                        }

                        // Overriding without calling super means no error drawable is set; a
                        // failed load leaves the view as it was.
                        @Override
                        public void onLoadFailed(Exception e, Drawable errorDrawable) {
                        }
                    });

            // Same load for the thumbnail; as with the page, skipping the caches decodes the file
            // again for this smaller view.
            Glide.with(context)
                    .load("file://" + imagePaths.get(position))
                    .diskCacheStrategy(DiskCacheStrategy.NONE)
                    .skipMemoryCache(true)
                    .into(new GlideDrawableImageViewTarget(imgThumb) {

                        @Override
                        public void onResourceReady(GlideDrawable resource, GlideAnimation<? super GlideDrawable> animation) {
                            super.onResourceReady(resource, animation);
                        }

                        @Override
                        public void onLoadFailed(Exception e, Drawable errorDrawable) {
                        }
                    });

            return itemView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            if (container != null) {
                container.removeView((LinearLayout) object);
            }
        }

        /**
         * Detaching the adapter first, removing the path and all thumbnails, then attaching it
         * again makes the pager create every page anew, and those pages rebuild the strip from the
         * shorter list. It returns the index it was given, which the delete handler uses to choose
         * the next page.
         */
        public int removeView(ViewPager pager, int position) {
            pager.setAdapter(null);
            imagePaths.remove(position);
            thumbnailLayout.removeAllViews();
            pager.setAdapter(this);
            return position;
        }

        /**
         * Gives the thumbnail that matches view the selected background and scrolls the strip so
         * it sits in the centre. For a thumbnail at left 800 and width 140 on a 1080-pixel screen:
         * 800 - 540 + 70 = 330, so the strip scrolls to 330 and the thumbnail's centre at 870
         * lands at 330 + 540. If view is null, no thumbnail matches and all of them get the
         * unselected background.
         */
        public void change(int position, View view) {

            for (int i = 0; i < thumbnailLayout.getChildCount(); i++) {
                final View thumbnail = thumbnailLayout.getChildAt(i);
                if (thumbnail == view) {
                    viewPager.setCurrentItem(position);
                    thumbnail.setBackgroundResource(R.drawable.selected_image);
                    final int left = thumbnail.getLeft() - screenWidth / 2 + thumbnail.getWidth() / 2;
                    hori.smoothScrollTo(left, 0);
                } else {
                    thumbnail.setBackgroundResource(R.drawable.selected_imageun);
                }
            }
        }
    }

    /**
     * Adds the menu_plane items to the toolbar.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_plane, menu);
        return true;
    }

    /**
     * Clears the share type, paths and targets, and drops the static references so getInstance,
     * hideSlide and showSlide stop reaching this screen.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        MainScreenActivity.isShare = false;
        Constant.msgTypeShare = 0;
        Constant.msgTypeValueShare = "";
        Constant.ShareArrayPathFile.clear();
        Constant.forwardMap.clear();
        finish();
        galleryActivity = null;
        hori = null;
    }

    /**
     * The toolbar's home button acts like back: it closes the emoji panel first, otherwise it
     * clears the share state and finishes.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == android.R.id.home) {

            if (emojiGalleryLayout.checkEmojiVisible()) {
                hori.setVisibility(View.VISIBLE);
                emojiGalleryLayout.onBackPressed();
            } else {

                MainScreenActivity.isShare = false;
                Constant.ShareArrayUri.clear();
                Constant.msgTypeShare = 0;
                Constant.msgTypeValueShare = "";
                Constant.ShareArrayPathFile.clear();
                Constant.forwardMap.clear();
                finish();

            }
            return true;
        }

        return super.onOptionsItemSelected(item);
    }


    /**
     * Sends several images to several chats in the background. onPreExecute shows a progress
     * dialog the user cannot cancel. forwardToChats sends every image to every chat in its copy of
     * the target map, uploads each chat queued in Constant.sharedMsgMultipleChat, then posts a
     * toast and a return to the main screen. onPostExecute dismisses the dialog.
     */
    public class ForwardMultipleMsgOne extends AsyncTask {

        private final Context context;
        private boolean isShare;
        private final int msgTypeShare;
        /**
         * ShareArrayUri, ShareArrayText and forwardMap hold the copies made by the send handler.
         */
        private ArrayList<String> ShareArrayUri;
        private ArrayList<String> ShareArrayText;
        private ConcurrentHashMap<String, ForwardMap> forwardMap;

        public ForwardMultipleMsgOne(boolean isShare, Context context, int msgTypeShare, ArrayList<String> ShareArrayUri, ArrayList<String> ShareArrayText, ConcurrentHashMap<String, ForwardMap> forwardMap) {

            this.isShare = isShare;
            this.context = context;
            this.msgTypeShare = msgTypeShare;
            this.ShareArrayUri = ShareArrayUri;
            this.ShareArrayText = ShareArrayText;
            this.forwardMap = forwardMap;

        }

        @TargetApi(Build.VERSION_CODES.GINGERBREAD)
        @Override
        protected Object doInBackground(Object[] params) {
            // The caller passes new String[0], so the array really is a String[] and the cast
            // holds; no parameter is read.
            return forwardToChats((String[]) params);
        }

        @TargetApi(Build.VERSION_CODES.GINGERBREAD)
        protected String forwardToChats(String... params) {
            String key = "";

            // For each target chat, all images go out through forwardMultipleMsg; then the shared
            // Constant send flags are reset before the next chat.
            for (Map.Entry<String, ForwardMap> entry : forwardMap.entrySet()) {

                key = entry.getKey();
                ForwardMap value = entry.getValue();

                Constant.forwordMsg = false;

                forwardMultipleMsg(isShare, key, value.isGroup(), msgTypeShare, ShareArrayUri, ShareArrayText);

                Constant.setTempId("");
                Constant.setFlagChangeChat(true);
                Constant.timeStamp = 1;
                Constant.msgCountFlag = false;

            }


            // Each chat queued in sharedMsgMultipleChat gets an upload with a fresh pair of OkHttp
            // clients: 120-second connect, write and read timeouts and a pool keeping one idle
            // connection for 120 seconds. key still holds the last key of the loop above, or "" if
            // the map was empty, and the group flag is looked up by that key.
            for (Map.Entry<String, ChatDetails> chatEntry : Constant.sharedMsgMultipleChat.entrySet()) {
                ChatDetails chatDetails = chatEntry.getValue();

                String type = "image";

                OkHttpClient client = new OkHttpClient.Builder()
                        .connectTimeout(120, TimeUnit.SECONDS)
                        .writeTimeout(120, TimeUnit.SECONDS)
                        .readTimeout(120, TimeUnit.SECONDS)
                        .connectionPool(new ConnectionPool(1, 120, TimeUnit.SECONDS))
                        .build();

                OkHttpClient secondClient = new OkHttpClient.Builder()
                        .connectTimeout(120, TimeUnit.SECONDS)
                        .writeTimeout(120, TimeUnit.SECONDS)
                        .readTimeout(120, TimeUnit.SECONDS)
                        .connectionPool(new ConnectionPool(1, 120, TimeUnit.SECONDS))
                        .build();

                ChatScreenActivity.startUploadImage(client, secondClient, context, chatDetails.getId(), type, chatDetails, key, "", true,
                        forwardMap.containsKey(key) && forwardMap.get(key).isGroup(), "", "", "");

            }

            Constant.sharedMsgMultipleChat.clear();
            Constant.forwordMsg = false;


            isShare = false;
            // Toasts and starting an activity are done on the main thread. The count shown is the
            // size of this task's copy of the map.
            runOnUiThread(new Runnable() {
                public void run() {

                    Toast.makeText(GalleryActivity.this, getString(R.string.shareTo) + " " + forwardMap.size() + " " + getString(R.string.chats), Toast.LENGTH_SHORT).show();
                    MainScreenActivity.isShare = false;
                    Constant.ShareArrayUri.clear();
                    Constant.msgTypeShare = 0;
                    Constant.msgTypeValueShare = "";
                    Constant.ShareArrayPathFile.clear();
                    Intent intent = new Intent(GalleryActivity.this, MainScreenActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                            | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                    finish();
                    Constant.forwardMap.clear();

                }
            });

            return null;
        }

        @Override
        protected void onPostExecute(Object result) {
            // forwardToChats returns null, so result is null and serves only to match the
            // signature.
            dismissProgressDialog((String) result);
        }


        @Override
        protected void onPreExecute() {

            // Above API 19 the dialog uses the app's dialog theme.
            if (Build.VERSION.SDK_INT > 19) {
                pDialog = new ProgressDialog(GalleryActivity.this, R.style.MyAppDialog);
            } else {
                pDialog = new ProgressDialog(GalleryActivity.this);
            }
            pDialog.setIndeterminate(true);
            pDialog.setMessage(getString(R.string.pleaseWait));
            pDialog.setCancelable(false);
            pDialog.show();
            super.onPreExecute();
        }


        /**
         * Dismissal is wrapped in a try so an exception thrown by a dialog whose window is already
         * gone, for instance after finish, is ignored.
         */
        protected void dismissProgressDialog(String result) {
            try {
                if (pDialog != null && pDialog.isShowing()) {
                    pDialog.dismiss();
                }
            } catch (Exception e) {

            }
        }
    }

    /**
     * Sends the single image in path, with one caption, to every chat in the live
     * Constant.forwardMap, then runs the same upload, toast and navigation steps as the
     * multi-image task, and clears the map at the end.
     */
    public class ForwardSingleMsg extends AsyncTask {

        private final Context context;
        private boolean isShare;
        private String fileText;

        public ForwardSingleMsg(boolean isShare, Context context, String fileText) {
            this.isShare = isShare;
            this.fileText = fileText;
            this.context = context;
        }

        @TargetApi(Build.VERSION_CODES.GINGERBREAD)
        @Override
        protected Object doInBackground(Object[] params) {
            return forwardToChats((String[]) params);
        }

        @TargetApi(Build.VERSION_CODES.GINGERBREAD)
        protected String forwardToChats(String... params) {
            // The count is taken before the loop because the map is cleared at the end of this
            // method, which may happen before the posted toast runs.
            final int forwadrCount = Constant.forwardMap.size();
            String key = "";
            for (Map.Entry<String, ForwardMap> entry : Constant.forwardMap.entrySet()) {
                key = entry.getKey();
                ForwardMap value = entry.getValue();

                Constant.forwordMsg = false;
                // Sends the activity's path field with the caption given to the constructor.
                MethodClass.sendShareImage(path, fileText, key, value.isGroup(), "", GalleryActivity.this);


                Constant.setTempId("");
                Constant.setFlagChangeChat(true);
                Constant.timeStamp = 1;
                Constant.msgCountFlag = false;


            }
            // Repeated after the loop so the flags are reset even when the target map is empty.
            Constant.setTempId("");
            Constant.setFlagChangeChat(true);
            Constant.timeStamp = 1;
            Constant.msgCountFlag = false;


            // The upload step matches the multi-image task, but reads the group flag from the
            // shared map, using the last key of the loop above.
            for (Map.Entry<String, ChatDetails> chatEntry : Constant.sharedMsgMultipleChat.entrySet()) {
                ChatDetails chatDetails = chatEntry.getValue();

                String type = "image";

                OkHttpClient client = new OkHttpClient.Builder()
                        .connectTimeout(120, TimeUnit.SECONDS)
                        .writeTimeout(120, TimeUnit.SECONDS)
                        .readTimeout(120, TimeUnit.SECONDS)
                        .connectionPool(new ConnectionPool(1, 120, TimeUnit.SECONDS))
                        .build();

                OkHttpClient secondClient = new OkHttpClient.Builder()
                        .connectTimeout(120, TimeUnit.SECONDS)
                        .writeTimeout(120, TimeUnit.SECONDS)
                        .readTimeout(120, TimeUnit.SECONDS)
                        .connectionPool(new ConnectionPool(1, 120, TimeUnit.SECONDS))
                        .build();

                ChatScreenActivity.startUploadImage(client, secondClient, context, chatDetails.getId(), type, chatDetails, key, "", true,
                        Constant.forwardMap.containsKey(key) && Constant.forwardMap.get(key).isGroup(), "", "", "");

            }

            Constant.sharedMsgMultipleChat.clear();
            Constant.forwordMsg = false;


            isShare = false;
            runOnUiThread(new Runnable() {
                public void run() {

                    Toast.makeText(context, getString(R.string.shareTo) + " " + forwadrCount + " " + getString(R.string.chats), Toast.LENGTH_SHORT).show();
                    MainScreenActivity.isShare = false;
                    Constant.ShareArrayUri.clear();
                    Constant.msgTypeShare = 0;
                    Constant.msgTypeValueShare = "";
                    Constant.ShareArrayPathFile.clear();
                    Intent intent = new Intent(GalleryActivity.this, MainScreenActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                            | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                    finish();

                }
            });

            // Cleared on the background thread after the runnable is posted; the toast uses the
            // count saved earlier, not the map.
            Constant.forwardMap.clear();
            return null;
        }

        @Override
        protected void onPostExecute(Object result) {
            dismissProgressDialog((String) result);
        }


        @Override
        protected void onPreExecute() {

            if (Build.VERSION.SDK_INT > 19) {
                pDialog = new ProgressDialog(GalleryActivity.this, R.style.MyAppDialog);
            } else {
                pDialog = new ProgressDialog(GalleryActivity.this);
            }
            pDialog.setIndeterminate(true);
            pDialog.setMessage(getString(R.string.pleaseWait));
            pDialog.setCancelable(false);
            pDialog.show();
            super.onPreExecute();
        }


        protected void dismissProgressDialog(String result) {
            try {
                if (pDialog != null && pDialog.isShowing()) {
                    pDialog.dismiss();
                }
            } catch (Exception e) {

            }
        }
    }

    /**
     * Sends every image to one chat, each with the caption at the same index, trimmed. For uris
     * [a, b] and captions ["x ", ""] it sends a with "x" and b with "". The caption list must be
     * at least as long as the uri list. The uri list is copied first, so the loop does not see
     * later edits to the caller's list.
     */
    private void forwardMultipleMsg(boolean isShare, String key, boolean isGroup, int msgTypeShare, ArrayList<String> shareArrayUri, ArrayList<String> shareArrayText) {

        // Only image shares (message type 5) are sent from here
        if (isShare && msgTypeShare == 5 && shareArrayUri.size() > 0) {

            final ArrayList<String> tmpShareArrayUri = new ArrayList<>(shareArrayUri);

            for (int i = 0; i < tmpShareArrayUri.size(); i++) {

                String uri = tmpShareArrayUri.get(i);
                String caption = shareArrayText.get(i);
                if (caption != null && !caption.isEmpty()) {
                    caption = caption.trim();
                }
                MethodClass.sendShareImage(uri, caption, key, isGroup, "", this);
            }

        }


    }
}
