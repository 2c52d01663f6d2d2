/*
 * Shows a shopping cart grouped by store in a sectioned list, and turns one store's items into an
 * order message for that store's group chat. When the "comeFrom" argument is false, loadData reads
 * cart rows from the local database, and each store header offers a place-order button. When it is
 * true, loadDataMsg rebuilds a read-only cart from the JSON order stored in a chat message. Both
 * paths fill cartMap, storeNameMap, totalPriceMap and currencyMap, all keyed by the store's handle
 * id, then attach one StoreSection per key; the sections read those maps when binding and rewrite
 * them on quantity changes and removals. Placing an order goes through madeJsonForOrderPlace,
 * which deletes cart rows, writes the message to several database tables and shared in-memory
 * caches, and queues it for sending.
 */
package com.ralvatia.onemessenger;

import DataBase.DBHelper;

import Section.SectionParameters;
import Section.SectionedRecyclerViewAdapter;
import Section.StatelessSection;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import datastore.CartInfo;
import datastore.FetchDataForCountryCurrency;

import extra.ChatDetails;
import extra.GroupInfo;
import extra.GroupMessageLoader;
import extra.WorkspaceMsg;

import java.io.File;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.joda.time.DateTime;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import services.EtherReceiveMsgServiceClass;

import utils.ApplicationLoader;
import utils.Constant;

@SuppressLint("ValidFragment")
public class CartScreen extends Fragment {
    /**
     * Maps a store handle id to that store's cart items. It is a LinkedHashMap, so sections and
     * totals follow the order in which stores first appear in the cursor or JSON. Each list is the
     * same object handed to its StoreSection, so removing an item through the section also removes
     * it here.
     */
    public final Map<String, List<CartInfo>> cartMap = new LinkedHashMap<>();
    private RecyclerView cartList;
    private RelativeLayout rl_bottom, rl_no_cart;
    private TextView tv_totol_price, tv_PlaceAll;
    private TextView visitStoreButton;

    private DBHelper mydb;
    private View rootView;
    private SectionedRecyclerViewAdapter sectionAdapter;
    /**
     * False means the cart comes from the database and can be ordered. True means it is shown from
     * an order message through loadDataMsg, with the place-order buttons and the bottom bar
     * hidden.
     */
    private boolean comeFrom;
    /**
     * A non-empty uuid hides the remove button and quantity stepper on every item row. In message
     * mode it is also the key looked up in Constant.mapChat.
     */
    private String uuid, chatId;
    /**
     * Holds the store name taken from the first row seen for each handle id; a header shows a name
     * only when its key is present here.
     */
    private Map<String, String> storeNameMap = new LinkedHashMap<>();
    /**
     * Holds, per store, the sum of price times quantity. Each footer shows one entry, and the
     * bottom total is the sum of all entries, recomputed after every quantity change, removal or
     * order.
     */
    private Map<String, Double> totalPriceMap = new LinkedHashMap<>();
    /**
     * Holds the currency symbol per store. Every row of a store rewrites it, so the last row
     * decides; it is "$" when the row's code is not in ApplicationLoader.currencyMapCode.
     */
    private Map<String, String> currencyMap = new LinkedHashMap<>();
    private SharedPreferences preferences;

    /**
     * loadData sets this when rows carry more than one currency code; the combined total is then
     * hidden, since it would add amounts in different currencies.
     */
    private boolean isShowTotal;
    /**
     * Currency code of the first database row. The overall total uses its symbol, and every later
     * row is compared with it.
     */
    String baseCurrency = "";
    /**
     * Prints at most two decimals and drops trailing zeros: 170.0 prints as "170" and 3.456 as
     * "3.46".
     */
    DecimalFormat priceFormat = new DecimalFormat("#.##");
    /**
     * Folder searched for a downloaded product image. The item binding looks for
     * "<featuredImage>.nomedia" inside it before falling back to the remote low-resolution image.
     */
    String productImageDir = Environment.getExternalStorageDirectory().getAbsolutePath() + "/OneMessenger/Product/Images";

    public CartScreen() {
    }

    /**
     * Builds the cart from the database in two passes. The first pass groups cursor rows by handle
     * id into cartMap with discounted unit prices; the second totals each store, adds a section
     * per store and sets the bottom total and empty-state layouts. It adds to the existing maps
     * without clearing them first.
     */
    private void loadData() {
        //get data
        Cursor cur = mydb.getCartDataCount();

        while (cur.moveToNext()) {
            String handleId = cur.getString(cur.getColumnIndex("handleId"));
            String pId = cur.getString(cur.getColumnIndex("productId"));
            String featuredImage = cur.getString(cur.getColumnIndex("featuredImage"));
            String name = cur.getString(cur.getColumnIndex("title"));
            double discount = cur.getDouble(cur.getColumnIndex("discount"));

            double price = cur.getDouble(cur.getColumnIndex("price"));
            String strCurrencyCode = cur.getString(cur.getColumnIndex("currency"));

            // Falls back to "$" when the row's currency code is not a known key.
            String strCurrencySymbol = "$";
            if (ApplicationLoader.currencyMapCode.containsKey(strCurrencyCode)) {
                strCurrencySymbol = ApplicationLoader.currencyMapCode.get(strCurrencyCode).getCountrySymbol();
            }
            currencyMap.put(handleId, strCurrencySymbol);

            // The first row fixes the base currency; baseCurrency starts as "", so this branch
            // runs on that row.
            if (baseCurrency == null || baseCurrency.isEmpty()) {
                baseCurrency = strCurrencyCode;
            }

            // Any row whose code differs from the base turns isShowTotal on, and nothing in this
            // method turns it back off.
            if (baseCurrency.compareTo(strCurrencyCode) != 0) {
                isShowTotal = true;
            }

            // The discount is a percentage taken off the stored price. For example, price 200 with
            // discount 15 gives 200 - 200*15/100 = 170, and CartInfo keeps this discounted value
            // as its price.
            double unit_price = price - ((price * discount) / 100.0);

            long quantity = cur.getLong(cur.getColumnIndex("quantity"));
            String storeName = cur.getString(cur.getColumnIndex("storeName"));

            CartInfo cartInfo = new CartInfo(pId, handleId, name, discount, unit_price, quantity, featuredImage, storeName, strCurrencyCode);

            // The first item of each store is flagged as the section start and registers the
            // store's name; later items of the same store are appended to its list.
            if (cartMap.containsKey(handleId)) {
                List<CartInfo> cartInfos = cartMap.get(handleId);
                cartInfo.setSection(false);
                cartInfos.add(cartInfo);
            } else {
                List<CartInfo> cartInfos = new ArrayList<>();
                cartInfo.setSection(true);
                cartInfos.add(cartInfo);
                cartMap.put(handleId, cartInfos);
                storeNameMap.put(handleId, storeName);
            }
        }
        // The cursor is closed once every row has been copied into CartInfo objects, so nothing
        // below reads it.
        cur.close();

        /**** Load data ****/
        sectionAdapter = new SectionedRecyclerViewAdapter();
        double finalTotalPrice = 0;
        for (Map.Entry<String, List<CartInfo>> entry : cartMap.entrySet()) {

            double total = 0;

            // A store's total is unit price times quantity summed over its items; for example, 170
            // x 2 plus 50 x 1 gives 390.
            for (int i = 0; i < entry.getValue().size(); i++) {
                CartInfo cartInfo = entry.getValue().get(i);
                double unit_price = cartInfo.getPrice();
                double quantity = cartInfo.getQuantity();
                total = total + unit_price * quantity;
            }

            // This must be filled before the adapter binds, since each footer reads its store's
            // total from this map.
            totalPriceMap.put(entry.getKey(), total);

            // The section is registered under the handle id, the tag later used to remove it when
            // the store is ordered or emptied.
            sectionAdapter.addSection(entry.getKey(), new StoreSection(entry.getKey(), entry.getValue(), getActivity()));
        }

        cartList.setAdapter(sectionAdapter);

        // The overall total adds every store's total regardless of currency; with mixed currencies
        // it is still computed but hidden below.
        for (Map.Entry<String, Double> price : totalPriceMap.entrySet()) {
            finalTotalPrice = finalTotalPrice + price.getValue();
        }

        // The symbol for the total comes from the base currency, with "$" as the fallback.
        if (ApplicationLoader.currencyMapCode.containsKey(baseCurrency)) {
            FetchDataForCountryCurrency currency = ApplicationLoader.currencyMapCode.get(baseCurrency);
            tv_totol_price.setText(getString(R.string.totalAmount) + " " + currency.getCountrySymbol() + priceFormat.format(finalTotalPrice));
        } else {
            tv_totol_price.setText(getString(R.string.totalAmount) + " $" + priceFormat.format(finalTotalPrice));
        }


        // No stores means the cart is empty: the bottom bar hides and the empty-cart layout with
        // its visit-store button shows.
        if (cartMap.size() == 0) {
            rl_bottom.setVisibility(View.GONE);
            rl_no_cart.setVisibility(View.VISIBLE);
        } else {
            if (isShowTotal) {
                tv_totol_price.setVisibility(View.GONE);
            } else {
                tv_totol_price.setVisibility(View.VISIBLE);
            }
            rl_bottom.setVisibility(View.VISIBLE);
            rl_no_cart.setVisibility(View.GONE);
        }
    }

    /**
     * Rebuilds a cart from an order message already held in Constant.mapChat under the given uuid,
     * parsing the same JSON keys that madeJsonForOrderPlace writes. If the uuid is not cached, no
     * items are added and an adapter with no sections is attached. Only the per-store footers show
     * totals in this mode.
     */
    private void loadDataMsg(String uuid) {

        if (Constant.mapChat.containsKey(uuid)) {
            ChatDetails chatinformation_object = Constant.mapChat.get(uuid);
            try {
                // The message's event address field carries the order's JSON array, set from the
                // same array that is queued when an order is placed.
                JSONArray jsonArray = new JSONArray(chatinformation_object.getEventAddress());
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject anOrder = jsonArray.getJSONObject(i);
                    String handleId = anOrder.optString("gid");
                    String pid = anOrder.optString("pid");
                    long quantity = anOrder.optLong("quantity");
                    String name = anOrder.optString("title");
                    // The price is used as stored. Placed orders already hold the discounted unit
                    // price, so the discount is not applied again here, unlike in loadData.
                    double price = anOrder.optDouble("price");
                    String featuredImage = anOrder.optString("coverImage");
                    // The order JSON omits "discount" when it is zero, so a missing key reads as
                    // 0.
                    double discount = anOrder.optDouble("discount", 0);
                    String storeName = anOrder.optString("storeName");
                    String strCurrencyCode = anOrder.optString("currency");
                    String strCurrencySymbol = "$";
                    if (ApplicationLoader.currencyMapCode.containsKey(strCurrencyCode)) {
                        strCurrencySymbol = ApplicationLoader.currencyMapCode.get(strCurrencyCode).getCountrySymbol();
                    }
                    currencyMap.put(handleId, strCurrencySymbol);

                    CartInfo cartInfo = new CartInfo(pid, handleId, name, discount, price, quantity, featuredImage, storeName, strCurrencyCode);

                    if (cartMap.containsKey(handleId)) {
                        List<CartInfo> cartInfos = cartMap.get(handleId);
                        cartInfo.setSection(false);
                        cartInfos.add(cartInfo);
                    } else {
                        List<CartInfo> cartInfos = new ArrayList<>();
                        cartInfo.setSection(true);
                        cartInfos.add(cartInfo);
                        cartMap.put(handleId, cartInfos);
                        storeNameMap.put(handleId, storeName);
                    }

                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        /**** Load data ****/
        sectionAdapter = new SectionedRecyclerViewAdapter();
        for (Map.Entry<String, List<CartInfo>> entry : cartMap.entrySet()) {

            double total = 0;

            for (int i = 0; i < entry.getValue().size(); i++) {
                CartInfo cartInfo = entry.getValue().get(i);
                double unit_price = cartInfo.getPrice();
                double quantity = cartInfo.getQuantity();
                total = total + unit_price * quantity;
            }

            totalPriceMap.put(entry.getKey(), total);

            sectionAdapter.addSection(entry.getKey(), new StoreSection(entry.getKey(), entry.getValue(), getActivity()));
        }

        cartList.setAdapter(sectionAdapter);

        // Message mode never shows the combined total or the place-all button.
        rl_bottom.setVisibility(View.GONE);
    }

    /**
     * Turns one store's cart items into an "OrderPlaced" group message. Every item's cart row is
     * deleted, and items of usable groups go into a JSON array. If at least one item was kept, the
     * message is recorded under one fresh local UUID in the workspace, ack, group-message and
     * queue tables and in the in-memory caches. The preferences supply the sender uid and the
     * queue counter. Any exception is logged through ApplicationLoader.trackException and ends the
     * method, and rows deleted before it stay deleted.
     */
    public void madeJsonForOrderPlace(List<CartInfo> singleCart, SharedPreferences preferences) {
        try {
            // One timestamp, in epoch milliseconds, is shared by every row written for this order.
            long currentTime = new DateTime().getMillis();

            String groupName = "";
            // Collects a comma-separated list of the stores whose items were left out, for example
            // "A,B", shown in the toast.
            StringBuilder strInActiveStoreName = new StringBuilder();

            /*** make json for order place */
            JSONArray jsonArray = new JSONArray();
            String groupUId = "";
            for (int i = 0; i < singleCart.size(); i++) {


                JSONObject finalObject = new JSONObject();
                CartInfo cartInfo = singleCart.get(i);

                GroupInfo groupInfo;
                // Items whose chat id maps to a group with isActive 1 and isDeleted 1 are left out
                // of the order. Because the && checks run in order, groupInfo is read from the map
                // only for chat ids the map contains.
                if (GroupMessageLoader.groupMsgMap.containsKey(cartInfo.getChatId())
                        && (groupInfo = GroupMessageLoader.groupMsgMap.get(cartInfo.getChatId())).getIsActive() == 1
                        && groupInfo.getIsDeleted() == 1) {

                    if (strInActiveStoreName.length() > 0) {
                        strInActiveStoreName.append(",");
                    }
                    strInActiveStoreName.append(cartInfo.getStoreName().trim());

                    // Left-out items still lose their cart row, and the toast repeats with the
                    // growing name list for each such item.
                    mydb.deleteCart(cartInfo.getPid(), cartInfo.getChatId());
                    Toast.makeText(getActivity(), strInActiveStoreName.toString() + " " + getString(R.string.storesNotActives), Toast.LENGTH_LONG).show();
                } else {
                    // Kept items are deleted from the cart before being serialised, so the cart
                    // table drops them even if a later step fails.
                    mydb.deleteCart(cartInfo.getPid(), cartInfo.getChatId());


                    finalObject.put("title", cartInfo.getName());
                    // In cart mode this is the discounted unit price computed in loadData.
                    finalObject.put("price", cartInfo.getPrice());
                    finalObject.put("pid", cartInfo.getPid());
                    // The discount is written only when positive; loadDataMsg reads a missing
                    // discount as 0.
                    if (cartInfo.getDiscount() > 0) {
                        finalObject.put("discount", cartInfo.getDiscount());
                    }
                    finalObject.put("quantity", cartInfo.getQuantity());
                    finalObject.put("storeName", cartInfo.getStoreName());
                    finalObject.put("coverImage", cartInfo.getFeaturedImage());
                    finalObject.put("gid", cartInfo.getChatId());
                    finalObject.put("currency", cartInfo.getCurrency());

                    jsonArray.put(finalObject);

                    // The chat id of the last kept item becomes the group the message is sent to.
                    groupUId = cartInfo.getChatId();
                }
            }

            JSONObject msgObject = new JSONObject();
            // The envelope's "channels" value is always an empty JSON array.
            ArrayList channelArray = new ArrayList();
            JSONArray channels = new JSONArray(channelArray);
            // This UUID links every record of the order: the message's localUUID and localId, the
            // workspace row, the ack row, the group-message row, the queue row and the ChatDetails
            // cache key.
            String localUuid = UUID.randomUUID().toString();

            String targetedTo = "";
            // When every item was left out, or the list was empty, groupUId stays "" and no
            // message is built or stored; only the cart deletions and toasts take effect.
            if (groupUId != null && !groupUId.isEmpty()) {
                if (GroupMessageLoader.groupMsgMap.containsKey(groupUId)) {
                    GroupInfo groupInfo = GroupMessageLoader.groupMsgMap.get(groupUId);
                    groupName = groupInfo.getGrpName();

                    // If the current user's uid is one of the group's admins, the message targets
                    // that uid; otherwise targetedTo ends as the last admin the iterator returns.
                    // When the group is not in groupMsgMap, the name and target both stay "".
                    if (groupInfo.adminUIds.contains(preferences.getString("uid", ""))) {
                        targetedTo = preferences.getString("uid", "");
                    } else {
                        Iterator iterator = groupInfo.adminUIds.iterator();
                        while (iterator.hasNext()) {
                            targetedTo = (String) iterator.next();
                        }
                    }
                }

                // Builds the inner payload: the group name, the item array, the "OrderPlaced" type
                // and the local UUID.
                try {
                    msgObject.put("channelName", groupName);
                    msgObject.put("customJson", jsonArray);
                    msgObject.put("customType", "OrderPlaced");
                    msgObject.put("localUUID", localUuid);
                } catch (JSONException e) {
                    ApplicationLoader.trackException(e);
                    e.printStackTrace();
                }

                // Builds the outer envelope, sent as a custom message to the group, carrying the
                // target admin and the inner payload under "msg".
                JSONObject finalSendMsgObject = new JSONObject();
                try {
                    finalSendMsgObject.put("type", "custom");
                    finalSendMsgObject.put("gid", groupUId);
                    finalSendMsgObject.put("reqAck", false);
                    finalSendMsgObject.put("interval", 5);
                    finalSendMsgObject.put("localId", localUuid);
                    finalSendMsgObject.put("channels", channels);
                    finalSendMsgObject.put("targetedTo", targetedTo);
                    finalSendMsgObject.put("autoReply", true);
                    finalSendMsgObject.put("msg", msgObject);
                } catch (JSONException e) {
                    ApplicationLoader.trackException(e);
                    e.printStackTrace();
                }

                // Updates the group's workspace summary row with the order-placed text, the shared
                // time and the local UUID.
                mydb.updateWorkspaceMsgTable(groupUId, "EtherGrp", getString(R.string.orderPlaced), "0", currentTime, 27, 0, "sentMsg", 0, 0, "", localUuid);
                // Mirrors the same summary into the cached WorkspaceMsg found through msgKeyMap,
                // so the cached entry matches the row just written.
                if (Constant.msgKeyMap.containsKey("EtherGrp" + groupUId)) {

                    Integer index = Constant.msgKeyMap.get("EtherGrp" + groupUId.trim());
                    WorkspaceMsg workspaceMsg = Constant.workspaceMsgMap.get(index);
                    workspaceMsg.setMessage(getString(R.string.orderPlaced));
                    workspaceMsg.setDateTime(currentTime);
                    workspaceMsg.setMessageType(27);
                    workspaceMsg.setMessageRead(0);
                    workspaceMsg.setAck("0");
                    workspaceMsg.setMsgCast("sentMsg");
                    workspaceMsg.setDeleteChat(0);
                    workspaceMsg.setMsgCount(0);
                    workspaceMsg.setMsgStatus(0);
                    workspaceMsg.setSenderName("");
                    workspaceMsg.setMsgUUID(localUuid);
                }
                String senderUid = preferences.getString("uid", "");
                // Member count of the group, stored on the message row and on its ChatDetails.
                int membersCnt = mydb.getMembersCountByGIDandSTATUS(groupUId, "EtherGrpMember");

                // The string form of the members' uid list is passed to the ack table for the new
                // message.
                String listUid = mydb.getUidOfAllMember(groupUId, "EtherGrpMember", preferences).toString().trim();
                mydb.insertGrpAckTable(groupUId, 0, "", localUuid, "", listUid, "", listUid, "");

                // Stores the sent message with the order JSON in one of its fields, along with the
                // member count and the target admin.
                mydb.insertgroupmsgtable_data(localUuid, 0, getString(R.string.orderPlacedMsg), "sentMsg", "OrderPlaced", groupUId, senderUid, currentTime, 0, 0,
                        0, "", "", jsonArray.toString(), "", "", "", "",
                        "", "", "", 0, 0, membersCnt, targetedTo, "", "", "", "",
                        "", localUuid, "");


                // In-memory copy of the sent message; its event address holds the order JSON, the
                // field that loadDataMsg parses.
                ChatDetails arrayListInfo = new ChatDetails();
                arrayListInfo.setId(localUuid);
                arrayListInfo.setGroupMsgText(getString(R.string.orderPlacedMsg));
                arrayListInfo.setGroupMsgDateTime(currentTime);
                arrayListInfo.setUserUid(senderUid);
                arrayListInfo.setUsersLocalDisplayName("");
                arrayListInfo.setUserContactCode("");
                arrayListInfo.setUsersBitmapAvatar(null);
                arrayListInfo.setGroupMsgAck(0);
                arrayListInfo.setRepliedTo("");
                arrayListInfo.setGroupMsgAckCount(0);
                arrayListInfo.setGroupMsgResId(0);
                arrayListInfo.setCast("OrderPlaced");
                arrayListInfo.setDeli(0);
                arrayListInfo.setMsgType("sentMsg");
                arrayListInfo.setLatitude("");
                arrayListInfo.setLongitude("");
                arrayListInfo.setEventAddress(jsonArray.toString());
                arrayListInfo.setEventDesc("");
                arrayListInfo.setEventTime("");
                arrayListInfo.setEventDate("");
                arrayListInfo.setUploadId(0);
                arrayListInfo.setFileMD("");
                arrayListInfo.setFilePath("");
                arrayListInfo.setFileKey("");
                arrayListInfo.setFileName("");
                arrayListInfo.setFileSize("");
                arrayListInfo.setFileExtension("");
                arrayListInfo.setFileAvatar("");
                arrayListInfo.setDownloadUrl("");
                arrayListInfo.setDeliveredCount(0);
                arrayListInfo.setMemberCount(membersCnt);
                arrayListInfo.setRepliedTo(targetedTo);
                arrayListInfo.setSenderMsgLocalUUID(localUuid);


                Constant.mapChat.put(localUuid, arrayListInfo);

                // Resets shared chat state: clears the current chat and temp ids and the
                // group-chat flag set in onCreateView, marks the chat as changed, sets the
                // timestamp to 1 and clears the whole mapChat cache.
                Constant.setChatId("");
                Constant.setTempId("");
                Constant.groupChatBoolean = false;
                Constant.setFlagChangeChat(true);
                Constant.timeStamp = 1;
                Constant.mapChat.clear();

                Toast.makeText(getActivity(), getString(R.string.orderPlacedSuccessMsg), Toast.LENGTH_SHORT).show();
                // The stored "isGroup" flag is turned off along with the in-memory group flag.
                ApplicationLoader.editSharedBoolen("isGroup", false);


                try {
                    // Queues the full envelope for sending, tagged with the "EtherGrp" kind and
                    // the sender's uid.
                    mydb.insertgroupmsgQueuetable_data(localUuid, 0, finalSendMsgObject.toString(), "sentMsg", "OrderPlaced", groupUId, preferences.getString("uid", ""), currentTime, 0, 0,
                            0, "", "", "", "", "",
                            "", currentTime, "", "", "", "", "EtherGrp", 0);

                    // The resend task starts here only when the "queueValue" preference is at
                    // least 1; with 0 or no stored value it is not started.
                    int queueCount = preferences.getInt("queueValue", 0);
                    if (queueCount >= 1) {
                        EtherReceiveMsgServiceClass.startAysncTaskResendMsg();
                    }
                } catch (Exception e) {
                    ApplicationLoader.trackException(e);
                    e.printStackTrace();
                }

            }
        } catch (Exception e) {
            ApplicationLoader.trackException(e);
            e.printStackTrace();
        }
    }

    /**** ItemViewHolder ****/
    private class ItemViewHolder extends RecyclerView.ViewHolder {
        private ImageView iv_featureImage;
        private TextView tv_productTitle, tv_productPrice, tv_productDiscount, tv_productQuantity;
        private TextView tv_plusSign, tv_minus, tv_remove;
        private RelativeLayout stepper, rl_center;

        ItemViewHolder(View itemView) {
            super(itemView);

            this.iv_featureImage = (ImageView) itemView.findViewById(R.id.featureImage);
            this.tv_productTitle = (TextView) itemView.findViewById(R.id.productTitle);
            this.tv_productPrice = (TextView) itemView.findViewById(R.id.productPrice);
            this.tv_productQuantity = (TextView) itemView.findViewById(R.id.productQuantity);
            this.tv_productDiscount = (TextView) itemView.findViewById(R.id.productDiscount);

            this.tv_minus = (TextView) itemView.findViewById(R.id.minus);
            this.tv_plusSign = (TextView) itemView.findViewById(R.id.tv_plusSign);
            this.tv_remove = (TextView) itemView.findViewById(R.id.remove);
            this.stepper = (RelativeLayout) itemView.findViewById(R.id.stepper);
            this.rl_center = (RelativeLayout) itemView.findViewById(R.id.rl_center);
        }
    }

    /**** FooterViewHolder ****/
    private class FooterViewHolder extends RecyclerView.ViewHolder {
        private final TextView tv_totalAmount;

        FooterViewHolder(View itemView) {
            super(itemView);
            this.tv_totalAmount = (TextView) itemView.findViewById(R.id.totalAmount);

        }

        public View getFooter() {
            return rootView;
        }
    }

    /**** HeaderViewHolder ****/
    private class HeaderViewHolder extends RecyclerView.ViewHolder {
        private final TextView tvTitle, placeOrder;

        HeaderViewHolder(View view) {
            super(view);

            this.tvTitle = (TextView) view.findViewById(R.id.storeName);
            this.placeOrder = (TextView) view.findViewById(R.id.placeOrder);
        }
    }

    /**** initailizing the cart data ****/
    private class StoreSection extends StatelessSection {

        /**
         * Highest quantity the plus button allows.
         */
        private long maxValue = 10;
        final String storeId;
        List<CartInfo> cartItems;
        Context context;

        StoreSection(String storeId, List<CartInfo> cartItems, Context context) {
            super(new SectionParameters.Builder(R.layout.item_cart)
                    .headerResourceId(R.layout.header_cart)
                    .footerResourceId(R.layout.footer_cart)
                    .build());

            this.storeId = storeId;
            this.cartItems = cartItems;
            this.context = context;
        }

        @Override
        public int getContentItemsTotal() {
            return cartItems.size();
        }

        @Override
        public RecyclerView.ViewHolder getFooterViewHolder(View view) {
            return new FooterViewHolder(view);
        }

        @SuppressLint("SetTextI18n")
        @Override
        public void onBindFooterViewHolder(RecyclerView.ViewHolder holder) {
            final FooterViewHolder footerHolder = (FooterViewHolder) holder;

            footerHolder.tv_totalAmount.setText(context.getString(R.string.totalAmount) + " " + currencyMap.get(storeId) + priceFormat.format(totalPriceMap.get(storeId)));

        }

        @Override
        public RecyclerView.ViewHolder getHeaderViewHolder(View view) {
            return new HeaderViewHolder(view);
        }

        @SuppressLint("SetTextI18n")
        @Override
        public void onBindHeaderViewHolder(final RecyclerView.ViewHolder holder) {
            final HeaderViewHolder headerHolder = (HeaderViewHolder) holder;

            if (storeNameMap.containsKey(storeId)) {
                headerHolder.tvTitle.setText(storeNameMap.get(storeId));
            }
            // The place-order button is visible only in cart mode.
            if (!comeFrom) {
                headerHolder.placeOrder.setVisibility(View.VISIBLE);
            } else {
                headerHolder.placeOrder.setVisibility(View.GONE);
            }

            // Ordering one store sends its items through madeJsonForOrderPlace. It then drops the
            // store's section and map entries, recomputes the bottom total from the remaining
            // stores, and shows the empty-cart layout once none remain.
            headerHolder.placeOrder.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (cartMap.containsKey(storeId)) {
                        List<CartInfo> singleCart = cartMap.get(storeId);
                        madeJsonForOrderPlace(singleCart, preferences);

                        sectionAdapter.removeSection(storeId);
                        cartMap.remove(storeId);
                        totalPriceMap.remove(storeId);
                        storeNameMap.remove(storeId);

                        if (cartMap.containsKey(storeId)) {
                            double total = 0;
                            List<CartInfo> cartInfos = cartMap.get(storeId);
                            for (int i = 0; i < cartInfos.size(); i++) {
                                CartInfo cartInfo = cartInfos.get(i);
                                double unit_price = cartInfo.getPrice();
                                double quantity = cartInfo.getQuantity();
                                total = total + unit_price * quantity;
                            }
                            totalPriceMap.put(storeId, total);
                        }

                        // Recomputes the overall total over the stores still listed, using the
                        // base currency's symbol or "$".
                        double finalTotalPrice = 0;
                        for (Map.Entry<String, Double> price : totalPriceMap.entrySet()) {
                            finalTotalPrice = finalTotalPrice + price.getValue();
                        }
                        if (ApplicationLoader.currencyMapCode.containsKey(baseCurrency)) {
                            FetchDataForCountryCurrency currency = ApplicationLoader.currencyMapCode.get(baseCurrency);
                            tv_totol_price.setText(getString(R.string.totalAmount) + " " + currency.getCountrySymbol() + priceFormat.format(finalTotalPrice));
                        } else {
                            tv_totol_price.setText(getString(R.string.totalAmount) + " $" + priceFormat.format(finalTotalPrice));
                        }

                        sectionAdapter.notifyDataSetChanged();

                        if (cartMap.size() == 0) {
                            rl_bottom.setVisibility(View.GONE);
                            rl_no_cart.setVisibility(View.VISIBLE);
                        }
                    }
                }
            });
        }

        @Override
        public RecyclerView.ViewHolder getItemViewHolder(View view) {
            return new ItemViewHolder(view);
        }

        @SuppressLint("SetTextI18n")
        @Override
        public void onBindItemViewHolder(RecyclerView.ViewHolder holder, final int position) {
            /** Row Text Data Binding */
            final ItemViewHolder itemHolder = (ItemViewHolder) holder;

            final CartInfo item = cartItems.get(position);
            // A one-element array, so the click listeners below, which can only capture
            // effectively final locals, can still change the count.
            final long[] quantity = {item.getQuantity()};

            itemHolder.tv_productQuantity.setText(context.getString(R.string.quantity) + ": " + quantity[0]);
            itemHolder.tv_productTitle.setText(item.getName());
            String strSymbol = "$";
            // The row price uses the item's own currency symbol when its code is known, otherwise
            // "$". The symbol chosen here is also used for the bottom total when this row changes.
            if (item.getCurrency() != null && !item.getCurrency().isEmpty()) {

                if (ApplicationLoader.currencyMapCode.containsKey(item.getCurrency())) {
                    FetchDataForCountryCurrency currency = ApplicationLoader.currencyMapCode.get(item.getCurrency());
                    String strPrice = (currency.getCountrySymbol() + priceFormat.format(item.getPrice()));
                    strSymbol = currency.getCountrySymbol();
                    itemHolder.tv_productPrice.setText(strPrice);
                } else {
                    itemHolder.tv_productPrice.setText("$" + String.valueOf(priceFormat.format(item.getPrice())));
                }
            } else {
                itemHolder.tv_productPrice.setText("$" + String.valueOf(priceFormat.format(item.getPrice())));
            }

            // This differs from loadData, which prints the total with the base currency's symbol.
            final String finalStrSymbol = strSymbol;
            // A local file found under productImageDir is loaded with disk and memory caching off,
            // so each bind reads the file again. Otherwise the low-resolution image is fetched
            // from a URL built from the chat id, product id and image name, with a placeholder
            // shown until it loads.
            String strLocalImage = productImageDir + "/" + item.getFeaturedImage() + ".nomedia";
            try {
                if ((new File(strLocalImage)).exists()) {
                    Glide.with(context)
                            .load("file://" + strLocalImage)
                            .diskCacheStrategy(DiskCacheStrategy.NONE)
                            .skipMemoryCache(true)
                            .into(itemHolder.iv_featureImage);
                } else {
                    Glide.with(context)
                            .load(ApplicationLoader.getLowAvatr() + item.getChatId() + "/" + item.getPid() + "/low/" + item.getFeaturedImage())
                            .placeholder(R.drawable.nophotos)
                            .diskCacheStrategy(DiskCacheStrategy.NONE)
                            .into(itemHolder.iv_featureImage);
                }
            } catch (Exception e) {
                ApplicationLoader.trackException(e);
                e.printStackTrace();
            }

            itemHolder.tv_productPrice.setVisibility(View.VISIBLE);

            double discount = item.getDiscount();
            // A non-zero discount shows a label such as "(15" followed by the off text and ")";
            // zero hides the label.
            if (discount != 0) {
                itemHolder.tv_productDiscount.setText("(" + priceFormat.format(discount) + context.getString(R.string.off) + ")");
                itemHolder.tv_productDiscount.setVisibility(View.VISIBLE);
            } else {
                itemHolder.tv_productDiscount.setVisibility(View.GONE);
            }

            itemHolder.tv_plusSign.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View p1) {
                    // Plus raises the count up to maxValue, so 9 becomes 10 and later taps do
                    // nothing. The new count goes to the row text, the cached item and the
                    // database, and then the store and overall totals are recomputed.
                    if (quantity[0] < maxValue) {
                        quantity[0]++;
                        itemHolder.tv_productQuantity.setText(context.getString(R.string.quantity) + ": " + quantity[0]);

                        if (cartMap.containsKey(storeId)) {
                            double total = 0;
                            List<CartInfo> cartInfos = cartMap.get(storeId);
                            // cartInfos is the same list as cartItems, so this line and the next
                            // refer to one object while the list is unchanged since binding.
                            cartInfos.get(position).setQuantity(quantity[0]);
                            item.setQuantity(quantity[0]);
                            mydb.updateCart(quantity[0], item.getChatId(), item.getPid());
                            for (int i = 0; i < cartInfos.size(); i++) {
                                CartInfo cartInfo = cartInfos.get(i);
                                double unit_price = cartInfo.getPrice();
                                double quantity = cartInfo.getQuantity();
                                total = total + unit_price * quantity;
                            }
                            totalPriceMap.put(storeId, total);
                        }

                        double finalTotalPrice = 0;
                        for (Map.Entry<String, Double> price : totalPriceMap.entrySet()) {
                            finalTotalPrice = finalTotalPrice + price.getValue();
                        }
                        tv_totol_price.setText(getString(R.string.totalAmount) + " " + finalStrSymbol + priceFormat.format(finalTotalPrice));

                        // Rebinds every section so the footers show the new totals.
                        sectionAdapter.notifyDataSetChanged();
                    }
                }
            });

            itemHolder.tv_minus.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Minus stops at 1; removing an item uses the remove button instead.
                    if (quantity[0] > 1) {
                        quantity[0]--;
                        itemHolder.tv_productQuantity.setText(context.getString(R.string.quantity) + ": " + quantity[0]);

                        if (cartMap.containsKey(storeId)) {
                            double total = 0;
                            List<CartInfo> cartInfos = cartMap.get(storeId);
                            cartInfos.get(position).setQuantity(quantity[0]);
                            item.setQuantity(quantity[0]);
                            mydb.updateCart(quantity[0], item.getChatId(), item.getPid());
                            for (int i = 0; i < cartInfos.size(); i++) {
                                CartInfo cartInfo = cartInfos.get(i);
                                double unit_price = cartInfo.getPrice();
                                double quantity = cartInfo.getQuantity();
                                total = total + unit_price * quantity;
                            }
                            totalPriceMap.put(storeId, total);
                        }
                        double finalTotalPrice = 0;
                        for (Map.Entry<String, Double> price : totalPriceMap.entrySet()) {
                            finalTotalPrice = finalTotalPrice + price.getValue();
                        }
                        tv_totol_price.setText(getString(R.string.totalAmount) + " " + finalStrSymbol + priceFormat.format(finalTotalPrice));

                        sectionAdapter.notifyDataSetChanged();
                    }
                }
            });


            // Message mode (a uuid was given) shows items read-only, without the remove button or
            // stepper.
            if (uuid != null && !uuid.isEmpty()) {
                itemHolder.tv_remove.setVisibility(View.GONE);
                itemHolder.stepper.setVisibility(View.GONE);
            } else {
                itemHolder.tv_remove.setVisibility(View.VISIBLE);
                itemHolder.stepper.setVisibility(View.VISIBLE);
            }

            // Tapping the centre of the row opens the product details for this item, passing its
            // name, chat id and product id.
            itemHolder.rl_center.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(getActivity(), ProductDetailsScreen.class);
                    intent.putExtra("showNow", true);

                    intent.putExtra("name", item.getName());
                    intent.putExtra("chatId", item.getChatId());
                    intent.putExtra("pid", item.getPid());
                    context.startActivity(intent);
                }
            });

            // Removes this item from the database and from its section's list. When the list
            // empties, the whole store leaves cartMap and the adapter. Totals are then recomputed,
            // and the empty-cart layout appears once no store remains.
            itemHolder.tv_remove.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    mydb.deleteCart(item.getPid(), item.getChatId());

                    // position is an int, so this removes by index. It uses the position captured
                    // at bind time, and notifyDataSetChanged below rebinds rows with fresh
                    // positions.
                    cartItems.remove(position);
                    if (cartItems.size() == 0) {
                        sectionAdapter.removeSection(storeId);
                        cartMap.remove(storeId);
                        totalPriceMap.remove(storeId);
                        storeNameMap.remove(storeId);
                    }

                    if (cartMap.containsKey(storeId)) {
                        double total = 0;
                        List<CartInfo> cartInfos = cartMap.get(storeId);
                        for (int i = 0; i < cartInfos.size(); i++) {
                            CartInfo cartInfo = cartInfos.get(i);
                            double unit_price = cartInfo.getPrice();
                            double quantity = cartInfo.getQuantity();
                            total = total + unit_price * quantity;
                        }
                        totalPriceMap.put(storeId, total);
                    }


                    double finalTotalPrice = 0;
                    for (Map.Entry<String, Double> price : totalPriceMap.entrySet()) {
                        finalTotalPrice = finalTotalPrice + price.getValue();
                    }
                    tv_totol_price.setText(getString(R.string.totalAmount) + " " + finalStrSymbol + priceFormat.format(finalTotalPrice));

                    sectionAdapter.notifyDataSetChanged();

                    if (cartMap.size() == 0) {
                        rl_bottom.setVisibility(View.GONE);
                        rl_no_cart.setVisibility(View.VISIBLE);
                    }

                }
            });
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The database helper is obtained here and again in onCreateView before loading.
        mydb = DBHelper.getInstance(getActivity());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.cart_detail_screen, container, false);
        MainScreenActivity.unShown();

        // Settings that hold the user's uid and the queue counter used when placing orders.
        preferences = ApplicationLoader.applicationContext.getSharedPreferences("EtherMsgconfiq", Context.MODE_PRIVATE);
        // Set while this screen is built; madeJsonForOrderPlace clears it after an order message
        // is stored.
        Constant.groupChatBoolean = true;

        final Toolbar toolbar = (Toolbar) rootView.findViewById(R.id.toolbar_transparent);
        toolbar.setLogo(R.drawable.topbar_icon);

        // From API 21 on, content is laid out behind the status bar.
        if (Build.VERSION.SDK_INT >= 21) {
            getActivity().getWindow().
                    getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
        }

        // Without arguments, comeFrom stays false and the cart is read from the database.
        Bundle bundle = this.getArguments();
        if (bundle != null) {
            comeFrom = bundle.getBoolean("comeFrom", false);
            uuid = bundle.getString("uuid");
            chatId = bundle.getString("chatId");
        }

        RelativeLayout mainLayout = (RelativeLayout) rootView.findViewById(R.id.main);
        rl_no_cart = (RelativeLayout) rootView.findViewById(R.id.rl_no_cart);
        visitStoreButton = (TextView) rootView.findViewById(R.id.visitStoreButton);

        visitStoreButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getActivity(), MainScreenActivity.class);
                intent.putExtra("toOpen", "feed");
                getActivity().startActivity(intent);

                // After the main screen is opened on the feed, the earlier main activity instance
                // is finished if one is recorded.
                if (MainScreenActivity.mainActivityClass != null) {
                    MainScreenActivity.mainActivityClass.finish();
                }
            }
        });
        // The empty listener makes the layout clickable, so taps on it are consumed instead of
        // reaching views underneath.
        mainLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });

        // The toolbar's done action is hidden and does nothing here.
        TextView done = (TextView) (toolbar.findViewById(R.id.done));
        done.setVisibility(View.GONE);
        done.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            }
        });

        toolbar.setNavigationIcon(R.drawable.back_btn);
        toolbar.setTitle(getString(R.string.cart));
        // Back hides the soft keyboard if a view has focus, then hands over to the activity's back
        // handling.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                /*** Hide keyboard */
                final View currentfocus = getActivity().getCurrentFocus();
                if (currentfocus != null) {
                    InputMethodManager inputMethodManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                    inputMethodManager.hideSoftInputFromWindow(currentfocus.getWindowToken(), 0);
                }
                getActivity().onBackPressed();
            }
        });

        cartList = (RecyclerView) rootView.findViewById(R.id.list);
        rl_bottom = (RelativeLayout) rootView.findViewById(R.id.rl_bottom);
        tv_totol_price = (TextView) rootView.findViewById(R.id.tv_totol_price);
        tv_PlaceAll = (TextView) rootView.findViewById(R.id.tv_PlaceAll);

        assert cartList != null;
        // Tells the RecyclerView that item changes do not change its own size.
        cartList.setHasFixedSize(true);

        // As with the main layout, taps on the bottom bar are consumed.
        rl_bottom.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //Nothing
            }
        });

        // use a linear layout manager
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(getActivity());
        cartList.setLayoutManager(mLayoutManager);

        mydb = DBHelper.getInstance(getActivity());

        // This runs only after every view above is bound, since both loaders write to the list and
        // the bottom views.
        if (!comeFrom) {
            loadData();
        } else {
            loadDataMsg(uuid);
        }

        // Places a separate order for each store in cartMap order. It then clears all four maps,
        // attaches a fresh empty adapter and shows the empty-cart layout.
        tv_PlaceAll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Iterator iterator = cartMap.entrySet().iterator();
                while (iterator.hasNext()) {
                    Map.Entry pair = (Map.Entry) iterator.next();
                    List<CartInfo> singleCart = (List<CartInfo>) pair.getValue();

                    madeJsonForOrderPlace(singleCart, preferences);
                }
                sectionAdapter.removeAllSections();
                cartMap.clear();
                storeNameMap.clear();
                totalPriceMap.clear();
                currencyMap.clear();
                sectionAdapter = new SectionedRecyclerViewAdapter();
                cartList.setAdapter(sectionAdapter);


                rl_bottom.setVisibility(View.GONE);
                rl_no_cart.setVisibility(View.VISIBLE);
                tv_totol_price.setText("");

            }
        });

        return rootView;
    }

    @Override
    public void onDetach() {
        // On detach, the FragmentDrawer navigation drawer is set to unlocked.
        FragmentDrawer.mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
        super.onDetach();
    }

    @Override
    public void onResume() {
        super.onResume();
    }
}
