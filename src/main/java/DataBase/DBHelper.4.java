package DataBase;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DBHelper extends SQLiteOpenHelper {

    public Cursor getGidQueueFromLocalUuid(String uuid){
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor c =  db.rawQuery("select grpmsgqueueGid  from groupmsgqueuetable where queueuuid_local = ?",new String[]{uuid});
        return c;
    }

    public Cursor getGidsFromGroupTable(int userId){
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor c =  db.rawQuery("select ggid from grouptable where grpadmin="+userId,null);
        return c;
    }

    public String getGroupAdminByGid(String gid) {
        SQLiteDatabase db = this.getReadableDatabase();
        String admin = "";
        Cursor c = db.rawQuery("select grpadmin from grouptable where ggid = ?", new String[]{gid});
        if (c.getCount() > 0) {
            c.moveToFirst();
            admin = c.getString(0);
        }
        c.close();
        return admin;
    }

    public Cursor getGroupAdminData(){
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor c =  db.rawQuery("select * from group_admin_table",null);
        return c;
    }

    public Cursor getGroupAdminData(String gid){
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor c =  db.rawQuery("select * from group_admin_table where ggid = ?",new String[]{gid});
        return c;
    }

    public Cursor getGroupChatDataByTimeStamp(String gid, long timeStamp, boolean isAsc,int size) {
        SQLiteDatabase db = this.getReadableDatabase();
        String q = "select " +
                "gm.uuid_local," +
                "gm.grpmsgtext," +
                "gm.grpmsgtype, " +
                "gm.grpmsgid," +
                "gm.grpmsgcast," +
                "gm.grpmsgGid," +
                "gm.grpmsguid," +
                "gm.grpmsgdatetime," +
                "gm.grpmsg_ack," +
                "gm.grpmsg_ack_count," +
                "gm.file_id," +
                "gm.replied_to," +
                "gm.grpmsglat," +
                "gm.grpmsglong," +
                "gm.event_address," +
                "gm.event_desc," +
                "gm.event_time," +
                "gm.event_date," +
                "gm.delivered," +
                "gm.member_count," +
                "gm.orgMsg," +
                "gm.orgMsgUUID," +
                "gm.senderMsgLocalId," +
                "gm.orgMsgUserUid," +
                "gm.fileText," +
                "f.id," +
                "f.file_md," +
                "f.file_path," +
                "f.file_key," +
                "f.file_name," +
                "f.file_size," +
                "f.file_extension," +
                "f.file_avatar," +
                "f.download_url," +
                "f.temp_md," +
                "f.expires_in," +
                "f.fileStart," +
                "f.fileTempPath," +
                "f.fileOwn_avatar from groupmsgtable gm LEFT OUTER JOIN upload_file f ON gm.file_id = f.id WHERE gm.grpmsgGid= ? and gm.grpmsgdatetime"+(isAsc ? " > ":" < ")+timeStamp+" ORDER BY gm.grpmsgdatetime desc LIMIT "+size;
        Cursor c =  db.rawQuery(q,new String[]{gid});
        return c;
    }

    public Cursor getGroupChatDataByTimeStampRange(String gid, long startTime, long endTime) {
        SQLiteDatabase db = this.getReadableDatabase();
        String q = "select " +
                "gm.uuid_local," +
                "gm.grpmsgtext," +
                "gm.grpmsgtype, " +
                "gm.grpmsgid," +
                "gm.grpmsgcast," +
                "gm.grpmsgGid," +
                "gm.grpmsguid," +
                "gm.grpmsgdatetime," +
                "gm.grpmsg_ack," +
                "gm.grpmsg_ack_count," +
                "gm.file_id," +
                "gm.replied_to," +
                "gm.grpmsglat," +
                "gm.grpmsglong," +
                "gm.event_address," +
                "gm.event_desc," +
                "gm.event_time," +
                "gm.event_date," +
                "gm.delivered," +
                "gm.member_count," +
                "gm.orgMsg," +
                "gm.orgMsgUUID," +
                "gm.senderMsgLocalId," +
                "gm.fileText," +
                "gm.orgMsgUserUid," +
                "f.id," +
                "f.file_md," +
                "f.file_path," +
                "f.file_key," +
                "f.file_name," +
                "f.file_size," +
                "f.file_extension," +
                "f.file_avatar," +
                "f.download_url," +
                "f.temp_md," +
                "f.expires_in," +
                "f.fileStart," +
                "f.fileTempPath," +
                "f.fileOwn_avatar from groupmsgtable gm LEFT OUTER JOIN upload_file f ON gm.file_id = f.id WHERE gm.grpmsgGid= ? and gm.grpmsgdatetime >="+startTime+" and gm.grpmsgdatetime < "+endTime+
                " ORDER BY gm.grpmsgdatetime desc";

        Cursor c =  db.rawQuery(q,new String[]{gid});
        return c;
    }

    public Cursor getGroupImage(String gId) {
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor c = db.rawQuery("select grpimglowres from grouptable where ggid = ?", new String[]{gId});
        return c;
    }

    public int getGroupIsPrivateByGid(String gId){
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor c = db.rawQuery("select isprivate from grouptable where ggid = ?", new String[]{gId});
        int count = c.getCount();
        int temp =0;
        if (count>0){
            c.moveToFirst();
            temp = c.getInt(0);
        }
        c.close();
        return temp;
    }

    public Cursor getGroupMemberByGidandTag(String gid, int userId,String status){
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor c = db.rawQuery("select * from group_member where gid = ? and userId="+userId+" and tabletag = ?", new String[]{gid, status});
        return c;
    }

    public Cursor getGroupMemberByTag(int userId, String tag){
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor c = db.rawQuery("select * from group_member where userId="+userId+" and tabletag = ?", new String[]{tag});
        return c;
    }

    public Cursor getGroupMemberGID(String gid,String status){
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor c = db.rawQuery("select _id,userId, tabletag, useruid, gid from group_member where gid = ? and status = ?", new String[]{gid, status});
        return c;
    }

    public Cursor getGroupMemberGIDUid(String gid,String status,String uid){
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor c = db.rawQuery("select _id,userId, tabletag, useruid, gid from group_member where gid = ? and status = ? and useruid = ?", new String[]{gid, status, uid});
        return c;
    }

    public Cursor getGroupMemberGidByUidAndGid(String gid,String uid){
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor c = db.rawQuery("select * from group_member where gid = ? and useruid = ?", new String[]{gid, uid});
        return c;
    }

    public Cursor getGroupMemberGidByUidAndTag(String uid){
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor c = db.rawQuery("select * from group_member where useruid = ?", new String[]{uid});
        return c;
    }

    public Cursor getGroupMemberRemoveAdminGID(String gid,String status){
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor c = db.rawQuery("select _id,userId, tabletag, useruid, gid from group_member where gid = ? and status = ? and userId != 1", new String[]{gid, status});
        return c;
    }

    public Cursor getGroupMemberUids(String status){
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor c = db.rawQuery("select useruid, gid from group_member where status = ?", new String[]{status});
        return c;
    }

    public Cursor getGroupMsg(String grpMsgGid, String grpMsgType, int grpMsgCast) {
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor c = db.rawQuery("select grpmsgtext,grpmsguid, grpmsgdatetime, grpmsgid from groupmsgtable where grpmsgGid = ? and grpmsgtype = ? and grpmsguid != ''  ORDER BY grpmsgdatetime DESC LIMIT " + grpMsgCast, new String[]{grpMsgGid, grpMsgType});
        return c;
    }

    public String getGroupMsg(String grpMsgGid, int grpMsgCast) {
        SQLiteDatabase db = this.getReadableDatabase();
        String grpMsgText = "";
        Cursor c = db.rawQuery("select grpmsgtext from groupmsgtable where grpmsgGid = ? ORDER BY grpmsgdatetime DESC LIMIT " + grpMsgCast, new String[]{grpMsgGid});
        if (c.getCount() > 0) {
            c.moveToFirst();
            grpMsgText = c.getString(0);
        }
        c.close();
        return grpMsgText;
    }

    public Cursor getGroupMsgAll(String grpMsgGid,int cast) {
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor c = db.rawQuery("select * from groupmsgtable where grpmsgGid = ? ORDER BY grpmsgdatetime DESC LIMIT "+cast, new String[]{grpMsgGid});
        return c;
    }

    public Cursor getGroupMsgDataChatId(String uuid_local,String grpMsgGid) {
        SQLiteDatabase db = this.getReadableDatabase();
        String a = "select " +
                "gm.uuid_local," +
                "gm.grpmsgtext," +
                "gm.grpmsgtype, " +
                "gm.grpmsgid," +
                "gm.grpmsgcast," +
                "gm.grpmsgGid," +
                "gm.grpmsguid," +
                "gm.grpmsgdatetime," +
                "gm.grpmsg_ack," +
                "gm.grpmsg_ack_count," +
                "gm.file_id," +
                "gm.replied_to," +
                "gm.grpmsglat," +
                "gm.grpmsglong," +
                "gm.event_address," +
                "gm.event_desc," +
                "gm.event_time," +
                "gm.event_date," +
                "gm.delivered," +
                "gm.member_count," +
                "gm.orgMsg," +
                "gm.orgMsgUUID," +
                "gm.senderMsgLocalId," +
                "gm.fileText," +
                "gm.orgMsgUserUid," +
                "f.id," +
                "f.file_md," +
                "f.file_path," +
                "f.file_key," +
                "f.file_name," +
                "f.file_size," +
                "f.file_extension," +
                "f.file_avatar," +
                "f.download_url," +
                "f.temp_md," +
                "f.expires_in," +
                "f.fileStart," +
                "f.fileTempPath," +
                "f.fileOwn_avatar from groupmsgtable gm LEFT OUTER JOIN upload_file f ON gm.file_id = f.id WHERE gm.uuid_local= ? and gm.grpmsgGid = ?";
        Cursor c = db.rawQuery(a, new String[]{uuid_local, grpMsgGid});
        return c;
    }

    public Cursor getGroupMsgDataForward(String uuid_local) {
        SQLiteDatabase db = this.getReadableDatabase();
        String a = "select " +
                "gm.uuid_local," +
                "gm.grpmsgtext," +
                "gm.grpmsgtype, " +
                "gm.grpmsgid," +
                "gm.grpmsgcast," +
                "gm.grpmsgGid," +
                "gm.grpmsguid," +
                "gm.grpmsgdatetime," +
                "gm.grpmsg_ack," +
                "gm.grpmsg_ack_count," +
                "gm.file_id," +
                "gm.replied_to," +
                "gm.grpmsglat," +
                "gm.grpmsglong," +
                "gm.event_address," +
                "gm.event_desc," +
                "gm.event_time," +
                "gm.event_date," +
                "gm.delivered," +
                "gm.member_count," +
                "gm.orgMsg," +
                "gm.orgMsgUUID," +
                "gm.senderMsgLocalId," +
                "gm.fileText," +
                "gm.orgMsgUserUid," +
                "f.id," +
                "f.file_md," +
                "f.file_path," +
                "f.file_key," +
                "f.file_name," +
                "f.file_size," +
                "f.file_extension," +
                "f.file_avatar," +
                "f.download_url," +
                "f.temp_md," +
                "f.expires_in," +
                "f.fileStart," +
                "f.fileTempPath," +
                "f.fileOwn_avatar from groupmsgtable gm LEFT OUTER JOIN upload_file f ON gm.file_id = f.id WHERE gm.uuid_local= ?";
        Cursor c = db.rawQuery(a, new String[]{uuid_local});
        return c;
    }

    public Cursor getGroupMsgGetCur(String grpMsgGid, int limit) {
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor c = db.rawQuery("select * from groupmsgtable where grpmsgGid = ? ORDER BY grpmsgdatetime DESC LIMIT " + limit, new String[]{grpMsgGid});
        return c;
    }

    public Cursor getGroupMsgGidByLocalId(String gid, String type) {
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor c = db.rawQuery("select * from groupmsgtable where uuid_local = ? and grpmsgtype = ?", new String[]{gid, type});
        return c;
    }

    public Cursor getGroupMsgGidByMsgId(long gid, String type) {
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor c = db.rawQuery("select * from groupmsgtable where grpmsgid = " + gid + " and grpmsgtype = ?", new String[]{type});
        return c;
    }

    public Cursor getGroupMsgIds(String grpMsgGid, String grpMsgType, int grpMsgDelivered) {
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor c = db.rawQuery("select grpmsgtext,grpmsguid, grpmsgdatetime, grpmsgid  from groupmsgtable where grpmsgGid = ? and grpmsgtype = ? and delivered =" + grpMsgDelivered + " ORDER BY grpmsgid", new String[]{grpMsgGid, grpMsgType});
        return c;
    }

    public Cursor getGroupMsgMatch(String text) {
        String match = text;
        match = match.toUpperCase();
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor c = null;
        // the search text is bound as an argument so quotes in it cannot break the query
        c = db.rawQuery("select grpmsgtext,grpmsguid, delivered,grpmsgdatetime,grpmsgGid, grpmsgid, grpmsgtype,uuid_local,grpmsgcast from groupmsgtable where upper(grpmsgtext) glob ? and grpmsgcast != 'deletedMsg' ORDER BY grpmsgdatetime DESC", new String[]{"*" + match + "*"});
        return c;
    }

    public Cursor getGroupMsgMatch(String text, long before) {
        String match = text;
        match = match.toUpperCase();
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor c = null;
        c = db.rawQuery("select grpmsgtext,grpmsguid, delivered,grpmsgdatetime,grpmsgGid, grpmsgid, grpmsgtype,uuid_local,grpmsgcast from groupmsgtable where upper(grpmsgtext) glob ? and grpmsgcast != 'deletedMsg' and grpmsgdatetime < " + before + " ORDER BY grpmsgdatetime DESC limit 1", new String[]{"*" + match + "*"});
        return c;
    }

    public long getGroupMsgTime(String grpMsgLocalId) {
        SQLiteDatabase db = this.getReadableDatabase();
        long msgTime = 0;
        Cursor c = null;
        c = db.rawQuery("select grpmsgdatetime from groupmsgtable where uuid_local = ?", new String[]{grpMsgLocalId});
        int count = c.getCount();
        if (count > 0) {
            c.moveToFirst();
            msgTime = c.getLong(0);
        }
        c.close();
        return msgTime;
    }

    public Cursor getGroupMsgUuid(String senderMsgLocalId, String gid, int grpMsgCast) {
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor c = db.rawQuery("select * from groupmsgtable where senderMsgLocalId = ? and grpmsgGid = ? ORDER BY grpmsgdatetime DESC LIMIT " + grpMsgCast, new String[]{senderMsgLocalId, gid});
        return c;
    }

    public Cursor getGroupNameAndAdminIdByGid(String gid){
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor groupName = db.rawQuery("select name,grpadmin,description from grouptable where ggid = ?", new String[]{gid});
        return groupName;
    }

    public Cursor getGroupNameByGid(String gid){
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor groupName = db.rawQuery("select name from grouptable where ggid = ?", new String[]{gid});
        return groupName;
    }

    public String getGroupUid(String gid, int limit) {
        SQLiteDatabase db = this.getReadableDatabase();
        String grpMsgUid = "";
        Cursor c = db.rawQuery("select grpmsguid from groupmsgtable where grpmsgGid = ? ORDER BY grpmsgdatetime DESC LIMIT " + limit, new String[]{gid});
        if (c.getCount()> 0){
            c.moveToFirst();
          grpMsgUid = c.getString(0);
        }
        c.close();
        return grpMsgUid;
    }

    public Cursor getGrpInviteByGids(String ids){
        SQLiteDatabase db = this.getReadableDatabase();
        String query = "select * from grp_invite where grp_gid IN ("+ids+")";
        Cursor c = db.rawQuery(query, null);
        return c;
    }

    public Cursor getGrpInviteGid(String gid){
        SQLiteDatabase db = this.getReadableDatabase();
        String query = "select * from grp_invite where grp_gid = ?";
        Cursor c = db.rawQuery(query, new String[]{gid});
        return c;
    }

    public Cursor getGrpInviteGidByAdminPhone(String grp_adminphone){
        SQLiteDatabase db = this.getReadableDatabase();
        String query = "select grp_gid from grp_invite where grp_adminphone = ?";
        Cursor c = db.rawQuery(query, new String[]{grp_adminphone});
        return c;
    }

    public Cursor getHandleAdminUidByGid(String hid) {
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor c = db.rawQuery("select h_adminUid from handleDetails where hid = ?", new String[]{hid});
        return c;
    }

    public Cursor getHandleDetails() {
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor c = db.rawQuery("select * from handleDetails ", null);
        return c;
    }

    public int getHandleDetatilsIsPrivateByGid(String gId){
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor c = db.rawQuery("select h_isprivate from handleDetails where hid = ?", new String[]{gId});
        int count = c.getCount();
        int count1=0;
        if (count>0){
            c.moveToFirst();
            count1 = c.getInt(0);
        }
        c.close();
        return count1;
    }


    public Cursor getHandleImage(String gId) {
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor handleImage = db.rawQuery("select h_imglowres from handleDetails where hid = ?", new String[]{gId});
        return handleImage;
    }

    public Cursor getHandleName(String hid) {
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor c = db.rawQuery("select h_name from handleDetails where hid = ?", new String[]{hid});
        return c;
    }

    public Cursor getHandleNameAdminUid(String hid) {
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor c = db.rawQuery("select h_name,h_adminUid,h_description from handleDetails where hid = ?", new String[]{hid});
        return c;
    }

public Cursor getHiddenWorkspaceMsgTable() {
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor c = db.rawQuery("select * from workspacemsgtable where block = 0 and hidden = 1 ORDER BY datatime desc", null);
        return c;
    }

    public int getHideMsgCount() {
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor c = db.rawQuery("select count(*) from workspacemsgtable where hidden = 1 and msg_count != 0", null);
        int count = c.getCount();
        int count1 = 0;
        if (count>0) {
            c.moveToFirst();
            count1 = c.getInt(0);
        }
        c.close();
        return count1;
    }

    public int getIsDeletedGroupTableByGid(String gId){
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor c = db.rawQuery("select group_is_deleted from grouptable where ggid = ?", new String[]{gId});
        int count = c.getCount();
        int count1=0;
        if (count>0){
            c.moveToFirst();
            count1 = c.getInt(0);
        }
        c.close();
        return count1;
    }

    public int getIsDeletedHandleTableByGid(String gId){
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor c = db.rawQuery("select h_is_deleted from handleDetails where hid = ?", new String[]{gId});
        int count = c.getCount();
        int count1=0;
        if (count>0){
            c.moveToFirst();
            count1 = c.getInt(0);
        }
        c.close();
        return count1;
    }

    public boolean getIsInvite(String gid, int userId,String status){
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor c = db.rawQuery("select count(*) from group_member where gid = ? and userId= " + userId + " and tabletag = ? and status = 'EtherGrpInvitee'", new String[]{gid, status});
        int count = c.getCount();
        int grpCount = 0;
        if (count > 0) {
            c.moveToFirst();
            grpCount = c.getInt(0);
        }
        c.close();
        return grpCount != 0;
    }

    public int getJoinRequest(String hid,String uid){
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor c = db.rawQuery("select count(*) from joinRequest where jr_hid = ? and jr_uid = ?", new String[]{hid, uid});
        int count = c.getCount();
        int count1 = 0;
        if (count > 0) {
            c.moveToFirst();
            count1 = c.getInt(0);
        }
        c.close();
        return count1;
    }

    public Cursor getJoinRequestByGID(String sid){
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor c = db.rawQuery("select * from joinRequest where jr_hid = ?", new String[]{sid});
        return c;
    }

    public Cursor getJoinRequestByUid(String sid){
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor c = db.rawQuery("select * from joinRequest where jr_uid = ?", new String[]{sid});
        return c;
    }

    public int getJoinRequestCountTotal(String hid){
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor c = db.rawQuery("select count(*) from joinRequest where jr_hid = ?", new String[]{hid});
        int count = c.getCount();
        int count1 = 0;
        if (count > 0) {
            c.moveToFirst();
            count1 = c.getInt(0);
        }
        c.close();
        return count1;
    }

    public Cursor getJoinRequestFirstLastName(String sid,String uid){
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor c = db.rawQuery("select * from joinRequest where jr_hid = ? and jr_uid = ?", new String[]{sid, uid});
        return c;
    }

    public Cursor getLinksDataGroup(String grpMsgGid, String cast){
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor c = db.rawQuery("select * from groupmsgtable where grpmsgcast IN  (" + cast + ") and grpmsgGid = ? ORDER BY  grpmsgdatetime DESC", new String[]{grpMsgGid});
        return c;
    }

    public Cursor getLinksDataPrivate(String msguid, String cast){
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor c = db.rawQuery("select * from privatemsgtable where msgcast IN (" + cast + ") and msguid = ? ORDER BY  msgdatetime DESC", new String[]{msguid});
         return c;
    }

    public Cursor getListOfGroupByUser(int userId,String tag,String status){
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor c = db.rawQuery("select g.group_colorcode,g.group_is_deleted,g.group_isActive,g.name,g.ggid,m.userId,m.status from grouptable g LEFT  JOIN group_member m ON g.ggid = m.gid where m.userId = '" + userId + "' AND m.tabletag = ? AND m.status = ?", new String[]{tag, status});
        return c;
    }

    public Cursor getListOfGroupByUserUid(String uid,String status){
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor c = db.rawQuery("select g.group_colorcode,g.group_is_deleted,g.group_isActive,g.name,g.ggid,m.userId,m.status from grouptable g LEFT  JOIN group_member m ON g.ggid = m.gid where m.useruid = ? AND m.status = ?", new String[]{uid, status});
        return c;
    }

    public Cursor getListOfHandleByUserUid(String uid, String status){
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor c = db.rawQuery("select h.h_colorcode,h.h_is_deleted,h.h_isActive,h.h_name,h.hid,m.userId,m.status from handleDetails h LEFT  JOIN group_member m ON h.hid = m.gid where m.useruid = ? AND m.status = ?", new String[]{uid, status});
        return c;
    }

    public String getLowAvatar(String temp_md){
        SQLiteDatabase db = this.getReadableDatabase();
        String file_avatar="";
        Cursor c = db.rawQuery("select file_avatar from upload_file where temp_md = ?",new String[]{temp_md});
        if (c.getCount()>0){
            c.moveToFirst();
            file_avatar = c.getString(c.getColumnIndex("file_avatar"));
        }
        c.close();
        return file_avatar;
    }

    public int getMaxEmailId(){
        SQLiteDatabase db = this.getReadableDatabase();
        int count = 0;
        Cursor c = db.rawQuery("select max(email_id) from user_email ",null);
        int count1 = c.getCount();
        if (count1 > 0) {
            c.moveToFirst();
            count = c.getInt(0);
        }
        c.close();
        return count;
    }

    public int getMaxPhoneId(){
        SQLiteDatabase db = this.getReadableDatabase();
        int count = 0;
        Cursor c = db.rawQuery("select max(phone_id) from user_phone",null);
        int count1 = c.getCount();
        if (count1 > 0) {
            c.moveToFirst();
            count = c.getInt(0);
        }
        c.close();
        return count;
    }

    public Cursor getMaxPrivateMsgId(String msguid, String msgType, int delivered) {
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor c = db.rawQuery("select msgtext,msguid, msgdatetime, msgid  from privatemsgtable where msguid = ? and msgtype = ? and delivered =" + delivered + " ORDER BY msgid DESC LIMIT 1", new String[]{msguid, msgType});
        return c;
    }

    public long getMaxPrivateMsgIdVal(String msguid,String msgType, int delivered){
        SQLiteDatabase db = this.getReadableDatabase();
        long maxId = 0;
        Cursor c1 = db.rawQuery("select max(msgid)  from privatemsgtable where msguid = ? and msgtype = ? and delivered ="+delivered,new String[]{msguid, msgType});
        if (c1.getCount() > 0) {
            c1.moveToFirst();
            maxId = c1.getLong(0);
        }
        c1.close();
        return maxId;
    }

    public int getMaxUserId(){
        SQLiteDatabase db = this.getReadableDatabase();
        int userid;
        Cursor c = db.rawQuery("select max(id) from user_details",null);
        int count1 = c.getCount();
        if (count1 > 0) {
            c.moveToFirst();
            userid = c.getInt(0);
        }else {
            userid = 0;
        }
        c.close();
        return userid;
    }

    public int getMemberCount(String gid){
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor c = db.rawQuery("select count(*) from group_member where gid = ? and status= 'EtherGrpMember' ", new String[]{gid});
        int grpCount = 0;
        if (c.getCount() > 0) {
            c.moveToFirst();
            grpCount = c.getInt(0);
        }
        c.close();
        return grpCount;
    }

    public int getMemberCountTotal(String gid){
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor c = db.rawQuery("select count(*) from group_member where gid = ?", new String[]{gid});
        int grpCount = 0;
        if (c.getCount() > 0) {
            c.moveToFirst();
            grpCount = c.getInt(0);
        }
        c.close();
        return grpCount;
    }
}
