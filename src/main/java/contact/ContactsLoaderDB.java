/*
 * Keeps contacts in shared static maps and writes new contacts into the SQLite tables behind
 * DBHelper. insertPhoneContacts takes device contacts, drops phone numbers and emails already
 * stored, and inserts the rest. insertPhoneContactsFromServer inserts server-supplied user records
 * and adds one userServerInfo row for each. Both insert methods take row ids from counters kept in
 * shared preferences, fill phoneTmp, emailTmp and udList with what they inserted, and save the
 * counters afterwards. loadhashmap rebuilds the lookup maps from the database in four passes
 * (phones, emails, server info, photos), so each later pass can attach to uidMap entries made by
 * the earlier ones.
 */
package contact;

import DataBase.DBHelper;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;
import android.os.Build;

import enums.ContactColor;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.ConcurrentHashMap;

import utils.ApplicationLoader;
import utils.Constant;

public class ContactsLoaderDB
{
    /*for the full user details*/
    public static final ConcurrentHashMap<Integer,UserDetails> userDetailsMap = new ConcurrentHashMap<Integer, UserDetails>();
    /*for the user Ids*/
    public static final ConcurrentHashMap<String,UidDataClass> uidMap = new ConcurrentHashMap<String, UidDataClass>();
    /**
     * Keyed by email row id as text (the email_id column). loadhashmap uses it to skip an email
     * row it has already cached for a known user.
     */
    public static final ConcurrentHashMap<String,Email> emailMap = new ConcurrentHashMap<String,Email>();
    /**
     * Keyed by phone row id as text. loadhashmap uses it to skip a phone row it has already cached
     * for a known user.
     */
    public static final ConcurrentHashMap<String,Phone> phoneMap = new ConcurrentHashMap<String,Phone>();
    /**
     * Keyed by server uid and filled only by the photo pass of loadhashmap, after the map has been
     * cleared.
     */
    public static final ConcurrentHashMap<String,Photo> imageMap = new ConcurrentHashMap<String,Photo>();
    /**
     * Keyed by the phone number text. When several rows share a number, the last row read replaces
     * the earlier ones.
     */
    public static final ConcurrentHashMap<String, Phone> mapByPhone = new ConcurrentHashMap<String, Phone>();
    private static ContactsLoaderDB contactsLoaderDB = null;
    /**
     * Read once when the class is initialised, so ApplicationLoader.applicationContext must
     * already be set the first time this class is used.
     */
    private static final SharedPreferences preferences= ApplicationLoader.applicationContext.getSharedPreferences("EtherMsgconfiq", Activity.MODE_PRIVATE);

    /**
     * Lazily creates the single instance. The null check is repeated under the class lock so that
     * a thread which waited for the lock does not build a second instance. All the maps and
     * methods are static, so the instance is needed mainly to create the inner ValueComparer,
     * which is a non-static inner class.
     */
    public static ContactsLoaderDB getInstance(){
        if (contactsLoaderDB == null) {
            synchronized(ContactsLoaderDB.class) {
                if (contactsLoaderDB == null) {
                    contactsLoaderDB = new ContactsLoaderDB();
                }
            }
        }
        return contactsLoaderDB;
    }

    /**
     * Phones inserted by the most recent insert call, keyed by their new phone id as text. Each
     * insert method clears it at its start.
     */
    public static final ConcurrentHashMap<String, Phone> phoneTmp = new ConcurrentHashMap<String,Phone>();
    /**
     * Emails inserted by the most recent insert call, keyed by their new email id as text. Each
     * insert method clears it at its start.
     */
    public static final ConcurrentHashMap<String, Email> emailTmp = new ConcurrentHashMap<String,Email>();
    /**
     * Keyed by email address. Only loadhashmap fills it, and only from the email pass.
     */
    public static final ConcurrentHashMap<String, Email> mapByEmail = new ConcurrentHashMap<String, Email>();
    /**
     * UserDetails built by the most recent insert call. It is a plain ArrayList, unlike the
     * concurrent maps, and each insert method clears and refills it.
     */
    public static final List<UserDetails> udList = new ArrayList<UserDetails>();

    /**
     * Orders user ids by the trimmed display name of their map entries, ignoring case. Ids whose
     * name is null or blank sort before named ones, and two unnamed ids compare equal. For
     * example, "  bob" against "Alice" compares "bob" with "Alice" and gives a positive result, so
     * Alice comes first. Every id passed in must be a key of the map, because the value looked up
     * is used without a null check.
     */
    public class ValueComparer implements Comparator<Integer>
    {

        /**
         * Holds the same map object that was passed in, so later changes to that map change the
         * ordering.
         */
        private final Map<Integer, UserDetails> map;

        public ValueComparer(Map<Integer, UserDetails> base) {
            map = base;
        }

        @Override
        @TargetApi(Build.VERSION_CODES.GINGERBREAD)
        public int compare(Integer a, Integer b)
        {
            UserDetails a1 = map.get(a);
            UserDetails a2 = map.get(b);
            if (a1.getDisplayName() != null && !a1.getDisplayName().trim().isEmpty()) {
                if (a2.getDisplayName() != null && !a2.getDisplayName().trim().isEmpty()) {
                    return a1.getDisplayName().trim().compareToIgnoreCase(a2.getDisplayName().trim());
                } else {
                    // Named a against unnamed b returns positive, which places the unnamed entry
                    // first.
                    return 1;
                }
            } else {
                return (a2.getDisplayName() != null && !a2.getDisplayName().trim().isEmpty()) ? -1 : 0;
            }
        }
    }
    /**
     * Works in two phases. First it drops every phone number and email that already has a row.
     * Then, inside one transaction, it inserts a user_details row for each remaining contact with
     * a non-blank display name, plus a row for each of its phones and emails. It returns true when
     * at least one row was inserted. Phones and emails are only inserted under a named contact, so
     * in practice the result follows the contact flag.
     */
    @TargetApi(Build.VERSION_CODES.GINGERBREAD)
    public static boolean insertPhoneContacts(List<Contact> ccList,Context context)
    {
        // Clearing these first means callers that read phoneTmp, emailTmp and udList afterwards
        // see only this call's inserts, even when nothing is inserted.
        phoneTmp.clear();
        emailTmp.clear();
        udList.clear();
        DBHelper dbHelper = DBHelper.getInstance(context);
        Cursor phoneCursor;
        int count;
        List<Contact> tmpccList = new ArrayList<Contact>();
        List<String> tmpStrList;
        List<String> tmpStrList1;
        for (Contact contact : ccList) {
            // The loop runs over the longer of the two lists so one pass checks both. With 3
            // phones and 1 email there are 3 iterations, and the email is checked only at index 0.
            int j = contact.phoneNums.size() > contact.email_address.size() ? contact.phoneNums.size() : contact.email_address.size();
            tmpStrList = new ArrayList<String>();
            tmpStrList1 = new ArrayList<String>();
            for(int i=0;i<j;i++){
                if(contact.phoneNums.size() > i){
                    // A phone counts as already stored if getPhoneId returns any row. Only the
                    // count is needed, so the cursor is closed at once.
                    phoneCursor = dbHelper.getPhoneId(contact.phoneNums.get(i));
                    count = phoneCursor.getCount();
                    boolean hasPhone = count > 0;
                    phoneCursor.close();
                    if(!hasPhone)
                        tmpStrList.add(contact.phoneNums.get(i));
                }
                if(contact.email_address.size() > i ){
                    phoneCursor = dbHelper.getEmailId(contact.email_address.get(i));
                    count = phoneCursor.getCount();
                    boolean hasEmail = count > 0;
                    phoneCursor.close();
                    if(!hasEmail)
                        tmpStrList1.add(contact.email_address.get(i));
                }
            }
            // A contact is kept only if it has at least one new phone or email. Its lists are
            // replaced by the new values only, which changes the caller's Contact objects.
            // Contacts with nothing new are left as they were and are dropped from the insert
            // list.
            if(tmpStrList.size()!=0 || tmpStrList1.size()!=0) {
                contact.email_address = tmpStrList1;
                contact.phoneNums = tmpStrList;
                tmpccList.add(contact);
            }
        }
        // This reassigns only the local parameter. The caller's list still holds every contact.
        ccList = tmpccList;
        // Each counter holds the id to build on. New rows pre-increment it, so a stored
        // contactCount of 5 gives the first new contact id 6.
        int contactCount = preferences.getInt("contactCount", 0);
        int phoneCount = preferences.getInt("phoneCount", 0);
        int emailCount = preferences.getInt("emailCount", 0);
        // now insert all the contacts and related details to the database
        UserDetails ud;
        // Each statement is compiled once and rebound for every row. This method binds the display
        // name to position 4 and leaves positions 2 and 3 empty; the server method binds first and
        // last name there instead.
        SQLiteStatement contactSS = dbHelper.getWritableDatabase().compileStatement("INSERT INTO user_details values (?, ?, ?, ?, ?, ?)");
        SQLiteStatement phoneSS = dbHelper.getWritableDatabase().compileStatement("INSERT INTO user_phone values (?, ?, ?, ?, ?, ?, ?, ?, ?)");
        SQLiteStatement emailSS = dbHelper.getWritableDatabase().compileStatement("INSERT INTO user_email values (?, ?, ?, ?, ?, ?, ?, ?, ?)");
        // The user's own phone number and email are read so they can be left out of the inserted
        // contacts. An empty default is used when they are not set.
        String userPhoneNum = preferences.getString("user_phoneNum", "");
        String userEmail = preferences.getString("user_email", "");
        // Every insert below runs in one transaction. endTransaction after the loop commits only
        // because setTransactionSuccessful is called just before it.
        dbHelper.getWritableDatabase().beginTransaction();
        // Each flag records whether one counter advanced, so that only that counter is written
        // back to preferences.
        boolean needsave = false, needsave1 = false, needsave2 = false;
        for (Contact cu : ccList) {
            String tmpstr;
            ud = new UserDetails();
            // A contact without a non-blank display name is skipped completely, together with its
            // phones and emails, even after passing the filter above.
            if (cu.getDisplayName() != null && !cu.getDisplayName().trim().isEmpty()) {
                tmpstr = cu.getDisplayName().trim();
                contactCount++;
                needsave = true;
                ud.setDisplayName(tmpstr);
                // A device contact id of 0 is stored as an empty string.
                String localCId = cu.id == 0 ? "" : String.valueOf(cu.id);
                ud.setLocalContactId(localCId);
                // nextInt(7) + 1 yields 1 to 7, so index 0 of ContactColor is never picked, and
                // the enum must have at least eight constants.
                int colorPos = (new Random()).nextInt(7) + 1;
                ud.setColorCode(ContactColor.values()[colorPos].toString());
                ud.setId(contactCount);
                contactSS.bindLong(1, contactCount);
                contactSS.bindString(2, "");
                contactSS.bindString(3, "");
                contactSS.bindString(4, tmpstr);
                contactSS.bindString(5, localCId);
                contactSS.bindString(6, ContactColor.values()[colorPos].toString());
                contactSS.execute();
                contactSS.clearBindings();
                // Same longest-list walk as in the filter phase, pairing each index with a phone
                // and an email where they exist.
                int count1 = cu.phoneNums.size() > cu.email_address.size() ? cu.phoneNums.size() : cu.email_address.size();
                for (int j = 0; j < count1; j++) {
                    if (cu.phoneNums.size() > j) {
                        tmpstr = cu.phoneNums.get(j);
                        // The comparison is an exact string match, so the user's own number is
                        // skipped only when it is written the same way.
                        if (tmpstr.compareTo(userPhoneNum) != 0) {
                            Constant.ARRFORPHONES.add(tmpstr);
                            String ptype = "";
                            // Phone types are read at the same index as the number. A missing type
                            // becomes "".
                            if (cu.phoneTypes.size() > j)
                                ptype = cu.phoneTypes.get(j);
                            needsave1 = true;
                            phoneCount++;
                            Phone phone = new Phone();
                            phone.setId(String.valueOf(phoneCount));
                            phone.setUserId(contactCount);
                            phone.setPhone(tmpstr);
                            phone.setPhoneType(ptype);
                            ud.phones.add(String.valueOf(phoneCount));
                            phoneTmp.put(String.valueOf(phoneCount), phone);
                            phoneSS.bindLong(1, phoneCount);
                            phoneSS.bindLong(2, contactCount);
                            phoneSS.bindString(3, tmpstr);
                            // bindString rejects null, so a null type is bound as an empty string.
                            phoneSS.bindString(4, ptype == null ? "" : (ptype.isEmpty() ? "" : ptype));
                            phoneSS.bindString(5, "");
                            // Positions 5 to 9 get fixed defaults here. The server method fills
                            // positions 5, 6, 8 and 9 from server data.
                            phoneSS.bindString(6, "false");
                            phoneSS.bindLong(7, 0);
                            phoneSS.bindString(8, "");
                            phoneSS.bindString(9, "");
                            phoneSS.execute();
                            phoneSS.clearBindings();
                        }
                    }
                    if (cu.email_address.size() > j) {
                        tmpstr = cu.email_address.get(j);
                        if (tmpstr.compareTo(userEmail) != 0) {
                            Constant.ARRFOREMAIL.add(tmpstr);
                            needsave2 = true;
                            emailCount++;
                            ud.emails.add(String.valueOf(emailCount));
                            Email email = new Email();
                            email.setEmail(tmpstr);
                            email.setId(String.valueOf(emailCount));
                            email.setUserId(contactCount);
                            emailTmp.put(String.valueOf(emailCount), email);
                            emailSS.bindLong(1, emailCount);
                            emailSS.bindLong(2, contactCount);
                            emailSS.bindString(3, tmpstr);
                            emailSS.bindString(4, "false");
                            emailSS.bindString(5, "");
                            emailSS.bindLong(6, 0);
                            emailSS.bindLong(7, 0);
                            emailSS.bindString(8, "");
                            emailSS.bindString(9, "");
                            emailSS.execute();
                            emailSS.clearBindings();
                        }
                    }
                }
                // Only contacts that got a user_details row are added. Their phones and emails
                // lists hold the new ids as text.
                udList.add(ud);
            }
        }
        contactSS.close();
        phoneSS.close();
        emailSS.close();
        dbHelper.getWritableDatabase().setTransactionSuccessful();
        dbHelper.getWritableDatabase().endTransaction();
        // Each saved value is the last id used plus one. For example, if contacts 6 and 7 were
        // inserted, 8 is stored and the next call starts its ids at 9. A counter with no inserts
        // of its kind is left unchanged.
        if (needsave) {
            ApplicationLoader.editSharedInt("contactCount", contactCount+1);
        }
        if (needsave1) {
            ApplicationLoader.editSharedInt("phoneCount", phoneCount + 1);
        }
        if (needsave2) {
            ApplicationLoader.editSharedInt("emailCount", emailCount + 1);
        }
        return needsave || needsave1 || needsave2;
    }

    /**
     * Inserts each UserDetails whose first name is not blank, in one transaction. Phones are
     * paired by index with data1 (server uid) and data2 (app-id text), and emails with data3
     * (server uid) and data4 (verified text). For each inserted contact it also writes one
     * userServerInfo row. It returns true when any row was inserted.
     */
    @TargetApi(Build.VERSION_CODES.GINGERBREAD)
    public static boolean insertPhoneContactsFromServer(List<UserDetails> userDetailsList,Context context)
    {
        phoneTmp.clear();
        emailTmp.clear();
        udList.clear();
        DBHelper dbHelper = DBHelper.getInstance(context);
        int contactCount = preferences.getInt("contactCount", 0);
        int phoneCount = preferences.getInt("phoneCount", 0);
        int emailCount = preferences.getInt("emailCount", 0);
        UserDetails ud;
        SQLiteStatement contactSS = dbHelper.getWritableDatabase().compileStatement("INSERT INTO user_details values (?, ?, ?, ?, ?, ?)");
        SQLiteStatement phoneSS = dbHelper.getWritableDatabase().compileStatement("INSERT INTO user_phone values (?, ?, ?, ?, ?, ?, ?, ?, ?)");
        SQLiteStatement emailSS = dbHelper.getWritableDatabase().compileStatement("INSERT INTO user_email values (?, ?, ?, ?, ?, ?, ?, ?, ?)");
        SQLiteStatement userServerInfo = dbHelper.getWritableDatabase().compileStatement("INSERT INTO userServerInfo values (?, ?, ?)");

        String userPhoneNum = preferences.getString("user_phoneNum", "");
        String userEmail = preferences.getString("user_email", "");
        dbHelper.getWritableDatabase().beginTransaction();
        boolean needsave = false, needsave1 = false, needsave2 = false;
        for (UserDetails cu : userDetailsList) {
            if (cu.getFirstName() != null && !cu.getFirstName().trim().isEmpty()) {
                ud = new UserDetails();
                int colorPos = (new Random()).nextInt(7) + 1;
                contactCount++;
                needsave = true;
                // These keep the uid and names of the last phone or email handled. Entries are
                // handled phone then email at each index, so with phones [p1, p2] and email [e1]
                // the order is p1, e1, p2, and uid ends as p2's data1 value. All three stay ""
                // when nothing is handled.
                String uid = "";
                String fname = "";
                String lname = "";
                ud.setId(contactCount);
                ud.setColorCode(ContactColor.values()[colorPos].toString());
                ud.setFirstName(cu.getFirstName());
                ud.setLastName(cu.getLastName());
                ud.setColorCode(ContactColor.values()[colorPos].toString());
                contactSS.bindLong(1, contactCount);
                contactSS.bindString(2, cu.getFirstName());
                contactSS.bindString(3, cu.getLastName());
                contactSS.bindString(4, "");
                contactSS.bindString(5, "");
                contactSS.bindString(6, ContactColor.values()[colorPos].toString());
                contactSS.execute();
                contactSS.clearBindings();
                int count1 = cu.phones.size() > cu.emails.size() ? cu.phones.size() : cu.emails.size();
                for (int j = 0; j < count1; j++) {
                    // Where data1 or data2 is shorter than phones, the missing value stays "".
                    if (cu.phones.size() > j) {
                        String tmpstr = cu.phones.get(j);
                        String tmpstruid = "";
                        // data1 and data2 are read at the same index as phones. Where one of
                        // them is shorter, the missing position is left as "".
                        if (cu.data1.size() > j)
                            tmpstruid = cu.data1.get(j);
                        String appId = "";
                        if (cu.data2.size() > j)
                            appId = cu.data2.get(j);
                        // The user's own number is skipped. It does not change uid, fname or
                        // lname.
                        if (tmpstr.compareTo(userPhoneNum) != 0) {
                            phoneCount++;
                            fname = cu.getFirstName();
                            lname = cu.getLastName();
                            // If binding or executing throws, phoneCount is stepped back so the
                            // next phone reuses the id. The exception is reported and no Phone is
                            // cached, but uid still takes this entry's value. needsave1 is set
                            // only after a successful execute.
                            try
                            {
                                phoneSS.bindLong(1, phoneCount);
                                phoneSS.bindLong(2, contactCount);
                                phoneSS.bindString(3, tmpstr);
                                // Every server phone is stored with the type "Mobile".
                                phoneSS.bindString(4, "Mobile");
                                phoneSS.bindString(5, tmpstruid);
                                phoneSS.bindString(6, appId);
                                phoneSS.bindLong(7, 0);
                                phoneSS.bindString(8, cu.getFirstName());
                                phoneSS.bindString(9, cu.getLastName());
                                phoneSS.execute();
                                phoneSS.clearBindings();
                                needsave1 = true;
                                Phone phone = new Phone();
                                phone.setId(String.valueOf(phoneCount));
                                phone.setUserId(contactCount);
                                phone.setPhone(tmpstr);
                                phone.setServerId(tmpstruid);
                                // Boolean.valueOf(String) is true only for "true", ignoring case.
                                // Any other text, including "", gives false.
                                phone.setIsAppId(Boolean.valueOf(appId));
                                phone.setFirstName(cu.getFirstName());
                                phone.setLastName(cu.getLastName());
                                ud.phones.add(String.valueOf(phoneCount));
                                phoneTmp.put(String.valueOf(phoneCount), phone);
                                uid = tmpstruid;
                                needsave1 = true;
                            }catch (Exception e){
                                phoneCount--;
                                ApplicationLoader.trackException(e);
                                uid = tmpstruid;
                            }
                        }
                    }
                    if (cu.emails.size() > j) {
                        String tmpstr = cu.emails.get(j);
                        String tmpstruid = "";
                        if (cu.data3.size() > j)
                            tmpstruid = cu.data3.get(j);
                        // The verified flag defaults to "false" when data4 has no entry at this
                        // index. parseBoolean reads it the same way as Boolean.valueOf.
                        String isVerified = "false";
                        if (cu.data4.size() > j)
                            isVerified = cu.data4.get(j);
                        if (tmpstr.compareTo(userEmail) != 0) {
                            emailCount++;
                            fname = cu.getFirstName();
                            lname = cu.getLastName();
                            // Failure handling mirrors the phone branch: the email id is reused,
                            // nothing is cached, and uid is still updated.
                            try {
                                emailSS.bindLong(1, emailCount);
                                emailSS.bindLong(2, contactCount);
                                emailSS.bindString(3, tmpstr);
                                emailSS.bindString(4, isVerified);
                                emailSS.bindString(5, tmpstruid);
                                emailSS.bindLong(6, 0);
                                emailSS.bindLong(7, 0);
                                emailSS.bindString(8, cu.getFirstName());
                                emailSS.bindString(9, cu.getLastName());
                                emailSS.execute();
                                emailSS.clearBindings();
                                needsave2 = true;
                                ud.emails.add(String.valueOf(emailCount));
                                Email email = new Email();
                                email.setEmail(tmpstr);
                                email.setId(String.valueOf(emailCount));
                                email.setUserId(contactCount);
                                email.setServerUid(tmpstruid);
                                email.setEmailVerified(Boolean.parseBoolean(isVerified));
                                email.setFirstName(cu.getFirstName());
                                email.setLastName(cu.getLastName());
                                emailTmp.put(String.valueOf(emailCount), email);
                                needsave2 = true;
                                uid = tmpstruid;
                            } catch (Exception e) {
                                ApplicationLoader.trackException(e);
                                emailCount--;
                                uid = tmpstruid;
                            }
                        }
                    }
                }
                // The contact is added even when all its phones and emails were skipped or failed,
                // because its user_details row was already written.
                udList.add(ud);
                // One row per inserted contact, taken from the last phone or email handled. It
                // holds empty strings if none was handled.
                userServerInfo.bindString(1, uid);
                userServerInfo.bindString(2, fname);
                userServerInfo.bindString(3, lname);
                userServerInfo.execute();
                userServerInfo.clearBindings();
            }
        }
        contactSS.close();
        phoneSS.close();
        emailSS.close();
        userServerInfo.close();
        dbHelper.getWritableDatabase().setTransactionSuccessful();
        dbHelper.getWritableDatabase().endTransaction();
        // Incrementing before saving stores the last id plus one, the same rule the other counters
        // follow.
        if (needsave) {
            contactCount++;
            ApplicationLoader.editSharedInt("contactCount", contactCount);
        }
        if (needsave1) {
            ApplicationLoader.editSharedInt("phoneCount", phoneCount + 1);
        }
        if (needsave2) {
            ApplicationLoader.editSharedInt("emailCount", emailCount + 1);
        }
        return needsave || needsave1 || needsave2;
    }


    /**
     * Clears every lookup map and rebuilds it from four cursors in a fixed order. Phones come
     * first and create UserDetails and uidMap entries. Emails add to the same users and uids.
     * Server info adds names, status and block value by uid, creating entries for unseen uids.
     * Photos attach only to uids already present. Reordering the passes would change which entries
     * exist when the photo pass runs.
     */
    public static void loadhashmap(Context context){
        DBHelper dbHelper = DBHelper.getInstance(context);
        uidMap.clear();
        phoneMap.clear();
        emailMap.clear();
        userDetailsMap.clear();
        imageMap.clear();
        mapByPhone.clear();
        mapByEmail.clear();

        // This local preferences hides the static field of the same name but reads the same
        // preferences file.
        SharedPreferences  preferences = ApplicationLoader.applicationContext.getSharedPreferences("EtherMsgconfiq", Activity.MODE_PRIVATE);
        String upNumber = preferences.getString("user_phoneNum", "");
        // Each row combines user columns with one phone's columns, so a user with several phones
        // appears on several rows.
        Cursor cursor = dbHelper.getUserByPhone();

        UserDetails userDetails;
        Phone phone;
        while (cursor.moveToNext()) {
            UidDataClass udc;
            int user_id = cursor.getInt(cursor.getColumnIndex("id"));
            String firstname = cursor.getString(cursor.getColumnIndex("firstname"));
            String lastname = cursor.getString(cursor.getColumnIndex("lastname"));
            String localdisplayname = cursor.getString(cursor.getColumnIndex("localdisplayname"));
            String localContactId = cursor.getString(cursor.getColumnIndex("localcontactid"));
            String colorcode = cursor.getString(cursor.getColumnIndex("contactcolor"));
            String phone_id = cursor.getString(cursor.getColumnIndex("phone_id"));
            String phoneNum = cursor.getString(cursor.getColumnIndex("phone"));
            String uidserver = cursor.getString(cursor.getColumnIndex("uidserver"));
            Boolean isAppuser = Boolean.valueOf(cursor.getString(cursor.getColumnIndex("appidserver")));
            String phonetype = cursor.getString(cursor.getColumnIndex("phonetype"));
            String server_firstname = cursor.getString(cursor.getColumnIndex("server_firstname"));
            String server_lastname = cursor.getString(cursor.getColumnIndex("server_lastname"));
            int isDeleted = cursor.getInt(cursor.getColumnIndex("isdeleted"));
            // Rows holding the user's own number are skipped, so the user never appears in these
            // maps through a phone.
            if(phoneNum.compareTo(upNumber) != 0) {
                // Each non-empty server uid gets one uidMap entry. If several phones share a uid,
                // the last row read sets the phone id.
                if (!uidserver.isEmpty() && uidMap.containsKey(uidserver)) {
                    udc = uidMap.get(uidserver);
                    if (udc != null)
                        udc.setPhoneId(Integer.valueOf(phone_id));
                } else if (!uidserver.isEmpty()){
                    udc = new UidDataClass();
                    udc.setPhoneId(Integer.valueOf(phone_id));
                    uidMap.put(uidserver, udc);
                }
                // The first row for a user builds its UserDetails and names its phone with the
                // user's first and last name. Later rows for the same user name their phones with
                // the server_firstname and server_lastname columns.
                if (userDetailsMap.containsKey(user_id)) {
                    userDetails = userDetailsMap.get(user_id);
                    // an already known phone row is skipped entirely
                    if (phoneMap.containsKey(phone_id)) {
                        // continue also skips the mapByPhone update below, so mapByPhone keeps the
                        // Phone cached from the earlier row.
                        continue;
                    }
                    phone = new Phone();
                    phone.setId(phone_id);
                    phone.setPhone(phoneNum);
                    phone.setServerId(uidserver);
                    phone.setIsAppId(isAppuser);
                    phone.setUserId(user_id);
                    phone.setPhoneType(phonetype);
                    phone.setFirstName(server_firstname);
                    phone.setLastName(server_lastname);
                    phone.setIsDeleted(isDeleted);
                    phoneMap.put(phone_id, phone);
                    userDetails.phones.add(phone_id);
                } else {
                    userDetails = new UserDetails();
                    userDetails.setFirstName(firstname);
                    userDetails.setLastName(lastname);
                    // A blank display name is stored as "". Here the name is kept untrimmed, while
                    // the email pass trims it.
                    if(localdisplayname != null && !localdisplayname.trim().isEmpty())
                        userDetails.setDisplayName(localdisplayname);
                    else userDetails.setDisplayName("");
                    userDetails.setColorCode(colorcode);
                    userDetails.setId(user_id);
                    userDetails.setLocalContactId(localContactId);
                    phone = new Phone();
                    phone.setId(phone_id);
                    phone.setPhone(phoneNum);
                    phone.setFirstName(firstname);
                    phone.setLastName(lastname);
                    phone.setServerId(uidserver);
                    phone.setIsAppId(isAppuser);
                    phone.setUserId(user_id);
                    phone.setPhoneType(phonetype);
                    phone.setIsDeleted(isDeleted);
                    userDetails.phones.add(phone_id);
                    userDetailsMap.put(user_id, userDetails);
                    phoneMap.put(phone_id, phone);
                }
                mapByPhone.put(phoneNum, phone);
            }
        }
        cursor.close();
        // Email pass. A user first seen here, with no phone rows, is created in the same way as in
        // the phone pass.
        cursor = dbHelper.getUserByEmail();
        Email email;
        while (cursor.moveToNext()) {
            UidDataClass udc ;
            int user_id = cursor.getInt(cursor.getColumnIndex("id"));
            String firstname = cursor.getString(cursor.getColumnIndex("firstname"));
            String lastname = cursor.getString(cursor.getColumnIndex("lastname"));
            String localdisplayname = cursor.getString(cursor.getColumnIndex("localdisplayname"));
            String colorcode = cursor.getString(cursor.getColumnIndex("contactcolor"));
            String email_id = cursor.getString(cursor.getColumnIndex("email_id"));
            String email_address = cursor.getString(cursor.getColumnIndex("email"));
            String uidserver = cursor.getString(cursor.getColumnIndex("uidserver"));
            String localcontactid = cursor.getString(cursor.getColumnIndex("localcontactid"));
            String server_firstname = cursor.getString(cursor.getColumnIndex("server_firstname"));
            String server_lastname = cursor.getString(cursor.getColumnIndex("server_lastname"));
            int isDeleted = cursor.getInt(cursor.getColumnIndex("isdeleted"));
            int isAppId = cursor.getInt(cursor.getColumnIndex("isAppId"));
            // Rows whose user id is 1 are skipped. The phone pass filters by the user's own number
            // instead.
            if(user_id!=1) {
                // Same uid handling as the phone pass. An entry made by a phone row also gets its
                // email id here.
                if (!uidserver.isEmpty() && uidMap.containsKey(uidserver)) {
                    udc = uidMap.get(uidserver);
                    if (udc != null)
                        udc.setEmailId(Integer.parseInt(email_id));
                } else if (!uidserver.isEmpty()){
                    udc = new UidDataClass();
                    udc.setEmailId(Integer.parseInt(email_id));
                    uidMap.put(uidserver, udc);
                }
                if (userDetailsMap.containsKey(user_id)) {
                    userDetails = userDetailsMap.get(user_id);
                    // Unlike the phone pass, a repeated email row skips only the email, and
                    // mapByEmail changes only when the email is new.
                    if (!emailMap.containsKey(email_id)) {
                        email = new Email();
                        email.setId(email_id);
                        email.setEmail(email_address);
                        email.setServerUid(uidserver);
                        email.setUserId(user_id);
                        email.setFirstName(server_firstname);
                        email.setLastName(server_lastname);
                        email.setIsDeleted(isDeleted);
                        // The isAppId column is read as an int, and only 1 counts as true.
                        email.setHasAppid(isAppId == 1);
                        emailMap.put(email_id, email);
                        userDetails.emails.add(email_id);
                        mapByEmail.put(email_address, email);
                    }
                } else {
                    userDetails = new UserDetails();
                    userDetails.setFirstName(firstname);
                    userDetails.setLastName(lastname);
                    if(localdisplayname != null && !localdisplayname.trim().isEmpty())
                        userDetails.setDisplayName(localdisplayname.trim());
                    else   userDetails.setDisplayName("");
                    userDetails.setColorCode(colorcode);
                    userDetails.setId(user_id);
                    userDetails.setLocalContactId(localcontactid);
                    email = new Email();
                    email.setId(email_id);
                    email.setEmail(email_address);
                    email.setServerUid(uidserver);
                    email.setUserId(user_id);
                    email.setFirstName(server_firstname);
                    email.setLastName(server_lastname);
                    email.setIsDeleted(isDeleted);
                    email.setHasAppid(isAppId == 1);
                    userDetails.emails.add(email_id);
                    userDetailsMap.put(user_id, userDetails);
                    emailMap.put(email_id, email);
                    mapByEmail.put(email_address, email);
                }
            }
        }
        cursor.close();

        // Server info pass. It fills existing uid entries, and it adds entries for uids that have
        // no phone or email row, so uidMap can hold uids with no phone id or email id.
        cursor = dbHelper.getAllUserServerInfo();
        while (cursor.moveToNext()) {
            String ui_firstname = cursor.getString(cursor.getColumnIndex("usi_firstname"));
            String usi_lastname = cursor.getString(cursor.getColumnIndex("usi_lastname"));
            String usi_uid = cursor.getString(cursor.getColumnIndex("usi_uid"));
            String usi_status = cursor.getString(cursor.getColumnIndex("usi_status"));
            int usi_block = cursor.getInt(cursor.getColumnIndex("usi_block"));
            UidDataClass udc;
            if (uidMap.containsKey(usi_uid)) {
                udc = uidMap.get(usi_uid);
                udc.setFirstName(ui_firstname);
                udc.setLastName(usi_lastname);
                udc.setStatus(usi_status);
                udc.setBlock(usi_block);
            } else {
                udc = new UidDataClass();
                udc.setFirstName(ui_firstname);
                udc.setLastName(usi_lastname);
                udc.setStatus(usi_status);
                udc.setBlock(usi_block);
                uidMap.put(usi_uid, udc);
            }
        }
        cursor.close();

        // Photo pass. A row is used only when its low-resolution avatar is not blank and its uid
        // already has a uidMap entry. The entry's photo id is set to the uid itself.
        cursor = dbHelper.getPhotoDetails();
        while (cursor.moveToNext()) {
            String uid = cursor.getString(cursor.getColumnIndex("uid"));
            String lowresavatar = cursor.getString(cursor.getColumnIndex("lowresavatar"));
            if (lowresavatar != null && !lowresavatar.isEmpty()) {
                if (uidMap.get(uid) != null) {
                    uidMap.get(uid).setPhotoId(uid);
                    // save all the images in memory
                    if (!imageMap.containsKey(uid)) {
                        Photo photo = new Photo();
                        photo.setAvatar(lowresavatar);
                        photo.setId(uid);
                        imageMap.put(uid, photo);
                    } else {
                        Photo photo = imageMap.get(uid);
                        photo.setAvatar(lowresavatar);
                        photo.setImgFlag(false);
                    }
                }
            }
        }
        cursor.close();

    }
}
