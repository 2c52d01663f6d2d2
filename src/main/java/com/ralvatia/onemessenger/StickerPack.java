/*
 * Shows a grid preview of one sticker pack chosen by intent extras and offers a menu action that
 * downloads the pack in the background. Each pack key's download state moves from 0 to 1 on tap,
 * then to 2 or back to 0 when the task ends. That state is kept in the activity field and in
 * shared preferences under the pack key, and, while a task runs, in a static set of keys shared by
 * all instances in the process. The menu reads that state when it is built, a tap starts a
 * StickerDownload task, and that task runs the static fetch routine and writes the result back.
 */
package com.ralvatia.onemessenger;

import adapters.StickerPreviewAdapter;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.GridView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import java.io.BufferedInputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import services.EtherReceiveMsgServiceClass;

import utils.ApplicationLoader;
import utils.CompressedCode;
import utils.Constant;

// shows a sticker pack preview and lets the user download it
public class StickerPack extends AppCompatActivity {

    int startIndex;
    int endIndex;
    String packKey;
    String packName;
    GridView gridView;
    SharedPreferences prefs;
    /**
     * Only 0, 1 and 2 are set; any other stored value falls into the downloaded branch of the tap
     * handler.
     */
    int downloadState; // 0: need to download, 1: downloading , 2: downloaded
    /**
     * Keys of packs whose task was started in this process; being static it outlives the activity,
     * and it starts empty after a process restart, which is how a stale stored 1 is detected.
     */
    private static final Set<String> activeDownloads = new HashSet<>();

    /**
     * Ignores null and prints rather than throws on IOException, so it can be called on streams
     * that may be closed already or never opened.
     */
    private static void closeQuietly(Closeable c) {
        if (c == null)
            return;
        try {
            c.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    // download sticker function
    private static boolean makeHttpRequestSticker(String tempKey, int tempstart, int tempend, String tempName) {
        // Fetches selected.png, unselected.png, then i.png for every i from tempstart to tempend
        // into the pack's cache folder. Files already on disk are kept and not fetched again. The
        // result is true unless a file could not be created, a sticker was rejected or an exception was thrown.
        boolean succeeded = false;
        InputStream input = null;
        OutputStream output = null;
        try {
            // Stickers go under cacheDir/sticker/<pack key>; mkdirs also creates the sticker
            // folder if it is missing.
            final String filePathName = ApplicationLoader.getContext().getCacheDir().getPath() + "/sticker" + "/" + tempKey;

            File file = new File(filePathName);
            if (!file.exists())
                file.mkdirs();

            URL url = new URL(Constant.stickerGetUrl + tempKey + "/" + "selected.png");
            URLConnection connection = url.openConnection();
            connection.connect();
            // download the file
            input = new BufferedInputStream(url.openStream());
            file = new File(filePathName, "selected.png");
            // A file already present is not rewritten and counts as success; a new file is copied
            // 2048 bytes at a time.
            if (!file.exists()) {
                // The selected image is the only step that can set succeeded to true; every later
                // step can only clear it.
                succeeded = file.createNewFile();
                if (succeeded) {
                    output = new FileOutputStream(file);
                    byte data[] = new byte[2048];
                    int count;
                    while ((count = input.read(data)) != -1) {
                        output.write(data, 0, count);
                    }
                    output.flush();
                    output.close();
                    input.close();
                }
            } else
                succeeded = true;


            url = new URL(Constant.stickerGetUrl + tempKey + "/" + "unselected.png");
            connection = url.openConnection();
            connection.connect();
            // The previous stream is closed before being replaced, since it stays open and unread
            // when the earlier file already existed.
            closeQuietly(input);
            input = new BufferedInputStream(url.openStream());
            file = new File(filePathName, "unselected.png");
            if (!file.exists()) {
                if (file.createNewFile()) {
                    output = new FileOutputStream(file);
                    byte data[] = new byte[2048];
                    int count;
                    while ((count = input.read(data)) != -1) {
                        output.write(data, 0, count);
                    }
                    output.flush();
                    output.close();
                    input.close();
                } else
                    succeeded = false;
            }
            // expected md5 hashes of the pack's stickers
            Map m = EtherReceiveMsgServiceClass.returnMd5Map(tempKey);
            // Records the pack folder in StickerActivity's list before any numbered sticker is
            // fetched.
            StickerActivity.nfileList.add(filePathName);
            boolean refreshed = true;
            // Bounds are inclusive: start 1 and end 3 fetch 1.png, 2.png and 3.png; an end below
            // the start fetches no numbered sticker.
            for (int i = tempstart; i <= tempend; i++) {
                url = new URL(Constant.stickerGetUrl + tempKey + "/" + i + ".png");
                String fileName = i + ".png";
                String localmd5 = "";
                connection = url.openConnection();
                connection.connect();
                // download the file
                closeQuietly(input);
                input = new BufferedInputStream(url.openStream());
                file = new File(filePathName, fileName);
                if (!file.exists()) {
                    if (file.createNewFile()) {
                        output = new FileOutputStream(file);

                        byte data[] = new byte[2048];
                        int count;
                        while ((count = input.read(data)) != -1) {
                            output.write(data, 0, count);
                        }
                        output.flush();
                        output.close();
                        input.close();
                        // Hash entries are keyed by the pack key followed by the index, so pack
                        // abc sticker 5 looks up abc5; without an entry localmd5 keeps its initial
                        // value.
                        if (m != null && m.containsKey(tempKey + i))
                            localmd5 = (String) m.get(tempKey + i);

                        // drop the sticker if its hash does not match
                        if (localmd5.compareTo(CompressedCode.fileToMD5(file.getAbsolutePath())) != 0) {
                            // Deletion is tried up to three ways, each only while the file still
                            // exists: plain delete, delete through the canonical path, then the
                            // context's deleteFile with the bare file name.
                            if (file.exists()) {
                                file.delete();
                                if (file.exists()) {
                                    file.getCanonicalFile().delete();
                                    if (file.exists()) {
                                        ApplicationLoader.applicationContext.deleteFile(file.getName());
                                    }
                                }
                            }
                            // A rejected sticker clears succeeded, so the pack can be downloaded
                            // again.
                            succeeded = false;
                            // A rejected sticker triggers no refresh, and the loop goes on with
                            // the next index.
                            continue;
                        }

                        // The bar refresh runs only for the first sticker that passes the check;
                        // every verified sticker is then passed on as key/i.png.
                        if (refreshed) {
                            // first verified sticker also refreshes the sticker bar
                            EtherReceiveMsgServiceClass.callRefreshBar(filePathName);
                            refreshed = false;
                            EtherReceiveMsgServiceClass.refreshStickers(tempKey + "/" + fileName);
                        } else
                            EtherReceiveMsgServiceClass.refreshStickers(tempKey + "/" + fileName);
                    } else
                        succeeded = false;
                }
            }
        } catch (Exception e) {
            // Any exception, such as a bad URL or a network or write error, ends the whole
            // download there; files written before it stay on disk.
            succeeded = false;
            e.printStackTrace();
          ApplicationLoader.trackException(e);
        } finally {
            // Closes whatever streams were left open; closing one of these streams a second time
            // has no effect.
            closeQuietly(output);
            closeQuietly(input);
        }
        return succeeded;
    }

    // downloadManager for stickerPack
    class StickerDownload extends AsyncTask<String, String, String> {
        /**
         * Carries the fetch result from the background thread to onPostExecute, since
         * doInBackground returns null.
         */
        boolean succeeded = false;
        int startIndex;
        int endIndex;
        String packKey;
        String packName;
        Context context;
        MenuItem menuItem;

        public StickerDownload(String tempKey, int tempstart, int tempend, String tempName, Context _context, MenuItem item) {
            this.packKey = tempKey;
            this.startIndex = tempstart;
            this.endIndex = tempend;
            this.context = _context;
            this.menuItem = item;
            this.packName = tempName;
        }

        @Override
        protected String doInBackground(String... args) {
            succeeded = makeHttpRequestSticker(packKey, startIndex, endIndex, packName);
            return null;
        }

        /**
         * Runs on the main thread after the fetch. It retitles the menu item captured at tap time,
         * sets the outer activity's state and removes the key from the running set. It stores 2 on
         * success, or 0 so that the next tap retries.
         */
        protected void onPostExecute(String file_url) {
            super.onPostExecute(file_url);
            if (succeeded) {
                menuItem.setTitle(getString(R.string.downloaded));
                downloadState = 2;
            } else {
                menuItem.setTitle(getString(R.string.retryDownload));
                downloadState = 0;
            }
            activeDownloads.remove(packKey);
            ApplicationLoader.editSharedInt(packKey, downloadState);
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sticker_pack);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
        }
        // The per-pack state is read from these preferences in onCreateOptionsMenu.
        prefs = ApplicationLoader.applicationContext.getSharedPreferences("EtherMsgconfiq", MODE_PRIVATE);
        Intent in = getIntent();
        packKey = in.getStringExtra("key");
        packName = in.getStringExtra("name");
        // Missing start or end extras default to 0, giving the range 0 to 0, which is the single
        // sticker 0.png.
        startIndex = in.getIntExtra("start", 0);
        endIndex = in.getIntExtra("end", 0);
        setTitle(packName);
         gridView = findViewById(R.id.sticker_GridView);
         // The preview adapter gets the same key and index range that the download will fetch.
         gridView.setAdapter(new StickerPreviewAdapter(this, packKey, startIndex, endIndex));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_sticker_download, menu);
        MenuItem item = menu.findItem(R.id.download);
        downloadState = prefs.getInt(packKey, 0);
        // Example: a stored 1 left behind when the process died meets the new, empty set and is
        // treated as 0, so the pack can be downloaded again.
        if (downloadState == 1 && !activeDownloads.contains(packKey))
            downloadState = 0;                      // no task running in this process
        // State 0 keeps the title defined in the menu resource.
        if (downloadState == 1)                     // downloading
            item.setTitle(getString(R.string.downloading));
        else if (downloadState == 2)                // downloaded
            item.setTitle(getString(R.string.downloaded));
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                break;
            case R.id.download:
                if (downloadState == 0) {       // 0: need to download, 1: downloading , 2: downloaded
                    item.setTitle(getString(R.string.downloading));
                    // The state is marked in the field, in preferences and in the running set
                    // before the task starts, so a menu rebuilt in the meantime shows the pack as
                    // downloading.
                    downloadState = 1;
                    ApplicationLoader.editSharedInt(packKey, 1);
                    activeDownloads.add(packKey);
                    // download the set
                    new StickerDownload(packKey, startIndex, endIndex, packName, this, item).execute();
                } else if (downloadState == 1)                       // downloading
                    Toast.makeText(this, getString(R.string.alreadyDownloading), Toast.LENGTH_SHORT).show();
                else                                                  // downloaded
                    Toast.makeText(this, getString(R.string.thisStickerPackIsAlreadyDownloaded), Toast.LENGTH_SHORT).show();
                break;

        }
        // Both handled cases still fall through to the superclass call, whose result is returned.
        return super.onOptionsItemSelected(item);
    }

}
