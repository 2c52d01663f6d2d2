package datastore;

/**
 * One saved payment detail: its row id in the payment table, the title (custom_info) and the
 * detail text (detail_info).
 */
public class PaymentInfo {
    private final int id;
    private final String title;
    private final String detail;

    public PaymentInfo(int id, String title, String detail) {
        this.id = id;
        this.title = title;
        this.detail = detail;
    }

    public int getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getDetail() {
        return detail;
    }
}
