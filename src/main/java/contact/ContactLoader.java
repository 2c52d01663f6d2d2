/*
 * Builds two views of the user's contacts and compares them: one comes from the app database
 * through DBHelper into ContactsLoaderDB's maps and contactsMap, the other from the Android
 * contacts provider. loadFrmDB fills the database view. getContactsMapFromPhone or
 * getTempContactsMapFromPhone rebuilds contactsMap and the number and address lookup maps from the
 * device. checkContacts snapshots whatever contactsMap holds and passes it to syncPhoneContacts,
 * which diffs it against a fresh device read and leaves the results in the public static lists
 * toUpdate, toDelete, toEdit, toRemovePhones and toRemoveEmails. Every map and list is static and
 * shared by all callers, so the content of contactsMap at the moment checkContacts runs decides
 * what counts as local. checkContactsInternal is a separate, cheaper test that reports whether any
 * raw-contact version changed since its previous call.
 */
package contact;

import DataBase.DBHelper;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.ContentResolver;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Build;
import android.provider.ContactsContract;
import android.text.TextUtils;
import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import utils.ApplicationLoader;

/**
 * Singleton: the constructor is private and clone throws, so getInstance is the only way to get an
 * instance. Most state is static, though, and is shared no matter which instance is used.
 */
public class ContactLoader implements Cloneable {
    /**
     * volatile makes a thread that reads this without the lock in getInstance see a fully
     * constructed object.
     */
    private static volatile ContactLoader Instance;
    /**
     * Keyed by contact id. LinkedHashMap keeps insertion order, which is cursor order. loadFrmDB
     * and both device readers clear and refill it, and checkContacts copies it as the local side
     * of the diff.
     */
    private static final Map<Integer, Contact> contactsMap = new LinkedHashMap<>();
    /**
     * Maps a device phone number to the Contact that first claimed it during the last device read.
     * A number listed under two device contacts stays with the first one. syncPhoneContacts uses
     * it to find a contact by number when the id lookup fails.
     */
    private static final Map<String, Contact> contactByPhone =  new HashMap<>();
    /**
     * Maps an e-mail address to the first device Contact that claimed it during the last device
     * read, under the same first-claim rule as contactByPhone.
     */
    private static final Map<String, Contact> contactByEmail =  new HashMap<>();
    /**
     * Holds the user's own number under "user_phoneNum", which loadFrmDB and
     * getContactsMapFromPhone exclude, and the saved raw-contact versions under "oldversion". It
     * is initialised with the class, so ApplicationLoader.applicationContext must be set before
     * ContactLoader is first used.
     */
    private static final SharedPreferences preferences = ApplicationLoader.applicationContext.getSharedPreferences("EtherMsgconfiq", Context.MODE_PRIVATE);
    /**
     * Device-only contacts found by syncPhoneContacts that still have at least one number or
     * address after filtering. checkContacts clears it before each run.
     */
    public static final  List<Contact>  toUpdate = new ArrayList<Contact>();
    /**
     * Ids that were in the snapshot but are missing from the device read. checkContacts clears it
     * before each run.
     */
    public static final  List<Integer> toDelete = new ArrayList<Integer>();
    /**
     * Snapshot numbers that the device no longer lists for the matching contact. It can hold
     * duplicates, and checkContacts does not clear it, so entries from earlier runs stay until a
     * caller empties it.
     */
    public static final  List<String> toRemovePhones = new ArrayList<String>();
    /**
     * Snapshot addresses that the device no longer lists for the matching contact. Like
     * toRemovePhones, checkContacts does not clear it.
     */
    public static final  List<String> toRemoveEmails = new ArrayList<String>();
    /**
     * Device contacts with a changed name or new numbers or addresses. Their lists are cut down to
     * just the additions, or emptied for a name-only change. checkContacts does not clear it.
     */
    public static final  List<Contact> toEdit = new ArrayList<Contact>();
    /**
     * Projection for phone rows: contact_id, then data1 (the number), data2 (the numeric type) and
     * data3 (the custom label). The readers use indexes 0 to 3, so this order must not change.
     */
    private static final String[] phoneInfo = new String[]{"contact_id", "data1", "data2", "data3"};
    /**
     * Projection for structured-name rows: contact_id, data2 (given name), data3 (family name),
     * display_name, data5 (middle name) and in_visible_group. The readers use indexes 0 to 5, so
     * this order must not change.
     */
    private static final String[] contactInfo = new String[]{"contact_id", "data2", "data3",  "display_name", "data5", "in_visible_group"};

    private ContactLoader() {

    }
    /**
     * Double-checked locking: the unsynchronised read handles the common case, and the second read
     * inside the lock stops two threads that both saw null from each creating an instance.
     */
    public static ContactLoader getInstance() {
        ContactLoader localInstance = Instance;
        if (localInstance == null) {
            synchronized (ContactLoader.class) {
                localInstance = Instance;
                if (localInstance == null) {
                    Instance = localInstance = new ContactLoader();
                }
            }
        }
        return localInstance;
    }

    /**
     * A null cursor, an empty result or a failed query (no contacts permission) gives false.
     */
    public static boolean hasPermission() {
        Cursor contactCursor = null;
        try {
            // Any phone row counts. A device that grants the permission but stores no numbers also
            // gives false.
            contactCursor = ApplicationLoader.applicationContext.getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, phoneInfo, null, null, null);
            if (contactCursor == null) {
                return false;
            } else {
                if (contactCursor.getCount() == 0) {
                    return false;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        } finally {
            // Closing in finally releases the cursor on every path, including the early returns
            // inside the try.
            if (contactCursor != null) {
                try {
                    contactCursor.close();
                } catch (Exception e2) {
                    e2.printStackTrace();
                }
            }
        }

        // Reached only when the query returned a non-null cursor with at least one row.
        return true;
    }

    /**
     * Rebuilds contactsMap and every ContactsLoaderDB map from the database in four passes over
     * DBHelper cursors: phone rows, e-mail rows, server user info, then photos. The order matters
     * because photo rows are applied only for uids already in uidMap, which the first three passes
     * fill. It ends by loading country and currency data through ApplicationLoader.
     */
    @TargetApi(Build.VERSION_CODES.GINGERBREAD)
    public static void loadFrmDB(Context context){

        DBHelper db= DBHelper.getInstance(context);
        int userId=0;
        String firstName=null;
        String lastName=null;
        String localDisplayName=null;
        String localContactId=null;
        String phonetype=null;
        String Colorcode=null;
        String phoneid=null;
        String phone=null;
        String uidserver=null;
        Boolean appidserver=null;

        int isDeleted=0;
        String emailid=null;
        String email=null;
        String serverFirstName=null;
        String serverLastName=null;
        int isAppId=0;
        // Every map is cleared first, so the passes rebuild the state from scratch instead of
        // merging with an earlier load.
        contactsMap.clear();
        ContactsLoaderDB.userDetailsMap.clear();
        ContactsLoaderDB.phoneMap.clear();
        ContactsLoaderDB.emailMap.clear();
        ContactsLoaderDB.uidMap.clear();
        ContactsLoaderDB.imageMap.clear();
        ContactsLoaderDB.mapByEmail.clear();
        ContactsLoaderDB.mapByPhone.clear();
        // The user's own number. Phone rows whose number equals this string exactly are left out
        // of contacts and user details.
        String user_phoneNum=preferences.getString("user_phoneNum","");
        Cursor phoneCursor=db.getUserByPhone();
        // Each row is one phone number joined with its user's fields, so a user with three numbers
        // appears in three rows and only the first of them creates the UserDetails.
        while(phoneCursor.moveToNext()){
            userId=phoneCursor.getInt(phoneCursor.getColumnIndex("id"));
            firstName=phoneCursor.getString(phoneCursor.getColumnIndex("firstname"));
            lastName=phoneCursor.getString(phoneCursor.getColumnIndex("lastname"));
            localDisplayName=phoneCursor.getString(phoneCursor.getColumnIndex("localdisplayname"));
            localContactId=phoneCursor.getString(phoneCursor.getColumnIndex("localcontactid"));
            Colorcode=phoneCursor.getString(phoneCursor.getColumnIndex("contactcolor"));
            phoneid=phoneCursor.getString(phoneCursor.getColumnIndex("phone_id"));
            phone=phoneCursor.getString(phoneCursor.getColumnIndex("phone"));
            uidserver=phoneCursor.getString(phoneCursor.getColumnIndex("uidserver"));
            // Boolean.valueOf gives true only for the text "true" in any letter case; null or any
            // other text gives false.
            appidserver=Boolean.valueOf(phoneCursor.getString(phoneCursor.getColumnIndex("appidserver")));
            isDeleted=phoneCursor.getInt(phoneCursor.getColumnIndex("isdeleted"));
            phonetype= phoneCursor.getString(phoneCursor.getColumnIndex("phonetype"));
            serverFirstName=phoneCursor.getString(phoneCursor.getColumnIndex("server_firstname"));
            serverLastName=phoneCursor.getString(phoneCursor.getColumnIndex("server_lastname"));

            // First part of the row: any row with a non-empty number other than the user's own
            // feeds uidMap and contactsMap, whatever its user id.
            if(phone!=null && !phone.isEmpty() && phone.compareTo(user_phoneNum)!=0) {
                // uidMap links a server uid to its phone row id. A later row with the same uid
                // overwrites that id. phone_id must be decimal text, or parseInt throws and aborts
                // the whole load.
                if(uidserver!=null && !uidserver.isEmpty() && ContactsLoaderDB.uidMap.containsKey(uidserver)){
                    UidDataClass udc=ContactsLoaderDB.uidMap.get(uidserver);
                    if(udc!=null)
                        udc.setPhoneId(Integer.parseInt(phoneid));
                }else if(uidserver!=null && !uidserver.isEmpty()){
                    UidDataClass udc = new UidDataClass();
                    udc.setPhoneId(Integer.parseInt(phoneid));
                    ContactsLoaderDB.uidMap.put(uidserver,udc);
                }
                // Only rows tied to a device contact and not flagged deleted are grouped into
                // contactsMap by local contact id. Numbers and types are appended together, so
                // index i of phoneNums matches index i of phoneTypes. For example, two rows with
                // localcontactid "12" and numbers A and B give one Contact 12 with phoneNums [A,
                // B] and the display name of the first row.
                if(localContactId!=null && !localContactId.trim().isEmpty() && isDeleted==0) {
                    if (contactsMap.containsKey(Integer.valueOf(localContactId))) {
                        Contact contact = contactsMap.get(Integer.valueOf(localContactId));
                        contact.phoneNums.add(phone);
                        contact.phoneTypes.add(phonetype);
                    } else {
                        Contact contact = new Contact();
                        contact.setId(Integer.parseInt(localContactId));
                        contact.phoneNums.add(phone);
                        contact.phoneTypes.add(phonetype);
                        contact.setDisplayName(localDisplayName);
                        contactsMap.put(Integer.valueOf(localContactId), contact);
                    }
                }
            }
            // Second part: the same number filter plus the exclusion of user id 1 decides which
            // rows become UserDetails and Phone entries.
            if(phone!=null && !phone.isEmpty() && phone.compareTo(user_phoneNum)!=0 && userId!=1) {
                Phone phoneObj;
                if (ContactsLoaderDB.userDetailsMap.containsKey(userId)) {
                    UserDetails userDetails = ContactsLoaderDB.userDetailsMap.get(userId);
                    // A phone id already in phoneMap skips the rest of the row, including the
                    // mapByPhone update below.
                    if (ContactsLoaderDB.phoneMap.containsKey(phoneid)) {
                        continue;
                    }
                    phoneObj = new Phone();
                    phoneObj.setId(phoneid);
                    phoneObj.setPhone(phone);
                    phoneObj.setServerId(uidserver);
                    phoneObj.setIsAppId(appidserver);
                    phoneObj.setUserId(userId);
                    phoneObj.setPhoneType(phonetype);
                    phoneObj.setFirstName(serverFirstName);
                    phoneObj.setLastName(serverLastName);
                    phoneObj.setIsDeleted(isDeleted);
                    ContactsLoaderDB.phoneMap.put(phoneid, phoneObj);
                    userDetails.phones.add(phoneid);
                } else {
                    UserDetails userDetails = new UserDetails();
                    userDetails.setFirstName(firstName);
                    userDetails.setLastName(lastName);
                    // localdisplayname must be non-null on a user's first row, since it is
                    // trimmed. Blank names are stored as "", and a row flagged deleted blanks the
                    // name. Only the user's first row sets these fields.
                    userDetails.setDisplayName(localDisplayName.trim().isEmpty() ? "" :localDisplayName.trim());
                    if(isDeleted==1)
                        userDetails.setDisplayName("");
                    userDetails.setColorCode(Colorcode);
                    userDetails.setId(userId);
                    userDetails.setLocalContactId(localContactId);

                    phoneObj = new Phone();
                    phoneObj.setId(phoneid);
                    phoneObj.setPhone(phone);
                    phoneObj.setServerId(uidserver);
                    phoneObj.setIsAppId(appidserver);
                    phoneObj.setUserId(userId);
                    phoneObj.setPhoneType(phonetype);
                    phoneObj.setFirstName(serverFirstName);
                    phoneObj.setLastName(serverLastName);
                    phoneObj.setIsDeleted(isDeleted);
                    userDetails.phones.add(phoneid);
                    ContactsLoaderDB.userDetailsMap.put(userId, userDetails);
                    ContactsLoaderDB.phoneMap.put(phoneid, phoneObj);
                }
                // mapByPhone is keyed by the number text, so when two phone rows share a number,
                // the last one processed owns it.
                ContactsLoaderDB.mapByPhone.put(phone,phoneObj);
            }
        }
        // Each cursor is closed before the next query is opened.
        phoneCursor.close();
        Cursor emailCursor=db.getUserByEmail();
        // The e-mail pass mirrors the phone pass but has no filter on the user's own address. Here
        // user id 1 is skipped for uidMap and contactsMap too, while the phone pass updates uidMap
        // for any user id.
        while(emailCursor.moveToNext()){
            userId=emailCursor.getInt(emailCursor.getColumnIndex("id"));
            firstName=emailCursor.getString(emailCursor.getColumnIndex("firstname"));
            lastName=emailCursor.getString(emailCursor.getColumnIndex("lastname"));
            localDisplayName=emailCursor.getString(emailCursor.getColumnIndex("localdisplayname"));
            localContactId=emailCursor.getString(emailCursor.getColumnIndex("localcontactid"));
            Colorcode=emailCursor.getString(emailCursor.getColumnIndex("contactcolor"));
            emailid=emailCursor.getString(emailCursor.getColumnIndex("email_id"));
            email=emailCursor.getString(emailCursor.getColumnIndex("email"));
            uidserver=emailCursor.getString(emailCursor.getColumnIndex("uidserver"));
            isDeleted=emailCursor.getInt(emailCursor.getColumnIndex("isdeleted"));
            //first name and last name are server sent names
            serverFirstName=emailCursor.getString(emailCursor.getColumnIndex("server_firstname"));
            serverLastName=emailCursor.getString(emailCursor.getColumnIndex("server_lastname"));
            isAppId=emailCursor.getInt(emailCursor.getColumnIndex("isAppId"));
            if(userId!=1) {
                // Links the uid to this e-mail row's id. email_id must be decimal text, or
                // parseInt throws and aborts the load.
                if (uidserver != null && !uidserver.isEmpty() && ContactsLoaderDB.uidMap.containsKey(uidserver)) {
                    UidDataClass udc = ContactsLoaderDB.uidMap.get(uidserver);
                    if (udc != null)
                        udc.setEmailId(Integer.parseInt(emailid));
                } else if (uidserver != null && !uidserver.isEmpty()) {
                    UidDataClass udc = new UidDataClass();
                    udc.setEmailId(Integer.parseInt(emailid));
                    ContactsLoaderDB.uidMap.put(uidserver, udc);
                }
                // A contact already created by the phone pass gets this address appended. A
                // contact that has only e-mail rows is created here and takes its display name
                // from this row.
                if(localContactId!=null && !localContactId.trim().isEmpty() && isDeleted==0) {
                    if (contactsMap.containsKey(Integer.valueOf(localContactId))) {
                        Contact contact = contactsMap.get(Integer.valueOf(localContactId));
                        contact.email_address.add(email);
                    } else {
                        Contact contact = new Contact();
                        contact.setId(Integer.parseInt(localContactId));
                        contact.email_address.add(email);
                        contact.setDisplayName(localDisplayName);
                        contactsMap.put(Integer.valueOf(localContactId), contact);
                    }
                }
            }

            if(userId!=1) {
                if (ContactsLoaderDB.userDetailsMap.containsKey(userId)) {
                    UserDetails userDetails = ContactsLoaderDB.userDetailsMap.get(userId);
                    // For a known user, an email id already in emailMap is ignored completely, and
                    // mapByEmail is not updated for it.
                    if(!ContactsLoaderDB.emailMap.containsKey(emailid)) {
                        Email emailObj = new Email();
                        emailObj.setId(emailid);
                        emailObj.setEmail(email);
                        emailObj.setServerUid(uidserver);
                        emailObj.setUserId(userId);
                        emailObj.setLastName(serverLastName);
                        emailObj.setFirstName(serverFirstName);
                        emailObj.setIsDeleted(isDeleted);
                        // isAppId is stored as an int, and only the value 1 counts as true.
                        emailObj.setHasAppid(isAppId==1);
                        ContactsLoaderDB.emailMap.put(emailid, emailObj);
                        ContactsLoaderDB.mapByEmail.put(email,emailObj);
                        userDetails.emails.add(emailid);
                    }
                } else {
                    // A user first met in this pass gets its UserDetails here. A user with both
                    // numbers and addresses keeps the names and colour from its first phone row.
                    UserDetails userDetails = new UserDetails();
                    userDetails.setFirstName(firstName);
                    userDetails.setLastName(lastName);
                    userDetails.setDisplayName(localDisplayName.trim().isEmpty() ? "" :localDisplayName.trim());
                    if(isDeleted==1)
                        userDetails.setDisplayName("");
                    userDetails.setColorCode(Colorcode);
                    userDetails.setId(userId);
                    userDetails.setLocalContactId(localContactId);

                    Email emailObj = new Email();
                    emailObj.setId(emailid);
                    emailObj.setEmail(email);
                    emailObj.setServerUid(uidserver);
                    emailObj.setUserId(userId);
                    emailObj.setFirstName(serverFirstName);
                    emailObj.setLastName(serverLastName);
                    emailObj.setIsDeleted(isDeleted);
                    emailObj.setHasAppid(isAppId==1);
                    userDetails.emails.add(emailid);

                    ContactsLoaderDB.userDetailsMap.put(userId, userDetails);
                    ContactsLoaderDB.emailMap.put(emailid, emailObj);
                    ContactsLoaderDB.mapByEmail.put(email,emailObj);
                }
            }

        }
        emailCursor.close();
        // The server info pass copies names, status and block flag onto the uid's entry. It
        // creates entries for uids not seen in the phone or e-mail rows, so uidMap can hold uids
        // that have no phone or e-mail id.
        Cursor userServerCursor=db.getAllUserServerInfo();
        while (userServerCursor.moveToNext()){
            firstName=userServerCursor.getString(userServerCursor.getColumnIndex("usi_firstname"));
            lastName=userServerCursor.getString(userServerCursor.getColumnIndex("usi_lastname"));
            uidserver=userServerCursor.getString(userServerCursor.getColumnIndex("usi_uid"));
            String status=userServerCursor.getString(userServerCursor.getColumnIndex("usi_status"));
            int block=userServerCursor.getInt(userServerCursor.getColumnIndex("usi_block"));
            // Rows with a null or empty uid are ignored, so every uidMap key is non-empty.
            if(uidserver!=null && !uidserver.isEmpty()) {
                if (ContactsLoaderDB.uidMap.containsKey(uidserver)) {
                    UidDataClass udc = ContactsLoaderDB.uidMap.get(uidserver);
                    udc.setFirstName(firstName);
                    udc.setLastName(lastName);
                    udc.setStatus(status);
                    udc.setBlock(block);
                } else {
                    UidDataClass udc = new UidDataClass();
                    udc.setFirstName(firstName);
                    udc.setLastName(lastName);
                    udc.setStatus(status);
                    udc.setBlock(block);
                    ContactsLoaderDB.uidMap.put(uidserver, udc);
                }
            }
        }
        userServerCursor.close();
        Cursor photDetails=db.getPhotoDetails();
        // Photo rows for uids missing from uidMap are skipped. The photo id is the uid itself, so
        // imageMap is looked up by uid. imgFlag is reset to false on every load, for new and
        // existing Photo objects alike.
        while (photDetails.moveToNext()){
            uidserver=photDetails.getString(photDetails.getColumnIndex("uid"));
            String avatar=photDetails.getString(photDetails.getColumnIndex("lowresavatar"));
            if(ContactsLoaderDB.uidMap.containsKey(uidserver)) {
                UidDataClass udc = ContactsLoaderDB.uidMap.get(uidserver);
                udc.setPhotoId(uidserver);
                if(!ContactsLoaderDB.imageMap.containsKey(uidserver)){
                    Photo photo=new Photo();
                    photo.setAvatar(avatar);
                    photo.setId(uidserver);
                    photo.setImgFlag(false);
                    ContactsLoaderDB.imageMap.put(uidserver,photo);
                }else {
                    Photo photo=ContactsLoaderDB.imageMap.get(uidserver);
                    photo.setAvatar(avatar);
                    photo.setImgFlag(false);
                }
            }
        }
        photDetails.close();
        // Country and currency data are loaded only after all contact maps are built.
        ApplicationLoader.ReadCountriesfile(context);
        ApplicationLoader.ReadCountriesCurrency(context);
    }

    /**
     * Diffs a snapshot of local contacts (map1) against a fresh device read. The results go to
     * toDelete (ids gone from the device), toEdit (contacts with a changed name or with added
     * numbers or addresses, their lists cut to the additions), toRemovePhones and toRemoveEmails
     * (snapshot values the device no longer lists for that contact) and toUpdate (device-only
     * contacts). With force true, or with a null or empty snapshot, the method does nothing.
     */
    @SuppressLint("NewApi")
    @TargetApi(Build.VERSION_CODES.GINGERBREAD)
    private void syncPhoneContacts(Map<Integer, Contact> map1, boolean force) {

        if (!force && map1 != null && map1.size() != 0) {

            // getContactsMapFromPhone also clears and refills contactsMap, contactByPhone and
            // contactByEmail. After this line contactsMap holds device copies, and map1 is the
            // only record of the local state.
            Map<Integer, Contact> fqContactMap = ContactLoader.getInstance().getContactsMapFromPhone();
            // Starts as a copy of the device map. After the next loop it holds only the device
            // contacts whose ids are absent from the snapshot.
            Map<Integer, Contact> tqcontactList = new LinkedHashMap<Integer, Contact>();
            tqcontactList.putAll(fqContactMap);
            Iterator<Integer> localContactsIterator = map1.keySet().iterator();
            // Splits ids into gone and kept. Example: snapshot ids {1, 2} and device ids {2, 3}
            // put 1 into toDelete and leave tqcontactList as {3}.
            while (localContactsIterator.hasNext()) {
                Integer localKey = localContactsIterator.next();
                Contact fComContact = fqContactMap.get(localKey);
                if (fComContact == null) {
                    toDelete.add(localKey);
                } else {
                    tqcontactList.remove(localKey);
                }
            }

            Iterator<Map.Entry<Integer, Contact>> it = fqContactMap.entrySet().iterator();
            Set<Integer> editIds = new HashSet<Integer>();
            while (it.hasNext()) {
                Map.Entry<Integer, Contact> pairs = it.next();
                Integer key = pairs.getKey();
                Contact fComContact = pairs.getValue();
                Contact lqContact = map1.get(key);

                // Only ids present on both sides are diffed here. Device-only ids are handled
                // after this loop.
                if (!tqcontactList.containsKey(key)) {

                    // With no snapshot contact under the same id, the first device number found in
                    // contactByPhone supplies the contact to compare against.
                    if (lqContact == null) {//same key not found
                        Iterator<String> contactPhoneIterator = fComContact.phoneNums.iterator();
                        while (contactPhoneIterator.hasNext()) {
                            String phoneNum = contactPhoneIterator.next();
                            Contact localContact = contactByPhone.get(phoneNum);
                            if (localContact != null) {
                                lqContact = localContact;
                                key = localContact.getId();
                                break;
                            }
                        }
                    }
                    //Here we are finding whether there is any difference or modification
                    boolean edited = false;
                    // Name-change branch: it needs a matched contact with the same id whose
                    // trimmed display name differs. Both display names must be non-null.
                    if (lqContact != null && lqContact.getId() == fComContact.getId() && lqContact.getDisplayName().trim().compareTo(fComContact.getDisplayName().trim()) != 0) {
                        //name Update condition
                        if (lqContact.phoneNums.size() != 0 || fComContact.phoneNums.size() != 0) {
                            // comPersist ends as the device numbers the snapshot lacks, and
                            // snapshot numbers missing on the device go to toRemovePhones.
                            // Example: snapshot [A, B] and device [B, C] give comPersist {C} and
                            // send A to toRemovePhones, and the device contact's phoneNums becomes
                            // [C]. Because comPersist is a HashSet, the added numbers lose their
                            // cursor order.
                            Set<String> comPersist = new HashSet<String>();
                            comPersist.addAll(fComContact.phoneNums);
                            Set<String> tmpc2 = new HashSet<String>();
                            tmpc2.addAll(fComContact.phoneNums);
                            for (String s : lqContact.phoneNums) {
                                if (tmpc2.contains(s)) {
                                    comPersist.remove(s);
                                } else {
                                    toRemovePhones.add(s);
                                }
                            }
                            if (comPersist.size() != 0) {
                                fComContact.phoneNums = new ArrayList<String>(comPersist);
                                edited = true;
                            }
                        }
                        // In this branch the address list is replaced whenever it has additions,
                        // regardless of what happened to the numbers.
                        if (lqContact.email_address.size() != 0 || fComContact.email_address.size() != 0) {
                            Set<String> comPersist = new HashSet<String>();
                            comPersist.addAll(fComContact.email_address);
                            Set<String> tmpc2 = new HashSet<String>();
                            tmpc2.addAll(fComContact.email_address);
                            for (String s : lqContact.email_address) {
                                if (tmpc2.contains(s)) {
                                    comPersist.remove(s);
                                } else {
                                    toRemoveEmails.add(s);
                                }
                            }
                            if (comPersist.size() != 0) {
                                fComContact.email_address = new ArrayList<String>(comPersist);
                                edited = true;
                            }
                        }
                        // only the name changed: the contact is edited without numbers or e-mails
                        if (!edited) {
                            fComContact.phoneNums = new ArrayList<String>();
                            fComContact.email_address = new ArrayList<String>();
                        }
                        // A contact with a changed name always goes to toEdit, whether or not its
                        // lists changed.
                        toEdit.add(fComContact);
                        editIds.add(fComContact.getId());
                    } else {
                        // No name change, or no id match: numbers are still compared. A missing
                        // snapshot contact counts as having no numbers.
                        if ((lqContact != null ? lqContact.phoneNums.size() : 0) != 0 || fComContact.phoneNums.size() != 0) {

                            Set<String> comPersist = new HashSet<String>();
                            comPersist.addAll(fComContact.phoneNums);
                            Set<String> tmpc2 = new HashSet<String>();
                            tmpc2.addAll(fComContact.phoneNums);


                            List<String> lqPhones = null;
                            if (lqContact != null) {
                                lqPhones = lqContact.phoneNums;
                            }

                            if(lqPhones != null){
                                for (String s:lqPhones) {

                                    // Null snapshot numbers are skipped. Empty strings, and
                                    // numbers the device no longer lists, go to toRemovePhones.
                                    if (s == null) {
                                        continue;
                                    }
                                    if (s.isEmpty() || tmpc2.size() == 0 || !tmpc2.contains(s)) {
                                        toRemovePhones.add(s);
                                    } else {
                                        comPersist.remove(s);
                                    }
                                }
                            }
                            // The contact goes to toEdit and is marked edited only when the device
                            // has at least one number the snapshot lacks. Removals alone do not
                            // put it in toEdit.
                            if (comPersist.size() != 0) {
                                fComContact.phoneNums = new ArrayList<String>(comPersist);
                                toEdit.add(fComContact);
                                editIds.add(fComContact.getId());
                                edited = true;
                            }
                        }

                        // With no snapshot contact, the snapshot side counts as having no
                        // addresses.
                        int lqEmailCount = lqContact != null ? lqContact.email_address.size() : 0;

                        if (lqEmailCount != 0 || fComContact.email_address.size() != 0) {
                            Set<String> comPersist = new HashSet<String>();
                            comPersist.addAll(fComContact.email_address);
                            Set<String> tmpc2 = new HashSet<String>();
                            tmpc2.addAll(fComContact.email_address);
                            List<String> lqTmp = lqContact.email_address;
                            if (lqTmp != null) {
                                for (String s:lqTmp) {
                                    if (tmpc2.contains(s)) {
                                        comPersist.remove(s);
                                    } else {
                                        toRemoveEmails.add(s);
                                    }
                                }
                            }
                            // e-mails are only replaced when the numbers were left unchanged
                            if (!edited && comPersist.size() != 0) {
                                fComContact.email_address = new ArrayList<String>(comPersist);
                                toEdit.add(fComContact);
                                editIds.add(fComContact.getId());
                            }
                        }
                    }
                }

            }

            // Device-only contacts are copied into the shared contactsMap. Because these are
            // copies, the filtering of the originals further down does not change what contactsMap
            // holds.
            for (Map.Entry<Integer, Contact> itr :tqcontactList.entrySet()) {
                Contact fComContact = itr.getValue();
                Contact nwContact = new Contact();
                nwContact.setFirstName(fComContact.getFirstName());
                nwContact.setLastName(fComContact.getLastName());
                nwContact.setDisplayName(fComContact.getDisplayName());
                nwContact.setId(fComContact.getId());
                for (String s  :fComContact.phoneNums) {
                    nwContact.phoneNums.add(s);
                }
                for (String phoneType: fComContact.phoneTypes) {
                    nwContact.phoneTypes.add(phoneType);
                }
                for (String emailString : fComContact.email_address) {
                    nwContact.email_address.add(emailString);
                }
                contactsMap.put(itr.getKey(), nwContact);
            }

            // Contacts already in toUpdate are written into contactsMap under their ids, replacing
            // any entry with the same id.
            for (Contact comContact : toUpdate) {
                contactsMap.put(comContact.getId(), comContact);
            }
            // Copied into sets so the membership checks below are fast and duplicate entries
            // collapse.
            Set<String> toRmvPhones = new HashSet<String>();
            toRmvPhones.addAll(toRemovePhones);
            Set<String> toRmvEmails = new HashSet<String>();
            toRmvEmails.addAll(toRemoveEmails);
            // Filters each device-only contact's own lists, the originals in tqcontactList rather
            // than the contactsMap copies, dropping numbers and addresses that this run or an
            // earlier one sent to the removal lists.
            Iterator<Map.Entry<Integer, Contact>> iter = tqcontactList.entrySet().iterator();
            while (iter.hasNext()) {
                Map.Entry<Integer, Contact> pairs = iter.next();
                Contact nwContact = pairs.getValue();
                int i = 0;
                List<String> newPhones = new ArrayList<String>();
                List<String> nwPhoneTyped = new ArrayList<String>();
                for (String phoneString : nwContact.phoneNums) {
                    boolean toIgnore = false;
                    if (toRmvPhones.contains(phoneString)) {
                        toIgnore = true;
                    }
                    if (!toIgnore) {
                        newPhones.add(phoneString);
                        // Each kept number takes the type at its original index, or "MOBILE" when
                        // the type list is shorter. Example: phones [X, Y, Z] with types [Home,
                        // Work] and Y removed give [X, Z] with [Home, MOBILE].
                        nwPhoneTyped.add(i < nwContact.phoneTypes.size() ? nwContact.phoneTypes.get(i) : "MOBILE");
                    }
                    i++;
                }
                List<String> emails = new ArrayList<String>();
                for (String emailString : nwContact.email_address) {
                    boolean toIgnore = false;
                    if (toRmvEmails.contains(emailString)) {
                        toIgnore = true;
                    }
                    if (!toIgnore) {
                        emails.add(emailString);
                    }
                }
                nwContact.phoneNums = newPhones;
                nwContact.phoneTypes = nwPhoneTyped;
                nwContact.email_address = emails;
                // A device-only contact goes to toUpdate only if its id is not in toEdit and it
                // still has at least one number or address. A new contact whose values were all
                // filtered out is dropped.
                if (!editIds.contains(nwContact.getId()) && (newPhones.size() != 0 || emails.size() != 0)) {
                    toUpdate.add(pairs.getValue());
                }
            }
        }
    }

    /**
     * Clears toUpdate and toDelete, then deep-copies contactsMap as the local snapshot. The copy
     * is needed because syncPhoneContacts calls getContactsMapFromPhone, which clears contactsMap;
     * passing the map itself would leave nothing to compare. The copies carry only names, id,
     * numbers, types and addresses.
     */
    public void checkContacts(boolean force) {
        toUpdate.clear();
        toDelete.clear();

        Map<Integer, Contact> localContacts = new LinkedHashMap<Integer, Contact>();

        Iterator<Map.Entry<Integer, Contact>> localContactIterator = contactsMap.entrySet().iterator();

        while (localContactIterator.hasNext()) {
            Map.Entry<Integer, Contact> pairs = localContactIterator.next();
            Contact contact = pairs.getValue();
            Contact c = new Contact();
            c.setFirstName(contact.getFirstName());
            c.setLastName(contact.getLastName());
            c.setDisplayName(contact.getDisplayName());
            c.setId(contact.getId());
            for (String phoneNumber : contact.phoneNums) {
                c.phoneNums.add(phoneNumber);
            }
            for (String phoneType : contact.phoneTypes) {
                c.phoneTypes.add(phoneType);
            }
            for (String email : contact.email_address) {
                c.email_address.add(email);
            }
            localContacts.put(pairs.getKey(), c);
        }

        syncPhoneContacts(localContacts, force);
    }

    /**
     * Detects device contact changes by joining the VERSION of every raw contact in cursor order
     * and comparing the result with the string saved under "oldversion". The first call, with
     * nothing saved yet, returns false and only records a baseline. Example: saved "34" and now
     * "35" gives true.
     */
    public boolean checkContactsInternal() {

        Cursor cur = null;
        StringBuilder ids = null;

        String oldVersion = preferences.getString("oldversion", "");
        boolean hasChanged = false;

        try {
            ContentResolver cr = ApplicationLoader.applicationContext.getContentResolver();
            cur = cr.query(ContactsContract.RawContacts.CONTENT_URI, new String[]{ContactsContract.RawContacts.VERSION}, null, null, null);
            ids = new StringBuilder();
            // A null cursor skips the loop and leaves the joined string empty.
            while (cur != null && cur.moveToNext()) {
                // concatenate the versions of all raw contacts
                ids.append(cur.getString(cur.getColumnIndex(ContactsContract.RawContacts.VERSION)));
            }
            String newContactList = ids.toString();
            // The versions are joined without separators and compared as one string, so any change
            // in a version, a row count or the row order counts as a change.
            if (oldVersion.length() != 0 && !oldVersion.equals(newContactList)) {
                hasChanged = true;
            }
            // The new string is saved even when nothing changed, so the next call compares against
            // this read.
            ApplicationLoader.editSharedString("oldversion", newContactList);
        } catch (Exception e) {
            // Track Exception
            ApplicationLoader.trackException(e);
            Log.i("checkContactsInternal", e.getMessage());
        }
        finally {
            if (cur != null) {
                cur.close();
            }
        }
        // Written after the try block, so "versionFlag" is stored on every call, including a call
        // whose query failed.
        ApplicationLoader.editSharedBoolen("versionFlag", hasChanged);
        return hasChanged;
    }

    /**
     * Refuses cloning, so the singleton cannot be duplicated through clone.
     */
    @Override
    protected Object clone() throws CloneNotSupportedException {
        throw new CloneNotSupportedException("Object is already created and its not cloneable");
    }

    /**
     * Reads the device with three queries: all phone numbers, then structured names for contacts
     * that kept a number, then addresses for contacts that got a non-blank name. It clears and
     * rebuilds contactByPhone, contactByEmail and contactsMap. It returns its working map while
     * contactsMap receives independent copies, so callers can change the returned contacts without
     * affecting contactsMap.
     */
    @TargetApi(Build.VERSION_CODES.GINGERBREAD)
    public Map<Integer, Contact> getContactsMapFromPhone() {
        Map<Integer, Contact> phoneMap = new LinkedHashMap<Integer, Contact>();
        contactByPhone.clear();
        contactByEmail.clear();
        contactsMap.clear();
        String phone1 = null;
        StringBuilder ids = new StringBuilder();
        StringBuilder names = new StringBuilder();
        ContentResolver cResolver = ApplicationLoader.applicationContext.getContentResolver();
        Cursor contactCursor = cResolver.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, phoneInfo, null, null, null);
        SharedPreferences sharedPref = ApplicationLoader.applicationContext.getSharedPreferences("EtherMsgconfiq", Context.MODE_PRIVATE);
        if (contactCursor != null && contactCursor.getCount() != 0) {

            while (contactCursor.moveToNext()) {
                // Each number is trimmed and passed through ApplicationLoader.validationcode. A
                // null result drops the number.
                phone1 = contactCursor.getString(1).trim();
                phone1 = ApplicationLoader.validationcode(phone1);
                if (phone1 == null)
                    continue;
                // The user's own number is skipped. The comparison uses the string returned by
                // validationcode, not the raw number.
                if (sharedPref.getString("user_phoneNum", "").compareTo(phone1) == 0) {
                    continue;
                }
                // Every kept row adds its contact id, even when the number is a duplicate, so an
                // id can repeat. A repeat only repeats a value in the IN list below.
                Integer contactId = contactCursor.getInt(0);
                if (ids.length() != 0) {
                    ids.append(",");
                }
                ids.append(contactId);
                int type = contactCursor.getInt(2);
                // A number already claimed by any contact is ignored, so each number belongs to
                // the first contact the cursor returns for it.
                if (!contactByPhone.containsKey(phone1)) {
                    Contact contact = phoneMap.get(contactId);
                    if (contact == null) {
                        contact = new Contact();
                        contact.id = contactId;
                        phoneMap.put(contactId, contact);
                    }
                    contact.phoneNums.add(phone1);
                    contactByPhone.put(phone1, contact);
                    // The custom type uses the row's label, and home, mobile, work, other and main
                    // map to fixed words. Any other type adds nothing, so phoneTypes can be
                    // shorter than phoneNums.
                    if (type == ContactsContract.CommonDataKinds.Phone.TYPE_CUSTOM) {
                        contact.phoneTypes.add(contactCursor.getString(3));
                    } else if (type == ContactsContract.CommonDataKinds.Phone.TYPE_HOME) {
                        contact.phoneTypes.add("Home");
                    } else if (type == ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE) {
                        contact.phoneTypes.add("Mobile");
                    } else if (type == ContactsContract.CommonDataKinds.Phone.TYPE_WORK) {
                        contact.phoneTypes.add("Work");
                    } else if (type == ContactsContract.CommonDataKinds.Phone.TYPE_OTHER) {
                        contact.phoneTypes.add("Other");
                    } else if (type == ContactsContract.CommonDataKinds.Phone.TYPE_MAIN) {
                        contact.phoneTypes.add("Main");
                    }
                }
            }
            contactCursor.close();

        }

        // Names are fetched only for the ids collected above, with the IN list built from those
        // integer ids.
        contactCursor = cResolver.query(ContactsContract.Data.CONTENT_URI,
                contactInfo, "contact_id" + " IN (" + ids.toString() + ")" + " AND " + ContactsContract.Data.MIMETYPE + " = '" + ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE + "'", null, null);

        if (contactCursor != null && contactCursor.getCount() > 0) {
            while (contactCursor.moveToNext()) {
                int id = contactCursor.getInt(0);
                String givenname = contactCursor.getString(1);
                String lastname = contactCursor.getString(2);
                String displayName = contactCursor.getString(3);
                String middleName = contactCursor.getString(4);
                Contact contact = phoneMap.get(id);
                if (contact == null) {
                    continue;
                }
                // A contact that already has a first or last name keeps it, so later name rows for
                // the same contact are ignored.
                if(contact.getFirstName().length()!=0 || contact.getLastName().length()!=0) {
                    continue;
                }
                if (givenname == null) {
                    givenname = "";
                }
                contact.setFirstName(givenname);
                if (lastname == null) {
                    lastname = "";
                }
                contact.setLastName(lastname);
                // The middle name is joined onto the first name. Given "Anna" and middle "Maria"
                // give "Anna Maria"; with an empty given name the result is just "Maria".
                if (middleName != null && middleName.length() != 0) {
                    if (contact.getFirstName().length() != 0) {
                        contact.setFirstName(contact.getFirstName() + " " + middleName);
                    } else {
                        contact.setFirstName(middleName);
                    }
                }
                // display_name becomes the first name only when the given, middle and family names
                // are all empty.
                if (contact.getLastName().length() == 0 && contact.getFirstName().length() == 0 && displayName != null && displayName.length() != 0) {
                    contact.setFirstName(displayName);
                }
                String tempFName = contact.getFirstName().trim();
                String tempLName = contact.getLastName().trim();

                // A contact with a blank name is removed from phoneMap. Its numbers stay in
                // contactByPhone, and its id never enters names, so it gets no addresses.
                if ((tempFName + tempLName).trim().isEmpty()) {
                    phoneMap.remove(id);
                    continue;
                }

                // The first letter is upper-cased and the rest is kept: "anna" becomes "Anna", "b"
                // becomes "B", and "" stays "".
                contact.setFirstName(!tempFName.isEmpty() ? (tempFName.length() > 1 ? tempFName.substring(0, 1).toUpperCase() + tempFName.substring(1) : tempFName.toUpperCase()) : tempFName);
                contact.setLastName(!tempLName.isEmpty() ? (tempLName.length() > 1 ? tempLName.substring(0, 1).toUpperCase() + tempLName.substring(1) : tempLName.toUpperCase()) : tempLName);
                if (names.length() != 0) {
                    names.append(",");
                }
                names.append(id);
                // The display name is "First Last". With no last name it ends in a space, for
                // example "Anna ".
                contact.setDisplayName(contact.getFirstName().trim() + " " + contact.getLastName().trim());
            }
            contactCursor.close();
        }
        // A failure in the e-mail step is reported through ApplicationLoader.trackException and
        // swallowed, so the numbers and names read so far are still returned.
        try {
            String[] projection = new String[]{ContactsContract.CommonDataKinds.Email._ID, ContactsContract.CommonDataKinds.Email.DISPLAY_NAME, ContactsContract.CommonDataKinds.Email.PHOTO_ID, ContactsContract.CommonDataKinds.Email.DATA, ContactsContract.CommonDataKinds.Email.CONTACT_ID};
            String selection = "contact_id" + " IN (" + names.toString() + ")";
            // Sort order: rows whose display_name has no "@" come first, then rows are ordered by
            // display_name, then by address ignoring case. Because each address goes to the first
            // contact that claims it, this order decides who owns a shared address.
            contactCursor = cResolver.query(ContactsContract.CommonDataKinds.Email.CONTENT_URI, projection, selection, null, "CASE WHEN display_name NOT LIKE '%@%' THEN 1 ELSE 2 END, display_name, data1 COLLATE NOCASE");

            while (contactCursor != null && contactCursor.moveToNext()) {
                String email = contactCursor.getString(3);
                int id = contactCursor.getInt(4);
                // Empty addresses are skipped. An id missing from phoneMap gets a new Contact
                // holding only that id and the address.
                if (!TextUtils.isEmpty(email)) {
                    Contact contact = phoneMap.get(id);
                    if (!contactByEmail.containsKey(email)) {
                        if (contact != null) {
                            contact.email_address.add(email);
                        } else {
                            contact = new Contact();
                            contact.email_address.add(email);
                            contact.id = id;
                            phoneMap.put(contact.getId(), contact);
                        }
                        contactByEmail.put(email, contact);
                    }
                }
            }
            if (contactCursor != null) {
                contactCursor.close();
            }
        } catch (Exception e) {
            // Track Exception
            ApplicationLoader.trackException(e);
        }


        // Fills contactsMap with copies, while the originals are returned. syncPhoneContacts
        // therefore edits the returned objects, not the entries in contactsMap.
        Iterator<Map.Entry<Integer, Contact>> localContactIterator = phoneMap.entrySet().iterator();

        while (localContactIterator.hasNext()) {
            Map.Entry<Integer, Contact> pairs = localContactIterator.next();
            Contact contact = pairs.getValue();
            Contact c = new Contact();
            c.setFirstName(contact.getFirstName());
            c.setLastName(contact.getLastName());
            c.setDisplayName(contact.getDisplayName());
            c.setId(contact.getId());
            for (String phoneNumber : contact.phoneNums) {
                c.phoneNums.add(phoneNumber);
            }
            for (String phoneType : contact.phoneTypes) {
                c.phoneTypes.add(phoneType);
            }
            for (String email : contact.email_address) {
                c.email_address.add(email);
            }
            contactsMap.put(pairs.getKey(), c);
        }
        return phoneMap;
    }

    /**
     * Variant that starts from names: it takes every visible contact with a non-blank structured
     * name, then the numbers and addresses of those contacts. Unlike getContactsMapFromPhone it
     * does not skip the user's own number, and it keeps named contacts that have no numbers. It
     * clears and rebuilds the same shared maps.
     */
    @TargetApi(Build.VERSION_CODES.GINGERBREAD)

    public Map<Integer, Contact> getTempContactsMapFromPhone() {
        Map<Integer, Contact> phoneMap = new LinkedHashMap<Integer, Contact>();
        contactByPhone.clear();
        contactByEmail.clear();
        contactsMap.clear();
        String phone = null;
        StringBuilder ids = new StringBuilder();
        StringBuilder names = new StringBuilder();
        ContentResolver cResolver = ApplicationLoader.applicationContext.getContentResolver();
        Cursor contactCursor = cResolver.query(ContactsContract.Data.CONTENT_URI,
                contactInfo, ContactsContract.Data.MIMETYPE + " = '" + ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE + "'", null, null);

        if (contactCursor != null && contactCursor.getCount() > 0) {
            while (contactCursor.moveToNext()) {
                int id = contactCursor.getInt(0);
                String givenname = contactCursor.getString(1);
                String lastname = contactCursor.getString(2);
                String displayName = contactCursor.getString(3);
                String middleName = contactCursor.getString(4);
                // Rows whose in_visible_group value is 0 are skipped.
                boolean isContactVisible = contactCursor.getInt(5) != 0;
                if (isContactVisible == false) {
                    continue;
                }

                // Each name row builds a fresh Contact. A later row for the same id replaces the
                // earlier one, and a later blank row removes it.
                Contact contact = new Contact();
                if (givenname == null) {
                    givenname = "";
                }
                contact.setFirstName(givenname);
                if (lastname == null) {
                    lastname = "";
                }
                contact.setLastName(lastname);
                if (middleName != null && middleName.length() != 0) {
                    if (contact.getFirstName().length() != 0) {
                        contact.setFirstName(contact.getFirstName() + " " + middleName);
                    } else {
                        contact.setFirstName(middleName);
                    }
                }
                if (contact.getLastName().length() == 0 && contact.getFirstName().length() == 0 && displayName != null && displayName.length() != 0) {
                    contact.setFirstName(displayName);
                }
                String tempFName = contact.getFirstName().trim();
                String tempLName = contact.getLastName().trim();

                // A blank name removes any earlier entry for this id and leaves the id out of
                // names, so no numbers or addresses are read for it.
                if ((tempFName + tempLName).trim().isEmpty()) {
                    phoneMap.remove(id);
                    continue;
                }

                contact.setFirstName(!tempFName.isEmpty() ? (tempFName.length() > 1 ? tempFName.substring(0, 1).toUpperCase() + tempFName.substring(1) : tempFName.toUpperCase()) : tempFName);
                contact.setLastName(!tempLName.isEmpty() ? (tempLName.length() > 1 ? tempLName.substring(0, 1).toUpperCase() + tempLName.substring(1) : tempLName.toUpperCase()) : tempLName);
                if (names.length() != 0) {
                    names.append(",");
                }
                names.append(id);
                contact.setDisplayName(contact.getFirstName().trim() + " " + contact.getLastName().trim());
                // Stored only after the name passes the blank check, with the same capitalisation
                // and "First Last" display name as getContactsMapFromPhone.
                phoneMap.put(id, contact);
            }
            contactCursor.close();
        }

        // Numbers are read only for the named contacts collected above, so numbers of unnamed
        // contacts are never loaded.
        contactCursor = cResolver.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, phoneInfo, "contact_id IN (" + names.toString() + ")", null, null);

        if (contactCursor != null && contactCursor.getCount() != 0) {

            while (contactCursor.moveToNext()) {
                // Same trimming and validationcode filter as getContactsMapFromPhone, but without
                // the own-number check.
                phone = contactCursor.getString(1).trim();
                phone = ApplicationLoader.validationcode(phone);
                if (phone == null)
                    continue;
                Integer contactId = contactCursor.getInt(0);
                if (ids.length() != 0) {
                    ids.append(",");
                }
                ids.append(contactId);
                int type = contactCursor.getInt(2);
                // First-claim rule: a number already held by any contact is ignored, and types
                // follow the same mapping with the same gaps.
                if (!contactByPhone.containsKey(phone)) {
                    Contact contact = phoneMap.get(contactId);
                    if (contact == null) {
                        contact = new Contact();
                        contact.id = contactId;
                        phoneMap.put(contactId, contact);
                    }
                    contact.phoneNums.add(phone);
                    contactByPhone.put(phone, contact);
                    if (type == ContactsContract.CommonDataKinds.Phone.TYPE_CUSTOM) {
                        contact.phoneTypes.add(contactCursor.getString(3));
                    } else if (type == ContactsContract.CommonDataKinds.Phone.TYPE_HOME) {
                        contact.phoneTypes.add("Home");
                    } else if (type == ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE) {
                        contact.phoneTypes.add("Mobile");
                    } else if (type == ContactsContract.CommonDataKinds.Phone.TYPE_WORK) {
                        contact.phoneTypes.add("Work");
                    } else if (type == ContactsContract.CommonDataKinds.Phone.TYPE_OTHER) {
                        contact.phoneTypes.add("Other");
                    } else if (type == ContactsContract.CommonDataKinds.Phone.TYPE_MAIN) {
                        contact.phoneTypes.add("Main");
                    }
                }
            }
            contactCursor.close();

        }

        // Addresses for the same named ids, in the same sort order. Failures are tracked and
        // swallowed, so names and numbers are still returned.
        try {
            String[] projection = new String[]{ContactsContract.CommonDataKinds.Email._ID, ContactsContract.CommonDataKinds.Email.DISPLAY_NAME, ContactsContract.CommonDataKinds.Email.PHOTO_ID, ContactsContract.CommonDataKinds.Email.DATA, ContactsContract.CommonDataKinds.Email.CONTACT_ID, ContactsContract.CommonDataKinds.Email.IN_VISIBLE_GROUP};
            String selection = ContactsContract.CommonDataKinds.Email.CONTACT_ID + " IN (" + names.toString() + ")";
            contactCursor = cResolver.query(ContactsContract.CommonDataKinds.Email.CONTENT_URI, projection, selection, null, "CASE WHEN display_name NOT LIKE '%@%' THEN 1 ELSE 2 END, display_name, data1 COLLATE NOCASE");

            while (contactCursor != null && contactCursor.moveToNext()) {
                String em = contactCursor.getString(3);
                int id = contactCursor.getInt(4);
                if (!TextUtils.isEmpty(em)) {
                    Contact contact = phoneMap.get(id);
                    if (!contactByEmail.containsKey(em)) {
                        if (contact != null) {
                            contact.email_address.add(em);
                        } else {
                            contact = new Contact();
                            contact.email_address.add(em);
                            contact.id = id;
                            phoneMap.put(contact.getId(), contact);
                        }
                        contactByEmail.put(em, contact);
                    }
                }
            }
            if (contactCursor != null) {
                contactCursor.close();
            }
        } catch (Exception e) {
            // Track Exception
            ApplicationLoader.trackException(e);
        }


        // Fills contactsMap with independent copies and returns the originals, as
        // getContactsMapFromPhone does.
        Iterator<Map.Entry<Integer, Contact>> localContactIterator = phoneMap.entrySet().iterator();

        while (localContactIterator.hasNext()) {
            Map.Entry<Integer, Contact> pairs = localContactIterator.next();
            Contact contact = pairs.getValue();
            Contact c = new Contact();
            c.setFirstName(contact.getFirstName());
            c.setLastName(contact.getLastName());
            c.setDisplayName(contact.getDisplayName());
            c.setId(contact.getId());
            for (String phoneNumber : contact.phoneNums) {
                c.phoneNums.add(phoneNumber);
            }
            for (String phoneType : contact.phoneTypes) {
                c.phoneTypes.add(phoneType);
            }
            for (String email : contact.email_address) {
                c.email_address.add(email);
            }
            contactsMap.put(pairs.getKey(), c);
        }
        return phoneMap;
    }
}
