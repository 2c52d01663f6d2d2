package utils;

import android.graphics.Bitmap;
import android.util.TypedValue;
import android.widget.Chronometer;

import com.ralvatia.onemessenger.R;

import contact.Email;
import contact.Phone;
import contact.UserDetails;

import datastore.City;
import datastore.Country;
import datastore.FDForGroupid;
import datastore.FetchFeed;
import datastore.SharedData;
import datastore.State;
import datastore.StickerValue;

import extra.ChatDetails;
import extra.FileUpload;
import extra.ForwardMap;
import extra.RecievedMsg;
import extra.WorkspaceMsg;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Process-wide state held in static fields. Fields without synchronized accessors or atomic types
 * carry no locking of their own. The slider id, header and description arrays are parallel: index
 * i of each describes the same slide, and each holds six entries.
 */
public class Constant {

    /**
     * The map is concurrent, but the ArrayList values inside it are ordinary lists.
     */
    public static ConcurrentHashMap<String, ArrayList<String>> tagsMap = new ConcurrentHashMap<>();
    /**
     * LinkedHashMap keeps insertion order for iteration. Final fixes only the reference; the
     * contents can change.
     */
    public static final Map<Long, Country> countryMap = new LinkedHashMap<>();
    public static final Map<Long, State> stateMap = new LinkedHashMap<>();
    public static final Map<Long, City> cityMap = new LinkedHashMap<>();
    public static boolean filterApplySome = false;
    public static boolean filterApply = false;
    public static String countryCode;
    public static String COUNTRYCODE;
    public static String COUNTRYNAME;

    public static double latitude = 0.0;
    public static double longitude = 0.0;
    public static boolean joinApiComplete;
    public static FetchFeed fetchFeed;
    public static boolean productChanges = false;
    public static boolean detailsChanges = false;
    public static AtomicBoolean isStickerNamesCreated = new AtomicBoolean(false);
    public static AtomicBoolean isStickerSelectedDownloadStart = new AtomicBoolean(false);
    /**
     * Starts true, unlike the other atomic flags here.
     */
    public static final AtomicBoolean downloadBackgroundStart = new AtomicBoolean(true);
    public static final Integer[] mImageIds = { // Array of integer resource IDs for background images.
            R.drawable.bros_chat_bg, R.drawable.chat_bg1
    };

    // Array of slider image IDs for the slider view.
    public static final int[] sliderIds = {
            R.drawable.slider1, R.drawable.slider2,
            R.drawable.slider3, R.drawable.slider4,
            R.drawable.slider5, R.drawable.slider6
    };

    // Array of header texts for the slider items.
    public static final String[] headersliderIds = {
            ApplicationLoader.getContext().getString(R.string.multidevice), ApplicationLoader.getContext().getString(R.string.offlineChat),
            ApplicationLoader.getContext().getString(R.string.unlimitedSharing), ApplicationLoader.getContext().getString(R.string.acknowledgement),
            ApplicationLoader.getContext().getString(R.string.emergency), ApplicationLoader.getContext().getString(R.string.fastSecure)
    };

    // Array of descriptions corresponding to the slider items.
    public static final String[] detailssliderIds = {
            ApplicationLoader.getContext().getString(R.string.mess1), ApplicationLoader.getContext().getString(R.string.mess2),
            ApplicationLoader.getContext().getString(R.string.mess3), ApplicationLoader.getContext().getString(R.string.mess4),
            ApplicationLoader.getContext().getString(R.string.mess5), ApplicationLoader.getContext().getString(R.string.mess6)
    };

    /**
     * Static initializers run on first access to this class and call
     * ApplicationLoader.getContext(), so a context must exist by then. For example, 20sp at
     * scaledDensity 2.0 gives 40 px, and the value is truncated to int.
     */
    public static int circleFontSize = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 20, ApplicationLoader.getContext().getResources().getDisplayMetrics()); // Default font size for circle texts, converted from SP to pixels.

    public static float sendInvitationPrice = (float) 0.25; // Cost of sending invitations.
    public static float callMsgPrice = (float) 0.95;
    public static float callPrice = (float) 0.70; // General call price.
    public static float callPriceCut = 70;
    public static float smsPriceCut = 25;
    public static float smsPrice = (float) 0.25; // Cost of sending a single SMS.
    public static float lowBalancePrice = (float) 0.50;
    public static float lowBalancePriceCut = 2;

    /**
     * The no-argument AtomicBoolean starts false.
     */
    public static AtomicBoolean isScrollLoad = new AtomicBoolean(); // Scroll loading flag (atomic for thread-safety).
    public static AtomicBoolean unReadFlag = new AtomicBoolean(false); // Flag for unread messages.
    public static AtomicInteger unreadCount = new AtomicInteger(0); // Counter for unread messages.
    public static boolean lockedFlag = true; // General lock flag.
    public static boolean callBusy = false; // Indicates if a call is ongoing.
    public static boolean wsMsgEntryFlag = true; // Message entry state.
    public static boolean sendOnlineFlag = false; // Flag for online status.
    public static boolean msgCountFlag = false; // Flag for message count updates.
    public static long timeStamp = 1; // General-purpose timestamp.
    public static int mainScreenListPosition = 0; // Position of the main screen list.
    public static boolean onceServiceStart = false; // Indicates if a service has started once.
    public static String PLANNAME = ""; // Plan name.

    public static final AtomicBoolean backFlag = new AtomicBoolean(false);

    // URLs for various resources.
    public static String versionUrl = "https://play.google.com/store/apps/details?id=" + ApplicationLoader.getContext().getPackageName() + "&hl=en";
    public static String stickerUrl = ApplicationLoader.getServerUrl("http://app.example/stickers/stickers.json", "stickers/stickers.json");
    public static String categoryUrl = ApplicationLoader.getServerUrl("http://app.example/bg/catg.json", "bg/catg.json");
    public static String backgroundUrl = ApplicationLoader.getServerUrl("http://app.example/bg/bg.json", "bg/bg.json");
    public static String backgroundGetUrlHdpi = ApplicationLoader.getServerUrl("http://app.example/bg/", "bg/");
    public static String backgroundGetUrlXxhdpi = ApplicationLoader.getServerUrl("http://app.example/bg/", "bg/");
    public static String stickerGetUrl = ApplicationLoader.getServerUrl("http://app.example/stickers/", "stickers/");
    public static String handleUrlShare = ApplicationLoader.getServerUrl("http://app.example/handle.html?name=", "handle.html?name=");
    public static String supportUrl = "support@app.example";

    public static final Set<String> pathSet = new HashSet<>(); // Set for storing file paths.
    public static final Set<String> highImageSet = new HashSet<>(); // Set for high-resolution image identifiers.

    // Workspace messages map: Integer -> WorkspaceMsg.
    public static final ConcurrentLinkedHashMap<Integer, WorkspaceMsg> workspaceMsgMap = new ConcurrentLinkedHashMap<>();
    // Map to store message keys: String -> Integer.
    public static final ConcurrentLinkedHashMap<String, Integer> msgKeyMap = new ConcurrentLinkedHashMap<>();
    // Shared message map for multiple chats: String -> ChatDetails.
    public static final ConcurrentLinkedHashMap<String, ChatDetails> sharedMsgMultipleChat = new ConcurrentLinkedHashMap<>();
    // Flag indicating whether the user is currently using the chat screen.
    public static boolean isChatScreen = false;
    // Builder for constructing strings of user IDs (UIDs).
    public static StringBuilder stringsOfUids = new StringBuilder();

    public static String URI = ""; // Variable to store an optional URI string.
    public static File mFileTemp = null; // Temporary file reference.
    public static Bitmap mImage = null; // Bitmap for storing an image.
    public static Bitmap mBitmap = null; // Additional bitmap reference.
    /**
     * 100 * 1024 * 1024 = 104,857,600 bytes. It is computed in int, which fits, and is then
     * widened to long.
     */
    public static long fileLimitLength = 100 * 1024 * 1024; // Maximum file size limit (in bytes).

    public static boolean throughLink = false; // Indicates whether sharing is done through a link.
    public static String mSearchText = ""; // Current search text.
    public static boolean hideChatPopupImage = false; // Indicates if chat popup images should be hidden.

    // Synchronized methods and properties for safe access across multiple threads.
    public static synchronized String getChatId() {
        return chatId;
    }

    /**
     * Static synchronized methods all lock Constant.class, so chatId, flagChangeChat and
     * tempchatId accesses contend on one lock.
     */
    public static synchronized void setChatId(String chatId) {
        Constant.chatId = chatId;
    }

    private static boolean flagChangeChat = false; // Flag for managing chat changes.

    public static synchronized boolean isFlagChangeChat() {
        return flagChangeChat;
    }

    public static synchronized void setFlagChangeChat(boolean flagChangeChat) {
        Constant.flagChangeChat = flagChangeChat;
    }

    public static String playingUuid = ""; // UUID of the item currently playing.

    // Main chat storage map.
    public static final ConcurrentLinkedHashMap<String, ChatDetails> mapChat = new ConcurrentLinkedHashMap<>();

    // File storage and forwarding maps.
    public static final ConcurrentLinkedHashMap<String, FileUpload> fileMap = new ConcurrentLinkedHashMap<>();
    /**
     * Plain ConcurrentHashMap, so no key order, unlike the ConcurrentLinkedHashMap fields.
     */
    public static final ConcurrentHashMap<String, ForwardMap> forwardMap = new ConcurrentHashMap<>();
    public static final ConcurrentLinkedHashMap<String, RecievedMsg> recievedMsgMap = new ConcurrentLinkedHashMap<>();

    // Group and contact information.
    public static final List<FDForGroupid> ARRFORGROUPID = new ArrayList<>();
    public static final Set<String> ARRFORPHONES = new HashSet<>();
    public static final Set<String> ARRFOREMAIL = new HashSet<>();

    // Flags and temporary variables.
    public static boolean gofrommainscren = false;
    public static boolean groupChatBoolean = false;

    // Properties for managing chat highlights and sharing.
    public static String highLightUUid = "";
    /**
     * Read and written through the synchronized getChatId and setChatId.
     */
    private static String chatId = ""; // Current chat ID.
    private static String tempchatId = ""; // Temporary chat ID.
    private static String callbackChatId = ""; // Callback chat ID.

    // Getters and setters for callbackChatId.
    public static String getCallbackChatId() {
        // Unlike the chatId and tempchatId accessors, these are not synchronized.
        return callbackChatId;
    }

    public static void setCallbackChatId(String callbackChatId) {
        Constant.callbackChatId = callbackChatId;
    }

    // Getters and setters for tempchatId.
    public static synchronized String getTempId() {
        // Returns tempchatId, which is separate from the public tempId field further down.
        return tempchatId;
    }

    public static synchronized void setTempId(String tempId) {
        Constant.tempchatId = tempId;
    }

    public static boolean addMemberFromGroupDetail = false;
    public static boolean isChatAdapter = false;
    public static boolean forwordMsg = false;

    // Flags for navigation and UI state.
    public static boolean GOFORGETAIL = false;
    public static ConcurrentLinkedHashMap<String, StickerValue> stickerNumber = new ConcurrentLinkedHashMap<>();

    // Maps for storing shared media and files.
    public static final Map<String, SharedData> imageSharedMap = new LinkedHashMap<>();
    public static final Map<String, SharedData> videoSharedMap = new LinkedHashMap<>();
    public static final Map<String, SharedData> filesSharedMap = new LinkedHashMap<>();
    public static final Map<String, SharedData> stickerSharedMap = new LinkedHashMap<>();
    public static final Map<String, SharedData> linksSharedMap = new LinkedHashMap<>();
    public static final Map<String, SharedData> eventSharedMap = new LinkedHashMap<>();
    public static final Map<String, SharedData> productSharedMap = new LinkedHashMap<>();
    public static final Map<String, Phone> tempPhoneMap = new HashMap<>();
    public static final Map<String, Email> tempEmailMap = new HashMap<>();
    public static final List<UserDetails> userDetailsList = new ArrayList<>();

    // Image and display-related flags.
    public static boolean highImageGroupDetail = false;
    public static boolean highImageMemberDetail = false;
    public static boolean adminImageBoolean = false;
    public static boolean userImageBoolean = false;
    public static boolean sharedImageBoolean = false;
    public static String AMOUNT = "0";
    public static boolean ShowPopup = false;

    // Other UI and functionality flags.
    public static boolean addContactsBoolean = false;
    public static boolean goOutside = false;
    public static boolean fromChat = false;
    /**
     * Volatile makes writes visible across threads. It does not make check-then-set sequences
     * atomic.
     */
    public static volatile boolean ForeGround = false;
    public static volatile boolean Background = false;
    public static int phoneId = 0;
    public static int emailId = 0;

    public static Bitmap chatBackground = null;
    public static boolean deleteSomething = false;
    public static boolean ackChangeFromEvent = false;
    public static boolean logoutBool = false;

    // Group and sharing settings.
    public static String GrpImage = "";
    public static int msgTypeShare = 0;
    public static String msgTypeValueShare = ""; // Value of the shared message type.
    public static String msgImageWithText = ""; // Image with text for sharing.
    public static Set<String> phonesSet = new HashSet<>();
    public static String contactName = "";
    public static String firstPhoneNumber = "";

    // Variables for shared content.
    public static ArrayList<String> ShareArrayUri = new ArrayList<>();

    public static String actionType = ""; // Action type associated with content.
    public static String category = ""; // Category of the content.
    public static String subCategory = ""; // Sub-category of the content.
    public static ArrayList<String> ShareArrayText = new ArrayList<>();
    /**
     * Final fixes only the list reference; its contents can change.
     */
    public static final ArrayList<String> ShareArrayPathFile = new ArrayList<>();

    // Flags and identifiers for chat management.
    public static boolean once = false;
    public static boolean refreshChatScreen = false;
    public static boolean refreshInvi = false;
    public static boolean hide = false;
    public static String tempId = "";

    /**
     * A static reference keeps this view and its Context reachable until it is set back to null.
     */
    public static Chronometer chronometerTemp = null; // Temporary chronometer instance.
    public static long chronometerTime = 0; // Time elapsed in the chronometer.
    public static boolean lockFlag = true; // General lock state.

}
