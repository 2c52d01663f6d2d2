/*
 * Represents one line of a shopping cart: product id, chat id, name, price, discount, quantity,
 * image, store name and currency. The constructor sets everything except the section flag, which
 * starts false and only changes through setSection. Every field except currency has a setter, so a
 * cart line can be edited in place, but its currency is fixed at construction.
 */
package datastore;

public class CartInfo {
    String pid;
    long quantity;
    double price;
    String chatId,name,featuredImage,storeName,currency;
    /**
     * Stays false unless setSection(true) is called, because no constructor argument sets it.
     */
    boolean section;
    double discount;

    /**
     * The argument order differs from the field order: discount comes before price, then quantity.
     * Discount and price are both double, so passing them the wrong way round compiles unnoticed.
     */
    public CartInfo(String pid, String chatId,String name,double discount,double price,long quantity,String featuredImage,String storeName,String currency) {
        this.pid = pid;
        this.chatId = chatId;
        this.name = name;
        this.discount = discount;
        this.price = price;
        this.quantity = quantity;
        this.featuredImage =featuredImage;
        this.storeName = storeName;
        this.currency=currency;
    }

    public String getChatId() {
        return chatId;
    }

    public String getCurrency() {
        return currency;
    }

    public double getDiscount() {
        return discount;
    }

    public String getFeaturedImage() {
        return featuredImage;
    }

    public String getName() {
        return name;
    }

    public String getPid() {
        return pid;
    }

    public double getPrice() {
        return price;
    }

    public long getQuantity() {
        return quantity;
    }

    public String getStoreName() {
        return storeName;
    }

    public boolean isSection() {
        return section;
    }

    public void setChatId(String chatId) {
        this.chatId = chatId;
    }

    public void setDiscount(double discount) {
        this.discount = discount;
    }

    public void setFeaturedImage(String featuredImage) {
        this.featuredImage = featuredImage;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setPid(String pid) {
        this.pid = pid;
    }

    public void setPrice(double price) {
        this.price = price;
    }

    public void setQuantity(long quantity) {
        this.quantity = quantity;
    }

    public void setSection(boolean section) {
        this.section = section;
    }

    public void setStoreName(String storeName) {
        this.storeName = storeName;
    }
}
