/*
 * Binary-search and merge helpers for ChatDetails lists and WorkspaceMsg arrays. Each search needs
 * its input sorted ascending by the key it compares, which is the date time or the message res id.
 * A search returns the index of a matching element, or on a miss the position where searchingFor
 * would be inserted to keep the order. The timestamp variants instead return the position just
 * after any run of equal timestamps. merge combines two date-sorted lists into one new sorted
 * list.
 */
package extra;

import java.util.ArrayList;
import java.util.List;

public class EtherUtils {

    /**
     * Passes the call to indexOf, so it returns an exact date-time match or the insertion point.
     */
    public static int getIndex(List<ChatDetails> chatDetailsList, long searchingFor)
    {
        return indexOf(chatDetailsList, searchingFor);
    }

    /**
     * Narrows the half-open range [startIndex, endIndex), moving the start up whenever mid's date
     * time is at most searchingFor. With dates [10,20,30], a range of 0..3 and 25: mid 1 (20)
     * makes start 1, mid 2 (30) makes end 2, and the length of 1 returns 1.
     */
    private static int getIndex(ChatDetails[] chatDetailArray, int startIndex, int endIndex, long searchingFor)
    {
        while(true) {
            int length = endIndex - startIndex;
            if (length <= 1) {
                return startIndex;
            }
            int midIndex = startIndex + (length) / 2;
            if(chatDetailArray[midIndex].getGroupMsgDateTime() <= searchingFor){
                startIndex = midIndex;
            }else {
                endIndex = midIndex;
            }
        }
    }

    /**
     * Searches only from startIndex to the last element. With dates [10,20,30], start 0 and 25:
     * mid 1 (20) makes begin 2, mid 2 (30) makes end 1, and the result is 2, the insertion point.
     */
    public static int getIndexForWSList(WorkspaceMsg[] messages, int startIndex, long searchingFor)
    {
        int begin = startIndex;
        int end = messages.length-1;
        while(begin <= end) {
            int mid = (end - begin ) / 2 + begin;
            if(searchingFor < messages[mid].getDateTime()) end = mid-1;
            else if(searchingFor > messages[mid].getDateTime()) begin = mid+1;
            else return mid;
        }
        return begin;
    }


    /**
     * Any element whose res id is 0 counts as a match, so hitting one at mid ends the search and
     * returns that index. For ids [3,0,9] and 9, mid 1 holds 0 and the result is 1.
     */
    public static int indexByMsgId(List<ChatDetails> chatDetailsList, long searchingFor){
        int begin = 0;
        int end = chatDetailsList.size()-1;
        while(begin <= end) {
            int mid = (end - begin ) / 2 + begin;
            if(chatDetailsList.get(mid).getGroupMsgResId() != 0 && searchingFor < chatDetailsList.get(mid).getGroupMsgResId()) end = mid-1;
            else if(chatDetailsList.get(mid).getGroupMsgResId() !=0 && searchingFor > chatDetailsList.get(mid).getGroupMsgResId()) begin = mid+1;
            else return mid;
        }
        return begin;
    }

    /**
     * Every element must be a ChatDetails, or the cast throws ClassCastException.
     */
    public static int indexByTimeStampForObj(List<Object> chatDetailsList, long searchingFor){
        int begin = 0;
        int end = chatDetailsList.size()-1;
        while(begin <= end) {
            int mid = (end - begin ) / 2 + begin;
            if(searchingFor < ((ChatDetails) chatDetailsList.get(mid)).getGroupMsgDateTime()) end = mid-1;
            else if(searchingFor > ((ChatDetails) chatDetailsList.get(mid)).getGroupMsgDateTime()) begin = mid+1;
            else {
                // move until not reach end and do not found duplicate. :)
                while (mid <= chatDetailsList.size()-1 && searchingFor == ((ChatDetails) chatDetailsList.get(mid)).getGroupMsgDateTime()) mid++;
                return mid;
            }
        }
        while (begin <= chatDetailsList.size()-1 && searchingFor == ((ChatDetails) chatDetailsList.get(begin)).getGroupMsgDateTime()) begin++;
        return begin;
    }

    /**
     * When timestamps repeat, this returns whichever equal element the halving reaches first,
     * which may be neither the first nor the last of the run.
     */
    private static int indexOf(List<ChatDetails> chatDetailsList, long searchingFor){
        int begin = 0;
        int end = chatDetailsList.size()-1;
        while(begin <= end) {
            int mid = (end - begin ) / 2 + begin;
            if(searchingFor < chatDetailsList.get(mid).getGroupMsgDateTime()) end = mid-1;
            else if(searchingFor > chatDetailsList.get(mid).getGroupMsgDateTime()) begin = mid+1;
            else return mid;
        }
        return begin;
    }


    /**
     * Uses the same zero-res-id rule as indexByMsgId, which makes any element with res id 0 count
     * as a match.
     */
    public static int indexOfByMsgId(List<ChatDetails> chatDetailsList, long searchingFor){
        int begin = 0;
        int end = chatDetailsList.size()-1;
        while(begin <= end) {
            int mid = (end - begin ) / 2 + begin;
            if(chatDetailsList.get(mid).getGroupMsgResId() != 0 && searchingFor < chatDetailsList.get(mid).getGroupMsgResId()) end = mid-1;
            else if(chatDetailsList.get(mid).getGroupMsgResId() !=0 && searchingFor > chatDetailsList.get(mid).getGroupMsgResId()) begin = mid+1;
            else return mid;
        }
        return begin;
    }

    /**
     * Works like indexByTimeStampForObj, but on a typed list, so no cast is needed.
     */
    public static int indexOfByTimeStamp(List<ChatDetails> chatDetailsList, long searchingFor){
        int begin = 0;
        int end = chatDetailsList.size()-1;
        while(begin <= end) {
            int mid = (end - begin ) / 2 + begin;
            if(searchingFor < chatDetailsList.get(mid).getGroupMsgDateTime()) end = mid-1;
            else if(searchingFor > chatDetailsList.get(mid).getGroupMsgDateTime()) begin = mid+1;
            else {
                // move until not reach end and do not found duplicate. :)
                while (mid <= chatDetailsList.size()-1 && searchingFor == chatDetailsList.get(mid).getGroupMsgDateTime()) mid++;
                return mid;
            }
        }
        while (begin <= chatDetailsList.size()-1 && searchingFor == chatDetailsList.get(begin).getGroupMsgDateTime()) begin++;
        return begin;
    }

    /**
     * Searches the whole array, which is the same as getIndexForWSList with a startIndex of 0.
     */
    public static int indexOfWS(WorkspaceMsg[] WSMsg, long searchingFor){
        int begin = 0;
        // minus one because indices start from 0
        int end = WSMsg.length-1;
        while(begin <= end) {
            int mid = (end - begin ) / 2 + begin;
            if(searchingFor < WSMsg[mid].getDateTime()) end = mid-1;
            else if(searchingFor > WSMsg[mid].getDateTime()) begin = mid+1;
            else return mid;
        }
        return begin;
    }

    /**
     * A stable two-way merge into a new list. With dates val1 [1,3] and val2 [3,4], the result is
     * 1, val2's 3, val1's 3, then 4.
     */
    public static List<Object> merge(List<ChatDetails> val1, List<ChatDetails> val2){
        int len1 = val1.size();
        int len2 = val2.size();
        List<Object> val3 = new ArrayList<>();
        int i = 0, j = 0;
        while (i < len1 && j < len2) {
            // Because the comparison is strict, a tie takes the val2 element first.
            if (val1.get(i).getGroupMsgDateTime() < val2.get(j).getGroupMsgDateTime()) {
                val3.add(val1.get(i));
                i++;
            } else {
                val3.add(val2.get(j));
                j++;
            }
        }
        // The main loop ends once either list runs out, so only one of these tails copies
        // anything.
        if (i >= len1) {
            while (j < len2) {
                val3.add(val2.get(j));
                j++;
            }
        }
        if (j >= len2) {
            while (i < len1) {
                val3.add(val1.get(i));
                i++;
            }
        }
        return val3;
    }
}
