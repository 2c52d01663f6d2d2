package DataBase;

import android.content.ContentValues;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import contact.Contact;
import contact.Email;
import contact.Phone;
import contact.UserDetails;
import java.util.HashMap;
import java.util.Map;

import utils.ApplicationLoader;
import utils.Constant;

/**
 * Each update method here writes only the columns it puts and silently changes nothing when no row
 * matches.
 */
public class DBHelper extends SQLiteOpenHelper{

  public void updateWorkspaceMessage(String type,String  typeid,String  message,int  msg_status,String  sender_name,String  msg_cast,int msg_type)
    {
        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues contentvalues = new ContentValues();
        contentvalues.put("message",message);
        contentvalues.put("msg_status",msg_status);
        contentvalues.put("sender_name",sender_name);
        contentvalues.put("msg_cast",msg_cast);
        contentvalues.put("message_type",msg_type);
        db.update("workspacemsgtable",contentvalues,"type=? AND typeid=?",new String[]{type,typeid});
    }

    /**
     * Besides the preview, this sets msg_count back to 0.
     */
    public void updateWorkspaceMessageOneM(String type,String typeid,String message,int msgstatus,String sendername)
    {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("message", message);
        values.put("msg_status", msgstatus);
        values.put("sender_name", sendername);
        values.put("msg_count", 0);
        db.update("workspacemsgtable", values, "type=? AND typeid=?", new String[]{type,typeid});
    }

    public void updateWorkspaceMsgSenderName(String  typeId,String  type,String  sendername)
    {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values=new ContentValues();
        values.put("sender_name",sendername);
        db.update("workspacemsgtable", values, "typeid=? AND type=?" ,new String[]{typeId,type});

    }

    /**
     * Rewrites the whole preview of the row and clears delete_chat, so a deleted chat shows again.
     */
    public void updateWorkspaceMsgTable  (String  typeid, String  type, String  message,String  ack,long datetime,int  msg_type,int msg_read,String  msg_cast,int  msg_count,int  msg_status,String  sendername,String  msguuid)
    {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues contentvalues = new ContentValues();
        contentvalues.put("message",message);
        contentvalues.put("message_type",msg_type);
        contentvalues.put("ack",ack);
        contentvalues.put("datatime",datetime);
        contentvalues.put("message_read",msg_read);
        contentvalues.put("msg_cast",msg_cast);
        contentvalues.put("msg_count",msg_count);
        contentvalues.put("msg_status",msg_status);
        contentvalues.put("sender_name",sendername);
        contentvalues.put("msgUUID",msguuid);
        contentvalues.put("delete_chat",0);
        db.update("workspacemsgtable",contentvalues,"typeid=? AND type=?",new String[]{typeid,type});
    }

    public void updateWorkspaceMsgTableMsgCount  (String  typeid, String  type,int msg_read,int  msg_count)
    {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues contentvalues = new ContentValues();
        contentvalues.put("message_read",msg_read);
        contentvalues.put("msg_count",msg_count);
        db.update("workspacemsgtable",contentvalues,"typeid=? AND type=?",new String[]{typeid,type});
    }

    /**
     * Same as updateWorkspaceMsgTable, except that datatime and delete_chat are left as they are.
     */
    public void updateWorkspaceMsgTableNotTime  (String  typeid, String  type, String  message,String  ack,int  msg_type,int msg_read,String  msg_cast,int  msg_count,int  msg_status,String  sendername,String  msguuid)
    {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("message", message);
        values.put("message_type", msg_type);
        values.put("ack", ack);
        values.put("message_read", msg_read);
        values.put("msg_cast", msg_cast);
        values.put("msg_count", msg_count);
        values.put("msg_status", msg_status);
        values.put("sender_name", sendername);
        values.put("msgUUID", msguuid);
        db.update("workspacemsgtable", values, "typeid=? AND type=?", new String[]{typeid,type});
    }

    public void updateWorkspaceMsgTableRead  (String  typeID,String  type,int  messageRead,int  msgCount)
    {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("message_read", messageRead);
        values.put("msg_count", msgCount);
        db.update("workspacemsgtable", values, "typeid=? AND type=?", new String[]{typeID,type});
    }

    /**
     * This overload leaves message_read as it is and moves datatime to the given date.
     */
    public void updateWorkspaceMsgTableRead  (String  typeID,String  type, int msgCount,String  msg,int  msgType,long date, String msgCast)
    {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("msg_count", msgCount);
        values.put("message",msg);
        values.put("message_type", msgType);
        values.put("datatime", date);
        values.put("msg_cast", msgCast);
        db.update("workspacemsgtable", values, "typeid=? AND type=?", new String[]{typeID,type});
    }

    /**
     * Matches on the row's own id column, not on typeid, unlike the other read-count updates.
     */
    public void updateWorkspaceMsgTableReadOne  (int typeID,String  type,int  messageRead,int  msgCount)
    {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("message_read", messageRead);
        values.put("msg_count", msgCount);
        db.update("workspacemsgtable", values, "id=? AND type=?", new String[]{String.valueOf(typeID),type});
    }

    public void updateWorkspaceMute(String uid,String type,int mute) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("mute", mute);
        db.update("workspacemsgtable", values, "type=? AND typeid=?", new String[]{type, uid});
    }

    public void updateWorkspaceNameAsTypeAndUid(String type,String uid,String msg,int msgStatus,String senderName,String msgcast)
    {
        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues values=new ContentValues();
        values.put("message",msg);
        values.put("msg_status",msgStatus);
        values.put("sender_name",senderName);
        values.put("msg_cast",msgcast);
        db.update("workspacemsgtable", values, "type=? AND typeid=?" ,new String[]{type,uid});
    }

    /**
     * Matches on the row id. message_read is set to the same value as msg_count, and msg_cast is
     * cleared.
     */
    public void updateWorkspaceOneMessenger  (String type, int id, String message,long datetime,int count,int msg_status,String sendername)
    {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues contentvalues = new ContentValues();
        contentvalues.put("message",message);
        contentvalues.put("datatime",datetime);
        contentvalues.put("msg_count",count);
        contentvalues.put("message_read",count);
        contentvalues.put("msg_status",msg_status);
        contentvalues.put("sender_name",sendername);
        contentvalues.put("msg_cast","");

        db.update("workspacemsgtable",contentvalues,"type=? AND id=?",new String[]{type, String.valueOf(id)});
    }

    /**
     * Every row with this chatmode and chatmodetype gets the new typeid, so several rows can
     * change at once.
     */
    public void updateWorkspaceUid(String chatMode,String chatModeType,String uid) {
        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put("typeid", uid);
        db.update("workspacemsgtable", values, "chatmode=? AND chatmodetype=?", new String[]{chatMode, chatModeType});
    }

    public void updateWorkspaceUuid(String typeId, String type, int msgStatus, String message, String msgCast,int msgType,boolean isGroup){
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("msg_status", msgStatus);
        values.put("message", message);
        values.put("msg_cast", msgCast);
        values.put("message_type", msgType);
        values.put("delete_chat", 0);
        // Only group rows drop their msgUUID and sender_name; other rows keep them.
        if (isGroup) {
            values.put("msgUUID", "");
            values.put("sender_name", "");
        }
        db.update("workspacemsgtable", values, "type=? AND typeid=?", new String[]{type, typeId});
    }

    public void updategroupmsgAckCount(String uid,String type,int mstatus,int totalMemberCount)
    {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("grpmsg_ack", mstatus);
        values.put("grpmsg_ack_count", totalMemberCount);
        db.update("groupmsgtable",values,"grpmsgid=? and grpmsgtype=?",new String[]{uid,type});
    }

    public void updategroupmsgDelivered(String msgUuid,int delivered){
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("delivered", delivered);
        db.update("groupmsgtable", values, "uuid_local=?", new String[]{msgUuid});
    }

    public void updategroupmsgDeliveredForReceived(String grpid,String type,int delivered,long from,long to){
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("delivered", delivered);
        // Both bounds are inclusive: from 10 to 12 marks ids 10, 11 and 12. With from greater than
        // to, nothing matches.
        db.update("groupmsgtable", values, "grpmsgGid=? and grpmsgtype=? and grpmsgid >= ? and grpmsgid <= ?", new String[]{grpid,type, String.valueOf(from),String.valueOf(to)});
    }

    public void updategroupmsgTableDelivered(String uuid,int deliver_status) {
        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues contentvalues = new ContentValues();
        contentvalues.put("delivered", deliver_status);
        // This matches on grpmsgid, while updategroupmsgDelivered matches on uuid_local.
        db.update("groupmsgtable", contentvalues, "grpmsgid=?", new String[]{uuid});
    }

    public void updategroupmsgTableForUid(final String olduid, final String newuid){
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("grpmsguid", newuid);
        db.update("groupmsgtable", values, "grpmsguid=?", new String[]{olduid});
    }

    /**
     * The row is found by its local uuid; once grpmsgid is set here, methods that match on
     * grpmsgid can find it too.
     */
    public void updategroupmsgTableMsgId(String msgUuid,long msgId,long dateTime){
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues ( );
        values.put("grpmsgid",msgId);
        values.put("grpmsgdatetime",dateTime);
        db.update("groupmsgtable", values, "uuid_local=?", new String[]{msgUuid});
    }

    /**
     * Only updates: if no row has this typeid and type, nothing is written. block and hidden are
     * always reset to 0.
     */
    public void updateworkspacemsgtable_data(String type,String uid,String  msg,String ack,long datetime,int Isactive,String chatmode,String chatmodetype,int Isdecline,int msgType,int msgRead,String msgcast,int msgcount,int typestatus,String sendername,String  msguuid,int mute)
    {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues contentvalues = new ContentValues();
        contentvalues.put("type",type);
        contentvalues.put("typeid",uid);
        contentvalues.put("message",msg);
        contentvalues.put("ack",ack);
        contentvalues.put("datatime",datetime);
        contentvalues. put("is_active",Isactive);
        contentvalues.put("chatmode",chatmode);
        contentvalues.put("chatmodetype",chatmodetype);
        contentvalues.put("is_decline",Isdecline);
        contentvalues.put("message_type",msgType);
        contentvalues.put("message_read",msgRead);
        contentvalues.put("msg_cast",msgcast);
        contentvalues.put("msg_count",msgcount);
        contentvalues.put("msg_status",typestatus);
        contentvalues.put("sender_name",sendername);
        contentvalues.put("msgUUID",msguuid);
        contentvalues.put("mute",mute);
        contentvalues.put("block",0);
        contentvalues.put("hidden",0);
        db.update("workspacemsgtable", contentvalues, "typeid=? AND type=?",new String[]{uid,type});
    }

    public void upsertDetailsData(Contact sc){
        SQLiteDatabase db = this.getReadableDatabase();
        String selectQuery = "select * from user_details where localcontactid='"+sc.getId()+"'";
        Cursor cu = db.rawQuery(selectQuery,null);
        int count=0;
        if(cu.getCount()>0){
            cu.moveToFirst();
            count=cu.getCount();
        }
        SharedPreferences sp = ApplicationLoader.applicationContext.getSharedPreferences("EtherMsgconfiq",0);

        // Only contacts that already have a user_details row are handled. With no match, nothing
        // is inserted and only the cursor is closed.
        if(count>0){
            updateDisplayNameBylocalContactId(sc.getId(), sc.getDisplayName());
            SQLiteDatabase db1 = this.getReadableDatabase();
            // cu is still open here because the id is read after the display-name update; it is
            // closed only once this value is taken.
            int userId = cu.getInt(cu.getColumnIndex("id"));
            cu.close();
            UserDetails ud = new UserDetails();
            ud.setDisplayName(sc.getDisplayName());
            ud.setLocalContactId(String.valueOf(sc.getId()));
            ud.setId(userId);
            String selectQuery1 = "select phone, phone_id from user_phone" +
                    " where id =" +userId+ " and isdeleted = 0";
            Cursor cu1 = db1.rawQuery(selectQuery1,null);
            Map< String , Integer> phone_map = new HashMap();
            while (cu1.moveToNext()) {
                phone_map.put(cu1.getString(cu1.getColumnIndex("phone")),
                        cu1.getInt(cu1.getColumnIndex("phone_id")));
            }
            cu1.close();
            int i=0;
            // i counts every number, skipped ones included, so phoneTypes stays aligned with
            // phoneNums. Numbers beyond the end of phoneTypes default to "Mobile".
            for(String num : sc.phoneNums){
                // A number is skipped if its trimmed form is already stored for this user or
                // equals the user's own number.
                if(!phone_map.containsKey(num.trim())
                        && sp.getString("user_phoneNum", "").compareTo(num.trim()) != 0){
                    String phoneType = "Mobile";
                    if(sc.phoneTypes.size() > i){
                        phoneType = sc.phoneTypes.get(i);
                    }
                    // phoneCount is the next phone id: with phoneCount 7, the new row gets id 7,
                    // the preference becomes 8, and "7" is the key in tempPhoneMap and ud.phones.
                    int count1 = sp.getInt("phoneCount",0);
                    insertPhoneTable(count1, userId, num, phoneType, "", "", 0, "", "", "");
                    ApplicationLoader.editSharedInt("phoneCount", count1+1);
                    Phone p = new Phone();
                    p.setPhoneType(phoneType);
                    p.setPhone(num);
                    p.setId(String.valueOf(count1));
                    p.setUserId(userId);
                    ud.phones.add(String.valueOf(count1));
                    Constant.tempPhoneMap.put(String.valueOf(count1), p);
                }
                i++;
            }


            String selectQuery2 = "select email, email_id from user_email where id =" + userId
                    + " and isdeleted = 0";
            Cursor cu2 = db1.rawQuery(selectQuery2,null);
            Map< String , Integer> email_map = new HashMap();
            while (cu2.moveToNext()) {
                email_map.put(cu2.getString(cu2.getColumnIndex("email")),
                        cu2.getInt(cu2.getColumnIndex("email_id")));
            }

            cu2.close();
            for(String email:sc.email_address){
                // The stored-email lookup uses the address as given, while the own-address check
                // trims it first.
                if(!email_map.containsKey(email)
                        && sp.getString("user_email", "").compareTo(email.trim()) != 0){
                    // emailCount works like phoneCount: with 3 stored, the new email gets id 3 and
                    // the counter becomes 4.
                    int count1 = sp.getInt("emailCount",0);
                    insertEmailTable(count1, userId, email, "false", "", 0, 0, "", "", "");
                    ApplicationLoader.editSharedInt("emailCount", count1 + 1);

                    Email e = new Email();
                    e.setId(String.valueOf(count1));
                    e.setEmail(email);
                    e.setUserId(userId);
                    Constant.tempEmailMap.put(String.valueOf(count1), e);
                    ud.emails.add(String.valueOf(count1));
                }
            }
            // ud is added even when no phone or email was inserted; its lists hold only the ids
            // created by this call.
            Constant.userDetailsList.add(ud);
        }
        else{
            cu.close();
        }
    }

    /**
     * Inserts the admin pair only when no row has it; a repeated call changes nothing.
     */
    public void upsertGroupAdminData(String gid,String uid){
        SQLiteDatabase db = this.getWritableDatabase();
        String selectQuery = "select count(*) from group_admin_table where ggid=? and grp_admin_uid= ? ";

        Cursor cu = db.rawQuery(selectQuery,new String[]{String.valueOf(gid), String.valueOf(uid)});
        int cursorCount = cu.getCount();
        int count=0;
        if(cursorCount>0){
            cu.moveToFirst();
            count=cu.getInt(0);
        }
        cu.close();
        if(count==0){
            ContentValues values = new ContentValues();
            values.put("ggid", gid);
            values.put("grp_admin_uid", uid);
            db.insert("group_admin_table", null, values);
        }
    }

    /**
     * synchronized so the count check and the insert cannot interleave with another call on this
     * helper; otherwise two callers could both see 0 and insert the same member twice. Returns
     * true whenever a new row is inserted.
     */
    public synchronized boolean upsertGroupMemberData(String gid, int uid, String tableTag, String useruid){
        boolean is_invited = false;
        SQLiteDatabase db = this.getReadableDatabase();

        String selectQuery = "select count(*) from group_member where gid=? and userId= "+uid+" and tabletag=?";
        Cursor cu = db.rawQuery(selectQuery,new String[]{String.valueOf(gid), String.valueOf(tableTag)});
        int cursorCount = cu.getCount();
        int count=0;
        if(cursorCount>0){
            cu.moveToFirst();
            count=cu.getInt(0);
        }
        cu.close();
        if(count==0) {
            insertGroup_Member_data(gid, uid, "EtherGrpMember", tableTag, useruid);
            is_invited = true;
        }else{
            // is_invited is taken before the row is rewritten below, so any lookup it makes sees
            // the member's status from before it is set to 'EtherGrpMember'.
            is_invited = getIsInvite(gid,uid,tableTag);
            // the update runs through rawQuery and is executed when the cursor is read
            String query = "update group_member set status = 'EtherGrpMember' , useruid=? " +
                    "where gid = ? and userId ="+uid+" and tabletag =?";
            Cursor cu1 = db.rawQuery(query,new String[]{String.valueOf(useruid), String.valueOf(gid), String.valueOf(tableTag)});
            if(cu1 != null && cu1.getCount() > 0) {
                cu1.moveToFirst();
            }
            if(cu1 != null){
                cu1.close();
            }
        }
        return is_invited;
    }

    /**
     * The member is found by useruid first, then by userId plus tabletag. is_invited starts true,
     * so an insert always returns true.
     */
    public synchronized boolean upsertGroupMemberDataForHandle(String gid, int uid, String tableTag, String useruid){
        boolean is_invited = true;
        SQLiteDatabase db = this.getWritableDatabase();

        String selectQuery = "select count(*) from group_member where gid=? and useruid= ? " ;
        Cursor cu = db.rawQuery(selectQuery,new String[]{String.valueOf(gid), String.valueOf(useruid)});
        int count=0;
        if(cu.getCount()>0){
            cu.moveToFirst();
            count=cu.getInt(0);
        }
        cu.close();

        // The userId/tabletag lookup runs only when both are usable; with uid 0 or an empty tag,
        // only the useruid match counts.
        if(count==0 && uid != 0 && tableTag != null && !tableTag.isEmpty()) {
            SQLiteDatabase db1 = this.getReadableDatabase();
            String selectQuery1 = "select count(*) from group_member where gid=? and userId= "+uid+" and tabletag=?";
            Cursor cu1 = db1.rawQuery(selectQuery1,new String[]{String.valueOf(gid), String.valueOf(tableTag)});
            if(cu1.getCount()>0){
                cu1.moveToFirst();
                count=cu1.getInt(0);
            }
            cu1.close();
        }

        if(count==0) {
            insertGroup_Member_data(gid, uid, "EtherGrpMember", tableTag, useruid);
        }else{
            // Without a usable uid and tag, the member counts as invited unless isGroupMember
            // finds it with 'EtherGrpInvitee'.
            if(uid == 0 || tableTag == null || tableTag.isEmpty()){
                is_invited = ! isGroupMember(gid, useruid, "EtherGrpInvitee");
                updateGroup_Member_dataHandle(gid, useruid);
            }
            else {
                is_invited = getIsInvite(gid, uid, tableTag);
                updateGroup_Member_dataHandle(gid, useruid, uid, tableTag);
            }
        }
        return is_invited;
    }

}
