/*
 * Shows the images of one album from ChatAlbumNameActivity's static albumList and lets the user
 * tick them. Tapping a cell adds the image to ChatAlbumNameActivity's shared pick maps or removes
 * it, then flips the cell's checkbox and refreshes the count. In product mode a counter on
 * AddProductScreenActivity caps the picks at five. Send either closes both screens for a product,
 * or copies the picks into Constant.ShareArrayUri and opens GalleryActivity. Ticks live only in
 * the static maps, so the grid redraws them from imageIds on each bind and on resume.
 */
package com.ralvatia.onemessenger;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import extra.Foreground;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;

import utils.ApplicationLoader;
import utils.Constant;

public class ChatPictureActivity extends AppCompatActivity {
  /**
   * Nulled in onDestroy; getInstance is the only reader.
   */
  private static ChatPictureActivity chatPictureActivity;
  private String chatId = "";
  private String chatModeId = "";
  private String chatModeType = "";
  private Button send;
  private TextView count;
  private GridView gridView;
  private ImageAdapter imageAdapter;
  /**
   * The same list object as the album's photos, so a grid position indexes it directly.
   */
  private ArrayList<ChatAlbumNameActivity.PhotoData> fetchPhotoItems;
  /**
   * albumPos is the index into albumList taken from "albumPosition"; it defaults to 0, the first
   * album.
   */
  private int isActive = 0, isDecline = 0, albumPos = 0;
  private boolean isHandle = false;
  private boolean isProduct=false;

  public static ChatPictureActivity getInstance() {
    // Tests the field, then tests again under the class lock, so only the first caller that finds
    // it null creates one.
    if (chatPictureActivity == null) {
      synchronized (ChatPictureActivity.class) {
        if (chatPictureActivity == null) {
          chatPictureActivity = new ChatPictureActivity();
        }
      }
    }
    return chatPictureActivity;
  }

  @Override
  public void onBackPressed() {
    finish();
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    Foreground.setLocale();
    setContentView(R.layout.activity_chat_picture);
    Toolbar toolbar = findViewById(R.id.toolbar_transparent);

    if (toolbar != null) {
      toolbar.setLogo(R.drawable.topbar_icon);
      toolbar.setTitle(getString(R.string.sentPhoto));
      setSupportActionBar(toolbar);
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
      }

      toolbar.setNavigationIcon(R.drawable.back_btn);
    }
    Button button = findViewById(R.id.Cancel);
    send = findViewById(R.id.send);
    count = findViewById(R.id.tv_select_count);

    // Called before the intent is read, so picks from earlier screens show in the badge right
    // away.
    refreshSelectedCount();

    Intent intent = getIntent();
    chatId = intent.getStringExtra("chatId");
    chatModeId = intent.getStringExtra("chatModeId");
    chatModeType = intent.getStringExtra("chatModeType");
    isActive = intent.getIntExtra("isActive", 0);
    isDecline = intent.getIntExtra("isDecline", 0);
    albumPos = intent.getIntExtra("albumPosition", 0);
    isHandle = intent.getBooleanExtra("isHandle", false);
    isProduct=intent.getBooleanExtra("isProduct",false) ;
    gridView = (GridView) findViewById(R.id.gridview);
    gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
      @Override
      public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (view == null)
          return;
        // The checkbox's state decides the action, and getView sets that state from imageIds, so a
        // checked box means the image is picked.
        CheckBox checkBox = view.findViewById(R.id.checkBox1);
        if (checkBox.isChecked()) {
          // The image leaves all three maps: two are keyed by id and one by path.
          ChatAlbumNameActivity.imageIds.remove(fetchPhotoItems.get(position).imageId);
          ChatAlbumNameActivity.imageTextIds.remove(fetchPhotoItems.get(position).imageId);
          ChatAlbumNameActivity.imageIdsByPath.remove(fetchPhotoItems.get(position).path);
          // The product counter moves only in product mode and stays in step with the ticks made
          // here.
          if(isProduct)
            AddProductScreenActivity.isProductImageCount--;
        } else {
          if(isProduct){
            // With 5 already counted, a sixth tap shows the toast and returns before any map
            // changes or the box flips.
            if(AddProductScreenActivity.isProductImageCount>=5){
              Toast.makeText(ChatPictureActivity.this, getString(R.string.moreImageLimit), Toast.LENGTH_SHORT).show();
              return;
            }
          }
          // Putting an id that is already present replaces its value, and the LinkedHashMap keeps
          // the original pick position.
          ChatAlbumNameActivity.imageIds.put(fetchPhotoItems.get(position).imageId, fetchPhotoItems.get(position).path);
          ChatAlbumNameActivity.imageIdsByPath.put(fetchPhotoItems.get(position).path, fetchPhotoItems.get(position).imageId);
          ChatAlbumNameActivity.imageTextIds.put(fetchPhotoItems.get(position).imageId, "");
          if(isProduct)
            AddProductScreenActivity.isProductImageCount++;
        }

        // Flipped after the maps change, so the box and the maps agree.
        checkBox.setChecked(!checkBox.isChecked());
        refreshSelectedCount();
      }
    });

    if (button != null) {
      button.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {

          finish();
        }
      });
    }
    send.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // Finishes the album screen if it exists, empties albumList and closes this screen; the
        // picks stay in the maps.
        if(isProduct){
          if(ChatAlbumNameActivity.chatAlbumNameActivity!=null)
            ChatAlbumNameActivity.chatAlbumNameActivity.finish();

          ChatAlbumNameActivity.albumList.clear();
          finish();
        }else
        {
          if (ChatAlbumNameActivity.imageIds.size() > 0) {
            // Unlike ChatAlbumNameActivity, this branch does not call finish on this screen.
            send.setClickable(true);
            // As in ChatAlbumNameActivity, the LinkedHashMap copy keeps shared paths in pick
            // order.
            Map<Integer, String> temp = new LinkedHashMap<>(ChatAlbumNameActivity.imageIds);
            String[] TempArray = new String[temp.size()];
            // The copy is in pick order; for example, picks {5→x.jpg, 9→y.jpg} give [x.jpg,
            // y.jpg].
            Constant.ShareArrayUri = new ArrayList<>(Arrays.asList(temp.values().toArray(TempArray)));
            Constant.setFlagChangeChat(false);
            Intent intent = new Intent(ChatPictureActivity.this, GalleryActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.putExtra("isShare", false);
            intent.putExtra("chatModeId", chatModeId);
            intent.putExtra("chatModeType", chatModeType);
            intent.putExtra("isActive", isActive);
            intent.putExtra("isDecline", isDecline);
            intent.putExtra("chatId", chatId);
            intent.putExtra("imageView", true);
            intent.putExtra("type", isHandle ? "EtherHandler" : Constant.groupChatBoolean ? "etherGroup" : "etherPrivate");
            startActivity(intent);
          } else {
            // With nothing picked, only the toast is shown and the screen stays open.
            send.setClickable(true);
            Toast.makeText(ChatPictureActivity.this, getString(R.string.pleaseSelectAtlestOne), Toast.LENGTH_SHORT).show();
            return;
          }
        }

      }
    });
    // Runs after the listeners are set; fetchPhotoItems stays null until this succeeds.
    fetchImages();

  }

  @Override
  public boolean onCreateOptionsMenu(Menu menu) {
    getMenuInflater().inflate(R.menu.menu_plane, menu);
    return true;
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
    finish();
    chatPictureActivity = null;
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    if (item.getItemId() != android.R.id.home) {
      return super.onOptionsItemSelected(item);
    }

    finish();
    return true;
  }

  private void refreshSelectedCount() {
    // Hides the badge at zero; otherwise it shows the size, for example "3" for three picks.
    if (ChatAlbumNameActivity.imageIds.size() == 0) {
      count.setVisibility(View.GONE);
    } else {
      count.setVisibility(View.VISIBLE);
      count.setText(String.format("%d", ChatAlbumNameActivity.imageIds.size()));
    }
  }

  @Override
  protected void onResume() {
    super.onResume();
    refreshSelectedCount();
    // imageAdapter is null if fetchImages failed; otherwise the boxes are redrawn so they match
    // picks made elsewhere.
    if (imageAdapter != null) {
      imageAdapter.notifyDataSetChanged();
    }
  }

  private void fetchImages() {
    try {
      // Throws if albumList was cleared or is shorter than albumPos; the catch then leaves the
      // grid empty and without an adapter.
      fetchPhotoItems = ChatAlbumNameActivity.albumList.get(albumPos).photos;
      imageAdapter = new ImageAdapter(this, fetchPhotoItems);
      gridView.setAdapter(imageAdapter);
    } catch (Exception e) {
      ApplicationLoader.trackException(e);
      e.printStackTrace();
    }

  }

  public class ImageAdapter extends BaseAdapter {
    final LayoutInflater inflater;
    final Context context;
    ArrayList<ChatAlbumNameActivity.PhotoData> photos = new ArrayList<>();


    public ImageAdapter(Context context, ArrayList<ChatAlbumNameActivity.PhotoData> imageUrls) {
      this.context = context;
      inflater = LayoutInflater.from(this.context);
      // photos is the same object as fetchPhotoItems, so the click handler's positions match the
      // cells drawn.
      photos = imageUrls;
    }

    @Override
    public int getCount() {
      return photos.size();
    }

    @Override
    public Object getItem(int pos) {
      return null;
    }

    @Override
    public long getItemId(int arg0) {
      return arg0;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
      ImageView imageView;
      CheckBox mCheckBox;

      if (view == null) {
        view = inflater.inflate(R.layout.item_row_multi_picture_photo, parent, false);
        mCheckBox = view.findViewById(R.id.checkBox1);
        imageView = view.findViewById(R.id.imageView1);

        view.setTag(new ViewHolder(mCheckBox, imageView));
      } else {
        ViewHolder viewHolder = (ViewHolder) view.getTag();
        mCheckBox = viewHolder.getmCheckBox();
        imageView = viewHolder.getImageView();
      }

      // Set on every bind because recycled cells still carry the previous image's tick.
      if (ChatAlbumNameActivity.imageIds.containsKey(photos.get(position).imageId)) {
        mCheckBox.setChecked(true);
      } else {
        mCheckBox.setChecked(false);
      }

      try {
        Glide.with(context)
                .load("file://" + photos.get(position).path)
                .placeholder(R.drawable.nophotos)
                .diskCacheStrategy(DiskCacheStrategy.NONE) .skipMemoryCache(true)
                .into(imageView);
      } catch (Exception e) {
        ApplicationLoader.trackException(e);
        e.printStackTrace();
      }
      // Disabled so the user cannot toggle the box directly; only the item click handler changes
      // it, keeping it in step with the maps.
      mCheckBox.setEnabled(false);

      return view;
    }

    public class ViewHolder {
      final CheckBox checkBox;
      final ImageView imageView;

      public ViewHolder(CheckBox mCheckBox, ImageView imageView) {
        checkBox = mCheckBox;
        this.imageView = imageView;
      }

      public ImageView getImageView() {
        return imageView;
      }

      public CheckBox getmCheckBox() {
        return checkBox;
      }
    }
  }
}
